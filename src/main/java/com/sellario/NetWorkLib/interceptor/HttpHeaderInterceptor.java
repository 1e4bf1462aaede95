/*
 * OkHttp interceptor that passes every request through unchanged and returns the downstream
 * response without adding headers of its own.
 */
package com.sellario.NetWorkLib.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * ================================================
 * 请求头拦截器：请求头由调用方通过 setHeaders 传入，这里原样放行
 * <p>
 * ================================================
 */
public class HttpHeaderInterceptor implements Interceptor {

    public HttpHeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
