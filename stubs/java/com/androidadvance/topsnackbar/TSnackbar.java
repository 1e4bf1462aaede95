// Stand-in for TopSnackbar (com.androidadvance:topsnackbar, not served by a reachable registry):
// a message bar shown at the top of a view's window content, hidden after its duration.
package com.androidadvance.topsnackbar;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TSnackbar {

    /** Durations as android.support.design's Snackbar counts them; a positive value is milliseconds. */
    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    private static final int SHORT_MS = 1500;
    private static final int LONG_MS = 2750;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView textView;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            c();
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        int pad = dp(12);
        view.setPadding(dp(24), pad, dp(24), pad);
        view.setClickable(true);
        textView = new TextView(parent.getContext());
        textView.setId(android.support.design.R.id.snackbar_text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** make: a bar for the window content that holds view. */
    public static TSnackbar a(View view, String text, int duration) {
        return new TSnackbar(findParent(view), text, duration);
    }

    /** Puts the drawable resource at the text's left, sized to sizeDp. */
    public TSnackbar a(int drawableRes, float sizeDp) {
        Drawable drawable = parent.getContext().getResources().getDrawable(drawableRes);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                parent.getContext().getResources().getDisplayMetrics());
        drawable.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(dp(8));
        return this;
    }

    /** The bar's view; its text is the child with id snackbar_text. */
    public View a() {
        return view;
    }

    /** Shows the bar at the top, or restarts its time when it is showing. */
    public void b() {
        if (view.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            parent.addView(view, lp);
        }
        handler.removeCallbacks(hideRunnable);
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed(hideRunnable,
                    duration == LENGTH_SHORT ? SHORT_MS : duration > 0 ? duration : LONG_MS);
        }
    }

    /** Hides the bar. */
    public void c() {
        handler.removeCallbacks(hideRunnable);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private int dp(int value) {
        return (int) (value * parent.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The window's content frame above view, or the top-most FrameLayout found. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }
}
