package com.dravaria.portal;

import android.os.Handler;
import android.os.Message;

import com.dravaria.IESException;

/**
 * Main-thread handler of the heartbeat threads: a message carrying an IESException is an abnormal
 * end of the portal session.
 */
final class PortalHandler extends Handler {
  private final PortalOperate operate;

  PortalHandler(PortalOperate operate) {
    this.operate = operate;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.obj instanceof IESException) {
      PortalOperate.notifyAbnormalLogout(operate, (IESException) msg.obj);
    }
  }
}
