package ads;

import android.content.Intent;

import com.dorrefen.fastsaver.activity.MainActivity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.utils.SplashActivity;

/**
 * When consent is required, the splash screen waits for the consent form (skipNavigation) and goes on
 * to MainActivity once the form is dismissed. The ads are prepared after consent either way.
 */
public final class ConsentSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentForm.OnConsentFormDismissedListener {
    private final SplashActivity activity;

    public ConsentSuccessListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        if (activity.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            activity.skipNavigation = true;
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, this);
        } else {
            SplashActivity.preloadAds(activity);
        }
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        SplashActivity.preloadAds(activity);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
