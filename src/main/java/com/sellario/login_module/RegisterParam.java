/*
 * Registration request body in the same shape as the SMS-code request. Callers fill a UserInfoBean
 * with password, phone and VCode and wrap it with setUserInfo; the class has no getters.
 */
package com.sellario.login_module;

/**
 * 注册的请求参数，JSON 键即字段名：{"UserInfo":{"Password":..,"Telphone":..,"VCode":..}}
 */
public class RegisterParam {

    private UserInfoBean UserInfo;

    public void setUserInfo(UserInfoBean UserInfo) {
        this.UserInfo = UserInfo;
    }

    public static class UserInfoBean {
        private String Password;
        private String Telphone;
        private String VCode;

        public void setPassword(String Password) {
            this.Password = Password;
        }

        public void setTelphone(String Telphone) {
            this.Telphone = Telphone;
        }

        public void setVCode(String VCode) {
            this.VCode = VCode;
        }
    }
}
