/*
 * Registered with ARouter as a provider that starts the X5 WebView engine from QbSdk when asked.
 * Its init method does nothing, so initX5WebView must be called explicitly. That method allows the
 * kernel to download off Wi-Fi, then starts X5 setup with the application context and a callback
 * that only logs the two completion events.
 */
package com.sellario.lib_base.webviewProvider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.tencent.smtt.sdk.QbSdk;
import com.sellario.CommonUtils.Utils;
import com.sellario.XlogLib.XjjLogManagerUtil;

@Route(path = "/WebViewRouter/IWebViewProvider")
public class IWebViewProvider implements IProvider {
    @Override
    public void init(Context context) {

    }

    /**
     * 初始化腾讯WebView
     */
    public void initX5WebView(){
        QbSdk.PreInitCallback cab = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                XjjLogManagerUtil.d("IWebViewProvider", "initX5WebView onViewInitFinished["+arg0+"]");
            }

            @Override
            public void onCoreInitFinished() {
                XjjLogManagerUtil.d("IWebViewProvider", "initX5WebView onCoreInitFinished");
            }
        };
        //下载内核
        QbSdk.setDownloadWithoutWifi(true);//非wifi条件下允许下载X5内核
        //初始化x5内核
        QbSdk.initX5Environment(Utils.getApp(),cab);
    }
}
