/*
 * Robolectric tests for the fingerprint unlock screen. setUp gives the shadow device fingerprint
 * hardware, one enrolled finger and a secure keyguard, the state in which the screen scans. The
 * tests reach the screen from the gesture lock screen and unlock with a match, let it close itself
 * when no finger is enrolled, and cancel a scan with its button.
 */
package com.dravaria.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.dravaria.IESSDK;
import com.dravaria.NetworkUtil;
import com.dravaria.gesture.GestureStore;
import com.dravaria.gesture.LockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FingerprintActivityTest {
    private Application app;
    private ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IESSDK.init(app, app.getFilesDir() + "/ieslog", IESSDK.LOG_LEVEL_INFO, false);
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints.setIsHardwareDetected(true);
        // One enrolled fingerprint; the second test sets this to 0 so the screen refuses to scan.
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    @Test
    public void lockScreenOpensTheFingerprintScreenWhichUnlocksOnAMatch() {
        GestureStore.savePattern(app, java.util.Arrays.asList(com.dravaria.gesture.Cell.of(0, 0)));
        NetworkUtil.setGesturePasswordEnabled(true);
        // the setting that turns fingerprint unlock on
        app.getSharedPreferences("ies_global_config", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_fingerprint", true).commit();
        // With a saved pattern, the gesture lock on and enable_fingerprint set,
        // checkGestureActivity starts LockActivity, and LockActivity in turn starts
        // FingerprintActivity.
        IESSDK.checkGestureActivity(null);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent intent = shadowOf(lock).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), intent.getComponent().getClassName());
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class, intent).setup().get();

        // A failed scan keeps the screen open for another try; only a successful one finishes it
        // with RESULT_OK.
        fingerprints.authenticationFails();
        assertFalse(activity.isFinishing());
        fingerprints.authenticationSucceeds();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deviceWithoutEnrolledFingerprintsClosesTheScreenAndTurnsFingerprintUnlockOff() {
        fingerprints.setDefaultFingerprints(0);
        app.getSharedPreferences("ies_global_config", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_fingerprint", true).commit();

        // The screen is built with no intent, and with no enrolled finger it finishes during
        // setup.
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        // Besides closing, the screen turns fingerprint unlock off, as
        // NetworkUtil.isFingerprintEnabled reports, and shows a non-empty toast.
        assertFalse(NetworkUtil.isFingerprintEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void cancelButtonStopsTheScanWithACancelledResult() {
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();

        // The cancel button is found by position: it is the last child of the layout root under
        // android.R.id.content.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity
                .findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The click must also leave FingerprintCancel.signal cancelled, not only close the screen.
        assertTrue(FingerprintCancel.signal.isCanceled());
    }
}
