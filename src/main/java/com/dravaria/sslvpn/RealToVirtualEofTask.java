/*
 * Sets the owner's vpnNotOnline to the inverse of SslVpnOperate's isOnline, so RealToVirtualThread
 * can join this task after an end-of-stream read and choose between relogin and closing the
 * tunnel.
 */
package com.dravaria.sslvpn;

import com.dravaria.IesLogger;

/**
 * <p>
 * Title: 读取Eof任务
 * </p>
 * 
 */
final class RealToVirtualEofTask implements Runnable {
    /** RealToVirtualThread */
    private RealToVirtualThread owner;

    RealToVirtualEofTask(final RealToVirtualThread owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            IesLogger.log("S.RealToVirtualThread: Read length is -1.");

            this.owner.vpnNotOnline = !(SslVpnOperate.getCurrentOperate().isOnline());

            IesLogger.log("bVpnNotOnline = " + this.owner.vpnNotOnline);
        } catch (Exception e) {
            // A failed online check counts as offline.
            this.owner.vpnNotOnline = true;
            IesLogger.logException(e);
        }
    }
}
