package com.dravaria.portal;

import com.dravaria.IESException;
import com.dravaria.IesLogger;

/**
 * Stops the heartbeat and logs out of the portal, off the main thread.
 */
final class LogoutThread extends Thread {
  @Override
  public void run() {
    PortalOperate operate = PortalOperate.getCurrentOperate();
    if (operate.portalSessionController != null) {
      operate.portalSessionController.stopSession();
    }
    try {
      operate.portalLogout();
    } catch (IESException e) {
      IesLogger.logException(e);
    }
  }
}
