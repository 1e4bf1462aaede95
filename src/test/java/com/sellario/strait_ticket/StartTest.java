/*
 * Checks the app's start under ScreensTestApp: the application sets both server addresses, the
 * splash screen finishes on its own, and the files directory exists. It also checks that returning
 * to a screen after the screen-off broadcast, while logged in with a gesture password enabled,
 * starts the gesture check.
 */
package com.sellario.strait_ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sellario.app.lib.securityidentifylib.activity.CertifyGesturePwdActivity;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.app.lib.securityidentifylib.view.LockPatternView;
import com.sellario.lib_base.GlobalValue;
import com.sellario.mine_module.ShareAppActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class StartTest {

    @Test
    public void startSetsTheServersAndTheSplashMovesOn() {
        assertEquals("http://app-server.example:15001", GlobalValue.baseUrl);
        assertEquals("http://app-server.example:16000", GlobalValue.baseH5Url);
        SplashActivity splash = Screens.launch(SplashActivity.class, new Intent());
        assertTrue(splash.isFinishing());
        assertTrue(new File(GlobalValue.filesDir).isDirectory());
    }

    @Test
    public void comingBackAfterTheScreenWentOffAsksForTheGesture() {
        Application app = RuntimeEnvironment.getApplication();
        // Any screen reached after login will do; ShareAppActivity needs no extras.
        ActivityController<ShareAppActivity> screen = Robolectric.buildActivity(ShareAppActivity.class).setup();
        // A non-empty token plus an enabled stored pattern put the app in the state where a return
        // must ask for the gesture.
        GlobalValue.token = "bearer 1234";
        SecurityIdentifySp.saveGesturePwd(app, Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
        SecurityIdentifySp.setGesturePwdEnabled(app, true);
        while (Screens.nextStarted() != null) ;

        // Sends the screen to the background and delivers the screen-off broadcast before idling,
        // so its receiver has run before the screen comes back.
        screen.pause().stop();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.idle();
        screen.restart().resume();
        Screens.idle();
        // The intent queue was drained above, so this is the activity started by the return.
        assertEquals(CertifyGesturePwdActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
