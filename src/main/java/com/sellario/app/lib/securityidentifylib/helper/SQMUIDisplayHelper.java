/*
 * Holds the system display density, read once from Resources.getSystem() at class load, for
 * dp-to-px conversion; the cache fields start as null.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import android.content.res.Resources;

public class SQMUIDisplayHelper {

    /**
     * 全面屏手机标识位，缓存flag避免重复计算
     */
    private static Boolean cachedFlag = null;

    private static int[] cachedScreenSize = null;

    private static int[] cachedScreenSizeAlt = null;


    /**
     * dp 和 px 转换的密度
     */
    public final static float density = Resources.getSystem().getDisplayMetrics().density;

}
