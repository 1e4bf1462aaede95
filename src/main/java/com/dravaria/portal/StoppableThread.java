/*
 * Gives subclasses a volatile running flag that requestStop clears.
 */
package com.dravaria.portal;

class StoppableThread extends Thread {
  protected volatile boolean running = true;

  // 清除运行标志，请求线程停止
  public final void requestStop() {
    running = false;
  }
}
