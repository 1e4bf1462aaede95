/*
 * Robolectric tests for the gesture screens: creating a pattern, unlocking with it, the lockout
 * after repeated misses, turning the lock off, and the unlock callback. Each test sets up state
 * through IESSDK, GestureStore and NetworkUtil and lets the SDK start a screen. It picks that
 * screen up with start and feeds finger strokes to its LockPatternView2 with draw. Assertions then
 * read the screen's fields, the stored pattern and the counters NetworkUtil keeps.
 */
package com.dravaria.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dravaria.IESSDK;
import com.dravaria.NetworkUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GestureScreensTest {
    /**
     * Both shapes have four cells and begin at the same cell, so they meet the length rule but
     * differ as patterns.
     */
    private static final List<Cell> L_SHAPE = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1));
    private static final List<Cell> Z_SHAPE = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(1, 1), Cell.of(2, 2));
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IESSDK.init(app, app.getFilesDir() + "/ieslog", IESSDK.LOG_LEVEL_INFO, false);
    }

    private <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs the layout and any posted work, so the pattern view has a real size before
        // draw divides it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the cells on the view with a finger: down on the first, moves through the others, up. */
    private static void draw(LockPatternView2 view, List<Cell> cells) {
        // The view is split into a 3 by 3 grid, and each touch lands at a cell's center: on a
        // 300-pixel-wide view, column 2 gives x = 2 * 100 + 50 = 250.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last cell. For four cells it sends DOWN on cell 0, MOVE
        // on cells 1 to 3, and UP again on cell 3, with Math.min clamping the index.
        for (int i = 0; i <= cells.size(); i++) {
            Cell cell = cells.get(Math.min(i, cells.size() - 1));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.size() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, cell.getColumn() * w + w / 2, cell.getRow() * h + h / 2, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void createScreenSavesThePatternDrawnTwice() {
        IESSDK.setGestureActivity(null);
        CreatePatternActivity activity = start(CreatePatternActivity.class);
        assertTrue(activity.patternView.getWidth() > 0);

        draw(activity.patternView, L_SHAPE);
        // The stages are the screen's own numbers. One accepted drawing gives 3, a differing
        // second drawing gives 5, and only redrawing the first shape reaches 6, after which
        // confirm saves and finishes.
        assertEquals(3, activity.stage);
        activity.confirmButton.performClick();
        draw(activity.patternView, Z_SHAPE);
        assertEquals(5, activity.stage);
        draw(activity.patternView, L_SHAPE);
        assertEquals(6, activity.stage);
        activity.confirmButton.performClick();

        assertTrue(activity.isFinishing());
        assertTrue(GestureStore.isPatternSet());
        assertTrue(GestureStore.checkPattern(app, L_SHAPE));
        assertFalse(GestureStore.checkPattern(app, Z_SHAPE));
    }

    @Test
    public void createScreenRefusesFewerThanFourDots() {
        IESSDK.setGestureActivity(null);
        CreatePatternActivity activity = start(CreatePatternActivity.class);

        // Three cells stop at stage 2 with confirm disabled, so nothing can be saved.
        draw(activity.patternView, L_SHAPE.subList(0, 3));

        assertEquals(2, activity.stage);
        assertFalse(activity.confirmButton.isEnabled());
    }

    @Test
    public void lockScreenCountsWrongPatternsAndAcceptsTheSavedOne() {
        GestureStore.savePattern(app, L_SHAPE);
        NetworkUtil.setGesturePasswordEnabled(true);
        IESSDK.checkGestureActivity(null);
        LockActivity activity = start(LockActivity.class);

        draw(activity.patternView, Z_SHAPE);
        // One miss raises the checked count to 1 and puts a 4 in the message. The right pattern
        // then resets the count to 0 and closes the screen.
        assertEquals(1, NetworkUtil.getCheckedCount());
        assertTrue(activity.messageView.getText().toString().contains("4"));

        draw(activity.patternView, L_SHAPE);
        assertEquals(0, NetworkUtil.getCheckedCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLostPatternFileOpensNoLockThatIsOn() {
        GestureStore.savePattern(app, L_SHAPE);
        NetworkUtil.setGesturePasswordEnabled(true);
        // With the lock on, the pattern file is deleted outside GestureStore, and checkPattern
        // must still answer false.
        assertTrue(GestureStore.gestureFile.delete());

        assertFalse(GestureStore.checkPattern(app, Z_SHAPE));
    }

    @Test
    public void fiveWrongPatternsLockTheScreenForACountdown() {
        GestureStore.savePattern(app, L_SHAPE);
        NetworkUtil.setGesturePasswordEnabled(true);
        IESSDK.checkGestureActivity(null);
        LockActivity activity = start(LockActivity.class);

        for (int i = 0; i < 5; i++) {
            draw(activity.patternView, Z_SHAPE);
        }
        assertFalse(activity.patternView.isEnabled());
        // After the fifth miss the view is disabled, and advancing the main looper by 2 seconds
        // must leave a positive countdown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(NetworkUtil.getCountdownSecond() > 0);
    }

    @Test
    public void disablingTheLockAsksForThePatternAndThenClearsIt() {
        GestureStore.savePattern(app, L_SHAPE);
        NetworkUtil.setGesturePasswordEnabled(true);
        IESSDK.setActionCallBack(new PatternMarker() {
            public void onUnlocked(int gestureCode) {
            }
        });
        // With a callback set, turning the lock off goes through LockActivity, and the lock flag
        // and the pattern are cleared only after the saved pattern is drawn.
        IESSDK.setGesturePasswordLockEnable(false, null);
        LockActivity activity = start(LockActivity.class);

        draw(activity.patternView, L_SHAPE);

        assertFalse(NetworkUtil.isGesturePasswordEnabled());
        assertFalse(GestureStore.isPatternSet());
        assertTrue(activity.isFinishing());
        IESSDK.setActionCallBack(null);
    }

    @Test
    public void theRightPatternGivesTheCallbackItsGestureCodeAndCloses() {
        GestureStore.savePattern(app, L_SHAPE);
        NetworkUtil.setGesturePasswordEnabled(true);
        final int[] code = {0};
        IESSDK.setActionCallBack(new PatternMarker() {
            public void onUnlocked(int gestureCode) {
                code[0] = gestureCode;
            }
        });
        // The value given to setGestureCode is the one the callback receives on a correct unlock.
        IESSDK.setGestureCode(7);
        IESSDK.checkGestureActivity(null);
        LockActivity activity = start(LockActivity.class);

        draw(activity.patternView, L_SHAPE);
        IESSDK.setActionCallBack(null);

        assertEquals(7, code[0]);
        assertTrue(activity.isFinishing());
    }
}
