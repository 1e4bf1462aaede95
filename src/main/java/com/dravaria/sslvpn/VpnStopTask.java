package com.dravaria.sslvpn;

import com.dravaria.IesLogger;

/**
 * Logs out of the gateway when the VPN permission was refused, so no session is left without a
 * tunnel.
 */
final class VpnStopTask implements Runnable {

	private final SslVpnOperate operate;

	VpnStopTask(SslVpnOperate operate) {
		this.operate = operate;
	}

	public final void run() {
		try {
			operate.logout();
		} catch (Exception e) {
			IesLogger.logException(e);
		}
	}
}
