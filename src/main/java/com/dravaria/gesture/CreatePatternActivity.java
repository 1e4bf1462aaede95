/*
 * Screen for setting a gesture pattern, built entirely in code from a prompt, a 300 dp pattern
 * grid and a two-button row. An int stage selects what the screen shows and expects.
 * ActivityPatternListener, ConfirmClickListener and RetryClickListener read it and move it on
 * through updateStage: 7 (confirm old) or 1 (draw), then 3 (recorded), 4 (draw again) and 6 (ready
 * to save), with 2 and 5 as error states. Failures and the lockout countdown live in this
 * activity's private preferences, shared with LockoutStarter, LockoutTimer and ActivityResetter,
 * so they survive recreation.
 */
package com.dravaria.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;
import com.dravaria.net2.LocalizedText;

import java.util.List;

public class CreatePatternActivity extends Activity{

    private Toast toast;

    /**
     * Prompt line whose text and color are rewritten by every stage change, every failure and
     * every countdown tick.
     */
    protected TextView messageView;

    LockPatternView2 patternView;

    Button confirmButton;

    Button cancelButton;

    private RelativeLayout rootLayout;

    /**
     * First accepted drawing, compared against in stages 4 and 5 and saved in stage 6. It is null
     * until stage 1 or 2 accepts a drawing.
     */
    protected List<Cell> chosenPattern = null;

    /**
     * Failure count mirrored from the retryCount preference, which is re-read on each failure.
     */
    int retryCount=0;

    /**
     * Created when the activity is constructed on the main thread, so lockoutTask posted here also
     * runs there.
     */
    Handler handler=new Handler();

    /**
     * Set by LockoutStarter. Null means no countdown is running in this instance, which onResume
     * checks before starting one.
     */
    CountDownTimer countDownTimer=null;

    /**
     * Current UI stage, 1 to 7. It is assigned only inside updateStage, so the views always match
     * it.
     */
    int stage = 1;

    /**
     * Text color used over a picture background. errorColor marks failures and countdown text.
     */
    int pathTextColor = 0xff1be7ee;
    int errorColor = 0xfffe525c;

    /**
     * Optional background image path from the intent extra "path". When it is empty, the screen
     * uses the fixed plain colors.
     */
    String picturePath="";

    private Bitmap backgroundBitmap=null;

    /**
     * A single Toast is reused, so a new message replaces the text of the current toast instead of
     * queueing another one.
     */
    void showToast(CharSequence message) {
        if(toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
         } else {
            toast.setText(message);
         }
        toast.show();
    }

    /**
     * Registered with GestureStore at the end of onCreate, so clearing the pattern also resets
     * this screen's preferences.
     */
    private ActivityResetter resetCallback=new ActivityResetter(this);

    /**
     * One shared instance lets removeCallbacks cancel the single pending clear.
     */
    Runnable clearPatternTask = new ClearPatternTask(this);

    private PatternListener patternListener = new ActivityPatternListener(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent=getIntent();
        // The extra may be absent, which leaves picturePath null. TextUtils.isEmpty treats null
        // and empty alike.
        if(null!=intent)
            picturePath=intent.getStringExtra("path");
        if(!TextUtils.isEmpty(picturePath)){
            // decodeFile returns null when the file cannot be decoded, and the background then
            // falls back to the plain color below.
            backgroundBitmap= BitmapFactory.decodeFile(picturePath);
        }

        rootLayout=new RelativeLayout(this);
        LayoutParams rootLp=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLp);
        if(backgroundBitmap!=null){
            rootLayout.setBackground(new BitmapDrawable(null,backgroundBitmap));
        }else{
            rootLayout.setBackgroundColor(0xffefefef);
        }

        messageView=new TextView(this);
        LayoutParams lp11=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp11.leftMargin=dpToPx(this,40);
        lp11.rightMargin=dpToPx(this,40);
        lp11.topMargin=dpToPx(this,100);
        lp11.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(LocalizedText.getInstance().getDrawPatternPrompt());
        messageView.setTextSize(18);
        if(TextUtils.isEmpty(picturePath)){
            messageView.setTextColor(0xff000000);
        }else{
            messageView.setTextColor(pathTextColor);
        }
        rootLayout.addView(messageView,lp11);

        patternView=new LockPatternView2(this);
        LayoutParams lp =new LayoutParams(dpToPx(this,300),dpToPx(this,300));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.topMargin=dpToPx(this,10);
        lp.leftMargin=dpToPx(this,20);
        lp.rightMargin=dpToPx(this,20);
        rootLayout.addView(patternView,lp);

