package com.dravaria.portal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Portal配置信息
 */
public class PortalConfig {
  /**
   * Set by init. Every getter and setter except clearConfig needs init to have run first, or it
   * throws NullPointerException.
   */
  private static SharedPreferences prefs;

  public static void init(Context context) {
    prefs = context.getSharedPreferences("ies_portal_config", Context.MODE_PRIVATE);
  }

  static void clearConfig(Context context) {
    if (prefs == null) {
      prefs = context.getSharedPreferences("ies_portal_config", Context.MODE_PRIVATE);
    }
    // commit writes synchronously, so each stored value is persisted before the call returns.
    prefs.edit().clear().commit();
  }

  /**
   * portalIp
   * 
   * @param portalIp
   *          the portalIp to set
   */
  static void setPortalIp(String portalIp) {
    prefs.edit().putString("portal_ip", portalIp).commit();
  }

  /**
   * portalIp
   * 
   * @return the portalIp to set
   */
  static String getPortalIp() {
    // The empty default makes checkOnline return false.
    return prefs.getString("portal_ip", "");
  }

  /**
   * portalPort
   * 
   * @param portalPort
   *          the portalPort to set
   */
  static void setPortalPort(int portalPort) {
    prefs.edit().putInt("portal_port", portalPort).commit();
  }

  /**
   * portalPort
   * 
   * @return the portalPort to set
   */
  static int getPortalPort() {
    // Defaults are portal port 50100, transfer port 50200 and login timeout 8000 ms.
    return prefs.getInt("portal_port", 50100);
  }

  /**
   * portal 中转端口
   * 
   * @return the portalPort to set
   */
  static int getPortalTransferPort() {
    return prefs.getInt("portal_transfer_port", 50200);
  }

  /**
   * 中转地址探测的主机，可带端口(host:port)，默认 1.0.0.1 的 80 端口
   * 
   * @return the transfer probe host
   */
  static String getTransferProbeHost() {
    return prefs.getString("transfer_probe_host", "1.0.0.1");
  }

  /**
   * 心跳间隔
   * 
   * @param handshakeInterval
   *          the handshakeInterval to set
   */
  static void setHandshakeInterval(int handshakeInterval) {
    prefs.edit().putInt("handshake_interval", handshakeInterval).commit();
  }

  /**
   * 心跳间隔
   * 
   * @return the handshakeInterval to set
   */
  static int getHandshakeInterval() {
    // The default 0 makes PortalOperate skip starting the heartbeat.
    return prefs.getInt("handshake_interval", 0);
  }

  /**
   * 心跳超时时间
   * 
   * @param handshakeTimeOut
   *          the handshakeTimeOut to set
   */
  static void setHandshakeTimeout(int handshakeTimeOut) {
    // The key spelling must stay identical in setter and getter. Changing it makes previously
    // saved values unreadable.
    prefs.edit().putInt("handshake_tiem_out", handshakeTimeOut).commit();
  }

  /**
   * 心跳超时时间
   * 
   * @return the handshakeTimeOut to set
   */
  static int getHandshakeTimeout() {
    return prefs.getInt("handshake_tiem_out", 0);
  }

  /**
   * 上次发送心跳的时间戳
   * 
   * @param lastHeartbeatTime
   *          the lastHeartbeatTime to set
   */
  static void setLastHeartbeatTime(long lastHeartbeatTime) {
    prefs.edit().putLong("last_Heartbeat_Sent_Time_stamp", lastHeartbeatTime).commit();
  }

  /**
   * 上次发送心跳的时间戳
   * 
   * @return the lastHeartbeatTime to set
   */
  static long getLastHeartbeatTime() {
    return prefs.getLong("last_Heartbeat_Sent_Time_stamp", 0);
  }

  /**
   * userDevPort
   * 
   * @param userDevPort
   *          the userDevPort to set
   */
  static void setUserDevPort(String userDevPort) {
    prefs.edit().putString("user_dev_port", userDevPort).commit();
  }

