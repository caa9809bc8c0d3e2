/*
 * Main screen that turns shared or copied Instagram links into download tasks. processUrl sends
 * story and profile links to save dialogs, and sends post links to a network fetch. The fetch
 * chain runs fetchGraphqlData, then fetchEmbedPage, then showRequestError, which opens the login
 * screen; onActivityResult retries when a cookie was saved. Parsed media go into the shared
 * MainApplication.data, which saveAndStartDownload records and hands to PowerfulDownloader.
 * Download events come back from the bound service through downloadCallback and reach the tabs via
 * the static viewPagerAdapter. The screen also sets up ads, the drawer, tabs, rating and update
 * prompts, and permission requests.
 */
package com.dorrefen.fastsaver.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dorrefen.fastsaver.R;
import com.dorrefen.fastsaver.adapter.MainListRecyclerAdapter;
import com.dorrefen.fastsaver.adapter.MainViewPagerAdapter;
import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;
import com.dorrefen.fastsaver.service.PowerfulDownloader;
import com.utils.MyApplication;

import download.ipc.DownloadCallback;
import download.ipc.IDownloadService;

import ui.listeners.ErrorResponseListener;
import ui.listeners.GraphqlRequest;
import ui.listeners.GraphqlResponseListener;
import ui.listeners.PermissionRequestClickListener;
import ui.listeners.ProfileSaveListener;
import ui.listeners.ProgressDismissListener;
import ui.listeners.StorySaveListener;

import app.share.InstagramActions;
import app.share.AppUtils;

import ads.AdWebView;
import ads.AesDecryptor;
import ads.BannerLoadListener;
import ads.CancelUpdateListener;
import ads.InitTask;
import ads.InterstitialAds;
import ads.SkipUpdateListener;
import ads.UpdateListener;

