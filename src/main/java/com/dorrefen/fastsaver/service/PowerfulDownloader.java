package com.dorrefen.fastsaver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.db.DownloadContentItem;
import com.dorrefen.fastsaver.db.DownloaderDBHelper;
import com.dorrefen.fastsaver.downloader.DownloadingTaskList;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import download.ipc.DownloadCallback;
import download.ipc.IDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads a saved post's files through FileDownloader and reports each post to the callbacks
 * that bound clients register.
 */
public class PowerfulDownloader extends Service {

    /**
     * The service created last. startDownload reports to its callbacks.
     */
    private static PowerfulDownloader running;

    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();

    private final IDownloadService.DownloadBinderStub binder = new IDownloadService.DownloadBinderStub() {
        @Override
        public void registerCallback(DownloadCallback downloadCallback) {
            callbacks.add(downloadCallback);
        }

        @Override
        public void unregisterCallback(DownloadCallback downloadCallback) {
            callbacks.remove(downloadCallback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Downloads the item's media, in order, as <pageId><index>.jpg|.mp4 into homeDirectory, then
     * its thumbnail as <pageId>.jpg. The item must already be saved, which gives the page id.
     * callback, when not null, is told about this post as well.
     */
    public static void startDownload(String homeDirectory, DownloadContentItem item, DownloadCallback callback) {
        DownloadingTaskList.SINGLETON.getExecutorService().execute(new DownloadJob(homeDirectory, item, callback));
    }

    /**
     * Downloads one file after the other. FileDownloader calls back on the main thread, so the
     * progress dialog and the callbacks are driven from there.
     */
    static final class DownloadJob extends FileDownloadSampleListener implements Runnable {
        private static final int STARTED = 0, PROGRESS = 1, FINISHED = 2;
        private final String homeDirectory;
        private final DownloadContentItem item;
        private final DownloadCallback callback;
        private final List<String> urls = new ArrayList<>();
        private final List<String> names = new ArrayList<>();
        private int next;
        private boolean failed;

        DownloadJob(String homeDirectory, DownloadContentItem item, DownloadCallback callback) {
            this.homeDirectory = homeDirectory;
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void run() {
            long pageId = DownloaderDBHelper.SINGLETON.getPageIdByPageURL(item.pageURL);
            for (int i = 0; i < item.mediaUrls.size(); i++) {
                urls.add(item.mediaUrls.get(i));
                names.add(pageId + String.format(Locale.US, "%03d", i) + item.mediaExts.get(i));
            }
            urls.add(item.pageThumb);
            names.add(pageId + ".jpg");
            report(STARTED, 0);
            startNext();
        }

        private void startNext() {
            if (next < urls.size()) {
                FileDownloader.getImpl().create(urls.get(next)).setPath(new File(homeDirectory, names.get(next)).getPath()).setListener(this).start();
            } else {
                MainActivity.dismissProgress();
                report(FINISHED, 100);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            fileProgress(totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            fileProgress(100);
            next++;
            startNext();
        }

        /**
         * The callbacks get the current file's percentage, the dialog the post's: the files done
         * plus the share of the current one.
         */
        private void fileProgress(int percent) {
            MainActivity.updateProgress((next * 100 + percent) / urls.size());
            report(PROGRESS, percent);
        }

        /**
         * A file that fails is skipped, and the post is then reported as failed.
         */
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            failed = true;
            next++;
            startNext();
        }

        private void report(int event, int percent) {
            List<DownloadCallback> targets = new ArrayList<>();
            if (running != null) {
                targets.addAll(running.callbacks);
            }
            if (callback != null) {
                targets.add(callback);
            }
            for (DownloadCallback target : targets) {
                try {
                    if (event == STARTED) {
                        target.onDownloadStarted(item.pageURL);
                    } else if (event == PROGRESS) {
                        target.onDownloadProgress(item.pageURL, next, percent);
                    } else if (failed) {
                        target.onDownloadFailed(item.pageURL);
                    } else {
                        target.onDownloadComplete(item.pageURL);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
