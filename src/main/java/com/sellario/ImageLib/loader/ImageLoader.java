/*
 * Single entry point for the image library. init installs a GlideLoader in GlobalConfig, and with
 * returns a fresh SingleConfig.ConfigBuilder for each request. The remaining methods forward to
 * whatever loader GlobalConfig holds. They read GlobalConfig.getLoader() on each call, so init
 * must run first or they throw NullPointerException.
 */
package com.sellario.ImageLib.loader;

import android.content.Context;
import android.view.View;

import com.sellario.ImageLib.config.GlobalConfig;
import com.sellario.ImageLib.config.SingleConfig;

/**
 * Function: 图片加载入口
 * 应用启动时调用 ImageLoader.getHelper().init(context, cacheSizeInM, isInternalCache)
 */
public class ImageLoader {

    /**
     * Created eagerly once when the class loads, so getHelper needs no locking.
     */
    private static final ImageLoader helper = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getHelper() {
        return helper;
    }

    /**
     * 初始化，使用Glide加载
     *
     * @param cacheSizeInM    磁盘缓存大小，单位MB
     * @param isInternalCache 是否使用内部缓存目录
     */
    public void init(Context context, int cacheSizeInM, boolean isInternalCache) {
        GlobalConfig.init(context, cacheSizeInM, new GlideLoader(), isInternalCache);
    }

    /**
     * Returns a new builder on each call, so nothing is shared between requests.
     */
    public SingleConfig.ConfigBuilder with(Context context) {
        return new SingleConfig.ConfigBuilder(context);
    }

    public void pause() {
        GlobalConfig.getLoader().pause();
    }

    public void resume() {
        GlobalConfig.getLoader().resume();
    }

    public void clearDiskCache() {
        GlobalConfig.getLoader().clearDiskCache();
    }

    public void clearMemoryCache(View target) {
        GlobalConfig.getLoader().clearMemoryCache(target);
    }

    public void clearMemory() {
        GlobalConfig.getLoader().clearMemory();
    }

    public void downloadImage(String url, String savePath, ImageDownloadCallback listener) {
        GlobalConfig.getLoader().downloadImage(url, savePath, listener);
    }
}
