/*
 * Keeps one process-wide instance that remembers the Application, the most recently created,
 * started or resumed Activity, and whether the app is in the foreground. init registers the
 * instance both as an Activity lifecycle callback and as an app-status listener through AppUtils,
 * and those callbacks keep topActivity and the foreground flag current. getInstance initialises
 * lazily from Utils.getApp() when init was never called. sendBroadcast turns an action into an
 * intent limited to this app's package.
 */
package com.sellario.VPNLib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellario.CommonUtils.AppUtils;
import com.sellario.CommonUtils.Utils;

import java.lang.ref.WeakReference;

/**
 * VPN模块的运行环境：Application、前后台状态、栈顶Activity，以及向本应用发送状态广播
 */
public class VPNContext implements Application.ActivityLifecycleCallbacks, Utils.OnAppStatusChangedListener {

    private static VPNContext instance;

    private final Application application;
    /**
     * Weak, so a finished Activity can still be garbage collected; get() can return null.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    /**
     * False until the first onForeground call arrives.
     */
    private boolean foreground = false;

    private VPNContext(Application application) {
        this.application = application;
    }

    /**
     * 在Application.onCreate中调用，之后才能得知前后台和栈顶Activity
     */
    public static synchronized void init(Application application) {
        // A repeated call with the same Application is ignored, so callbacks are not registered
        // twice; a different Application replaces the instance.
        if (instance != null && instance.application == application) {
            return;
        }
        Utils.init(application);
        instance = new VPNContext(application);
        application.registerActivityLifecycleCallbacks(instance);
        AppUtils.registerAppStatusChangedListener(VPNContext.class, instance);
    }

    public static synchronized VPNContext getInstance() {
        if (instance == null) {
            init(Utils.getApp());
        }
        return instance;
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public Activity getTopActivity() {
        return topActivity.get();
    }

    /**
     * 发给本应用自己的接收者（XlogLib用Context.registerReceiver注册）
     */
    public void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(application.getPackageName());
        application.sendBroadcast(intent);
    }

    @Override
    public void onForeground(Activity activity) {
        foreground = true;
    }

    @Override
    public void onBackground(Activity activity) {
        foreground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Created, started and resumed all overwrite the reference, so whichever fired last wins.
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed Activity is the one held, so destroying a background
        // Activity leaves the current top intact.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }
}
