/*
 * Callback with no arguments; JCameraView uses it for its back button.
 */
package com.sellario.MediaLib.video.record.listener;

/**
 * 拍摄界面按钮点击监听
 */
public interface ClickListener {
    void onClick();
}
