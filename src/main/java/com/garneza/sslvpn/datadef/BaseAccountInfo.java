/*
 * Holds account, credential and login settings as public mutable fields without behavior, so
 * callers set and read them directly.
 */
package com.garneza.sslvpn.datadef;

import android.app.Activity;

public class BaseAccountInfo {
	
	public Activity m_aActivitForShowDialog;
	public int m_iAuthType;
	public int m_iExtraCodeType;
	public String m_strCerPath;
	public String m_strCerPasswd;
	public String m_strAccount;
	public String m_strLoginPasswd;
	public String m_strExtraCode;
	public String m_strPackageName;
	public String m_strPhoneFeatureCode;

	/*  定义登录类型 */
	public int m_iLoginType;
	public int m_iProtocolType;

	/*   天威个人证书加密传输  */
	public byte[] m_byarrReservedData;
	public String m_strTWCertData;
	/**
	 * Each length is stored apart from its string, and nothing here keeps the two consistent.
	 */
	public int    m_nTWCertLength;
	public String m_strTWSignCertData;
	public int    m_nTWSignCertLength;

};
