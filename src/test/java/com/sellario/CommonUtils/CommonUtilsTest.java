/*
 * Exercises the shared utility classes under Robolectric: JSON conversion of beans and maps, URL
 * matching, the key-value store, network and SIM state read from shadowed system services, and the
 * background executor. Each test calls a static utility directly and asserts what it returns. The
 * state the tests share is the application handed to Utils.init before each test and the shadowed
 * system services, which a test sets before reading them back through the utility.
 */
package com.sellario.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sellario.CommonUtils.network.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonUtilsTest {

    /** Shaped like the app's request params: the JSON keys are the field names. */
    static class SmsParam {
        /**
         * The assertion expects keys in declaration order, Telphone then Type, with the string
         * quoted and the number unquoted.
         */
        String Telphone = "13800000000";
        int Type = 2;
    }

    @Before
    public void setUp() {
        // The utility calls below pass no Context, so the Robolectric application is registered
        // before every test.
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void paramBeanAndMapBecomeJsonByName() {
        assertEquals("{\"Telphone\":\"13800000000\",\"Type\":2}", JsonUtils.toJson(new SmsParam()));
        // LinkedHashMap keeps insertion order, so the expected JSON string can be compared
        // literally.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("UserInfo", "u");
        map.put("result", 0);
        assertEquals("{\"UserInfo\":\"u\",\"result\":0}", JsonUtils.toJson(map));
    }

    @Test
    public void isUrlTellsWebAddressesFromOtherText() {
        // An absolute address with scheme, IP, port, path and query matches, while a bare path and
        // free text with spaces do not.
        assertTrue(RegexUtils.isURL("https://127.0.0.1:16000/home/views/index.html?a=1"));
        assertFalse(RegexUtils.isURL("/home/views/index.html"));
        assertFalse(RegexUtils.isURL("scan result with spaces"));
    }

    @Test
    public void kvStoreKeepsStringsAndFallsBackToDefault() {
        // Before any put the default comes back, and storing null afterwards makes the getter fall
        // back to the default again.
        assertEquals("def", KVUtils.getString("LoglastUpload", "def"));
        KVUtils.putString("LoglastUpload", "1700000000000");
        assertEquals("1700000000000", KVUtils.getString("LoglastUpload", "def"));
        KVUtils.putString("LoglastUpload", null);
        assertEquals("def", KVUtils.getString("LoglastUpload", "def"));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network of LTE subtype is reported as connected and as 4G, and
        // clearing the active network makes both checks report no network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isConnected());
        assertEquals(NetworkUtils.NetworkType.NETWORK_4G, NetworkUtils.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected());
        assertEquals("NETWORK_NO", NetworkUtils.getNetworkType().name());
    }

    @Test
    public void simOperatorIsNamedByMccMnc() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The MCC+MNC code 46001 maps to a fixed operator name, while an unlisted code such as
        // 310260 comes back unchanged.
        shadowOf(tm).setSimOperator("46001");
        assertEquals("中国联通", PhoneUtils.getSimOperatorByMnc());
        shadowOf(tm).setSimOperator("310260");
        assertEquals("310260", PhoneUtils.getSimOperatorByMnc());
    }

    @Test
    public void executeRunsOffTheCallingThread() throws Exception {
        final Thread caller = Thread.currentThread();
        // The one-element array lets the anonymous Runnable record its thread, and the latch makes
        // that write visible and bounds the wait to five seconds.
        final Thread[] ran = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManagerUtils.execute(new Runnable() {
            @Override
            public void run() {
                ran[0] = Thread.currentThread();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotEquals(caller, ran[0]);
    }
}
