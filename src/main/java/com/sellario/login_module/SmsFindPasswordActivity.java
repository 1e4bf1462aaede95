/*
 * Routed through ARouter at its path; onCreate only hands setBaseView a SmsFindPasswordView built
 * with the reset-password layout.
 */
package com.sellario.login_module;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sellario.lib_base.BaseActivity;

@Route(path = "/login_module/SmsFindPasswordActivity")
public class SmsFindPasswordActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(new SmsFindPasswordView(this, R.layout.activity_sms_reset_password));
    }
}
