/*
 * Keeps the tunnel alive by sending a 4-byte packet through the service's sendPacket over and over
 * until requestStop is called. When the service's keepAliveTime is 0, the packet goes out about
 * once a second. Otherwise the thread waits in one-second sleeps until keepAliveTime seconds have
 * passed since the last send. A failed send is logged and the loop continues.
 */
package com.dravaria.sslvpn;

import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;

/**
 * <p>
 * Title: 输出空包的线程,用于保持连接在线
 * </p>
 * 
 */
final class OnlineCheckThread extends Thread {

    /** SslVpnService */
    private SslVpnService service;
    /** 结束线程 */
    private volatile boolean stopRequested;

    private OnlineCheckThread(SslVpnService service) {
        this.service = service;
    }

    OnlineCheckThread(SslVpnService service, byte b) {
        this(service);
    }

    public final void requestStop() {
        this.stopRequested = true;
    }

    @Override
    public void run() {
        IesLogger.log("OnlineCheckThread is started");

        /** 发送查询刷新会话的包 **/
        byte iTMsgId3 = 2;
        final byte[] inode_cmd3 = { iTMsgId3 };
        byte outer_reserve3 = 1;
        final byte[] inner_reserve3 = { outer_reserve3 };
        short check_value3 = (short) 0;
        final byte[] check_value3_inode = NetworkUtil.shortToBytes(check_value3);

        // The layout is type 2, then a reserve byte of 1, then the zero length field from
        // shortToBytes. The copy offsets fill exactly four bytes only if shortToBytes returns two
        // bytes.
        final byte[] buf3 = new byte[4];
        System.arraycopy(inode_cmd3, 0, buf3, 0, inode_cmd3.length);
        System.arraycopy(inner_reserve3, 0, buf3, inode_cmd3.length, inner_reserve3.length);
        System.arraycopy(check_value3_inode, 0, buf3, inode_cmd3.length + inner_reserve3.length,
                check_value3_inode.length);

        long timeStart3 = System.currentTimeMillis();
        long timeNow3 = System.currentTimeMillis();
        while (true) {
            try {
                this.service.sendPacket(buf3, buf3.length);
            } catch (Exception e3) {
                IesLogger.logException(e3);
            }

            // 判断keepalivetime如果为0，说明服务端不需要定时保活
            if (this.service.keepAliveTime == 0) {
                try {
                    this.sleep(1000);
                } catch (InterruptedException e) {
                }
            } else {
                // 确保每隔keepalivetime秒保活
                while (!stopRequested) {
                    // With keepAliveTime 30, this sleeps about thirty times before breaking out to
                    // send again. A stop request ends the wait after the current sleep.
                    if ((timeNow3 - timeStart3) < this.service.keepAliveTime * 1000) {
                        try {
                            this.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        break;
                    }
                    timeNow3 = System.currentTimeMillis();
                }

                // Both marks restart after each wait, so the next interval is measured from this
                // send.
                timeNow3 = timeStart3 = System.currentTimeMillis();
            }

            // In the keepAliveTime-0 path, this is the only stop check, so stopping can take one
            // send plus one sleep.
            if (stopRequested) {
                break;
            }
        }
        IesLogger.log("OnlineCheckThread is stopped");
    }
}
