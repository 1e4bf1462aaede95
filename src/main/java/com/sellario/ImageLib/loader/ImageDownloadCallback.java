/*
 * Callback pair through which GlideLoader.downloadImage reports either the saved file path or a
 * failure message.
 */
package com.sellario.ImageLib.loader;

public interface ImageDownloadCallback {

    void onSuccess(String savePath);

    void onFailed(String message);
}
