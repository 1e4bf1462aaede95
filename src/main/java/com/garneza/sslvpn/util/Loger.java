/*
 * Writes SDK log lines to the console and to a file, with every method synchronized on the class.
 * Initialize sets the file, level, buffer size, size limit and date format; until then only
 * console output happens. write adds a formatted line to a shared buffer and flushes when the
 * buffer is full. flush rotates the file when it is too large, then appends the buffer.
 */
package com.garneza.sslvpn.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log file: lines at or above the level go to <dir>/vpnsdk.log through a buffer of
 * bufSize characters; past maxFileSize bytes the file moves to vpnsdk.log.bak and a new one starts.
 */
public class Loger {

	private static File m_fLogFile;
	private static int m_iLevel;
	private static int m_iBufSize;
	private static long m_lMaxFileSize;
	private static SimpleDateFormat m_sdfDate;
	private static boolean m_blConsole;
	private static final StringBuilder m_sbBuffer = new StringBuilder();

	public static synchronized void Initialize(Context context, String strDir, int iLevel, int iBufSize,
			int iMaxFileSize, String strDateFormat, boolean blConsole) {
		File dir = new File(strDir);
		dir.mkdirs();
		m_fLogFile = new File(dir, "vpnsdk.log");
		m_iLevel = iLevel;
		m_iBufSize = iBufSize;
		m_lMaxFileSize = iMaxFileSize;
		// Locale.CHINA fixes the language of any month or day names in the date pattern.
		m_sdfDate = new SimpleDateFormat(strDateFormat, Locale.CHINA);
		m_blConsole = blConsole;
	}

	public static synchronized void write(int iLevel, String strTag, String strMessage) {
		if (m_blConsole) {
			// Log level = iLevel + VERBOSE, clamped to VERBOSE..ASSERT: 0 gives VERBOSE (2), 3
			// gives WARN (5), 9 gives ASSERT. This runs before, and regardless of, the file level
			// check.
			Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, iLevel + Log.VERBOSE)), strTag, strMessage);
		}
		if (m_fLogFile == null || iLevel < m_iLevel) {
			return;
		}
		m_sbBuffer.append(m_sdfDate.format(new Date())).append(' ').append(iLevel).append(' ')
				.append(strTag).append(": ").append(strMessage).append('\n');
		// A buffer size of 0 or less flushes after every line.
		if (m_sbBuffer.length() >= m_iBufSize) {
			flush();
		}
	}

	public static synchronized void flush() {
		if (m_fLogFile == null || m_sbBuffer.length() == 0) {
			return;
		}
		try {
			// The size is checked before appending, so the file can pass the limit by one buffer;
			// only one .bak is kept, and it replaces the previous one.
			if (m_fLogFile.length() > m_lMaxFileSize) {
				File bak = new File(m_fLogFile.getPath() + ".bak");
				bak.delete();
				m_fLogFile.renameTo(bak);
			}
			FileOutputStream out = new FileOutputStream(m_fLogFile, true);
			try {
				out.write(m_sbBuffer.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Cleared only after a successful write; on IOException the lines stay buffered and
			// are retried at the next flush.
			m_sbBuffer.setLength(0);
		} catch (IOException e) {
			Log.w("Loger", "log file not written", e);
		}
	}
}
