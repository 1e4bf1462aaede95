/*
 * Runs a password reset by SMS code on top of BaseView. initEvents binds the widgets and handlers.
 * The send-code button requests a code and starts a 60-second countdown, and submit validates the
 * phone and both passwords before posting the new password with the code. Network callbacks only
 * translate replies into message codes, and handleMessage hides the loading indicator, shows
 * toasts, restores the code button on SMS failure and closes the screen on success. The countdown
 * timer is shared by the send-code handler, the SMS-failure case and release.
 */
package com.sellario.login_module;

import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Password reset by SMS code: validates the phone and both password fields locally, posts the new
 * password with the code, and handles replies through handleMessage.
 */
public class SmsFindPasswordView extends BaseView {

    private static final String TAG = "ModifyPasswordView";

    private Button submitButton;
    private AGUISuperEditText phoneInput;
    private  AGUISuperEditText passwordInput;
    private  AGUISuperEditText confirmPasswordInput ;
    private AGUISuperEditText codeInput;

    private  AGUIRoundButton sendCodeButton;
    /**
     * Holds the current countdown. It is replaced on each accepted send-code click and cancelled
     * by release and on SMS failure.
     */
    private CountDownTimer countDownTimer;

    public SmsFindPasswordView(BaseActivity context, int resource) {
        super(context, resource);
    }

