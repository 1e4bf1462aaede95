/*
 * Stores VPN settings as strings by passing each key, value and default straight through to
 * KVUtils.
 */
package com.sellario.VPNLib.core.utils;

import com.sellario.CommonUtils.KVUtils;

/**
 * VPN设置的持久化
 */
public class SpUtils {

    public static void putString(String key, String value) {
        KVUtils.putString(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return KVUtils.getString(key, defaultValue);
    }
}
