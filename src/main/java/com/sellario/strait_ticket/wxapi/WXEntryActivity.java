/*
 * Receives callbacks from the WeChat SDK. It registers an API instance and passes the launching
 * intent, and any later intent, to handleIntent; the SDK then calls onReq or onResp on this
 * object.
 */
package com.sellario.strait_ticket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sellario.lib_base.ToastUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册微信api
        api = WXAPIFactory.createWXAPI(this, "", false);
        api.registerApp("");
        try {
            // Exceptions from parsing the launch intent are printed and then ignored.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent makes getIntent return the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        ToastUtil.showSuccessToast(req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 with type 1 (auth) shows the returned code, and type 2 (send message) shows a
        // share-success toast; -2 (cancel) and -4 (denied) show a toast; any other code shows
        // nothing.
        switch (resp.errCode){
            case 0://0 表示调用成功
                switch (resp.getType()){
                    case 1: //微信授权
                        SendAuth.Resp ry = (SendAuth.Resp) resp;
                        ToastUtil.showSuccessToast("zk wxcode = "+ry.code);
                        break;
                    case 2: //发送消息到微信
                        ToastUtil.showSuccessToast("微信分享成功");
                        break;
                }
                break;
            case -2://-2 表示用户取消
            case -4://-4 表示发送被拒绝

                ToastUtil.showSuccessToast("");
                break;
        }
        // Each response closes this activity, whatever its code.
        finish();
    }
}