        LinearLayout linearLayout11=new LinearLayout(this);
        LayoutParams llp11=new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        llp11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llp11.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        linearLayout11.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton=new Button(this);
        LinearLayout.LayoutParams  buttonLayoutParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParam.gravity=Gravity.START;
        buttonLayoutParam.leftMargin=dpToPx(this,15);
        buttonLayoutParam.rightMargin=dpToPx(this,15);
        buttonLayoutParam.topMargin=dpToPx(this,15);
        buttonLayoutParam.bottomMargin=dpToPx(this,15);
        // Weight 1 on both buttons splits the row width evenly between them.
        buttonLayoutParam.weight=1;
        cancelButton.setLayoutParams(buttonLayoutParam);
        int backgroundColor = 0xff4a88ff;
        // Over a picture, the buttons get a translucent background instead of the solid one.
        if(!TextUtils.isEmpty(picturePath)){
            backgroundColor = 0x33ffffff;
        }
        cancelButton.setBackgroundColor(backgroundColor);
        cancelButton.setTextSize(18);
        cancelButton.setTextColor(0xffffffff);
        linearLayout11.addView(cancelButton,buttonLayoutParam);

        confirmButton=new Button(this);
        LinearLayout.LayoutParams  buttonLayoutParam1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParam1.gravity=Gravity.END;
        buttonLayoutParam1.leftMargin=dpToPx(this,15);
        buttonLayoutParam1.rightMargin=dpToPx(this,15);
        buttonLayoutParam1.topMargin=dpToPx(this,15);
        buttonLayoutParam1.bottomMargin=dpToPx(this,15);
        buttonLayoutParam1.weight=1;
        confirmButton.setLayoutParams(buttonLayoutParam1);
        confirmButton.setBackgroundColor(backgroundColor);
        confirmButton.setTextSize(18);
        confirmButton.setTextColor(0xffffffff);
        linearLayout11.addView(confirmButton,buttonLayoutParam1);
        rootLayout.addView(linearLayout11,llp11);

        setContentView(rootLayout);
        // Orientation is fixed by the tablet check: landscape on tablets, portrait otherwise.
        if(NetworkUtil.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Listeners are attached only after all views exist, because they reach into the
        // activity's view fields.
        patternView.setOnPatternListener(patternListener);
        patternView.setHapticFeedback(true);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton.setOnClickListener(new RetryClickListener(this));
        if (bundle == null) {
            // An existing pattern has to be confirmed before a new one can be drawn
            if (GestureStore.isPatternSet()) {
                updateStage(7);
            } else {
                updateStage(1);
            }
        } else {
            // After recreation, the saved pattern string is decoded and redrawn and the saved
            // stage is reapplied. A missing stage key gives 0, which updateStage's default case
            // leaves without texts.
            final String patternString = bundle.getString(
                    "chosenPattern");

            if (patternString != null) {
                chosenPattern = GestureStore.stringToPattern(patternString);
                patternView.setPattern(DisplayMode.Correct, chosenPattern);
            }
            updateStage(bundle.getInt("uiStage"));
        }
        GestureStore.setResetCallback(resetCallback);
    }

