/*
 * Gives the security module one private SharedPreferences file named by SecurityConstant.key; sp
 * is package-private so SecurityIdentifySp reads and writes through it.
 */
package com.sellario.app.lib.securityidentifylib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellario.app.lib.securityidentifylib.constant.SecurityConstant;

/**
 * 手势/指纹的存储：SharedPreferences 文件名为 SecurityConstant.key
 */
public class BaseSpUtils {

    static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SecurityConstant.key, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent.
     */
    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }
}
