/*
 * Listener contract for one download, keyed by the task id: it receives the content length,
 * progress, and the outcome, either a saved path or a wrapped failure.
 */
package com.sellario.NetWorkLib.download;

import com.sellario.NetWorkLib.exception.ExceptionHandler;

/**
 * ================================================
 * 下载回调，id 为 DownloadTask 的 downloadId
 * <p>
 * ================================================
 */
public interface DownloadCallback {
    void onSuccess(String id, String savePath);

    void onFailed(String id, ExceptionHandler.ResponeThrowable e);

    void onContentLength(String id, long contentLength);

    void onProgress(String id, int progress);
}
