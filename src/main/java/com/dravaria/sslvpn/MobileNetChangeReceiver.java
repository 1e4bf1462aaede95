/*
 * Tracks the mobile network in bit 1 (value 2) of the service's reconnectAttempts, a mask it
 * shares with WifiStateChangeReceiver, which uses bit 0. When mobile connects, it sets the bit and
 * asks the service to relogin. Any other state clears the bit. If that leaves no network bit set,
 * the state is DISCONNECTED and the VPN service is alive, it posts event 7 to the service's
 * handler, at most once per 30 seconds.
 */
package com.dravaria.sslvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.dravaria.IesLogger;

/**
 * <p>
 * Title: 接收2g/3g网络变化事件
 * </p>
 * 
 */
final class MobileNetChangeReceiver extends BroadcastReceiver {

    /** SslVpnService */
    private SslVpnService service;

    private MobileNetChangeReceiver(SslVpnService service) {
        this.service = service;
    }

    /**
     * The byte argument is unused and only picks this package-visible constructor.
     */
    MobileNetChangeReceiver(SslVpnService service, byte b) {
        this(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
            // 获取3G网络信息
            final NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The broadcast is ignored when the device reports no mobile network info.
            if (null == mobNetInfo) {
                return;
            }
            // For example, with both networks up (3), a mobile drop gives 3 & ~2 = 1, which is
            // nonzero, so no event is sent.
            if (NetworkInfo.State.CONNECTED == mobNetInfo.getState()) {
                // 3G网络连接成功
                this.service.reconnectAttempts |= (1 << 1);

                IesLogger.log("Mobile network is connected. iNetState=" + this.service.reconnectAttempts);

                // 3G重新连接时通知重连
                this.service.reloginWhenNetConnected();
            } else {
                // 3G网络连接失败
                this.service.reconnectAttempts &= ~(1 << 1);
                IesLogger.log("Mobile network is unconnected. iNetState=" + this.service.reconnectAttempts);
                IesLogger.log("mobNetInfo.getState()=" + mobNetInfo.getState());

                // 从2g/3g网络变成网络不可用时需要通知
                if (this.service.reconnectAttempts == 0) {
                    if (NetworkInfo.State.DISCONNECTED == mobNetInfo.getState()) {
                        if (SslVpnOperate.getCurrentOperate().isSvpnServiceAlive(context)) {
                            // lastEventTime is shared with the Wi-Fi receiver, so the two throttle
                            // each other. An event 20000 ms after the last one is dropped, and one
                            // 31000 ms after is sent and restarts the window.
                            long nowTime = System.currentTimeMillis();

                            // 30秒内不发送多个network_disable
                            if ((nowTime - this.service.lastEventTime) > 30000) {
                                this.service.lastEventTime = nowTime;
                                Message message = this.service.eventHandler.obtainMessage();
                                message.what = 7/* 网络不可用事件 */;
                                this.service.eventHandler.sendMessage(message);
                            }

                        }
                    }
                }
            }
        }
    }
}
