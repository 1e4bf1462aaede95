/*
 * Process-wide static key and switches filled by SecurityIndentify.init; they are null and false
 * until then.
 */
package com.sellario.app.lib.securityidentifylib.constant;

public class SecurityConstant {
    /**
     * key 和 GesturePwdEnabled 需要在使用前初始化
     */
    public static String key;
    public static boolean enabled;

    public static boolean fingerprintEnabled;
}
