/*
 * Calls AGUIToast.showToast on the application and inspects the result through ShadowToast: the
 * message shows in the custom view's toast_text with LENGTH_LONG, and a second call cancels the
 * toast from the first, so only one is shown at a time.
 */
package com.sellario.AGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.AGUI.widget.AGUIToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AGUIToastTest {

    @Test
    public void showsTheMessage() {
        AGUIToast.showToast(RuntimeEnvironment.getApplication(), "已成功保存", AGUIToast.TOAST_TYPE_SUCCESS);
        Toast toast = ShadowToast.getLatestToast();
        // The toast carries a custom view, so the text is read from its toast_text view.
        assertEquals("已成功保存", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    public void aNewToastReplacesTheShownOne() {
        AGUIToast.showToast(RuntimeEnvironment.getApplication(), "第一条", AGUIToast.TOAST_TYPE_ERROR);
        Toast first = ShadowToast.getLatestToast();
        AGUIToast.showToast(RuntimeEnvironment.getApplication(), "第二条", AGUIToast.TOAST_TYPE_INFO);
        // The first toast is cancelled even though the second has a different type.
        assertTrue(shadowOf(first).isCancelled());
    }
}
