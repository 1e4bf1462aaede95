/*
 * Retrofit declarations for uploads: a POST of a prebuilt RequestBody to an absolute URL, with an
 * optional extra header map, returning the raw response as an Observable.
 */
package com.sellario.NetWorkLib.upload;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * ================================================
 * 上传接口
 * <p>
 * ================================================
 */
interface UploadApi {

    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Body RequestBody body);

    @POST
    Observable<ResponseBody> uploadFile(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);
}
