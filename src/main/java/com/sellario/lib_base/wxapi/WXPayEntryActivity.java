/*
 * Receives WeChat payment results and passes them on to the app. On create or on a new intent it
 * hands the intent to handleIntent on the chain from WXPayAPI.a(), which calls back onResp. onResp
 * turns the result code into a Message, shows a toast, posts the Message on pay_channel and
 * finishes.
 */
package com.sellario.lib_base.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.icbc.paysdk.WXPayAPI;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If WXPayAPI.a() is null the activity closes at once without handling the intent.
        if(WXPayAPI.a() != null){
            WXPayAPI.a().b().handleIntent(getIntent(), this);
        }
        else
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent rather than the launching
        // one.
        setIntent(intent);
        if(WXPayAPI.a() != null){
            WXPayAPI.a().b().handleIntent(intent, this);
        }

    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        XjjLogManagerUtil.d("WXPayEntryActivity", resp.errStr);

        // 5: 微信支付结果
        if (resp.getType() == 5) {

            Message msg =  new Message();
            // errCode 0 maps to 4000, and both -1 and -2 map to 4001. Any other code leaves what
            // at 0 and shows no toast, but the message is still posted.
            switch (resp.errCode){
                case 0:
                    msg.what = 4000;
                    ToastUtil.showToast("支付成功", ToastLevel.INFO_TOAST);
                    break;
                case -1:
                    msg.what = 4001;
                    ToastUtil.showToast("支付失败", ToastLevel.ERROR_TOAST);
                    break;
                case -2:
                    msg.what = 4001;
                    ToastUtil.showToast("支付取消", ToastLevel.WARNNING_TOAST);
                    break;
            }

            LiveEventBus.get()
                    .with("pay_channel", Message.class)
                    .post(msg);
            // Responses of any other type neither post nor finish, so the activity stays open for
            // them.
            finish();
        }
    }
}
