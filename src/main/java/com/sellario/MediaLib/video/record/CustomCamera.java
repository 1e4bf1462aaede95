/*
 * Builds and launches the recording screen for a result. from(...) keeps an Activity or Fragment
 * weakly, the chained setters fill the save directory, mode and time limit, and forResult passes
 * them as extras to RecordVideoActivity. The static obtain methods read back the extras that
 * activity puts in its result Intent, so their keys must match the ones it uses.
 */
package com.sellario.MediaLib.video.record;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.sellario.MediaLib.video.record.activity.RecordVideoActivity;

import java.lang.ref.WeakReference;

/**
 * 拍照或者录制视频
 */
public class CustomCamera {

    public static final String IMAGE_PATH = "Image_Path";

    public static final String VIDEO_PATH = "Video_Path";

    public static final String ERROR_MSG = "Error_Msg";

    /**
     * Mode codes sent as the "Mode" extra; RecordVideoActivity falls back to 258 when none
     * arrives.
     */
    private static int CAPTURE_ONLY = 257;

    private static int RECORD_VIDEO_ONLY = 258;

    private static int BOTH = 259;

    /**
     * Weak references keep this builder from holding the screen alive; if the activity has been
     * collected, forResult returns without launching anything.
     */
    private final WeakReference<Activity> mContext;
    private final WeakReference<Fragment> mFragment;

    private String saveDir = "";

    private int mode = RECORD_VIDEO_ONLY;

    /**
     * Milliseconds; the default 16000 equals what setRecordMaxDuration(15000) would store.
     */
    private int maxDuration = 10 * 1000 + 6000;//最大的录制时间，默认16秒

    private CustomCamera(Activity activity) {
        this(activity, null);
    }

    private CustomCamera(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    private CustomCamera(Activity activity, Fragment fragment) {
        mContext = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    public static CustomCamera from(Activity activity) {

        return new CustomCamera(activity);
    }

    public static CustomCamera from(Fragment fragment) {

        return new CustomCamera(fragment);
    }

    @Nullable
    private Activity getActivity() {
        Activity activity = mContext.get();
        return activity;
    }

    @Nullable
    private Fragment getFragment() {
        return mFragment != null ? mFragment.get() : null;
    }

    public CustomCamera setSaveDir(String saveDir) {
        this.saveDir = saveDir;

        return this;
    }

    public CustomCamera setRecordMaxDuration(int maxDuration) {
        // Adds one second to the requested limit, e.g. 10000 becomes 11000.
        this.maxDuration = maxDuration + 1000;

        return this;
    }

    public CustomCamera asOfCapture() {
        this.mode = CAPTURE_ONLY;

        return this;
    }
    public CustomCamera asOfRecordVideo() {
        this.mode = RECORD_VIDEO_ONLY;

        return this;
    }

    public CustomCamera asBoth() {
        this.mode = BOTH;

        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, RecordVideoActivity.class);
        intent.putExtra("SaveDir", saveDir);
        intent.putExtra("Mode", mode);
        intent.putExtra("Max_duration", maxDuration);

        Fragment fragment = getFragment();
        // When built from a fragment, the result goes to that fragment's onActivityResult instead
        // of the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static String obtainCapturePathResult(Intent data) {

        // Null when the result holds no image path, for instance after a recording or an error.
        return data.getStringExtra(IMAGE_PATH);
    }

    public static String obtainVideoPathResult(Intent data) {

        return data.getStringExtra(VIDEO_PATH);
    }

    public static String obtainErrorMsg(Intent data) {

        return data.getStringExtra(ERROR_MSG);
    }
}
