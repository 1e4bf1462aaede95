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
}
