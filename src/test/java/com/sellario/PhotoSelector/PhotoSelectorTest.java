/*
 * Drives the photo picker end to end under Robolectric. A content provider registered under the
 * "media" authority serves three image rows. A plain host activity builds the picker request and
 * starts it for result, and the intent it started is used to build the picker activity itself. The
 * test waits for the grid to fill, then clicks three items with a limit of two and checks the
 * toast for the refused click. It then presses apply and checks that the result carries the paths
 * of the first and third rows.
 */
package com.sellario.PhotoSelector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.sellario.ImageLib.loader.ImageLoader;
import com.sellario.PhotoSelector.engine.impl.GlideEngine;
import com.sellario.PhotoSelector.ui.PhotoSelectorActivity;
import com.sellario.PhotoSelector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoSelectorTest {

    /** The device's MediaStore with three pictures. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection as its columns, so each row's three values
            // land in whatever columns were asked for, in that order; addRow throws if the
            // projection does not have exactly three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= 3; i++) {
                // Row i is (i, "/sdcard/DCIM/p<i>.jpg", "image/jpeg"); for example, i = 2 gives id
                // 2 and path p2.jpg. Selection, arguments and sort order are ignored, so every
                // query gets the same three rows.
                cursor.addRow(new Object[]{i, "/sdcard/DCIM/p" + i + ".jpg", "image/jpeg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void returnsThePathsOfTheChosenPicturesAndRefusesOneOverTheLimit() throws Exception {
        ImageLoader.getHelper().init(RuntimeEnvironment.getApplication(), 10, true);
        // "media" is the authority of MediaStore's content URIs, so the picker's MediaStore
        // queries are answered by Media.
        Robolectric.setupContentProvider(Media.class, "media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSelector.from(host)
                .choose(MimeType.ofImage())
                .countable(false)
                .maxSelectable(2)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f)
                .imageEngine(new GlideEngine())
                .showSingleMediaType(true)
                .originalEnable(true)
                .forResult(6);
        // The picker is not opened directly: the shadow records the intent the host started, and
        // building the picker from that same intent carries the options set above into it.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, started).setup().get();

        GridView grid = (GridView) picker.findViewById(R.id.photoselector_grid);
        long end = System.currentTimeMillis() + 5000;
        // Loading is asynchronous, so the loop idles the main looper and sleeps in 10 ms steps
        // until the adapter holds all three rows or 5 s pass. On timeout the clicks below run
        // against whatever has loaded.
        while (grid.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Positions 0 and 2 select p1 and p3, which reaches maxSelectable(2). The third click, at
        // position 1, is over the limit, so it must be refused with the toast and p2 stays
        // unselected.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.photoselector_apply).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only p1 and p3 are expected, so the refused click must not have changed the selection.
        assertEquals(Arrays.asList("/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p3.jpg"),
                PhotoSelector.obtainPathResult(shadowOf(picker).getResultIntent()));
    }
}
