/*
 * Logs out through the current SslVpnOperate, asks the writer thread to stop, and starts a
 * separate thread that sends an empty connection. A finally block then tears the tunnel down: it
 * closes the tunnel socket, asks the relogin, reader and keep-alive threads to stop, and closes
 * the tunnel descriptor. SslVpnHelper then cleans up, and when notifyUi is false the service's
 * event handler gets event 4.
 */
package com.dravaria.sslvpn;

import android.os.Message;

import com.dravaria.IESSDK;
import com.dravaria.IesLogger;

/**
 * <p>
 * Title: 发送logout消息并关闭资源
 * </p>
 * 
 */
final class LogoutTask implements Runnable {

    /** SSlvpn后台服务 */
    private SslVpnService service;
    /** 是否通知ui */
    private final boolean notifyUi;

    LogoutTask(SslVpnService service, boolean notifyUi) {
        this.service = service;
        this.notifyUi = notifyUi;
    }

    public final void run() {
        try {
            SslVpnOperate.getCurrentOperate().logout();

            if (this.service.writerThread != null) {
                this.service.writerThread.requestStop();
            }

            // The empty-connection send runs on its own thread, so this run goes on to the
            // teardown without waiting for it.
            Thread task = new Thread(new SendEmptyConnTask(this));
            task.start();

        } catch (Exception exception) {
            IesLogger.logException(exception);
        } finally {
            // Teardown sits in finally, so it still runs when logout or the thread start throws.
            try {
                if (this.service.tunnelSocket != null) {
                    IesLogger.log("Close ssl socket");

                    this.service.tunnelSocket.close();
                    // Clearing the field makes a later run of this task skip the close.
                    this.service.tunnelSocket = null;
                }

                if (this.service.reloginThread != null) {
                    this.service.reloginThread.requestStop();
                }

                if (this.service.readerThread != null) {
                    this.service.readerThread.requestStop();
                }

                if (this.service.keepAliveThread != null) {
                    this.service.keepAliveThread.requestStop();
                }

                if (this.service.tunnelFd != null) {
                    IesLogger.log("Close mInterface");

                    this.service.tunnelFd.close();
                    this.service.tunnelFd = null;
                }
            } catch (Exception exception) {
                // If any close or stop call throws, the rest of this block is skipped, but the
                // cleanup and notification below still run.
                IesLogger.logException(exception);
            }

            SslVpnHelper.cleanupAfterLogout(IESSDK.getContext());

            // Event 4 is posted only when notifyUi is false.
            if (!notifyUi) {
                Message message = this.service.eventHandler.obtainMessage();
                message.what = 4/* 强制下线事件 */;
                this.service.eventHandler.sendMessage(message);

            }
        }
    }
}
