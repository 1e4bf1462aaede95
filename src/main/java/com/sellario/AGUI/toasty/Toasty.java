/*
 * Builds custom toasts from one layout. The frame drawable is tinted with the kind's colour and
 * the icon is set or hidden, then the toast is returned unshown. A static allowQueue flag, changed
 * through Config, decides whether each new toast cancels the one before it.
 */
package com.sellario.AGUI.toasty;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.AGUI.R;

/**
 * Toasts with a coloured frame and an icon per kind. The caller shows the returned toast.
 */
public class Toasty {
    /**
     * Shared by all callers in the process; true lets toasts wait their turn in the system queue.
     */
    private static boolean allowQueue = true;
    /**
     * The last toast made while queueing was off; it is not updated while queueing is on.
     */
    private static Toast lastToast;

    public static Toast normal(Context context, CharSequence message, int duration) {
        // Icon resource 0 hides the icon, so normal toasts show text only.
        return custom(context, message, 0, R.color.agui_toast_normal, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return custom(context, message, R.drawable.agui_toast_ic_warning, R.color.agui_toast_warning, duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return custom(context, message, R.drawable.agui_toast_ic_success, R.color.agui_toast_success, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return custom(context, message, R.drawable.agui_toast_ic_error, R.color.agui_toast_error, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return custom(context, message, R.drawable.agui_toast_ic_info, R.color.agui_toast_info, duration);
    }

    /**
     * With queueing off, making a toast cancels the one made before it, so the new one shows at
     * once instead of waiting.
     */
    private static Toast custom(Context context, CharSequence message, int iconRes, int frameColorRes, int duration) {
        Toast toast = new Toast(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.agui_toast_layout, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.toast_icon);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        // mutate gives this toast its own drawable state, so the tint does not change the frame of
        // other toasts that use the same resource.
        Drawable frame = ContextCompat.getDrawable(context, R.drawable.agui_toast_frame).mutate();
        // SRC_IN keeps the frame's shape and paints it in the kind's colour.
        frame.setColorFilter(ContextCompat.getColor(context, frameColorRes), PorterDuff.Mode.SRC_IN);
        ViewCompat.setBackground(layout, frame);
        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
        }
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(duration);
        if (!allowQueue) {
            // The cancel happens when a toast is made, not when it is shown. Making two in a row
            // with queueing off cancels the first even if it never showed.
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = toast;
        }
        return toast;
    }

    public static class Config {
        /**
         * Starts from the current global value, so apply without allowQueue leaves the flag
         * unchanged.
         */
        private boolean allowQueue = Toasty.allowQueue;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            // Affects only toasts made after this call.
            Toasty.allowQueue = allowQueue;
        }
    }
}
