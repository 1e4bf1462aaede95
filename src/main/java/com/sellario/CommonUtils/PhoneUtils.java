/*
 * Reads the SIM's MCC+MNC code from the telephony service and maps a fixed set of codes to one of
 * three carrier name strings. Any other code is returned unchanged. A missing telephony service or
 * an empty code gives null.
 */
package com.sellario.CommonUtils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机相关工具
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * 按 MCC+MNC 得到 SIM 卡运营商名称，未知时返回原值，无 SIM 卡时返回 null
     */
    public static String getSimOperatorByMnc() {
        TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        if (operator == null || operator.isEmpty()) {
            return null;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "中国移动";
            case "46001":
            case "46006":
            case "46009":
                return "中国联通";
            case "46003":
            case "46005":
            case "46011":
                return "中国电信";
            // Unlisted codes pass through as they are, so callers can tell them apart from null.
            default:
                return operator;
        }
    }
}
