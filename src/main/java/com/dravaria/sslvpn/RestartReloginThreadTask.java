/*
 * Replaces the service's relogin thread: it waits for the current one to finish, then stores a new
 * ReloginThread in the same field and starts it. The service's reloginThread must be non-null when
 * run begins.
 */
package com.dravaria.sslvpn;

import com.dravaria.IesLogger;

/**
 * <p>
 * Title: 等待旧的重登录线程退出后启动新的重登录线程
 * </p>
 * 
 */
final class RestartReloginThreadTask implements Runnable {

    /** SslVpnService */
    private SslVpnService service;

    RestartReloginThreadTask(SslVpnService service) {
        this.service = service;
    }

    public final void run() {
        IesLogger.log("Last thread(" + this.service.reloginThread.getId() + ") is stopping. Wait till it exit.");

        try {
            // join blocks this task's own thread, not the caller's. If the join is interrupted,
            // the code still goes on and starts the new thread, and the check below logs that the
            // old one is still alive.
            this.service.reloginThread.join();
        } catch (InterruptedException exception) {
            // Ignore
        }

        if (this.service.reloginThread.isAlive()) {
            IesLogger.log("Thread is not stopped.");
        } else {
            IesLogger.log("Thread is stopped indeed");
        }
        IesLogger.log("Last thread(" + this.service.reloginThread.getId() + ") is stopped.");

        // Create new thread and save the thread reference in reloginThread
        this.service.reloginThread = new ReloginThread(this.service, (byte) 0);
        // The byte 0 only picks ReloginThread's package-visible constructor. The new thread is
        // stored before it starts, so later calls on the field reach it.
        this.service.reloginThread.start();
        IesLogger.log("New relogin thread(id=" + this.service.reloginThread.getId() + ") will start.");
    }
}
