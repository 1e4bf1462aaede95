/*
 * Keeps the policy nodes that the parser collects in a shared, ordered map, rebuilds them as XML,
 * and writes the given content to a file in the app's files directory. It also supplies two device
 * facts for the local checks: the MD5 of the first signing certificate, and whether an su binary
 * exists at one of a fixed set of paths. Map access is synchronized on the class, so the parser's
 * thread and readers see the same map.
 */
package com.dravaria.emo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dravaria.IESSDK;
import com.dravaria.IesLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * EMO客户端本地操作: 策略节点, 本地策略文件, 签名证书MD5, root检测
 */
final class PolicyClient {

	/** 本地策略文件(加密后的内容) */
	static final String POLICY_FILE = "emo_policy.dat";

	/**
	 * A LinkedHashMap keeps the nodes in the order they were met, and buildSaveXml writes them in
	 * that order. A repeated name keeps its first position but takes the latest value.
	 */
	private static final Map<String, String> nodes = new LinkedHashMap<String, String>();

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su",
			"/system/sbin/su", "/vendor/bin/su", "/su/bin/su" };

	static synchronized void clearNodes() {
		nodes.clear();
	}

	static synchronized void putNode(String name, String value) {
		nodes.put(name, value);
	}

	/**
	 * 把解析到的策略节点重新组成要保存的XML
	 */
	static synchronized String buildSaveXml() {
		StringBuilder sb = new StringBuilder("<Policy>");
		for (Map.Entry<String, String> node : nodes.entrySet()) {
			sb.append('<').append(node.getKey()).append('>')
					.append(escape(node.getValue()))
					.append("</").append(node.getKey()).append('>');
		}
		return sb.append("</Policy>").toString();
	}

	private static String escape(String value) {
		// "&" is replaced first, so the "&" in the "&lt;" and "&gt;" added afterwards is not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 保存策略到应用私有目录
	 */
	static void writeLocalPolicy(String content) {
		if (content == null) {
			IesLogger.info("[EMO] policy content is null, not saved.");
			return;
		}
		File file = new File(IESSDK.getContext().getFilesDir(), POLICY_FILE);
		try {
			// Overwrites any earlier policy file. A write failure is only logged, and the caller
			// is not told.
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			IesLogger.error(e);
		}
	}

	/**
	 * 应用签名证书的MD5(小写十六进制), 取不到时为空串
	 */
	static String getPublicKeyMd5(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// With no signature available, returns the same empty string as when an exception is
			// thrown.
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			// Only the first signature is hashed. Each of the 16 digest bytes becomes two
			// lowercase hex digits, giving 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					info.signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			IesLogger.error(e);
			return "";
		}
	}

	/**
	 * 设备上有su即视为已root
	 */
	static boolean isRooted() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
