/*
 * Checks RecordVideoActivity when CustomCamera starts it for a photo. captureIntent builds the
 * launch intent the way a caller would, with a save folder and capture mode. findButton locates a
 * button inside the camera view by its label. One test takes a photo and reads its path back from
 * the result. The other passes an empty folder and checks that the activity finishes with an error
 * before the camera view is laid out.
 */
package com.sellario.MediaLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sellario.MediaLib.video.record.CustomCamera;
import com.sellario.MediaLib.video.record.activity.RecordVideoActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The intent CustomCamera starts for a photo into the given folder. */
    private Intent captureIntent(String dir) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7 only makes the builder launch for a result, and the launched intent is
        // read back from the shadow.
        CustomCamera.from(caller).setSaveDir(dir).asOfCapture().forResult(7);
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    private Button findButton(View view, String text) {
        // A depth-first search that returns the first Button whose text equals the label exactly,
        // or null when none matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void aPhotoTakenComesBackAsItsPath() {
        String dir = tmp.getRoot() + "/camera";
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class, captureIntent(dir))
                .setup().get();

        // The capture button is found by its label inside the camera view and clicked.
        findButton(activity.findViewById(R.id.jcameraview), "拍摄").performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The activity finishes with RESULT_OK and no error message. The result holds a path to an
        // existing file directly inside the requested folder, which did not exist beforehand.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertNull(CustomCamera.obtainErrorMsg(data));
        File photo = new File(CustomCamera.obtainCapturePathResult(data));
        assertEquals(new File(dir), photo.getParentFile());
        assertTrue(photo.isFile());
    }

    @Test
    public void noSaveDirEndsWithAnErrorBeforeTheCameraIsSetUp() {
        ActivityController<RecordVideoActivity> controller =
                Robolectric.buildActivity(RecordVideoActivity.class, captureIntent("")).create();

        ShadowActivity shadow = shadowOf(controller.get());
        assertTrue(controller.get().isFinishing());
        assertEquals("请先设置存储目录", CustomCamera.obtainErrorMsg(shadow.getResultIntent()));
        assertNull(controller.get().findViewById(R.id.jcameraview));
    }
}
