/*
 * Unchecked exception for a server business error: the numeric code and message sit in public
 * fields, and the message also goes to RuntimeException.
 */
package com.sellario.NetWorkLib.exception;

/**
 * ================================================
 * 服务端返回的业务错误
 * <p>
 * ================================================
 */
public class ServerResponseException extends RuntimeException {
    public int code;
    public String message;

    public ServerResponseException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
