/*
 * Handles the reset-config broadcast sent to this app's package by calling the service's
 * resetConfig, with stopping set to true around the call; ReloginThread waits on that flag for up
 * to 5 s. The broadcast is ignored while a reset is already running or a reconnect is in progress.
 * This class overrides onReceive without calling super, so the parent's stop-server handling does
 * not run here.
 */
package com.dravaria.sslvpn;

import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * Title: 接收重置配置的广播
 * </p>
 * 
 */
final class ResetConfigReceiver extends StopServerReceiver {

    /** SslVpnService */
    private SslVpnService service;

    ResetConfigReceiver(SslVpnService service) {
        // The '\0' argument only picks the parent's char constructor.
        super(service, '\0');
        this.service = service;
    }

    /*
     * 重置server的配置
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (this.service.stopping) {
            return;
        }

        if (SslVpnOperate.getCurrentOperate().getIfReconnecting()) {
            return;
        }

        if ("com.inode.ies.vpnservice.action.RESET_CONFIG".equals(intent.getAction())
                && this.service.getPackageName().equals(intent.getPackage())) {
            final boolean onFailedList = intent.getBooleanExtra("isOnfailedList", false);
            // The flag is set before the reset and cleared after it, so a second broadcast during
            // resetConfig returns at the check above.
            this.service.stopping = true;

            this.service.resetConfig(context, onFailedList);

            this.service.stopping = false;
        }
    }

}
