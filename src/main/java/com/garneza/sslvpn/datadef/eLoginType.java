package com.garneza.sslvpn.datadef;

/**
 * How the account logs in.
 */
public enum eLoginType {
	/* 用户名口令 */
	LOGIN_TYPE_CODEWORD(1);

	private final int m_iValue;

	eLoginType(int iValue) {
		m_iValue = iValue;
	}

	public int value() {
		return m_iValue;
	}
}
