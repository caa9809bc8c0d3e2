/*
 * Stores the drawer switch's new state under "setAuto" in default preferences. commit() writes
 * synchronously, and MainActivity reads the key with a default of true.
 */
package com.dorrefen.fastsaver.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.utils.MyApplication;

public final class AutoSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // remember whether copied links are processed automatically
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(MyApplication.instance);
        // The key must match the "setAuto" reads in MainActivity, which gate automatic clipboard
        // processing.
        sharedPref
                .edit()
                .putBoolean("setAuto", isChecked)
                .commit();
    }
}
