/*
 * Fluent description of one download, keyed in DownloadManager by its download id. Callers set the
 * URL, save path and options, then call start(), which fills in the id and hands the task to
 * DownloadManager. DownloadUtils then reads the package-private getters and stores the resume
 * offset. The download client's interceptor records the Content-Disposition header through
 * setFileInfo.
 */
package com.sellario.NetWorkLib.download;

import android.text.TextUtils;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.sellario.NetWorkLib.common.Utils;

import java.util.Map;

/**
 * ================================================
 * 自定义下载类
 * <p>
 * ================================================
 */
public class DownloadTask {
    /**
     * Replaced on every create() call, so it holds the most recently created task.
     */
    private static DownloadTask downloadTask;
    private String url;
    private String savePath;
    /**
     * Raw Content-Disposition header, null until a response carrying one arrives.
     */
    private String fileInfo;
    private String downloadId;
    /**
     * Resume offset in bytes, set by DownloadUtils and used both for the Range header and to seek
     * in the file.
     */
    private long position = 0L;

    /**
     * When true, a file already at the save path is ignored and the download starts at byte 0.
     */
    private boolean isRestart = false;
    private DownloadCallback callback;
    private Map<String, String> headers;

    private RxAppCompatActivity activity;
    private RxFragment fragment;

    public static DownloadTask create(){
        downloadTask = new DownloadTask();
        return downloadTask;
    }

    /**
     * A null url throws NullPointerException.
     */
    public DownloadTask setUrl(String url) {
        this.url = url;
        Utils.checkNotNull(this.url, "url is null");
        return this;
    }

    public String getUrl() {
        return url;
    }

    String getSavePath() {
        return savePath;
    }

    public DownloadTask setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    DownloadCallback getCallback() {
        return callback;
    }

    public DownloadTask setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public DownloadTask setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * If both an activity and a fragment are bound, DownloadUtils applies only the activity's
     * lifecycle.
     */
    public DownloadTask bindActivityLifecycle(RxAppCompatActivity activity){
        this.activity = activity;
        return this;
    }

    RxAppCompatActivity getActivity() {
        return activity;
    }

    public DownloadTask bindFragmentLifecycle(RxFragment fragment){
        this.fragment = fragment;
        return this;
    }

    RxFragment getFragment() {
        return fragment;
    }

    String getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public boolean isRestart() {
        return isRestart;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public DownloadTask setDownloadId(String downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public DownloadTask setRestart(boolean restart) {
        isRestart = restart;
        return this;
    }

    public DownloadTask start() {
        Utils.checkNotNull(url, "url is null");
        // An empty id falls back to the URL, so two tasks for the same URL without their own ids
        // share one DownloadManager key, and the later one removes the earlier one's entry.
        if (TextUtils.isEmpty(downloadId)){
            downloadId = url;
        }
        DownloadManager.INSTANCE().startDownloader(this);
        return this;
    }


    @Override
    public String toString() {
        return "DownloadTask{" +
                "url='" + url + '\'' +
                ", savePath='" + savePath + '\'' +
                ", callback=" + callback +
                '}';
    }

}
