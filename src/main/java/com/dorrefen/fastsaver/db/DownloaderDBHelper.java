package com.dorrefen.fastsaver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrefen.fastsaver.base.MainApplication;
import com.dorrefen.fastsaver.downloader.DownloadingTaskList;

import app.share.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store of saved posts, one row per post. The row id is the page id that names the post's
 * files: <pageId><index as %03d>.jpg or .mp4, and <pageId>.jpg for the list thumbnail.
 */
public enum DownloaderDBHelper {
    SINGLETON;

    private static final String TABLE = "download_items";
    private static final String[] COLUMNS = {"page_url", "page_title", "page_desc", "page_thumb", "page_tags", "page_status", "mime_type", "file_count"};
    private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    private static final class Schema extends SQLiteOpenHelper {
        Schema(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, page_url TEXT NOT NULL UNIQUE, page_title TEXT, page_desc TEXT, page_thumb TEXT, page_tags TEXT, page_status INTEGER, mime_type INTEGER, file_count INTEGER)");
            // Page ids start at 1000001 and so keep seven digits: no post's "<id><index>.jpg" can
            // then share a name with another post's "<id>.jpg" thumbnail (ids 1 and 1000 would).
            db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (?, ?)", new Object[]{TABLE, 1000000});
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The database belongs to the running application, which opens it once.
     */
    private SQLiteDatabase db() {
        MainApplication app = MainApplication.getInstance();
        synchronized (this) {
            if (app.downloadDatabase == null) {
                app.downloadDatabase = new Schema(app).getWritableDatabase();
            }
        }
        return app.downloadDatabase;
    }

    public boolean isExistPageURL(String pageURL) {
        return getPageIdByPageURL(pageURL) != -1;
    }

    /**
     * Returns -1 when the page is not stored.
     */
    public long getPageIdByPageURL(String pageURL) {
        Cursor cursor = db().query(TABLE, new String[]{"_id"}, "page_url = ?", new String[]{pageURL}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the item's tags to the caption's #hashtags and stores it. A page already stored keeps
     * its row, and so its page id.
     */
    public void saveNewDownloadTask(DownloadContentItem item) {
        StringBuilder tags = new StringBuilder();
        Matcher matcher = HASHTAG.matcher(String.valueOf(item.pageTitle));
        while (matcher.find()) {
            tags.append(tags.length() == 0 ? "" : " ").append(matcher.group());
        }
        item.pageTags = tags.toString();
        ContentValues values = new ContentValues();
        values.put("page_url", item.pageURL);
        values.put("page_title", item.pageTitle);
        values.put("page_desc", item.pageDesc);
        values.put("page_thumb", item.pageThumb);
        values.put("page_tags", item.pageTags);
        values.put("page_status", item.pageStatus);
        values.put("mime_type", item.mimeType);
        values.put("file_count", item.fileCount);
        if (db().update(TABLE, values, "page_url = ?", new String[]{item.pageURL}) == 0) {
            db().insert(TABLE, null, values);
        }
    }

    /**
     * Returns null when the page is not stored.
     */
    public DownloadContentItem getDownloadItemByPageURL(String pageURL) {
        List<DownloadContentItem> items = query("page_url = ?", new String[]{pageURL});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Every saved post, newest first.
     */
    public List<DownloadContentItem> getAllDownloadItems() {
        return query(null, null);
    }

    public int getDownloadedTaskCount() {
        return (int) DatabaseUtils.queryNumEntries(db(), TABLE);
    }

    /**
     * Deletes the post's files and its row on the background executor.
     */
    public void deleteDownloadTaskAsync(final String pageURL) {
        DownloadingTaskList.SINGLETON.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                DownloadContentItem item = getDownloadItemByPageURL(pageURL);
                if (item == null) {
                    return;
                }
                long pageId = getPageIdByPageURL(pageURL);
                File dir = AppUtils.downloadDir();
                for (int i = 0; i < item.fileCount; i++) {
                    String name = pageId + String.format(Locale.US, "%03d", i);
                    new File(dir, name + ".jpg").delete();
                    new File(dir, name + ".mp4").delete();
                }
                new File(dir, pageId + ".jpg").delete();
                db().delete(TABLE, "_id = ?", new String[]{String.valueOf(pageId)});
            }
        });
    }

    private List<DownloadContentItem> query(String selection, String[] selectionArgs) {
        List<DownloadContentItem> items = new ArrayList<>();
        Cursor cursor = db().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                DownloadContentItem item = new DownloadContentItem();
                item.pageURL = cursor.getString(0);
                item.pageTitle = cursor.getString(1);
                item.pageDesc = cursor.getString(2);
                item.pageThumb = cursor.getString(3);
                item.pageTags = cursor.getString(4);
                item.pageStatus = cursor.getInt(5);
                item.mimeType = cursor.getInt(6);
                item.fileCount = cursor.getInt(7);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
