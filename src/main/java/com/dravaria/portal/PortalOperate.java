/*
 * Serves as the single entry point for portal authentication. Each request checks that the SDK is
 * initialized, builds a PortalClient bound to the local IP, and sends a transfer-IP, service-list,
 * login or logout request. The shared PortalSessionController owns the heartbeat: login starts it
 * when a nonzero handshake interval is stored, logout stops it, and checkOnline pauses it while
 * probing. Portal IP, user id and timestamps live in PortalConfig, which must be initialized
 * before these calls read it.
 */
package com.dravaria.portal;

import android.os.Handler;
import android.text.TextUtils;

import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.IesLogger;
import com.dravaria.portal.listener.PortalAbnormalLogoutListener;

import java.util.regex.Pattern;

/**
 * 提供Portal认证以及向Portal服务器发送请求
 */
public class PortalOperate {
  private static PortalOperate instance;
  PortalSessionController portalSessionController; // 会话controller
  /**
   * Receives every abnormal-logout error code before any logout thread is started; null means
   * nobody is told.
   */
  PortalAbnormalLogoutListener abnormalLogoutListener = null;

  private Handler portalHandler = new PortalHandler(this);

  // ******************构造器初始化*******************//
  private PortalOperate() {
    portalSessionController = new PortalSessionController(portalHandler);

    try {
      // If PortalConfig was never initialized its preferences are null and these reads throw; the
      // empty catch absorbs that so construction still succeeds.
      long userId = PortalConfig.getUserId();
      int interval = PortalConfig.getHandshakeInterval();

      // A stored user id and handshake interval resume the heartbeat from an earlier login.
      if (userId != 0 && interval != 0) {
        startHeartbeat();
      }
    } catch (Exception e) {
    }
  }

  public static PortalOperate getCurrentOperate() {
    if (instance != null) {
      return instance;
    }
    return instance = new PortalOperate();
  }

  /**
   * 获取ies的域名中转Ip
   * 
   * @return 中转ip
   * @throws IESException
   */
  public String getRefreshIp() throws IESException {
    ensureInitialized();
    PortalClient portalClient = new PortalClient(PortalClient.getLocalIp(), (short) 0);
    return portalClient.getTransferIp();
  }

  /**
   * 通过Ip向ies请求服务列表信息
   * 
   * @param ip
   *          ies的Ip
   * 
   * @return 服务列表信息
   * 
   * @throws IESException
   */
  public PortalServiceInfo getServiceInfo(String ip) throws IESException {
    ensureInitialized();
    if (TextUtils.isEmpty(ip)) {
      throw new IESException(7);
    }
    PortalClient portalClient = new PortalClient(PortalClient.getLocalIp(), (short) 0);
    // IP合法性检查
    String ipFormat = "((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))";
    boolean ipIsValid = Pattern.matches(ipFormat, ip);
    if (!ipIsValid) {
      throw new IESException(2015);
    }
    IesLogger.logInfo("Ip is valid");
    IesLogger.logInfo("start to parceling portalServiceInfo");
    return portalClient.requestDomain(ip);
  }

