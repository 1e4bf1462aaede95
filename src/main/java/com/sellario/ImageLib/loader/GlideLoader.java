/*
 * Implements ILoader on top of Glide. init configures Glide's disk cache and memory category, and
 * request turns one SingleConfig into a Glide load aimed at its ImageView. The remaining methods
 * pause or resume loads, clear caches, or download an image to a file. request picks the source
 * model, builds RequestOptions for placeholder, error, animation, scale, shape, blur, priority and
 * size, attaches an optional listener, then applies the options and loads into the target. The
 * global operations use GlobalConfig.context, so it must be set before they run.
 */
package com.sellario.ImageLib.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.sellario.ImageLib.R;
import com.sellario.ImageLib.config.GlobalConfig;
import com.sellario.ImageLib.config.SingleConfig;
import com.sellario.ImageLib.utils.ImageThreadPool;
import com.sellario.ImageLib.utils.ImageUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Function: Glide图片加载库
 */
public class GlideLoader implements ILoader {

    static {
        // Glide keeps its request under its own id (once per process), so callers may still setTag
        // the views it loads into.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void init(Context context, int maxSizeInMB, boolean isInternalCacheEnable) {
        //设置磁盘缓存大小
        GlideBuilder glideBuilder = new GlideBuilder();
        if (isInternalCacheEnable) {
            // Converts megabytes to bytes in int arithmetic; for example, 250 becomes 262,144,000.
            // The product stays within int range only up to 2047 MB.
            InternalCacheDiskCacheFactory internalCacheDiskCacheFactory = new InternalCacheDiskCacheFactory(context, maxSizeInMB * 1024 * 1024);
            glideBuilder.setDiskCache(internalCacheDiskCacheFactory);
        } else {
            //优先使用外部缓存目录
            ExternalPreferredCacheDiskCacheFactory externalPreferredCacheDiskCacheFactory = new ExternalPreferredCacheDiskCacheFactory(context, maxSizeInMB * 1024 * 1024);
            glideBuilder.setDiskCache(externalPreferredCacheDiskCacheFactory);
        }
        // Glide.init installs this builder as the process-wide Glide configuration.
        // MemoryCategory.HIGH then raises the memory cache and bitmap pool limits above normal.
        Glide.init(context, glideBuilder);
        Glide.get(context).setMemoryCategory(MemoryCategory.HIGH);
    }

    /**
     * 真正请求图片的地方，在这里可以做出各种特殊需求
     *
     * @param config
     */
    @SuppressLint("CheckResult")
    @Override
    public void request(final SingleConfig config) {
        // Stays null if the config has no source set. The later calls on it then throw
        // NullPointerException, which the catch block prints and reports through the listener.
        RequestBuilder<Drawable> requestBuilder = null;
        // Any exception while building or starting the request is printed and reported to the
        // config listener, if one is set.
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.skipMemoryCache(config.isSkipMemoryCache());
            //1. 加载配置
            if (config.getHeaders() != null && !TextUtils.isEmpty(config.getUrl())) {
                //网络图片，并且设置了header
                Set<Map.Entry<String, String>> sets = config.getHeaders().entrySet();
                // Headers go into LazyHeaders attached to a GlideUrl, so they are sent with the
                // network fetch.
                LazyHeaders.Builder builder = new LazyHeaders.Builder();
                for (Map.Entry<String, String> entry : sets) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
                GlideUrl glideUrl = new GlideUrl(config.getUrl(), builder.build());
                // Sources are tried in this order: url with headers, Uri, url without thumbnail,
                // File, file path, assets path, resId above 0, bitmap, and finally a url with its
                // thumbnail. A url with a thumbnail therefore loses to any local source on the
                // same config.
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(glideUrl);
            } else if (config.getUri() != null) {
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(config.getUri());
            } else if (!TextUtils.isEmpty(config.getUrl()) && TextUtils.isEmpty(config.getThumbnailUrl())) {
                //网络图片
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(config.getUrl());
            } else if (config.getFile() != null) {
                //指定文件对象加载图片
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(config.getFile());
            } else if (!TextUtils.isEmpty(config.getFilePath())) {
                // The path string is wrapped in a File so that Glide loads it as a local file.
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(new File(config.getFilePath()));
            } else if (!TextUtils.isEmpty(config.getAssertspath())) {
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(config.getAssertspath());
            } else if (config.getResId() > 0) {
                // Only positive ids count, so the default 0 means no drawable resource.
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(config.getResId());
            } else if (config.getBitmap() != null) {
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(config.getBitmap());
            } else if (!TextUtils.isEmpty(config.getThumbnailUrl())) {
                //网络图片
                requestBuilder = Glide.with(config.getContext()).asDrawable().load(config.getUrl()).thumbnail(Glide.with(config.getContext()).load(config.getThumbnailUrl()));
            }
            // For both the placeholder and the error image, a resource id takes priority over a
            // drawable, which is used only when the id is 0 or below.
            if (config.getPlaceHolderResId() > 0) {
                requestOptions.placeholder(config.getPlaceHolderResId());
            } else if (config.getPlaceHolderDrawable() != null) {
                requestOptions.placeholder(config.getPlaceHolderDrawable());
            }
            if (config.getErrorResId() > 0) {
                requestOptions.error(config.getErrorResId());
            } else if (config.getErrorDrawable() != null) {
                requestOptions.error(config.getErrorDrawable());
            }
            // dontAnimate turns off Glide's default animations. The cross-fade goes on the request
            // builder, because transitions are not a RequestOptions setting.
            if (!config.isUseAnim()) {
                requestOptions.dontAnimate();
            } else {
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade(config.getFadeDuration()));
            }

