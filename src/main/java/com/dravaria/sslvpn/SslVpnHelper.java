/*
 * Holds the SSL VPN session state in static fields and the settings needed again later in
 * SharedPreferences. The gateway address, cookies, loaded section maps and tunnel addresses live
 * in memory. cleanupAfterLogout resets most of them. Account, configured host, domain, tunnel
 * interface settings and app lists are written with commit and read back from "ies_sslvpn_config".
 * init must run before any method that touches prefs. parseXml is the shared entry for the gateway
 * replies: it runs a XmlTextHandler and returns its parseResult.
 */
package com.dravaria.sslvpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravaria.IESException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * <p>
 * Title: SSL VPN的会话状态与保存的配置
 * </p>
 * The gateway and session state of the current connection is kept in memory; what the tunnel
 * service and the relogin need again (login account, the last gateway address, the tunnel's
 * interface settings, the allowed or disallowed apps) is saved in the preferences
 * "ies_sslvpn_config". init must run first (IESSDK.init does it).
 */
public final class SslVpnHelper {

	/**
	 * Null until init; every save or prefs read before it throws NullPointerException.
	 */
	private static SharedPreferences prefs;

	private static int deviceType = 0;
	private static String gatewayHost;
	/**
	 * Never null through setVpnDomain, which stores "" for null.
	 */
	private static String vpnDomain = "";
	private static String connectCookie = "";
	/**
	 * Null means no session; describe prints only whether it is set, never its value.
	 */
	private static String sessionCookie;
	private static String smsMd5 = "";
	private static boolean connectInfoLoaded = false;
	/**
	 * The setters keep the map they are given, not a copy; null becomes a new empty map, so the
	 * getters below never see a null map.
	 */
	private static Map urlConfig = new HashMap();
	private static Map authConfig = new HashMap();
	private static Map tunnelConfig = new HashMap();
	private static Map clientConfig = new HashMap();
	private static Map resources = new HashMap();
	private static Map webResources = new HashMap();
	private static String virtualAddress;
	private static String dnsServers;

	private SslVpnHelper() {
	}

	public static void init(Context context) {
		prefs = context.getSharedPreferences("ies_sslvpn_config", Context.MODE_PRIVATE);
	}

