/*
 * Drives the gesture-lock screens under Robolectric by sending touch strokes to their pattern
 * view, then checks what ends up in SecurityIdentifySp and in the callback. setUp registers an
 * IGesturePwd callback that appends one word per event to events, so each test can assert the
 * exact order of callbacks. store writes a pattern straight into the preferences and enables it,
 * and the certify and turn screens are built after that; draw is how the tests give input to every
 * screen. Patterns are given as cell indexes row * 3 + column, 0 to 8.
 */
package com.sellario.app.lib.securityidentifylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sellario.app.lib.securityidentifylib.activity.CertifyGesturePwdActivity;
import com.sellario.app.lib.securityidentifylib.activity.CreateGesturePwdActivity;
import com.sellario.app.lib.securityidentifylib.activity.TurnGesturePwdActivity;
import com.sellario.app.lib.securityidentifylib.callback.IGesturePwd;
import com.sellario.app.lib.securityidentifylib.config.SecurityIndentify;
import com.sellario.app.lib.securityidentifylib.utils.LockPatternUtils;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.app.lib.securityidentifylib.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GesturePwdTest {

    /**
     * Seven cells: the top row, the centre and the bottom row; once saved it reads "1235789", one
     * digit per cell, each index plus one.
     */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8};
    /**
     * Five cells down the left column and along the bottom; it starts on the same cell as Z but
     * differs after that, so it serves as the wrong pattern.
     */
    private static final int[] L = {0, 3, 6, 7, 8};
    /**
     * Callback events in order of arrival; JUnit makes a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs again before every test with the same preferences name; the fingerprint test calls
        // init once more with its last flag true.
        SecurityIndentify.getInstance().init(context, "13800000000_gestrue_sp", true, false);
        SecurityIndentify.GesturePwdHelper.getInstance().setGesturePwdCallback(new IGesturePwd() {
            @Override
            public void onVerifySuccess() {
                events.add("success");
            }

            @Override
            public void onForgetPassword(Context context) {
                events.add("forget");
            }

            @Override
            public void onVerifyFailed() {
                events.add("failed");
            }

            @Override
            public void onClose(Context context) {
                events.add("close");
            }
        });
    }

    /** Draws the cells (row * 3 + column) on the screen's pattern view with one stroke. */
    private static void draw(Activity activity, int... cells) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.mLockPatternView);
        // Each column is a third of the view's width; e.g. a width of 300 gives 100, so cell 5
        // (row 1, column 2) is touched at its centre, (250, 150).
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3) * cell + cell / 2;
            float y = (cells[i] / 3) * cell + cell / 2;
            // The first cell starts the stroke with ACTION_DOWN and every later cell extends it
            // with ACTION_MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP closes the stroke, so each draw call is one complete attempt.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void store(int... cells) {
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        for (int c : cells) {
            // Same index scheme as draw: row c / 3 and column c % 3, e.g. 7 becomes row 2, column
            // 1.
            pattern.add(LockPatternView.Cell.of(c / 3, c % 3));
        }
        SecurityIdentifySp.saveGesturePwd(context, pattern);
        // The enabled flag is set as well as the pattern; the turn test checks that this flag is
        // switched off again.
        SecurityIdentifySp.setGesturePwdEnabled(context, true);
    }

    @Test
    public void drawingTheSamePatternTwiceStoresIt() {
        // setup() runs create, start, resume and makes the activity visible, so the pattern view
        // can take touches.
        CreateGesturePwdActivity screen = Robolectric.buildActivity(CreateGesturePwdActivity.class).setup().get();
        draw(screen, Z);
        assertFalse(screen.isFinishing());
        // A second drawing that differs from the first stores nothing.
        draw(screen, L);
        assertEquals("", SecurityIdentifySp.getGesturePwd(context));
        // Matching the first drawing now completes creation, which shows the mismatch kept the
        // first drawing and did not reset the screen.
        draw(screen, Z);
        assertTrue(screen.isFinishing());
        assertEquals("1235789", SecurityIdentifySp.getGesturePwd(context));
        assertTrue(SecurityIdentifySp.hasGesturePwd(context));
    }

    @Test
    public void tooShortPatternIsNotTakenAsFirstDrawing() {
        CreateGesturePwdActivity screen = Robolectric.buildActivity(CreateGesturePwdActivity.class).setup().get();
        // Three cells; neither drawing is accepted, so even the repeat stores nothing and the
        // screen stays open.
        draw(screen, 0, 1, 2);
        draw(screen, 0, 1, 2);
        assertEquals("", SecurityIdentifySp.getGesturePwd(context));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void certifyAcceptsTheStoredPatternAndReportsForgetAndBack() {
        store(Z);
        CertifyGesturePwdActivity screen = Robolectric.buildActivity(CertifyGesturePwdActivity.class).setup().get();
        // The forget link and the back key each report to the callback without ending
        // verification; the correct pattern drawn afterwards gives success.
        screen.findViewById(R.id.forgetPwdTv).performClick();
        screen.onBackPressed();
        draw(screen, Z);
        assertEquals("[forget, close, success]", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void certifyLocksOutAfterFiveWrongPatterns() {
        store(Z);
        CertifyGesturePwdActivity screen = Robolectric.buildActivity(CertifyGesturePwdActivity.class).setup().get();
        LockPatternView view = (LockPatternView) screen.findViewById(R.id.mLockPatternView);
        // A two-cell stroke, shorter than the three cells already refused at creation, made before
        // the wrong attempts.
        draw(screen, 0, 1);
        for (int i = 0; i < 4; i++) {
            draw(screen, L);
        }
        assertTrue(view.isEnabled());
        draw(screen, L);
        // The lockout takes effect only once the main looper runs its queued work, so the looper
        // is idled before the view is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(view.isEnabled());
        // With the view disabled, even the right pattern gives no callback.
        draw(screen, Z);
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void certifyEndsOnAFingerprintMatch() {
        store(Z);
        // The package manager must report the fingerprint feature, and the fingerprint shadow must
        // report hardware and one enrolled finger, before init runs again with its last flag true
        // and the screen is built.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        SecurityIndentify.getInstance().init(context, "13800000000_gestrue_sp", true, true);
        CertifyGesturePwdActivity screen = Robolectric.buildActivity(CertifyGesturePwdActivity.class).setup().get();
        screen.findViewById(R.id.fingerPrintUnLockRy).performClick();
        // Runs the work posted by the click so that the fingerprint dialog is shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Delivers a successful match to the running authentication; the dialog then closes,
        // success is reported and the screen finishes.
        fingerprints.authenticationSucceeds();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[success]", events.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void turnScreenSwitchesTheLockOffAfterTheRightPattern() {
        store(Z);
        TurnGesturePwdActivity screen = Robolectric.buildActivity(TurnGesturePwdActivity.class).setup().get();
        // A wrong pattern leaves the lock on.
        draw(screen, L);
        assertTrue(SecurityIdentifySp.isGesturePwdEnabled(context));
        // The right pattern turns the lock off and also removes the stored pattern.
        draw(screen, Z);
        assertFalse(SecurityIdentifySp.isGesturePwdEnabled(context));
        assertFalse(SecurityIdentifySp.hasGesturePwd(context));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void patternStringRoundTrips() {
        // Digits 1 to 9 name the cells, so "159" is the diagonal from the top left; its third
        // cell, 9, lies in row 2.
        List<LockPatternView.Cell> cells = LockPatternUtils.stringToPattern("159");
        assertEquals(2, cells.get(2).getRow());
        assertEquals("159", LockPatternUtils.patternToString(cells));
    }
}
