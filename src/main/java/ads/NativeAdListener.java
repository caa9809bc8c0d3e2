/*
 * Accepts loaded native ads from the Google Mobile Ads SDK and does nothing with them.
 */
package ads;

import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdListener implements NativeAd.OnNativeAdLoadedListener {

	@Override
	public final void onNativeAdLoaded(NativeAd nativeAd) {

	}
}
