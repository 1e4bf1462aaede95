/*
 * Counts the lockout down once a second. After each tick it saves the countdown flag and the
 * seconds left so a later activity instance can resume, and it restores normal input when done.
 */
package com.dravaria.gesture;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.dravaria.net2.LocalizedText;

final class LockoutTimer extends CountDownTimer {

    private LockoutStarter starter;
    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval Ignored; the timer always ticks once a second.
     */
    LockoutTimer(LockoutStarter s,long millisInFuture, long countDownInterval) {
        super(millisInFuture, 1000);
        this.starter = s;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The shown value is one less than the whole seconds left; for example, 7001 ms gives 7-1
        // = 6. While the value is positive, the flag and remainder are written and the countdown
        // text is shown in the error color.
        int second=(int)(millisUntilFinished/1000)-1;
        if(second>0){
            starter.activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ifCountDown", true).commit();
            starter.activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("remianSecond", second).commit();
            starter.activity.messageView.setText(second
                    +LocalizedText.getInstance().getSecondsRetryText());
            starter.activity.messageView.setTextColor(starter.activity.errorColor);
            return;
        }
        // Once the shown value reaches zero, the saved state is cleared and the old-pattern prompt
        // returns in its normal color, before onFinish fires.
        starter.activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("remianSecond", 0).commit();
        starter.activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ifCountDown", false).commit();
        starter.activity.messageView.setText(LocalizedText.getInstance().getEnterOldPatternText());
        if(TextUtils.isEmpty(starter.activity.picturePath)){
            starter.activity.messageView.setTextColor(0xff000000);
        }else{
            starter.activity.messageView.setTextColor(starter.activity.pathTextColor);
        }
    }

    @Override
    public final void onFinish() {
        starter.activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ifCountDown", false).commit();
        starter.activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("remianSecond", 0).commit();
        // Only onFinish re-enables the view and zeroes the retry count, which makes all five
        // attempts available again.
        starter.activity.patternView.setEnabled(true);
        starter.activity.retryCount = 0;
        starter.activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("retryCount", starter.activity.retryCount).commit();
    }

}
