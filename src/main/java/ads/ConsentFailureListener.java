/*
 * The splash screen's callback for a failed consent update: it calls the same
 * SplashActivity.preloadAds as the success path, but does not set skipNavigation.
 */
package ads;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.utils.SplashActivity;

// Without consent information the ads are prepared all the same.
public final class ConsentFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    private final SplashActivity activity;

    public ConsentFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        SplashActivity.preloadAds(activity);
    }
}
