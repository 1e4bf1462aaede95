package com.sellario.MediaLib.audio.play;

/**
 * 音频播放状态监听
 */
public interface AudioPlayStateListener {
    /**
     * 开始播放（包括暂停后继续）
     */
    void onStart();

    /**
     * 暂停
     */
    void onPause();

    /**
     * 停止
     */
    void onStop();

    /**
     * 播放结束
     */
    void onComplete();

    /**
     * 播放中每500ms回调一次，用于刷新界面
     */
    void onShowUI();

    /**
     * 出错
     */
    void onError(String errorMsg);
}
