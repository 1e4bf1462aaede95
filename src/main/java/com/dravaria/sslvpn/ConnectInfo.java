package com.dravaria.sslvpn;

import java.util.HashMap;
import java.util.Map;

/**
 * What a V7 gateway's client_getinfo.cgi tells the client: its URL paths, the login factors it
 * asks for, the tunnel end point, the resources and the client settings.
 */
final class ConnectInfo {
	private final Map urlConfig = new HashMap();
	private final Map authConfig = new HashMap();
	private final Map tunnelConfig = new HashMap();
	private final Map resources = new HashMap();
	private final Map webResources = new HashMap();
	private final Map clientConfig = new HashMap();

	Map getUrlConfig() {
		return urlConfig;
	}

	Map getAuthConfig() {
		return authConfig;
	}

	Map getTunnelConfig() {
		return tunnelConfig;
	}

	Map getResources() {
		return resources;
	}

	Map getWebResources() {
		return webResources;
	}

	Map getClientConfig() {
		return clientConfig;
	}
}
