/*
 * Drives shared and typed links through MainActivity.processUrl and Host.share, then checks the
 * saved files, store rows, toasts and dialogs. Each post is JSON that media and res build and a1
 * writes at its link's path plus a1.json. Some posts exist only as an embed.html page. The
 * temporary folder is handed to Host.startStandIns before each test. Host.settle runs queued work
 * before the assertions, and saved finds a file through the page id the store gives a link, so the
 * row must exist first. pageFinished simulates the web engine for the login screen, and download
 * confirms an alert chosen by its message.
 */
package com.dorrefen.fastsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkDispatcher;
import com.dorrefen.fastsaver.activity.AuthActivity;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import app.share.AppUtils;
import host.Host;

/** Links to saved posts through every route of MainActivity.processUrl, its dialogs and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * IG is the root of every test link; M is where media links point, and serve fills the
     * matching media/ folder.
     */
    private static final String IG = "http://www.instagram.com/", M = IG + "media/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parent folders are made first so nested paths such as p/PH1/a1.json can be written; content
     * is stored as UTF-8.
     */
    private void put(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** A shortcode_media object of the type with its fields, a thumbnail and a caption (none when empty). */
    private static String media(String type, String fields, String caption) {
        // fields is spliced raw between the type and display_url, so it must be complete JSON
        // members with no trailing comma. The thumbnail is always M + t.jpg, which serve writes,
        // and an empty caption leaves an empty edges array.
        return "{\"shortcode_media\":{\"__typename\":\"" + type + "\"," + fields + ",\"display_url\":\"" + M
                + "t.jpg\",\"edge_media_to_caption\":{\"edges\":["
                + (caption.isEmpty() ? "" : "{\"node\":{\"text\":\"" + caption + "\"}}") + "]}}}";
    }

    /**
     * An empty array results when file is null, which the empty-resources test uses.
     */
    private static String res(String file) {
        return "\"display_resources\":[" + (file == null ? "" : "{\"src\":\"" + M + file + "\"}") + "]";
    }

    /**
     * For example, a1("p/PH1", json) writes p/PH1/a1.json, the file that answers the link IG +
     * p/PH1/.
     */
    private void a1(String path, String json) throws Exception {
        put(path + "/a1.json", "{\"graphql\":" + json + "}");
    }

    /**
     * Saved files are named by the link's page id plus suffix: 000.jpg holds the first media file
     * and .jpg alone holds the thumbnail, as the assertions show.
     */
    private static String saved(String link, String suffix) throws Exception {
        long pageId = DownloaderDBHelper.SINGLETON.getPageIdByPageURL(link);
        return new String(Files.readAllBytes(new File(AppUtils.downloadDir(), pageId + suffix).toPath()), StandardCharsets.UTF_8);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Each media file holds its own name as content, so a saved file's text shows which source it
     * came from.
     */
    @Before
    public void serve() throws Exception {
        for (String file : new String[] {"p.jpg", "v.mp4", "t.jpg", "e.jpg", "pic.jpg"}) {
            put("media/" + file, file);
        }
        Host.startStandIns(folder.getRoot(), null);
    }

    @Test
    public void sharedPhotoAndVideoAreSaved() throws Exception {
        a1("p/PH1", media("GraphImage", res("p.jpg"), "Hi #cat"));
        a1("p/VI1", media("GraphVideo", "\"video_url\":\"" + M + "v.mp4\"", "Run"));

        MainActivity main = Host.share(IG + "p/PH1/");
        // The snapshot is taken after the first share, so only threads started by the second link
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main.processUrl(IG + "p/VI1/", false);
        Host.settle();

        // The second link goes through the screen's request queue, and so starts no network threads.
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(thread -> !(thread instanceof NetworkDispatcher));
        assertEquals(0, started.size());

        // A content of p.jpg proves the file came from display_resources, and t.jpg proves the
        // thumbnail came from display_url.
        assertEquals("p.jpg", saved(IG + "p/PH1/", "000.jpg"));
        assertEquals("t.jpg", saved(IG + "p/PH1/", ".jpg"));
        assertEquals("Hi #cat", DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(IG + "p/PH1/").pageTitle);
        assertEquals("v.mp4", saved(IG + "p/VI1/", "000.mp4"));
        // A video post's row stores mimeType 1.
        assertEquals(1, DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(IG + "p/VI1/").mimeType);
    }

    @Test
    public void savedLinkAndOtherSiteAreRefused() throws Exception {
        a1("p/PH1", media("GraphImage", res("p.jpg"), ""));
        MainActivity main = Host.share(IG + "p/PH1/");

        // A link already saved is refused with one toast and a link off the site with another;
        // after settling, the store still holds just the first post.
        main.processUrl(IG + "p/PH1/", false);
        assertEquals(string(R.string.existed_download), ShadowToast.getTextOfLatestToast());
        main.processUrl("http://example.com/p/PH1/", false);
        assertEquals(string(R.string.not_support_url), ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertEquals(1, DownloaderDBHelper.SINGLETON.getDownloadedTaskCount());
    }

    @Test
    public void postServedOnlyByItsEmbedPageIsSaved() throws Exception {
        // The embed page holds the JSON escaped inside a script; its caption holds an escaped unicode escape.
        String json = "{\"gql_data\":" + media("GraphImage", res("e.jpg"), "caf\\\\u00e9 #x") + "}";
        put("p/EM1/embed.html", "<script>var c = \"" + json.replace("\"", "\\\"") + "\";</script>");

        // EM1 has no a1.json, so the post can only come from embed.html.
        Host.share(IG + "p/EM1/");

        assertEquals("e.jpg", saved(IG + "p/EM1/", "000.jpg"));
        assertEquals("caf\u00e9 #x", DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(IG + "p/EM1/").pageTitle);
    }

    @Test
    public void emptyCaptionAndResourcesSaveNoMediaAndSidecarChildWithoutResourcesFallsBack() throws Exception {
        // EMP1 has no caption and no resources, so its row gets an empty title and zero files, yet
        // the thumbnail from display_url is still saved.
        a1("p/EMP1", media("GraphImage", res(null), ""));
        // SC1's only child is a video without display_resources; the assertions show its single
        // file, 000.jpg, holds e.jpg from the EmbeddedMediaImage img of the embed page, not the
        // mp4.
        a1("p/SC1", media("GraphSidecar", "\"edge_sidecar_to_children\":{\"edges\":[{\"node\":{\"__typename\":"
                + "\"GraphVideo\",\"video_url\":\"" + M + "v.mp4\"}}]}", ""));
        put("p/SC1/embed.html", "<div><img class=\"EmbeddedMediaImage\" alt=\"\" src=\"" + M + "e.jpg\"></div>");

        MainActivity main = Host.share(IG + "p/EMP1/");
        main.processUrl(IG + "p/SC1/", false);
        Host.settle();

        DownloadContentItem empty = DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(IG + "p/EMP1/");
        assertEquals("", empty.pageTitle);
        assertEquals(0, empty.fileCount);
        assertEquals("t.jpg", saved(IG + "p/EMP1/", ".jpg"));
        DownloadContentItem sidecar = DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(IG + "p/SC1/");
        assertEquals(1, sidecar.fileCount);
        assertEquals("e.jpg", saved(IG + "p/SC1/", "000.jpg"));
    }

    /** The login page's WebView loads url and finishes it, as the web engine would. */
    private static void pageFinished(AuthActivity auth, String url) {
        // This makes the shadow WebView run its client's page-load callbacks on the following
        // loadUrl; idling the main looper then runs whatever the client posts.
        shadowOf(auth.webView).performSuccessfulPageLoadClientCallbacks();
        auth.webView.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unservedPostOpensLoginAndIsFetchedAgainAfterIt() throws Exception {
        // LATE1 is not served yet, so the share fails with the request-error toast and starts
        // AuthActivity for a result with request code 101.
        MainActivity main = Host.share(IG + "p/LATE1/");

        assertEquals(string(R.string.spider_request_error), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, forResult.requestCode);
        AuthActivity auth = Host.nextStarted(AuthActivity.class);

        // The post is served only from here on, so the later save must come from a fresh fetch
        // after login.
        a1("p/LATE1", media("GraphImage", res("p.jpg"), ""));
        CookieManager cookies = CookieManager.getInstance();
        // One cookie is added after each load, so the first three loads see none, one and then two
        // of the three cookies. The screen stays open each time and closes only on the fourth
        // load, once all three are set.
        for (String cookie : new String[] {"csrftoken=c1", "ds_user_id=42", "sessionid=s1"}) {
            pageFinished(auth, "https://www.instagram.com/");
            assertFalse(auth.isFinishing());
            cookies.setCookie("https://www.instagram.com/", cookie);
        }
        pageFinished(auth, "https://www.instagram.com/");

        // The whole cookie string is kept under pull; even a cancelled result then leads to the
        // post being fetched and saved.
        assertEquals(cookies.getCookie("https://www.instagram.com/"), prefs().getString("pull", ""));
        assertTrue(auth.isFinishing());
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertEquals("p.jpg", saved(IG + "p/LATE1/", "000.jpg"));
    }

    @Test
    public void logoutClearsPullAndCookies() throws Exception {
        // The pull preference is seeded so logout has a value to clear.
        prefs().edit().putString("pull", "sessionid=s1").commit();
        MainActivity main = Host.startApp();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.instagram_logout));
        AuthActivity auth = Host.nextStarted(AuthActivity.class);

        // A cookie set after the logout screen opens is still cleared when the page finishes. pull
        // is reset to an empty string, not removed.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=s1");
        pageFinished(auth, "https://www.instagram.com/");

        assertEquals("", prefs().getString("pull", null));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(auth.isFinishing());
    }

    /** Clicks "Download" on the shown dialog with this message. */
    private static void download(int message) {
        // Dialogs are matched by message text among those still showing. The first match's
        // positive button is clicked and the app settled so the save completes; with no match the
        // test fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(string(message))) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Host.settle();
                return;
            }
        }
        fail("no dialog " + string(message));
    }

    @Test
    public void storyAndProfileDialogsSaveWhatTheyShow() throws Exception {
        String story = IG + "stories/someone/123/", profile = IG + "someone/?igsh=abc";
        a1("stories/someone/123", media("GraphImage", res("p.jpg"), ""));
        put("someone/a1.json", "{\"graphql\":{\"user\":{\"profile_pic_url_hd\":\"" + M + "pic.jpg\"}}}");

        // A story link shows the story_save alert instead of saving at once, and the profile link
        // shows profile_save; each saves only after Download is clicked.
        MainActivity main = Host.share(story);
        download(R.string.story_save);
        main.processUrl(profile, false);
        download(R.string.profile_save);
        Host.settle();

        assertEquals("p.jpg", saved(story, "000.jpg"));
        assertEquals("pic.jpg", saved(profile, "000.jpg"));
        // A profile save stores one file, the picture from profile_pic_url_hd.
        assertEquals(1, DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(profile).fileCount);
    }
}
