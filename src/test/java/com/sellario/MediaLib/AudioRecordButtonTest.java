/*
 * Drives AudioRecordButton with real touch events and checks what its listener receives. setUp
 * places the button in an activity and sets a temporary save folder. It also sets a listener that
 * stores the finished path and length. pressHoldRelease sends a down event, holds for the given
 * time in both wall-clock and looper time, then sends the up event. The tests cover a normal
 * recording, a save folder given without a trailing slash, and a press too short to keep.
 */
package com.sellario.MediaLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sellario.MediaLib.audio.record.AudioRecordButton;
import com.sellario.MediaLib.audio.record.RecordButtonListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioRecordButtonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AudioRecordButton button;
    private String dir;
    private String donePath;
    /**
     * The value -1 marks that onComplete has not run.
     */
    private int doneSeconds = -1;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new AudioRecordButton(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(button, new ViewGroup.LayoutParams(300, 120));
        // The folder ends with a slash and does not exist yet, and the first test checks that
        // recording creates it.
        dir = tmp.getRoot().getAbsolutePath() + "/voice/";
        button.setSaveFileDir(dir);
        button.setDuration(120);
        button.setRecordButtonListener(new RecordButtonListener() {
            @Override
            public void onComplete(String finishPath, int duration) {
                donePath = finishPath;
                doneSeconds = duration;
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Presses the button long enough to start recording, holds it, and lets go. The recorder
     * measures the length on the wall clock, so the hold is slept for real too.
     */
    private void pressHoldRelease(long holdMs) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One second of looper time after the down event lets the button's delayed work run before
        // the hold starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(holdMs);
        // Both the wall clock and the looper clock move on by the hold time, so timers posted
        // during recording also run.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        long u = SystemClock.uptimeMillis();
        // The up event keeps the down time t and carries the current time u, as a real gesture
        // would.
        button.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aHeldPressRecordsAVoiceAndReportsItsFileAndLength() throws Exception {
        pressHoldRelease(1100);

        assertTrue(donePath, donePath.startsWith(dir) && donePath.endsWith(".amr"));
        assertTrue(new File(dir).isDirectory());
        // A 1100 ms hold is reported as one or two whole seconds, which leaves room for the time
        // spent dispatching events.
        assertTrue("seconds " + doneSeconds, doneSeconds >= 1 && doneSeconds <= 2);
        // After release, the button text returns to its idle label.
        assertEquals("按住  说话", button.getText().toString());
    }

    @Test
    public void aFolderWithoutFinalSlashHoldsTheRecording() throws Exception {
        // Drops the trailing slash, and the recording must still land directly inside the folder.
        dir = dir.substring(0, dir.length() - 1);
        button.setSaveFileDir(dir);
        pressHoldRelease(1100);

        assertEquals(dir, new File(donePath).getParent());
    }

    @Test
    public void aPressTooShortIsNotKept() throws Exception {
        // A zero-length hold shows the too-short toast and reports nothing. It also leaves no file
        // in the folder, if the folder exists at all.
        pressHoldRelease(0);

        assertNull(donePath);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        File[] kept = new File(dir).listFiles();
        assertFalse(kept != null && kept.length > 0);
    }
}
