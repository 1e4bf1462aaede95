/*
 * Stand-in for the TP (garneza) VPN SDK's API, with the members SslVpnUtils calls. Every operation
 * answers through OnAcceptResultListener on the main thread (see lib.VPNService).
 */
package com.garneza.sslvpn;

import android.app.Activity;
import android.os.Bundle;

import com.garneza.sslvpn.datadef.BaseAccountInfo;
import com.garneza.sslvpn.datadef.BaseConfigInfo;

public interface IVPNHelper {
	void setOnAcceptResultListener(OnAcceptResultListener listener);

	void setOnAcceptSysLogListener(OnAcceptSysLogListener listener);

	/** VPNStaus bits. */
	int getVPNRunningStateInSyncMode();

	String getErrorInfoByCode(int iCode);

	/** Takes the gateway settings and asks the gateway for its login settings: OPERATION_GET_SERVERCFG. */
	void setConfigInfo(BaseConfigInfo config);

	/** OPERATION_AUTH_LOGININFO (the account is complete), then OPERATION_LOGIN_SYSTEM (the gateway's answer). */
	void loginVOne(BaseAccountInfo account);

	/** OPERATION_GET_RESOURCE with a BaseResourceInfo[]. */
	void requestVPNResInfo();

	/** Asks the host for the VPN permission (result through toGrantStartVpnService), then OPERATION_START_SERVICE. */
	void startService(Activity activity, Bundle extra);

	void toGrantStartVpnService(int iResultCode);

	/** OPERATION_CLOSE_SERVICE. */
	void closeService();

	/** OPERATION_LOGOUT_SYSTEM. */
	void logoutVOne();
}
