/*
 * Glide target that turns the loaded drawable into a bitmap and shows it in the bound ImageView
 * with FIT_XY. Before showing it, the bitmap is squashed vertically when it is taller than the
 * view's content aspect ratio allows. The imageView field must be set before the load completes,
 * or the result is dropped.
 */
package com.sellario.lib_base;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

final class BitmapCropTarget extends SimpleTarget {
    /**
     * The view that receives the image; while it is null, showDrawable returns without doing
     * anything.
     */
    ImageView imageView;

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        showDrawable((Drawable) resource, transition);
    }

    /**
     * 图片需要裁切的情况下，使用 FIT_XY 来显示
     * <p>
     * 按控件宽高比计算图片应显示的高度，图片过高时纵向压缩
     */
    public void showDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        if (imageView == null) {
            return;
        }

        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        Bitmap originBitmap = DrawbleUtil.drawableToBitmap(drawable);
        float imageWidth = originBitmap.getWidth();
        float imageHeight = originBitmap.getHeight();

        Matrix matrix = new Matrix();

        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();

        int controlWidth = viewWidth - imageView.getPaddingLeft() - imageView.getPaddingRight();

        int controlHeight = viewHeight - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Content width over content height, with padding excluded; a zero content height, as
        // before layout, falls back to 1. Example: content 300x150 gives 2.0.
        float imageRadio = controlHeight != 0 ? (float) controlWidth / controlHeight : 1;
        //控件保持同比例缩放的 图片高度
        float scaleImageHeight = imageWidth / imageRadio;

        // The target height is zero when the bitmap width is zero; keeping the original height
        // then takes the no-scale branch below.
        if (scaleImageHeight == 0) {
            scaleImageHeight = imageHeight;
        }

        //控件的高度小于图片 需要缩放
        if (scaleImageHeight < imageHeight) {

            matrix.postScale(1f, scaleImageHeight / imageHeight);
            imageHeight = scaleImageHeight;

        } else {//不缩放
            matrix.postScale(1f, 1f);
        }

        // The region starts at the top-left corner and covers the whole original bitmap; the
        // matrix applies the vertical adjustment above.
        Bitmap scaleBitmap = Bitmap.createBitmap(originBitmap, 0, 0, (int) imageWidth, originBitmap.getHeight(),  matrix, true);

        // FIT_XY, set above, stretches the adjusted bitmap over the whole view.
        imageView.setImageBitmap(scaleBitmap);
    }
}
