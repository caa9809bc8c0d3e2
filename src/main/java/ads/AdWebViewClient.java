package ads;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the banner once its page has loaded. A tap runs the page's script, which hands it to the
 * "myad" interface, so the banner itself never navigates.
 */
public final class AdWebViewClient extends WebViewClient {
    private final AdWebView adWebView;

    public AdWebViewClient(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        adWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