  /**
   * Portal登录
   * 
   * @param ip
   *          ies的Ip
   * @param username
   *          登录用户名
   * @param password
   *          登录密码
   * @param challenge
   *          不为空时与密码拼接后提交
   * 
   * @throws IESException
   */
  public void portalLogin(String ip, String username, String password, String challenge, String resistanceStatus, boolean heartbeatRate) throws IESException {
    ensureInitialized();
    String accessName;

    if (username == null) {
      accessName = "";
    } else {
      accessName = username.trim();
    }
    String servicePart = "";

    // userAccountName / accessserviceid
    if ("".equals(accessName)) {
      throw new IESException(5);
    }
    // @重复或者用户名为@开头
    if (accessName.indexOf('@') != -1 && (accessName.indexOf('@') != accessName.lastIndexOf('@') || accessName.startsWith("@"))) {
      // Reached when '@' appears twice or leads the name, as in "a@b@c" or "@svc"; a single inner
      // '@' goes on to be split.
      throw new IESException(2001);
    }
    // ies中@之后是域名，@之前是用户名
    // 用户名:[^\x23\x2B\x2F\x3F\x25\x26\x3D\x2A\x27\x40\x5C\x22\x5B\x5D\x28\x29\x3C\x3E\x60\x09]+
    // 服务id:[\w\-\_\.]+
    // space 空格
    // @在用户名和服务id中都不合法
    if (accessName.indexOf('@') != -1) {
      // For "alice@campus" the user part becomes "alice" and servicePart "campus", each trimmed.
      String accessPart = accessName.substring(0, accessName.indexOf('@')).trim();
      servicePart = accessName.substring(accessName.indexOf('@') + 1, accessName.length()).trim();
      accessName = accessPart;
    }

    final String userservicefmt = "[^\\x23\\x2B\\x2F\\x3F\\x25\\x26\\x3D\\x2A\\x27\\x40\\x5C\\x22"
        + "\\x5B\\x5D\\x28\\x29\\x3C\\x3E\\x60\\x09]+";
    final String userservicefmt2 = "[\\w\\-\\_\\.]+";
    // The user part must avoid the listed punctuation and contain no double space; a nonempty
    // service part may hold only word characters, '-', '_' and '.'.
    if (!Pattern.matches(userservicefmt, accessName) || (accessName.indexOf("  ") != -1)
        || (servicePart != null && servicePart.length() > 0 && !Pattern.matches(userservicefmt2, servicePart))) {
      throw new IESException(2001);
    }

    // password
    final String pwdfmt = "[\\s]*";
    // The pattern also matches an empty string, so both empty and all-whitespace passwords raise
    // code 6.
    if (Pattern.matches(pwdfmt, password)) {
      throw new IESException(6);
    }
    IesLogger.logInfo("username and password is valid");

    if (TextUtils.isEmpty(ip)) {
      throw new IESException(7);
    }
    String ipFormat = "((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))";
    boolean ipIsValid = Pattern.matches(ipFormat, ip);
    if (!ipIsValid) {
      throw new IESException(2015);
    }
    // 检查portal ip是否进行保存设置
    PortalConfig.setPortalIp(ip);
    IesLogger.logInfo("potal ip set up");

    // 是否为challenge response
    boolean challengErrFlag = false;

    if (!TextUtils.isEmpty(challenge)) {
      challengErrFlag = true;
      int passwordLen = password.length();
      int challengeLen = challenge.length();
      // Builds length-prefixed text: one char holding the challenge length, then the challenge,
      // then the password. Challenge "ab" with password "xyz" gives six chars, the first being
      // char 2.
      char[] userPassword = new char[challengeLen + passwordLen + 1];
      userPassword[0] = (char) challengeLen;
      System.arraycopy(challenge.toCharArray(), 0, userPassword, 1, challengeLen);
      System.arraycopy(password.toCharArray(), 0, userPassword, challengeLen + 1, passwordLen);
      password = new String(userPassword);
    }

    PortalClient portalClient = null;
    try {
      portalClient = new PortalClient(PortalClient.getLocalIp(), (short) 0);
      // challengErrFlag is true exactly when the challenge prefix was added above.
      portalClient.login(username, password, resistanceStatus, heartbeatRate, challengErrFlag);
      IesLogger.logInfo("portal login request OK");
      // Records the login moment twice: as wall-clock time and as time since boot, which clock
      // changes do not affect.
      PortalConfig.recordLoginRealTime();
      PortalConfig.recordLoginTime();

      int handshakeInterval = PortalConfig.getHandshakeInterval();
      if (handshakeInterval != 0) {
        startHeartbeat();
      }
      IesLogger.logInfo("starting portal heartbeat");
    } catch (IESException e) {
      // On code 2003 the existing session is logged out and login retried. That path then records
      // the timestamps and starts the heartbeat as above.
      if (e.getErrorCode() == 2003) {
        portalClient.logout(null, 0);
        portalClient.loginHandleConflict(username, password, resistanceStatus, heartbeatRate, challengErrFlag);
        PortalConfig.recordLoginRealTime();
        PortalConfig.recordLoginTime();
        if (PortalConfig.getHandshakeInterval() != 0) {
          startHeartbeat();
        }
      } else {
        // Any other error code reaches the caller unchanged.
        throw e;
      }
    }
  }

