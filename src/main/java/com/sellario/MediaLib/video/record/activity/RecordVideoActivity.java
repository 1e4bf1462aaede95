/*
 * Hosts a JCameraView that takes a photo or records a video according to the extras set by
 * CustomCamera, then finishes with the outcome. Success and errors both return RESULT_OK: a photo
 * as "Image_Path", a video as "Video_Path", a failure as "Error_Msg", so a caller must check which
 * extra is present. The left button and the back key return RESULT_CANCELED with no data.
 * Lifecycle and activity-result events are forwarded to the camera view.
 */
package com.sellario.MediaLib.video.record.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sellario.MediaLib.R;
import com.sellario.MediaLib.video.record.listener.ClickListener;
import com.sellario.MediaLib.video.record.listener.ErrorListener;
import com.sellario.MediaLib.video.record.listener.JCameraListener;
import com.sellario.MediaLib.video.record.view.JCameraView;

public class RecordVideoActivity extends AppCompatActivity {
    private static final String TAG = "SmallVideoActivity";
    private JCameraView jCameraView;
    private RelativeLayout progressBar;

    private String saveDir;
    private int mode;//模式
    private int maxDuration;//最大时长
    private String imagePath;
    private String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before any view setup, since the save directory decides whether the
        // screen opens at all.
        getData();
        // Without a save directory the activity finishes before setContentView, so jCameraView is
        // never created; finishing inside onCreate skips onResume and onPause, which would
        // otherwise use it.
        if (TextUtils.isEmpty(saveDir)) {
            Intent intent = new Intent();
            intent.putExtra("Error_Msg", "请先设置存储目录");
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        Window window = getWindow();
        // setStatusBarColor exists only from Lollipop on, and the translucent status flag must be
        // cleared for the black color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_small_video);

        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);

        // 设置视频保存路径
        jCameraView.setSaveVideoPath(saveDir);
        jCameraView.setDuration(maxDuration);
        jCameraView.setFeatures(mode);

        initEvent();
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            saveDir = intent.getStringExtra("SaveDir");
            // Defaults match CustomCamera's: 258 is its record-only mode and 16000 its default
            // limit.
            mode = intent.getIntExtra("Mode", 258);//默认只录制视频
            maxDuration = intent.getIntExtra("Max_duration", 16000);
        }
    }

    private void initEvent() {
        // Errors come back as a normal result carrying Error_Msg, which
        // CustomCamera.obtainErrorMsg reads.
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError(String errorMsg) {
                //错误监听
                Log.e(TAG, "onError errorMsg["+errorMsg+"]");
                Intent intent = new Intent();
                intent.putExtra("Error_Msg", errorMsg);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
                Log.e(TAG, "AudioPermissionError");
                Intent intent = new Intent();
                // A missing audio permission ends the screen the same way, with a fixed message.
                intent.putExtra("Error_Msg", "没有录音权限");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(String imagePath) {
                // Shows the progress overlay, then hands back the image path and finishes right
                // away.
                progressBar.setVisibility(View.VISIBLE);
                Log.d(TAG, "captureSuccess imagePath["+imagePath+"]");

                Intent intent = new Intent();
                intent.putExtra("Image_Path", imagePath);
                setResult(RESULT_OK, intent);
                RecordVideoActivity.this.finish();
            }

            @Override
            public void recordSuccess(String videoPath, Bitmap bitmap) {
                // Only the path is returned to the caller; the bitmap passed in is not.
                RecordVideoActivity.this.videoPath = videoPath;
                //获取视频路径
                Log.d(TAG, "recordSuccess imagePath["+imagePath+"] videoPath["+RecordVideoActivity.this.videoPath+"]");

                Intent intent = new Intent();
                intent.putExtra("Video_Path", RecordVideoActivity.this.videoPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Log.d(TAG, "Left Click");
                // Cancelling with no Intent means the caller's onActivityResult gets null data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the result is already in place.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the camera view, which exists whenever onCreate got
        // past the save-directory check.
        jCameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results of activities started from this screen are handed to the camera view.
        jCameraView.onActivityResult(requestCode, resultCode, data);
    }

}
