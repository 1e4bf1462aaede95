/*
 * Plays the intent's "videoUrl" with a MediaPlayer drawn on a SurfaceView, optionally after an
 * enter transition built from the "ANIM_PARAM" parcelable. Creating the surface resets and
 * prepares the player asynchronously. With a transition, whichever of onPrepared and
 * onTransitionStop comes second calls startPlayVideo, since each checks the other's flag; without
 * one, onPrepared calls it directly. mHandler carries the timing: a 500 ms UPDATE_TIME loop for
 * the clock and seek bar, a delayed HIDE_CONTROL, and SHOW_IMAGE for the thumbnail. Dragging the
 * screen moves, shrinks and fades the video, and the release either closes the activity or
 * animates the video back.
 */
package com.sellario.MediaLib.video.play;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.sellario.MediaLib.R;
import com.sellario.MediaLib.transition.TransitionCallback;
import com.sellario.MediaLib.transition.TransitionController;
import com.sellario.MediaLib.transition.TransitionParam;
import com.sellario.MediaLib.utils.ScreenUtils;
import com.sellario.MediaLib.utils.TimeFormatUtils;

/**
 * 视频播放界面
 */
public class PlayVideoActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        View.OnClickListener {

    private static final String TAG = "PlayVideoActivity";
    /**
     * Read from the intent in onCreate and handed to setDataSource each time the surface is
     * created.
     */
    private String videoUrl = "";
    /**
     * Non-null only when the caller passed "ANIM_PARAM"; that alone switches on isUseAnim and the
     * enter transition.
     */
    private TransitionParam targetAnimBean;
    private SurfaceView videoSuf;
    // 开始、暂停播放按钮
    private ImageView playBtn;
    private TextView totalTime;
    private TextView currentTime;
    // 视频控制栏
    private SeekBar seekBar;
    // 视频控制栏根布局
    private RelativeLayout controlLayout;
    // 视频控制栏开始、暂停按钮
    private ImageButton startOrPause;
    // 加载进度条
    private RelativeLayout progressBar;
    // 关闭栏
    private RelativeLayout closeBar;
    /**
     * Measured in surfaceCreated before any resize, and used by changeVideoSize as the box the
     * video is fitted into.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private MediaPlayer mPlayer;
    /**
     * Resume point in milliseconds: pause() stores the current position, onCompletion resets it to
     * 0, and play() seeks to it right after starting.
     */
    private int position = 0;
    /**
     * True until startPlayVideo has called play() once; the thumbnail callback and the
     * transition's spinner also check it.
     */
    private boolean isFirstPlay = true;
    // 播放的时候，预览图片
    private ImageView videoThumb;
    private RelativeLayout rootLayout;
    /**
     * Gates play(): the player has no display before surfaceCreated, and surfaceDestroyed clears
     * the flag again.
     */
    private boolean isSurfaceCreate = false;
    public static final int BACK_DURATION = 300;
    // 控制栏是否显示
    private boolean isShowControlBar = false;
    // 更新Seekbar
    public static final int UPDATE_TIME = 1;
    // 隐藏控制栏
    public static final int HIDE_CONTROL = 2;

    // 加载预览图片
    public static final int SHOW_IMAGE = 3;
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_MOVING = 1;
    public static final int STATUS_RESETTING = 2;
    /**
     * Also the finger travel in px before a touch counts as a drag, and the extra distance the
     * control bar is pushed below its own height when hidden.
     */
    public static final int DRAG_GAP_PX = 50;

    private float mDownX;
    private float mDownY;
    /**
     * STATUS_MOVING while the finger drags the video, STATUS_RESETTING while resetReviewState
     * animates it back, otherwise STATUS_NORMAL.
     */
    private int currentStatus = STATUS_NORMAL;
    private VelocityTracker mVelocityTracker;
    /**
     * Lower bound applied in scaleView, so a long drag never shrinks the video below 30%.
     */
    public static final float MIN_SCALE_SIZE = 0.3f;
    /**
     * Together with isTransitionStop and isUseAnim, this decides whether onPrepared or
     * onTransitionStop starts playback.
     */
    private boolean isPrepared = false;
    private boolean isTransitionStop = false;
    private boolean isUseAnim = false;
    private TransitionController transitionController;


