/*
 * Listens for the stop-server broadcast and calls the service's stopTunnel(false) when the
 * intent's action matches and its package is this service's own. All other intents are ignored.
 * The byte and char constructors only differ so callers can pick one; ResetConfigReceiver uses the
 * char one.
 */
package com.dravaria.sslvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * Title: 接收关闭服务广播
 * </p>
 * 
 */
class StopServerReceiver extends BroadcastReceiver {

    /** SslVpnService*/
    private SslVpnService service;

    private StopServerReceiver(SslVpnService service) {
        this.service = service;
    }

    StopServerReceiver(SslVpnService service, byte b) {
        this(service);
    }

    StopServerReceiver(SslVpnService service, char c) {
        this(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no package set returns null from getPackage, so it does not match.
        if ("com.inode.ies.vpnservice.action.STOP_SERVER".equals(intent.getAction())
                && this.service.getPackageName().equals(intent.getPackage())) {
            this.service.stopTunnel(false);

            return;
        }
    }

}
