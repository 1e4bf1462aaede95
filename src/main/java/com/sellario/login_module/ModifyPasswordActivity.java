/*
 * Hosts the change-password screen under the ARouter path /login_module/ModifyPasswordActivity.
 * onCreate delegates everything to a ModifyPasswordView on the activity_forget_password layout.
 */
package com.sellario.login_module;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sellario.lib_base.BaseActivity;

@Route(path = "/login_module/ModifyPasswordActivity")
public class ModifyPasswordActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(new ModifyPasswordView(this, R.layout.activity_forget_password));
    }
}
