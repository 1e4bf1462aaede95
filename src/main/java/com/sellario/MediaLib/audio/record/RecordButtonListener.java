package com.sellario.MediaLib.audio.record;

/**
 * @ClassName: RecordButtonListener
 * @Description: 录音button事件监听
 */
public interface RecordButtonListener {
    /**
     * 录音结束
     *
     * @param finishPath
     *            音频文件path
     * @param duration
     *            音频时长，单位秒
     */
    void onComplete(String finishPath, int duration);

    /**
     * 录音取消
     */
    void onCancel();
}
