package com.garneza.sslvpn.datadef;

/**
 * One resource the gateway offers; m_strModule is its access mode ("na": network access).
 */
public class BaseResourceInfo {
	public String m_strModule;
}
