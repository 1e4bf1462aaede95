/*
 * Drives the client side of an SSL VPN session against two kinds of gateway, recorded in
 * SslVpnHelper as device type 3 or 7. vpnConnect probes the gateway first: a 200 from the V3
 * auth-info page marks type 3 and yields its domain names, while a 301–308 redirect goes through
 * handleRedirect and fetchConnectInfo to type 7, with connect info, cookies and paths stored in
 * SslVpnHelper. The login methods then post URL-encoded XML with the credentials and keep the
 * trimmed session cookie, which isOnline and logout send back. The single instance also holds
 * tunnel state: the delegate for state callbacks, the activity used to start the VPN service, the
 * per-app allow or disallow set, and the reconnect and relogin flags.
 */
package com.dravaria.sslvpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.VpnService;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;
import com.dravaria.net2.Base64Encoder;
import com.dravaria.emo.PolicyConfig;
import com.dravaria.portal.PortalConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Instances come only from getCurrentOperate because the constructor is private, so these instance
 * fields are shared by every public call and by the package-private hooks further down.
 */
public class SslVpnOperate {

	/**
	 * Created lazily by getCurrentOperate on first call and never reset here.
	 */
	private static SslVpnOperate instance;

	/**
	 * Filled by handleRedirect from a GetDomainList redirect, mapping each domain name to the path
	 * that fetches its connect info. vpnConnect reads it on a later type-7 call, so a chosen
	 * domain is requested at the path the gateway gave instead of the default client_getinfo.cgi
	 * query. It is null until the first such redirect.
	 */
	private Map domainMap;

	/* 验证码是否获取成功 */
	private boolean imageValidated = true;

	/**
	 * 是否被踢线了
	 */
	private boolean forcedOffline = false;

	/**
	 * Set through setReconnecting. While it is true, isSvpnServiceAlive counts a running service
	 * as alive even when no point-to-point interface is up.
	 */
	private boolean reconnecting = false;

	/**
	 * Defaults to true, so isReloginEnabled stays true after a forced offline unless the app calls
	 * setIfReconnectWhileForceOffline(false).
	 */
	private boolean reconnectWhileForceOffline = true;

	/**
	 * loginForV3 rejects any authType other than these four strings, and the comparison is
	 * case-sensitive.
	 */
	public static final String AUTH_TYPE_AD = "ad";
	public static final String AUTH_TYPE_LDAP = "ldap";
	public static final String AUTH_TYPE_LOCAL = "local";
	public static final String AUTH_TYPE_RADIUS = "radius";

	/**
	 * <p>
	 * 登录V3设备
	 * </p>
	 * 
	 * @param domain 网关地址
	 * @param authType 认证类型
	 * @param userName 用户名
	 * @param password 密码
	 * @param pinPrefix pin码
	 * @param gatewayDomain 域id
	 * @throws com.dravaria.IESException
	 * @throws java.io.IOException
	 */
	public void loginForV3(String domain, String authType, String userName,
			String password, String pinPrefix, String gatewayDomain)
			throws IESException, IOException {
		// Delegates with null proxy credentials. The eight-argument form passes proxy credentials
		// to NetworkHelper.openConnection for the login request only.
		loginForV3(domain, authType, userName, password, pinPrefix,
				gatewayDomain, null, null);
	}
	
	/**
	 * <p>
	 * 登录V3设备，使用代理验证
	 * </p>
	 * @param domain  网关地址
	 * @param authType 认证类型
	 * @param userName 用户名
	 * @param password 密码
	 * @param pinPrefix pin码
	 * @param gatewayDomain 域id
	 * @param proxyUsr 代理用户名
	 * @param proxyPsd 代理密码
	 * @throws com.dravaria.IESException
	 * @throws java.io.IOException
	 */

