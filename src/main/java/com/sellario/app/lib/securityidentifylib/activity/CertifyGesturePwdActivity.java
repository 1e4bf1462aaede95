/*
 * Shows a lock-pattern screen that checks the user's gesture password and reports the outcome
 * through GesturePwdParams.gesturePwdCallback. onCreate finds the views, then initState sets the
 * logo and pattern listener and decides whether to offer fingerprint unlock, then
 * bindClickListeners wires the clicks. A drawn pattern goes to LockPatternUtils.checkPattern; a
 * match, or a successful fingerprint dialog, calls onVerifySuccess and finishes. A wrong pattern
 * of at least four cells counts toward a five-strike lockout that disables drawing for about
 * thirty seconds, while back and "forget password" are left to the callback.
 */
package com.sellario.app.lib.securityidentifylib.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.app.lib.securityidentifylib.R;
import com.sellario.app.lib.securityidentifylib.callback.IFingerPrintAuthenCallback;
import com.sellario.app.lib.securityidentifylib.config.FingerPrintParams;
import com.sellario.app.lib.securityidentifylib.config.GesturePwdParams;
import com.sellario.app.lib.securityidentifylib.constant.SecurityConstant;
import com.sellario.app.lib.securityidentifylib.utils.BaseSpUtils;
import com.sellario.app.lib.securityidentifylib.utils.LockPatternUtils;
import com.sellario.app.lib.securityidentifylib.view.FingerprintAuthenticateDialog;
import com.sellario.app.lib.securityidentifylib.view.LockPatternView;

import java.util.List;

/**
 * 此类用于：验证手势密码
 */
public class CertifyGesturePwdActivity extends SecurityBaseActivity {
    private final String tag = CertifyGesturePwdActivity.class.getSimpleName();
    private Context context;
    private LockPatternView lockPatternView;
    private ImageView appLogo; //应用图标
    private TextView headerText; //顶部提示文字
    /**
     * Counts only wrong patterns of four or more cells; it is reset to 0 only when the lockout
     * timer finishes.
     */
    private int failCount = 0;
    private Toast toast;
    private CountDownTimer countDownTimer = null;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private Animation shakeAnim;

    private RelativeLayout fingerPrintUnlockLayout; // 指纹认证布局
    private TextView forgetPwdText; //忘记了手势密码？
    /**
     * Read from the SP key FINGER_AUTHENTICATE_SP with default -1; only 503 enables the
     * fingerprint option.
     */
    private int fingerAuthState; //当前状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_entrance_anim, R.anim.activity_exist_anim);
        setContentView(R.layout.certify_gesturepwd);
        context = this;

        // initViews must run first because initState and bindClickListeners use the views it looks
        // up.
        initViews();

        initState();

