/*
 * Holds logging settings shared across the library. The synchronized string map carries
 * cross-thread flags and progress; LogUploadUtils stores logWatching, cancelUpload, isUploadLog
 * and LoglastUpload there. SSLLOGIN gates log watching, and the class also keeps copies of the VPN
 * action strings.
 */
package com.sellario.XlogLib;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志相关配置
 */
public class LoggerConfig {
    /**
     * SessionConfig 文件标识
     */
    public static final String sessionFileName = "session";
    public static final Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());
    public static boolean SSLLOGIN;

    public static final String ACTION_VPN_LOGIN_SUCCESS = "ACTION_VPN_LOGIN_SUCCESS";
    public static final String ACTION_VPN_RECONNECT_SUCCESS = "ACTION_VPN_RECONNECT_SUCCESS";
    public static final String ACTION_VPN_RECONNECTING = "ACTION_VPN_RECONNECTING";
    public static final String ACTION_VPN_LOGIN_FAIL = "ACTION_VPN_LOGIN_FAIL";
    public static final String ACTION_VPN_LOGIN_TIMEOUT = "ACTION_VPN_LOGIN_TIMEOUT";
    public static final String ACTION_VPN_LOGOUT_SUCCESS = "ACTION_VPN_LOGOUT_SUCCESS";
    public static final String ACTION_VPN_DISCONNECT = "ACTION_VPN_DISCONNECT";

}