  /**
   * userDevPort
   * 
   * @return the userDevPort to set
   */
  static String getUserDevPort() {
    return prefs.getString("user_dev_port", "");
  }

  /**
   * userId
   * 
   * @param userId
   *          the userId to set
   */
  static void setUserId(long userId) {
    prefs.edit().putLong("user_id", userId).commit();
  }

  /**
   * userId
   * 
   * @return the userId to set
   */
  public static long getUserId() {
    return prefs.getLong("user_id", 0);
  }

  /**
   * authTime
   * 
   * @param authTime
   *          the authTime to set
   */
  static void setAuthTime(long authTime) {
    prefs.edit().putLong("auth_time", authTime).commit();
  }

  /**
   * authTime
   * 
   * @return the authTime to set
   */
  static long getAuthTime() {
    return prefs.getLong("auth_time", 0);
  }

  /**
   * share_key 用于portal数据交换的加密解密
   * 
   * @return the share_key to set
   */
  static String getShareKey() {
    // portal数据交换时默认 加密key = hello
    return prefs.getString("share_key", "hello");
  }

  /**
   * serialNo
   * 
   * @param serialNo
   *          the serialNo to set
   */
  static void setSerialNo(short serialNo) {
    // The short is widened to int, and the getter casts it back, so (short) -1 is stored as -1 and
    // returns as -1.
    prefs.edit().putInt("serial_no", serialNo).commit();
  }

  /**
   * serialNo
   * 
   * @return the serialNo to set
   */
  static short getSerialNo() {
    return (short) prefs.getInt("serial_no", 0);
  }

  /**
   * encryptFlag 是否开户数据加密
   * 
   * @param encryptFlag
   */
  static void setEncryptFlag(boolean encryptFlag) {
    prefs.edit().putBoolean("encrypt_flag", encryptFlag).commit();
  }

  /**
   * encryptFlag 是否开户数据加密
   * 
   * @return the encryptFlag
   */
  static boolean isEncryptFlag() {
    return prefs.getBoolean("encrypt_flag", false);
  }

  /**
   * ead agent 的ip
   * 
   * @param ip
   *          the eadagent_ip
   */
  static void setEadAgentIp(String ip) {
    prefs.edit().putString("ead_agent_ip", ip).commit();
  }

  /**
   * ead agent 的端口
   * 
   * @param port
   *          the eadagent_port
   */
  static void setEadAgentPort(int port) {
    prefs.edit().putInt("ead_agent_port", port).commit();
  }

  /**
   * login_timeout 登录超时时间
   * 
   * @param millis
   *          the login_timeout
   */
  static void setLoginTimeout(int millis) {
    prefs.edit().putInt("login_timeout", millis).commit();
  }

  /**
   * login_timeout 登录超时时间 默认8000ms
   * 
   * @return the login_timeout
   */
  static int getLoginTimeout() {
    return prefs.getInt("login_timeout", 8000);
  }

  /**
   * 记录现实生活时间
   */
  static void recordLoginRealTime() {
    // Wall-clock time, which moves when the device clock is changed.
    prefs.edit().putLong("portal_login_real_time", System.currentTimeMillis()).commit();
  }

  /**
   * 记录相对开机时间
   */
  static void recordLoginTime() {
    // Time since boot including sleep. It never jumps with clock changes, so it suits elapsed-time
    // checks.
    prefs.edit().putLong("portal_login_time", SystemClock.elapsedRealtime()).commit();
  }

