/*
 * Stands in for com.icbc.paysdk.WXPayAPI of ICBC's pay SDK (a vendor jar no registry serves),
 * with the obfuscated members the code calls: a(Context, String) = init, a() = getInstance (null
 * before init), b() = getWXApi, a(Activity, ThirdPayReq) = doWXPay. WeChat pays in the WeChat app,
 * which answers through the served WeChat SDK (IWXAPI.handleIntent in WXPayEntryActivity); there
 * is no WeChat on this host, so an order stays unpaid and no answer comes.
 */
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.icbc.paysdk.model.ThirdPayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayAPI {

    private static WXPayAPI instance;
    private final IWXAPI wxApi;

    private WXPayAPI(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    public static void a(Context context, String appId) {
        instance = new WXPayAPI(WXAPIFactory.createWXAPI(context, appId));
    }

    public static WXPayAPI a() {
        return instance;
    }

    public IWXAPI b() {
        return wxApi;
    }

    public void a(Activity activity, ThirdPayReq req) {
        Log.i("WXPayAPI", "WeChat is not installed on this host: the order stays unpaid");
    }
}
