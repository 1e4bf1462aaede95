/*
 * Runs the main screen against the shared ApiServer, opening it through the splash. It checks tab
 * switching, back-key handling and the quit prompt. It also covers the mine tab's route to login,
 * the update offer and download, and a bank test payment. Robolectric's web view loads nothing on
 * its own, so load pushes a history entry and fires the client's start and finish callbacks by
 * hand. find and texts walk the view tree depth-first. The update test restores the published
 * build and clears FileProvider's cached roots so later tests are unaffected.
 */
package com.sellario.main_module;

import static com.sellario.login_module.LoginScreensTest.logIn;
import static com.sellario.strait_ticket.Screens.click;
import static com.sellario.strait_ticket.Screens.idle;
import static com.sellario.strait_ticket.Screens.launch;
import static com.sellario.strait_ticket.Screens.nextStarted;
import static com.sellario.strait_ticket.Screens.server;
import static com.sellario.strait_ticket.Screens.toast;
import static com.sellario.strait_ticket.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.layout.AGUIBottomNavLayout;
import com.sellario.CommonUtils.PermissionUtils;
import com.sellario.lib_base.DownLoadApkService;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.customerView.NoScrollViewPager;
import com.sellario.lib_base.webview.WebViewActivity;
import com.sellario.login_module.LoginActivity;
import com.sellario.strait_ticket.ScreensTestApp;
import com.sellario.strait_ticket.SplashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class MainScreensTest {

    private ApiServer api;
    private Application app;

    @Before
    public void setUp() {
        api = server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * FileProvider keeps the roots it read (external storage) for the whole Robolectric sandbox,
     * while each test has its own external storage: it must read them again.
     */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is the static map of FileProvider's parsed roots; emptying it makes the next
        // lookup read them again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The main screen as the splash opens it, the user allowing the phone-state prompt. */
    private MainActivity openMain() {
        // Granting the permission before launch means no permission prompt interrupts startup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return openFromSplash();
    }

    private static MainActivity openFromSplash() {
        launch(SplashActivity.class, new Intent());
        // MainActivity is launched with the intent the splash started.
        return launch(MainActivity.class, nextStarted());
    }

    private static void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.tabview)).getChildAt(position).performClick();
        idle();
    }

    private static View tabView(MainActivity main, int position) {
        NoScrollViewPager pager = main.findViewById(R.id.vp);
        // Relies on getItem returning the fragment already shown, because a newly made fragment
        // would have no view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static WebView webOf(MainActivity main, int position) {
        return find(tabView(main, position), WebView.class);
    }

    /** The web engine goes to url: it enters the history, starts and finishes. */
    private static void load(WebView web, String url) {
        // The history entry gives the web view a back stack, and the client callbacks then run as
        // for a real load.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    private static void back(MainActivity main) {
        // Sends a back key-down through onKeyDown, the path the activity handles, instead of
        // onBackPressed.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static AGUIDialog dialog(MainActivity main) {
        return (AGUIDialog) main.getSupportFragmentManager().findFragmentByTag("dialogTag");
    }

    private static String dialogText(MainActivity main, int id) {
        return ((TextView) dialog(main).getBaseView().findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Empty texts are skipped, so views with no text add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Each view is added before its children, giving texts in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static <T> T find(View view, Class<T> type) {
        // The view itself counts. The first match in depth-first order is returned, or null if
        // there is none.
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

    @Test
    public void tabsWebBackAndQuitOnATopPage() {
        MainActivity main = openMain();
        AGUIBottomNavLayout tabs = main.findViewById(R.id.tabview);
        assertEquals(Arrays.asList("首页", "港口动态", "我的"), texts(tabs));
        WebView home = webOf(main, 0);
        assertEquals(GlobalValue.baseH5Url + "/home/views/index.html", shadowOf(home).getLastLoadedUrl());

        // the home page loads and links to another page, which loads too; back goes back in the page
        load(home, shadowOf(home).getLastLoadedUrl());
        load(home, GlobalValue.baseH5Url + "/mine/views/service_info.html");
        back(main);
        assertEquals(1, shadowOf(home).getGoBackInvocations());
        assertNull(dialog(main));

        // the port tab on its own page: back asks to quit, and the page hides the back bar
        tab(main, 1);
        assertEquals(1, ((NoScrollViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        WebView port = webOf(main, 1);
        assertEquals(GlobalValue.baseH5Url + "/port/views/port_dynamic_list.html", shadowOf(port).getLastLoadedUrl());
        load(port, shadowOf(port).getLastLoadedUrl());
        // The port page's title bar is hidden.
        assertEquals(View.GONE, tabView(main, 1).findViewById(com.sellario.lib_base.R.id.titleBar).getVisibility());
        // On a tab's first page, back shows the quit confirmation. Cancelling it keeps the screen
        // open.
        back(main);
        assertEquals("确认退出", dialogText(main, com.sellario.AGUI.R.id.dialog_title));
        dialog(main).getBaseView().findViewById(com.sellario.AGUI.R.id.btn_cancel).performClick();
        idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void theHomeTabReloadedIsStillATopPage() {
        MainActivity main = openMain();
        WebView home = webOf(main, 0);
        tabView(main, 0).findViewById(com.sellario.lib_base.R.id.refreshButton).performClick();
        // Refresh reloads the home address with an r query added.
        assertTrue(shadowOf(home).getLastLoadedUrl().contains("/home/views/index.html?r="));
        load(home, shadowOf(home).getLastLoadedUrl());
        // The page still counts as a top page despite the query, so its back button is hidden and
        // back asks to quit.
        assertEquals(View.GONE, tabView(main, 0).findViewById(com.sellario.lib_base.R.id.back).getVisibility());
        back(main);
        assertEquals("确认退出", dialogText(main, com.sellario.AGUI.R.id.dialog_title));
    }

    @Test
    public void refusedPhonePermissionLeavesNoTabsAndBackStillAsksToQuit() {
        // Phone-state permission is not granted here, so the main screen asks through
        // PermissionActivity.
        MainActivity main = openFromSplash();
        Intent ask = nextStarted();
        PermissionUtils.PermissionActivity prompt = Robolectric
                .buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get();
        prompt.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("请允许应用程序获取权限android.permission.READ_PHONE_STATE", toast());
        // With the permission refused, no tabs are added, yet back still reaches the quit prompt.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.tabview)).getChildCount());
        back(main);
        assertEquals("确认退出", dialogText(main, com.sellario.AGUI.R.id.dialog_title));
    }

    @Test
    public void mineTabSendsToLoginThenShowsTheUserAndTheOrders() {
        String phone = "13900000021";
        api.addAccount(phone, "abc12345");
        MainActivity main = openMain();
        tab(main, 2);
        // Before login, the mine tab shows the logged-out label and the order entry starts
        // LoginActivity.
        assertEquals("未登录", ((TextView) main.findViewById(R.id.name)).getText().toString());
        click(main, R.id.kepiao_order);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn(phone, "abc12345");
        idle();
        // The name is 用户 followed by the phone's last four digits, 0021 here.
        assertEquals("用户0021", ((TextView) main.findViewById(R.id.name)).getText().toString());
        while (nextStarted() != null) ;
        click(main, R.id.kepiao_order);
        Intent orders = nextStarted();
        assertEquals(WebViewActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("/order/views/order_list.html?type=boat", orders.getStringExtra("url"));
    }

    @Test
    public void startOffersANewBuildAndDownloadsItForTheInstaller() throws Exception {
        // Publishing build 2 makes the startup check offer an update with this text.
        api.publishApk(2, false, "新版本 2");
        try {
            // Storage permission is granted so the download can write its file.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity main = openMain();
            waitFor(() -> dialog(main) != null);
            assertEquals("版本更新提醒", dialogText(main, com.sellario.AGUI.R.id.dialog_title));
            assertEquals("新版本 2", dialogText(main, com.sellario.AGUI.R.id.dialog_content));
            dialog(main).getBaseView().findViewById(com.sellario.AGUI.R.id.btn_ok).performClick();
            idle();

            Intent download = shadowOf(app).getNextStartedService();
            // Confirming starts DownLoadApkService with the build's address under baseUrl.
            assertEquals(GlobalValue.baseUrl + "/apk/strait_ticket_2.apk", download.getStringExtra("url"));
            forgetFileProviderRoots();
            // Runs the service by hand with start id 1. It saves into filesDir and then starts the
            // installer.
            Robolectric.buildService(DownLoadApkService.class, download).create().startCommand(0, 1);
            File apk = new File(GlobalValue.filesDir, "strait_ticket_2.apk");
            Intent[] installer = new Intent[1];
            waitFor(() -> (installer[0] = nextStarted()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            assertArrayEquals(api.apkBytes(), Files.readAllBytes(apk.toPath()));
        } finally {
            // Restores build 1 and clears the roots again so other tests see neither the update
            // nor this test's storage.
            api.publishApk(1, false, "");
            forgetFileProviderRoots();
        }
    }

    @Test
    public void icbcTestPaymentFromTheMineTabComesBackUnpaid() {
        MainActivity main = openMain();
        tab(main, 2);
        click(main, R.id.pay3);
        Intent[] answer = new Intent[1];
        waitFor(() -> (answer[0] = nextStarted()) != null);
        // The pay3 entry leads to a result intent with this action, with the reason carried in the
        // errorType extra.
        assertEquals("com.icbc.pay.PayResultHandler.SHOW_ACTIVITY", answer[0].getAction());
        assertEquals("用户未支付", answer[0].getStringExtra("errorType"));
    }
}
