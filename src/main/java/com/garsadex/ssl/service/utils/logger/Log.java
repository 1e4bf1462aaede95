/*
 * Sends messages to the bugreport logger and to a buffered file in app storage. Each level method
 * drops messages below level, appends the caller's file, line and thread id, prefixes the tag, and
 * forwards the line to both outputs. write buffers lines and flushes every 20th one. flush writes
 * the buffer and, once the file reaches 128 KiB, rotates it into AndroidClient.old.log. Buffer and
 * file state are changed under the Log.class lock.
 */
package com.garsadex.ssl.service.utils.logger;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    private static final String tag = "Log";

    /**
     * Messages whose level (error 4, warn 3, info 2, debug 1) is below this value are not logged.
     */
    public static int level = 2;

    /**
     * The labels are padded to five characters so the level column lines up.
     */
    private static final CharSequence errorLabel = "ERROR";
    private static final CharSequence warnLabel = " WARN";
    private static final CharSequence infoLabel = " INFO";
    private static final CharSequence debugLabel = "DEBUG";

    private static Context context;
    private static SimpleDateFormat dateFormat;
    private static FileOutputStream logStream;
    private static StringBuilder buffer = new StringBuilder();
    private static int pendingCount;
    private static long fileSize;

    public static void error(String tag, String msg) {
        if (4 < level) {
            return;
        }

        // Frame 1 of a new Throwable's stack trace is the method that called error, so the message
        // names the calling file and line.
        Throwable locationThrowable = new Throwable();
        msg = String.format("%s {%s:%d}", msg,
                locationThrowable.getStackTrace()[1].getFileName(),
                locationThrowable.getStackTrace()[1].getLineNumber());

        String tid = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);

        // "SFSDK_" for recognizing sdk log solely.
        tag = "SFSDK_" + tag;
        com.garsadex.bugreport.logger.Log.error(tag, tid);
        write(errorLabel, tag, tid);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (3 < level) {
            return;
        }

        Throwable locationThrowable = new Throwable();
        msg = String.format("%s {%s:%d}", msg,
                locationThrowable.getStackTrace()[1].getFileName(),
                locationThrowable.getStackTrace()[1].getLineNumber());

        String tid = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);

        tag = "SFSDK_" + tag;
        com.garsadex.bugreport.logger.Log.warnWithThrowable(tag, tid, t);
        // t must not be null, since its message is appended to the file line.
        write(warnLabel, tag, tid + ':' + t.getMessage());
    }

    public static void info(String tag, String msg) {
        if (2 < level) {
            return;
        }

        Throwable locationThrowable = new Throwable();
        msg = String.format("%s {%s:%d}", msg,
                locationThrowable.getStackTrace()[1].getFileName(),
                locationThrowable.getStackTrace()[1].getLineNumber());

        String tid = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);

        tag = "SFSDK_" + tag;
        com.garsadex.bugreport.logger.Log.info(tag, tid);
        write(infoLabel, tag, tid);
    }

    public static void debug(String tag, String msg) {
        if (1 < level) {
            return;
        }

        Throwable locationThrowable = new Throwable();
        msg = String.format("%s {%s:%d}", msg,
                locationThrowable.getStackTrace()[1].getFileName(),
                locationThrowable.getStackTrace()[1].getLineNumber());

        String tid = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);

        tag = "SFSDK_" + tag;
        com.garsadex.bugreport.logger.Log.debug(tag, tid);
        write(debugLabel, tag, tid);
    }

    public static void flush() {
        try {
            synchronized (Log.class) {
                // Without an open stream there is nothing to write, so the buffer is kept as it
                // is.
                if (logStream == null) {
                    return;
                }

                // Clear the log buffer.
                if (buffer.length() > 0) {
                    logStream.write(buffer.toString().getBytes());
                    fileSize += buffer.length();
                    buffer.setLength(0);
                    pendingCount = 0;
                }

                logStream.flush();

                // Rotation starts once fileSize reaches 128 * 1024 = 131072. For example, 130000
                // already written plus a 2000-character buffer gives 132000, so the file rotates;
                // below that the stream stays open.
                if (fileSize < 128 * 1024) {
                    return;
                }

                logStream.close();

                // Remove old log file.
                context.deleteFile("AndroidClient.old.log");
                File oldLogFile = new File(context.getFilesDir(), "AndroidClient.old.log");
                // Only one previous file is kept, because the old copy is deleted before the
                // current file is renamed onto its name.
                File logFile = context.getFileStreamPath("AndroidClient.log");

                // Rename the log file.
                logFile.renameTo(oldLogFile);

                // Recreate the log file.
                openLogFile("AndroidClient.log");
            }
        } catch (IOException e) {
            // An IOException is reported only to the bugreport logger under the Log tag, so a
            // failed write or rotation does not reach callers.
            com.garsadex.bugreport.logger.Log.warnWithThrowable(tag, "Unable to flush log file!", e);
        }
    }

    private static void write(CharSequence label, String tag, String msg) {
        // Without an open stream, lines are dropped rather than buffered. This check runs before
        // the lock is taken.
        if (logStream == null) {
            return;
        }

        synchronized (Log.class) {
            String dateStr = dateFormat.format(new Date());
            buffer.append(dateStr)
                    .append(" [")
                    .append(label)
                    .append("] [")
                    .append(tag)
                    .append("] ")
                    .append(msg)
                    .append('\n');
            ++pendingCount;

            // Flush if the pending change count is larger or equal to the threshold.
            if (pendingCount >= 20) {
                // flush takes the same Log.class lock again, which Java's reentrant monitors
                // allow, and it empties the buffer and resets the count.
                flush();
            }
        }
    }

    private static void openLogFile(String name) throws FileNotFoundException {
        File logFile = context.getFileStreamPath("AndroidClient.log");
        // The size is read from AndroidClient.log whatever name is given, which matches the only
        // name flush passes. After the rename that file is absent, and File.length gives 0.
        fileSize = logFile.length();

        // Open the file for appending.
        logStream = context.openFileOutput(name, Context.MODE_APPEND);
    }
}
