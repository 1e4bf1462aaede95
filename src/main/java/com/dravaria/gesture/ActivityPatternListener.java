/*
 * Drives the pattern-creation screen from the pattern view's callbacks. Each finished drawing is
 * routed by the activity's current stage: it either confirms the old pattern, records a new one or
 * compares a repeat, and the result is applied through updateStage. Delayed clears are cancelled
 * whenever a drawing starts or the pattern is cleared. Failed old-pattern checks add to a retry
 * count kept in the activity's private preferences, and the fifth failure hands control to the
 * lockout countdown.
 */
package com.dravaria.gesture;

import android.content.Context;
import android.text.TextUtils;

import com.dravaria.IesLogger;
import com.dravaria.net2.LocalizedText;

import java.util.ArrayList;
import java.util.List;

final class ActivityPatternListener implements PatternListener {
    private CreatePatternActivity activity;

    ActivityPatternListener(CreatePatternActivity a) {
        this.activity = a;
    }
    @Override
    public final void onPatternCleared() {
        // Both buttons stay disabled until the next updateStage call turns them back on. The text
        // color depends on whether a picture background is in use.
        activity.patternView.removeCallbacks(activity.clearPatternTask);
        activity.messageView.setText(LocalizedText.getInstance().getLiftFingerText());
        if(TextUtils.isEmpty(activity.picturePath)){
            activity.messageView.setTextColor(0xff000000);
        }else{
            activity.messageView.setTextColor(activity.pathTextColor);
        }
        activity.cancelButton.setEnabled(false);
        activity.confirmButton.setEnabled(false);
    }

    @Override
    public final void onPatternStart() {
        // Cancelling the delayed clear stops a timer left by an earlier wrong drawing from wiping
        // the drawing now in progress.
        activity.patternView.removeCallbacks(activity.clearPatternTask);
    }

    @Override
    public final  void onPatternDetected(List<Cell> pattern) {
        if (pattern == null) return;
        // Stages 4 and 5 expect a repeat of chosenPattern. List.equals compares it cell by cell: a
        // match moves to stage 6 and a mismatch to stage 5.
        if (activity.stage == 4 || activity.stage == 5) {
            if (activity.chosenPattern == null) {
                IesLogger.log("CreateGesturePasswordActivity : null chosen pattern in stage 'need to confirm");
            }
            if (activity.chosenPattern.equals(pattern)) {
                activity.updateStage(6);
            } else {
                activity.updateStage(5);
            }
        } else if (activity.stage == 1 || activity.stage == 2) {
            // Fewer than four cells goes to stage 2. Otherwise a copy of the drawing, independent
            // of the list passed in, becomes chosenPattern, and stage 3 waits for a button press.
            if (pattern.size() < 4) {
                activity.updateStage(2);
            } else {
                activity.chosenPattern = new ArrayList<Cell>(pattern);
                activity.updateStage(3);
            }
        }else if (activity.stage == 7) {
            if (GestureStore.checkPattern(activity, pattern)) {
                activity.patternView.setDisplayMode(DisplayMode.Correct);

                activity.patternView.clearPattern();
                activity.updateStage(1);
                // A correct old pattern resets the stored failure count.
                activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("retryCount", 0).commit();

            } else {


                activity.patternView.setDisplayMode(DisplayMode.Wrong);
                activity.resetPatternDelayed();


                // The count is re-read from preferences, so failures from before a restart still
                // count. For example, three stored failures become 4 here and the message shows 5
                // - 4 = 1 remaining. Past five, count is negative and the message is left
                // unchanged.
                activity.retryCount=activity.getPreferences(Context.MODE_PRIVATE).getInt("retryCount", 0);
                activity.retryCount++;

                int count=5-activity.retryCount;
                if(count>=0){
                    if(count==0){
                        activity.showToast(LocalizedText.getInstance().getFiveAttemptsLockoutText());
                    }
                    activity.messageView.setText(LocalizedText.getInstance().getIncorrectAttemptsPrefix()+count+LocalizedText.getInstance().getTimesSuffix());
                    activity.messageView.setTextColor(activity.errorColor);
                }

                // Five failures lock the input and start the countdown
                if (activity.retryCount >= 5) {
                    activity.patternView.setEnabled(false);
                    // LockoutTimer.onFinish later writes the retry count back to zero.
                    activity.handler.postDelayed(activity.lockoutTask,200);

                } else {

                    activity.patternView.postDelayed(activity.clearPatternTask, 200);
                    // Below five failures the new count is saved and the drawing is cleared after
                    // 200 ms.
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("retryCount", activity.retryCount).commit();

                }
            }
        } else {
            IesLogger.log("CreateGesturePasswordActivity : Unexpected stage " + activity.stage
                    + " when entering the pattern.");
        }
    }
}
