/*
 * Closes any Closeable, skipping null and swallowing IOException, so it can be called
 * unconditionally during cleanup.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import java.io.Closeable;
import java.io.IOException;

public class SQMUILangHelper {

    /**
     * 安静地关闭，忽略 null 和异常
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
