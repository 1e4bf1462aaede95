package com.sellario.MediaLib.video.record.listener;

/**
 * 相机错误监听
 */
public interface ErrorListener {
    /**
     * 相机打开、拍照或录像失败
     */
    void onError(String errorMsg);

    /**
     * 没有录音权限
     */
    void AudioPermissionError();
}
