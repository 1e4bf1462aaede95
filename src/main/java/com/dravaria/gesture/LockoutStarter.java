/*
 * Starts the lockout after five failed checks. It clears and disables the pattern view, then
 * starts a LockoutTimer and keeps it in the activity so onDestroy can cancel it.
 */
package com.dravaria.gesture;

import android.content.Context;

final class LockoutStarter implements Runnable {
    CreatePatternActivity activity;

    LockoutStarter(CreatePatternActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        activity.patternView.clearPattern();
        activity.patternView.setEnabled(false);
        // A fresh lockout runs for 32001 ms. Only a stored remainder above 1 resumes an earlier
        // run.
        long millisInFuture=32001;
        int remain=activity.getPreferences(Context.MODE_PRIVATE).getInt("remianSecond", 0);
        // Resume an interrupted countdown, minus the time the activity was gone
        if(remain>1){
            millisInFuture=(1+remain)*1000l+1;
            long currentTime=System.currentTimeMillis();
            long finishTime=activity.getPreferences(Context.MODE_PRIVATE).getLong("finishTime", 0);
            long diffTime=currentTime-finishTime;
            // For example, 10 seconds stored and a finishTime 4000 ms ago give 11*1000+1-4000 =
            // 7001 ms.
            millisInFuture-=diffTime;
        }
        activity.countDownTimer=new LockoutTimer(this,millisInFuture, 1000L).start();
    }
}
