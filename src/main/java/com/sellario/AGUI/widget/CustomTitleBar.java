/*
 * Builds a title bar as a RelativeLayout holding a single-line title text view centred in it,
 * created in the constructor. The first addLeftBackImageButton call creates the back button, a
 * clickable text view pinned to the left edge, and caches it in a field. Later calls return that
 * cached view instead of adding another. setTitle changes only the centred text.
 */
package com.sellario.AGUI.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellario.AGUI.R;

/**
 * A title bar: a centred title and, when added, a back button on the left.
 */
public class CustomTitleBar extends RelativeLayout {
    private TextView titleView;
    private View leftBackButton;

    public CustomTitleBar(Context context) {
        this(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built in the three-argument constructor, which the other two reach through this(...), so
        // titleView is set after any construction.
        titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.agui_text_dark));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(titleView, params);
    }

    /**
     * Adds the back button once; later calls return the same view, so the caller sets its click
     * listener on it.
     */
    public View addLeftBackImageButton() {
        if (leftBackButton == null) {
            TextView button = new TextView(getContext());
            button.setText(R.string.agui_title_back);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.agui_text_dark));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setGravity(Gravity.CENTER);
            // 12dp converted to pixels, applied to the left and right only; the height comes from
            // MATCH_PARENT.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            button.setPadding(padding, 0, padding, 0);
            button.setClickable(true);
            // Fills the bar's height, so the whole left strip responds to touches.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(CENTER_VERTICAL);
            addView(button, params);
            leftBackButton = button;
        }
        return leftBackButton;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
