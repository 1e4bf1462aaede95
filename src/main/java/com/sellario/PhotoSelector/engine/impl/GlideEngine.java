/*
 * Implements ImageEngine by passing every request to the shared ImageLoader helper's builder
 * chain. Thumbnails are forced to a resize-by-resize square and show the given placeholder while
 * loading. Full images take a separate width and height, no placeholder and an added priority
 * setting. The GIF methods run the same chain as their still-image counterparts, and
 * supportAnimatedGif always returns true.
 */
package com.sellario.PhotoSelector.engine.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.sellario.ImageLib.loader.ImageLoader;
import com.sellario.PhotoSelector.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        ImageLoader.getHelper().with(context)
                .uri(uri)
                .placeHolder(placeholder)
                .override(resize, resize)
                .scale(2)
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, String url) {
        // Same as the Uri variant except that the source is a url string.
        ImageLoader.getHelper().with(context)
                .url(url)
                .placeHolder(placeholder)
                .override(resize, resize)
                .scale(2)
                .into(imageView);
    }


    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // No GIF-specific call is made; the chain is identical to loadThumbnail's.
        ImageLoader.getHelper().with(context)
                .uri(uri)
                .placeHolder(placeholder)
                .override(resize, resize)
                .scale(2)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Unlike the thumbnail loads, there is no placeholder, and priority(3) is added.
        ImageLoader.getHelper().with(context)
                .uri(uri)
                .override(resizeX, resizeY)
                .priority(3)
                .scale(2)
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Identical to loadImage; GIF handling is left to ImageLoader.
        ImageLoader.getHelper().with(context)
                .uri(uri)
                .override(resizeX, resizeY)
                .priority(3)
                .scale(2)
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
