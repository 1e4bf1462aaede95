/*
 * Static helpers over the Application held by Utils. They register foreground and background
 * listeners, and read the debuggable flag, version code, version name and app label. They also end
 * the app by finishing each tracked activity and then killing the process.
 */
package com.sellario.CommonUtils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用相关工具：前后台监听、退出、版本与名称
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static void registerAppStatusChangedListener(Object key, Utils.OnAppStatusChangedListener listener) {
        Utils.addOnAppStatusChangedListener(key, listener);
    }

    /**
     * 关闭所有 Activity 并结束进程
     */
    public static void exitApp() {
        // Copies the list so removals made by onActivityDestroyed cannot change it mid-loop; the
        // loop finishes the activity placed on top most recently first.
        List<Activity> activityList = new ArrayList<>(Utils.getActivityList());
        for (int i = activityList.size() - 1; i >= 0; i--) {
            activityList.get(i).finish();
        }
        Utils.getActivityList().clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static boolean isAppDebug() {
        ApplicationInfo ai = Utils.getApp().getApplicationInfo();
        return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getAppVersionCode() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? -1 : pi.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? "" : pi.versionName;
    }

    public static String getAppName() {
        PackageManager pm = Utils.getApp().getPackageManager();
        return Utils.getApp().getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * Returns null when the package manager cannot find this app's own package; callers turn that
     * into -1 or an empty string.
     */
    private static PackageInfo getPackageInfo() {
        try {
            PackageManager pm = Utils.getApp().getPackageManager();
            return pm.getPackageInfo(Utils.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
