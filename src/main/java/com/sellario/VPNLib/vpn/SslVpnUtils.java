/*
 * Drives VPN login, logout and status reporting through one of three SDK backends, chosen by
 * AppConfig.vpnType (VPN_TYPE_H3, VPN_TYPE_SF or VPN_TYPE_TP), and offers a settings dialog that
 * edits and saves the connection details. Callers use the singleton: loginVpn and logoutVpn
 * dispatch to each backend's init, login and logout helpers. Blocking SDK work runs on one
 * background thread, and results come back through a Handler or through the SDK callbacks this
 * class implements. Each callback outcome that reports a tunnel state goes to vpnStatus, which
 * closes the dialog, shows a toast, may send a broadcast and updates the shared AppConfig.SSLLOGIN
 * flag. Two flags, isNeedCreateNewLogin and isReloginPending, let a settings change log out first
 * and log in again once the logout is reported.
 */
package com.sellario.VPNLib.vpn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.sslvpn.ISvpnDelegate;
import com.dravaria.sslvpn.SslVpnOperate;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.garneza.sslvpn.IVPNHelper;
import com.garneza.sslvpn.OnAcceptResultListener;
import com.garneza.sslvpn.OnAcceptSysLogListener;
import com.garneza.sslvpn.datadef.BaseAccountInfo;
import com.garneza.sslvpn.datadef.BaseConfigInfo;
import com.garneza.sslvpn.datadef.BaseResourceInfo;
import com.garneza.sslvpn.datadef.ServiceAuthCfg;
import com.garneza.sslvpn.datadef.VPNStaus;
import com.garneza.sslvpn.datadef.eLoginType;
import com.garneza.sslvpn.datadef.eOperateType;
import com.garneza.sslvpn.lib.VPNService;
import com.garneza.sslvpn.util.Loger;
import com.sellario.VPNLib.R;
import com.sellario.VPNLib.core.AppConfig;
import com.sellario.VPNLib.core.Constants;
import com.sellario.VPNLib.core.VPNContext;
import com.sellario.VPNLib.core.utils.SpUtils;
import com.sellario.VPNLib.core.utils.TDevice;
import com.sellario.VPNLib.core.utils.VPNLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * vpn相关操作
 */

public class SslVpnUtils implements ISvpnDelegate, IVpnDelegate, OnAcceptResultListener, OnAcceptSysLogListener {

    /**
     * Tag for android.util.Log output; most lifecycle messages also go to VPNLog.
     */
    private static final String TAG="SslVpnUtils";

    /**
     * Values of AppConfig.vpnType that select the backend; any other value makes init, login and
     * logout skip every backend-specific branch.
     */
    public static final int VPN_TYPE_H3 = 0;
    public static final int VPN_TYPE_SF = 1;
    public static final int VPN_TYPE_TP = 2;

    /**
     * Prefix put into the dialog, toast and log texts built by vpnStatus and showDialog.
     */
    public static String vpnTypeName = "政务外网";

    //用户信息
    private String sslip="";
    /**
     * Connection details copied from AppConfig at the start of each loginVpn; the backend login
     * helpers read these copies, not AppConfig.
     */
    private int port=80;
    private String userName="";
    private String password="";

    /**
     * Set by initVpnSDK; showDialog, showDialog(title, content) and showReloginDialog dereference
     * it, so initVpnSDK must have run before they are reached.
     */
    private  VPNContext mVPNContext;
    /**
     * Backend in use; loginVpn re-runs initVpnSDK whenever this differs from AppConfig.vpnType,
     * and the spinner in showNetSettingView updates it after logging out the old backend.
     */
    private int vpnType = VPN_TYPE_H3;

    /**
     * One worker thread, so H3 login and logout tasks and the SF address lookup run off the
     * calling thread and one after another in the order they were queued.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Last toast shown, kept so makeToast can cancel it before showing the next one.
     */
    private Toast toast;

    /**
     * Holds either the progress dialog or the message dialog; only one is tracked, and each show
     * method dismisses the previous one first.
     */
    private MaterialDialog dialog;

    /**
     * Message codes handled by MyHandler: LOGIN_VPN_ERROR carries a String in obj,
     * VPN_LOGIN_SUCCESS carries nothing.
     */
    private static final int LOGIN_VPN_ERROR = 1000;
    private static final int VPN_LOGIN_SUCCESS = 1001;

    /**
     * Service handle for the VPN_TYPE_TP backend, static and null until initTopVpnSDK obtains an
     * instance; loginTopVpn treats null as a failed login.
     */
    private static IVPNHelper m_ihVPNService;

    private static String vpnInitSuccess="VPNSDK 初始化成功 ";
    /**
     * Prefix of init failure toasts; the exception message, when there is one, is appended.
     */
    private static String vpnInitError="VPNSDK 初始化失败 ";

    /**
     * Created during construction with the no-argument Handler constructor, so it posts to the
     * Looper of the thread that first calls getInstance; worker tasks use it to get results back
     * to that thread.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Set by the relogin dialog so the H3 logout task runs even while the app is in the
     * foreground; each backend's logout path clears it again.
     */
    private boolean isNeedCreateNewLogin = false;

    /**
     * When true, the next vpnStatus(5) (logout reported) clears it and starts a new login through
     * loginVpnActivity.
     */
    private boolean isReloginPending = false;

    /**
     * Lazily created singleton, handed out by getInstance.
     */
    private static SslVpnUtils instance;

    /**
     * Views of the dialog built by showNetSettingView; they are reassigned each time it runs and
     * read by its callbacks.
     */
    private EditText sslipInput;
    private EditText sslportInput;
    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private SslVpnUtils() {}

