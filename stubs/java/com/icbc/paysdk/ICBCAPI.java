/*
 * Stands in for com.icbc.paysdk.ICBCAPI of ICBC's pay SDK (a vendor jar no registry serves), with
 * the obfuscated members the code calls: a() = getInstance, a(Context, PayReq) = sendReq,
 * a(Intent, IPayEventHandler) = handleIntent. No bank is reached: the answer comes back, as the
 * SDK's does, to the app's activity for action com.icbc.pay.PayResultHandler.SHOW_ACTIVITY, and it
 * is "unpaid" (ReqErr) unless a test has called setPaid.
 */
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

public class ICBCAPI {

    private static final ICBCAPI instance = new ICBCAPI();
    private static PayResp paid;

    public static ICBCAPI a() {
        return instance;
    }

    /** For tests only: the answer the bank gives the orders sent from now on; null leaves them unpaid. */
    public static void setPaid(PayResp answer) {
        paid = answer;
    }

    public void a(Context context, PayReq req) {
        Intent intent = new Intent("com.icbc.pay.PayResultHandler.SHOW_ACTIVITY");
        intent.setPackage(context.getPackageName());
        if (paid != null) {
            intent.putExtra("tranCode", paid.a());
            intent.putExtra("tranMsg", paid.b());
            intent.putExtra("orderNo", paid.c());
        } else {
            intent.putExtra("errorType", "用户未支付");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void a(Intent intent, IPayEventHandler handler) {
        if (intent.hasExtra("tranCode")) {
            handler.a(new PayResp(intent.getStringExtra("tranCode"), intent.getStringExtra("tranMsg"),
                    intent.getStringExtra("orderNo")));
        } else {
            handler.a(new ReqErr(intent.getStringExtra("errorType")));
        }
    }
}
