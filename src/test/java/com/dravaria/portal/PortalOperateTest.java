package com.dravaria.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.emo.PolicyConfig;
import com.dravaria.portal.listener.PortalAbnormalLogoutListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.gateway.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PortalOperateTest {
    /**
     * One server per test, built in setUp and stopped in tearDown; it holds the accounts, online
     * state and heartbeat counts the tests assert on.
     */
    private PortalServer server;
    /**
     * Taken from PortalOperate.getCurrentOperate rather than constructed, which is why tearDown
     * resets its session and listener after each test.
     */
    private PortalOperate operate;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        IESSDK.init(app, app.getFilesDir() + "/ieslog", IESSDK.LOG_LEVEL_INFO, false);
        server = new PortalServer("hello");
        server.addAccount("alice", "secret");
        server.handshakeDelay = 1000;
        // The actual ports are read back later through transferPort and probePort rather than
        // fixed here.
        server.start(0, 0);
        // the setting that points the SDK's domain request at the stand-in
        app.getSharedPreferences("ies_portal_config", Context.MODE_PRIVATE).edit()
                .putInt("portal_transfer_port", server.transferPort()).commit();
        // getServiceInfo runs only after the preference is committed; getting the default service
        // id back shows the setting took effect.
        operate = PortalOperate.getCurrentOperate();
        assertEquals("default", operate.getServiceInfo("127.0.0.1").getDefaultServiceId());
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the session first ends the heartbeat loop before the server goes away.
        operate.portalSessionController.stopSession();
        operate.setAbnormalLogoutListener(null);
        server.stop();
    }

    @Test
    public void loginWithTheAccountIsOnline() throws Exception {
        // The account is given as user@default, naming the service id setUp found; other tests log
        // in with the bare name.
        operate.portalLogin("127.0.0.1", "alice@default", "secret", null, null, false);

        assertTrue(server.isOnline("alice"));
        // A nonzero user id in PortalConfig marks a live session; logout and a server kick both
        // bring it back to 0.
        assertTrue(PortalConfig.getUserId() != 0);
        assertTrue(operate.checkOnline());
        // the heartbeat goes on after the check
        int heartbeats = server.heartbeats("alice");
        // Polls up to 50 × 100 ms = 5 s for the count to rise past the value read right after
        // checkOnline.
        for (int i = 0; i < 50 && server.heartbeats("alice") == heartbeats; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.heartbeats("alice") > heartbeats);
    }

    @Test
    public void aPortalWithoutServiceTypesStillAnswersTheDomainRequest() throws Exception {
        // With listServices off the server answers without service types; getServiceInfo must
        // still return an object, with an empty id list.
        server.listServices = false;
        assertTrue(operate.getServiceInfo("127.0.0.1").getServiceIdList().isEmpty());
    }

    @Test
    public void aLoginReplyWithoutEmoPortsGivesTheEmoDefaultsAndKeepsTheAgentPort() throws Exception {
        server.emoUdpPort = 0;
        server.emoTcpPort = 0;
        // Both PolicyConfig ports are zeroed first, so the asserted values can only come from this
        // login.
        PolicyConfig.setPort(0);
        PolicyConfig.setFallbackPort(0);
        operate.portalLogin("127.0.0.1", "alice", "secret", null, null, false);
        assertEquals(9059, PolicyConfig.getPort());
        assertEquals(9058, PolicyConfig.getFallbackPort());
        // Reading with a fallback of 0 means an absent ead_agent_port key fails the test rather
        // than passing by default.
        assertEquals(9019, RuntimeEnvironment.getApplication().getSharedPreferences("ies_portal_config",
                Context.MODE_PRIVATE).getInt("ead_agent_port", 0));
    }

    @Test
    public void aLoginReplyCutShortIsAFailedLogin() throws Exception {
        // A bare UDP socket on loopback takes the portal's place; its port goes into portal_port
        // so the login request is sent to it.
        final DatagramSocket portal = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        RuntimeEnvironment.getApplication().getSharedPreferences("ies_portal_config", Context.MODE_PRIVATE).edit()
                .putInt("portal_port", portal.getLocalPort()).commit();
        new Thread() {
            public void run() {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[2048], 2048);
                    portal.receive(request);
                    // Answers the first request, at its sender's address, with a three-byte reply;
                    // the login must fail with code 102.
                    portal.send(new DatagramPacket(new byte[] { 2, 101, 0 }, 3, request.getSocketAddress()));
                } catch (java.io.IOException e) {
                    // the socket closed
                }
            }
        }.start();
        try {
            operate.portalLogin("127.0.0.1", "alice", "secret", null, null, false);
            fail("a login reply cut short passed");
        } catch (IESException e) {
            assertEquals(102, e.getErrorCode());
        } finally {
            // Closing the socket in finally also ends the reply thread if no request came, since
            // receive then throws.
            portal.close();
        }
    }

    @Test
    public void loginWithAWrongPasswordIsRejectedWithTheServersReason() {
        try {
            operate.portalLogin("127.0.0.1", "alice", "wrong", null, null, false);
            fail();
        } catch (IESException e) {
            assertEquals(101, e.getErrorCode());
        }
        // A rejected login must leave the account offline on the server.
        assertFalse(server.isOnline("alice"));
    }

    @Test
    public void heartbeatsRunUntilTheServerEndsTheSession() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        // The listener records each code passed to abnormalLogout; the list is read back on the
        // test thread.
        operate.setAbnormalLogoutListener(new PortalAbnormalLogoutListener() {
            public void abnormalLogout(int errorCode) {
                codes.add(errorCode);
            }
        });
        operate.portalLogin("127.0.0.1", "alice", "secret", null, null, false);
        // Waits for at least two heartbeats so the session is known to be running before the kick.
        for (int i = 0; i < 50 && server.heartbeats("alice") < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.heartbeats("alice") >= 2);

        server.kick("alice");
        for (int i = 0; i < 50 && codes.isEmpty(); i++) {
            Thread.sleep(100);
            // Idling the main looper runs any work queued there, so a listener call delivered on
            // the main thread can arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2011, (int) codes.get(0));
        // The user id is cleared apart from the notice, so it is polled again rather than asserted
        // at once.
        for (int i = 0; i < 50 && PortalConfig.getUserId() != 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, PortalConfig.getUserId());
    }

    @Test
    public void refreshIpIsTheHostTheProbeSettingRedirectsTo() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ies_portal_config", Context.MODE_PRIVATE).edit()
                .putString("transfer_probe_host", "127.0.0.1:" + server.probePort()).commit();
        // The probe setting is host:port of the server's probe endpoint; getRefreshIp must yield
        // its host part, 127.0.0.1.
        assertEquals("127.0.0.1", operate.getRefreshIp());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        operate.portalLogin("127.0.0.1", "alice", "secret", null, null, false);
        // The server may see the logout only later, hence the polling below; the user id, by
        // contrast, is checked once.
        operate.portalLogout();
        for (int i = 0; i < 50 && server.isOnline("alice"); i++) {
            Thread.sleep(100);
        }
        assertFalse(server.isOnline("alice"));
        assertEquals(0, PortalConfig.getUserId());
    }
}
