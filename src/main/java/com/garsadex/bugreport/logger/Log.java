/*
 * Sends log messages to a native library after tagging each one with the calling class, method and
 * line, and manages the log folders under external storage. init must run once per process before
 * the file features work. It records the pid, process and package names, puts a CrashHandler in
 * front of the existing default handler, builds the process and crash folders, opens the native
 * log and VPN files, restores the saved level and deletes old crash files. The static logLevel
 * filters every logging method in Java before the native call, and applyLogLevel updates both
 * sides and saves the value. On an uncaught exception, CrashHandler flushes the native log, dumps
 * logcat into a timestamped crash file, shortens it and passes the crash to the previous handler
 * before exiting.
 */
package com.garsadex.bugreport.logger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Log {
    /**
     * Java-side threshold: a message is dropped when its level is below this value. The numbers
     * match the android.util.Log priorities (DEBUG 3 up to ERROR 6). The starting value of 4 lets
     * info, warn and error through until init loads the saved level.
     */
    private static int logLevel = 4;
    private static String lineSeparator = "\n";
    private static String processName = null;
    private static String packageName = null;
    private static int pid = -1;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Gives crash file names a yyyyMMdd-HHmmss suffix. Its fixed-width digits make the plain
     * string order used in trimLogFiles the same as time order.
     */
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);

    /**
     * These three paths are set only by init, and only when external storage is mounted; otherwise
     * they stay null. processLogDir and crashLogDir end with a slash.
     */
    private static String processLogDir = null;
    private static String crashLogDir = null;
    private static String sdkLogDir = null;

    /**
     * Becomes true only after init passes the storage check, so an init that returned early
     * because storage was unmounted runs again in full on the next call.
     */
    private static boolean initialized = false;

    /**
     * The default handler that was in place before init; CrashHandler passes each crash on to it.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler = null;

    private native static void nativeLog(int level, String tag, String msg);

    private native static void flushLog();

    private native static boolean initLogFile(String path, int maxSize);

    private native static boolean initVpnFluxFile(String path, String position);

    private native static boolean initVpnInfoFile(String vpninfoPath);

    private native static void nWriteVpnInfo(String date_time, String json);

    private native static void setLogLevel(int level);

    static {
        // Loaded when the class initialises, so the native methods are bound before any logging
        // call, including calls made before init.
        System.loadLibrary("garsadex_logger");
    }


    /**
     * Does nothing when init did not record a previous handler.
     */
    private static void callDefaultHandler(Thread t, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }


    /**
     * Returns true when the path is already a directory or when mkdirs creates it along with any
     * missing parents. Returns false when a file that is not a directory already has the name,
     * when mkdirs fails, or when an exception is thrown.
     */
    public static boolean createDir(String dirName) {
        info("Log", "createdir path:" + dirName);
        assert dirName != null;
        File f = new File(dirName);

        try {
            boolean result = true;

            if (!f.exists()) {
                error("Log", "file " + dirName + " not exist.");
                result = f.mkdirs();
                if (!result) {
                    errorFormat("Log", "mkdirs %s failed.", dirName);
                }
            } else if (!f.isDirectory()) {
                result = false;
                error("Log", "file already exist.but not directory.");
            }

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }

        pid = android.os.Process.myPid();
        processName = getProcessName(context);
        packageName = context.getPackageName();


        // CrashHandler is installed only when a default handler already exists and is not itself a
        // CrashHandler. The instanceof check stops a repeated init from wrapping it twice, and
        // when there is no prior handler, none is installed.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        if (handler != null && !(handler instanceof CrashHandler)) {
            defaultHandler = handler;

            android.util.Log.i("Log", "handler:" + handler + " " + handler.getClass().getName());
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }

        lineSeparator = System.getProperty("line.separator");

        // If external storage is not mounted, init returns before any path or native file is set
        // up and leaves initialized false.
        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            error("Log", "no sdcard.");
            return;
        }

        try {
            String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
            // A ':' in a name such as com.app:remote becomes '-', which gives com.app-remote.log.
            String processFileName = processName.replace(':', '-') + ".log";
            String vpninfoPath = SDPATH + "/garsadex/sdklog/" + "vpninfo.txt";
            String vpnfluxPath = SDPATH + "/garsadex/sdklog/" + "vpnflux.txt";


            // The result is <external>/garsadex/sdklog/<package>/process/ and .../crash/, while
            // the two VPN files sit one level up and are shared by all packages.
            sdkLogDir = SDPATH + "/garsadex/sdklog/" + packageName;
            processLogDir = sdkLogDir + "/process/";
            crashLogDir = sdkLogDir + "/crash/";
            String processLogPath = processLogDir + processFileName;

            createDir(processLogDir);
            createDir(crashLogDir);

            String logPath = processLogPath.replace(':', '_');
            // The saved level goes to both the Java filter and the native logger before the trim
            // calls run, so the logging inside those calls is already filtered by it.
            int savedLevel = loadLogLevel(context);

            logLevel = savedLevel;

            initLogFile(logPath, 0);
            initVpnFluxFile(vpnfluxPath, packageName);
            initVpnInfoFile(vpninfoPath);

            setLogLevel(savedLevel);
            // Keeps the newest 10 crash logs and the newest 5 dump files for this process name.
            trimCrashLogs();
            trimDumpFiles();

            /**
             * 写入手机信息，原则上只写一次
             */
            writeDeviceInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        info("Log", "log init finish");
        initialized = true;
    }

    /**
     * Writes getDeviceInfo into deviceinfo.txt in the package's process folder only if that file
     * does not exist yet, so later runs and other processes of the same package leave it
     * unchanged.
     */
    private static void writeDeviceInfo() {
        File file = new File(processLogDir + "deviceinfo.txt");

        if (!file.exists()) {
            OutputStream spliceStream = null;

            try {
                spliceStream = new FileOutputStream(file);
                spliceStream.write(getDeviceInfo().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(spliceStream);
            }
        }
    }

    public static void writeVpnInfo(String date_time, String json) {
        nWriteVpnInfo(date_time, json);
    }

    /**
     * A failure while closing is printed, not thrown.
     */
    private static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除崩溃日志目录中按名称排序较早的匹配文件，只保留 remainLength 个
     */
    private static void trimLogFiles(String prefix, String suffix, int remainLength) {
        // Both prefix and suffix must be non-empty. The crash folder is listed by running ls and
        // reading its output; a non-zero exit code or an exception ends the trim without deleting
        // anything.
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) {
            error("Log", "args is null.");
            return;
        }

        File dir = new File(crashLogDir);

        if (!dir.isDirectory()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        int ret = -1;

        try {
            String cmd[] = {"ls", crashLogDir};

            Process process = Runtime.getRuntime().exec(cmd);

            sb = new StringBuilder();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[1024];

            try {
                int len;

                while ((len = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            process.waitFor();
            ret = process.exitValue();
        } catch (Exception ex) {
            errorWithThrowable("Log", "get " + suffix + " list failed.", ex);
            ret = -1;
        }

        if (ret != 0) {
            error("Log", "ls exec failed.exitcode:" + ret);
            return;
        }

        // The ls output has one name per line; names that do not start with prefix and end with
        // suffix are ignored.
        String paths[] = sb.toString().split("\n");

        if (paths == null || paths.length < 1) {
            info("Log", "filenames is empty.");
            return;
        }

        List<String> clearlist = new ArrayList<String>();

        for (String path : paths) {
            if (path.startsWith(prefix) && path.endsWith(suffix)) {
                clearlist.add(path);
            }
        }

        info("Log", suffix + " file list size:" + clearlist.size());

        // Example: 13 matching crash logs with remainLength 10 give delnum 3, so the first three
        // names in natural string order are removed with rm. For names built by CrashHandler,
        // these are the three with the earliest timestamp suffix.
        if (clearlist.size() > remainLength) {
            Collections.sort(clearlist, new Comparator<String>() {
                @Override
                public int compare(String arg0, String arg1) {
                    return compareStrings(arg0, arg1);
                }

                public int compareStrings(String file1, String file2) {
                    return file1.compareTo(file2);
                }
            });

            int size = clearlist.size();
            int delnum = size - remainLength;

            info("Log", "clear " + delnum + " " + suffix + " file.");

            // Each rm process is waited on and then destroyed. A failure on one file is logged and
            // the loop moves on to the next.
            for (int i = 0; i < delnum; i++) {
                try {
                    String delfile = clearlist.get(i);
                    String[] deletecmd = {"rm", crashLogDir + delfile};
                    Process delProcess = Runtime.getRuntime().exec(deletecmd);
                    try {
                        delProcess.waitFor();
                    } finally {
                        delProcess.destroy();
                    }
                } catch (Exception e) {
                    errorWithThrowable("Log", "delete " + suffix + " file failed.", e);
                }
            }
        }
    }

    private static void trimCrashLogs() {
        // This prefix matches the crash-<process>-- names that CrashHandler builds.
        trimLogFiles("crash-" + processName.replace(':', '-') + "--", ".log", 10);
    }

    private static void trimDumpFiles() {
        trimLogFiles("crash-" + processName.replace(':', '-') + "--", ".dmp", 5);
    }

    private static boolean writeLogcatFile(String dir, String fileName) {
        String logcatPath = dir + "/" + fileName;

        return dumpLogcat(logcatPath);
    }

    /**
     * Keeps only the last newsize bytes. The file is renamed to tmp_<millis>, a new file is
     * created under the original name, and the tail is copied into it. Example: a 30000-byte file
     * with newsize 25600 seeks to 4400 and copies 25600 bytes. A file at or under newsize is left
     * unchanged.
     */
    private static void truncateFileTail(String dir, String fileName, int newsize) throws IOException {
        String logFilePath = dir + "/" + fileName;
        File file = new File(logFilePath);

        if (file.length() <= newsize) {
            return;
        }

        String tempFilePath = dir + "/" + "tmp_" + System.currentTimeMillis();
        File oldFile = new File(tempFilePath);

        file.renameTo(oldFile);

        File newFile = new File(logFilePath);

        if (!newFile.exists()) {
            newFile.createNewFile();
        }

        RandomAccessFile rdFile = new RandomAccessFile(tempFilePath, "r");

        long pos = rdFile.length() - newsize;

        if (pos < 0) {
            pos = 0;
        }

        rdFile.seek(pos);

        byte[] buff = new byte[1024];
        int len;
        FileOutputStream fos = new FileOutputStream(newFile);

        while ((len = rdFile.read(buff)) != -1) {
            fos.write(buff, 0, len);
        }

        fos.flush();
        fos.close();
        rdFile.close();

        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    /**
     * Fills the template with nine Build fields in order; SDK_INT is the only integer, which
     * matches the single %d.
     */
    public static String getDeviceInfo() {
        Object[] data = new Object[]{android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.INCREMENTAL,
                android.os.Build.VERSION.SDK_INT, android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                android.os.Build.PRODUCT, android.os.Build.ID, android.os.Build.BOARD, android.os.Build.CPU_ABI};

        return String.format("Android version: %s(%s), API: %d\nManufacturer:    %s\nModel:           %s\nProduct:         %s\nID:              %s\nBoard/CPU:       %s/%s\n", data);
    }

    /**
     * Runs logcat -d, which dumps the current buffer and exits, using the threadtime format and
     * writing straight to the file given by -f. Returns true only if that file exists and is not
     * empty.
     */
    private static boolean dumpLogcat(String logcatPath) {
        String cmd[] = {"logcat", "-d", "-v", "threadtime", "-f", logcatPath};

        try {
            File file = new File(logcatPath);

            // Deleting any old file first makes the final check reflect only this dump, not a file
            // left over from before.
            if (file.exists()) {
                file.delete();
            }

            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (Exception e) {
            errorWithThrowable("Log", "writeLogcat failed.", e);
        }

        File file = new File(logcatPath);

        return file.exists() && file.length() > 0;
    }

    /**
     * Builds "[ShortClass:method:line] message" from the caller's stack frame, with the package
     * part removed from the class name.
     */
    private static String formatLogLine(String level, String tag, String message, StackTraceElement trace) {
        Date now = new Date();
        String timestamp = timeFormat.format(now);
        String className = trace.getClassName();
        String shortName = className.substring(className.lastIndexOf('.') + 1);
        String ret =
                String.format(Locale.CHINA, "[%s:%s:%d] %s",
                        shortName, trace.getMethodName(), trace.getLineNumber(), message);

        return ret;
    }

    public static String getCrashLogDir() {
        return crashLogDir;
    }

    /**
     * Looks for this pid among the running app processes and returns null when none matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    /**
     * Clamps the level to 2..6, so 9 becomes 6 and 0 becomes 2. It then updates the Java filter
     * and the native logger, and saves the value with apply() so loadLogLevel returns it on the
     * next init.
     */
    public static void applyLogLevel(Context context, int newLevel) {
        if (newLevel < 2) {
            newLevel = 2;
        }

        if (newLevel > 6) {
            newLevel = 6;
        }

        logLevel = newLevel;
        setLogLevel(newLevel);

        SharedPreferences preferences = context.getSharedPreferences("Log.Level", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("Log.last.Level", newLevel);
        editor.apply();
    }

    /**
     * Returns 5 when nothing has been saved, which lets only warn and error through.
     */
    public static int loadLogLevel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Log.Level", 0);
        int ret = preferences.contains("Log.last.Level") ? preferences.getInt("Log.last.Level", 5) : 5;

        return ret;
    }

    /**
     * Returns the full printStackTrace output, including causes, or the fixed text when the
     * throwable is null.
     */
    public static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "unknown exception";
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);

        e.printStackTrace(writer);
        writer.flush();

        String result = stringWriter.toString();

        return result;
    }

    /**
     * Every logging method drops its message when logLevel is above its own level; for example,
     * with logLevel 5, info returns early while warn and error reach nativeLog. Frame [1] of a new
     * Throwable is the code that called the logger, because frame [0] is the logging method
     * itself.
     */
    public static void error(String tag, String msg) {
        if (logLevel > 6) {
            return;
        }

        nativeLog(6, tag, formatLogLine("ERROR", tag, msg, new Throwable().getStackTrace()[1]));
    }

    public static void errorFormat(String tag, String format, Object... args) {
        if (logLevel > 6) {
            return;
        }

        nativeLog(6, tag, formatLogLine("ERROR", tag, String.format(format, args), new Throwable().getStackTrace()[1]));
    }

    /**
     * The stack trace is attached right after msg with no separator, so msg must supply any
     * spacing.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable e) {
        if (logLevel > 6) {
            return;
        }

        nativeLog(6, tag, formatLogLine("ERROR", tag, msg + stackTraceToString(e), new Throwable().getStackTrace()[1]));
    }

    public static void warn(String tag, String msg) {
        if (logLevel > 5) {
            return;
        }

        nativeLog(5, tag, formatLogLine("WARN", tag, msg, new Throwable().getStackTrace()[1]));
    }

    public static void warnWithThrowable(String tag, String msg, Throwable e) {
        if (logLevel > 5) {
            return;
        }

        nativeLog(5, tag, formatLogLine("WARN", tag, msg + stackTraceToString(e), new Throwable().getStackTrace()[1]));
    }

    public static void info(String tag, String msg) {
        if (logLevel > 4) {
            return;
        }

        nativeLog(4, tag, formatLogLine("INFO", tag, msg, new Throwable().getStackTrace()[1]));
    }

    public static void infoWithThrowable(String tag, String msg, Throwable e) {
        if (logLevel > 4) {
            return;
        }

        nativeLog(4, tag, formatLogLine("INFO", tag, msg + stackTraceToString(e), new Throwable().getStackTrace()[1]));
    }

    public static void debug(String tag, String msg) {
        if (logLevel > 3) {
            return;
        }

        nativeLog(3, tag, formatLogLine("DEBUG", tag, msg, new Throwable().getStackTrace()[1]));
    }


    public static void debugWithThrowable(String tag, String msg, Throwable e) {
        if (logLevel > 3) {
            return;
        }

        nativeLog(3, tag, formatLogLine("DEBUG", tag, msg + stackTraceToString(e), new Throwable().getStackTrace()[1]));
    }


    /**
     * The constructor is private, so only this class, through init, can create the handler.
     */
    static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private CrashHandler() {
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            assert processName != null;
            // Logs the crash through the normal path first, so the native log holds it before the
            // flush below.
            errorWithThrowable("Log", processName + "has crashed. \n", e);

            String state = Environment.getExternalStorageState();

            // With storage unmounted, the crash goes straight to the previous handler, and this
            // path does not call System.exit itself.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                callDefaultHandler(t, e);
                return;
            }

            // Flushes the native logger's buffered output, including the crash message just
            // logged, before the logcat dump and the exit.
            flushLog();

            BufferedWriter output = null;

            try {
                String processFileName = processName.replace(':', '-');

                String dir = crashLogDir;
                String suffix = fileNameFormat.format(new Date());
                String fileName = "crash-" + processFileName.replace(':', '-') + "--" + suffix + ".log";
                // The crash file normally holds a logcat dump; the stack trace is written instead
                // only when that dump is missing or empty.
                boolean logcatRet = writeLogcatFile(dir, fileName);

                if (!logcatRet) {
                    warn("Log", "writeCrashLog failed.");
                    File file = new File(dir + fileName);

                    if (!file.exists()) {
                        // If the fallback file cannot be created, the handler still passes the
                        // crash on, flushes and exits.
                        if (!file.createNewFile()) {
                            error("Log", "file " + file.getAbsolutePath() + " create failed.");
                            callDefaultHandler(t, e);
                            flushLog();
                            System.exit(-1);
                            return;
                        }
                    }

                    try {
                        output = new BufferedWriter(new FileWriter(file));
                        output.write(stackTraceToString(e));
                        output.flush();
                        info("Log", "output.write");
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

                // Cuts the crash file down to its last 25600 bytes. Then the previous handler
                // runs, the native log is flushed again, and the process exits with -1.
                truncateFileTail(dir, fileName, 25600);
                callDefaultHandler(t, e);
                flushLog();
                System.exit(-1);
            } catch (Exception ex) {
                // Any exception while writing the crash file still ends in the previous handler, a
                // flush and an exit with -1.
                errorWithThrowable("Log", "uncaughtException. ", ex);
                callDefaultHandler(t, e);
                flushLog();
                System.exit(-1);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }
    }
}
