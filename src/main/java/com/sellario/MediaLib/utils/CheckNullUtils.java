/*
 * Throws a NullPointerException with no message when the given object is null; otherwise it
 * returns quietly.
 */
package com.sellario.MediaLib.utils;

/**
 * 空值检查
 */
public class CheckNullUtils {

    private CheckNullUtils() {
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
