/*
 * Stands in for com.tencent.mars.xlog.Log of Tencent Mars xlog (native, not served by any
 * registry), with the members XjjLogManagerUtil calls. Once setLogImp has been given an Xlog the
 * lines go to Xlog's files; before that, and after appenderClose, they go to android.util.Log.
 */
package com.tencent.mars.xlog;

public class Log {

    private static Xlog logImp;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        if (logImp != null) {
            Xlog.close();
            logImp = null;
        }
    }

    public static void appenderFlush(boolean isSync) {
        if (logImp != null) {
            Xlog.flush();
        }
    }

    public static void v(String tag, String msg) {
        log(Xlog.LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Xlog.LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Xlog.LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Xlog.LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Xlog.LEVEL_ERROR, tag, msg);
    }

    public static void f(String tag, String msg) {
        log(Xlog.LEVEL_FATAL, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        if (logImp != null) {
            Xlog.write(level, tag, msg);
        } else {
            android.util.Log.println(level + android.util.Log.VERBOSE, tag, msg);
        }
    }
}
