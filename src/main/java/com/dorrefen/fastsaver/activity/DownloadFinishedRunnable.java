/*
 * Runnable posted to the UI thread when the bound download service reports an event. It gives its
 * string to the downloading tab's downloadFinished and to the history tab's
 * onAddNewDownloadedFile, then asks the database for the downloaded task count.
 */
package com.dorrefen.fastsaver.activity;

import com.dorrefen.fastsaver.db.DownloaderDBHelper;

public final class DownloadFinishedRunnable implements Runnable {
    private final String value;

    public DownloadFinishedRunnable(String value) {
        this.value=value;
    }

    @Override
    public void run() {
        // Nothing runs while the static adapter is unset. Each fragment is also skipped on its own
        // when it has not been created yet.
        if (MainActivity.viewPagerAdapter != null) {
            if (MainActivity.viewPagerAdapter.getDownloadingFragment() != null)
                MainActivity.viewPagerAdapter.getDownloadingFragment().downloadFinished(value);
            if (MainActivity.viewPagerAdapter.getVideoHistoryFragment() != null)
                MainActivity.viewPagerAdapter.getVideoHistoryFragment().onAddNewDownloadedFile(value);
            DownloaderDBHelper.SINGLETON.getDownloadedTaskCount();
        }

    }
}
