/*
 * Receives banner ad events from the Google Mobile Ads SDK and passes each straight to the base
 * AdListener, adding no behaviour of its own.
 */
package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class BannerAdListener extends AdListener {
	@Override
	public final void onAdClicked() {
		super.onAdClicked();
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError loadAdError) {
		super.onAdFailedToLoad(loadAdError);
	}

	@Override
	public final void onAdLoaded() {
		super.onAdLoaded();
	}
}
