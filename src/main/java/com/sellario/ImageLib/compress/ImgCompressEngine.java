/*
 * Compresses one image with the Luban library into a target directory, either asynchronously with
 * callbacks or synchronously returning the result file. A caller gets a Builder from with(), sets
 * the source, target directory, alpha flag, size threshold and optional output name, then calls
 * build(). The engine copies those values once, and each compress call feeds them into a fresh
 * Luban.Builder. GlobalConfig.context must be set before with() is called, because the Builder
 * reads its cache directory for the default target and both compress calls pass that context to
 * Luban.
 */
package com.sellario.ImageLib.compress;

import android.text.TextUtils;

import com.sellario.ImageLib.config.GlobalConfig;

import java.io.File;
import java.io.IOException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

/**
 * Function: 图片压缩引擎
 */
public class ImgCompressEngine {

    /**
     * Source image. srcPath wins over srcFile whenever the path is non-empty, and if neither is
     * set nothing is loaded into Luban.
     */
    private File srcFile;
    private String srcPath;
    private boolean focusAlpha;
    private int mLeastCompressSize = 100;
    private String mTargetDir;
    private String desFileName;

    ImgCompressEngine(Builder builder) {
        this.mTargetDir = builder.mTargetDir;
        this.focusAlpha = builder.focusAlpha;
        this.mLeastCompressSize = builder.mLeastCompressSize;
        this.srcFile = builder.srcFile;
        this.srcPath = builder.srcPath;
        this.desFileName = builder.desFileName;
    }

    /**
     * Starts compression through Luban's launch(), and results arrive through the passed listener,
     * which may be null. Luban's Throwable is printed and then reduced to its message before it is
     * forwarded.
     */
    public void asynCompress(OnCompressListener listener) {
        Luban.Builder builder = Luban.with(GlobalConfig.context);
        if (!TextUtils.isEmpty(srcPath))
            builder.load(srcPath);
        else if (srcFile != null)
            builder.load(srcFile);
        // ignoreBy gets the threshold from setmLeastCompressSize (default 100), which the Builder
        // documents as kilobytes, so smaller files are left uncompressed.
        builder.ignoreBy(mLeastCompressSize)
                .setFocusAlpha(focusAlpha)
                .setTargetDir(mTargetDir)
                .setCompressListener(new top.zibin.luban.OnCompressListener() {
                    @Override
                    public void onStart() {
                        if (listener != null)
                            listener.onStart();
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (listener != null)
                            listener.onSuccess(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onError(e.getMessage());
                    }
                });
        // Without a name, Luban keeps its own output naming. With one, every file it writes gets
        // desFileName whatever the incoming path, which fits the single source loaded here.
        if (!TextUtils.isEmpty(desFileName)) {
            builder.setRenameListener(new OnRenameListener() {
                @Override
                public String rename(String filePath) {
                    return ImgCompressEngine.this.desFileName;
                }
            });
        }
        // This call must stay last: launch() runs the request with whatever was configured above,
        // so options set after it would not apply.
        builder.launch();
    }

    /**
     * 注意：在子线程中进行压缩
     *
     * @return 压缩成功后的文件对象
     * @throws IOException
     */
    public File syncCompress() throws IOException {
        // Same configuration steps as asynCompress but without callbacks. get() compresses on the
        // calling thread and returns a list, and only its first file is returned since one source
        // is loaded.
        Luban.Builder builder = Luban.with(GlobalConfig.context);
        if (!TextUtils.isEmpty(srcPath))
            builder.load(srcPath);
        else if (srcFile != null)
            builder.load(srcFile);
        builder.ignoreBy(mLeastCompressSize)
                .setFocusAlpha(focusAlpha)
                .setTargetDir(mTargetDir);
        if (!TextUtils.isEmpty(desFileName)) {
            builder.setRenameListener(new OnRenameListener() {
                @Override
                public String rename(String filePath) {
                    return ImgCompressEngine.this.desFileName;
                }
            });
        }
        return builder.get().get(0);
    }

    public static Builder with() {
        return new Builder();
    }

    public static class Builder {
        private File srcFile;
        private String srcPath;
        /**
         * Evaluated when with() creates the Builder, so the default target is the app cache
         * directory path with a trailing slash.
         */
        private String mTargetDir = GlobalConfig.context.getCacheDir().getAbsolutePath() + "/";
        private boolean focusAlpha = true;
        private int mLeastCompressSize = 100;
        private String desFileName;

        /**
         * Package-private, so instances come from ImgCompressEngine.with().
         */
        Builder() {
        }

        public ImgCompressEngine build() {
            return new ImgCompressEngine(this);
        }

        /**
         * set target image file path
         *
         * @param path - image file path
         */
        public Builder load(String path) {
            this.srcPath = path;
            return this;
        }

        public Builder load(File file) {
            this.srcFile = file;
            return this;
        }

        /**
         * set the directory of the compressed file
         *
         * @param dir - target directory
         */
        public Builder setmTargetDir(String dir) {
            this.mTargetDir = dir;
            return this;
        }

        /**
         * set whether focus on alpha
         *
         * @param focusAlpha
         */
        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        /**
         * set the minimum value of the file(KB),
         * when the size of the compressed file is smaller than the minimum value, we cannot compress it
         *
         * @param size
         */
        public Builder setmLeastCompressSize(int size) {
            this.mLeastCompressSize = size;
            return this;
        }

        /**
         * 设置压缩后的文件名
         *
         * @param desFileName
         * @return
         */
        public Builder setDesFileName(String desFileName) {
            this.desFileName = desFileName;
            return this;
        }

    }
}
