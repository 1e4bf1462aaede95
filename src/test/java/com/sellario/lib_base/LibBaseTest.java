/*
 * Checks parts of lib_base under Robolectric: message delivery from a BaseView to its own handler,
 * the order in which BaseLazyFragment calls its hooks, the text rules in AppUtil, byte-size
 * formatting in FileUtil, and DownLoadApkService downloading an APK from a local HttpServer before
 * it starts an install screen. setUp initialises Utils with the Robolectric application before
 * each test.
 */
package com.sellario.lib_base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.sellario.CommonUtils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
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
public class LibBaseTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /**
     * A minimal BaseActivity whose BaseView records each message it handles as "what:obj" in
     * received.
     */
    public static class Screen extends BaseActivity {
        final List<Object> received = new ArrayList<>();
        BaseView view;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate because AppCompat needs it in place
            // when the activity is created.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            view = new BaseView(this, R.layout.progress_dialog_view) {
                @Override
                protected void initViews() {
                }

                @Override
                protected void initEvents() {
                }

                @Override
                protected void onResume() {
                }

                @Override
                protected void onPause() {
                }

                @Override
                public void handleMessage(Message msg) {
                    // The base class handles the message first, then it is recorded.
                    super.handleMessage(msg);
                    received.add(msg.what + ":" + msg.obj);
                }
            };
            setBaseView(view);
        }
    }

    @Test
    public void aViewsMessageReachesItsHandler() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The two-argument form carries obj; the one-argument form leaves obj null, which is
        // recorded as "88:null".
        screen.view.sendMessage(89, "http://page");
        screen.view.sendMessage(88);
        // Both messages wait in the main looper's queue and are handled only when the looper is
        // idled, in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[89:http://page, 88:null]", screen.received.toString());
    }

    /**
     * Records which BaseLazyFragment hooks run, and whether a view can be found by the time
     * initData runs.
     */
    public static class LazyPage extends BaseLazyFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return R.layout.progress_dialog_view;
        }

        @Override
        protected void initViews() {
            calls.add("initViews");
        }

        @Override
        protected void initData() {
            // True only if the fragment's layout is already inflated and reachable through
            // findView when initData runs.
            calls.add("initData:" + (findView(R.id.infoText) != null));
        }

        @Override
        protected void onLazyLoad() {
            calls.add("lazyLoad");
        }
    }

    @Test
    public void lazyFragmentRunsInitDataWithItsViewAndLoadsOnceVisible() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LazyPage page = new LazyPage();
        // The fragment is marked hidden before it is attached, so attaching it must not trigger
        // the lazy load.
        page.setUserVisibleHint(false);
        // commitNow attaches the fragment synchronously, so its view hooks have already run when
        // the next line checks them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals("[initViews, initData:true]", page.calls.toString());
        // Shown, hidden and shown again: the load runs only the first time the fragment becomes
        // visible, so lazyLoad appears once.
        page.setUserVisibleHint(true);
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        assertEquals("[initViews, initData:true, lazyLoad]", page.calls.toString());
    }

    @Test
    public void mobileNumberAndPasswordRules() {
        assertTrue(AppUtil.a("13812345678"));
        assertFalse(AppUtil.a("1381234567"));
        assertFalse(AppUtil.a("23812345678"));
        // isAllDigits and isAllLetters accept only strings made entirely of digits or entirely of
        // letters; a single other character makes them fail.
        assertTrue(AppUtil.isAllDigits("12345678"));
        assertFalse(AppUtil.isAllDigits("1234567a"));
        assertTrue(AppUtil.isAllLetters("abcdEFGH"));
        assertFalse(AppUtil.isAllLetters("abcdEFG1"));
    }

    @Test
    public void fileSizesOverAGigabyteKeepTheirUnit() {
        // 1610612736 bytes is 1.5 x 1024^3 and prints with the GB unit; 2199023255552 is 2 x
        // 1024^4 and prints as 2TB with no decimals.
        assertEquals("1.5GB", FileUtil.formatFileSize(1610612736L));
        assertEquals("2TB", FileUtil.formatFileSize(2199023255552L));
    }

    @Test
    public void updateServiceSavesTheServedApkUnderItsName() throws Exception {
        // 20000 bytes whose values cycle through 0 to 255 as the byte cast wraps, so a truncated
        // or reordered download would not compare equal.
        final byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the whole array, with its exact length in the response header.
        server.createContext("/files/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk);
            out.close();
        });
        server.start();
        try {
            // The download's target directory; the test expects the file at filesDir plus apkName.
            GlobalValue.filesDir = android.os.Environment.getExternalStorageDirectory() + "/Android/data/app/13800000000/files/";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadApkService.class)
                    .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/app.apk")
                    .putExtra("apkSize", "20KB")
                    .putExtra("apkName", "new.apk");
            // create, then startCommand with flags 0 and start id 1, delivering the intent as the
            // system would.
            Robolectric.buildService(DownLoadApkService.class, intent).create().startCommand(0, 1);
            File saved = new File(GlobalValue.filesDir, "new.apk");
            Intent opened = null;
            // Polls up to 100 times at 50 ms intervals, idling the main looper each time so the
            // download's main-thread work runs, until an activity start appears.
            for (int i = 0; i < 100 && opened == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The saved file must equal, byte for byte, what the server sent.
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            // The started activity must be a VIEW intent with the APK MIME type, the intent that
            // opens the package installer.
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("application/vnd.android.package-archive", opened.getType());
        } finally {
            // The server is stopped even when an assertion fails, so its port is released.
            server.stop(0);
        }
    }
}
