/*
 * Attaches SwipeBackActivityHelper to an AppCompat activity and feeds its SwipeBackLayout a
 * synthetic drag from the left edge, checking that the gesture finishes the activity only while it
 * is enabled. The helper's onActivityCreate runs after controller.create and onPostCreate before
 * start, the order an activity's own callbacks would give.
 */
package com.sellario.AGUI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.sellario.AGUI.swipeback.SwipeBackLayout;
import com.sellario.AGUI.swipeback.app.SwipeBackActivityHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeBackTest {
    private AppCompatActivity activity;
    private SwipeBackLayout layout;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        activity = controller.get();
        // The helper is built on the activity before create; getSwipeBackLayout is read only after
        // the activity is visible.
        final SwipeBackActivityHelper helper = new SwipeBackActivityHelper(activity);
        controller.create();
        helper.onActivityCreate();
        helper.onPostCreate();
        controller.start().resume().visible();
        layout = helper.getSwipeBackLayout();
    }

    private void dragFromLeftEdge() {
        long down = SystemClock.uptimeMillis();
        // Mid-height of the laid-out layout, kept for every event of the drag.
        float y = layout.getHeight() / 2f;
        // Down at x = 2, just inside the left edge.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 50 px and 10 ms apart: x = 52, 102, 152, 202, 252.
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 2 + i * 50, y, 0));
        }
        // Up at x = 252, where the last move ended, 60 ms after down.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 252, y, 0));
        // Each round advances the main looper 16 ms and calls computeScroll to step the settling
        // scroll; up to 100 rounds, stopping once the activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    @Test
    public void dragFromTheLeftEdgeFinishesTheActivity() {
        dragFromLeftEdge();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noGestureKeepsTheActivity() {
        // With the gesture off, the same drag must leave the activity running after all 100
        // rounds.
        layout.setEnableGesture(false);
        dragFromLeftEdge();
        assertFalse(activity.isFinishing());
    }
}
