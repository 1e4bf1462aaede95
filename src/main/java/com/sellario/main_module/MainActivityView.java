/*
 * Builds the three-tab main screen and runs the startup update check. Once the phone-state
 * permission is granted, initEvents creates two web fragments and one native fragment and wires
 * them into a view pager driven by a bottom navigation bar. It then calls checkAppVersion, whose
 * response reaches handleMessage as message 1. handleMessage compares version codes, validates the
 * APK file name and offers a download through DownLoadApkService. canGoBack, goBack and
 * getCurrentUrl expose the current web tab's state to the hosting activity. canGoBack and
 * getCurrentUrl return false or an empty string until the pager exists.
 */
package com.sellario.main_module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.dialog.IDialog;
import com.sellario.AGUI.layout.AGUIBottomNavLayout;
import com.sellario.AGUI.layout.model.BottomNavTab;
import com.sellario.CommonUtils.AppUtils;
import com.sellario.CommonUtils.PermissionUtils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseLazyFragment;
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.DownLoadApkService;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;
import com.sellario.lib_base.customerView.NoScrollViewPager;
import com.sellario.lib_base.webview.WebviewFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityView extends BaseView {
    /**
     * Tab labels and icons are index-aligned with fragments, so entry i in both lists describes
     * the same page.
     */
    private ArrayList<BottomNavTab> tabs;
    private NoScrollViewPager viewPager;
    private AGUIBottomNavLayout bottomNav;
    /**
     * Filled in the order home, port, mine. canGoBack, goBack and getCurrentUrl assume that
     * positions 0 and 1 are the two web fragments.
     */
    private List<BaseLazyFragment> fragments;
    private WebviewFragment homeFragment, portFragment;
    private MineFragement mineFragment;

    public MainActivityView(BaseActivity activity, int layoutResID) {
        super(activity, layoutResID);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1 is sent only by checkAppVersion, carrying the response's Data object.
        // optJSONObject yields null when that key is absent, hence the null check.
        if (msg.what == 1) {
            int versionCode = AppUtils.getAppVersionCode();
            final JSONObject data = (JSONObject) msg.obj;
            if (data == null) {
                return;
            }
            // Missing keys fall back to optInt's 0, optString's empty string and optBoolean's
            // false. A Data object without APK_CODE therefore never triggers an update for a
            // positive installed version code.
            int apkCode = data.optInt("APK_CODE");
            final String url = data.optString("URL");
            final String fileSize = data.optString("FILESIZE");
            final String apkName = data.optString("APK");
            boolean mustUpdate = data.optBoolean("MUSTUPDATE");
            String updateText = data.optString("UPDATETEXT");

            // Prompts only for a strictly newer build. An installed 5 against a server 6 shows a
            // dialog, while 6 against 6 does nothing.
            if (versionCode < apkCode) {
                File file = new File(GlobalValue.filesDir, apkName);
                // apkName comes from the server, so a name such as "../x.apk" that resolves
                // outside filesDir is rejected before the delete below.
                if (!isInsideApkDir(file)) {
                    XjjLogManagerUtil.d(className, "invalid apk name: " + apkName);
                    return;
                }
                // Any earlier file with the same name is deleted before the dialog appears,
                // whatever the user then chooses.
                if (file.exists()) {
                    file.delete();
                }
                // A mandatory update offers only download or quit. The negative button exits the
                // app, and the positive one starts the download service without requesting storage
                // permission.
                if (mustUpdate) {
                    new AGUIDialog.Builder(activity).setTitle("版本更新提醒")
                            .setContent(updateText).setPositiveButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity,
                                    DownLoadApkService.class);
                            // The server URL is relative, e.g. "/files/a.apk" becomes baseUrl
                            // + "/files/a.apk".
                            intent.putExtra("url", GlobalValue.baseUrl + url);
                            intent.putExtra("apkSize", fileSize);
                            intent.putExtra("apkName", apkName);
                            activity.startService(intent);
                        }
                    }).setNegativeButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                            AppUtils.exitApp();
                        }
                    }).show();
                } else {
                    // An optional update requests storage permission before downloading. Declining
                    // this dialog still finishes the activity and ends the process.
                    new AGUIDialog.Builder(activity).setTitle("版本更新提醒")
                            .setContent(updateText).setPositiveButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                            PermissionUtils.permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                    .callback(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            Intent intent = new Intent(activity,
                                                    DownLoadApkService.class);
                                            intent.putExtra("url", GlobalValue.baseUrl + url);
                                            intent.putExtra("apkSize", fileSize);
                                            intent.putExtra("apkName", apkName);
                                            XjjLogManagerUtil.d("DownLoadApk", "onPermissionRequestSuccess: " );
                                            activity.startService(intent);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // On denial the user is offered the app's system
                                            // settings page, where the permission can be enabled
                                            // by hand. The download is not retried from this
                                            // callback.
                                            new AGUIDialog.Builder(activity)
                                                    .setContent("你已经禁止应用获取写入手机存储权限")
                                                    .setPositiveButton("去设置",
                                                            new IDialog.OnClickListener() {
                                                                @Override
                                                                public void onClick(IDialog dialog) {
                                                                    dialog.dismiss();
                                                                    Intent intent = new Intent();
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                    // The settings screen is addressed by a "package"
                                                                    // URI built from this app's own package name, so it
                                                                    // opens this app's details page.
                                                                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                                                    activity.startActivity(intent);
                                                                }
                                                            }).setNegativeButton("取消", new IDialog.OnClickListener() {
                                                @Override
                                                public void onClick(IDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        }
                                    }).request();
                        }
                    }).setNegativeButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                            finish();
                            System.exit(0);
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Resolving "." yields the canonical filesDir. The trailing separator keeps a sibling such as
     * "/data/apk_old/x.apk" from matching the base "/data/apk/". An IOException counts as outside.
     */
    private boolean isInsideApkDir(File file) {
        try {
            String basePath = new File(GlobalValue.filesDir, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Both paths are canonical, so ".." segments and symlinks are resolved before the
            // prefix test. With a base of "/data/apk/", "sub/../x.apk" resolves inside and passes,
            // while "../x.apk" becomes "/data/x.apk" and fails.
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void initViews() {
        // Created empty here. The permission callback in initEvents appends to both lists, so they
        // must exist before it fires.
        fragments = new ArrayList<>();
        tabs = new ArrayList<>();
    }

    @Override
    public void initEvents() {
        // The whole screen is built inside the grant callback. If the permission is denied,
        // viewPager stays null and the tab-dependent getters fall back to false or an empty
        // string.
        PermissionUtils.permission("android.permission.READ_PHONE_STATE")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        viewPager = (NoScrollViewPager) findView(R.id.vp);

                        homeFragment = new WebviewFragment();
                        Bundle bundle = new Bundle();
                        // Paths are relative. getCurrentUrl results are compared in MainActivity
                        // against baseH5Url plus a path.
                        bundle.putString("url", "/home/views/index.html");
                        bundle.putBoolean("isShowTitleBar", false);
                        bundle.putBoolean("isMainActivity", true);
                        homeFragment.setArguments(bundle);

                        portFragment = new WebviewFragment();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("url", "/port/views/port_dynamic_list.html");
                        bundle1.putBoolean("isShowTitleBar", false);
                        bundle1.putBoolean("isMainActivity", true);
                        portFragment.setArguments(bundle1);

                        mineFragment = new MineFragement();
                        fragments.add(homeFragment);
                        fragments.add(portFragment);
                        fragments.add(mineFragment);

                        bottomNav = (AGUIBottomNavLayout) findView(R.id.tabview);
                        // The adapter reads the outer fragments list directly, so the three
                        // fragments must be added before it is attached.
                        viewPager.setAdapter(new BaseLazyFragmentPagerAdapter(activity.getSupportFragmentManager()));
                        // A limit of 3 covers every other page among only three tabs, so all three
                        // fragments stay alive when switching tabs.
                        viewPager.setOffscreenPageLimit(3);

                        tabs.add(new BottomNavTab("首页", R.drawable.home_unselect, R.drawable.home_select));
                        tabs.add(new BottomNavTab("港口动态", R.drawable.port_unselect, R.drawable.port_select));
                        tabs.add(new BottomNavTab("我的", R.drawable.home_my_unselect, R.drawable.home_my_select));

                        // Tab 0 is selected here and again after the click listener is set, which
                        // matches the pager's initial item 0.
                        bottomNav.setDataSource(tabs, 0);
                        bottomNav.setTabIconStyle(25, 25);
                        bottomNav.setTabNameStyle(12, R.color.config_color_gray_3, R.color.colorPrimary);
                        bottomNav.build();

                        bottomNav.setOnItemOnclickListener(new AGUIBottomNavLayout.OnItemOnclickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // Passing false switches pages without a scroll animation, keeping
                                // pager position equal to tab index.
                                viewPager.setCurrentItem(position, false);
                            }
                        });

                        bottomNav.setSelectedTab(0);

                        // The update check runs only after the tabs are built, and only when the
                        // permission was granted.
                        checkAppVersion();
                    }

                    @Override
                    public void onDenied() {
                        XjjLogManagerUtil.d(className, "请允许应用程序获取权限android.permission.READ_PHONE_STATE");
                        ToastUtil.showToast("请允许应用程序获取权限android.permission.READ_PHONE_STATE", ToastLevel.ERROR_TOAST);
                    }
                })
                .request();
    }

    /**
     * Backed by the outer fragments list, so its count is 0 before onGranted runs and 3
     * afterwards.
     */
    public class BaseLazyFragmentPagerAdapter extends FragmentPagerAdapter {

        public BaseLazyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void checkAppVersion() {
        Map<String, Object> params = new HashMap<>();
        // DEVICE_TYPE 1 is the only parameter sent with the GET request.
        params.put("DEVICE_TYPE", 1);
        HttpClient.create()
                .setUrl(GlobalValue.baseUrl + "/api/apkupdate/apkupdate")
                .executeGet(params, new OnRespondCallback() {
                    @Override
                    public void onSuccess(String respone) {
                        XjjLogManagerUtil.d(className, respone);

                        try {
                            JSONObject object = new JSONObject(respone);
                            int Code = object.optInt("Code");
                            // Only a Code of 200 passes Data on, and it reaches handleMessage as
                            // what 1 through sendMessage. Any other code shows the server's
                            // Message text instead.
                            if (Code == 200) {
                                sendMessage(1, object.optJSONObject("Data"));
                            } else {
                                String message = object.optString("Message");
                                showMessage(message);
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON lands here and shows the parser's
                            // message instead of any version prompt.
                            e.printStackTrace();
                            showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(ExceptionHandler.ResponeThrowable e) {
                        // Request failures only show the exception message. No retry is made, so
                        // no update prompt appears that session.
                        showMessage(e.getMessage());
                    }
                });
    }

    /**
     * Left empty, so resume and pause have no effect on the tabs or web pages.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Returns false before the pager exists and on the third tab, which makes MainActivity show
     * the quit dialog. On tabs 0 and 1, the web fragment's own history decides.
     */
    public boolean canGoBack() {
        if (viewPager == null)
            return false;
        if (viewPager.getCurrentItem() == 0)
            return homeFragment.canGoBack();
        if (viewPager.getCurrentItem() == 1)
            return portFragment.canGoBack();
        return false;
    }

    /**
     * MainActivity calls this only after canGoBack returned true, which ensures the pager exists
     * and the current tab is 0 or 1. It forwards to that fragment's lazyLoad.
     */
    public void goBack() {
        if (viewPager.getCurrentItem() == 0)
            homeFragment.lazyLoad();
        else if (viewPager.getCurrentItem() == 1)
            portFragment.lazyLoad();
    }

    /**
     * Returns an empty string before the pager exists or on the third tab. MainActivity strips the
     * query from the result and compares it with baseH5Url plus each web tab's path.
     */
    public String getCurrentUrl() {
        if (viewPager == null)
            return "";
        if (viewPager.getCurrentItem() == 0)
            return homeFragment.getUrl();
        if (viewPager.getCurrentItem() == 1)
            return portFragment.getUrl();
        return "";
    }
}
