/*
 * Sets up the app's shared libraries when the process starts and, in the main process only,
 * watches foreground, background and screen-off changes to decide when to ask for the gesture
 * password. Going to the background or turning the screen off records a time in backgroundTimeMs.
 * On return, notifyForeground2 compares the time away with a 30-second timeout. If a token exists
 * and a gesture password is stored, it opens CertifyGesturePwdActivity, with callbacks that send a
 * forgotten password to login or exit the app on failure. A crash handler writes exception stack
 * traces to Xlog, and a static block sets the pull-refresh header and footer for every
 * SmartRefreshLayout.
 */
package com.sellario.strait_ticket;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wanjian.cockroach.Cockroach;
import com.wanjian.cockroach.ExceptionHandler;
import com.sellario.CommonUtils.AppUtils;
import com.sellario.CommonUtils.Utils;
import com.sellario.ImageLib.loader.ImageLoader;
import com.sellario.MediaLib.audio.play.PlayAudioHelper;
import com.sellario.NetWorkLib.common.NetWorkHelper;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.app.lib.securityidentifylib.activity.CertifyGesturePwdActivity;
import com.sellario.app.lib.securityidentifylib.callback.IGesturePwd;
import com.sellario.app.lib.securityidentifylib.config.SecurityIndentify;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.PullRefreshHeader;
import com.sellario.lib_base.VersionConfig;
import com.sellario.lib_base.icbcPay.ICCBWXPayProvider;
import com.sellario.lib_base.webviewProvider.IWebViewProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

@SuppressWarnings("ALL")
public class MyApplication extends Application {

    /**
     * Assigned in onCreate before initXlog runs, because initXlog passes it as the logging
     * context.
     */
    private static MyApplication instance;
    /**
     * Wall-clock milliseconds when the app last left the foreground; reset to 0 after each
     * foreground check, so a foreground event with no background recorded gives an elapsed time
     * equal to the current epoch time, far above the timeout.
     */
    private long backgroundTimeMs;
    /**
     * True from construction; cleared only in onTerminate, which stops all later lock checks.
     */
    private boolean lockEnabled;
    /**
     * 30 * 1000 = 30000 ms, the minimum time away before the gesture lock is required.
     */
    private final long lockTimeoutMs;
    /**
     * Result of the latest hasGesturePwd lookup made in checkGestureLock.
     */
    private boolean gestureLockSet;
    private boolean inBackground;
    /**
     * Set by the screen-off broadcast; it forces the lock check on the next foreground even if
     * less than 30 s have passed, and is cleared after that check.
     */
    private boolean screenOff;

    public MyApplication() {
        lockTimeoutMs = 30 * 1000;
        lockEnabled = true;
    }

