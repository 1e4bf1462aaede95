/*
 * Starts video playback in PlayVideoActivity or, with a transition from a source view, in
 * PlayVideoActivity2, passing the source as the "videoUrl" extra. One process-wide instance holds
 * the settings from the chained setters, the last path played and a lazily built
 * HttpProxyCacheServer. Remote URLs go through that proxy only when downloading is on, so they are
 * cached on disk under a name from MyFileNameGenerator. Other remote URLs pass straight through,
 * and local paths must exist. getVideoThumb works on the path stored by the latest startPlayVideo
 * call, so one of those must run first.
 */
package com.sellario.MediaLib.video.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.sellario.MediaLib.transition.TransitionUtils;
import com.sellario.MediaLib.utils.CheckNullUtils;

import java.io.File;
import java.util.Hashtable;

/**
 * 视频播放辅助类
 * 支持播放本地和网络视频
 */
public class PlayVideoHelper {
    private static final String TAG = "PlayVideoHelper";

    /**
     * Single shared instance, created on the first getHelper call under double-checked locking;
     * its fields act as global settings for every caller.
     */
    private static PlayVideoHelper helper;
    /**
     * Built once from the cache directory set at that moment; later setVideoCacheDir calls do not
     * change a proxy that already exists.
     */
    private HttpProxyCacheServer proxy;
    /**
     * Path from the most recent startPlayVideo call, read later by getVideoThumb.
     */
    private String videoPath;
    private String videoCacheDir;//视频缓存目录
    private String videoCacheFileName;//缓存的视频文件名
    private boolean isDownloadVideo = false;//是否需要在线下载缓存视频，默认为false

    private VideoThumbCallback thumbCallback;

    /**
     * 获取视频缩略图回调
     */
    public interface VideoThumbCallback {
        void onSuccess(Bitmap bitmap);
    }

    private PlayVideoHelper() {

    }

    public static PlayVideoHelper getHelper() {
        if (helper == null) {
            synchronized (PlayVideoHelper.class) {
                if (helper == null) {
                    helper = new PlayVideoHelper();
                }
            }
        }
        return helper;
    }

    /**
     * 是否需要在线下载缓存视频
     */
    public PlayVideoHelper setDownloadVideo(boolean downloadVideo) {
        isDownloadVideo = downloadVideo;

        // Returns the singleton, which is this same object since the constructor is private, so
        // setter calls can be chained.
        return helper;
    }

    /**
     * 设置视频缓存目录
     */
    public PlayVideoHelper setVideoCacheDir(String videoCacheDir) {
        this.videoCacheDir = videoCacheDir;

        return helper;
    }

    /**
     * 设置缓存的视频文件名
     */
    public PlayVideoHelper setVideoCacheFileName(String videoCacheFileName) {
        this.videoCacheFileName = videoCacheFileName;

        return helper;
    }

    /**
     * 播放视频
     * 转场动画效果是默认的
     */
    public void startPlayVideo(Context context, String videoPath) {
        CheckNullUtils.checkNotNull(videoPath);
        this.videoPath = videoPath;

        Intent intent = new Intent();
        intent.setClass(context, PlayVideoActivity.class);

        // Caching applies only to http or https paths with downloading turned on; e.g. an https
        // URL with isDownloadVideo false falls to the else branch and is played directly.
        if ((videoPath.startsWith("http://") || videoPath.startsWith("https://")) && isDownloadVideo) {//在线视频或者需要下载缓存
            // The cache directory must be set before the first cached playback, because the proxy
            // is built from it.
            CheckNullUtils.checkNotNull(videoCacheDir);

            HttpProxyCacheServer proxy = getProxy(context);
            // The proxy gives back a local URL that it serves while writing the remote stream into
            // the cache directory.
            String proxyUrl = proxy.getProxyUrl(videoPath);
            intent.putExtra("videoUrl", proxyUrl);
        } else {
            File videoFile = new File(videoPath);
            // Only local paths are checked: a missing file shows a toast and no activity starts,
            // while remote URLs skip the check.
            if (!videoPath.startsWith("http://") && !videoPath.startsWith("https://") && !videoFile.exists()) {
                Toast.makeText(context, "视频文件不存在", Toast.LENGTH_LONG).show();
                return;
            }

            intent.putExtra("videoUrl", videoPath);
        }

        context.startActivity(intent);
    }

