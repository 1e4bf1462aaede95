/*
 * Animates a view from a source rectangle, given as a TransitionParam, into its own laid-out
 * position and size. transitionEnter waits for the next pre-draw pass so the target's final
 * location and size are known. startEnter then scales and translates from the source rectangle
 * back to identity over the configured duration. The callback is told when the animation ends, or
 * right away when there is no param or the target has no size. transitionRelease detaches the
 * pending listener, the animator and the callback, whether or not the animation has started.
 */
package com.sellario.MediaLib.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

/**
 * 转场动画控制：把View从源View的位置和大小放大到它自己的位置（全屏）
 */
public class TransitionController {
    private View targetView;
    private Interpolator interpolator;
    private int duration;
    private ValueAnimator animator;
    private TransitionCallback callback;
    /**
     * Kept so that transitionRelease can detach the listener if no pre-draw has happened yet.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private TransitionController(Builder builder) {
        this.targetView = builder.targetView;
        this.interpolator = builder.interpolator;
        this.duration = builder.duration;
    }

    /**
     * 进入动画，结束后回调 onTransitionStop
     */
    public void transitionEnter(final TransitionParam param, TransitionCallback transitionCallback) {
        this.callback = transitionCallback;
        // 布局完成后才知道目标View的位置和大小
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the animation starts only once, since pre-draw fires before
                // every frame.
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                preDrawListener = null;
                startEnter(param);
                // Returning true lets the current frame draw.
                return true;
            }
        };
        targetView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void startEnter(TransitionParam param) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        // A zero size would divide by zero in the scales below, so the view simply appears in
        // place and the callback still fires.
        if (param == null || width == 0 || height == 0) {
            notifyStop();
            return;
        }
        // Example: a source of 200x100 at (40, 300) and a target of 1080x1920 at (0, 0) give start
        // scales of about 0.185 and 0.052 and a start translation of (40, 300).
        final float startScaleX = (float) param.width / width;
        final float startScaleY = (float) param.height / height;
        final float startTransX = param.left - location[0];
        final float startTransY = param.top - location[1];

        // The top-left pivot makes scaling shrink toward the view's origin, which the translation
        // then places on the source's top-left corner.
        targetView.setPivotX(0);
        targetView.setPivotY(0);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Linear blend from the start scale to 1 and from the start offset to 0; at
                // fraction 0.5, scale X is 0.185 + 0.815 * 0.5, about 0.59.
                targetView.setScaleX(startScaleX + (1 - startScaleX) * fraction);
                targetView.setScaleY(startScaleY + (1 - startScaleY) * fraction);
                targetView.setTranslationX(startTransX * (1 - fraction));
                targetView.setTranslationY(startTransY * (1 - fraction));
            }
        });
        // onAnimationEnd also fires on cancel; transitionRelease removes the listeners before
        // cancelling, so no callback follows a release.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyStop();
            }
        });
        animator.start();
    }

    private void notifyStop() {
        if (callback != null) {
            callback.onTransitionStop();
        }
    }

    /**
     * 释放动画和回调
     */
    public void transitionRelease() {
        // Cleared first so that nothing triggered below can reach the old callback.
        callback = null;
        if (preDrawListener != null) {
            targetView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    public static class Builder {
        private View targetView;
        private Interpolator interpolator;
        /**
         * Default length in milliseconds when duration is not called.
         */
        private int duration = 300;

        /**
         * The target must be set before build, because the controller uses it without a null
         * check.
         */
        public Builder with(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public TransitionController build() {
            return new TransitionController(this);
        }
    }
}
