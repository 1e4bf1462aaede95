/*
 * Changes the signed-in user's password. The submit click checks the three inputs locally, posts
 * the old and new password with the stored user id, and reports the outcome through sendMessage.
 * handleMessage closes the screen on code 3 and shows the error text on code 4. The input fields
 * are looked up in initEvents after the click listener is attached; this works because they are
 * read only when the button is tapped.
 */
package com.sellario.login_module;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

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

public class ModifyPasswordView extends BaseView {
    private Button submitButton;

    private AGUISuperEditText oldPasswordInput;
    private AGUISuperEditText newPasswordInput;
    private AGUISuperEditText confirmPasswordInput;

    public ModifyPasswordView(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initEvents() {
        submitButton = (Button) findView(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = GlobalValue.baseUrl + "/api/interface/gwhelper/gwuserpasswordchange";
                // Inputs are trimmed, so leading or trailing spaces are neither counted in the
                // length checks nor sent.
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                if(TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.showSuccessToast("请输入旧密码");
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.showSuccessToast("请输入新密码");
                    return;
                }
                // After trimming, the length must be 8 to 16 characters inclusive: 7 characters
                // are rejected and 16 are accepted.
                if (newPassword.length() < 8) {
                    ToastUtil.showSuccessToast("密码长度不足8位，请重新输入");
                    return;
                }
                if (newPassword.length() > 16) {
                    ToastUtil.showSuccessToast("密码长度超过16位，请重新输入");
                    return;
                }
                // The checks run in a fixed order, and the first one that fails shows its toast
                // and stops. A 5-digit input therefore reports the length problem, not the
                // all-digits one.
                if (AppUtil.isAllDigits(newPassword)) {
                    showToast("密码不能全为数字，请重新输入");
                    return;
                }
                if (AppUtil.isAllLetters(newPassword)){
                    showToast("密码不能全为字母，请重新输入");
                    return;
                }
                // The confirmation is compared last, once the new password itself is valid. equals
                // is case-sensitive, so "Abc12345" and "abc12345" do not match.
                if(!newPassword.equals(confirmPasswordInput.getText().toString().trim())) {
                    ToastUtil.showSuccessToast("两次输入的新密码不一致");
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                // The user id comes from GlobalValue, which LoginView fills in when it fetches the
                // session.
                map.put("userId", GlobalValue.userId);
                map.put("oldPassword", oldPassword);
                map.put("newPassword", newPassword);
                String reqJson = JsonUtils.toJson(map);
                XjjLogManagerUtil.d("ModifyPasswordView", "doSubmit userId["+GlobalValue.userId+"]");
                showLoading("正在保存，请稍候...");
                HttpClient.create()
                        .setUrl(url)
                        .setHeaders(GlobalValue.getAuthHeaders())
                        .executePostJson(reqJson, new OnRespondCallback() {
                            @Override
                            public void onSuccess(String result) {
                                XjjLogManagerUtil.d("ModifyPasswordView", "doSubmit result["+result+"]");
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // getInt throws when Code is missing or not numeric, which
                                    // sends the flow to the catch branch. Its value is not
                                    // otherwise used; success is decided by Data.Success.
                                    jsonObject.getInt("Code");
                                    JSONObject data = jsonObject.optJSONObject("Data");
                                    // A missing Data object makes data null here, and the
                                    // resulting exception is caught below as a save failure.
                                    if(data.optBoolean("Success")){
                                        sendMessage(3);
                                    }
                                    else{
                                        sendMessage(4, data.optString("ErrorMessage"));
                                    }

                                } catch (Exception e) {
                                    // Every exception from parsing ends as code 4 with a fixed
                                    // retry text.
                                    XjjLogManagerUtil.e("ModifyPasswordView", "doSubmit Exception["+e.getMessage()+"]");
                                    sendMessage(4, "保存失败，请重试", null);
                                }
                            }

                            @Override
                            public void onFailed(ExceptionHandler.ResponeThrowable errorMsg) {
                                XjjLogManagerUtil.d("ModifyPasswordView", "doSubmit errorMsg["+errorMsg.toString()+"]");
                                // Network failures also end as code 4, carrying the error's
                                // message.
                                sendMessage(4, errorMsg.getMessage(), null);
                            }
                        });
            }
        });

        oldPasswordInput = (AGUISuperEditText) findView(R.id.register_password);
        newPasswordInput = (AGUISuperEditText) findView(R.id.register_password_two);
        confirmPasswordInput = (AGUISuperEditText) findView(R.id.register_password_3);

        CustomTitleBar titleBar = (CustomTitleBar) findView(R.id.titleBar);
        titleBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("修改密码");
}

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void release(){
        super.release();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        XjjLogManagerUtil.d("ModifyPasswordView", "processMessage msg.what["+msg.what+"]");
        // Only codes 3 and 4 are handled, and both hide the loading indicator started on submit.
        switch (msg.what){
            // 保存成功
            case 3:{
                hideLoading();
                ToastUtil.showSuccessToast("保存成功");
                // Finishing after the success toast returns the user to the previous screen.
                finish();
                break;
            }

            // 保存失败
            case 4:{
                hideLoading();
                // The text passed with code 4 is shown only when it is non-empty, so an empty
                // ErrorMessage closes the loader with no toast.
                String message = (String) msg.obj;
                if(!TextUtils.isEmpty(message)) {
                    ToastUtil.showSuccessToast(message);
                }
                break;
            }
        }
    }
}