    /**
     * 使用转场效果播放视频
     */
    public void startPlayVideo(Context context, String videoPath, View sourceView) {
        CheckNullUtils.checkNotNull(videoPath);
        this.videoPath = videoPath;

        // Captures the source view's parameters before launching so PlayVideoActivity2 can animate
        // from it; the rest mirrors the plain overload.
        TransitionUtils.getSourceViewParam(sourceView);
        Intent intent = new Intent();
        intent.setClass(context, PlayVideoActivity2.class);

        if ((videoPath.startsWith("http://") || videoPath.startsWith("https://")) && isDownloadVideo) {//在线视频或者需要下载缓存
            CheckNullUtils.checkNotNull(videoCacheDir);

            HttpProxyCacheServer proxy = getProxy(context);
            String proxyUrl = proxy.getProxyUrl(videoPath);
            intent.putExtra("videoUrl", proxyUrl);
        } else {
            File videoFile = new File(videoPath);
            if (!videoPath.startsWith("http://") && !videoPath.startsWith("https://") && !videoFile.exists()) {
                Toast.makeText(context, "视频文件不存在", Toast.LENGTH_LONG).show();
                return;
            }

            intent.putExtra("videoUrl", videoPath);
        }

        context.startActivity(intent);
    }

    /**
     * 获取代理服务
     */
    private HttpProxyCacheServer getProxy(Context context) {
        // Creates the proxy on first use and returns the same one afterwards.
        return proxy == null ? (proxy = newProxy(context)) : proxy;
    }

    /**
     * 创建新的代理服务
     */
    private HttpProxyCacheServer newProxy(Context context) {
        // The cache is capped at 1024 * 1024 * 1024 = 1073741824 bytes.
        return new HttpProxyCacheServer.Builder(context.getApplicationContext()).cacheDirectory(new File(videoCacheDir)).fileNameGenerator(new MyFileNameGenerator())
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }

    /**
     * 获得视频缩略图回调
     */
    public void getVideoThumb(final VideoThumbCallback callback) {
        // Frame extraction runs on a new background thread, so the callback is invoked on that
        // thread, not on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                    // Remote sources use the overload that takes request headers, here an empty
                    // map; local paths use the plain overload.
                    if (videoPath.startsWith("http://") || videoPath.startsWith("https://") || videoPath.startsWith("widevine://")) {
                        media.setDataSource(videoPath, new Hashtable<String, String>());
                    } else {
                        media.setDataSource(videoPath);
                    }
                    // With no time argument the retriever picks a representative frame itself.
                    Bitmap bitmap = media.getFrameAtTime();
                    if (callback != null) {
                        callback.onSuccess(bitmap);
                    }

                    Log.d(TAG, "getVideoThumb width[" + bitmap.getWidth() + "] Height[" + bitmap.getHeight() + "]");

                    } finally {
                        // Release runs even when extraction throws, freeing the retriever's native
                        // resources.
                        media.release();
                    }
                } catch (Exception e) {
                    // Any failure, such as a null videoPath when nothing was played yet, is only
                    // printed, and then the callback is not called.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    class MyFileNameGenerator implements FileNameGenerator {

        private MyFileNameGenerator() {
        }

        @Override
        public String generate(String url) {
            // The field is read at each call, so setVideoCacheFileName affects cache names even
            // after the proxy is built; while it is set, every URL maps to that same file name.
            if (!TextUtils.isEmpty(videoCacheFileName)) {
                return videoCacheFileName;
            }

            return url.substring(url.lastIndexOf("/") + 1);//默认以服务器上的视频名作为缓存文件名
        }
    }

}
