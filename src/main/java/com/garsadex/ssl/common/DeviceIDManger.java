package com.garsadex.ssl.common;

import android.os.Build;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The device's identity as the SF gateway sees it: an id made from the device's build data,
 * its model name, and a fresh random number for each request.
 */
public class DeviceIDManger {

    private static DeviceIDManger instance;

    private final SecureRandom random = new SecureRandom();
    private String deviceId;

    public static synchronized DeviceIDManger getInstance() {
        if (instance == null) {
            instance = new DeviceIDManger();
        }
        return instance;
    }

    public synchronized String getDeviceId() {
        if (deviceId == null) {
            String data = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                    + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))) {
                    hex.append(String.format("%02x", b & 0xFF));
                }
                deviceId = hex.toString();
            } catch (Exception e) {
                deviceId = Integer.toHexString(data.hashCode());
            }
        }
        return deviceId;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public int getRandom() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