        bindClickListeners();
    }

    private void initViews() {
        appLogo = (ImageView) findViewById(R.id.appLogoImg);
        headerText = (TextView) findViewById(R.id.mHeaderText);
        lockPatternView = (LockPatternView) findViewById(R.id.mLockPatternView);
        forgetPwdText = (TextView) findViewById(R.id.forgetPwdTv);
        fingerPrintUnlockLayout = (RelativeLayout) findViewById(R.id.fingerPrintUnLockRy);
    }

    private void initState() {
        updateLogo();
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
       //根据开关和SP，决定当前是否显示指纹登录。
        fingerAuthState =   BaseSpUtils.getInt(this, "FINGER_AUTHENTICATE_SP", -1);
        if (SecurityConstant.fingerprintEnabled && fingerAuthState ==503){
            fingerPrintUnlockLayout.setVisibility(View.VISIBLE);
        }else {
            fingerPrintUnlockLayout.setVisibility(View.GONE);
        }
    }


    private void updateLogo() {
        // lineWidth is applied as a background resource id unless it is -1; a non-null
        // iconDrawable is set afterwards and so replaces it.
        if (GesturePwdParams.lineWidth != -1){
            appLogo.setBackgroundResource(GesturePwdParams.lineWidth);
        }
        if (GesturePwdParams.iconDrawable != null){
            appLogo.setBackground(GesturePwdParams.iconDrawable);
        }
    }

    private void bindClickListeners() {
        forgetPwdText.setOnClickListener(forgetPwdClickListener);
        fingerPrintUnlockLayout.setOnClickListener(fingerPrintClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running lockout countdown so its ticks no longer update views of a destroyed
        // screen.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }


    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels a pending delayed clear so that a new drawing, begun within 2 s of a
            // failure, is not wiped partway through.
            lockPatternView.removeCallbacks(clearPatternRunnable);
            clearState();
        }

        private void clearState() {
        }

        @Override
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }
            // Only a return value of 1 counts as a match. Every path through this listener uses
            // GesturePwdParams.gesturePwdCallback, so it must be set before launch.
            if (LockPatternUtils.checkPattern(context, pattern) == 1) {
                // 通过手势密码
                GesturePwdParams.gesturePwdCallback.onVerifySuccess();
                finish();
            } else {
                //手势密码错误
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // For example, the first counted failure gives remain = 4 and shows "还可以再输入4次";
                // the fifth gives remain = 0, shows the 30-second toast and empties the header.
                // Patterns shorter than four cells get only a toast and do not count.
                if (pattern.size() >= 4) {
                    failCount++;
                    int remain = 5 - failCount;
                    if (remain >= 0) {
                        if (remain == 0) {
                            showToast("您已5次输错密码，请30秒后再试");
                            headerText.setText("");
                        } else {
                            headerText.setText("密码错误，还可以再输入" + remain + "次");
                        }
                        headerText.setTextColor(Color.RED);
                        headerText.startAnimation(shakeAnim);
                    }
                } else {
                    showToast("输入长度不够，请重试");
                }
                // On the fifth failure the lockout replaces the usual delayed clear.
                if (failCount >= 5) {
                    handler.post(lockoutRunnable);
                } else {
                    // The 2000 ms delay keeps the wrong pattern visible in Wrong mode before it is
                    // cleared.
                    lockPatternView.postDelayed(clearPatternRunnable, 2000L);
                }
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
    };

    /**
     * 密码错误后清除手势图案
     */
    private Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };
    /**
     * 监听：忘记手势密码  监听
     */

    private View.OnClickListener forgetPwdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GesturePwdParams.gesturePwdCallback.onForgetPassword(context);
        }
    };

    /**
     * 监听：指纹登录
     */

    private View.OnClickListener fingerPrintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replaces the shared FingerPrintParams.callback with one that, on success, dismisses
            // the dialog, reports verification and closes this screen; failure, error and help
            // events do nothing here.
            FingerPrintParams.callback = new IFingerPrintAuthenCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result, FingerprintAuthenticateDialog dialogFragment) {
                    dialogFragment.dismiss();
                    GesturePwdParams.gesturePwdCallback.onVerifySuccess();
                    finish();
                }

                @Override
                public void onAuthenticationFailed() {
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                }
            };
            new FingerprintAuthenticateDialog().show(getSupportFragmentManager(), "fingerprint");
        }
    };

    /**
     * 连续输错后锁定，倒计时结束前禁止绘制
     */
    Runnable lockoutRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
            lockPatternView.setEnabled(false);
            // Worked example: the first tick arrives near 30001 ms remaining, so 30001/1000 − 1 =
            // 29 and "29 秒后重试" is shown. Once fewer than 2000 ms remain, the value is 0 and the
            // prompt and its grey color return. Drawing is re-enabled and failCount reset only in
            // onFinish.
            countDownTimer = new CountDownTimer(30001L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsCountDown = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsCountDown > 0) {
                        headerText.setText(secondsCountDown + " 秒后重试");
                    } else {
                        headerText.setText("请绘制手势密码");
                        headerText.setTextColor(Color.parseColor("#b3000000"));
                    }
                }

                @Override
                public void onFinish() {
                    lockPatternView.setEnabled(true);
                    failCount = 0;
                }
            }.start();
        }
    };


    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here. Closing is left to
        // onClose.
        GesturePwdParams.gesturePwdCallback.onClose(context);
    }

    private void showToast(CharSequence message) {
        // One Toast is created and centered on first use, then reused with new text, so a new
        // message replaces the one on screen.
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_entrance_anim, R.anim.activity_exist_anim);
    }



}
