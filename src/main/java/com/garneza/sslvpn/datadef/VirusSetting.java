/*
 * Holds virus-scan settings; a database update is allowed only when a non-empty URL is set.
 */
package com.garneza.sslvpn.datadef;

public class VirusSetting {
	public String m_strLicenseContent;
	public int m_iVirusScanType;
	public String m_strVirusDBURL;
	
	public boolean isCanUpdateVirusDataBase() {
		return m_strVirusDBURL != null && !m_strVirusDBURL.isEmpty();
	}
}
