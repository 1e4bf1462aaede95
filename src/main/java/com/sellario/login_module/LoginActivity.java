/*
 * Hosts the login screen under the ARouter path /login_module/LoginActivity. onCreate hands all
 * layout and behavior to a LoginView built on activity_login_view.
 */
package com.sellario.login_module;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sellario.lib_base.BaseActivity;

@Route(path = "/login_module/LoginActivity")
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(new LoginView(this, R.layout.activity_login_view));
    }
}
