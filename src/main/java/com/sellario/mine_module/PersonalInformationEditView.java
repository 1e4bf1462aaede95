/*
 * Runs the account settings screen. initEvents looks up the views and binds the buttons, and the
 * work they start (cache sizing and clearing on a worker thread, plus the update-check and logout
 * HTTP calls) reports back through sendMessage to handleMessage, which updates views, shows
 * dialogs and navigates. Shared state lives in GlobalValue (token, mobile, base URLs, directories)
 * and in preferences, and an empty token is treated as logged out throughout. Message codes tie
 * the parts together: -10 carries a cache size, -11 marks clearing done, 3 carries update data,
 * and 7 or 15 follow a logout answered with Code 200 or 401. onResume resyncs the gesture switch
 * with stored state each time the screen returns.
 */
package com.sellario.mine_module;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.dialog.IDialog;
import com.sellario.AGUI.widget.CustomTitleBar;
import com.sellario.CommonUtils.AppUtils;
import com.sellario.CommonUtils.PermissionUtils;
import com.sellario.CommonUtils.ThreadManagerUtils;
import com.sellario.CommonUtils.Utils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.app.lib.securityidentifylib.activity.CreateGesturePwdActivity;
import com.sellario.app.lib.securityidentifylib.activity.TurnGesturePwdActivity;
import com.sellario.app.lib.securityidentifylib.callback.IGesturePwd;
import com.sellario.app.lib.securityidentifylib.config.SecurityIndentify;
import com.sellario.app.lib.securityidentifylib.constant.SecurityConstant;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.lib_base.AppUtil;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.DownLoadApkService;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.SharePreferenceUtil;
import com.sellario.lib_base.ToastLevel;
import com.sellario.lib_base.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic driven by BaseView's lifecycle hooks and message handler; the hosting activity is
 * reached through the inherited activity field.
 */
public class PersonalInformationEditView extends BaseView {
    public PersonalInformationEditView(BaseActivity activity, int layoutResources) {
        super(activity, layoutResources);
    }

    /**
     * Target of the current H5 address text written in handleMessage when a logout message carries
     * arg1 equal to 1.
     */
    private TextView h5IpText;
    /**
     * Shows the cache size in parentheses; filled by message -10 after loadCacheSize finishes.
     */
    private TextView cacheSizeText;

    /**
     * Left empty; view lookups and listeners are set up in initEvents instead.
     */
    @Override
    public void initViews() {

    }

    /**
     * Set once in initEvents to the mobile number or to the logged-out label, depending on whether
     * a token exists.
     */
    private TextView userNameText;
    /**
     * Reset from stored state in onResume, so it reflects the security library's enabled flag
     * whenever the screen returns.
     */
    private ToggleButton gestureSwitch;
    /**
     * Written only in onResume while a token exists, from SecurityIdentifySp's enabled flag.
     */
    private boolean gestureEnabled;

