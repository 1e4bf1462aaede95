/*
 * Callback for an image compression job: start, the resulting file, or an error message.
 */
package com.sellario.ImageLib.compress;

import java.io.File;

/**
 * Function: 压缩回调
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(String message);
}
