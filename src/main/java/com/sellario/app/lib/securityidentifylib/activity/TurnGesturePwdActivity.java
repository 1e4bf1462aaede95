/*
 * Screen that turns the gesture password on or off once the user proves they know it. The current
 * enabled flag is read at start. A drawing that LockPatternUtils.checkPattern reports as 1 stores
 * the opposite flag and finishes. Wrong drawings of four or more cells count toward a limit of
 * five. Once five is reached, lockoutTask disables the view for a 30-second countdown, then
 * re-enables it and resets the count. Shorter drawings only show a toast. Failures that do not
 * trigger the lockout are cleared after two seconds by clearPatternTask.
 */
package com.sellario.app.lib.securityidentifylib.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.app.lib.securityidentifylib.R;
import com.sellario.app.lib.securityidentifylib.config.GesturePwdParams;
import com.sellario.app.lib.securityidentifylib.utils.LockPatternUtils;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.app.lib.securityidentifylib.view.LockPatternView;

import java.util.List;

public class TurnGesturePwdActivity extends SecurityBaseActivity implements View.OnClickListener{

	private Context context;
	
	private RelativeLayout titleBar;
	private ImageView backIcon;
	private TextView titleText;
	
	private TextView headerText;
	private LockPatternView lockPatternView;
	private Toast toast;
	
    /**
     * Read once in initPatternView; a successful check writes its negation.
     */
    private boolean gestureEnabled;
    
    private final String tag = "TurnGesturePwdActivity";
	
    // Animations
    private Animation shakeAnimation;

    /**
     * Counts only wrong drawings of at least four cells, and is reset only when the lockout
     * countdown finishes.
     */
    private int errorCount = 0;
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer = null;
    
    /**
     * Created while the activity is constructed on the main thread, so lockoutTask runs on the
     * main thread and can touch views.
     */
    private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		overridePendingTransition(R.anim.activity_entrance_anim, R.anim.activity_exist_anim);
		setContentView(R.layout.turn_gesturepwd);
		
		initViews();
		initPatternView();
		
