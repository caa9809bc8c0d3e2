/*
 * Shows the splash layout, then runs startup steps in order. First comes an asynchronous
 * consent-information request reported to listeners that receive this activity. Then, in
 * debuggable builds only, ad metadata and ad preferences are rewritten to test values, followed by
 * an InitTask run and clearing of the firstRunC flag. After three seconds a posted task opens
 * MainActivity and closes the splash, unless skipNavigation has been set by then. The static
 * preloadAds starts the ads SDK, requests a native ad when a native unit is configured, and loads
 * an interstitial.
 */
package com.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.wrappers.Wrappers;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.activity.MainActivity;

import ads.BannerAdListener;
import ads.InterstitialAds;
import ads.NativeAdListener;
import ads.InitTask;
import ads.ConsentSuccessListener;
import ads.ConsentFailureListener;

public class SplashActivity extends AppCompatActivity {

    // When true, the delayed start of MainActivity is skipped.
    public boolean skipNavigation;

    // Consent Manager variable
    public ConsentInformation consentInformation;
    public ConsentForm consentForm;

    public static final int DEFAULT_MODE = 0;

    public static void preloadAds(SplashActivity activity) {
        InterstitialAds.initMobileAds(activity);
        try {
            // Reads the native unit from default preferences, falling back to a built-in default,
            // and trims it; a blank value skips only the native request, while the interstitial
            // below still loads.
            String nativeUnit = PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getString("ANative", "ca-app-pub-0000000000000000/0000000000").trim();
            if(!nativeUnit.equals("")) {
                // Loaded native ads go to NativeAdListener and load events go to BannerAdListener;
                // both loader and request are built against the application context rather than
                // the activity.
                AdLoader adLoader = new AdLoader.Builder(MyApplication.application, nativeUnit)
                        .withAdListener(new BannerAdListener()).forNativeAd(new NativeAdListener()).build();
                AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);
            }
        } catch (Exception ignored) {
        }
        InterstitialAds.loadInterstitial(activity);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Reset on each creation, so a recreated splash navigates again unless something sets the
        // flag afterwards.
        skipNavigation = false;
        // Set tag for under age of consent. false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The result arrives later through the listeners, which receive this activity; the splash
        // continues without waiting for it.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentSuccessListener(this),
                new ConsentFailureListener(this));

        // Test values are written only when the app is built debuggable; other builds keep
        // whatever the preferences already hold.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Context context = getApplicationContext();
            try {
                // A null metaData bundle throws here; the catch prints the error and the second
                // attempt below still runs.
                ApplicationInfo appInfo = Wrappers.packageManager(getApplicationContext()).getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-3940256099942544~3347511713");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Debuggable build: switch to Google's test ad IDs
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-3940256099942544~3347511713");
                // Initializes the ads SDK only after the application ID metadata has been
                // replaced.
                MobileAds.initialize(context.getApplicationContext());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Each key gets its own synchronous commit on the main thread. On every debuggable
            // launch, the unit IDs, the five A-prefixed ints set to 1 and the five Mode ints set
            // to 0 overwrite any stored values.
            SharedPreferences shLocalA = PreferenceManager.getDefaultSharedPreferences(context);
            shLocalA.edit().putInt("AType", 4).commit();
            shLocalA.edit().putString("AId", "ca-app-pub-3940256099942544~3347511713").commit();
            shLocalA.edit().putString("ABanner", "ca-app-pub-3940256099942544/6300978111").commit();
            shLocalA.edit().putString("AInterstitial", "ca-app-pub-3940256099942544/1033173712").commit();
            shLocalA.edit().putString("ANative", "ca-app-pub-3940256099942544/2247696110").commit();
            shLocalA.edit().putString("AAppOpen", "ca-app-pub-3940256099942544/3419835294").commit();
            shLocalA.edit().putString("ARewarded", "ca-app-pub-3940256099942544/5224354917").commit();
            shLocalA.edit().putString("ABanner2", "ca-app-pub-3940256099942544/6300978111").commit();
            shLocalA.edit().putString("AInterstitial2", "ca-app-pub-3940256099942544/1033173712").commit();
            shLocalA.edit().putString("ANative2", "ca-app-pub-3940256099942544/2247696110").commit();
            shLocalA.edit().putString("AAppOpen2", "ca-app-pub-3940256099942544/3419835294").commit();
            shLocalA.edit().putString("ARewarded2", "ca-app-pub-3940256099942544/5224354917").commit();
            shLocalA.edit().putInt("AInt", 1).commit();
            shLocalA.edit().putInt("ABan", 1).commit();
            shLocalA.edit().putInt("ANat", 1).commit();
            shLocalA.edit().putInt("AApp", 1).commit();
            shLocalA.edit().putInt("ARew", 1).commit();
            shLocalA.edit().putInt("ModeBanner", 0).commit();
            shLocalA.edit().putInt("ModeNativeMain", 0).commit();
            shLocalA.edit().putInt("ModeNative", 0).commit();
            shLocalA.edit().putInt("ModeAppOpen", 0).commit();
            shLocalA.edit().putInt("ModeRewarded", 0).commit();
        }

        SharedPreferences shLocal = PreferenceManager.getDefaultSharedPreferences(this);

        new InitTask(this).execute("");
        // firstRunC defaults to true, so it is cleared on the first launch; later launches read
        // false and skip the write.
        if (shLocal.getBoolean("firstRunC", true)) {
            shLocal.edit().putBoolean("firstRunC", false).commit();
        }

        // The no-argument Handler posts to the current thread's looper, which is the main thread
        // here, and 3 * 1000 gives a 3000 ms delay. The try ignores failures from starting
        // MainActivity after the splash is already gone.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!skipNavigation) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                } catch (Exception ignored) {
                }
            }
        }, 3 * 1000);

    }
}
