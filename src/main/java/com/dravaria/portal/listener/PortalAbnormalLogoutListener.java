package com.dravaria.portal.listener;

/**
 * Told when the portal session ends without a logout of the app's own (error codes 2011-2013 and
 * the other IESException codes of the heartbeat).
 */
public interface PortalAbnormalLogoutListener {
  void abnormalLogout(int errorCode);
}
