/*
 * Downloads an APK from the url extra into GlobalValue.filesDir on a background thread and shows
 * its progress in an ongoing notification. When it ends, the service either opens the file or
 * shows an error toast on the main thread, then stops itself. onStartCommand sets up the
 * notification and starts the thread, download streams the response and updates the builder, and
 * finished hands the outcome back through mainHandler. The downloading flag is set and cleared on
 * the main thread, so a start that arrives during a download does nothing.
 */
package com.sellario.lib_base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.sellario.XlogLib.XjjLogManagerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 GlobalValue.filesDir/apkName，通知栏显示进度，下载完成后打开安装
 * extras: url（完整地址）、apkSize（显示用）、apkName（文件名）
 */
public class DownLoadApkService extends Service {

    private static final String TAG = "DownLoadApkService";
    private static final String CHANNEL_ID = "apk_download";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private int notificationId;
    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no extras to download from, so the service stops right away.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        final String apkSize = intent.getStringExtra("apkSize");
        final String apkName = intent.getStringExtra("apkName");
        if (downloading) {
            return START_NOT_STICKY;
        }
        downloading = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so creating one is skipped below it.
        // IMPORTANCE_LOW posts the progress without sound.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        notificationId = GlobalValue.nextRequestId();
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载 " + apkName)
                .setContentText(apkSize == null ? "" : apkSize)
                .setProgress(100, 0, false)
                .setOngoing(true);
        notificationManager.notify(notificationId, builder.build());
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, new File(GlobalValue.filesDir, apkName));
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url, final File target) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 becomes an exception, so it takes the same failure path as
            // a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and progress then stays at 0% for the
            // whole download.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // done * 100 is computed as a long before dividing, so 500,000 of 2,000,000 bytes
                // gives 25. The notification is rebuilt only when the whole percent changes, about
                // 100 times at most, not once per 8 KB read.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    builder.setProgress(100, percent, false).setContentText(percent + "%");
                    notificationManager.notify(notificationId, builder.build());
                }
            }
            // Closing here, before finished, makes sure every byte is written to the file before
            // the installer is asked to open it.
            out.close();
            in.close();
            finished(target, true);
        } catch (Exception e) {
            XjjLogManagerUtil.e(TAG, "download failed[" + e.getMessage() + "]");
            // The partial file is removed so no truncated APK is left under that name.
            target.delete();
            finished(target, false);
        } finally {
            if (out != null) {
                try { out.close(); } catch (java.io.IOException ignored) { }
            }
            if (in != null) {
                try { in.close(); } catch (java.io.IOException ignored) { }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finished(final File target, final boolean success) {
        // This runs on the main thread, where onStartCommand also runs and reads downloading, so
        // the flag is only touched from one thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notificationManager.cancel(notificationId);
                if (success) {
                    FileUtil.openFile(DownLoadApkService.this, target.getAbsolutePath());
                } else {
                    ToastUtil.showToast("安装包下载失败", ToastLevel.ERROR_TOAST);
                }
                downloading = false;
                stopSelf();
            }
        });
    }
}
