/*
 * Process-wide registry of uploads: a lazily created singleton starts each task through
 * UploadUtils and keeps its subscription under the task id so it can be cancelled later. The map
 * methods are synchronized, but starting an upload is not.
 */
package com.sellario.NetWorkLib.upload;

import com.sellario.NetWorkLib.exception.ExceptionHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * ================================================
 * 上传任务管理，按 taskId 保存订阅
 * <p>
 * ================================================
 */
public class UploadManager {
    private static UploadManager manager;
    private final Map<String, Disposable> tasks = new HashMap<>();

    private UploadManager() {
    }

    public static UploadManager INSTANCE() {
        if (manager == null) {
            synchronized (UploadManager.class) {
                if (manager == null) {
                    manager = new UploadManager();
                }
            }
        }
        return manager;
    }

    public void startUpload(UploadTask task) {
        try {
            // The header-carrying variant is chosen only for a non-null, non-empty header map;
            // otherwise the plain call is used.
            if (task.getHeaders() != null && !task.getHeaders().isEmpty()) {
                UploadUtils.uploadMultiFileWithParamAndHeaders(task);
            } else {
                UploadUtils.uploadMultiFileWithParam(task);
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the request is reported through the task's
            // callback when one is set, and is otherwise dropped.
            if (task.getUploadCallback() != null) {
                task.getUploadCallback().onFailed(task.getTaskId(), ExceptionHandler.handleException(e));
            }
        }
    }

    /**
     * A second add under the same key replaces the stored subscription and does not dispose the
     * previous one.
     */
    public synchronized void addTask(String taskId, Disposable disposable) {
        tasks.put(taskId, disposable);
    }

    /**
     * 移除并取消任务
     */
    public synchronized void removeTask(String taskId) {
        Disposable disposable = tasks.remove(taskId);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
