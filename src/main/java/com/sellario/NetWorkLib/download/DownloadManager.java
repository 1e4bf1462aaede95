/*
 * Process-wide registry of running downloads: a lazily created singleton maps each download id to
 * its RxJava subscription, so a task can be looked up, recorded and cancelled by id. Starting a
 * download is handed to DownloadUtils, and the map methods are synchronized so any thread may call
 * them.
 */
package com.sellario.NetWorkLib.download;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * ================================================
 * 下载任务管理，按 downloadId 保存订阅
 * <p>
 * ================================================
 */
public class DownloadManager {
    private static DownloadManager manager;
    private final Map<String, Disposable> tasks = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager INSTANCE() {
        if (manager == null) {
            synchronized (DownloadManager.class) {
                if (manager == null) {
                    manager = new DownloadManager();
                }
            }
        }
        return manager;
    }

    /**
     * 在调用线程上开始下载（回调经该线程的 Looper 送达）
     */
    public void startDownloader(DownloadTask task) {
        DownloadUtils.getDownloadUtils().downloadFile(task);
    }

    public synchronized boolean isExistsTask(String key) {
        return tasks.containsKey(key);
    }

    /**
     * A second add under the same key replaces the stored subscription and does not dispose the
     * old one.
     */
    public synchronized void addTask(String key, Disposable disposable) {
        tasks.put(key, disposable);
    }

    /**
     * 移除并取消任务
     */
    public synchronized void removeTask(String key) {
        Disposable disposable = tasks.remove(key);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
