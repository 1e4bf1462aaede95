/*
 * Loops until it is stopped or the controller's connection is null. Each pass sends a heartbeat,
 * records the time if the send succeeds, and then sleeps for the interval in one-second steps.
 */
package com.dravaria.portal;

import android.os.Handler;

import com.dravaria.IesLogger;

/**
 * Sends a portal heartbeat every handshake interval (seconds) while running.
 */
final class SendThread extends StoppableThread {
  private final PortalSessionController controller;
  private final Handler handler;

  SendThread(PortalSessionController controller, Handler handler) {
    this.controller = controller;
    this.handler = handler;
  }

  @Override
  public void run() {
    while (running) {
      // Read again on every pass, so a connection that the controller clears ends the loop.
      PortalClient connection = controller.connection;
      if (connection == null) {
        break;
      }
      boolean sent;
      try {
        sent = connection.heartbeat();
      } catch (NullPointerException e) {
        // stopSession closed the connection while this beat was being sent
        if (!running) {
          break;
        }
        // A NullPointerException while still running is treated as a real error and rethrown,
        // which ends the thread.
        throw e;
      }
      if (sent) {
        PortalConfig.setLastHeartbeatTime(System.currentTimeMillis());
      } else {
        IesLogger.log("portal heartbeat send failed");
      }
      // At least 1 s, so an interval of 0 or less cannot spin. Sleeping one second at a time lets
      // a stop take effect within about a second; an interval of 30 means up to 30 one-second
      // sleeps.
      int interval = Math.max(1, PortalConfig.getHandshakeInterval());
      for (int i = 0; i < interval && running; i++) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }
}
