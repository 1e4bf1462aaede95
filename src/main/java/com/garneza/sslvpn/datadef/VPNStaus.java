/*
 * Tests bits of the VPN state word; for example, state 3 has both bits, so the user is logged in
 * and the service is running.
 */
package com.garneza.sslvpn.datadef;

/**
 * Bits of the VPN running state word.
 */
public class VPNStaus {
	public static final int USER_LOGGEDIN = 0x01;
	public static final int VPNSERVICE_RUNNING = 0x02;

	public static boolean IsUserLoggedin(int iState) {
		return (iState & USER_LOGGEDIN) != 0;
	}

	public static boolean IsVPNServiceRunning(int iState) {
		return (iState & VPNSERVICE_RUNNING) != 0;
	}
}
