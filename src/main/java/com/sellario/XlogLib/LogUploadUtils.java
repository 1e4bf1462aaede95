/*
 * Watches the error-log directory and posts each new log line, as JSON, to the configured endpoint
 * one at a time. startWatching loads the last-upload timestamp, starts the file listener and
 * checks the newest log file. doWork then reads that file on a pool thread, parses each
 * ';'-separated line and calls upload, which posts asynchronously. The worker waits on the class
 * monitor until the HTTP callback sets the status through setUploadStatus. Progress and flags live
 * in LoggerConfig.map (LoglastUpload, logWatching, cancelUpload, isUploadLog), and LoglastUpload
 * is also persisted through KVUtils.
 */
package com.sellario.XlogLib;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sellario.CommonUtils.JsonUtils;
import com.sellario.CommonUtils.KVUtils;
import com.sellario.CommonUtils.ThreadManagerUtils;
import com.sellario.CommonUtils.Utils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.XlogLib.listener.LogFileListener;
import com.sellario.XlogLib.model.AppLog;
import com.sellario.XlogLib.savelog.ZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志上传到大数据平台
 */
public class LogUploadUtils {

    /**
     * Created on the first start and kept for later start and stop calls.
     */
    private static LogFileListener mLogFileListener;
    private static final String TAG = "LogUploadUtils";

    private static final int UPLOADING = 0;
    private static final int UPLOAD_SUCCESS = 1;
    private static final int UPLOAD_FAILED = 2;
    private static final int IDLE = -1;
    /**
     * Shared between the worker and the HTTP callback; the worker reads it while holding the class
     * monitor, and callbacks write it through the synchronized setUploadStatus.
     */
    private static int uploadStatus = IDLE;

    public static void startWatching() {
        // Uploading requires both the upload switch set by SessionConfig.init and
        // LoggerConfig.SSLLOGIN.
        if (!SessionConfig.isUploadLog || !LoggerConfig.SSLLOGIN) {
            return;
        }
        if (mLogFileListener == null) {
            mLogFileListener = new LogFileListener(ZLog.LOGGER_ERROR_DIR);
        }
        if (mLogFileListener != null) {
            // The logWatching flag turns repeat calls into no-ops until stopWatching removes it.
            if ("true".equals(LoggerConfig.map.get("logWatching"))) {
                return;
            }
            String key = "LoglastUpload";
            // With nothing stored, the current time is used, so only lines stamped after this
            // moment get uploaded.
            String lastTime = KVUtils.getString(key, System.currentTimeMillis() + "");
            LoggerConfig.map.put("logWatching", "true");
            // Clears a cancel left by an earlier stopWatching so that a new upload loop can run.
            LoggerConfig.map.put("cancelUpload", "false");
            LoggerConfig.map.put(key, lastTime);
            mLogFileListener.startWatching();
            doWork();
        }
    }

    public static void stopWatching() {
        if (mLogFileListener != null) {
            LoggerConfig.map.remove("logWatching");
            mLogFileListener.stopWatching();
            // Saves the in-memory last-upload time so the next start resumes from it; cancelUpload
            // makes a running loop exit at its next check.
            KVUtils.putString("LoglastUpload", LoggerConfig.map.get("LoglastUpload"));
            LoggerConfig.map.put("cancelUpload", "true");
        }
    }

    /**
     * Falls back to the current time when no last-upload value has been loaded into the map.
     */
    private static long getLastUpload() {
        String lastTime = LoggerConfig.map.get("LoglastUpload");
        long lastUpload = System.currentTimeMillis();
        if (lastTime != null) {
            lastUpload = Long.parseLong(lastTime);
        }
        return lastUpload;
    }

    /**
     * Compares at whole-second precision by dropping the last three digits of each millisecond
     * value. For example, a newest file at "12345678" and a last upload at "12345999" both become
     * 12345, so the file counts as not older and true is returned. Unparseable values also yield
     * true.
     */
    private static boolean compareLastUpload(String newTime) {
        String time1 = newTime.substring(0, newTime.length() - 3);
        long lastUpload;
        String lastTime = getLastUpload() + "";
        lastTime = lastTime.substring(0, lastTime.length() - 3);
        try {
            lastUpload = Long.parseLong(lastTime);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        long newTime1;
        try {
            newTime1 = Long.parseLong(time1);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return lastUpload - newTime1 <= 0;
    }

    /**
     * 检查log文件夹中的文件
     */
    private static void doWork() {
        LogFileFilter logFileFilter = new LogFileFilter();
        // No recursion and order 1, so files.get(0) is the most recently modified log.
        List<File> files = FileUtils.getFileSort(ZLog.LOGGER_ERROR_DIR, logFileFilter, false, 1);
        if (files != null && files.size() > 0) {
            File file = files.get(0);
            String newTime = file.lastModified() + "";
            // 只在最新的文件不早于上次上传时间时上传
            if (compareLastUpload(newTime)) {
                doWork(file.getAbsolutePath());
            }
        }
    }

    public static void doWork(final String filePath) {
        ThreadManagerUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The class monitor serializes workers; wait() below releases it so that the
                // callback's synchronized setUploadStatus can run and notify.
                synchronized (LogUploadUtils.class) {
                    long lastUpload = getLastUpload();

                    String isUploadLog = "isUploadLog";
                    String isUploading = LoggerConfig.map.get(isUploadLog);
                    // isUploadLog is a second guard: while another run is in progress, this one
                    // returns without reading the file.
                    if (isUploading != null && !isUploading.equals("false")) {
                        return;
                    }
                    LoggerConfig.map.put(isUploadLog, "true");
                    // Reset so that a failure from an earlier run does not end this loop at once.
                    uploadStatus = IDLE;
                    FileReader fr = null;
                    BufferedReader br = null;
                    try {
                        fr = new FileReader(filePath);
                        br = new BufferedReader(fr);
                        // The loop stops on a failed post, a cancel or end of file; the line whose
                        // post failed is not retried in this run.
                        while (uploadStatus != UPLOAD_FAILED && !"true".equals(LoggerConfig.map.get("cancelUpload"))) {
                            // upload() set UPLOADING before posting, so this waits until onSuccess
                            // or onFailed changes it; the continue re-checks, so a wakeup while
                            // still UPLOADING just waits again.
                            if (uploadStatus == UPLOADING) {
                                LogUploadUtils.class.wait();
                                continue;
                            }
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            // 每行以;分隔，首字段为时间戳
                            String[] lines = line.split("\\;", 9);
                            // The split limit of 9 keeps any later ';' characters inside the last
                            // field; lines with fewer than nine fields are skipped.
                            if (lines.length < 9) {
                                continue;
                            }
                            final long tempTime;
                            try {
                                tempTime = Long.parseLong(lines[0]);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // Only lines newer than the last upload are sent; the local lastUpload
                            // advances at once, while the stored LoglastUpload advances only in
                            // onSuccess.
                            if (tempTime > lastUpload) {
                                String appLog = getAppLog(lines);
                                upload(appLog, tempTime);
                                lastUpload = tempTime;
                            }
                        }
                        br.close();
                        fr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (br != null)
                                br.close();
                            if (fr != null)
                                fr.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared in finally so that a later call can run even after an exception.
                        LoggerConfig.map.put(isUploadLog, "false");
                    }
                }
            }
        });
    }

