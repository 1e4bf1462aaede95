/*
 * Runs an Android VPN service that tunnels traffic over one SSL socket to the server named by
 * SslVpnHelper. connectTunnel closes any old socket and interface, sends a NET_EXTEND request, and
 * parses the "KEY: value" lines of the reply. It then builds the virtual interface, saves the
 * settings through SslVpnHelper, and starts three worker threads that share tunnelSocket, tunnelFd
 * and readyFlags. Results go to eventHandler as message codes: 0 for a first connect, 8 for a
 * reconnect, 3 or 1 for failures. resetConfig rebuilds only the interface from the saved settings,
 * and the relogin methods start or reuse a ReloginThread.
 */
package com.dravaria.sslvpn;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.dravaria.IESException;
import com.dravaria.IesLogger;
import com.dravaria.net.SingletonSslSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocket;

public class SslVpnService extends VpnService implements Runnable {
    /**
     * Shared with the worker threads; replaced on each connectTunnel and set to null when closed.
     */
    SSLSocket tunnelSocket;
    /**
     * Virtual interface descriptor returned by Builder.establish; closed and replaced by
     * connectTunnel and resetConfig.
     */
    ParcelFileDescriptor tunnelFd;
    private Thread vpnThread = null;
    OnlineCheckThread readerThread = null;
    private String serverHost = null;
    private int serverPort = 0;
    /**
     * Cleared to 0 before each connect; connectTunnel then waits for its low two bits (value 3) to
     * be set.
     */
    int readyFlags = 0;
    VirtualToRealThread writerThread = null;
    RealToVirtualThread keepAliveThread = null;
    /**
     * Taken from the KEEPALIVETIME line of the handshake reply; left unchanged if that value is
     * not a number.
     */
    int keepAliveTime = 0;
    private StopServerReceiver stopReceiver = new StopServerReceiver(this, (byte) 0);
    private WifiStateChangeReceiver wifiReceiver = new WifiStateChangeReceiver(this, (byte) 0);
    private MobileNetChangeReceiver connectivityReceiver = new MobileNetChangeReceiver(this, (byte) 0);
    private ScreenOnReceiver screenReceiver = new ScreenOnReceiver(this, (byte) 0);
    private StopServerReceiver resetReceiver = new ResetConfigReceiver(this);

    ReloginThread reloginThread = null;
    int reconnectAttempts = 0;
    /**
     * Set when a relogin starts after a broken tunnel and cleared after a successful connect;
     * reloginWhenNetConnected acts only while it is true.
     */
    boolean hasRelogin = false;
    long lastEventTime = 0;
    boolean stopping = false;

    /**
     * Every outcome of connectTunnel is reported here by message.what.
     */
    Handler eventHandler = new ServiceMessageHandler(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IesLogger.info("S.onStartCommand");
        serverHost = SslVpnHelper.getServerHost();
        // With no server host configured, no connection thread is started, yet the service still
        // asks to be restarted.
        if (serverHost == null || serverHost.isEmpty()) {
            return START_STICKY;
        }
        serverPort = SslVpnHelper.getServerPort();
        // Each start command spawns a fresh thread running connectTunnel(false), so the connect
        // runs off the main thread.
        vpnThread = new Thread(this);
        vpnThread.start();
        return START_STICKY;
    }

