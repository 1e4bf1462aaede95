/*
 * Contract for an image loading engine, which GlobalConfig stores and ImageLoader forwards calls
 * to. It covers setup, a load request described by a SingleConfig, pause and resume, cache
 * clearing, and downloading to a path.
 */
package com.sellario.ImageLib.loader;

import android.content.Context;
import android.view.View;

import com.sellario.ImageLib.config.SingleConfig;

/**
 * Function: 图片加载引擎接口
 */
public interface ILoader {

    void init(Context context, int maxSizeInMB, boolean isInternalCacheEnable);

    void request(SingleConfig config);

    void pause();

    void resume();

    void clearDiskCache();

    void clearMemoryCache(View target);

    void clearMemory();

    void downloadImage(String url, String savePath, ImageDownloadCallback listener);
}
