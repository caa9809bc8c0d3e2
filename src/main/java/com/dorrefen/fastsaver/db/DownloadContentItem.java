package com.dorrefen.fastsaver.db;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved post. Its media are downloaded in the order added, as <pageId><index>.jpg or .mp4.
 */
public class DownloadContentItem {
    public String pageURL;
    public String pageTitle;
    public String pageDesc;
    public String pageThumb;
    public String pageTags;
    public String homeDirectory;
    public int pageStatus;
    /**
     * 1 when the post holds a video.
     */
    public int mimeType;
    public int fileCount;
    /**
     * The list's view type: 0 for a saved post.
     */
    public int itemType;
    /**
     * Media URLs and their file extensions, in the same order. Not stored in the database.
     */
    public final List<String> mediaUrls = new ArrayList<>();
    public final List<String> mediaExts = new ArrayList<>();

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public void addImage(String url) {
        addMedia(url, ".jpg");
    }

    public void addVideo(String url) {
        addMedia(url, ".mp4");
    }

    /**
     * fileCount follows the media list, so an item read back from the database and fetched again
     * ends with the fetched count.
     */
    private void addMedia(String url, String ext) {
        mediaUrls.add(url);
        mediaExts.add(ext);
        fileCount = mediaUrls.size();
    }
}