    /**
     * Maps the split fields by position into an AppLog, adds device, version and session details
     * from SessionConfig, and serializes the result with JsonUtils.
     */
    private static String getAppLog(String[] lines) {
        AppLog appLog = new AppLog();
        appLog.setId(lines[0].trim());
        appLog.setTime(lines[1].trim());
        appLog.setLevel(lines[2].trim());
        appLog.setType(lines[3].trim());
        appLog.setTag(lines[3].trim());
        appLog.setThreadName(lines[4].trim());
        appLog.setSim(lines[5].trim());
        appLog.setNetworkType(lines[6].trim());
        appLog.setCodeLine(lines[7].trim());
        appLog.setMessage(lines[8].trim());
        appLog.setDeviceInfo(getDeviceInfo());
        appLog.setVersionInfo(getVersionInfo());
        appLog.setIp(SessionConfig.serviceIp);
        appLog.setAccount(SessionConfig.account);
        appLog.setUserName(SessionConfig.username);
        appLog.setPhone(SessionConfig.phone);
        return JsonUtils.toJson(appLog);
    }

    private static void upload(String jsonObject, final long tempTime) {
        Map<String, String> heads = new HashMap<>();
        heads.put("Secrect-Key", SessionConfig.secrectKey);
        heads.put("AppID", SessionConfig.appID);
        heads.put("User-Agent", getUserAgent(XjjLogManagerUtil.getmGlobalTag()));
        heads.put("Device-Info", getDeviceInfo());
        // Set before the asynchronous post so the reading loop blocks until a callback replies.
        uploadStatus = UPLOADING;
        HttpClient.create().setHeaders(heads).setUrl(SessionConfig.bigDataUrl).executePostJson(jsonObject, new OnRespondCallback() {
            @Override
            public void onSuccess(String respond) {
                // Persisting here means a restart resumes after the last line the server accepted.
                LoggerConfig.map.put("LoglastUpload", tempTime + "");
                KVUtils.putString("LoglastUpload", LoggerConfig.map.get("LoglastUpload"));
                setUploadStatus(UPLOAD_SUCCESS);
            }

            @Override
            public void onFailed(ExceptionHandler.ResponeThrowable responeThrowable) {
                setUploadStatus(UPLOAD_FAILED);
            }
        });
    }

    /**
     * Being static synchronized, this locks LogUploadUtils.class, the same monitor the worker
     * waits on, which notifyAll requires.
     */
    private static synchronized void setUploadStatus(int status) {
        uploadStatus = status;
        LogUploadUtils.class.notifyAll();
    }

    private static String getDeviceInfo() {
        StringBuilder info = new StringBuilder();
        // Semicolon-separated with a trailing ';', in the form
        // manufacturer;product;release;serial;.
        info.append(Build.MANUFACTURER).append(";").append(Build.PRODUCT).append(";");
        info.append(Build.VERSION.RELEASE).append(";");
        info.append(Build.SERIAL).append(";");
        return info.toString();
    }

    /**
     * Yields "v" + versionName + "-c" + versionCode, e.g. v1.2-c12, or an empty string if the
     * package lookup fails.
     */
    private static String getVersionInfo() {
        String versionInfo = "";
        PackageManager manager = Utils.getApp().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(Utils.getApp().getPackageName(), PackageManager.GET_ACTIVITIES);
            StringBuilder builder = new StringBuilder();
            builder.append("v").append(info.versionName).append("-");
            builder.append("c").append(info.versionCode);
            versionInfo = builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * Appends the global tag and the version info, in parentheses, to a fixed browser-style agent
     * string.
     */
    private static String getUserAgent(String mGlobalTag) {
        return "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2662.112 Safari/537.36 xjjApp/5.0 ("
                + mGlobalTag + ", " + getVersionInfo() + ")";
    }

}
