/*
 * Retrofit declarations for streamed downloads: each method issues a GET to an absolute URL with a
 * Range header, so a transfer can resume from a byte offset.
 */
package com.sellario.NetWorkLib.download;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * ================================================
 * 下载接口，Range 用于断点续传
 * <p>
 * ================================================
 */
interface DownloadApiService {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("Range") String range, @Url String url);

    @Streaming
    @GET
    Observable<ResponseBody> downloadWithHeader(@HeaderMap Map<String, String> headers, @Header("Range") String range, @Url String url);
}
