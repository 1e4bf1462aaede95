/*
 * Reads packets from the tunnel descriptor and gives each a 4-byte header, which holds type 1, a
 * zero reserve byte and the length from shortToBytes. It then sends header and payload through the
 * service's sendPacket. Before the loop, it sets bit 0 of the service's readyFlags. requestStop
 * sets a volatile flag that the loop checks each pass, and it also interrupts the thread. An
 * IOException while not stopping triggers reloginWhenTunnelBroken and ends the thread; any other
 * exception except a timeout also ends it.
 */
package com.dravaria.sslvpn;

import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * <p>
 * Title: 读取设备数据写入到服务器
 * </p>
 * 
 */
final class VirtualToRealThread extends Thread {

    /** SslVpnService*/
    private SslVpnService service;

    /** FileInputStream **/
    private FileInputStream inputStream = null;
    /** 停止线程 */
    private volatile boolean stopRequested = false;

    private VirtualToRealThread(SslVpnService service) {
        this.service = service;
    }

    VirtualToRealThread(SslVpnService service, byte b) {
        this(service);
    }

    public final void requestStop() {
        this.stopRequested = true;

        IesLogger.log("VirtualToRealThread interupt start");
        interrupt();
        IesLogger.log("VirtualToRealThread  interupt end");
    }

    @Override
    public void run() {
        IesLogger.log("VirtualToRealThread is started");

        this.inputStream = new FileInputStream(this.service.tunnelFd.getFileDescriptor());

        byte[] fileBuffer = new byte[65535]; // 0xffff
        byte[] buf = new byte[4 + 65535];

        byte iTMsgId = 1;
        byte[] inode_cmd = { iTMsgId };
        byte outer_reserve = 1;
        // The array has length outer_reserve, which is 1, so the reserve byte is 0.
        byte[] inner_reserve = new byte[outer_reserve];

        this.service.readyFlags |= (1 << 0);
        while (!stopRequested) {
            try {
                int iLen = this.inputStream.read(fileBuffer);

                if (stopRequested) {
                    IesLogger.log("after read.===");
                }

                if (iLen > 0) {
                    if (iLen > 65535) {
                        IesLogger.log("S.VirtualToRealThread: Read buffer over flow. Length=" + iLen);
                    } else {
                        // 构造socket传送对象包头
                        System.arraycopy(inode_cmd, 0, buf, 0, inode_cmd.length);
                        System.arraycopy(inner_reserve, 0, buf, inode_cmd.length, inner_reserve.length);
                        // The length field holds the payload size only. A 60-byte packet gets
                        // length 60, and 64 bytes are sent.
                        final byte[] buf_length = NetworkUtil.shortToBytes((short) iLen);
                        System.arraycopy(buf_length, 0, buf, inode_cmd.length + inner_reserve.length,
                                buf_length.length);
                        // 构造socket传送对象包体
                        System.arraycopy(fileBuffer, 0, buf, 4, iLen);

                        this.service.sendPacket(buf, 4 + iLen);
                    }
                }
            } catch (java.net.SocketTimeoutException exception) {
                // A timeout is logged and the loop reads again.
                IesLogger.logException(exception);
            } catch (IOException exception) {
                IesLogger.logException(exception);

                // 判断是软件的主动断开
                if (!stopRequested) {
                    // 重新建立ssl隧道并重新登录
                    this.service.reloginWhenTunnelBroken();
                    // Only one relogin is requested, and then this thread exits. An IOException
                    // after requestStop just loops back and ends on the flag check.
                    break;
                }
            } catch (Exception exception) {
                // Virtual tunnel may be closed.
                IesLogger.logException(exception);
                // Any other failure ends the thread without asking for a relogin.
                break;
            }
        }

        IesLogger.log("VirtualToRealThread is stopped");
    }

}
