/*
 * Runs a registration form on top of BaseView. initEvents binds the widgets and click handlers.
 * The get-code button sends an SMS request and starts a 60-second countdown, and the submit button
 * runs local checks before posting the registration. Both network callbacks only turn the server
 * reply into a message code, and handleMessage does the screen work: it hides the loading
 * indicator, shows toasts, restores the code button or closes the screen. The countdown timer is
 * shared state, cancelled on back, on SMS failure and on registration success; handleMessage
 * relies on the view fields that initEvents assigns.
 */
package com.sellario.login_module;

import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.sellario.AGUI.widget.AGUICheckBox;
import com.sellario.AGUI.widget.AGUIRoundButton;
import com.sellario.AGUI.widget.AGUISuperEditText;
import com.sellario.AGUI.widget.CustomTitleBar;
import com.sellario.CommonUtils.JsonUtils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.lib_base.AppUtil;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.ToastUtil;

import org.json.JSONObject;

/**
 * Registration screen: collects phone, SMS code and a password entered twice, checks them locally,
 * then posts them. Network replies come back as messages handled in handleMessage.
 */
public class RegisterView extends BaseView {

    private static final String TAG = "RegisterView";

    /**
     * Holds only the latest countdown. A new one is made for each accepted get-code click, and the
     * button stays locked until that countdown ends or is cancelled. It is null until a code is
     * first requested.
     */
    private CountDownTimer countDownTimer;

    private AGUISuperEditText phoneInput;

     private  AGUISuperEditText passwordInput ;
     private  AGUISuperEditText confirmPasswordInput;

     private  AGUIRoundButton submitButton;
     private  AGUIRoundButton getCodeButton;

    private AGUISuperEditText codeInput ;
    private AGUICheckBox agreeCheckBox;
    /**
     * Mirrors the agreement check box. It is written only by the box's click handler and read as
     * the last submit check.
     */
    private  boolean agreed  =false;

    private final int registerType = 1;

    public RegisterView(BaseActivity context, int resource) {
        super(context, resource);
    }

