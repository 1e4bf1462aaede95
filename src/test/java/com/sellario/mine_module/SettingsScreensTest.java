package com.sellario.mine_module;

import static com.sellario.login_module.LoginScreensTest.logIn;
import static com.sellario.strait_ticket.Screens.click;
import static com.sellario.strait_ticket.Screens.launch;
import static com.sellario.strait_ticket.Screens.nextStarted;
import static com.sellario.strait_ticket.Screens.server;
import static com.sellario.strait_ticket.Screens.toast;
import static com.sellario.strait_ticket.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.app.lib.securityidentifylib.view.LockPatternView;
import com.sellario.lib_base.DownLoadApkService;
import com.sellario.lib_base.GlobalValue;
import com.sellario.login_module.LoginActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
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
public class SettingsScreensTest {

    /**
     * Each test that logs in adds its own phone number to this server, so accounts from other
     * tests do not clash with it.
     */
    private ApiServer api;
    private Application app;

    @Before
    public void setUp() {
        api = server();
        app = RuntimeEnvironment.getApplication();
    }

    private PersonalInformationEditActivity openSettings() {
        return launch(PersonalInformationEditActivity.class, new Intent());
    }

    private static String text(PersonalInformationEditActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Returns null until the screen has shown a dialog under that tag, which is why the version
     * test waits for a non-null value before reading it.
     */
    private static AGUIDialog dialog(PersonalInformationEditActivity settings) {
        return (AGUIDialog) settings.getSupportFragmentManager().findFragmentByTag("dialogTag");
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        String phone = "13900000011";
        api.addAccount(phone, "abc12345");
        logIn(phone, "abc12345");
        while (nextStarted() != null) ;
        // Read before log-out: the server must end with exactly one session fewer, for example 3
        // before and 2 after.
        int sessions = api.sessionCount();
        PersonalInformationEditActivity settings = openSettings();
        assertEquals(phone, text(settings, R.id.name));
        click(settings, R.id.quit_login);
        // Log-out does its work off the main thread, so the test keeps idling the looper until the
        // screen finishes itself.
        waitFor(settings::isFinishing);
        assertEquals("", GlobalValue.token);
        assertEquals(sessions - 1, api.sessionCount());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedOutSettingsSendChangePasswordToLogin() {
        PersonalInformationEditActivity settings = openSettings();
        // With no login, the name field shows the logged-out label and version shows "1.0".
        assertEquals("未登录", text(settings, R.id.name));
        assertEquals("1.0", text(settings, R.id.version));
        click(settings, R.id.modify_password);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cleaningTheCacheEmptiesTheFilesDir() throws Exception {
        // Creates the user directories so that the cached file below can be written into filesDir.
        GlobalValue.initUserDirs();
        File cached = new File(GlobalValue.filesDir, "cached.bin");
        // 2048 bytes make the size label differ from "(0B)" before cleaning.
        Files.write(cached.toPath(), new byte[2048]);
        PersonalInformationEditActivity settings = openSettings();
        // The cache size is computed after the screen opens, so the label is empty at first and is
        // awaited before being compared.
        waitFor(() -> !text(settings, R.id.cleanText).isEmpty());
        assertNotEquals("(0B)", text(settings, R.id.cleanText));
        click(settings, R.id.me_setting_clean);
        // Cleaning only happens once the confirm dialog's OK button is pressed.
        dialog(settings).getBaseView().findViewById(com.sellario.AGUI.R.id.btn_ok).performClick();
        waitFor(() -> !cached.exists() && text(settings, R.id.cleanText).equals("(0B)"));
        assertFalse(cached.exists());
        assertEquals("(0B)", text(settings, R.id.cleanText));
    }

    @Test
    public void checkVersionOffersTheNewBuildForDownload() throws Exception {
        // Publishes build 2 so that the check finds a newer build; the finally block restores
        // build 1, which checkVersionSaysWhenTheBuildIsCurrent relies on.
        api.publishApk(2, false, "新版本 2");
        try {
            // Storage permission is granted before the click, as for a user who has already
            // allowed it.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            GlobalValue.initUserDirs();
            PersonalInformationEditActivity settings = openSettings();
            click(settings, R.id.check_version);
            waitFor(() -> dialog(settings) != null);
            assertEquals("新版本 2", ((TextView) dialog(settings).getBaseView()
                    .findViewById(com.sellario.AGUI.R.id.dialog_content)).getText().toString());
            dialog(settings).getBaseView().findViewById(com.sellario.AGUI.R.id.btn_ok).performClick();
            Intent download = shadowOf(app).getNextStartedService();
            assertEquals(DownLoadApkService.class.getName(), download.getComponent().getClassName());
            // The download URL is baseUrl plus the APK path for build 2.
            assertEquals(GlobalValue.baseUrl + "/apk/strait_ticket_2.apk", download.getStringExtra("url"));

            // Fetching the URL and comparing bytes with apkBytes() shows that the link serves the
            // published APK, not just a well-formed address.
            try (InputStream served = new URL(download.getStringExtra("url")).openStream()) {
                assertArrayEquals(api.apkBytes(), IOUtils.toByteArray(served));
            }
        } finally {
            api.publishApk(1, false, "");
        }
    }

    @Test
    public void checkVersionSaysWhenTheBuildIsCurrent() {
        PersonalInformationEditActivity settings = openSettings();
        click(settings, R.id.check_version);
        waitFor(() -> !toast().isEmpty());
        assertEquals("当前已经是最新版本", toast());
    }

    @Test
    public void clearingTheGesturePasswordAfterLogIn() {
        String phone = "13900000012";
        api.addAccount(phone, "abc12345");
        logIn(phone, "abc12345");
        // A four-cell pattern is stored and enabled so that the click has a gesture password to
        // clear.
        SecurityIdentifySp.saveGesturePwd(app, Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2)));
        SecurityIdentifySp.setGesturePwdEnabled(app, true);
        PersonalInformationEditActivity settings = openSettings();
        click(settings, R.id.modify_gesture_password);
        assertEquals("", SecurityIdentifySp.getGesturePwd(app));
        assertFalse(SecurityIdentifySp.hasGesturePwd(app));
    }

    @Test
    public void shareCopiesTheDownloadLink() {
        ShareAppActivity share = launch(ShareAppActivity.class, new Intent());
        click(share, R.id.btnshare);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is stored as the clip item's URI, not as its text.
        assertEquals("http://download.example:16000/mine/views/appdown.html",
                clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals("已复制链接到粘贴板", toast());
        assertTrue(clipboard.hasPrimaryClip());
    }
}