	public void loginForV3(String domain, String authType, String userName,
			String password, String pinPrefix, String gatewayDomain, String proxyUsr, String proxyPsd)
			throws IESException, IOException {
		// Arguments are checked before any network traffic, in this order: gateway, auth type,
		// user name, password. A value made only of whitespace counts as empty, because it is
		// trimmed before the comparison.
		if (domain == null || domain.trim().equals("")) {
			throw new IESException(7);
		}
		if (!AUTH_TYPE_AD.equals(authType) && !AUTH_TYPE_LDAP.equals(authType)
				&& !AUTH_TYPE_LOCAL.equals(authType)
				&& !AUTH_TYPE_RADIUS.equals(authType)) {
			throw new IESException(4001);
		}
		if (userName == null || userName.trim().equals("")) {
			throw new IESException(5);
		}
		if (password == null || password.trim().equals("")) {
			throw new IESException(6);
		}

		// The SDK must be initialised, and the PortalConfig user id must be 0, before any VPN
		// request is sent.
		checkInitialized();

		if (PortalConfig.getUserId() != 0) {
			throw new IESException(8);
		}

		// Must run before the first request so that connections to this gateway skip the JVM-wide
		// HTTPS proxy setting.
		setNonProxyHosts(domain);

		// The first request fetches the gateway's auth domains. Its key set is both the set the
		// caller may choose from and the lookup for the domainID sent in the login XML.
		Map domainMap = fetchAuthDomains(domain);
		Set<String> gatewayDomainSet = domainMap.keySet();

		// && binds tighter than ||, so this throws when a named domain is not offered, or when no
		// domain is named and the gateway offers more than one. With keys {a, b}: "c" fails, ""
		// fails and "a" passes. With only {a}, an empty name passes and the single domain is used
		// below.
		if (!TextUtils.isEmpty(gatewayDomain)
				&& !gatewayDomainSet.contains(gatewayDomain)
				|| TextUtils.isEmpty(gatewayDomain)
				&& gatewayDomainSet.size() > 1) {
			throw new IESException(4002);
		}

		// A PIN prefix is packed in front of the password: first marker char 161 (the same char as
		// the '¡' tested later), then the PIN length as a char, then the PIN and the password. For
		// PIN "12" and password "ab" the array is [161, 2, '1', '2', 'a', 'b'].
		if (!TextUtils.isEmpty(pinPrefix)) {
			int passwordLen = password.length();
			int pinLen = pinPrefix.length();
			char[] pwdTag = new char[passwordLen + pinLen + 2];
			pwdTag[0] = 161;
			pwdTag[1] = (char) pinLen;
			System.arraycopy(pinPrefix.toCharArray(), 0, pwdTag, 2, pinLen);
			System.arraycopy(password.toCharArray(), 0, pwdTag, pinLen + 2,
					passwordLen);
			password = new String(pwdTag);
		}

		// All three connections are closed in the finally block, whichever step fails.
		HttpsURLConnection loginConn = null;
		HttpsURLConnection resourceConn = null;
		HttpsURLConnection webResourseConn = null;

		try {
			String requestUrl = "https://" + domain
					+ "/svpn/vpnuser/mobile_login.cgi";
			IesLogger.debug("VPN login request url is" + requestUrl);
			IesLogger.info("VPN login request url is" + requestUrl);

			URL url = new URL(requestUrl);

			// Only the login request uses the proxy credentials. The later resource requests pass
			// null.
			loginConn = NetworkHelper.openConnection(url, proxyUsr, proxyPsd);

			if (loginConn == null) {
				throw new IESException(1);
			}

			// Output must be enabled before connect so that the form body can be written through
			// getOutputStream once the connection is open.
			loginConn.setDoOutput(true);
			loginConn.setDoInput(true);
			loginConn.setRequestMethod("POST");
			loginConn.setConnectTimeout(15000);
			loginConn.setReadTimeout(15000);
			loginConn.setInstanceFollowRedirects(true);
			loginConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			loginConn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");
			loginConn.connect();

			// When the given domain is missing, or maps to an empty value, the value of the first
			// key in the set's iteration order is used. An empty domainID is sent when the gateway
			// offered no domains at all.
			String authDomain = (String) domainMap.get(gatewayDomain);
			if (TextUtils.isEmpty(authDomain)) {
				if (domainMap.isEmpty()) {
					authDomain = "";
				} else {
					authDomain = (String) domainMap.get(((Object[]) gatewayDomainSet
							.toArray())[0]);
				}
			}

			// The MAC address goes into the request XML. The IP address is only logged.
			final String clientIp = NetworkHelper.getIpAddress(IESSDK.getContext());
			final String clientMac = NetworkHelper.getMacAddress(IESSDK.getContext());
			IesLogger.debug("client ip=" + clientIp + "    mac=" + clientMac);

			StringBuffer loginXml = new StringBuffer();
			StringBuffer loginXml_1 = new StringBuffer();
			StringBuffer loginXml_2 = new StringBuffer();

			// password is known to be non-blank here, so b[0] exists. A leading '¡', added above
			// for a PIN or typed by the user, selects the split encoding.
			char[] b = password.toCharArray();

			// 在passowrd是a1的情况下，需要单独处理
			if ('¡' == b[0]) {

				// The marker char is dropped. What remains is sent inside the password element;
				// when a PIN was given, that is the PIN length char, the PIN and then the
				// password.
				char[] realPassword = new char[password.length() - 1];
				System.arraycopy(b, 1, realPassword, 0, password.length() - 1);
				String realPasswordString = new String(realPassword);

				// <data>
				// <userName></userName>
				// <password></password>
				// <domainID></domainID>
				// <authType></authType>
				// <language></language>
				// <OS></OS>

				// <h3c>
				// <macAddress></macAddress>
				// <vendor></vendor>
				// <OS></OS>
				// <OSVersion></OSVersion>
				// <deviceModel></deviceModel>
				// <clientVersion></clientVersion>
				// </h3c>
				// </data>
				StringBuffer str0 = new StringBuffer();
				str0.append("<data>").append(buildNode("userName", userName))
						.append("<password>");

				StringBuffer str1 = new StringBuffer();
				str1.append(realPasswordString)
						.append("</password>")
						.append(buildNode("domainID", authDomain))
						.append(buildNode("authType", authType))
						.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "cn" : "en"))
						.append(buildNode("OS", "ios")).append("<h3c>")
						.append(buildNode("macAddress", clientMac))
						.append(buildNode("vendor", Build.MANUFACTURER))
						.append(buildNode("OS", "ios"))
						.append(buildNode("OSVersion", Build.VERSION.RELEASE))
						.append(buildNode("deviceModel", Build.MODEL))
						.append(buildNode("clientVersion", "iES for Android 7.0.31"))
						.append("</h3c>").append("</data>");
				String tmp_0 = str0.toString();
				String tmp_1 = str1.toString();
				// The two halves are URL-encoded in GBK separately, and the literal escape %A1 is
				// placed between them. This way the marker reaches the gateway as the single byte
				// 0xA1 right after <password>, instead of going through URLEncoder as a char.
				tmp_0 = URLEncoder.encode(tmp_0, "GBK");
				tmp_1 = URLEncoder.encode(tmp_1, "GBK");
				String a1_param = "%A1";

				// The first half carries the request= prefix. The second half is appended
				// unchanged when the body is put together below.
				loginXml_1.append("request").append("=")
						.append(tmp_0).append(a1_param);

				loginXml_2.append(tmp_1);

			} else {

				// The plain branch encodes the whole XML in one piece. buildNode does no XML
				// escaping, so the password goes into the element exactly as typed.
				StringBuffer str1 = new StringBuffer();
				str1.append("<data>").append(buildNode("userName", userName))
						.append(buildNode("password", password))
						.append(buildNode("domainID", authDomain))
						.append(buildNode("authType", authType))
						.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "cn" : "en"))
						.append(buildNode("OS", "ios")).append("<h3c>")
						.append(buildNode("macAddress", clientMac))
						.append(buildNode("vendor", Build.MANUFACTURER))
						.append(buildNode("OS", "ios"))
						.append(buildNode("OSVersion", Build.VERSION.RELEASE))
						.append(buildNode("deviceModel", Build.MODEL))
						.append(buildNode("clientVersion", "iES for Android 7.0.31"))
						.append("</h3c>").append("</data>");

				String tmp = str1.toString();
				tmp = URLEncoder.encode(tmp, "GBK");
				loginXml.append("request").append("=")
						.append(tmp);
			}

			byte[] data;

			// 在passowrd是a1的情况下，需要单独处理
			if ('¡' == b[0]) {

				String loginXml_1Str = loginXml_1.toString();
				String loginXml_2Str = loginXml_2.toString();
				StringBuffer totalLoginXml = new StringBuffer();
				totalLoginXml.append(loginXml_1Str).append(loginXml_2Str);

				String loginXmlString = totalLoginXml.toString();
				// The body is already percent-encoded ASCII, so getBytes with the platform charset
				// yields the same bytes.
				data = loginXmlString.getBytes();

			} else {
				data = loginXml.toString().getBytes();
			}

			// Writing to the stream after connect sends the POST body. getResponseCode below then
			// reads the reply.
			loginConn.getOutputStream().write(data, 0, data.length);
			loginConn.getOutputStream().flush();
			loginConn.getOutputStream().close();

			// A copy of the request with the password masked is built only for the debug log. It
			// reports OS as Android, while the request that was sent says ios.
			StringBuffer logLoginXml = new StringBuffer();
			logLoginXml.append("<data>").append(buildNode("userName", userName))
					.append(buildNode("password", "******"))
					.append(buildNode("domainID", authDomain))
					.append(buildNode("authType", authType))
					.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "cn" : "en"))
					.append(buildNode("OS", "Android")).append("<h3c>")
					.append(buildNode("macAddress", clientMac))
					.append(buildNode("vendor", Build.MANUFACTURER))
					.append(buildNode("OS", "Android"))
					.append(buildNode("OSVersion", Build.VERSION.RELEASE))
					.append(buildNode("deviceModel", Build.MODEL))
					.append(buildNode("clientVersion", "iES for Android 7.0.31"))
					.append("</h3c>").append("</data>");
			IesLogger.debug(logLoginXml.toString());

			final int loginResstatus = loginConn.getResponseCode();
			String loginResMsg = loginConn.getResponseMessage();
			Log.d("sdk_vpn", loginResstatus + "  " + loginResMsg);
			IesLogger.debug("login response " + loginResstatus + "  " + loginResMsg);

			// A non-200 status and a false result from LoginResultParser both end in the same
			// IESException(4006).
			if (loginResstatus != HttpURLConnection.HTTP_OK) {
				throw new IESException(4006);
			}

			// LoginResultParser yields a Boolean. The reply is read as GBK, like every other
			// gateway reply in this class.
			final boolean loginRes = ((Boolean) SslVpnHelper.parseXml( //
					loginConn.getInputStream(), //
					"GBK", //
					new LoginResultParser()))//
					.booleanValue();
			Log.d("sdk_vpn", new StringBuilder("login ").append(loginRes ? "success" : "failed").toString());
			IesLogger.debug(new StringBuilder("login ").append(loginRes ? "success" : "failed").toString());
			IesLogger.info(new StringBuilder("login ").append(loginRes ? "success" : "failed").toString());
			if (!loginRes) {
				throw new IESException(4006);
			}

			// save cookie
			String vpnCookie = loginConn.getHeaderField("Set-Cookie");
			// Only the name=value pair before the first ';' is kept, so "id=abc; path=/" becomes
			// "id=abc". A header with no ';', or one that starts with ';', is kept whole, and a
			// missing header stays null.
			if (vpnCookie != null) {
				int index = vpnCookie.indexOf(';');
				if (index > 0) {
					vpnCookie = vpnCookie.substring(0, index);
				}
			}

			// The app-info and web-info requests send the session cookie and are not proxied.
			requestUrl = "https://" + domain + "/svpn/vpnuser/mobile_get_appinfo.cgi";
			IesLogger.debug("VPN resourse request url is" + requestUrl);
			url = new URL(requestUrl);
			Log.d("sdk_vpn", requestUrl);
			resourceConn = NetworkHelper.openConnection(url, null, null);

			if (resourceConn == null) {
				throw new IESException(1);
			}

			resourceConn.setDoOutput(false);
			resourceConn.setDoInput(true);
			resourceConn.setConnectTimeout(15000);
			resourceConn.setReadTimeout(15000);
			resourceConn.setRequestProperty("Connection", "Keep-Alive");
			resourceConn.setRequestProperty("Cookie", vpnCookie);
			resourceConn.connect();

			String status = String.valueOf(loginConn.getResponseCode());
			loginResMsg = loginConn.getResponseMessage();
			Log.d("sdk_vpn", status + "  " + loginResMsg);
			IesLogger.debug("resourse response " + status + ":" + loginResMsg);

			// The resource map parsed here is stored only after the web-info step, together with
			// the host and the cookie.
			final Map vpnRes = (Map) SslVpnHelper.parseXml(
					resourceConn.getInputStream(),
					"GBK", new ResourceInfoParser());

			// Any failure while fetching web resources, including an IESException, is only logged.
			// Login still completes, but no web resources are set.
			try {
				requestUrl = "https://" + domain
						+ "/svpn/vpnuser/mobile_get_webinfo.cgi";
				IesLogger.debug("VPN web resourse request url is" + requestUrl);
				url = new URL(requestUrl);
				webResourseConn = NetworkHelper
						.openConnection(url, null, null);

				if (webResourseConn == null) {
					throw new IESException(1);
				}

				webResourseConn.setDoOutput(false);
				webResourseConn.setDoInput(true);
				webResourseConn.setConnectTimeout(15000);
				webResourseConn.setReadTimeout(15000);
				webResourseConn.setRequestProperty("Connection",
						"Keep-Alive");
				webResourseConn.setRequestProperty("Cookie", vpnCookie);
				resourceConn.connect();

				status = String.valueOf(webResourseConn.getResponseCode());
				loginResMsg = webResourseConn.getResponseMessage();
				IesLogger.debug("web resourse response " + status + ":"
						+ loginResMsg);

				final Map vpnWebRes = (Map) SslVpnHelper.parseXml(
						webResourseConn.getInputStream(),
						"GBK", new WebInfoParser());
				SslVpnHelper.setWebResources(vpnWebRes);
			} catch (Exception e) {
				IesLogger.logException(e);
			}

			// set values
			SslVpnHelper.setGatewayHost(domain);
			// The gateway host, session cookie and resources are written to SslVpnHelper only
			// after login and resource parsing succeed. Device type 3 then marks the session as V3
			// for isV3Device, logout and isOnline.
			SslVpnHelper.setSessionCookie(vpnCookie);
			SslVpnHelper.setResources(vpnRes);
			SslVpnHelper.setDeviceType(3);
		} catch (SocketTimeoutException e) {
			// A timeout on any of the requests becomes IESException(2). Other IOExceptions
			// propagate unchanged.
			throw new IESException(2);
		} finally {
			if (loginConn != null) {
				loginConn.disconnect();
			}
			if (resourceConn != null) {
				resourceConn.disconnect();
			}
			if (webResourseConn != null) {
				webResourseConn.disconnect();
			}

		}
	}

	/**
	 * Keeps only the text before the first ':', so "host:8443" becomes "host". It then makes that
	 * host the only https.nonProxyHosts entry for the whole JVM, so connections that follow the
	 * standard proxy properties reach it directly.
	 */
	private static void setNonProxyHosts(String domain) {
		int index = domain.indexOf(":");

		if (index != -1) {
			domain = domain.substring(0, index);
		}
		System.clearProperty("https.nonProxyHosts");
		System.setProperty("https.nonProxyHosts", domain);
	}

	/**
	 * <p>
	 * 登出
	 * </p>
	 * 
	 * @throws com.dravaria.IESException
	 * @throws java.io.IOException
	 */

	public void logout() throws IESException, IOException {
		// The forced-offline flag is cleared first, even when the method returns early or fails.
		forcedOffline = false;
		checkInitialized();

		String domain = SslVpnHelper.getGatewayHost();
		String cookie = SslVpnHelper.getSessionCookie();
		// Without a stored host and session cookie no request is sent, and the method returns
		// silently.
		if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(cookie)) {
			return;
		}

		HttpsURLConnection logoutConn = null;

		try {
			String requestUrl = null;
			// V3 sessions use a fixed logout path. Any other device type uses the logout path held
			// by SslVpnHelper.
			if (3 == SslVpnHelper.getDeviceType()) {
				requestUrl = "https://"
						+ domain
						+ "/svpn/mobile_logout.cgi";
				IesLogger.debug("VPN V3 logout request url is" + requestUrl);
			} else {
				requestUrl = "https://"
						+ domain
						+ SslVpnHelper.getLogoutPath();
				IesLogger.debug("VPN V7 logout request url is" + requestUrl);
			}

			URL url = new URL(requestUrl);

			logoutConn = NetworkHelper.openConnection(url, null, null);

			if (logoutConn == null) {
				// This IESException is thrown inside the try, so the catch-all below logs it
				// instead of passing it to the caller.
				throw new IESException(1);
			}

			logoutConn.setDoOutput(false);
			logoutConn.setDoInput(true);
			logoutConn.setConnectTimeout(5000);
			logoutConn.setReadTimeout(5000);
			logoutConn.setRequestProperty("Cookie", cookie);
			logoutConn.setRequestProperty("Connection", "Keep-Alive");
			logoutConn.connect();

			String logoutResstatus = String.valueOf(logoutConn
					.getResponseCode());
			String loginResMsg = logoutConn.getResponseMessage();
			IesLogger
					.debug("logout response " + logoutResstatus + ":" + loginResMsg);

		} catch (SocketTimeoutException e) {
			// A timeout is rethrown as the raw SocketTimeoutException, not wrapped in an
			// IESException as the login methods do. Every other failure is only logged.
			IesLogger.debug("logout timeout ");
			throw e;
		} catch (Exception e) {
			IesLogger.logException(e);
		} finally {
			if (logoutConn != null) {
				logoutConn.disconnect();
			}
		}
	}

	/**
	 * <p>
	 * 发送空连接
	 * </p>
	 */


	public void sendEmptyConn() {
		HttpsURLConnection conn = null;
		try {
			String requestUrl = null;
			// Uses the configured host when no gateway host has been stored. In both cases the
			// request goes to the logout path.
			if (TextUtils.isEmpty(SslVpnHelper.getGatewayHost())) {
				requestUrl = "https://" + SslVpnHelper.getConfiguredHost()
						+ SslVpnHelper.getLogoutPath();
			} else {
				requestUrl = "https://" + SslVpnHelper.getGatewayHost()
						+ SslVpnHelper.getLogoutPath();
			}

			URL url = new URL(requestUrl);
			conn = NetworkHelper.openConnection(url, null, null);

			if (conn == null) {
				IesLogger.info("--request empty conn is null:" + requestUrl);
				return;
			}

			IesLogger.info("--request empty conn:" + requestUrl);
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			// Only connect() is called, so no response code or body is read. Any failure is logged
			// and swallowed.
			conn.connect();

		} catch (Exception e) {
			IesLogger.info("send empty conn err.");
			IesLogger.logException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Joins the colon-separated MAC groups in pairs with '-', so "aa:bb:cc:dd:ee:ff" gives
	 * "aabb-ccdd-eeff". Any exception, such as a null address, yields "0000-0000-0000".
	 */
	private static String getFormattedMac() {
		try {
			String macStr = NetworkUtil.getMacAddress(NetworkUtil
					.getDeviceIp());
			String[] mas = macStr.split(":");

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < mas.length; i++) {
				buffer.append(mas[i]);

				// A dash follows every group with an odd index, except the last group.
				if (i % 2 == 1 && i != mas.length - 1) {
					buffer.append("-");
				}
			}

			return buffer.toString();
		} catch (Exception e) {
			return "0000-0000-0000";
		}
	}

	/**
	 * Values are inserted as they are, with no XML escaping. A null value appends the text "null".
	 */
	private static String buildNode(String name, String value) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(name).append(">").append(value).append("</")
				.append(name).append(">");
		return buffer.toString();
	}

	/**
	 * <p>
	 * 请求vpn连接，该方法返回一个域列表
	 * </p>
	 * 
	 * @param domain
	 *            iae设备地址
	 * @param gatewayDomain
	 *            网关域
	 * @return
	 * @throws com.dravaria.IESException
	 * @throws java.io.IOException
	 */

	public List vpnConnect(String domain, String gatewayDomain)
			throws IESException, IOException {

		// Each connect attempt clears the previous connect cookie and marks the captcha as not yet
		// fetched. A V7 login that requires a captcha then fails until getValidateImage stores a
		// fresh cookie.
		SslVpnHelper.setConnectCookie("");
		imageValidated = false;
		if (domain == null || domain.trim().equals("")) {
			throw new IESException(7);
		}

		checkInitialized();
		setNonProxyHosts(domain);

		try {
			int deviceType = SslVpnHelper.getDeviceType();
			// A type-7 gateway from an earlier connect goes straight to its connect info. It uses
			// the stored domainMap path for the chosen domain, or else
			// "/client_getinfo.cgi?domain=name", with no query when the name is empty. Any other
			// type, including 0, probes the V3 auth-info page first.
			if (7 == deviceType) {

				final String requestUrl = (domainMap == null || !domainMap
						.containsKey(gatewayDomain)) ? //
				("/client_getinfo.cgi" + (TextUtils
						.isEmpty(gatewayDomain) ? "" : "?domain="
						+ gatewayDomain))
						: //
						(String) domainMap.get(gatewayDomain);
				return fetchConnectInfo(domain, requestUrl);
			} else {
				return fetchVpnDomains(domain,
						"/svpn/vpnuser/mobile_get_authinfo.cgi", gatewayDomain);
			}
		} catch (IESException e) {
			// A failed connect resets the device type to 0. The next call then probes again, and
			// isV3Device throws until a connect succeeds.
			SslVpnHelper.setDeviceType(0);
			throw e;
		} catch (IOException e) {
			SslVpnHelper.setDeviceType(0);
			throw e;
		}
	}

	/**
	 * Fetches the V3 auth-info page and parses it with DomainListParser into a map. loginForV3
	 * matches domain names against the keys and sends the matching value as domainID.
	 */
	private Map fetchAuthDomains(String domain) throws IESException,
			MalformedURLException, IOException {
		checkInitialized();

		new HashMap();
		final String requestUrl = "https://" + domain
				+ "/svpn/vpnuser/mobile_get_authinfo.cgi";
		IesLogger.debug("Domain request url is" + requestUrl);

		HttpsURLConnection conn = null;
		try {
			final URL url = new URL(requestUrl);
			conn = NetworkHelper.openConnection(url, null, null);

			if (conn == null) {
				throw new IESException(1);
			} else {
				conn.setDoOutput(false);
				conn.setDoInput(true);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.connect();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();
				Log.d("sdk_vpn", new StringBuilder(String.valueOf(String.valueOf(responseCode)))//
				.append("  ").append(responseMessage)//
				.toString());
				IesLogger
						.debug(new StringBuilder(String.valueOf(String.valueOf(responseCode)))//
								.append("  ").append(responseMessage)//
								.toString());

				// HTTP_MOVED_PERM is 301, so this first test rejects everything outside 200 and
				// 301–308. For example, 404 throws here, while 302 passes on and fails the next
				// check with 4003.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK //
						&& (conn.getResponseCode() < HttpURLConnection.HTTP_MOVED_PERM //
						|| conn.getResponseCode() > 308/* HTTP_PERM_REDIRECT */)) {
					throw new IESException(1);
				}
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IESException(4003);
				}
				final Map map = (Map) SslVpnHelper.parseXml( //
						conn.getInputStream(), //
						"GBK", //
						new DomainListParser());
				IesLogger.info("Get vpn domain success.");
				return map;
			}
		} catch (SocketTimeoutException e) {
			throw new IESException(2);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void checkInitialized() throws IESException {
		if (!IESSDK.isIesInit())
			throw new IESException(51);
	}

	/**
	 * <p>
	 * 判断版本号，是否是V3设备
	 * </p>
	 * 
	 * @return
	 * @throws com.dravaria.IESException
	 */


	public boolean isV3Device() throws IESException {
		// Only device types 3 and 7 are known. Type 3 returns true and type 7 returns false;
		// anything else, such as 0 after a failed vpnConnect, throws IESException(4008).
		if (3 == SslVpnHelper.getDeviceType()
				|| 7 == SslVpnHelper.getDeviceType()) {
			return 3 == SslVpnHelper.getDeviceType();
		} else {
			throw new IESException(4008);
		}

	}

	/**
	 * <p>
	 * 判断V7网关是否需要输入验证码。只能在连接vpn以后使用
	 * </p>
	 * 
	 * @return
	 * @throws com.dravaria.IESException
	 */


	public boolean supportVldCode() throws IESException {
		// A V3 session throws, and a V7 session must already have loaded its connect info before
		// the captcha flag can be read.
		if (isV3Device()) {
			throw new IESException(4003);
		}

		if (SslVpnHelper.isConnectInfoLoaded()) {
			return SslVpnHelper.isVldCodeRequired();
		} else {
			throw new IESException(4008);
		}
	}

	/**
	 * <p>
	 * 判断V7网关是否需要输入动态码。只能在连接vpn以后使用
	 * </p>
	 * 
	 * @return
	 * @throws com.dravaria.IESException
	 */


	public boolean supportDynPwd() throws IESException {
		// Same rules as supportVldCode, but for the dynamic-code flag.
		if (isV3Device()) {
			throw new IESException(4003);
		}

		if (SslVpnHelper.isConnectInfoLoaded()) {
			return SslVpnHelper.isDynPwdRequired();
		} else {
			throw new IESException(4008);
		}
	}

	// 获取V7网关的域列表
	private static Map fetchDomainMap(String ssl, String domain)
			throws IESException, MalformedURLException, IOException {
		final String requestUrl = "https://" + ssl + domain;
		HttpsURLConnection conn = null;
		try {
			Log.d("sdk_vpn", requestUrl);
			IesLogger.debug(requestUrl);
			final URL url = new URL(requestUrl);
			conn = NetworkHelper.openConnection(url, null, null);

			if (conn == null) {
				throw new IESException(1);
			} else {
				conn.setDoOutput(false);
				conn.setDoInput(true);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");
				// Redirects are not followed, and only status 200 counts. A 200 reply whose map
				// holds no domains is returned as it is, not treated as an error.
				conn.setInstanceFollowRedirects(false);
				conn.connect();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();
				Log.d("sdk_vpn", new StringBuilder(String.valueOf(String.valueOf(responseCode)))//
				.append("  ").append(responseMessage)//
				.toString());
				IesLogger
						.debug(new StringBuilder(String.valueOf(String.valueOf(responseCode)))//
								.append("  ").append(responseMessage)//
								.toString());
				/* 这里需要判断返回值是否是200，如果是200一个domain也没有并不抛异常 */
				if (responseCode == HttpURLConnection.HTTP_OK) {
					final Map map = (Map) SslVpnHelper.parseXml( //
							conn.getInputStream(), //
							"GBK", //
							new DomainMapParser());
					IesLogger.info("Get vpn domain success.");
					return map;
				} else {
					throw new IESException(1);
				}
			}
		} catch (SocketTimeoutException e) {
			throw new IESException(2);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	// 登录包括两个步骤，首先获取用户可以登录的域列表，然后在获取该域的应用列表
	private List fetchVpnDomains(String domain, String requestUrl,
			String gatewayDomain) throws IESException, IOException {

		// Redirects are turned off so that the status code separates the gateway kinds: 200 means
		// V3, and 301–308 is handed to handleRedirect.
		requestUrl = "https://" + domain + requestUrl;
		Log.d("sdk_vpn", requestUrl);
		final URL url = new URL(requestUrl);
		HttpsURLConnection conn = null;

		try {
			conn = NetworkHelper.openConnection(url, null, null);

			if (conn == null) {
				throw new IESException(1);
			} else {
				conn.setDoOutput(false);
				conn.setDoInput(true);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");
				conn.setInstanceFollowRedirects(false);
				conn.connect();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();
				Log.d("sdk_vpn"
						, new StringBuilder(String.valueOf(String.valueOf(responseCode))).append("  ").append(responseMessage)
						.toString());
				IesLogger.debug(new StringBuilder(String.valueOf(String.valueOf(responseCode))).append("  ").append(responseMessage)
						.toString());
				/* 这里需要判断返回值是否是200，如果是200一个domain也没有并不抛异常 */
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// v3设备
					SslVpnHelper.setDeviceType(3);
					// The V3 reply is parsed with the same DomainListParser as fetchAuthDomains.
					Map domainMap = (Map) SslVpnHelper.parseXml( //
							conn.getInputStream(), //
							"GBK", //
							new DomainListParser());
					Set<String> v3Domains = domainMap.keySet();
					List domainList = null;
					// Only the domain names (the keys) are returned. When there are none the
					// result is null, not an empty list.
					if (v3Domains != null && v3Domains.size() > 0) {
						domainList = new ArrayList();
						String temp;
						Iterator iterator = v3Domains.iterator();
						while (iterator.hasNext()) {
							temp = (String) iterator.next();
							domainList.add(temp);
						}
					}
					IesLogger.info("Get v3 vpn domain success.");
					return domainList;
				} else if (responseCode >= HttpURLConnection.HTTP_MOVED_PERM //
						&& responseCode <= 308/* HTTP_PERM_REDIRECT */)
				{
					// 判断头域信息合法性，V7设备：Server: SSLVPN-Gateway/7.0
					if (!"SSLVPN-Gateway/7.0".equalsIgnoreCase(conn
							.getHeaderField("Server"))) {
						throw new IESException(1);
					} else {
						// Reached only when the Server header equals SSLVPN-Gateway/7.0, ignoring
						// case; otherwise the redirect is refused with IESException(1). The
						// Location-Action and Location headers tell handleRedirect what to fetch
						// next.
						return handleRedirect(domain, //
								conn.getHeaderField("Location-Action"), //
								conn.getHeaderField("Location"), //
								gatewayDomain);
					}
				} else {
					throw new IESException(1);
				}
			}
		} catch (SocketTimeoutException e) {
			throw new IESException(2);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Requests V7 connect info at requestUrl on the gateway. On 200 it records the whole V7
	 * session setup in SslVpnHelper. A 301–308 reply goes back to handleRedirect, which may call
	 * this method again.
	 */
	private List fetchConnectInfo(String domain, String requestUrl)
			throws IESException, MalformedURLException, IOException {
		String vpnDomain = "";

		// The selected domain is the text after "?domain=" (8 chars), so
		// "/client_getinfo.cgi?domain=sales" gives "sales". A path without that query leaves the
		// domain empty.
		int index = requestUrl.indexOf("?domain=");
		if (index > 0) {
			vpnDomain = requestUrl.substring(index + 8);
		}
		requestUrl = "https://" + domain + requestUrl;
		HttpsURLConnection conn = null;

		try {
			Log.d("sdk_vpn", requestUrl);
			IesLogger.debug(requestUrl);
			URL url = new URL(requestUrl);
			conn = NetworkHelper.openConnection(url, null, null);

			if (conn == null) {
				throw new IESException(1);
			} else {
				conn.setDoOutput(false);
				conn.setDoInput(true);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");
				conn.setInstanceFollowRedirects(false);
				conn.connect();

				final int responseCode = conn.getResponseCode();
				final String responseMessage = conn.getResponseMessage();
				Log.d("sdk_vpn", new StringBuilder(String
						.valueOf(String.valueOf(responseCode)))
						.append("  ").append(responseMessage).toString());
				IesLogger
						.debug(new StringBuilder(String.valueOf(String.valueOf(responseCode))).append("  ").append(responseMessage)
								.toString());

				if (responseCode == HttpURLConnection.HTTP_OK) {
					// v7设备
					SslVpnHelper.setDeviceType(7);
					//parse domain and cookie and connect info first
					SslVpnHelper.setVpnDomain(vpnDomain);
					// The device type and the selected domain are saved before the connect info is
					// parsed.
					IesLogger.info(("Save domain:" + vpnDomain + " in SslVpnOperate.connectForV7()."));

					// ConnectInfoParser supplies the URL, auth, tunnel, resource, web resource and
					// client settings that are copied into SslVpnHelper below.
					final ConnectInfo connectInfo = (ConnectInfo) SslVpnHelper
							.parseXml(conn.getInputStream(), "GBK", new ConnectInfoParser());
					Log.d("sdk_vpn", SslVpnHelper.describe());
					IesLogger.info("Get connect info success.");

					String cookie = conn.getHeaderField("Set-Cookie");
					// The connect cookie is replaced only when the reply sets one.
					// getValidateImage, loginForV7, sendSmsCode and loginForSms send it through
					// applyCookie.
					if (!TextUtils.isEmpty(cookie)) {
						SslVpnHelper.setConnectCookie(cookie);
					}

					SslVpnHelper.setUrlConfig(connectInfo.getUrlConfig());
					SslVpnHelper.setAuthConfig(connectInfo.getAuthConfig());
					SslVpnHelper.setTunnelConfig(connectInfo.getTunnelConfig());
					SslVpnHelper.setResources(connectInfo.getResources());
					SslVpnHelper.setWebResources(connectInfo.getWebResources());
					SslVpnHelper.setClientConfig(connectInfo.getClientConfig());

					// Only the part before the first '/' is stored as the gateway host, so
					// "host/portal" becomes "host". Later requests build their URLs from it.
					if (domain == null) {
						domain = "";
					} else {
						int pos = domain.indexOf("/");
						if (pos != -1)
							domain = domain.substring(0, pos);
					}

					SslVpnHelper.setGatewayHost(domain);

					// supportVldCode, supportDynPwd, getValidateImage and the V7 and SMS logins
					// all require this flag.
					SslVpnHelper.setConnectInfoLoaded(true);

					// 返回用户尝试连接的域
					List domainList=new ArrayList();
					// The result is always a one-element list holding the chosen domain, which is
					// empty when the URL named none.
					domainList.add(vpnDomain);
					return domainList;
				} else if (responseCode >= HttpURLConnection.HTTP_MOVED_PERM //
						&& responseCode <= 308/* HTTP_PERM_REDIRECT */)
				{
					// A further redirect is handled without a preferred domain, so several offered
					// domains come back to the caller as a list of names.
					return handleRedirect(domain, //
							conn.getHeaderField("Location-Action"), //
							conn.getHeaderField("Location"), null);
				} else {
					throw new IESException(1);
				}
			}
		} catch (SocketTimeoutException e) {
			throw new IESException(2);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * <p>
	 * 从服务器获取验证码图片
	 * </p>
	 * 
	 * @throws com.dravaria.IESException
	 * @throws java.io.IOException
	 */

	public Bitmap getValidateImage() throws IESException, IOException {
		checkInitialized();

		// A captcha image can only be fetched after connect info is loaded, and only when the
		// gateway requires a captcha.
		if (SslVpnHelper.isConnectInfoLoaded()) {
			if (SslVpnHelper.isVldCodeRequired()) {
				String requestUrl = new StringBuilder("https://") //
				.append(SslVpnHelper.getGatewayHost()) //
				.append(SslVpnHelper.getVldImagePath()).toString();
				IesLogger.debug("VPN V7 get vldimg request url is" + requestUrl);

				HttpsURLConnection conn = null;
				try {
					Log.d("sdk_vpn", requestUrl);
					URL url = new URL(requestUrl);
					conn = NetworkHelper.openConnection(url,
							null, null);

					if (conn == null) {
						throw new IESException(1);
					} else {

						conn.setDoOutput(false);
						conn.setDoInput(true);
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(15000);
						conn.setRequestProperty("Connection",
								"Keep-Alive");
						conn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");

						// The connect cookie is sent with this request.
						applyCookie(conn);

						conn.connect();

						String responseCode = String.valueOf(conn
								.getResponseCode());
						String responseMessage = conn.getResponseMessage();
						Log.d("sdk_vpn",
								responseCode + "  " + responseMessage);
						IesLogger.debug(responseCode + "  " + responseMessage);

						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IESException(4005);
						} else {
							// imageValidated becomes true only when this reply sets a cookie. A
							// reply without Set-Cookie still returns the image, but V7 login stays
							// blocked.
							String cookie = conn.getHeaderField("Set-Cookie");
							if (!TextUtils.isEmpty(cookie)) {
								SslVpnHelper.setConnectCookie(cookie);
								imageValidated = true;
							}
							InputStream in = conn.getInputStream();
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							// The body is read in 1024-byte chunks until end of stream and then
							// decoded in one go. BitmapFactory returns null for data it cannot
							// decode, and that null is returned as it is.
							while (true) {
								int count = -1;
								if ((count = in.read(buffer, 0, 1024)) == -1) {
									byte data[] = output.toByteArray();
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(data, 0,
													data.length);
									IesLogger.info("Get vldimg success.");
									in.close();
									conn.disconnect();
									return bitmap;
								} else {
									output.write(buffer, 0, count);
									output.flush();
								}
							}
						}
					}
				} catch (SocketTimeoutException e) {
					throw new IESException(2);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			} else {
				throw new IESException(4007);
			}
		} else {
			throw new IESException(4008);
		}
	}

	/**
	 * <p>
	 * 登录V7设备
	 * </p>
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param dynaPwd
	 *            动态码
	 * @param vldCode
	 *            验证码
	 * @throws IESException
	 * @throws IOException
	 */


	public void loginForV7(String userName, String password, String dynaPwd,
			String vldCode) throws IESException, IOException {

		// Sends the V7 login with null proxy credentials.
		loginForV7(userName, password, dynaPwd, vldCode, null, null);
	}

	/**
	 * <p>
	 * 登录V7设备
	 * </p>
	 * 
	 * @param userName   用户名
	 * @param password   密码
	 * @param dynaPwd	 动态码
	 * @param vldCode	 验证码
	 * @param proxyUser	 代理用户名
	 * @param proxyPsd	 代理密码
	 * @throws IESException
	 * @throws IOException
	 */

	public void loginForV7(String userName, String password, String dynaPwd,
			String vldCode, String proxyUser, String proxyPsd) throws IESException, IOException {
		if (userName == null || userName.trim().equals("")) {
			throw new IESException(5);
		}

		if (password == null || password.trim().equals("")) {
			throw new IESException(6);
		}

		checkInitialized();

		if (PortalConfig.getUserId() != 0) {
			throw new IESException(8);
		}

		// These checks need connect info to be loaded. They run in this order: dynamic code
		// present when required, captcha image fetched with a cookie, captcha text present when
		// required.
		if (SslVpnHelper.isConnectInfoLoaded()) {
			if (SslVpnHelper.isDynPwdRequired() && TextUtils.isEmpty(dynaPwd)) {
				throw new IESException(4010);
			}

			if (SslVpnHelper.isVldCodeRequired() && !imageValidated) {
				throw new IESException(4011);
			}

			if (SslVpnHelper.isVldCodeRequired() && TextUtils.isEmpty(vldCode)) {
				throw new IESException(4009);
			}
		} else {
			throw new IESException(4008);
		}

		// The V3 test comes after the connect-info checks, so a session without loaded connect
		// info fails with 4008 before this test is reached.
		if (isV3Device()) {
			throw new IESException(4003);
		}

		String requestUrl = "https://" + SslVpnHelper.getGatewayHost()
				+ SslVpnHelper.getLoginPath();
		IesLogger.debug("VPN V7 login request url is" + requestUrl);
		HttpsURLConnection conn = null;

		try {
			Log.d("sdk_vpn", requestUrl);
			final URL url = new URL(requestUrl);

			conn = NetworkHelper.openConnection(url, proxyUser, proxyPsd);

			if (conn == null) {
				throw new IESException(1);
			} else {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				// The V7 login allows 100 seconds each for connect and read, against 15 seconds
				// for the probe requests.
				conn.setConnectTimeout(100000);
				conn.setReadTimeout(100000);
				conn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");

				applyCookie(conn);

				conn.setInstanceFollowRedirects(true);
				// The user name is handed to PolicyConfig right after connect and before any
				// response arrives, so it stays set even when the login then fails.
				conn.connect();

				// 保存用户名到policy config中去
				PolicyConfig.setUsername(userName);

				char firstPwd[] = password.toCharArray();
				TelephonyManager tm = (TelephonyManager) IESSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);

				// The device id from TelephonyManager becomes the IMEI part of the private
				// payload. A null or blank id leaves that payload empty.
				String imeiStr = "";
				if (tm.getDeviceId() != null && !"".equals(tm.getDeviceId().trim())) {
					imeiStr = tm.getDeviceId();
				}

				StringBuffer loginXml = new StringBuffer();
				StringBuffer loginXml_1 = new StringBuffer();

				// Same split as in loginForV3: the text up to <password> is encoded, %A1 is
				// inserted literally, then the rest follows, starting after the marker char.
				if ('¡' == firstPwd[0]) {
					char[] pwd_tmp = new char[password.length() - 1];
					System.arraycopy(firstPwd, 1, pwd_tmp, 0,
							password.length() - 1);
					String realPwd = new String(pwd_tmp); // 放a1后续字符串

					String loginXml1=new StringBuilder("<data>").append(buildNode("username", userName)).append("<password>").toString();
					String loginXml2=
							new StringBuilder(realPwd)
									.append("</password>").append(buildNode("vldCode", vldCode == null ? "" : vldCode))
									.append(buildNode("dkey", dynaPwd == null ? "" : dynaPwd))
									.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "CN" : "EN"))
									.append(buildNode("OS", "Android"))
									.append(buildNode("macAddress", getFormattedMac()))
									.append("<private>")
									.append(buildEncryptedPayload(imeiStr))
									.append("</private>")
									.append("</data>")
									.toString();
					loginXml_1.append("request").append("=")
							.append(URLEncoder.encode(loginXml1, "GBK"))
							.append("%A1")
					.append(URLEncoder.encode(loginXml2, "GBK"));
				} else {
					// In the plain branch the password is URL-encoded once on its own, then again
					// as part of the whole XML. After one decoding it is therefore still
					// percent-encoded inside the XML, so "a&b" appears as "a%26b".
					String str1 = URLEncoder.encode(password, "GBK");
					String requestXml = new StringBuilder("<data>").append(buildNode("username", userName))
							.append(buildNode("password", str1))
							.append(buildNode("vldCode", vldCode == null ? "" : vldCode))
							.append(buildNode("dkey", dynaPwd == null ? "" : dynaPwd))
							.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "CN" : "EN"))
							.append(buildNode("OS", "Android"))
							.append(buildNode("macAddress", getFormattedMac()))
							.append("<private>")
							.append(buildEncryptedPayload(imeiStr))
							.append("</private>")
							.append("</data>").toString();
					loginXml.append("request")
							.append("=")
							.append(URLEncoder.encode(requestXml, "GBK"));
				}

				byte data[];

				// 在passowrd是a1的情况下，需要单独处理
				if ('¡' == firstPwd[0]) {
					data = loginXml_1.toString().getBytes();
				} else {
					data = loginXml.toString().getBytes();
				}

				conn.getOutputStream().write(data, 0, data.length);
				conn.getOutputStream().flush();
				conn.getOutputStream().close();

				// The log copy masks the password and dkey but shows vldCode, with null printed as
				// "null". It also rebuilds the private payload through a separate generateToken
				// call.
				StringBuffer logLoginXml = new StringBuffer();
				logLoginXml.append("<data>")//
				.append(buildNode("username", userName))//
				.append(buildNode("password", "******"))//
				.append(buildNode("vldCode", vldCode))//
				.append(buildNode("dkey", "******"))//
				.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "CN" : "EN"))//
				.append(buildNode("OS", "Android"))//
				.append(buildNode("macAddress", getFormattedMac()))//
				.append("<private>")//
				.append(buildEncryptedPayload(imeiStr))// 显示也要写密文
				.append("</private>")//
				.append("</data>");//
				IesLogger.debug(logLoginXml.toString());

				String status = String.valueOf(conn.getResponseCode());
				String responseMessage = conn.getResponseMessage();
				Log.d("sdk_vpn", status + "  " + responseMessage);
				IesLogger.debug("login response " + status + ":" + responseMessage);

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IESException(4006);
				} else {
					// The result of LoginResponseParser is not checked here. Only the HTTP status
					// decides whether the login failed.
					SslVpnHelper.parseXml( //
							conn.getInputStream(), //
							"GBK", //
							new LoginResponseParser());
					Log.d("sdk_vpn", SslVpnHelper.describe());
					// save cookie
					String cookie = conn.getHeaderField("Set-Cookie");
					IesLogger.info((new StringBuilder(
							"[loginForV7]vpnuid from connnection: ")).append(
							cookie == null ? "null" : "******").toString());
					if (cookie != null) {
						int index = cookie.indexOf(';');
						if (index > 0) {
							cookie = cookie.substring(0, index);
						}
					}

					// The trimmed cookie becomes the session cookie that isOnline and logout send.
					// A missing header stores null.
					SslVpnHelper.setSessionCookie(cookie);

					// 记录登录的用户名密码
					SslVpnHelper.saveUserName(userName);
					// User name, password and proxy credentials are handed to SslVpnHelper only
					// after a 200 reply.
					SslVpnHelper.savePassword(password);
					SslVpnHelper.saveProxyUser(proxyUser);
					SslVpnHelper.saveProxyPassword(proxyPsd);

					IesLogger.info("Get login res success.");
				}
			}
		} catch (SocketTimeoutException e) {
			throw new IESException(2);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Adds the connect cookie, not the session cookie, and only when one is stored. Requests made
	 * before any Set-Cookie therefore go without a Cookie header.
	 */
	private static void applyCookie(HttpURLConnection conn) {
		// cookie
		if (!TextUtils.isEmpty(SslVpnHelper.getConnectCookie())) {
			conn.setRequestProperty("Cookie", SslVpnHelper.getConnectCookie());
		}
	}

	/**
	 * <p>
	 * 判断当前VPN连接是否在线
	 * </p>
	 */


	public boolean isOnline() throws IESException, IOException {
		checkInitialized();

		// Without both a session cookie and a gateway host, the session counts as offline and no
		// request is sent.
		if (!TextUtils.isEmpty(SslVpnHelper.getSessionCookie())
				&& !TextUtils.isEmpty(SslVpnHelper.getGatewayHost())) {
			String requestUrl = null;
			// V3 uses a fixed home page. V7 uses the online path from its connect info and reports
			// offline when there is no such path. isV3Device throws for any other device type.
			if (isV3Device()) {
				requestUrl = "https://" + SslVpnHelper.getGatewayHost()
						+ "/svpn/vpnuser/home.cgi";
				IesLogger.debug("VPN V3 online request url is" + requestUrl);
			} else {
				if (TextUtils.isEmpty(SslVpnHelper.getOnlinePath())) {
					return false;
				}

				requestUrl = "https://" + SslVpnHelper.getGatewayHost()
						+ SslVpnHelper.getOnlinePath();
				IesLogger.debug("VPN V7 online request url is" + requestUrl);
			}

			HttpsURLConnection conn = null;
			try {
				URL url = new URL(requestUrl);
				Log.d("sdk_vpn", requestUrl);
				conn = NetworkHelper.openConnection(url, null, null);

				if (conn == null) {
					throw new IESException(1);
				} else {
					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(15000);
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Cookie", SslVpnHelper.getSessionCookie());
					conn.connect();

					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();
					IesLogger.debug("vpn online response " + responseCode + ":"
							+ responseMessage);
					Log.d("sdk_vpn", responseCode + "  " + responseMessage);
					// 200 means online, 401 and 536 mean offline, and any other status throws
					// IESException(1).
					if (responseCode == HttpURLConnection.HTTP_OK) {
						return true;
					} else if (responseCode == 401) {
						return false;
					} else if (responseCode == 536) {
						return false;
					} else {
						throw new IESException(1);
					}
				}
			} catch (SocketTimeoutException e) {
				IesLogger.debug(e.toString());
				throw new IESException(2);
			} catch (IOException e) {
				Log.d("sdk_vpn", e.toString());
				IesLogger.debug(e.toString());
				// An IOException whose text contains "authentication", in any letter case, is read
				// as offline. Other I/O errors propagate.
				String errorMessage = e.toString().toLowerCase(Locale.getDefault());
				int pos = errorMessage.indexOf("authentication");
				if (pos == -1) {
					throw e;
				} else {
					return false;
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Follows a V7 redirect by its Location-Action value. Connection fetches connect info at uri.
	 * GetDomainList fetches the domain map at uri and then picks a target: the single domain's
	 * path if there is one, or domain_mob's stored path or ?domain= query. With several domains
	 * and no preference it returns their names for the caller to pass back to vpnConnect; with
	 * none it fetches the default /client_getinfo.cgi.
	 */
	private List handleRedirect(String domain, //
			String actionType, //
			String uri, //
			String domain_mob) throws MalformedURLException, IESException, IOException {

		if (!"Connection".equalsIgnoreCase(actionType)
				&& !"GetDomainList".equalsIgnoreCase(actionType)) {
			throw new IESException(4004);
		}

		if (TextUtils.isEmpty(uri)) {
			throw new IESException(4004);
		} else {
			IesLogger.debug("redirect " + actionType + " " + uri);
			IesLogger.debug("redirect domain is:" + domain_mob);
			// Any accepted redirect marks the gateway as type 7, which vpnConnect checks on the
			// caller's next call.
			SslVpnHelper.setDeviceType(7);
			if ("Connection".equalsIgnoreCase(actionType)) {
				return fetchConnectInfo(domain, uri);
			} else {
				// The result is kept in the domainMap field so that the next vpnConnect can find
				// the path of the domain the user picks.
				domainMap = fetchDomainMap(domain, uri);
				if (domainMap != null && !domainMap.isEmpty()) {
					//没有需要选择登录的域
					if (domainMap.size() == 1) {
						// With exactly one entry, its value (the connect-info path) is requested
						// directly, and the caller gets that domain in a one-element list.
						Iterator iterator = domainMap.entrySet().iterator();
						String domain_tmp = iterator.hasNext() ? //
								(String) ((Map.Entry) iterator.next()).getValue()//
								: null;
						return fetchConnectInfo(domain, domain_tmp);
					}else if(domain_mob!=null && !domain_mob.isEmpty()){ //已指定登录的域
						// domainMap is non-null here, so the fallback ?domain= query is used only
						// when domain_mob is not one of its keys.
						final String requestUrl = (domainMap == null || !domainMap
								.containsKey(domain_mob)) ? //
								("/client_getinfo.cgi" + (TextUtils
										.isEmpty(domain_mob) ? "" : "?domain="
										+ domain_mob))
								: //
								(String) domainMap.get(domain_mob);
						return fetchConnectInfo(domain, requestUrl);
					}else //有多个域需要由用户选择，返回域列表
					{
						// Only the names are returned, in the map's iteration order.
						List domainList=new ArrayList();
						Iterator iterator = domainMap.entrySet().iterator();

						while(iterator.hasNext()){
							Map.Entry<String,String> entry = (Map.Entry<String,String>) iterator.next();
							domainList.add(entry.getKey());
						}
						return domainList;
					}
				} else {
					// 没有域选择
					String url = "/client_getinfo.cgi";
					// A null or empty map falls back to the default connect-info path with no
					// domain query.
					return fetchConnectInfo(domain, url);
				}
			}
		}

	}

	/**
	 * <p>
	 * 开启VPN隧道
	 * </p>
	 * 
	 * @param activity
	 *            目的activity
	 * @param listener
	 *            vpn回调接口
	 */
	public void prepareBuildSvpnTunnel(final Activity activity, final ISvpnDelegate listener) {
		// A missing activity or delegate ends the call with only a log line, and neither field is
		// changed.
		if (activity == null) {
			IesLogger.info("SslVpnOperate prepareBuildSvpnTunnel: parameter activity is null");
			return;
		}

		if (listener == null) {
			IesLogger.info("SslVpnOperate prepareBuildSvpnTunnel: parameter delegate is null");
			return;
		} else {
			this.activity = activity;
			this.delegate = listener;
		}

		// VpnService.prepare returns an Intent while the user has not yet granted VPN permission.
		// The system dialog then reports to the activity under request code 8300, and the activity
		// must pass that result on to onSdkActivityResult. A null Intent means permission is
		// already granted, so the success path runs at once with -1, the value of
		// Activity.RESULT_OK.
		final Intent intent = VpnService.prepare(activity);
		if (intent != null) {
			activity.startActivityForResult(intent, 8300);

		} else { // 已获得VPN授权，直接按成功处理
			onSdkActivityResult(0, -1, null);
		}
	}

	/**
	 * Only respCode is examined; reqCode and intent are ignored. RESULT_OK sends state 5 to the
	 * delegate and starts SslVpnService from the stored activity. Any other code runs VpnStopTask
	 * on a new thread and sends state 2.
	 */
	public void onSdkActivityResult(final int reqCode, final int respCode, final Intent intent) {

		if (respCode == Activity.RESULT_OK) {
			notifyCallback(5);

			// 启动vpnservice 这里要用到当前avtivity
			if (activity != null) {
				final Intent server = new Intent(activity, SslVpnService.class);
				activity.startService(server);
			} else {
				IesLogger.info("Sslvpnoperate onSdkActivityResult: mActivity is null");
			}
		} else {
			new Thread(new VpnStopTask(this)).start();
			notifyCallback(2);
		}
	}

	/**
	 * <p>
	 * 设置VPN隧道回调接口，如果想定制界面，必须使用该接口
	 * </p>
	 * 
	 * @param delegate
	 *            vpn回调借口
	 * @return
	 */

	public boolean setSvpnDelegate(final ISvpnDelegate delegate) {
		// Null is refused and the previous delegate is kept. Later notifyCallback and
		// onServiceEvent calls go to the new delegate.
		if (delegate == null)
			return false;
		this.delegate = delegate;
		return true;
	}

	/**
	 * The state is dropped without notice when no delegate is set.
	 */
	final void notifyCallback(final int stateCode) {
		if (this.delegate != null) {
			this.delegate.svpnCallback(stateCode);
		}
	}

	/**
	 * <p>
	 * 关闭VPN隧道
	 * </p>
	 * 
	 * @param context
	 *            目的context
	 */

	public void closeSvpnTunel(final Context context) {
		if (context == null)
			return;

		// A running service is asked to stop by a broadcast limited to this app's package. If the
		// service is not running, the delegate gets state 4 at once and no broadcast is sent.
		if (NetworkUtil.isServiceRunning(context, "com.dravaria.sslvpn.SslVpnService")) {
			IesLogger.info("SsVpnOperate.closeSvpnTunel() will send close broadcast");
			final Intent local = new Intent(
					"com.inode.ies.vpnservice.action.STOP_SERVER");
			local.setPackage(context.getPackageName());
			context.sendBroadcast(local);
		} else {
			notifyCallback(4);
		}
	}

	// 设置app是否允许使用vpn

	private Set allowedApps = new HashSet();

	/**
	 * Saved by prepareBuildSvpnTunnel so that onSdkActivityResult can start the service from it.
	 * It stays null until then.
	 */
	private Activity activity = null;

	/**
	 * <p>
	 * 设置app是否允许使用VPN
	 * </p>
	 * 
	 * @param isAllowedPkg
	 *            true：允许使用有vpn；false：不允许使用vpn
	 * @param packageName
	 *            包名字
	 */
	public void setAllowOrDisallowApp(boolean isAllowedPkg, String packageName) throws IllegalArgumentException {

		// 如果是第一次设置的，则设置对应的类型
		if (allowedApps == null || allowedApps.isEmpty()) {
			// The first package added decides between allow and disallow mode. Every later call
			// must use the same mode or it throws: allow a, then allow b works, but a following
			// disallow c throws. Packages are only kept in memory here.
			SslVpnHelper.setAllowMode(isAllowedPkg);
		} else { // 如果已经设置过了，还是同一种类型，则继续，否则会抛异常
			if (SslVpnHelper.isAllowedAppsMode() != isAllowedPkg) {
				throw new IllegalArgumentException("already has another type, bAllow type is wrong.");
			}
		}

		// Adding a package name that is already in the HashSet changes nothing.
		allowedApps.add(packageName);
		IesLogger.info("Adding application name:" + packageName + ", bIsAllow=" + isAllowedPkg);
	}

	/**
	 * Replaces the in-memory app set with pkgNames and records the mode, but only when a context
	 * is given and on API level 21 or later. If the mode or the members differ from the stored
	 * list for the current mode, and a point-to-point interface is up, a RESET_CONFIG broadcast
	 * limited to this package carries isOnfailedList. Unlike updateAllowOrDisallowApp, nothing is
	 * saved here.
	 */
	public void setAllowOrDisallowAppImmediate(Context context, //
			boolean isAllowedPkg, //
			List pkgNames, //
			boolean isOnfailedList) {
		if (context != null) {
			if (Build.VERSION.SDK_INT >= 21) {
				boolean vpnAllowType = SslVpnHelper.isAllowedAppsMode();
				// The app's own package is always added to the list the caller passed in, so the
				// caller's list is modified.
				if (!pkgNames.contains(context.getPackageName())) {
					pkgNames.add(context.getPackageName());
				}

				List packageNames;
				if (vpnAllowType) {
					packageNames = SslVpnHelper.getAllowedAppList();
				} else {
					packageNames = SslVpnHelper.getDisallowedAppList();
				}

				IesLogger.debug(//
						(new StringBuilder("vpnAllowType is "))
								.append(vpnAllowType)
						.append(" bAllow is ")
								.append(isAllowedPkg)
						.append(" storeApps is ")
								.append(packageNames.toString())
						.append(" packageNames is ")
								.append(pkgNames.toString())
								.toString()
				);

				// containsAll in both directions compares the two lists as sets: order and
				// duplicates do not matter, so [a, b] matches a stored [b, a, a].
				if (vpnAllowType != isAllowedPkg ||
						!packageNames.containsAll(pkgNames) || !pkgNames.containsAll(packageNames)) {

					if (allowedApps == null) {
						allowedApps = (new HashSet());
					}
					allowedApps.clear();

					String pkgName;
					// The loop's update clause adds each name after the body has fetched it with
					// next().
					for (Iterator pkgName_iterator = pkgNames.iterator();
						 pkgName_iterator.hasNext(); allowedApps.add(pkgName)) {
						pkgName = (String) pkgName_iterator.next();
					}

					// The broadcast is sent only while a point-to-point IPv4 interface is up.
					// Otherwise only the in-memory set changes.
					boolean tunnelUp = NetworkUtil.isPointToPointIpv4Up();
					if (tunnelUp) {
						IesLogger.debug((new StringBuilder(
								"the connect will change.isOnfailedList = "
						)).append(isOnfailedList).toString());
						Intent intent = new Intent(
								"com.inode.ies.vpnservice.action.RESET_CONFIG"
						);
						intent.setPackage(context.getPackageName());
						intent.putExtra("isOnfailedList", isOnfailedList);
						context.sendBroadcast(intent);
					}
				}
				// The mode is recorded even when nothing else changed.
				SslVpnHelper.setAllowMode(isAllowedPkg);
			}
		}
	}

	/**
	 * Unlike the immediate form, this one needs a non-null context, runs on any API level, sends
	 * no broadcast, and saves the set for the chosen mode through SslVpnHelper. The app's own
	 * package is also added to the caller's list.
	 */
	public void updateAllowOrDisallowApp(Context context, //
			boolean isAllowedPkg, //
			List pkgNames) {
		if (!pkgNames.contains(context.getPackageName())) {
			pkgNames.add(context.getPackageName());
		}

		IesLogger.info(new StringBuilder("updateallowordisallapp ,packagename is: ").append(pkgNames.toString()).toString());

		if (allowedApps == null) {
			allowedApps = new HashSet();
		}
		Iterator iter = pkgNames.iterator();
		allowedApps.clear();

		while (iter.hasNext()) {
			String pkgName = (String) iter.next();
			allowedApps.add(pkgName);
		}

		SslVpnHelper.setAllowMode(isAllowedPkg);

		if (isAllowedPkg) {
			SslVpnHelper.saveAllowedApps(allowedApps);
		} else {
			SslVpnHelper.saveDisallowedApps(allowedApps);
		}
	}

	/**
	 * <p>
	 * 获取允许或禁止使用VPN的应用集合，为空时从保存的配置中读取
	 * </p>
	 * 
	 * @return
	 */

	final Set getAllowedApps() {
		// An empty or null set is refilled from the helper's saved set for the current mode, and
		// that set replaces the field.
		if (allowedApps == null || allowedApps.isEmpty()) {
			if (SslVpnHelper.isAllowedAppsMode()) {
				allowedApps = SslVpnHelper.getAllowedAppSet();
			} else {
				allowedApps = SslVpnHelper.getDisallowedAppSet();
			}
		}

		return allowedApps;
	}

	/**
	 * The value is read by getIfReconnecting and isSvpnServiceAlive.
	 */
	final void setReconnecting(boolean reconnecting) {
		this.reconnecting = reconnecting;
	}

	/**
	 * <p>
	 * 获取VPN重连状态
	 * </p>
	 * 
	 * @return
	 */

	public boolean getIfReconnecting() {
		return reconnecting;
	}

	/**
	 * <p>
	 * 获取vpn服务是否存活
	 * </p>
	 * 
	 * @param context
	 *            目的context
	 * @return
	 */

	public boolean isSvpnServiceAlive(final Context context) {
		final boolean serviceRunning = NetworkUtil.isServiceRunning(context, "com.dravaria.sslvpn.SslVpnService");
		final boolean vpnInterfaceRunning = NetworkUtil.isPointToPointIpv4Up();
		if (serviceRunning) {
			IesLogger.info("isSvpnServiceAlive: S is alive.");
		}

		if (vpnInterfaceRunning) {
			IesLogger.info("isSvpnServiceAlive: Virtual card is exist.");
		}

		if (reconnecting) {
			IesLogger.info("isSvpnServiceAlive: VPN is reconnecting.");
		}

		// Alive means the service is running and either the virtual interface is up or a reconnect
		// is in progress. For example, a running service with the interface down and no reconnect
		// gives false.
		return serviceRunning && (vpnInterfaceRunning || reconnecting);
	}

	// 拼接IMEI与令牌的TLV数据并编码
	private static String buildEncryptedPayload(String imei) {

		// A null or blank device id yields an empty string, so the private element is sent empty.
		if ((imei == null) || "".equals(imei.trim())) {
			return "";
		} else {

			byte[] imeiByte = imei.getBytes();
			// Two TLV records follow: tag 0x5a with the IMEI bytes, then tag 0x01 with the token.
			// Each length byte also counts its two header bytes, so a 15-byte IMEI gives 0x5a, 17
			// and an n-byte token gives 0x01, n + 2. The length is cast to a byte, so a record
			// longer than 255 bytes wraps.
			byte[] head = new byte[]{
					0x5a, //Tag 0x5a
					(byte) (imeiByte.length + 2)//len IMEI字节数+2
			};

			final byte DeviceIdentifier_byte[] = new byte[2 + imeiByte.length];
			System.arraycopy(head, 0, DeviceIdentifier_byte, 0, head.length);
			System.arraycopy(imeiByte, 0, DeviceIdentifier_byte, head.length, imeiByte.length);

			final byte randomToken_byte_tmp[] = NetworkUtil.generateToken();
			final byte randomToken_byte[] = new byte[randomToken_byte_tmp.length + 2];
			randomToken_byte[0] = 0x01; //tag
			randomToken_byte[1] = (byte) (randomToken_byte_tmp.length + 2);
			System.arraycopy(randomToken_byte_tmp, 0, randomToken_byte, 2, randomToken_byte_tmp.length);

			final byte byteArray[] = new byte[
					DeviceIdentifier_byte.length + randomToken_byte.length//
					];

			System.arraycopy(DeviceIdentifier_byte,
					0,
					byteArray,
					0,
					DeviceIdentifier_byte.length);

			System.arraycopy(randomToken_byte,
					0,
					byteArray,
					DeviceIdentifier_byte.length,
					randomToken_byte.length);

			// The joined records, 4 bytes plus the IMEI and token bytes, are Base64-encoded for
			// the private element.
			String pidDeviceId = new String(Base64Encoder.encode(byteArray));

			return pidDeviceId;
		}
	}

	/**
	 * Posts the user name with an empty password to the V7 login path. It stores the dkey parsed
	 * by SmsDynamicPwdParser as the SMS MD5 that loginForSms reads, and keeps the trimmed cookie
	 * as the session cookie. It needs loaded connect info and a non-V3 session, and allows one
	 * minute each for connect and read.
	 */
	public void sendSmsCode(String userName) throws IESException, IOException {
		if (userName == null || userName.trim().equals("")) {
			throw new IESException(5);
		}

		checkInitialized();

		if (PortalConfig.getUserId() != 0) {
			throw new IESException(8);
		}

		if (SslVpnHelper.isConnectInfoLoaded()) {

		} else {
			throw new IESException(4008);
		}

		if (isV3Device()) {
			throw new IESException(4003);
		}

		String requestUrl = "https://" + SslVpnHelper.getGatewayHost()
				+ SslVpnHelper.getLoginPath();
		IesLogger.debug("VPN challenge request url is" + requestUrl);
		HttpsURLConnection conn = null;

		try {
			Log.d("sdk_vpn", requestUrl);
			final URL url = new URL(requestUrl);

			conn = NetworkHelper.openConnection(url, null, null);

			if (conn == null) {
				throw new IESException(1);
			} else {

				conn.setDoOutput(true);
				conn.setDoInput(true);
				final int ONE_MIN = 60 * 1000;
				conn.setConnectTimeout(ONE_MIN);
				conn.setReadTimeout(ONE_MIN);
				conn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");
				applyCookie(conn);
				conn.setInstanceFollowRedirects(true);
				conn.connect();

				String emptyPassword = URLEncoder.encode("", "GBK");

				StringBuffer loginXml = new StringBuffer();

				loginXml.append("request")
						.append("=")
						.append(URLEncoder.encode(
								new StringBuilder("<data>")
										.append(buildNode("username", userName))
										.append(buildNode("password", emptyPassword))
										.append(buildNode("vldCode", ""))
										.append(buildNode("dkey", ""))
                                        .append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "CN" : "EN"))
										.append(buildNode("OS", "Android"))
										.append("<private></private>")
										.append("</data>")
										.toString(),
								"GBK")

                        );

				byte data[] = loginXml.toString().getBytes();

				conn.getOutputStream().write(data, 0, data.length);
				conn.getOutputStream().flush();
				conn.getOutputStream().close();

				StringBuffer logLoginXml = new StringBuffer();
				// Log copy only. The null vldCode prints as "null", although the request sent an
				// empty element.
				logLoginXml.append("<data>")//
						.append(buildNode("username", userName))
						.append(buildNode("password", "******"))
						.append(buildNode("vldCode", null))
						.append(buildNode("dkey", "******"))//
						.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "CN" : "EN"))//
						.append(buildNode("OS", "Android"))
						.append("<private>")//
						.append("</private>")
						.append("</data>");//
				IesLogger.debug(logLoginXml.toString());

				String status = String.valueOf(conn.getResponseCode());
				String responseMessage = conn.getResponseMessage();
				Log.d("sdk_vpn", status + "  " + responseMessage);
				IesLogger.debug("login response " + status + ":" + responseMessage);

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IESException(4006);
				} else {

					final String dkey = (String) SslVpnHelper.parseXml( //
							conn.getInputStream(), //
							"GBK", //
							new SmsDynamicPwdParser());
					// This value is what loginForSms puts in its %B2 record.
					SslVpnHelper.setSmsMd5(dkey);

					// save cookie
					String cookie = conn.getHeaderField("Set-Cookie");
					if (cookie != null) {
						int index = cookie.indexOf(';');
						if (index > 0) {
							cookie = cookie.substring(0, index);
						}
					}

					SslVpnHelper.setSessionCookie(cookie);

					IesLogger.info("Get login res success.");
				}
			}
		} catch (SocketTimeoutException e) {
			throw new IESException(2);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts to the fixed /_xml/login_challenge.cgi path. The password element carries three
	 * records built from the password, the stored SMS MD5 and the code. The captcha-image rule
	 * applies here, but the dynamic-code check does not.
	 */
	public void loginForSms(String userName, String password, String smsCode) throws IESException, IOException {
		if (userName == null || userName.trim().equals("")) {
			throw new IESException(5);
		}

		if (password == null || password.trim().equals("")) {
			throw new IESException(6);
		}

		checkInitialized();

		if (PortalConfig.getUserId() != 0) {
			throw new IESException(8);
		}

		if (SslVpnHelper.isConnectInfoLoaded()) {
		} else {
			throw new IESException(4008);
		}

		if (SslVpnHelper.isVldCodeRequired() && !imageValidated) {
			throw new IESException(4011);
		}

		if (isV3Device()) {
			throw new IESException(4003);
		}

		String requestUrl = "https://" + SslVpnHelper.getGatewayHost()
				+ "/_xml/login_challenge.cgi";
		IesLogger.debug("VPN V7 login request url is" + requestUrl);
		HttpsURLConnection conn = null;

		try {
			Log.d("sdk_vpn", requestUrl);
			final URL url = new URL(requestUrl);

			conn = NetworkHelper.openConnection(url, null, null);

			if (conn == null) {
				throw new IESException(1);
			} else {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setConnectTimeout(100000);
				conn.setReadTimeout(100000);
				conn.setRequestProperty("User-Agent", "SSLVPN-Client/7.0");

				applyCookie(conn);

				conn.setInstanceFollowRedirects(true);
				conn.connect();

				// md5.length() below is called directly, so a null from getSmsMd5 throws
				// NullPointerException; sendSmsCode is the method in this class that stores the
				// value. smsCode must not be null either.
				String md5 = SslVpnHelper.getSmsMd5();
				IesLogger.debug("password is ******, smsCode is "
						+ smsCode + ", smsMd5 is " + md5);

				StringBuffer buffer = new StringBuffer();
			      // Each record is a marker escape (%B1, %B2, %B3), then a length, then the value.
			      // The length counts the value plus 2, using GBK bytes for the password and chars
			      // for the MD5 and the code, so password "abc" gets length 5. The length byte
			      // goes through NetworkUtil.bytesToHex and gets a '%' in front.
			      buffer.append("%B1");
			      buffer.append("%" + NetworkUtil.bytesToHex(new byte[]{(byte) (password.getBytes("GBK").length + 2)}));
			      buffer.append(URLEncoder.encode(password, "GBK"));

			      buffer.append("%B2");
			      buffer.append("%" + NetworkUtil.bytesToHex(new byte[]{(byte) (md5.length() + 2)}));
			      // The MD5 and the code are appended without URL encoding, unlike the password.
			      buffer.append(md5);

			      buffer.append("%B3");
			      buffer.append("%" + NetworkUtil.bytesToHex(new byte[]{(byte) (smsCode.length() + 2)}));
			      buffer.append(smsCode);

					String tmp2 = new StringBuilder("<data>")
							.append(buildNode("username", userName))
							.append(buildNode("type", "SMS-IMC"))
							.append(buildNode("code", smsCode))
							.toString();
					// The text up to <password> and the closing part are URL-encoded separately,
					// so the raw records placed between them are not encoded a second time.
					tmp2+="<password>";
					String pwd1= URLEncoder.encode(tmp2, "GBK");
					pwd1 += buffer.toString();
					pwd1 += URLEncoder.encode(
							new StringBuilder("</password>")
									.append(buildNode("vldCode", ""))
									.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "CN" : "EN"))
									.append(buildNode("OS", "Android"))
									.append(buildNode("macAddress", NetworkHelper.getMacAddress(IESSDK.getContext())))
									.append("<private></private>")
									.append("</data>").toString(),
							"GBK"
					);

					StringBuffer loginXml = new StringBuffer();
					loginXml.append("request").append("=")
							.append(pwd1);
					byte[] data = loginXml.toString().getBytes();
					conn.getOutputStream().write(data, 0, data.length);
					conn.getOutputStream().flush();
					conn.getOutputStream().close();

					StringBuffer logLoginXml = new StringBuffer();
					logLoginXml.append("<data>")//
							.append(buildNode("username", userName))
							.append(buildNode("type", "SMS-IMC"))
							.append(buildNode("code", smsCode))
							.append(buildNode("password", "******"))
							.append(buildNode("vldCode", ""))
							.append(buildNode("language", SslVpnHelper.isChineseLanguage() ? "CN" : "EN"))
							.append(buildNode("OS", "Android"))
							.append(buildNode("macAddress", NetworkHelper.getMacAddress(IESSDK.getContext())))
							.append("<private>")//
							.append("</private>")
							.append("</data>");//
					IesLogger.debug(logLoginXml.toString());

				String status = String.valueOf(conn.getResponseCode());
				String responseMessage = conn.getResponseMessage();
				Log.d("sdk_vpn", status + "  " + responseMessage);
				IesLogger.debug("sms login response " + status + ":" + responseMessage);

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IESException(4006);
				} else {
					// As in loginForV7, the parser result is not checked. This method stores only
					// the session cookie, not the credentials.
					SslVpnHelper.parseXml( //
							conn.getInputStream(), //
							"GBK", //
							new LoginResponseParser());

					Log.d("sdk_vpn", SslVpnHelper.describe());
					// save cookie
					String cookie = conn.getHeaderField("Set-Cookie");

					if (cookie != null) {
						int index = cookie.indexOf(';');
						if (index > 0) {
							cookie = cookie.substring(0, index);
						}
					}

					SslVpnHelper.setSessionCookie(cookie);
					IesLogger.info("Get sms login res success.");
				}
			}
		} catch (SocketTimeoutException e) {
			throw new IESException(2);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	final boolean isForcedOffline() {
		return this.forcedOffline;
	}

	/**
	 * logout clears this flag on every call. isReloginEnabled reads it.
	 */
	final void setForcedOffline(boolean forcedOffline) {
		this.forcedOffline = forcedOffline;
	}
	
	/**
	 * Stores whether relogin should go on after a forced offline. It is read through
	 * isReloginEnabled.
	 */
	public void setIfReconnectWhileForceOffline(boolean reconnect) {
		this.reconnectWhileForceOffline = reconnect;
	}
	
	final boolean isReconnectWhileForceOffline() {
		return this.reconnectWhileForceOffline;
	}

	/**
	 * Relogin goes on unless the gateway forced this user offline and the app asked not to
	 * reconnect then.
	 */
	final boolean isReloginEnabled() {
		// The result pairs (forced, reconnect) as follows: (false, any) gives true, (true, true)
		// gives true, and (true, false) gives false.
		return !isForcedOffline() || isReconnectWhileForceOffline();
	}

	/** Set once a tunnel has been built; the service's relogin paths need it. */
	private boolean canRelogin = false;

	final boolean canRelogin() {
		return this.canRelogin;
	}

	final void setCanRelogin(boolean canRelogin) {
		this.canRelogin = canRelogin;
	}

	/**
	 * The tunnel service's events reach the delegate with the same codes (see ISvpnDelegate).
	 */
	final void onServiceEvent(int what) {
		notifyCallback(what);
	}

	/**
	 * Private, so getCurrentOperate hands out the one instance.
	 */
	private SslVpnOperate() {
		new HashMap();
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static SslVpnOperate getCurrentOperate() {
		if (instance == null)
			instance = new SslVpnOperate();
		return instance;
	}

	/**
	 * Receives state codes from notifyCallback. It is set by prepareBuildSvpnTunnel or
	 * setSvpnDelegate and is null until then.
	 */
	private ISvpnDelegate delegate = null;


}