    private static int dpToPx(Context context, float dpValue){
        // Rounds to the nearest pixel. At density 2.0, 40 dp gives 40*2.0+0.5 = 80.5, truncated to
        // 80. At density 1.5, 15 dp gives 22.5+0.5 = 23.
        float scale=context.getResources().getDisplayMetrics().density;
        return  (int)(dpValue*scale+0.5f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pattern is saved as the plain index string rather than the hash, so onCreate can
        // decode and redraw it.
        outState.putInt("uiStage", stage);
        if (chosenPattern != null) {
            outState.putString("chosenPattern", GestureStore.patternToString(chosenPattern));
        }
        super.onSaveInstanceState(outState);
    }

    // Applies the texts, buttons and input state of the given stage.
    void updateStage(int stage) {
        IesLogger.log(" [CreateGesturePasswordActivity] updateStage stage = "+stage);
        this.stage = stage;
        // Every stage starts with enabled, visible buttons and the normal display mode; the cases
        // below override only what differs.
        this.confirmButton.setEnabled(true);
        this.cancelButton.setEnabled(true);
        this.patternView.setDisplayMode(DisplayMode.Correct);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.confirmButton.setVisibility(View.VISIBLE);
        switch (this.stage) {
            case 1:
                messageView.setText(LocalizedText.getInstance().getDrawPatternPrompt());
                cancelButton.setText(LocalizedText.getInstance().getCancelText());
                confirmButton.setText(LocalizedText.getInstance().getContinueText());
                // Continue stays off until a drawing of at least four cells is accepted.
                patternView.enableInput();
                confirmButton.setEnabled(false);
                patternView.clearPattern();
                break;

            case 2:
                messageView.setText(LocalizedText.getInstance().getConnectFourDotsMessage());
                cancelButton.setText(LocalizedText.getInstance().getCancelText());
                confirmButton.setText(LocalizedText.getInstance().getContinueText());
                patternView.enableInput();
                confirmButton.setEnabled(false);
                // Stages 2 and 5 show the rejected drawing in wrong mode, then clear it after
                // resetPatternDelayed's 1500 ms.
                patternView.setDisplayMode(DisplayMode.Wrong);
                resetPatternDelayed();
                break;
            case 3:
                messageView.setText(LocalizedText.getInstance().getPatternRecordedText());
                cancelButton.setText(LocalizedText.getInstance().getRetryText());
                confirmButton.setText(LocalizedText.getInstance().getContinueText());
                // Stages 3 and 6 freeze the grid, so the next step can only come from a button.
                patternView.disableInput();
                break;

            case 4:
                messageView.setText(LocalizedText.getInstance().getDrawPatternAgainPrompt());
                cancelButton.setText(LocalizedText.getInstance().getCancelText());
                confirmButton.setText(LocalizedText.getInstance().getOkText());
                patternView.enableInput();
                // OK stays off until a matching repeat reaches stage 6, where the common reset at
                // the top enables it.
                confirmButton.setEnabled(false);
                patternView.clearPattern();
                break;

            case 5:
                messageView.setText(LocalizedText.getInstance().getPatternMismatchText());
                cancelButton.setText(LocalizedText.getInstance().getCancelText());
                confirmButton.setText(LocalizedText.getInstance().getContinueText());
                patternView.enableInput();
                confirmButton.setEnabled(false);
                patternView.setDisplayMode(DisplayMode.Wrong);
                resetPatternDelayed();
                break;

            case 6:
                messageView.setText(LocalizedText.getInstance().getSavePatternText());
                cancelButton.setText(LocalizedText.getInstance().getCancelText());
                confirmButton.setText(LocalizedText.getInstance().getOkText());
                patternView.disableInput();
                break;

            case 7:
                messageView.setText(LocalizedText.getInstance().getEnterOldPatternText());
                cancelButton.setText(LocalizedText.getInstance().getCancelText());
                confirmButton.setText(LocalizedText.getInstance().getOkText());
                patternView.enableInput();
                // Stage 7 hides both buttons, so drawing the old pattern is the only step offered.
                cancelButton.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    final void resetPatternDelayed() {
        // Removing first keeps a single clear pending, so repeated errors restart the 1500 ms wait
        // instead of stacking clears.
        patternView.removeCallbacks(clearPatternTask);
        patternView.postDelayed(clearPatternTask, 1500);
    }


    @Override
    protected void onDestroy() {
        // While a countdown runs, the exit time is recorded so LockoutStarter can subtract the
        // time spent away.
        if(getPreferences(MODE_PRIVATE).getBoolean("ifCountDown", false)){
            long finishTimer=System.currentTimeMillis();
            getPreferences(MODE_PRIVATE).edit().putLong("finishTime", finishTimer).commit();
        }

        if(null!=countDownTimer){
            // Cancelling stops further ticks from writing to this instance's views and
            // preferences.
            countDownTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // A countdown left running restarts through lockoutTask after 10 ms, and lockoutTask reads
        // the stored remainder and finish time. The null check prevents starting a second timer
        // while one is live.
        if(getPreferences(MODE_PRIVATE).getBoolean("ifCountDown", false)){
            int remainSecond=getPreferences(MODE_PRIVATE).getInt("remianSecond", 0);
            if(remainSecond>0&&null==countDownTimer){
                messageView.setText("");
                handler.postDelayed(lockoutTask,10);
            }

        }else{
            int count=getPreferences(MODE_PRIVATE).getInt("retryCount", 0);
            // Otherwise earlier failures are shown: a stored count of 2 displays 5 - 2 = 3
            // attempts left. A count of zero or above five leaves the message as it is.
            if(count<=5 && count>0){
                messageView.setText(LocalizedText.getInstance().getIncorrectAttemptsPrefix()
                        +(5-count)
                        +LocalizedText.getInstance().getTimesSuffix());
                messageView.setTextColor(errorColor);
            }
        }

        super.onResume();
    }

    /**
     * Posted by the fifth failure and by onResume to start or resume the lockout.
     */
    Runnable lockoutTask=new LockoutStarter(this);
}
