/*
 * Writes VPN module messages to Logcat under the fixed tag VPNLib, at debug or error level.
 */
package com.sellario.VPNLib.core.utils;

import android.util.Log;

/**
 * VPN模块日志
 */
public class VPNLog {

    private static final String TAG = "VPNLib";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
