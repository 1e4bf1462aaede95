/*
 * Holds process-wide image library state: the application context, a certificate-check flag and
 * the active ILoader. init must run before getLoader is used, since loader stays null until then.
 */
package com.sellario.ImageLib.config;

import android.content.Context;

import com.sellario.ImageLib.loader.ILoader;

/**
 * Function: 全局配置，应用启动时初始化
 */
public class GlobalConfig {

    public static Context context;
    //是否忽略证书校验，ConfigBuilder创建时读取
    public static boolean ignoreCertificateVerify = false;
    private static ILoader loader;

    /**
     * @param context         应用上下文
     * @param cacheSizeInM    磁盘缓存大小，单位MB
     * @param loader          实际加载图片的引擎
     * @param isInternalCache 是否使用内部缓存目录
     */
    public static void init(Context context, int cacheSizeInM, ILoader loader, boolean isInternalCache) {
        // The application context is stored so that the static field does not keep an activity
        // alive.
        GlobalConfig.context = context.getApplicationContext();
        GlobalConfig.loader = loader;
        // Passes the stored application context, not the caller's, to the engine.
        loader.init(GlobalConfig.context, cacheSizeInM, isInternalCache);
    }

    public static ILoader getLoader() {
        return loader;
    }
}
