/*
 * Volley error listener bound to one activity and one page URL; on any request error it falls back
 * by asking the activity to post a shortcode request for the same URL.
 */
package ui.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrefen.fastsaver.activity.MainActivity;

public final class ErrorResponseListener implements Response.ErrorListener {
    public final MainActivity activity;
    public final String url;

    public ErrorResponseListener(MainActivity mainActivity, String url) {
        this.activity = mainActivity;
        this.url = url;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        this.activity.postShortcodeRequest(this.url);
    }
}
