package com.dravaria.emo;

/**
 * EMO policy server settings for this process: where the EMO server is (from the portal login or
 * setEmoServerInfo), whether one is deployed (0 none, 1 deployed, 2 client needs update) and the
 * user name the VPN or portal login used.
 */
public final class PolicyConfig {
	private static String username = "";
	private static String emoIp = "";
	private static int port = 0;
	private static int fallbackPort = 0;
	private static int assembleEmo = 0;
	private static int antiCrackCheck = 0;
	private static int antiRootCheck = 0;
	private static String certKey = "";
	private static int loaded = 0;

	private PolicyConfig() {
	}

	public static void setUsername(String name) {
		username = name;
	}

	public static String getUsername() {
		return username;
	}

	public static void setEmoIp(String ip) {
		emoIp = ip;
	}

	public static String getEmoIp() {
		return emoIp;
	}

	/** The EMO server's UDP port. */
	public static void setPort(int udpPort) {
		port = udpPort;
	}

	public static int getPort() {
		return port;
	}

	/** The EMO server's TCP port, used while the tunnel is up. */
	public static void setFallbackPort(int tcpPort) {
		fallbackPort = tcpPort;
	}

	public static int getFallbackPort() {
		return fallbackPort;
	}

	public static void setAssembleEmo(int deploy) {
		assembleEmo = deploy;
	}

	public static int getAssembleEmo() {
		return assembleEmo;
	}

	/** 1: the app's signing certificate must match getCertKey (from the EMO policy). */
	static void setAntiCrackCheck(int check) {
		antiCrackCheck = check;
	}

	static int getAntiCrackCheck() {
		return antiCrackCheck;
	}

	/** 1: a rooted device fails the check (from the EMO policy). */
	static void setAntiRootCheck(int check) {
		antiRootCheck = check;
	}

	static int getAntiRootCheck() {
		return antiRootCheck;
	}

	/** MD5 (hex) of the signing certificate the EMO policy expects. */
	static void setCertKey(String key) {
		certKey = key;
	}

	static String getCertKey() {
		return certKey;
	}

	/** 1 once a policy from the EMO server has been parsed and saved, 0 before. */
	static void markLoaded(int state) {
		loaded = state;
	}

	static int getLoaded() {
		return loaded;
	}
}
