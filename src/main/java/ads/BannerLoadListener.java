package ads;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public final class BannerLoadListener extends AdListener {
	public final AdView adView;
	public final LinearLayout container;

	public BannerLoadListener(LinearLayout container, AdView adView) {
		this.container = container;
		this.adView = adView;
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError loadAdError) {
		super.onAdFailedToLoad(loadAdError);
	}

	@Override
	public final void onAdLoaded() {
		super.onAdLoaded();
		// The ad view joins the container after its first successful load, so a failed load leaves
		// the container untouched and a refresh's load does not add it again.
		if (adView.getParent() == null) {
			container.addView(adView);
		}
	}
}
