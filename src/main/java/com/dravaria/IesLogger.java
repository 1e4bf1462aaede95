package com.dravaria;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log. Every line goes to logcat; once openLogFile has run, lines whose level is at or
 * below the current log level are also appended to ies.log under logDir.
 * Levels: 1 error, 3 info (IESSDK.LOG_LEVEL_INFO), 5 detail/debug (IESSDK.LOG_LEVEL_DETAIL).
 */
public final class IesLogger
{
	private static final String TAG = "IES";
	static final int LEVEL_ERROR = 1;

	/** Directory of the log file, set by IESSDK.init. */
	public static String logDir;

	private static int logLevel = IESSDK.LOG_LEVEL_INFO;
	private static Writer logWriter;

	private IesLogger()
	{
	}

	public static synchronized void setLogLevel(int level)
	{
		logLevel = level;
	}

	/**
	 * Opens (appending) ies.log under logDir and writes a first line at the given level.
	 */
	public static synchronized void openLogFile(int level) throws IOException
	{
		if (logWriter != null)
		{
			logWriter.close();
			logWriter = null;
		}
		logWriter = new FileWriter(new File(logDir, "ies.log"), true);
		write(level, "log opened, level " + logLevel);
	}

	private static synchronized void write(int level, String msg)
	{
		if (level == LEVEL_ERROR)
			Log.e(TAG, String.valueOf(msg));
		else
			Log.d(TAG, String.valueOf(msg));
		if (level > logLevel || logWriter == null)
			return;
		try
		{
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			logWriter.write(time + " [" + level + "] " + msg + "\n");
			logWriter.flush();
		} catch (IOException e)
		{
			Log.e(TAG, "log write failed", e);
		}
	}

	private static String stackOf(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static void log(String msg)
	{
		write(IESSDK.LOG_LEVEL_DETAIL, msg);
	}

	public static void debug(String msg)
	{
		write(IESSDK.LOG_LEVEL_DETAIL, msg);
	}

	public static void logDebug(String msg)
	{
		debug(msg);
	}

	public static void info(String msg)
	{
		write(IESSDK.LOG_LEVEL_INFO, msg);
	}

	public static void logInfo(String msg)
	{
		info(msg);
	}

	public static void error(String msg)
	{
		write(LEVEL_ERROR, msg);
	}

	public static void error(Throwable t)
	{
		write(LEVEL_ERROR, stackOf(t));
	}

	public static void logError(String msg)
	{
		error(msg);
	}

	public static void logError(Throwable t)
	{
		error(t);
	}

	public static void logException(Throwable t)
	{
		error(t);
	}
}