    /**
     * Built with the no-argument constructor while the activity is created, so its messages run on
     * the main thread; SHOW_IMAGE relies on that to touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    updateTime();
                    // The message re-posts itself, so the loop runs until pause(), onCompletion or
                    // onDestroy removes the pending UPDATE_TIME.
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
                    break;
                case HIDE_CONTROL:
                    hideControlBar();
                    break;
                case SHOW_IMAGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    videoThumb.setImageBitmap(bitmap);
                    // Sizes the thumbnail view to the bitmap's aspect ratio, fitted to the screen.
                    setvideoThumb(bitmap.getWidth(), bitmap.getHeight());
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.BLACK);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_video);
        Intent intent = getIntent();
        if (intent != null) {
            videoUrl = intent.getStringExtra("videoUrl");
            targetAnimBean = intent.getParcelableExtra("ANIM_PARAM");
        }

        // Must be set before initViews, which reads isUseAnim to decide whether to run the enter
        // transition.
        if (targetAnimBean != null) {
            isUseAnim = true;
        }

        // videoSuf must be found before initSurfaceView registers the callback, and mPlayer exists
        // before the first layout pass can trigger surfaceCreated, which uses it.
        initViews();
        initSurfaceView();
        initPlayer();
    }

    private void initSurfaceView() {
        videoSuf.setZOrderOnTop(false);
        videoSuf.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // This makes surfaceCreated the point where the data source is set and preparation starts.
        videoSuf.getHolder().addCallback(this);
    }

    private void initPlayer() {
        mPlayer = new MediaPlayer();
        // surfaceCreated later sets SCALE_TO_FIT after the data source, superseding this cropping
        // mode.
        mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
    }

    private void initViews() {
        videoSuf = (SurfaceView) findViewById(R.id.surfaceView);
        playBtn = (ImageView) findViewById(R.id.play);
        totalTime = (TextView) findViewById(R.id.totalTime);
        currentTime = (TextView) findViewById(R.id.currentTime);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);
        startOrPause = (ImageButton) findViewById(R.id.startOrPause);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        closeBar = (RelativeLayout) findViewById(R.id.closeBar);
        videoThumb = (ImageView) findViewById(R.id.video_thumb);
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        playBtn.setVisibility(View.GONE);


        playBtn.setOnClickListener(this);
        startOrPause.setOnClickListener(this);

        if (isUseAnim) {
            transitionController = new TransitionController.Builder().with(rootLayout).setInterpolator(PathInterpolatorCompat.create(0.32f, 0.94f, 0.6f, 1f)).duration(200).build();

            // If the player is already prepared, playback starts here; otherwise onPrepared finds
            // isTransitionStop set and starts it.
            transitionController.transitionEnter(targetAnimBean, new TransitionCallback() {
                @Override
                public void onTransitionStop() {
                    isTransitionStop = true;
                    // 如果是首次播放视频需要显示加载进度条
                    if (isFirstPlay) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    if (isPrepared) {
                        startPlayVideo();
                    }

                }
            });
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from updateTime reports fromUser false, so the
                // refresh loop causes no seeks. Progress is in milliseconds because startPlayVideo
                // sets the max to the duration, and the spinner stays until onSeekComplete.
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                    currentTime.setText(TimeFormatUtils.timeParse(progress));
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        PlayVideoHelper.getHelper().getVideoThumb(new PlayVideoHelper.VideoThumbCallback() {
            @Override
            public void onSuccess(Bitmap videoBitmap) {

                // Skipped once playback has started, so a late thumbnail is not applied after the
                // video is showing.
                if (videoBitmap != null && isFirstPlay) {
                    // Routed through mHandler instead of setting the image here, so the ImageView
                    // is updated on the main thread.
                    Message msg = new Message();
                    msg.what = SHOW_IMAGE;
                    msg.obj = videoBitmap;

                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        // updateTime shows the final position before the refresh loop is stopped; resetting
        // position makes the next play() start from the beginning.
        playBtn.setVisibility(View.VISIBLE);
        startOrPause.setBackgroundResource(R.drawable.start);
        updateTime();
        position = 0;
        mHandler.removeMessages(UPDATE_TIME);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError");
        // Returning false makes MediaPlayer call onCompletion too, so an error leaves the UI in
        // the finished state with the play button shown.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        isPrepared = true;
        // While an enter transition is still running, playback waits for onTransitionStop, which
        // checks isPrepared.
        if (isTransitionStop || !isUseAnim) {
            startPlayVideo();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete");
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        Log.d(TAG, "onVideoSizeChanged width[" + width + "] height[" + height + "]");
        // A zero dimension means no video size is known yet, so the view is left as it is.
        if (width != 0 && height != 0) {
            changeVideoSize();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        mPlayer.setDisplay(holder);
        // Recorded before changeVideoSize resizes the view; it fits the video into these
        // dimensions.
        surfaceWidth = videoSuf.getWidth();
        surfaceHeight = videoSuf.getHeight();
        isSurfaceCreate = true;

        try {
            // Each surface creation resets and prepares again, so onPrepared, and with it
            // startPlayVideo, runs again after the surface is recreated.
            mPlayer.reset();
            mPlayer.setDataSource(videoUrl);
            mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Completion is reported through onPrepared; a bad or null URL throws here, hides the
            // spinner and tells the user, leaving the player unprepared.
            mPlayer.prepareAsync();// 准备开始

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // From now until surfaceCreated runs again, play() returns without starting.
        isSurfaceCreate = false;
    }

    private void startPlayVideo() {
        // When a recreated surface triggers onPrepared again, this branch is skipped: the call
        // only restores the controls and time display, and the user presses play to resume.
        if (isFirstPlay) {
            isFirstPlay = false;
            play();
        }
        showControlBar();
        videoThumb.setVisibility(View.GONE);
        videoSuf.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        currentTime.setText(TimeFormatUtils.timeParse(mPlayer.getCurrentPosition()));
        totalTime.setText(TimeFormatUtils.timeParse(mPlayer.getDuration()));
        seekBar.setMax(mPlayer.getDuration());
        seekBar.setProgress(mPlayer.getCurrentPosition());
        // Starts the refresh loop; play() posts an UPDATE_TIME as well.
        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);

    }

    private void changeVideoSize() {
        // Activity正在退出时，不需要操作
        if (isActivityExit) {
            return;
        }

        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();

        float ratio;
        // Taking the larger scale factor fits the whole video inside the surface with its aspect
        // ratio kept. Example: a 1280x720 video on a 640x1000 portrait surface gives max(2.0,
        // 0.72) = 2.0 and a centred 640x360 view. In landscape the recorded width and height are
        // used swapped.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ratio = Math.max((float) videoWidth / surfaceWidth, (float) videoHeight / surfaceHeight);
        } else {
            ratio = Math.max((float) videoWidth / surfaceHeight, (float) videoHeight / surfaceWidth);
        }

        int suWidth = (int) Math.ceil((float) videoWidth / ratio);
        int suHeight = (int) Math.ceil((float) videoHeight / ratio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(suWidth, suHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoSuf.setLayoutParams(params);

        videoSuf.setVisibility(View.VISIBLE);
    }

    private void setvideoThumb(int videoWidth, int videoHeight) {
        float ratio;
        // Same fit as changeVideoSize, but against the screen size from ScreenUtils instead of the
        // recorded surface size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ratio = Math.max((float) videoWidth / ScreenUtils.getScreenWidth(this), (float) videoHeight / ScreenUtils.getScreenHeight(this));
        } else {
            ratio = Math.max((float) videoWidth / ScreenUtils.getScreenHeight(this), (float) videoHeight / ScreenUtils.getScreenWidth(this));

        }

        int suWidth = (int) Math.ceil((float) videoWidth / ratio);
        int suHeight = (int) Math.ceil((float) videoHeight / ratio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(suWidth, suHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoThumb.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            play();
        } else if (id == R.id.close) {
            exit();
        } else if (id == R.id.root) {
            // Tapping the root toggles the control bar.
            if (!isShowControlBar) {
                showControlBar();
            } else {
                hideControlBar();
            }

        } else if (id == R.id.startOrPause) {
            // startOrPause pauses while playing; otherwise play() resumes from position.
            if (mPlayer != null && mPlayer.isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }


    private void play() {
        // Without a surface the player has no display, so the call is ignored until surfaceCreated
        // has run.
        if (!isSurfaceCreate || mPlayer == null) {
            return;
        }
        mPlayer.start();
        // Seeking after start resumes from position, which is 0 on the first play and after
        // completion.
        mPlayer.seekTo(position);
        playBtn.setVisibility(View.GONE);
        startOrPause.setBackgroundResource(R.drawable.stop);
        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
    }

    private void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            // The position is saved only while playing, so a second pause keeps the first saved
            // value.
            position = mPlayer.getCurrentPosition();
            mPlayer.pause();
            startOrPause.setBackgroundResource(R.drawable.start);
            playBtn.setVisibility(View.VISIBLE);
            mHandler.removeMessages(UPDATE_TIME);
        }
        Log.d(TAG, "pause[" + position + "]");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the activity saves the position; onRestart then shows the play button, so
        // playback resumes only when the user presses it.
        pause();
        Log.d(TAG, "pause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the player is released and nulled, since a queued
        // UPDATE_TIME would otherwise call updateTime on a null mPlayer.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (transitionController != null) {
            transitionController.transitionRelease();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void updateTime() {
        // Needs a non-null mPlayer; the refresh loop that calls it is cancelled in onDestroy
        // before the player is released.
        currentTime.setText(TimeFormatUtils.timeParse(mPlayer.getCurrentPosition()));
        seekBar.setProgress(mPlayer.getCurrentPosition());
    }

    private void hideControlBar() {
        // Removes every queued auto-hide, since repeated showControlBar calls may queue several.
        // The bar slides below its own height plus 50 px, out of sight, but stays VISIBLE.
        mHandler.removeMessages(HIDE_CONTROL);
        isShowControlBar = false;

        closeBar.setVisibility(View.GONE);
        controlLayout.animate().setDuration(BACK_DURATION).translationY(controlLayout.getHeight() + DRAG_GAP_PX);
    }

    private void showControlBar() {
        controlLayout.setVisibility(View.VISIBLE);
        controlLayout.animate().setDuration(BACK_DURATION).translationY(0);
        closeBar.setVisibility(View.VISIBLE);
        isShowControlBar = true;
        // Each call queues another hide 5 seconds later, so the bar disappears unless
        // hideControlBar runs first.
        mHandler.sendEmptyMessageDelayed(HIDE_CONTROL, 5000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                addIntoVelocity(event);
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                // A gesture becomes a drag once the finger leaves a 50 px box around the down
                // point on either axis; after that, each move follows the finger.
                if (currentStatus == STATUS_MOVING || Math.abs(moveY - mDownY) > DRAG_GAP_PX
                        || Math.abs(moveX - mDownX) > DRAG_GAP_PX) {
                    moveView(moveX, moveY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStatus == STATUS_MOVING) {
                    float mUpX = event.getRawX();
                    float mUpY = event.getRawY();
                    // Pixels per second; positive means downward.
                    float yspeed = computeYVelocity();

                    // Exits on a downward fling of at least 1200 px/s, or a vertical travel of
                    // more than a quarter of the screen height in either direction, e.g. over 480
                    // px on a 1920 px screen; otherwise the video animates back.
                    if (yspeed >= 1200 || Math.abs(mUpY - mDownY) > ScreenUtils.getScreenHeight(this) / 4) {
                        exit();
                    } else {
                        resetReviewState(mUpX, mUpY);
                    }
                } else {
                    // A tap that was not a drag: with the controls hidden it shows them; with them
                    // shown, a tap inside closeBar's bounds exits.
                    int[] location = new int[2];
                    closeBar.getLocationInWindow(location);
                    int width = closeBar.getMeasuredWidth();
                    int height = closeBar.getMeasuredHeight();
                    if (!isShowControlBar) {
                        showControlBar();
                    } else {
                        if (event.getRawX() > location[0] && event.getRawX() < location[0] + width &&
                                event.getRawY() > location[1] && event.getRawY() < location[1] + height) {
                            exit();
                        }
                    }
                }
                break;

        }


        return super.onTouchEvent(event);
    }

    private void resetReviewState(float mUpX, float mUpY) {
        // Animates from the release point straight back to the down point, driving the axis that
        // moved so the line formula never divides by zero. Example: down (100,200), up (160,500):
        // at tempY 350, tempX = 150/300*60+100 = 130.
        currentStatus = STATUS_RESETTING;
        if (mUpY != mDownY) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mUpY, mDownY);
            valueAnimator.setDuration(BACK_DURATION);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float tempY = (float) animation.getAnimatedValue();
                    float tempX = (tempY - mDownY) / (mUpY - mDownY) * (mUpX - mDownX) + mDownX;
                    moveView(tempX, tempY);
                    // The last frame yields exactly the end value, which ends the reset and
                    // returns to STATUS_NORMAL.
                    if (tempY == mDownY) {
                        mDownY = 0;
                        mDownX = 0;

                        currentStatus = STATUS_NORMAL;
                    }
                }
            });
            valueAnimator.start();
        } else if (mUpX != mDownX) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mUpX, mDownX);
            valueAnimator.setDuration(BACK_DURATION);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float tempX = (float) animation.getAnimatedValue();
                    float tempY = (tempX - mDownX) / (mUpX - mDownX) * (mUpY - mDownY) + mDownY;
                    moveView(tempX, tempY);
                    if (tempX == mDownX) {
                        mDownY = 0;
                        mDownX = 0;
                        currentStatus = STATUS_NORMAL;
                    }
                }
            });
            valueAnimator.start();
        }
    }

    private void addIntoVelocity(MotionEvent event) {
        // Obtained on the first move of a gesture; computeYVelocity recycles it when a drag is
        // released.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void moveView(float tempX, float tempY) {
        // Dragging hides both bars; a later showControlBar makes them visible again.
        currentStatus = STATUS_MOVING;
        closeBar.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);

        float scrX = tempX - mDownX;
        float scrY = tempY - mDownY;
        float scale = 1;
        float alpha = 1;
        // Only a downward drag shrinks and fades: scale = 1 - dy/H and alpha = 1 - dy/(H/2). With
        // H = 2000 and dy = 500, scale is 0.75 and alpha 0.5; at dy = 1000 the background is fully
        // transparent. Upward and sideways moves only translate.
        if (scrY > 0) {
            // 手指移动的距离与屏幕高度的比值，比值越大，预览视频越小
            scale = 1 - Math.abs(scrY) / ScreenUtils.getScreenHeight(this);
            alpha = 1 - Math.abs(scrY) / (ScreenUtils.getScreenHeight(this) / 2);
        }
        ViewHelper.setTranslationX(videoSuf, scrX);
        ViewHelper.setTranslationY(videoSuf, scrY);
        scaleView(scale);
        rootLayout.setBackgroundColor(getBlackAlpha(alpha));
    }

    private void scaleView(float scale) {
        // Clamps to [0.3, 1]; a computed 0.1 becomes 0.3.
        float newScale = Math.min(Math.max(scale, MIN_SCALE_SIZE), 1);
        ViewHelper.setScaleX(videoSuf, newScale);
        ViewHelper.setScaleY(videoSuf, newScale);
    }

    private int getBlackAlpha(float alpha) {
        // Alpha is clamped to [0, 1] and scaled to 0–255 black, truncated: 0.5 gives 127.
        float tempA = 255 * Math.min(1, Math.max(0, alpha));
        return Color.argb((int) ((tempA)), 0, 0, 0);
    }

    private float computeYVelocity() {
        float yVelocity = 0;
        if (mVelocityTracker != null) {
            // 1000代表的是1000ms，这里要求每1000ms内所运动过的像素数
            mVelocityTracker.computeCurrentVelocity(1000);
            yVelocity = mVelocityTracker.getYVelocity();
            // Released here so the next gesture does not mix in this one's movement.
            releaseVelocity();
        }
        return yVelocity;
    }

    /**
     * 释放VelocityTracker。
     */
    private void releaseVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Set by exit() and checked in changeVideoSize, so a late size change does not resize the view
     * while finishing.
     */
    private boolean isActivityExit = false;

    private void exit() {
        // The flag is set first so no resize runs; the bars slide away and the background turns
        // transparent before finish().
        isActivityExit = true;
        hideControlBar();
        rootLayout.setBackgroundColor(getBlackAlpha(0f));
        finish();
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        super.finish();
    }
}
