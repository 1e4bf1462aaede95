/*
 * Builds a pattern lock screen entirely in code, driven by its intent extras: "close" picks one of
 * two modes, "gestureCode" is handed to IESSDK's unlock callback, and "path" names an optional
 * background image. onCreate lays out a prompt, a 300 dp pattern view and a fingerprint link,
 * attaches the pattern listener and registers a reset listener with GestureStore, which onDestroy
 * removes. Each onResume finishes and reports an unlock when GestureStore has no pattern.
 * Otherwise it restores lockout or remaining-attempt text, from this activity's preferences in
 * close mode or from NetworkUtil's counters in the other mode.
 */
package com.dravaria.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
    /**
     * Single toast reused by showToast; null until the first message.
     */
    Toast toast;
    boolean closeAfterDone;
    private TextView forgotView;
    TextView messageView;
    LockPatternView2 patternView;
    Animation shakeAnimation;
    int attemptCount = 0;
    CountDownTimer countDownTimer = null;
    Handler handler = new Handler();
    /**
     * Overwritten in onCreate by the "gestureCode" extra, which defaults to 0 when absent, so -1
     * is only seen before onCreate.
     */
    int gestureCode = -1;
    /**
     * Posted by onResume with a 10 ms delay when a lockout countdown still has seconds left.
     */
    Runnable countdownTask = new CountdownStarter(this);
    /**
     * Replaced in onCreate by the "path" extra, which is null when absent; every check uses
     * TextUtils.isEmpty, which accepts null.
     */
    String imagePath = "";
    private Bitmap background = null;
    int textColor = -14948370;
    int errorColor = -109988;
    /**
     * Registered with GestureStore in onCreate and unregistered in onDestroy.
     */
    private ResetLauncher callback = new ResetLauncher(this);
    private LinearLayout layout;
    /**
     * Clears the pattern view when run.
     */
    Runnable resetRunnable = new ClearPatternTask2(this);
    /**
     * Attached to patternView in onCreate, so it receives the view's start, detect and clear
     * events.
     */
    private PatternListener patternListener = new VerifyResultHandler(this);

    /**
     * Creates the toast once and afterwards only swaps its text, so a quick series of messages
     * updates one toast rather than building a new one each time.
     */
    static void showToast(LockActivity activity, CharSequence text) {
        if (activity.toast == null) {
            activity.toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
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
     * Converts dp to pixels, rounded to nearest: at density 2.75, 40 dp gives 110 + 0.5, cast to
     * 110; at density 2.75, 10 dp gives 27.5 + 0.5 = 28.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // "close" defaults to false, which selects the mode whose lockout state is read from
        // NetworkUtil instead of preferences.
        this.closeAfterDone = intent.getBooleanExtra("close", false);
        this.gestureCode = intent.getIntExtra("gestureCode", 0);
        this.imagePath = intent.getStringExtra("path");
        if (!TextUtils.isEmpty(this.imagePath)) {
            // decodeFile returns null when the file cannot be decoded, which leaves background
            // null and falls back to the plain color below.
            this.background = BitmapFactory.decodeFile(this.imagePath);
        }
        this.layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.layout.setLayoutParams(layoutParams);
        this.layout.setOrientation(LinearLayout.VERTICAL);
        if (this.background != null) {
            this.layout.setBackground(new BitmapDrawable(null, this.background));
        } else {
            this.layout.setBackgroundColor(-1052689);
        }
        this.messageView = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = dpToPx(this, 40.0f);
        layoutParams.rightMargin = dpToPx(this, 40.0f);
        layoutParams.topMargin = dpToPx(this, 100.0f);
        layoutParams.bottomMargin = dpToPx(this, 10.0f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.messageView.setTextSize(18.0f);
        // Tests imagePath, not background, so a path that fails to decode still gets textColor on
        // the plain background.
        if (TextUtils.isEmpty(this.imagePath)) {
            this.messageView.setTextColor(Color.BLACK);
        } else {
            this.messageView.setTextColor(this.textColor);
        }
        LocalizedText.getInstance();
        this.messageView.setText(LocalizedText.getDrawPatternPrompt());
        this.layout.addView(this.messageView, layoutParams);
        this.patternView = new LockPatternView2(this);
        // A fixed 300 dp square; the view's onMeasure receives an EXACTLY spec for it and keeps
        // that size.
        layoutParams = new LinearLayout.LayoutParams(dpToPx(this, 300.0f), dpToPx(this, 300.0f));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = dpToPx(this, 100.0f);
        layoutParams.leftMargin = dpToPx(this, 20.0f);
        layoutParams.rightMargin = dpToPx(this, 20.0f);
        this.layout.addView(this.patternView, layoutParams);
        // The view shakes 10px sideways, with 50 ms per leg, 5 repeats and reverse mode.
        // Together these move it back and forth.
        Animation translateAnimation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(50);
        translateAnimation.setRepeatCount(5);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        this.shakeAnimation = translateAnimation;
        this.forgotView = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = dpToPx(this, 10.0f);
        layoutParams.topMargin = dpToPx(this, 0.0f);
        layoutParams.bottomMargin = dpToPx(this, 10.0f);
        layoutParams.gravity = Gravity.RIGHT;
        this.forgotView.setTextSize(16.0f);
        this.forgotView.setTextColor(Color.parseColor("#ff1a98ff"));
        LocalizedText.getInstance();
        this.forgotView.setText(LocalizedText.getFingerprintUnlockedText());
        this.layout.addView(this.forgotView, layoutParams);
        this.forgotView.setClickable(true);
        // The fingerprint link is visible only when fingerprint unlock is enabled.
        if (NetworkUtil.isFingerprintEnabled()) {
            this.forgotView.setVisibility(View.VISIBLE);
        } else {
            this.forgotView.setVisibility(View.GONE);
        }
        this.forgotView.setOnClickListener(new HelpClickListener(this));
        setContentView(this.layout);
        // Tablets are locked to landscape and phones to portrait.
        if (NetworkUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.patternView.setOnPatternListener(this.patternListener);
        this.patternView.setHapticFeedback(true);
        // Paired with setResetListener(null) in onDestroy.
        GestureStore.setResetListener(this.callback);
    }

    protected void onStart() {
        super.onStart();
        // In close mode the fingerprint link is hidden even if onCreate showed it; onStart runs
        // after onCreate, so this setting wins.
        if (this.closeAfterDone) {
            this.forgotView.setVisibility(View.GONE);
        } else if (NetworkUtil.isFingerprintEnabled()) {
            // Otherwise, with fingerprint unlock enabled, every start of this screen opens
            // FingerprintActivity on top of it.
            Intent intent = new Intent(this, FingerprintActivity.class);
            // An existing FingerprintActivity is brought forward instead of a new one stacking up.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    protected void onResume() {
        // No stored pattern means nothing to unlock: the screen finishes and reports the unlock
        // with the intent's gestureCode, if a callback is registered.
        if (!GestureStore.isPatternSet()) {
            finish();
            if (IESSDK.getActionCallBack() != null) {
                IESSDK.getActionCallBack().onUnlocked(this.gestureCode);
            }
        } else if (this.closeAfterDone) {
            // Close mode reads its lockout state from this activity's own preferences, the same
            // keys onDestroy and resetCountdownState write.
            boolean ifCountDown = getPreferences(Context.MODE_PRIVATE).getBoolean("ifCountDown", false);
            int retryCount = getPreferences(Context.MODE_PRIVATE).getInt("retryCount", 0);
            if (ifCountDown) {
                // The null check keeps a second countdown from starting when onResume runs again
                // while one is active; the message is blanked for it.
                if (getPreferences(Context.MODE_PRIVATE).getInt("remianSecond", 0) > 0 && this.countDownTimer == null) {
                    this.messageView.setText("");
                    this.handler.postDelayed(this.countdownTask, 10);
                }
            } else if (retryCount <= 5 && retryCount > 0) {
                LocalizedText.getInstance();
                this.messageView.setText(LocalizedText.getIncorrectAttemptsPrefix() + (5 - retryCount) + LocalizedText.getTimesSuffix());
                this.messageView.setTextColor(this.errorColor);
            }
        } else {
            // The other mode reads NetworkUtil's static counters instead of preferences.
            int countdownSecond = NetworkUtil.getCountdownSecond();
            int checkedCount = NetworkUtil.getCheckedCount();
            if (countdownSecond > 0 && this.countDownTimer == null) {
                this.messageView.setText("");
                this.handler.postDelayed(this.countdownTask, 10);
            } else if (checkedCount < 5 && checkedCount > 0) {
                LocalizedText.getInstance();
                this.messageView.setText(LocalizedText.getIncorrectAttemptsPrefix() + (5 - checkedCount) + LocalizedText.getTimesSuffix());
                this.messageView.setTextColor(this.errorColor);
            }
        }
        super.onResume();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first BACK press in lock mode opens the home screen instead of closing this screen.
        // FLAG_ACTIVITY_NEW_TASK is needed when starting the home screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // In close mode BACK keeps its default handling.
            if (this.closeAfterDone) {
                return super.onKeyDown(keyCode, event);
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The finish time is written only while a countdown is flagged; commit writes it
        // synchronously.
        if (getPreferences(Context.MODE_PRIVATE).getBoolean("ifCountDown", false)) {
            getPreferences(Context.MODE_PRIVATE).edit().putLong("finishTime", System.currentTimeMillis()).commit();
        }
        // Stops an active countdown so it does not keep ticking after the activity is gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        GestureStore.setResetListener(null);
    }

    /**
     * Zeroes both lockout stores, the four preference keys and NetworkUtil's two counters, so
     * neither branch of onResume restores a countdown or attempt text afterwards.
     */
    static void resetCountdownState(LockActivity activity) {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ifCountDown", false).commit();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("retryCount", 0).commit();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("remianSecond", 0).commit();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putLong("finishTime", 0L).commit();
        NetworkUtil.setCountdownSecond(0);
        NetworkUtil.setCheckedCount(0);
    }
}
