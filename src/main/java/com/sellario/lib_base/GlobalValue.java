/*
 * Process-wide static store for the signed-in user's session values, server addresses and app
 * storage paths. init loads the saved values from SharePreferenceUtil and builds the base, save
 * and log folders, with VersionConfig choosing the per-app subfolder. initUserDirs then builds the
 * folders named after the mobile number, so appDir and mobile must already be set. deleteCacheDirs
 * and getCacheSize both work through FileUtil on the same five folders. All fields are plain
 * statics with no locking.
 */
package com.sellario.lib_base;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.sellario.app.lib.securityidentifylib.constant.SecurityConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GlobalValue {

    //用户ID
    public static String userId;

    public static String mobile = "";

    public static String userName = "";

    public static String token = "";

    public static String baseUrl = "";

    public static String baseH5Url = "";

    /**
     * Random UUID with dashes removed, 32 hex characters, created once when the class loads and
     * fixed for the rest of the process.
     */
    public static final String sessionId = UUID.randomUUID().toString().trim().replaceAll("-", "");

    public static String appDir;

    public static String saveDir;

    public static String cameraDir;

    public static String logDir;

    // 保存声音数据路径
    public static String soundDir;

    public static String tmpDir;

    public static String filesDir;

    // 图片缓存路径，在 initUserDirs 中设定
    public static String imageCacheDir;

    public static String imageCacheDirCopy;

    public static String fingerSdkLowKey;

    public static String gestureLockFlagKey;

    public static String gestureSpName;

    /**
     * Missing saved values come back as empty strings. With external storage mounted, appDir and
     * saveDir lie under Android/data/<package>/ and are created. Otherwise relative fallback paths
     * are assigned and not created. saveDir and logDir are set only when one of the two
     * VersionConfig checks matches.
     */
    public static void init(Context context) {

        token = SharePreferenceUtil.getInstance().getToken();
        userId = SharePreferenceUtil.getInstance().getUserId();
        userName = SharePreferenceUtil.getInstance().getStringValue("user_name");
        mobile = SharePreferenceUtil.getInstance().getMobile();
        baseH5Url = SharePreferenceUtil.getInstance().getStringValue("BASE_H5_URL");
        baseUrl = SharePreferenceUtil.getInstance().getStringValue("BASE_URL");

        /* 应用目录和保存路径 */
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appDir = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/";

            if (VersionConfig.isStraitTicketApp()) {
                saveDir = appDir + "straitTicket/save/";
            } else if (VersionConfig.isStraitBackupApp()) {
                saveDir = appDir + "straitTicketBackup/save/";
            }

            File tmpfile = new File(appDir);
            if (!tmpfile.exists()) {
                tmpfile.mkdirs();
            }
            tmpfile = new File(saveDir);
            if (!tmpfile.exists()) {
                tmpfile.mkdirs();
            }
        } else {
            if (VersionConfig.isStraitTicketApp()) {
                appDir = "/straitTicket/";

                saveDir = appDir + "strait/save/";;
            } else if (VersionConfig.isStraitBackupApp()) {
                appDir = "/straitTicketBackup/";

                saveDir = appDir + "straitBackup/save/";;
            }
        }

        /* log的路径 */
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (VersionConfig.isStraitTicketApp()) {
                logDir = Environment.getExternalStorageDirectory().toString() + "/StraitTicket/app_log/";
            } else if (VersionConfig.isStraitBackupApp()) {
                logDir = Environment.getExternalStorageDirectory().toString() + "/StraitTicketBackup/app_log/";
            }
        } else {
            if (VersionConfig.isStraitTicketApp()) {
                logDir = "StraitTicket/app_log/";
            } else if (VersionConfig.isStraitBackupApp()) {
                logDir = "StraitTicketBackup/app_log/";
            }

        }
        File tmpFile = new File(logDir);
        if (!tmpFile.exists()) {
            boolean result = tmpFile.mkdirs();
            Log.d("GlobalValue", "creatLogDir " + result);
        } else {
            Log.d("GlobalValue", "LogDir " + tmpFile.getAbsolutePath());
        }

        // appDir already ends with "/", so these paths contain a double slash, which file paths
        // accept.
        cameraDir = appDir + "/Camera/";
        // Built from the mobile value read above; initUserDirs rebuilds this path and the key
        // names below, so they follow a later change of mobile.
        soundDir = appDir + "/" + mobile + "/sound/";
        gestureSpName = mobile + "_gestrue_sp";
        fingerSdkLowKey = mobile + "_FINGER_SDK_IS_LOW";
        gestureLockFlagKey = mobile + "_HAS_SETTED_GESTURE_LOCK";
    }

    /**
     * Creates tmp, files and imagecaches under appDir/<mobile>/ when missing, and copies
     * gestureSpName into SecurityConstant.key. An exception is printed and swallowed, so a failure
     * partway leaves the later fields at their old values.
     */
    public static void initUserDirs() {
        try {
            soundDir = appDir + "/" + mobile + "/sound/";
            tmpDir = appDir + mobile + "/tmp/";
            filesDir = appDir + mobile + "/files/";
            File tmpFile = new File(filesDir);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            tmpFile = new File(tmpDir);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }

            imageCacheDir = appDir + mobile + "/imagecaches/";
            tmpFile = new File(imageCacheDir);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }

            imageCacheDirCopy = imageCacheDir;

            gestureSpName = mobile + "_gestrue_sp";
            SecurityConstant.key = gestureSpName;
            fingerSdkLowKey = mobile + "_FINGER_SDK_IS_LOW";
            gestureLockFlagKey = mobile + "_HAS_SETTED_GESTURE_LOCK";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new map on each call. The token is sent as the raw Authorization value with no
     * scheme prefix, along with a JSON content type.
     */
    public static Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        headers.put("Content-Type", "application/json; charset=utf-8");

        return headers;
    }

    public static void setServerAddress(String serverIp, String serverPort, String serverH5Ip, String serverH5Port) {
        baseUrl = "http://" + serverIp + ":" + serverPort;
        baseH5Url = "http://" + serverH5Ip + ":" + serverH5Port;

        SharePreferenceUtil.getInstance().putValue("BASE_URL", baseUrl);
        SharePreferenceUtil.getInstance().putValue("BASE_H5_URL", baseH5Url);
    }

    /**
     * Empties five of the user folders but keeps the directories themselves; imageCacheDir is not
     * included.
     */
    public static void deleteCacheDirs() {
        FileUtil.deleteFilesRecursively(tmpDir);
        FileUtil.deleteFilesRecursively(filesDir);
        FileUtil.deleteFilesRecursively(saveDir);
        FileUtil.deleteFilesRecursively(cameraDir);
        FileUtil.deleteFilesRecursively(soundDir);
    }

    /**
     * Starts at 50000, so the first id returned is 50001; the counter is not saved and starts
     * again in each process.
     */
    private static int requestCounter = 50000;

    public static int nextRequestId() {
        requestCounter++;

        return requestCounter;
    }

    /**
     * Adds up the same five folders that deleteCacheDirs empties, with missing ones counting as
     * zero, and formats the total, for example "1.5MB".
     */
    public static String getCacheSize() {
        long cacheSize = FileUtil.getFileSize(new File(tmpDir)) + FileUtil.getFileSize(new File(filesDir)) + FileUtil.getFileSize(new File(saveDir)) + FileUtil.getFileSize(new File(cameraDir)) + FileUtil.getFileSize(new File(soundDir));
        return FileUtil.formatFileSize(cacheSize);
    }

}