    public static SslVpnUtils getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two objects.
        if (instance == null){
            synchronized (SslVpnUtils.class){
                if (instance == null){
                    instance = new SslVpnUtils();
                }
            }
        }
        return instance;
    }

    //是否可以登录VPN
    public boolean isCanLoginVpn(boolean isForceLogin){
        // True only when VPN is enabled, LOGOUT_VPN is set, the caller's force flag is true, both
        // stored credentials are non-empty and TDevice reports a network; the first false operand
        // ends evaluation.
        return AppConfig.useVPN
                && AppConfig.LOGOUT_VPN
                && isForceLogin
                && !AppConfig.SSLUsername.equals("")
                && !AppConfig.SSLPassword.equals("")
                && TDevice.isNetworkAvailable();
    }


    /**
     * Loads the backend choice from AppConfig and initializes its SDK; VPN_TYPE_SF has no step
     * here because its SDK is set up by initGarsadexSslVpn at each login.
     */
    public void initVpnSDK() {
        VPNLog.debug("初始化VPNSDK，vpnType = "+AppConfig.vpnType);
        vpnType = AppConfig.vpnType;
        mVPNContext = VPNContext.getInstance();

        if(vpnType == VPN_TYPE_H3)
            initH3CVpnSDK();
        else if(vpnType == VPN_TYPE_TP)
            initTopVpnSDK();
    }

    public void loginVpn(Context context,boolean isForceLogin)
    {
        // Reinitializes on the first call and whenever the configured backend has changed since
        // the last init.
        if (mVPNContext == null || vpnType != AppConfig.vpnType)
            initVpnSDK();
        VPNLog.debug("登录VPN vpnType["+vpnType+"]");
        userName = AppConfig.SSLUsername;
        password = AppConfig.SSLPassword;
        sslip = AppConfig.SSLIP;
        // AppConfig.SSLPort must hold a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException out of loginVpn.
        port = Integer.parseInt(AppConfig.SSLPort);
        AppConfig.update();

        // 登录方式1沿用传入值，登录方式2总是尝试登录，其他方式不登录
        if(AppConfig.vpnLoginType!=1)
            isForceLogin = false;
        // Together with the line above: vpnLoginType 0 with isForceLogin true becomes false, so
        // nothing logs in; type 1 keeps the caller's true; type 2 logs in even when the caller
        // passed false.
        if (AppConfig.vpnLoginType == 2)
            isForceLogin = true;
        if(isCanLoginVpn(isForceLogin)) {
            AppConfig.LOGOUT_VPN = true;
            // Checks the copies read before AppConfig.update(), while isCanLoginVpn checked the
            // AppConfig fields themselves.
            if (userName.equals("") || password.equals("")) {
                showDialog("设置提示", "VPN拨号帐号未配置");
                VPNLog.error("VPN拨号帐号未配置");
                return;
            }
            // Each branch only starts the login; success or failure arrives later through
            // vpnStatus, by way of the handler or an SDK callback.
            if (vpnType == VPN_TYPE_H3)
                loginH3CVpn(context);
            else if (vpnType == VPN_TYPE_SF)
                initGarsadexSslVpn();
            else if (vpnType == VPN_TYPE_TP)
                loginTopVpn();
        }
        // LOGOUT_VPN ends up true whether or not a login was attempted, so later logoutVpn and
        // isCanLoginVpn calls see it set.
        AppConfig.LOGOUT_VPN = true;
    }

    /**
     * Does nothing unless a tunnel is marked up (SSLLOGIN) and LOGOUT_VPN is set; a logout
     * reported by a backend callback later reaches vpnStatus(5).
     */
    public void logoutVpn(){
        if(AppConfig.SSLLOGIN&&AppConfig.LOGOUT_VPN){
            VPNLog.debug("退出VPN...");
            if(vpnType== VPN_TYPE_SF) {
                logoutGarsadexVpn();
                isNeedCreateNewLogin = false;
            }
            else if(vpnType== VPN_TYPE_H3)
            {
                // Queued on the single worker thread, so it runs after any login task still
                // pending there.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The conditions are checked when the task runs, not when it is queued; a
                        // foreground logout only proceeds if a relogin asked for it, and the flag
                        // is cleared before the SDK call.
                        if ((VPNContext.getInstance().isBackground() && AppConfig.SSLLOGIN)||isNeedCreateNewLogin) {
                            isNeedCreateNewLogin = false;
                            logoutH3CVpn(VPNContext.getApplication());
                        }
                    }
                });
            }
            else if(vpnType==VPN_TYPE_TP)
            {
                logoutTopVpn();
                isNeedCreateNewLogin = false;
            }
        }
    }

    /**
     *  H3C SSL VPN部分；
     */

    /**
     *  初始化H3C SSLVPN SDK；
     */
    private void initH3CVpnSDK() {
        // Checks the IESSDK license and registers one if the check throws, then initializes the
        // SDK with a log directory under Constants.SD_PACKAGE_DIR; any exception, including one
        // from registration or init, ends in a failure toast and log.
        VPNLog.debug("VPNSDK H3C 初始化");
        Application application = VPNContext.getApplication();
        try {
            try {
                IESSDK.checkLicenseValid(application);
            } catch (IESException e) {
                // A failed license check registers the key and logs the error code, then init goes
                // on.
                IESSDK.registLicense(application, "YOUR_IES_LICENSE_KEY");
                VPNLog.error("VPNSDK初始化失败，code = "+e.getErrorCode()+"，message = "+e.getMessage());
            }
            final int sessionCount = 5;
            final boolean isDebug = false;
            String logSaveDir=Constants.SD_PACKAGE_DIR + "h3c";
            IESSDK.init(application, logSaveDir, sessionCount, isDebug);
            VPNLog.debug("VPNSDK初始化成功");
        } catch (Exception e) {
            e.printStackTrace();
            makeToast(vpnInitError + e.getMessage());
            VPNLog.error("VPNSDK初始化失败，message = "+e.getMessage());
        }
    }

    /**
     *  登陆VPN，H3C SSL VPN部分；
     */
    private void loginH3CVpn(final Context mContext) {
        //显示正在连接对话框
        showDialog();
        // Shows the progress dialog on the caller's thread, then does the network login on the
        // worker thread; each failure branch reports back through handler, and
        // prepareBuildSvpnTunnel is given this singleton as its delegate, which implements
        // svpnCallback.
        Log.d(TAG, "loginH3CVpn start.");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "loginH3CVpn AppConfig.SSLLOGIN["+AppConfig.SSLLOGIN+"]");
                // Logs in only when the app is in the foreground and no tunnel is marked up;
                // otherwise it just sends VPN_LOGIN_SUCCESS, which only closes the dialog.
                if(VPNContext.getInstance().isForeground()&&!AppConfig.SSLLOGIN) {
                    try {
                        List nodes = SslVpnOperate.getCurrentOperate().vpnConnect(sslip, "");
                        // A null or single-entry node list goes on to login; two or more nodes are
                        // reported as a login error.
                        if (null == nodes || nodes.size() <= 1) {
                            SslVpnOperate.getCurrentOperate().loginForV7(userName,password, "", null);
                            // mContext must be an Activity; any other Context throws
                            // ClassCastException, which the generic catch below turns into
                            // LOGIN_VPN_ERROR.
                            SslVpnOperate.getCurrentOperate().prepareBuildSvpnTunnel((Activity) mContext, SslVpnUtils.getInstance());
                        } else {
                            Message message = Message.obtain();
                            message.what = LOGIN_VPN_ERROR;
                            message.obj = "VPN网关返回多个节点，无法登录";
                            handler.sendMessage(message);
                        }
                    } catch (IESException ex) {
                        VPNLog.error("VPN登录失败，code = "+ex.getErrorCode() + "，msg = "+ex.getMessage());
                        int errorCode = ex.getErrorCode();
                        String msg = ex.getMessage();
                        // SDK error code 1 gets a fixed timeout hint in place of the SDK text;
                        // every other code passes the exception message through.
                        if (errorCode == 1) {
                            msg = "连接超时,请检查您网络和VPN地址配置";
                        }
                        Message message = Message.obtain();
                        message.what = LOGIN_VPN_ERROR;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        VPNLog.error("VPN登录失败，msg = "+ex.getMessage());
                        Message message = Message.obtain();
                        message.what = LOGIN_VPN_ERROR;
                        message.obj = ex.getMessage();
                        handler.sendMessage(message);
                    }
                }else {
                    Message message = Message.obtain();
                    message.what = VPN_LOGIN_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     *  退出VPN,H3C SSL VPN部分；
     */
    private  void logoutH3CVpn(Context context) {
        try {
            // Closes the tunnel only if the SDK reports it online; IESException messages are
            // toasted through handler because this runs on the worker thread.
            if(SslVpnOperate.getCurrentOperate().isOnline()){
                SslVpnOperate.getCurrentOperate().closeSvpnTunel(context);
            }
        } catch (IESException e) {
            VPNLog.error("VPN退出失败，code = "+e.getErrorCode()+"，msg = "+e.getMessage());
            final String msg = e.getMessage();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    makeToast(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            VPNLog.error("VPN退出失败，msg = "+e.getMessage());
        }
    }

    /**
     *  VPN回调部分；
     * @param iResultCode;返回码
     */
    @Override
    public void svpnCallback(int iResultCode) {
        // Clears SSLLOGIN before mapping, so every callback, unmapped codes included, leaves the
        // flag false unless vpnStatus sets it again; codes 0–4 map to types 1–5 (4 becomes 5,
        // logout) and 6–8 keep their value.
        Log.d(TAG, "svpnCallback iResultCode["+iResultCode+"]");
        VPNLog.debug("VPN登录状态，iResultCode = "+iResultCode);
        AppConfig.SSLLOGIN = false;
        int type = -1;
        switch (iResultCode) {
            case 0://成功
                type = 1;
                break;
            case 1://失败
                type = 2;
                break;
            case 2://取消
                type = 3;
                break;
            case 3://超时
                type = 4;
                break;
            case 4://退出
                type = 5;
                break;
            // Code 5 and unknown codes keep type at -1, so vpnStatus is skipped and only the
            // cleared flag remains.
            case 5:
                break;
            case 6://重连中
                type = 6;
                break;
            case 7://断开连接
                type = 7;
                break;
            case 8:
                type = 8;
                break;
            default:
                break;
        }
        if (type != -1)
            vpnStatus(type);
    }

    /**
     * Result handler shared by all three backends: type 1 success, 2 failure, 3 cancelled, 4
     * timeout, 5 logged out, 6 reconnecting, 7 disconnected, 8 reconnected; it sets
     * AppConfig.SSLLOGIN true only for 1 and 8.
     */
    private void vpnStatus(int type){
        Log.d(TAG, "vpnStatus type["+type+"]");
        // Any progress or message dialog is dismissed first, so a result replaces the connecting
        // indicator; type 7 then opens a new message dialog.
        closeDialog();
        switch (type) {
            case 1:
                VPNContext.getInstance().sendBroadcast("ACTION_VPN_LOGIN_SUCCESS");
                makeToast(vpnTypeName+"隧道建立成功");
                AppConfig.SSLLOGIN = true;
                VPNLog.debug(vpnTypeName+"隧道建立成功");
                // A tunnel that comes up while the app is in the background is logged out at once;
                // for VPN_TYPE_H3 the background check in logoutVpn's task lets that logout
                // proceed.
                if(AppConfig.useVPN&&VPNContext.getInstance().isBackground())
                    logoutVpn();
                break;
            case 2:
                VPNContext.getInstance().sendBroadcast("ACTION_VPN_LOGIN_FAIL");
                makeToast(vpnTypeName+"隧道建立失败");
                AppConfig.SSLLOGIN = false;
                VPNLog.error(vpnTypeName+"隧道建立失败");
                break;
            case 3:
                makeToast("您取消了"+vpnTypeName+"连接操作");
                AppConfig.SSLLOGIN = false;
                VPNLog.debug("您取消了"+vpnTypeName+"连接操作");
                break;
            case 4:
                makeToast(vpnTypeName+"隧道建立超时");
                VPNContext.getInstance().sendBroadcast("ACTION_VPN_LOGIN_TIMEOUT");
                AppConfig.SSLLOGIN = false;
                VPNLog.error(vpnTypeName+"隧道建立超时");
                break;
            case 5:
                VPNContext.getInstance().sendBroadcast("ACTION_VPN_LOGOUT_SUCCESS");
                AppConfig.SSLLOGIN = false;
                makeToast(vpnTypeName+"隧道退出成功");
                VPNLog.debug(vpnTypeName+"隧道退出成功");
                // Second half of a relogin started from the settings dialog: once the old tunnel
                // reports logout, log in again with the top activity as context.
                if (isReloginPending) {
                    isReloginPending = false;
                    loginVpnActivity(mVPNContext.getTopActivity());
                }
                break;
            case 6:
                makeToast(vpnTypeName+"隧道正在重建");
                VPNContext.getInstance().sendBroadcast("ACTION_VPN_RECONNECTING");
                AppConfig.SSLLOGIN = false;
                VPNLog.debug(vpnTypeName+"隧道正在重建");
                break;
            case 7:
                showDialog("网络异常", "检测到"+vpnTypeName+"连接断开");
                VPNContext.getInstance().sendBroadcast("ACTION_VPN_DISCONNECT");
                AppConfig.SSLLOGIN = false;
                VPNLog.error(vpnTypeName+"隧道正在重建");
                break;
            case 8:
                makeToast(vpnTypeName+"隧道重建成功");
                VPNContext.getInstance().sendBroadcast("ACTION_VPN_RECONNECT_SUCCESS");
                AppConfig.SSLLOGIN = true;
                VPNLog.debug(vpnTypeName+"隧道重建成功");
                break;
        }
    }

    /**
     *  深信服SSLVPN SDK部分；
     */
    private void initGarsadexVpnSDK() {
        // Passes the application, the top activity and this singleton to auth.a, then sets
        // "Auth.Connect.timeout" to "8" (seconds, per the comment); an SFException ends in a toast
        // only.
        GarsadexAuth auth = GarsadexAuth.h();
        Application application = VPNContext.getApplication();
        Activity activity = VPNContext.getInstance().getTopActivity();
        try {
            auth.a(application, activity, getInstance(), 2);
            // 设置连接服务端超时，单位s
            auth.a("Auth.Connect.timeout", String.valueOf(8));

        }catch (SFException ex){
            ex.printStackTrace();
            makeToast(vpnInitError + ex.getMessage());
        }
    }

    /**
     * Sets up the SDK, shows the progress dialog and, unless GarsadexAuth.h().e() returns 5,
     * resolves sslip on the worker thread and passes it with port to the SDK; credentials are
     * submitted later, when vpnCallback receives message 1.
     */
    private void initGarsadexSslVpn(){
        initGarsadexVpnSDK();
        showDialog();
        if (GarsadexAuth.h().e() != 5) {
            // 域名解析不能在主线程
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        InetAddress address = InetAddress.getByName(sslip);
                        String tmiIP = "";
                        if (address != null) {
                            tmiIP = address.getHostAddress();
                        }
                        if (TextUtils.isEmpty(tmiIP)) {
                            tmiIP = "0.0.0.0";
                        }
                        // The address text goes through VpnCommon.a and, with port, to
                        // GarsadexAuth.h().a; an exception here also counts as a login failure.
                        GarsadexAuth.h().a(VpnCommon.a(tmiIP), port);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = LOGIN_VPN_ERROR;
                        message.obj = e.getMessage();
                        handler.sendMessage(message);
                    }
                }
            });
        }else {
            // When e() returns 5 no connection is started, and the dialog just opened is closed
            // again.
            closeDialog();
        }
    }

    /**
     * Sets the name and password properties on the SDK, then calls auth.a(1); called only from
     * vpnCallback message 1.
     */
    private void loginGarsadexVpn() {
        GarsadexAuth auth = GarsadexAuth.h();
        auth.a("NamePasswordAuth.name", userName);
        auth.a("NamePasswordAuth.password", password);
        auth.a(1);
    }

    /**
     * 登出vpn
     */
    private void logoutGarsadexVpn() {
        // Calls b() only when e() returns 5; otherwise this logout does nothing.
        if (GarsadexAuth.h().e() == 5){
            GarsadexAuth.h().b();
        }
    }

    /**
     * Maps the SF SDK's message ids onto vpnStatus: 1 submits credentials, 2 success, 3 logout, 4
     * cancel, -1 and -2 failure; 5 is ignored and every other id only shows a toast.
     */
    @Override
    public void vpnCallback(int messageId, int param) {
        // authenticate进行回调
        GarsadexAuth auth = GarsadexAuth.h();
        switch (messageId) {
            case 1:// VPN服务器验证，在此处调用提交用户信息进行登录
                auth.a("Auth.Device.language", "zh_CN");
                loginGarsadexVpn();
                break;
            case 2:// 登录成功
                vpnStatus(1);
                break;
            case 3:// 成功登入后退出
                vpnStatus(5);
                break;
            case 4:// 取消
                vpnStatus(3);
                break;
            case 5:
                break;
            // The text from auth.c() is toasted after vpnStatus(2), so it cancels and replaces the
            // generic failure toast.
            case -1:// 认证失败
                String errString = auth.c();
                vpnStatus(2);
                makeToast(errString);
                break;
            case -2:// vpn环境初始化失败
                vpnStatus(2);
                String errVPN = auth.c();
                makeToast(errVPN);
                break;
            case -3:
                makeToast("L3vpn启动失败"+auth.c());
                break;
            case -5:
                makeToast("L3vpn服务端注销虚拟IP");
                break;
            default:
                makeToast("default result, vpn result is "
                        + messageId);
                break;
        }
    }

    /**
     * Empty; random-code callbacks from the SF SDK are ignored.
     */
    @Override
    public void vpnRndCodeCallback(byte[] randomCode) {

    }

    /**
     * Message 0 reports reconnecting; message 1 reports reconnected when param is -1 and a failure
     * for any other param; other ids are ignored.
     */
    @Override
    public void reloginCallback(int messageId, int param) {
        //认证失败，开始重连
        switch (messageId) {
            case 0:
                vpnStatus(6);
                break;
            case 1:
                if (param == -1)
                    vpnStatus(8);
                else
                    vpnStatus(2);
                break;
        }
    }


    /**
     *  天融信VPN SDK;
     */
    private void initTopVpnSDK()
    {
        // Sets up the SDK logger under Constants.SD_PACKAGE_DIR + "top" and obtains the service; a
        // null service only gives a toast and a log, and loginTopVpn checks for that null.
        Loger.Initialize(VPNContext.getApplication().getBaseContext(),Constants.SD_PACKAGE_DIR+"top"+ File.separator,
                0,2048,2*1024*1024,"yyyy-MM-dd HH:mm:ss",false);
        m_ihVPNService = VPNService.getVPNInstance(VPNContext.getApplication());
        if(m_ihVPNService==null)
            {
                makeToast(vpnInitError);
                VPNLog.error("初始化VPNSDK失败");
            }
        else
        {
            // Both listeners point to this singleton, so TP results arrive in
            // onAcceptExecResultListener and log lines in onAcceptSysLogInfo.
            m_ihVPNService.setOnAcceptResultListener(this);
            m_ihVPNService.setOnAcceptSysLogListener(this);
        }
    }

    /**
     * Starts the TP login by handing the server config to the service; account login and tunnel
     * start follow step by step in onAcceptExecResultListener.
     */
    private void loginTopVpn()
    {
        if (m_ihVPNService == null) {
            vpnStatus(2);
            return;
        }
        showDialog();
        int rt = m_ihVPNService.getVPNRunningStateInSyncMode();
        // If the synchronous state shows both a logged-in user and a running service, nothing is
        // sent and the dialog is closed.
        if(VPNStaus.IsUserLoggedin(rt)&&VPNStaus.IsVPNServiceRunning(rt)) {
            closeDialog();
        }
        else
        {
            // Config for this login: auto-reconnect on, 10 retries, timeout 5, and the sslip and
            // port copied in loginVpn.
            BaseConfigInfo configInfo = new BaseConfigInfo();
            configInfo.m_iLogLevel = 0;
            configInfo.m_blAutoReConnect = true;
            configInfo.m_iRetryCount = 10;
            configInfo.m_iTimeOut=5;
            configInfo.m_iEnableModule=2;
            configInfo.m_strVPNIP = sslip;
            configInfo.m_iServerPort = port;
            configInfo.m_iWorkMode= 0;
            m_ihVPNService.setConfigInfo(configInfo);
        }
    }

    /**
     * Called from a successful OPERATION_GET_SERVERCFG result; logs in with name and password as
     * LOGIN_TYPE_CODEWORD.
     */
    private void loginTopVpnOne()
    {
        BaseAccountInfo cfg = new BaseAccountInfo();
        cfg.m_iLoginType=eLoginType.LOGIN_TYPE_CODEWORD.value();
        cfg.m_strAccount=userName;
        cfg.m_strLoginPasswd=password;
        m_ihVPNService.loginVOne(cfg);
    }

    /**
     * Calls closeService on the static service; the OPERATION_CLOSE_SERVICE result then calls
     * logoutVOne, whose OPERATION_LOGOUT_SYSTEM result reports vpnStatus(5).
     */
    private void logoutTopVpn()
    {
        m_ihVPNService.closeService();
    }
    /**
     * Only writes the SDK's log lines to logcat.
     */
    @Override
    public void onAcceptSysLogInfo(int i, String s, String s1) {
        Log.d(TAG, "onAcceptSysLogInfo i["+i+"] s["+s+"] s1["+s1+"]");
    }

    /**
     * Drives the TP login and logout chain one result at a time: server config → loginTopVpnOne;
     * login system → requestVPNResInfo; resources → startService; service started → vpnStatus(1);
     * service closed → logoutVOne; logout → vpnStatus(5). A nonzero iRetValue fails the login
     * steps with vpnStatus(2), while close and logout failures are only logged.
     */
    @Override
    public void onAcceptExecResultListener(int eOperateTypeID,
                                           int iRetValue, Object varData, Object reserved) {
        // strNotice holds the step's message, but for most steps it only reaches the logcat line
        // at the end.
        String strNotice = new String();
        Log.d(TAG, "onAcceptExecResultListener iRetValue["+iRetValue+"] eOperateType["+eOperateType.valueOf(eOperateTypeID)+"]");
        switch(eOperateType.valueOf(eOperateTypeID))
        {
            //获取服务端配置结果返回
            case OPERATION_GET_SERVERCFG:
            {
                // Zero means success; varData, when present, is a ServiceAuthCfg whose captcha
                // type only changes the log text, and the login goes on in every success case.
                if(iRetValue == 0)
                {
                    if(varData!=null)
                    {
                        ServiceAuthCfg cfg = (ServiceAuthCfg)varData;
                        switch(cfg.m_ectCaptchaType)
                        {
                            case GID_TYPE_OFF:
                                strNotice = "获取服务器配置成功，无验证码";
                                VPNLog.debug("获取服务器配置成功，无验证码");
                                break;
                            case GID_TYPE_ON:
                                strNotice = "获取服务器配置成功，有验证码";
                                VPNLog.debug("获取服务器配置成功，有验证码");
                                break;
                            case GID_TYPE_AUTO:
                                strNotice = "获取服务器配置成功，验证码自动启用";
                                VPNLog.debug("获取服务器配置成功，验证码自动启用");
                                break;
                        }
                    }
                    else
                    {
                        VPNLog.debug("获取服务器配置成功!");
                        strNotice = "获取服务器配置成功!";
                    }
                    loginTopVpnOne();
                }
                else
                {
                    vpnStatus(2);
                    strNotice = "获取服务端配置失败，返回："+m_ihVPNService.getErrorInfoByCode(iRetValue);
                    VPNLog.error(strNotice);
                    makeToast(strNotice);
                }
            }
            break;

            //验证账户信息返回
            case OPERATION_AUTH_LOGININFO:
            {
                if( iRetValue == 0 ) {// 验证账户信息成功
                    strNotice = "验证用户账户信息成功! ";
                }
                else {
                    strNotice = "非法的验证信息，返回："+ m_ihVPNService.getErrorInfoByCode(iRetValue);
                    vpnStatus(2);
                    VPNLog.error(strNotice);
                }
            }
            break;
            case OPERATION_LOGIN_SYSTEM:
                //验证用户信息，验证码信息，资源认证方式信息返回
            {
                // Login success requests the resource list, the next step of the chain.
                if( iRetValue == 0 ) {// auth passed !!
                    strNotice = "成功登入VPN系统! ";
                    m_ihVPNService.requestVPNResInfo();
                }
                else {
                    strNotice = "登入VPN系统失败，返回："+m_ihVPNService.getErrorInfoByCode(iRetValue);
                    vpnStatus(2);
                    VPNLog.error(strNotice);
                }
            }
            break;
            //获取资源信息返回
            case OPERATION_GET_RESOURCE:
            {
                if(iRetValue == 0)
                {
                    BaseResourceInfo[] m_ResourceInfo = (BaseResourceInfo[])varData;
                    // 统计NA模式资源数量
                    int naNumber = 0;
                    // Only resources whose module is "na", in any case, are counted; modules na,
                    // NA and web give 2. A count of zero still starts the service.
                    if(m_ResourceInfo!=null){
                        for(BaseResourceInfo item : m_ResourceInfo){
                            if("na".equalsIgnoreCase(item.m_strModule)){
                                naNumber++;
                            }
                        }
                    }
                    if(naNumber > 0){
                        strNotice = "获取资源数据成功，总共"+naNumber+"个";
                    }else
                        strNotice = "暂无可用资源数据";
                    makeToast(strNotice);
                    // The top activity is passed to startService; for this backend
                    // onActivityResult forwards the result code to toGrantStartVpnService.
                    m_ihVPNService.startService(VPNContext.getInstance().getTopActivity(),null);
                }
                else {
                    strNotice = "获取资源数据失败，返回"+m_ihVPNService.getErrorInfoByCode(iRetValue);
                    vpnStatus(2);
                    VPNLog.error(strNotice);
                }
            }
            break;
            //启动VPN服务已经服务初始化数据返回
            case OPERATION_START_SERVICE:
            {
                if( iRetValue == 0 ) {
                    vpnStatus(1);
                }
                else
                {
                    vpnStatus(2);
                    strNotice = "启动VPN服务失败，返回："+m_ihVPNService.getErrorInfoByCode(iRetValue);
                    VPNLog.error(strNotice);
                }
            }
            break;
            //关闭服务返回结果
            case OPERATION_CLOSE_SERVICE:
            {
                // A successful close chains into logoutVOne; a failed close stops the chain with a
                // log entry, so vpnStatus(5) is not reached from here.
                if( iRetValue == 0 ) {
                    strNotice = "VPN服务已成功关闭! ";
                    m_ihVPNService.logoutVOne();
                }
                else {
                    strNotice = "关闭VPN失败，原因："+ m_ihVPNService.getErrorInfoByCode(iRetValue);
                    VPNLog.error(strNotice);
                }
            }
            break;
            //注销结果返回
            case OPERATION_LOGOUT_SYSTEM:
            {
                if( iRetValue == 0 ) {// logout from vpn is success
                    vpnStatus(5);
                }
                else
                {
                    strNotice = "登出VPN系统失败，"+m_ihVPNService.getErrorInfoByCode(iRetValue);
                    VPNLog.error(strNotice);
                }
            }
            break;
        }
        Log.d(TAG, "onAcceptExecResultListener strNotice["+strNotice+"]");
    }

    /**
     * 将账号、vpn网络显示在弹出框
     */
    public void showNetSettingView(final Context context, final int color) {
        // Builds a non-cancelable settings dialog; the spinner, radio group and checkbox write
        // AppConfig immediately, while IP, port and credentials are only taken on the positive
        // button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title("网络设置")
                .customView(R.layout.dialog_vpn_config, true).
                        positiveText("确定").
                        cancelable(false).
                        negativeText(android.R.string.cancel).
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Credentials go into AppConfig before the checks; the IP, port
                                // and SpUtils saving follow only when both fields are non-empty.
                                AppConfig.SSLUsername = usernameInput.getText().toString();
                                AppConfig.SSLPassword = passwordInput.getText().toString();
                                if (TextUtils.isEmpty(usernameInput.getText().toString())) {
                                    makeToast("用户名为空");
                                    return;
                                }
                                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                                    makeToast("密码为空");
                                    return;
                                }
                                AppConfig.SSLIP = sslipInput.getText().toString();
                                // An empty port field is saved as "80".
                                AppConfig.SSLPort = sslportInput.getText().toString().equals("") ? "80" : sslportInput.getText().toString();
                                SpUtils.putString("SSLIP", AppConfig.SSLIP);
                                SpUtils.putString("SSLUsername", AppConfig.SSLUsername);
                                SpUtils.putString("SSLPassword", AppConfig.SSLPassword);
                                SpUtils.putString("SSLPort", AppConfig.SSLPort);
                                // With a tunnel up, the user must first confirm a relogin;
                                // otherwise loginVpnActivity logs in or out according to the new
                                // settings.
                                if (AppConfig.SSLLOGIN) {//还在登录时需先断开
                                    showReloginDialog();
                                }else {
                                    loginVpnActivity(context);
                                }
                            }
                        });
        final MaterialDialog dialog = builder.build();
        final View positive = dialog.getActionButton(DialogAction.POSITIVE);
        positive.setEnabled(true);

        // Spinner entries come from AppConfig.networkType; each name maps in AppConfig.map to a
        // value split on "_" into type, IP and port.
        AppCompatSpinner spinner = (AppCompatSpinner) dialog.getCustomView().findViewById(R.id.vpnType);
        ArrayAdapter<String> adapter=new ArrayAdapter<>(VPNContext.getApplication(),R.layout.simple_spinner,AppConfig.networkType);
        spinner.setAdapter(adapter);
        spinner.setSelection(AppConfig.getPos(AppConfig.vpnType), true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = AppConfig.networkType.get(position);
                // A value "2_host_8443" gives vpnType 2, SSLIP "host" and SSLPort "8443".
                String[] str = AppConfig.map.get(type).split("_");
                int vpnType = Integer.parseInt(str[0]);
                // Choosing a different backend logs out the old one while vpnType still names it,
                // then loads that entry's IP and port and clears the credentials.
                if (AppConfig.vpnType != vpnType) {
                    logoutVpn();
                    AppConfig.vpnType = vpnType;
                    AppConfig.SSLIP = str[1];
                    AppConfig.SSLPort = str[2];
                    AppConfig.SSLUsername = "";
                    AppConfig.SSLPassword = "";
                    sslipInput.setText(AppConfig.SSLIP);
                    sslportInput.setText(AppConfig.SSLPort);
                    usernameInput.setText(AppConfig.SSLUsername);
                    passwordInput.setText(AppConfig.SSLPassword);
                    // Keeps this object's vpnType in step, so logoutVpn and the backend branches
                    // in loginVpn use the newly chosen backend.
                    SslVpnUtils.this.vpnType = AppConfig.vpnType;
                }
                AppConfig.update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Filled from AppConfig after the spinner listener is set; the spinner and positive
        // callbacks read them through these instance fields.
        sslipInput = (EditText) dialog.getCustomView().findViewById(R.id.sslip);
        sslipInput.setText(AppConfig.SSLIP);
        sslportInput = (EditText) dialog.getCustomView().findViewById(R.id.sslport);
        sslportInput.setText(AppConfig.SSLPort);
        usernameInput = (EditText) dialog.getCustomView().findViewById(R.id.username);
        usernameInput.setText(AppConfig.SSLUsername);
        passwordInput = (EditText) dialog.getCustomView().findViewById(R.id.password);
        passwordInput.setText(AppConfig.SSLPassword);

        final RadioGroup radioGroup= (RadioGroup) dialog.getCustomView().findViewById(R.id.rgVPN);
        final RadioButton useOA=(RadioButton)dialog.getCustomView().findViewById(R.id.useOA);
        final RadioButton useH3C=(RadioButton)dialog.getCustomView().findViewById(R.id.useH3C);
        // Login type 1 hides the credential fields and 2 shows them; other values leave neither
        // radio checked.
        if(AppConfig.vpnLoginType == 1){
            useOA.setChecked(true);
            dialog.getCustomView().findViewById(R.id.userInfo).setVisibility(View.GONE);
        }else if(AppConfig.vpnLoginType == 2){
            useH3C.setChecked(true);
            dialog.getCustomView().findViewById(R.id.userInfo).setVisibility(View.VISIBLE);
        }
        // Each change writes the login type to AppConfig and calls AppConfig.update() at once,
        // even if the dialog is later cancelled.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId== R.id.useOA){
                    dialog.getCustomView().findViewById(R.id.userInfo).setVisibility(View.GONE);
                    AppConfig.vpnLoginType = 1;
                }else if(checkedId==R.id.useH3C){
                    dialog.getCustomView().findViewById(R.id.userInfo).setVisibility(View.VISIBLE);
                    AppConfig.vpnLoginType = 2;
                }
                AppConfig.update();
            }
        });

        // The checkbox only sets AppConfig.useVPN and calls update; no login or logout happens
        // until the positive button.
        CheckBox userVPNCheck = (CheckBox)dialog.getCustomView().findViewById(R.id.userVPNCheck);
        if(AppConfig.useVPN)
            userVPNCheck.setChecked(true);
        userVPNCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.useVPN = isChecked;
                AppConfig.update();
            }
        });

        // A zero theme widget color means none is set, so the color resource passed by the caller
        // tints the controls.
        int widgetColor = ThemeSingleton.get().widgetColor;
        MDTintHelper.setTint(userVPNCheck,
                widgetColor == 0 ? ContextCompat.getColor(context, color) : widgetColor);
        MDTintHelper.setTint(useOA,
                widgetColor == 0 ? ContextCompat.getColor(context, color) : widgetColor);
        MDTintHelper.setTint(useH3C,
                widgetColor == 0 ? ContextCompat.getColor(context, color) : widgetColor);

        dialog.show();
    }

    /**
     * Logs in only when VPN is enabled and the login type is 2, reinitializing the SDK first;
     * otherwise an existing tunnel is logged out.
     */
    private void loginVpnActivity(Context context)
    {
        if (AppConfig.useVPN && AppConfig.vpnLoginType == 2){
            initVpnSDK();
            loginVpn(context,false);
        }
        else if (AppConfig.SSLLOGIN) {
            logoutVpn();
        }
    }

    /**
     * 是否重新连接VPN
     */
    private void showReloginDialog(){
        // Without a live top activity nothing is shown and the relogin is not started.
        Activity activity = mVPNContext.getTopActivity();
        if (activity != null) {
            try {
                if (!activity.isFinishing()) {
                    final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                            .positiveText("确定").
                                    negativeText("取消").
                                    title("提示").
                                    content("政务外网已连接，确定要退出当前连接建立新的连接吗？").
                                    onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            // Both flags are set before logoutVpn: the first lets
                                            // the H3 logout run in the foreground, the second
                                            // makes vpnStatus(5) log in again.
                                            isNeedCreateNewLogin = true;
                                            isReloginPending = true;
                                            logoutVpn();
                                        }
                                    }).build();
                    final View positive = dialog.getActionButton(DialogAction.POSITIVE);
                    positive.setEnabled(true);
                    // Back press and outside touch cannot dismiss it; only its buttons close it.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 授权
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Routes activity results by AppConfig.vpnType to the H3 SDK or, when the service exists,
        // the TP service; VPN_TYPE_SF results are ignored, and when VPN is off or the app is not
        // in the foreground the dialog is closed instead.
        if (AppConfig.useVPN && VPNContext.getInstance().isForeground())
        {
            if (AppConfig.vpnType == VPN_TYPE_H3)
                SslVpnOperate.getCurrentOperate().onSdkActivityResult(requestCode,resultCode,data);
            else if (AppConfig.vpnType == VPN_TYPE_TP){
                if(m_ihVPNService!=null)
                    m_ihVPNService.toGrantStartVpnService(resultCode);
            }
        }
        else {
            closeDialog();
        }
    }

    /**
     * Indeterminate, non-cancelable progress dialog on the top activity; with no live activity it
     * falls back to a toast, and a failure to show toasts the exception message.
     */
    private void showDialog(){
        Activity activity = mVPNContext.getTopActivity();
        Log.d(TAG, "showDialog activity["+(activity != null ? activity.getClass().getSimpleName() : null)+"]");
        try {
            if (activity != null && !activity.isFinishing()) {
                // Any older dialog, progress or message, is dismissed so only one is tracked in
                // the field.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new MaterialDialog.Builder(activity).
                        content("正在建立"+vpnTypeName+"连接").
                        progress(true, 0).
                        progressIndeterminateStyle(true).
                        build();
                dialog.setCancelable(false);
                dialog.show();
            } else
                makeToast("正在建立"+vpnTypeName+"连接");
        }catch (Exception ex){
            makeToast(ex.getMessage());
        }
    }

    /**
     * 显示Toast提示
     */
    private void makeToast(String content) {
        // Cancels the previous toast so rapid updates show only the latest text; the application
        // context ties the toast to no activity.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(VPNContext.getApplication(), content,Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 显示网络异常dialog
     */
    private void showDialog(String title,String content) {
        // Same replacement rule as the progress dialog; when no activity can host it, or showing
        // fails, the content is shown as a toast.
        Activity activity = mVPNContext.getTopActivity();
        try {
            if (activity!=null&&!activity.isFinishing()) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new MaterialDialog.Builder(activity).
                        positiveText("确定").
                        negativeText("取消").
                        title(title).
                        content(content).
                        build();
                dialog.setCancelable(false);
                dialog.show();
            } else
                makeToast(content);
        }catch (Exception ex){
            makeToast(content);
        }
    }

    /**
     * Does nothing when no dialog is tracked; clearing the field lets a later show or close start
     * fresh.
     */
    public void closeDialog(){
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Delivers worker-thread results onto the handler's thread; through the weak reference,
     * messages are dropped if the singleton has been collected.
     */
    static class MyHandler extends Handler {
        private WeakReference<SslVpnUtils> fragmentWeakReference;

        MyHandler(SslVpnUtils fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SslVpnUtils vpnUtils = fragmentWeakReference.get();
            if (vpnUtils != null) {
                switch (msg.what) {
                    // The failure toast from vpnStatus(2) is at once replaced by the message text,
                    // because makeToast cancels the previous toast.
                    case LOGIN_VPN_ERROR:
                        vpnUtils.vpnStatus(2);
                        vpnUtils.makeToast((String) msg.obj);
                        break;
                    // Sent when the H3 login was skipped, so only the progress dialog is closed
                    // and no broadcast is sent.
                    case VPN_LOGIN_SUCCESS:
                        vpnUtils.closeDialog();
                        break;
                }
            }
        }
    }
}
