/*
 * Request body for asking for an SMS verification code. Callers fill a UserInfoBean with the phone
 * and code type, then wrap it with setUserInfo; the class has no getters.
 */
package com.sellario.login_module;

/**
 * 获取短信验证码的请求参数，JSON 键即字段名：{"UserInfo":{"Telphone":..,"VCodeType":..}}
 */
public class GetSmsCodeParam {

    private UserInfoBean UserInfo;

    public void setUserInfo(UserInfoBean UserInfo) {
        this.UserInfo = UserInfo;
    }

    public static class UserInfoBean {
        private String Telphone;
        // 01 注册，02 找回密码
        private String VCodeType;

        public void setTelphone(String Telphone) {
            this.Telphone = Telphone;
        }

        public void setVCodeType(String VCodeType) {
            this.VCodeType = VCodeType;
        }
    }
}
