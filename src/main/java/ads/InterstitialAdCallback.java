/*
 * Handles events of a shown interstitial. Once the ad is dismissed or fails to show, it runs the
 * pending gallery launch, clears InterstitialAds.interstitial and requests a fresh ad through
 * MainActivity.instance; other events only reach the base class.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.dorrefen.fastsaver.activity.MainActivity;

public final class InterstitialAdCallback extends FullScreenContentCallback {
	@Override
	public final void onAdClicked() {
		super.onAdClicked();
	}

	@Override
	public final void onAdDismissedFullScreenContent() {
		super.onAdDismissedFullScreenContent();
		InterstitialAds.launchGallery();
		// The field must be cleared before reloading, because loadInterstitial only requests a new
		// ad while it is null.
		InterstitialAds.interstitial = null;
		InterstitialAds.loadInterstitial(MainActivity.instance);
	}

	@Override
	public final void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
		super.onAdFailedToShowFullScreenContent(adError);
		// As on dismissal, the pending gallery launch runs and the next ad is loaded.
		InterstitialAds.interstitial = null;
		InterstitialAds.launchGallery();
		InterstitialAds.loadInterstitial(MainActivity.instance);
	}

	@Override
	public final void onAdImpression() {
		super.onAdImpression();
	}

	@Override
	public final void onAdShowedFullScreenContent() {
		super.onAdShowedFullScreenContent();
	}
}
