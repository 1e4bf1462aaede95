/*
 * Stands in for the app's web-page server (GlobalValue.baseH5Url, http://app-server.example:16000,
 * and the share page http://download.example:16000/mine/views/appdown.html), which no registry
 * serves: the pages the app loads, as minimal HTML pages that talk to the app through
 * window.WebViewJavascriptBridge (which the app injects when a page has loaded). The share page
 * links to the build the API stand-in publishes.
 *
 *   started with the API stand-in: java -cp <test classpath> apiserver.ApiServer [--web-port 16000]
 *
 * It listens on 127.0.0.1 only; the app's host names reach it through -Djdk.net.hosts.file.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PageServer {

    public static final int PORT = 16000;

    /** The app's pages: path -> {title, body}. */
    private static final Map<String, String[]> PAGES = new HashMap<>();

    static {
        String account = "<p id=\"user\"></p>";
        PAGES.put("/home/views/index.html", new String[]{"首页", account
                + "<button onclick=\"call('loginHandler')\">登录</button> "
                + "<button onclick=\"call('logoutHandler')\">退出登录</button>"});
        PAGES.put("/port/views/port_dynamic_list.html", new String[]{"港口动态", ""});
        PAGES.put("/order/views/order_list.html", new String[]{"我的订单", account});
        PAGES.put("/mine/views/mine_list.html", new String[]{"常用车辆", account});
        PAGES.put("/mine/views/service_info.html", new String[]{"客服中心", account});
        PAGES.put("/mine/views/appdown.html", new String[]{"下载应用", "<a id=\"apk\" href=\"%APK%\">下载安装包</a>"});
    }

    /** Runs f with the bridge once the app has put it into the page; shows the account where a page has a place for it. */
    private static final String SCRIPT = "function withBridge(f) {\n"
            + "  if (window.WebViewJavascriptBridge) { f(window.WebViewJavascriptBridge); }\n"
            + "  else { document.addEventListener('WebViewJavascriptBridgeReady', function () { f(window.WebViewJavascriptBridge); }, false); }\n"
            + "}\n"
            + "function call(name, data) { withBridge(function (b) { b.callHandler(name, data); }); }\n"
            + "withBridge(function (b) {\n"
            + "  b.callHandler('changeTitleHandler', document.title);\n"
            + "  var user = document.getElementById('user');\n"
            + "  if (user) b.callHandler('getUserInfoHandler', null, function (r) {\n"
            + "    var info = typeof r === 'string' ? JSON.parse(r) : r;\n"
            + "    user.textContent = info.ticket ? (info.userName || '已登录') : '未登录';\n"
            + "  });\n"
            + "});\n";

    private final ApiServer api;
    private final PrintStream out;
    private HttpServer server;

    /** api: the API stand-in whose published build the share page links to. */
    public PageServer(ApiServer api, PrintStream out) {
        this.api = api;
        this.out = out;
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        out.println("[pages] listening on http://127.0.0.1:" + port);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] page = "GET".equals(ex.getRequestMethod()) ? PAGES.get(ex.getRequestURI().getPath()) : null;
            if (page == null) {
                send(ex, 404, html("404", "<p>页面不存在</p>"));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
            send(ex, 200, html(page[0], page[1].replace("%APK%", "http://" + host + ":" + ApiServer.PORT + api.apkPath())));
        } finally {
            ex.close();
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body><h3>" + title + "</h3>" + body
                + "\n<script>\n" + SCRIPT + "</script></body></html>\n";
    }

    private static void send(HttpExchange ex, int status, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
