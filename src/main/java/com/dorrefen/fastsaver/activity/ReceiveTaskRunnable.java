/*
 * Runnable posted to the UI thread that passes a download event string to the downloading tab's
 * onReceiveNewTask. It is skipped when that tab is not created yet.
 */
package com.dorrefen.fastsaver.activity;

public final class ReceiveTaskRunnable implements Runnable {
    private final String value;

    public ReceiveTaskRunnable(String value) {
        this.value=value;
    }

    @Override
    public void run() {
        if (MainActivity.viewPagerAdapter.getDownloadingFragment() != null)
            MainActivity.viewPagerAdapter.getDownloadingFragment().onReceiveNewTask(value);
    }
}