  /**
   * Portal 登出 与 Portal 连接通道
   */
  public void portalLogout() throws IESException {
    ensureInitialized();
    // The heartbeat of the session being logged out stops first.
    if (portalSessionController != null) {
      portalSessionController.stopSession();
    }
    PortalClient portalClient = new PortalClient(PortalClient.getLocalIp(), (short) 0);
    portalClient.logout(null, 0);
    IesLogger.logInfo("portal logout successfully");
  }

  /**
   * 启动Heartbeat
   */
  private void startHeartbeat() {
    // Stopping before starting closes any previous threads and connection, so a restart does not
    // leave a second set running.
    if (portalSessionController != null) {
      portalSessionController.stopSession();
      portalSessionController.startSession();
    }
  }

  static void startLogoutThread() {
    LogoutThread t = new LogoutThread();
    t.start();
  }

  /**
   * 通知异常登出，特定错误码时启动登出线程
   */
  static void notifyAbnormalLogout(PortalOperate operate, IESException e) {
    // The listener hears every code; only codes 2011, 2012 and 2013 also launch a logout thread.
    if (operate.abnormalLogoutListener != null) {
      operate.abnormalLogoutListener.abnormalLogout(e.getErrorCode());
    }
    switch (e.getErrorCode()) {
    case 2011:
    case 2012:
    case 2013:
      startLogoutThread();
      break;
    default:
      break;
    }
  }

  public void setAbnormalLogoutListener(PortalAbnormalLogoutListener l) {
    abnormalLogoutListener = l;
  }

  /**
   * 判断IESSDK是否初始化完成
   * 
   * @throws IESException
   *           如果未初始化，抛出异常
   */
  private static void ensureInitialized() throws IESException {
    // Code 51 signals that IESSDK has not finished initializing.
    if (!IESSDK.isIesInit()) {
      throw new IESException(51);
    }
  }

  /**
   * 此方法主要为判断Portal通道是否被断开
   * 
   * @return 验证结果
   * @throws IESException
   */
  public boolean checkOnline() throws IESException {
    // Unlike the other public calls, this does not require SDK initialization; a missing portal IP
    // or a nonpositive port answers false without touching the network.
    String portalIp = PortalConfig.getPortalIp();
    int portalPort = PortalConfig.getPortalPort();
    if (TextUtils.isEmpty(portalIp) || portalPort <= 0) {
      return false;
    }

    PortalClient client = new PortalClient("0.0.0.0", (short) 0);

    // The running heartbeat session is stopped during the check and started again after it,
    // whatever the result.
    boolean heartbeatRunning = portalSessionController != null && portalSessionController.receiveThread != null;
    // receiveThread is non-null only after a startSession that opened its connection, so that is
    // what counts as the heartbeat running.
    if (portalSessionController != null) {
      portalSessionController.stopSession();
    }

    try {
      if (!client.openConnection()) {
        IesLogger.logError("create connect failed. localHost=" + "0.0.0.0" + " localPort=" + 0);
        return false;
      }

      // Online means the heartbeat was sent and processHandshakeRsp accepted the reply; a send
      // failure gives false.
      if (client.heartbeat()) {
        return client.processHandshakeRsp();
      } else {
        return false;
      }
    } finally {
      if (heartbeatRunning) {
        startHeartbeat();
      }
    }
  }

}
