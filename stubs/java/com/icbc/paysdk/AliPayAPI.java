/*
 * Stands in for com.icbc.paysdk.AliPayAPI of ICBC's pay SDK (a vendor jar no registry serves),
 * with the obfuscated members the code calls: a() = getInstance, a(Activity, ThirdPayReq) =
 * doAliPay, a(Intent, IAliPayResultHandler) = handleIntent. No Alipay is reached: the result
 * status comes back, as the SDK's does, to the app's activity for action
 * com.icbc.pay.AliPayEntryActivity.SHOW_ACTIVITY, and it is "6001" (left without paying) unless a
 * test has called setPaid(true), which makes it "9000".
 */
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Intent;

import com.icbc.paysdk.model.ThirdPayReq;

public class AliPayAPI {

    private static final AliPayAPI instance = new AliPayAPI();
    private static boolean paid;

    public static AliPayAPI a() {
        return instance;
    }

    /** For tests only: whether the orders sent from now on get paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void a(Activity activity, ThirdPayReq req) {
        Intent intent = new Intent("com.icbc.pay.AliPayEntryActivity.SHOW_ACTIVITY");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("result", paid ? "9000" : "6001");
        activity.startActivity(intent);
    }

    public void a(Intent intent, IAliPayResultHandler handler) {
        handler.a(intent.getStringExtra("result"));
    }
}
