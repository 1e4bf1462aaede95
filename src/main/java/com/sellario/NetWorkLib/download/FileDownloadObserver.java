/*
 * Forwards one download's events to the callback of the DownloadTask set through setTask. On
 * subscribe, the Disposable is registered with the DownloadManager under the task's URL. An error
 * is mapped through ExceptionHandler and sent to the callback's onFailed on the emitting thread. A
 * content length is posted as a Message to MyHandler, which then calls the callback's
 * onContentLength on the Handler's thread. setTask has to run before subscribing, because with no
 * task the Disposable is not registered and these events are dropped.
 */
package com.sellario.NetWorkLib.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellario.NetWorkLib.exception.ExceptionHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

public abstract class FileDownloadObserver<T> implements Observer<ResponseBody> {
    private static final String TAG = "FileDownloadObserver";
    private static final int DOWNLOAD_FILE_SIZE = 2005;
    private static final int DOWNLOAD_PROGRESS = 2006;
    private static final int DOWNLOAD_SUCCESS = 2007;
    private static final int DOWNLOAD_FAILED = 2008;
    private int progress = -1;
    /**
     * Built while the observer is constructed, so the no-argument Handler constructor binds it to
     * the Looper of the thread creating the observer, and that thread needs a Looper.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Each instance holds its own task. The latest setTask call on this observer decides
     * which URL and callback it reports to.
     */
    private DownloadTask mTask;

    @Override
    public void onSubscribe(Disposable d) {
        // With no task there is no URL to key the Disposable by, so the subscription is not
        // registered.
        if (mTask != null) {
            DownloadManager.INSTANCE().addTask(mTask.getUrl(), d);
        }
    }

    @Override
    public void onNext(ResponseBody value) {
        Log.d(TAG, "onNext");
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable t) {
        if (mTask != null && mTask.getCallback() != null) {
            // Throwables that are not Exceptions skip the ExceptionHandler mapping and are
            // reported with code UNKNOWN and no message set.
            if (t instanceof Exception) {
                mTask.getCallback().onFailed(mTask.getUrl(), ExceptionHandler.handleException(t));
            } else {
                mTask.getCallback().onFailed(mTask.getUrl(), new ExceptionHandler.ResponeThrowable(t, ExceptionHandler.ERROR.UNKNOWN));
            }
        }
    }

    public void setTask(DownloadTask task) {
        mTask = task;
    }

    /**
     * The URL is read when the message is built, so the key delivered is the one in effect at send
     * time even if setTask changes the task before the message is handled.
     */
    public void onContentLength(long contentLength) {
        if (mHandler == null || mTask == null) return;
        Message message = new Message();
        message.what = DOWNLOAD_FILE_SIZE;
        Bundle bundle = new Bundle();
        bundle.putString("key", mTask.getUrl());
        bundle.putLong("size", contentLength);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Static and holding the observer weakly, so queued messages do not keep it alive; a message
     * handled after the observer is collected is ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<FileDownloadObserver> observerWeakReference;

        MyHandler(FileDownloadObserver observer) {
            this.observerWeakReference = new WeakReference<>(observer);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg.what[" + msg.what + "]");
            FileDownloadObserver observer = observerWeakReference.get();
            if (observer != null) {
                switch (msg.what) {
                    case DOWNLOAD_FILE_SIZE:
                        Bundle bundleSize = msg.getData();
                        long size = bundleSize.getLong("size", 0);
                        String key2 = bundleSize.getString("key");
                        if (observer.mTask.getCallback() != null) {
                            observer.mTask.getCallback().onContentLength(key2, size);
                        }
                        break;
                    // Reads progress the same way, defaulting to 0 when missing; any other what
                    // code, including the success and failure ones, does nothing here.
                    case DOWNLOAD_PROGRESS:
                        Bundle bundleProgress = msg.getData();
                        int progress = bundleProgress.getInt("progress", 0);
                        String key = bundleProgress.getString("key");
                        if (observer.mTask.getCallback() != null) {
                            observer.mTask.getCallback().onProgress(key, progress);
                        }
                        break;
                }
            }
        }
    }
}
