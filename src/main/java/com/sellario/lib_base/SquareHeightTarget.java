/*
 * Glide target that sets the bound ImageView's height so its content area is as tall as it is
 * wide, then shows the drawable stretched into it by FIT_XY. It does nothing while imageView is
 * null.
 */
package com.sellario.lib_base;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

final class SquareHeightTarget extends SimpleTarget {
    ImageView imageView;

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        showDrawable((Drawable) resource, transition);
    }

    /**
     * 使控件内容区域 height 和 width 相等后显示图片
     */
    public void showDrawable(Drawable drawable, Transition<? super Drawable> transition) {
        if (imageView == null) {
            return;
        }

        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        int controlWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();

        // Example: width 240 with 20 padding left and right gives a content width of 200; with 10
        // padding top and bottom, the height becomes 220.
        layoutParams.height = controlWidth

                + imageView.getPaddingTop()
                + imageView.getPaddingBottom();
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(drawable);
    }
}
