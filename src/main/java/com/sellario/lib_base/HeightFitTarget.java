/*
 * Glide target that keeps the bound ImageView's current height and sets its width so the drawable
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

final class HeightFitTarget extends SimpleTarget {


    ImageView imageView;

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        showDrawable((Drawable) resource, transition);
    }


    /**
     * 控件同比例缩放图片显示
     * <p>
     * 使图片 height 和控件 height 相等
     * <p>
     * 等比例缩放 图片width，并据此设置控件 width
     */
    public void showDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        if (imageView == null) {
            return;
        }

        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // Drawables without an intrinsic width, such as plain colors, which report -1, are skipped
        // and nothing is shown. Example: view height 200 and image 400x800 give ratio 0.25, so the
        // width is 100 plus the horizontal padding. Before layout getHeight() is 0, so the width
        // becomes the padding alone.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            float ratio = imageView.getHeight() / (float) drawable.getIntrinsicHeight();
            int imageWidth = (int) (drawable.getIntrinsicWidth() * ratio);

            layoutParams.width = imageWidth
                    + imageView.getPaddingLeft()
                    + imageView.getPaddingRight();
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(drawable);
        }


    }
}
