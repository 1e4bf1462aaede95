package com.garneza.sslvpn;

/**
 * Result of an asynchronous VPN operation (eOperateTypeID is an eOperateType value, iRetValue 0 is
 * success), on the main thread.
 */
public interface OnAcceptResultListener {
	void onAcceptExecResultListener(int eOperateTypeID, int iRetValue, Object varData, Object reserved);
}
