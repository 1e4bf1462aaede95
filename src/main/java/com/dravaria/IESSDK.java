/*
 * Static entry point of the SDK. init must run first: it sets the log level, passes the context to
 * the portal, VPN, document and network configuration, checks and loads the native library, opens
 * the log file, and either clears the JVM proxy settings or starts the local proxy server. It
 * records the context and the initialized flag only at the very end. The WebView methods rely on
 * the proxy port that the server publishes. The gesture-lock methods launch the pattern activities
 * through the stored context and do nothing until init has succeeded.
 */
package com.dravaria;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dravaria.document.DocAuthConfig;
import com.dravaria.gesture.CreatePatternActivity;
import com.dravaria.gesture.GestureStore;
import com.dravaria.gesture.LockActivity;
import com.dravaria.gesture.PatternMarker;
import com.dravaria.net2.Base64Encoder;
import com.dravaria.portal.PortalConfig;
import com.dravaria.portal.PortalOperate;
import com.dravaria.sslvpn.SslVpnHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IESSDK
{	
	/**
	 * Set through setGestureCode and passed to LockActivity as the "gestureCode" extra; it stays 0
	 * until set.
	 */
	private static int gestureCode;
	
	public final static int LOG_LEVEL_DETAIL = 5;
	public final static int LOG_LEVEL_INFO = 3;

	private static Context appContext;
	/**
	 * Becomes true only after every step of init succeeds; if init throws, the flag stays false.
	 */
	private static boolean initialized = false;
	public static PatternMarker actionCallBack;
	/**
	 * One-shot flag: the next checkGestureActivity that actually launches an activity consumes it
	 * and resets it.
	 */
	private static boolean closeGestureRequested = false;
	public static void init(Context context, String logPath, int logLevel,
			boolean useProxy) throws IESException
	{
		// Any level other than 5 collapses to 3; for example, a requested level of 4 becomes 3.
		if(logLevel != LOG_LEVEL_DETAIL)
			IesLogger.setLogLevel(LOG_LEVEL_INFO);
		else 
			IesLogger.setLogLevel(logLevel);
		NetworkUtil.initPrefs(context);
		SslVpnHelper.init(context);
		PortalConfig.init(context);
		DocAuthConfig.init(context);
		
		// Only for packages other than "com.inode", the library is loaded after a digest check.
		// The check only logs a mismatch: System.loadLibrary("ies") runs whether or not the digest
		// matches, and it throws UnsatisfiedLinkError, not IESException, if the library cannot be
		// found.
		if (!"com.inode".equals(context.getPackageName()))
		{
			java.io.File libFile = new java.io.File("/data/data/"
					+ context.getPackageName() + "/lib/libies.so");
			String currentMd5 = computeFileMd5(libFile);
			// A missing or unreadable file gives an empty digest from computeFileMd5, which also
			// counts as a mismatch.
			if (!libFile.exists()
					|| (!"Fl56jddvv5VVVTvTTNOpRA==".equals(currentMd5) && !"2fDwM0St5KMBx5f65qw3Kg=="
							.equals(currentMd5)))
			{
				IesLogger.logDebug("current file is " + currentMd5);
				IesLogger.logDebug("SO_MD5 is Fl56jddvv5VVVTvTTNOpRA==");
				IesLogger.logDebug("SO_X86_MD5 is 2fDwM0St5KMBx5f65qw3Kg==");
			}
			// 加载本地库文件
			System.loadLibrary("ies");
		}
		PortalOperate.getCurrentOperate();
		// With no path given, logs go under external storage; for example, "/sdcard" and package
		// "com.example.app" give "/sdcard/iES/com.example.app/log".
		if (TextUtils.isEmpty(logPath))
		{
			String prefixPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (!prefixPath.endsWith(File.separator))
				prefixPath += File.separator;
			prefixPath += "iES" + File.separator + context.getPackageName()
					+ File.separator + "log";
			IesLogger.logDir = prefixPath;
		} else
		{
			IesLogger.logDir = logPath;
		}
		// The result of mkdirs is not checked; if the directory cannot be created, the failure
		// surfaces when openLogFile throws.
		new File(IesLogger.logDir).mkdirs();
		try
		{
			// Any exception here is rethrown as IESException with LOG_PATH_ERROR, and the original
			// exception is not attached.
			IesLogger.openLogFile(LOG_LEVEL_INFO);
		} catch (Exception e)
		{
			throw new IESException(ErrorCode.LOG_PATH_ERROR);
		}
		
		// With the proxy enabled, the server binds on its own thread, so
		// NetworkUtil.getHttpProxyPort may not hold the port yet when init returns.
		if (!useProxy)
		{
			System.setProperty("proxySet", "false");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			NetworkUtil.setHttpProxyPort(0);
		}else {
			HttpProxyHandler.startProxyServer();
		}
	
		initialized = true;
		appContext = context;
	}
	
	public static void checkLicenseValid(Context context) throws IESException
	{
		
	}

	public static Date getLicenseExprieDate(Context context) throws IESException
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long exprieTime = 0;
		try
		{
			// If parsing fails, the exception is logged and a Date at time 0 (the epoch) is
			// returned.
			exprieTime = sdf.parse("2116-8-25").getTime();
		} catch (ParseException e)
		{
			IesLogger.logException(e);
		}
		return new Date(exprieTime);
	}

	public static void registLicense(Context context, String licenseKey1) throws IESException
	{
	
	}

	/**
	 * This reads the port that HttpProxyServer published, so calling it before the server has
	 * bound passes whatever NetworkUtil held before; the cancel method below differs only in its
	 * final argument.
	 */
	public static boolean webviewHttpTransForm(WebView webView)
	{
		return NetworkUtil.setProxy(webView, "0.0.0.0",
				NetworkUtil.getHttpProxyPort(), false);
	}

	public static boolean cancelWebviewHttpTransForm(WebView webView)
	{
		return NetworkUtil.setProxy(webView, "0.0.0.0",
				NetworkUtil.getHttpProxyPort(), true);
	}

	public static boolean isIesInit()
	{
		return initialized;
	}
	
	public static String getSDKVersion()
	{
		return "7.3.5";
	}

	public static Context getContext()
	{
		return appContext;
	}

	/**
	 * The file is read in 1 KB chunks and the 16-byte MD5 digest is returned Base64-encoded, which
	 * is a 24-character string. Any failure, including a missing file, returns "".
	 */
	private static String computeFileMd5(File file)
	{
		InputStream inputStream = null;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int len;
			byte fileBuffer[] = new byte[1024];
			inputStream = new FileInputStream(file);
			// A read returns -1 at end of file, which stops the loop; the 1 KB buffer never yields
			// a zero-length read.
			while ((len = inputStream.read(fileBuffer)) > 0)
			{
				md5.update(fileBuffer, 0, len);
			}

			byte md5Bytes[] = md5.digest();
			return new String(Base64Encoder.encode(md5Bytes));
		} catch (Exception e)
		{
			return "";
		} finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
				}
			}
		}
	}
	
	/**
	 * 调用设置图形密码的界面
	 * @param pwdKey
	 */
	public static void setGestureActivity(String pwdKey)
	{
		if(!IESSDK.isIesInit())
			return;
		
        IesLogger.logDebug("IESSDK start CreateGesturePasswordActivity");
        
		// NEW_TASK is required because the activity is started from a non-activity context.
		Intent intent = new Intent(IESSDK.appContext,CreatePatternActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("path", pwdKey);
        appContext.startActivity(intent);
	}

	/**
	 * 调用验证图形密码的界面
	 * @param pwdKey
	 */
	public static void checkGestureActivity(String pwdKey)
	{
		if(!IESSDK.isIesInit())
			return;
		
        IesLogger.logDebug("IESSDK start UnlockGesturePasswordActivity");
        
		Intent intent = new Intent(IESSDK.appContext,LockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("gestureCode", gestureCode);
		intent.putExtra("path", pwdKey);
		// If init has not run, the method returns before this point and the close request stays
		// pending for a later call.
		if(closeGestureRequested)
		{
			intent.putExtra("close", true);
			closeGestureRequested = false;
		}
			
        appContext.startActivity(intent);
	}

	/**
	 * startActivity returns before the user acts, so isPatternSet reflects the stored state from
	 * before the launched screen completes.
	 */
	public static void setGesturePasswordLockEnable(boolean isEnabled, String pwdKey)
	{
		if(isEnabled){
			setGestureActivity(pwdKey);
			if(GestureStore.isPatternSet()){
				NetworkUtil.setGesturePasswordEnabled(true);
			}
		}else {
			// The flag must be set before checkGestureActivity runs, because that is where it is
			// read and cleared.
			closeGestureRequested = true;
			checkGestureActivity(pwdKey);
			if(GestureStore.isPatternSet()){
				NetworkUtil.setGesturePasswordEnabled(true);
			}
		}
	}

	public static void setGestureCode(int code)
	{
		gestureCode = code;
	}
	
	public static boolean getGesturePasswordLockEnable()
	{
		return NetworkUtil.isGesturePasswordEnabled();
	}

	public static void clearGesturePasswordLock()
	{
		IesLogger.logDebug("IESSDK clearGesturePasswordLock");
		
		// This passes appContext, which stays null until init completes.
		GestureStore.clearPattern(appContext);
	}

	public static PatternMarker getActionCallBack()
	{
		return actionCallBack;
	}

	/**
	 * The field is also public, so the callback can be replaced without going through this setter.
	 */
	public static void setActionCallBack(PatternMarker patternMarker)
	{
		actionCallBack = patternMarker;
	}
}
