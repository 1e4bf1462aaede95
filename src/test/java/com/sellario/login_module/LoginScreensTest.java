/*
 * Walks the login, registration, password reset and password change screens against the ApiServer
 * from the shared Screens helpers, typing and clicking as a user would. Each test checks the toast
 * text and whether the screen closed. It also checks the session values kept in GlobalValue and
 * SharePreferenceUtil, and the server's record of accounts, sessions and SMS codes. logIn is
 * public and static so other screen tests reach a logged-in state the same way.
 */
package com.sellario.login_module;

import static com.sellario.strait_ticket.Screens.click;
import static com.sellario.strait_ticket.Screens.launch;
import static com.sellario.strait_ticket.Screens.server;
import static com.sellario.strait_ticket.Screens.toast;
import static com.sellario.strait_ticket.Screens.type;
import static com.sellario.strait_ticket.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sellario.app.lib.securityidentifylib.config.SecurityIndentify;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import com.sellario.strait_ticket.ScreensTestApp;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class LoginScreensTest {

    /**
     * Used to set up accounts and to check what the screens sent.
     */
    private ApiServer api;

    @Before
    public void setUp() {
        api = server();
    }

    /** Logs in through the login screen, as the mine tab and settings send the user there. */
    public static LoginActivity logIn(String phone, String password) {
        // Launched with an empty intent, as when another screen sends the user to log in.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.id_et_usename, phone);
        type(login, R.id.id_et_password, password);
        click(login, R.id.id_button_login);
        // Either outcome ends the wait, since success closes the screen and a refusal shows a
        // toast; callers check which one happened.
        waitFor(() -> login.isFinishing() || !toast().isEmpty());
        return login;
    }

    private static String smsCode(String phone) {
        // The code only exists once the screen has asked the server for it, so this polls until
        // one is stored for the phone.
        waitFor(() -> server().lastSmsCode(phone) != null);
        return server().lastSmsCode(phone);
    }

    @Test
    public void logInStoresTheTokenAndTheSessionAndCloses() {
        // Spaces around the password are expected to be trimmed before sending.
        LoginActivity login = logIn(ApiServer.DEMO_PHONE, " " + ApiServer.DEMO_PASSWORD + " ");
        assertTrue(login.isFinishing());
        // The token is kept with its bearer prefix, and the same token and name are written to
        // preferences.
        assertTrue(GlobalValue.token.startsWith("bearer "));
        assertEquals(ApiServer.DEMO_PHONE, GlobalValue.mobile);
        assertEquals("用户8000", GlobalValue.userName);
        assertEquals(GlobalValue.token, SharePreferenceUtil.getInstance().getToken());
        assertEquals("用户8000", SharePreferenceUtil.getInstance().getStringValue("user_name"));
    }

    @Test
    public void aGestureLockSetAfterLogInIsThereAfterARestart() {
        logIn(ApiServer.DEMO_PHONE, ApiServer.DEMO_PASSWORD);
        SecurityIdentifySp.setGesturePwdEnabled(RuntimeEnvironment.getApplication(), true);
        // a new process: MyApplication hands the library the key of the stored user
        GlobalValue.init(RuntimeEnvironment.getApplication());
        SecurityIndentify.getInstance().init(RuntimeEnvironment.getApplication(), GlobalValue.gestureSpName, true, false);
        assertTrue(SecurityIdentifySp.isGesturePwdEnabled(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = logIn(ApiServer.DEMO_PHONE, "wrong1234");
        assertEquals("手机号或密码错误", toast());
        assertFalse(login.isFinishing());
        assertEquals("", GlobalValue.token);
    }

    @Test
    public void anEmptyPhoneIsNotSent() {
        // An unchanged session count proves no login request reached the server.
        int sessions = api.sessionCount();
        LoginActivity login = logIn("  ", "abc12345");
        assertEquals("请输入手机号码", toast());
        assertEquals(sessions, api.sessionCount());
    }

    @Test
    public void registerWithTheSmsCode() {
        String phone = "13900000001";
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        type(register, R.id.id_et_phonenumber, phone);
        click(register, R.id.id_btn_getcode);
        // The code button turns disabled once a code has been requested.
        assertFalse(register.findViewById(R.id.id_btn_getcode).isEnabled());
        type(register, R.id.id_et_code, smsCode(phone));
        type(register, R.id.id_et_password, "abc12345");
        type(register, R.id.id_et_password2, "abc12345");
        click(register, R.id.agree_cb);
        click(register, R.id.id_tijiao_regiser);
        waitFor(register::isFinishing);
        assertEquals("注册成功", toast());
        // The server must now accept the new password for that phone.
        assertTrue(api.checkPassword(phone, "abc12345"));
    }

    @Test
    public void registerRefusesAShortPasswordAndAWrongCode() {
        String phone = "13900000002";
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        type(register, R.id.id_et_phonenumber, phone);
        type(register, R.id.id_et_code, "000000");
        // Six characters is under the eight the screen demands, so it refuses before any request
        // is sent.
        type(register, R.id.id_et_password, "abc123");
        type(register, R.id.id_et_password2, "abc123");
        click(register, R.id.agree_cb);
        click(register, R.id.id_tijiao_regiser);
        assertEquals("密码长度不足8位，请重新输入", toast());

        type(register, R.id.id_et_password, "abc12345");
        type(register, R.id.id_et_password2, "abc12345");
        // With a valid length, the next refusal is the missing SMS code, since none was requested
        // for this phone. The toast is awaited because it may follow a server call.
        click(register, R.id.id_tijiao_regiser);
        waitFor(() -> toast().equals("请先获取短信验证码"));
        assertEquals("请先获取短信验证码", toast());
        assertFalse(api.isRegistered(phone));
    }

    @Test
    public void resetThePasswordWithTheSmsCode() {
        String phone = "13900000003";
        // The account must exist for the reset to apply.
        api.addAccount(phone, "old12345");
        SmsFindPasswordActivity reset = launch(SmsFindPasswordActivity.class, new Intent());
        type(reset, R.id.phone_num, phone);
        click(reset, R.id.send_vaild);
        type(reset, R.id.valid, smsCode(phone));
        type(reset, R.id.password, "new12345");
        type(reset, R.id.password_2, "new12345");
        click(reset, R.id.submit);
        waitFor(reset::isFinishing);
        assertEquals("保存成功", toast());
        assertTrue(api.checkPassword(phone, "new12345"));
    }

    @Test
    public void resetRefusesPasswordsThatDiffer() {
        SmsFindPasswordActivity reset = launch(SmsFindPasswordActivity.class, new Intent());
        type(reset, R.id.phone_num, "13900000004");
        type(reset, R.id.password, "new12345");
        // Passwords that differ only in the last character are still refused.
        type(reset, R.id.password_2, "new12346");
        click(reset, R.id.submit);
        assertEquals("两次输入的新密码不一致", toast());
    }

    @Test
    public void changeThePasswordWhenLoggedIn() {
        String phone = "13900000005";
        api.addAccount(phone, "old12345");
        logIn(phone, "old12345");
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, new Intent());
        type(modify, R.id.register_password, "old12345");
        type(modify, R.id.register_password_two, "new12345");
        // The trailing space in the confirmation is expected to be ignored when the two are
        // compared.
        type(modify, R.id.register_password_3, "new12345 ");
        click(modify, R.id.submit);
        waitFor(modify::isFinishing);
        assertEquals("保存成功", toast());
        assertTrue(api.checkPassword(phone, "new12345"));
    }

    @Test
    public void changeRefusesAnAllDigitPassword() {
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, new Intent());
        type(modify, R.id.register_password, "old12345");
        // Eight digits pass the length rule but fail the all-digits rule.
        type(modify, R.id.register_password_two, "12345678");
        type(modify, R.id.register_password_3, "12345678");
        click(modify, R.id.submit);
        assertEquals("密码不能全为数字，请重新输入", toast());
    }

    @Test
    public void forgotGestureLogsOutOnOpening() {
        String phone = "13900000006";
        api.addAccount(phone, "abc12345");
        logIn(phone, "abc12345");
        int sessions = api.sessionCount();
        // The forgetPwd extra makes the login screen log the user out as it opens.
        launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("forgetPwd", true));
        waitFor(() -> GlobalValue.token.isEmpty());
        assertEquals("", GlobalValue.token);
        // Exactly one server session has ended.
        assertEquals(sessions - 1, api.sessionCount());
    }
}
