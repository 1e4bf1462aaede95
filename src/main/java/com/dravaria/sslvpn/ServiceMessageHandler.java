/*
 * Passes each message's what code to SslVpnOperate's onServiceEvent. The codes posted in these
 * files are 4, 6 and 7. The service argument is ignored.
 */
package com.dravaria.sslvpn;

import android.os.Handler;
import android.os.Message;

/**
 * <p>
 * Title: vpn后台服务的消息处理支持类
 * </p>
 * 
 */
final class ServiceMessageHandler extends Handler {

    ServiceMessageHandler(SslVpnService service) {
    }

    @Override
    public void handleMessage(Message msg) {
        SslVpnOperate.getCurrentOperate().onServiceEvent(msg.what);

        int what = msg.what;
    }
};
