/*
 * Generic Retrofit endpoints for any absolute URL: POST with an object body, a prebuilt JSON
 * RequestBody or form fields, and GET with query parameters, each with and without an extra header
 * map. Every call returns the raw ResponseBody as an Observable and leaves parsing to the caller.
 */
package com.sellario.NetWorkLib.http;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * ================================================
 * 通用请求接口（HttpClient 使用）
 * <p>
 * ================================================
 */
public interface BaseApiService {

    /**
     * An Object body is serialized by whichever converter the Retrofit instance was built with.
     */
    @POST
    Observable<ResponseBody> executePostBody(@HeaderMap Map<String, String> headers, @Url String url, @Body Object body);

    @POST
    Observable<ResponseBody> executePostBody(@Url String url, @Body Object body);

    @POST
    Observable<ResponseBody> executePostJson(@HeaderMap Map<String, String> headers, @Url String url, @Body RequestBody body);

    @POST
    Observable<ResponseBody> executePostJson(@Url String url, @Body RequestBody body);

    /**
     * With encoded = true, field names and values are sent as given, so callers must URL-encode
     * them beforehand.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> executePostForm(@HeaderMap Map<String, String> headers, @Url String url, @FieldMap(encoded = true) Map<String, Object> params);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> executePostForm(@Url String url, @FieldMap(encoded = true) Map<String, Object> params);

    @GET
    Observable<ResponseBody> executeGet(@HeaderMap Map<String, String> headers, @Url String url, @QueryMap Map<String, Object> params);

    @GET
    Observable<ResponseBody> executeGet(@Url String url, @QueryMap Map<String, Object> params);
}
