/*
 * Singleton entry point of the networking library. init stores the context, base URL and log level
 * as static state that HttpUtils reads whenever it builds a client, and the getters turn Retrofit
 * service interfaces into implementations. The download getter also connects a DownloadTask to its
 * client, so the Content-Disposition header reaches the task before DownloadUtils chooses a file
 * name.
 */
package com.sellario.NetWorkLib.common;

import android.content.Context;
import android.text.TextUtils;

import com.sellario.NetWorkLib.download.DownloadTask;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * ================================================
 * 控制类，用于获取实体操作类
 * <p>
 * ================================================
 */
public class NetWorkHelper {
    public static String BASE_URL = "";
    public static int LOG_LEVEL = 0;

    private static NetWorkHelper helper;

    private NetWorkHelper() {
    }

    public static NetWorkHelper INSTANCE(){
        if (helper == null){
            synchronized (NetWorkHelper.class){
                if (helper == null){
                    helper = new NetWorkHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Must run before any getter, because building a client calls Utils.getContext(), which throws
     * until Utils.init has stored a context.
     */
    public void init(Context context, String baseUrl, int log_level){
        Utils.checkNotNull(context, "context is null");
        Utils.checkNotNull(baseUrl, "baseUrl is null");
        BASE_URL = baseUrl;
        LOG_LEVEL = log_level;
        Utils.init(context);
    }

    public <T> T getApiService(Class<T> service){
        return HttpUtils.getRetrofitBuilder(BASE_URL).build().create(service);
    }

    public <T> T getDownloadApiService(Class<T> service, final DownloadTask task){

        OkHttpClient.Builder builder = HttpUtils.getOkHttpClientBuilder();
        // Copies a non-empty Content-Disposition header into the task, where DownloadUtils later
        // reads it to name the file when the save path is a directory; exceptions are printed and
        // rethrown unchanged.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = null;
                try{
                    response = chain.proceed(chain.request());
                    String s = response.header("Content-Disposition");
                    if (!TextUtils.isEmpty(s)){
                        if (task != null) {
                            task.setFileInfo(s);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    throw e;
                }
                return response;
            }
        });
        OkHttpClient client = builder.build();
        return HttpUtils.getDownloadRetrofitBuilder(BASE_URL).client(client).build().create(service);
    }

}
