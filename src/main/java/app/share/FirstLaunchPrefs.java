/*
 * Opens the "shared_pfs" preferences once, caches them in a static field, and writes first_launch
 * as true; commit writes synchronously on the calling thread.
 */
package app.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrefen.fastsaver.base.MainApplication;

public final class FirstLaunchPrefs {
    public static SharedPreferences prefs;

    public static void markFirstLaunch() {
        if (prefs == null)
            prefs = MainApplication.getInstance().getSharedPreferences("shared_pfs", Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean("first_launch", true).commit();
    }
}
