/*
 * Base for tests of WebViewActivity pages. startHost starts a local HttpServer first, because its
 * URL is then given to NetWorkHelper and to GlobalValue's base URLs; it also sets the user and
 * directory values in GlobalValue. A test registers replies with answer and opens the window with
 * open, which injects the HTML and fires the page-load callbacks through the system WebView's
 * shadow. The test then drives the page's script with call and reads the results with replies or
 * lastReply. Requests that run off the main thread are awaited with waitFor, which keeps the main
 * looper running while it polls.
 */
package com.sellario.lib_base.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sellario.CommonUtils.Utils;
import com.sellario.NetWorkLib.common.NetWorkHelper;
import com.sellario.lib_base.GlobalValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.QbSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Opens a WebViewActivity on a page that runs (PageWebView), and serves the API and files on
 * 127.0.0.1: each path answers what the test put in {@link #answers} and keeps the request body
 * in {@link #received}.
 */
public abstract class WebHostTestBase {
    protected Application app;
    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;
    protected WebView systemWebView;
    protected PageWebView page;
    protected HttpServer server;
    protected String serverUrl;
    /**
     * Reply bodies by request path; the server thread reads them, so the map is a concurrent one.
     */
    protected final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /**
     * Per path, the last request's Authorization header, a newline, then the body; a repeated
     * request to the same path replaces the earlier entry.
     */
    protected final Map<String, String> received = new ConcurrentHashMap<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Granted up front so that checks for these four permissions succeed without a prompt.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.CALL_PHONE");
        // Port 0 lets the system pick a free port; the actual port is read back a few lines below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // As MyApplication does at start; the page windows use the system WebView, as X5 does when
        // its core is not there, without the core's download and log reports.
        NetWorkHelper.INSTANCE().init(app, serverUrl + "/", 0);
        QbSdk.forceSysWebView();
        // Storage is reported as mounted before GlobalValue sets up its directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GlobalValue.init(app);
        GlobalValue.mobile = "13800000000";
        GlobalValue.initUserDirs();
        // The camera and sound directories are created up front so they exist before any page
        // handler is called.
        new File(GlobalValue.cameraDir).mkdirs();
        new File(GlobalValue.soundDir).mkdirs();
        GlobalValue.baseUrl = serverUrl;
        GlobalValue.baseH5Url = serverUrl;
        GlobalValue.token = "tk-1";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[8192];
        // Reads until read returns no more bytes; both -1 and 0 end the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        // ISO-8859-1 maps every byte to one char, so binary uploads keep their bytes; a missing
        // header shows up as "null".
        received.put(path, exchange.getRequestHeaders().getFirst("Authorization") + "\n"
                + new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
        byte[] answer = answers.get(path);
        if (answer == null) {
            // -1 means no response body, so unanswered paths get an empty 404.
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    protected void answer(String path, String body) {
        // Stored as UTF-8 so that non-ASCII text in answers keeps its bytes.
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the page window for url and lets the page finish loading with html. */
    protected void open(String url, String html) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("title", "窗口");
        // setup runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        systemWebView = find(activity.getWindow().getDecorView(), WebView.class);
        // The WebView's shadow is a PageWebView, which runs scripts and gives access to the
        // WebViewClient.
        page = PageWebView.of(systemWebView);
        // Single quotes are escaped because the HTML goes inside a single-quoted script string;
        // e.g. it's becomes it\'s.
        page.eval("document.documentElement.innerHTML = '" + html.replace("'", "\\'") + "'");
        // The shadow does not load pages itself, so the client's start and finish callbacks are
        // called by hand with the last URL the activity loaded, and then the work they posted is
        // run.
        page.getWebViewClient().onPageStarted(systemWebView, page.getLastLoadedUrl(), null);
        page.getWebViewClient().onPageFinished(systemWebView, page.getLastLoadedUrl());
        idle();
    }

    /** The page's script calls handler with data (a JavaScript expression). */
    protected void call(String handler, String data) {
        // handler is quoted as a string but data is pasted in raw, so a string argument must bring
        // its own quotes: call("h", "'x'") runs call('h', 'x').
        page.eval("call('" + handler + "', " + data + ")");
        idle();
    }

    /** The replies that reached the page's callbacks so far, "|" between them. */
    protected String replies() {
        // The join happens in the script, so an empty list gives an empty string.
        return page.eval("replies.join('|')");
    }

    protected String lastReply() {
        // Null when no reply has arrived; otherwise the last reply, converted to text by the
        // script.
        return page.eval("replies.length == 0 ? null : String(replies[replies.length - 1])");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for work on other threads (network) while the main looper runs. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 tries of 50 ms make up the 10 s limit; the loop stops early once done returns true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // One more idle, so that main-thread work posted just as done turned true also runs.
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null if there is none.
     */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
