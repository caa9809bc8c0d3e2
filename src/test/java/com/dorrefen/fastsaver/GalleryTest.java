/*
 * Tests the gallery pager for a saved carousel post that holds one photo and one video.
 * openGallery saves the database row, writes two small files named from the row's page id, and
 * opens GalleryPagerActivity with the page URL. The tests then drive it through touch swipes,
 * popup-menu clicks and the application's queue of started intents. The files field is set by
 * openGallery and read later by the assertions, so each test must call it first.
 */
package com.dorrefen.fastsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dorrefen.fastsaver.activity.GalleryPagerActivity;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.share.AppUtils;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final String URL = "http://www.instagram.com/p/GAL1/";

    private File[] files;

    /** A saved carousel post: its row and its photo and video in the download folder. */
    private GalleryPagerActivity openGallery() throws IOException {
        DownloadContentItem item = new DownloadContentItem();
        item.setPageURL(URL);
        // One image and then one video, so the pager is expected to hold two pages in that order.
        item.addImage("http://www.instagram.com/media/a.jpg");
        item.addVideo("http://www.instagram.com/media/v.mp4");
        DownloaderDBHelper.SINGLETON.saveNewDownloadTask(item);
        // The id the save assigned to this page URL; the files below are named from it.
        long pageId = DownloaderDBHelper.SINGLETON.getPageIdByPageURL(URL);
        // Each name is the page id followed by a three-digit index and the media extension: for
        // page id 7 they are 7000.jpg and 7001.mp4.
        files = new File[] {new File(AppUtils.downloadDir(), pageId + "000.jpg"),
                new File(AppUtils.downloadDir(), pageId + "001.mp4")};
        for (File f : files) {
            FileOutputStream out = new FileOutputStream(f);
            // The content is only three bytes; these tests check only whether the files exist and
            // what they are named.
            out.write(new byte[] {1, 2, 3});
            out.close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPagerActivity.class)
                .putExtra("extras", URL);
        GalleryPagerActivity gallery = Robolectric.buildActivity(GalleryPagerActivity.class, intent).setup().get();
        // Lets the gallery's loading finish before the counter is read.
        Host.settle();
        return gallery;
    }

    private static void menu(GalleryPagerActivity gallery, int item) {
        // The popup exists only after more_vert is clicked, and getLatestPopupWindow then returns
        // that new popup, whose item is clicked.
        gallery.findViewById(R.id.more_vert).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
    }

    /** A finger's quick drag across the pager, dx pixels to the right (negative: to the left). */
    private static void swipe(GalleryPagerActivity gallery, int dx) {
        // Sends six events 10 ms apart: a down, four moves and an up, with x = 160 +
        // dx*min(i,4)/4. For dx = -200 the x values are 160, 110, 60, 10, -40 and -40; the up
        // repeats the last move's x. Moving that far in 50 ms is a fast fling.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            gallery.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 160 + dx * Math.min(i, 4) / 4, 200, 0));
        }
        Host.settle();
    }

    /**
     * Each call removes the intent it returns, so a check right after a menu click reads the
     * intent that click started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String counter(GalleryPagerActivity gallery) {
        return gallery.countInfo.getText().toString();
    }

    @Test
    public void swipesPlaysAndMenuSharesCopiesAndOpensInstagram() throws IOException {
        GalleryPagerActivity gallery = openGallery();
        // Two pages, and the first one is showing.
        assertEquals("1/2", counter(gallery));
        assertEquals(View.VISIBLE, gallery.countInfo.getVisibility());

        swipe(gallery, -200);
        assertEquals("2/2", counter(gallery));
        // The page view for position 1 is found by its tag, and the VideoView is its first child.
        VideoView video = (VideoView) ((ViewGroup) gallery.viewPager.findViewWithTag(1)).getChildAt(0);
        assertTrue(video.isPlaying());
        swipe(gallery, 200);
        assertEquals("1/2", counter(gallery));
        // Swiping back to the photo stops the video.
        assertFalse(video.isPlaying());

        // The expected content URI is the provider authority, the downloads path and the photo's
        // file name.
        Uri photo = Uri.parse("content://com.dorrefen.fastsaver.provider/downloads/" + files[0].getName());
        menu(gallery, R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The share goes out as a chooser that wraps ACTION_SEND_MULTIPLE, and its first stream is
        // the photo.
        assertEquals(photo, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        menu(gallery, R.id.repost);
        Intent repost = nextStarted();
        // A repost is sent straight to the Instagram package with the photo's URI, without a
        // chooser.
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals(photo, repost.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(gallery, R.id.launch);
        Intent home = nextStarted();
        // Launch opens the Instagram home URL.
        assertEquals(Uri.parse("https://www.instagram.com/"), home.getData());

        menu(gallery, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) gallery.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the post's page URL on the clipboard.
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deletingDownToTheLastFileClosesTheGallery() throws IOException {
        GalleryPagerActivity gallery = openGallery();
        // Moves to the video so that the first delete removes it.
        swipe(gallery, -200);

        menu(gallery, R.id.delete);
        // Only the current page's file is deleted, and the pager shrinks to one page.
        assertFalse(files[1].exists());
        assertTrue(files[0].exists());
        assertEquals(1, gallery.viewPager.getAdapter().getCount());
        assertEquals("1/1", counter(gallery));
        // With a single page left, the counter is hidden.
        assertEquals(View.GONE, gallery.countInfo.getVisibility());
        assertFalse(gallery.isFinishing());

        menu(gallery, R.id.delete);
        assertFalse(files[0].exists());
        // Deleting the last remaining file finishes the gallery.
        assertTrue(gallery.isFinishing());
    }
}
