/*
 * Shows an H5 page in a com.tencent.smtt WebView inside a pull-to-refresh layout, and gives that
 * page native features through WebViewJavascriptBridge handlers registered in
 * registerBridgeHandlers. A handler either answers its JS callback at once, or stores the callback
 * in a field such as payCallback, chooseImageCallback, videoCaptureCallback or codeScanCallback
 * and answers later from onActivityResult, an upload or download callback, or handleMessage.
 * handleMessage is the shared switchboard. Download and upload callbacks, payment results from the
 * pay_channel bus and server replies post integer what codes to it, and it updates the UI and
 * answers the stored callbacks. initViews must create webView and bridge before loadPage and the
 * handlers use them. onDestroy unregisters the download receiver, drops queued messages and tears
 * the WebView down.
 */
package com.sellario.lib_base.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Observer;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayAliPlatform;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.ccb.ccbnetpay.util.IPUtil;
import com.google.gson.Gson;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ThirdPayReq;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.sellario.AGUI.arch.AGUIBaseActivity;
import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.dialog.IDialog;
import com.sellario.AGUI.utils.KeyboardHideUtil;
import com.sellario.CommonUtils.AppUtils;
import com.sellario.CommonUtils.JsonUtils;
import com.sellario.CommonUtils.PermissionUtils;
import com.sellario.CommonUtils.RegexUtils;
import com.sellario.CommonUtils.Utils;
import com.sellario.CommonUtils.network.NetworkUtils;
import com.sellario.NetWorkLib.download.DownloadCallback;
import com.sellario.NetWorkLib.download.DownloadTask;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.NetWorkLib.upload.UploadCallback;
import com.sellario.NetWorkLib.upload.UploadTask;
import com.sellario.PhotoSelector.MimeType;
import com.sellario.PhotoSelector.PhotoSelector;
import com.sellario.PhotoSelector.engine.impl.GlideEngine;
import com.sellario.QRCodeLib.QRCodeScanActivity;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.lib_base.AppUtil;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseLazyFragment;
import com.sellario.lib_base.DateTimePickDialogUtil;
import com.sellario.lib_base.FileUtil;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.R;
import com.sellario.lib_base.SharePreferenceUtil;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;
import com.sellario.lib_base.Voice;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the 404 page's refresh button and OnRefreshListener for
 * pull-to-refresh. Both of these paths end in loadPage(true), so each one forces a fresh, uncached
 * reload of the current url.
 */
public class WebviewFragment extends BaseLazyFragment  implements View.OnClickListener ,OnRefreshListener {
    private RelativeLayout titleBar;
    private TextView titleText;
    private WebView webView;
    private Voice voice;
    private AGUIDialog uploadDialog;
    private AGUIDialog downloadDialog;
    private LinearLayout rightLayout;
    /**
     * Set to true by what code 10011 with "true" and never reset in this class. Once set, every
     * later 10011 message shows the console log, whatever its value.
     */
    private boolean debugDialogEnabled;
    private String title;
    /**
     * Current page address. It starts as the FLAG_URL argument, gains an r timestamp parameter on
     * each forced refresh, can have its scheme, host and port swapped for GlobalValue.baseH5Url in
     * loadPage, and is replaced by what code 89. handleBack compares its part before "?" against
     * the two home pages.
     */
    private String url;
    /**
     * Set by closeHandler just before it calls handleBack, and cleared by the closeRequested
     * branch there. If the edit-exit dialog or the 404 branch handles that press first, the flag
     * stays set and a later back press consumes it.
     */
    private boolean closeRequested;
    /**
     * Absolute path the camera was told to write to. It is kept so that the
     * REQUEST_CODE_CAMERA_IMAGE result can add this path to selectedImages, because the camera
     * result intent does not carry the path back.
     */
    private String cameraImagePath;
    /**
     * Recreated empty on every chooseImages call. It collects camera and album paths up to
     * maxImageCount and is cleared after a successful upload. uploadImages checks it for null or
     * empty before building the file list.
     */
    private List<String> selectedImages;
    /**
     * Upper bound on selectedImages. chooseImageExtHandler overwrites it with the page's count and
     * nothing resets it, so later chooseImageHandler calls keep the last count that was set. For
     * example, count 3 leaves the limit at 3 for following picks.
     */
    private int maxImageCount = 9;
    /**
     * Upload target for the current image pick. When it is empty, picked paths go back to the page
     * as JSON. Otherwise uploadImages sends the files here and the server reply goes back instead.
     */
    private String uploadUrl;
    private MediaPlayer mediaPlayer;
    /**
     * Created lazily on the first console message and appended to for the fragment's whole life,
     * never trimmed. The debug dialog, what code 10011 and debugHandler read it; before any
     * console output it is null and they show nothing or "".
     */
    private StringBuilder consoleLog;
 private   SmartRefreshLayout refreshLayout;
    private Receiver downloadReceiver;
    /**
     * Read from the IS_MAIN_ACTIVITY argument. When true, a back press with no WebView history
     * asks whether to exit the app instead of finishing quietly. It also keeps pendingBackUrl when
     * what code 89 arrives.
     */
    private boolean isMainActivity = false;
    // message.what used to show the "download finished" notification
    private int downloadNotifyWhat = 97;

    /**
     * Stored by backActionHandler. The next ordinary back press answers it with null and clears it
     * instead of navigating, so the page can intercept exactly one back press per registration.
     * What code 89 also clears it.
     */
    private WebViewJavascriptBridge.WVJBResponseCallback backActionCallback;
    private String pendingBackUrl;
    /**
     * Listens for DownloadManager completion and notification clicks for the fragment's lifetime.
     * initData registers it and onDestroy unregisters it; Receiver does the work.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new Receiver();
        this.getContext().registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void initData() {
        registerDownloadReceiver();
        // observeSticky also delivers the last message posted before this subscription. A URL
        // change posted earlier still hides the 404 page and forces a reload once this fragment
        // starts observing.
        LiveEventBus.get().with("CHANGE_H5_URL", Message.class).observeSticky(this, new Observer<Message>() {
            @Override
            public void onChanged(@Nullable Message message) {
                if (page404View.getVisibility() == View.VISIBLE) {
                    page404View.setVisibility(View.GONE);
                }
                loadPage(true);
            }
        });
        // Plain observe, so only logins posted after subscribing trigger a reload. The -7 branch
        // of handleMessage posts to this same channel, which brings that post back into this
        // observer and reloads the page.
        LiveEventBus.get().with("login_channel", Message.class).observe(this, new Observer<Message>() {
            @Override
            public void onChanged(@Nullable Message message) {
                if (page404View.getVisibility() == View.VISIBLE) {
                    page404View.setVisibility(View.GONE);
                }
                loadPage(true);
            }
        });
        // Payment SDK results arrive here and go straight into handleMessage. Their what codes
        // (9000, 6001, 2000, 3000, 3001, 4000, 4001, 4002) select the branch that answers
        // payCallback.
        LiveEventBus.get().with("pay_channel", Message.class).observe(this, new Observer<Message>() {
            @Override
            public void onChanged(@Nullable Message message) {
                handleMessage(message);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_view;
    }
    /**
     * Error overlay shown by what code 88 and hidden again before every reload path. handleBack
     * checks its visibility to choose its second branch.
     */
    private View page404View;
    private LinearLayout topBlankLayout;
            @Override
    public void initViews() {
        titleBar = (RelativeLayout)this.findView(R.id.titleBar);
        titleText = (TextView)this.findView(R.id.title_text);
        titleText.setText(title);
                rightLayout = (LinearLayout)this.findView(R.id.right_layout);
                findView(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                });
                refreshLayout = (SmartRefreshLayout)this.findView(R.id.refreshLayout);
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.b(false);
                refreshLayout.a(false); //不允许加载更多
                // The WebView is built in code from the application context and added to the
                // container, not inflated from the layout. That is why onDestroy removes it from
                // its parent by hand before destroying it.
                webView =new WebView(Utils.getApp());
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                LinearLayout linearLayout = (LinearLayout)this.findView(R.id.container);
                linearLayout.addView(webView);
                page404View = (View)this.findView(R.id.page404);
                page404View.setVisibility(View.GONE);
                topBlankLayout = (LinearLayout) this.findView(R.id.topBlankLayout);
                topBlankLayout.setVisibility(View.GONE);
                findView(R.id.refreshButton).setOnClickListener(this);
                // History and disk cache are cleared at creation, and LOAD_NO_CACHE is set further
                // down, so every fragment loads the H5 page from the network instead of a stale
                // copy.
                webView.clearCache(true);
                webView.clearHistory();
                webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
                webSettings.setPluginState( WebSettings.PluginState.ON );
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                //*适当关闭本地缓存
                webSettings.setAppCacheEnabled(false);
                webSettings.setAllowFileAccess(true); // 允许访问文件
                webSettings.setDatabaseEnabled(true); // 数据库缓存
                  webSettings.setDomStorageEnabled(true);
                webSettings.setGeolocationEnabled(true);
                // The app cache and the database storage both point at
                // GlobalValue.imageCacheDirCopy, so the WebView stores them in the same directory
                // as the temporary voice file used by playVoiceHandler.
                webSettings.setAppCachePath(GlobalValue.imageCacheDirCopy);
                webSettings.setDatabasePath(GlobalValue.imageCacheDirCopy);

