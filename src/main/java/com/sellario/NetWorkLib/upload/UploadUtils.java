/*
 * Turns an UploadTask into a multipart request, sends it through the UploadApi service from
 * NetWorkHelper and reports the outcome through a FileUploadObserver. Both public methods build
 * the same body, file parts first and then plain form fields. They wrap it together with the
 * observer in UploadFileRequestBody and subscribe on the io scheduler, optionally bound to an
 * activity or fragment lifecycle. They differ only in whether the task's headers, minus
 * Content-Type, are sent. Callbacks therefore run on io threads, not the main thread.
 */
package com.sellario.NetWorkLib.upload;

import android.text.TextUtils;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.sellario.NetWorkLib.common.NetWorkHelper;
import com.sellario.NetWorkLib.common.Utils;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class UploadUtils {
    /**
     * Throws UnsupportedEncodingException when URLEncoder does not know the task's charset.
     */
    public static void uploadMultiFileWithParam(UploadTask uploadTask) throws UnsupportedEncodingException {
        Utils.checkNotNull(uploadTask,"UploadTask is null");

        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (uploadTask.getFiles() != null && uploadTask.getFiles().size() > 0) {
            for (int i = 0; i < uploadTask.getFiles().size(); i++) {
                // TODO: 根据文件的后缀名，获得文件类型
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadTask.getFiles().get(i));
                // The form-data type is set only once a file is added, so with params alone the
                // builder keeps its default type. With neither files nor params, build() throws
                // IllegalStateException because OkHttp needs at least one part.
                builder.setType(MultipartBody.FORM);
                if (TextUtils.isEmpty(uploadTask.getCharset())){
                    builder.addFormDataPart(uploadTask.getMultipartName(), uploadTask.getFiles().get(i).getName(), fileBody);
                }else {
                    // With charset UTF-8, a file named "my photo.jpg" is sent as "my+photo.jpg".
                    // Every file uses the same part name, so the files arrive as a repeated field.
                    builder.addFormDataPart(uploadTask.getMultipartName(), URLEncoder.encode(uploadTask.getFiles().get(i).getName(),uploadTask.getCharset()), fileBody);
                }
            }
        }
        if (uploadTask.getParams() != null && !uploadTask.getParams().isEmpty()) {
            // Params follow the map's iteration order and come after all file parts.
            for (String key : uploadTask.getParams().keySet()) {
                builder.addFormDataPart(key, uploadTask.getParams().get(key));
            }
        }

        // The anonymous observer's onSuccess uses the captured id and callback. onSubscribe,
        // onError and onProgressChange in FileUploadObserver read the fields set next, so both
        // steps are needed.
        FileUploadObserver<ResponseBody> observer = getObserver(uploadTask.getTaskId(),uploadTask.getUploadCallback());
        observer.setCallback(uploadTask.getUploadCallback());
        observer.setTaskId(uploadTask.getTaskId());
        MultipartBody multipartBody = builder.build();
        // The observer travels with the body as well as being subscribed below.
        UploadFileRequestBody fileRequestBody = new UploadFileRequestBody(multipartBody, observer);

        // The activity is checked first, so it wins over a bound fragment. bindToLifecycle ends
        // the stream at the matching lifecycle event.
        if (uploadTask.getActivity() != null && uploadTask.getActivity() instanceof RxAppCompatActivity){
            NetWorkHelper.INSTANCE().getApiService(UploadApi.class)
                    .uploadFile(uploadTask.getUrl(), fileRequestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(uploadTask.getActivity().bindToLifecycle())
                    .subscribe(observer);
        }else if (uploadTask.getFragment() != null && uploadTask.getFragment() instanceof RxFragment){
            NetWorkHelper.INSTANCE().getApiService(UploadApi.class)
                    .uploadFile(uploadTask.getUrl(), fileRequestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(uploadTask.getFragment().bindToLifecycle())
                    .subscribe(observer);
        }else {
            // Without a lifecycle owner, the upload runs until it finishes, fails or its
            // Disposable is disposed.
            NetWorkHelper.INSTANCE().getApiService(UploadApi.class)
                    .uploadFile(uploadTask.getUrl(), fileRequestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(observer);
        }
    }

    /**
     * Same as uploadMultiFileWithParam except that the task's headers are passed to the UploadApi
     * call. Headers must be set, since copying a null map throws NullPointerException.
     */
    public static void uploadMultiFileWithParamAndHeaders(UploadTask uploadTask) throws UnsupportedEncodingException {
        Utils.checkNotNull(uploadTask,"UploadTask is null");

        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (uploadTask.getFiles() != null && uploadTask.getFiles().size() > 0) {
            for (int i = 0; i < uploadTask.getFiles().size(); i++) {
                // TODO: 根据文件的后缀名，获得文件类型
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadTask.getFiles().get(i));
                builder.setType(MultipartBody.FORM);
                if (TextUtils.isEmpty(uploadTask.getCharset())){
                    builder.addFormDataPart(uploadTask.getMultipartName(), uploadTask.getFiles().get(i).getName(), fileBody);
                }else {
                    builder.addFormDataPart(uploadTask.getMultipartName(), URLEncoder.encode(uploadTask.getFiles().get(i).getName(),uploadTask.getCharset()), fileBody);
                }
            }
        }
        if (uploadTask.getParams() != null && !uploadTask.getParams().isEmpty()) {
            for (String key : uploadTask.getParams().keySet()) {
                builder.addFormDataPart(key, uploadTask.getParams().get(key));
            }
        }

        FileUploadObserver<ResponseBody> observer = getObserver(uploadTask.getTaskId(),uploadTask.getUploadCallback());
        observer.setCallback(uploadTask.getUploadCallback());
        observer.setTaskId(uploadTask.getTaskId());
        MultipartBody multipartBody = builder.build();
        UploadFileRequestBody fileRequestBody = new UploadFileRequestBody(multipartBody, observer);
        // 请求头中的 Content-Type（如 application/json）会覆盖 multipart 类型，上传时去掉
        Map<String, String> headers = new HashMap<>(uploadTask.getHeaders());
        // Removing from a copy leaves the map held by the UploadTask untouched.
        headers.remove("Content-Type");

        if (uploadTask.getActivity() != null && uploadTask.getActivity() instanceof RxAppCompatActivity){
            NetWorkHelper.INSTANCE().getApiService(UploadApi.class)
                    .uploadFile(headers, uploadTask.getUrl(), fileRequestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(uploadTask.getActivity().bindToLifecycle())
                    .subscribe(observer);
        }else if (uploadTask.getFragment() != null && uploadTask.getFragment() instanceof RxFragment){
            NetWorkHelper.INSTANCE().getApiService(UploadApi.class)
                    .uploadFile(headers, uploadTask.getUrl(), fileRequestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(uploadTask.getFragment().bindToLifecycle())
                    .subscribe(observer);
        }else {
            NetWorkHelper.INSTANCE().getApiService(UploadApi.class)
                    .uploadFile(headers, uploadTask.getUrl(), fileRequestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(observer);
        }
    }

    /**
     * Builds the observer whose onSuccess reads the whole response body into a string with the
     * platform default charset, removes the task and then hands the text to the callback.
     */
    private static FileUploadObserver<ResponseBody> getObserver(final String taskId, final UploadCallback callback) {
        return new FileUploadObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) throws IOException {
                String result = new String(value.bytes());
                // The task is removed before the callback runs, and onComplete later calls
                // removeTask again for the same id.
                UploadManager.INSTANCE().removeTask(taskId);
                if (callback != null){
                    callback.onSuccess(taskId,result);
                }
            }
        };
    }
}
