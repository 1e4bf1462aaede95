/*
 * Holds integer status codes as public constants, grouped by numeric range: general codes below
 * 12, packet codes 101–102, SDK and license codes 51–59, portal codes 2001–2100, VPN codes
 * 4001–4013, URL codes 9001–9004, file and sandbox codes 9501–9505 and document-viewer codes
 * 10001–10003. The values are passed into IESException, which exposes them through getErrorCode;
 * IESSDK.init, for example, throws LOG_PATH_ERROR.
 */
package com.dravaria;

public class ErrorCode 
{
	/**
	 * Zero is the only success value; every other constant is a distinct nonzero code.
	 */
	public static final int SUCCESS = 0;
	
	public static final int NETWORK_ERROR = 1;
	
	public static final int CONNECT_TIMOUT = 2;
	
	public static final int SOCKET_IS_NULL = 3;
	
	/**
	 * Declaration order does not follow value order here: 7, 8 and 9 come before 6 and 5, and
	 * value 4 is not assigned.
	 */
	public static final int AUTH_ADDR_IS_NULL = 7;
	
	public static final int ANOTHER_TYPE_IS_ONLINE = 8;
	
	public static final int NO_AUTH_TYPE_ONLINE = 9;
	
	public static final int PASSWORD_IS_NULL = 6;
	
	public static final int USER_NAME_IS_NULL = 5;
	
	public static final int ERR_REGISTER_APP = 11;
	
	public static final int ERR_START_INODE = 10;
	
	/**
	 * The 101–102 range covers package content and parsing failures.
	 */
	public static final int PKG_CONTENT_ERROR = 101;
	
	public static final int PKG_PARSE_DATA_ERROR = 102;
	
	/**
	 * VPN codes run consecutively from 4001 to 4013.
	 */
	public static final int VPN_AUTH_TYPE_INVALID = 4001;
	
	public static final int VPN_DOMAIN_INVALID = 4002;

	public static final int VPN_VERSION_ERROR = 4003;
	
	public static final int VPN_ADDR_CONN_WRONG = 4004;
	
	public static final int VPN_GET_VLD_FAILED = 4005;
	
	public static final int VPN_LOGIN_FAILED = 4006;
	
	public static final int VPN_NOT_NEED_VLD_IMG = 4007;
	
	public static final int VPN_NOT_CONNECT = 4008;
	
	public static final int VPN_VLD_CODE_IS_NULL = 4009;
	
	public static final int VPN_DYN_PWD_IS_NULL = 4010;
	
	public static final int VPN_NOT_REQ_VLD_IMG = 4011;
	
	public static final int VPN_HANDSHAKE_ERR = 4012;
	
	public static final int VPN_GET_SMS_FAILED = 4013;
	
	/**
	 * Although it is named as a VPN code, this value sits in the 9000 range next to the URL codes.
	 */
	public static final int VPN_NOT_ONLINE = 9004;

	/**
	 * Portal codes run from 2001 to 2013, then 2015; 2014 is not assigned, and 2100 is the
	 * catch-all for unknown portal packets.
	 */
	public static final int PORTAL_USER_NAME_INVALID = 2001;
	
	public static final int PORTAL_PKG_REJECT = 2002;
	
	public static final int PORTAL_PKG_CONN_ALR_EXIST = 2003;
	
	public static final int PORTAL_PKG_USER_IS_AUTHING = 2004;
	
	public static final int PORTAL_PKG_FAIL = 2005;
	
	public static final int PORTAL_PKG_CLIENT_CHECK_FAIL = 2006;
	
	public static final int PORTAL_PKG_NETWORK_ERROR = 2007;
	
	public static final int PORTAL_PKG_USERINFO_ERROR = 2008;
	
	public static final int PORTAL_PKG_DOMAIN_FAILURE = 2009;
	
	public static final int PORTAL_PKG_SYSTEM_READY_STOP = 2010;
	
	public static final int PORTAL_LOGOUT_NTF = 2011;
	
	public static final int PORTAL_LOGOUT_HEARTBEAT_ABNORMAL = 2012;
	
	public static final int PORTAL_LOGOUT_HEARTBEAT_TIMEOUT = 2013;	
	
	public static final int PORTAL_SERVER_IP_INVALID = 2015;
	
	public static final int PORTAL_PKG_UNKNOWN = 2100;
	/**
	 * 无效的url地址
	 */
	public static final int URL_NOT_FOUND = 9001;
	/**
	 * 无效的域名部分
	 */
	public static final int ADDRESS_NOT_FOUND = 9002;
	/**
	 * 无效的url
	 */
	public static final int URL_IS_INVALID = 9003;
	
	/**
	 * IESSDK.init throws this value (55) when it cannot open its log file; it belongs to the 51–59
	 * group declared further down.
	 */
	public static final int LOG_PATH_ERROR = 55;
	
	/**
	 * File and sandbox codes run consecutively from 9501 to 9505.
	 */
	public static final int FILE_PATH_ERROR = 9501;
	
	public static final int FILE_CONFIG_FAILED = 9502;
	
	public static final int FILE_NOT_SANDBOX = 9503;
	
	public static final int FILE_FORMAT_ERROR = 9504;
	
	public static final int SANDBOX_UNPREPARED = 9505;
	
	public static final int WPS_IS_NOT_INSTALL = 10001;
	
	public static final int WPS_CANNOT_OPEN_THIS_FILE = 10002;
	
	public static final int SHARED_PREFERENCE_FILE_NO_FOUND = 10003;
	
	/**
	 * Together with LOG_PATH_ERROR (55), the codes from 51 to 59 form a continuous SDK, license
	 * and library block.
	 */
	public static final int SDK_NOT_INIT = 51;
	
	public static final int SDK_AUTHORIZE_FAILED = 52;
	
	public static final int FILE_AUTHORIZE_FAILED = 53;
	
	public static final int CONNECT_AUTHORIZE_FAILED = 54;
	
	public static final int LICENSE_IS_INVALID = 56;
	
	public static final int LICENSE_IS_EXPRIED = 57;
	
	public static final int LICENSE_CUR_TIME_FAIL = 58;
	
	public static final int SO_LIB_IS_INVALID = 59;
}
