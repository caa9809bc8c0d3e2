/*
 * Holds the shared interstitial state and the flow around showing it. initMobileAds writes the
 * stored application ID into the app's manifest metadata and starts the SDK. loadInterstitial
 * fetches one ad into the static interstitial field. showInterstitial records the target and
 * either shows that ad or runs launchGallery at once; InterstitialAdCallback runs launchGallery
 * and reloads after the ad closes. pendingExtra must be set before showInterstitial so the gallery
 * opens with it.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.wrappers.Wrappers;
import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.base.MainApplication;
import com.utils.MyApplication;

public final class InterstitialAds {
	public static int showCount = 0;

	public static void initMobileAds(final Context context) {
		// The ID comes from preferences under AId, with a built-in default; an empty stored value
		// skips all three steps below.
		String APPLICATION_ID = PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getString("AId", "ca-app-pub-0000000000000000~0000000000").trim();
		try {
			if (!APPLICATION_ID.equals("")) {
				// The ID goes into the metaData bundle through two package-manager routes; if the
				// bundle is null, the step throws and is only logged.
				ApplicationInfo ai = Wrappers.packageManager(context.getApplicationContext()).getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				bundle.putString("com.google.android.gms.ads.APPLICATION_ID", APPLICATION_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!APPLICATION_ID.equals("")) {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				bundle.putString("com.google.android.gms.ads.APPLICATION_ID", APPLICATION_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!APPLICATION_ID.equals("")) {
				MobileAds.initialize(context.getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getAdType() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.application);
		// Defaults to 4, the only value for which the interstitial path is taken.
		return settings.getInt("AType", 4);
	}

	public static InterstitialAd interstitial;

	public static void showInterstitial(Activity activity, int type) {
		// Stored so that launchGallery, whether run now or later from the ad callback, knows
		// whether to open the gallery.
		targetType = type;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApplication.application);
		boolean admobShown = false;
		try {
			int AType = getAdType();
			String InterstitialUnit = PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getString("AInterstitial", "ca-app-pub-0000000000000000/0000000000").trim();

			// With an ad loaded, the gallery waits for the ad's callback; otherwise it opens
			// straight away.
			if (AType == 4 && !InterstitialUnit.equals("")) {
				if (interstitial != null) {
					interstitial.show(activity);
					admobShown = true;
				} else {
					launchGallery();
				}
			} else {
				launchGallery();
			}
		} catch (Exception e) {
			launchGallery();
		}
		try {
			int NumInterstitial = settings.getInt("NumInterstitial", 3);
			// With NumInterstitial 3, showCount values 0, 3, 6 trigger AdLauncher when no
			// interstitial was shown. A stored 0 makes the modulo throw, which is swallowed and
			// also skips the increment.
			if (!admobShown && showCount % NumInterstitial == 0) {
				AdLauncher.launch(MainActivity.instance);
			}
			showCount++;
		} catch (Exception e) {
		}
	}

	public static int targetType = 0;
	public static String pendingExtra = "";

	public static void launchGallery() {
		try {
			// Only type 1 opens the gallery. It starts from the application context, which
			// requires FLAG_ACTIVITY_NEW_TASK.
			if (targetType == 1) {
				Intent intent = new Intent(MainApplication.getInstance().getApplicationContext(), GalleryPagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extras", pendingExtra);
				MainApplication.getInstance().getApplicationContext().startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	public static void loadInterstitial(final Context context) {
		try {
			int AType = getAdType();
			String InterstitialUnit = PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getString("AInterstitial", "ca-app-pub-0000000000000000/0000000000").trim();
			// A request is made only while no ad is held.
			if (AType == 4 && !InterstitialUnit.equals("") && interstitial == null) {
				AdRequest adRequest = new AdRequest.Builder().build();
				InterstitialAd.load(context, InterstitialUnit, adRequest,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(@NonNull InterstitialAd ad) {
								super.onAdLoaded(ad);
								interstitial = ad;
								// Attaching the callback here means a dismissal or failed show
								// clears this field and loads the next ad.
								interstitial.setFullScreenContentCallback(new InterstitialAdCallback());
							}

							@Override
							public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);
							}
						});
			}
		} catch (Exception e) {
		}
	}
}
