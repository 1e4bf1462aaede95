package com.dravaria.portal;

import android.os.Handler;
import android.os.Message;

import com.dravaria.IESException;
import com.dravaria.IesLogger;

/**
 * Reads the heartbeat responses. A notice or a bad beat state from the server (IESException), or
 * no accepted response within the handshake timeout (2013), goes to the handler and ends the
 * thread.
 */
final class ReceiveThread extends StoppableThread {
  private final PortalSessionController controller;
  private final Handler handler;

  ReceiveThread(PortalSessionController controller, Handler handler) {
    this.controller = controller;
    this.handler = handler;
  }

  @Override
  public void run() {
    long lastAccepted = System.currentTimeMillis();
    while (running) {
      PortalClient connection = controller.connection;
      if (connection == null) {
        break;
      }
      boolean accepted = false;
      try {
        accepted = connection.processHandshakeRsp();
      } catch (IESException e) {
        // code 2 is a receive timeout: no response this time
        if (running && e.getErrorCode() != 2) {
          IesLogger.logException(e);
          report(e);
          break;
        }
      }
      if (accepted) {
        lastAccepted = System.currentTimeMillis();
      } else if (running && PortalConfig.getHandshakeTimeout() > 0
          && System.currentTimeMillis() - lastAccepted > PortalConfig.getHandshakeTimeout() * 1000L) {
        report(new IESException(2013));
        break;
      }
    }
  }

  private void report(IESException e) {
    Message message = handler.obtainMessage();
    message.obj = e;
    handler.sendMessage(message);
  }
}
