/*
 * Builds the OkHttp and Retrofit setup that NetWorkHelper turns into API and download services.
 * getOkHttpClientBuilder supplies the shared client settings. getRetrofitBuilder builds a client
 * from those settings and adds FastJson conversion and RxJava2 call adapting.
 * getDownloadRetrofitBuilder leaves the client for the caller to attach. Because the client
 * builder calls Utils.getContext(), NetWorkHelper.init must have run first.
 */
package com.sellario.NetWorkLib.common;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.sellario.NetWorkLib.https.SSLSocketClient;
import com.sellario.NetWorkLib.interceptor.HttpHeaderInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * ================================================
 * 用于实例化OKHTTP和Retrofit
 * <p>
 * ================================================
 */
class HttpUtils {

    /**
     * A builder is returned rather than a client because getDownloadApiService appends its own
     * interceptor before calling build().
     */
    static OkHttpClient.Builder getOkHttpClientBuilder() {

        File cacheFile = new File(Utils.getContext().getCacheDir(), "cache");
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // LOG_LEVEL is read on every call, so changing it only affects clients built afterwards; 0
        // gives NONE, 1 BODY, 2 HEADERS, and any other value leaves the interceptor at its default
        // level.
        switch (NetWorkHelper.LOG_LEVEL){
            case 0:
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                break;
            case 1:
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                break;
            case 2:
                logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                break;
            default:
                break;
        }

        return new OkHttpClient.Builder()
                //60s读取超时
                .readTimeout(60, TimeUnit.SECONDS)
                //60s连接超时
                .connectTimeout(60, TimeUnit.SECONDS)
                //60s写入超时
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(new HttpHeaderInterceptor())
                .retryOnConnectionFailure(true)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier());
    }

    static Retrofit.Builder getRetrofitBuilder(String baseUrl) {
        OkHttpClient okHttpClient = getOkHttpClientBuilder().build();
        return new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl);
    }

    /**
     * This builder has no client, so the caller must attach one with client(...); otherwise
     * Retrofit creates a plain OkHttpClient without these timeouts and interceptors.
     */
    static Retrofit.Builder getDownloadRetrofitBuilder(String baseUrl){
        return new Retrofit.Builder()
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl);
    }
}
