/*
 * Checks what a saved post leaves on disk and in its store row, and the order of the download
 * service's callbacks. post writes a post's JSON at p/code/a1.json, and media bytes go under
 * media/, before Host.startStandIns gets the folder. saved and exists find files through the page
 * id the store holds for a link. Each test settles after every link, so files and callbacks are
 * complete before the assertions.
 */
package com.dorrefen.fastsaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.share.AppUtils;
import download.ipc.DownloadCallback;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SavePostDownloadTest {
    private static final String MEDIA = "http://www.instagram.com/media/";
    /**
     * Distinct contents let each saved file be matched to its source exactly.
     */
    private static final byte[] PHOTO = bytes("photo"), VIDEO = bytes("video"), THUMB = bytes("thumb");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private void put(String path, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** A post's ?__a=1 JSON: a carousel of the given children, or one photo when children is null. */
    private void post(String code, String caption, String children, String photo) throws Exception {
        // photo is used only when children is null; the thumbnail is always t.jpg.
        String media = children != null
                ? "\"__typename\":\"GraphSidecar\",\"edge_sidecar_to_children\":{\"edges\":[" + children + "]}"
                : "\"__typename\":\"GraphImage\",\"display_resources\":[{\"src\":\"" + MEDIA + photo + "\"}]";
        put("p/" + code + "/a1.json", bytes("{\"graphql\":{\"shortcode_media\":{" + media + ",\"display_url\":\""
                + MEDIA + "t.jpg\",\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"" + caption + "\"}}]}}}}"));
    }

    /**
     * A video_url is added only when video is given; in the carousel test c1.jpg is never written,
     * and 001.mp4 is expected to hold the video bytes.
     */
    private static String child(String type, String file, String video) {
        return "{\"node\":{\"__typename\":\"" + type + "\",\"display_resources\":[{\"src\":\"" + MEDIA + file + "\"}]"
                + (video == null ? "" : ",\"video_url\":\"" + MEDIA + video + "\"") + "}}";
    }

    private static byte[] saved(String url, String suffix) throws Exception {
        long pageId = DownloaderDBHelper.SINGLETON.getPageIdByPageURL(url);
        return Files.readAllBytes(new File(AppUtils.downloadDir(), pageId + suffix).toPath());
    }

    private static boolean exists(String url, String suffix) {
        return new File(AppUtils.downloadDir(), DownloaderDBHelper.SINGLETON.getPageIdByPageURL(url) + suffix).exists();
    }

    @Test
    public void sharedCarouselIsSavedWithItsFilesRowAndTags() throws Exception {
        String link = "http://www.instagram.com/p/CAR1/";
        // The row keeps #sea #sun as pageTags without the trailing !; with one video child, it
        // stores mimeType 1 and a file count of 2.
        post("CAR1", "Sea day #sea #sun!", child("GraphImage", "c0.jpg", null) + "," + child("GraphVideo", "c1.jpg", "c1.mp4"), null);
        put("media/c0.jpg", PHOTO);
        put("media/c1.mp4", VIDEO);
        put("media/t.jpg", THUMB);
        Host.startStandIns(folder.getRoot(), null);

        Host.share(link);
        Host.settle();

        assertArrayEquals(PHOTO, saved(link, "000.jpg"));
        assertArrayEquals(VIDEO, saved(link, "001.mp4"));
        assertArrayEquals(THUMB, saved(link, ".jpg"));
        DownloadContentItem row = DownloaderDBHelper.SINGLETON.getDownloadItemByPageURL(link);
        assertEquals(2, row.fileCount);
        assertEquals(1, row.mimeType);
        assertEquals("#sea #sun", row.pageTags);
        // The static progress dialog is expected to be closed once the post is saved.
        assertFalse(MainActivity.progressDialog.isShowing());
    }

    @Test
    public void failedFileReachesTheCallbackAndTheNextPostIsSaved() throws Exception {
        String bad = "http://www.instagram.com/p/BAD1/", good = "http://www.instagram.com/p/OK1/";
        // gone.jpg is never written, so BAD1's second file fails while its first still saves.
        post("BAD1", "", child("GraphImage", "b0.jpg", null) + "," + child("GraphImage", "gone.jpg", null), null);
        post("OK1", "", null, "p.jpg");
        put("media/b0.jpg", PHOTO);
        put("media/p.jpg", PHOTO);
        put("media/t.jpg", THUMB);
        Host.startStandIns(folder.getRoot(), null);
        MainActivity main = Host.startApp();
        final List<String> events = new CopyOnWriteArrayList<>();
        // Progress events are ignored, so only start, completion and failure are compared in
        // order; the CopyOnWriteArrayList keeps additions made from any thread.
        main.downloadService.registerCallback(new DownloadCallback.DownloadCallbackStub() {
            @Override
            public void onDownloadStarted(String url) {
                events.add("started " + url);
            }

            @Override
            public void onDownloadProgress(String url, int index, int progress) {
            }

            @Override
            public void onDownloadComplete(String url) {
                events.add("complete " + url);
            }

            @Override
            public void onDownloadFailed(String url) {
                events.add("failed " + url);
            }
        });

        main.processUrl(bad, false);
        Host.settle();

        // A failed file ends the post with failed and no complete; the thumbnail is still saved
        // and the dialog still closes.
        assertEquals(Arrays.asList("started " + bad, "failed " + bad), events);
        assertArrayEquals(PHOTO, saved(bad, "000.jpg"));
        assertFalse(exists(bad, "001.jpg"));
        assertArrayEquals(THUMB, saved(bad, ".jpg"));
        assertFalse(MainActivity.progressDialog.isShowing());

        // After a failure the service still takes the next link, whose events follow in the same
        // order.
        main.processUrl(good, false);
        Host.settle();

        assertEquals(Arrays.asList("started " + bad, "failed " + bad, "started " + good, "complete " + good), events);
        assertArrayEquals(PHOTO, saved(good, "000.jpg"));
        assertFalse(MainActivity.progressDialog.isShowing());
    }
}
