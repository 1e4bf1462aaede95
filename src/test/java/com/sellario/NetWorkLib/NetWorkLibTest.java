/*
 * Runs HttpClient, UploadTask and DownloadTask against a JDK HttpServer bound to a free loopback
 * port. handle records each request's method, URI, content type and body in volatile fields, then
 * answers according to the path. It returns a 404, a body streamed with no length, a range-aware
 * file made of the blob bytes, or an echo of the request body. Result and Download turn the
 * callbacks into values a test can wait for, either by blocking on a latch or by polling while
 * idling the main looper. The tests cover GET and POST, HTTP errors, multipart upload, and
 * downloads that resume, truncate, take the file name from the URL, or fail to connect.
 */
package com.sellario.NetWorkLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellario.NetWorkLib.common.NetWorkHelper;
import com.sellario.NetWorkLib.download.DownloadCallback;
import com.sellario.NetWorkLib.download.DownloadTask;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.http.HttpClient;
import com.sellario.NetWorkLib.http.OnRespondCallback;
import com.sellario.NetWorkLib.upload.UploadCallback;
import com.sellario.NetWorkLib.upload.UploadTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetWorkLibTest {
    private HttpServer server;
    private String base;
    /** Last request seen by the server: method, uri, content type, body. */
    private volatile String method, uri, contentType, body, lastRange;
    /**
     * 200 000 bytes served by /file.bin and /chunked.bin and compared with what the download
     * saved.
     */
    private final byte[] blob = new byte[200_000];

    @Before
    public void setUp() throws IOException {
        // Fills the blob with bytes that vary along its length, so a write at the wrong offset
        // changes the saved file.
        for (int i = 0; i < blob.length; i++) blob[i] = (byte) (i * 31 + 7);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        NetWorkHelper.INSTANCE().init(RuntimeEnvironment.getApplication(), base, 0);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges, which frees the port
        // between tests.
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        uri = ex.getRequestURI().toString();
        contentType = ex.getRequestHeaders().getFirst("Content-Type");
        // The body is read in full for every path, so the echo and the upload checks see exactly
        // what was sent.
        body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/missing")) {
            reply(ex, 404, "no".getBytes());
        } else if (path.equals("/chunked.bin")) {
            // A response length of 0 makes HttpServer use chunked encoding, so the client gets no
            // Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(blob);
            }
        } else if (path.equals("/file.bin")) {
            String range = lastRange = ex.getRequestHeaders().getFirst("Range");
            // A header such as bytes=149999- becomes 149999, and the blob is served from there
            // with 206; with no Range header, the whole blob goes back with 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            reply(ex, range == null ? 200 : 206, Arrays.copyOfRange(blob, from, blob.length));
        } else {
            // Any other path echoes the request body after "echo:", so a request with no body gets
            // just "echo:".
            reply(ex, 200, ("echo:" + body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        // A known length sends Content-Length, and closing the stream ends the exchange.
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8 KB at a time until read returns -1.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Collects one HttpClient result. */
    private static class Result implements OnRespondCallback {
        /**
         * Whichever callback arrives counts the latch down, and only one of respond and error is
         * expected to be set.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String respond;
        ExceptionHandler.ResponeThrowable error;

        @Override
        public void onSuccess(String respond) {
            this.respond = respond;
            done.countDown();
        }

        @Override
        public void onFailed(ExceptionHandler.ResponeThrowable e) {
            error = e;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if neither callback comes within 20 seconds.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void getSendsQueryAndDeliversBody() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("DEVICE_TYPE", 1);
        Result r = new Result();
        // GET parameters are expected as a query string, and the bare "echo:" shows that the
        // request body is empty.
        HttpClient.create().setUrl(base + "/api/apkupdate/apkupdate").executeGet(params, r);
        r.await();
        assertNull(r.error);
        assertEquals("GET", method);
        assertEquals("/api/apkupdate/apkupdate?DEVICE_TYPE=1", uri);
        assertEquals("echo:", r.respond);
    }

    @Test
    public void postJsonWithHeadersDeliversBody() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "tok");
        // The server must see a JSON content type, and the echo shows the body went through
        // verbatim.
        headers.put("Content-Type", "application/json; charset=utf-8");
        Result r = new Result();
        HttpClient.create().setUrl(base + "/api/login/login").setHeaders(headers)
                .executePostJson("{\"UserName\":\"a\"}", r);
        r.await();
        assertEquals("POST", method);
        assertTrue(contentType, contentType.startsWith("application/json"));
        assertEquals("echo:{\"UserName\":\"a\"}", r.respond);
    }

    @Test
    public void httpErrorReachesOnFailedWithMessage() throws Exception {
        Result r = new Result();
        HttpClient.create().setUrl(base + "/missing").executePostJson("{}", r);
        r.await();
        assertNull(r.respond);
        // A 404 is reported as HTTP_ERROR with the status code in its message, and onSuccess never
        // runs.
        assertEquals(ExceptionHandler.ERROR.HTTP_ERROR, r.error.code);
        assertTrue(r.error.message, r.error.message.contains("[code = 404]"));
    }

    @Test
    public void uploadSendsMultipartWithFieldAndProgress() throws Exception {
        File dir = Files.createTempDirectory("up").toFile();
        File a = new File(dir, "a.jpg");
        File b = new File(dir, "b.jpg");
        Files.write(a.toPath(), "AAAA-first".getBytes());
        Files.write(b.toPath(), "BBBB-second".getBytes());
        Map<String, String> params = new HashMap<>();
        // duration travels as a plain form field next to the two files.
        params.put("duration", "1500");
        // the WebView passes its auth headers, Content-Type application/json among them
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "tok");
        headers.put("Content-Type", "application/json; charset=utf-8");
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        final String[] result = new String[2];
        // Although the headers carry a JSON content type, the request must go out as multipart
        // with a boundary. Each file is a part named file with its own filename. The duration part
        // has a Content-Length of 4, one for each character of 1500.
        String taskId = UploadTask.create().setUrl(base + "/upload").setFiles(Arrays.asList(a, b))
                .setParams(params).setHeaders(headers).setUploadCallback(new UploadCallback() {
                    @Override
                    public void onSuccess(String id, String response) {
                        result[0] = id;
                        result[1] = response;
                        done.countDown();
                    }

                    @Override
                    public void onFailed(String id, ExceptionHandler.ResponeThrowable e) {
                        result[1] = "failed " + e;
                        done.countDown();
                    }

                    @Override
                    public void onProgress(String id, int p) {
                        progress.add(p);
                    }
                }).start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(taskId, result[0]);
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"file\"; filename=\"a.jpg\""));
        assertTrue(body.contains("name=\"file\"; filename=\"b.jpg\""));
        assertTrue(body.contains("AAAA-first") && body.contains("BBBB-second"));
        assertTrue(body.contains("name=\"duration\"\r\nContent-Length: 4\r\n\r\n1500"));
        // The server echoes the multipart body, so the success response is compared with the body
        // it recorded, and the progress values end at 100.
        assertEquals("echo:" + body, result[1]);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    /** Collects one download's callbacks (they arrive on the main looper). */
    private static class Download implements DownloadCallback {
        String savePath;
        ExceptionHandler.ResponeThrowable error;
        /**
         * The total length reported through onContentLength.
         */
        long length;
        final List<Integer> progress = new ArrayList<>();

        @Override
        public void onSuccess(String id, String path) {
            savePath = path;
        }

        @Override
        public void onFailed(String id, ExceptionHandler.ResponeThrowable e) {
            error = e;
        }

        @Override
        public void onContentLength(String id, long contentLength) {
            length = contentLength;
        }

        @Override
        public void onProgress(String id, int p) {
            progress.add(p);
        }

        Download await() throws InterruptedException {
            // Polls for up to 200 × 50 ms = 10 s and idles the main looper each time so posted
            // callbacks run. The final 100 ms wait and idle lets progress posted just before the
            // end arrive too.
            for (int i = 0; i < 200 && savePath == null && error == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            return this;
        }
    }

    @Test
    public void downloadReportsProgressAndSavesFile() throws Exception {
        // The sub folder does not exist, so the task must create it before saving.
        File target = new File(Files.createTempDirectory("dl").toFile(), "sub/file.bin");
        Download d = new Download();
        DownloadTask.create().setUrl(base + "/file.bin").setSavePath(target.getPath()).setCallback(d).start();
        d.await();
        assertNull(d.error);
        assertEquals(target.getPath(), d.savePath);
        // The reported length is the full 200 000 bytes, and the last progress value is 100.
        assertEquals(blob.length, d.length);
        assertEquals(Integer.valueOf(100), d.progress.get(d.progress.size() - 1));
        assertArrayEquals(blob, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadResumesFromPartialFile() throws Exception {
        File target = new File(Files.createTempDirectory("dl").toFile(), "file.bin");
        try (FileOutputStream out = new FileOutputStream(target)) {
            // A partial file of 150 000 bytes is already on disk before the task starts.
            out.write(blob, 0, 150_000);
        }
        Download d = new Download();
        DownloadTask.create().setUrl(base + "/file.bin").setSavePath(target.getPath()).setCallback(d).start();
        d.await();
        assertNotNull(d.savePath);
        // The task asks for the range from 149999, and the server sends blob from that offset. The
        // saved file must still equal blob byte for byte, so that tail is written from offset
        // 149999. The length reported is still the full 200 000, and the first progress is at
        // least 150 000 / 200 000 = 75%.
        assertEquals("bytes=149999-", lastRange);
        assertEquals(blob.length, d.length);
        assertTrue(d.progress.get(0) >= 75);
        assertArrayEquals(blob, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadIntoAFolderCutsAnOlderLongerFile() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // An older 250 000-byte file with the same name already sits in the target folder.
        Files.write(new File(dir, "file.bin").toPath(), new byte[250_000]);
        Download d = new Download();
        // Given a folder, the task saves under the URL's last segment, file.bin. The result must
        // be exactly the 200 000 blob bytes, so the extra 50 000 old bytes are cut off.
        DownloadTask.create().setUrl(base + "/file.bin").setSavePath(dir.getPath()).setCallback(d).start();
        d.await();
        assertEquals(dir.getPath() + "/file.bin", d.savePath);
        assertArrayEquals(blob, Files.readAllBytes(new File(d.savePath).toPath()));
    }

    @Test
    public void aTaskCreatedBeforeAnotherKeepsItsOwnSettings() throws Exception {
        File target = new File(Files.createTempDirectory("dl").toFile(), "file.bin");
        Download d = new Download();
        DownloadTask first = DownloadTask.create();
        // A second create() must not change the task returned earlier, which is configured only
        // after it.
        DownloadTask.create();
        first.setUrl(base + "/file.bin").setSavePath(target.getPath()).setCallback(d).start();
        d.await();
        assertEquals(target.getPath(), d.savePath);
        assertArrayEquals(blob, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aDownloadOfUnknownLengthIntoANewFolderSucceeds() throws Exception {
        File dir = new File(Files.createTempDirectory("dl").toFile(), "new");
        Download d = new Download();
        // chunked.bin comes with no Content-Length, and the folder named new does not exist yet.
        // The file is still named from the URL and holds the whole blob.
        DownloadTask.create().setUrl(base + "/chunked.bin").setSavePath(dir.getPath()).setCallback(d).start();
        d.await();
        assertNull(d.error);
        assertEquals(dir.getPath() + "/chunked.bin", d.savePath);
        assertArrayEquals(blob, Files.readAllBytes(new File(d.savePath).toPath()));
    }

    @Test
    public void downloadConnectFailureReachesOnFailed() throws Exception {
        int port;
        // Binds a free loopback port and closes it at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        File target = new File(Files.createTempDirectory("dl").toFile(), "file.bin");
        Download d = new Download();
        DownloadTask.create().setUrl("http://127.0.0.1:" + port + "/file.bin").setSavePath(target.getPath())
                .setCallback(d).start();
        d.await();
        assertNull(d.savePath);
        // A refused connection is reported as NETWORD_ERROR, and no save path is reported.
        assertEquals(ExceptionHandler.ERROR.NETWORD_ERROR, d.error.code);
    }
}
