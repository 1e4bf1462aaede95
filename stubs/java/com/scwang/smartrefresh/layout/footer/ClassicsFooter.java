// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.footer.ClassicsFooter (not
// served by a reachable registry): a footer row with a progress image and a title.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    private final ImageView progressView;
    private final TextView titleText;
    private final Animation spin;
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    private int finishDuration = 500;

    public ClassicsFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = dp(16);
        setPadding(0, pad, 0, pad);
        // The image stays empty until a(Drawable) sets one, so while loading only the title
        // changes; the library's footer comes with its own progress drawable.
        progressView = new ImageView(context);
        progressView.setVisibility(GONE);
        int size = dp(20);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = dp(20);
        addView(progressView, lp);
        titleText = new TextView(context);
        titleText.setText("上拉加载更多");
        titleText.setTextColor(0xFF666666);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
    }

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }

    /** setTextSizeTitle, in sp. */
    public ClassicsFooter b(float sizeSp) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return this;
    }

    /** setDrawableMarginRight: the gap between the progress image and the title, in dp. */
    public ClassicsFooter c(float dp) {
        LayoutParams lp = (LayoutParams) progressView.getLayoutParams();
        lp.rightMargin = dp(dp);
        progressView.setLayoutParams(lp);
        return this;
    }

    /** setDrawableSize: the progress image's width and height, in dp. */
    public ClassicsFooter a(float dp) {
        LayoutParams lp = (LayoutParams) progressView.getLayoutParams();
        lp.width = dp(dp);
        lp.height = lp.width;
        progressView.setLayoutParams(lp);
        return this;
    }

    /** setProgressDrawable: the image that spins while loading. */
    public ClassicsFooter a(Drawable drawable) {
        progressView.setImageDrawable(drawable);
        return this;
    }

    /** setAccentColor: the title's colour. */
    public ClassicsFooter b(int color) {
        titleText.setTextColor(color);
        return this;
    }

    /** setFinishDuration: milliseconds the footer stays after loading finished. */
    public ClassicsFooter d(int delay) {
        finishDuration = delay;
        return this;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            titleText.setTextColor(colors[1]);
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void a(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void b(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        titleText.setText("正在加载...");
        progressView.setVisibility(VISIBLE);
        progressView.startAnimation(spin);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        progressView.clearAnimation();
        progressView.setVisibility(GONE);
        titleText.setText(success ? "加载完成" : "加载失败");
        return finishDuration;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    /**
     * Only the return to None is handled here; the library's footer also changes its title for the
     * pull-up, release and loading states.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (newState == RefreshState.None) {
            titleText.setText("上拉加载更多");
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
