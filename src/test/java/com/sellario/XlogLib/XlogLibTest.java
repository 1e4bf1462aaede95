package com.sellario.XlogLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sellario.NetWorkLib.common.NetWorkHelper;
import com.sellario.XlogLib.savelog.ZLog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XlogLibTest {
    private File logDir;
    private HttpServer server;
    private String base;
    /** Requests seen by the server: "path|Content-Type|Access-Token|Secrect-Key" and the bodies. */
    private final List<String> heads = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Posts to answer 503; the message of the last error line. */
    private volatile int failures;
    private String second = "second";
    /** Lines written between the old line and the first new one. */
    private String between = "";

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        logDir = Files.createTempDirectory("xlog").toFile();
        XjjLogManagerUtil.initMarsXlog(app, "StraitTicket", logDir.getPath(), "XJJ", false);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            heads.add(ex.getRequestURI().getPath() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                    + ex.getRequestHeaders().getFirst("Access-Token") + "|" + ex.getRequestHeaders().getFirst("Secrect-Key"));
            bodies.add(readAll(ex.getRequestBody()));
            ex.sendResponseHeaders(failures-- > 0 ? 503 : 200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        NetWorkHelper.INSTANCE().init(app, base, 0);
    }

    @After
    public void tearDown() {
        XjjLogManagerUtil.closeXlog();
        server.stop(0);
    }

    private File xlogFile() {
        return new File(logDir, "StraitTicket_" + DateUtils.getCurrentDate("yyyyMMdd") + ".xlog");
    }

    private static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void logLinesLandInXlogAndErrorFile() throws Exception {
        XjjLogManagerUtil.d("LoginView", "login start");
        XjjLogManagerUtil.e("LoginView", "login failed");
        XjjLogManagerUtil.flushXlog();
        String xlog = read(xlogFile());
        assertTrue(xlog, xlog.contains("login start"));
        assertTrue(xlog, xlog.contains("login failed"));
        // a caller header "Class.method(File:line): " is put before each message
        assertTrue(xlog, java.util.regex.Pattern.compile("\\S+\\.\\S+\\(\\S+:-?\\d+\\): login start").matcher(xlog).find());

        File errorFile = new File(ZLog.LOGGER_ERROR_DIR, "errorLog_" + DateUtils.getCurrentDate("yyyyMMdd") + ".txt");
        String line = "";
        for (int i = 0; i < 100 && !line.contains("login failed"); i++) {
            Thread.sleep(50);
            line = read(errorFile);
        }
        String[] fields = line.trim().split(";");
        assertEquals(line, 9, fields.length);
        assertTrue(Long.parseLong(fields[0]) > 0);
        assertEquals("ERROR", fields[2].trim());
        assertEquals("XJJ", fields[3].trim());
        assertEquals("login failed", fields[8].trim());
    }

    @Test
    public void zippedLogUploadReachesServer() throws Exception {
        XjjLogManagerUtil.i("MainActivity", "to be uploaded");
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
        XjjLogManagerUtil.upLoadLogFile("acc1", "app crashes", "tick", base + "/log/upload",
                new XjjLogManagerUtil.UploadLogFileListener() {
                    @Override
                    public void compressLogFileResult(int resultCode) {
                        results.add(resultCode);
                    }

                    @Override
                    public void upLoadResult(int resultCode) {
                        results.add(resultCode);
                        if (resultCode != XjjLogManagerUtil.LOG_FILE_UPLOAD_START) {
                            done.countDown();
                        }
                    }

                    @Override
                    public void upLoadProgress(int progress) {
                    }
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("[3, 6, 5]", results.toString());
        assertEquals(1, bodies.size());
        assertTrue(heads.get(0), heads.get(0).startsWith("/log/upload|multipart/form-data; boundary="));
        assertTrue(heads.get(0), heads.get(0).endsWith("|tick|null"));
        String body = new String(bodies.get(0), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("\"description\":\"app crashes\""));
        assertTrue(body.contains("\"userAccount\":\"acc1\""));
        // the zip part holds today's xlog file with the logged line
        int start = body.indexOf("PK\u0003\u0004");
        assertTrue(start > 0);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bodies.get(0), start, bodies.get(0).length - start));
        ZipEntry entry = zip.getNextEntry();
        assertNotNull(entry);
        assertTrue(entry.getName(), entry.getName().endsWith(xlogFile().getName()));
        assertTrue(new String(readAll(zip), StandardCharsets.UTF_8).contains("to be uploaded"));
    }

    /** Writes error lines newer than lastUpload and runs LogUploadUtils.doWork to its end. */
    private File streamErrorLines(long lastUpload, String cancel) throws Exception {
        File file = new File(logDir, "errorLog_test.txt");
        String rest = ";  2024.01.02 10:00:00;  ERROR;  XJJ;  main;  CMCC;  NETWORK_WIFI;  A.b(A.java:1);  ";
        Files.write(file.toPath(), ((lastUpload - 5) + rest + "old\n" + between + (lastUpload + 1) + rest + "first\n"
                + (lastUpload + 2) + rest + second + "\n").getBytes(StandardCharsets.UTF_8));
        SessionConfig.bigDataUrl = base + "/bigdata/putData";
        LoggerConfig.map.put("LoglastUpload", String.valueOf(lastUpload));
        LoggerConfig.map.put("cancelUpload", cancel);
        LoggerConfig.map.remove("isUploadLog");
        LogUploadUtils.doWork(file.getPath());
        for (int i = 0; i < 200 && !"false".equals(LoggerConfig.map.get("isUploadLog")); i++) {
            Thread.sleep(50);
        }
        assertEquals("false", LoggerConfig.map.get("isUploadLog"));
        return file;
    }

    @Test
    public void newErrorLinesStreamToBigData() throws Exception {
        streamErrorLines(1_700_000_000_000L, "false");
        assertEquals(2, bodies.size());
        assertEquals("/bigdata/putData|application/json; charset=utf-8|null|YOUR_SECRET_KEY", heads.get(0));
        String first = new String(bodies.get(0), StandardCharsets.UTF_8);
        assertTrue(first, first.contains("\"id\":\"1700000000001\""));
        assertTrue(first, first.contains("\"level\":\"ERROR\""));
        assertTrue(first, first.contains("\"message\":\"first\""));
        assertTrue(new String(bodies.get(1), StandardCharsets.UTF_8).contains("\"message\":\"second\""));
        assertEquals("1700000000002", LoggerConfig.map.get("LoglastUpload"));
    }

    @Test
    public void aFailedPostDoesNotStopLaterPassesAndSemicolonsStayInTheMessage() throws Exception {
        failures = 9;
        second = "[stream-2] lock failed; retry";
        streamErrorLines(1_700_000_000_000L, "false");
        failures = 0;
        streamErrorLines(1_700_000_000_000L, "false");
        assertEquals("1700000000002", LoggerConfig.map.get("LoglastUpload"));
        String last = new String(bodies.get(bodies.size() - 1), StandardCharsets.UTF_8);
        assertTrue(last, last.contains("\"message\":\"[stream-2] lock failed; retry\""));
    }

    @Test
    public void aLineThatIsNoLogEntryIsSkipped() throws Exception {
        between = "  at A.b(A.java:1)\n";
        streamErrorLines(1_700_000_000_000L, "false");
        assertEquals(2, bodies.size());
    }

    @Test
    public void cancelledUploadSendsNothing() throws Exception {
        streamErrorLines(1_700_000_000_000L, "true");
        assertEquals(0, bodies.size());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
