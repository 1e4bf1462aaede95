/*
 * Holds the action strings for VPN session events such as login success, failure, timeout,
 * reconnecting and logout; each value equals its constant name, and the same seven strings are
 * repeated in LoggerConfig.
 */
package com.sellario.VPNLib.receiver;

public class AppBroadcastAction {
    /**
     * 用户登录vpn成功
     * */
    public static final String ACTION_VPN_LOGIN_SUCCESS = "ACTION_VPN_LOGIN_SUCCESS";

    /**
     * 用户重新连接成功
     */
    public static final String ACTION_VPN_RECONNECT_SUCCESS = "ACTION_VPN_RECONNECT_SUCCESS";

    /**
     * 用户正在请求重新连接
     */
    public static final String ACTION_VPN_RECONNECTING = "ACTION_VPN_RECONNECTING";

    /**
     * 用户登录vpn失败
     */
    public static final String ACTION_VPN_LOGIN_FAIL = "ACTION_VPN_LOGIN_FAIL";

    /**
     * 用户登录vpn超时
     */
    public static final String ACTION_VPN_LOGIN_TIMEOUT = "ACTION_VPN_LOGIN_TIMEOUT";

    /**
     * 用户退出登录成功
     */
    public static final String ACTION_VPN_LOGOUT_SUCCESS = "ACTION_VPN_LOGOUT_SUCCESS";

    /**
     * Same value as LoggerConfig.ACTION_VPN_DISCONNECT, so either constant matches the same
     * action.
     */
    public static final String ACTION_VPN_DISCONNECT = "ACTION_VPN_DISCONNECT";
}
