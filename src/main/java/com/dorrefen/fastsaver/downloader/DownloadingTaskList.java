package com.dorrefen.fastsaver.downloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads for downloads, deletions and the gallery's file scan.
 */
public enum DownloadingTaskList {
    SINGLETON;

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
