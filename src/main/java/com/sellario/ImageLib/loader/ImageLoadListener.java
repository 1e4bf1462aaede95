/*
 * Result callback for one image load: ready, or failed with a message.
 */
package com.sellario.ImageLib.loader;

/**
 * Function: 单次加载的监听，在主线程回调
 */
public interface ImageLoadListener {

    void onResourceReady();

    void onLoadFailed(String errMsg);
}
