/*
 * Holds the settings for one multipart upload and launches it. create() returns a fresh object,
 * the setters fill it fluently, and start() gives it a task id, passes it to
 * UploadManager.startUpload and returns that id. Unless changed, files go under the part name
 * "file" and their names are URL-encoded as UTF-8.
 */
package com.sellario.NetWorkLib.upload;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.sellario.NetWorkLib.common.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UploadTask {
    private static final String DEFAULT_MULTIPART_NAME = "file";
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Shared by every instance: holds the object from the latest create(). Each setter returns the
     * instance it was called on.
     */
    private static UploadTask uploadTask;
    /**
     * Null until start() assigns it.
     */
    private String taskId;
    private String url;
    /**
     * Form field name shared by every file part.
     */
    private String multipartName = DEFAULT_MULTIPART_NAME;
    /**
     * Charset used to URL-encode file names; an empty or null value sends the names unchanged.
     */
    private String charset = DEFAULT_CHARSET;
    private Map<String, String> params;
    /**
     * Only sent by UploadUtils.uploadMultiFileWithParamAndHeaders, which copies it and drops
     * Content-Type.
     */
    private Map<String, String> headers;
    /**
     * Optional lifecycle owner; when both an activity and a fragment are bound, UploadUtils binds
     * to the activity.
     */
    private RxAppCompatActivity activity;
    private List<File> files;
    private UploadCallback uploadCallback;
    private RxFragment fragment;

    public static UploadTask create() {
        uploadTask = new UploadTask();
        return uploadTask;
    }

    public String getUrl() {
        return url;
    }

    public UploadTask setUrl(String url) {
        this.url = url;
        Utils.checkNotNull(this.url, "url is null");
        return this;
    }

    public String getMultipartName() {
        return multipartName;
    }

    public UploadTask setMultipartName(String multipartName) {
        this.multipartName = multipartName;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public UploadTask setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public UploadTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public UploadTask setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public List<File> getFiles() {
        return files;
    }

    public UploadTask setFiles(List<File> files) {
        this.files = files;
        return this;
    }

    public UploadCallback getUploadCallback() {
        return uploadCallback;
    }

    public UploadTask setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
        return this;
    }

    public UploadTask bindActivityLifecycle(RxAppCompatActivity activity) {
        this.activity = activity;
        return this;
    }

    public RxAppCompatActivity getActivity() {
        return activity;
    }

    public UploadTask bindFragmentLifecycle(RxFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public RxFragment getFragment() {
        return fragment;
    }

    public String getTaskId() {
        return taskId;
    }

    public String start() {
        Utils.checkNotNull(url,"url is null");
        // The id is the current time in milliseconds as a decimal string. It is assigned before
        // startUpload because the observer registers its Disposable under this id.
        taskId = String.valueOf(System.currentTimeMillis());
        UploadManager.INSTANCE().startUpload(this);
        return taskId;
    }
}
