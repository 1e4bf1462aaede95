package com.sellario.MediaLib.audio.record;

/**
 * Callbacks from VoiceRecorder: onCountDown gets whole seconds remaining, and onComplete gets the
 * duration in whole seconds.
 */
public interface VoiceRecordListener {
    /**
     * 结束
     * @param finishPath
     * @param duration
     */
    void onComplete(String finishPath, int duration);

    /**
     * 录音时间太短
     */
    void toShort();

    /**
     * 开始
     */
    void onStart();

    /**
     * 取消
     */
    void onCancel();

    /**
     * 倒计时
     */
    void onCountDown(int leftTime);

    /**
     * 音量
     * @param level 1~7
     */
    void onAmplitude(int level);
}
