/*
 * Stands in for com.tencent.mars.xlog.Xlog of Tencent Mars xlog (native, not served by any
 * registry), with the members XjjLogManagerUtil calls. It writes the log files itself, in Java:
 * one plain-text file a day, <logDir>/<namePrefix>_yyyyMMdd.xlog. In async mode (0) lines are
 * first appended to a cache file in cacheDir and moved into the day's log file by a flush (and by
 * the next appenderOpen, should the process die before one); in sync mode (1) they go straight in.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {

    // In the order of android.util.Log's priorities, VERBOSE (2) to ASSERT (7).
    static final int LEVEL_VERBOSE = 0;
    static final int LEVEL_DEBUG = 1;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_WARNING = 3;
    static final int LEVEL_ERROR = 4;
    static final int LEVEL_FATAL = 5;

    private static final int MODE_ASYNC = 0;
    private static final String LEVEL_NAMES = "VDIWEF";

    private static int level;
    private static int mode;
    private static File logDir;
    private static String namePrefix;
    private static File cacheFile;
    private static boolean open;
    private static boolean consoleLogOpen;

    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                                 String namePrefix, String pubKey) {
        Xlog.level = level;
        Xlog.mode = mode;
        Xlog.logDir = new File(logDir);
        Xlog.logDir.mkdirs();
        Xlog.namePrefix = namePrefix;
        File cache = new File(cacheDir);
        cache.mkdirs();
        Xlog.cacheFile = new File(cache, namePrefix + ".mmap");
        open = true;
        flush();
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    static synchronized void write(int lvl, String tag, String msg) {
        if (consoleLogOpen) {
            android.util.Log.println(lvl + android.util.Log.VERBOSE, tag, msg);
        }
        if (!open || lvl < level) {
            return;
        }
        String line = "[" + LEVEL_NAMES.charAt(lvl) + "]["
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "]["
                + Thread.currentThread().getName() + "][" + tag + "] " + msg + "\n";
        append(mode == MODE_ASYNC ? cacheFile : todayFile(), line.getBytes(StandardCharsets.UTF_8));
    }

    /** Moves what the cache file holds into the day's log file. */
    static synchronized void flush() {
        if (!open || cacheFile.length() == 0) {
            return;
        }
        try (InputStream in = new FileInputStream(cacheFile);
             OutputStream out = new FileOutputStream(todayFile(), true)) {
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            android.util.Log.e("Xlog", "flush failed", e);
            return;
        }
        cacheFile.delete();
    }

    static synchronized void close() {
        flush();
        open = false;
    }

    private static File todayFile() {
        return new File(logDir, namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".xlog");
    }

    private static void append(File file, byte[] bytes) {
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        } catch (IOException e) {
            android.util.Log.e("Xlog", "write failed", e);
        }
    }
}