                webView.setFocusable(true);
                webView.requestFocus(View.FOCUS_DOWN);
                webView.setScrollContainer(true);
                webView.setHorizontalScrollBarEnabled(true);
                webView.setVerticalScrollBarEnabled(true);

                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Any download the page starts is fetched by downloadFile into
                // GlobalValue.filesDir with the auth headers, not by the system downloader.
                // Progress and the result come back as what codes 4, 2 and 3.
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        XjjLogManagerUtil.d(lazyClassName, "WebView下载文件的url=============" + url);
                        downloadFile(url, GlobalValue.filesDir);

                    }
                });
                // Requests focus on touch down or up so that text fields in the page can raise the
                // keyboard. Returning false lets the WebView still handle the touch itself.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!view.hasFocus()) {
                                    view.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });

                // Declared final so that the anonymous chrome client can capture it in
                // onProgressChanged.
                final ProgressBar progressBar = (ProgressBar) this.findView(R.id.progressbar);
                webView.setWebChromeClient(new WebChromeClient() {


                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            if (consoleLog == null) {
                                consoleLog = new StringBuilder();
                            }
                            StringBuilder strBuilder= consoleLog;
                            String log = consoleMessage.message() + " lineNumber:" + consoleMessage.lineNumber();
                            strBuilder.append(log);
                            strBuilder.append("\n");

                        return true;
                    }


                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                        XjjLogManagerUtil.d(lazyClassName, "onPageStarted..........:" + url);

                        new AGUIDialog.Builder(getActivity())
                                .setContent(message)
                                .setPositiveButton("确定", new IDialog.OnClickListener() {

                                    @Override
                                    public void onClick(IDialog dialog) {
                                        dialog.dismiss();
                                        result.confirm();
                                    }
                                }).setNegativeButton("取消", new IDialog.OnClickListener() {

                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                                result.cancel();
                            }
                        }).setCancelable(false)
                                .setCancelableOutSide(false).show();
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        try {
                            new AGUIDialog.Builder(getActivity()).setContent(message).setPositiveButton("确定", new IDialog.OnClickListener() {

                                @Override
                                public void onClick(IDialog dialog) {
                                    dialog.dismiss();
                                    result.confirm();
                                }
                            })
                                    .setCancelable(false)
                                    .setCancelableOutSide(false)
                                    .show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    @Override
                    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                        quotaUpdater.updateQuota(estimatedSize * 2);
                    }

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        if (progress == 100) {
                            // 网页加载完成
                            progressBar.setVisibility(View.GONE);
                            hideLoading();
                        }
                        else {
                            if (progressBar.getVisibility() == View.GONE && progress >= 20) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setProgress(progress);
                        }
                    }


                    @Override
                    public void onGeolocationPermissionsHidePrompt() {
                        super.onGeolocationPermissionsHidePrompt();
                        XjjLogManagerUtil.i(lazyClassName,"onGeolocationPermissionsHidePrompt");
                        ToastUtil.showToast("onGeolocationPermissionsHidePrompt", ToastLevel.NORMAL_TOAST);
                    }
                });
                // The bridge is created after the WebView and the chrome client are configured and
                // before loadPage. registerBridgeHandlers dereferences bridge, so it must follow
                // this line.
                bridge = new WebViewJavascriptBridge(getActivity(), webView, new UserServerHandler(),this);
                registerBridgeHandlers();
                loadPage(false);

                XjjLogManagerUtil.d(lazyClassName, "X5WebViewExtension[" + webView.getX5WebViewExtension() + "]");

                // A long press on the title bar opens a full-screen dialog with the collected
                // console log, but only in debug builds. Returning false in release builds leaves
                // the long press unconsumed.
                titleBar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (AppUtils.isAppDebug()) {
                            new AGUIDialog.Builder(getActivity())
                                    .setDialogView(R.layout.web_debug_dialog_view)
                                    .asType(-1)
                                    .setScreenWidthP(1.0f)
                                    .setScreenHeightP(1.0f)
                                    .setBuildChildListener(new IDialog.OnBuildListener() {
                                        @Override
                                        public void onBuildChildView(final IDialog dialog, View view, int dialogLayoutRes) {

                                            ImageButton closeBtn = (ImageButton) view.findViewById(R.id.btn_close);
                                            TextView debugMsg = (TextView) view.findViewById(R.id.debug_msg);
                                            if (consoleLog != null) {
                                                debugMsg.setText(consoleLog.toString());
                                            }
                                            closeBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                            );
                                        }
                                    }).show();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(webView.getWindowToken(),0);
    }
    private WebViewJavascriptBridge bridge;
    private boolean isCompleteUrl;
    /**
     * Loads url with the GlobalValue auth headers. isRefresh adds a timestamp parameter so the
     * server returns a fresh page. Unless isCompleteUrl is set, a full URL has its origin replaced
     * by GlobalValue.baseH5Url. A string that is not a URL is treated as a path and prefixed with
     * baseH5Url.
     */
    private void loadPage(boolean isRefresh) {
        if (isRefresh) {
            // The literal "test" url is never given a timestamp. Any other url gets "?r=" when it
            // has no query yet and "&r=" otherwise; for example "a.html" becomes
            // "a.html?r=<millis>" and "a.html?x=1" becomes "a.html?x=1&r=<millis>".
            if (!"test".equals(url)) {
                bridge.setLastUrl(null);
                if (url.indexOf("?") == -1) {
                    url = url + "?r=" + System.currentTimeMillis(); //强制刷新
                } else {
                    url = url + "&r=" + System.currentTimeMillis(); //强制刷新
                }
            }
        }

        try {
            if (!isCompleteUrl) {
                URL defaultUrl = new URL(url);
                String urlPrefix = defaultUrl.getProtocol() + "://" + defaultUrl.getHost() + (defaultUrl.getPort() == -1 ? "" : ":" + defaultUrl.getPort());
                if (!urlPrefix.equals(GlobalValue.baseH5Url)) {
                    url = url.replace(urlPrefix, GlobalValue.baseH5Url);
                }
            }
            if (RegexUtils.isURL(url)) {
                XjjLogManagerUtil.d(lazyClassName, "loadurl:" + url);
                webView.loadUrl(url,GlobalValue.getAuthHeaders());
            } else {
                showToast(webView +  "invalid URL", ToastLevel.ERROR_TOAST);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = GlobalValue.baseH5Url + url;
            if (RegexUtils.isURL(url)) {
                XjjLogManagerUtil.d(lazyClassName, "loadurl:" + url);
                webView.loadUrl(url,GlobalValue.getAuthHeaders());
            } else {
                showToast( webView +  "invalid URL", ToastLevel.ERROR_TOAST);
            }
        }
    }

//================================================
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refreshButton) {
            if (NetworkUtils.isConnected()) {
                this.webView.loadUrl("about:blank");
                showLoading("重新请求服务...");
                page404View.setVisibility(View.GONE);
                loadPage(true);
            } else {
                ToastUtil.showToast("网络不可用.", ToastLevel.ERROR_TOAST);
            }
        }
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        this.loadPage(true);
        refreshLayout.j();
    }

    /**
     * Request codes checked in onActivityResult. REQUEST_CODE covers activities opened by
     * openNativeWindowHandler, code 5 the camera, code 6 the album picker and 1100 the QR scanner.
     * The literal codes 10 and 11 are used for video capture and video picking.
     */
    protected static final int REQUEST_CODE = 998;
    protected static final int REQUEST_CODE_CAMERA_IMAGE = 5;
    protected static final int IMAGE_WALL_RESULT_CODE = 6;
    protected static final int CODE_SCAN_REQUEST_CODE = 1100;


    /**
     * Default handler given to the bridge constructor. It neither acts nor calls jsCallback, so
     * any call that reaches it never gets an answer.
     */
    class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {
        @Override
        public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
        }
    }



    /**
     * Argument keys read in onCreate, and reused as extra names when opening a new WebViewActivity
     * for scan results and for what code 10002.
     */
    protected static final String FLAG_URL = "url";
    protected static final String IS_COMPLETE_URL = "isCompleteUrl";
    protected static final String FLAG_TITLE = "title";
    protected static final String IS_MAIN_ACTIVITY = "isMainActivity";
    /**
     * When true, handleBack first asks the user to confirm that edits may be lost. Set from
     * closeHandler's editExitNotice field, and reset to false in onCreate and when the user
     * confirms.
     */
    private boolean editExitNotice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString(FLAG_URL))) {
            url = args.getString(FLAG_URL);
            isCompleteUrl = args.getBoolean(IS_COMPLETE_URL, false);
            title = args.getString(FLAG_TITLE);
            XjjLogManagerUtil.d(lazyClassName,"onCreate title[" + title + "] url[" + url + "]");
            editExitNotice = false;
            closeRequested = false;
        }
        if (args != null) {
            isMainActivity = args.getBoolean(IS_MAIN_ACTIVITY, false);
            Log.d(lazyClassName,"  isMainActivity="+isMainActivity);
        }
    }
    private boolean isSecondPress = false;
    /**
     * Back handling in priority order: the edit-exit dialog, then the 404 overlay, then a close
     * requested by the page, then a pending backActionCallback, then normal history or exit. On
     * the two home pages, or on the last page of a main activity, the user is asked before the
     * activity finishes.
     */
    private void handleBack() {
        XjjLogManagerUtil.d(lazyClassName,"finish...");
        KeyboardHideUtil.hideSoftKeyboard(getView());
        // Only on confirm is the flag cleared and one step taken: back in history if possible,
        // otherwise the activity finishes. Cancel keeps the flag, so the next back press asks
        // again.
        if (editExitNotice) {
            new AGUIDialog.Builder(getActivity()).setTitle("温馨提示").setContent("您确定退出吗？退出将丢失该页面所有编辑数据").setPositiveButton("确定", new IDialog.OnClickListener() {

                @Override
                public void onClick(IDialog dialog) {
                    dialog.dismiss();
                    editExitNotice = false;
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            }).setNegativeButton("取消", new IDialog.OnClickListener() {

                @Override
                public void onClick(IDialog dialog) {
                    dialog.dismiss();
                }
            })
                    .show();
        } else if (this.page404View.getVisibility() == View.VISIBLE) {
            // The query is dropped before comparing, so "…/home/views/index.html?r=123" still
            // counts as the home page. Only these two paths under baseH5Url are treated as app
            // roots.
            if (url.split("\\?")[0].equals(GlobalValue.baseH5Url + "/home/views/index.html")
                    || url.split("\\?")[0].equals(GlobalValue.baseH5Url + "/port/views/port_dynamic_list.html")) {
                new AGUIDialog.Builder(getActivity()).setContent("确认退出应用程序吗？").setNegativeButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        getActivity().finish();
                    }
                }).setCancelableOutSide(true)
                        .setCancelable(true)
                        .setTitle("确认退出")
                        .asType(1)
                        .show();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (isMainActivity) {
                        new AGUIDialog.Builder(getActivity()).setContent("确认退出应用程序吗？").setNegativeButton(new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                getActivity().finish();
                            }
                        }).setCancelableOutSide(true)
                                .setCancelable(true)
                                .setTitle("确认退出")
                                .asType(1)
                                .show();
                    } else {
                        getActivity().finish();
                    }

                }
            }
            return;
        }
        else  if (closeRequested) {
            closeRequested = false;
            if (isMainActivity) {
                new AGUIDialog.Builder(getActivity()).setContent("确认退出应用程序吗？").setNegativeButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        getActivity().finish();
                    }
                }).setCancelableOutSide(true)
                        .setCancelable(true)
                        .setTitle("确认退出")
                        .asType(1)
                        .show();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getActivity().finish();
                }

            }
            return;
        } else {
            // The page registered interest in the back press through backActionHandler. It gets a
            // null response and the fragment does nothing else, so a second press goes on to
            // normal navigation unless the page registers again.
            if (backActionCallback != null) {
                backActionCallback.onResponse(null);
                backActionCallback = null;
                return;
            }
            XjjLogManagerUtil.d(lazyClassName,"canGoBack["+webView.canGoBack()+"]");
            // Ordinary back press: a home page asks to exit, any other page goes back in history,
            // and with no history left a main activity asks while other activities finish
            // directly.
            if (url.split("\\?")[0].equals(GlobalValue.baseH5Url + "/home/views/index.html")
                    || url.split("\\?")[0].equals(GlobalValue.baseH5Url + "/port/views/port_dynamic_list.html")) {
                new AGUIDialog.Builder(getActivity()).setContent("确认退出应用程序吗？").setNegativeButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        getActivity().finish();
                    }
                }).setCancelableOutSide(true)
                        .setCancelable(true)
                        .setTitle("确认退出")
                        .asType(1)
                        .show();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (isMainActivity) {
                        new AGUIDialog.Builder(getActivity()).setContent("确认退出应用程序吗？").setNegativeButton(new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                getActivity().finish();
                            }
                        }).setCancelableOutSide(true)
                                .setCancelable(true)
                                .setTitle("确认退出")
                                .asType(1)
                                .show();
                    } else {
                        getActivity().finish();
                    }

                }
            }
        }

    }
    /**
     * Builds the JSON answer for a recorded or picked video. A missing or zero-length file gives
     * result -1 with a permission hint and a toast. Otherwise result is 0 with videoPath.
     * videoCaptureCallback is answered in preference to pickVideoCallback, and the one answered is
     * cleared.
     */
    private void handleVideoRecordResult(String videoPath) {
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        try {
            File file = new File(videoPath);
            if (!file.exists() || file.length() <= 0) {
                ToastUtil.showToast("视频录制不成功，请检查一下" + AppUtils.getAppName() + "的视频录制权限", ToastLevel.WARNNING_TOAST);

                result.put("result", -1);
                String message = "视频录制不成功，请检查一下" + AppUtils.getAppName() + "的视频录制权限";
                result.put("message", message);
            } else {
                result.put("result", 0);
                result.put("message", "录制视频成功");
                result.put("videoPath", videoPath);
            }
        } catch (Exception e) {
            result.put("result", -1);
            String message = "录制视频失败";
            result.put("message", message);
        }
        String jsonData = JsonUtils.toJson(result);

        if (videoCaptureCallback != null) {
            videoCaptureCallback.onResponse(jsonData);
            videoCaptureCallback = null;
        } else if (pickVideoCallback != null) {
            pickVideoCallback.onResponse(jsonData);
            pickVideoCallback = null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 10 is the video camera started by captureVideo. The returned content URI is
                // resolved to a file path through its MediaStore DATA column before the file
                // checks in handleVideoRecordResult run.
                case 10:
                    Uri uri = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        handleVideoRecordResult(path);
                    }
                    cursor.close();
                    break;
                // Code 11 is the system content picker from pickVideo. It uses the same
                // DATA-column lookup, so only providers that expose that column yield a path.
                case 11:
                    uri = data.getData();
                    cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        handleVideoRecordResult(path);
                    }
                    cursor.close();
                    break;
                // Results from activities opened by openNativeWindowHandler. Every extra is copied
                // into a map and sent to the page as the "onActivityResultReady" UI event in JSON;
                // a missing intent or missing extras gives "{}".
                case REQUEST_CODE: {
                    Bundle bundle = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
                    Map<String, Object> nativeResult = new HashMap<String, Object>();

                    for (String key : bundle.keySet()) {
                        nativeResult.put(key, bundle.get(key));
                    }
                     Gson jsonObject = new Gson();
                     this.bridge.dispatchUIEventWithData("onActivityResultReady", jsonObject.toJson(nativeResult));

                    break;
                }
                // The camera wrote to cameraImagePath, so that path is added. Without an
                // uploadUrl, the page gets result 0, imageCount and the image list; otherwise the
                // whole selection is uploaded and the server reply answers the callback.
                case REQUEST_CODE_CAMERA_IMAGE:
                    if (!TextUtils.isEmpty(cameraImagePath)) {
                        selectedImages.add(cameraImagePath);
                        if (chooseImageCallback != null) {
                            if (TextUtils.isEmpty(uploadUrl)) {
                                hideLoading();
                                Hashtable<String, Object> result = new Hashtable<String, Object>();
                                result.put("result", 0);
                                result.put("imageCount", selectedImages.size());
                                result.put("images", selectedImages);

                                Gson gson = new Gson();
                                String jsonParams = gson.toJson(result);
                                chooseImageCallback.onResponse(jsonParams);
                            } else {
                                uploadImages(uploadUrl, chooseImageCallback);
                            }
                        }
                    }
                    break;

                case IMAGE_WALL_RESULT_CODE:
                    if (data != null) {
                        List<String> paths = PhotoSelector.obtainPathResult(data);
                        // Album picks are added only up to maxImageCount. For example, with 7
                        // already selected, a limit of 9 and 5 picked, the first 2 are added and
                        // the loop stops.
                        for (int i = 0; i < paths.size(); i++) {
                            if (selectedImages.size() < maxImageCount) {
                                selectedImages.add(paths.get(i));
                            } else {
                                break;
                            }
                        }
                    }
                    if (chooseImageCallback != null) {
                        if (TextUtils.isEmpty(uploadUrl)) {
                            hideLoading();
                            Hashtable<String, Object> result = new Hashtable<String, Object>();
                            result.put("result", 0);
                            result.put("imageCount", selectedImages.size());
                            result.put("images", selectedImages);

                            Gson gson = new Gson();
                            String jsonParams = gson.toJson(result);
                            chooseImageCallback.onResponse(jsonParams);
                        } else {
                            uploadImages(uploadUrl, chooseImageCallback);
                        }
                    }

                    break;
                // A URL result opens a new WebViewActivity titled "扫码结果" and codeScanCallback is
                // not answered. Any other text goes back to the page as result 0 with qr_result
                // and an empty format.
                case CODE_SCAN_REQUEST_CODE:
                    String qrResult = data.getStringExtra("qr_code_scan_result");
                    if (!TextUtils.isEmpty(qrResult) && RegexUtils.isURL(qrResult)) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);

                        // "openwindow=true" in the scanned URL is rewritten to "back=close" for
                        // the page that opens.
                        intent.putExtra(FLAG_URL, qrResult.replaceAll("openwindow=true","back=close"));
                        intent.putExtra(FLAG_TITLE, "扫码结果");
                        getActivity().startActivity(intent);
                    } else {
                        Hashtable<String, Object> result = new Hashtable<String, Object>();
                        result.put("result", 0);
                        result.put("qr_result", qrResult);
                        result.put("format", "");

                        Gson gson = new Gson();
                        String jsonParams = gson.toJson(result);

                        if (codeScanCallback != null) {
                            codeScanCallback.onResponse(jsonParams);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs DownloadTask with the auth headers. Its callbacks post what codes to the handler: 4
     * with the percentage in arg1 for progress, 2 with the saved path in obj on success, 3 on
     * failure. Content length is only logged.
     */
    private void downloadFile(String downLoadUrl, String localFile) {
        XjjLogManagerUtil.d(lazyClassName, "downLoadFiles downLoadUrl[" + downLoadUrl + "localFile[" + localFile +"]");
        DownloadTask.create()
                .setHeaders(GlobalValue.getAuthHeaders())
                .setUrl(downLoadUrl)
                .setSavePath(localFile)
                .setCallback(new DownloadCallback() {
                    @Override
                    public void onSuccess(String tag, String filePath) {
                        XjjLogManagerUtil.d(lazyClassName, "downLoadFiles onSuccess[" + filePath + "]");
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = filePath;
                        getHandler().sendMessage(msg);
                    }

                    @Override
                    public void onFailed(String tag, ExceptionHandler.ResponeThrowable e) {
                        XjjLogManagerUtil.e(lazyClassName, "downLoadFiles onFailed[" +  e.toString() + "]");
                        sendMessage(3);
                    }

                    @Override
                    public void onContentLength(String tag, long length) {
                        XjjLogManagerUtil.d(lazyClassName, "downLoadFiles onContentLength[" +   length + "]");
                    }

                    @Override
                    public void onProgress(String tag, int progress) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.arg1 = progress;
                        getHandler().sendMessage(msg);
                    }
                }).start();
    }

    @Override
    public void handleMessage(Message msg) {
        XjjLogManagerUtil.d(lazyClassName,"processHandlerMessage msg.what["+msg.what+"]");
        if (msg.what == 14) {
            // obj is a decimal string, and the initial scale is (1 − value) × 100 truncated. For
            // example, "0.25" gives 75 and "0" gives 100; a non-numeric string throws
            // NumberFormatException here.
            int srcWidth = (int) ((1.0F - Float.valueOf((String) msg.obj)) * 100.0F);

            webView.setInitialScale(srcWidth);
        } else if (msg.what == 13) {
            // Code 13 also stores the title, which what code 10002 later reuses for the new
            // window. Code 81 only changes the displayed text.
            title = (String) msg.obj;
            titleText.setText((String) msg.obj);
        }  else if (msg.what == -10) {

            // Voice recording result: the bytes and the duration come in the message bundle. The
            // bytes are kept in voice and sent to voiceRecordCallback as Base64 with the time.
            // Missing bytes give result -1.
            KeyboardHideUtil.hideSoftKeyboard(getView());
            Bundle bundle = msg.getData();
            byte[] b = bundle.getByteArray("voice");
            int time = bundle.getInt("voiceTime");

            voice = new Voice();
            voice.audioData = b;
            voice.length = time;
            if (b != null) {
                String base64 = Base64.encodeToString(b, Base64.DEFAULT);
                try {
                    JSONObject result = new JSONObject();
                    result.put("result", "0");
                    result.put("voiceBase64", base64);
                    result.put("time", "" + time);
                    if (voiceRecordCallback != null) {
                        voiceRecordCallback.onResponse(result.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (voiceRecordCallback != null) {
                    voiceRecordCallback.onResponse("{\"result\":\"-1\",\"message\":\"录音失败\"}");
                }
            }
        } else if (msg.what == 81) {
            titleText.setText((String) msg.obj);
        } else if (msg.what == 84) {
            // Only the exact string "true" hides the title bar; any other value, null included,
            // shows it.
            boolean hideTitle = "true".equals((String) msg.obj);
            if (hideTitle) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }

        } else if (msg.what == -18) {
            handleBack();
        } else if (msg.what == 86) {
            // obj holds two colors separated by "|", for example "#3366FF|#FFFFFF". The first
            // tints the title bar and is passed to the page's setStatusBarTint function; the
            // second colors the title text. With only one part, indexing the second throws after
            // the JS call, and the exception is printed, so the title bar keeps its old
            // background.
            String data = (String) msg.obj;
            System.out.println("color:" + data);
            String[] colors = data.split("\\|");
            try {
                String color = colors[0];
                int colorInt = Color.parseColor(color);
                webView.loadUrl("javascript:setStatusBarTint('" + colors[0] + "');");
                titleText.setTextColor(Color.parseColor(colors[1]));
                titleBar.setBackgroundColor(colorInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == 87) {
            try {
                // Boolean.parseBoolean returns false for null and for anything other than "true"
                // in any letter case, so both scroll bars are hidden in those cases.
                boolean useBars = Boolean.parseBoolean((String)msg.obj);
                webView.setHorizontalScrollBarEnabled(useBars);
                webView.setVerticalScrollBarEnabled(useBars);
            } catch (Exception e) {
                e.printStackTrace();
                webView.setHorizontalScrollBarEnabled(true);
                webView.setVerticalScrollBarEnabled(true);
            }

        } else if (msg.what == 89) {
            // Page navigation report. The new address becomes url, the pending back callback is
            // dropped, and the back button and title bar are hidden on the two home pages and
            // shown on every other page. pendingBackUrl is kept only in a main activity.
            if (!isMainActivity) {
                pendingBackUrl = null;
            }
            backActionCallback = null;
            url = (String) msg.obj;

            if (url.split("\\?")[0].equals(GlobalValue.baseH5Url + "/home/views/index.html")
                    || url.split("\\?")[0].equals(GlobalValue.baseH5Url + "/port/views/port_dynamic_list.html")) {
                findView(R.id.back).setVisibility(View.GONE);
                titleBar.setVisibility(View.GONE);
            } else {
                findView(R.id.back).setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            }

        } else if (msg.what == 88) {
            page404View.setVisibility(View.VISIBLE);
        } else if (msg.what == 90) {
            pendingBackUrl = (String) msg.obj;
        } else if (msg.what == 1) {
            hideLoading();
        } else if (msg.what == 10002) {
            // Opens the address in a new WebViewActivity with the current title, after the same
            // "openwindow=true" to "back=close" rewrite that is used for scan results.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra(FLAG_URL, ((String) msg.obj).replaceAll("openwindow=true", "back=close"));
            intent.putExtra(FLAG_TITLE, title);
            getActivity().startActivity(intent);
        } else if (msg.what == 95) {
            // Code 95 switches the page to wide-viewport overview with zoom, blocks focus from
            // reaching the WebView's child views and fixes text zoom at 100 percent. Code 96 turns
            // those viewport and zoom settings off again.
            WebSettings ws = webView.getSettings();
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);

            webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
            ws.setTextZoom(100);


        } else if (msg.what == 96) {
            WebSettings ws = webView.getSettings();
            ws.setUseWideViewPort(false);
            ws.setLoadWithOverviewMode(false);
            ws.setSupportZoom(false);
            ws.setBuiltInZoomControls(false);

            ws.setDisplayZoomControls(false);

        } else if (msg.what == 98) {
            // Enables pull-to-refresh only when obj is exactly "true"; initViews starts it
            // disabled.
            boolean enableRefresh = "true".equals((String) msg.obj);
            if (enableRefresh) {
                refreshLayout.b(true);
            } else {
                refreshLayout.b(false);
            }
        } else if (msg.what == 10011) {
            // Shows the collected console log only if debugging was enabled by this or an earlier
            // message and some console output exists.
            boolean enableDebug = "true".equals((String) msg.obj);
            if (enableDebug) {
                debugDialogEnabled = true;
            }
            if (debugDialogEnabled) {
                if (consoleLog != null) {
                    new AGUIDialog.Builder(getActivity()).setContent(consoleLog.toString()).setPositiveButton("确定", new IDialog.OnClickListener() {

                                @Override
                                public void onClick(IDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .setScreenWidthP(1.0f)
                            .show();
                }
            }

        } else if (msg.what == downloadNotifyWhat) {
            // FileUtil builds an open-file intent for the bundle's filePath. If one exists, a
            // notification labelled with fileName and carrying that intent is posted and the
            // intent is also started at once. nextRequestId gives each notification its own id, so
            // several downloads do not replace each other.
            Intent intentFile = FileUtil.createOpenFileIntent(msg.getData().getString("filePath"));
            if (intentFile != null) {
                String filePath = msg.getData().getString("fileName");
                Notification.Builder builder = new Notification.Builder(getContext());
                builder.setSmallIcon(R.drawable.logo).setTicker("下载完成").setContentTitle("下载完成").setWhen(System.currentTimeMillis())
                        .setContentText("打开:" + filePath).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentInfo(getContext().getString(com.sellario.lib_base.R.string.app_name))
                        .setAutoCancel(true);

                PendingIntent pIntent = PendingIntent.getActivity(getContext(), 0, intentFile,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pIntent);
                NotificationManager manager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                int notify_id = GlobalValue.nextRequestId();
                manager.notify(notify_id, builder.build());

                getContext().startActivity(intentFile);
            }

        } else if (msg.what == 20001) {
            // Any value except the exact string "false" turns swipe-back off on either supported
            // base activity. "false" leaves the current setting unchanged and does not turn it
            // back on.
            if (!"false".equals((String) msg.obj)) {
                if (this.getActivity() instanceof AGUIBaseActivity) {
                    ((AGUIBaseActivity) this.getActivity()).setEnableGestureBack(false);
                } else if (this.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) this.getActivity()).setSwipeBackEnable(false);
                }
            }
        } else if (msg.what == 7) {
            // Codes 7 and 8 end an upload: the progress dialog is dismissed and cleared so that
            // the next upload creates a new one, then a success or failure toast is shown. Code 9
            // updates the progress from arg1.
            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
            ToastUtil.showToast("上传成功", ToastLevel.SUCCESS_TOAST);
        } else if (msg.what == 9) {
            showUploadProgress(msg.arg1);
        } else if (msg.what == 8) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
            ToastUtil.showToast("上传失败，请重试", ToastLevel.ERROR_TOAST);

        } else if (msg.what == 2) {
            // Successful download: the progress dialog is closed and the user is offered to open
            // the file at obj right away.
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            final String filePath = (String) msg.obj;
            ToastUtil.showToast("下载成功", ToastLevel.SUCCESS_TOAST);
            new AGUIDialog.Builder(getActivity()).setContent("文件下载成功，需要现在打开么？").setPositiveButton("打开", new IDialog.OnClickListener() {
                @Override
                public void onClick(IDialog dialog) {
                    dialog.dismiss();
                    FileUtil.openFile(WebviewFragment.this.getActivity(), filePath);
                }
            }).setNegativeButton("取消", new IDialog.OnClickListener() {
                @Override
                public void onClick(IDialog dialog) {
                    dialog.dismiss();
                }
            }).show();

        } else if (msg.what == 4) {
            showDownloadProgress(msg.arg1);

        } else if (msg.what == 3) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            ToastUtil.showToast("下载失败，请重试", ToastLevel.ERROR_TOAST);
        } else if (msg.what == -7) {
            // Posted after a successful logout request. The gesture password is turned off, a
            // what-7 message is posted on login_channel (whose observer in this fragment reloads
            // the page), the login screen is opened and handleBack runs for this page.
            hideLoading();
            Message msgPhone = new Message();
            msgPhone.what = 7;
            SecurityIdentifySp.setGesturePwdEnabled(this.getContext(), false);
            LiveEventBus.get()
                    .with("login_channel", Message.class)
                    .post(msgPhone);
            ARouter.getInstance().build("/login_module/LoginActivity").navigation(this.getActivity());
            handleBack();
        } else if (msg.what == 100) {
            // Code 100 shows the bundle's "text" as an error toast, and code 200 shows it in a
            // titled dialog where both buttons only dismiss it.
            ToastUtil.showToast(msg.getData().getString("text"), ToastLevel.ERROR_TOAST);
        } else if (msg.what == 200) {

            new AGUIDialog.Builder(getActivity())
                    .setContent(msg.getData().getString("text"))
                    .setNegativeButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelableOutSide(true)
                    .setCancelable(true)
                    .setTitle("异常")
                    .asType(1)
                    .show();

        } else if (msg.what == 123) {
            hideLoading();
            // obj is the "Data" object of the gettrandata reply. tranData, merSignMsg and merCert
            // are read with optString, so missing keys become "", and they are set on a
            // ThirdPayReq. The outcome arrives later through pay_channel as code 9000, 6001 or
            // 2000.
            JSONObject payParams = (JSONObject) msg.obj;

            String tranData = payParams.optString("tranData");
            String merSignMsg = payParams.optString("merSignMsg");
            String merCert = payParams.optString("merCert");
            ThirdPayReq req = new ThirdPayReq();
            req.a("ICBC_WAPB_THIRD");
            req.b("1.0.0.0");
            req.c(tranData);
            req.d(merSignMsg);
            req.e(merCert);
            req.f("24");
            AliPayAPI.a().a(this.getActivity(), req);
        } else if (msg.what == 124) {
            // Answers the stored payment callback once with result -1 and clears it, so a late SDK
            // result finds no callback to answer. Codes 126, 122 and 128 follow the same pattern
            // for the other payment flows.
            hideLoading();
            ToastUtil.showToast("支付宝支付获取支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"支付宝支付获取支付参数失败\"}");
                payCallback = null;
            }
        } else if (msg.what == 125) {
            hideLoading();
            // Same three fields as code 123 but built into a PayReq and handed over with the
            // fragment's context. The result comes back as code 3000 or 3001.
            JSONObject payParams = (JSONObject) msg.obj;

            String tranData = payParams.optString("tranData");
            String merSignMsg = payParams.optString("merSignMsg");
            String merCert = payParams.optString("merCert");
            PayReq req = new PayReq();
            req.a("ICBC_WAPB_THIRD");
            req.b("1.0.0.0");
            req.c(tranData);
            req.d(merSignMsg);
            req.e(merCert);
            ICBCAPI.a().a(this.getContext(), req);
        } else if (msg.what == 126) {
            hideLoading();
            ToastUtil.showToast("工行e支付获取支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"工行e支付获取支付参数失败\"}");
                payCallback = null;
            }
        } else if (msg.what == 121) {
            hideLoading();
            JSONObject payParams = (JSONObject) msg.obj;

            String tranData = payParams.optString("tranData");
            String merSignMsg = payParams.optString("merSignMsg");
            String merCert = payParams.optString("merCert");

            // WXPayAPI is called with the application context and a fixed app id string before the
            // request is built. Results for this flow arrive as codes 4000, 4001 and 4002.
            WXPayAPI.a(com.jeremyliao.liveeventbus.utils.AppUtils.getApplicationContext(), "YOUR_WECHAT_APP_ID");
            ThirdPayReq req = new ThirdPayReq();
            req.a("ICBC_WAPB_THIRD");
            req.b("1.0.0.0");
            req.c(tranData);
            req.d(merSignMsg);
            req.e(merCert);
            req.f("23");
            WXPayAPI.a().a(this.getActivity(), req);
        } else if (msg.what == 122) {
            hideLoading();
            ToastUtil.showToast("微信支付获取支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"微信支付获取支付参数失败\"}");
                payCallback = null;
            }
        }  else if (msg.what == 9000) {
            // The pay_channel result codes map to fixed replies: 9000, 3000 and 4000 give result
            // 0, and the rest give result -1 with a message naming the payment and the outcome.
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"0\",\"message\":\"支付宝支付成功\"}");
                payCallback = null;
            }
        } else if (msg.what == 6001) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"支付宝取消支付\"}");
                payCallback = null;
            }
        }else if (msg.what == 2000) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"支付宝支付错误\"}");
               payCallback = null;
            }
        }else if(msg.what == 3000){
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"0\",\"message\":\"工行e支付成功\"}");
                payCallback = null;
            }
        } else if (msg.what == 3001) {
            if (payCallback != null) {
                // For this failure, the text in obj becomes the message field as it is.
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"" + (String) msg.obj + "\"}");
                payCallback = null;
            }

        }  else if (msg.what == 4000) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"0\",\"message\":\"微信支付成功\"}");
                payCallback = null;
            }
        }else if (msg.what == 4001) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"微信取消支付\"}");
                payCallback = null;
            }
        }else if (msg.what == 4002) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"微信支付错误\"}");
                payCallback = null;
            }
        } else if (msg.what == 131) {
            // obj is the "Data" object of the GetPayUrl reply, and its PayUrl starts the
            // CcbPayPlatform flow. The listener answers payCallback with result 0 only when the
            // result map's SUCCESS value is "Y"; anything else, or the error callback, gives
            // result -1.
            hideLoading();
            JSONObject resultData = (JSONObject) msg.obj;
            String url = resultData.optString("PayUrl");
            new CcbPayPlatform.Builder()
                    .a(getActivity())
                    .a(url)
                    .a(new CcbPayResultListener() {
                        @Override
                        public void a(Map<String, String> result) {
                            // Builds a log line from the sorted keys. Empty values are left out,
                            // but a comma still follows every key except the last; for example
                            // {SUCCESS:"Y", ORDERID:"42"} logs "ORDERID:42,SUCCESS:Y" and {A:"",
                            // B:"x"} logs ",B:x".
                            Set<String> keys = result.keySet();
                            String[] keysArray = keys.toArray(new String[keys.size()]);
                            Arrays.sort(keysArray);
                            StringBuilder printString = new StringBuilder();

                            for (int i = 0; i < keysArray.length; i++) {
                                if (String.valueOf(result.get(keysArray[i])).trim().length() > 0) {
                                    printString.append(keysArray[i]).append(":").append(String.valueOf(result.get(keysArray[i])).trim());
                                }
                                if (i != keysArray.length - 1) {
                                    printString.append(",");
                                }
                            }

                            if ("Y".equals(result.get("SUCCESS"))) {
                                XjjLogManagerUtil.d(lazyClassName, "建行龙支付回调成功" + printString.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"0\",\"message\":\"建行龙支付成功\"}");
                                    payCallback = null;
                                }
                            } else {
                                XjjLogManagerUtil.d(lazyClassName, "建行龙支付回调失败" + printString.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行龙支付失败\"}");
                                    payCallback = null;
                                }
                            }
                        }

                        @Override
                        public void a(String error) {
                            XjjLogManagerUtil.d(lazyClassName, "建行龙支付回调失败" + error);
                            if (payCallback != null) {
                                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行龙支付失败\"}");
                                payCallback = null;
                            }
                        }
                    })
                    .a(Platform.PayStyle.APP_OR_H5_PAY)
                    .a()
                    .a();

        }else if (msg.what == 132) {
            hideLoading();
            JSONObject resultData = (JSONObject) msg.obj;
            String url = resultData.optString("PayUrl");

            // Same handling as code 131 but through CcbPayAliPlatform, with the PayUrl passed to
            // the builder after the listener. Both flows share the failure reply code 128.
            new CcbPayAliPlatform.Builder()
                    .a(getActivity())
                    .a(new CcbPayResultListener() {
                        @Override
                        public void a(Map<String, String> result) {
                            Set<String> keys = result.keySet();
                            String[] keysArray = keys.toArray(new String[keys.size()]);
                            Arrays.sort(keysArray);
                            StringBuilder printString = new StringBuilder();

                            for (int i = 0; i < keysArray.length; i++) {
                                if (String.valueOf(result.get(keysArray[i])).trim().length() > 0) {
                                    printString.append(keysArray[i]).append(":").append(String.valueOf(result.get(keysArray[i])).trim());
                                }
                                if (i != keysArray.length - 1) {
                                    printString.append(",");
                                }
                            }
                           XjjLogManagerUtil.d(lazyClassName,"建行支付宝H5支付回调成功"+ printString.toString());
                            if ("Y".equals(result.get("SUCCESS"))) {
                                XjjLogManagerUtil.d(lazyClassName,"建行支付宝支付回调成功"+ printString.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"0\",\"message\":\"建行支付宝支付成功\"}");
                                    payCallback = null;
                                }
                            } else {
                                XjjLogManagerUtil.d(lazyClassName,"建行支付宝支付回调失败"+ printString.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行支付宝支付失败\"}");
                                    payCallback = null;
                                }
                            }
                        }

                        @Override
                        public void a(String error) {
                            XjjLogManagerUtil.d(lazyClassName,"建行支付宝H5支付回调失败"+ error);
                            if (payCallback != null) {
                                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行支付宝支付失败\"}");
                                payCallback = null;
                            }

                        }
                    })
                    .a(url)
                    .a()
                    .a();
        } else if (msg.what == 128) {
            hideLoading();
            ToastUtil.showToast("获取建行支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"获取建行支付参数失败\"}");
                payCallback = null;
            }
        }

    }

    private void showDownloadProgress(int progress) {
        // Creates the progress dialog on the first progress update only and reuses it afterwards.
        // Codes 2 and 3 dismiss it and set it to null so that the next download starts a new
        // dialog.
        if (downloadDialog == null) {
            downloadDialog = new AGUIDialog.Builder(getActivity())
                    .asType(6)
                    .setTitle("")
                    .setContent("正在下载中，请稍候~~")
                    .show();
        }
        downloadDialog.setProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getContext().unregisterReceiver(this.downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (webView != null) {
            // The WebView was added by hand in initViews, so it is removed from its parent before
            // destroy() to release it from the view tree.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(webView);
            }

            webView.stopLoading();

            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            webView = null;
        }
    }


    /**
     * Steps the WebView back one history entry; it assumes initViews has already created webView.
     */
    public void lazyLoad() {
        webView.goBack();
    }

    public String getUrl() {
        return url;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Handles the DownloadManager broadcasts registered in registerDownloadReceiver. Only intents
     * that pass AppUtil.isValidIntent are processed.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean flag = AppUtil.isValidIntent(intent);
            if (flag) {

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager downloadManager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Looks up the finished download by the id in the broadcast. If no id is
                    // present, the default -1 is used for the query and the cursor stays empty, so
                    // nothing is shown.
                    long completeDownLoadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(completeDownLoadId);
                    Cursor cursor = downloadManager.query(query);

                    if (cursor.moveToFirst()) {
                        String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String fileName = null;
                        // Above API 23 the file path comes from the local URI column; at 23 and
                        // below from the local filename column. A null result skips the toast and
                        // the open call.
                        if (Build.VERSION.SDK_INT > 23) {
                            if (uriString != null) {
                                fileName = Uri.parse(uriString).getPath();
                            }
                        } else {
                            fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }
                        if(fileName != null){
                            // The toast shows only the part after the last "/"; for example
                            // "dir/report.pdf" shows "report.pdf".
                            ToastUtil.showToast("下载完成：" +fileName.substring(fileName.lastIndexOf("/") + 1),  ToastLevel.NORMAL_TOAST);
                            FileUtil.openFile(context,fileName);
                        }

                        XjjLogManagerUtil.d(lazyClassName,"WebView下载完成，fileName==[" + fileName + "]");
                    }
                    cursor.close();
                } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                    XjjLogManagerUtil.d(lazyClassName,"Receiver...DownloadManager.ACTION_NOTIFICATION_CLICKED");
                    DownloadManager downloadManager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // A click on a download notification removes the clicked downloads from
                    // DownloadManager and reports the download as cancelled.
                    downloadManager.remove(intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS));
                    ToastUtil.showToast("已经取消下载", ToastLevel.NORMAL_TOAST);
                }
            }
        }
    }

   //===========================下载相关====================================


    private void pauseMediaPlayer() {
        // Uses stop() instead of pause(). playVoiceHandler calls reset() before its next
        // setDataSource, so the stopped player can still be reused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        } else {
            ToastUtil.showToast("没有语音在播放", ToastLevel.ERROR_TOAST);
        }
    }

    /**
     * Opens a date dialog and answers with result 0 and a date object holding year, month and day.
     * inputParams is not read. The time and date-time variants below follow the same pattern.
     */
    private void showDatePicker(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        final DateTimePickDialogUtil dialogUtil = new DateTimePickDialogUtil(getActivity(),"");
        dialogUtil.showDatePickDialog(0, null, null, new DateTimePickDialogUtil.DateTimeChangeListener(){

            @Override
            public void onDateTimeChanged(int resultCode, long timestamp, String year, String month,
                                          String day2) {
                   Map<String,String> info = new HashMap<String,String>();

                   info.put("year",year);
                    info.put("month",month);
                    info.put("day",day2);
                    Hashtable<String, Object> result = new Hashtable<String, Object>();
                    result.put("result", 0);
                    result.put("date", info);

                    Gson gson = new Gson();
                    String jsonParams = gson.toJson(result);
                    callback.onResponse(jsonParams);


            }});
    }

    /**
     * The answer's date object holds only time, which is the picked timestamp as a string.
     */
    private void showTimePicker(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        final DateTimePickDialogUtil dialogUtil = new DateTimePickDialogUtil(getActivity(),"");
        dialogUtil.showTimePickDialog(0, null, null, new DateTimePickDialogUtil.DateTimeChangeListener(){

            @Override
            public void onDateTimeChanged(int resultCode, long timestamp, String year, String month,
                                          String day2) {
                Map<String,String> info = new HashMap<String,String>();

                info.put("time",""+timestamp);
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                result.put("result", 0);
                result.put("date", info);

                Gson gson = new Gson();
                String jsonParams = gson.toJson(result);
                callback.onResponse(jsonParams);


            }});
    }

    /**
     * Combines both forms: year, month and day plus time as the timestamp string.
     */
    private void showDateTimePicker(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        final DateTimePickDialogUtil dialogUtil = new DateTimePickDialogUtil(getActivity(),"");
        dialogUtil.showDateTimePickDialog(0, null, null, new DateTimePickDialogUtil.DateTimeChangeListener(){

            @Override
            public void onDateTimeChanged(int resultCode, long timestamp, String year, String month,
                                          String day2) {
                Map<String,String> info = new HashMap<String,String>();

                info.put("year",year);
                info.put("month",month);
                info.put("day",day2);
                info.put("time",""+timestamp);
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                result.put("result", 0);
                result.put("date", info);

                Gson gson = new Gson();
                String jsonParams = gson.toJson(result);
                callback.onResponse(jsonParams);


            }});
    }



    //========================拍照 相关==================================
    private void takePhoto() {
        // Names the photo with a 14-digit timestamp and ".jpg". cameraImagePath is built by plain
        // string joining, so GlobalValue.cameraDir must end with a separator for it to match the
        // capture file. From API 24 the output goes through a MediaStore insert and content URI;
        // below that a file URI is used.
        try {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeStamp = simpleDateFormat.format(date);
            String imageFileName = timeStamp +".jpg";
            File capturedFile = new File(GlobalValue.cameraDir, imageFileName);

            cameraImagePath = GlobalValue.cameraDir + imageFileName;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, capturedFile.getAbsolutePath());
                Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
            }

            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_CODE_CAMERA_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the callback and upload target, starts an empty selection and offers camera or album.
     * The album limit is what remains of maxImageCount; for example, with a limit of 9 and nothing
     * selected, 9 may be picked. Results arrive in onActivityResult under codes 5 and 6.
     */
    private void chooseImages(String data, WebViewJavascriptBridge.WVJBResponseCallback chooseImageCallback) {
        this.chooseImageCallback = chooseImageCallback;
        uploadUrl = data;
        selectedImages = new ArrayList<String>();
        String[] title = {"拍照", "从相册选择"};

        new AGUIDialog.Builder(getActivity())
                .asType(3)
                .setItems(title)
                .setOnItemClickListener(new IDialog.OnItemClickListener() {
                    @Override
                    public void onClick(IDialog dialog, int i) {
                        dialog.dismiss();
                        switch (i) {
                            case 0:
                                // The selection has just been reset above, so this check matters
                                // only when maxImageCount has been set to 0 or less by
                                // chooseImageExtHandler.
                                if (selectedImages.size() >= maxImageCount) {
                                    ToastUtil.showToast("最多上传9张相片", ToastLevel.WARNNING_TOAST);
                                } else {
                                    takePhoto();
                                }
                                break;
                            case 1:
                                PhotoSelector.from(WebviewFragment.this)
                                        .choose(MimeType.ofImage())
                                        .countable(false)
                                        .maxSelectable(maxImageCount-selectedImages.size())
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                        .thumbnailScale(0.5f)
                                        .imageEngine(new GlideEngine())
                                        .showSingleMediaType(true)
                                        .originalEnable(true)
                                        .forResult(IMAGE_WALL_RESULT_CODE);
                                break;
                                default:
                                    break;
                        }
                    }
                }).show();
    }

    private void previewImages(String data, WebViewJavascriptBridge.WVJBResponseCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            String currentUrl = object.getString("current");
            JSONArray imagesUrlArray = object.getJSONArray("imgs");
            ArrayList<String> images = new ArrayList<String>();
            for (int i = 0; i < imagesUrlArray.length(); i++) {
                String url = imagesUrlArray.getString(i);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    images.add(url);
                } else {
                    images.add(GlobalValue.baseH5Url + url);
                }
            }
            if (!currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")) {
                currentUrl = GlobalValue.baseH5Url + currentUrl;
            }
            Intent intent = new Intent(getActivity(), ShowShareBigPhotoActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("current", currentUrl);

            getActivity().startActivity(intent);
            if (callback != null) {
                callback.onResponse("{\"result\":\"0\",\"message\":\"正在预览图片\"}");
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResponse("{\"result\":\"-1\",\"message\":\"数据格式异常\"}");
            }

        }
    }
    /**
     * Clears the right side of the title bar and, if data holds JSON with title and target, adds
     * one white text button whose click runs target as JavaScript in the page. Empty data only
     * clears. The finally block answers success even when parsing fails.
     */
    public void setTitleButtons(String data, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                 rightLayout.removeAllViews();
                try {
                    if (data != null && data.trim().length() > 0) {
                        JSONObject jsonObject = new JSONObject(data);
                        String rightText = jsonObject.getString("title");
                        final String target = jsonObject.getString("target");
                        TextView textView = new TextView(this.getContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        lp.rightMargin = (int) getResources().getDimension(R.dimen.dp_4);
                        textView.setLayoutParams(lp);
                        textView.setText(rightText);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webView.loadUrl("javascript:" + target);
                            }
                        });

                        rightLayout.addView(textView);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onResponse("{\"result\":\"0\",\"message\":\"增加成功\"}");
                    }
                }

    }


    //=====================上传相片相关================================
    private void showUploadProgress(int progress) {
        // Same create-once pattern as showDownloadProgress, shared by image and video uploads.
        // What codes 7 and 8 dismiss the dialog and reset it to null.
        if (uploadDialog == null) {
            uploadDialog = new AGUIDialog.Builder(getActivity())
                    .asType(6)
                    .setTitle("")
                    .setContent("正在上传中，请稍候~~")
                    .show();
        }
        uploadDialog.setProgress(progress);
    }

    /**
     * Rejects an empty selection or an empty target with result -1. Otherwise it shows progress at
     * 0 and uploads every selected file with the auth headers. Success posts code 7, passes the
     * raw server reply to the page and clears the selection; failure sends result -1 with
     * imageCount and posts code 8.
     */
    private void uploadImages(String targetUrl, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        if (selectedImages == null || selectedImages.size() == 0) {
            if (callback != null) {
                callback.onResponse("{\"result\":\"-1\",\"message\":\"请选择一张图片\"}");
            }
        } else if (targetUrl == null || targetUrl.length() == 0) {
            if (callback != null) {
                callback.onResponse("{\"result\":\"-1\",\"message\":\"请设置接收图片地址\"}");
            }
        } else {
            this.showUploadProgress(0);

            List<File> files = new ArrayList<File>();
            for (int i = 0; i < selectedImages.size(); i++) {
                File file = new File(selectedImages.get(i));
                files.add(file);
            }
            UploadTask.create()
                    .setHeaders(GlobalValue.getAuthHeaders())
                    .setUrl(targetUrl)
                .setFiles(files)
                .setUploadCallback(new UploadCallback() {
                    @Override
                    public void onSuccess(String tag, String result) {
                        XjjLogManagerUtil.d(lazyClassName, "uploadImage onSuccess[" + result + "]");
                        sendMessage(7);
                        callback.onResponse(result);
                        selectedImages.clear();
                    }

                    @Override
                    public void onFailed(String tag, ExceptionHandler.ResponeThrowable e) {
                        XjjLogManagerUtil.d(lazyClassName, "uploadImage onFailed[" + e.toString() + "]");
                        Hashtable<String, Object> result = new Hashtable<String, Object>();
                        result.put("result", -1);
                        result.put("imageCount", selectedImages.size());
                        result.put("message", "上传图片失败");
                        String jsonData = JsonUtils.toJson(result);
                        callback.onResponse(jsonData);
                        sendMessage(8);
                    }

                    @Override
                    public void onProgress(String tag, int progress) {
                        Message msg = new Message();
                        msg.what = 9;
                        msg.arg1 = progress;
                        sendMessage(msg);
                    }
                })
                .start();
        }
    }

    //=====================录音相关==================================
    private VoiceRecordView voiceRecordView;
    private WebViewJavascriptBridge.WVJBResponseCallback voiceRecordCallback;
    /**
     * Stores the callback for the what −10 branch of handleMessage, which answers it with the
     * recorded audio, and attaches a new VoiceRecordView on each call.
     */
    private void startVoiceRecord(final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        voiceRecordCallback = callback;

        voiceRecordView = new VoiceRecordView(getActivity(), this);
        voiceRecordView.attachToParent();

    }




    //=====================录像相关==================================
    private ApplicationInfo getInstalledAppInfo(String packageName) {
        // Returns null when the package is not installed or any other lookup error happens;
        // openNativeWindowHandler uses null to report that the app is missing.
        ApplicationInfo ai;
        PackageManager pm = getContext().getPackageManager();
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            ai = null;
        }
        return ai;
    }

    private WebViewJavascriptBridge.WVJBResponseCallback pickVideoCallback;

    /**
     * Returns the duration in milliseconds as reported by MediaPlayer, or 0 when the file cannot
     * be opened or prepared. The player is released in every case.
     */
    private int getVideoDuration(String videPath) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(videPath);
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    /**
     * Checks the target and the file, shows progress at 0, and uploads the single file with a
     * "duration" form field in milliseconds; for example, a 12.5-second clip sends "12500".
     * Success passes the raw reply on and posts code 7; failure answers result -1 and posts code
     * 8.
     */
    private void uploadVideo(String url, String data, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        File file = new File(data);
        if (url == null || url.length() == 0) {
            if (callback != null) {
                callback.onResponse("{\"result\":\"-1\",\"message\":\"请设置接收视频地址\"}");
            }
        } else if (!file.exists() || file.length() == 0) {
            callback.onResponse("{\"result\":\"-1\",\"message\":\"视频不存在，请检查\"}");
        } else {
            this.showUploadProgress(0);

            List<File> files = new ArrayList<File>();
            files.add(file);
            Map<String,String> params = new HashMap<String,String>();
            params.put("duration",Integer.toString(getVideoDuration(data)));
            UploadTask.create()
                    .setHeaders(GlobalValue.getAuthHeaders())
                    .setUrl(url)
                    .setFiles(files)
                    .setParams(params)
                    .setUploadCallback(new UploadCallback() {
                        @Override
                        public void onSuccess(String tag, String result) {
                            XjjLogManagerUtil.d(lazyClassName, "uploadVideo onSuccess[" + result + "]");
                            callback.onResponse(result);
                            sendMessage(7);
                        }

                        @Override
                        public void onFailed(String tag, ExceptionHandler.ResponeThrowable e) {
                            XjjLogManagerUtil.e(lazyClassName, "uploadVideo onFailed[" + e.toString() + "]");
                            Hashtable<String, Object> result = new Hashtable<String, Object>();
                            result.put("result", -1);
                            result.put("imageCount", selectedImages == null ? 0 : selectedImages.size());
                            result.put("message", "上传视频失败");
                            String jsonData = JsonUtils.toJson(result);
                            callback.onResponse(jsonData);
                            sendMessage(8);
                        }

                        @Override
                        public void onProgress(String tag, int progress) {
                            Message msg = new Message();
                            msg.what = 9;
                            msg.arg1 = progress;
                            sendMessage(msg);
                        }
                    })
                    .start();
        }
    }

    /**
     * The thumbnail is "vthumb_" plus the video's file name plus ".jpg" in
     * GlobalValue.imageCacheDir, and an existing file is reused. When frame extraction fails, the
     * path is still returned even though the file may not exist; an outer exception, such as a
     * null path, returns "".
     */
    private String createVideoThumbnail(String videoPath) {
        String videoName;
        try {
            videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);

            String thumbnailName = GlobalValue.imageCacheDir + "vthumb_" + videoName + ".jpg";

            File thumbFile = new File(thumbnailName);
            if (thumbFile.exists()) {
                return thumbnailName;
            } else {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(videoPath);

                    Bitmap bitmap = media.getFrameAtTime();
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(thumbnailName));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        media.release();
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }

                }
            }
            return thumbnailName;
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Clears videoCaptureCallback so that handleVideoRecordResult answers this pick, and starts
     * the system content picker for any video type under request code 11.
     */
    private void pickVideo(final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        pickVideoCallback = callback;
        videoCaptureCallback = null;

        Intent intent = new Intent();
        intent.setType("video/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 11);

    }
    private WebViewJavascriptBridge.WVJBResponseCallback videoCaptureCallback;
    /**
     * Stores the callback and starts the video camera under request code 10. pickVideoCallback is
     * not cleared here, but handleVideoRecordResult answers the capture callback first.
     */
    private void captureVideo(final WebViewJavascriptBridge.WVJBResponseCallback callback) {
        videoCaptureCallback = callback;
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

            //录制的视频质量，０代表最低质量，１代表高质量
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(intent, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WebViewJavascriptBridge.WVJBResponseCallback codeScanCallback;
    private WebViewJavascriptBridge.WVJBResponseCallback payCallback;
    /**
     * Registers each name the page can call. Handlers that start activities or network work keep
     * their callback in a field and answer later; the rest answer at once. Some names, such as
     * getLocationHandler, selectUserHandler and configWebAppHandler, have empty bodies and never
     * answer.
     */
    private void registerBridgeHandlers() {
        // Both checkApiHandler and checkJsApi answer "true" to any input, so the page can use them
        // to detect the native bridge.
        bridge.registerHandler("checkApiHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("true");
            }
        });
        bridge.registerHandler("chooseTimeHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                showTimePicker(inputParams,callback);
            }
        });
        bridge.registerHandler("chooseDateHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                showDatePicker(inputParams,callback);
            }
        });
        bridge.registerHandler("chooseDateTimeHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                showDateTimePicker(inputParams,callback);
            }
        });
        // Only logs the input under the tag "ZwtJB" and never answers.
        bridge.registerHandler("logHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                Log.v("ZwtJB",inputParams);
            }
        });

        bridge.registerHandler("showToastHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                ToastUtil.showToast(inputParams, ToastLevel.NORMAL_TOAST);
            }
        });

        bridge.registerHandler("checkJsApi", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("true");
            }
        });

        bridge.registerHandler("getLocationHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
            }
        });
        // Stores codeScanCallback for the CODE_SCAN_REQUEST_CODE result. A scanned URL opens a new
        // window instead of answering this callback.
        bridge.registerHandler("CodeScanHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                codeScanCallback = callback;
                Intent intent = new Intent( getActivity(), QRCodeScanActivity.class);
                startActivityForResult(intent,CODE_SCAN_REQUEST_CODE);

            }
        });

        bridge.registerHandler("chooseImageHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                 chooseImages(inputParams,callback);
            }
        });

        // The input is used as the phone number. After CALL_PHONE is granted, the number is
        // dialled directly with ACTION_CALL; a denial only shows a toast, and the page's callback
        // is never answered in either case.
        bridge.registerHandler("callPhoneHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(final String phone, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                PermissionUtils.permission(android.Manifest.permission.CALL_PHONE)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                Intent urlCall = new Intent(Intent.ACTION_CALL);
                                urlCall.setData(Uri.parse("tel:" + phone));
                                getActivity().startActivity(urlCall);
                            }

                            @Override
                            public void onDenied() {
                                ToastUtil.showToast("请允许应用获取拨号权限", ToastLevel.ERROR_TOAST);
                            }
                        }).request();

            }
        });


        //======================================================
        bridge.registerHandler("payHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                try {
                    payCallback = callback;
                    JSONObject payParams = new JSONObject(inputParams);
                    String clientType = payParams.optString("clientType");

                    if ("11".equals(clientType)) {
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("PAYMENT",payParams.optString("amount"));
                        // The same map shape is used for clientTypes "11" and "10"; only the
                        // success code differs (131 against 132), which decides the platform used
                        // in handleMessage. A reply without Code 200 and Data.Success true posts
                        // 128.
                        params.put("CLIENTIP", IPUtil.a());
                        params.put("THIRDAPPINFO","YOUR_CCB_THIRD_APP_INFO");
                        params.put("ORDERID",payParams.optString("orderid"));
                        XjjLogManagerUtil.d(lazyClassName,"pay req "+ JsonUtils.toJson(params));
                        showLoading("正在获取建行支付参数");
                        HttpClient.create()
                                .setUrl(GlobalValue.baseUrl + "/api/CCB/GetPayUrl")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(params), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String respond) {
                                        XjjLogManagerUtil.d(lazyClassName, respond);
                                        try {
                                            JSONObject jsonObject = new JSONObject(respond);
                                            int code = jsonObject.optInt("Code");
                                            if (code == 200) {
                                                JSONObject dataTuple = jsonObject.optJSONObject("Data");
                                                if (dataTuple.optBoolean("Success")) {
                                                    sendMessage(131, dataTuple);
                                                } else {
                                                    sendMessage(128);
                                                }
                                            } else {
                                                XjjLogManagerUtil.d(lazyClassName, jsonObject.optString("Message"));
                                                sendMessage(128);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(lazyClassName, e.getMessage());
                                            sendMessage(128);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable e) {
                                        XjjLogManagerUtil.d(lazyClassName, e.message);
                                        sendMessage(128);
                                    }
                                });
                    } else if ("10".equals(clientType)) {
                        //建行支付宝支付
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("PAYMENT",payParams.optString("amount"));
                        params.put("CLIENTIP", IPUtil.a());
                        params.put("THIRDAPPINFO","YOUR_CCB_THIRD_APP_INFO");
                        params.put("ORDERID",payParams.optString("orderid"));
                        XjjLogManagerUtil.d(lazyClassName,"pay req "+ JsonUtils.toJson(params));
                        showLoading("正在获取建行支付参数");
                        HttpClient.create()
                                .setUrl(GlobalValue.baseUrl + "/api/CCB/GetPayUrl")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(params), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String respond) {
                                        XjjLogManagerUtil.d(lazyClassName, respond);
                                        try {
                                            JSONObject jsonObject = new JSONObject(respond);
                                            int code = jsonObject.optInt("Code");
                                            if (code == 200) {
                                                JSONObject dataTuple = jsonObject.optJSONObject("Data");
                                                if (dataTuple.optBoolean("Success")) {
                                                    sendMessage(132, dataTuple);
                                                } else {
                                                    sendMessage(128);
                                                }
                                            } else {
                                                XjjLogManagerUtil.d(lazyClassName, jsonObject.optString("Message"));
                                                sendMessage(128);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(lazyClassName, e.getMessage());
                                            sendMessage(128);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable e) {
                                        XjjLogManagerUtil.d(lazyClassName, e.message);
                                        sendMessage(128);
                                    }
                                });
                    } else if ("24".equals(clientType)) {
                        //工行支付宝
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("orderid",payParams.optString("orderid"));
                        // The amount goes from yuan to an integer count of fen: "12.34" becomes
                        // 1234 and "12.345" is cut to 1234. An empty or non-numeric amount throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        params.put("amount",""+new java.math.BigDecimal(payParams.optString("amount")).movePointRight(2).intValue());
                        params.put("goodsID",payParams.optString("goodsID"));
                        params.put("goodsName",payParams.optString("goodsName"));
                        params.put("goodsNum",payParams.optString("goodsNum"));
                        params.put("clientType","24");
                        showLoading("正在获取支付宝支付参数");
                        XjjLogManagerUtil.d(lazyClassName,"pay req "+ JsonUtils.toJson(params));
                        HttpClient.create()
                                .setUrl(GlobalValue.baseUrl + "/api/wapbb2c/gettrandata")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(params), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String respond) {
                                        XjjLogManagerUtil.d(lazyClassName, respond);
                                        try {
                                            JSONObject jsonObject = new JSONObject(respond);
                                            int code = jsonObject.optInt("Code");
                                            if (code == 200) {
                                                JSONObject dataTuple = jsonObject.optJSONObject("Data");
                                                sendMessage(123, dataTuple);
                                            } else {
                                                XjjLogManagerUtil.d(lazyClassName, jsonObject.optString("Message"));
                                                sendMessage(124);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(lazyClassName, e.getMessage());
                                            sendMessage(124);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable e) {
                                        XjjLogManagerUtil.d(lazyClassName, e.message);
                                        sendMessage(124);
                                    }
                                });
                    } else if ("2".equals(clientType)) {
                        //工行e支付
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("orderid",payParams.optString("orderid"));
                        params.put("amount",""+new java.math.BigDecimal(payParams.optString("amount")).movePointRight(2).intValue());
                        params.put("goodsID",payParams.optString("goodsID"));
                        params.put("goodsName",payParams.optString("goodsName"));
                        params.put("goodsNum",payParams.optString("goodsNum"));
                        // clientType "2" is sent to the server as "10", while "24" is sent
                        // unchanged. Code 200 posts 125 with the Data object; anything else posts
                        // 126.
                        params.put("clientType","10");
                        showLoading("正在获取工行e支付参数");
                        HttpClient.create()
                                .setUrl(GlobalValue.baseUrl + "/api/wapbb2c/gettrandata")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(params), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String respond) {
                                        XjjLogManagerUtil.d(lazyClassName, respond);
                                        try {
                                            JSONObject jsonObject = new JSONObject(respond);
                                            int code = jsonObject.optInt("Code");
                                            if (code == 200) {
                                                JSONObject dataTuple = jsonObject.optJSONObject("Data");
                                                sendMessage(125, dataTuple);
                                            } else {
                                                XjjLogManagerUtil.d(lazyClassName, jsonObject.optString("Message"));
                                                sendMessage(126);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(lazyClassName, e.getMessage());
                                            sendMessage(126);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable e) {
                                        XjjLogManagerUtil.d(lazyClassName, e.message);
                                        sendMessage(126);
                                    }
                                });

                    } else if ("23".equals(clientType)) {
                        //微信支付
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResponse("{\"result\":\"-1\",\"message\":\"参数有误\"}");
                }
            }
        });

        // Reads count into maxImageCount, where it stays for later picks, and url as the upload
        // target, then runs the normal image choice. Missing or non-numeric fields answer result
        // -1 without opening the chooser.
        bridge.registerHandler("chooseImageExtHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                XjjLogManagerUtil.d(lazyClassName, "data is " + inputParams);

                try {
                    JSONObject object = new JSONObject(inputParams);
                    maxImageCount = object.getInt("count");

                    String uploadUrl = object.getString("url");
                    chooseImages(uploadUrl, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResponse("{\"result\":\"-1\",\"message\":\"参数有误\"}");
                }
            }
        });
        bridge.registerHandler("previewImageHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                 previewImages(inputParams,callback);
            }
        });

        bridge.registerHandler("LeftTitleButtonHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {

            }
        });
        bridge.registerHandler("RightTitleButtonHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                setTitleButtons( inputParams, callback);
            }
        });

        // Echoes the input as the name with result 0; empty or blank input answers result -1.
        bridge.registerHandler("getUserNameHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback callback) {

                if (data != null && data.trim().length() != 0) {
                    Hashtable<String, Object> result = new Hashtable<String, Object>();
                    result.put("result", 0);
                    result.put("name", data);

                    Gson gson = new Gson();
                    String jsonParams = gson.toJson(result);

                    if (callback != null) {
                        callback.onResponse(jsonParams);
                    }
                } else {
                    if (callback != null) {
                        callback.onResponse("{\"result\":\"-1\",\"message\":\"帐号为空\"}");
                    }

                }

            }
        });


        // Uploads whatever selectedImages currently holds to the address passed in. Without a
        // prior image choice, the selection is null and the reply is result -1.
        bridge.registerHandler("uploadImageHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {

                uploadImages(inputParams,callback);
            }

        });
        // Answers "none" without an active network and "wifi" for Wi-Fi. For mobile networks it
        // names only the nine listed subtypes, and every other subtype or network type is answered
        // as "未知".
        bridge.registerHandler("getNetWorkHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                final ConnectivityManager conMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo activeInfo = conMan.getActiveNetworkInfo();

                if (activeInfo == null) {
                    callback.onResponse("{\"result\":\"0\",\"network\":\"none\"}");
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    callback.onResponse("{\"result\":\"0\",\"network\":\"wifi\"}");
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"CDMA\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"EDGE\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"EVDO_0\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"EVDO_A\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"GPRS\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"HSDPA\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"HSPA\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"HSUPA\"}");
                    } else if (activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS) {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"UMTS\"}");
                    } else {
                        callback.onResponse("{\"result\":\"0\",\"network\":\"未知\"}");
                    }
                } else {
                    callback .onResponse("{\"result\":\"0\",\"network\":\"未知\"}");
                }
            }
        });

        // An optional JSON input can turn on the edit-exit warning with editExitNotice "true". Any
        // other value turns it off, and a parse error leaves it unchanged. The close request is
        // then marked and handed to handleBack; the callback is not answered.
        bridge.registerHandler("closeHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                try {
                    if (!TextUtils.isEmpty(inputParams)) {
                        JSONObject config = new JSONObject(inputParams);
                        editExitNotice = "true".equals(config.getString("editExitNotice"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeRequested = true;
                handleBack();
            }
        });

        // Starts recording only after RECORD_AUDIO is granted. The callback is answered later by
        // the what −10 branch of handleMessage, and on denial it is never answered.
        bridge.registerHandler("startRecordHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {

                PermissionUtils.permission(android.Manifest.permission.RECORD_AUDIO)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                startVoiceRecord(callback);
                            }

                            @Override
                            public void onDenied() {
                                ToastUtil.showToast("请允许应用程序获取权限android.permission.RECORD_AUDIO", ToastLevel.ERROR_TOAST);
                            }
                        }).request();



            }
        });
        bridge.registerHandler("pauseHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                pauseMediaPlayer();
            }
        });


        // The input is Base64 audio, not a path. It is decoded into tmp.amr in
        // GlobalValue.imageCacheDirCopy, replacing the previous file, and played. reset() returns
        // a player that has already been used to the state where setDataSource is allowed. Errors
        // are only printed.
        bridge.registerHandler("playVoiceHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String voicePath, WebViewJavascriptBridge.WVJBResponseCallback callback) {

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
                try {
                    String tmpVoicePath = GlobalValue.imageCacheDirCopy + "tmp.amr";
                    try {
                        File tmpFile = new File(tmpVoicePath);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] voiceData = Base64.decode(voicePath, Base64.DEFAULT);
                    FileUtil.writeBytesToFile(voiceData, tmpVoicePath);
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(tmpVoicePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Changes only the displayed title, not the title field that what code 10002 reuses, and
        // answers success.
        bridge.registerHandler("changeTitleHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String title, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                titleText.setText(title);
                if (jsCallback != null)
                    jsCallback.onResponse("{\"result\":\"0\",\"message\":\"成功\"}");
            }
        });
        bridge.registerHandler("selectUserHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String title, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {

            }
        });
        // Returns the current token as ticket. getCurrentAccountHandler and getUserInfoHandler
        // return the stored user id and user name in the same way.
        bridge.registerHandler("getTicketHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("{\"result\":\"0\",\"ticket\":\"" + GlobalValue.token + "\"}");

            }
        });
        bridge.registerHandler("getCurrentAccountHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("{\"result\":\"0\",\"currentAccount\":\"" + GlobalValue.userId + "\",\"currentName\":\"" + GlobalValue.userName + "\"}");
            }
        });
        bridge.registerHandler("showLoadingDialogHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String message, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                showLoading(message);
            }
        });
        bridge.registerHandler("hideLoadingDialogHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String message, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                hideLoading();
            }
        });
        bridge.registerHandler("showUserInfoHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
            }
        });
        // Stores the callback and does not answer now; handleBack answers it with null on the next
        // ordinary back press.
        bridge.registerHandler("backActionHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                backActionCallback = callback;
            }
        });



        bridge.registerHandler("scrollToTopHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                webView.scrollTo(0,0);
            }
        });
        // The same forced reload as pull-to-refresh, with a new timestamp parameter.
        bridge.registerHandler("reloadPageHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
               loadPage(true);
            }
        });
        bridge.registerHandler("dispatchUIEventHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                bridge.dispatchUIEvent(inputParams);
            }
        });
        bridge.registerHandler("useScrollHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                try {
                    boolean useBars = Boolean.parseBoolean(inputParams);
                    webView.setHorizontalScrollBarEnabled(useBars);
                    webView.setVerticalScrollBarEnabled(useBars);
                } catch (Exception e) {
                    webView.setHorizontalScrollBarEnabled(true);
                    webView.setVerticalScrollBarEnabled(true);
                }
            }
        });
        // Reports status-bar support as true from API 19 (KitKat) up and false below.
        bridge.registerHandler("statusBarHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    callback.onResponse("{\"result\":\"0\",\"status\":\"true\"}");
                } else {
                    callback.onResponse("{\"result\":\"-1\",\"status\":\"false\"}");
                }
            }
        });
        bridge.registerHandler("getVersionHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("{\"result\":\"0\",\"version\":\"" + AppUtils.getAppVersionName() + "\",\"name\":\"" + AppUtils.getAppName() + "\"}");

            }
        });
        // Returns AppUtil.getDeviceId() and GlobalValue.sessionId, the latter under the name uuid.
        bridge.registerHandler("getDeviceIdHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("{\"result\":\"0\",\"deviceId\":\"" + AppUtil.getDeviceId() + "\",\"uuid\":\"" + GlobalValue.sessionId + "\"}");
            }
        });
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
        // this handler toggles rather than always showing.
        bridge.registerHandler("showKeyboardHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        bridge.registerHandler("hideKeyboardHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                KeyboardHideUtil.hideSoftKeyboard(WebviewFragment.this.getView());

            }
        });
        // Opens the system app-details settings screen for this app's package, for example so the
        // user can grant a permission that was denied.
        bridge.registerHandler("openAppConfigHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivity(intent);
            }
        });
        bridge.registerHandler("openArchiveHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {
                callback.onResponse("{\"result\":\"0\",\"message\":\"成功打开窗口\"}");
            }
        });

        // Needs activityClass. With no package or an empty one, the class is started inside this
        // app. Otherwise the named package must be installed, and its activity gets the app name,
        // token, server root and user fields as extras. Results from either path return through
        // REQUEST_CODE in onActivityResult.
        bridge.registerHandler("openNativeWindowHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback callback) {

                try {
                    JSONObject info = new JSONObject(inputParams);
                    if (!info.isNull("activityClass")) {

                        // Each entry of the optional parameter array becomes a string extra named
                        // by its "name" with its "value".
                        if (info.isNull("package") || "".equals(info.getString("package"))) {
                            String activityClass = info.getString("activityClass");
                            Intent intent = new Intent();
                            if (!info.isNull("parameter")) {
                                JSONArray parameterArray = info.getJSONArray("parameter");
                                for (int i = 0; i < parameterArray.length(); i++) {
                                    JSONObject object = parameterArray.getJSONObject(i);
                                    intent.putExtra(object.getString("name"), object.getString("value"));
                                }
                            }
                            intent.setClassName(getActivity().getPackageName(), activityClass);
                            startActivityForResult(intent, REQUEST_CODE);
                            callback.onResponse("{\"result\":\"0\",\"message\":\"成功打开窗口\"}");
                        } else {
                            ApplicationInfo packageInfo = getInstalledAppInfo(info.getString("package"));
                            if (packageInfo != null) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.putExtra("appName", AppUtils.getAppName());
                                intent.putExtra("ticket", GlobalValue.token);
                                intent.putExtra("serverRoot", GlobalValue.baseUrl);
                                intent.putExtra("userName", GlobalValue.userName);
                                intent.putExtra("userAccount",GlobalValue.userId);
                                if (!info.isNull("parameter")) {
                                    JSONArray parameterArray = info.getJSONArray("parameter");
                                    for (int i = 0; i < parameterArray.length(); i++) {
                                        JSONObject object = parameterArray.getJSONObject(i);
                                        intent.putExtra(object.getString("name"), object.getString("value"));
                                    }
                                }
                                intent.setComponent(new ComponentName(info.getString("package"), info.getString("activityClass")));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityForResult(intent, REQUEST_CODE);
                                callback.onResponse("{\"result\":\"0\",\"message\":\"成功打开窗口\"}");
                            } else {
                                callback.onResponse("{\"result\":\"-1\",\"message\":\"您点击的App没有安装在手机里\"}");
                            }
                        }
                    } else {
                        callback.onResponse("{\"result\":\"-1\",\"message\":\"无法打应用，请升级客户端\"}");
                    }
                } catch (ActivityNotFoundException ex) {
                    callback.onResponse("{\"result\":\"-1\",\"message\":\"您点击的App没有安装在手机里\"}");
                } catch (Exception e) {
                    callback.onResponse("{\"result\":\"-1\",\"message\":\"无法打应用，请升级客户端\"}");
                }
            }
        });
        // Starts video capture only after CAMERA is granted; on denial the callback is never
        // answered.
        bridge.registerHandler("captureVideoHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {

                PermissionUtils.permission(android.Manifest.permission.CAMERA)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                captureVideo(callback);
                            }

                            @Override
                            public void onDenied() {
                                ToastUtil.showToast("请允许应用程序获取权限android.permission.CAMERA", ToastLevel.ERROR_TOAST);
                            }
                        }).request();
            }
        });
        // Expects uploadAction and videoPath. A missing field answers result -1 without starting
        // an upload.
        bridge.registerHandler("uploadVideoHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                try {
                JSONObject o = new JSONObject(inputParams);
                String url = o.getString("uploadAction");
                String videoPath = o.getString("videoPath");
                uploadVideo(url,videoPath,jsCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null)
                        jsCallback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
                }
            }
        });

        // Creates or reuses the thumbnail. When base64 is true, the thumbnail bytes and the video
        // path are added too. A missing base64 field throws and answers result -1.
        bridge.registerHandler("videoThumbHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                try {

                    JSONObject o= new JSONObject(inputParams);
                    String videoPath = o.getString("videoPath");
                    String videoThumb = createVideoThumbnail(videoPath);
                    boolean sendToBase64 = o.getBoolean("base64");
                    if (jsCallback != null) {
                        Hashtable<String, Object> result = new Hashtable<String, Object>();
                        result.put("result", 0);
                        result.put("thumb", videoThumb);
                        if (sendToBase64) {
                            result.put("base64", Base64.encodeToString(FileUtil.readFileBytes(videoThumb), Base64.DEFAULT));
                            result.put("videoPath", o.getString("videoPath"));
                        }

                        Gson gson = new Gson();
                        String jsonParams = gson.toJson(result);
                        jsCallback.onResponse(jsonParams);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null)
                        jsCallback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
                }
            }
        });
        // The input is the video path itself. The answer holds the thumbnail path and its Base64
        // bytes, the formatted file size, the duration in milliseconds and the path. A thumbnail
        // that cannot be read sends result -1.
        bridge.registerHandler("videoInfoHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                try {
                    final String videoThumb = createVideoThumbnail(inputParams);
                    if (jsCallback != null) {
                        Hashtable<String, Object> result = new Hashtable<String, Object>();
                        result.put("result", 0);
                        result.put("thumb", videoThumb);
                        byte[] thunbBytes = FileUtil.readFileBytes(videoThumb);
                        result.put("base64", Base64.encodeToString(thunbBytes, Base64.DEFAULT));
                        result.put("videoSize", FileUtil.formatFileSize(new File(inputParams).length()));
                        result.put("duration", getVideoDuration(inputParams));
                        result.put("videoPath", inputParams);

                        Gson gson = new Gson();
                        String jsonParams = gson.toJson(result);
                        jsCallback.onResponse(jsonParams);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null)
                        jsCallback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
                }
            }
        });
        bridge.registerHandler("selectVideoHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
                pickVideo(callback);
            }

        });
        bridge.registerHandler("playVideoHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                String type = "video/*";
                Uri uri = Uri.parse(inputParams);

                intent.setDataAndType(uri, type);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivity().startActivity(intent);
            }

        });
        // Looks the name up under GlobalValue.filesDir, where page downloads are saved: result 0
        // if the file exists, 1 if not, -1 for an empty name.
        bridge.registerHandler("checkLocalFileHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                if (TextUtils.isEmpty(inputParams)) {
                    result.put("result", -1);
                    result.put("message", "文件名为空");
                } else {
                    File file = new File(GlobalValue.filesDir, inputParams);
                    if (file.exists()) {
                        result.put("result", 0);
                        result.put("message", "文件已存在");
                    } else {
                        result.put("result", 1);
                        result.put("message", "文件不存");
                    }
                }
                callback.onResponse(new Gson().toJson(result));

            }

        });
        // Only checks that the input parses as JSON and changes no window setting: result 0 for
        // valid JSON, 1 for invalid, -1 for empty input.
        bridge.registerHandler("setTranslucentNavigationHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback callback) {
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                if (TextUtils.isEmpty(inputParams)) {
                    result.put("result", -1);
                    result.put("message", "文件名为空");
                } else {
                    try {
                        new JSONObject(inputParams);

                        result.put("result", 0);
                        result.put("message", "配置已成功");
                    } catch (JSONException e) {
                        result.put("result", 1);
                        result.put("message", "参数异常");
                    }
                }
                callback.onResponse(new Gson().toJson(result));
            }

        });

        bridge.registerHandler("configWebAppHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
            }
        });
        // Answers success without changing the refresh layout; pull-to-refresh is switched only
        // through what code 98.
        bridge.registerHandler("setRefreshHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                result.put("result", 0);
                result.put("message", "配置已成功");
                jsCallback.onResponse(new Gson().toJson(result));
            }
        });
        // Calls the refresh layout's g() on the refresh layout and answers success.
        bridge.registerHandler("stopRefreshHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                refreshLayout.g();
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                result.put("result", 0);
                result.put("message", "配置已成功");
                jsCallback.onResponse(new Gson().toJson(result));
            }
        });
        bridge.registerHandler("getUserInfoHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                result.put("result", 0);
                result.put("ticket", GlobalValue.token);
                result.put("userId", GlobalValue.userId);
                result.put("userName", GlobalValue.userName);

                result.put("message", "获取成功");
                jsCallback.onResponse(JsonUtils.toJson(result));
            }
        });
        // Returns the collected console log, or "" before any console output has been logged.
        bridge.registerHandler("debugHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                result.put("result", 0);
                if (consoleLog != null) {
                    result.put("consoleMessage", consoleLog.toString());
                } else {
                    result.put("consoleMessage", "");
                }
                result.put("message", "获取成功");
                jsCallback.onResponse(JsonUtils.toJson(result));
            }
        });
        // Logs and starts the logout request. The page's callback is never answered; success is
        // handled by the what −7 branch.
        bridge.registerHandler("logoutHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                XjjLogManagerUtil.d(lazyClassName,"registerHandler() \"logout\"");
                logout();
            }
        });
        bridge.registerHandler("loginHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String inputParams, final WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                ARouter.getInstance().build("/login_module/LoginActivity").navigation(getActivity());
            }

        });
    }

    /**
     * Posts the logout request with the auth headers. On Code 200 the global user fields are
     * blanked, preferences are cleared, user directories are reset and code −7 is posted. Any
     * other code, a parse error or a network failure shows the message and keeps the session.
     */
    private void logout() {
        showLoading("正在退出登录");
        HttpClient.create()
                .setUrl(GlobalValue.baseUrl + "/api/login/loginout")
                .setHeaders(GlobalValue.getAuthHeaders())
                .executePostJson("", new OnRespondCallback() {
                    @Override
                    public void onSuccess(String respond) {
                        try {
                            JSONObject response = new JSONObject(respond);
                            int code = response.optInt("Code");
                            if (code == 200) {
                                GlobalValue.userName = "";
                                GlobalValue.token = "";
                                GlobalValue.userId = "";
                                GlobalValue.mobile = "";
                                SharePreferenceUtil.getInstance().clearAll();
                                GlobalValue.initUserDirs();
                                sendMessage(-7);
                            } else {
                               showMessage(response.optString("Message"));
                            }
                        } catch (JSONException e) {
                            showMessage( e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(ExceptionHandler.ResponeThrowable e) {
                        showMessage(e.message);
                    }
                });
    }

    /**
     * Stored by chooseImages and answered from onActivityResult. It is answered with the picked
     * paths directly, or with the server reply after uploadImages.
     */
    private WebViewJavascriptBridge.WVJBResponseCallback chooseImageCallback;

}
