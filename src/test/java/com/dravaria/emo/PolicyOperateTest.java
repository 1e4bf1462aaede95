/*
 * Robolectric tests of the policy login against a local stub EmoServer. setUp starts the server on
 * free ports with the SDK's checksum key and keys, and records every check result in results as a
 * {result, action} pair. loginAndWait points the shared PolicyOperate at the server's UDP port and
 * waits for the first pair. The tests cover a fetched policy that passes and is stored, a
 * signing-certificate mismatch, and a server that does not answer.
 */
package com.dravaria.emo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravaria.IESSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.gateway.EmoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PolicyOperateTest {
    private EmoServer server;
    private Application app;
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh list, while the
     * listener is registered again on the shared PolicyOperate in every setUp.
     */
    private final List<int[]> results = new ArrayList<int[]>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IESSDK.init(app, app.getFilesDir() + "/ieslog", IESSDK.LOG_LEVEL_INFO, false);
        server = new EmoServer(EmoConstants.checksumKey, EmoConstants.keys);
        server.start(0, 0);
        PolicyOperate.getCurrentOperate().setPolicyCheckResultListener(new PolicyCheckResult() {
            public void emoCallback(int e, int action) {
                results.add(new int[] { e, action });
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private int[] loginAndWait(int port) throws Exception {
        PolicyOperate.getCurrentOperate().setEmoServerInfo("127.0.0.1", port, "alice");
        PolicyOperate.getCurrentOperate().login(app);
        // Polls up to 80 times at 100 ms, about 8 seconds, and idles the main looper each time so
        // results posted there get delivered. If none arrives, get(0) throws and the test fails.
        for (int i = 0; i < 80 && results.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void fetchedPolicyIsSavedAndItsRootCheckPasses() throws Exception {
        server.setPolicy("alice", "<Policy><AntiCrackCheck>0</AntiCrackCheck><AntiRootCheck>1</AntiRootCheck></Policy>");

        assertArrayEquals(new int[] { PolicyCheckResult.EMO_CHECK_RESULT_SUCCESS, PolicyCheckResult.CHECK_ACTION_NONE },
                loginAndWait(server.udpPort()));
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), PolicyClient.POLICY_FILE).toPath()), "UTF-8");
        // The saved file is not searched directly: it first passes through getDecrptContentByKey,
        // and the result must contain the root-check element of the policy that was served.
        assertTrue(PolicyOperate.getDecrptContentByKey(saved).contains("<AntiRootCheck>1</AntiRootCheck>"));
    }

    @Test
    public void policyDemandingAnotherSigningCertificateFailsTheAntiCrackCheck() throws Exception {
        server.setPolicy("alice", "<Policy><AntiCrackCheck>1</AntiCrackCheck><CertKey>0123abcd</CertKey></Policy>");

        assertArrayEquals(new int[] { PolicyCheckResult.EMO_CHECK_ANTICRACK_FAILED, PolicyCheckResult.CHECK_ACTION_OFFLINE },
                loginAndWait(server.udpPort()));
    }

    @Test
    public void noAnswerFromTheServerFailsTheCheckAndGoesOffline() throws Exception {
        // The port is read before stopping, so the login goes to an address where nothing replies.
        int port = server.udpPort();
        server.stop();

        assertArrayEquals(new int[] { PolicyCheckResult.EMO_CHECK_NORESPONCE_FAILED, PolicyCheckResult.CHECK_ACTION_OFFLINE },
                loginAndWait(port));
    }
}
