package com.garsadex.ssl.common;

/**
 * Address helpers of the SF VPN SDK.
 */
public class VpnCommon {

    /**
     * Dotted IPv4 address to its number (a.b.c.d = a<<24 | b<<16 | c<<8 | d); 0 when it is not one.
     */
    public static long a(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int n = Integer.parseInt(part);
                if (n < 0 || n > 255) {
                    return 0;
                }
                value = (value << 8) | n;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }
}
