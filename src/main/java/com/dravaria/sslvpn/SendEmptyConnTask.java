/*
 * Calls sendEmptyConn on the current SslVpnOperate. LogoutTask runs it on its own thread, and the
 * constructor ignores its argument.
 */
package com.dravaria.sslvpn;

/**
 * <p>
 * Title: 下线vpn服务端的任务
 * </p>
 * 
 */
final class SendEmptyConnTask implements Runnable {

    SendEmptyConnTask(LogoutTask logoutTask) {
    }

    public final void run() {
        SslVpnOperate.getCurrentOperate().sendEmptyConn();
    }
}