    /**
     * Looks up every widget and wires the back, get-code, submit and agreement handlers. All view
     * fields used by requestSmsCode and handleMessage are assigned here.
     */
    @Override
    public void initEvents() {

        CustomTitleBar customTitleBar = findView(R.id.titleBar);
        customTitleBar.addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown before leaving so its ticks no longer write to the button.
                // The null test covers a screen where no code was ever requested.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                finish();
            }
        });
        customTitleBar.setTitle("注册账号");

        phoneInput = findView(R.id.id_et_phonenumber);
        codeInput = findView(R.id.id_et_code);
        getCodeButton = findView(R.id.id_btn_getcode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before both tests, so a field holding only spaces counts
                // as empty and gets the enter-number toast.
                if(!TextUtils.isEmpty(phoneInput.getText().toString().trim())){
                    // Only when AppUtil.a returns true for the trimmed number does the request go
                    // out and the countdown start; otherwise a toast asks for a correct number.
                    if(AppUtil.a(phoneInput.getText().toString().trim())){
                        requestSmsCode();
                        // The button is locked before any reply arrives, so repeated taps cannot
                        // send more requests. It is unlocked by onFinish or by the SMS-failure
                        // message.
                        getCodeButton.setEnabled(false);
                        getCodeButton.setClickable(false);
                        // 60 000 ms in total with a tick every 1 000 ms. onTick shows whole
                        // seconds left by integer division, so 59 400 ms left displays as 59秒.
                        countDownTimer =   new CountDownTimer(1000*60,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                String secnod = String.valueOf(millisUntilFinished/1000);
                                getCodeButton.setText(secnod+"秒");
                            }
                            @Override
                            public void onFinish() {
                                getCodeButton.setEnabled(true);
                                getCodeButton.setClickable(true);
                                getCodeButton.setText("重新发送");
                            }
                        };
                        countDownTimer.start();
                    }
                    else {
                        ToastUtil.showSuccessToast("请输入正确的手机号码");
                    }
                }
                else {
                    ToastUtil.showSuccessToast("请输入手机号码");

                }

            }
        });
        passwordInput = findView(R.id.id_et_password);
        confirmPasswordInput= findView(R.id.id_et_password2);
        submitButton =findView(R.id.id_tijiao_regiser);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = GlobalValue.baseUrl + "/api/interface/gwhelper/gwuserregistered";

                // All four fields are trimmed, so spaces around a password are dropped before the
                // length rules. For example, "  abcd1234  " counts as 8 characters and passes.
                String phoneNumber = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String conFirmPassword = confirmPasswordInput.getText().toString().trim();
                String code =  codeInput.getText().toString().trim();

                // The checks run in this order, and only the first failing one shows a toast.
                // Nothing is sent unless every check passes, with the agreement flag checked last.
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast("请输入手机号");
                } else if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                }
                else if (TextUtils.isEmpty(code)) {
                    showToast("请输入短信验证码");
                }
                else if (password.length() < 8) {
                    showToast("密码长度不足8位，请重新输入");
                } else if (password.length() > 16) {
                    showToast("密码长度超过16位，请重新输入");

                }
                else if(AppUtil.isAllDigits(password)){
                    showToast("密码不能全为数字，请重新输入");

                }
                else if(AppUtil.isAllLetters(password)){
                    showToast("密码不能全为字母，请重新输入");

                }
                else if (!password.equals(conFirmPassword)) {
                    showToast("两次输入的密码不一致");
                }
                else if(!agreed){
                    showToast("请您先仔细阅读条款并同意才能注册，谢谢！");
                }
                else {


                    // The request body is a RegisterParam holding one UserInfoBean with password,
                    // phone and SMS code, serialized by JsonUtils.toJson.
                    RegisterParam.UserInfoBean userInfoBean = new RegisterParam.UserInfoBean();

                    userInfoBean.setPassword(password);
                    userInfoBean.setTelphone(phoneNumber);
                    userInfoBean.setVCode(code);

                    RegisterParam dto = new RegisterParam();
                    dto.setUserInfo(userInfoBean);

                    String reqJson = JsonUtils.toJson(dto);

                    // the request carries the password, so it is not logged
                    XjjLogManagerUtil.d(TAG, "doRegister");

                    // handleMessage hides this indicator for both the success and the failure
                    // message.
                    showLoading("正在注册，请稍候...");

                    HttpClient.create()
                            .setUrl(url)
                            .setHeaders(GlobalValue.getAuthHeaders())
                            .executePostJson(reqJson, new OnRespondCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    XjjLogManagerUtil.d(TAG, "doRegister result[" + result + "]");
                                    try {
                                        JSONObject resultObj = new JSONObject(result);
                                        int errorCode = resultObj.optInt("Code");
                                        JSONObject dataObj = resultObj.optJSONObject("Data");
                                        // Success needs both Code equal to 200 and Data.Success
                                        // true; anything else is a failure carrying
                                        // Data.ErrorMessage. If Data is missing, optJSONObject
                                        // returns null and the call on it throws, which falls into
                                        // the catch.
                                        if (errorCode == 200 && dataObj.optBoolean("Success")) {
                                            sendMessage(MSG_REGISTER_SUC);
                                        } else {
                                            sendMessage(MSG_REGISTER_FAILED, resultObj.optJSONObject("Data").optString("ErrorMessage"));
                                        }
                                    } catch (Exception e) {
                                        // Any parse error or missing Data ends here with a fixed
                                        // retry text, so the loading indicator is still hidden by
                                        // handleMessage.
                                        XjjLogManagerUtil.e(TAG, "doRegister Exception[" + e.getMessage() + "]");
                                        sendMessage(MSG_REGISTER_FAILED, "注册失败，请重试");
                                    }
                                }

                                @Override
                                public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                                    XjjLogManagerUtil.d(TAG, "doRegister errorMsg[" + errorMsg.toString() + "]");
                                    // The failure carries errorMsg.message, which handleMessage
                                    // shows only when it is not empty.
                                    sendMessage(MSG_REGISTER_FAILED, errorMsg.message);
                                }
                            });
                }
            }
        });

        agreeCheckBox = (AGUICheckBox) findView(R.id.agree_cb);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agreed takes the opposite of the box's current state, and the box is then set to
                // that same state, so both match after each click. For example, unchecked leads to
                // agreed true and the box checked.
                agreed = !agreeCheckBox.isChecked();
                if(agreeCheckBox.isChecked()){
                    agreeCheckBox.setChecked(false,true);
                }
                else {
                    agreeCheckBox.setChecked(true,true);
                }
            }
        });

    }

    /**
     * Builds a GetSmsCodeParam with the trimmed phone and type "01" and posts it without
     * setHeaders. The outcome is reported as MSG_SEND_SMS_SUC or MSG_SEND_SMS_FAILED.
     */
    private void requestSmsCode(){
        String url = GlobalValue.baseUrl + "/api/interface/gwhelper/gwuserinsertupdate";
        String phone = phoneInput.getText().toString().trim();

        // Returns before the loading indicator is shown, so an empty number never leaves an
        // indicator waiting for a message.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showSuccessToast("请输入手机号码");
            return ;
        }
        GetSmsCodeParam.UserInfoBean userInfoBean = new GetSmsCodeParam.UserInfoBean();

        userInfoBean.setTelphone(phone);
        userInfoBean.setVCodeType("01");
        GetSmsCodeParam dto = new GetSmsCodeParam();
        dto.setUserInfo(userInfoBean);
        String reqJson = JsonUtils.toJson(dto);

        XjjLogManagerUtil.d(TAG,"reqJson[" + reqJson + "]");

        showLoading("正在发送...");

        HttpClient.create()
                .setUrl(url)
                .executePostJson(reqJson, new OnRespondCallback() {
                    @Override
                    public void onSuccess(String result) {
                        XjjLogManagerUtil.d(TAG,"getSmsCode result[" + result + "]");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // getInt needs a numeric Code key and throws without one, which sends
                            // the flow to the catch. The Code value itself does not decide
                            // success; only Data.Success does.
                            int errorCode = resultObj.getInt("Code");
                            JSONObject dataObj = resultObj.optJSONObject("Data");
                            if (dataObj.optBoolean("Success")) { // 成功
                                sendMessage(MSG_SEND_SMS_SUC);
                            } else {
                                sendMessage(MSG_SEND_SMS_FAILED, resultObj.optJSONObject("Data").optString("ErrorMessage"));

                            }
                        } catch (Exception e) {
                            XjjLogManagerUtil.e(TAG,"getSmsCode Exception[" + e.getMessage() + "]");
                            // No text is passed here, unlike the else branch above; handleMessage
                            // uses its default toast whenever msg.obj is null.
                            sendMessage(MSG_SEND_SMS_FAILED);
                        }
                    }

                    @Override
                    public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                        XjjLogManagerUtil.d(TAG,"getSmsCode errorMsg[" + errorMsg.toString() + "]");
                        sendMessage(MSG_SEND_SMS_FAILED);
                    }
                });
    }

    /**
     * These what values only need to differ from each other within this view, since handleMessage
     * switches on them.
     */
    private final int MSG_SEND_SMS_SUC = 1;
    private final int MSG_SEND_SMS_FAILED = 2;

    private final int MSG_REGISTER_SUC = 3;
    private final int MSG_REGISTER_FAILED = 5;

    @Override
    public void initViews() {

    }

    @Override
    public void handleMessage(Message msg) {

        // The base class sees every message first; the cases below then act on this view's own
        // what values.
        super.handleMessage(msg);

        XjjLogManagerUtil.d(TAG,"processMessage msg.what[" + msg.what + "]");

        switch (msg.what) {
            case MSG_SEND_SMS_SUC:
                hideLoading();
                // The number is read from the field when the message is handled, so an edit made
                // while the request was pending shows in the toast.
                ToastUtil.showSuccessToast("已经向手机号["+phoneInput.getText().toString().trim()+"]发送了一条短信，请注意查收，谢谢~~");
                break;
            case MSG_SEND_SMS_FAILED:
                hideLoading();
                // Shows the attached text when msg.obj is not null and a default text otherwise.
                // Stopping the countdown and unlocking the button then lets the user retry at once
                // instead of waiting out the minute.
                ToastUtil.showSuccessToast(msg.obj!=null?(String)msg.obj:"短信验证码发送失败，请重试！");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                getCodeButton.setEnabled(true);
                getCodeButton.setClickable(true);
                getCodeButton.setText("重新发送");

                break;
            case MSG_REGISTER_SUC:
                hideLoading();
                ToastUtil.showSuccessToast("注册成功");
                // Cancelled before finish, as the back button does, since this view has no release
                // override that cancels it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                finish();
                break;
                case MSG_REGISTER_FAILED:
                    hideLoading();
                    // A null or empty text shows no toast, but the loading indicator is still
                    // hidden so the form stays usable.
                    String errorMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtil.showSuccessToast(errorMsg);
                    }
                    break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
