/*
 * Stands in for com.ccb.ccbnetpay.platform.Platform of CCB's net-pay SDK (a vendor jar no registry
 * serves): the base of the CCB pay platforms, a() = pay. No bank is reached: the listener gets, on
 * the activity's UI thread, the order's fields as the pay URL carries them plus SUCCESS, which is
 * "N" (unpaid) unless a test has called setPaid(true).
 */
package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public enum PayStyle {
        APP_OR_H5_PAY
    }

    private static boolean paid;

    private final Activity activity;
    private final String params;
    private final CcbPayResultListener listener;

    Platform(Activity activity, String params, CcbPayResultListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /** For tests only: whether the orders paid from now on get paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void a() {
        final Map<String, String> result = new HashMap<>();
        String query = params == null ? "" : params.substring(params.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        result.put("SUCCESS", paid ? "Y" : "N");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }
}
