/*
 * Builds one-line, semicolon-separated log records and queues them on a LogQueue, which Init
 * creates and starts for a directory; d and i also echo to Android's Log. Until Init runs,
 * mLogQueue is null and every level method drops its record without error. Each record holds epoch
 * millis, formatted time, level, tag, thread name, SIM operator, network type, the caller's
 * class.method(file:line) found by walking the stack, and the message. saveToFile gates all
 * queuing and can be switched at runtime through the synchronized open/close methods.
 */
package com.sellario.XlogLib.savelog;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.sellario.CommonUtils.PhoneUtils;
import com.sellario.CommonUtils.Utils;
import com.sellario.CommonUtils.network.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZLog {
    private static final String SEPARATOR = ";  ";

    /**
     * These path constants are computed at class load, and SD_PACKAGE_DIR calls Utils.getApp() at
     * that moment.
     */
    public static String SD_ANDROID = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator;
    public static String SD_ANDROID_DATA = SD_ANDROID + "data" + File.separator;
    public static String SD_PACKAGE_DIR = SD_ANDROID_DATA + Utils.getApp().getPackageName() + File.separator;
    public static String LOGGER_DIR = SD_PACKAGE_DIR + "logger" + File.separator;
    public static String LOGGER_ERROR_DIR = LOGGER_DIR + "error" + File.separator;
    private static final String NEW_LINE = System.getProperty("line.separator");

    private static String mLogDir;

    private static LogQueue mLogQueue;
    /**
     * Shared by every caller; SimpleDateFormat keeps internal state, so formatDate synchronizes on
     * it.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
    private static Date date = new Date();

    private static Boolean saveToFile = true;

    public synchronized static void openSaveToFile() {
        saveToFile = true;
    }

    public synchronized static void closeSaveToFile() {
        saveToFile = false;
    }

    /**
     * Starts the background queue; records logged before this call are not kept.
     */
    public synchronized static void Init(String path) {
        mLogDir = path;
        mLogQueue = new LogQueue(path);
        mLogQueue.start();
    }

    public static void e(String tag, String msg) {
        e(tag, msg, true);
    }


    public static void e(String tag, String msg, boolean output) {
        if (mLogQueue != null && saveToFile && output)
            mLogQueue.add(new LogBean(buildMessage(tag, msg, "ERROR"), "ERROR"));
    }

    public static void e(String tag, String msg, Throwable tr) {
        e(tag, msg, tr, true);
    }

    /**
     * tr.toString() is appended after "--->", so tr must be non-null, or the NPE is thrown here
     * before buildMessage is reached.
     */
    public static void e(String tag, String msg, Throwable tr, boolean output) {
        if (mLogQueue != null && saveToFile && output)
            mLogQueue.add(new LogBean(buildMessage(tag, String.format("%s--->%s", msg, tr.toString()), "ERROR"), "ERROR"));

    }

    public static void d(String tag, String msg) {
        d(tag, msg, true);
    }

    public static void d(String tag, String msg, boolean output) {
        Log.d(tag, msg);
        if (mLogQueue != null && saveToFile && output)
            mLogQueue.add(new LogBean(buildMessage(tag, msg, "DEBUG"), "DEBUG"));

    }

    public static void i(String tag, String msg) {
        i(tag, msg, true);
    }

    public static void i(String tag, String msg, boolean output) {
        Log.i(tag, msg);
        if (mLogQueue != null && saveToFile && output)
            mLogQueue.add(new LogBean(buildMessage(tag, msg, "INFO"), "INFO"));
    }

    public static void i(String tag, String msg, Throwable tr) {
        i(tag, msg, tr, true);
    }

    public static void i(String tag, String msg, Throwable tr, boolean output) {
        if (mLogQueue != null && saveToFile && output) {
            mLogQueue.add(new LogBean(buildMessage(tag, String.format("%s--->%s", msg, tr.toString()), "INFO"), "INFO"));
        }

    }

    public static void wtf(String tag, String msg) {
        wtf(tag, msg, true);
    }

    public static void wtf(String tag, String msg, boolean output) {
        if (mLogQueue != null && saveToFile && output)
            mLogQueue.add(new LogBean(buildMessage(tag, msg, "WTF"), "WTF"));
    }


    /**
     * Unlike the other levels, crash has no output flag and depends only on saveToFile and an
     * initialized queue.
     */
    public static void crash(String tag, String msg) {
        if (mLogQueue != null && saveToFile)
            mLogQueue.add(new LogBean(buildMessage(tag, msg, "CRASH"), "CRASH"));
    }

    /**
     * Any exception, such as a null message or getStackOffset returning -1 (so ste[-1] throws), is
     * caught and yields "", and callers still queue that empty record.
     */
    private static String buildMessage(String TAG, String message, String level) {
        try {
            StackTraceElement[] ste = Thread.currentThread()
                    .getStackTrace();

            int depth = getStackOffset(ste);

            Date date = new Date(System.currentTimeMillis());

            StringBuilder sb = new StringBuilder();
            sb.append(date.getTime())
                    .append(SEPARATOR)
                    .append(formatDate(date))
                    .append(SEPARATOR)
                    .append(level)
                    .append(SEPARATOR)
                    .append(TAG)
                    .append(SEPARATOR)
                    .append(Thread.currentThread().getName())
                    .append(SEPARATOR)
                    .append(PhoneUtils.getSimOperatorByMnc())
                    .append(SEPARATOR)
                    .append(NetworkUtils.getNetworkType().name())
                    .append(SEPARATOR)
                    .append(ste[depth].getClassName())
                    .append(".").append(ste[depth].getMethodName())
                    .append("(").append(ste[depth].getFileName())
                    .append(":").append(ste[depth].getLineNumber())
                    .append(")")
                    .append(SEPARATOR)
                    .append(message.replaceAll("[\r\n\t]", " "))
                    .append(NEW_LINE);

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getHeader() {
        return createLogHeader();
    }

    private static String formatDate(Date d) {
        synchronized (dateFormat) {
            return dateFormat.format(d);
        }
    }

    /**
     * Starts at index 5 to skip the stack frames of getStackTrace and of the logging call chain,
     * then skips any remaining ZLog frames. For example, e(tag,msg) → e(tag,msg,true) →
     * buildMessage leaves several ZLog frames, and the first non-ZLog frame is the app's calling
     * method. Returns -1 when every frame is ZLog's.
     */
    private static int getStackOffset(@NonNull StackTraceElement[] trace) {
        for (int i = 5; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            if (!name.equals(ZLog.class.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same stack walk to return a "Class.method(File:line): " prefix. When it is reached
     * through getHeader, that extra ZLog frame is skipped too, so the result still names the
     * outside caller.
     */
    public static String createLogHeader() {
        try {

            StackTraceElement[] ste = Thread.currentThread()
                    .getStackTrace();

            int depth = getStackOffset(ste);

            StringBuilder sb = new StringBuilder();

            sb.append(ste[depth].getClassName())
                    .append(".").append(ste[depth].getMethodName())
                    .append("(").append(ste[depth].getFileName())
                    .append(":").append(ste[depth].getLineNumber())
                    .append("): ");

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
