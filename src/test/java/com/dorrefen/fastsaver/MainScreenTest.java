/*
 * Exercises MainActivity's Downloading tab (0) and History tab (1) through their view holders, row
 * popup, select bar, clipboard, header and drawer. A post is either served and saved through
 * processUrl, or written straight into the store by row as an earlier run would leave it. Tests
 * that use row call it before start, so the lists are built with those rows present. save and post
 * come after start, because save calls main.processUrl. list idles the main looper before reading
 * a fragment's view, so at and history find laid-out holders.
 */
package com.dorrefen.fastsaver;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.fastsaver.activity.AuthActivity;
import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;
import com.dorrefen.fastsaver.model.ItemHeaderHolder;
import com.dorrefen.fastsaver.model.ItemHowToHolder;
import com.dorrefen.fastsaver.model.ItemViewHolder;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.share.AppUtils;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every media link in served posts starts here; post writes the matching files under media/.
     */
    private static final String MEDIA = "http://www.instagram.com/media/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start; save, clipboard and click all use it, so they need start first.
     */
    private MainActivity main;

    private void put(String path, String text) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a photo post, or a carousel of a photo and a video, and returns its link. */
    private String post(String code, String caption, boolean carousel) throws IOException {
        // The same code.jpg is the photo, both carousel children's resource and display_url, so
        // the thumbnail and first file share one source; only the video child adds code.mp4.
        String res = "\"display_resources\":[{\"src\":\"" + MEDIA + code + ".jpg\"}]";
        String media = carousel ? "\"__typename\":\"GraphSidecar\",\"edge_sidecar_to_children\":{\"edges\":[{\"node\":{\"__typename\":\"GraphImage\","
                + res + "}},{\"node\":{\"__typename\":\"GraphVideo\"," + res + ",\"video_url\":\"" + MEDIA + code + ".mp4\"}}]}"
                : "\"__typename\":\"GraphImage\"," + res;
        // The JSON goes to p/code/a1.json, and both media files are written under media/ whatever
        // the post type.
        put("p/" + code + "/a1.json", "{\"graphql\":{\"shortcode_media\":{" + media + ",\"display_url\":\"" + MEDIA + code
                + ".jpg\",\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"" + caption + "\"}}]}}}}");
        put("media/" + code + ".jpg", "photo");
        put("media/" + code + ".mp4", "video");
        return "http://www.instagram.com/p/" + code + "/";
    }

    /**
     * Host is started with the folder as root, then the running MainActivity is kept in main.
     */
    private void start() throws IOException {
        Host.startStandIns(folder.getRoot(), null);
        main = Host.startApp();
    }

    /** Runs the app until the post's thumbnail, its last file, is downloaded. */
    private static void settle(String link) {
        // Settling happens at most ten times while the thumbnail is missing, then once more so the
        // screen catches up. The bound stops a post that never saves from looping, leaving the
        // test's assertions to fail.
        for (int i = 0; i < 10 && !file(link, ".jpg").exists(); i++) {
            Host.settle();
        }
        Host.settle();
    }

    /** Saves a served post as a shared or copied link would. */
    private String save(String code, String caption, boolean carousel) throws IOException {
        String link = post(code, caption, carousel);
        main.processUrl(link, false);
        settle(link);
        return link;
    }

    /** A row of the store only, as an earlier run left it (no files unless made). */
    private static String row(String code, String caption) {
        // The item is saved as a new task with one image and the caption, and nothing is
        // downloaded. The returned pageURL is the key that file and the store use.
        DownloadContentItem item = new DownloadContentItem();
        item.setPageURL("http://www.instagram.com/p/" + code + "/");
        item.pageTitle = caption;
        item.addImage(MEDIA + code + ".jpg");
        DownloaderDBHelper.SINGLETON.saveNewDownloadTask(item);
        return item.pageURL;
    }

    /**
     * Files are named by the link's page id plus suffix: 000.jpg is the first file, 001.mp4 the
     * second, and .jpg alone the thumbnail.
     */
    private static File file(String link, String suffix) {
        return new File(AppUtils.downloadDir(), DownloaderDBHelper.SINGLETON.getPageIdByPageURL(link) + suffix);
    }

    /** The list of tab 0 (Downloading) or 1 (History), laid out. */
    private static RecyclerView list(int tab) {
        // Idling 100 ms runs posted layout and adapter updates; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both fragments come through the static viewPagerAdapter, so this reads whichever
        // MainActivity last set it.
        return (RecyclerView) (tab == 0 ? MainActivity.viewPagerAdapter.getDownloadingFragment()
                : MainActivity.viewPagerAdapter.getVideoHistoryFragment()).getView();
    }

    private static RecyclerView.ViewHolder at(int tab, int position) {
        return list(tab).findViewHolderForAdapterPosition(position);
    }

    private static ItemViewHolder history(int position) {
        return (ItemViewHolder) at(1, position);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private String clip() {
        // A NullPointerException is thrown when nothing has been copied, since the primary clip is
        // then null.
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Intent started() {
        // Each call takes the next started intent off the queue, or null when none is left, so
        // checks read intents in the order they were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling lets work posted by the click run before the next check.
        shadowOf(getMainLooper()).idle();
    }

    private void assertSelectBar(boolean shown) {
        // The bar, the site icon and the fragment's select flag always change together, so all
        // three are checked.
        assertEquals(shown ? VISIBLE : GONE, main.findViewById(R.id.select_container).getVisibility());
        assertEquals(shown ? GONE : VISIBLE, main.findViewById(R.id.ins_icon).getVisibility());
        assertEquals(shown, MainActivity.viewPagerAdapter.getVideoHistoryFragment().isSelectMode());
    }

    @Test
    public void historyListsSavedPostsNewestFirstWithTheirMarks() throws IOException {
        // Only the photo row gets a one-byte thumbnail file; the carousel row has none, yet both
        // are listed.
        String photo = row("ONE", "Sunset #sky");
        Files.write(file(photo, ".jpg").toPath(), new byte[] {1});
        DownloadContentItem carousel = new DownloadContentItem();
        carousel.setPageURL("http://www.instagram.com/p/TWO/");
        carousel.pageTitle = "Clips";
        carousel.addImage(MEDIA + "a.jpg");
        carousel.addVideo(MEDIA + "b.mp4");
        // This row, with an image, a video and mimeType 1, is expected to show both the play and
        // album marks.
        carousel.mimeType = 1;
        DownloaderDBHelper.SINGLETON.saveNewDownloadTask(carousel);
        start();

        // The carousel was stored second, so newest first puts it at position 0. Its tagless
        // caption hides the hashtag line, while Sunset #sky shows #sky.
        assertEquals(2, list(1).getAdapter().getItemCount());
        assertEquals("Clips", text(history(0).titleTv));
        assertEquals(VISIBLE, history(0).playView.getVisibility());
        assertEquals(VISIBLE, history(0).albumView.getVisibility());
        assertEquals(GONE, history(0).hashTagView.getVisibility());
        assertEquals("Sunset #sky", text(history(1).titleTv));
        assertEquals("#sky", text(history(1).hashTagView));
        assertEquals(GONE, history(1).playView.getVisibility());
        assertEquals(GONE, history(1).albumView.getVisibility());
        assertEquals(GONE, history(1).checkBox.getVisibility());
        // Downloading lists this session's posts only: just its header.
        assertEquals(1, list(0).getAdapter().getItemCount());
    }

    @Test
    public void selectAllAndDeleteRemovesPostsFromBothTabsAndUndoOrBackLeave() throws IOException {
        start();
        // Each save waits for its thumbnail. Downloading then lists the header plus this session's
        // two posts, three items.
        String one = save("SEL1", "One", false), two = save("SEL2", "Two", true);
        File[] files = {file(one, "000.jpg"), file(one, ".jpg"), file(two, "000.jpg"), file(two, "001.mp4")};
        for (File f : files) {
            assertTrue(f.exists());
        }
        assertEquals(3, list(0).getAdapter().getItemCount());
        main.viewPager.setCurrentItem(1);

        // A long click enters select mode. Undo leaves it, and so does Back, which is consumed
        // without finishing the activity.
        history(0).itemView.performLongClick();
        assertSelectBar(true);
        click(R.id.ic_undo);
        assertSelectBar(false);
        history(0).itemView.performLongClick();
        main.onBackPressed();
        assertSelectBar(false);
        assertFalse(main.isFinishing());

        // ic_select checks every row. Delete then removes both rows from the store, both tabs and
        // every file above, and leaves select mode; Downloading keeps only its header.
        history(0).itemView.performLongClick();
        click(R.id.ic_select);
        assertTrue(history(0).checkBox.isChecked());
        assertTrue(history(1).checkBox.isChecked());
        click(R.id.ic_delete);
        Host.settle();

        assertSelectBar(false);
        assertEquals(0, list(1).getAdapter().getItemCount());
        assertEquals(1, list(0).getAdapter().getItemCount());
        assertEquals(0, DownloaderDBHelper.SINGLETON.getDownloadedTaskCount());
        for (File f : files) {
            assertFalse(f.exists());
        }
    }

    @Test
    public void selectModeTapTogglesSelectAllTogglesAndTabsKeepTheBar() throws IOException {
        String one = row("ONE", "One"), two = row("TWO", "Two");
        start();
        main.viewPager.setCurrentItem(1);
        // In select mode a tap toggles the check box instead of opening the post.
        history(0).itemView.performLongClick();
        history(0).itemView.performClick();
        assertTrue(history(0).checkBox.isChecked());
        assertNull("a tap in select mode opens nothing", started());

        // The first press checks every row and the second clears them all.
        click(R.id.ic_select);
        click(R.id.ic_select);
        assertFalse(history(0).checkBox.isChecked());
        assertFalse(history(1).checkBox.isChecked());

        // The bar hides on Downloading and returns with select mode intact on History.
        main.viewPager.setCurrentItem(0);
        assertEquals(GONE, main.findViewById(R.id.select_container).getVisibility());
        main.viewPager.setCurrentItem(1);
        assertSelectBar(true);

        // ONE is older, so it sits at position 1; only it is checked and deleted, and TWO remains
        // at position 0.
        history(1).checkBox.performClick();
        click(R.id.ic_delete);
        Host.settle();
        assertEquals(1, list(1).getAdapter().getItemCount());
        assertEquals("Two", text(history(0).titleTv));
        assertTrue(DownloaderDBHelper.SINGLETON.isExistPageURL(two));
        assertFalse(DownloaderDBHelper.SINGLETON.isExistPageURL(one));
    }

    @Test
    public void rowMenuCopiesCaptionTagsAndLinkAndOpensThePost() throws IOException {
        String link = row("ONE", "Sunset #sky");
        start();
        // Each item is clicked through a fresh popup from the row's more button; the first three
        // copy to the clipboard and launch starts a view intent.
        String[] copied = new String[3];
        int[] items = {R.id.copy_all, R.id.copy_hashtags, R.id.copy, R.id.launch};
        for (int i = 0; i < items.length; i++) {
            history(0).moreIv.performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
            if (i < 3) {
                copied[i] = clip();
            }
        }
        // Copy-all joins the caption and its hashtags with nothing between them: Sunset #sky plus
        // #sky gives Sunset #sky#sky.
        assertEquals("Sunset #sky#sky", copied[0]);
        assertEquals("#sky", copied[1]);
        assertEquals(link, copied[2]);
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(link), open.getData());
    }

    @Test
    public void rowWhoseFilesAreGoneIsFetchedAgainOnTap() throws IOException {
        start();
        String link = save("GONE1", "One", false);
        // The files are deleted while the row stays, so a tap must fetch the post again instead of
        // opening it.
        assertTrue(file(link, "000.jpg").delete());
        assertTrue(file(link, ".jpg").delete());

        history(0).itemView.performClick();
        settle(link);

        assertTrue(file(link, "000.jpg").exists());
        assertTrue(file(link, ".jpg").exists());
        // The refetch adds no second row: History holds one, and Downloading holds the header plus
        // this one post.
        assertEquals(1, list(1).getAdapter().getItemCount());
        assertEquals(2, list(0).getAdapter().getItemCount());
        assertEquals(GONE, history(0).albumView.getVisibility());

        File photo = file(link, "000.jpg");
        // The repost view deletes the post, dropping it from Downloading and removing the
        // re-downloaded file.
        history(0).repostView.performClick();
        Host.settle();
        assertEquals("Downloading drops the deleted post", 1, list(0).getAdapter().getItemCount());
        assertFalse(photo.exists());
    }

    @Test
    public void copiedLinkIsSavedOnFocusOnlyWhileAutoSwitchIsOn() throws IOException {
        start();
        String off = post("OFF", "", false), on = post("ON", "", false);
        // With the switch off, focus with a post link on the clipboard saves nothing. With it on,
        // the same path saves the post and lists it in both tabs.
        main.autoSwitch.setChecked(false);
        clipboard().setPrimaryClip(ClipData.newPlainText("", off));
        main.onWindowFocusChanged(true);
        Host.settle();
        assertFalse(DownloaderDBHelper.SINGLETON.isExistPageURL(off));

        main.autoSwitch.setChecked(true);
        clipboard().setPrimaryClip(ClipData.newPlainText("", on));
        main.onWindowFocusChanged(true);
        settle(on);
        assertTrue(file(on, "000.jpg").exists());
        assertEquals(1, list(1).getAdapter().getItemCount());
        assertEquals(2, list(0).getAdapter().getItemCount());
    }

    @Test
    public void headerDownloadSavesThePastedLinkAndAnEmptyFieldNothing() throws IOException {
        start();
        String link = post("HEAD1", "One", false);
        ItemHeaderHolder header = (ItemHeaderHolder) at(0, 0);
        // An empty field leads to no task being recorded.
        header.downloadBtn.performClick();
        Host.settle();
        assertEquals(0, DownloaderDBHelper.SINGLETON.getDownloadedTaskCount());

        clipboard().setPrimaryClip(ClipData.newPlainText("", link));
        // Paste fills the field from the clipboard and Download saves it. The new entry at
        // position 1, below the header, shows the caption and hides its progress bar once done.
        header.btn_paste.performClick();
        assertEquals(link, header.inputUrl.getText().toString());
        header.downloadBtn.performClick();
        settle(link);
        assertTrue(file(link, "000.jpg").exists());
        assertEquals("One", text(at(0, 1).itemView.findViewById(R.id.dl_title)));
        assertEquals(GONE, at(0, 1).itemView.findViewById(R.id.dl_progress).getVisibility());

        // The how-to holder then takes position 1, just below the header.
        header.showHowToBtn.performClick();
        assertTrue(at(0, 1) instanceof ItemHowToHolder);
    }

    @Test
    public void drawerItemsDoTheirPart() throws IOException {
        start();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The check reads setAuto with a default of true, so it passes only if false was actually
        // stored.
        menu.performIdentifierAction(R.id.nav_switch, 0);
        assertFalse(main.autoSwitch.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("setAuto", true));

        menu.performIdentifierAction(R.id.nav_gallery, 0);
        assertTrue(at(0, 1) instanceof ItemHowToHolder);

        // Each item below starts one activity, read in turn by started; nav_send's text intent is
        // read from EXTRA_INTENT of the one it starts.
        menu.performIdentifierAction(R.id.nav_camera, 0);
        assertEquals(Uri.parse("https://www.instagram.com/"), started().getData());
        click(R.id.ins_icon);
        assertEquals(Uri.parse("https://www.instagram.com/"), started().getData());
        menu.performIdentifierAction(R.id.nav_send, 0);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fast Saver https://play.google.com/store/apps/details?id=com.dorrefen.fastsaver", share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.dorrefen.fastsaver", started().getDataString());
        menu.performIdentifierAction(R.id.moreapp, 0);
        assertEquals("market://search?q=pub:exampledev", started().getDataString());
        // Login and logout both start AuthActivity, told apart by the LogIn extra: true for login
        // and false for logout.
        menu.performIdentifierAction(R.id.instagram_login, 0);
        Intent login = started();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("LogIn", false));
        menu.performIdentifierAction(R.id.instagram_logout, 0);
        assertFalse(started().getBooleanExtra("LogIn", true));
        menu.performIdentifierAction(R.id.about_us, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }
}
