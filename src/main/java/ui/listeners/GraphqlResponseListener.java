package ui.listeners;

import com.android.volley.Response;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.db.DownloadContentItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the response's "graphql" field as a string, fills MainApplication.data and starts the
 * download. Every failure falls back to postShortcodeRequest with the same URL.
 */
public final class GraphqlResponseListener implements Response.Listener<String> {
    public final MainActivity activity;
    public final String scr2;

    public GraphqlResponseListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.scr2 = str;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(String str) {
        try {
            String graphql = new JSONObject(str).getString("graphql");
            if (graphql.contains("{\"shortcode_media\"")) {
                // Keeps everything from the first shortcode_media object to the end of the string.
                String substring = graphql.substring(graphql.indexOf("{\"shortcode_media\""));
                // Strip surplus trailing closing braces so the fragment parses as one object
                int countMatches = StringUtils.countMatches(substring, "}") - StringUtils.countMatches(substring, "{");
                // For example, {"shortcode_media":{"a":1}}} has three closing braces and two
                // opening ones, so one trailing brace is cut. Braces inside string values are
                // counted too.
                if (countMatches > 0) {
                    for (int i = 0; i < countMatches; i++) {
                        substring = substring.substring(0, substring.lastIndexOf("}"));
                    }
                }
                try {
                    JSONObject media = new JSONObject(substring).getJSONObject("shortcode_media");
                    String displayUrl = media.getString("display_url");
                    String typeName = media.getString("__typename");
                    JSONArray captionEdges = media.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                    String caption = captionEdges.length() != 0
                            ? captionEdges.getJSONObject(0).getJSONObject("node").getString("text") : "";
                    // When forceDownload is set, the existing item is reused and the media below
                    // are added to it.
                    if (!this.activity.forceDownload) {
                        MainApplication.data = new DownloadContentItem();
                    }
                    MainApplication.data.setPageURL(this.scr2);
                    MainApplication.data.pageTitle = caption;
                    MainApplication.data.pageDesc = "";
                    MainApplication.data.pageStatus = 2;
                    MainApplication.data.pageURL = this.scr2;
                    MainApplication.data.pageThumb = displayUrl;
                    if (typeName.equals("GraphImage")) {
                        JSONArray resources = media.getJSONArray("display_resources");
                        if (resources.length() != 0) {
                            // Only the last entry of display_resources is used. An empty array
                            // adds no image.
                            MainApplication.data.addImage(resources.getJSONObject(resources.length() - 1).getString("src"));
                        }
                    } else if (typeName.equals("GraphVideo")) {
                        MainApplication.data.addVideo(media.getString("video_url"));
                        MainApplication.data.mimeType = 1;
                    } else if (typeName.equals("GraphSidecar")) {
                        JSONArray children = media.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                        // Any child that is not GraphImage is treated as a video and must carry
                        // video_url. A child with an empty display_resources throws and ends in
                        // the fallback.
                        for (int i2 = 0; i2 < children.length(); i2++) {
                            JSONObject jSONObject = children.getJSONObject(i2).getJSONObject("node");
                            String childType = jSONObject.getString("__typename");
                            JSONArray jSONArray4 = jSONObject.getJSONArray("display_resources");
                            String src = jSONArray4.getJSONObject(jSONArray4.length() - 1).getString("src");
                            if (childType.equals("GraphImage")) {
                                MainApplication.data.addImage(src);
                            } else {
                                MainApplication.data.addVideo(jSONObject.getString("video_url"));
                                MainApplication.data.mimeType = 1;
                            }
                        }
                    }
                    MainActivity.saveAndStartDownload(this.activity);
                    // Returning here keeps a successful parse from also sending the fallback
                    // request.
                    return;
                } catch (Exception e2) {
                    // A failure while parsing the fragment is logged, then falls through to the
                    // fallback below.
                    e2.printStackTrace();
                }
            }
            this.activity.postShortcodeRequest(this.scr2);
        } catch (Exception e) {
            this.activity.postShortcodeRequest(this.scr2);
        }
    }
}
