/*
 * Checks that the image loader puts a local picture into an ImageView and reports success or
 * failure to its listener. setUp initialises the loader helper and gives the view a size. Each
 * test starts a load, then waitForOutcome pumps the main looper until the listener has set
 * outcome. JUnit builds a new instance for every test, so outcome starts null each time.
 */
package com.sellario.ImageLib.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderTest {

    private Application app;
    private ImageView imageView;
    /**
     * This stays null until the listener reports, then holds "ready" or "failed".
     */
    private String outcome;

    private final ImageLoadListener listener = new ImageLoadListener() {
        @Override
        public void onResourceReady() {
            outcome = "ready";
        }

        @Override
        public void onLoadFailed(String errMsg) {
            outcome = "failed";
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ImageLoader.getHelper().init(app, 10, true);
        imageView = new ImageView(app);
        // Gives the view a 40 × 40 size before any load starts.
        imageView.layout(0, 0, 40, 40);
    }

    private void waitForOutcome() throws InterruptedException {
        // Waits at most ten seconds and runs main-looper tasks every 10 ms, so anything the load
        // posts to the main thread is delivered; on timeout outcome stays null and the assertion
        // fails.
        long end = System.currentTimeMillis() + 10000;
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadsAPictureFileIntoTheImageViewAndTellsTheListener() throws Exception {
        File file = new File(app.getCacheDir(), "red.png");
        // A 16 × 16 opaque red PNG gives the loader a real file that it can decode.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageLoader.getHelper().with(app).file(file).dontAnimate().addListener(listener).into(imageView);
        waitForOutcome();

        assertEquals("ready", outcome);
        assertNotNull(imageView.getDrawable());
    }

    @Test
    public void aMissingFileReachesTheListenerAsAFailure() throws Exception {
        // The file is never created, so the load must fail and leave the view without a drawable.
        ImageLoader.getHelper().with(app).file(new File(app.getCacheDir(), "none.png")).addListener(listener).into(imageView);
        waitForOutcome();

        assertEquals("failed", outcome);
        assertNull(imageView.getDrawable());
    }
}
