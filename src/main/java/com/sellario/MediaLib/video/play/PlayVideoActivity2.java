/*
 * Plays the intent's "videoUrl" with the JzvdStd view from the Jzvd library, which draws its own
 * controls. onCreate reads the URL, sets up the view with the fullscreen button hidden, loads a
 * thumbnail from the same URL and starts playback at once; the back button and back key both
 * finish the activity.
 */
package com.sellario.MediaLib.video.play;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sellario.ImageLib.loader.ImageLoader;
import com.sellario.MediaLib.R;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * 使用JZMediaPlayer 开源库
 */

public class PlayVideoActivity2 extends AppCompatActivity {
    private String videoUrl;

    private JzvdStd mJzvdStd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.BLACK);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_play_video2);

        Intent intent = getIntent();
        if (intent != null) {
            videoUrl = intent.getStringExtra("videoUrl");
        }
        initView();
        initEvent();
    }

    private void initView() {
        mJzvdStd = (JzvdStd) findViewById(R.id.jz_video);
        mJzvdStd.fullscreenButton.setVisibility(View.GONE);
        mJzvdStd.setUp(videoUrl, "");
        ImageLoader.getHelper().with(this).url(videoUrl).into(mJzvdStd.thumbImageView);
        mJzvdStd.startVideo();

        // post defers showing the back button until the current main-thread work, including these
        // setup calls, has finished.
        mJzvdStd.post(new Runnable() {
            @Override
            public void run() {
                mJzvdStd.backButton.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initEvent() {
        mJzvdStd.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the activity releases every Jzvd player.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        // Clears the playback progress Jzvd keeps for this URL.
        Jzvd.clearSavedProgress(this, videoUrl);
        super.onDestroy();
    }

}
