/*
 * Exercises SslVpnUtils against a local TLS gateway, started once for the class, that hosts the
 * H3, SF and TP back ends with one shared account. Before each test, a receiver records the login
 * and logout broadcasts, a host activity is set up and the AppConfig fields the tests rely on are
 * reset. Each login test configures a type and is refused with a wrong password. It then logs in,
 * grants the VPN permission where that type asks for it, waits for login success, and logs out
 * with the activity in the background. The last test fills in the settings dialog and checks what
 * SpUtils stored.
 */
package com.sellario.VPNLib.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravaria.sslvpn.SslVpnOperate;
import com.dravaria.sslvpn.SslVpnService;
import com.sellario.VPNLib.R;
import com.sellario.VPNLib.core.AppConfig;
import com.sellario.VPNLib.core.VPNContext;
import com.sellario.VPNLib.core.utils.SpUtils;
import com.sellario.VPNLib.receiver.AppBroadcastAction;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import stub.gateway.H3SslVpnGateway;
import stub.gateway.SfGateway;
import stub.gateway.TpGateway;
import stub.gateway.VpnGateway;

/**
 * SslVpnUtils as the README's example drives it (VPNContext.init, initVpnSDK, loginVpn, the VPN
 * permission result through onActivityResult, logoutVpn when the app is in the background, the
 * settings dialog), for each VPN type against the stand-in gateway; the status comes back as the
 * ACTION_VPN_* broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SslVpnUtilsTest {

    /**
     * These are static because the gateway and its back ends live across all tests of the class.
     * Their counters keep running between tests, so some tests compare against a value read before
     * acting.
     */
    private static VpnGateway gateway;
    private static H3SslVpnGateway h3;
    private static SfGateway sf;
    private static TpGateway tp;
    /**
     * Holds the JVM's HTTPS socket factory from before the swap so that stopGateway can put it
     * back.
     */
    private static SSLSocketFactory defaultFactory;

    /**
     * Actions are only ever added, never cleared within a test. Because of this, an await for an
     * action already received returns at once.
     */
    private final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    private ActivityController<Activity> controller;

    @BeforeClass
    public static void startGateway() throws Exception {
        // The certificates are kept under target/gateway-certs. The listening port is not fixed
        // here; configure reads it back through gateway.port().
        gateway = new VpnGateway(new File("target/gateway-certs"));
        gateway.addAccount("vpnuser", "vpnpass");
        gateway.start(0);
        h3 = new H3SslVpnGateway(0);
        sf = new SfGateway();
        tp = new TpGateway();
        gateway.add(h3);
        gateway.add(sf);
        gateway.add(tp);
        // These properties point JSSE's default trust store at the gateway's PKCS12 store. They
        // only reach contexts created afterwards, which is why a factory is also built below.
        System.setProperty("javax.net.ssl.trustStore", gateway.trustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", VpnGateway.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the JVM's default TLS context was made before these settings (TlsFirstListener): the
        // host trusts the gateway's certificate for the SDKs that use the default context
        KeyStore trust = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(gateway.trustStore());
        trust.load(in, VpnGateway.STORE_PASSWORD.toCharArray());
        in.close();
        // The SunJSSE provider is named explicitly, so the trust managers and context come from
        // the JDK's own JSSE implementation.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, tmf.getTrustManagers(), null);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here until stopGateway, every HttpsURLConnection in the JVM that uses the default
        // factory trusts the certificates in the gateway's store.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @AfterClass
    public static void stopGateway() {
        // The old factory is restored before the gateway stops, so later classes in the same JVM
        // are not left with it.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        gateway.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VPNContext.init(app);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { AppBroadcastAction.ACTION_VPN_LOGIN_SUCCESS, AppBroadcastAction.ACTION_VPN_LOGIN_FAIL,
                AppBroadcastAction.ACTION_VPN_LOGOUT_SUCCESS }) {
            filter.addAction(action);
        }
        // Only the three actions in the filter are recorded, with a receiver on the application
        // context that is not exported.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The controller runs create, start and resume, so loginVpn gets a live activity;
        // logoutInBackground later pauses and stops this same one.
        controller = Robolectric.buildActivity(Activity.class).setup();
        // AppConfig is static state shared by all tests, so it is reset here; SSLLOGIN starts
        // false so that one test's success does not carry into the next.
        AppConfig.SSLLOGIN = false;
        AppConfig.useVPN = true;
        AppConfig.vpnLoginType = 2;
        // A non-null prepare result means VPN consent is still needed, so the SDK must start that
        // intent for result; grantVpnPermission looks for its action.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
    }

    private void configure(int type, String ip, String user, String password) {
        AppConfig.vpnType = type;
        AppConfig.SSLIP = ip;
        // The port always comes from the gateway. For H3 the IP string also carries the port,
        // while SF and TP pass the bare host.
        AppConfig.SSLPort = String.valueOf(gateway.port());
        AppConfig.SSLUsername = user;
        AppConfig.SSLPassword = password;
    }

    private void login() {
        SslVpnUtils.getInstance().initVpnSDK();
        // initVpnSDK runs before every login, including the retry after a refused password.
        SslVpnUtils.getInstance().loginVpn(controller.get(), true);
    }

    private void await(String action) throws InterruptedException {
        // Polls up to 300 times at 50 ms, about 15 s, idling the main looper so queued broadcasts
        // are delivered. The failure message lists the actions seen and the latest toast, to show
        // why a login failed.
        for (int i = 0; i < 300 && !actions.contains(action); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("expected " + action + ", got " + actions + " " + ShadowToast.getTextOfLatestToast(), actions.contains(action));
    }

    /**
     * The host asks the user for the VPN permission (the SDK's startActivityForResult); the
     * granted result goes back through SslVpnUtils.onActivityResult as the example forwards it.
     */
    private int grantVpnPermission() throws InterruptedException {
        ShadowActivity.IntentForResult permission = null;
        for (int i = 0; i < 300 && permission == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            permission = shadowOf(controller.get()).getNextStartedActivityForResult();
            Thread.sleep(50);
        }
        // The action check confirms that the activity the SDK started for result is the VPN
        // consent request from prepare.
        assertEquals("android.net.vpn.PREPARE", permission.intent.getAction());
        // The granted result is passed back with the SDK's own request code and no data intent, as
        // a host activity would forward it.
        SslVpnUtils.getInstance().onActivityResult(permission.requestCode, Activity.RESULT_OK, null);
        return permission.requestCode;
    }

    /** The app goes to the background, where the example logs out. */
    private void logoutInBackground() {
        // The activity is paused and stopped first, so logoutVpn runs with the app in the
        // background.
        controller.pause().stop();
        SslVpnUtils.getInstance().logoutVpn();
    }

    /** A wrong password is refused, then the good account logs in. */
    private void wrongThenGood(int type, String ip) throws InterruptedException {
        configure(type, ip, "vpnuser", "wrong");
        login();
        await(AppBroadcastAction.ACTION_VPN_LOGIN_FAIL);
        // A refused login must leave the logged-in flag false.
        assertFalse(AppConfig.SSLLOGIN);
        configure(type, ip, "vpnuser", "vpnpass");
        login();
    }

    @Test
    public void h3LogsInThroughThePermissionAndTunnelThenOut() throws Exception {
        configure(SslVpnUtils.VPN_TYPE_H3, "127.0.0.1:" + gateway.port(), "vpnuser", "wrong");
        login();
        await(AppBroadcastAction.ACTION_VPN_LOGIN_FAIL);
        configure(SslVpnUtils.VPN_TYPE_H3, "127.0.0.1:" + gateway.port(), "vpnuser", "vpnpass");
        Activity activity = controller.get();
        login();
        // The request code the SDK used is expected to be 8300.
        assertEquals(8300, grantVpnPermission());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SslVpnService.class.getName(), service.getComponent().getClassName());
        // The tunnel count is read before the service starts, then polled for up to 200 x 50 ms
        // (10 s). Exactly one new tunnel is expected.
        int tunnels = h3.tunnelCount();
        // The service is built and started directly, with flags 0 and start id 1, because the
        // shadow only records the start request made by the SDK.
        SslVpnService tunnel = Robolectric.buildService(SslVpnService.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && h3.tunnelCount() == tunnels; i++) {
            Thread.sleep(50);
        }
        assertEquals(tunnels + 1, h3.tunnelCount());
        // past the handshake the service builds the VPN interface, which is the host's and not
        // there under Robolectric: the test sends the service's own "tunnel up" event for it
        Field events = SslVpnService.class.getDeclaredField("eventHandler");
        events.setAccessible(true);
        ((Handler) events.get(tunnel)).sendEmptyMessage(0);
        await(AppBroadcastAction.ACTION_VPN_LOGIN_SUCCESS);
        assertTrue(AppConfig.SSLLOGIN);

        // ActivityManager is made to report SslVpnService as running before the logout runs.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(activity, SslVpnService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        logoutInBackground();
        await(AppBroadcastAction.ACTION_VPN_LOGOUT_SUCCESS);
        // After logout the SDK's current operate object must no longer report itself online.
        assertFalse(SslVpnOperate.getCurrentOperate().isOnline());
    }

    @Test
    public void sfLogsInWithEmmAuthorizationThenOut() throws Exception {
        // The EMM check count is read first; across the refused and the good login together,
        // exactly one more check is expected.
        int checks = sf.emmChecks();
        wrongThenGood(SslVpnUtils.VPN_TYPE_SF, "127.0.0.1");
        await(AppBroadcastAction.ACTION_VPN_LOGIN_SUCCESS);
        assertEquals(checks + 1, sf.emmChecks());
        // Session counts are checked as absolute values: one while logged in and none after
        // logout.
        assertEquals(1, sf.sessionCount());
        logoutInBackground();
        await(AppBroadcastAction.ACTION_VPN_LOGOUT_SUCCESS);
        assertEquals(0, sf.sessionCount());
    }

    @Test
    public void tpLogsInAndStartsTheServiceThenOut() throws Exception {
        wrongThenGood(SslVpnUtils.VPN_TYPE_TP, "127.0.0.1");
        // Unlike SF, TP asks for the VPN permission after login, and success comes only once it is
        // granted.
        grantVpnPermission();
        await(AppBroadcastAction.ACTION_VPN_LOGIN_SUCCESS);
        assertEquals(1, tp.tunnelCount());
        logoutInBackground();
        await(AppBroadcastAction.ACTION_VPN_LOGOUT_SUCCESS);
        assertEquals(0, tp.sessionCount());
    }

    @Test
    public void settingsDialogSavesTheAccountAndRefusesAnEmptyOne() {
        AppConfig.useVPN = false;
        enterSettings("10.1.2.3", "9443", "alice", "secret");
        assertEquals("10.1.2.3", SpUtils.getString("SSLIP", null));
        assertEquals("9443", SpUtils.getString("SSLPort", null));
        assertEquals("alice", SpUtils.getString("SSLUsername", null));
        assertEquals("secret", SpUtils.getString("SSLPassword", null));

        // Empty port and user name must be refused with the toast. The earlier IP and user name
        // stay stored, so nothing from the refused entry was saved.
        enterSettings("10.1.2.4", "", "", "secret");
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
        assertEquals("10.1.2.3", SpUtils.getString("SSLIP", null));
        assertEquals("alice", SpUtils.getString("SSLUsername", null));
    }

    private void enterSettings(String ip, String port, String user, String password) {
        // A color resource id is passed along with the host activity; the dialog is shown through
        // the main looper, hence the idle.
        SslVpnUtils.getInstance().showNetSettingView(controller.get(), android.R.color.black);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is taken to be the MaterialDialog just shown, and its four fields are
        // found by id in its custom view.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View view = dialog.getCustomView();
        ((EditText) view.findViewById(R.id.sslip)).setText(ip);
        ((EditText) view.findViewById(R.id.sslport)).setText(port);
        ((EditText) view.findViewById(R.id.username)).setText(user);
        ((EditText) view.findViewById(R.id.password)).setText(password);
        // The positive button runs the dialog's check and save. The idle afterwards lets any
        // posted work, such as the toast, complete before the assertions.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
