/*
 * Result listener for one generic request: on success it gets the response body as a string, and
 * on failure it gets the wrapped throwable.
 */
package com.sellario.NetWorkLib.http;

import com.sellario.NetWorkLib.exception.ExceptionHandler;

/**
 * ================================================
 * HttpClient 请求结果回调
 * <p>
 * ================================================
 */
public interface OnRespondCallback {
    void onSuccess(String respond);

    void onFailed(ExceptionHandler.ResponeThrowable responeThrowable);
}
