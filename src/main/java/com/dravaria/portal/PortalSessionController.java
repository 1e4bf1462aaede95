/*
 * Runs the portal heartbeat as a send thread and a receive thread that share one PortalClient
 * connection held in the connection field. startSession opens that connection and starts both
 * threads. stopSession asks each thread to stop and closes the connection, leaving all three
 * fields null.
 */
package com.dravaria.portal;

import android.os.Handler;

import com.dravaria.IESException;
import com.dravaria.IesLogger;

/**
 * 此为portal的心跳发送接收操作类
 * 
 */
final class PortalSessionController {
  PortalClient connection;
  ReceiveThread receiveThread;
  private SendThread sendThread;
  private Handler handler;

  public PortalSessionController(Handler portalHandler) {
    handler = portalHandler;
  }

  /**
   * 启动会话
   */
  public final void startSession() {
    int localPort = 0;
    String localHost = "0.0.0.0";

    try {
      localHost = PortalClient.getLocalIp();
    } catch (IESException localError) {
      // If the SDK is not initialized the session falls back to binding 0.0.0.0.
      IesLogger.logError("SDK not init. localIp is" + localHost);
    }

    connection = new PortalClient(localHost, (short) localPort);
    if (!connection.openConnection()) {
      IesLogger.logError("create connect failed. localHost=" + localHost + " localPort=" + localPort);
      // On a failed open no threads start and receiveThread keeps its previous value.
      return;
    }
    ReceiveThread receiveThread = new ReceiveThread(this, handler);
    this.receiveThread = receiveThread;
    SendThread sendThread = new SendThread(this, handler);
    this.sendThread = sendThread;

    this.receiveThread.start();
    this.sendThread.start();
  }

  /**
   * 停止会话
   */
  public final void stopSession() {
    if (receiveThread != null) {
      receiveThread.requestStop();
      receiveThread = null;
    }
    if (sendThread != null) {
      sendThread.requestStop();
      sendThread = null;
    }
    if (connection != null) {
      connection.closeConnection();
      connection = null;
    }
  }
}
