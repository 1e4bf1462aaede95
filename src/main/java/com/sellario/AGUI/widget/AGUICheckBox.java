/*
 * Draws a round check box from a fraction between 0 and 1: a ring is always drawn, and above 0 a
 * filled disc scaled by the fraction is drawn with a tick on top. setChecked stores the state and
 * then either sets the fraction at once or animates it over 200 ms, redrawing on each frame. The
 * view is made clickable, but a click changes nothing by itself.
 */
package com.sellario.AGUI.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sellario.AGUI.R;

/**
 * A round check box drawn by itself. It does not toggle on its own: the owner's click listener
 * calls setChecked.
 */
public class AGUICheckBox extends View {
    private boolean checked;
    /**
     * 0 draws the unchecked ring, 1 the full checked disc with its tick.
     */
    private float fraction;
    /**
     * Cancelled before each new state is applied, so two animators never write fraction at the
     * same time.
     */
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final int defaultSize;

    public AGUICheckBox(Context context) {
        this(context, null);
    }

    public AGUICheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AGUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 20dp converted to pixels, which is the size onMeasure asks for.
        defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            // Starts from the current fraction, so a toggle made mid-animation reverses from the
            // state on screen.
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Gives 20dp when unconstrained, at most the limit under AT_MOST, and the exact size under
        // EXACTLY.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 60x40 view gives size 40, radius 20, stroke about 3.33 and ring radius
        // about 16.67, centred at 30,20.
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f;
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.agui_checkbox_unchecked));
        canvas.drawCircle(cx, cy, radius - stroke, paint);
        if (fraction > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.agui_checkbox_checked));
            // At fraction 1 the radius r - s/2 reaches the ring's outer edge, so the disc covers
            // the ring.
            canvas.drawCircle(cx, cy, (radius - stroke / 2f) * fraction, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.agui_white));
            tick.reset();
            // The tick scales with radius but not with fraction, so it appears at full size as
            // soon as the disc starts to grow.
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            canvas.drawPath(tick, paint);
        }
    }
}
