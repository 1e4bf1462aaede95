/*
 * Sets the activity's status bar to a colour resource; below Lollipop, where
 * Window.setStatusBarColor is absent, it does nothing.
 */
package com.sellario.FileSelector.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class StatusBarUtil {

    /**
     * @param colorResId 颜色资源id
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }
}
