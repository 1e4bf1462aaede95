package com.dravaria.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaria.IESSDK;
import com.dravaria.NetworkUtil;
import com.dravaria.fingerprint.FingerprintActivity;
import com.dravaria.net2.LocalizedText;

public class LockActivity extends Activity {
    Toast toast;
    boolean closeAfterDone;
    private TextView forgotView;
    TextView messageView;
    LockPatternView2 patternView;
    Animation shakeAnimation;
    int attemptCount = 0;
    CountDownTimer countDownTimer = null;
    Handler handler = new Handler();
    int gestureCode = -1;
    Runnable countdownTask = new CountdownStarter(this);
    String imagePath = "";
    private Bitmap background = null;
    int textColor = -14948370;
    int errorColor = -109988;
    private ResetLauncher callback = new ResetLauncher(this);
    private LinearLayout layout;
    Runnable resetRunnable = new ClearPatternTask2(this);
    private PatternListener patternListener = new VerifyResultHandler(this);

    /**
     * A single Toast is reused, so new text replaces the message on screen instead of queueing
     * behind it.
     */
    static void showToast(LockActivity activity, CharSequence text) {
        if (activity.toast == null) {
            activity.toast = Toast.makeText(activity, text, 0);
        } else {
            activity.toast.setText(text);
        }
        activity.toast.show();
    }

    /**
     * The stored pattern was cleared: the drawn pattern and the lockout countdown are reset.
     */
    void resetPatternView() {
        resetCountdownState(this);
        this.patternView.clearPattern();
    }

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, density 2.625 and 10dp give 26.25,
     * which becomes 26.
     */
    private static int dpToPx(Context context, float f) {
        return (int) ((context.getResources().getDisplayMetrics().density * f) + 0.5f);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is FEATURE_NO_TITLE. It must be requested before setContentView.
        requestWindowFeature(1);
        Intent intent = getIntent();
        this.closeAfterDone = intent.getBooleanExtra("close", false);
        this.gestureCode = intent.getIntExtra("gestureCode", 0);
        this.imagePath = intent.getStringExtra("path");
        String str = this.imagePath;
        if (!TextUtils.isEmpty(str)) {
            this.background = BitmapFactory.decodeFile(str);
        }
        this.layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.layout.setLayoutParams(layoutParams);
        this.layout.setOrientation(1);
        // decodeFile returns null for an unreadable file, so the solid color is the fallback.
        if (this.background != null) {
            this.layout.setBackground(new BitmapDrawable(null, this.background));
        } else {
            this.layout.setBackgroundColor(-1052689);
        }
        this.messageView = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.leftMargin = dpToPx(this, 40.0f);
        layoutParams.rightMargin = dpToPx(this, 40.0f);
        layoutParams.topMargin = dpToPx(this, 100.0f);
        layoutParams.bottomMargin = dpToPx(this, 10.0f);
        layoutParams.gravity = 1;
        this.messageView.setGravity(1);
        this.messageView.setTextSize(18.0f);
        // Black text is used on the plain background. textColor is used over a chosen image.
        if (TextUtils.isEmpty(str)) {
            this.messageView.setTextColor(-16777216);
        } else {
            this.messageView.setTextColor(this.textColor);
        }
        TextView textView = this.messageView;
        LocalizedText.getInstance();
        textView.setText(LocalizedText.getDrawPatternPrompt());
        this.layout.addView(this.messageView, layoutParams);
        this.patternView = new LockPatternView2(this);
        // The grid is a fixed 300dp square, so each cell is 100dp minus any padding.
        layoutParams = new LinearLayout.LayoutParams(dpToPx(this, 300.0f), dpToPx(this, 300.0f));
        layoutParams.gravity = 1;
        layoutParams.topMargin = dpToPx(this, 100.0f);
        layoutParams.leftMargin = dpToPx(this, 20.0f);
        layoutParams.rightMargin = dpToPx(this, 20.0f);
        this.layout.addView(this.patternView, layoutParams);
        // The view shakes 10px sideways, with 50 ms per leg, 5 repeats and reverse mode (2).
        // Together these move it back and forth.
        Animation translateAnimation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(50);
        translateAnimation.setRepeatCount(5);
        translateAnimation.setRepeatMode(2);
        this.shakeAnimation = translateAnimation;
        this.forgotView = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = dpToPx(this, 10.0f);
        layoutParams.topMargin = dpToPx(this, 0.0f);
        layoutParams.bottomMargin = dpToPx(this, 10.0f);
        layoutParams.gravity = 5;
        this.forgotView.setTextSize(16.0f);
        this.forgotView.setTextColor(Color.parseColor("#ff1a98ff"));
        textView = this.forgotView;
        LocalizedText.getInstance();
        textView.setText(LocalizedText.getFingerprintUnlockedText());
        this.layout.addView(this.forgotView, layoutParams);
        this.forgotView.setClickable(true);
        // The fingerprint link is VISIBLE (0) only when fingerprint unlock is enabled. Otherwise
        // it is GONE (8).
        if (NetworkUtil.isFingerprintEnabled()) {
            this.forgotView.setVisibility(0);
        } else {
            this.forgotView.setVisibility(8);
        }
        this.forgotView.setOnClickListener(new HelpClickListener(this));
        setContentView(this.layout);
        // Tablets are locked to landscape (0) and phones to portrait (1).
        if (NetworkUtil.isTablet(this)) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        this.patternView.setOnPatternListener(this.patternListener);
        this.patternView.setHapticFeedback(true);
        GestureStore.setResetListener(this.callback);
    }

