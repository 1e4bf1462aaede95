/*
 * Hosts an H5 page inside an Android screen. It reads url, title and isCompleteUrl from the
 * launching Intent, builds an SDK WebView with JavaScript on, and exposes native features to the
 * page as named handlers on a WebViewJavascriptBridge. Each handler either answers its
 * WVJBResponseCallback at once or parks it in a field (payCallback, imageCallback, qrScanCallback
 * and others) until onActivityResult, a network callback or a Message completes the work. Uploads,
 * downloads, payment steps, voice recording and LiveEventBus channels all end up as Message
 * objects that handleMessage switches on by msg.what. initEvents relies on the url and title
 * fields that initViews sets, and release() unregisters the receiver and destroys the WebView.
 */
package com.sellario.lib_base.webview;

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
import android.provider.Settings;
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
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.DateTimePickDialogUtil;
import com.sellario.lib_base.FileUtil;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.R;
import com.sellario.lib_base.SharePreferenceUtil;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;
import com.sellario.lib_base.Voice;
import com.sellario.lib_base.webview.WebViewJavascriptBridge.WVJBHandler;
import com.sellario.lib_base.webview.WebViewJavascriptBridge.WVJBResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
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

public class MyWebView extends BaseView implements View.OnClickListener, OnRefreshListener {
    private final static String TAG = "MyWebView";
    /**
     * Page title from the Intent; messages 13 and 10002 use it later, and message 13 replaces it.
     */
    private String title;
    private String url;
    private TextView titleText;
    private WebView webView;
    //为false时，收到新的url会清空lastUrl
    private boolean urlLocked;
    /**
     * Created in initEvents before registerBridgeHandlers runs, because every handler registration
     * and the lastUrl reset in loadPage go through it.
     */
    private WebViewJavascriptBridge bridge;
    private LinearLayout rightLayout;//右侧title部分
    /**
     * Set by backActionHandler. While it is non-null, the next back press in finish() answers it
     * with null and clears it instead of navigating, so one registration intercepts one back
     * press. Message 89 clears it when the page reports a new URL.
     */
    private WVJBResponseCallback backActionCallback = null;
    /**
     * Set by closeHandler just before the activity closes. finish() resets it to false and then
     * closes the activity instead of going back in WebView history.
     */
    private boolean closeRequested = false;
    private RelativeLayout titleBar;
    private View page404View;
    private SmartRefreshLayout refreshLayout;
    private Receiver downloadReceiver;
    /**
     * Created empty in initViews and read only through getBooleanParam, where a missing key counts
     * as false.
     */
    private Map<String, String> params;
    private boolean pageLoaded = false;
    /**
     * Copied from the isCompleteUrl extra. When it is true, loadPage keeps the URL's own scheme,
     * host and port instead of rewriting them to GlobalValue.baseH5Url.
     */
    private boolean completeUrl;
    /**
     * Download progress dialog. showDownloadProgress creates it on the first progress message
     * (what 4). Messages 2 and 3 dismiss it and set it to null, so the next download builds a
     * fresh one.
     */
    private AGUIDialog downloadDialog;
    //调用摄像头拍照时用到的路径
    private String capturedImagePath;
    private VoiceRecordView voiceRecordView;
    private Voice recordedVoice;
    //用于记录控制台输出
    private StringBuilder consoleLog;
    /**
     * Becomes true when message 10011 carries "true", and nothing here sets it back to false.
     * After that, every later 10011 message shows the console log dialog, whatever its obj.
     */
    private boolean noticeShown;
    /**
     * Upload progress dialog. inflateView creates it and updates it, and messages 7 and 8 dismiss
     * it and null it, following the same life cycle as downloadDialog.
     */
    private AGUIDialog uploadDialog;
    /**
     * The msg.what that handleMessage treats as a finished-download notification. It is compared
     * after the 10011 branch in the if-chain, so a value equal to any earlier code would be taken
     * by that earlier branch instead.
     */
    private int downloadNotifyWhat = 97;
    /**
     * Set from the page by message 90. Message 89 clears it unless urlLocked is true, and
     * initViews resets urlLocked to false.
     */
    private String lastUrl = null;
    //用于判断h5编辑完成后，离开该页面时，需要弹出提示
    private boolean editExitNotice = false;
    /**
     * Created lazily by playVoiceHandler and reused for every clip. pauseHandler stops it and
     * release() frees it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    //已选择的图片，用于上传功能使用
    private List<String> selectedImages;
    /**
     * Upper bound on selectedImages. chooseImageExtHandler overwrites it from the page's count,
     * and only initViews sets it back to 9, so a later plain chooseImageHandler call keeps the
     * last count.
     */
    private int maxImageCount = 9;
    /**
     * Set by chooseImage. When it is empty, picked images are returned to the page as local paths.
     * Otherwise onActivityResult hands them straight to uploadImages with this URL.
     */
    private String uploadUrl;
    /**
     * Bridge callbacks held until an asynchronous result arrives. The pay, video-capture and
     * pick-video callbacks are set to null after their first answer. The voice, image and QR
     * callbacks stay set and can answer again on a later result.
     */
    private WVJBResponseCallback payCallback, voiceCallback, imageCallback, qrScanCallback, videoCaptureCallback, pickVideoCallback;
    private LinearLayout topBlankLayout;

