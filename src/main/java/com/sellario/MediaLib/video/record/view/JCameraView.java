/*
 * Camera screen built in code: a full-size SurfaceView for the preview, a tip line, a capture
 * button and a back button. The host must forward onResume and onPause, which open and release the
 * camera. Preview starts once the camera is open and the surface exists, whichever comes second.
 * Taps and long presses take a picture, start recording or stop recording, depending on features.
 * Files go into saveVideoPath and are reported through JCameraListener, and failures go through
 * ErrorListener. A posted runnable stops recording at the duration limit.
 */
package com.sellario.MediaLib.video.record.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellario.MediaLib.video.record.listener.ClickListener;
import com.sellario.MediaLib.video.record.listener.ErrorListener;
import com.sellario.MediaLib.video.record.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、录像界面：相机预览，底部一个拍摄按钮和一个返回按钮
 * 只拍照：轻触拍照；只录像：轻触开始，再次轻触结束；两者：轻触拍照，长按开始录像，再次轻触结束。
 * 录像到达最大时长自动结束。
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "JCameraView";

    /**
     * Modes passed to setFeatures. Any other value acts like BUTTON_STATE_BOTH for taps and for
     * the tip, but it makes long presses do nothing.
     */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;//只能拍照
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;//只能录像
    public static final int BUTTON_STATE_BOTH = 0x103;//两者都可以

    private SurfaceView surfaceView;
    private Button captureButton;
    private Button leftButton;
    private TextView tipText;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Set by the surface callbacks; startPreview does nothing until the surface exists.
     */
    private boolean isSurfaceCreated = false;
    private boolean isRecording = false;
    /**
     * Blocks a second takePicture until the current picture's callback runs or the camera is
     * released.
     */
    private boolean isTakingPicture = false;
    /**
     * Path of the current or last recording, used to delete a failed or abandoned file.
     */
    private String videoFilePath;

    /**
     * Directory for both photos and videos; prepareSaveDir reports an error if it is empty when
     * capturing.
     */
    private String saveVideoPath;
    /**
     * Maximum recording length in milliseconds, 10 seconds by default.
     */
    private int duration = 10 * 1000;
    private int features = BUTTON_STATE_BOTH;

    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;

    /**
     * Posted when recording starts and removed when it stops early or is abandoned, so the auto
     * stop only ends the recording that scheduled it.
     */
    private final Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The surface callbacks set isSurfaceCreated and start the preview when the surface
        // appears.
        surfaceView.getHolder().addCallback(this);

        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tipParams.bottomMargin = dp(110);
        addView(tipText, tipParams);

        captureButton = new Button(context);
        captureButton.setText("拍摄");
        LayoutParams captureParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        captureParams.bottomMargin = dp(40);
        addView(captureButton, captureParams);

        leftButton = new Button(context);
        leftButton.setText("返回");
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT);
        leftParams.bottomMargin = dp(40);
        leftParams.leftMargin = dp(30);
        addView(leftButton, leftParams);

        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while recording stops it, whatever the mode.
                if (isRecording) {
                    stopRecord();
                } else if (features == BUTTON_STATE_ONLY_RECORDER) {
                    startRecord();
                } else {
                    takePicture();
                }
            }
        });
        captureButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (features == BUTTON_STATE_BOTH && !isRecording) {
                    startRecord();
                    // Returning true consumes the press, so the click listener does not also take
                    // a picture.
                    return true;
                }
                return false;
            }
        });
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        updateTip();
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded to nearest: 40 at density 2.625 is 105.0, plus 0.5 is
        // 105.5, giving 105.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void updateTip() {
        if (isRecording) {
            tipText.setText("录像中，轻触结束");
        } else if (features == BUTTON_STATE_ONLY_CAPTURE) {
            tipText.setText("轻触拍照");
        } else if (features == BUTTON_STATE_ONLY_RECORDER) {
            tipText.setText("轻触录像");
        } else {
            tipText.setText("轻触拍照，长按录像");
        }
    }

    /**
     * 设置照片、视频的保存目录
     */
    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    /**
     * 设置最大录制时长（毫秒）
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 设置功能：BUTTON_STATE_ONLY_CAPTURE、BUTTON_STATE_ONLY_RECORDER、BUTTON_STATE_BOTH
     */
    public void setFeatures(int features) {
        this.features = features;
        // Refreshes the tip so it matches the new mode right away.
        updateTip();
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    /**
     * 界面可见时打开相机
     */
    public void onResume() {
        openCamera();
    }

    /**
     * 界面不可见时放弃正在进行的录像并释放相机
     */
    public void onPause() {
        // An unfinished recording is discarded: the auto stop is cancelled, the recorder is freed
        // and the partial file is deleted, with no result callback.
        if (isRecording) {
            removeCallbacks(stopRecordRunnable);
            isRecording = false;
            releaseRecorder();
            deleteFile(videoFilePath);
            updateTip();
        }
        // The camera is released on every pause and reopened by onResume.
        releaseCamera();
    }

    /**
     * 本View不启动其他界面，宿主转发来的结果不需要处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode[" + requestCode + "] resultCode[" + resultCode + "]");
    }

    private void openCamera() {
        // Repeated onResume calls keep the camera that is already open.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open with no id opens the first back-facing camera and returns null if there
            // is none; null is sent down the same failure path as an exception.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            // Fixed 90 degree display rotation; startRecord gives the recorder the same value as
            // its orientation hint.
            camera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            notifyError("打开相机失败");
            return;
        }
        // Does nothing yet if the surface is not ready; surfaceCreated starts the preview later.
        startPreview();
    }

    private void startPreview() {
        // Called from openCamera, surfaceCreated and each picture callback, so either the camera
        // or the surface may still be missing.
        if (camera == null || !isSurfaceCreated) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            notifyError("相机预览失败");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset so that a picture pending when the camera was released does not block the next
        // one.
        isTakingPicture = false;
    }

    private void takePicture() {
        if (camera == null || isTakingPicture) {
            return;
        }
        if (!prepareSaveDir()) {
            return;
        }
        isTakingPicture = true;
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // Cleared before saving, so a failed save still lets the next picture be taken.
                isTakingPicture = false;
                // The camera stops its preview to take the picture.
                startPreview();
                // Named after the current time in milliseconds under saveVideoPath, as
                // picture_<millis>.jpg.
                File imageFile = new File(saveVideoPath, "picture_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageFile);
                    fos.write(data);
                    fos.flush();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    deleteFile(imageFile.getAbsolutePath());
                    notifyError("保存照片失败");
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                if (jCameraListener != null) {
                    jCameraListener.captureSuccess(imageFile.getAbsolutePath());
                }
            }
        });
    }

    private void startRecord() {
        if (camera == null || isRecording) {
            return;
        }
        // The recorder uses the microphone, so without audio permission only the error listener is
        // told and nothing starts.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.AudioPermissionError();
            }
            return;
        }
        if (!prepareSaveDir()) {
            return;
        }
        videoFilePath = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            // MediaRecorder can only take the camera once it is unlocked; releaseRecorder locks it
            // again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and other
            // settings, then prepare and start. Any other order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 2 * 1024 * 1024 is 2097152 bits per second.
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            // Matches the 90 degree display orientation set in openCamera.
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(videoFilePath);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            deleteFile(videoFilePath);
            notifyError("录像失败");
            return;
        }
        isRecording = true;
        updateTip();
        // Schedules the automatic stop, after 10000 ms with the default duration.
        postDelayed(stopRecordRunnable, duration);
    }

    private void stopRecord() {
        if (!isRecording) {
            return;
        }
        // Cancels the pending auto stop so that it cannot fire after a manual stop; the
        // isRecording check above also makes any late call return early.
        removeCallbacks(stopRecordRunnable);
        isRecording = false;
        updateTip();
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就结束时没有写入任何数据
            e.printStackTrace();
            stopped = false;
        }
        releaseRecorder();
        // A failed stop leaves an unusable file, so the file is deleted and the tip shows a
        // too-short message, replacing the idle tip until the next updateTip.
        if (!stopped) {
            deleteFile(videoFilePath);
            tipText.setText("录制时间过短");
            return;
        }
        if (jCameraListener != null) {
            // The first frame may be null if it cannot be read; the path is still reported.
            jCameraListener.recordSuccess(videoFilePath, getFirstFrame(videoFilePath));
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // Reset before release; afterwards the camera is locked again so the app can use it
            // for preview and pictures.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // A failure to lock is only logged, so the cleanup still completes.
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap getFirstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime with no argument returns a frame near the start of the video, or
            // null.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Any exception from release is ignored, so the frame or null is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private boolean prepareSaveDir() {
        if (TextUtils.isEmpty(saveVideoPath)) {
            notifyError("请先设置存储目录");
            return false;
        }
        File dir = new File(saveVideoPath);
        // A missing directory is created along with its parents; if that fails, an error is
        // reported and the capture stops.
        if (!dir.exists() && !dir.mkdirs()) {
            notifyError("无法创建存储目录");
            return false;
        }
        return true;
    }

    private void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                // The result of delete is ignored, so a file that cannot be removed stays on disk.
                file.delete();
            }
        }
    }

    private void notifyError(String msg) {
        // Logged every time, even when no error listener is set.
        Log.e(TAG, msg);
        if (errorListener != null) {
            errorListener.onError(msg);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreated = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceCreated = false;
        if (camera != null) {
            // Preview stops because its surface is gone; the camera stays open and surfaceCreated
            // restarts the preview.
            camera.stopPreview();
        }
    }
}
