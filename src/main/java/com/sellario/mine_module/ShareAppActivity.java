/*
 * Hosts the share screen, which is opened by explicit intent. On creation it installs ShareAppView
 * with its layout, and that view supplies all the behaviour.
 */
package com.sellario.mine_module;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sellario.lib_base.BaseActivity;

public class ShareAppActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(new ShareAppView(this,R.layout.share_app_view));
    }
}
