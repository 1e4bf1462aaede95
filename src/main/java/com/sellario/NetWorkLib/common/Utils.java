/*
 * Keeps the application Context that init must set before getContext works, plus small helpers.
 * DownloadUtils uses getFileName to decide whether a save path already names a file, and
 * getHeaderFileName to supply a name from Content-Disposition or the URL when it does not.
 */
package com.sellario.NetWorkLib.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * ================================================
 * 全局工具类
 * <p>
 * ================================================
 */
public class Utils {

    private static Context context;

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化工具类
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Keeping the application context means the static field does not hold on to an Activity
        // that was passed in.
        Utils.context = context.getApplicationContext();
    }

    /**
     * 获取ApplicationContext
     *
     * @return ApplicationContext
     */
    public static Context getContext() {
        if (context != null) return context;
        throw new NullPointerException("u should init first");
    }

    /**
     * 判断非空
     * @param t 对象
     * @param message 提示
     * @param <T> 对象类型
     * @return 对象
     */
    public static <T> T checkNotNull(final T t, final String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }

    /**
     * json封装RequestBody
     * @param json json实体
     * @return RequestBody
     */
    public static RequestBody createJson(String json){
        checkNotNull(json, "json not null!");
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * 获取链接中的文件名
     * @param url 链接
     * @return 文件名，没有则为null
     */
    public static String getFileName(String url){
        int slashIndex = url.lastIndexOf("/");
        int dotIndex = -1;
        if (slashIndex != -1){
            dotIndex = url.substring(slashIndex + 1).lastIndexOf(".");
        }
        if ((slashIndex != -1) && (dotIndex != -1)){
            return url.substring(slashIndex + 1);
        }else {
            return null;
        }
    }

    /**
     * Every ';'-separated part that starts with "filename", including "filename*", overwrites the
     * result, so the last one wins. Its value after '=' loses quotes and a UTF-8'' prefix and is
     * URL-decoded, so filename="a%20b.pdf" becomes "a b.pdf". With an empty header, the text after
     * the URL's last '/' is used.
     */
    public static String getHeaderFileName(String ContentDisposition, String url) throws UnsupportedEncodingException {
        String filename = "";
        if (!TextUtils.isEmpty(ContentDisposition)) {
            String[] split = ContentDisposition.split("\\;");
            for (String s:split
                 ) {
                if (s.trim().startsWith("filename")){
                    filename = s.substring(s.indexOf('=') + 1).trim().replace("\"", "").replace("UTF-8''", "");
                    filename = URLDecoder.decode(filename, "UTF-8");
                }
            }
        }else {
            filename = url.substring(url.lastIndexOf('/') + 1);
        }
        // Only the part after the last '/' or '\' is kept, so "dir/a.txt" becomes "a.txt"; if no
        // part matched, the result stays empty.
        filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        return filename;
    }

}