    @Override
    public void run() {
        connectTunnel(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IesLogger.info("S service ondestroy");
        unregisterReceiver(stopReceiver);
        unregisterReceiver(resetReceiver);
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(screenReceiver);
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        IesLogger.info("S service onrevoke.");
        // When the user or system revokes VPN permission, the tunnel is torn down with no
        // reconnect.
        stopTunnel(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IesLogger.info("S.onCreate()");
        IntentFilter stopServerFilter = new IntentFilter();
        // Receivers are registered here and unregistered in onDestroy, so they last as long as the
        // service.
        stopServerFilter.addAction("com.inode.ies.vpnservice.action.STOP_SERVER");
        registerReceiver(stopReceiver, stopServerFilter);

        IntentFilter resetConfigFilter = new IntentFilter();
        resetConfigFilter.addAction("com.inode.ies.vpnservice.action.RESET_CONFIG");
        registerReceiver(resetReceiver, resetConfigFilter);

        // wifi change
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");

        registerReceiver(wifiReceiver, wifiFilter);
        // network change
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, networkFilter);
        // screen change
        IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        registerReceiver(screenReceiver, screenFilter );
    }

    /**
     * Returns false, without throwing, when there is no socket, len is 0, or the write fails; an
     * IOException from getOutputStream still propagates.
     */
    final boolean sendPacket(byte[] data, int len) throws IOException {
        if (tunnelSocket == null)
            return false;
        final OutputStream sslsocketOut = tunnelSocket.getOutputStream();
        if (sslsocketOut == null)
            return false;
        if (len == 0) {
            return false;
        }

        try {
            sslsocketOut.write(data, 0, len);
            // Flushing right away sends each packet at once instead of waiting for buffering.
            sslsocketOut.flush();
        } catch (IOException e1) {
            IesLogger.error(e1);
            return false;
        }
        return true;
    }

    private String performHandshake() throws Exception {
        final StringBuilder request = new StringBuilder();
        // 拼接发送请求报文
        request.append("NET_EXTEND").append(" / HTTP/1.1").append("\r\n");
        request.append("Host: ").append(serverHost).append("\r\n");
        request.append("User-Agent: SSLVPN-Client/7.0").append("\r\n");
        request.append("Cookie:").append(SslVpnHelper.getSessionCookie()).append("\r\n\r\n");
        IesLogger.debug(request.toString());
        sendPacket(request.toString().getBytes(),
                request.toString().getBytes().length);
        final byte[] tempByte = new byte[1500];
        int len = 0;

        // 接收报文
        InputStream sslsocketIn = tunnelSocket.getInputStream();
        if (sslsocketIn == null) {
            IesLogger.info("handshake sslsocket reader is null");
            throw new IESException(1);
        }
        try {
            // Only one read of up to 1500 bytes is made, so only what arrives in that read is
            // parsed. A read that fails, including the 15 s socket timeout, counts as 0 bytes.
            len = sslsocketIn.read(tempByte);
        } catch (Exception e) {
            IesLogger.error(e);
            len = 0;
        }
        if (len <= 0) {
            // 连接已经关闭说明连接不正常
            IesLogger.debug("handshake response is null.");
            throw new IESException(1);
        } else {
            byte[] tempBuffer = new byte[len];
            System.arraycopy(tempByte, 0, tempBuffer, 0, len);
            IesLogger.debug(new String(tempBuffer));
            // A status line "HTTP/1.1 200 ..." has its code at bytes 9 to 11, so at least 12 bytes
            // are needed to read it.
            if (tempBuffer.length < 12) {
                throw new IESException(4012);
            }
            String retcode = new String(tempBuffer, 9, 3);
            if (!"200".equals(retcode)) {
                IesLogger.debug("handshake failed.code = " + retcode);
                // A non-200 code raises error 1, which connectTunnel reports as message 3 on a
                // first connect.
                throw new IESException(1);
            }
            IesLogger.debug("handshake success");

            return new String(tempBuffer);
        }
    }

    final void stopTunnel(boolean isReconnect) {
        IesLogger.info("S.stopSvpnConnection start");
        // The logout runs on its own thread, so this returns at once and the caller must not
        // assume the tunnel is already down.
        new Thread(new LogoutTask(this, isReconnect)).start();
    }

    void reloginWhenTunnelBroken() {
        if (SslVpnOperate.getCurrentOperate().canRelogin()) {
            IesLogger.info("Begin relogin when tunnel broken.");
            // Set even when a relogin thread is already alive, so a later network-connected
            // broadcast can still act.
            hasRelogin = true;
            // At most one relogin thread is started here; a live one is left to carry on.
            if (reloginThread != null && reloginThread.isAlive()) {
                if (reloginThread != null && reloginThread.isAlive()) {
                    IesLogger.info("reloginWhenTunnelBroken(): There is a relogin thread(id="
                            + reloginThread.getId() + ") now.");
                }
            } else {
                reloginThread = new ReloginThread(this, (byte) 0);
                reloginThread.start();
                IesLogger.info("reloginWhenTunnelBroken(): relogin thread started.");
                IesLogger.info("reloginWhenTunnelBroken():New relogin thread(id="
                        + reloginThread.getId() + ") will start.");
            }
        }
    }

    /**
     * Acts only after reloginWhenTunnelBroken has set hasRelogin. A live thread still retrying is
     * reset so it retries at once. A thread that is done but not yet ended is waited for by a
     * RestartReloginThreadTask, which then starts a new one. Otherwise a new thread is started.
     */
    void reloginWhenNetConnected() {
        IesLogger.info("[reloginWhenNetConnected]get ifcanRelogin: "
                + SslVpnOperate.getCurrentOperate().canRelogin()
                + ", and bHasRelogin: " + hasRelogin);
        // Does nothing unless a relogin is pending from a broken tunnel.
        if (SslVpnOperate.getCurrentOperate().canRelogin() && hasRelogin) {
            IesLogger.info("Begin relogin when receive network connected broadcast.");
            if (reloginThread != null && reloginThread.isAlive()) {
                if (!reloginThread.isDone()) {
                    reloginThread.requestReset();
                    IesLogger.info("Relogin will be started immediately in thread(id="
                            + reloginThread.getId() + ").");
                    return;
                }
                new Thread(new RestartReloginThreadTask(this)).start();
                return;
            }
            reloginThread = new ReloginThread(this, (byte) 0);
            reloginThread.start();
            IesLogger.info("reloginWhenNetConnected(): new relogin thread(id="
                    + reloginThread.getId() + ") will start.");
        }
    }

    /**
     * Returns true only for a successful reconnect; a first connect returns false on success too,
     * and reports its outcome through eventHandler instead. On a reconnect, failures only return
     * false and send no message.
     */
    final boolean connectTunnel(boolean isReconnect) {
        try {
            readyFlags = 0;

            // Stops are only requested, not awaited, before the socket and descriptor those
            // threads use are closed below.
            if (readerThread != null) {
                readerThread.requestStop();
            }
            if (writerThread != null) {
                writerThread.requestStop();
            }
            if (keepAliveThread != null) {
                keepAliveThread.requestStop();
            }

            try {
                if (tunnelSocket != null) {
                    tunnelSocket.close();
                    tunnelSocket = null;
                }
            } catch (Exception e) {
                IesLogger.error(e);
            }

            try {
                if (tunnelFd != null) {
                    tunnelFd.close();
                    tunnelFd = null;
                }
            } catch (Exception e) {
                IesLogger.error(e);
            }

            // Creates the new socket only after the old socket and interface are closed, so at
            // most one tunnel is held at a time.
            tunnelSocket = (SSLSocket) SingletonSslSocketFactory.getInstance()
                    .createSocket(serverHost, serverPort);

            if (tunnelSocket == null) {
                IesLogger
                        .info("Create ssl socket failed in inode vpn service");
                if (!isReconnect) {
                    // 服务关闭
                    Message message = eventHandler.obtainMessage();
                    message.what = 1;
                    eventHandler.sendMessage(message);
                    stopTunnel(false);
                }
                return false;
            }

            // Reads block for at most 15 s, which bounds the handshake wait.
            tunnelSocket.setSoTimeout(15000);
            tunnelSocket.setTcpNoDelay(true);

            // protect keeps this socket's own traffic out of the VPN; otherwise, once routes cover
            // the server, tunnel packets would loop back into the tunnel.
            if (!protect(tunnelSocket)) {
                IesLogger
                        .info("Cannot protect the tunnel in inode vpn service");
                if (!isReconnect) {
                    // 服务中断
                    Message message = eventHandler.obtainMessage();
                    message.what = 1;
                    eventHandler.sendMessage(message);
                    stopTunnel(false);
                }
                return false;
            }
            String response = performHandshake();

            if (TextUtils.isEmpty(response)) {
                throw new IESException(4012);
            }

            try {
                if (tunnelFd != null) {
                    tunnelFd.close();
                    tunnelFd = null;
                }
            } catch (Exception e) {
                IesLogger.error(e);
            }

            String virtual_address = null;
            String all_routes = null;
            String all_dns = null;
            Integer prefix_length = Integer.valueOf(0);// 默认的掩码是0
            boolean is_all = false;

            // Each reply line is matched by the first key it contains in the order below, so a
            // line is never handled twice.
            String[] parm = response.split("\n");
            if (parm == null) {
                throw new IESException(4012);
            }

            for (int i = 0; i < parm.length; i++) {
                String temp = parm[i].trim();
                if (temp == null) {
                    continue;
                }
                if (temp.contains("IPADDRESS")) {
                    int indexOfMh = temp.indexOf(":");
                    if (temp.length() < indexOfMh + 2) {
                        continue;
                    }
                    virtual_address = temp.substring(indexOfMh + 2);

                    SslVpnHelper.cacheVirtualAddress(virtual_address);
                } else if (temp
                        .contains("SUBNETMASK")) {
                    int indexOfMh = temp.indexOf(":");
                    if (temp.length() < indexOfMh + 2) {
                        continue;
                    }

                    try {
                        prefix_length = Integer.valueOf(temp
                                .substring(indexOfMh + 2));
                        // 由前缀长度计算点分十进制掩码
                        int fullBytes = prefix_length / 8;
                        int restBits = prefix_length % 8;
                        int partialByte = 0;
                        for (int bit = 8; bit > 8 - restBits; bit--) {
                            partialByte += (int) Math.pow(2.0, bit - 1);
                        }
                        String ipMask;
                        if (fullBytes == 0) {
                            ipMask = partialByte + ".0.0.0";
                        } else if (fullBytes == 1) {
                            ipMask = "255." + partialByte + ".0.0";
                        } else if (fullBytes == 2) {
                            ipMask = "255.255." + partialByte + ".0";
                        } else if (fullBytes == 3) {
                            ipMask = "255.255.255." + partialByte;
                        } else if (fullBytes == 4) {
                            ipMask = "255.255.255.255";
                        } else {
                            // A prefix above 32 has fullBytes over 4 and saves a null mask.
                            ipMask = null;
                        }
                        IesLogger
                                .info("sslvpn configure ipMask: " + ipMask);

                        SslVpnHelper.saveIpMask(ipMask);

                    } catch (NumberFormatException e) {
                        IesLogger.error(e);
                    }
                } else if (temp.contains("ROUTES")) {
                    String[] value = temp.split(":");
                    if (value != null && value.length == 2) {
                        String key = value[0].trim();
                        if (key.equals("ROUTES")) {
                            all_routes = value[1].trim();
                        }
                    }
                } else if (temp.contains("DNS")) {
                    int indexOfMh = temp.indexOf(":");
                    if (temp.length() < indexOfMh + 2) {
                        continue;
                    }
                    all_dns = temp.substring(indexOfMh + 2);

                    SslVpnHelper.cacheDnsServers(all_dns);

                } else if (temp
                        .contains("RESTRICT")) {
                    int indexOfMh = temp.indexOf(":");
                    if (temp.length() < indexOfMh + 2) {
                        continue;
                    }
                    is_all = !"0".equals(temp.substring(indexOfMh + 2));
                } else if (temp
                        .contains("KEEPALIVETIME")) {
                    int indexOfMh = temp.indexOf(":");
                    if (temp.length() < indexOfMh + 2) {
                        continue;
                    }
                    try {
                        keepAliveTime = Integer.valueOf(temp.substring(indexOfMh + 2)).intValue();
                    } catch (NumberFormatException e) {
                        IesLogger.error(e);
                    }

                } else if (temp.contains("GATEWAY")) {
                    int indexOfMh = temp.indexOf(":");
                    if (temp.length() < indexOfMh + 2) {
                        continue;
                    }
                    String gateway = temp.substring(indexOfMh + 2);
                    SslVpnHelper.saveGateway(gateway);
                    IesLogger.info("sslvpn configure gateway: " + gateway);
                }

            }

            Builder builder = new Builder();
            builder.setSession("SSL VPN");
            // MTU 1400 and blocking reads apply equally in resetConfig, so both build the same
            // kind of interface.
            builder.setMtu(1400);
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setBlocking(true);
            }

            // The virtual address is required; without it the connect fails with 4012. The prefix
            // stays 0 if no SUBNETMASK line came.
            if (TextUtils.isEmpty(virtual_address)) {
                IesLogger.info("Virtual card address is empty");
                throw new IESException(4012);
            }
            IesLogger.info("sslvpn configure client ip:" + virtual_address);
            builder.addAddress(virtual_address, prefix_length.intValue());

            if (!TextUtils.isEmpty(all_dns)) {
                // DNS servers are separated by semicolons, and each one is added as given.
                String[] dns_addresses = all_dns.split(";");
                if (dns_addresses != null) {
                    for (int i = 0; i < dns_addresses.length; i++) {
                        IesLogger.info("sslvpn configure dns: "
                                + dns_addresses[i]);
                        builder.addDnsServer(dns_addresses[i]);
                    }
                }
            }

            String routingIp = "";

            Map<String, Integer> routes = new HashMap<String, Integer>();
            if (is_all) {
                routes.put("0.0.0.0", 0);
                IesLogger.info("sslvpn route all ip");
            } else {
                // Without full routing, a missing ROUTES value fails the connect with 4012.
                if (TextUtils.isEmpty(all_routes)) {
                    IesLogger.info("Virtual card route information is empty");
                    throw new IESException(4012);
                }
                String[] routesArray = all_routes.split(";");
                if (routesArray != null) {
                    for (int i = 0; i < routesArray.length; i++) {
                        if (!TextUtils.isEmpty(routesArray[i])) {
                            String[] routeInfo = routesArray[i].split("/");
                            if (routeInfo != null && routeInfo.length == 2
                                    && !TextUtils.isEmpty(routeInfo[0])) {
                                IesLogger
                                        .info("sslvpn configure routes: "
                                                + routeInfo[0] + " "
                                                + routeInfo[1]);
                                // A prefix that is not a number throws NumberFormatException to
                                // the outer catch, reported as message 1. A repeated network keeps
                                // the last prefix.
                                routes.put(routeInfo[0],
                                        Integer.valueOf(routeInfo[1]));
                            }
                        }
                    }
                }
            }
            for (String key : routes.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                builder.addRoute(key, routes.get(key).intValue());
                // Ends as the last key in HashMap iteration order, which does not follow the order
                // in the reply.
                routingIp = key;
            }

            if (Build.VERSION.SDK_INT >= 21) {
                Set<String> allowedApps = SslVpnOperate.getCurrentOperate()
                        .getAllowedApps();
                if (allowedApps != null && !allowedApps.isEmpty()) {
                    boolean isRestrictAll = SslVpnHelper.isAllowedAppsMode();
                    // In allow mode the service's own package is added to the set before it is
                    // applied and saved.
                    if (isRestrictAll && !allowedApps.contains(getPackageName())) {
                        allowedApps.add(getPackageName());
                    }
                    
    				// Builder errors on bad package names are caught so the interface is still
    				// established, possibly with no app filter.
    				try{
    					for (String app : allowedApps) {
        					if (isRestrictAll) {
        						builder.addAllowedApplication(app);
        					} else {
        						builder.addDisallowedApplication(app);
        					}
        				}
    					
    					if (isRestrictAll) {
        					SslVpnHelper.saveAllowedApps(allowedApps);
        				} else {
        					SslVpnHelper.saveDisallowedApps(allowedApps);
        				}
    					
    				}catch(Exception e) {
    					//防止builder抛异常
    					IesLogger.error(e);
    				}
                }
            }

            tunnelFd = builder.establish();

            // These saved values are what resetConfig later rebuilds the interface from.
            SslVpnHelper.saveRouteAll(is_all);
            SslVpnHelper
                    .saveVirtualAddress(virtual_address == null ? "" : virtual_address);
            SslVpnHelper.savePrefixLength(prefix_length.intValue());
            SslVpnHelper.saveRoutes(all_routes == null ? "" : all_routes);
            SslVpnHelper.saveDnsServers(all_dns == null ? "" : all_dns);
            SslVpnHelper.saveRoutingIp(routingIp);

            // Workers start only after tunnelFd and tunnelSocket are both set, since they use
            // them.
            readerThread = new OnlineCheckThread(this, (byte) 0);
            readerThread.start();
            writerThread = new VirtualToRealThread(this, (byte) 0);
            writerThread.start();
            keepAliveThread = new RealToVirtualThread(this, (byte) 0);
            keepAliveThread.start();

            // 最多等待5秒，直到两个就绪标志位都被置位
            long startTime = System.currentTimeMillis();
            long curTime = System.currentTimeMillis();
            // Polls every 200 ms for at most 5 s; after the time runs out it carries on and
            // reports success even if the bits are unset.
            while ((readyFlags & 3) != 3
                    && (curTime - startTime) < 5000) {
                Thread.sleep(200);
                curTime = System.currentTimeMillis();
            }

            if (isReconnect) {
                // 重连成功
                Message message = eventHandler.obtainMessage();
                message.what = 8;
                eventHandler.sendMessage(message);
            } else {
                Message message = eventHandler.obtainMessage();
                message.what = 0;
                eventHandler.sendMessage(message);
            }
            // A successful connect allows later relogins and clears the pending flag that
            // reloginWhenNetConnected checks.
            SslVpnOperate.getCurrentOperate().setCanRelogin(true);
            hasRelogin = false;
            return isReconnect;
        } catch (IESException e) {
            IesLogger.error(e);
            if (!isReconnect) {
                // Error 1 (connection closed, non-200 or bad handshake stream) maps to message 3;
                // any other code, such as 4012 for a bad reply, maps to message 1.
                if (e.getErrorCode() == 1) {
                    Message message = eventHandler.obtainMessage();
                    message.what = 3;
                    eventHandler.sendMessage(message);
                } else {
                    Message message = eventHandler.obtainMessage();
                    message.what = 1;
                    eventHandler.sendMessage(message);
                }
                stopTunnel(false);
            }
        } catch (Exception e) {
            IesLogger.error(e);
            if (!isReconnect) {
                // 服务中断
                Message message = eventHandler.obtainMessage();
                message.what = 1;
                eventHandler.sendMessage(message);
                stopTunnel(false);
            }
        }

        return false;
    }