		setBackClickListener();
	}

	private void initViews(){
		
		titleBar = (RelativeLayout)findViewById(R.id.titleBar);
		backIcon = (ImageView)findViewById(R.id.back_icon);
		titleText = (TextView)findViewById(R.id.titleTv);
		
		headerText = (TextView) findViewById(R.id.mHeaderText);
		lockPatternView = (LockPatternView) findViewById(R.id.mLockPatternView);
	}
	
	private void initPatternView(){
		
		applyThemeParams();
		
		// Read before the listener is attached, so the first detected pattern already sees the
		// stored state.
		gestureEnabled = SecurityIdentifySp.isGesturePwdEnabled(context);
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternView.setTactileFeedbackEnabled(true);
		
		// Load animations
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
	}
	
	private void applyThemeParams(){
		if (GesturePwdParams.backIconBgRes != -1) {
			backIcon.setBackgroundResource(GesturePwdParams.backIconBgRes);
		}
		if (GesturePwdParams.backIconBgDrawable != null) {
			backIcon.setBackground(GesturePwdParams.backIconBgDrawable);
		}
		
		if (GesturePwdParams.titleBarBgColor != -1) {
			titleBar.setBackgroundColor(GesturePwdParams.titleBarBgColor);
		}
		if (GesturePwdParams.titleBarBgRes != -1) {
			titleBar.setBackgroundResource(GesturePwdParams.titleBarBgRes);
		}
		if (GesturePwdParams.titleBarBgDrawable != null) {
			titleBar.setBackground(GesturePwdParams.titleBarBgDrawable);
		}
		
		if (GesturePwdParams.turnTitleRes != -1) {
			titleText.setText(GesturePwdParams.turnTitleRes);
		}
		if (!TextUtils.isEmpty(GesturePwdParams.turnTitleText)) {
			titleText.setText(GesturePwdParams.turnTitleText);
		}
		if (GesturePwdParams.titleTextColor != -1) {
			titleText.setTextColor(GesturePwdParams.titleTextColor);
		}
		if (!TextUtils.isEmpty(GesturePwdParams.titleTextColorString)) {
			int color = Color.parseColor(GesturePwdParams.titleTextColorString);
			titleText.setTextColor(color);
		}
		if (GesturePwdParams.titleTextSize != -1) {
			titleText.setTextSize(GesturePwdParams.titleTextSize);
		}
	}
	
	private void setBackClickListener(){
		backIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.back_icon) {

			lockPatternView.clearPattern();
			finish();
		}
	}

	@Override
	public void onResume() {  
        super.onResume();
    }
	
	/**
	 * The pattern listener that responds according to user choice
	 */
	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternStart() {
			// Cancels a pending delayed clear so it cannot erase the pattern now being drawn.
			lockPatternView.removeCallbacks(clearPatternTask);
			resetHint();
		}

		@Override
		public void onPatternCleared() {
			lockPatternView.removeCallbacks(clearPatternTask);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {

			// A null pattern is ignored without counting as an error.
			if (null == pattern) {
				return;
			}

			// 1: the pattern matches the saved gesture password
			if (LockPatternUtils.checkPattern(context, pattern) == 1) {

				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				
				showToast("手势密码认证成功");
				// For example, if the password was enabled, this stores false and turns the
				// gesture password off.
				SecurityIdentifySp.setGesturePwdEnabled(context, !gestureEnabled);
				finish();
				
			} else {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

				if (pattern.size() >= 4) {
					errorCount ++;
					// Worked example: after the third wrong drawing, retry is 2 and the header
					// shows two attempts left. After the fifth, retry is 0, so a lockout toast is
					// shown instead. Any negative value skips the hint entirely.
					int retry = 5 - errorCount;
					if (retry >= 0) {
						if (retry == 0) {
							showToast("您已5次输错密码，请30秒后再试");
							headerText.setText("");
						} else {
							headerText.setText("密码错误，还可以再输入" + retry + "次");
						}
						headerText.setTextColor(Color.RED);
						headerText.startAnimation(shakeAnimation);
					}
				} else {
					showToast("输入长度不够，请重试");
				}

				// Checked after every failure, including short drawings, so the lockout starts on
				// the same drawing that brings errorCount to five.
				if (errorCount >= 5) {
					// 30000毫秒(30秒)
					handler.post(lockoutTask);
				} else {
					// Clears the wrong drawing 2000 ms later, unless onPatternStart or
					// onPatternCleared cancels it first.
					lockPatternView.postDelayed(clearPatternTask, 2000);
				}
			}
		}
		
		private void resetHint() {
		}
	};

	private Runnable clearPatternTask = new Runnable() {
		public void run() {
			lockPatternView.clearPattern();
		}
	};
	
	private void showToast(CharSequence message) {
	    
	    if (null == toast) {
	        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	    } else {
	        toast.setText(message);
	    }
	    
	    toast.show();
	    
	}

	Runnable lockoutTask = new Runnable() {
        public void run() {

            // The lock pattern view to be disabled
            lockPatternView.clearPattern();
            // While disabled, the view accepts no drawings until onFinish re-enables it.
            lockPatternView.setEnabled(false);

            // Runs for 30001 ms, ticking every 1000 ms.
            countDownTimer = new CountDownTimer(30001, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The first tick comes at about 30001 ms left, so 30001 / 1000 - 1 = 29
                    // seconds is shown. Once under two seconds remain, the value is at most 0, and
                    // the prompt and its default color are restored.
                    if ((int) (millisUntilFinished / 1000) - 1 > 0) {
                        headerText.setText((int) ((millisUntilFinished / 1000)) - 1 + " 秒后重试");
                    } else {
                        headerText.setText("请绘制手势密码");
                        headerText.setTextColor(Color.parseColor("#b3000000"));
                    }
                }

                @Override
                public void onFinish() {
                    lockPatternView.setEnabled(true);
                    // Resetting the count gives the user five fresh attempts.
                    errorCount = 0;
                }
            }.start();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks from updating headerText after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    
    @Override  
    public void finish() {  
        super.finish();  
        // Applies the same transition on every exit path, including the back icon and a successful
        // check.
        overridePendingTransition(R.anim.activity_entrance_anim, R.anim.activity_exist_anim);  
    } 
}
