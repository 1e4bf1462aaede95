/*
 * Receives payment-result intents in onCreate and onNewIntent and passes each one, with this
 * activity as handler, to ICBCAPI.a().a. The SDK calls back either a(ReqErr) or a(PayResp). Each
 * shows a toast and posts a Message on the LiveEventBus "pay_channel" key, 3001 for an error and
 * 3000 for a response, and only the response callback closes the activity.
 */
package com.sellario.lib_base.icbcPay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;

/**
 * 支付回调handler类
 * 
 */
public class PayResultHandlerActivity extends BaseActivity implements IPayEventHandler
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ICBCAPI.a().a(getIntent(), this);
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent() calls return this delivery instead of
        // the one that started the activity.
        setIntent(intent);
        
        ICBCAPI.a().a(intent, this);
    }
    
    @Override
    public void a(ReqErr respData)
    {
        Log.i("paySDK", "onErr() ...... ");
        ToastUtil.showToast("支付错误：" + respData.a(), ToastLevel.ERROR_TOAST);
        
        Message message = new Message();
        message.what = 3001;
        // The same value shown in the toast travels in obj, so subscribers can read it.
        message.obj = respData.a();
        LiveEventBus.get()
                .with("pay_channel", Message.class)
                .post(message);
    }
    
    @Override
    public void a(PayResp respData)
    {
        Log.i("paySDK", "onResp() ...... ");
        
        ToastUtil.showSuccessToast("交易码：" + respData.a() + "\n交易信息：" + respData.b() + "\n订单号："
                + respData.c());
        
        Message message = new Message();
        message.what = 3000;
        LiveEventBus.get()
                .with("pay_channel", Message.class)
                .post(message);
        this.finish();
    }
}
