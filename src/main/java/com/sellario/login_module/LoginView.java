/*
 * Signs a user in by phone and password, loads their session, and can sign them out when opened
 * with the forgetPwd extra. Clicks start HTTP requests whose callbacks call sendMessage, and
 * handleMessage moves the flow on. Login therefore runs: click, login POST, message 6,
 * fetchSession POST, message 10, then the main screen. Results are written to the shared
 * GlobalValue fields and to SharePreferenceUtil. Login and logout outcomes are broadcast on
 * login_channel.
 */
package com.sellario.login_module;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellario.AGUI.widget.AGUIRoundButton;
import com.sellario.AGUI.widget.AGUISuperEditText;
import com.sellario.AGUI.widget.CustomTitleBar;
import com.sellario.CommonUtils.JsonUtils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.SharePreferenceUtil;
import com.sellario.lib_base.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen driven by sendMessage codes: 6 login accepted, 10 session loaded, 1 login failed, 7
 * logout done. handleMessage reacts to each.
 */
public class LoginView extends BaseView {
    /**
     * Set once from the intent in initViews. While it is true, every onResume sends a logout
     * request, and it is cleared only after a logout succeeds in handleMessage.
     */
    private boolean isForgetPassword;
    private AGUISuperEditText usernameInput;
    private EditText passwordInput;

    public LoginView(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void initViews() {
        // Defaults to false when the extra is absent, so a normal launch never triggers the logout
        // in onResume.
        isForgetPassword = activity.getIntent().getBooleanExtra("forgetPwd",false);
    }

    @Override
    public void initEvents() {
        CustomTitleBar titleBar = (CustomTitleBar) findView(R.id.titleBar);
        titleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        titleBar.setTitle("登录");

        AGUIRoundButton loginButton = (AGUIRoundButton) findView(R.id.id_button_login);

        // Kept as fields because the login click listener reads them when tapped, after initEvents
        // has returned.
        usernameInput = (AGUISuperEditText) findView(R.id.id_et_usename);
        passwordInput = (EditText) findView(R.id.id_et_password);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = GlobalValue.baseUrl + "/api/login/login";
                String phone = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Both inputs are trimmed before these checks, so a field holding only spaces
                // counts as empty and no request is sent.
                if(TextUtils.isEmpty(phone)) {
                    ToastUtil.showSuccessToast("请输入手机号码");
                    return;
                }
                if(TextUtils.isEmpty(password)) {
                    ToastUtil.showSuccessToast("请输入密码");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("phone", phone);
                map.put("password", password);
                // The appkey entry is sent as a fixed string with every login, alongside the
                // credentials.
                map.put("appkey", "YOUR_APP_KEY");
                String reqJson = JsonUtils.toJson(map);
                XjjLogManagerUtil.d("LoginView", "doLogin phone["+phone+"]");
                // The loading indicator stays up until handleMessage handles 10 or 1. Step 6 does
                // not hide it, so it remains visible while the session is fetched.
                showLoading("正在登录，请稍候...");
                // The request is asynchronous: the click handler returns at once and every outcome
                // arrives through the callback below.
                HttpClient.create()
                        .setUrl(url)
                        .executePostJson(reqJson, new OnRespondCallback() {
                            @Override
                            public void onSuccess(String result) {
                                XjjLogManagerUtil.d("LoginView", "doLogin result received");
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Success depends only on Code being 200. A missing or
                                    // non-numeric Code makes optInt return 0, which falls to the
                                    // failure branch.
                                    if(jsonObject.optInt("Code") == 200) {
                                        // The token is stored with its scheme prefix, so Data
                                        // "abc" becomes "bearer abc", and that prefixed string is
                                        // what gets persisted.
                                        GlobalValue.token = "bearer " + jsonObject.optString("Data");
                                        GlobalValue.mobile = phone;
                                        SharePreferenceUtil.getInstance().setToken(GlobalValue.token);
                                        SharePreferenceUtil.getInstance().setMobile(GlobalValue.mobile);
                                        GlobalValue.initUserDirs();
                                        // Only message 6 is sent here. The user name and id are
                                        // filled in later by fetchSession, which handleMessage
                                        // starts for 6.
                                        sendMessage(6);

                                    }
                                    else {
                                        // The server's Message text is handed to sendMessage with
                                        // code 1 for display.
                                        sendMessage(1, jsonObject.optString("Message"), null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    XjjLogManagerUtil.d("LoginView", "doLogin Exception["+e.getMessage()+"]");
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "登录失败，请重试";
                                    sendMessage(1, "登录失败，请重试", null);
                                }
                            }

                            @Override
                            public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = errorMsg.message;
                                // Transport failures also use code 1, with the error's own message
                                // text.
                                sendMessage(1, errorMsg.message, null);
                            }
                        });
            }
        });


