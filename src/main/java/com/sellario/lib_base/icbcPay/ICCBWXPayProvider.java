/*
 * Registers a provider under an ARouter @Route path. Its init does nothing, and its startPay calls
 * CCBWXPayAPI.c().a with the application context and an empty string.
 */
package com.sellario.lib_base.icbcPay;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.ccb.ccbnetpay.platform.CCBWXPayAPI;
import com.sellario.CommonUtils.Utils;

@Route(path = "/ICBCPay/ICBCPayProvider")
public class ICCBWXPayProvider implements IProvider{

	@Override
	public void init(Context context) {
		
	}

	public void startPay() {
		CCBWXPayAPI.c().a(Utils.getApp(), "");
	}
}