    public MyWebView(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    /**
     * Matches "true" without regard to case. A null map, a missing key or any other text gives
     * false, e.g. "TRUE" → true, "1" → false.
     */
    private boolean getBooleanParam(String key) {
        boolean result = false;
        if (params != null) {
            String value = params.get(key);
            if (value != null && "true".equalsIgnoreCase(value)) {
                result = true;
            }
        }
        return result;
    }

    private void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    private void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Resets per-page state and reads the launch extras. When there is no url extra it shows an
     * error toast and calls activity.finish() without returning early. That is the Activity's own
     * finish, not this class's finish() with its back-navigation rules.
     */
    @Override
    public void initViews() {
        urlLocked = false;
        maxImageCount = 9;
        downloadNotifyWhat = 97;
        editExitNotice = false;
        closeRequested = false;
        params = new HashMap<>();
        url = activity.getIntent().getStringExtra("url");
        title = activity.getIntent().getStringExtra("title");
        completeUrl = activity.getIntent().getBooleanExtra("isCompleteUrl", false);
        XjjLogManagerUtil.d(TAG, "onCreate title[" + title + "] url[" + url + "]");
        if (url == null) {
            showToast("Web应用为空", ToastLevel.ERROR_TOAST);
            activity.finish();
        }
    }

    /**
     * Builds the views and the WebView, creates the bridge, registers every handler, starts the
     * first load and subscribes to three LiveEventBus channels bound to the activity's lifecycle.
     * The download receiver is registered here and unregistered in release().
     */
    @Override
    public void initEvents() {
        titleBar = (RelativeLayout) findView(R.id.titleBar);
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText(title);
        rightLayout = (LinearLayout) findView(R.id.right_layout);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.a(this);
        refreshLayout.b(false);
        refreshLayout.a(false);
        // The WebView is built in code with the application context from Utils.getApp() and added
        // to the container view. release() later removes it from that parent and destroys it.
        webView = new WebView(Utils.getApp());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout)findView(R.id.container)).addView(webView);
        page404View = findView(R.id.page404);
        page404View.setVisibility(View.GONE);
        topBlankLayout = (LinearLayout) findView(R.id.topBlankLayout);
        topBlankLayout.setVisibility(View.GONE);
        // The title bar is shown here only when params holds showTitleBar=true. Later, messages 84
        // and 88 can show it and message 84 can hide it.
        if (getBooleanParam("showTitleBar")) {
            showTitleBar();
        }
        // The back arrow goes through this class's finish(), not straight to the activity. It can
        // therefore raise the unsaved-edit prompt, answer the page's back interceptor or step back
        // in WebView history.
        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.refreshButton).setOnClickListener(this);
        final ProgressBar progressBar = ((ProgressBar) findView(R.id.progressbar));
        // Cache and history are cleared before the first load, so canGoBack in finish() only
        // reflects navigation that happened within this screen.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 设置WebView属性
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for the bridge handlers and for the javascript: URLs used by
        // addTitleButton and message 86.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        // 启用插件机制，使某些网页脚本能正常执行
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The app cache and database paths point at GlobalValue.imageCacheDirCopy, the same
        // directory where playVoiceHandler writes tmp.amr.
        webSettings.setAppCachePath(GlobalValue.imageCacheDirCopy);
        webSettings.setDatabasePath(GlobalValue.imageCacheDirCopy);
        // 设置其他属性
        webView.setFocusable(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setScrollContainer(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setCacheMode(2);
        //设置下载监听,下载pdf, word, apk这类文件
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                XjjLogManagerUtil.d(TAG, "WebView下载文件的url=============" + url);
                // Every download the page starts is fetched by downloadFile with DownloadTask into
                // GlobalValue.filesDir, not by the system DownloadManager. checkLocalFileHandler
                // later looks for files in that same directory.
                downloadFile(url, GlobalValue.filesDir);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Appends each console line, with its line number, to consoleLog. The debug dialog,
            // debugHandler and message 10011 read that buffer. The log call writes the whole
            // accumulated buffer each time, not just the new line. Returning true marks the
            // message as handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleLog == null) {
                    consoleLog = new StringBuilder();
                }
                String message = consoleMessage.message() + " lineNumber:" + consoleMessage.lineNumber();
                consoleLog.append(message);
                consoleLog.append("\n");
                XjjLogManagerUtil.d(TAG, "onConsoleMessage consoleMessage[" + consoleLog.toString() + "]");
                return true;
            }

            // Replaces the page's confirm() with a dialog that back and outside taps cannot close,
            // so the JsResult is settled only by the OK or Cancel button. Returning true stops the
            // WebView from showing its own dialog.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                XjjLogManagerUtil.d(TAG, "onPageStarted..........:" + url);
                new AGUIDialog.Builder(activity)
                        .setContent(message)
                        .setPositiveButton("确定", new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                                result.confirm();
                            }
                        })
                        .setNegativeButton("取消", new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .setCancelableOutSide(false)
                        .show();
                return true;
            }

            // Same pattern as onJsAlert's sibling onJsConfirm, but with a single OK button that
            // confirms the result. An exception while building the dialog is only printed.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                try {
                    new AGUIDialog.Builder(activity)
                            .setContent(message)
                            .setPositiveButton("确定", new IDialog.OnClickListener() {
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

            // At 100 the bar and the loading dialog are hidden. Below 100 a hidden bar reappears
            // only once progress reaches 20, e.g. a value of 10 updates a still-hidden bar, while
            // 35 makes it visible.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                XjjLogManagerUtil.d(TAG, "onProgressChanged newProgress[" + newProgress + "]");
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    hideLoading();
                } else {
                    if (progressBar.getVisibility() == View.GONE && newProgress >= 20) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            // In the standard callback signature l1 is the estimated database size. The quota
            // granted is twice that, e.g. an estimate of 5 MB gets 10 MB.
            @Override
            public void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(l1 * 2);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
                XjjLogManagerUtil.i(TAG, "onGeolocationPermissionsHidePrompt");
                showToast("onGeolocationPermissionsHidePrompt", ToastLevel.NORMAL_TOAST);
            }
        });
        // UserServerHandler is handed to the bridge constructor, and its handle method has an
        // empty body. The bridge also receives this view.
        bridge = new WebViewJavascriptBridge(activity, webView, new UserServerHandler(), this);
        registerBridgeHandlers();
        // The first load uses the URL as given, with no timestamp appended. Later reloads pass
        // true.
        loadPage(false);
        XjjLogManagerUtil.d(TAG, "X5WebViewExtension[" + webView.getX5WebViewExtension() + "]");
        // Every Message posted on pay_channel goes through handleMessage. That lets result codes
        // such as 9000, 3000 or 4000 reach the branches that answer and clear payCallback.
        LiveEventBus.get().with("pay_channel", Message.class).observe(activity, new Observer<Message>() {
            @Override
            public void onChanged(@Nullable Message message) {
                handleMessage(message);
            }
        });
        // handleMessage's -7 branch posts to this same channel. Every screen observing it, this
        // one included, then hides its 404 view and reloads with a fresh timestamp.
        LiveEventBus.get().with("login_channel", Message.class).observe(activity, new Observer<Message>() {
            @Override
            public void onChanged(@Nullable Message message) {
                if (page404View.getVisibility() == View.VISIBLE) {
                    page404View.setVisibility(View.GONE);
                }
                loadPage(true);
            }
        });
        registerDownloadReceiver();
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            //对WebView获得焦点,好让H5页面获取软键盘控制权
                            v.requestFocus();
                        }
                        break;
                }
                //不拦截事件，交由WebView继续处理
                return false;
            }
        });
        // The message content is ignored. loadPage reads only the url field, so a new address has
        // to be stored there first, for example by message 89.
        LiveEventBus.get().with("CHANGE_H5_URL", Message.class).observe(activity, new Observer<Message>() {
            @Override
            public void onChanged(@Nullable Message message) {
                if (page404View.getVisibility() == View.VISIBLE) {
                    page404View.setVisibility(View.GONE);
                }
                loadPage(true);
            }
        });

        // The long press only opens the full-screen console log viewer in debug builds. Returning
        // false otherwise lets the long click pass on.
        titleBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(AppUtils.isAppDebug()){
                    new AGUIDialog.Builder(activity)
                            .setDialogView(R.layout.web_debug_dialog_view)
                            .asType(-1)
                            .setScreenWidthP(1f)
                            .setScreenHeightP(1f)
                            .setBuildChildListener(new IDialog.OnBuildListener() {
                                @Override
                                public void onBuildChildView(final IDialog dialog, View view, int layoutRes) {
                                    final ImageButton btnClose = (ImageButton) view.findViewById(R.id.btn_close);
                                    final TextView debugMsgView = (TextView) view.findViewById(R.id.debug_msg);
                                    if (consoleLog != null) {
                                        debugMsgView.setText(consoleLog.toString());
                                    }
                                    btnClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the address to load from url and writes the result back into url, so each call starts
     * from the previous call's output. On success it loads with GlobalValue.getAuthHeaders(); an
     * invalid result only produces an error toast.
     */
    private void loadPage(boolean addParam) {
        //在地址后追加时间戳，使其被当作新的Url加载
        if (addParam && !"test".equals(url)) {
            //每次刷新，都要清空lastUrl
            bridge.setLastUrl(null);
            if (url.indexOf("?") == -1) {
                url = url + "?r=" + System.currentTimeMillis();
            } else {
                url = url + "&r=" + System.currentTimeMillis();
            }
        }
        try {
            if (!completeUrl) {
                URL urlObj = new URL(url);
                String protocol = urlObj.getProtocol();
                String host = urlObj.getHost();
                int port = urlObj.getPort();
                String preHost = protocol + "://" + host + (port == -1 ? "" : ":" + port);
                //每次将url前缀和当前配置保持一致
                if (!preHost.equals(GlobalValue.baseH5Url)) {
                    url = url.replace(preHost, GlobalValue.baseH5Url);
                }
            }
            // Only text that RegexUtils.isURL accepts is loaded, and it is sent with the auth
            // headers from GlobalValue.
            if (RegexUtils.isURL(url)) {
                XjjLogManagerUtil.d(TAG, "loadurl:" + url);
                webView.loadUrl(url, GlobalValue.getAuthHeaders());
            } else {
                showToast(webView + "invalid URL", ToastLevel.ERROR_TOAST);
            }
        } catch (MalformedURLException e) {
            // A relative path such as /app/index.html makes new URL throw. It is then prefixed
            // with baseH5Url and checked again. The prefixed form is stored back in url, so the
            // next loadPage parses an absolute URL.
            e.printStackTrace();
            url = GlobalValue.baseH5Url + url;
            if (RegexUtils.isURL(url)) {
                XjjLogManagerUtil.d(TAG, "loadurl:" + url);
                webView.loadUrl(url, GlobalValue.getAuthHeaders());
            } else {
                showToast(webView + "invalid URL", ToastLevel.ERROR_TOAST);
            }
        }
    }

    /**
     * Registers every JavaScript-callable handler by name; those names are what the H5 page calls.
     * Handlers that reply send small JSON strings where result is 0 on success and -1 on failure,
     * sometimes as a string and sometimes as a number.
     */
    private void registerBridgeHandlers() {
        // Lets the page probe whether the native bridge is present; it always answers "true".
        bridge.registerHandler("checkApiHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                responseCallback.onResponse("true");
            }
        });
        //打开时间选择器
        bridge.registerHandler("chooseTimeHandler", new WVJBHandler() {
            // The picked time goes back to the page through showTimePicker's listener, as result 0
            // with a date.time field.
            @Override
            public void handle(final String data, final WVJBResponseCallback responseCallback) {
                showTimePicker(data, responseCallback);
            }
        });

        bridge.registerHandler("chooseDateHandler", new WVJBHandler() {
            @Override
            public void handle(String data, final WVJBResponseCallback responseCallback) {
                showDatePicker(data, responseCallback);
            }
        });

        bridge.registerHandler("chooseDateTimeHandler", new WVJBHandler() {
            @Override
            public void handle(String data, final WVJBResponseCallback responseCallback) {
                showDateTimePicker(data, responseCallback);
            }
        });

        // Writes the page's text to logcat under the tag ZwtJB. It never replies.
        bridge.registerHandler("logHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                Log.v("ZwtJB", data);
            }
        });

        // Shows the page's text as a normal toast. It never replies.
        bridge.registerHandler("showToastHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                ToastUtil.showToast(data, ToastLevel.NORMAL_TOAST);
            }
        });

        bridge.registerHandler("checkJsApi", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                responseCallback.onResponse("true");
            }
        });

        bridge.registerHandler("getLocationHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
            }
        });

        // Stores the callback and opens QRCodeScanActivity with request code 1100.
        // onActivityResult answers this callback only when the scanned text is not a URL, because
        // a URL result opens a new WebViewActivity instead.
        bridge.registerHandler("CodeScanHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                qrScanCallback = responseCallback;
                Intent intent = new Intent(activity, QRCodeScanActivity.class);
                activity.startActivityForResult(intent, 1100);
            }
        });

        // The raw data string becomes the upload URL. Empty data means the picked image paths are
        // returned to the page instead of uploaded.
        bridge.registerHandler("chooseImageHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                chooseImage(data, responseCallback);
            }
        });

        // Expects {"count":n,"url":"..."}. count replaces maxImageCount and url becomes the upload
        // target given to chooseImage. A missing or mistyped key makes getInt or getString throw,
        // and the page then gets result -1.
        bridge.registerHandler("chooseImageExtHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                XjjLogManagerUtil.d(TAG, "data is " + data);
                try {
                    JSONObject obj = new JSONObject(data);
                    maxImageCount = obj.getInt("count");
                    String uploadUrl = obj.getString("url");
                    chooseImage(uploadUrl, responseCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"参数有误\"}");
                }
            }
        });

        bridge.registerHandler("previewImageHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                previewImages(data, responseCallback);
            }
        });

        bridge.registerHandler("LeftTitleButtonHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
            }
        });

        bridge.registerHandler("RightTitleButtonHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                addTitleButton(data, responseCallback);
            }
        });

        // Echoes the given text back as name with result 0. Null or blank data gets result -1.
        // Gson serializes the Hashtable into the reply.
        bridge.registerHandler("getUserNameHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                if (data == null || data.trim().length() == 0) {
                    if (responseCallback != null) {
                        responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"帐号为空\"}");
                    }
                    return;
                }
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                result.put("result", 0);
                result.put("name", data);
                Gson gson = new Gson();
                String jsonResult = gson.toJson(result);
                if (responseCallback != null) {
                    responseCallback.onResponse(jsonResult);
                }
            }
        });

        // data is used as the upload URL for the paths that the last chooseImage collected in
        // selectedImages.
        bridge.registerHandler("uploadImageHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                uploadImages(data, responseCallback);
            }
        });

        // Maps the active network to a label. It gives "none" when there is no active network,
        // "wifi" for Wi-Fi, a subtype name for the mobile types listed, and "未知" for any other
        // mobile subtype (LTE, for example) and any other transport.
        bridge.registerHandler("getNetWorkHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    responseCallback.onResponse("{\"result\":\"0\",\"network\":\"none\"}");
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    responseCallback.onResponse("{\"result\":\"0\",\"network\":\"wifi\"}");
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"CDMA\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"EDGE\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"EVDO_0\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"EVDO_A\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"GPRS\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"HSDPA\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"HSPA\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"HSUPA\"}");
                    } else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS) {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"UMTS\"}");
                    } else {
                        responseCallback.onResponse("{\"result\":\"0\",\"network\":\"未知\"}");
                    }
                } else {
                    responseCallback.onResponse("{\"result\":\"0\",\"network\":\"未知\"}");
                }
            }
        });

        // Optional data is {"editExitNotice":"true"}, and parse errors are ignored. The Activity's
        // own finish() is called here, not this class's finish(), so the edit-exit confirmation
        // does not run on this path.
        bridge.registerHandler("closeHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        editExitNotice = "true".equals(obj.getString("editExitNotice"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeRequested = true;
                activity.finish();
            }
        });

        // Starts recording only after RECORD_AUDIO is granted. The recorded audio comes back in
        // handleMessage's -10 branch, which answers voiceCallback.
        bridge.registerHandler("startRecordHandler", new WVJBHandler() {
            @Override
            public void handle(final String data, final WVJBResponseCallback responseCallback) {
                PermissionUtils.permission(android.Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        startVoiceRecord(responseCallback);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showToast("请允许应用程序获取权限" + android.Manifest.permission.RECORD_AUDIO, ToastLevel.ERROR_TOAST);
                    }
                }).request();
            }
        });

        // stop() is used rather than pause(). A stopped player can only play again after reset and
        // prepare, and playVoiceHandler does both.
        bridge.registerHandler("pauseHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    showToast("没有语音在播放", ToastLevel.ERROR_TOAST);
                }
            }
        });

        // Decodes Base64 audio from data into tmp.amr, deleting the previous file first, then
        // prepares synchronously and plays it. Any failure, including text that is not valid
        // Base64, is only printed, and this handler never sends a reply.
        bridge.registerHandler("playVoiceHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                try {
                    String amrPath = GlobalValue.imageCacheDirCopy + "tmp.amr";
                    //每次都删除旧的tmp.amr
                    try{
                        File oldAmr = new File(amrPath);
                        if(oldAmr.exists()){
                            oldAmr.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    FileUtil.writeBytesToFile(Base64.decode(data, Base64.DEFAULT), amrPath);
                    // reset() returns the player to its idle state from stopped, completed or
                    // error. setDataSource is only accepted in that state, so reuse across clips
                    // depends on this call.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(amrPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sets the title text and replies success. Message 13 does the same but also stores the
        // new title in the title field.
        bridge.registerHandler("changeTitleHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                titleText.setText(data);
                if (responseCallback != null) {
                    responseCallback.onResponse("{\"result\":\"0\",\"message\":\"成功\"}");
                }
            }
        });

        bridge.registerHandler("selectUserHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
            }
        });

        // Returns GlobalValue.token in the ticket field, with result "0".
        bridge.registerHandler("getTicketHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                String json = "{\"result\":\"0\",\"ticket\":\"" + GlobalValue.token + "\"}";
                responseCallback.onResponse(json);
            }
        });

        // Branches on the page's clientType. 11 and 10 request a pay URL from /api/CCB/GetPayUrl
        // and continue with message 131 or 132. 24 and 2 request transaction data from
        // /api/wapbb2c/gettrandata and continue with 123 or 125. Failures map to 128, 124 or 126,
        // which answer -1. payCallback is stored first so that every later branch can answer it.
        bridge.registerHandler("payHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                try {
                    payCallback = responseCallback;
                    JSONObject obj = new JSONObject(data);
                    // Request for clientType 11: amount, order id, the client IP and a fixed
                    // app-info value. A successful response whose Data.Success is true leads to
                    // message 131 and the CcbPayPlatform flow.
                    if ("11".equals(obj.optString("clientType"))) {
                        Map<String, Object> req = new HashMap<>();
                        req.put("PAYMENT", obj.optString("amount"));
                        req.put("CLIENTIP", IPUtil.a());
                        req.put("THIRDAPPINFO", "YOUR_CCB_THIRD_APP_INFO");
                        req.put("ORDERID", obj.optString("orderid"));
                        XjjLogManagerUtil.d(TAG, "pay req " + JsonUtils.toJson(req));
                        showLoading("正在获取建行支付参数");
                        HttpClient.create().setUrl(GlobalValue.baseUrl + "/api/CCB/GetPayUrl")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(req), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String resp) {
                                        XjjLogManagerUtil.d(TAG, resp);
                                        try {
                                            JSONObject obj = new JSONObject(resp);
                                            if (obj.optInt("Code") == 200) {
                                                JSONObject data = obj.optJSONObject("Data");
                                                if (data.optBoolean("Success")) {
                                                    sendMessage(131, data);
                                                } else {
                                                    sendMessage(128);
                                                }
                                            } else {
                                                XjjLogManagerUtil.d(TAG, obj.optString("Message"));
                                                sendMessage(128);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(TAG, e.getMessage());
                                            sendMessage(128);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                        XjjLogManagerUtil.d(TAG, throwable.message);
                                        sendMessage(128);
                                    }
                                });
                    } else if ("10".equals(obj.optString("clientType"))) {
                        // Same request and same endpoint as clientType 11. Only the follow-up
                        // message differs: 132 leads to the CcbPayAliPlatform flow.
                        Map<String, Object> req = new HashMap<>();
                        req.put("PAYMENT", obj.optString("amount"));
                        req.put("CLIENTIP", IPUtil.a());
                        req.put("THIRDAPPINFO", "YOUR_CCB_THIRD_APP_INFO");
                        req.put("ORDERID", obj.optString("orderid"));
                        XjjLogManagerUtil.d(TAG, "pay req " + JsonUtils.toJson(req));
                        showLoading("正在获取建行支付参数");
                        HttpClient.create().setUrl(GlobalValue.baseUrl + "/api/CCB/GetPayUrl")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(req), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String resp) {
                                        XjjLogManagerUtil.d(TAG, resp);
                                        try {
                                            JSONObject obj = new JSONObject(resp);
                                            if (obj.optInt("Code") == 200) {
                                                JSONObject data = obj.optJSONObject("Data");
                                                if (data.optBoolean("Success")) {
                                                    sendMessage(132, data);
                                                } else {
                                                    sendMessage(128);
                                                }
                                            } else {
                                                XjjLogManagerUtil.d(TAG, obj.optString("Message"));
                                                sendMessage(128);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(TAG, e.getMessage());
                                            sendMessage(128);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                        XjjLogManagerUtil.d(TAG, throwable.message);
                                        sendMessage(128);
                                    }
                                });
                    } else if ("24".equals(obj.optString("clientType"))) {
                        Map<String, Object> req = new HashMap<>();
                        req.put("orderid", obj.optString("orderid"));
                        // Turns the amount into an integer number of hundredths (分) by moving the
                        // decimal point two places, e.g. "12.34" → 1234 and "0.5" → 50. intValue
                        // drops any further digits, so "1.239" → 123.
                        req.put("amount", "" + new java.math.BigDecimal(obj.optString("amount")).movePointRight(2).intValue());//分
                        req.put("goodsID", obj.optString("goodsID"));
                        req.put("goodsName", obj.optString("goodsName"));
                        req.put("goodsNum", obj.optString("goodsNum"));
                        // The page's clientType 24 is passed through to the server unchanged.
                        req.put("clientType", obj.optString("clientType"));
                        XjjLogManagerUtil.d(TAG, "pay req " + JsonUtils.toJson(req));
                        showLoading("正在获取支付宝支付参数");
                        HttpClient.create().setUrl(GlobalValue.baseUrl + "/api/wapbb2c/gettrandata")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(req), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String resp) {
                                        XjjLogManagerUtil.d(TAG, resp);
                                        try {
                                            JSONObject obj = new JSONObject(resp);
                                            if (obj.optInt("Code") == 200) {
                                                JSONObject data = obj.optJSONObject("Data");
                                                sendMessage(123, data);
                                            } else {
                                                XjjLogManagerUtil.d(TAG, obj.optString("Message"));
                                                sendMessage(124);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(TAG, e.getMessage());
                                            sendMessage(124);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                        XjjLogManagerUtil.d(TAG, throwable.message);
                                        sendMessage(124);
                                    }
                                });
                    } else if ("2".equals(obj.optString("clientType"))) {//工行e支付
                        Map<String, Object> req = new HashMap<>();
                        req.put("orderid", obj.optString("orderid"));
                        req.put("amount", "" + new java.math.BigDecimal(obj.optString("amount")).movePointRight(2).intValue());//分
                        req.put("goodsID", obj.optString("goodsID"));
                        req.put("goodsName", obj.optString("goodsName"));
                        req.put("goodsNum", obj.optString("goodsNum"));
                        // For the page's clientType 2 the server is sent clientType "10". The
                        // response then continues with message 125, which builds a PayReq instead
                        // of a ThirdPayReq.
                        req.put("clientType", "10");
                        showLoading("正在获取工行e支付参数");
                        HttpClient.create().setUrl(GlobalValue.baseUrl + "/api/wapbb2c/gettrandata")
                                .setHeaders(GlobalValue.getAuthHeaders())
                                .executePostJson(JsonUtils.toJson(req), new OnRespondCallback() {
                                    @Override
                                    public void onSuccess(String resp) {
                                        XjjLogManagerUtil.d(TAG, resp);
                                        try {
                                            JSONObject obj = new JSONObject(resp);
                                            if (obj.optInt("Code") == 200) {
                                                JSONObject data = obj.optJSONObject("Data");
                                                sendMessage(125, data);
                                            } else {
                                                XjjLogManagerUtil.d(TAG, obj.optString("Message"));
                                                sendMessage(126);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            XjjLogManagerUtil.d(TAG, e.getMessage());
                                            sendMessage(126);
                                        }
                                    }

                                    @Override
                                    public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                        XjjLogManagerUtil.d(TAG, throwable.message);
                                        sendMessage(126);
                                    }
                                });
                    } else if ("23".equals(obj.optString("clientType"))) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"参数有误\"}");
                }
            }
        });

        // Returns GlobalValue.userId as currentAccount and GlobalValue.userName as currentName,
        // built into the JSON by string concatenation.
        bridge.registerHandler("getCurrentAccountHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                String json = "{\"result\":\"0\",\"currentAccount\":\"" + GlobalValue.userId + "\",\"currentName\":\"" + GlobalValue.userName + "\"}";
                responseCallback.onResponse(json);
            }
        });

        // Shows the shared loading dialog, with data as its text. hideLoadingDialogHandler and
        // page progress reaching 100 both hide it.
        bridge.registerHandler("showLoadingDialogHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                showLoading(data);
            }
        });

        bridge.registerHandler("hideLoadingDialogHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                hideLoading();
            }
        });

        // Always refuses with result -1.
        bridge.registerHandler("showUserInfoHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
            }
        });

        // Turns the next back press into a call back to the page: finish() answers this callback
        // with null instead of navigating, then clears it.
        bridge.registerHandler("backActionHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                backActionCallback = responseCallback;
            }
        });

        //让页面滚动到顶部
        bridge.registerHandler("scrollToTopHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Scrolls the WebView itself back to its origin; no reply is sent.
                webView.scrollTo(0, 0);
            }
        });

        //重新加载页面
        bridge.registerHandler("reloadPageHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Reloads with a timestamp, the same path as pull-to-refresh and the login_channel
                // event.
                loadPage(true);
            }
        });

        //分发UI事件
        bridge.registerHandler("dispatchUIEventHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Passes the page's data straight to the bridge's dispatchUIEvent.
                bridge.dispatchUIEvent(data);
            }
        });

        bridge.registerHandler("useScrollHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                try {
                    // Boolean.parseBoolean accepts only "true", ignoring case; anything else, e.g.
                    // "yes" or null, disables both scroll bars. Message 87 applies the same rule.
                    boolean isEnable = Boolean.parseBoolean(data);
                    webView.setHorizontalScrollBarEnabled(isEnable);
                    webView.setVerticalScrollBarEnabled(isEnable);
                } catch (Exception e) {
                    webView.setHorizontalScrollBarEnabled(true);
                    webView.setVerticalScrollBarEnabled(true);
                }
            }
        });

        bridge.registerHandler("statusBarHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // The reply depends only on the API level being at least 19.
                if (Build.VERSION.SDK_INT >= 19) {
                    responseCallback.onResponse("{\"result\":\"0\",\"status\":\"true\"}");
                } else {
                    responseCallback.onResponse("{\"result\":\"-1\",\"status\":\"false\"}");
                }
            }
        });

        bridge.registerHandler("getVersionHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Version name and app name come from AppUtils and are placed into the JSON by
                // concatenation.
                String json = "{\"result\":\"0\",\"version\":\"" + AppUtils.getAppVersionName() + "\",\"name\":\"" + AppUtils.getAppName() + "\"}";
                responseCallback.onResponse(json);
            }
        });

        bridge.registerHandler("getDeviceIdHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Returns AppUtil's device id together with GlobalValue.sessionId in the uuid
                // field.
                String json = "{\"result\":\"0\",\"deviceId\":\"" + AppUtil.getDeviceId() + "\",\"uuid\":\"" + GlobalValue.sessionId + "\"}";
                responseCallback.onResponse(json);
            }
        });

        bridge.registerHandler("showKeyboardHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // toggleSoftInput switches the keyboard's current state, so calling it while the
                // keyboard is already open closes it.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        bridge.registerHandler("hideKeyboardHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                KeyboardHideUtil.hideSoftKeyboard(activity);
            }
        });

        //打开此App配置界面
        bridge.registerHandler("openAppConfigHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Opens the system app-details settings screen for this package. NEW_TASK lets it
                // start as a separate task.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });

        bridge.registerHandler("openArchiveHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                responseCallback.onResponse("{\"result\":\"0\",\"message\":\"成功打开窗口\"}");
            }
        });

        //界面跳转
        bridge.registerHandler("openNativeWindowHandler", new WVJBHandler() {
            // Expects {"activityClass","package","parameter":[{"name","value"}]}. With no package
            // or an empty one, the class is started inside this app. Otherwise the package must be
            // installed, and the target also receives the app name, token, base URL and user name
            // and id. Both forms start for result with code 998, which onActivityResult forwards
            // to the page as an onActivityResultReady UI event.
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                try {
                    JSONObject pluginObj = new JSONObject(data);
                    if (pluginObj.isNull("activityClass")) {
                        responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"无法打应用，请升级客户端\"}");
                    } else {
                        //如果package为空，则打开当前package下的activity
                        if (pluginObj.isNull("package") || "".equals(pluginObj.getString("package"))) {
                            // Each parameter entry becomes a String extra, e.g.
                            // {"name":"id","value":"7"} → extra id="7".
                            String activityClass = pluginObj.getString("activityClass");
                            Intent res = new Intent();
                            if (!pluginObj.isNull("parameter")) {
                                JSONArray arrParame = pluginObj.getJSONArray("parameter");
                                for (int i = 0; i < arrParame.length(); i++) {
                                    JSONObject result = arrParame.getJSONObject(i);
                                    res.putExtra(result.getString("name"), result.getString("value"));
                                }
                            }
                            res.setClassName(activity.getPackageName(), activityClass);
                            activity.startActivityForResult(res, 998);
                            responseCallback.onResponse("{\"result\":\"0\",\"message\":\"成功打开窗口\"}");
                        } else {
                            // getAppInfo returns null when the package is not installed. That case
                            // answers -1 without trying to start anything.
                            ApplicationInfo ai = getAppInfo(pluginObj.getString("package"));
                            if (ai != null) {
                                Intent res = new Intent(Intent.ACTION_MAIN);
                                res.putExtra("appName", AppUtils.getAppName());
                                res.putExtra("ticket", GlobalValue.token);
                                res.putExtra("serverRoot", GlobalValue.baseUrl);
                                res.putExtra("userName", GlobalValue.userName);
                                res.putExtra("userAccount", GlobalValue.userId);
                                if (!pluginObj.isNull("parameter")) {
                                    JSONArray arrParame = pluginObj.getJSONArray("parameter");
                                    for (int i = 0; i < arrParame.length(); i++) {
                                        JSONObject result = arrParame.getJSONObject(i);
                                        res.putExtra(result.getString("name"), result.getString("value"));
                                    }
                                }
                                ComponentName cn = new ComponentName(pluginObj.getString("package"), pluginObj.getString("activityClass"));
                                res.setComponent(cn);
                                res.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivityForResult(res, 998);
                                responseCallback.onResponse("{\"result\":\"0\",\"message\":\"成功打开窗口\"}");
                            } else {
                                responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"您点击的App没有安装在手机里\"}");
                            }
                        }
                    }
                } catch (ActivityNotFoundException ex) {
                    // An activity class missing inside an installed package lands here. Any JSON
                    // error falls to the generic catch below, which gives the upgrade message.
                    responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"您点击的App没有安装在手机里\"}");
                } catch (Exception ex) {
                    responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"无法打应用，请升级客户端\"}");
                }
            }
        });

        bridge.registerHandler("captureVideoHandler", new WVJBHandler() {
            @Override
            public void handle(String data, final WVJBResponseCallback responseCallback) {
                // The camera is opened only after CAMERA permission is granted. finishVideoRecord
                // later answers through videoCaptureCallback.
                PermissionUtils.permission(android.Manifest.permission.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        captureVideo(responseCallback);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showToast("请允许应用程序获取权限" + android.Manifest.permission.CAMERA, ToastLevel.ERROR_TOAST);
                    }
                }).request();
            }
        });

        bridge.registerHandler("uploadVideoHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                try {
                    // Expects {"uploadAction":url,"videoPath":path}. A missing key throws and the
                    // page gets result -1.
                    JSONObject jsonObj = new JSONObject(data);
                    String uploadAction = jsonObj.getString("uploadAction");
                    String videoPath = jsonObj.getString("videoPath");
                    uploadVideo(uploadAction, videoPath, responseCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (responseCallback != null) {
                        responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
                    }
                }
            }
        });

        bridge.registerHandler("videoThumbHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Returns the thumbnail path from getVideoThumbnail. When base64 is true it also
                // reads that JPEG, returns it Base64-encoded, and echoes the original videoPath.
                // Any exception in this handler replies -1.
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    String videoPath = getVideoThumbnail(jsonObj.getString("videoPath"));
                    boolean base64 = jsonObj.getBoolean("base64");
                    if (responseCallback != null) {
                        Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                        jsonResult.put("result", 0);
                        jsonResult.put("thumb", videoPath);
                        if (base64) {
                            byte[] pictureBytes = FileUtil.readFileBytes(videoPath);
                            jsonResult.put("base64", Base64.encodeToString(pictureBytes, Base64.DEFAULT));
                            jsonResult.put("videoPath", jsonObj.getString("videoPath"));
                        }
                        Gson gson = new Gson();
                        responseCallback.onResponse(gson.toJson(jsonResult));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (responseCallback != null) {
                        responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
                    }
                }
            }
        });

        bridge.registerHandler("videoInfoHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                try {
                    // data is the video path itself. The reply carries thumb, the thumbnail as
                    // Base64, the size formatted by FileUtil, the duration in milliseconds from
                    // getVideoDuration, and the path.
                    String videoPath = getVideoThumbnail(data);
                    if (responseCallback != null) {
                        Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                        jsonResult.put("result", 0);
                        jsonResult.put("thumb", videoPath);
                        byte[] pictureBytes = FileUtil.readFileBytes(videoPath);
                        jsonResult.put("base64", Base64.encodeToString(pictureBytes, Base64.DEFAULT));
                        jsonResult.put("videoSize", FileUtil.formatFileSize(new File(data).length()));
                        jsonResult.put("duration", getVideoDuration(data));
                        jsonResult.put("videoPath", data);
                        Gson gson = new Gson();
                        responseCallback.onResponse(gson.toJson(jsonResult));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (responseCallback != null) {
                        responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"您的应用目前不能使用客户Api\"}");
                    }
                }
            }
        });

        bridge.registerHandler("selectVideoHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                pickVideo(responseCallback);
            }
        });

        bridge.registerHandler("playVideoHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(Uri.parse(data), "video/*");
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(it);
            }
        });

        bridge.registerHandler("callPhoneHandler", new WVJBHandler() {
            @Override
            public void handle(final String phone, WVJBResponseCallback responseCallback) {
                // After CALL_PHONE is granted, ACTION_CALL dials tel:<data> directly, without the
                // dialer's confirmation screen. No reply is sent.
                PermissionUtils.permission(android.Manifest.permission.CALL_PHONE).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showToast("请允许应用获取拨号权限", ToastLevel.ERROR_TOAST);
                    }
                }).request();
            }
        });

        bridge.registerHandler("checkLocalFileHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Looks the name up in GlobalValue.filesDir, the same directory downloadFile saves
                // page downloads into. result is 0 when the file exists, 1 when it does not, and
                // -1 for an empty name.
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                if (TextUtils.isEmpty(data)) {
                    jsonResult.put("result", -1);
                    jsonResult.put("message", "文件名为空");
                } else {
                    File file = new File(GlobalValue.filesDir, data);
                    if (file.exists()) {
                        jsonResult.put("result", 0);
                        jsonResult.put("message", "文件已存在");
                    } else {
                        jsonResult.put("result", 1);
                        jsonResult.put("message", "文件不存");
                    }
                }
                Gson gson = new Gson();
                responseCallback.onResponse(gson.toJson(jsonResult));
            }
        });

        bridge.registerHandler("setTranslucentNavigationHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                if (TextUtils.isEmpty(data)) {
                    jsonResult.put("result", -1);
                    jsonResult.put("message", "文件名为空");
                } else {
                    try {
                        new JSONObject(data);
                        jsonResult.put("result", 0);
                        jsonResult.put("message", "配置已成功");
                    } catch (JSONException e) {
                        jsonResult.put("result", 1);
                        jsonResult.put("message", "参数异常");
                    }
                }
                Gson gson = new Gson();
                responseCallback.onResponse(gson.toJson(jsonResult));
            }
        });

        bridge.registerHandler("configWebAppHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
            }
        });

        bridge.registerHandler("setRefreshHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                jsonResult.put("result", 0);
                jsonResult.put("message", "配置已成功");
                Gson gson = new Gson();
                responseCallback.onResponse(gson.toJson(jsonResult));
            }
        });

        bridge.registerHandler("stopRefreshHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                refreshLayout.g();
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                jsonResult.put("result", 0);
                jsonResult.put("message", "配置已成功");
                Gson gson = new Gson();
                responseCallback.onResponse(gson.toJson(jsonResult));
            }
        });

        bridge.registerHandler("getUserInfoHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Returns the token, user id and user name from GlobalValue, serialized with
                // JsonUtils.
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                jsonResult.put("result", 0);
                jsonResult.put("ticket", GlobalValue.token);
                jsonResult.put("userId", GlobalValue.userId);
                jsonResult.put("userName", GlobalValue.userName);
                jsonResult.put("message", "获取成功");
                responseCallback.onResponse(JsonUtils.toJson(jsonResult));
            }
        });

        bridge.registerHandler("debugHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Returns the whole accumulated console log, or an empty string before the page
                // has logged anything.
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                jsonResult.put("result", 0);
                if (consoleLog != null) {
                    jsonResult.put("consoleMessage", consoleLog.toString());
                } else {
                    jsonResult.put("consoleMessage", "");
                }
                jsonResult.put("message", "获取成功");
                responseCallback.onResponse(JsonUtils.toJson(jsonResult));
            }
        });

        bridge.registerHandler("logoutHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                XjjLogManagerUtil.d(TAG, "registerHandler() \"logout\"");
                logout();
            }
        });

        bridge.registerHandler("loginHandler", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback responseCallback) {
                // Opens the login screen by its ARouter path. This screen stays open underneath.
                ARouter.getInstance().build("/login_module/LoginActivity").navigation(activity);
            }
        });
    }

    class UserServerHandler implements WVJBHandler {
        @Override
        public void handle(String data, final WVJBResponseCallback responseCallback) {
        }
    }

    /**
     * A missing network takes precedence: the text is replaced by a fixed hint and shown as an
     * error dialog (what 200). Otherwise a non-empty msg becomes an error toast (what 100), and an
     * empty msg is dropped.
     */
    @Override
    public void showMessage(String msg) {
        Message message = new Message();
        if (!AppUtil.isNetworkAvailable(activity)) {
            message.obj = "请检查网络可用后再重试";
            message.what = 200;
            sendMessage(message);
        } else if (!TextUtils.isEmpty(msg)) {
            message.obj = msg;
            message.what = 100;
            sendMessage(message);
        }
    }

    /**
     * Posts an empty body to /api/login/loginout. Only Code 200 clears the user fields in
     * GlobalValue, all SharedPreferences and the gesture password flag, rebuilds the user
     * directories and sends -7. That handler posts to login_channel, opens the login screen and
     * calls finish(). Any other response code or failure is passed to showMessage.
     */
    private void logout() {
        showLoading("正在退出登录");
        HttpClient.create().setUrl(GlobalValue.baseUrl + "/api/login/loginout")
                .setHeaders(GlobalValue.getAuthHeaders())
                .executePostJson("", new OnRespondCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject data = new JSONObject(result);
                            if (data.optInt("Code") == 200) {
                                //清除全局变量，清空本地SharedPreferences
                                GlobalValue.userName = "";
                                GlobalValue.token = "";
                                GlobalValue.userId = "";
                                GlobalValue.mobile = "";
                                SharePreferenceUtil.getInstance().clearAll();
                                GlobalValue.initUserDirs();
                                SecurityIdentifySp.setGesturePwdEnabled(activity, false);
                                sendMessage(-7);
                            } else {
                                showMessage(data.optString("Message"));
                            }
                        } catch (JSONException e) {
                            showMessage(e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(ExceptionHandler.ResponeThrowable ext) {
                        showMessage(ext.message);
                    }
                });
    }

    /**
     * Starts a video picker with request code 11. onActivityResult resolves the chosen URI to a
     * path and calls finishVideoRecord, which answers pickVideoCallback when no capture callback
     * is pending.
     */
    private void pickVideo(WVJBResponseCallback responseCallback) {
        pickVideoCallback = responseCallback;
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * Keeps one JPEG per video file name, named vthumb_<name>.jpg, in GlobalValue.imageCacheDir,
     * and returns an existing one without decoding again. The key is only the last path segment,
     * e.g. /a/v.mp4 and /b/v.mp4 both map to vthumb_v.mp4.jpg. The outer catch turns any other
     * failure, such as a null path, into "".
     */
    private String getVideoThumbnail(String videoPath) {
        try {
            String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
            String imagePath = GlobalValue.imageCacheDir + "vthumb_" + videoName + ".jpg";
            File imagefile = new File(imagePath);
            if (imagefile.exists()) {
                return imagePath;
            } else {
                // The retriever is released in the inner finally whether or not extraction worked.
                // Errors from setDataSource and from frame decoding are only printed.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // 根据文件路径获取缩略图
                    retriever.setDataSource(videoPath);
                    // 获取一帧图片
                    Bitmap bitmap = retriever.getFrameAtTime();
                    FileOutputStream out = new FileOutputStream(new File(imagePath));
                    try {
                        // The chosen frame is written as JPEG at quality 80. The stream is closed
                        // in finally even when compression throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return imagePath;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Refuses an empty URL and a missing or zero-length file. Otherwise it shows the upload dialog
     * at 0 and sends the file with a duration parameter. Progress comes back as message 9, success
     * as 7 and failure as 8, while the callback receives the server's reply or a -1 JSON.
     */
    private void uploadVideo(String uploadUrl, final String videoPath, WVJBResponseCallback responseCallback) {
        //判断文件是否存在，存在则上传，不存在则提示
        final File file = new File(videoPath);
        final WVJBResponseCallback callback = responseCallback;
        if (uploadUrl == null || uploadUrl.length() == 0) {
            if (callback != null) {
                callback.onResponse("{\"result\":\"-1\",\"message\":\"请设置接收视频地址\"}");
            }
        } else if (file.exists() && file.length() != 0) {
            inflateView(0);
            List<File> fileList = new ArrayList<File>();
            fileList.add(file);
            Map<String, String> params = new HashMap<>();
            // The duration is sent in milliseconds as a decimal string, or "0" when the file
            // cannot be opened.
            params.put("duration", Integer.toString(getVideoDuration(videoPath)));
            UploadTask.create().setHeaders(GlobalValue.getAuthHeaders()).setUrl(uploadUrl).setFiles(fileList).setParams(params).setUploadCallback(new UploadCallback() {
                @Override
                public void onSuccess(String code, String result) {
                    XjjLogManagerUtil.d(TAG, "uploadVideo onSuccess[" + result + "]");
                    callback.onResponse(result);
                    sendMessage(7);
                }

                @Override
                public void onFailed(String code, ExceptionHandler.ResponeThrowable e) {
                    XjjLogManagerUtil.e(TAG, "uploadVideo onFailed[" + e.toString() + "]");
                    Hashtable<String, Object> result = new Hashtable<String, Object>();
                    result.put("result", -1);
                    result.put("imageCount", selectedImages == null ? 0 : selectedImages.size());
                    result.put("message", "上传视频失败");
                    String jsonResult = JsonUtils.toJson(result);
                    callback.onResponse(jsonResult);
                    sendMessage(8);
                }

                @Override
                public void onProgress(String code, int progress) {
                    Message msg = new Message();
                    msg.what = 9;
                    msg.arg1 = progress;
                    sendMessage(msg);
                }
            }).start();
        } else {
            callback.onResponse("{\"result\":\"-1\",\"message\":\"视频不存在，请检查\"}");
        }
    }

    /**
     * A temporary MediaPlayer is prepared synchronously just to read the length in milliseconds. A
     * file that cannot be opened gives 0, and the finally block releases the player in every case.
     */
    private int getVideoDuration(String videoPath) {
        int duration = 0;
        MediaPlayer ply = new MediaPlayer();
        try {
            ply.setDataSource(videoPath);
            ply.prepare();
            duration = ply.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ply.release();
        }
        return duration;
    }

    /**
     * Starts the system video recorder with request code 10. finishVideoRecord answers
     * videoCaptureCallback first, so a pending capture callback takes precedence over a pick
     * callback.
     */
    private void captureVideo(WVJBResponseCallback responseCallback) {
        videoCaptureCallback = responseCallback;
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            activity.startActivityForResult(intent, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET_META_DATA is used only as a lookup. The exception thrown for an unknown package is
     * caught, so a null return means the package is not installed.
     */
    private ApplicationInfo getAppInfo(String packAgeName) {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(packAgeName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ai;
    }

    /**
     * Attaches a VoiceRecordView that receives this view. The recorded result is answered on
     * voiceCallback in handleMessage's -10 branch.
     */
    private void startVoiceRecord(WVJBResponseCallback responseCallback) {
        voiceCallback = responseCallback;
        voiceRecordView = new VoiceRecordView(activity, this);
        voiceRecordView.attachToParent();
    }

    /**
     * Needs at least one selected image and a non-empty URL. All paths go into one UploadTask with
     * the auth headers. Success clears selectedImages, so a second upload without picking again
     * gets the "select an image" reply.
     */
    private void uploadImages(final String uploadUrl, final WVJBResponseCallback responseCallback) {
        if (selectedImages == null || selectedImages.size() == 0) {
            if (responseCallback != null) {
                responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"请选择一张图片\"}");
            }
        } else if (uploadUrl == null || uploadUrl.length() == 0) {
            if (responseCallback != null) {
                responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"请设置接收图片地址\"}");
            }
        } else {
            inflateView(0);
            List<File> fileList = new ArrayList<File>();
            for (int i = 0; i < selectedImages.size(); i++) {
                fileList.add(new File(selectedImages.get(i)));
            }
            UploadTask.create().setHeaders(GlobalValue.getAuthHeaders()).setUrl(uploadUrl).setFiles(fileList).setUploadCallback(new UploadCallback() {
                @Override
                public void onSuccess(String code, String result) {
                    XjjLogManagerUtil.d(TAG, "uploadImage onSuccess[" + result + "]");
                    // Message 7 dismisses the upload dialog before the page gets the server's raw
                    // response.
                    sendMessage(7);
                    responseCallback.onResponse(result);
                    selectedImages.clear();
                }

                @Override
                public void onFailed(String code, ExceptionHandler.ResponeThrowable e) {
                    XjjLogManagerUtil.d(TAG, "uploadImage onFailed[" + e.toString() + "]");
                    Hashtable<String, Object> result = new Hashtable<String, Object>();
                    result.put("result", -1);
                    // The failure reply still reports how many images remain selected, so the page
                    // can retry without picking again.
                    result.put("imageCount", selectedImages.size());
                    result.put("message", "上传图片失败");
                    String jsonResult = JsonUtils.toJson(result);
                    responseCallback.onResponse(jsonResult);
                    sendMessage(8);
                }

                @Override
                public void onProgress(String code, int progress) {
                    Message msg = new Message();
                    msg.what = 9;
                    msg.arg1 = progress;
                    sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Creates the progress dialog the first time and after that only updates it. Callers pass 0
     * before an upload starts and each percentage through message 9. Messages 7 and 8 dismiss it
     * and set it to null, so the next upload builds a new one.
     */
    private void inflateView(int progress) {
        if (uploadDialog == null) {
            uploadDialog = new AGUIDialog.Builder(activity)
                    .asType(6)
                    .setTitle("")
                    .setContent("正在上传中，请稍候~~")
                    .show();
        }
        uploadDialog.setProgress(progress);
    }

    /**
     * Replaces any existing right-side button with one text button built from {"title","target"}.
     * A tap runs target as script through a javascript: URL, e.g. "save()" loads
     * javascript:save(). Empty data only removes the button. The finally block replies success
     * whenever a callback exists, even after a parse error.
     */
    public void addTitleButton(String data, WVJBResponseCallback responseCallback) {
        rightLayout.removeAllViews();
        try {
            if (data != null && data.trim().length() > 0) {
                JSONObject jsonObject = new JSONObject(data);
                String title = jsonObject.getString("title");
                final String target = jsonObject.getString("target");
                TextView txtBtn = new TextView(activity);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER_VERTICAL;
                param.rightMargin = (int) activity.getResources().getDimension(R.dimen.dp_4);
                txtBtn.setLayoutParams(param);
                txtBtn.setText(title);
                txtBtn.setTextColor(activity.getResources().getColor(R.color.white));
                txtBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txtBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.loadUrl("javascript:" + target);
                    }
                });
                rightLayout.addView(txtBtn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (responseCallback != null) {
                responseCallback.onResponse("{\"result\":\"0\",\"message\":\"增加成功\"}");
            }
        }
    }

    private void previewImages(String data, WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String currentUrl = jsonObject.getString("current");
            JSONArray arr = jsonObject.getJSONArray("imgs");
            List<String> imageList = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                String image = arr.getString(i);
                // Relative image addresses are prefixed with baseH5Url, e.g. "/img/a.png" →
                // baseH5Url + "/img/a.png". The current image gets the same treatment below.
                if (!(image.startsWith("http://") || image.startsWith("https://"))) {
                    image = GlobalValue.baseH5Url + image;
                }
                imageList.add(image);
            }
            if (!(currentUrl.startsWith("http://") || currentUrl.startsWith("https://"))) {
                currentUrl = GlobalValue.baseH5Url + currentUrl;
            }
            Intent intent = new Intent(activity, ShowShareBigPhotoActivity.class);
            // The list is passed as a Serializable extra, together with the current image's
            // address, to ShowShareBigPhotoActivity.
            intent.putExtra("images", (Serializable) imageList);
            intent.putExtra("current", currentUrl);
            activity.startActivity(intent);
            if (responseCallback != null) {
                responseCallback.onResponse("{\"result\":\"0\",\"message\":\"正在预览图片\"}");
            }
        } catch (Exception e) {
            if (responseCallback != null) {
                responseCallback.onResponse("{\"result\":\"-1\",\"message\":\"数据格式异常\"}");
            }
        }
    }

    /**
     * Each call starts a new selection: selectedImages is replaced and the callback and upload URL
     * are stored. The camera path (request 5) adds one photo. The gallery path (request 6) allows
     * maxImageCount minus what is already selected, which right after the reset is the full
     * maxImageCount.
     */
    private void chooseImage(String uploadUrl, WVJBResponseCallback responseCallback) {
        this.imageCallback = responseCallback;
        this.uploadUrl = uploadUrl;
        selectedImages = new ArrayList<>();
        String[] items = new String[]{"拍照", "从相册选择"};
        new AGUIDialog.Builder(activity)
                .asType(3)
                .setItems(items)
                .setOnItemClickListener(new IDialog.OnItemClickListener() {
                    @Override
                    public void onClick(IDialog dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                if (selectedImages.size() >= maxImageCount) {
                                    showToast("最多上传9张相片", ToastLevel.WARNNING_TOAST);
                                } else {
                                    takePhoto();
                                }
                                break;
                            case 1:
                                PhotoSelector.from(activity)
                                        .choose(MimeType.ofImage())
                                        .countable(false)
                                        .maxSelectable(maxImageCount - selectedImages.size())
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                        .thumbnailScale(0.5f)
                                        .imageEngine(new GlideEngine())
                                        .showSingleMediaType(true)
                                        .originalEnable(true)
                                        .forResult(6);
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        // finish() releases the page (webView null) before the activity pauses
        if (webView == null) {
            return;
        }
        // Asking the keyboard to show on the WebView and then hiding it by the window token leaves
        // the keyboard closed whenever the screen pauses.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    /**
     * Only results equal to -1 (RESULT_OK) are handled. A cancelled camera, scanner or picker
     * leaves its stored callback unanswered.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == -1) {
            switch (requestCode) {
                case 998:
                    // Every extra of the returned Intent is copied into a map and handed to the
                    // page as JSON. A null result Intent gives {}.
                    Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
                    HashMap<String, Object> reBundle = new HashMap<String, Object>();
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                        reBundle.put(key, extras.get(key));
                    }
                    Gson gson = new Gson();
                    bridge.dispatchUIEventWithData("onActivityResultReady", gson.toJson(reBundle));
                    break;
                case 10:
                    // The recorder's content URI is queried for the _data column to get a file
                    // path for finishVideoRecord.
                    Uri uri = data.getData();
                    Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                    if (cursor.moveToNext()) {
                        String videoPath = cursor.getString(cursor.getColumnIndex("_data"));
                        finishVideoRecord(videoPath);
                    }
                    cursor.close();
                    break;
                case 11:
                    Uri videoUri = data.getData();
                    // Same lookup as request 10, here for the URI returned by the video picker.
                    Cursor cursor1 = activity.getContentResolver().query(videoUri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        String videoPath1 = cursor1.getString(cursor1.getColumnIndex("_data"));
                        finishVideoRecord(videoPath1);
                    }
                    cursor1.close();
                    break;
                case 1100:
                    String qrCodeResult = data.getStringExtra("qr_code_scan_result");
                    if (!TextUtils.isEmpty(qrCodeResult) && RegexUtils.isURL(qrCodeResult)) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", qrCodeResult.replaceAll("openwindow=true", "back=close"));
                        intent.putExtra("title", AppUtils.getAppName());
                        activity.startActivity(intent);
                    } else {
                        Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                        jsonResult.put("result", 0);
                        jsonResult.put("qr_result", qrCodeResult);
                        jsonResult.put("format", "");
                        Gson g = new Gson();
                        String jsonString = g.toJson(jsonResult);
                        if (qrScanCallback != null) {
                            qrScanCallback.onResponse(jsonString);
                        }
                    }
                    break;
                case 5:
                    // The camera wrote to capturedImagePath, which takePhoto set before launching
                    // it. That path is appended, and then either all selected paths are returned
                    // or uploadImages runs immediately, depending on uploadUrl.
                    if (!TextUtils.isEmpty(capturedImagePath)) {
                        selectedImages.add(capturedImagePath);
                        if (imageCallback != null) {
                            if (TextUtils.isEmpty(uploadUrl)) {
                                hideLoading();
                                Hashtable<String, Object> result = new Hashtable<String, Object>();
                                result.put("result", 0);
                                result.put("imageCount", selectedImages.size());
                                result.put("images", selectedImages);
                                Gson gson1 = new Gson();
                                String jsonResult1 = gson1.toJson(result);
                                imageCallback.onResponse(jsonResult1);
                            } else {
                                uploadImages(uploadUrl, imageCallback);
                            }

                        }
                    }
                    break;
                case 6:
                    if (data != null) {
                        List<String> tmpImages = PhotoSelector.obtainPathResult(data);
                        for (int i = 0; i < tmpImages.size(); i++) {
                            // Gallery paths are taken only while the list is below maxImageCount.
                            // For example, with a maximum of 9 and 7 already selected, the first 2
                            // of 4 picked paths are kept and the rest dropped.
                            if (selectedImages.size() < maxImageCount) {
                                selectedImages.add(tmpImages.get(i));
                            }
                        }
                    }
                    if (imageCallback != null) {
                        if (TextUtils.isEmpty(uploadUrl)) {
                            hideLoading();
                            Hashtable<String, Object> result = new Hashtable<String, Object>();
                            result.put("result", 0);
                            result.put("imageCount", selectedImages.size());
                            result.put("images", selectedImages);
                            Gson gson1 = new Gson();
                            String jsonResult1 = gson1.toJson(result);
                            imageCallback.onResponse(jsonResult1);
                        } else {
                            uploadImages(uploadUrl, imageCallback);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void takePhoto() {
        try {
            // The file name is the current time to the second, e.g. 20240101120000.jpg.
            // capturedImagePath is built by string concatenation, so cameraDir must end with a
            // separator for it to match tempFile.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = dateFormat.format(new Date()) + ".jpg";
            File tempFile = new File(GlobalValue.cameraDir, fileName);
            capturedImagePath = GlobalValue.cameraDir + fileName;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            activity.startActivityForResult(intent, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the capture (10) and pick (11) results. A file that exists and is not empty gives
     * result 0 with videoPath; otherwise the page gets -1 and a toast is shown. Only one callback
     * is answered, the capture callback ahead of the pick callback, and that one is cleared.
     */
    private void finishVideoRecord(String videoPath) {
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        try {
            File f = new File(videoPath);
            if (f.exists() && f.length() > 0) {
                result.put("result", 0);
                result.put("message", "录制视频成功");
                result.put("videoPath", videoPath);
            } else {
                showToast("视频录制不成功，请检查一下" + AppUtils.getAppName() + "的视频录制权限", ToastLevel.WARNNING_TOAST);
                result.put("result", -1);
                result.put("message", "视频录制不成功，请检查一下" + AppUtils.getAppName() + "的视频录制权限");
            }
        } catch (Exception e) {
            result.put("result", -1);
            result.put("message", "录制视频失败");
        }
        String jsonResult = JsonUtils.toJson(result);
        if (videoCaptureCallback != null) {
            videoCaptureCallback.onResponse(jsonResult);
            videoCaptureCallback = null;
        } else if (pickVideoCallback != null) {
            pickVideoCallback.onResponse(jsonResult);
            pickVideoCallback = null;
        }
    }

    @Override
    public void onResume() {

    }

    // 显示选择时间控件
    private void showTimePicker(String data, final WVJBResponseCallback responseCallback) {
        // Each call builds a new picker dialog; the data argument is not read. The listener's time
        // value is returned as a decimal string under date.time.
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(activity, "");
        dateTimePickDialog.showTimePickDialog(0, null, null, new DateTimePickDialogUtil.DateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(int type, long time, String y, String m, String d) {
                Map<String, Object> dateMap = new HashMap<String, Object>();
                dateMap.put("time", time + "");
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                jsonResult.put("result", 0);
                jsonResult.put("date", dateMap);
                Gson gson = new Gson();
                String jsonString = gson.toJson(jsonResult);
                responseCallback.onResponse(jsonString);
            }
        });
    }

    private void showDatePicker(String data, final WVJBResponseCallback responseCallback) {
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(activity, "");
        // Returns the dialog's year, month and day strings under date, with result 0.
        dateTimePickDialog.showDatePickDialog(0, null, null, new DateTimePickDialogUtil.DateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(int type, long time, String y, String m, String d) {
                Map<String, Object> dateMap = new HashMap<String, Object>();
                dateMap.put("year", y);
                dateMap.put("month", m);
                dateMap.put("day", d);
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                jsonResult.put("result", 0);
                jsonResult.put("date", dateMap);
                Gson gson = new Gson();
                String jsonString = gson.toJson(jsonResult);
                responseCallback.onResponse(jsonString);
            }
        });
    }

    // 显示选择日期时间控件
    private void showDateTimePicker(String data, final WVJBResponseCallback responseCallback) {
        // Combines both formats: year, month, day and the time value as a string, all under date.
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(activity, "");
        dateTimePickDialog.showDateTimePickDialog(0, null, null, new DateTimePickDialogUtil.DateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(int type, long time, String y, String m, String d) {
                Map<String, Object> dateMap = new HashMap<String, Object>();
                dateMap.put("year", y);
                dateMap.put("month", m);
                dateMap.put("day", d);
                dateMap.put("time", time + "");
                Hashtable<String, Object> jsonResult = new Hashtable<String, Object>();
                jsonResult.put("result", 0);
                jsonResult.put("date", dateMap);
                Gson gson = new Gson();
                String jsonString = gson.toJson(jsonResult);
                responseCallback.onResponse(jsonString);
            }
        });
    }

    /**
     * Pull-to-refresh reloads with a new timestamp, so the WebView requests a new address instead
     * of reusing the previous one.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        loadPage(true);
        refreshlayout.j();
    }

    class Receiver extends BroadcastReceiver {
        /**
         * Handles system DownloadManager broadcasts. On completion it looks up the finished row by
         * id, works out the local path, toasts the short file name and opens the file. On a
         * notification click it removes the clicked downloads and toasts that they were cancelled.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppUtil.isValidIntent(intent)) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // 通过downloadId查询下载信息
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // When the broadcast has no id the default is -1. The query then matches no
                    // row and moveToFirst skips the handling.
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String fileName = null;
                        if (Build.VERSION.SDK_INT > 23) {
                            if (uri != null)
                                fileName = Uri.parse(uri).getPath();
                        } else {
                            fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }
                        if (fileName != null) {
                            // Only the part after the last slash is shown, e.g.
                            // /sdcard/Download/a.pdf → a.pdf.
                            String shortFileName = fileName.substring(fileName.lastIndexOf("/")+1);
                            showToast("下载完成：" + shortFileName, ToastLevel.NORMAL_TOAST);
                            FileUtil.openFile(context, fileName);
                        }
                        XjjLogManagerUtil.d(TAG, "WebView下载完成，fileName==[" + fileName + "]");
                    }
                    c.close();
                } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                    XjjLogManagerUtil.d(TAG, "Receiver...DownloadManager.ACTION_NOTIFICATION_CLICKED");
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.remove(intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS));
                    showToast("已经取消下载", ToastLevel.NORMAL_TOAST);
                }
            }
        }
    }

    /**
     * Downloads with the auth headers into localFile and reports through the handler. Success is
     * what 2 with the saved path, which shows an open-now dialog. Failure is 3, and progress is 4
     * with the percentage in arg1.
     */
    private void downloadFile(String downLoadUrl, String localFile) {
        XjjLogManagerUtil.d(TAG, "downLoadFiles downLoadUrl[" + downLoadUrl + "localFile[" + localFile + "]");
        DownloadTask.create().setHeaders(GlobalValue.getAuthHeaders()).setUrl(downLoadUrl).setSavePath(localFile).setCallback(new DownloadCallback() {
            @Override
            public void onSuccess(String code, String filePath) {
                XjjLogManagerUtil.d(TAG, "downLoadFiles onSuccess[" + filePath + "]");
                Message msg = new Message();
                msg.what = 2;
                msg.obj = filePath;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(String code, ExceptionHandler.ResponeThrowable e) {
                XjjLogManagerUtil.e(TAG, "downLoadFiles onFailed[" + e.toString() + "]");
                sendMessage(3);
            }

            @Override
            public void onContentLength(String code, long length) {
                XjjLogManagerUtil.d(TAG, "downLoadFiles onContentLength[" + length + "]");
            }

            @Override
            public void onProgress(String code, int progress) {
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The refresh button on the 404 view reloads only when there is a connection. It first blanks
     * the page and shows a loading dialog, then hides the 404 view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refreshButton) {
            if (NetworkUtils.isConnected()) {
                webView.loadUrl("about:blank");
                showLoading("重新请求服务...");
                loadPage(true);
                page404View.setVisibility(View.GONE);
            } else
                showToast("网络不可用.", ToastLevel.ERROR_TOAST);
        } else if (v.getId() == R.id.titlebar_item_left_button) {
           finish();
        }
    }

    private void registerDownloadReceiver() {
        //注册广播,用来接收系统的下载广播
        IntentFilter intentFilter = new IntentFilter();
        // The filter covers the completion and notification-click broadcasts that Receiver
        // handles. The receiver is registered once, from initEvents.
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new Receiver();
        activity.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Tears down in order: the receiver, pending handler messages, the media player, then the
     * WebView. The WebView is detached from its parent, stopped, has JavaScript disabled, is
     * cleared and destroyed, and is finally set to null.
     */
    @Override
    public void release() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is wrapped in a try.
            activity.unregisterReceiver(downloadReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (handler != null) {
            // Passing null removes every pending message and callback on the handler, so no queued
            // message reaches views that are being released.
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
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
     * Back handling, in priority order: the unsaved-edit prompt, then a visible 404 page closes
     * the activity, then a pending close request, then the page's one-shot back interceptor, then
     * WebView history, and finally closing the activity.
     */
    @Override
    public void finish() {
        XjjLogManagerUtil.d(TAG, "finish...");
        KeyboardHideUtil.hideSoftKeyboard(rootView);
        if (editExitNotice) {
            new AGUIDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setContent("您确定退出吗？退出将丢失该页面所有编辑数据")
                    .setPositiveButton("确定", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                            // Confirming clears the flag before going back, so the next back press
                            // takes the normal path without another prompt.
                            editExitNotice = false;
                            if (webView.canGoBack()){
                                webView.goBack();
                            } else {
                                activity.finish();
                            }
                        }
                    })
                    .setNegativeButton("取消", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (page404View.getVisibility() == View.VISIBLE) {
            activity.finish();
        } else if (closeRequested) {
            closeRequested = false;
            activity.finish();
        } else if (backActionCallback != null) {
            backActionCallback.onResponse(null);
            backActionCallback = null;
        } else {
            XjjLogManagerUtil.d(TAG, "canGoBack[" + webView.canGoBack() + "]");
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Single entry point for every Message sent by this class, its bridge or the pay_channel
     * observer. Each branch is keyed by msg.what. Codes with no branch here are only logged.
     */
    @Override
    public void handleMessage(Message msg) {
        XjjLogManagerUtil.d(TAG, "processHandlerMessage msg.what[" + msg.what + "]");
        if (msg.what == 14) {
            // obj is a fraction given as text. The initial scale is (1 - value) × 100, truncated,
            // e.g. "0.25" → 75 and "0" → 100.
            int progress = (int) ((1 - Float.valueOf((String) msg.obj)) * 100);
            webView.setInitialScale(progress);
        } else if (msg.what == 13) {
            // Unlike changeTitleHandler, this branch also stores the new title, and message 10002
            // later passes it to the next screen.
            title = (String) msg.obj;
            titleText.setText(title);
        } else if (msg.what == -10) {
            KeyboardHideUtil.hideSoftKeyboard(rootView);
            // The Bundle carries the raw audio bytes and the duration. Null bytes count as a
            // failed recording and get result -1.
            byte[] voiceBytes = msg.getData().getByteArray("voice");
            int voiceTime = msg.getData().getInt("voiceTime");
            recordedVoice = new Voice();
            recordedVoice.audioData = voiceBytes;
            recordedVoice.length = voiceTime;
            if (voiceBytes != null) {
                // Base64.DEFAULT wraps its output with line breaks. JSONObject escapes them inside
                // the voiceBase64 string.
                String voiceBase64 = Base64.encodeToString(voiceBytes, Base64.DEFAULT);
                try {
                    JSONObject voiceJson = new JSONObject();
                    voiceJson.put("result", "0");
                    voiceJson.put("voiceBase64", voiceBase64);
                    voiceJson.put("time", "" + voiceTime);
                    if (voiceCallback != null) {
                        voiceCallback.onResponse(voiceJson.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (voiceCallback != null) {
                voiceCallback.onResponse("{\"result\":\"-1\",\"message\":\"录音失败\"}");
            }
        } else if (msg.what == 81) {
            // Sets the title text only, without storing it in the title field.
            titleText.setText((String) msg.obj);
        } else if (msg.what == 84) {
            // The text "true" hides the title bar; any other value shows it.
            if ("true".equals((String) msg.obj)) {
                hideTitleBar();
            } else {
                showTitleBar();
            }
        } else if (msg.what == -18) {
            // Goes through this class's finish(), so the same back-handling priorities apply as
            // for the back arrow.
            this.finish();
        } else if (msg.what == 85) {
        } else if (msg.what == 86) {
            System.out.println("color:" + (String) msg.obj);
            // obj is "background|text", e.g. "#FF0000|#FFFFFF". The background colour tints
            // titleBar and is passed to the page's setStatusBarTint. The script call runs before
            // the second colour is parsed, so for "#FF0000" with no '|' the page is still tinted
            // but the title bar is left unchanged.
            String[] tmpColor = ((String) msg.obj).split("\\|");
            try {
                int color = Color.parseColor(tmpColor[0]);
                webView.loadUrl("javascript:setStatusBarTint('" + tmpColor[0] + "');");
                titleText.setTextColor(Color.parseColor(tmpColor[1]));
                titleBar.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == 87) {
            try {
                // Same parsing rule as useScrollHandler: only "true", ignoring case, enables the
                // scroll bars.
                boolean isEnable = Boolean.parseBoolean((String) msg.obj);
                webView.setHorizontalScrollBarEnabled(isEnable);
                webView.setVerticalScrollBarEnabled(isEnable);
            } catch (Exception e) {
                e.printStackTrace();
                webView.setHorizontalScrollBarEnabled(true);
                webView.setVerticalScrollBarEnabled(true);
            }
        } else if (msg.what == 89) {
            // The page reported a new address. The stored back interceptor is dropped, so a
            // callback registered by the previous page does not take the next back press. url is
            // replaced so that the next loadPage uses it.
            if (!urlLocked) {
                lastUrl = null;
            }
            backActionCallback = null;
            url = (String) msg.obj;
        } else if (msg.what == 88) {
            // Error state: the title bar is shown so the back arrow can be reached, and the
            // loading dialog is hidden. While the 404 view is visible, finish() closes the
            // activity directly and the refresh button reloads.
            showTitleBar();
            hideLoading();
            page404View.setVisibility(View.VISIBLE);

        } else if (msg.what == 90) {
            lastUrl = (String) msg.obj;
        } else if (msg.what == 1) {
            // Swipe-back is disabled while WebView history exists, so a swipe cannot close the
            // activity in the middle of page navigation. It is enabled again on the first page.
            hideLoading();
            if (webView.canGoBack()) {
                activity.setSwipeBackEnable(false);
                if (titleBar != null) {
                    titleBar.getVisibility();
                }
            } else {
                activity.setSwipeBackEnable(true);
            }
        } else if (msg.what == 1000) {

        } else if (msg.what == 10002) {
            // Opens the address in a new WebViewActivity with openwindow=true rewritten to
            // back=close, passing the current title along.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", ((String) msg.obj).replaceAll("openwindow=true", "back=close"));
            intent.putExtra("title", title);
            activity.startActivity(intent);
        } else if (msg.what == 95) {
            // 缩放
            WebSettings settings = webView.getSettings();

            // Turns zoom on. FOCUS_BLOCK_DESCENDANTS keeps focus on the WebView itself, and a text
            // zoom of 100 percent keeps font size independent of the system font scale.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // 设置此属性,可任意比例缩放
            settings.setSupportZoom(true);

            // 设置显示缩放按钮
            settings.setBuiltInZoomControls(true);
            webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
            settings.setTextZoom(100);
        } else if (msg.what == 96) {
            // Turns every zoom option off, including the on-screen zoom buttons.
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
            // 禁止缩放
            settings.setSupportZoom(false);

            // 隐藏缩放按钮
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
        } else if (msg.what == 98) {
            if ("true".equals((String) msg.obj)) {
                refreshLayout.b(true);
            } else {
                refreshLayout.b(false);
            }
        } else if (msg.what == 10011) {
            if ("true".equals((String) msg.obj)) {
                noticeShown = true;
            }
            // Nothing is shown until the page has logged at least one console line, because
            // consoleLog is still null until then.
            if (noticeShown) {
                if (consoleLog != null) {
                    new AGUIDialog.Builder(activity)
                            .setContent(consoleLog.toString())
                            .setPositiveButton("确定", new IDialog.OnClickListener() {
                                @Override
                                public void onClick(IDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .setScreenWidthP(1f)
                            .show();
                }
            }
        } else if (msg.what == downloadNotifyWhat) {
            // The Bundle holds filePath and fileName. When FileUtil finds a viewer intent for the
            // file, a notification that opens it is posted and the viewer is also started at once.
            // With no viewer intent nothing happens.
            Intent intent = FileUtil.createOpenFileIntent(msg.getData().getString("filePath"));
            if (intent != null) {
                String fileName = msg.getData().getString("fileName");
                Notification.Builder builder = new Notification.Builder(activity);
                builder.setSmallIcon(R.drawable.icon).setTicker("下载完成").setContentTitle("下载完成").setWhen(System.currentTimeMillis()).setContentText("打开:" + fileName)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentInfo(activity.getString(R.string.app_name)).setAutoCancel(true);
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = builder.build();
                nm.notify(GlobalValue.nextRequestId(), notification);
                activity.startActivity(intent);
            }
        } else if (msg.what == 20001) {
            String switchString = (String) msg.obj;
            // Any value other than "false" disables swipe-back; "false" leaves the current setting
            // alone rather than enabling it.
            if (!"false".equals(switchString)) {
                activity.setSwipeBackEnable(false);
            }
        } else if (msg.what == 7) {
            // Upload succeeded: the progress dialog is dismissed and set to null so the next
            // upload's inflateView creates a new one.
            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
            showToast("上传成功", ToastLevel.NORMAL_TOAST);
        } else if (msg.what == 9) {
            // arg1 holds the upload percentage from UploadTask's progress callback.
            inflateView(msg.arg1);//更新上传进度
        } else if (msg.what == 8) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
            showToast("上传失败，请重试", ToastLevel.ERROR_TOAST);
        } else if (msg.what == 2) {
            // Download succeeded: the progress dialog is closed and the user is asked whether to
            // open the saved file now.
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            final String filePath = (String) msg.obj;
            showToast("下载成功", ToastLevel.SUCCESS_TOAST);
            new AGUIDialog.Builder(activity)
                    .setContent("文件下载成功，需要现在打开么？")
                    .setPositiveButton("打开", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                            FileUtil.openFile(activity, filePath);
                        }
                    })
                    .setNegativeButton("取消", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (msg.what == 4) {
            // arg1 holds the download percentage; the first such message creates the dialog.
            showDownloadProgress(msg.arg1);
        } else if (msg.what == 3) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            showToast("下载失败，请重试", ToastLevel.ERROR_TOAST);
        } else if (msg.what == -7) {
            // Logout finished. Posting what 7 on login_channel makes observing screens reload. The
            // login screen is then opened, and finish() applies the normal back-handling rules to
            // this screen.
            hideLoading();
            Message sendMsg = new Message();
            sendMsg.what = 7;
            LiveEventBus.get().with("login_channel", Message.class).post(sendMsg);
            //用ARouter跳转到登录界面
            ARouter.getInstance().build("/login_module/LoginActivity").navigation(activity);
            finish();
        } else if (msg.what == 100) {
            // Error toast for the non-empty text that showMessage forwarded.
            ToastUtil.showToast((String) msg.obj, ToastLevel.ERROR_TOAST);
        } else if (msg.what == 200) {
            // Error dialog for the no-network case of showMessage; both buttons only dismiss it.
            new AGUIDialog.Builder(activity)
                    .setContent((String) msg.obj)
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
            // Copies the server's tranData, merSignMsg and merCert into a ThirdPayReq and hands it
            // to AliPayAPI. payCallback is not answered here; it waits for the 9000, 6001 or 2000
            // branches below.
            hideLoading();
            JSONObject data = (JSONObject) msg.obj;
            String payReqString = data.optString("tranData");
            String sign = data.optString("merSignMsg");
            String merCert = data.optString("merCert");

            ThirdPayReq reqData = new ThirdPayReq();
            reqData.a("ICBC_WAPB_THIRD");
            reqData.b("1.0.0.0");
            reqData.c(payReqString);
            reqData.d(sign);
            reqData.e(merCert);
            reqData.f("24");
            AliPayAPI.a().a(activity, reqData);
        } else if (msg.what == 125) {//工行e支付
            // Same server fields as message 123, but copied into a PayReq and handed to ICBCAPI.
            // The 3000 and 3001 branches answer payCallback afterwards.
            hideLoading();
            JSONObject data = (JSONObject) msg.obj;
            String payReqString = data.optString("tranData");
            String sign = data.optString("merSignMsg");
            String merCert = data.optString("merCert");

            PayReq reqData = new PayReq();
            reqData.a("ICBC_WAPB_THIRD");
            reqData.b("1.0.0.0");
            reqData.c(payReqString);
            reqData.d(sign);
            reqData.e(merCert);
            ICBCAPI.a().a(activity, reqData);
        } else if (msg.what == 124) {
            // Failure branches such as this one and 126 hide the loading dialog, show a toast and
            // answer payCallback once with -1, clearing it.
            hideLoading();
            ToastUtil.showToast("支付宝支付获取支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"支付宝支付获取支付参数失败\"}");
                payCallback = null;
            }
        } else if (msg.what == 126) {//工行e支付
            hideLoading();
            ToastUtil.showToast("工行e支付获取支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"工行e支付获取支付参数失败\"}");
                payCallback = null;
            }
        } else if (msg.what == 121) {//微信支付
            // Builds the same three-field request for WXPayAPI after passing it the application
            // context and an app id.
            hideLoading();
            JSONObject data = (JSONObject) msg.obj;
            String payReqString = data.optString("tranData");
            String sign = data.optString("merSignMsg");
            String merCert = data.optString("merCert");

            WXPayAPI.a(com.jeremyliao.liveeventbus.utils.AppUtils.getApplicationContext(), "YOUR_WX_APP_ID");

            ThirdPayReq req2 = new ThirdPayReq();
            req2.a("ICBC_WAPB_THIRD");
            req2.b("1.0.0.0");
            req2.c(payReqString);
            req2.d(sign);
            req2.e(merCert);

            req2.f("23");
            WXPayAPI.a().a(activity, req2);
        } else if (msg.what == 122) {
            hideLoading();
            ToastUtil.showToast("微信支付获取支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"微信支付获取支付参数失败\"}");
                payCallback = null;
            }
        } else if (msg.what == 9000) {//支付宝
            // Each result code in this run answers payCallback once and then clears it, so a
            // repeated code has no effect until payHandler stores a new callback.
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"0\",\"message\":\"支付宝支付成功\"}");
                payCallback = null;
            }
        } else if (msg.what == 6001) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"支付宝支付取消\"}");
                payCallback = null;
            }
        } else if (msg.what == 2000) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"支付宝支付未知错误\"}");
                payCallback = null;
            }
        } else if (msg.what == 3000) {//工行e支付
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"0\",\"message\":\"工行e支付成功\"}");
                payCallback = null;
            }
        } else if (msg.what == 3001) {//工行e支付
            if (payCallback != null) {
                // The failure text comes from msg.obj and is placed into the JSON by
                // concatenation.
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"" + (String) msg.obj + "\"}");
                payCallback = null;
            }
        } else if (msg.what == 4000) {//微信支付
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"0\",\"message\":\"微信支付成功\"}");
                payCallback = null;
            }
        } else if (msg.what == 4001) {
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"微信取消支付\"}");
                payCallback = null;
            }
        } else if (msg.what == 4002) {//微信支付
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"微信支付错误\"}");
                payCallback = null;
            }
        } else if (msg.what == 131) {//建行支付
            // Starts the CcbPayPlatform flow with the PayUrl from message 131's Data. The listener
            // methods below answer payCallback once each.
            hideLoading();
            JSONObject data = (JSONObject) msg.obj;
            String url = data.optString("PayUrl");
            new CcbPayPlatform.Builder()
                    .a(activity)
                    .a(url)
                    .a(new CcbPayResultListener() {
                        @Override
                        public void a(Map<String, String> map) {
                            // Builds a log line from the returned map with its keys sorted,
                            // skipping blank values but keeping the separators. For example,
                            // {SUCCESS=Y, A=} → ",SUCCESS:Y". Only SUCCESS equal to "Y" counts as
                            // paid.
                            Set<String> keySet = map.keySet();
                            String[] strings = keySet.toArray(new String[keySet.size()]);
                            Arrays.sort(strings);
                            StringBuilder resultData = new StringBuilder();
                            for (int i = 0; i < strings.length; i++) {
                                if (String.valueOf(map.get(strings[i])).trim().length() > 0) {
                                    resultData.append(strings[i]).append(":").append(String.valueOf(map.get(strings[i])).trim());
                                }
                                if (i != strings.length - 1) {
                                    resultData.append(",");
                                }
                            }
                            if ("Y".equals(map.get("SUCCESS"))) {
                                XjjLogManagerUtil.d(TAG, "建行龙支付回调成功" + resultData.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"0\",\"message\":\"建行龙支付成功\"}");
                                    payCallback = null;
                                }
                            } else {
                                XjjLogManagerUtil.d(TAG, "建行龙支付回调失败" + resultData.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行龙支付失败\"}");
                                    payCallback = null;
                                }
                            }
                        }

                        @Override
                        public void a(String error) {
                            XjjLogManagerUtil.d(TAG, "建行龙支付回调失败" + error);
                            if (payCallback != null) {
                                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行龙支付失败\"}");
                                payCallback = null;
                            }
                        }
                    })
                    .a(Platform.PayStyle.APP_OR_H5_PAY)
                    .a()
                    .a();
        } else if (msg.what == 132) {//建行支付
            // Same handling as message 131, but starts CcbPayAliPlatform, and the map is logged
            // once before SUCCESS is checked.
            hideLoading();
            JSONObject data = (JSONObject) msg.obj;
            String url = data.optString("PayUrl");
            new CcbPayAliPlatform.Builder()
                    .a(activity)
                    .a(new CcbPayResultListener() {
                        @Override
                        public void a(Map<String, String> map) {
                            Set<String> keySet = map.keySet();
                            String[] strings = keySet.toArray(new String[keySet.size()]);
                            Arrays.sort(strings);
                            StringBuilder resultData = new StringBuilder();
                            for (int i = 0; i < strings.length; i++) {
                                if (String.valueOf(map.get(strings[i])).trim().length() > 0) {
                                    resultData.append(strings[i]).append(":").append(String.valueOf(map.get(strings[i])).trim());
                                }
                                if (i != strings.length - 1) {
                                    resultData.append(",");
                                }
                            }
                            XjjLogManagerUtil.d(TAG, "建行支付宝H5支付回调成功" + resultData.toString());
                            if ("Y".equals(map.get("SUCCESS"))) {
                                XjjLogManagerUtil.d(TAG, "建行支付宝支付回调成功" + resultData.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"0\",\"message\":\"建行支付宝支付成功\"}");
                                    payCallback = null;
                                }
                            } else {
                                XjjLogManagerUtil.d(TAG, "建行支付宝支付回调失败" + resultData.toString());
                                if (payCallback != null) {
                                    payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行支付宝支付失败\"}");
                                    payCallback = null;
                                }
                            }
                        }

                        @Override
                        public void a(String error) {
                            XjjLogManagerUtil.d(TAG, "建行支付宝H5支付回调失败" + error);
                            if (payCallback != null) {
                                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"建行支付宝支付失败\"}");
                                payCallback = null;
                            }
                        }
                    }).a(url).a().a();
        } else if (msg.what == 128) {
            // Failure of the pay-URL request for clientType 10 or 11: the loading dialog is
            // hidden, a toast is shown, and payCallback is answered with -1 and cleared.
            hideLoading();
            ToastUtil.showToast("获取建行支付参数失败", ToastLevel.ERROR_TOAST);
            if (payCallback != null) {
                payCallback.onResponse("{\"result\":\"-1\",\"message\":\"获取建行支付参数失败\"}");
                payCallback = null;
            }
        }
    }

    /**
     * Lazily creates the download progress dialog and sets its percentage. Messages 2 and 3
     * dismiss it and set it to null.
     */
    private void showDownloadProgress(int progress) {
        if (downloadDialog == null) {
            downloadDialog = new AGUIDialog.Builder(activity)
                    .asType(6)
                    .setTitle("")
                    .setContent("正在下载中，请稍候~~")
                    .show();
        }
        downloadDialog.setProgress(progress);
    }
}
