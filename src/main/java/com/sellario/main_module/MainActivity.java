/*
 * Hosts the app's main screen, registered with ARouter under a route path, and hands layout and
 * view logic to a MainActivityView created in onCreate. Back key presses are intercepted.
 * onKeyDown asks the view for its current URL and back history, then either shows a quit
 * confirmation or lets the current web tab step back. The back key is always consumed, and every
 * other key goes to the base class.
 */
package com.sellario.main_module;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.dialog.IDialog;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.GlobalValue;

@Route(path = "/main_module/MainActivity")
public class MainActivity extends BaseActivity {
    /**
     * Created in onCreate. onKeyDown dereferences it without a null check, so back presses rely on
     * onCreate having run first.
     */
    private MainActivityView mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = new MainActivityView(this, R.layout.activity_main);
        setBaseView(mainView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On a top-level page back asks to quit; otherwise the web page goes back first
            if (!TextUtils.isEmpty(mainView.getCurrentUrl())
                    &&(mainView.getCurrentUrl().split("\\?")[0].equals(GlobalValue.baseH5Url + "/home/views/index.html")
                    || mainView.getCurrentUrl().split("\\?")[0].equals(GlobalValue.baseH5Url + "/port/views/port_dynamic_list.html"))) {
                // The query string is cut off before comparing. For example, baseH5Url +
                // "/home/views/index.html?tab=2" still counts as the home page and goes straight
                // to this dialog without consulting web history.
                new AGUIDialog.Builder(this)
                        .setContent("确认退出应用程序吗？")
                        .setNegativeButton(new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        finish();
                        // System.exit runs right after finish, so the whole process ends once the
                        // user confirms rather than only this activity closing.
                        System.exit(0);
                    }
                }).setCancelableOutSide(true)
                        .setCancelable(true)
                        .setTitle("确认退出")
                        .asType(1)
                        .show();
            } else  if (mainView.canGoBack()) {
                mainView.goBack();
            } else {
                // Reached when the current tab has no web history left. This includes the third
                // tab and the time before the tabs are built, where getCurrentUrl returns an empty
                // string and canGoBack returns false.
                new AGUIDialog.Builder(this)
                        .setContent("确认退出应用程序吗？")
                        .setNegativeButton(new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        finish();
                        System.exit(0);
                    }
                }).setCancelableOutSide(true)
                        .setCancelable(true)
                        .setTitle("确认退出")
                        .asType(1)
                        .show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
