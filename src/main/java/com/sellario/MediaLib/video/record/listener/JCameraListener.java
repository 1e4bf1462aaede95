package com.sellario.MediaLib.video.record.listener;

import android.graphics.Bitmap;

/**
 * 拍照、录像结果监听
 */
public interface JCameraListener {
    /**
     * 拍照成功
     *
     * @param imagePath 图片保存路径
     */
    void captureSuccess(String imagePath);

    /**
     * 录像成功
     *
     * @param videoPath  视频保存路径
     * @param firstFrame 视频第一帧
     */
    void recordSuccess(String videoPath, Bitmap firstFrame);
}
