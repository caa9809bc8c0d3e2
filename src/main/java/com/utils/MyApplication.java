/*
 * Runs process-wide startup. It publishes itself through two static fields and, on Android 9 and
 * later, gives each non-main process its own WebView data directory. It then opens the writable ad
 * database kept in a static field, prepares FileDownloader and Firebase, and subscribes to three
 * messaging topics. Database and Firebase failures are swallowed, so later code cannot assume
 * either is ready.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrefen.fastsaver.base.MainApplication;
import com.liulishuo.filedownloader.FileDownloader;

import ads.AdDatabaseHelper;

public class MyApplication extends MainApplication {

    @SuppressLint("StaticFieldLeak")
    public static MyApplication instance;

    @SuppressLint("StaticFieldLeak")
    public static MyApplication application;

    public static boolean isReady = false;

    public static String dataDirSuffix = "";

    /**
     * Stays null if opening the database in onCreate fails, so every user must check it before
     * use.
     */
    public static SQLiteDatabase database=null;

    @Override
    public final void onCreate() {
        super.onCreate();

        application=this;
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            // Secondary processes need their own WebView data directory
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        try {
            database=new AdDatabaseHelper(this).getWritableDatabase();
        }catch (Exception ignored){
        }

        FileDownloader.setupOnApplicationOnCreate(this);

        try {
            FirebaseApp.initializeApp(this);
        }catch (Exception ignored){
        }

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("all");
            // Builds a per-app topic from the package name with dots replaced by underscores; for
            // example, com.example.app becomes com_example_app.
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName().replace(".", "_"));
            FirebaseMessaging.getInstance().subscribeToTopic("utils");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTerminate() {
        if(database!=null){
            database.close();
        }
        super.onTerminate();
    }
}
