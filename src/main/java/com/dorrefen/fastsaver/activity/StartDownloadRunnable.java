/*
 * Runnable posted to the UI thread that passes a download event string to the downloading tab's
 * onStartDownload. It is skipped when that tab is not created yet.
 */
package com.dorrefen.fastsaver.activity;

public final class StartDownloadRunnable implements Runnable {
    private final String value;

    public StartDownloadRunnable(String value) {
        this.value=value;
    }

    @Override
    public void run() {
        if (MainActivity.viewPagerAdapter.getDownloadingFragment() != null)
            MainActivity.viewPagerAdapter.getDownloadingFragment().onStartDownload(value);

    }
}
