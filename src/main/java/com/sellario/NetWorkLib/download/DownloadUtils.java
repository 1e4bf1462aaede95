/*
 * Runs a resumable HTTP download for a DownloadTask and reports it to the task's callback.
 * downloadFile derives a resume offset from any file already at the save path and requests the
 * rest with a Range header on an IO thread. The observer hands the body to saveFile, which writes
 * it at that offset and posts size, progress, success and failure messages to a DownloadHandler;
 * the handler calls the callback on the thread it was created on. The subscription is registered
 * in DownloadManager under the download id and removed on success, on failure, or when a task with
 * the same id starts again.
 */
package com.sellario.NetWorkLib.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.sellario.NetWorkLib.common.NetWorkHelper;
import com.sellario.NetWorkLib.common.Utils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

/**
 * ================================================
 * 下载工具类
 * <p>
 * ================================================
 */
class DownloadUtils {
    private static DownloadUtils downloadUtils;
    private static final String TAG = "DownloadUtils";
    private static final int DOWNLOAD_PROGRESS = 2006; //下载进度
    private static final int DOWNLOAD_SUCCESS = 2007; //下载成功
    private static final int DOWNLOAD_FAILED = 2008; //下载失败
    private static final int DOWNLOAD_FILE_SIZE = 2005; //文件大小

    private DownloadUtils() {
    }

    public static DownloadUtils getDownloadUtils() {
        if (downloadUtils == null) {
            synchronized (DownloadUtils.class) {
                if (downloadUtils == null) {
                    downloadUtils = new DownloadUtils();
                }
            }
        }
        return downloadUtils;
    }

    /**
     * getObserver creates its Handler on this thread with the no-argument constructor, which needs
     * the thread's Looper, so call this from a Looper thread; callbacks then run there.
     */
    public void downloadFile(final DownloadTask task) {
        if (task == null){
            throw new NullPointerException("DownloadTask is null!");
        }
        long downloadLength = 0L;
        // A save path whose last segment has no dot is treated as a directory and created;
        // otherwise only its parent directories are created.
        File file = new File(task.getSavePath());
        if (!file.exists()) {
            if (TextUtils.isEmpty(Utils.getFileName(task.getSavePath()))) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
            }
        } else if (!file.isDirectory() && !task.isRestart()) {
            // Only an existing regular file with restart off yields an offset. A directory save
            // path always starts at 0, since the real file name is only known once the response
            // arrives.
            downloadLength = file.length();
        }
        // Backs up one byte so the last byte on disk is fetched again: a 1000-byte file gives
        // Range bytes=999-, and saveFile truncates the file to 999 bytes before writing. Offsets
        // of 0 and 1 are kept as they are.
        if (downloadLength > 1) {
            downloadLength--;
        }
        task.setPosition(downloadLength);
        // Drops any subscription still registered under this id; the new one registers itself in
        // onSubscribe.
        if (DownloadManager.INSTANCE().isExistsTask(task.getDownloadId())){
            DownloadManager.INSTANCE().removeTask(task.getDownloadId());
        }

        Observable<ResponseBody> observable;
        if (task.getHeaders() != null && !task.getHeaders().isEmpty()) {
            observable = NetWorkHelper.INSTANCE().getDownloadApiService(DownloadApiService.class, task)
                    .downloadWithHeader(task.getHeaders(),"bytes=" + downloadLength + "-", task.getUrl());
        } else {
            observable = NetWorkHelper.INSTANCE().getDownloadApiService(DownloadApiService.class, task)
                    .download("bytes=" + downloadLength + "-", task.getUrl());
        }

