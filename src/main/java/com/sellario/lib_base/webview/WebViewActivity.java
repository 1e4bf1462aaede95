package com.sellario.lib_base.webview;

import android.os.Bundle;

import com.sellario.CommonUtils.PermissionUtils;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.R;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;

/**
 * 使用webview加载外部网页。
 *
 */
public class WebViewActivity extends BaseActivity {

    private MyWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The web view is built only after READ_PHONE_STATE is granted; until then the activity
		// has no content view. setBaseView hands it results, resume/pause and release.
		PermissionUtils.permission("android.permission.READ_PHONE_STATE")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        webView = new MyWebView(WebViewActivity.this, R.layout.web_view);
                        setBaseView(webView);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showToast("请允许应用程序获取权限" + android.Manifest.permission.READ_PHONE_STATE, ToastLevel.ERROR_TOAST);
                        // Denial closes the activity after the toast names the missing permission.
                        finish();
                    }
                }).request();
    }

    @Override
    public void onBackPressed() {
        // MyWebView.finish walks the page history, the page's back action and exit notice.
        if (webView != null) {
            webView.finish();
        } else {
            super.onBackPressed();
        }
    }
}
