/*
 * Builds a banner WebView whose markup comes from an asset template filled with one row of the
 * myBanner table. The constructor hides the view, turns off caching, zoom and scrollbars, enables
 * JavaScript with a bridge object, and loads the result of buildHtml only when AdLauncher reports
 * ads enabled. buildHtml reads the row through the shared MyApplication.database and substitutes
 * its values for quoted placeholders, escaping them for JavaScript or HTML. Any failure there
 * hides and destroys the view. onAttachedToWindow then sizes the view to the full display width
 * and 50 dp tall.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.utils.MyApplication;
import com.utils.MyJavascriptInterfaceImpl;

import java.io.InputStream;
import java.util.Random;

/**
 * WebView showing a banner built from the asset template and a row of the myBanner table.
 */
public final class AdWebView extends WebView {
	public AdWebView(Context context) {
		super(context);
		this.context = context;
		try {
			clearCache(false);
			setFocusable(false);
			setFocusableInTouchMode(false);
			// The view starts GONE, and nothing in this class sets it visible.
			setVisibility(View.GONE);
			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
			getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			getSettings().setUserAgentString("myad");
			getSettings().setSupportZoom(false);
			getSettings().setBuiltInZoomControls(false);
			getSettings().setJavaScriptEnabled(true);
			// Scripts in the loaded page can reach this bridge object under the name myad.
			addJavascriptInterface(new MyJavascriptInterfaceImpl(this.context), "myad");
			setWebViewClient(new AdWebViewClient(this));
			try {
				if (AdLauncher.isEnabled(getContext())) {
					String html = buildHtml();
					// An empty string means buildHtml found no row or failed, so nothing is
					// loaded.
					if (html.equals("")) {
						setVisibility(View.GONE);
					} else {
						// Base64 lets loadData take the markup without escaping '#' or '%'.
						String base64Html = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
						loadData(base64Html, "text/html; charset=UTF-8", "base64");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	public Context context;
	/**
	 * Returns an empty string when the myBanner table has no rows or a step fails. Every failure
	 * path also hides and destroys this view.
	 */
	public final String buildHtml() {
		String html = "";
		int BannerId;
		int RandomBanner;
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// BannerId picks the row by position in id order; a RandomBanner of 1 replaces it with
			// a random row.
			BannerId = settings.getInt("BannerId", 0);
			RandomBanner = settings.getInt("RandomBanner", 0);
		} catch (Exception e) {
			setVisibility(View.GONE);
			destroy();
			return html;
		}
		String strHTML = "";
		try {
			// The asset is read whole as text; if it can't be read, the template stays empty and
			// every later replace yields an empty string.
			InputStream is = context.getAssets().open("d.ttf");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			strHTML = new String(buffer);
		} catch (Exception e) {
		}
		Cursor cursor = null;
		boolean hasRow = false;
		String imgUrl = null;
		String pn_ = null;
		String pn_check = null;
		try {
			cursor = MyApplication.database.rawQuery("select * from myBanner ORDER BY id", null);
			if (cursor.moveToFirst()) {
				hasRow = true;
				// The modulo wraps the stored index onto the row count, e.g. BannerId 7 with 3
				// rows selects position 1.
				int pos = BannerId % cursor.getCount();
				if (RandomBanner == 1) {
					pos = new Random().nextInt(cursor.getCount());
				}
				cursor.moveToPosition(pos);
				String pn = cursor.getString(cursor.getColumnIndex("pn"));
				imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
				pn_ = cursor.getString(cursor.getColumnIndex("pn_"));
				pn_check = cursor.getString(cursor.getColumnIndex("pn_check"));
				// html is set only here, so when no row exists it stays empty and the constructor
				// loads nothing.
				html = strHTML.replace("'pn'", "'" + escapeJsString(pn) + "'");
			}
		} catch (Exception e) {
			// A failed lookup returns nothing, so nothing is loaded into the destroyed view
			html = "";
			if (cursor != null) {
				cursor.close();
			}
			setVisibility(View.GONE);
			destroy();
			return html;
		}
		if (hasRow) {
			try {
				// imgUrl goes into markup rather than a script string, so it gets HTML escaping. A
				// null imgUrl throws, and the view is hidden with nothing to load.
				html = html.replace("banner.gif", escapeHtml(imgUrl));
				html = html.replace("'pn_'", "'" + escapeJsString(pn_) + "'");
				html = html.replace("'pn_check'", "'" + escapeJsString(pn_check) + "'");
			} catch (Exception e) {
				cursor.close();
				setVisibility(View.GONE);
				destroy();
				return "";
			}
		}
		try {
			cursor.close();
			return html;
		} catch (Exception e) {
		}
		// Reached only when closing the cursor throws; the substituted html is still returned.
		setVisibility(View.GONE);
		destroy();
		return html;
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the five markup-special characters with entities, e.g. a&b becomes a&amp;b; a null
	 * value throws NullPointerException.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			ViewGroup.LayoutParams params = getLayoutParams();
			// Height is 50 dp in pixels, e.g. 150 px at density 3.0. A view with no layout params
			// throws here and keeps its size.
			int height = (int) (50 * getContext().getResources().getDisplayMetrics().density);
			int width = getContext().getResources().getDisplayMetrics().widthPixels;
			params.width = width;
			params.height = height;
			setMeasuredDimension(width, height);
			setLayoutParams(params);
		} catch (Exception e) {
		}
	}
}
