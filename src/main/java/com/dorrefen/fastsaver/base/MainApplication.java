package com.dorrefen.fastsaver.base;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dorrefen.fastsaver.db.DownloadContentItem;

/**
 * Base of com.utils.MyApplication. Holds the application instance and the post being fetched.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    /**
     * The post being fetched. The response parsers fill it and saveAndStartDownload stores it.
     */
    public static DownloadContentItem data;

    /**
     * The saved-posts database, opened on first use by DownloaderDBHelper.
     */
    public SQLiteDatabase downloadDatabase;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
