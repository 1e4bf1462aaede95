/*
 * Draws progress as a ring or as a rounded bar. The constructor reads the shape once from a styled
 * attribute and styles the paints to match. setProgress clamps to 0..maxValue and either sets
 * value at once or animates it, redrawing on each frame. onDraw paints the track, then the filled
 * share value/maxValue, then any non-null text from the generator, centred in the padded area.
 */
package com.sellario.AGUI.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sellario.AGUI.R;

/**
 * A progress bar drawn by itself, as a ring (type circle) or a bar (type horizontal), chosen by
 * the agui_progress_type attribute. The text from the generator is drawn in the middle.
 */
public class AGUIProgressBar extends View {
    public static final int TYPE_HORIZONTAL = 0;
    public static final int TYPE_CIRCLE = 1;

    /**
     * Either TYPE_HORIZONTAL or TYPE_CIRCLE; it is read in the constructor, and the paints are
     * styled for it there.
     */
    private int type;
    private int maxValue = 100;
    private int value;
    private AGUIProgressBarTextGenerator textGenerator;
    private ValueAnimator animator;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float strokeWidth;

    public AGUIProgressBar(Context context) {
        this(context, null);
    }

    public AGUIProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AGUIProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AGUIProgressBar, defStyleAttr, 0);
        type = array.getInt(R.styleable.AGUIProgressBar_agui_progress_type, TYPE_HORIZONTAL);
        array.recycle();
        // 4dp in pixels, used as the ring's stroke width and to shrink the ring radius so the
        // stroke fits.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.agui_progress_background));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.agui_progress_foreground));
        textPaint.setColor(ContextCompat.getColor(context, R.color.agui_text_dark));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        if (type == TYPE_CIRCLE) {
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public void setAGUIProgressBarTextGenerator(AGUIProgressBarTextGenerator textGenerator) {
        this.textGenerator = textGenerator;
        invalidate();
    }

    /**
     * Values are kept within 0..max. With animated true the bar runs from the shown value to the
     * new one.
     */
    public void setProgress(int progress, boolean animated) {
        // Clamps to 0..maxValue; with max 100, 150 becomes 100 and -5 becomes 0.
        final int target = Math.max(0, Math.min(progress, maxValue));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Skips the animator when the target equals the shown value, since the duration below
        // would be 0.
        if (animated && target != value) {
            animator = ValueAnimator.ofInt(value, target);
            // Duration scales with distance, so a full run from 0 to max takes 1000 ms; going from
            // 20 to 70 of 100 takes 500 ms.
            animator.setDuration(Math.abs(target - value) * 1000L / maxValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    value = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            value = target;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates once the view leaves the window, so the animator no longer redraws
        // it.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        if (type == TYPE_CIRCLE) {
            // Subtracting the stroke keeps the centred stroke inside the shorter side: 100 px with
            // a 10 px stroke gives radius 45 and an outer edge at 50.
            float radius = (Math.min(width, height) - strokeWidth) / 2f;
            rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(rect, 0, 360, false, backgroundPaint);
            // Starts at -90 degrees, the top, and sweeps clockwise; a value of 25 of 100 sweeps 90
            // degrees.
            canvas.drawArc(rect, -90, 360f * value / maxValue, false, progressPaint);
        } else {
            float radius = height / 2f;
            rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            // Only the right edge moves, so the fill reuses the track rect; a 200 px width at 30
            // of 100 ends 60 px past the left padding.
            rect.right = getPaddingLeft() + width * (float) value / maxValue;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
        if (textGenerator != null) {
            String text = textGenerator.generateText(this, value, maxValue);
            if (text != null) {
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                // Adding back half of ascent (negative) plus descent sets the baseline so the
                // glyph box is centred on centerY.
                canvas.drawText(text, centerX, centerY - (metrics.ascent + metrics.descent) / 2f, textPaint);
            }
        }
    }

    /**
     * Called on every draw with the shown value and max; returning null draws no text.
     */
    public interface AGUIProgressBarTextGenerator {
        String generateText(AGUIProgressBar progressBar, int value, int maxValue);
    }
}
