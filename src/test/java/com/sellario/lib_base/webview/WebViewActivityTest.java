/*
 * Exercises the bridge handlers of a page window one group at a time. The groups are device and
 * network info, ticket and logout, title control, address rewriting, back handling, link routing,
 * and the scanner, recorder and image viewer. Each test opens a page through the inherited helpers
 * and calls a handler or plays a system callback. It then checks the parsed reply, the activity's
 * views or the intent it started.
 */
package com.sellario.lib_base.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.sellario.ImageLib.loader.ImageLoader;
import com.sellario.MediaLib.audio.record.AudioRecordButton;
import com.sellario.QRCodeLib.QRCodeScanActivity;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The bridge handlers a page calls in a page window, group by group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {PageWebView.class, NoTbsLogReport.class})
public class WebViewActivityTest extends WebHostTestBase {

    // Parses the latest reply, so it fails when none has arrived yet.
    private JSONObject reply() throws Exception {
        return new JSONObject(lastReply());
    }

    @Test
    public void infoHandlersAnswerThePage() throws Exception {
        // Robolectric's settings store holds the device id the handler is expected to read back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        open("/home/views/info.html", "<title>Info</title>");
        call("getDeviceIdHandler", "null");
        assertEquals("dev-42", reply().getString("deviceId"));
        assertEquals(GlobalValue.sessionId, reply().getString("uuid"));
    }