	/**
	 * Parses the stream in the given charset with the handler and returns its result. Malformed
	 * XML gives IESException 102.
	 */
	static Object parseXml(InputStream in, String charset, XmlTextHandler handler)
			throws IESException, IOException {
		// The stream is closed in the finally block whether parsing succeeds or fails. An
		// IOException from the parser passes through unwrapped.
		try {
			InputSource source = new InputSource(in);
			source.setEncoding(charset);
			SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
		} catch (SAXException e) {
			throw new IESException(102, e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IESException(102, e.getMessage());
		} finally {
			in.close();
		}
		// Reached only after a complete parse; the handler may still throw here, as
		// ConnectInfoParser does without a login path.
		return handler.parseResult();
	}

	static boolean isChineseLanguage() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	static String describe() {
		return "deviceType=" + deviceType + ", gateway=" + gatewayHost + ", domain=" + vpnDomain
				+ ", connectInfoLoaded=" + connectInfoLoaded + ", url=" + urlConfig + ", auth="
				+ authConfig + ", tunnel=" + tunnelConfig + ", resources=" + resources.keySet()
				+ ", webResources=" + webResources.keySet() + ", client=" + clientConfig
				+ ", session=" + (TextUtils.isEmpty(sessionCookie) ? "none" : "set")
				+ ", virtualAddress=" + virtualAddress + ", dns=" + dnsServers;
	}

	// ---------------- gateway and session ----------------

	static int getDeviceType() {
		return deviceType;
	}

	static void setDeviceType(int type) {
		deviceType = type;
	}

	static String getGatewayHost() {
		return gatewayHost;
	}

	/**
	 * Also saved as the configured host, which outlives the logout (sendEmptyConn, relogin).
	 */
	static void setGatewayHost(String host) {
		gatewayHost = host;
		// commit writes synchronously, so the host is saved before this returns.
		prefs.edit().putString("configured_host", host).commit();
	}

	static String getConfiguredHost() {
		return prefs.getString("configured_host", "");
	}

	static String getVpnDomain() {
		return vpnDomain;
	}

	static void setVpnDomain(String domain) {
		vpnDomain = domain == null ? "" : domain;
		prefs.edit().putString("vpn_domain", vpnDomain).commit();
	}

	static String getConnectCookie() {
		return connectCookie;
	}

	static void setConnectCookie(String cookie) {
		connectCookie = cookie;
	}

	static String getSessionCookie() {
		return sessionCookie;
	}

	static void setSessionCookie(String cookie) {
		sessionCookie = cookie;
	}

	static String getSmsMd5() {
		return smsMd5;
	}

	static void setSmsMd5(String md5) {
		smsMd5 = md5;
	}

	static boolean isConnectInfoLoaded() {
		return connectInfoLoaded;
	}

	static void setConnectInfoLoaded(boolean loaded) {
		connectInfoLoaded = loaded;
	}

	static void setUrlConfig(Map config) {
		urlConfig = config == null ? new HashMap() : config;
	}

	static void setAuthConfig(Map config) {
		authConfig = config == null ? new HashMap() : config;
	}

	static void setTunnelConfig(Map config) {
		tunnelConfig = config == null ? new HashMap() : config;
	}

	static void setClientConfig(Map config) {
		clientConfig = config == null ? new HashMap() : config;
	}

	static void setResources(Map res) {
		resources = res == null ? new HashMap() : res;
	}

	static void setWebResources(Map res) {
		webResources = res == null ? new HashMap() : res;
	}

	static String getLoginPath() {
		return (String) urlConfig.get("login");
	}

	static String getLogoutPath() {
		return (String) urlConfig.get("logout");
	}

	static String getOnlinePath() {
		return (String) urlConfig.get("online");
	}

	static String getVldImagePath() {
		return (String) urlConfig.get("vldimg");
	}

	static boolean isVldCodeRequired() {
		// Only the exact text "1" counts; a missing entry or "0" gives false.
		return "1".equals(authConfig.get("vldCode"));
	}

	static boolean isDynPwdRequired() {
		return "1".equals(authConfig.get("dkey"));
	}

	/**
	 * The tunnel end point: the tunnel section's server, else the host of the gateway address.
	 */
	static String getServerHost() {
		// For an empty tunnel server and the gateway "host:8443", the result is "host"; a null or
		// empty gatewayHost is returned as it is.
		String server = (String) tunnelConfig.get("server");
		if (!TextUtils.isEmpty(server)) {
			return server;
		}
		String host = gatewayHost;
		if (TextUtils.isEmpty(host)) {
			return host;
		}
		int index = host.indexOf(':');
		return index == -1 ? host : host.substring(0, index);
	}

	/**
	 * The tunnel's port, else the gateway address's port, else 443.
	 */
	static int getServerPort() {
		try {
			// A tunnel port that is set but not a number goes straight to 443, without trying the
			// gateway's port.
			String port = (String) tunnelConfig.get("port");
			if (!TextUtils.isEmpty(port)) {
				return Integer.parseInt(port);
			}
			int index = gatewayHost == null ? -1 : gatewayHost.indexOf(':');
			if (index != -1) {
				// Gateway "host:8443" gives 8443; "host" gives 443, and "host:abc" throws, so it
				// also gives 443.
				return Integer.parseInt(gatewayHost.substring(index + 1));
			}
		} catch (NumberFormatException e) {
			// the default port below
		}
		return 443;
	}

	/**
	 * Forgets the session of the logged out gateway; the saved settings stay.
	 */
	static void cleanupAfterLogout(Context context) {
		// clientConfig, resources, webResources, vpnDomain, smsMd5 and all preferences keep their
		// values.
		sessionCookie = null;
		connectCookie = "";
		gatewayHost = null;
		connectInfoLoaded = false;
		deviceType = 0;
		urlConfig = new HashMap();
		authConfig = new HashMap();
		tunnelConfig = new HashMap();
		virtualAddress = null;
		dnsServers = null;
	}

	// ---------------- saved login ----------------

	static void saveUserName(String userName) {
		prefs.edit().putString("user_name", userName).commit();
	}

	static String getSavedUserName() {
		return prefs.getString("user_name", "");
	}

	static void savePassword(String password) {
		prefs.edit().putString("password", password).commit();
	}

	static String getSavedPassword() {
		return prefs.getString("password", "");
	}

	static void saveProxyUser(String proxyUser) {
		prefs.edit().putString("proxy_user", proxyUser).commit();
	}

	static String getSavedProxyUser() {
		// Unlike the user name and password, which default to "", the proxy values default to null
		// when never saved.
		return prefs.getString("proxy_user", null);
	}

	static void saveProxyPassword(String proxyPassword) {
		prefs.edit().putString("proxy_password", proxyPassword).commit();
	}

	static String getSavedProxyPassword() {
		return prefs.getString("proxy_password", null);
	}

	// ---------------- tunnel interface ----------------

	static void cacheVirtualAddress(String address) {
		virtualAddress = address;
	}

	static void cacheDnsServers(String dns) {
		dnsServers = dns;
	}

	static void saveVirtualAddress(String address) {
		prefs.edit().putString("virtual_address", address).commit();
	}

	static String getVirtualAddress() {
		return prefs.getString("virtual_address", "");
	}

	static void savePrefixLength(int prefixLength) {
		prefs.edit().putInt("prefix_length", prefixLength).commit();
	}

	static int getPrefixLength() {
		// 0 when no prefix length was ever saved.
		return prefs.getInt("prefix_length", 0);
	}

	static void saveRoutes(String routes) {
		prefs.edit().putString("routes", routes).commit();
	}

	static String getRoutes() {
		return prefs.getString("routes", "");
	}

	static void saveDnsServers(String dns) {
		prefs.edit().putString("dns_servers", dns).commit();
	}

	static String getDnsServers() {
		return prefs.getString("dns_servers", "");
	}

	static void saveRouteAll(boolean routeAll) {
		prefs.edit().putBoolean("route_all", routeAll).commit();
	}

	static boolean isRouteAll() {
		return prefs.getBoolean("route_all", false);
	}

	static void saveRoutingIp(String routingIp) {
		prefs.edit().putString("routing_ip", routingIp).commit();
	}

	static void saveGateway(String gateway) {
		prefs.edit().putString("gateway", gateway).commit();
	}

	static void saveIpMask(String ipMask) {
		prefs.edit().putString("ip_mask", ipMask).commit();
	}

	// ---------------- allowed / disallowed apps ----------------

	static void setAllowMode(boolean allow) {
		prefs.edit().putBoolean("allow_mode", allow).commit();
	}

	static boolean isAllowedAppsMode() {
		return prefs.getBoolean("allow_mode", false);
	}

	static void saveAllowedApps(Set apps) {
		// Copies the set into a new HashSet<String> before storing it.
		prefs.edit().putStringSet("allowed_apps", new HashSet<String>(apps)).commit();
	}

	static void saveDisallowedApps(Set apps) {
		prefs.edit().putStringSet("disallowed_apps", new HashSet<String>(apps)).commit();
	}

	static Set getAllowedAppSet() {
		// Returns a copy, because the set that getStringSet returns must not be modified; callers
		// may change the copy freely.
		return new HashSet<String>(prefs.getStringSet("allowed_apps", new HashSet<String>()));
	}

	static Set getDisallowedAppSet() {
		return new HashSet<String>(prefs.getStringSet("disallowed_apps", new HashSet<String>()));
	}

	static List getAllowedAppList() {
		// The order is the HashSet's iteration order, not the order the apps were saved in.
		return new ArrayList<String>(getAllowedAppSet());
	}

	static List getDisallowedAppList() {
		return new ArrayList<String>(getDisallowedAppSet());
	}
}