  /**
   * 根据属性编号得到属性名称
   * 
   * @param attrName
   *          属性编号
   * 
   * */
  public static String getAttributeName(int attrName) {
    // Numbers not listed, such as 34 to 54, 57 and 64 to 78, return null.
    switch (attrName) {
    case 33:
      return "ATTR_RELAY_MESSAGE";
    case 55:
      return "EX_ATTR_ENCRYPT_FLAG";
    case 56:
      return "EX_ATTR_ENCRYPT_ENABLE";
    case 58:
      return "EX_ATTR_BAS_IP";
    case 59:
      return "EX_ATTR_SHARE_KEY";
    case 60:
      return "EX_ATTR_SERVER_TYPE_ID";
    case 61:
      return "EX_ATTR_SERVER_TYPE_DESC";
    case 62:
      return "EX_ATTR_EAD_AGENT_IP";
    case 63:
      return "EX_ATTR_EAD_AGENT_PORT";
    case 79:
      return "EX_ATTR_USERIP_ADDRESS";
    case 80:
      return "EX_HEAD_VERSION";
    case 81:
      return "EX_HEAD_PKT_TYPE";
    case 82:
      return "EX_HEAD_CHAP_PAP";
    case 83:
      return "EX_HEAD_RESERVED";
    case 84:
      return "EX_HEAD_SERIAL_NO";
    case 85:
      return "EX_HEAD_REQ_ID0";
    case 86:
      return "EX_HEAD_REQ_ID1";
    case 87:
      return "EX_HEAD_USER_IP";
    case 88:
      return "EX_HEAD_USER_PORT";
    case 89:
      return "EX_HEAD_ERR_CODE";
    case 90:
      return "EX_HEAD_ATTR_NUM";
    case 91:
      return "EX_HEAD_AUTHENTICATOR";
    case 92:
      return "EX_ATTR_NOTIFY_MESSAGE_ZH";
    case 93:
      return "EX_ATTR_NOTIFY_MESSAGE_EN";
    case 94:
      return "EX_ATTR_PORTAL_URL";
    case 95:
      return "EX_ATTR_USER_SELF_SERVICE_URL";
    case 96:
      return "EX_ATTR_HEARTBEAT_TYPE";
    case 97:
      return "EX_ATTR_PORTAL_SERVER_ADDR";
    case 98:
      return "EX_ATTR_PORTAL_SERVER_PORT";
    case 99:
      return "EX_ATTR_DEVICE_IP2FLAG";
    case 100:
      return "EX_ATTR_USER_ID";
    case 101:
      return "EX_ATTR_USER_NAME";
    case 102:
      return "EX_ATTR_USER_PASSWORD";
    case 103:
      return "EX_ATTR_PRIVATE_IP_ADDRESS";
    case 104:
      return "EX_ATTR_PUBLIC_IP_ADDRESS";
    case 105:
      return "EX_ATTR_NAT_TYPE";
    case 106:
      return "EX_ATTR_PROTOCAL_TYPE";
    case 107:
      return "EX_ATTR_LOGIN_LANGUAGE";
    case 108:
      return "EX_ATTR_NEED_NAME";
    case 109:
      return "EX_ATTR_HANDSHAKE_DELAY";
    case 110:
      return "EX_ATTR_LOGIN_FRONTPAGE";
    case 111:
      return "EX_ATTR_BEAT_STATUS";
    case 112:
      return "EX_ATTR_PORTAL_VERSION";
    case 113:
      return "EX_ATTR_START_TIME";
    case 114:
      return "EX_ATTR_USER_PORT_NO";
    case 115:
      return "EX_ATTR_FAILURE_REASON";
    case 116:
      return "EX_ATTR_LOGIN_TIMEOUT";
    case 117:
      return "EX_ATTR_LOGOUT_TIMEOUT";
    case 118:
      return "EX_ATTR_FRESH_USER";
    case 119:
      return "EX_ATTR_HANDSHAKE_OVERTIME";
    case 120:
      return "EX_ATTR_IP_CONFIG";
    case 121:
      return "EX_ATTR_USER_MAC";
    case 122:
      return "EX_ATTR_TIME_STAMP";
    case 123:
      return "EX_ATTR_DHCP_DELAY";
    case 124:
      return "EX_ATTR_DHCP_TIMES";
    case 125:
      return "EX_ATTR_USER_STATUS";
    case 126:
      return "EX_ATTR_OLD_PRIVATE_IP";
    case 127:
      return "EX_ATTR_OLD_PUBLIC_IP";
    default:
      return null;
    }
  }
}
