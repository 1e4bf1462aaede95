/*
 * Receives payment-result intents from the pay SDK. onCreate and onNewIntent pass each intent,
 * with this activity as handler, to AliPayAPI.a().a, and the SDK reports back through a(String).
 * That callback turns the status into a toast and a Message posted on the LiveEventBus
 * "pay_channel" key, then closes the activity.
 */
package com.sellario.lib_base.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.IAliPayResultHandler;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;

public class AliPayEntryActivity extends BaseActivity implements IAliPayResultHandler
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // When AliPayAPI.a() returns null, the intent cannot be passed on, so the activity closes
        // at once without posting any result.
        if (AliPayAPI.a() != null)
        {
            AliPayAPI.a().a(getIntent(), this);
        }
        else
        {
            finish();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see this delivery, not the
        // one that created the activity.
        setIntent(intent);
        
        if (AliPayAPI.a() != null)
        {
            AliPayAPI.a().a(intent, this);
        }
    }
    
    @Override
    public void a(String resultStatus)
    {
        // The literal is on the left, so a null status falls through to the failure branch. "9000"
        // posts 9000, "6001" posts 6001, and any other status posts 2000.
        if ("9000".equals(resultStatus))// 支付成功
        {
            ToastUtil.showToast("支付成功", ToastLevel.INFO_TOAST);
            Message message = new Message();
            message.what = 9000;
            LiveEventBus.get()
                    .with("pay_channel", Message.class)
                    .post(message);
        }
        else if ("6001".equals(resultStatus))
        {
            ToastUtil.showToast("支付取消", ToastLevel.WARNNING_TOAST);
            Message message = new Message();
            message.what = 6001;
            LiveEventBus.get()
                    .with("pay_channel", Message.class)
                    .post(message);
        }
        else
        {
            Message message = new Message();
            message.what = 2000;
            LiveEventBus.get().with("pay_channel", Message.class).post(message);
            ToastUtil.showToast("支付失败", ToastLevel.ERROR_TOAST);
        }
        
        finish();
    }
}
