/*
 * Tracks Wi-Fi in bit 0 (value 1) of the service's reconnectAttempts, a mask it shares with the
 * mobile receiver, which uses bit 1. When Wi-Fi connects, it sets the bit and asks the service to
 * relogin. Any other state clears the bit. When that leaves the mask at 0, the state is
 * DISCONNECTED and the VPN service is alive, it posts event 7, throttled through the same
 * lastEventTime as the mobile receiver.
 */
package com.dravaria.sslvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Parcelable;

import com.dravaria.IesLogger;

/**
 * <p>
 * Title: 接收wifi变化事件
 * </p>
 * 
 */
final class WifiStateChangeReceiver extends BroadcastReceiver {

    /** SslVpnService */
    private SslVpnService service;

    private WifiStateChangeReceiver(SslVpnService service) {
        this.service = service;
    }

    WifiStateChangeReceiver(SslVpnService service, byte b) {
        this(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // The network info comes from the broadcast extra, not from a fresh query of the
            // system.
            final Parcelable networkinfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != networkinfo) {
                final NetworkInfo info = (NetworkInfo) networkinfo;

                if (NetworkInfo.State.CONNECTED == info.getState()) {
                    // WIFI连接成功
                    this.service.reconnectAttempts |= (1 << 0);

                    IesLogger.log("Wifi is connected. iNetState=" + this.service.reconnectAttempts);

                    // WIFI重新连接时通知重连
                    this.service.reloginWhenNetConnected();
                } else {
                    // WIFI连接失败
                    this.service.reconnectAttempts &= ~(1 << 0);
                    // For example, with only Wi-Fi up (1), a drop gives 0. Then, if the state is
                    // DISCONNECTED, the service is alive and the last event was over 30 s ago,
                    // event 7 is posted. States such as DISCONNECTING clear the bit without
                    // posting.
                    IesLogger.log("Wifi is unconnected. iNetState=" + this.service.reconnectAttempts);
                    IesLogger.log("networkinfo.getState()=" + info.getState());

                    // 从wifi网络变成网络不可用时需要通知
                    if (this.service.reconnectAttempts == 0) {
                        if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                            if (SslVpnOperate.getCurrentOperate().isSvpnServiceAlive(context)) {
                                // An event within 30000 ms of the last one from either receiver is
                                // dropped.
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
            } else {
                IesLogger.log("NetWorkChangeBroadcastReceiver.onReceive() parceLableExtra is null");
            }
        }
    }
}
