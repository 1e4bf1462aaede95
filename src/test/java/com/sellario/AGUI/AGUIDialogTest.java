/*
 * Shows AGUIDialog variants built through AGUIDialog.Builder on a themed AppCompatActivity and
 * checks their views and callbacks under Robolectric. Each dialog lives as a fragment in the
 * activity's support FragmentManager under the tag dialogTag, which dialogAdded looks up to tell
 * whether it was dismissed. Fragment transactions run on the main looper, so each test idles it
 * after show and again after clicks before asserting.
 */
package com.sellario.AGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellario.AGUI.dialog.AGUIDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AGUIDialogTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, since AppCompat views refuse to inflate without
        // one.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean dialogAdded() {
        // null means the dialog fragment has been removed from the manager.
        return activity.getSupportFragmentManager().findFragmentByTag("dialogTag") != null;
    }

    @Test
    public void tipsDialogButtonsCallTheirListeners() {
        final List<String> clicks = new ArrayList<>();
        // The positive listener only records; the negative one also dismisses, so the dialog
        // should be gone only after the cancel click.
        AGUIDialog dialog = new AGUIDialog.Builder(activity)
                .setTitle("异常").setContent("网络错误")
                .setPositiveButton(d -> clicks.add("ok"))
                .setNegativeButton(d -> { clicks.add("cancel"); d.dismiss(); })
                .show();
        idle();
        assertTrue(dialog.getDialog().isShowing());
        View view = dialog.getBaseView();
        assertEquals("网络错误", ((TextView) view.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_ok).getVisibility());
        view.findViewById(R.id.btn_ok).performClick();
        view.findViewById(R.id.btn_cancel).performClick();
        idle();
        // Both clicks reached their listeners in click order.
        assertEquals("[ok, cancel]", clicks.toString());
        assertFalse(dialogAdded());
    }

    @Test
    public void bottomUpListReportsTheChosenItem() {
        final int[] chosen = {-1};
        // Type 3 with two items; the item listener stores the clicked position in chosen.
        AGUIDialog dialog = new AGUIDialog.Builder(activity).asType(3)
                .setItems(new String[]{"拍照", "从相册选择"})
                .setOnItemClickListener((d, position) -> chosen[0] = position)
                .show();
        idle();
        ListView list = (ListView) dialog.getBaseView().findViewById(R.id.list_view);
        // The adapter's view for row 1 is built directly, to read its text and to pass to
        // performItemClick.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("从相册选择", ((TextView) row.findViewById(R.id.list_item_text)).getText().toString());
        // Clicking position 1 must report 1 and close the dialog with no dismiss call in the test.
        list.performItemClick(row, 1, 1);
        idle();
        assertEquals(1, chosen[0]);
        assertFalse(dialogAdded());
    }

    @Test
    public void progressDialogShowsPercent() {
        AGUIDialog dialog = new AGUIDialog.Builder(activity).asType(6).setTitle("").setContent("正在上传").show();
        idle();
        // Progress is set after the view exists; the bar must draw it as the text 40%.
        dialog.setProgress(40);
        View bar = dialog.getBaseView().findViewById(R.id.progressBar);
        assertEquals(View.GONE, dialog.getBaseView().findViewById(R.id.btn_ok).getVisibility());
        final List<String> texts = new ArrayList<>();
        // The Canvas subclass records every drawText call, so exactly one call with 40% is
        // expected.
        bar.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertEquals("[40%]", texts.toString());
    }
}
