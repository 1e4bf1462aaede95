/*
 * Checks that the QR scan screen decodes a code from a camera preview frame and returns its text.
 * The test grants the camera permission and builds the activity. It then fires surfaceCreated on
 * the preview's fake holder so that the activity opens its camera, and feeds frames through the
 * shadow camera. A blank frame must leave the activity running. A frame holding a generated QR
 * code must make it finish with RESULT_OK and the decoded text in the extra "qr_code_scan_result".
 */
package com.sellario.QRCodeLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellario.QRCodeLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QRCodeScanActivityTest {

    /** An NV21 frame of the given size with the QR code of text drawn in its middle. */
    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        // The code square is three quarters of the shorter edge and is centred. For a 640x480
        // preview, side is 360, left is (640-360)/2 = 140 and top is (480-360)/2 = 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a full-size luma plane followed by interleaved chroma at quarter
        // resolution, so it holds width*height*3/2 bytes. For 640x480 that is 460800 bytes, of
        // which the first 307200 are luma.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The whole buffer is first filled with 128 as neutral chroma, then only the luma plane is
        // set to 255, giving a white grey-scale image; the code is drawn into luma alone.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (matrix.get(x, y)) frame[(top + y) * width + left + x] = 0;
        return frame;
    }

    @Test
    public void returnsTheTextOfTheQrCodeInAPreviewFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScanActivity activity = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();

        // The host's preview surface comes up: the screen opens the camera on it.
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.qrcode_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each registered callback is told the surface exists. The camera field is read only after
        // this, because the activity is expected to open the camera in that callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // The camera is read from the activity's private field "camera" by reflection, so renaming
        // that field breaks the test.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // Both frames are sized from the camera's own preview size, so their byte lengths match
        // what the preview callback receives.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A blank frame first: nothing is found and the screen asks for the next frame.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The wait stops early only if the activity finishes, so here it should run the full 300
        // ms; the assertion below then confirms a blank frame did not end the scan.
        waitUntil(activity, 300);
        assertFalse(activity.isFinishing());
        String text = "https://127.0.0.1:16000/ticket?id=42";
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(text, size.width, size.height));
        // The decode may take longer, so up to 5 s are allowed for the activity to finish.
        waitUntil(activity, 5000);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("qr_code_scan_result"));
    }

    /**
     * Idles the main looper every 10 ms until the activity is finishing or the time is up. It
     * never fails by itself; callers assert on the state afterwards.
     */
    private static void waitUntil(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
