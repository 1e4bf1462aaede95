/*
 * Ties a WebView page to native code in both directions. Each constructor registers this object
 * under the JavaScript name _WebViewJavascriptBridge and installs MyWebViewClient, whose callbacks
 * send Messages to whichever host is set, baseView or fragment. After each page finishes, the
 * page's HTML comes back through parseHTML, which turns title and meta tags into more Messages. On
 * the app's own servers the client also injects an init script and the bridge script from raw
 * resources. Calls from JavaScript enter _handleMessageFromJs, run a named or default WVJBHandler
 * on the UI thread, and replies go back through CallbackJs, sendResponse and dispatchMessageToJs
 * as javascript: URLs.
 */
package com.sellario.lib_base.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.sellario.CommonUtils.AppUtils;
import com.sellario.CommonUtils.network.NetworkUtils;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.lib_base.AppUtil;
import com.sellario.lib_base.BaseActivity;
import com.sellario.lib_base.BaseFragment;
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewJavascriptBridge {

    /**
     * Used by _handleMessageFromJs when the page sends no handler name.
     */
    WVJBHandler defaultHandler;
    /**
     * Handlers keyed by name; registering the same name again replaces the earlier handler.
     */
    Map<String, WVJBHandler> messageHandlers;
    long nextId;
    WebView webView;
    /**
     * Each constructor sets only one of baseView and fragment, so the other stays null; every
     * event goes to baseView if set, else to fragment, and is dropped if neither is set.
     */
    BaseView baseView;
    private BaseFragment fragment;
    Activity activity;
    /**
     * Written by setLastUrl and by onPageFinished, which replaces it only when the finished url
     * does not contain the stored one.
     */
    private String lastUrl;

    /**
     * Exposed to the page as _WebViewJavascriptBridge.showHTML; it only writes the given text to
     * the verbose log under the tag "OA".
     */
    @JavascriptInterface
    public void showHTML(String html) {
        Log.v("OA",html);
    }

    /**
     * Fragment-hosted form: baseView stays null, so all events go to the fragment.
     */
    public WebViewJavascriptBridge(Activity activity,WebView webView,
                                   WebviewFragment.UserServerHandler defaultHandler, BaseFragment fragment) {
        this.activity = activity;
        this.webView = webView;
        this.defaultHandler = defaultHandler;
        this.fragment = fragment;
        messageHandlers = new HashMap<String, WVJBHandler>();
        nextId = 0;
        webView.getSettings().setJavaScriptEnabled(true);
        // This name is the one the javascript: URL in onPageFinished calls parseHTML through.
        webView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        // Replaces any client already set on the view, so page events from here on go only through
        // this bridge.
        webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Activity-hosted form: fragment stays null, so all events go to baseView.
     */
    public WebViewJavascriptBridge(BaseActivity activity,WebView webView,
                                   MyWebView.UserServerHandler defaultHandler, BaseView baseView) {
        this.activity = activity;
        this.webView = webView;
        this.defaultHandler = defaultHandler;
        this.baseView = baseView;
        messageHandlers = new HashMap<String, WVJBHandler>();
        nextId = 0;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        webView.setWebViewClient(new MyWebViewClient());
    }

    public interface WVJBHandler {
        public void handle(String data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        public void onResponse(String data);
    }

    /**
     * Turns page load events into Messages for the host and decides how every navigation is
     * loaded.
     */
    class MyWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            XjjLogManagerUtil.d("MyWebView", "onPageFinished url[" + url + "]");
            // The init script goes in before the bridge script, and both go only into pages on the
            // app's own servers.
            if (isOwnServer(url)) {
                injectInitScript(view);
                injectBridgeScript(view);
            }
            // After every page finishes, the page's HTML is posted back to parseHTML; lastUrl
            // changes only when the new url does not contain the previous one.
            if (lastUrl == null || !url.contains(lastUrl)) {
                view.loadUrl("javascript:_WebViewJavascriptBridge.parseHTML(document.documentElement.innerHTML);");
                lastUrl = url;
            } else {
                view.loadUrl("javascript:_WebViewJavascriptBridge.parseHTML(document.documentElement.innerHTML);");
            }
            //同步cookie
            String cookie= CookieManager.getInstance().getCookie(url);
            // The cookie the CookieManager holds for the finished url goes to the host as what=1;
            // it can be null if no cookie is stored.
            Message message = new Message();
            message.what=1;
            message.obj=cookie;
            if (baseView != null) {
                baseView.sendMessage(message);
            } else if (fragment != null) {
                (fragment).sendMessage(message);
            }
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            XjjLogManagerUtil.d("WebViewJavascriptBridge", "onPageStarted url[" + url + "]");
            // Sends what=89 with the starting url to the host.
            if (baseView != null) {
                baseView.sendMessage(89, url);
            } else if (fragment != null) {
                (fragment).sendMessage(89, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            XjjLogManagerUtil.d("WebViewJavascriptBridge",
                    "onReceivedError errorCode[" + errorCode + "] description[" + description + "] failingUrl[" + failingUrl + "]");
            // Sends what=88 with no url or error details; the code and description reach only the
            // log.
            if (baseView != null) {
                baseView.sendMessage(88);
            } else if (fragment != null) {
                (fragment).sendMessage(88);
            }
        }

        /**
         * 加载url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            XjjLogManagerUtil.d("WebViewJavascriptBridge", "shouldOverrideUrlLoading url[" + url + "]");
            // Checked first, so a url carrying openwindow=true is never loaded here, even on an
            // own server. It is handed to the host as what=10002 only when the host is a MyWebView
            // or a WebviewFragment; otherwise nothing happens.
            if (url.contains("openwindow=true")) {
                Message message = new Message();
                message.what = 10002;
                message.obj = url;
                if (baseView instanceof MyWebView) {
                    baseView.sendMessage(message);
                } else if (fragment instanceof WebviewFragment) {
                    (fragment).sendMessage(message);
                }
            } else if (url.startsWith("tel:")) {//拨打电话
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (baseView instanceof MyWebView && isOwnServer(url)) {
                view.loadUrl(url, GlobalValue.getAuthHeaders());
            } else if (fragment instanceof WebviewFragment && isOwnServer(url)) {
                view.loadUrl(url, GlobalValue.getAuthHeaders());
            } else {
                view.loadUrl(url);
            }
            // Always true: the view never loads a url by itself, and every navigation goes through
            // one of the branches above.
            return true;
        }
    }

    /**
     * Whether url is on the app's own servers, the hosts of GlobalValue.baseUrl and baseH5Url. Only
     * their pages get the session headers, the injected values and the native handlers.
     */
    private static boolean isOwnServer(String url) {
        // A null url, or one with no host such as "tel:123" or "about:blank", yields a null host
        // and so false.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(GlobalValue.baseUrl).getHost())
                || host.equals(Uri.parse(GlobalValue.baseH5Url).getHost()));
    }

    private void injectBridgeScript(WebView webView) {
            // The raw resource is read whole and run as a single javascript: URL.
            String webViewJavascriptBridge_js = readStream(activity.getResources().openRawResource(R.raw.webviewjavascriptbridge));
            webView.loadUrl("javascript:" + webViewJavascriptBridge_js);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; an empty stream returns "".
     */
    public static String readStream(InputStream is){
        String str = "";
        try {
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream as one token.
            java.util.Scanner scanner = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            if (scanner.hasNext()) {
                str = scanner.next();
            }
            is.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 设置最后加载页面
     * <br>
     * @param lastUrl
     */
    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    /**
     * 注入Css
     * <br>
     * @param sCss
     */
    public void injectCss(String sCss){
        // Every ' becomes \' so the CSS fits inside the single-quoted css literal below; for
        // example it's becomes it\'s.
        sCss = sCss.replaceAll("'","\\\\'");
        // The script appends a new style element holding the CSS to the first head element of the
        // current document.
        String sScript  = "var tagHead =document.getElementsByTagName('head')[0];";
               sScript += "var tagStyle = document.createElement('style');";
               sScript += "tagStyle.setAttribute('type', 'text/css');";
               sScript += "var css='"+ sCss+"';";
               sScript += "var txtTag=document.createTextNode(css);";
               sScript += "tagStyle.appendChild(txtTag);";
               sScript += "var tagHeadAdd = tagHead.appendChild(tagStyle);";

        webView.loadUrl("javascript:"+sScript);
    }

    /**
     * Declares page-level variables (app name, version, device id, fixed colors and
     * statusBarHeight), then runs the init script from R.raw.init. Any injectCss call below is
     * issued before these variables are loaded.
     */
    private void injectInitScript(WebView webView) {
        StringBuffer sb = new StringBuffer();
        String appName = "var appName='" + AppUtils.getAppName() + "';";
        String appVersion = "var appVersion='" + AppUtils.getAppVersionName() + "';";
        String deviceId = "var deviceId='" + AppUtil.getDeviceId() + "';";
        String statusTint = "var statusTint='#fff96331';";
        String titleColor = "var titleColor='#fff96331';";
        sb.append(appName);
        sb.append(appVersion);
        sb.append(deviceId);
        sb.append(statusTint);
        sb.append(titleColor);

        // On SDK 19 and above, statusBarHeight is the value ImmersionBar.b gives for the host's
        // activity, and the .mui-content padding gets that value plus 44 px; for a value of 24,
        // the padding is 68px.
        if (Build.VERSION.SDK_INT>=19) {
            if (baseView != null) {
                String statusBarHeight = "var statusBarHeight=" + ImmersionBar.b(baseView.activity) + ";";
                sb.append(statusBarHeight);
                injectCss(".mui-bar-nav~.mui-content{padding-top: "+(ImmersionBar.b(baseView.activity)+44)+"px;}");
            }else {
                // A fragment with no activity, or a bridge with neither host, gets no
                // statusBarHeight variable and no CSS.
                if (fragment!=null&&fragment.getActivity()!=null) {
                    String statusBarHeight2 = String.format("var statusBarHeight=%d;", ImmersionBar.b(fragment.getActivity()));
                    sb.append(statusBarHeight2);
                    injectCss(".mui-bar-nav~.mui-content{padding-top: "+(ImmersionBar.b(fragment.getActivity())+44)+"px;}");
                }
            }
        }else{
            // Below SDK 19 the variable is always 0 and no padding CSS is injected.
            String statusBarHeight = "var statusBarHeight=0;";
            sb.append(statusBarHeight);
        }

        webView.loadUrl("javascript:" + sb.toString());
        String webViewJS = readStream(activity.getResources().openRawResource(R.raw.init));
        // Loaded after the variables above, so the init script runs once they are already
        // declared.
        webView.loadUrl("javascript:" + webViewJS);
    }

    /**
     * Called from the page with document.documentElement.innerHTML after every finished load. Each
     * tag it recognizes becomes a Message to the host.
     */
    @JavascriptInterface
    public void parseHTML(String htmlStr) {
        // Before any parsing, the page is told whether the device is online through a UI event.
        if (!NetworkUtils.isConnected()) {
            dispatchUIEvent("NetWorkExceptionNotify");
        } else {
            dispatchUIEvent("NetWorkLinkedNotify");
        }
        try {
            Document doc = Jsoup.parse(htmlStr);
            Elements metas = doc.getElementsByTag("meta");//head解析
            Element titleElement = null;
            Elements titles = doc.getElementsByTag("title");
            // Only the first title element is used; its text goes out as what=13.
            if (titles != null && titles.size() > 0) {
                titleElement = titles.get(0);
                Message msg = new Message();
                msg.what = 13;
                msg.obj = (titleElement != null ? titleElement.text() : "");
                if (baseView != null) {
                    baseView.sendMessage(msg);
                } else if (fragment != null) {
                    (fragment).sendMessage(msg);
                }
            }
            Element metaElem;
            String name, content;
            boolean isViewPort = false;
            if (metas != null) {
                for (int i = 0; i < metas.size(); i++) {
                    metaElem = metas.get(i);
                    name = metaElem.attr("name");//获取标签属性对应的属性值
                    content = metaElem.attr("content");
                    XjjLogManagerUtil.d("WebViewJavascriptBridge", "parseHTML name[" + name + "] content[" + content + "]");
                    // Sends "content|titleColor" as what=86, with "#999999" and "#FFF999" filling
                    // in empty values; content "#ff0000" with no title-color attribute gives
                    // "#ff0000|#FFF999".
                    if ("titleBar-background".equals(name)) {
                        String titleColor=metaElem.attr("title-color");
                        if(TextUtils.isEmpty(titleColor)){
                            titleColor="#FFF999";
                        }
                        if(TextUtils.isEmpty(content)){
                            content="#999999";
                        }
                        Message msg = new Message();
                        msg.what = 86;
                        msg.obj = content+"|"+titleColor;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }
                    // Unlike the other names, backmodel is matched without regard to case.
                    if ((name != null) && (name.equalsIgnoreCase("backmodel"))) {
                        Message msg = new Message();
                        msg.what = 90;
                        msg.obj = content;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }

                    if ((name != null) && ("notGestureBack".equals(name))) {
                        Message msg = new Message();
                        msg.what = 20001;
                        msg.obj = content;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }

                    if ((name != null) && ("useScroll".equals(name))) {
                        Message msg = new Message();
                        msg.what = 87;
                        msg.obj = content;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }

                    // changeTitle and hideToolBar send the first title's text, not the meta's
                    // content, or "" when the page has no title.
                    if ("changeTitle".equals(name)) {
                        Message msg = new Message();
                        msg.what = 81;
                        msg.obj = (titleElement != null ? titleElement.text() : "");
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }
                    if ((name != null) && ("hideToolBar".equals(name))) {
                        Message msg = new Message();
                        msg.what = 83;
                        msg.obj = (titleElement != null ? titleElement.text() : "");
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }
                    if ((name != null) && ("hideNavBar".equals(name))) {
                        Message msg = new Message();
                        msg.what = 84;
                        msg.obj = content;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }
                    //设置是否支持手机缩放
                    if ("viewport".equals(name)) {
                        // Only recorded here; the choice between what=95 and what=96 is made after
                        // the loop.
                        isViewPort = true;
                    }
                    if ("refresh".equals(name)) {
                        Message msg = new Message();
                        msg.what = 98;
                        msg.obj = content;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }

                    if ("notGestureBack".equals(name)) {
                        Message msg = new Message();
                        msg.what = 20001;
                        msg.obj = content;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }

                    if ("debug".equals(name)) {
                        Message msg = new Message();
                        msg.what = 10011;
                        msg.obj = content;
                        if (baseView != null) {
                            baseView.sendMessage(msg);
                        } else if (fragment != null) {
                            (fragment).sendMessage(msg);
                        }
                    }

                    //设置缩放
                    if ("viewport".equals(name)) {
                        // Each comma-separated viewport entry that contains initial-scale sends
                        // the text after its "=" as what=14; "width=device-width,
                        // initial-scale=1.0" sends "1.0".
                        String[] params = content.split(",");
                        for (String param : params) {
                            if (param.contains("initial-scale")) {
                                String[] maxWidths = param.split("=");
                                Message msg = new Message();
                                msg.what = 14;
                                msg.obj = maxWidths[1];
                                if (baseView != null) {
                                    baseView.sendMessage(msg);
                                } else if (fragment != null) {
                                    (fragment).sendMessage(msg);
                                }
                            }
                        }
                    }
                }
            }
            //通知是否支持手机缩放
            if (!isViewPort) {
                Message msg = new Message();
                msg.what = 95;
                if (baseView != null) {
                    baseView.sendMessage(msg);
                } else if (fragment != null) {
                    (fragment).sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 96;
                if (baseView != null) {
                    baseView.sendMessage(msg);
                } else if (fragment != null) {
                    (fragment).sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XjjLogManagerUtil.e("WebViewJavascriptBridge", "parseHTML Exception[" + e.getMessage() + "]");
        }

    }

    /**
     * Named handlers are looked up by the handlerName that JavaScript passes to
     * _handleMessageFromJs.
     */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /**
     * Builds the reply object { responseId, responseData } that is sent back to the page for a
     * pending JavaScript call.
     */
    private void sendResponse(String responseId, String responseData) {
        Map<String, String> message = new HashMap<String, String>();
        message.put("responseId", responseId);
        message.put("responseData", responseData);
        dispatchMessageToJs(message);
    }

    /**
     * Entry point for calls made from the page. A reply callback is made only when responseId is
     * present. A name with no registered handler drops the call with no reply, and a null name
     * uses defaultHandler.
     */
    @JavascriptInterface
    public void _handleMessageFromJs(final String data, String responseIdStr,String callbackId, String responseId, String handlerName) {
        WVJBResponseCallback responseCallback = null;
        if (responseId != null) {
            responseCallback = new CallbackJs(responseId);
        }

        WVJBHandler handler;
        if (handlerName != null) {
            handler = messageHandlers.get(handlerName);
            if (handler == null) {
                return;
            }
        } else {
            handler = defaultHandler;
        }
        try {
            final WVJBHandler finalHandler = handler;
            final WVJBResponseCallback finalResponseCallback = responseCallback;
            // The handler runs on the UI thread. The own-server check reads the view's url at run
            // time, not when the message arrived, so a call from a page that has since navigated
            // elsewhere is skipped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //切换到主线程中执行一些界面操作
                    if (isOwnServer(webView.getUrl())) {
                        finalHandler.handle(data, finalResponseCallback);
                    }
                }
            });

        } catch (Exception exception) {
            Log.e("test", "WebViewJavascriptBridge: WARNING: java handler threw. " + exception.getMessage());
        }
    }

    /**
     * The map becomes JSON text and is then escaped to sit in a single-quoted JavaScript string.
     * The page's _handleMessageFromJava receives the original JSON text back.
     */
    private void dispatchMessageToJs(Map<String, String> messageJavaScriptObject) {
        String messageJSON = new JSONObject(messageJavaScriptObject).toString();
        final String javascriptCommand =
                String.format("javascript:WebViewJavascriptBridge._handleMessageFromJava('%s');", escapeJs(messageJSON));
        // Posted to the UI thread because callers such as CallbackJs can run off it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //切换到主线程中执行一些界面操作
                webView.loadUrl(javascriptCommand);
            }
        });
    }

    /**
     * 发送事件给JS
     * <br>
     * @param eventName
     */
    public void dispatchUIEvent(final String eventName) {
        // The event name is escaped into a single-quoted argument; a null name throws inside
        // escapeJs before anything is posted.
        final String javascriptCommand =
                String.format("javascript:WebViewJavascriptBridge.dispatchUIEventFromJava('%s');", escapeJs(eventName));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //切换到主线程中执行一些界面操作
                webView.loadUrl(javascriptCommand);
            }
        });
    }

    /**
     * 发送事件给JS
     * <br>
     * @param eventName
     * @param eventData
     */
    public void dispatchUIEventWithData(final String eventName,String eventData) {
        // Both arguments pass through escapeJs, so neither may be null.
        final String javascriptCommand =
                String.format("javascript:WebViewJavascriptBridge.dispatchUIEventFromJava('%s','%s');", escapeJs(eventName),escapeJs(eventData));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //切换到主线程中执行一些界面操作
                webView.loadUrl(javascriptCommand);
            }
        });
    }


    /**
     * Escapes backslashes first, so the backslashes added for quotes and control characters are
     * not doubled. For example, a'b\c becomes a\'b\\c, which a single-quoted JavaScript literal
     * reads back as a'b\c.
     */
    private String escapeJs(String raw) {
        String escaped = raw.replace("\\", "\\\\");
        escaped = escaped.replace("\"", "\\\"");
        escaped = escaped.replace("\'", "\\'");
        escaped = escaped.replace("\n", "\\n");
        escaped = escaped.replace("\r", "\\r");
        escaped = escaped.replace("\f", "\\f");
        return escaped;
    }


    /**
     * Reply handle given to a WVJBHandler: it carries the responseId of the JavaScript call and
     * sends each onResponse value back to the page under that id.
     */
    class CallbackJs implements WVJBResponseCallback {
        private final String responseId;

        public CallbackJs(String responseId) {
            this.responseId = responseId;
        }

        @Override
        public void onResponse(String data) {
            sendResponse(responseId, data);
        }
    }
}
