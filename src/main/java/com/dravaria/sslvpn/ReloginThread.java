/*
 * Brings a broken tunnel back. It first waits up to 5 seconds while the service is stopping, then
 * tries a re-handshake through connectTunnel(true). If that fails, it retries connect plus login
 * with the saved credentials up to 20 times, with backoff. Other threads steer the loop through
 * requestStop and requestReset, and through the service's reconnectAttempts network mask. The done
 * flag and the operate's reconnecting flag report progress, and reconnecting is cleared on every
 * path out of run.
 */
package com.dravaria.sslvpn;

import android.os.Message;

import com.dravaria.IESException;
import com.dravaria.IesLogger;

/**
 * <p>
 * Title: 重新登录的thread
 * </p>
 * 
 */
final class ReloginThread extends Thread {

    private SslVpnService service;

    /** 立即停止 */
    private volatile boolean stopRequested;
    /** 重置此线程 */
    private volatile boolean resetRequested;
    /** 完成 */
    private boolean done;

    private ReloginThread(SslVpnService service) {
        this.service = service;
    }

    ReloginThread(SslVpnService service, byte b) {
        this(service);
    }

    /** 停止 */
    public final void requestStop() {
        this.stopRequested = true;
    }

    /** 重置 */
    public final void requestReset() {
        this.resetRequested = true;
    }

    /** 判断是否已经完成 */
    public final boolean isDone() {
        return this.done;
    }

    @Override
    public void run() {
        // Clearing the flag here means a reset requested before run starts has no effect.
        this.resetRequested = false;

        // 正在重置配置时最多等待5秒
        long currentTime_wait = System.currentTimeMillis();
        long startTime_wait = System.currentTimeMillis();
        // The loop polls every 200 ms. If stopping clears after 1.2 s, the loop exits after about
        // six polls. If it never clears, the thread goes on after 5 s anyway.
        while (this.service.stopping && currentTime_wait - startTime_wait < 5000) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                // Ignore
            }
            currentTime_wait = System.currentTimeMillis();
        }

        this.done = false;

        // 标记正在重连
        SslVpnOperate.getCurrentOperate().setReconnecting(true);

        // Reconnecting is set just above, before connectTunnel(true) attempts the re-handshake. If
        // the re-handshake succeeds, the thread returns early, clears the flag itself and never
        // logs in again.
        IesLogger.log("Begin rehandshake.");

        // 重新握手
        if (this.service.connectTunnel(true)) {
            IesLogger.log("Rehandshake succeed, no need to relogin.");

            this.done = true;

            this.service.hasRelogin = false;

            SslVpnOperate.getCurrentOperate().setReconnecting(false);
            return; // Exit this thread
        }

        // Re-handshake failed, so need relogin.
        IesLogger.log("Begin relogin.");

        int iTime = 0;
        boolean relogined = false;
        // The loop ends when relogin policy is off, a stop is requested, no network bit is set in
        // reconnectAttempts, 20 tries have failed, login succeeds, or error 101 occurs.
        while (true) {
            if (!(SslVpnOperate.getCurrentOperate().isReloginEnabled())) {
                break;
            }

            // Exit if the thread is requested to stop.
            if (this.stopRequested) {
                break;
            }

            // When no network was connected, exit this thread.
            if (0 == this.service.reconnectAttempts) {
                break;
            }

            // Exit if retry 20 times
            if (iTime >= 20) { // 20次
                break;
            }

            IesLogger.log("Relogin try time=" + iTime);

            // Event 6 goes out on tries 4, 8, 12 and 16, but never on the first try.
            if (iTime > 0) {
                if (iTime % 4 == 0) {
                    // 每4次重连发送一次重连事件
                    Message message = this.service.eventHandler.obtainMessage();
                    message.what = 6/* 重连的事件 */;
                    this.service.eventHandler.sendMessage(message);
                }
            }

            // Either vpnConnect or loginForV7 throwing counts as a failed try and falls into the
            // backoff below.
            try {
                // Connect to server.
                SslVpnOperate.getCurrentOperate().vpnConnect(SslVpnHelper.getConfiguredHost(),
                        SslVpnHelper.getVpnDomain());
                SslVpnOperate.getCurrentOperate()
                        .loginForV7(SslVpnHelper.getSavedUserName(), SslVpnHelper.getSavedPassword(), null, null,
                                SslVpnHelper.getSavedProxyUser(), SslVpnHelper.getSavedProxyPassword());

                IesLogger.log("Relogin success and ReloginVpnThread will exit");

                relogined = true;
                break;
            } catch (Exception exception) {

                IesLogger.logException(exception);

                // Error code 101 ends retries at once, whatever the try count.
                if (exception instanceof IESException
                        && ((IESException) exception).getErrorCode() == 101) {
                    IesLogger.logException(exception);

                    break;
                }

                IesLogger.log("Exception caught when relogin." + exception.getMessage());

                // Tries 0 and 1 wait up to 1 s (2 × 500 ms), and later tries wait up to 15 s (30 ×
                // 500 ms). Lost network, stop or reset cut the wait short. With 20 full failures,
                // that adds up to 2 + 18 × 15 = 272 s of waiting.
                if (iTime < 2) {
                    if ((0 == this.service.reconnectAttempts) || this.stopRequested) {
                        break;
                    }

                    for (int i2 = 0; i2 < 2; ++i2) { // 1000ms
                        if (this.service.reconnectAttempts == 0) {
                            break;
                        }
                        if (this.stopRequested || this.resetRequested) {
                            break;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            //ignore
                        }
                    }
                } else if (iTime >= 2) {
                    if ((0 == this.service.reconnectAttempts) || this.stopRequested) {
                        break;
                    }

                    for (int i3 = 0; i3 < 30; ++i3) { // 15000ms
                        if (0 == this.service.reconnectAttempts) {
                            break;
                        }
                        if (this.stopRequested || this.resetRequested) {
                            break;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            //ignore
                        }
                    }
                }

                // A stop or network loss during the wait marks the thread done before it leaves.
                if ((0 == this.service.reconnectAttempts) || this.stopRequested) {
                    this.done = true;
                    break;
                }

                // A reset restarts the count at 0, which allows 20 more tries.
                if (this.resetRequested) {
                    iTime = 0; // Reset to re-try
                    this.resetRequested = false;
                } else {
                    ++iTime;
                }
            }
        }

        // Exit the thread
        if (relogined) {
            // After a successful login, the tunnel must be connected again. If that fails, the
            // tunnel is stopped with true.
            if (this.service.connectTunnel(true)) {

                this.service.hasRelogin = false;
            } else {

                this.done = true;
                this.service.stopTunnel(true);
            }
        } else {
            this.done = true;

            // Only the 20-try limit stops the tunnel with false. Exits for policy, stop, lost
            // network or error 101 only log.
            if (iTime >= 20) {
                IesLogger.log("Relogin time exceed 20 times");

                this.service.stopTunnel(false);
            } else {
                IesLogger.log("Relogin thread exit. bStopped=" + this.stopRequested + ", iTime=" + iTime
                        + ", iNetState=" + this.service.reconnectAttempts);
            }
        }

        SslVpnOperate.getCurrentOperate().setReconnecting(false);
    }
}
