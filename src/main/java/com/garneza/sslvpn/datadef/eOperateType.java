/*
 * Maps the numeric operation ids of result callbacks to constants.
 */
package com.garneza.sslvpn.datadef;

/**
 * The asynchronous operations whose results OnAcceptResultListener gets; an unknown id is UNKNOWN.
 */
public enum eOperateType {
	OPERATION_GET_SERVERCFG(1),
	OPERATION_AUTH_LOGININFO(2),
	OPERATION_LOGIN_SYSTEM(3),
	OPERATION_GET_RESOURCE(4),
	OPERATION_START_SERVICE(5),
	OPERATION_CLOSE_SERVICE(6),
	OPERATION_LOGOUT_SYSTEM(7),
	UNKNOWN(-1);

	private final int m_iValue;

	eOperateType(int iValue) {
		m_iValue = iValue;
	}

	public int value() {
		return m_iValue;
	}

	/**
	 * A linear search over values(). For example, 5 gives OPERATION_START_SERVICE, while 0 or 99
	 * gives UNKNOWN rather than an exception.
	 */
	public static eOperateType valueOf(int iValue) {
		for (eOperateType type : values()) {
			if (type.m_iValue == iValue) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