    /**
     * Order matters: the router is set up before any ARouter.navigation call (WebView provider,
     * pay provider), and GlobalValue.init and initGlobalHosts run before NetWorkHelper reads
     * GlobalValue.baseUrl.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        ImageLoader.getHelper().init(this, 250, true);
        // Must come before initXlog, which passes instance.
        instance = MyApplication.this;
        //初始化路由器
        initRouter();
        // global
        GlobalValue.init(this);
        initGlobalHosts();
        installCrashHandler();

        initXlog();
        initWebViewProvider();
        NetWorkHelper.INSTANCE().init(this, GlobalValue.baseUrl, 0);

        // Application.onCreate runs in every process of the app; listeners are registered only in
        // the process named after the package, so other processes do not trigger lock checks. A
        // null result skips registration.
        String proc = getProcessName(this, android.os.Process.myPid());
        if (proc != null && proc.equals(getPackageName())) {
            registerAppStatusListener();
            registerScreenOffReceiver();
        }
        //初始化 eventbus in module
        LiveEventBus
                .get()
                .config()
                .lifecycleObserverAlwaysActive(true)
                .autoClear(false);

        //init 手势密码
        SecurityIndentify.getInstance().init(getApplicationContext(),
                GlobalValue.gestureSpName, true, false);
        // Titles for the create and verify screens; the drawable passed depends on which app
        // VersionConfig reports.
        SecurityIndentify.GesturePwdHelper.getInstance()
                .setTitle("创建我的手势密码")
                .setSubtitle("验证我的手势密码")
                .setColorResId(getApplicationContext(), R.color.colorPrimary)
                .setLineWidth(VersionConfig.isStraitTicketApp() ? R.drawable.logo : R.drawable.icon_backup);
        //建行支付
        ARouter.getInstance().navigation(ICCBWXPayProvider.class).startPay();
        //微信支付分享注册app id
        WXAPIFactory.createWXAPI(this, "", false).registerApp("");
    }

    private void initWebViewProvider() {
        //WebViewProvider
        ARouter.getInstance().navigation(IWebViewProvider.class).initX5WebView();
    }

    /**
     * The receiver is registered on the application and never unregistered, so it lasts for the
     * whole process.
     */
    private void registerScreenOffReceiver() {
        IntentFilter successIntent = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver successReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inBackground = true;
                screenOff = true;
                // Screen-off restamps the background time, e.g. backgrounded at t and screen off
                // at t+10 s measures time away from t+10 s.
                markBackground();
            }
        };
        this.registerReceiver(successReceiver, successIntent);
    }

    /**
     * Shared by the background listener and the screen-off receiver; each call overwrites the
     * previous time.
     */
    private void markBackground() {
        inBackground = true;
        backgroundTimeMs = System.currentTimeMillis();
    }

    private void registerAppStatusListener() {
        // Registered under the key "MyApp"; onForeground and onBackground fire on app-level
        // transitions.
        AppUtils.registerAppStatusChangedListener("MyApp", new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                if (inBackground) {
                    inBackground = false;
                }
                // Runs on every foreground transition; the timeout decision is made inside.
                notifyForeground2();
            }

            @Override
            public void onBackground(Activity activity) {
                markBackground();
                // Pauses audio playback whenever the app leaves the foreground.
                PlayAudioHelper.getHelper(activity).pause();
            }
        });


    }

    /**
     * Example: background at 100000 ms and foreground at 125000 ms gives 25000 < 30000, so no
     * check unless the screen went off; a foreground at 131000 ms gives 31000 >= 30000, so the
     * lock is checked. With no token it only logs.
     */
    private void notifyForeground2() {
        if (TextUtils.isEmpty(GlobalValue.token)) {
            XjjLogManagerUtil.d("StraitTicketApplication", "notifyForeground()....check login");
        } else {
            if (lockEnabled && (System.currentTimeMillis() - backgroundTimeMs >= lockTimeoutMs || screenOff)) {
                XjjLogManagerUtil.d("StraitTicketApplication", "notifyForeground()...checkLock()");
                checkGestureLock();
            }
        }
        // Resetting both fields here means each background period is judged only once.
        backgroundTimeMs = 0;
        screenOff = false;
    }

    /**
     * Checks the token again, so a direct call without login does nothing.
     */
    private void checkGestureLock() {
        if (TextUtils.isEmpty(GlobalValue.token)) return;
        gestureLockSet = SecurityIdentifySp.hasGesturePwd(this);
        XjjLogManagerUtil.d("StraitTicketApplication", "hasSettedgestureLock==[" + gestureLockSet + "]");
        if (gestureLockSet) {
            Intent intent = new Intent(this, CertifyGesturePwdActivity.class);
            // Needed because startActivity is called from the Application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Callbacks are set before the verify screen starts so it finds them in place.
            setGestureCallbacks();
            startActivity(intent);
        }
    }

    private void setGestureCallbacks() {
        // Success and close do nothing; a forgotten password opens login with forgetPwd=true, and
        // a failed verification exits the whole app.
        SecurityIndentify.GesturePwdHelper.getInstance().setGesturePwdCallback(new IGesturePwd() {
            @Override
            public void onVerifySuccess() {

            }

            @Override
            public void onForgetPassword(Context context) {
                //忘记密码,只有手机验证吗
                ARouter.getInstance().build("/login_module/LoginActivity")
                        .withBoolean("forgetPwd", true)
                        .navigation(context);
            }

            @Override
            public void onVerifyFailed() {
                AppUtils.exitApp();
            }

            @Override
            public void onClose(Context context) {

            }
        });
    }


    /**
     * Scans the running processes for the matching pid; returns null if the list is null or empty
     * or if no entry matches.
     */
    private String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l != null && !l.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo info : l) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Closes Xlog and disables the lock so no further lock checks run.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        XjjLogManagerUtil.d("StraitTicketApplication", "onTerminate...");
        XjjLogManagerUtil.closeXlog();
        lockEnabled = false;
    }

    /**
     * xlog 日志初始化
     */
    private void initXlog() {
        // Closes any open Xlog first so that starting it again does not leave the earlier instance
        // open. If neither app check matches, Xlog stays closed.
        XjjLogManagerUtil.closeXlog();
        if (VersionConfig.isStraitTicketApp()) {
            XjjLogManagerUtil.initMarsXlog(instance,
                    "StraitTicket", GlobalValue.logDir,
                    "StraitTicket", AppUtils.isAppDebug());
        } else if (VersionConfig.isStraitBackupApp()) {
            XjjLogManagerUtil
                    .initMarsXlog(instance,
                            "StraitTicketBackup",
                            GlobalValue.logDir,
                            "StraitTicketBackup", AppUtils.isAppDebug());
        }
    }

    /**
     * Writes fixed host and port pairs into GlobalValue; runs after GlobalValue.init.
     */
    private void initGlobalHosts() {
        GlobalValue.setServerAddress("app-server.example", "15001", "app-server.example", "16000");
    }

    /**
     * Must run before any ARouter.getInstance() call in onCreate.
     */
    public void initRouter() {
        ARouter.init(this);
    }

    private void installCrashHandler() {
        Cockroach.install(new ExceptionHandler() {

            // 全局捕获异常
            @Override
            public void onUncaughtExceptionHappened(Thread thread, final Throwable throwable) {
                // Writes the stack trace and then each cause in the chain into one string. The
                // outer catch swallows any Throwable so that a failure while logging never leaves
                // the handler.
                try {
                    StringWriter stackTrace = new StringWriter();
                    PrintWriter writer = new PrintWriter(stackTrace);
                    throwable.printStackTrace(writer);
                    Throwable cause = throwable.getCause();
                    while (cause != null) {
                        cause.printStackTrace(writer);
                        cause = cause.getCause();
                    }
                    writer.close();
                    XjjLogManagerUtil.e("AndroidRuntime", "CockroachException[" + thread + "] throwable[" + stackTrace.toString() + "]");
                } catch (Throwable ignored) {
                }
            }

            // 捕获到的异常信息
            @Override
            public void onBandageExceptionHappened(Throwable throwable) {
                // Same logging as the uncaught case, but without the thread name.
                try {
                    StringWriter stackTrace = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stackTrace);
                    throwable.printStackTrace(printWriter);
                    Throwable cause = throwable.getCause();
                    // 循环打印异常信息
                    while (cause != null) {
                        cause.printStackTrace(printWriter);
                        cause = cause.getCause();
                    }
                    printWriter.close();
                    XjjLogManagerUtil.e("AndroidRuntime", "CockroachException throwable[" + stackTrace.toString() + "]");
                } catch (Throwable ignored) {
                }
            }

            // 不能捕获的错误 , 进入安全模式
            @Override
            public void onEnterSafeMode() {

            }

            @Override
            public void onMayBeBlackScreen(Throwable e) {
                // Logs the main thread, then kills this process and exits with status 1, so the
                // app restarts fresh instead of staying on a blank screen.
                XjjLogManagerUtil.e("AndroidRuntime", "onMayBeBlackScreen[" + Looper.getMainLooper().getThread() + "]");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install is needed only below API 21; Lollipop and later load multiple dex files
        // natively.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only delegates; no caches are released here.
        super.onTrimMemory(level);
    }

    static {
        // Runs once when the class loads, before any layout is built, so every SmartRefreshLayout
        // gets these creators by default.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                PullRefreshHeader header = createHeader(context, layout);
                return header;
            }

            @NonNull
            public PullRefreshHeader createHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new PullRefreshHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                // Each call builds a new footer with Translate spinner style; the calls below also
                // pass the app's loading drawable and black color from resources.
                ClassicsFooter footer = new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
                footer.b(14.0F);
                footer.c(14.0F);
                footer.a(context.getResources().getDrawable(R.drawable.loading));
                footer.b(context.getResources().getColor(R.color.black));
                footer.a(14.0F);
                footer.d(0);
                return footer;
            }
        });
    }
}
