/*
 * When the screen turns on, asks the service to relogin if at least one network bit is set in
 * reconnectAttempts. The Wi-Fi receiver sets bit 0 and the mobile receiver sets bit 1.
 */
package com.dravaria.sslvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravaria.IesLogger;

/**
 * <p>
 * Title: 接收打开屏幕事件
 * </p>
 * 
 */
final class ScreenOnReceiver extends BroadcastReceiver {
    /** SslVpnService */
    private SslVpnService service;

    private ScreenOnReceiver(SslVpnService service) {
        this.service = service;
    }

    ScreenOnReceiver(SslVpnService service, byte b) {
        this(service);
    }

    /*
     * 接收屏幕点亮广播，有可用网络时重连
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // With no network bit set (0), there is nothing to reconnect over.
            if (this.service.reconnectAttempts == 0)
                return;

            IesLogger.log("Screen is set on.begin to reconnect.");

            this.service.reloginWhenNetConnected();
            return;
        }

    }
}
