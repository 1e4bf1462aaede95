/*
 * Stands in for com.ccb.ccbnetpay.platform.CCBWXPayAPI of CCB's net-pay SDK (a vendor jar no
 * registry serves), with the obfuscated members the code calls: c() = getInstance and
 * a(Context, String) = init, which registers the app id with WeChat through the served WeChat SDK.
 */
package com.ccb.ccbnetpay.platform;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CCBWXPayAPI {

    private static final CCBWXPayAPI instance = new CCBWXPayAPI();

    public static CCBWXPayAPI c() {
        return instance;
    }

    public void a(Context context, String appId) {
        WXAPIFactory.createWXAPI(context, appId).registerApp(appId);
    }
}
