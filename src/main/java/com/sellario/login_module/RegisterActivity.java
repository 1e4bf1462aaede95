/*
 * Hosts the registration screen under the ARouter path /login_module/RegisterActivity. onCreate
 * hands layout and behavior to a RegisterView on activity_register.
 */
package com.sellario.login_module;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sellario.lib_base.BaseActivity;

@Route(path = "/login_module/RegisterActivity")
public class RegisterActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(new RegisterView(this, R.layout.activity_register));
    }
}
