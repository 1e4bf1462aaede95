/*
 * Reads the active network from the connectivity service and reports whether it is connected or
 * what kind it is. getNetworkType returns NETWORK_NO when there is no active network or it is
 * unavailable, and maps Ethernet and Wi-Fi directly. For mobile networks it sorts the radio
 * subtype into 2G, 3G or 4G, falling back to the subtype name. Anything else is NETWORK_UNKNOWN.
 */
package com.sellario.CommonUtils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sellario.CommonUtils.Utils;

/**
 * 网络状态工具（需 ACCESS_NETWORK_STATE 权限）
 */
public final class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // A null active network counts as not connected.
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // Tests isAvailable rather than isConnected, so a network that is available but still
        // connecting is still classed by its type.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileType(info.getSubtype(), info.getSubtypeName());
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    private static NetworkType getMobileType(int subType, String subTypeName) {
        switch (subType) {
            // Subtypes are grouped by generation: EDGE falls under 2G, HSPA under 3G and LTE under
            // 4G.
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NETWORK_4G;
            default:
                // Subtype codes not listed above are matched by name, ignoring case, before giving
                // up; a subtype named "wcdma" gives 3G.
                if ("TD-SCDMA".equalsIgnoreCase(subTypeName)
                        || "WCDMA".equalsIgnoreCase(subTypeName)
                        || "CDMA2000".equalsIgnoreCase(subTypeName)) {
                    return NetworkType.NETWORK_3G;
                }
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null both when the service is missing and when no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
