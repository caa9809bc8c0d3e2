/*
 * Builds the profile's JSON URL from the activity's pending link and queues a Volley GET on the
 * activity's request queue. On success it fills MainApplication.data as a post with one image and
 * hands it to MainActivity.saveAndStartDownload. Volley calls the overridden getHeaders when it
 * sends the request, so the stored cookie is read at that point and not when the dialog is
 * clicked.
 */
package ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.db.DownloadContentItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * "Download" button of the profile dialog: reads graphql.user.profile_pic_url_hd from the
 * profile's ?__a=1 JSON (with the login cookie, 'pull' before 'pull2') and saves that one photo.
 * Any failure shows the request error, which opens the login screen.
 */
public final class ProfileSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ProfileSaveListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Read once per click and captured by the callbacks, so the saved post keeps this link
        // even if pendingUrl changes before the response arrives.
        final String link = this.activity.pendingUrl;
        // Any query string is cut off before ?__a=1 is added; for example, "/name/?x=1" becomes
        // "/name/?__a=1".
        String url = (link.contains("?") ? link.substring(0, link.indexOf("?")) : link) + "?__a=1";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String picture;
                // A response that is not JSON, or that lacks any key on this path, throws and is
                // handled like a failed request.
                try {
                    picture = new JSONObject(response).getJSONObject("graphql").getJSONObject("user").getString("profile_pic_url_hd");
                } catch (Exception e) {
                    activity.showRequestError();
                    return;
                }
                // Replaces the shared item that saveAndStartDownload reads. Its page URL is the
                // profile link, not the JSON URL.
                MainApplication.data = new DownloadContentItem();
                MainApplication.data.setPageURL(link);
                MainApplication.data.pageTitle = "";
                MainApplication.data.pageDesc = "";
                MainApplication.data.pageStatus = 2;
                MainApplication.data.pageURL = link;
                MainApplication.data.pageThumb = picture;
                MainApplication.data.addImage(picture);
                MainActivity.saveAndStartDownload(activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showRequestError();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                String cookie = sharedPref.getString("pull", "");
                // An empty "pull" falls back to "pull2"; when both are empty, no cookie header is
                // sent.
                if (cookie.equals("")) {
                    cookie = sharedPref.getString("pull2", "");
                }
                Map<String, String> headers = new HashMap<>();
                if (!cookie.equals("")) {
                    headers.put("cookie", cookie);
                }
                return headers;
            }
        };
        // The request is only queued here, and onClick returns at once; Volley delivers the
        // response or the error to the listeners later, on the main thread.
        this.activity.getRequestQueue().add(request);
    }
}
