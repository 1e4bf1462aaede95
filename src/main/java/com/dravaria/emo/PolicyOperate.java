/*
 * Runs the local app checks and starts the policy exchange with the server, reporting each outcome
 * through a PolicyCheckResult listener. handleCheckResult is the common sink: it notifies the
 * listener, then closes the SSL VPN tunnel for a non-success result whose action is offline. login
 * returns early for one package whose signing-key digest matches a fixed value. It also returns
 * early when the assemble flag is 0 or 2. Otherwise it starts a PolicyThread over TCP when the VPN
 * service is alive, or over UDP when it is not. setEmoServerInfo stores server settings and sets
 * that flag to 1, which lets login proceed.
 */
package com.dravaria.emo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;
import com.dravaria.sslvpn.SslVpnOperate;

public class PolicyOperate {

	static native String getEncrptContent(final String content);

	/**
	 * EmoPacket uses this to encrypt the rebuilt policy before writing it locally.
	 */
	static native String getEncrptContentByKey(final String content);

	static native String getDecrptContentByKey(final String content);

	private PolicyCheckResult checkResultListener = null;

	private Handler handler;

	private static PolicyOperate instance = null;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static PolicyOperate getCurrentOperate() {
		if (instance == null)
			instance = new PolicyOperate();

		return instance;
	}

	/**
	 * 本地防破解与防root校验
	 */
	void checkAppSafety() {
		// The configured certificate key must equal the MD5 of the app's public key; if either is
		// empty, the check fails. A failure returns before the root check runs.
		if (PolicyConfig.getAntiCrackCheck() == 1) {
			IesLogger.info("[EMO] start check app proof !");
			String certKey = PolicyConfig.getCertKey();
			String pubKey = PolicyClient.getPublicKeyMd5(IESSDK.getContext());
			if (TextUtils.isEmpty(certKey) || TextUtils.isEmpty(pubKey) || !certKey.equals(pubKey)) {
				IesLogger.info("[EMO] check anticrack failed. because certKey is null or pubKey is null or certKey and pubKey is not equal! , certKey =  "
						+ certKey + " ,pubkey = " + pubKey);
				handleCheckResult(PolicyCheckResult.EMO_CHECK_ANTICRACK_FAILED,
						PolicyCheckResult.CHECK_ACTION_OFFLINE);
				return;
			}
		}
		// Success is reported only from this branch, so with root checking off the listener gets
		// no success callback.
		if (PolicyConfig.getAntiRootCheck() == 1) {
			if (PolicyClient.isRooted()) {
				IesLogger.info("[EMO] emo check antiroot failed !");
				handleCheckResult(PolicyCheckResult.EMO_CHECK_ANTIROOT_FAILED,
						PolicyCheckResult.CHECK_ACTION_OFFLINE);
				return;
			}
			IesLogger.info("[EMO] emo check antiroot success !");
			handleCheckResult(PolicyCheckResult.EMO_CHECK_RESULT_SUCCESS,
					PolicyCheckResult.CHECK_ACTION_NONE);
		}
	}

	/**
	 * 评估失败处理，动作固定为断开vpn业务
	 */
	void reportCheckFailure(final int result, final int action) {
		// The action argument is ignored; failures always take the offline action.
		handleCheckResult(result, PolicyCheckResult.CHECK_ACTION_OFFLINE);
	}

	final void handleCheckResult(final int result, final int action) {
		if (checkResultListener != null) {
			checkResultListener.emoCallback(result, action);
		}
		// A success result, or a failure with CHECK_ACTION_NONE, only notifies the listener.
		if (result != PolicyCheckResult.EMO_CHECK_RESULT_SUCCESS
				&& PolicyCheckResult.CHECK_ACTION_OFFLINE == action) {
			IesLogger.info("emo check failure, offline vpn.");
			SslVpnOperate.getCurrentOperate().closeSvpnTunel(IESSDK.getContext());
		}
	}

