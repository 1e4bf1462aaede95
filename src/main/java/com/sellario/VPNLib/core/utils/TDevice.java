/*
 * Reports network connectivity by delegating to NetworkUtils.isConnected.
 */
package com.sellario.VPNLib.core.utils;

import com.sellario.CommonUtils.network.NetworkUtils;

/**
 * 设备状态
 */
public class TDevice {

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isConnected();
    }
}
