package com.garneza.sslvpn.datadef;

/**
 * Connection settings of the VPN gateway.
 */
public class BaseConfigInfo {
	public int m_iLogLevel;
	public boolean m_blAutoReConnect;
	public int m_iRetryCount;
	/* 超时，秒 */
	public int m_iTimeOut;
	public int m_iEnableModule;
	public String m_strVPNIP;
	public int m_iServerPort;
	public int m_iWorkMode;
}
