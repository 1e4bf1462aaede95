/*
 * Holds the options for one image display request and hands them to the configured loader. A
 * ConfigBuilder collects the image source, placeholder and error images, size, shape, scale,
 * priority and other display options. into(ImageView) is the terminal call: it copies the builder
 * into a new SingleConfig and passes it to GlobalConfig.getLoader().request. The config exposes
 * only getters, and GlideLoader reads them to build its Glide request, choosing among the sources
 * by a fixed precedence.
 */
package com.sellario.ImageLib.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellario.ImageLib.loader.ImageLoadListener;
import com.sellario.ImageLib.utils.ImageUtil;

import java.io.File;
import java.util.Map;

/**
 * Function:单个请求配置
 * Introduction:
 * rectRoundCorner是dp值
 */
public class SingleConfig {

    /**
     * May be null; getContext() then falls back to GlobalConfig.context on first access and keeps
     * it.
     */
    private Context context;
    //下载图片地址
    private String url;
    //缩略图
    private String thumbnailUrl;
    //设备上的图片文件
    private File file;
    private String filePath;
    //本地图片资源ID
    private int resId;
    //assert目录图片
    private String assertspath;
    //展示View
    private ImageView target;

    /**
     * Pixel size from override(), already converted from dp, and only used when isSetImageSize is
     * true.
     */
    private int oWidth;
    private int oHeight;

    /**
     * Defaults to GlobalConfig.ignoreCertificateVerify as read when the ConfigBuilder was created.
     */
    private boolean ignoreCertificateVerify;

    //图片请求策略
    private int priority;
    //圆角 1
    private int rectRoundRadius;
    //模式 0：无圆角 1：圆角 2:圆 3: 方
    private int shapeMode;
    /**
     * GlideLoader maps 1 to centerCrop, 2 to fitCenter and 3 to centerInside, and applies no
     * scaling for any other value, including the default 0.
     */
    private int scaleMode;
    //占位图
    private int placeHolderResId;
    /**
     * Used only when placeHolderResId is 0 or negative, because GlideLoader checks the id first.
     */
    private Drawable placeHolderDrawable;
    //bitmap请求
    private Bitmap bitmap;
    //是否请求的是GIF图
    private boolean isGif;
    //错误图片
    private int errorResId;
    /**
     * Used only when errorResId is 0 or negative, because GlideLoader checks the id first.
     */
    private Drawable errorDrawable;
    //是否手动设置图片的宽和高
    private boolean isSetImageSize = false;
    //请求监听器
    private ImageLoadListener listener;
    //模糊化 radius大小
    private int blurRadius = 0;
    /**
     * 请求头
     */
    private Map<String, String> headers;
    /**
     * 图片显示时是否使用渐入效果
     */
    private boolean isUseAnim = false;
    /**
     * 渐入时间，单位毫秒
     */
    private int fadeDuration = 200;
    /**
     * 跳过内存缓存
     */
    private boolean skipMemoryCache = false;
    /**
     * 加载URI
     */
    private Uri uri;

    /**
     * Copies the builder field by field; the headers map, bitmap and drawables are shared by
     * reference with the builder. The corner radius is kept only when shapeMode is 1, so calling
     * rectRoundCorner and then asCircle leaves the radius at 0.
     */
    private SingleConfig(ConfigBuilder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.thumbnailUrl = builder.thumbnailUrl;
        this.filePath = builder.filePath;
        this.file = builder.file;
        this.resId = builder.resId;
        this.assertspath = builder.assertspath;
        this.ignoreCertificateVerify = builder.ignoreCertificateVerify;
        this.target = builder.target;
        this.oWidth = builder.oWidth;
        this.oHeight = builder.oHeight;
        this.shapeMode = builder.shapeMode;
        //圆角模式
        if (shapeMode == 1)
            this.rectRoundRadius = builder.rectRoundRadius;
        this.scaleMode = builder.scaleMode;
        this.priority = builder.priority;
        this.placeHolderResId = builder.placeHolderResId;
        this.bitmap = builder.bitmap;
        this.isGif = builder.isGif;
        this.errorResId = builder.errorResId;
        this.isSetImageSize = builder.isSetImageSize;
        this.listener = builder.listener;
        this.blurRadius = builder.blurRadius;
        this.headers = builder.headers;
        this.placeHolderDrawable = builder.placeHolderDrawable;
        this.errorDrawable = builder.errorDrawable;
        this.isUseAnim = builder.isUseAnim;
        this.fadeDuration = builder.fadeDuration;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.uri = builder.uri;
    }

