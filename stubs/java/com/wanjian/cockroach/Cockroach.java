// Stand-in for Cockroach (com.wanjian.cockroach, JitPack only, not served by a reachable
// registry): keeps the app alive when the main looper throws and hands each exception to the
// installed ExceptionHandler.
package com.wanjian.cockroach;

import android.os.Looper;

public final class Cockroach {

    private static ExceptionHandler sExceptionHandler;
    private static boolean sInstalled;

    private Cockroach() {
    }

    public static synchronized void install(ExceptionHandler exceptionHandler) {
        sExceptionHandler = exceptionHandler;
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (t == Looper.getMainLooper().getThread()) {
                    // The main looper has died of e: loop on its queue again instead of exiting.
                    sExceptionHandler.onEnterSafeMode();
                    handleMainException(e);
                    safeLoop();
                } else {
                    sExceptionHandler.onUncaughtExceptionHappened(t, e);
                }
            }
        });
    }

    private static void safeLoop() {
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                handleMainException(e);
            }
        }
    }

    private static void handleMainException(Throwable e) {
        if (isActivityLifecycle(e)) {
            sExceptionHandler.onMayBeBlackScreen(e);
        } else {
            sExceptionHandler.onBandageExceptionHappened(e);
        }
    }

    /** True when e was thrown while the framework launched, resumed, paused or stopped an activity. */
    private static boolean isActivityLifecycle(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                String cls = element.getClassName();
                String method = element.getMethodName();
                if ("android.app.ActivityThread".equals(cls)
                        && (method.startsWith("handle") || method.startsWith("perform"))
                        && method.contains("Activity")) {
                    return true;
                }
                if ("android.app.Instrumentation".equals(cls) && method.startsWith("callActivityOn")) {
                    return true;
                }
            }
        }
        return false;
    }
}
