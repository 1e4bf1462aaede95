/*
 * Share screen whose button copies a fixed download page link to the system clipboard as a URI
 * item and confirms with a success toast. The title bar's back button closes the screen.
 */
package com.sellario.mine_module;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.sellario.AGUI.toasty.Toasty;
import com.sellario.AGUI.widget.CustomTitleBar;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseView;

public class ShareAppView extends BaseView {
    public ShareAppView(BaseActivity activity, int layoutResources) {
        super(activity, layoutResources);
    }

    /**
     * Left empty; views are looked up in initEvents instead.
     */
    @Override
    public void initViews() {

    }

    @Override
    public void initEvents() {
        CustomTitleBar customTitleBar =(CustomTitleBar)findView(R.id.titleBar);
        customTitleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        customTitleBar.setTitle("分享应用");

        findView(R.id.btnshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 获取剪贴板管理器
                ClipboardManager cm = (ClipboardManager)activity. getSystemService(Context.CLIPBOARD_SERVICE);
                String url="http://download.example:16000/mine/views/appdown.html";
                // newRawUri builds the clip item straight from the parsed link under the label
                // url, without asking a ContentResolver for a MIME type.
                ClipData mClipData = ClipData.newRawUri("url",                        Uri.parse(url));
                // 将ClipData内容放到系统剪贴板里
                cm.setPrimaryClip(mClipData);
                Toasty.success(activity,"已复制链接到粘贴板").show();


            }
        });

    }

    /**
     * Nothing to refresh on resume or pause, because the copied link is fixed.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