    public ImageLoadListener getListener() {
        return listener;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Lazily substitutes the global context when the builder was given null, and caches it in the
     * field.
     */
    public Context getContext() {
        if (context == null)
            context = GlobalConfig.context;
        return context;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public String getFilePath() {
        return filePath;
    }

    public File getFile() {
        return file;
    }

    public int getPlaceHolderResId() {
        return placeHolderResId;
    }

    public int getRectRoundRadius() {
        return rectRoundRadius;
    }

    public int getResId() {
        return resId;
    }

    public String getAssertspath() {
        return assertspath;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public ImageView getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public int getoWidth() {
        return oWidth;
    }

    public int getoHeight() {
        return oHeight;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isIgnoreCertificateVerify() {
        return ignoreCertificateVerify;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Only called from ConfigBuilder.into, and being private, a request can start only through
     * into.
     */
    private void show() {
        GlobalConfig.getLoader().request(this);
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isSetImageSize() {
        return isSetImageSize;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Drawable getPlaceHolderDrawable() {
        return placeHolderDrawable;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public boolean isUseAnim() {
        return isUseAnim;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public Uri getUri() {
        return uri;
    }

    //build the config
    public static class ConfigBuilder {
        private Context context;
        private String url;
        private String thumbnailUrl;
        private ImageLoadListener listener;
        private String filePath;
        private File file;
        private int resId;
        private String assertspath;
        private boolean ignoreCertificateVerify = GlobalConfig.ignoreCertificateVerify;
        private int placeHolderResId;
        private Drawable placeHolderDrawable;
        private int errorResId;
        private Drawable errorDrawable;
        private ImageView target;
        private int oWidth;
        private int oHeight;
        private int shapeMode;
        private int rectRoundRadius;
        private int scaleMode;
        private int priority;
        private Bitmap bitmap;
        //是否请求的是GIF图
        private boolean isGif = false;
        //是否手动设置宽和高
        private boolean isSetImageSize = false;
        //模糊化 radius大小
        private int blurRadius = 0;
        private Map<String, String> headers;
        /**
         * 是否需要动画
         */
        private boolean isUseAnim = false;
        /**
         * 动画持续时间，单位为毫秒
         */
        private int fadeDuration = 200;
        private boolean skipMemoryCache = false;
        private Uri uri;

        /**
         * The context may be null, in which case SingleConfig.getContext substitutes
         * GlobalConfig.context.
         */
        public ConfigBuilder(Context context) {
            this.context = context;
        }

        /**
         * 设置本次请求的监听器
         *
         * @param listener
         */
        public ConfigBuilder addListener(ImageLoadListener listener) {
            this.listener = listener;
            return this;
        }


        /**
         * 说明：当设置了thumbnailUrl时，优先使用thumbnail显示出来
         *
         * @param url
         */
        public ConfigBuilder thumbnail(String url) {
            this.thumbnailUrl = url;
            return this;
        }

        /**
         * 加载失败的错误图片
         *
         * @param resId
         */
        public ConfigBuilder error(@DrawableRes int resId) {
            this.errorResId = resId;
            return this;
        }

        /**
         * 加载失败的错误图片
         *
         * @param drawable
         */
        public ConfigBuilder error(Drawable drawable) {
            this.errorDrawable = drawable;
            return this;
        }

        /**
         * 获取url图片的地址，地址中含有gif时标记为GIF图
         *
         * @param url
         */
        public ConfigBuilder url(String url) {
            this.url = url;
            if (!TextUtils.isEmpty(url) && url.contains("gif")) {
                this.isGif = true;
            }
            return this;
        }


        /**
         * 获取File的地址
         *
         * @param filePath
         */
        public ConfigBuilder file(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * 获取File
         *
         * @param file
         */
        public ConfigBuilder file(File file) {
            this.file = file;
            return this;
        }


        /**
         * 获取本身drawable资源ID
         *
         * @param resId
         */
        public ConfigBuilder drawable(@DrawableRes int resId) {
            this.resId = resId;
            return this;
        }


        /**
         * 加载assets目录图片
         *
         * @param assertspath
         * @return
         */
        public ConfigBuilder asserts(String assertspath) {
            this.assertspath = assertspath;
            // Same GIF rule as url(): any occurrence of gif in the assets path sets isGif, and
            // nothing resets it.
            if (!TextUtils.isEmpty(assertspath) && assertspath.contains("gif")) {
                this.isGif = true;
            }
            return this;
        }


        /**
         * 设置ImageView，必须要调用这个方法请求才可以执行
         *
         * @param target
         */
        public void into(ImageView target) {
            // Stores the target and starts the request at once. The builder has no build(), so
            // nothing loads unless into is called, and later changes to the builder do not affect
            // this request.
            this.target = target;
            new SingleConfig(this).show();
        }

        /**
         * 设置请求的图片为Bitmap
         *
         * @param bitmap
         * @return
         */
        public ConfigBuilder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }


        /**
         * 设置图片尺寸，单位dp
         *
         * @param width  宽
         * @param height 高
         */
        public ConfigBuilder override(int width, int height) {
            // dip2px converts the dp arguments to pixels before storing them, and isSetImageSize
            // tells GlideLoader to apply them through RequestOptions.override.
            this.oWidth = ImageUtil.dip2px(width);
            this.oHeight = ImageUtil.dip2px(height);
            this.isSetImageSize = true;
            return this;
        }

        /**
         * 占位图
         *
         * @param placeHolderResId
         */
        public ConfigBuilder placeHolder(@DrawableRes int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return this;
        }

        /**
         * 占位图
         *
         * @param placeHolderDrawable
         */
        public ConfigBuilder placeHolder(Drawable placeHolderDrawable) {
            this.placeHolderDrawable = placeHolderDrawable;
            return this;
        }

        /**
         * 设置圆形图片
         */
        public ConfigBuilder asCircle() {
            // shapeMode means 0 none, 1 rounded corners, 2 circle and 3 square. Whichever of
            // asCircle, rectRoundCorner and asSquare is called last wins.
            this.shapeMode = 2;
            return this;
        }


        /**
         * 设置圆角，单位dp
         *
         * @param rectRoundRadius
         */
        public ConfigBuilder rectRoundCorner(int rectRoundRadius) {
            // The radius is converted from dp to pixels here, and SingleConfig keeps it only while
            // shapeMode is still 1.
            this.rectRoundRadius = ImageUtil.dip2px(rectRoundRadius);
            this.shapeMode = 1;
            return this;
        }

        /**
         * 设置成正方形
         */
        public ConfigBuilder asSquare() {
            this.shapeMode = 3;
            return this;
        }

        /**
         * 设置缩放模式
         *
         * @param scaleMode
         */
        public ConfigBuilder scale(int scaleMode) {
            this.scaleMode = scaleMode;
            return this;
        }

        /**
         * 设置优先级
         */
        public ConfigBuilder priority(int priority) {
            // GlideLoader maps 1 to LOW, 2 to NORMAL, 3 to HIGH and 4 to IMMEDIATE. Any other
            // value, including the default 0, also becomes IMMEDIATE.
            this.priority = priority;
            return this;
        }


        /**
         * 模糊化
         *
         * @param radius 模糊化radius大小
         */
        public ConfigBuilder setBlurRadius(int radius) {
            // A radius above 0 makes GlideLoader put a BlurTransformation ahead of the shape
            // transformation, except for circles, which ignore it.
            this.blurRadius = radius;
            return this;
        }

        /**
         * 不需要动画
         */
        public ConfigBuilder dontAnimate() {
            // Matches the default and also undoes an earlier withCrossFade; fadeDuration keeps its
            // earlier value but is then unused.
            isUseAnim = false;
            return this;
        }

        /**
         * 需要使用渐入动画
         *
         * @param duration 动画持续时间
         */
        public ConfigBuilder withCrossFade(int duration) {
            // GlideLoader then attaches a cross-fade transition of this many milliseconds instead
            // of calling dontAnimate.
            isUseAnim = true;
            fadeDuration = duration;
            return this;
        }

        /**
         * 设置请求时的header
         *
         * @param headers
         */
        public ConfigBuilder setHeaders(Map<String, String> headers) {
            // Headers are used only when a url is also set. The map is stored as given and read
            // when GlideLoader builds the request.
            this.headers = headers;
            return this;
        }

        /**
         * 设置跳过内存缓存
         *
         * @param skip
         */
        public ConfigBuilder setSkipMemoryCache(boolean skip) {
            // Passed to RequestOptions.skipMemoryCache, so true makes Glide bypass its memory
            // cache for this load.
            skipMemoryCache = skip;
            return this;
        }

        public ConfigBuilder uri(Uri uri) {
            // A non-null Uri is the second source GlideLoader checks: after a url with headers,
            // before a plain url.
            this.uri = uri;
            return this;
        }

    }
}