    /**
     * 使用已保存的配置重新建立虚拟网卡
     */
    void resetConfig(Context context, boolean isReset) {
        // Leaves the SSL socket open and replaces only the interface and the three worker threads.
        // Any failure is just logged, possibly leaving no interface or workers.
        try {
            if (readerThread != null) {
                readerThread.requestStop();
            }
            if (writerThread != null) {
                writerThread.requestStop();
            }
            if (keepAliveThread != null) {
                keepAliveThread.requestStop();
            }
            if (tunnelFd != null) {
                try {
                    tunnelFd.close();
                    tunnelFd = null;
                } catch (Exception e) {
                    IesLogger.error(e);
                }
            }

            Builder builder = new Builder();
            builder.setSession("SSL VPN");
            builder.setMtu(1400);
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setBlocking(true);
            }
            IesLogger.info("sslvpn configure client ip:" + SslVpnHelper.getVirtualAddress());
            // Uses the address and prefix saved by the last successful connectTunnel.
            builder.addAddress(SslVpnHelper.getVirtualAddress(), SslVpnHelper.getPrefixLength());

            String all_dns = SslVpnHelper.getDnsServers();
            if (!TextUtils.isEmpty(all_dns)) {
                String[] dns_addresses = all_dns.split(";");
                if (dns_addresses != null) {
                    for (int i = 0; i < dns_addresses.length; i++) {
                        IesLogger.info("sslvpn configure dns: "
                                + dns_addresses[i]);
                        builder.addDnsServer(dns_addresses[i]);
                    }
                }
            }

            Map<String, Integer> routes = new HashMap<String, Integer>();
            if (SslVpnHelper.isRouteAll()) {
                routes.put("0.0.0.0", 0);
                IesLogger.info("sslvpn route all ip");
            } else {
                // Saved routes use the same "network/prefix;..." form as the handshake reply; an
                // empty saved string adds no routes.
                String[] routesArray = SslVpnHelper.getRoutes().split(";");
                if (routesArray != null) {
                    for (int i = 0; i < routesArray.length; i++) {
                        if (!TextUtils.isEmpty(routesArray[i])) {
                            String[] routeInfo = routesArray[i].split("/");
                            if (routeInfo != null && routeInfo.length == 2
                                    && !TextUtils.isEmpty(routeInfo[0])) {
                                IesLogger
                                        .info("sslvpn configure routes: "
                                                + routeInfo[0] + " "
                                                + routeInfo[1]);
                                routes.put(routeInfo[0],
                                        Integer.valueOf(routeInfo[1]));
                            }
                        }
                    }
                }
            }
            for (String key : routes.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                builder.addRoute(key, routes.get(key).intValue());
            }

            if (Build.VERSION.SDK_INT >= 21) {
                Set<String> allowedApps = SslVpnOperate.getCurrentOperate()
                        .getAllowedApps();
                if (allowedApps != null && !allowedApps.isEmpty()) {
                    boolean isRestrictAll = SslVpnHelper.isAllowedAppsMode();
                    try {
                        for (String app : allowedApps) {
                            if (isRestrictAll) {
                                builder.addAllowedApplication(app);
                            } else {
                                builder.addDisallowedApplication(app);
                            }
                        }

                        if (isRestrictAll) {
                            SslVpnHelper.saveAllowedApps(allowedApps);
                        } else {
                            SslVpnHelper.saveDisallowedApps(allowedApps);
                        }
                    } catch (Exception e) {
                        //防止builder抛异常
                        IesLogger.error(e);
                    }
                }
            }

            tunnelFd = builder.establish();

            // New workers start on the rebuilt descriptor while the existing tunnelSocket is
            // reused.
            readerThread = new OnlineCheckThread(this, (byte) 0);
            readerThread.start();
            writerThread = new VirtualToRealThread(this, (byte) 0);
            writerThread.start();
            keepAliveThread = new RealToVirtualThread(this, (byte) 0);
            keepAliveThread.start();
        } catch (Exception e) {
            IesLogger.error(e);
        }
    }
}
