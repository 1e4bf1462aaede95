/*
 * Small static helpers: the ANDROID_ID device id, a connectivity check, an intent check, the app's
 * version name, and three whole-string pattern tests. Each returns "" or false instead of null
 * when its input or lookup is missing.
 */
package com.sellario.lib_base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.sellario.CommonUtils.Utils;

public class AppUtil {

    /**
     * 设备标识：ANDROID_ID
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null, so callers get "" instead and can compare or concatenate
        // without a null check.
        return id == null ? "" : id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both end in false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidIntent(Intent intent) {
        // An intent that names only a component and has no action counts as invalid here.
        return intent != null && !TextUtils.isEmpty(intent.getAction());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 是否为手机号：1开头的11位数字
     */
    public static boolean a(String mobile) {
        // matches() must cover the whole string, so "12345678901" passes while "+8612345678901" or
        // a ten-digit number fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isAllDigits(String text) {
        // Java's \d here means ASCII 0-9, and + needs at least one character, so "" gives false;
        // isAllLetters below likewise rejects accented letters.
        return text != null && text.matches("\\d+");
    }

    public static boolean isAllLetters(String text) {
        return text != null && text.matches("[a-zA-Z]+");
    }
}
