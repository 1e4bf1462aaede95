/*
 * Splash content that logs whether a gesture password is stored, sets up the user directories in
 * GlobalValue, routes to the main module's MainActivity through ARouter, and then calls finish.
 */
package com.sellario.strait_ticket;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.GlobalValue;

public class SplashView extends BaseView {

    public SplashView(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void initViews() {
        // Only logged here; the actual lock check happens in the application on foreground.
        boolean hasSettedgestureLock = SecurityIdentifySp.hasGesturePwd(activity);
        XjjLogManagerUtil.d(className,"hasSettedgestureLock==["+hasSettedgestureLock+"]");
    }

    @Override
    public void initEvents() {
        // Runs before MainActivity opens, so the user directories exist when it starts.
        GlobalValue.initUserDirs();

        ARouter.getInstance()
                .build("/main_module/MainActivity")
                .navigation(activity);
        finish();
    }
}