    @Test
    public void aMobileNetworkOfAnUnlistedKindIsStillAnswered() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets up an LTE mobile connection. The handler is expected to answer it with its fallback
        // network name rather than leave the page without a reply.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        open("/home/views/info.html", "<title>Info</title>");
        call("getNetWorkHandler", "null");
        assertEquals("未知", reply().getString("network"));
    }

    @Test
    public void logoutClearsTheSessionAndClosesThePage() throws Exception {
        answer("/api/login/loginout", "{\"Code\":200,\"Message\":\"ok\"}");
        open("/mine/views/mine_list.html", "<title>我的</title>");
        // Reading the ticket first shows a known token before logout clears it.
        call("getTicketHandler", "null");
        assertEquals("tk-1", reply().getString("ticket"));
        call("logoutHandler", "null");
        waitFor(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        // The logout request carries only the token line, with an empty body.
        assertEquals("tk-1\n", received.get("/api/login/loginout"));
        assertEquals("", GlobalValue.token);
    }

    @Test
    public void thePagesTitleMetaAndTitleHandlerDriveTheTitleBar() throws Exception {
        // The title element sets the bar's text, and the hideNavBar meta set to true hides the
        // bar.
        open("/order/views/order_list.html", "<title>订单</title><meta name=\"hideNavBar\" content=\"true\">");
        TextView title = activity.findViewById(R.id.title_text);
        assertEquals("订单", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.titleBar).getVisibility());
        call("changeTitleHandler", "'我的订单'");
        assertEquals("我的订单", title.getText().toString());
        assertEquals("成功", reply().getString("message"));
    }

    @Test
    public void aPageAddressWithoutAPortIsMovedToTheConfiguredHost() {
        // Uses an address without a port on another host. The activity is built directly rather
        // than through open.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://old-h5.example/home/views/index.html");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String loaded = PageWebView.of(find(activity.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
        // Only the path must survive: the loaded address must begin with serverUrl plus the same
        // path, so a query added after it still passes.
        assertTrue(loaded, loaded.startsWith(serverUrl + "/home/views/index.html"));
    }

    @Test
    public void backGoesToThePagesBackActionBeforeClosingAndThePageIsReleased() {
        open("/order/views/order_list.html", "<title>订单</title>");
        // Registers the page's back action, so the next back press goes to the page instead of
        // closing the activity.
        call("backActionHandler", "null");
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        // One entry in the page's replies array shows the back action ran once.
        assertEquals("1", page.eval("replies.length"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity must remove the web view from the window.
        controller.pause().stop().destroy();
        assertEquals(null, find(activity.getWindow().getDecorView(), android.webkit.WebView.class));
    }

    @Test
    public void aTelLinkOpensTheDialer() {
        open("/mine/views/service_info.html", "<title>客服</title>");
        // A tel: address is not loaded. It is handed on as ACTION_VIEW with the same data.
        page.getWebViewClient().shouldOverrideUrlLoading(systemWebView, "tel:10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void aPageOnAnotherHostGetsNeitherTheSessionNorTheHandlers() {
        open("/home/views/index.html", "<title>首页</title>");
        // A page on the configured host loads with the session token as Authorization.
        page.getWebViewClient().shouldOverrideUrlLoading(systemWebView, serverUrl + "/order/views/order_list.html");
        assertEquals("tk-1", page.getLastAdditionalHttpHeaders().get("Authorization"));
        // On another host the page loads with no extra headers, and handler calls from it get no
        // reply, so replies stays at 0.
        page.getWebViewClient().shouldOverrideUrlLoading(systemWebView, "http://other.example/page.html");
        assertEquals("http://other.example/page.html", page.getLastLoadedUrl());
        assertEquals(null, page.getLastAdditionalHttpHeaders());
        call("getDeviceIdHandler", "null");
        assertEquals("0", page.eval("replies.length"));
    }

    @Test
    public void aScannedCodeIsAnsweredToThePage() throws Exception {
        open("/home/views/index.html", "<title>首页</title>");
        call("CodeScanHandler", "null");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result arrives under qr_code_scan_result and is relayed to the page with
        // result 0.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("qr_code_scan_result", "TICKET-8812"));
        idle();
        assertEquals("TICKET-8812", reply().getString("qr_result"));
        assertEquals(0, reply().getInt("result"));
    }

    @Test
    public void aRecordedVoiceReachesThePageAsBase64() throws Exception {
        open("/home/views/index.html", "<title>首页</title>");
        call("startRecordHandler", "null");
        // The record handler puts an AudioRecordButton in the window. Its completion callback is
        // then called directly with a file and a length of 3.
        AudioRecordButton button = find(activity.getWindow().getDecorView(), AudioRecordButton.class);
        File voice = new File(GlobalValue.soundDir, "v.amr");
        byte[] sound = "#!AMR\n0123456789".getBytes("UTF-8");
        Files.write(voice.toPath(), sound);
        button.onComplete(voice.getPath(), 3);
        idle();
        assertEquals("3", reply().getString("time"));
        // The file's bytes must reach the page unchanged as Base64, and the length as the string
        // "3".
        assertArrayEquals(sound, Base64.decode(reply().getString("voiceBase64"), Base64.DEFAULT));
    }

    @Test
    public void previewOpensTheViewerOnTheTappedImage() throws Exception {
        open("/home/views/index.html", "<title>首页</title>");
        // current is the second image, so the viewer should open at index 1, shown as "2/3".
        // Relative paths get serverUrl in front, and the absolute one is kept.
        call("previewImageHandler", "{current: '/img/b.jpg', imgs: ['/img/a.jpg', '/img/b.jpg', 'http://127.0.0.1:1/c.jpg']}");
        assertEquals("正在预览图片", reply().getString("message"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(serverUrl + "/img/a.jpg", serverUrl + "/img/b.jpg", "http://127.0.0.1:1/c.jpg"),
                viewer.getSerializableExtra("images"));
        // The image loader is set up before the viewer is built, because its pages start image
        // requests.
        ImageLoader.getHelper().init(app, 10, true);
        ShowShareBigPhotoActivity shown = Robolectric.buildActivity(ShowShareBigPhotoActivity.class, viewer).setup().get();
        ViewPager pager = shown.findViewById(R.id.photoViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) shown.findViewById(R.id.posText)).getText().toString());
        // Each page is tagged img_ plus its index. A Glide Request stored on the current page
        // shows its image load began.
        View photo = pager.findViewWithTag("img_1");
        assertTrue(photo.getTag(com.sellario.ImageLib.R.id.glide_tag) instanceof Request);
        shown.findViewById(R.id.backButton).performClick();
        assertTrue(shown.isFinishing());
    }
}
