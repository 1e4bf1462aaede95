/*
 * Stores and reads strings in a private SharedPreferences file named SP_NAME, fetched from the
 * Application on each call. putString commits with apply, so the disk write happens
 * asynchronously.
 */
package com.sellario.CommonUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的字符串键值存储
 */
public final class KVUtils {

    private static final String SP_NAME = "CommonUtils_KV";

    private KVUtils() {
    }

    private static SharedPreferences getSp() {
        return Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return getSp().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }
}
