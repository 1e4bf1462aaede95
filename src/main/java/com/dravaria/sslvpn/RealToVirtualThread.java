package com.dravaria.sslvpn;

import com.dravaria.IESSDK;
import com.dravaria.IesLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * <p>
 * Title: 读取服务器数据写入到设备的线程
 * </p>
 * 
 */
final class RealToVirtualThread extends Thread {

    /** SslVpnService */
    private SslVpnService service;

    /** 停止线程 * */
    private volatile boolean stopRequested;
    /** Vpn是否不在线 */
    boolean vpnNotOnline;
    /** Eof任务 */
    private Thread readerThread;

    private RealToVirtualThread(SslVpnService service) {
        this.service = service;
    }

    RealToVirtualThread(SslVpnService service, byte b) {
        this(service);
    }

    public final void requestStop() {
        this.stopRequested = true;
    }

    @Override
    public void run() {
        this.vpnNotOnline = false;
        IesLogger.log("RealToVirtualThread is started");

        // The tunnel device receives the payloads that come in from the socket.
        final FileOutputStream outs = new FileOutputStream(this.service.tunnelFd.getFileDescriptor());
        byte[] buf2 = new byte[65535];

        InputStream ins = null;
        try {
            ins = this.service.tunnelSocket.getInputStream();
        } catch (Exception e) {
            IesLogger.logException(e);
        }

        if (ins != null) {
            // Bit 1 of readyFlags marks the reader as ready; VirtualToRealThread sets bit 0.
            this.service.readyFlags |= (1 << 1);
            while (true) {
                if (stopRequested) {
                    break;
                }

                try {
                    int iLen = readFrame(ins, buf2);
                    if (iLen > 0) {
                        // A frame shorter than 4 bytes has no full header and is dropped.
                        if (iLen > 65535 || iLen < 4) {
                            if (iLen < 4) {
                                IesLogger.log("S.RealToVirtualThread: Read buffer length is less than four. Length="
                                        + iLen);
                            } else {
                                IesLogger.log("S.RealToVirtualThread: Read buffer over flow. Length=" + iLen);
                            }
                        } else {
                            // Bytes 0-3 of the frame are the header and the payload follows.
                            // Type 2 is keepalive traffic and is not written to the device.
                            int iTMsgId = buf2[0];
                            // 非空包时候
                            if (iTMsgId != 2) {
                                outs.write(buf2, 4, iLen - 4);
                            }
                        }
                    } else if (-1 == iLen) {
                        // if read to eof
                        if ((readerThread == null) || !readerThread.isAlive()) {
                            readerThread = new Thread(new RealToVirtualEofTask(this));
                            readerThread.start();
                        }
                        readerThread.join();

                        // check if the thread should be closed.
                        if (vpnNotOnline && !stopRequested) {
                            IesLogger.log("S.RealToVirtualThread: Read length is -1 and VPN is not online.");

                            // When the VPN is offline, policy decides between relogin and closing
                            // the tunnel. Either way, this thread ends.
                            if (SslVpnOperate.getCurrentOperate().isReloginEnabled()) {
                                IesLogger.log("policy allow Relogin");
                                this.service.reloginWhenTunnelBroken();
                            } else {
                                SslVpnOperate.getCurrentOperate().closeSvpnTunel(IESSDK.getContext());
                                IesLogger.log("policy disallow Relogin");
                            }

                            break;
                        }

                        // The stream stays at eof, so the tunnel is broken even while the VPN is online.
                        if (!stopRequested) {
                            this.service.reloginWhenTunnelBroken();
                        }
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    // 读超时后继续读取
                } catch (IOException e) {
                    IesLogger.logException(e);
                    // During a requested stop the error is expected. continue goes back to the
                    // stopRequested check, which ends the loop.
                    if (stopRequested) {
                        continue;
                    }

                    this.service.reloginWhenTunnelBroken();
                    break;
                } catch (Exception e) {
                    IesLogger.logException(e);
                    break;
                }
            }
        } else {
            IesLogger.log("RealToVirtualThread sslsocket reader == null");
        }

        // The streams are closed on every exit path, including when the socket stream was never
        // obtained.
        try {
            outs.close();
        } catch (Exception e) {
            IesLogger.logException(e);
        }

        if (ins != null) {
            try {
                ins.close();
            } catch (Exception e) {
                IesLogger.logException(e);
            }
        }

        IesLogger.log("RealToVirtualThread is stopped");

        return;
    }

    /**
     * Reads one frame from the stream into buf, however the reads split or join frames: the 4-byte
     * header, then the payload, whose length is header bytes 2-3. Returns the frame's length, or -1
     * at eof.
     */
    private static int readFrame(InputStream ins, byte[] buf) throws IOException {
        int frameLength = 4;
        int done = 0;
        while (done < frameLength) {
            int n = ins.read(buf, done, frameLength - done);
            if (n == -1) {
                return -1;
            }
            done += n;
            if (frameLength == 4 && done == 4) {
                frameLength = 4 + (((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF));
            }
        }
        return done;
    }
}