	public void login(Context context) {
		String apPackageName = context.getPackageName();
		IesLogger.info("[EMOLogin] current apk name is " + apPackageName);
		if ("com.inode".equals(apPackageName)) {
			String md5 = PolicyClient.getPublicKeyMd5(context);
			IesLogger.info("[EMOLogin] current apk md5 is " + md5);
			if ("6f2f1673006684a7bce35393c1c5d5b6".equalsIgnoreCase(md5)) {
				IesLogger
						.info("[EMOLogin] current apk is iNode.");
				return;
			}
		}
		boolean isVirtual = false;
		// isVirtual is set only for this product name, a 15-digit IMEI with a fixed prefix, and a
		// final two digits from 0 to 99 (a tail of "42" gives 42). It is only logged and does not
		// change what login does.
		if (Build.PRODUCT.equals("vbox86p")) {
			IesLogger.info("[Developer] Build.PRODUCT:" + Build.PRODUCT);
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String strImei = tm.getDeviceId();
			IesLogger.info("[Developer] IMEI is:" + strImei);
			if (strImei != null && strImei.length() == 15
					&& strImei.substring(0, 13).equals("f7e56423b2a1d")) {
				final Integer tail = Integer.valueOf(strImei.substring(13));
				if (tail >= 0 && tail < 100) {
					isVirtual = true;
				}
			}
		}

		if (isVirtual == true) {
			IesLogger
					.info("[EMOLogin] current environment is virtual machine.");
		}
		// Flag 2 takes the offline path with the version-failed result, flag 0 skips the exchange,
		// and any other value, such as the 1 written by setEmoServerInfo, continues.
		if (2 == PolicyConfig.getAssembleEmo()) {
			IesLogger
					.info("[EMOLogin] EIA need update, so vpn offline.");
			handleCheckResult(PolicyCheckResult.EMO_CHECK_EIAVERSION_FAILED,
					PolicyCheckResult.CHECK_ACTION_OFFLINE);
			return;
		} else if (PolicyConfig.getAssembleEmo() == 0) {
			IesLogger.info("[EMOLogin] no emo.");
			return;
		}
		// A fresh handler for each login receives the thread's results.
		handler = new PolicyHandler(this);

		try {
			if (SslVpnOperate.getCurrentOperate().isSvpnServiceAlive(context)) {
				IesLogger
						.info("[EMOLogin] emo login is tcp.");
				// The byte passed to PolicyThread selects the transport: 1 for TCP, 0 for UDP.
				Thread policyThreadTcp = new PolicyThread(handler, (byte) 1);
				policyThreadTcp.start();
			} else {
				IesLogger
						.info("[EMOLogin] emo login is udp.");
				Thread policyThreadUdp = new PolicyThread(handler, (byte) 0);
				policyThreadUdp.start();
			}
		} catch (Exception e) {
			IesLogger.error(e);
		}
	}

	/**
	 * An empty ip or a non-positive port keeps the stored value, but the assemble flag is set to 1
	 * regardless.
	 */
	public void setEmoServerInfo(final String ip, final int port){
		if(!TextUtils.isEmpty(ip)){
			PolicyConfig.setEmoIp(ip);
		}
		IesLogger.info("[EMO] Set Emo Server is " + ip);
		if(port > 0 ){
			PolicyConfig.setPort(port);
		}
		IesLogger.info("[EMO] Set Emo port " + port);
		
		PolicyConfig.setAssembleEmo(1);
	}
	
	public void setEmoServerInfo(final String ip, final int port, final String userName){
		if(!TextUtils.isEmpty(ip)){
			PolicyConfig.setEmoIp(ip);
		}
		IesLogger.info("[EMO] Set Emo Server is " + ip);
		if(port > 0 ){
			PolicyConfig.setPort(port);
		}
		IesLogger.info("[EMO] Set Emo port " + port);
		// An empty user name likewise keeps the stored one.
		if(!TextUtils.isEmpty(userName)){
			PolicyConfig.setUsername(userName);
		}
		IesLogger.info("[EMO] Set Emo username " + userName);
		
		PolicyConfig.setAssembleEmo(1);
	}
	
	public boolean setPolicyCheckResultListener(
			PolicyCheckResult listener) {
		// A null listener is refused and the previous one is kept.
		if (listener == null) {
			return false;
		} else {
			checkResultListener = listener;
			return true;
		}
	}
	
	/**
	 * Fallback order: emulator product names get a fixed id, then a non-blank telephony device id,
	 * then Build.SERIAL unless empty or "unknown", then the MAC address for the device IP.
	 */
	public static String getDeviceId() throws IESException{
		String retString = "";
		final String strPhoneModel_Product = Build.PRODUCT;
		if("google_sdk".equals(strPhoneModel_Product) || "sdk".equals(strPhoneModel_Product)){
			retString = "2345445k5j5uiy5";
			return retString;
		}
		TelephonyManager tm = (TelephonyManager) IESSDK.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getDeviceId() != null && !"".equals(tm.getDeviceId().trim())){
			retString = tm.getDeviceId();
		}else if(!"".equals(Build.SERIAL) && !"unknown".equalsIgnoreCase(Build.SERIAL)){
			retString = Build.SERIAL;
		}else{
			retString = NetworkUtil.getMacAddress(NetworkUtil.getDeviceIp());
		}
		return retString;
	}
}
