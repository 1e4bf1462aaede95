/*
 * Stands in for com.ccb.ccbnetpay.util.IPUtil of CCB's net-pay SDK (a vendor jar no registry
 * serves): a() = the device's IPv4 address (the loopback one when it has no other).
 */
package com.ccb.ccbnetpay.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IPUtil {

    public static String a() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            android.util.Log.w("IPUtil", "no network interfaces: " + e);
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
