/*
 * Shows long-lasting styled toast messages through the Toasty library, choosing the style from an
 * integer type code. A static initializer applies a Toasty config with allowQueue set to false
 * once, when the class loads. showToast maps the code to one of five style methods, each of which
 * builds the toast on the application context and shows it at once.
 */
package com.sellario.AGUI.widget;

import android.content.Context;
import android.widget.Toast;

import com.sellario.AGUI.toasty.Toasty;

public class AGUIToast {
    /**
     * These five codes are the only values showToast maps to a distinct style.
     */
    public static final int TOAST_TYPE_NORMAL  = 1;
    public static final int TOAST_TYPE_WARNING = 2;
    public static final int TOAST_TYPE_SUCCESS = 3;
    public static final int TOAST_TYPE_ERROR   = 4;
    public static final int TOAST_TYPE_INFO    = 5;

    static {
        // Runs once at class load, so this config is in place before this class shows its first
        // toast.
        Toasty.Config.getInstance()
                .allowQueue(false)
                .apply();
    }

    public static void showToast(Context context, String message, int toastType) {
        switch (toastType) {
            case TOAST_TYPE_NORMAL:
                normal(context, message);
                break;
            case TOAST_TYPE_WARNING:
                warning(context, message);
                break;
            case TOAST_TYPE_SUCCESS:
                success(context, message);
                break;
            case TOAST_TYPE_ERROR:
                error(context, message);
                break;
            case TOAST_TYPE_INFO:
                info(context, message);
                break;
            // Any other code, such as 0 or 6, falls back to the normal style instead of failing.
            default:
                normal(context, message);
                break;
        }
    }

    public static void normal(Context context, String message) {
        // Only the application context reaches Toasty, so the passed context must be non-null.
        Toasty.normal(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void warning(Context context, String message) {
        Toasty.warning(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void success(Context context, String message) {
        Toasty.success(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void error(Context context, String message) {
        Toasty.error(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void info(Context context, String message) {
        Toasty.info(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
