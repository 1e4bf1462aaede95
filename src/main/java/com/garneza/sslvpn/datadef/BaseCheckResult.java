/*
 * Collects scan findings: one virus type and a list of distinct file paths, which is joined into a
 * single string on request.
 */
package com.garneza.sslvpn.datadef;

import java.util.ArrayList;
import java.util.List;

public class BaseCheckResult {
	protected List<String> m_lstVirusPath;
	protected String m_strVirusType;
	
	public BaseCheckResult() {
		m_lstVirusPath = new ArrayList<String>();
	}
	
	public BaseCheckResult(String strVirusType, String strVirusPath) {
		m_strVirusType = strVirusType;
		m_lstVirusPath = new ArrayList<String>();
		m_lstVirusPath.add(strVirusPath);
	}
	
	/**
	 * The first non-empty type is kept and later calls are ignored, but a null or empty value can
	 * still be replaced.
	 */
	public void setVirusType(String strVirusType) {
		if(m_strVirusType != null && !m_strVirusType.isEmpty())
			return;
		
		m_strVirusType = strVirusType;
	}
	
	public String getVirusType() {
		return m_strVirusType;
	}
	
	public boolean addVirusPath(String strVirusPath) {
		if(m_lstVirusPath.contains(strVirusPath))
			return false;
		
		m_lstVirusPath.add(strVirusPath);
		return true;
	}
	
	/**
	 * A delimiter follows every item: paths "a","b" with ";" give "a;b;", and an empty list gives
	 * "".
	 */
	public String getVirusPath(String strDelimital) {
		String strVirusPath = "";
		for(String strItem : m_lstVirusPath) {
			strVirusPath += strItem;
			strVirusPath += strDelimital;
		}
		return strVirusPath;
	}
}