        findView(R.id.id_button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration through its ARouter path. This screen is not finished here.
                ARouter.getInstance().build("/login_module/RegisterActivity").navigation(activity);
            }
        });

        ImageView logoImage = (ImageView) findView(R.id.logo);
        //将图片设置成圆形
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(activity)
                .load( R.drawable.logo)
                .apply(requestOptions)
                .into(logoImage);

        findView(R.id.find_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/login_module/SmsFindPasswordActivity").navigation(activity);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so a failed logout is tried again the next
        // time the screen returns.
        if(isForgetPassword){
            showLoading("正在退出登录");
            // The logout POST has an empty body and uses the headers from
            // GlobalValue.getAuthHeaders, built while the old token is still set.
            HttpClient.create()
                    .setUrl(GlobalValue.baseUrl + "/api/login/loginout")
                    .setHeaders(GlobalValue.getAuthHeaders())
                    .executePostJson("", new OnRespondCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if(jsonObject.optInt("Code") == 200){
                                    // The in-memory user fields and all stored preferences are
                                    // cleared before message 7 is sent. Listeners on login_channel
                                    // therefore see the cleared state when the logout event
                                    // arrives.
                                    GlobalValue.userName = "";
                                    GlobalValue.token = "";
                                    GlobalValue.userId = "";
                                    GlobalValue.mobile = "";
                                    SharePreferenceUtil.getInstance().clearAll();
                                    GlobalValue.initUserDirs();
                                    SecurityIdentifySp.setGesturePwdEnabled(activity,false);
                                    sendMessage(7);
                                }
                                else{
                                    // Failures here call showMessage instead of sending a code.
                                    // handleMessage is not involved, and isForgetPassword stays
                                    // true for the next resume.
                                    showMessage(jsonObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                showMessage(e.getMessage());
                                e.printStackTrace();
                            } }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                            showMessage(errorMsg.message);
                        }
                    });
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes not listed here get no handling of their own in this method.
        switch (msg.what){
            // 登录成功，获取会话信息
            case 6:{
                // Message 6 comes from the login callback, so the session request runs with the
                // token that callback just stored in GlobalValue.
                fetchSession();
                break;
            }
            // 获取会话信息成功
            case 10:{
                hideLoading();
                Message success = new Message();
                // The bus event reuses 6 for login, while logout posts 7 on the same channel, so
                // subscribers tell them apart by what.
                success.what = 6;
                LiveEventBus
                        .get()
                        .with("login_channel", Message.class)
                        .post(success);
                // The main screen is opened before this one finishes, so the login screen leaves
                // the back stack once login completes.
                ARouter.getInstance().build("/main_module/MainActivity").navigation(activity);
                finish();
                break;
            }
            // 登录失败
            case 1:{
                hideLoading();
                String msgText = (String) msg.obj;
                if(!TextUtils.isEmpty(msgText)) {
                    ToastUtil.showSuccessToast(msgText);
                }
                break;
            }
            // 退出登录成功
            case 7:{
                hideLoading();
                Message logoutMsg = new Message();
                logoutMsg.what = 7;
                LiveEventBus
                        .get()
                        .with("login_channel", Message.class)
                        .post(logoutMsg);
                // Clearing the flag stops later onResume calls from repeating the logout, while
                // the screen stays open for a new login.
                isForgetPassword = false;
                break;
            }

        }
    }

    /**
     * Called only from handleMessage for code 6, after the token is set. On Code 200 it stores
     * NickName and UserId and sends 10. Otherwise it reports through showMessage and sends no
     * code.
     */
    private void fetchSession() {
        HttpClient.create()
                .setHeaders(GlobalValue.getAuthHeaders())
                .setUrl(GlobalValue.baseUrl + "/api/login/logingetsession")
                .executePostJson("", new OnRespondCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.optInt("Code") == 200){
                                JSONObject data = jsonObject.optJSONObject("Data");
                                GlobalValue.userName = data.optString("NickName");
                                GlobalValue.userId = data.optString("UserId");
                                SharePreferenceUtil.getInstance().setUserId(GlobalValue.userId);
                                // The nickname is stored under the plain key user_name, while the
                                // id goes through the dedicated setUserId setter.
                                SharePreferenceUtil.getInstance().putValue("user_name", GlobalValue.userName);
                                sendMessage(10);
                            }
                            else{
                                showMessage(jsonObject.optString("Message"));
                            }
                        } catch (JSONException e) {
                            showMessage(e.getMessage());
                            e.printStackTrace();
                        } }

                    @Override
                    public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                        showMessage(errorMsg.message);
                    }
                });
    }

    @Override
    public void release() {
        super.release();
    }
}
