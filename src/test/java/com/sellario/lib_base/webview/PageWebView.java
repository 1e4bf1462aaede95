package com.sellario.lib_base.webview;

import android.webkit.WebView;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

/**
 * The system WebView under the X5 WebView, with a page that runs: every "javascript:" URL the app
 * loads is run in a JavaScript engine whose page (test resource webhost/page.js) sees the app's
 * _WebViewJavascriptBridge interface, as a real WebView's page does.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    private Scriptable page;

    /** ShadowWebView's loadUrl(url) comes here too. A script leaves the page's address as it is. */
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            eval(url.substring("javascript:".length()));
        } else {
            super.loadUrl(url, headers);
        }
    }

    /** Runs a script in the page and returns its value as text. */
    public String eval(String script) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            if (page == null) {
                page = cx.initStandardObjects();
                cx.evaluateString(page, read("/webhost/page.js"), "page.js", 1, null);
                Object bridge = getJavascriptInterface("_WebViewJavascriptBridge");
                page.put("_WebViewJavascriptBridge", page, Context.javaToJS(bridge, page));
            }
            Object value = cx.evaluateString(page, script, "loadUrl", 1, null);
            return value == null || value instanceof org.mozilla.javascript.Undefined ? null : Context.toString(value);
        } finally {
            Context.exit();
        }
    }

    static PageWebView of(WebView webView) {
        return Shadow.extract(webView);
    }

    private static String read(String resource) {
        InputStream in = PageWebView.class.getResourceAsStream(resource);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
