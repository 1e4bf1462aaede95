/*
 * Gives a button a pill-shaped background that uses a second colour when disabled and keeps its
 * corner radius at half the current height. init builds a state list from two gradient drawables,
 * and onSizeChanged updates their radius whenever the size changes.
 */
package com.sellario.AGUI.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.sellario.AGUI.R;

/**
 * A button whose background is a pill: the corner radius is half the height. A disabled button
 * is drawn grey.
 */
public class AGUIRoundButton extends AppCompatButton {
    /**
     * Kept as fields so onSizeChanged can reshape the same drawables that the state list holds.
     */
    private final GradientDrawable enabledBackground = new GradientDrawable();
    private final GradientDrawable disabledBackground = new GradientDrawable();

    public AGUIRoundButton(Context context) {
        super(context);
        init(context, null);
    }

    public AGUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AGUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        enabledBackground.setColor(ContextCompat.getColor(context, R.color.agui_round_button_enabled));
        disabledBackground.setColor(ContextCompat.getColor(context, R.color.agui_round_button_disabled));
        StateListDrawable background = new StateListDrawable();
        // The disabled entry must come first, because a state list picks the first matching entry
        // and the empty set matches every state.
        background.addState(new int[]{-android.R.attr.state_enabled}, disabledBackground);
        background.addState(new int[]{}, enabledBackground);
        ViewCompat.setBackground(this, background);
        // The layout's own text colour wins; otherwise the text is white on the coloured pill.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(ContextCompat.getColor(context, R.color.agui_white));
        }
        // Centres the label in the pill both horizontally and vertically.
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height of 48 px gives radius 24, which makes both ends half circles.
        enabledBackground.setCornerRadius(h / 2f);
        disabledBackground.setCornerRadius(h / 2f);
    }
}
