/*
 * Checks AppUtils' app-wide foreground/background listener and AppUtils.exitApp against activities
 * driven by Robolectric controllers. setUp calls Utils.init with the application before
 * registering the listener under the key "test"; the listener appends fg or bg to events, so each
 * test compares the whole sequence.
 */
package com.sellario.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStatusTest {

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        AppUtils.registerAppStatusChangedListener("test", new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                events.add("fg");
            }

            @Override
            public void onBackground(Activity activity) {
                events.add("bg");
            }
        });
    }

    @Test
    public void hearsEachMoveOfTheWholeAppOnly() {
        // The first activity reaching the front moves the app to the foreground.
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[fg]", events.toString());
        // a second screen over the first, then a rotation: the app stays in front
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // a stops only after b is in front and b is recreated as on rotation, so some activity
        // stays started throughout and events stay at [fg].
        a.pause().stop();
        b.recreate();
        assertEquals("[fg]", events.toString());
        // Stopping b, the last started activity, gives one bg; starting it again gives one fg.
        b.pause().stop();
        assertEquals("[fg, bg]", events.toString());
        b.start();
        assertEquals("[fg, bg, fg]", events.toString());
    }

    @Test
    public void exitAppFinishesEveryActivityAndEndsTheProcess() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // exitApp must finish both activities and kill the current process, which ShadowProcess
        // records instead of ending the JVM.
        AppUtils.exitApp();
        assertTrue(a.isFinishing() && b.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
