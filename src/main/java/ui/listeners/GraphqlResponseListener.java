/*
 * Parses a Volley response for one page URL and pulls the shortcode_media object out of its
 * graphql field. It fills the shared MainApplication.data item with the caption, thumbnail and
 * image or video links, then calls MainActivity.saveAndStartDownload. A missing field, a parse
 * failure or an absent marker instead ends in activity.postShortcodeRequest(url), the same
 * fallback the error listener uses.
 */
package ui.listeners;

import com.android.volley.Response;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.db.DownloadContentItem;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphqlResponseListener implements Response.Listener<String> {
    public final MainActivity activity;
    public final String url;

    public GraphqlResponseListener(MainActivity mainActivity, String url) {
        this.activity = mainActivity;
        this.url = url;
    }

    @Override
    public final void onResponse(String response) {
        try {
            // A missing graphql key throws here and lands in the outer catch.
            String graphql = new JSONObject(response).getString("graphql");
            if (graphql.contains("{\"shortcode_media\"")) {
                // Keeps the text from the shortcode_media object's opening brace to the end of the
                // graphql text.
                String fragment = graphql.substring(graphql.indexOf("{\"shortcode_media\""));
                // Strip surplus trailing closing braces so the fragment parses as one object
                int surplusBraces = StringUtils.countMatches(fragment, "}") - StringUtils.countMatches(fragment, "{");
                // For example, {"shortcode_media":{"a":1}}} has three closing braces and two
                // opening ones, so one pass removes the final brace and leaves a balanced object.
                if (surplusBraces > 0) {
                    // Each pass cuts at the last closing brace, dropping it and everything after
                    // it.
                    for (int i = 0; i < surplusBraces; i++) {
                        fragment = fragment.substring(0, fragment.lastIndexOf("}"));
                    }
                }
                try {
                    JSONObject media = new JSONObject(fragment).getJSONObject("shortcode_media");
                    String displayUrl = media.getString("display_url");
                    String typeName = media.getString("__typename");
                    JSONArray captionEdges = media.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                    // The caption is the text of the first caption edge, or empty when there are
                    // no edges.
                    String caption = captionEdges.length() != 0
                            ? captionEdges.getJSONObject(0).getJSONObject("node").getString("text") : "";
                    // With forceDownload set, the existing shared item is kept and the links below
                    // are appended to it instead of to a fresh item.
                    if (!this.activity.forceDownload) {
                        MainApplication.data = new DownloadContentItem();
                    }
                    MainApplication.data.setPageURL(this.url);
                    MainApplication.data.pageTitle = caption;
                    MainApplication.data.pageDesc = "";
                    MainApplication.data.pageStatus = 2;
                    MainApplication.data.pageURL = this.url;
                    MainApplication.data.pageThumb = displayUrl;
                    if (typeName.equals("GraphImage")) {
                        JSONArray resources = media.getJSONArray("display_resources");
                        if (resources.length() != 0) {
                            // Only the last display resource is taken; an empty list adds no
                            // image.
                            MainApplication.data.addImage(resources.getJSONObject(resources.length() - 1).getString("src"));
                        }
                    } else if (typeName.equals("GraphVideo")) {
                        MainApplication.data.addVideo(media.getString("video_url"));
                        // mimeType becomes 1 whenever a video is added; image-only posts leave it
                        // unchanged.
                        MainApplication.data.mimeType = 1;
                    } else if (typeName.equals("GraphSidecar")) {
                        JSONArray children = media.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                        for (int i = 0; i < children.length(); i++) {
                            JSONObject child = children.getJSONObject(i).getJSONObject("node");
                            String childType = child.getString("__typename");
                            JSONArray childResources = child.getJSONArray("display_resources");
                            // The src is read before the child's type is checked, so a child with
                            // no display resources throws and the whole response falls back.
                            String src = childResources.getJSONObject(childResources.length() - 1).getString("src");
                            if (childType.equals("GraphImage")) {
                                MainApplication.data.addImage(src);
                            } else {
                                MainApplication.data.addVideo(child.getString("video_url"));
                                MainApplication.data.mimeType = 1;
                            }
                        }
                    }
                    // Returning here skips the fallback request below.
                    MainActivity.saveAndStartDownload(this.activity);
                    return;
                } catch (Exception e) {
                    // Links already added to MainApplication.data stay there, and control falls
                    // through to the fallback request.
                    e.printStackTrace();
                }
            }
            // Reached when the graphql text has no shortcode_media marker or the fragment could
            // not be used.
            this.activity.postShortcodeRequest(this.url);
        } catch (Exception e) {
            this.activity.postShortcodeRequest(this.url);
        }
    }
}
