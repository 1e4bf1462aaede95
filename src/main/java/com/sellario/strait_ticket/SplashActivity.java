/*
 * Launch screen that only hands its content and lifecycle to a SplashView built from the
 * splash_activity layout.
 */
package com.sellario.strait_ticket;

import android.os.Bundle;

import com.sellario.lib_base.BaseActivity;

public class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(new SplashView(this, R.layout.splash_activity));
    }
}