        // The activity binding is checked before the fragment binding, so at most one lifecycle is
        // applied; observeOn(io) keeps onNext, and so saveFile, on an IO thread.
        if (task.getActivity() != null && task.getActivity() instanceof RxAppCompatActivity){
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(task.getActivity().bindToLifecycle())
                    .subscribe(getObserver(task));
        }else if (task.getFragment() != null && task.getFragment() instanceof RxFragment){
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(task.getFragment().bindToLifecycle())
                    .subscribe(getObserver(task));
        }else {
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(getObserver(task));
        }
    }

    private Observer<ResponseBody> getObserver(final DownloadTask downloadTask){
        final Handler handler = new DownloadHandler(this, downloadTask);
        return new Observer<ResponseBody>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                DownloadManager.INSTANCE().addTask(downloadTask.getDownloadId(), d);
            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    Message message = new Message();
                    message.what = DOWNLOAD_FILE_SIZE;
                    Bundle bundle = new Bundle();
                    bundle.putString("key", downloadTask.getDownloadId());
                    // A ranged response's length covers only the remaining bytes, so the total is
                    // offset plus length: resuming at 999 with 1001 bytes left reports 2000.
                    bundle.putLong("size", downloadTask.getPosition() + body.contentLength());
                    message.setData(bundle);
                    handler.sendMessage(message);
                    // getFileInfo is already filled here, because the Content-Disposition
                    // interceptor ran when the response headers came back, before the body reached
                    // this observer.
                    saveFile(body, getSavePath(downloadTask.getSavePath(), downloadTask.getFileInfo(), downloadTask.getUrl()), downloadTask.getPosition(), handler, downloadTask.getDownloadId());
                } catch (IOException e) {
                    // A failure to name, open or write the file becomes a DOWNLOAD_FAILED message
                    // carrying the converted ResponeThrowable in obj.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = DOWNLOAD_FAILED;
                    Bundle bundle = new Bundle();
                    bundle.putString("key", downloadTask.getDownloadId());
                    message.setData(bundle);
                    message.obj = ExceptionHandler.handleException(e);
                    handler.sendMessage(message);
                }
            }

            // Request and HTTP errors also become DOWNLOAD_FAILED. If building or sending that
            // message throws, fatal errors are rethrown and others go with the original error to
            // RxJavaPlugins.
            @Override
            public void onError(Throwable e) {
                try {
                    Message message = new Message();
                    message.what = DOWNLOAD_FAILED;
                    Bundle bundle = new Bundle();
                    bundle.putString("key", downloadTask.getDownloadId());
                    message.setData(bundle);
                    if (e instanceof Exception) {
                        //访问获得对应的Exception
                        message.obj = ExceptionHandler.handleException(e);
                    } else {
                        //将Throwable 和 未知错误的status code返回
                        message.obj = new ExceptionHandler.ResponeThrowable(e, 1000);
                    }
                    handler.sendMessage(message);
                } catch (Throwable throwable) {
                    Exceptions.throwIfFatal(throwable);
                    RxJavaPlugins.onError(new CompositeException(e, throwable));
                }
            }

            // Nothing to do here: success is posted from saveFile once the body has been written.
            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * A save path that already names a file is returned unchanged. Otherwise the header or URL
     * file name is appended, with a '/' only if the path lacks a trailing one, so "/sdcard/dl" and
     * "/sdcard/dl/" both become "/sdcard/dl/a.apk".
     */
    private static String getSavePath(String savePath, String ContentDisposition, String url) throws UnsupportedEncodingException {
        String saveFileName = Utils.getFileName(savePath);
        if (TextUtils.isEmpty(saveFileName)) {
            int i = savePath.lastIndexOf("/");
            if (i >= savePath.length() - 1 && i != -1){
                savePath += Utils.getHeaderFileName(ContentDisposition, url);
            }else {
                savePath += "/" + Utils.getHeaderFileName(ContentDisposition, url);
            }
        }
        return savePath;
    }

    private static void saveFile(ResponseBody body, String savePath, long startPosition, Handler handler, String key) throws IOException {
        Log.d(TAG, "saveFile");
        long currentLength = 0;
        // Expected final file size; contentLength() is -1 when the server sends no length, and
        // knownLength then switches progress off.
        currentLength = startPosition + body.contentLength();
        boolean knownLength = body.contentLength() > 0;
        byte data[] = new byte[8192];
        int len;// 每次读取的字节数
        InputStream is = body.byteStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        RandomAccessFile raf;
        try {
            // "rwd" writes every content update synchronously to storage; if the file cannot be
            // opened, the input stream is closed before the exception is rethrown.
            raf = new RandomAccessFile(new File(savePath), "rwd");
        } catch (IOException e) {
            bis.close();
            throw e;
        }
        try {
            //跳过已经下载的字节
            raf.setLength(startPosition);
            // The setLength call above cuts off anything past the offset, such as the byte
            // downloadFile asked for again, and seek moves the write position there.
            raf.seek(startPosition);
            int progress = 0;
            int lastProgress = 0;
            while ((len = bis.read(data)) != -1) {
                raf.write(data, 0, len);
                startPosition += len;
                // Whole percent of the total now on disk: with a total of 2000, reaching 1500
                // gives 75. With unknown length it stays 0, so no progress is posted.
                progress = knownLength ? (int) (100L * startPosition / currentLength) : 0;
                // Progress is posted only when the percent rises, so a known-length download sends
                // at most 100 progress messages.
                if (progress > lastProgress) {
                    //通知下载进度
                    Message message = new Message();
                    message.what = DOWNLOAD_PROGRESS;
                    Bundle bundle = new Bundle();
                    bundle.putString("key", key);
                    bundle.putInt("progress", progress);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    lastProgress = progress;
                }
                // Success needs the written total to equal the expected size exactly; the task
                // leaves DownloadManager before the message is posted.
                if (progress == 100) { //下载成功
                    DownloadManager.INSTANCE().removeTask(key);
                    Message message = new Message();
                    message.what = DOWNLOAD_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putString("key", key);
                    bundle.putString("savepath", savePath);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
            if (!knownLength) { //长度未知时读取结束即下载成功
                DownloadManager.INSTANCE().removeTask(key);
                Message message = new Message();
                message.what = DOWNLOAD_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putString("savepath", savePath);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } finally {
            raf.close();
            bis.close();
        }
    }

    //使用弱引用避免内存泄漏
    static class DownloadHandler extends Handler {

        /**
         * Messages are ignored once the DownloadUtils instance has been collected; the task and
         * its callback are held strongly.
         */
        private WeakReference<DownloadUtils> downloadWeakReference;
        private DownloadTask mTask;

        DownloadHandler(DownloadUtils downloadUtils, DownloadTask mTask) {
            this.downloadWeakReference = new WeakReference<>(downloadUtils);
            this.mTask = mTask;
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadUtils downloadUtils = downloadWeakReference.get();
            if (downloadUtils != null) {
                switch (msg.what) {
                    case DOWNLOAD_PROGRESS:
                        Bundle bundle0 = msg.getData();
                        int progress = bundle0.getInt("progress", 0);
                        String key0 = bundle0.getString("key");
                        if (mTask.getCallback() != null){
                            mTask.getCallback().onProgress(key0, progress);
                        }
                        break;
                    case DOWNLOAD_SUCCESS:
                        Bundle bundle1 = msg.getData();
                        String key1 = bundle1.getString("key");
                        String savepath = bundle1.getString("savepath");
                        if (mTask.getCallback() != null){
                            mTask.getCallback().onSuccess(key1, savepath);
                        }
                        break;
                    case DOWNLOAD_FAILED:
                        Bundle bundle2 = msg.getData();
                        String key2 = bundle2.getString("key");
                        ExceptionHandler.ResponeThrowable throwable = (ExceptionHandler.ResponeThrowable) msg.obj;
                        if (mTask.getCallback() != null){
                            mTask.getCallback().onFailed(key2, throwable);
                        }
                        // Failure removes the task from DownloadManager even without a callback;
                        // on success, saveFile has already removed it.
                        DownloadManager.INSTANCE().removeTask(key2);
                        break;
                    case DOWNLOAD_FILE_SIZE:
                        Bundle bundle3 = msg.getData();
                        long length = bundle3.getLong("size", 0L);
                        String key3 = bundle3.getString("key");
                        if (mTask.getCallback() != null){
                            mTask.getCallback().onContentLength(key3, length);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
