/*
 * Holds the process's Application and registers one lifecycle callback object on it. init takes
 * the Application from any context, or finds it by reflection when given null. If a different
 * Application is passed, init moves the callback to it. The callback orders live activities,
 * keeping the one most recently created, started or resumed last. It counts started activities to
 * tell every listener when the app moves to the foreground or the background.
 */
package com.sellario.CommonUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 持有 Application，并跟踪 Activity 以判断整个应用的前后台切换
 */
public final class Utils {

    private static final ActivityLifecycleImpl ACTIVITY_LIFECYCLE = new ActivityLifecycleImpl();

    private static Application sApplication;

    private Utils() {
    }

    /**
     * 初始化，传入任意 Context 均取其 Application
     */
    public static void init(Context context) {
        if (context == null) {
            init(getApplicationByReflect());
            return;
        }
        Application app = (Application) context.getApplicationContext();
        if (sApplication == null) {
            sApplication = app;
            sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
        } else if (sApplication != app) {
            sApplication.unregisterActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
            ACTIVITY_LIFECYCLE.reset();
            sApplication = app;
            sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
        }
    }

    public static Application getApp() {
        if (sApplication != null) {
            return sApplication;
        }
        // Lazy fallback when init was never called: finds the Application and registers the
        // callback on it.
        Application app = getApplicationByReflect();
        init(app);
        return app;
    }

    static List<Activity> getActivityList() {
        return ACTIVITY_LIFECYCLE.activityList;
    }

    static void addOnAppStatusChangedListener(Object key, OnAppStatusChangedListener listener) {
        ACTIVITY_LIFECYCLE.statusListenerMap.put(key, listener);
    }

    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // Calls the static currentApplication on the platform's ActivityThread by reflection;
            // a null result or a reflection failure becomes an unchecked exception.
            Object app = activityThread.getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("u should init first", e);
        }
    }

    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    static final class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

        final LinkedList<Activity> activityList = new LinkedList<>();
        /**
         * Keyed, so a caller replaces its own listener by registering again under the same key; as
         * a HashMap it gives no fixed notification order.
         */
        final Map<Object, OnAppStatusChangedListener> statusListenerMap = new HashMap<>();

        /**
         * Started activities that have not yet stopped; a change from 0 to 1 means the app is in
         * the foreground.
         */
        private int mForegroundCount = 0;
        /**
         * Stops caused by a configuration change, whose restarts must not count as a return to the
         * foreground.
         */
        private int mConfigCount = 0;

        void reset() {
            activityList.clear();
            mForegroundCount = 0;
            mConfigCount = 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setTopActivity(activity);
            // On rotation, the stop with isChangingConfigurations raises mConfigCount to 1, so the
            // recreated activity's start only lowers it back to 0 and no listener fires.
            if (mConfigCount > 0) {
                // 配置变更重建，应用并未离开前台
                --mConfigCount;
                return;
            }
            if (++mForegroundCount == 1) {
                postStatus(activity, true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.isChangingConfigurations()) {
                ++mConfigCount;
                return;
            }
            // Clamped at 0 so an unmatched stop cannot push the count negative; reaching 0 reports
            // the background.
            if (--mForegroundCount <= 0) {
                mForegroundCount = 0;
                postStatus(activity, false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityList.remove(activity);
        }

        private void setTopActivity(Activity activity) {
            if (activityList.contains(activity)) {
                // Moves an already tracked activity to the end, so the tail holds the one touched
                // most recently.
                if (!activityList.getLast().equals(activity)) {
                    activityList.remove(activity);
                    activityList.addLast(activity);
                }
            } else {
                activityList.addLast(activity);
            }
        }

        private void postStatus(Activity activity, boolean isForeground) {
            for (OnAppStatusChangedListener listener : statusListenerMap.values()) {
                if (isForeground) {
                    listener.onForeground(activity);
                } else {
                    listener.onBackground(activity);
                }
            }
        }
    }
}
