/*
 * Opens HTTPS connections that can present a client certificate, and reports the device's MAC and
 * IPv4 address as strings. openConnection loads an optional BKS keystore into the TLS context of a
 * connection that bypasses any proxy. getIpAddress first decodes the address Wi-Fi reports and
 * falls back to scanning network interfaces through getLocalIpAddress.
 */
package com.dravaria.sslvpn;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dravaria.IesLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 网络请求帮助类
 */
final class NetworkHelper {

	/**
	 * 打开https连接
	 * 
	 * @param url
	 *            请求路径
	 * @param cacertPath
	 *            证书存储路径
	 * @param cacertPassword
	 *            证书密码
	 * @return 返回HttpsURLConnection
	 */
	static HttpsURLConnection openConnection(URL url, String cacertPath,
			String cacertPassword) {
		try {
			// Proxy.NO_PROXY makes the connection go direct, ignoring any system proxy setting.
			HttpsURLConnection connection = (HttpsURLConnection) url
					.openConnection(Proxy.NO_PROXY);

			// 客户端证书验证
			KeyManager[] keyManagers = null;
			try {
				// The client certificate is optional: an empty path skips it, and any failure here
				// (missing file, wrong or null password) is only logged, so the connection goes on
				// without a client certificate.
				if (!TextUtils.isEmpty(cacertPath)) {
					KeyManagerFactory keyManagerFactory = KeyManagerFactory
							.getInstance("X509");
					KeyStore ks = KeyStore.getInstance("BKS");
					FileInputStream fis = new FileInputStream(cacertPath);
					try {
						// The same password opens the store here and unlocks its key entries at
						// the init call below.
						ks.load(fis, cacertPassword.toCharArray());
					} finally {
						// Closing in finally releases the file even when load throws.
						fis.close();
					}
					keyManagerFactory.init(ks, cacertPassword.toCharArray());
					keyManagers = keyManagerFactory.getKeyManagers();
				}
			} catch (Exception e) {
				IesLogger
						.info("extract certificate error \n" + e.toString());
				keyManagers = null;
			}

			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Passing null trust managers leaves server checking to the platform's default trust
			// store; only the client side is set here.
			sslContext.init(keyManagers, null, new SecureRandom());
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			return connection;
		} catch (KeyManagementException e) {
			IesLogger.error(e);
		} catch (NoSuchAlgorithmException e) {
			IesLogger.error(e);
		} catch (IOException e) {
			IesLogger.error(e);
		}
		// Reached only after one of the caught exceptions, so callers must handle a null
		// connection.
		return null;
	}

	/**
	 * 获取mac地址，如果获取不到就用默认
	 */
	static String getMacAddress(Context ctx) {
		WifiInfo wifiInfo = ((WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

		String mac = (wifiInfo == null) ? null : wifiInfo.getMacAddress();
		if (TextUtils.isEmpty(mac)) {
			// Without Wi-Fi info or a reported MAC, the all-zero form is returned, so the result
			// is never null or empty.
			mac = "00:00:00:00:00:00";
		}
		return mac.toUpperCase(Locale.getDefault());
	}

	/**
	 * 获取ip地址
	 */
	static String getIpAddress(Context ctx) {
		WifiInfo wifiInfo = ((WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// WifiInfo gives the address with the first octet in the low byte, e.g. 0x0100A8C0 yields
		// 192.168.0.1.
		String string = new StringBuilder()
				.append(ipAddress & 0xFF).append(".")
				.append((ipAddress >> 8) & 0xFF).append(".")
				.append((ipAddress >> 16) & 0xFF).append(".")
				.append((ipAddress >>> 24)).toString();

		// 如果使用移动网络取不到
		if (TextUtils.isEmpty(string) || "0.0.0.0".equals(string)) {
			string = getLocalIpAddress();
		}
		// getLocalIpAddress returns an empty string, not null, when it finds nothing, so that
		// empty string is what callers get.
		return (string == null) ? "0.0.0.0" : string;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
	 * string if there is none or listing the interfaces fails.
	 */
	private static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface network = interfaces.nextElement();
				Enumeration<InetAddress> addresses = network
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(address
									.getHostAddress())) {
						String strIp = address.getHostAddress().toString();
						if (TextUtils.isEmpty(strIp.trim())) {
							continue;
						}
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";
	}
}
