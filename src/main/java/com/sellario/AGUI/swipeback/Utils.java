package com.sellario.AGUI.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;

import java.lang.reflect.Method;

/**
 * Turns an opaque activity translucent, so the screen below it shows while it is dragged away.
 * The platform method is hidden, so it is reached by reflection; where that fails the activity
 * stays as it is.
 */
public class Utils {

    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listenerClass = null;
            for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(activity, null, null);
        } catch (Throwable t) {
            // No such hidden method on this platform: nothing to convert.
        }
    }
}
