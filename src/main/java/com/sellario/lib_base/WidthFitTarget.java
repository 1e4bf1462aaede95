/*
 * Glide target that keeps the bound ImageView's current width and sets its height so the drawable
 * shows at its own aspect ratio. FIT_XY then fills the resized view. imageView must be set before
 * the load finishes, or the image is dropped.
 */
package com.sellario.lib_base;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

final class WidthFitTarget extends SimpleTarget {

    ImageView imageView;

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        showDrawable((Drawable) resource, transition);
    }


    /**
     * 控件同比例缩放图片显示
     * <p>
     * 使图片 width 和控件 width 相等
     * <p>
     * 等比例缩放 图片height，并据此设置控件 height
     */
    public void showDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        if (imageView == null) {
            return;
        }

        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // Drawables without an intrinsic width, such as plain colors, are skipped and nothing is
        // shown. Example: view width 300 and image 600x400 give ratio 0.5, so the height is 200
        // plus the vertical padding. Before layout getWidth() is 0, so the height becomes the
        // padding alone.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            float ratio = imageView.getWidth() / (float) drawable.getIntrinsicWidth();
            int imageHeight = (int) (drawable.getIntrinsicHeight() * ratio);

            layoutParams.height = imageHeight
                    + imageView.getPaddingTop()
                    + imageView.getPaddingBottom();
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(drawable);
        }


    }
}
