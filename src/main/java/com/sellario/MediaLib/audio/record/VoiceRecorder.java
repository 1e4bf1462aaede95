package com.sellario.MediaLib.audio.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * @ClassName: VoiceRecorder
 * @Description: 录音器
 */

public class VoiceRecorder {
    private Context context;
    // 录音的最大时长，默认1分钟
    private final static int DEFAULT_DURATION = 60;
    private int duration = DEFAULT_DURATION;
    private String targetDirPath;

    /**
     * A new MediaRecorder is created on each startRecord and set back to null by stopRecord and
     * cancelRecord.
     */
    private MediaRecorder mRecorder = null;
    private VoiceRecordListener listener;
    private long startRecordTime = 0L;
    private long stopRecordTime = 0L;
    private String fileName;
    private String outputPath;
    private MyCountDownTimer countDownTimer;

    private CountDownTimer downTimer;

    /**
     * Return a builder to configure and create a new instance of
     * {@code VoiceRecorder}.
     * <p>
     * Remember to call {@link Builder#build build}.
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    private VoiceRecorder(Builder builder) {
        this.context = builder.context;
        this.duration = builder.duration;
        this.listener = builder.listener;
        // An empty directory falls back to <external storage>/<package name>/VoiceRecord/.
        if (TextUtils.isEmpty(builder.targetDirPath)) {
            this.targetDirPath = Environment.getExternalStorageDirectory()
                    .toString()
                    + "/"
                    + context.getPackageName()
                    + "/VoiceRecord/";
        } else {
            this.targetDirPath = builder.targetDirPath;
        }
    }

    /**
     *
     * 开始录音
     *
     * @param fileName
     *            音频文件名
     *
     * @throws IOException
     */
    public void startRecord(String fileName) throws IOException {
        if (TextUtils.isEmpty(targetDirPath)) {
            targetDirPath = Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName() + "/VoiceRecord/";
        }
        File path = new File(targetDirPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // targetDirPath is joined directly to the name, so it must end in '/'.
        outputPath = targetDirPath + fileName;
        mRecorder = new MediaRecorder();
        this.fileName = fileName;

        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder, then prepare(), then start().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 声音
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出格式

        mRecorder.setOutputFile(outputPath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 声音编码
        mRecorder.prepare();

        // Duration is in seconds: 60 gives a 60000 ms timer that ticks each second and calls
        // stopRecord() when it finishes.
        countDownTimer = new MyCountDownTimer(duration * 1000, 1000);
        mRecorder.start();
        // The start time is taken after start(), so the length check in stopRecord measures actual
        // recording.
        startRecordTime = System.currentTimeMillis();

        countDownTimer.start();

        // Polls the amplitude every 300 ms for the same span as the countdown.
        downTimer = new CountDownTimer(duration * 1000, 300) {

            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int level = getAmplitude();
                if (level >= 0 && null != listener) {
                    listener.onAmplitude(level);
                }
            }
        }.start();
        if (null != listener) {
            listener.onStart();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio data was captured yet.
            }
            mRecorder.release();
            mRecorder = null;
        }
        stopRecordTime = System.currentTimeMillis();
        // Whole seconds, truncated: 1999 ms gives 1, while 900 ms gives 0 and counts as too short.
        final int intervalTime = (int) ((stopRecordTime - startRecordTime) / 1000);
        if (null != listener) {
            if (intervalTime < 1) {
                // The too-short file is deleted only when a listener is set.
                listener.toShort();
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                listener.onComplete(outputPath, intervalTime);
            }
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        if (mRecorder != null) {
            // Cancel releases without calling stop(), then deletes the partial file.
            mRecorder.release();
            mRecorder = null;
        }
        if (null != listener) {
            listener.onCancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
    }

    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture
         *            The number of millis in the future from the call to
         *            {@link #start()} until the countdown is done and
         *            {@link #onFinish()} is called.
         * @param countDownInterval
         *            The interval along the way to receive {@link #onTick(long)}
         *            callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reaching the max duration ends the recording the same way as releasing the button.
            stopRecord();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != listener) {
                // Converts ms to whole seconds, truncating: 59400 ms is shown as 59.
                listener.onCountDown((int) (millisUntilFinished / 1000));
            }
        }
    }

    /**
     * 获取音量大小
     *
     * @return 音量大小
     */
    private int getAmplitude() {
        if (mRecorder != null) {
            // getMaxAmplitude() (0–32767, the peak since the last call) maps to 1–7. For example,
            // 16384 gives 7*16384/32768 + 1 = 4, and 0 gives 1.
            return (7 * mRecorder.getMaxAmplitude() / 32768 + 1);
        } else {
            return 0;
        }
    }

    /**
     * {@code VoiceRecorder} builder static inner class.
     */
    public static class Builder {
        private Context context;
        private int duration = DEFAULT_DURATION;
        private String targetDirPath;
        private VoiceRecordListener listener;

        Builder(Context context) {
            // Keeps only the application context.
            this.context = context.getApplicationContext();
        }

        /**
         * 设置保存音频文件目录
         *
         * @param targetDirPath
         * @return
         */
        public Builder setTargetDirPath(String targetDirPath) {
            // '/' is appended only when the path does not end with '/', so "rec" becomes "rec/". A
            // null path throws.
            if (targetDirPath.endsWith("/")) {
                this.targetDirPath = targetDirPath;
            } else {
                this.targetDirPath = targetDirPath + "/";
            }
            return this;
        }

        /**
         * 设置最大时长
         *
         * @param duration
         * @return
         */
        public Builder setDuration(int duration) {
            // Seconds. There is no check here; the button only passes values above 1.
            this.duration = duration;
            return this;
        }

        /**
         * 设置监听回调
         *
         * @param listener
         * @return
         */
        public Builder setListener(VoiceRecordListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns a {@code VoiceRecorder} built from the parameters previously
         * set.
         *
         * @return A {@code VoiceRecorder} built with parameters of this
         *         {@code VoiceRecorder.Builder}
         */
        public VoiceRecorder build() {
            return new VoiceRecorder(this);
        }
    }

}
