package com.garsadex.ssl;

/**
 * Failure of an SF VPN SDK call.
 */
public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