    @Override
    public void initEvents() {
        CustomTitleBar customTitleBar =(CustomTitleBar)findView(R.id.titleBar);
        customTitleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        customTitleBar.setTitle("个人设置");

        cacheSizeText = (TextView)findView(R.id.cleanText);
        // The size is computed on a worker thread, and the label changes only when message -10
        // arrives.
        loadCacheSize();

        findView(R.id.me_setting_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button starts clearCache, and the
                // negative one just closes the dialog.
                new AGUIDialog.Builder(activity)
                        .setTitle("提示")
                        .setContent("确定要清除文件缓存吗?")
                        .setPositiveButton("清除", new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                                // clearCache shows its own loading indicator and finishes
                                // asynchronously through message -11.
                                clearCache();
                            }
                        }).setNegativeButton("取消", new IDialog.OnClickListener() {
                            @Override
                            public void onClick(IDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveTextColor(R.color.red)
                        .show();

            }
        });
        findView(R.id.modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password needs a session, so a missing token sends the user to
                // login instead.
                if(TextUtils.isEmpty(GlobalValue.token)){
                    ARouter.getInstance().build("/login_module/LoginActivity")
                            .navigation(activity);
                }else{
                    ARouter.getInstance().build("/login_module/ModifyPasswordActivity")
                            .navigation(activity);
                }
            }
        });

        userNameText = (TextView)findView(R.id.name);

        // The login state is read only here, so the label reflects it as it was when the screen
        // was built and is not refreshed in onResume.
        if(TextUtils.isEmpty(GlobalValue.token)){

            userNameText.setText("未登录");
        }else {
            userNameText.setText(GlobalValue.mobile);
        }

        findView(R.id.quit_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes arg1 0, so after a successful logout handleMessage takes the
                // route-to-login path rather than the server-switch path.
                logout(0,"","");
            }
        });
        gestureSwitch = (ToggleButton)findView(R.id.sxCodeSwitch);
        gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls from onResume and from the clear-gesture handler also fire this
                // listener; checking isPressed limits it to real touches, so those calls don't
                // open gesture screens.
                if(!buttonView.isPressed()){
                    return;
                }
                // While logged out the switch changes nothing: the user goes to login, and the
                // next onResume sets the switch back to unchecked.
                if(TextUtils.isEmpty(GlobalValue.token)){

                    ARouter.getInstance().build("/login_module/LoginActivity")
                            .navigation(activity);
                    return;
                }
                // Turning on with no stored pattern opens the creation screen; with a stored
                // pattern, the user confirms it on the toggle screen. Turning off also goes
                // through the toggle screen.
                if (isChecked) {
                    String psd = SecurityIdentifySp.getGesturePwd(activity);
                    if (TextUtils.isEmpty(psd)) {
                        //设置手势密码
                        Intent intent = new Intent(activity, CreateGesturePwdActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        //告诉开启手势
                        Intent intent = new Intent(activity, TurnGesturePwdActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // startActivity returns before the new screen is created, so the callback
                        // registered next is in place before the user can act on that screen.
                        activity.startActivity(intent);
                        //验证密码开启手势
                        startGesturePwdVerify();
                    }
                } else {
                    //关闭手势密码验证功能
                    Intent intent = new Intent(activity, TurnGesturePwdActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    startGesturePwdVerify();
                }
            }
        });

        findView(R.id.shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share screen with an explicit intent, since ShareAppActivity has no
                // route path.
                Intent intent = new Intent(activity,ShareAppActivity.class);
                activity.startActivity(intent);


            }
        });

        findView(R.id.modify_gesture_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing needs both a session and a stored gesture pattern; otherwise the else
                // branch tells the user which one is missing.
                if(!TextUtils.isEmpty(GlobalValue.token)&&!TextUtils.isEmpty(SecurityIdentifySp.getGesturePwd(activity))){

                    // Clears the whole preference file named by SecurityConstant.key, so every
                    // value kept in that file is removed, not only the pattern.
                    SharedPreferences sharedPreferences= Utils.getApp().getSharedPreferences(SecurityConstant.key, Context.MODE_PRIVATE);
                     SharedPreferences.Editor edit = sharedPreferences.edit();
                     edit.clear();
                     edit.apply();
                    // A programmatic change, so the switch listener's isPressed check keeps it
                    // from opening a gesture screen.
                    gestureSwitch.setChecked(false);
                    ToastUtil.showToast("手势解锁密码已清除成功", ToastLevel.NORMAL_TOAST);
                }else{

                    // The token is checked first, so a logged-out user is sent to login even when
                    // no pattern exists either.
                    if(TextUtils.isEmpty(GlobalValue.token)){
                        ARouter.getInstance().build("/login_module/LoginActivity")
                                .navigation(activity);
                    }else if(TextUtils.isEmpty(SecurityIdentifySp.getGesturePwd(activity))){
                        ToastUtil.showToast("还没设置手势解锁密码，请点击手势解锁开关设置手势解锁", ToastLevel.NORMAL_TOAST);
                    }
                }
            }
        });

        TextView versionTv =(TextView)findView(R.id.version);
        // Shows the installed version name; the update check compares version codes instead.
        versionTv.setText(AppUtil.getVersionName(activity));

        findView(R.id.check_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Prevents a second download request while DownLoadApkService is still listed as
               // running.
               if(isDownloadServiceRunning()){
                   ToastUtil.showSuccessToast("最新安装包已正在下载");
               }else{
                   Map<String,Object> params = new HashMap<>();
                   params.put("DEVICE_TYPE",1);
                   HttpClient.create().setUrl(GlobalValue.baseUrl + "/api/apkupdate/apkupdate")
                           .executeGet(params, new OnRespondCallback() {
                               @Override
                               public void onSuccess(String success) {
                                   XjjLogManagerUtil.d("PersonalInformationEditView",success);
                                   try {
                                       JSONObject rootObj  = new JSONObject(success);
                                       // Only Code 200 passes Data on; any other code shows the
                                       // server's Message text. A missing Code reads as 0 through
                                       // optInt and lands in the error branch.
                                       int code = rootObj.optInt("Code");
                                       if(code==200){
                                           JSONObject dataObj = rootObj.optJSONObject("Data");
                                           // Hands the Data object to handleMessage as message 3,
                                           // where the version comparison and the dialogs run.
                                           sendMessage(3,dataObj);
                                       }else{
                                           showMessage(rootObj.optString("Message"));
                                       }
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                       showMessage(e.getMessage());
                                   }
                               }

                               @Override
                               public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                                   showMessage(throwable.getMessage());
                               }
                           });
               }

            }
        });

    }
    /**
     * Asks ActivityManager for at most 30 running services and matches each by class name,
     * returning true as soon as DownLoadApkService appears. On recent Android versions
     * getRunningServices lists only this app's own services, which is all this check needs.
     */
    public boolean isDownloadServiceRunning() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
           XjjLogManagerUtil.d("PersonalInformationEditView","runningService.service.getClassName()" + runningService.get(i).service.getClassName());
            if (runningService.get(i).service.getClassName().equals(DownLoadApkService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs each time the screen returns, for example after the gesture screens close. With no
     * token the switch is forced off; otherwise the stored enabled flag decides.
     */
    @Override
    public void onResume() {
        if(TextUtils.isEmpty(GlobalValue.token)){
            gestureSwitch.setChecked(false);
        }else {
            gestureEnabled = SecurityIdentifySp.isGesturePwdEnabled(activity);
            gestureSwitch.setChecked(gestureEnabled);
        }
    }

    /**
     * Left empty; nothing here depends on the screen pausing.
     */
    @Override
    public void onPause() {

    }

    /**
     * Registers a callback on the shared GesturePwdHelper instance. Only the forgotten-password
     * case acts: it opens login with forgetPwd set, using the context the library passes in.
     */
    private void startGesturePwdVerify(){

        SecurityIndentify.GesturePwdHelper.getInstance().setGesturePwdCallback(new IGesturePwd() {


            // Failure, success and close need no handling here, because onResume re-reads the
            // enabled flag when this screen comes back.
            @Override
            public void onVerifyFailed() {

            }

            @Override
            public void onForgetPassword(Context context) {
                ARouter.getInstance().build("/login_module/LoginActivity")
                        .withBoolean("forgetPwd", true)
                        .navigation(context);
            }

            @Override
            public void onVerifySuccess() {

            }

            @Override
            public void onClose(Context context) {

            }
        });

    }

    /**
     * Posts an empty JSON body with the auth headers to the logout endpoint. The request does not
     * use what or the two addresses; they ride along in the result message, so handleMessage can
     * choose between going to login and switching servers.
     */
    private void logout(int what,String h5Ip,String serverIp) {
        showLoading("正在退出登录");
        HttpClient.create().setUrl(GlobalValue.baseUrl + "/api/login/loginout")
                .setHeaders(GlobalValue.getAuthHeaders())
                .executePostJson("", new OnRespondCallback() {
                    @Override
                    public void onSuccess(String success) {

                        try {
                            JSONObject rootObject = new JSONObject(success);
                            int code = rootObject.optInt("Code");
                            // Codes 200 and 401 both end the local session the same way. Only the
                            // message code differs, 7 or 15, and handleMessage forwards that code
                            // on login_channel.
                            if (code == 200) {
                                // Empties the in-memory session fields and the preferences behind
                                // SharePreferenceUtil, then calls GlobalValue.initUserDirs for the
                                // logged-out state.
                                GlobalValue.userName = "";
                                GlobalValue.token = "";
                                GlobalValue.userId = "";
                                GlobalValue.mobile = "";
                                SharePreferenceUtil.getInstance().clearAll();
                                GlobalValue.initUserDirs();
                                // Built by hand because it must carry arg1 and a Bundle, which the
                                // int-only sendMessage call used elsewhere cannot.
                                Message message = new Message();
                                message.what = 7;
                                message.arg1 = what;
                                Bundle bundle = new Bundle();
                                bundle.putString("serverIp",serverIp);
                                bundle.putString("H5IP",h5Ip);
                                message.setData(bundle);
                                sendMessage(message);
                            } else if(code ==401) {
                                GlobalValue.userName = "";
                                GlobalValue.token = "";
                                GlobalValue.userId = "";
                                GlobalValue.mobile = "";
                                SharePreferenceUtil.getInstance().clearAll();
                                GlobalValue.initUserDirs();
                                Message message = new Message();
                                message.what = 15;
                                message.arg1 = what;
                                Bundle bundle = new Bundle();
                                bundle.putString("serverIp",serverIp);
                                bundle.putString("H5IP",h5Ip);
                                message.setData(bundle);
                                sendMessage(message);
                            }else{
                                // Any other code keeps the session, shows the server's message and
                                // sends 300.
                                showMessage(rootObject.optString("Message"));
                                sendMessage(300);
                            }
                        } catch (JSONException e) {
                            showMessage(e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailed(ExceptionHandler.ResponeThrowable throwable) {
                        // A network failure only shows the error text and leaves the session
                        // intact.
                        showMessage(throwable.message);
                    }
                });
    }

    /**
     * Runs the UI half of each background or network result. It calls BaseView's handler first,
     * then acts on the codes listed here.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 7:
            case 15:
            {
                hideLoading();

                // Sends a fresh Message rather than msg itself, because the Looper reclaims msg
                // once this method returns. Subscribers on login_channel receive only the code, 7
                // or 15.
                Message message1 = new Message();
                message1.what = msg.what;
                LiveEventBus.get().with("login_channel", Message.class).post(message1);
                // An arg1 of 1 means the logout is part of a server switch: the new base and H5
                // addresses are applied, stored under BASE_URL and BASE_H5_URL, and announced on
                // CHANGE_H5_URL before the screen closes. Any other value routes to login.
                if(1==msg.arg1){

                    Bundle data = msg.getData();
                    GlobalValue.baseUrl = data.getString("serverIp");
                    GlobalValue.baseH5Url = data.getString("H5IP");
                    SharePreferenceUtil.getInstance().putValue("BASE_H5_URL",GlobalValue.baseH5Url);
                    SharePreferenceUtil.getInstance().putValue("BASE_URL",GlobalValue.baseUrl);
                    h5IpText.setText("当前H5的IP为"+ GlobalValue.baseH5Url);
                    LiveEventBus.get().with("CHANGE_H5_URL", Message.class).post(new Message());

                    showToast("H5地址切换成功");
                    finish();
                }else {
                    ARouter.getInstance().build("/login_module/LoginActivity")
                            .navigation(activity);
                    finish();
                }
            }
                break;
            // Arrives after clearCache has finished deleting, so the indicator is hidden and the
            // size is recomputed to show what remains.
            case -11:
                hideLoading();
                loadCacheSize();
                break;
            // Carries the size string from the worker thread; a value of 12MB is shown as (12MB).
            case -10:
            {
                Bundle data = msg.getData();
                String fileTotal = data.getString("fileTotal");
                cacheSizeText.setText("("+fileTotal+")");

            }
                break;
            case 3:
            {
                // Compares the installed version code with APK_CODE from the server. Installed 12
                // with server 13 offers the update, while 13 with 13 shows the up-to-date toast. A
                // missing APK_CODE reads as 0 through optInt.
                int versionCode = AppUtils.getAppVersionCode();
                JSONObject data = (JSONObject) msg.obj;
                int apk_code =data.optInt("APK_CODE");
                String url =data.optString("URL");
                String apkSize =data.optString("FILESIZE");
                String apkName =data.optString("APK");
                String updateText =data.optString("UPDATETEXT");
                boolean mustUpdate =data.optBoolean("MUSTUPDATE");
                if (versionCode < apk_code) {
                    // APK is a file name sent by the server. Before anything is deleted or
                    // downloaded, the resolved path must stay inside GlobalValue.filesDir, so a
                    // name such as ../x.apk is rejected with a message.
                    File file = new File(GlobalValue.filesDir, apkName);
                    if (!isInFilesDir(file)) {
                        showMessage("安装包名称无效");
                        break;
                    }
                    // Removes any earlier file of the same name before the download service is
                    // started for it.
                    if (file.exists()) {
                        file.delete();
                    }
                    // For a mandatory update, accepting starts the download directly and declining
                    // exits the app. For an optional one, accepting first requests storage write
                    // permission and declining just closes the dialog.
                    if(mustUpdate){
                        new AGUIDialog.Builder(activity)
                                .setTitle("版本更新提醒")
                                .setContent(updateText)
                                .setPositiveButton(new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(activity, DownLoadApkService.class);
                                        // The server's URL is a path appended to the current API
                                        // base address.
                                        intent.putExtra("url", GlobalValue.baseUrl+url);
                                        intent.putExtra("apkSize", apkSize);
                                        intent.putExtra("apkName", apkName);
                                        activity.startService(intent);
                                    }
                                }).setNegativeButton(new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        dialog.dismiss();

                                        AppUtils.exitApp();
                                    }
                                })
                                .show();
                    }else{
                        new AGUIDialog.Builder(activity)
                                .setTitle("版本更新提醒")
                                .setContent(updateText)
                                .setPositiveButton(new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        dialog.dismiss();

                                        // The download starts only after permission is granted. A
                                        // denial shows a dialog that leads to this app's details
                                        // page in system settings.
                                        PermissionUtils.permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                                .callback(new PermissionUtils.SimpleCallback() {
                                                    @Override
                                                    public void onGranted() {

                                                        Intent intent = new Intent(activity, DownLoadApkService.class);
                                                        intent.putExtra("url", GlobalValue.baseUrl+url);
                                                        intent.putExtra("apkSize", apkSize);
                                                        intent.putExtra("apkName", apkName);
                                                        XjjLogManagerUtil.d("DownLoadApk","onPermissionRequestSuccess: ");
                                                        activity.startService(intent);
                                                    }

                                                    @Override
                                                    public void onDenied() {
                                                        AGUIDialog.Builder permissionRejectDialog = new AGUIDialog.Builder(activity)
                                                                .setContent("你已经禁止应用获取写入手机存储权限")
                                                                .setPositiveButton("去设置", new IDialog.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(IDialog dialog) {

                                                                        dialog.dismiss();
                                                                        Intent intent = new Intent();
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                                        // A package URI carrying this app's package name
                                                                        // tells the settings action which app's details page
                                                                        // to open.
                                                                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                                                        intent.setData(uri);
                                                                        activity.startActivity(intent);
                                                                    }
                                                                }).setNegativeButton("取消", new IDialog.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(IDialog dialog) {

                                                                        dialog.dismiss();
                                                                    }
                                                                });

                                                        permissionRejectDialog.show();
                                                    }
                                                }).request();



                                    }
                                }).setNegativeButton(new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                }else{
                    ToastUtil.showToast("当前已经是最新版本", ToastLevel.NORMAL_TOAST);
                }
            }
                break;
        }
    }

    /**
     * Compares canonical paths, so . and .. segments are resolved before the prefix test. The
     * separator is appended so a sibling such as files2 doesn't match the base files. For example,
     * with base /data/app/files, the name ../a.apk resolves to /data/app/a.apk and fails. An
     * IOException during resolution counts as outside.
     */
    private boolean isInFilesDir(File file) {
        try {
            // Resolving filesDir with a trailing . gives the directory's own canonical path,
            // whatever form filesDir was given in.
            String base = new File(GlobalValue.filesDir, ".").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Computes the cache size on a worker thread so the calling thread is not blocked, then
     * returns it as message -10 for handleMessage to display.
     */
    private void loadCacheSize(){
        ThreadManagerUtils.execute(new Runnable() {
            @Override
            public void run() {
                String fileTotal = GlobalValue.getCacheSize();
                Message message = new Message();
                message.what = -10;
                Bundle bundle = new Bundle();
                bundle.putString("fileTotal",fileTotal);
                message.setData(bundle);
                sendMessage(message);
            }
        });
    }

    /**
     * Shows a loading indicator, deletes the cache directories on a worker thread, then sends -11.
     * handleMessage then hides the indicator and reloads the size, so the indicator stays up for
     * the whole deletion.
     */
    private void clearCache(){
        showLoading("正在清除文件缓存...");
        ThreadManagerUtils.execute(new Runnable() {
            @Override
            public void run() {
                GlobalValue.deleteCacheDirs();
                sendMessage(-11);
            }
        });
    }
}
