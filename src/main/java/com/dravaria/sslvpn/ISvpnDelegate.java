package com.dravaria.sslvpn;

/**
 * Receives the tunnel state codes of SslVpnOperate: 0 tunnel up, 1 interrupted, 2 permission
 * refused, 3 timeout, 4 closed or forced offline, 5 permission granted, 6 reconnecting, 7 network
 * lost, 8 reconnected.
 */
public interface ISvpnDelegate {
	void svpnCallback(int code);
}
