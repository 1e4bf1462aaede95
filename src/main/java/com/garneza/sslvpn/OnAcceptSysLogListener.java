package com.garneza.sslvpn;

/**
 * The SDK's own log lines (level, tag, message).
 */
public interface OnAcceptSysLogListener {
	void onAcceptSysLogInfo(int iLevel, String strTag, String strMessage);
}
