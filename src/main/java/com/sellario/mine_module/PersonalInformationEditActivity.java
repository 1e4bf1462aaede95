/*
 * Hosts the personal settings screen, registered with ARouter under its path so other modules can
 * open it by route. PersonalInformationEditView supplies the layout and all behaviour.
 */
package com.sellario.mine_module;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sellario.lib_base.BaseActivity;

@Route(path = "/mine_module/PersonalInformationEditActivity")
public class PersonalInformationEditActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(new PersonalInformationEditView(this,R.layout.personal_information_edit_view));
    }
}
