/*
 * Listener for an upload task, keyed by the task id: it gets integer progress, then either the
 * response text or a wrapped failure.
 */
package com.sellario.NetWorkLib.upload;

import com.sellario.NetWorkLib.exception.ExceptionHandler;

/**
 * ================================================
 * 上传回调，taskId 为 UploadTask.start() 返回的任务 id
 * <p>
 * ================================================
 */
public interface UploadCallback {
    void onSuccess(String taskId, String response);

    void onFailed(String taskId, ExceptionHandler.ResponeThrowable responeThrowable);

    void onProgress(String taskId, int progress);
}
