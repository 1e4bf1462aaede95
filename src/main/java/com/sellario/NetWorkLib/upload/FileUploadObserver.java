/*
 * Observes one upload's response stream and ties it to UploadManager and an UploadCallback. On
 * subscribe the Disposable is registered under the task id, and an error or completion removes
 * that registration again. Each response goes to the subclass's onSuccess. Failures reach
 * callback.onFailed after ExceptionHandler converts them, and byte counts become percent updates.
 * setTaskId and setCallback must run before subscribing, because onSubscribe already uses the id.
 */
package com.sellario.NetWorkLib.upload;

import com.sellario.NetWorkLib.exception.ExceptionHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

public abstract class FileUploadObserver<T> implements Observer<T> {
    /**
     * Last percentage sent to the callback; starting at -1 lets the first report, even 0, go
     * through.
     */
    private int progress = -1;
    private UploadCallback callback;
    private Disposable mDisposable;
    private String taskId;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
        UploadManager.INSTANCE().addTask(taskId, mDisposable);
    }

    @Override
    public void onNext(T value) {
        try {
            // An IOException thrown while the subclass reads the response is converted by
            // ExceptionHandler and routed through onError, so the callback and task removal happen
            // just as for a stream error.
            onSuccess(value);
        } catch (IOException e) {
            if (e instanceof Exception) {
                onError(ExceptionHandler.handleException(e));
            } else {
                onError(new ExceptionHandler.ResponeThrowable(e, 1000));
                UploadManager.INSTANCE().removeTask(taskId);
            }
        }
    }

    public abstract void onSuccess(T response) throws IOException;

    @Override
    public void onError(Throwable e) {
        try {
            if (callback != null) {
                if (e instanceof Exception) {
                    callback.onFailed(taskId,ExceptionHandler.handleException(e));
                } else {
                    callback.onFailed(taskId,new ExceptionHandler.ResponeThrowable(e, 1000));
                }
            }
            UploadManager.INSTANCE().removeTask(taskId);
        } catch (Throwable throwable) {
            // Anything thrown by the callback or by removeTask is first checked for fatal errors,
            // then reported to RxJavaPlugins together with the original error, so onError itself
            // never throws.
            Exceptions.throwIfFatal(throwable);
            RxJavaPlugins.onError(new CompositeException(e, throwable));
        }
    }

    @Override
    public void onComplete() {
        UploadManager.INSTANCE().removeTask(taskId);
    }

    public void onProgressChange(long current, long total) {
        // The percentage is truncated: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
        // total must be non-zero or the integer division throws ArithmeticException.
        int currentProgress = (int) ((current * 100) / total);
        // Only changes are forwarded, so many chunk writes within the same percent produce one
        // callback.
        if (progress != currentProgress) {
            progress = currentProgress;
            if (callback != null) {
                callback.onProgress(taskId,progress);
            }
        }
    }

}
