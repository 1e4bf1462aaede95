/*
 * Turns any Throwable from a network call into a ResponeThrowable that carries a numeric code and
 * a message for display. handleException tests types in a fixed order. An HTTP error gets code
 * HTTP_ERROR and a message chosen by status, while a ServerResponseException passes its own code
 * and message through. JSON parse, connection, SSL handshake and other IO failures each get their
 * own ERROR code, and anything else becomes UNKNOWN with the throwable's own message.
 */
package com.sellario.NetWorkLib.exception;

import com.alibaba.fastjson.JSONException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.io.IOException;
import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
    private static final int BAD_REQUEST = 400;

    /**
     * Codes start at 1000, above the HTTP status range, so they cannot be confused with a status;
     * 1004 is not used.
     */
    public static class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORD_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;

        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;
        /**
         * IO错误
         */
        public static final int IO_ERROR = 1006;
    }

    public static ResponeThrowable handleException(Throwable e) {
        ResponeThrowable ex;
        // The code is always HTTP_ERROR and the status shows only inside the message, so a 404
        // yields code 1003 and a message containing "[code = 404]".
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            switch (httpException.code()) {
                case UNAUTHORIZED:
                    ex.message = "认证失败[code = " + httpException.code() + "]";
                    break;
                case FORBIDDEN:
                    ex.message = "访问被拒绝[code = " + httpException.code() + "]";
                    break;
                case NOT_FOUND:
                    ex.message = "访问的资源不存在[code = " + httpException.code() + "]";
                    break;
                case REQUEST_TIMEOUT:
                    ex.message = "访问超时[code = " + httpException.code() + "]，请您确认网络连接是否正常";
                    break;
                case GATEWAY_TIMEOUT:
                    ex.message = "网关超时[code = " + httpException.code() + "]，请您确认网络连接是否正常";
                    break;
                case INTERNAL_SERVER_ERROR:
                    ex.message = "服务器内部错误[code = " + httpException.code() + "]";
                    break;
                case BAD_GATEWAY:
                    ex.message = "错误网关[code = " + httpException.code() + "]";
                    break;
                case SERVICE_UNAVAILABLE:
                    ex.message = "服务不可用[code = " + httpException.code() + "]，请您确认网络连接是否正常";
                    break;
                case BAD_REQUEST:
                    ex.message = "无效的请求[code = " + httpException.code() + "]";
                    break;
                // Any status not listed above, such as 429 or 501, lands here and still gets code
                // HTTP_ERROR.
                default:
                    ex.message = "网络连接异常[code = " + httpException.code() + "]，请您确认网络连接是否正常";
                    break;
            }
        } else if (e instanceof ServerResponseException) {
            ServerResponseException resultException = (ServerResponseException) e;
            ResponeThrowable loginBizException = new ResponeThrowable(resultException, resultException.code);
            loginBizException.message = resultException.message;
            return loginBizException;
        } else if (e instanceof JSONException
                || e instanceof org.json.JSONException) {
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            ex.message = "数据解析错误";
        } else if (e instanceof ConnectException) {
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = "连接失败，请您确认网络连接是否正常";
        } else if (e instanceof SSLHandshakeException) {
            ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = "证书验证失败";
        } else if (e instanceof IOException) {
            ex = new ResponeThrowable(e, ERROR.IO_ERROR);
            // The message can be null when the exception was built without one.
            ex.message = e.getMessage();
        } else {
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            ex.message = e.getMessage();
        }
        return ex;
    }

    /**
     * code and message are public fields that handleException fills after construction;
     * getMessage() is not overridden, so it returns the cause's toString() rather than this
     * message field.
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        /**
         * Prints only code and the message field, not the cause.
         */
        @Override
        public String toString() {
            return "ResponeThrowable{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