            //2. 配置缩放模式和展示模式
            switch (config.getScaleMode()) {
                case 1:
                    requestOptions.centerCrop();
                    break;
                case 2:
                    requestOptions.fitCenter();
                    break;
                case 3:
                    requestOptions.centerInside();
                    break;
                default:
                    break;
            }
            // In shape mode 0, blur is followed by a zero-radius rounded-corner transform. Without
            // blur, that transform is added only when no scale mode 1 to 3 was chosen.
            // transforms() applies its arguments in order, so in modes 0, 1 and 3 the blur runs
            // before the shape crop.
            switch (config.getShapeMode()) {
                //无圆角
                case 0:
                    if (config.getBlurRadius() > 0)
                        requestOptions.transforms(new BlurTransformation(config.getBlurRadius()), new RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL));
                    else if (config.getScaleMode() < 1 || config.getScaleMode() > 3)
                        requestOptions.transform(new RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL));
                    break;
                //圆角
                case 1:
                    if (config.getBlurRadius() > 0)
                        requestOptions.transforms(new BlurTransformation(config.getBlurRadius()), new RoundedCornersTransformation(config.getRectRoundRadius(), 0, RoundedCornersTransformation.CornerType.ALL));
                    else
                        requestOptions.transform(new RoundedCornersTransformation(config.getRectRoundRadius(), 0, RoundedCornersTransformation.CornerType.ALL));
                    break;
                //圆
                case 2:
                    // Only circleCrop is applied here, so a circular image is not blurred even
                    // when blurRadius is set.
                    requestOptions.circleCrop();
                    break;
                //方
                case 3:
                    if (config.getBlurRadius() > 0)
                        requestOptions.transforms(new BlurTransformation(config.getBlurRadius()), new CropSquareTransformation());
                    else
                        requestOptions.transform(new CropSquareTransformation());
                    break;
                // Unknown shape modes get only the blur, when blurRadius is above 0.
                default:
                    if (config.getBlurRadius() > 0)
                        requestOptions.transform(new BlurTransformation(config.getBlurRadius()));
                    break;
            }
            //3. 优先级
            switch (config.getPriority()) {
                case 1:
                    requestOptions.priority(Priority.LOW);
                    break;
                case 2:
                    requestOptions.priority(Priority.NORMAL);
                    break;
                case 3:
                    requestOptions.priority(Priority.HIGH);
                    break;
                case 4:
                    requestOptions.priority(Priority.IMMEDIATE);
                    break;
                // Any value outside 1 to 4, including the unset 0, loads at IMMEDIATE.
                default:
                    requestOptions.priority(Priority.IMMEDIATE);
                    break;
            }
            //4. 指定图片宽高
            if (config.isSetImageSize()) {
                // Width and height are already in pixels, converted by ConfigBuilder.override.
                requestOptions.override(config.getoWidth(), config.getoHeight());
            }

            if (config.getListener() != null) {
                // Both callbacks return false so that Glide still sets the loaded image or error
                // drawable on the target. A failure without an exception reports a null message.
                requestBuilder.addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        config.getListener().onLoadFailed(e != null ? e.getMessage() : null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        config.getListener().onResourceReady();
                        return false;
                    }
                });
            }
            // apply merges the options before into starts the load. Glide requires into to run on
            // the main thread with a non-null ImageView.
            requestBuilder.apply(requestOptions).into(config.getTarget());
        } catch (Exception e) {
            e.printStackTrace();
            if (config.getListener() != null)
                config.getListener().onLoadFailed(e.getMessage());
        }
    }

    @Override
    public void pause() {
        // Pauses requests of the RequestManager for GlobalConfig.context and of its descendant
        // managers; resume() reverses this.
        Glide.with(GlobalConfig.context).pauseRequestsRecursive();
    }

    @Override
    public void resume() {
        Glide.with(GlobalConfig.context).resumeRequestsRecursive();
    }

    //清除缓存需要开启线程、不能运行于UI线程
    @Override
    public void clearDiskCache() {
        // Returns at once while clearing runs on a new thread for each call, with no completion
        // signal back to the caller.
        new Thread(new Runnable() {//必须在子线程执行
            @Override
            public void run() {
                Glide.get(GlobalConfig.context).clearDiskCache();
            }
        }).start();
    }

    @Override
    public void clearMemoryCache(View target) {
        // Cancels any Glide load tied to this view and releases its resource; the disk cache is
        // not touched.
        Glide.with(GlobalConfig.context).clear(target);
    }

    @Override
    public void clearMemory() {
        // Glide requires this call on the main thread; it empties the memory cache and bitmap
        // pool.
        Glide.get(GlobalConfig.context).clearMemory();
    }

    @Override
    public void downloadImage(final String url, final String savePath, final ImageDownloadCallback listener) {
        //一定要在子线程中执行
        ImageThreadPool.getPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // submit() starts a download into Glide's disk cache, and get() blocks this
                    // pool thread until the file is ready. A failed load surfaces as an exception
                    // from get().
                    FutureTarget<File> future = Glide.with(GlobalConfig.context).asFile().load(url).submit();
                    File file = future.get();
                    if (file.exists()) {
                        // The cached file is copied to savePath. The listener is called on the
                        // pool thread, not on the main thread.
                        ImageUtil.CopySdcardFile(file.getPath(), savePath);
                        if (listener != null)
                            listener.onSuccess(savePath);
                    } else {
                        if (listener != null)
                            listener.onFailed("Download Failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onFailed(e.getMessage());
                }
            }
        });
    }

}