import hotchemi.android.rate.AppRate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, MainListRecyclerAdapter.ISelectChangedListener {

    /**
     * Set in onCreate to the most recently created screen. processUrl builds its progress dialog
     * on it, and updateProgress reads strings through it, so both rely on onCreate having run.
     */
    public static MainActivity instance;
    /**
     * Single static dialog shown while a link is resolved. processUrl replaces it on each call,
     * and dismissProgress and updateProgress act only while it is showing.
     */
    public static ProgressDialog progressDialog;
    /**
     * Text of the last plain-text clip seen by onWindowFocusChanged. A clip equal to it is
     * skipped, so one copied link is processed at most once per clipboard change.
     */
    public String lastClipText = "";
    /**
     * Holds the link after the reel-to-post rewrite. onActivityResult passes it back to processUrl
     * after the login screen returns with a cookie.
     */
    public String pendingUrl = "";
    /**
     * Read by every response parser. When true, the parsers keep the existing MainApplication.data
     * instead of creating a new item, and processUrl skips its already-saved check.
     */
    public Boolean forceDownload = false;
    /**
     * Static so the download runnables and the static saveAndStartDownload can reach the tabs
     * without an activity reference. Each onCreate assigns a new adapter.
     */
    public static MainViewPagerAdapter viewPagerAdapter;
    /**
     * Base URL decrypted in processUrl. postShortcodeRequest and postFallbackRequest prepend it to
     * their endpoint paths, so their URLs depend on processUrl having set it.
     */
    public static String apiPrefix;
    /**
     * The one queue of this screen's requests: made on first use, stopped in onDestroy.
     */
    public RequestQueue requestQueue;
    /**
     * These two swap visibility: the selection toolbar replaces the icon while the history tab is
     * in select mode.
     */
    public View insIcon, selectContainer;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Action view of the drawer's nav_switch item. It mirrors the "setAuto" preference through
     * AutoSwitchListener.
     */
    public CompoundButton autoSwitch;
    /**
     * Called from PowerfulDownloader over binder, off the UI thread. Every event is dropped once
     * the activity is finishing, and the start, fail and complete events are posted to the UI
     * thread as runnables.
     */
    public DownloadCallback.DownloadCallbackStub downloadCallback = new DownloadCallback.DownloadCallbackStub() {
        @Override
        public void onDownloadStarted(String content) throws RemoteException {
            if (isFinishing()) {
                return;
            }


            runOnUiThread(new ReceiveTaskRunnable(content));
        }

        @Override
        public void onDownloadFailed(String content) throws RemoteException {

            if (isFinishing()) {
                return;
            }
            runOnUiThread(new DownloadFinishedRunnable(content));
        }

        @Override
        public void onDownloadComplete(String content) throws RemoteException {
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new StartDownloadRunnable(content));
        }

        @Override
        public void onDownloadProgress(String url, int thumbIndex, int progress) throws RemoteException {

            if (isFinishing()) {
                return;
            }
            // Progress goes to both tabs directly on the calling thread, without runOnUiThread.
            // Each tab is skipped when it is not created yet.
            if (viewPagerAdapter != null && viewPagerAdapter.getDownloadingFragment() != null) {
                viewPagerAdapter.getDownloadingFragment().publishProgress(url, thumbIndex, progress);
            }
            if (viewPagerAdapter != null && viewPagerAdapter.getVideoHistoryFragment() != null) {
                viewPagerAdapter.getVideoHistoryFragment().publishProgress(url, thumbIndex, progress);
            }

        }
    };

    /**
     * The bound PowerfulDownloader. downloadCallback is registered with it on connection and
     * unregistered in onDestroy.
     */
    public IDownloadService downloadService;
    /**
     * Connected by the bindService call in onCreate. BIND_AUTO_CREATE creates the service if it is
     * not yet running.
     */
    public ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder as an IDownloadService. Registering downloadCallback
            // right away is what makes service events reach this screen at all.
            downloadService = IDownloadService.DownloadBinderStub.asInterface(service);
            try {
                downloadService.registerCallback(downloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared here. While the service is still known, onDestroy
            // unregisters the callback before unbinding.
            downloadService = null;
        }
    };


    /**
     * Entry point for a link from the clipboard, a share intent, a dialog retry or
     * onActivityResult. A link that is not Instagram gets a toast. Story links and profile links
     * get a confirm dialog. A post already in the database is refused unless force is true.
     * Otherwise a progress dialog is shown and the post is fetched: GraphqlRequest when no "pull"
     * cookie is stored, fetchGraphqlData when one is.
     */
    public void processUrl(String clipboardContent, Boolean force) {

        clipboardContent = clipboardContent.replace("/reel/", "/p/");
        // Kept for the retry after the login screen and for the story and profile dialogs.
        pendingUrl = clipboardContent;
        if (!isInstagramUrl(clipboardContent)) {
            Toast.makeText(this, R.string.not_support_url, Toast.LENGTH_SHORT).show();
            return;
        } else if (clipboardContent.contains("stories")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.story_saver)).setMessage(getString(R.string.story_save)).setPositiveButton(getString(R.string.tab_title_downloading), new StorySaveListener(this)).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_info).show();
            return;
        }

        String tempClip = clipboardContent;
        //detect profile
        if (clipboardContent.contains("?")) {
            tempClip = clipboardContent.substring(0, clipboardContent.indexOf("?"));
        }

        if (tempClip.endsWith("/"))
            tempClip = tempClip.substring(0, tempClip.length() - 1);
        tempClip = tempClip.replace("https://", "").replace("http://", "").replace("instagram.com/", "");
        if (!tempClip.contains("/")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.profile_saver)).setMessage(getString(R.string.profile_save)).setPositiveButton(getString(R.string.tab_title_downloading), new ProfileSaveListener(this)).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_info).show();
            return;
        }

        // Stored in the field because the response parsers run later and read forceDownload, not
        // this argument.
        forceDownload = force;
        // The duplicate check runs before any request, so a saved post costs no network call
        // unless force is true.
        if (DownloaderDBHelper.SINGLETON.isExistPageURL(clipboardContent) && !forceDownload) {
            Toast.makeText(this, R.string.existed_download, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Decrypted again on each call. On failure apiPrefix keeps any earlier value and only
            // the stack trace is printed.
            apiPrefix = new AppUtils().decrypt("LHYJgAeTOKdnpviDCNLzNCfn6R6ldDbZSCvZtd25y1A=");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //show progress dialog
            progressDialog = new ProgressDialog(instance);
            progressDialog.setMessage(instance.getString(R.string.Receiving));
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setOnDismissListener(new ProgressDismissListener());
        } catch (Exception e) {

        }
        // An empty "pull" means no login cookie is stored. That path sends a GraphqlRequest whose
        // listeners receive the full link, query included.
        if (sharedPref.getString("pull", "").equals("")) {
            tempClip = clipboardContent;
            if (clipboardContent.contains("?")) {
                tempClip = clipboardContent.substring(0, clipboardContent.indexOf("?"));
            }

            String url = tempClip + "?__a=1";
            MyApplication.dataDirSuffix = "";
            GraphqlRequest stringRequest = new GraphqlRequest(url, new GraphqlResponseListener(this, clipboardContent), new ErrorResponseListener(this, clipboardContent));
            // 5000 ms initial timeout with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequestQueue().add(stringRequest);
        } else fetchGraphqlData(clipboardContent);

    }

    /**
     * Fetches the ?__a=1 form of the link with a stored cookie and fills MainApplication.data from
     * its shortcode_media object, then calls saveAndStartDownload. Every failure falls back to
     * fetchEmbedPage with the same link: a network error, a missing graphql key, missing
     * shortcode_media text or a bad inner object.
     */
    public void fetchGraphqlData(String clipboardContent) {

        String tempC = clipboardContent;
        if (clipboardContent.contains("?")) {
            tempC = clipboardContent.substring(0, clipboardContent.indexOf("?"));
        }
        String url = tempC + "?__a=1";
        MyApplication.dataDirSuffix = "";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // graphql is read as a string so the shortcode_media object can be cut out of
                    // it by text search rather than by walking the JSON.
                    String graphql = jsonResponse.getString("graphql");
                    if (graphql.contains("{\"shortcode_media\"")) {
                        // The cut text keeps the closing braces of the enclosing objects, so one }
                        // per surplus is removed from the end. For example, with 5 { and 7 }, diff
                        // is 2, the last two } and anything after them are cut, and the text
                        // parses. Braces inside caption strings also count toward diff.
                        String tempG = graphql.substring(graphql.indexOf("{\"shortcode_media\""));
                        int openCurly = StringUtils.countMatches(tempG, "{");
                        int closeCurly = StringUtils.countMatches(tempG, "}");
                        int diff = closeCurly - openCurly;
                        if (diff > 0) {
                            for (int i = 0; i < diff; i++) {
                                tempG = tempG.substring(0, tempG.lastIndexOf("}"));
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(tempG).getJSONObject("shortcode_media");
                            String pageThumb = jsonObject.getString("display_url");
                            String mediaType = jsonObject.getString("__typename");
                            JSONObject edgeMediaToCaption = jsonObject.getJSONObject("edge_media_to_caption");
                            JSONArray edges = edgeMediaToCaption.getJSONArray("edges");
                            String caption = "";
                            // Only the first caption edge is used. No edges leaves the caption
                            // empty.
                            if (edges.length() != 0) {
                                JSONObject node = edges.getJSONObject(0);
                                caption = node.getJSONObject("node").getString("text");
                            }
                            // With force off, a fresh item is created. With force on, the current
                            // item is kept and the new media URLs are added to it.
                            if (!forceDownload) {
                                MainApplication.data = new DownloadContentItem();
                            }
                            MainApplication.data.setPageURL(clipboardContent);

                            MainApplication.data.pageTitle = caption;
                            MainApplication.data.pageDesc = "";
                            MainApplication.data.pageStatus = 2;
                            MainApplication.data.pageURL = clipboardContent;

                            MainApplication.data.pageThumb = pageThumb;
                            // GraphImage takes the src of the last display_resources entry. An
                            // empty list adds no image, but the item is still saved.
                            if (mediaType.equals("GraphImage")) {
                                JSONArray resArray = jsonObject.getJSONArray("display_resources");
                                if (resArray.length() != 0) {
                                    JSONObject h = resArray.getJSONObject(resArray.length() - 1);
                                    String imUrl = h.getString("src");
                                    MainApplication.data.addImage(imUrl);
                                }

                            } else if (mediaType.equals("GraphVideo")) {
                                String videoUrl = jsonObject.getString("video_url");
                                MainApplication.data.addVideo(videoUrl);
                                // mimeType becomes 1 whenever a video is added, here and in the
                                // sidecar branch.
                                MainApplication.data.mimeType = 1;
                            } else if (mediaType.equals("GraphSidecar")) {
                                JSONArray sideCarArray = jsonObject.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                                for (int i = 0; i < sideCarArray.length(); ++i) {

                                    JSONObject cObj1 = sideCarArray.getJSONObject(i).getJSONObject("node");
                                    String cType = cObj1.getString("__typename");
                                    JSONArray cResArray = cObj1.getJSONArray("display_resources");
                                    JSONObject cObj = cResArray.getJSONObject(cResArray.length() - 1);
                                    String imUrl = cObj.getString("src");
                                    if (cType.equals("GraphImage")) {
                                        MainApplication.data.addImage(imUrl);
                                    } else {
                                        String videoUrl = cObj1.getString("video_url");
                                        MainApplication.data.addVideo(videoUrl);
                                        MainApplication.data.mimeType = 1;
                                    }
                                }
                            }
                            saveAndStartDownload(MainActivity.this);


                        } catch (Exception m) {
                            m.printStackTrace();
                            fetchEmbedPage(clipboardContent);

                            return;
                        }
                    } else {
                        fetchEmbedPage(clipboardContent);
                        return;
                    }

                } catch (Exception e) {
                    fetchEmbedPage(clipboardContent);
                    return;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts, after Volley's retries, also fall back to the embed
                // page.
                fetchEmbedPage(clipboardContent);
            }
        }) {
            // Headers are rebuilt on each send. A "pull" cookie is preferred over "pull2", and
            // either is sent only when the request URL passes isInstagramUrl.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                String pull = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).getString("pull", "");
                String pull2 = sharedPref.getString("pull2", "");

                if (isInstagramUrl(url)) {
                    if (!pull.equals(""))
                        headers.put("cookie", pull);
                    else if (!pull2.equals(""))
                        headers.put("cookie", pull2);
                }

                // These fixed client headers go out on every attempt, whether or not a cookie was
                // added.
                headers.put("X-IG-Capabilities", "3Q==");
                headers.put("User-Agent", "Instagram 10.20.0 Android (23/6.0.1; 640dpi; 1440x2560; samsung; SM-G935F; hero2lte; samsungexynos8890; en_NZ)");
                headers.put("Charset", "UTF-8");
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", "en-US,en");
                return headers;

            }


        };

        // Same 5000 ms timeout as the GraphqlRequest path.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(stringRequest);

    }

    /**
     * Every fetch method adds through here rather than through the field, so the first request
     * creates the queue and later ones reuse it.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    private static boolean isInstagramUrl(String link) {
        if (link == null) {
            return false;
        }
        // Surrounding spaces are trimmed only for this test. Callers keep and send their untrimmed
        // text.
        Uri uri = Uri.parse(link.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("instagram.com") || host.endsWith(".instagram.com");
    }

    /**
     * Last fallback: loads the post's embed page as text. It first looks for an escaped
     * shortcode_media object and parses it like fetchGraphqlData. Failing that, it takes the image
     * in the EmbeddedMediaImage tag. Anything else, and any error, ends in showRequestError.
     */
    public void fetchEmbedPage(String clipboardContent) {

        String tempC = clipboardContent;
        if (clipboardContent.contains("?")) {
            tempC = clipboardContent.substring(0, clipboardContent.indexOf("?"));
        }
        String url = tempC + (tempC.endsWith("/") ? "" : "/") + "embed/";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                // The object sits escaped inside the page's script. Each backslash-quote becomes a
                // plain quote, and each three-backslash-slash sequence becomes backslash-slash, so
                // the cut text can parse as JSON.
                String response = resp.replace("\\\"", "\"").replace("\\\\\\/", "\\/");
                try {
                    if (response.contains("{\"shortcode_media\"")) {

                        // Same brace trimming as in fetchGraphqlData, counted on the unescaped
                        // page text.
                        String tempG = response.substring(response.indexOf("{\"shortcode_media\""));
                        int openCurly = StringUtils.countMatches(tempG, "{");
                        int closeCurly = StringUtils.countMatches(tempG, "}");
                        int diff = closeCurly - openCurly;
                        if (diff > 0) {
                            for (int i = 0; i < diff; i++) {
                                tempG = tempG.substring(0, tempG.lastIndexOf("}"));
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(tempG).getJSONObject("shortcode_media");
                            String pageThumb = jsonObject.getString("display_url");
                            String mediaType = jsonObject.getString("__typename");
                            JSONObject edgeMediaToCaption = jsonObject.getJSONObject("edge_media_to_caption");
                            JSONArray edges = edgeMediaToCaption.getJSONArray("edges");
                            String caption = "";
                            if (edges.length() != 0) {
                                JSONObject node = edges.getJSONObject(0);
                                caption = node.getJSONObject("node").getString("text");
                            }

                            try {
                                caption = StringEscapeUtils.unescapeJava(caption); // unescape \\uXXXX sequences in the caption
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!forceDownload) {
                                MainApplication.data = new DownloadContentItem();
                            }
                            MainApplication.data.setPageURL(clipboardContent);

                            MainApplication.data.pageTitle = caption;
                            MainApplication.data.pageDesc = "";
                            MainApplication.data.pageStatus = 2;
                            MainApplication.data.pageURL = clipboardContent;

                            MainApplication.data.pageThumb = pageThumb;
                            if (mediaType.equals("GraphImage")) {
                                JSONArray resArray = jsonObject.getJSONArray("display_resources");
                                if (resArray.length() != 0) {
                                    JSONObject h = resArray.getJSONObject(resArray.length() - 1);
                                    String imUrl = h.getString("src");
                                    MainApplication.data.addImage(imUrl);
                                }

                            } else if (mediaType.equals("GraphVideo")) {
                                String videoUrl = jsonObject.getString("video_url");
                                MainApplication.data.addVideo(videoUrl);
                                MainApplication.data.mimeType = 1;
                            } else if (mediaType.equals("GraphSidecar")) {
                                JSONArray sideCarArray = jsonObject.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                                for (int i = 0; i < sideCarArray.length(); ++i) {

                                    JSONObject cObj1 = sideCarArray.getJSONObject(i).getJSONObject("node");
                                    String cType = cObj1.getString("__typename");
                                    JSONArray cResArray = cObj1.getJSONArray("display_resources");
                                    JSONObject cObj = cResArray.getJSONObject(cResArray.length() - 1);
                                    String imUrl = cObj.getString("src");
                                    if (cType.equals("GraphImage")) {
                                        MainApplication.data.addImage(imUrl);
                                    } else {
                                        String videoUrl = cObj1.getString("video_url");
                                        MainApplication.data.addVideo(videoUrl);
                                        MainApplication.data.mimeType = 1;
                                    }
                                }
                            }
                            saveAndStartDownload(MainActivity.this);
                        } catch (Exception m) {
                            // No further fallback at this stage: a parse failure goes straight to
                            // the error toast and the login screen.
                            showRequestError();
                            return;
                        }
                    } else if (response.contains("\"EmbeddedMediaImage\"")) {
                        String tempG = response.substring(response.indexOf("\"EmbeddedMediaImage\""));
                        tempG = tempG.substring(tempG.indexOf("src=\"") + 5);
                        tempG = tempG.substring(0, tempG.indexOf("\""));
                        String pageThumb;
                        // FROM_HTML_MODE_LEGACY needs API 24. Older devices use the one-argument
                        // form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            pageThumb = Html.fromHtml(tempG, Html.FROM_HTML_MODE_LEGACY).toString();
                        } else {
                            pageThumb = Html.fromHtml(tempG).toString();
                        }

                        String caption = "";
                        if (!forceDownload) {
                            MainApplication.data = new DownloadContentItem();
                        }
                        MainApplication.data.setPageURL(clipboardContent);

                        MainApplication.data.pageTitle = caption;
                        MainApplication.data.pageDesc = "";
                        MainApplication.data.pageStatus = 2;
                        MainApplication.data.pageURL = clipboardContent;

                        MainApplication.data.pageThumb = pageThumb;

                        MainApplication.data.addImage(pageThumb);

                        saveAndStartDownload(MainActivity.this);
                    } else {
                        showRequestError();
                        return;
                    }
                } catch (Exception e) {
                    showRequestError();
                    return;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRequestError();
                return;
            }
        });

        // The embed page gets a 10000 ms initial timeout, double that of the JSON fetches.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(stringRequest);
    }

    /**
     * Runs when any screen started for a result returns, including the login opened by
     * showRequestError. requestCode and resultCode are not checked. A non-empty "pull" after
     * return retries pendingUrl once, without force.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        if (!sharedPref.getString("pull", "").equals("")) {
            processUrl(pendingUrl, false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // While isReady is false, onWindowFocusChanged ignores the clipboard. It is cleared below
        // for a shared link and set back in onPause.
        MyApplication.isReady = true;

        // Assigned before any fetch can start, because processUrl builds its dialog on instance.
        instance = this;
        // Binding is asynchronous. downloadCallback is registered only in onServiceConnected, so
        // service events before that point do not reach this screen.
        bindService(new Intent(this, PowerfulDownloader.class), downloadConnection, BIND_AUTO_CREATE);
        setContentView(R.layout.activity_main);
        // Compares the package name with a Base64-decoded constant. On a mismatch the download-all
        // button gets a fixed label.
        String code = new String(Base64.decode("Y29tLmhlbGFsaWsuZmFzdHNhdmVy", 0));
        if (!getPackageName().equals(code)) {
            Button b = (Button) findViewById(R.id.btnAllDownload);
            b.setText("hghf6V");
        }
        InterstitialAds.loadInterstitial(MyApplication.application);
        LinearLayout adView = findViewById(R.id.adViewA);

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Ad type 0 adds an AdWebView. Otherwise a full-width 50 dp banner loads with the
            // stored "ABanner" unit, and BannerLoadListener receives both views. An empty stored
            // unit falls back to the web view. Any exception leaves the slot empty.
            if (InterstitialAds.getAdType() == 0) {
                adView.addView(new AdWebView(MainActivity.this));
            } else {

                String strBanner = sharedPref.getString("ABanner", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                if (!strBanner.equals("")) {

                    AdView adViewM = new AdView(MainActivity.this);

                    AdSize adSize = new AdSize(AdSize.FULL_WIDTH, 50);
                    adViewM.setAdSize(adSize);
                    adViewM.setAdUnitId(strBanner);
                    adViewM.setAdListener(new BannerLoadListener(adView, adViewM));

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adViewM.loadAd(adRequest);
                } else adView.addView(new AdWebView(MainActivity.this));
            }
        } catch (Exception e) {

        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Text shared from another app arrives as ACTION_SEND with text/plain. It starts InitTask,
        // sets up ads unless debug ads were applied, and processes the text at once. isReady is
        // set false first, so the clipboard is ignored until onPause.
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    String clipboardContent = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (clipboardContent != null && !clipboardContent.equals("")) {

                        MyApplication.isReady = false;
                        InitTask initTask = new InitTask(this);
                        initTask.execute("");

                        if (!initDebugAds()) {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                            // With no stored "AType" the default 4 applies, so mobile ads are
                            // initialized unless a type other than 3 or 4 was stored.
                            int adType = sharedPref.getInt("AType", 4);
                            if (adType == 3 || adType == 4) {
                                InterstitialAds.initMobileAds(MainActivity.this);
                            }
                        }

                        processUrl(clipboardContent, false);


                    }
                }
            }
        } catch (Exception e) {
        }


        insIcon = findViewById(R.id.ins_icon);
        insIcon.setOnClickListener(this);
        selectContainer = findViewById(R.id.select_container);
        findViewById(R.id.ic_delete).setOnClickListener(this);
        findViewById(R.id.ic_select).setOnClickListener(this);
        findViewById(R.id.ic_undo).setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);

        // Keeps up to two pages on each side of the current one alive off screen.
        viewPager.setOffscreenPageLimit(2);
        // A new adapter replaces the static one on each create, so the runnables then reach this
        // screen's fragments.
        viewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), "");
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = findViewById(R.id.slidindg_tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the history tab. It gets this activity as its select listener, and its
                // select mode decides whether the selection toolbar shows. Every other page shows
                // the icon and hides the toolbar.
                if (position == 1) {
                    if (viewPagerAdapter.getVideoHistoryFragment() != null) {
                        viewPagerAdapter.getVideoHistoryFragment().setISelectChangedListener(MainActivity.this);
                        if (viewPagerAdapter.getVideoHistoryFragment().isSelectMode()) {
                            insIcon.setVisibility(View.GONE);
                            selectContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    insIcon.setVisibility(View.VISIBLE);
                    selectContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem switchItem = navigationView.getMenu().findItem(R.id.nav_switch);
        // The switch is the menu item's action view. It is set from "setAuto", default true,
        // before its listener is attached, so this initial setChecked does not write the
        // preference back.
        autoSwitch = (CompoundButton) switchItem.getActionView();
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.instance);
        autoSwitch.setChecked(sharedPref.getBoolean("setAuto", true));
        autoSwitch.setOnCheckedChangeListener(new AutoSwitchListener());
        // Rating prompt: no install-day wait, after 3 launches, reminding every 2 days. monitor
        // records this launch before the showRateDialogIfMeetsConditions check below.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new RateButtonListener()) // callback listener.
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
        // Update prompt values come from preferences. "V_" counts as newer when it starts with p_
        // or parses to a number above this build's versionCode. For example, "42" against
        // versionCode 40 is newer. A value that neither starts with p_ nor parses shows nothing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String strVersion = sharedPref.getString("V_", "0").trim();
        String strPackage = sharedPref.getString("V_pn_", "g").trim();
        String strUrl = sharedPref.getString("V_pn_check", "0");
        int intForced = sharedPref.getInt("V_force", 0);
        int intAgain = sharedPref.getInt("V_again", 0);
        int v = 0;
        String packageName = getPackageName();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            v = packageInfo.versionCode;
        } catch (Exception e) {

        }
        boolean newerVersion;
        try {
            newerVersion = strVersion.startsWith("p_") || (Integer.parseInt(strVersion) > v);
        } catch (Exception e) {
            newerVersion = false;
        }
        if (newerVersion) {

            // When "V_again" is 1, the dialog shows only while "showupdate" is true and adds a
            // skip button that gets the preferences. For any other value, the dialog shows every
            // time the version is newer.
            if (intAgain != 1 || sharedPref.getBoolean("showupdate", true)) {
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.strUpdate));
                dialog.setMessage(getString(R.string.strUpdateAvailable));
                // A "V_force" of 0 makes the dialog cancelable and adds a cancel button. Any other
                // value removes both, leaving update and, when offered, skip.
                boolean cancelable = intForced == 0;
                dialog.setCancelable(cancelable);
                if (intForced == 0) {
                    dialog.setNegativeButton(getString(R.string.strCancel), new CancelUpdateListener());
                }
                if (intAgain == 1) {
                    dialog.setNeutralButton(getString(R.string.strUpdateDont), new SkipUpdateListener(sharedPref));
                }
                dialog.setPositiveButton(getString(R.string.strUpdate), new UpdateListener(this, strVersion, strPackage, strUrl));

                dialog.create().show();
            }

        }

        String lan = Locale.getDefault().getLanguage();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Shown to devices whose default language is "fa". "ShowV" is cleared right after the
        // dialog is shown, so it appears only once.
        if (sp.getBoolean("ShowV", true) && lan.toLowerCase(Locale.US).equals("fa")) {
            //show pop for Iranian user
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.app_name) + " version " + getAppVersionName()).setMessage("بدلیل اختلالات در شبکه اینترنت ایران توصیه میشود قبل از اجرای برنامه، فیلترشکن را روشن و سپس دانلود کنید.").setCancelable(true).setPositiveButton("متوجه شدم.", null);

                AlertDialog alert = builder.create();

                alert.show();
                sp.edit().putBoolean("ShowV", false).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.app_name) + " version " + getAppVersionName()).setMessage("Notification is required to make the app stable.Please allow the permission.").setCancelable(true).setPositiveButton("OK", new PermissionRequestClickListener(this));

                AlertDialog alert = builder.create();

                alert.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns true for every item, known or not. The drawer closes after each item except the auto
     * switch, which toggles in place and leaves the drawer open.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            InstagramActions.open();
        } else if (id == R.id.nav_gallery) {
            if (viewPagerAdapter.getDownloadingFragment() != null) {
                viewPagerAdapter.getDownloadingFragment().showHotToInfo();
            }
        } else if (id == R.id.nav_send) {
            try {
                // The shared text is the app name followed by the store details link built from
                // this package id.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String shareSub = getResources().getString(R.string.app_name);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareSub + " " + url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری با"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.about_us) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.app_name) + " version " + getAppVersionName())
                        .setMessage("Exampledev")
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.strOK), null);

                AlertDialog alert = builder.create();

                alert.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_rate) {
            final String appPackageName = getPackageName();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            try {
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(rateIntent);
            }


        } else if (id == R.id.instagram_login) {
            Intent intent = new Intent(MainActivity.this, AuthActivity.class);
            intent.putExtra("LogIn", true);
            startActivity(intent);

        } else if (id == R.id.instagram_logout) {
            Intent intent = new Intent(MainActivity.this, AuthActivity.class);
            intent.putExtra("LogIn", false);
            startActivity(intent);
        } else if (id == R.id.nav_switch) {
            // Flipping the switch fires AutoSwitchListener, which stores the new value under
            // "setAuto".
            autoSwitch.setChecked(!autoSwitch.isChecked());
        } else if (id == R.id.moreapp) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:exampledev"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            try {
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:exampledev"));
                startActivity(rateIntent);
            }

        }
        if (id != R.id.nav_switch) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    /**
     * On regaining focus, reads the first item of a plain-text clip. It goes to processUrl only
     * when it differs from lastClipText, the downloading tab exists, isReady is true and "setAuto"
     * is on. lastClipText is updated either way, so a clip seen while not ready is not processed
     * on a later focus. All errors are ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                if (clipboard != null && clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0 && clipboard.getPrimaryClipDescription() != null && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    if (clipboard.getPrimaryClip().getItemCount() > 0) {
                        try {

                            CharSequence current = clipboard.getPrimaryClip().getItemAt(0).getText();
                            if (current != null) {
                                String thisClipText = current.toString();
                                if (!lastClipText.equals(thisClipText) && viewPagerAdapter.getDownloadingFragment() != null && MyApplication.isReady) {

                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
                                    if (sharedPref.getBoolean("setAuto", true)) {
                                        processUrl(thisClipText, false);
                                    }

                                }
                                lastClipText = thisClipText;
                            }


                        } catch (Exception e) {

                        }

                    }
                }
            }
        }
    }


    /**
     * Saves the shared MainApplication.data as a new task, sets its home directory to the download
     * folder, and starts PowerfulDownloader on it. It then tells the downloading tab the item was
     * received and finished, and the history tab that a new file was added. Callers must fill
     * MainApplication.data first. Fragment exceptions are swallowed, so UI failures never stop the
     * download.
     */
    public static void saveAndStartDownload(MainActivity context) {
        DownloaderDBHelper.SINGLETON.saveNewDownloadTask(MainApplication.data);
        MainApplication.data.homeDirectory = AppUtils.downloadDir().getPath();
        PowerfulDownloader.startDownload(MainApplication.data.homeDirectory, MainApplication.data, null);
        try {
            if (viewPagerAdapter != null) {
                viewPagerAdapter.getDownloadingFragment().receiveFinishAction(MainApplication.data);
                if (viewPagerAdapter.getDownloadingFragment() != null)
                    viewPagerAdapter.getDownloadingFragment().downloadFinished(MainApplication.data.pageURL);
            }
        } catch (Exception e) {
        }
        try {
            if (viewPagerAdapter != null) {
                if (viewPagerAdapter.getVideoHistoryFragment() != null) {
                    viewPagerAdapter.getVideoHistoryFragment().
                            onAddNewDownloadedFile(MainApplication.data.pageURL);
                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onStop() {
        super.onStop();

        if (viewPagerAdapter.getDownloadingFragment() != null) {
            viewPagerAdapter.getDownloadingFragment().hideHowToInfoCard();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The storage permission is requested on every start, only on API 29 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            requestStoragePermission();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clears the isReady lock on each pause, for example after a shared link set it false in
        // onCreate. The next focus gain can then process the clipboard.
        MyApplication.isReady = true;
        super.onPause();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * For example, p = 45 shows the Downloading string followed by 45%.
     */
    public static void updateProgress(int p) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(instance.getString(R.string.Downloading) + p + "%");
    }

    // display error message to user if communication with spiders failed, then open the login screen
    public void showRequestError() {
        try {
            dismissProgress();
            Toast.makeText(MainActivity.this, R.string.spider_request_error, Toast.LENGTH_LONG).show();
            Intent i = new Intent(MainActivity.this, AuthActivity.class);
            i.putExtra("LogIn", true);
            // The request code is 101. onActivityResult then retries pendingUrl when the login
            // saved a "pull" cookie.
            startActivityForResult(i, 101);
        } catch (Exception e) {
        }


    }

    /**
     * Returns "1.0" only when the package lookup throws.
     */
    public String getAppVersionName() {
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    //check storage permission
    public void requestStoragePermission() {
        // On denial, a dialog offers Ok, which asks again through the PermissionResult, and
        // Cancel, which calls this method again. Either choice repeats the request until it is
        // accepted.
        com.github.florent37.runtimepermission.RuntimePermission
                .askPermission(MainActivity.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onAccepted(new PermissionAcceptedListener())
                .onDenied(new DeniedCallback() {
                    @Override
                    public void onDenied(PermissionResult permissionResult) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("Please accept permissions to display downloaded files here.")
                                .setPositiveButton("Ok", new PermissionRetryListener(permissionResult))
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        requestStoragePermission();
                                        dialogInterface.cancel();
                                    }
                                }).show();
                    }
                })
                .ask();
    }

    /**
     * POSTs the link with a package version key, a signature hash and an encrypted copy of the
     * link to an endpoint under apiPrefix. The reply's graphql string is parsed the same way as in
     * fetchGraphqlData. Any failure, network or parsing, moves on to postFallbackRequest with the
     * same link.
     */
    public void postShortcodeRequest(final String url) {

        String fetchUrl = "";
        try {
            fetchUrl = apiPrefix + new AppUtils().decrypt("FrVyJamQ/ic29n1ZeRl/Yg==");
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONObject parameters = new JSONObject();

        try {
            parameters.put("q", url);
            // A JSONException here skips the remaining puts, including the encrypted copy. A
            // failed encryption alone drops only "a".
            parameters.put("v1", AppUtils.packageVersionKey(MainActivity.this));

            parameters.put("v2", AppUtils.appSignatureHash(MainActivity.this));

            try {
                parameters.put("a", new AppUtils().encrypt(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // the request is sent with the parameters added so far
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, fetchUrl, parameters, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            String graphql = response.getString("graphql");
                            if (graphql.contains("{\"shortcode_media\"")) {
                                String tempG = graphql.substring(graphql.indexOf("{\"shortcode_media\""));
                                int openCurly = StringUtils.countMatches(tempG, "{");
                                int closeCurly = StringUtils.countMatches(tempG, "}");
                                int diff = closeCurly - openCurly;
                                if (diff > 0) {
                                    for (int i = 0; i < diff; i++) {
                                        tempG = tempG.substring(0, tempG.lastIndexOf("}"));
                                    }
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(tempG).getJSONObject("shortcode_media");
                                    String pageThumb = jsonObject.getString("display_url");
                                    String mediaType = jsonObject.getString("__typename");
                                    JSONObject edgeMediaToCaption = jsonObject.getJSONObject("edge_media_to_caption");
                                    JSONArray edges = edgeMediaToCaption.getJSONArray("edges");
                                    String caption = "";
                                    if (edges.length() != 0) {
                                        JSONObject node = edges.getJSONObject(0);
                                        caption = node.getJSONObject("node").getString("text");
                                    }
                                    if (!forceDownload) {
                                        MainApplication.data = new DownloadContentItem();
                                    }
                                    MainApplication.data.setPageURL(url);

                                    MainApplication.data.pageTitle = caption;
                                    MainApplication.data.pageDesc = "";
                                    MainApplication.data.pageStatus = 2;
                                    MainApplication.data.pageURL = url;

                                    MainApplication.data.pageThumb = pageThumb;
                                    if (mediaType.equals("GraphImage")) {
                                        JSONArray resArray = jsonObject.getJSONArray("display_resources");
                                        if (resArray.length() != 0) {
                                            JSONObject h = resArray.getJSONObject(resArray.length() - 1);
                                            String imUrl = h.getString("src");
                                            MainApplication.data.addImage(imUrl);
                                        }

                                    } else if (mediaType.equals("GraphVideo")) {
                                        String videoUrl = jsonObject.getString("video_url");
                                        MainApplication.data.addVideo(videoUrl);
                                        MainApplication.data.mimeType = 1;
                                    } else if (mediaType.equals("GraphSidecar")) {
                                        JSONArray sideCarArray = jsonObject.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                                        for (int i = 0; i < sideCarArray.length(); ++i) {

                                            JSONObject cObj1 = sideCarArray.getJSONObject(i).getJSONObject("node");
                                            String cType = cObj1.getString("__typename");
                                            JSONArray cResArray = cObj1.getJSONArray("display_resources");
                                            JSONObject cObj = cResArray.getJSONObject(cResArray.length() - 1);
                                            String imUrl = cObj.getString("src");
                                            if (cType.equals("GraphImage")) {
                                                MainApplication.data.addImage(imUrl);
                                            } else {
                                                String videoUrl = cObj1.getString("video_url");
                                                MainApplication.data.addVideo(videoUrl);
                                                MainApplication.data.mimeType = 1;
                                            }
                                        }
                                    }
                                    saveAndStartDownload(MainActivity.this);


                                } catch (Exception m) {
                                    m.printStackTrace();
                                    // Errors from the parse fall through to the second endpoint
                                    // rather than to the embed page.
                                    postFallbackRequest(url);

                                    return;
                                }
                            } else {

                                postFallbackRequest(url);
                                return;
                            }

                        } catch (Exception e) {
                            postFallbackRequest(url);
                            return;
                        }


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        postFallbackRequest(url);
                    }
                });
        // 10000 ms initial timeout with Volley's default retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Sends the same parameters to a second endpoint. When the reply's "s" field is longer than
     * one character, it is decrypted, trimmed and stored as "pull2". fetchGraphqlData then runs in
     * every outcome, and sends pull2 as the cookie when no "pull" is stored.
     */
    public void postFallbackRequest(final String url) {

        String fetchUrl = "";
        try {
            fetchUrl = apiPrefix + new AppUtils().decrypt("tQ0NipBHSlEBPxu4z2XQzA==");
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONObject parameters = new JSONObject();

        try {
            parameters.put("q", url);
            parameters.put("v1", AppUtils.packageVersionKey(MainActivity.this));
            parameters.put("v2", AppUtils.appSignatureHash(MainActivity.this));

            try {
                parameters.put("a", new AppUtils().encrypt(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // the request is sent with the parameters added so far
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, fetchUrl, parameters, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String cookie = response.getString("s");
                            String decrypted = "";
                            AesDecryptor aesDecryptor;
                            if (cookie.length() > 1) {
                                aesDecryptor = new AesDecryptor();
                                byte[] pull = aesDecryptor.decrypt(cookie.trim());
                                // The decrypted bytes are decoded with the platform default
                                // charset.
                                decrypted = new String(pull);
                            }
                            // A result of one character or less is not stored, so an earlier
                            // "pull2" stays in place.
                            if (decrypted.length() > 1) {
                                decrypted = decrypted.trim();
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                sp.edit().putString("pull2", decrypted).commit();
                            }
                            // The preference is committed synchronously before this call, so the
                            // new cookie is in place when getHeaders reads it.
                            fetchGraphqlData(url);
                        } catch (Exception e) {
                            fetchGraphqlData(url);
                        }


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        fetchGraphqlData(url);
                    }
                });
        // 5000 ms initial timeout with Volley's default retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Acts only in debuggable builds. It sets fixed sample ad ids in the manifest metadata bundle
     * and in preferences, initializes MobileAds, and returns true so onCreate skips initMobileAds.
     * Release builds return false and change nothing.
     */
    public boolean initDebugAds() {
        //if debug, set debug ads
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                bundle.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-3940256099942544~3347511713");
                MobileAds.initialize(getApplicationContext());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Each value is committed in its own edit, so the ad code reads these keys instead of
            // stored ones on the next use.
            sp.edit().putInt("AType", 4).commit();
            sp.edit().putString("AId", "ca-app-pub-3940256099942544~3347511713").commit();
            sp.edit().putString("ABanner", "ca-app-pub-3940256099942544/6300978111").commit();
            sp.edit().putString("AInterstitial", "ca-app-pub-3940256099942544/1033173712").commit();
            sp.edit().putInt("AInt", 1).commit();
            sp.edit().putInt("ABan", 1).commit();
            return true;
        }
        return false;
    }

    /**
     * Back first closes an open drawer, then leaves the history tab's select mode, and only then
     * falls through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (viewPagerAdapter != null) {
                if (viewPagerAdapter.getVideoHistoryFragment() != null && viewPagerAdapter.getVideoHistoryFragment().isSelectMode()) {
                    viewPagerAdapter.getVideoHistoryFragment().quitSelectMode();
                    return;
                }
            }
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }


    /**
     * The callback is unregistered while downloadService is still set, then the service is
     * unbound, then the request queue is stopped. Glide's memory cache is cleared first.
     */
    @Override
    public void onDestroy() {
        Glide.get(this).clearMemory();
        try {
            if (downloadService != null) {
                downloadService.unregisterCallback(downloadCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindService(downloadConnection);
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();

    }

    /**
     * ic_undo hides the selection toolbar itself before quitting select mode. ic_select and
     * ic_delete only call the history tab.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ins_icon) {
            InstagramActions.open();
        } else if (v.getId() == R.id.ic_select) {
            if (viewPagerAdapter.getVideoHistoryFragment() != null) {
                viewPagerAdapter.getVideoHistoryFragment().selectAll();
            }
        } else if (v.getId() == R.id.ic_undo) {
            selectContainer.setVisibility(View.GONE);
            insIcon.setVisibility(View.VISIBLE);
            if (viewPagerAdapter.getVideoHistoryFragment() != null) {
                viewPagerAdapter.getVideoHistoryFragment().quitSelectMode();
            }
        } else if (v.getId() == R.id.ic_delete) {
            if (viewPagerAdapter.getVideoHistoryFragment() != null) {
                viewPagerAdapter.getVideoHistoryFragment().deleteSelectItems();
            }
        }
    }

    /**
     * Called by the history tab through ISelectChangedListener, which onPageSelected registers
     * when page 1 is shown.
     */
    @Override
    public void onEnterSelectMode() {
        insIcon.setVisibility(View.GONE);
        selectContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onQuitSelectMode() {
        insIcon.setVisibility(View.VISIBLE);
        selectContainer.setVisibility(View.GONE);
    }

    /**
     * Keeps the downloading tab in step when an item is deleted from the history tab.
     */
    @Override
    public void onDeleteDownloadItem(DownloadContentItem content) {
        if (viewPagerAdapter.getDownloadingFragment() != null) {
            viewPagerAdapter.getDownloadingFragment().deleteDownloadFinishedItem(content);
        }
    }

}
