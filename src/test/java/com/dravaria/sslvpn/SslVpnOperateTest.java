/*
 * Starts one VpnGateway for the whole class with certificates under target/gateway-certs, two
 * accounts and a second gateway component registered on it, then points the JVM trust store at the
 * gateway's PKCS12 store so the SDK's TLS connections accept it. Before each test the app gets
 * READ_PHONE_STATE, then the licence check and IESSDK.init run, so every test starts with an
 * initialised SDK and the proxy off. Logins go through vpnConnect followed by loginForV7 or
 * loginForSms; the tunnel tests then drive SslVpnService and its reader thread by hand, and the
 * proxy test turns the SDK's HTTP proxy on and sends a request through it.
 */
package com.dravaria.sslvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.ParcelFileDescriptor;

import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.NetworkUtil;
import com.dravaria.net.SingletonSslSocketFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stub.gateway.H3SslVpnGateway;
import stub.gateway.VpnGateway;

/**
 * The H3 SDK's jobs as com.sellario.VPNLib.vpn.SslVpnUtils drives them (init, vpnConnect then
 * loginForV7, isOnline, closeSvpnTunel, prepareBuildSvpnTunnel), against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SslVpnOperateTest {

    /**
     * Shared by all tests; started once in startGateway and stopped in stopGateway.
     */
    private static VpnGateway gateway;
    private static H3SslVpnGateway h3;
    /**
     * host:port of the gateway, passed to every vpnConnect.
     */
    private static String sslip;

    /**
     * Codes reported through the delegate, in arrival order; tunnelClosesAndLogsOut expects 5
     * first and 4 after closing.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private final ISvpnDelegate delegate = new ISvpnDelegate() {
        public void svpnCallback(int code) {
            codes.add(code);
        }
    };

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new VpnGateway(new File("target/gateway-certs"));
        gateway.addAccount("vpnuser", "vpnpass");
        gateway.addAccount("smsuser", "smspass");
        gateway.start(0);
        h3 = new H3SslVpnGateway(0);
        gateway.add(h3);
        h3.requireSms("smsuser");
        // The trust store properties are set before any SDK connection so the gateway's
        // certificate validates; nothing clears them afterwards.
        System.setProperty("javax.net.ssl.trustStore", gateway.trustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", VpnGateway.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        sslip = "127.0.0.1:" + gateway.port();
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Before
    public void initSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so the licence check and init run with it present.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        IESSDK.checkLicenseValid(app);
        // The last argument false leaves the HTTP proxy off; proxyServesARequestThroughItself
        // passes true and restores false afterwards.
        IESSDK.init(app, new File(app.getFilesDir(), "ies").getPath(), 5, false);
    }

    private void login(String user, String password) throws Exception {
        // With a single gateway the node list must be null or hold at most one entry.
        List nodes = SslVpnOperate.getCurrentOperate().vpnConnect(sslip, "");
        assertTrue(nodes == null || nodes.size() <= 1);
        SslVpnOperate.getCurrentOperate().loginForV7(user, password, "", null);
    }

    @Test
    public void initOpensTheLogAndTurnsTheProxyOff() {
        assertTrue(IESSDK.isIesInit());
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ies/ies.log");
        assertTrue(log.length() > 0);
        // With init's proxy flag false, the proxy port reads 0 and no http.proxyHost system
        // property is set.
        assertEquals(0, NetworkUtil.getHttpProxyPort());
        assertEquals(null, System.getProperty("http.proxyHost"));
    }

    @Test
    public void goodAccountLogsInAndIsOnline() throws Exception {
        login("vpnuser", "vpnpass");
        assertTrue(SslVpnOperate.getCurrentOperate().isOnline());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            login("vpnuser", "wrong");
            fail("login with a wrong password passed");
        } catch (IESException e) {
            // A wrong password surfaces as IESException with code 4006, the same code the wrong
            // SMS code gets below.
            assertEquals(4006, e.getErrorCode());
        }
    }

    @Test
    public void smsLoginNeedsTheTextedCode() throws Exception {
        SslVpnOperate operate = SslVpnOperate.getCurrentOperate();
        operate.vpnConnect(sslip, "");
        operate.sendSmsCode("smsuser");
        try {
            // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
            // otherwise 000000.
            operate.loginForSms("smsuser", "smspass", "000000".equals(h3.smsCode("smsuser")) ? "111111" : "000000");
            fail("a wrong SMS code passed");
        } catch (IESException e) {
            assertEquals(4006, e.getErrorCode());
        }
        // The same operate then logs in with the code that was sent; the failed attempt just
        // before must not block it.
        operate.loginForSms("smsuser", "smspass", h3.smsCode("smsuser"));
        assertTrue(operate.isOnline());
    }

    /**
     * The tunnel service handshakes with the gateway; closing it (STOP_SERVER) logs out of the
     * gateway and reports code 4. The host's VPN interface (VpnService.Builder) is not there under
     * Robolectric, so the service gets no further than the handshake.
     */
    @Test
    public void tunnelClosesAndLogsOut() throws Exception {
        login("vpnuser", "vpnpass");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SslVpnOperate operate = SslVpnOperate.getCurrentOperate();
        operate.prepareBuildSvpnTunnel(activity, delegate);
        // the host asks the user for the VPN permission; granted, the result comes back
        assertEquals(8300, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Replays by hand the result the permission dialog would return; the delegate must then
        // report 5 and SslVpnService must have been started.
        operate.onSdkActivityResult(8300, Activity.RESULT_OK, null);
        assertEquals(5, (int) codes.get(0));
        assertEquals(SslVpnService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        int tunnels = h3.tunnelCount();
        // The service is created and started by hand with flags 0 and start id 1, because starting
        // it from the activity only records the intent under Robolectric.
        SslVpnService service = Robolectric.buildService(SslVpnService.class).create().startCommand(0, 1).get();
        // the handshake reaches the gateway; the interface builder past it is the host's
        for (int i = 0; i < 100 && h3.tunnelCount() == tunnels; i++) {
            Thread.sleep(100);
        }
        assertEquals(tunnels + 1, h3.tunnelCount());
        assertTrue(operate.isOnline());

        // The shadow ActivityManager is made to list SslVpnService as running before
        // closeSvpnTunel is called.
        android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
        info.service = new android.content.ComponentName(activity, SslVpnService.class);
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<android.app.ActivityManager.RunningServiceInfo>();
        running.add(info);
        shadowOf((android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setServices(running);
        operate.closeSvpnTunel(activity);
        for (int i = 0; i < 100 && !codes.contains(4); i++) {
            // Idles the main looper each round so close steps queued there run; up to 100 rounds
            // of 100 ms.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("closed reported: " + codes, codes.contains(4));
        assertFalse(operate.isOnline());
        service.onDestroy();
    }

    /** Frames the gateway sends joined in one write, or one frame split over two, reach the device whole. */
    @Test
    public void tunnelFramesReachTheDeviceWhole() throws Exception {
        // A TLS server socket from the gateway's SSLContext plays the far end of the tunnel, on a
        // free port.
        final ServerSocket listener = gateway.sslContext().getServerSocketFactory().createServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    Socket socket = listener.accept();
                    OutputStream out = socket.getOutputStream();
                    // One write carrying more than one frame; its payload bytes abc and de must
                    // reach the device.
                    out.write(new byte[] { 1, 0, 0, 3, 'a', 'b', 'c', 2, 1, 0, 0, 1, 0, 0, 2, 'd', 'e' });
                    out.flush();
                    // The next frame is split over two writes 100 ms apart, with f in the first
                    // and gh in the second.
                    out.write(new byte[] { 1, 0, 0, 3, 'f' });
                    out.flush();
                    Thread.sleep(100);
                    out.write(new byte[] { 'g', 'h' });
                    out.flush();
                    // Keeps the connection open 5 s, longer than the device wait below, so the
                    // reader does not hit end of stream early.
                    Thread.sleep(5000);
                    socket.close();
                } catch (Exception e) {
                    // the test ended
                }
            }
        }.start();
        Application app = RuntimeEnvironment.getApplication();
        File device = new File(app.getFilesDir(), "tun");
        SslVpnService service = Robolectric.buildService(SslVpnService.class).get();
        // A plain file in the app's files dir takes the place of the tun device; the reader writes
        // payloads into it.
        service.tunnelFd = ParcelFileDescriptor.open(device,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        service.tunnelSocket = (SSLSocket) SingletonSslSocketFactory.getInstance()
                .createSocket("127.0.0.1", listener.getLocalPort());
        // The 1 s read timeout bounds each blocking read on the tunnel socket.
        service.tunnelSocket.setSoTimeout(1000);
        // The reader works on the service whose tunnelFd and tunnelSocket were set by hand above.
        RealToVirtualThread reader = new RealToVirtualThread(service, (byte) 0);
        reader.start();
        // Waits up to 5 s for all 8 payload bytes: abc, de and fgh.
        for (int i = 0; i < 50 && device.length() < 8; i++) {
            Thread.sleep(100);
        }
        reader.requestStop();
        reader.join(5000);
        listener.close();
        // ISO-8859-1 maps each byte to one char, so any extra or missing byte in the file breaks
        // the match with abcdefgh.
        assertEquals("abcdefgh", new String(java.nio.file.Files.readAllBytes(device.toPath()), "ISO-8859-1"));
    }

    @Test
    public void proxyServesARequestThroughItself() throws Exception {
        // A local HTTP server answers /hello with "hello " plus the request path, so the expected
        // body is "hello /hello".
        HttpServer upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/hello", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        upstream.start();
        Application app = RuntimeEnvironment.getApplication();
        try {
            IESSDK.init(app, new File(app.getFilesDir(), "ies").getPath(), 5, true);
            // Init with the proxy flag true brings the proxy up off the test thread, so its port
            // is polled until nonzero, up to 100 × 50 ms.
            for (int i = 0; i < 100 && NetworkUtil.getHttpProxyPort() == 0; i++) {
                Thread.sleep(50);
            }
            int proxyPort = NetworkUtil.getHttpProxyPort();
            assertTrue(proxyPort >= 8917);
            Socket socket = new Socket("127.0.0.1", proxyPort);
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            // An absolute-form request URI, as clients send to an HTTP proxy, with Connection:
            // close so the reply ends.
            out.write(("GET http://127.0.0.1:" + upstream.getAddress().getPort()
                    + "/hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuilder response = new StringBuilder();
            byte[] buffer = new byte[1024];
            int n;
            // Reads until the body is complete or the stream ends, since the reply may arrive in
            // several chunks.
            while (!response.toString().endsWith("hello /hello") && (n = in.read(buffer)) != -1) {
                response.append(new String(buffer, 0, n, "ISO-8859-1"));
            }
            socket.close();
            assertTrue(response.toString(), response.toString().startsWith("HTTP/1.1 200"));
            assertTrue(response.toString().endsWith("hello /hello"));
        } finally {
            upstream.stop(0);
            // Re-running init with the proxy flag false in finally leaves later tests with the
            // proxy off even if an assertion failed.
            IESSDK.init(app, new File(app.getFilesDir(), "ies").getPath(), 5, false);
        }
    }
}
