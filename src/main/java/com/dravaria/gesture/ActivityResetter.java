/*
 * Wipes the lockout bookkeeping that the creation screen keeps in its private preferences: the
 * countdown flag, retry count, remaining seconds and finish time. GestureStore.clearPattern calls
 * reset through the registered callback.
 */
package com.dravaria.gesture;

import android.content.Context;

public class ActivityResetter {
    final CreatePatternActivity activity;
    ActivityResetter(CreatePatternActivity a){
        this.activity=a;
    }
    public void reset(){
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ifCountDown", false).commit();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("retryCount", 0).commit();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("remianSecond", 0).commit();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putLong("finishTime", 0).commit();
    }
}
