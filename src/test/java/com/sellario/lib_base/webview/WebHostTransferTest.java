/*
 * Drives the page bridge's upload, download and payment handlers end to end under Robolectric.
 * Each test registers canned server answers, opens a page and calls a handler from script. It then
 * plays the picker, bank screen or download prompt, and checks both the reply the page got and the
 * request body the server recorded. The private helpers read the shown dialog, parse the last
 * reply and strip the leading token line from a recorded body. Payment tests also pin how the
 * amount is rewritten before sending, for example '0.53' becoming "53".
 */
package com.sellario.lib_base.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ccb.ccbnetpay.platform.Platform;
import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.PhotoSelector.ui.PhotoSelectorActivity;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.R;
import com.sellario.lib_base.alipay.AliPayEntryActivity;
import com.sellario.lib_base.icbcPay.PayResultHandlerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;

/** Handlers that talk to the servers: uploads, downloads and payments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {PageWebView.class, NoTbsLogReport.class})
public class WebHostTransferTest extends WebHostTestBase {

    // Finds the dialog by the tag it is shown under. Returns null while none is showing, which the
    // download test's wait depends on.
    private AGUIDialog dialog() {
        return (AGUIDialog) activity.getSupportFragmentManager().findFragmentByTag("dialogTag");
    }

    // Parses the newest reply the page received, so it fails if no reply has arrived yet.
    private JSONObject reply() throws Exception {
        return new JSONObject(lastReply());
    }

    /** The JSON body the API server got (after the Authorization line). */
    private JSONObject sent(String path) throws Exception {
        // Gives null for a path never requested, which makes the next line throw.
        String request = received.get(path);
        // Skips the token line. With no newline, indexOf gives -1, so parsing starts at index 0
        // and reads the whole text.
        return new JSONObject(request.substring(request.indexOf('\n') + 1));
    }

    private Intent nextStarted(Activity from) throws InterruptedException {
        // Uses a one-slot array because the lambda can only capture effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the value is kept on the very
        // poll that first sees it.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void chosenPhotosAreUploadedAndTheServersAnswerReachesThePage() throws Exception {
        answer("/upload/photos", "{\"result\":\"0\",\"saved\":1}");
        open("/home/views/index.html", "<title>首页</title>");
        call("chooseImageHandler", "'" + serverUrl + "/upload/photos'");
        ListView sheet = dialog().getBaseView().findViewById(com.sellario.AGUI.R.id.list_view);
        // Taps the second row of the choice sheet, the row the next assertion expects to open
        // PhotoSelectorActivity.
        sheet.performItemClick(sheet.getAdapter().getView(1, null, sheet), 1, 1);
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(GlobalValue.cameraDir, "p1.jpg");
        // Writes the file before the picker result arrives, so the handler has real bytes to
        // upload.
        Files.write(photo.toPath(), "JPEG-BYTES-1".getBytes("UTF-8"));
        // Returns the picked path the way the picker does, as a string list under its result key.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoSelectorActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(photo.getPath()))));
        waitFor(() -> lastReply() != null);
        assertEquals("{\"result\":\"0\",\"saved\":1}", lastReply());
        String upload = received.get("/upload/photos");
        // The recorded body starts with the session token line, so the upload carried the
        // Authorization value.
        assertTrue(upload.startsWith("tk-1\n"));
        assertTrue(upload.contains("filename=\"p1.jpg\""));
        assertTrue(upload.contains("JPEG-BYTES-1"));
    }

    @Test
    public void aVideoIsUploadedWithItsDuration() throws Exception {
        answer("/upload/video", "{\"result\":\"0\",\"id\":\"v7\"}");
        open("/home/views/index.html", "<title>首页</title>");
        File video = new File(GlobalValue.cameraDir, "clip.mp4");
        Files.write(video.toPath(), "MP4-BYTES".getBytes("UTF-8"));
        call("uploadVideoHandler", "{uploadAction: '" + serverUrl + "/upload/video', videoPath: '" + video.getPath() + "'}");
        waitFor(() -> lastReply() != null);
        assertEquals("{\"result\":\"0\",\"id\":\"v7\"}", lastReply());
        String upload = received.get("/upload/video");
        // Besides the file part, the multipart body must carry a duration field.
        assertTrue(upload.contains("name=\"duration\""));
        assertTrue(upload.contains("filename=\"clip.mp4\""));
    }

    @Test
    public void aFailedVideoUploadIsAnsweredAsFailed() throws Exception {
        open("/home/views/index.html", "<title>首页</title>");
        File video = new File(GlobalValue.cameraDir, "clip.mp4");
        Files.write(video.toPath(), "MP4-BYTES".getBytes("UTF-8"));
        // No answer is registered for this path, so the upload fails and the page must still get a
        // failure reply.
        call("uploadVideoHandler", "{uploadAction: '" + serverUrl + "/nowhere', videoPath: '" + video.getPath() + "'}");
        waitFor(() -> lastReply() != null);
        assertEquals("上传视频失败", reply().getString("message"));
    }

    @Test
    public void aPageDownloadIsSavedThenOpened() throws Exception {
        // Each byte is i * 7 cut to a byte, so i = 37 gives 259, stored as 3. 30000 such bytes
        // make a truncated or altered copy fail the array check.
        byte[] pdf = new byte[30000];
        for (int i = 0; i < pdf.length; i++) {
            pdf[i] = (byte) (i * 7);
        }
        answers.put("/files/report.pdf", pdf);
        open("/home/views/index.html", "<title>首页</title>");
        // Calls the listener as the web view would for a link, passing the content type and the
        // length in bytes.
        page.getDownloadListener().onDownloadStart(serverUrl + "/files/report.pdf", "ua", "", "application/pdf", pdf.length);
        // The prompt's text is the signal that saving has finished, and the file checks below rely
        // on it.
        waitFor(() -> dialog() != null && "文件下载成功，需要现在打开么？".equals(
                ((TextView) dialog().getBaseView().findViewById(com.sellario.AGUI.R.id.dialog_content)).getText().toString()));
        File[] saved = new File(GlobalValue.filesDir).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(pdf, Files.readAllBytes(saved[0].toPath()));
        // Confirming the prompt must start an ACTION_VIEW for the saved file, carrying the served
        // content type.
        dialog().getBaseView().findViewById(com.sellario.AGUI.R.id.btn_ok).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void icbcEPayThatIsNotPaidIsAnsweredWithTheBanksError() throws Exception {
        answer("/api/wapbb2c/gettrandata", "{\"Code\":200,\"Data\":{\"tranData\":\"T1\",\"merSignMsg\":\"S1\",\"merCert\":\"C1\"}}");
        open("/order/views/order_list.html?type=boat", "<title>订单</title>");
        // clientType '2' leads to PayResultHandlerActivity. The recorded request must send
        // clientType as "10" and the amount in cents, so '0.53' becomes "53".
        call("payHandler", "{clientType: '2', amount: '0.53', orderid: 'O-1', goodsID: 'G1', goodsName: '船票', goodsNum: '1'}");
        Intent bank = nextStarted(activity);
        assertEquals(PayResultHandlerActivity.class.getName(),
                app.getPackageManager().resolveActivity(bank, 0).activityInfo.name);
        // Running that activity with the same intent produces the not-paid reply to the page.
        Robolectric.buildActivity(PayResultHandlerActivity.class, bank).setup();
        idle();
        assertEquals("-1", reply().getString("result"));
        assertEquals("用户未支付", reply().getString("message"));
        assertEquals("53", sent("/api/wapbb2c/gettrandata").getString("amount"));
        assertEquals("10", sent("/api/wapbb2c/gettrandata").getString("clientType"));
    }

    @Test
    public void alipayThroughIcbcLeftUnpaidIsAnsweredAsCancelled() throws Exception {
        answer("/api/wapbb2c/gettrandata", "{\"Code\":200,\"Data\":{\"tranData\":\"T2\",\"merSignMsg\":\"S2\",\"merCert\":\"C2\"}}");
        open("/order/views/order_list.html?type=car", "<title>订单</title>");
        // clientType '24' leads to AliPayEntryActivity instead, and '1.05' is expected as "105".
        call("payHandler", "{clientType: '24', amount: '1.05', orderid: 'O-2', goodsID: 'G2', goodsName: '车票', goodsNum: '2'}");
        Intent alipay = nextStarted(activity);
        assertEquals(AliPayEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(alipay, 0).activityInfo.name);
        Robolectric.buildActivity(AliPayEntryActivity.class, alipay).setup();
        idle();
        assertEquals("支付宝支付取消", reply().getString("message"));
        assertEquals("105", sent("/api/wapbb2c/gettrandata").getString("amount"));
    }

    @Test
    public void ccbPayAnswersThePageWithTheBanksResult() throws Exception {
        answer("/api/CCB/GetPayUrl", "{\"Code\":200,\"Data\":{\"Success\":true,\"PayUrl\":\"" + serverUrl
                + "/ccb/pay?ORDERID=O-3&PAYMENT=12.30\"}}");
        open("/order/views/order_list.html?type=boat", "<title>订单</title>");
        // A static switch on Platform makes the payment report success. The finally block clears
        // it, so a failed wait cannot leave it on for later tests.
        Platform.setPaid(true);
        try {
            // clientType '11' takes the GetPayUrl route. Its request keeps the amount as written,
            // "12.30" under PAYMENT, rather than in cents.
            call("payHandler", "{clientType: '11', amount: '12.30', orderid: 'O-3'}");
            waitFor(() -> lastReply() != null);
        } finally {
            Platform.setPaid(false);
        }
        assertEquals("建行龙支付成功", reply().getString("message"));
        assertEquals("12.30", sent("/api/CCB/GetPayUrl").getString("PAYMENT"));
        assertEquals("O-3", sent("/api/CCB/GetPayUrl").getString("ORDERID"));
    }

    @Test
    public void ccbPayThroughTheApiServerComesBackUnpaid() throws Exception {
        ApiServer api = new ApiServer(System.out);
        // Port 0 lets the system pick a free port. A closed ServerSocket still reports the port it
        // was bound to, so the number stays usable after the close.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            GlobalValue.baseUrl = "http://127.0.0.1:" + free.getLocalPort();
            // Closed before api.start so ApiServer can bind the same port. The later
            // try-with-resources close has no further effect.
            free.close();
            api.start(free.getLocalPort());
            open("/order/views/order_list.html?type=boat", "<title>订单</title>");
            // Here the handler reaches the ApiServer at baseUrl instead of canned answers, and the
            // expected outcome is the failure message.
            call("payHandler", "{clientType: '11', amount: '12.30', orderid: 'O-5'}");
            waitFor(() -> lastReply() != null);
        } finally {
            api.stop();
        }
        assertEquals("建行龙支付失败", reply().getString("message"));
    }

    // A minimal host activity for the fragment test. It is static so Robolectric can create it
    // without an outer instance.
    public static class TabHost extends BaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate so the window is built with it.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void aTabPageGetsItsPayResultToo() throws Exception {
        answer("/api/wapbb2c/gettrandata", "{\"Code\":200,\"Data\":{\"tranData\":\"T4\",\"merSignMsg\":\"S4\",\"merCert\":\"C4\"}}");
        TabHost host = Robolectric.buildActivity(TabHost.class).setup().get();
        WebviewFragment tab = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString("url", "/home/views/index.html");
        args.putBoolean("isMainActivity", true);
        tab.setArguments(args);
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Points the inherited systemWebView and page at the tab's web view, so call and reply act
        // on the fragment's page.
        systemWebView = find(tab.getView(), android.webkit.WebView.class);
        page = PageWebView.of(systemWebView);
        // Finishes the load by hand for the address the fragment loaded, before any handler is
        // called.
        page.getWebViewClient().onPageFinished(systemWebView, page.getLastLoadedUrl());
        idle();
        call("payHandler", "{clientType: '2', amount: '20', orderid: 'O-4', goodsID: 'G4', goodsName: '船票', goodsNum: '1'}");
        Intent bank = nextStarted(host);
        Robolectric.buildActivity(PayResultHandlerActivity.class, bank).setup();
        idle();
        assertEquals("用户未支付", reply().getString("message"));
        // '20' with no decimals still becomes "2000" in cents.
        assertEquals("2000", sent("/api/wapbb2c/gettrandata").getString("amount"));
    }
}
