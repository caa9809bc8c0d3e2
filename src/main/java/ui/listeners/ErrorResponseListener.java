package ui.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrefen.fastsaver.activity.MainActivity;

public final class ErrorResponseListener implements Response.ErrorListener {
    public final MainActivity activity;
    public final String scr2;

    public ErrorResponseListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.scr2 = str;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        // Any network or server error takes the same fallback as an unparseable response:
        // postShortcodeRequest with the same URL.
        this.activity.postShortcodeRequest(this.scr2);
    }
}