    protected void onStart() {
        super.onStart();
        if (this.closeAfterDone) {
            this.forgotView.setVisibility(8);
        } else if (NetworkUtil.isFingerprintEnabled()) {
            Intent intent = new Intent(this, FingerprintActivity.class);
            // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing FingerprintActivity is
            // brought forward instead of a new one stacking up.
            intent.addFlags(131072);
            startActivity(intent);
        }
    }

    protected void onResume() {
        // With no stored pattern there is nothing to verify, so the screen closes.
        if (!GestureStore.isPatternSet()) {
            finish();
            if (IESSDK.getActionCallBack() != null) {
                IESSDK.getActionCallBack().onUnlocked(this.gestureCode);
            }
        } else if (this.closeAfterDone) {
            // In close mode the lockout state comes from this activity's private preferences. In
            // the other mode it comes from NetworkUtil.
            boolean z = getPreferences(0).getBoolean("ifCountDown", false);
            int i = getPreferences(0).getInt("retryCount", 0);
            if (z) {
                // A countdown is started only when no timer exists, so repeated resumes do not run
                // two timers.
                if (getPreferences(0).getInt("remianSecond", 0) > 0 && this.countDownTimer == null) {
                    this.messageView.setText("");
                    this.handler.postDelayed(this.countdownTask, 10);
                }
            } else if (i <= 5 && i > 0) {
                TextView textView = this.messageView;
                LocalizedText.getInstance();
                StringBuilder append = new StringBuilder().append(String.valueOf(LocalizedText.getIncorrectAttemptsPrefix()));
                LocalizedText.getInstance();
                textView.setText(append.append(5 - i).append(LocalizedText.getTimesSuffix()).toString());
                this.messageView.setTextColor(this.errorColor);
            }
        } else {
            int countdownSecond = NetworkUtil.getCountdownSecond();
            int checkedCount = NetworkUtil.getCheckedCount();
            if (countdownSecond > 0 && this.countDownTimer == null) {
                this.messageView.setText("");
                this.handler.postDelayed(this.countdownTask, 10);
            } else if (checkedCount < 5 && checkedCount > 0) {
                TextView textView2 = this.messageView;
                LocalizedText.getInstance();
                StringBuilder append2 = new StringBuilder().append(String.valueOf(LocalizedText.getIncorrectAttemptsPrefix()));
                LocalizedText.getInstance();
                textView2.setText(append2.append(5 - checkedCount).append(LocalizedText.getTimesSuffix()).toString());
                this.messageView.setTextColor(this.errorColor);
            }
        }
        super.onResume();
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // A first BACK press (4) in lock mode opens the home screen instead of closing this
        // screen. 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed when starting the home
        // screen.
        if (i == 4 && keyEvent.getRepeatCount() == 0) {
            if (this.closeAfterDone) {
                return super.onKeyDown(i, keyEvent);
            }
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(268435456);
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The wall-clock time of leaving is stored only while a countdown is active.
        if (getPreferences(0).getBoolean("ifCountDown", false)) {
            long currentTimeMillis = System.currentTimeMillis();
            getPreferences(0).edit().putLong("finishTime", currentTimeMillis).commit();
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        GestureStore.setResetListener(null);
    }

    /**
     * Clears all four countdown keys and the NetworkUtil counters together. The key names,
     * spelling included, must match the ones read in onResume and onDestroy.
     */
    static void resetCountdownState(LockActivity activity) {
        activity.getPreferences(0).edit().putBoolean("ifCountDown", false).commit();
        activity.getPreferences(0).edit().putInt("retryCount", 0).commit();
        activity.getPreferences(0).edit().putInt("remianSecond", 0).commit();
        activity.getPreferences(0).edit().putLong("finishTime", 0L).commit();
        NetworkUtil.setCountdownSecond(0);
        NetworkUtil.setCheckedCount(0);
    }
}