    @Override
    public void initEvents() {

        submitButton = findView(R.id.submit);
        phoneInput = findView(R.id.phone_num);
        passwordInput = findView(R.id.password);
        confirmPasswordInput = findView(R.id.password_2);
        codeInput =rootView.findViewById(R.id.valid);

        sendCodeButton = findView(R.id.send_vaild);


        CustomTitleBar customTitleBar =findView(R.id.titleBar);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = GlobalValue.baseUrl + "/api/interface/gwhelper/gwresetpassword";
                // The phone and both passwords are trimmed, while the code field is read later as
                // typed.
                String phoneNumber = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String password2 = confirmPasswordInput.getText().toString().trim();

                // The phone must be non-empty and pass AppUtil.a, and both failures share one
                // toast.
                if (TextUtils.isEmpty(phoneNumber)||!AppUtil.a(phoneNumber) ) {
                    ToastUtil.showSuccessToast("请输入正确手机号");
                } else if (password.length() < 8) {
                    ToastUtil.showSuccessToast("密码长度不足8位，请重新输入");
                } else if (password.length() > 16) {
                    ToastUtil.showSuccessToast("密码长度超过16位，请重新输入");

                } else if(AppUtil.isAllDigits(password)){
                    showToast("密码不能全为数字，请重新输入");

                }
                else if(AppUtil.isAllLetters(password)){
                    showToast("密码不能全为字母，请重新输入");

                }
                else  if (TextUtils.isEmpty(password2)) {
                    ToastUtil.showSuccessToast("请输入新密码");
                } else if (password2.length() < 8) {
                    ToastUtil.showSuccessToast("密码长度不足8位，请重新输入");
                } else if (password2.length() > 16) {
                    ToastUtil.showSuccessToast("密码长度超过16位，请重新输入");

                }
                else if(AppUtil.isAllDigits(password2)){
                    showToast("密码不能全为数字，请重新输入");

                }
                else if(AppUtil.isAllLetters(password2)){
                    showToast("密码不能全为字母，请重新输入");

                }
                else if (!password.equals(password2)) {
                    ToastUtil.showSuccessToast("两次输入的新密码不一致");
                } else {


                    // The body is a plain map shaped as info holding Telphone, Password and VCode,
                    // serialized by JsonUtils.toJson.
                    Map<String, Object> dto = new HashMap<>();

                    Map<String, Object> userInfoBean = new HashMap<>();

                    userInfoBean.put("Telphone", phoneNumber);
                    userInfoBean.put("Password", password);
                    // The code is taken as typed, without trimming.
                    userInfoBean.put("VCode", codeInput.getText().toString());


                    dto.put("info", userInfoBean);


                    String reqJson = JsonUtils.toJson(dto);
                    // the request carries the password, so it is not logged
                    XjjLogManagerUtil.d(TAG, "doSubmit");

                    // handleMessage hides this indicator for both the success and the failure
                    // message.
                    showLoading("正在保存，请稍候...");

                    HttpClient.create()
                            .setUrl(url)
                            .setHeaders(GlobalValue.getAuthHeaders())
                            .executePostJson(reqJson, new OnRespondCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    XjjLogManagerUtil.d(TAG, "doSubmit result[" + result + "]");

                                    try {
                                        JSONObject resultObj = new JSONObject(result);
                                        // getInt needs a numeric Code and throws into the catch
                                        // without one. Success is then decided by Data.Success
                                        // alone.
                                        int errorCode = resultObj.getInt("Code");

                                        JSONObject dataObj = resultObj.optJSONObject("Data");
                                        // A missing Data makes optJSONObject return null and this
                                        // call throw, which also lands in the catch.
                                        if (dataObj.optBoolean("Success")) {
                                            sendMessage(MSG_MODIFY_PWD_SUC);
                                        } else {
                                            sendMessage(MSG_MODIFY_PWD_FAILED, resultObj.optJSONObject("Data").optString("ErrorMessage"));
                                        }
                                    } catch (Exception e) {
                                        XjjLogManagerUtil.e(TAG, "doSubmit Exception[" + e.getMessage() + "]");
                                        // handleMessage casts msg.obj to String and shows it only
                                        // when it is not empty.
                                        sendMessage(MSG_MODIFY_PWD_FAILED, "保存失败，请重试", null);
                                    }
                                }

                                @Override
                                public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                                    XjjLogManagerUtil.d(TAG, "doSubmit errorMsg[" + errorMsg.toString() + "]");
                                    sendMessage(MSG_MODIFY_PWD_FAILED, errorMsg.getMessage(), null);
                                }
                            });

                }
            }

        });
        // Back only finishes. Unlike the registration screen, the countdown here is cancelled in
        // release.
        customTitleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        customTitleBar.setTitle("忘记密码");

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The trimmed number must be non-empty and pass AppUtil.a before any request is
                // sent, and each failure has its own toast.
                if(!TextUtils.isEmpty(phoneInput.getText().toString().trim())){
                    if(AppUtil.a(phoneInput.getText().toString().trim())){
                        requestSmsCode();
                        // The button is locked at once, so taps during the pending request and the
                        // countdown send nothing. onFinish or the SMS-failure message unlocks it.
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setClickable(false);
                        // 60 000 ms with a tick every 1 000 ms. The label shows whole seconds by
                        // integer division, so 42 700 ms left reads 42秒.
                        countDownTimer =   new CountDownTimer(1000*60,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                String secnod = String.valueOf(millisUntilFinished/1000);
                                sendCodeButton.setText(secnod+"秒");
                            }
                            @Override
                            public void onFinish() {

                                sendCodeButton.setEnabled(true);
                                sendCodeButton.setClickable(true);
                                sendCodeButton.setText("重新发送");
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
    }

    /**
     * Follows the same flow as the get-code request on the registration screen, but with type "02"
     * and the auth headers attached. The outcome is reported as MSG_SEND_SMS_SUC or
     * MSG_SEND_SMS_FAILED.
     */
    private void requestSmsCode() {

        String url = GlobalValue.baseUrl + "/api/interface/gwhelper/gwuserinsertupdate";
        String phone = phoneInput.getText().toString().trim();

        // Returns before the loading indicator appears, so an empty number leaves no indicator to
        // hide.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showSuccessToast("请输入手机号码");
            return;

        }
        GetSmsCodeParam.UserInfoBean userInfoBean = new GetSmsCodeParam.UserInfoBean();

        userInfoBean.setTelphone(phone);
        userInfoBean.setVCodeType("02");

        GetSmsCodeParam dto = new GetSmsCodeParam();
        dto.setUserInfo(userInfoBean);

        String reqJson = JsonUtils.toJson(dto);

        XjjLogManagerUtil.d(TAG, "reqJson[" + reqJson + "]");

        showLoading("正在发送...");

        HttpClient.create()
                .setUrl(url)
                .setHeaders(GlobalValue.getAuthHeaders())
                .executePostJson(reqJson, new OnRespondCallback() {
                    @Override
                    public void onSuccess(String result) {
                        XjjLogManagerUtil.d(TAG, "getSmsCode result[" + result + "]");
                        try {
                            JSONObject resultObj = new JSONObject(result);

                            JSONObject dataObj = resultObj.optJSONObject("Data");
                            // Only Data.Success decides the outcome, and Code is never read. A
                            // missing Data throws on this call and ends in the catch.
                            if (dataObj.optBoolean("Success")) { // 成功
                                sendMessage(MSG_SEND_SMS_SUC);
                            } else {
                                sendMessage(MSG_SEND_SMS_FAILED, resultObj.optJSONObject("Data").optString("ErrorMessage"));

                            }
                        } catch (Exception e) {
                            XjjLogManagerUtil.e(TAG, "getSmsCode Exception[" + e.getMessage() + "]");
                            // Passes the exception's message as the failure text. handleMessage
                            // falls back to its default toast whenever the text it receives is
                            // empty.
                            sendMessage(MSG_SEND_SMS_FAILED, e.getMessage(), null);
                        }
                    }

                    @Override
                    public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                        XjjLogManagerUtil.d(TAG, "getSmsCode errorMsg[" + errorMsg.toString() + "]");
                        sendMessage(MSG_SEND_SMS_FAILED, errorMsg.getMessage(), null);
                    }
                });
    }

    @Override
    public void initViews() {

    }

    /**
     * Message codes matched in handleMessage, 1 to 4 here, each distinct.
     */
    private final int MSG_SEND_SMS_SUC = 1;
    private final int MSG_SEND_SMS_FAILED = 2;

    private final int MSG_MODIFY_PWD_SUC = 3;
    private final int MSG_MODIFY_PWD_FAILED = 4;

    @Override
    public void onResume() {

    }

    /**
     * Cancels the countdown when the view is released. Apart from the SMS-failure case, this is
     * the only place in this view that cancels it; neither back nor the success case does.
     */
    @Override
    public void release() {
        super.release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void handleMessage(Message msg) {
        // BaseView handles the message first, and the switch below then acts on this view's four
        // codes.
        super.handleMessage(msg);

        XjjLogManagerUtil.d(TAG, "processMessage msg.what[" + msg.what + "]");

        switch (msg.what) {
            case MSG_MODIFY_PWD_SUC:
                hideLoading();
                ToastUtil.showSuccessToast("保存成功");
                // Finishes without cancelling the timer and leaves that to release.
                finish();
                break;
            case MSG_MODIFY_PWD_FAILED:
                hideLoading();
                String resultMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(resultMsg)) {
                    ToastUtil.showSuccessToast(resultMsg);
                }
                break;
            case MSG_SEND_SMS_SUC:
                hideLoading();
                // The number is re-read from the field at handling time, so it reflects any edit
                // made while waiting.
                ToastUtil.showSuccessToast("已经向手机号["+phoneInput.getText().toString().trim()+"]发送了一条短信，请注意查收，谢谢~~");
                break;
            case MSG_SEND_SMS_FAILED:
                hideLoading();
                // Reuses resultMsg from the case above. A non-empty text is shown; otherwise the
                // default toast appears.
                resultMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(resultMsg)) {
                    ToastUtil.showSuccessToast(resultMsg);
                }
                else {
                    ToastUtil.showSuccessToast("短息验证码发送失败，请重试！");
                }
                // Stopping the countdown and unlocking the button lets the user request a new code
                // immediately instead of waiting out the minute.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                sendCodeButton.setEnabled(true);
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("重新发送");
                break;
            default:
                break;
        }
    }
}
