/*
 * Runs the file selector end to end under Robolectric: temporary files are scanned, shown in
 * tabbed lists, picked up to a limit and returned to the caller. The test points the static scan
 * root at a temporary folder and starts MediaStoreActivity from the intent the builder launched.
 * It then waits for the static load-finished flag and drives the lists by clicking their rows.
 * file() and list() prepare the input files and a laid-out list for a tab.
 */
package com.sellario.FileSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sellario.FileSelector.activity.MediaStoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileSelectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any missing parent folder and writes three bytes, so each file exists and is
     * non-empty.
     */
    private File file(String name) throws Exception {
        File f = new File(folder.getRoot(), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return f;
    }

    private RecyclerView list(MediaStoreActivity screen, int tab) {
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(tab);
        RecyclerView rv = (RecyclerView) fragment.getView().findViewById(R.id.rv_file);
        // Measuring and laying out the list makes it bind rows; without this,
        // findViewHolderForAdapterPosition would find no holder to click.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    @Test
    public void scansPicksTwoAndRefusesAThird() throws Exception {
        File a = file("a.doc");
        File c = file("docs/c.docx");
        file("b.pdf");
        file("music/d.mp3");
        // The scan root is a static field, and pointing it at the temporary folder limits the scan
        // to the four files created above.
        FileSelector.myFileDir = folder.getRoot().getPath();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FileSelector.from(caller).maxSelectable(2).forResult(7);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MediaStoreActivity screen = Robolectric.buildActivity(MediaStoreActivity.class, intent).setup().get();
        // Polls the static flag for up to 100 × 50 ms = 5 s, then runs the main-looper tasks
        // queued while loading so the lists show the results.
        for (int i = 0; i < 100 && !FileSelector.isLoadFinish; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView word = list(screen, 0);
        // Tab 0 holds the .doc and the nested .docx file, and tabs 3 and 4 each hold one of the
        // other two files.
        assertEquals(2, word.getAdapter().getItemCount());
        assertEquals(1, list(screen, 3).getAdapter().getItemCount());
        assertEquals(1, list(screen, 4).getAdapter().getItemCount());

        // The first two clicks select both files in tab 0, and the send label shows the count 2.
        word.findViewHolderForAdapterPosition(0).itemView.performClick();
        word.findViewHolderForAdapterPosition(1).itemView.performClick();
        TextView send = (TextView) screen.findViewById(R.id.selectSure);
        assertEquals("发送(2)", send.getText().toString());

        // A third pick beyond maxSelectable(2) is refused with a toast and leaves the count at 2.
        list(screen, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("最多只能选择 2 个文件", ShadowToast.getTextOfLatestToast());
        assertEquals("发送(2)", send.getText().toString());

        send.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the absolute paths of exactly the two picked files.
        List<String> paths = FileSelector.obtainPathResult(shadowOf(screen).getResultIntent());
        assertEquals(2, paths.size());
        assertTrue(paths.contains(a.getAbsolutePath()) && paths.contains(c.getAbsolutePath()));
    }
}
