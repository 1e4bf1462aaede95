/*
 * Stand-in for the core of the SF (garsadex) VPN SDK, the part that talks to its gateway, with the
 * members SslVpnUtils calls under the names it calls:
 *   h()                       the instance
 *   a(app, activity, delegate, mode)   set up, with the delegate that gets the callbacks
 *   a(key, value)             settings: "Auth.*" go to SystemConfiguration, "NamePasswordAuth.*" are the account
 *   a(ip, port)               asks the gateway https://ip:port/por/login_auth.csp; reports 1 (server verified) or -2
 *   a(authType)               runs the authentication step (1 name/password at /por/login_psw.csp, 10 EMM
 *                             authorization AuthorAuth, 16 session id TwfIdAuth) and the step the gateway names
 *                             next, then reports 2 (logged in, e() == 5) or -1 (c() tells why)
 *   b()                       logs out at /por/logout.csp and reports 3
 *   e(), c()                  status (5 online) and the last error text
 * Callbacks arrive on the main thread. The tunnel's device (the VPN interface) is the host's.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.service.auth.AuthorAuth;
import com.garsadex.ssl.service.auth.AuthorManager;
import com.garsadex.ssl.service.auth.Authentication;
import com.garsadex.ssl.service.auth.TwfIdAuth;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;
import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GarsadexAuth {

    private static final int STATUS_INIT = 1;
    private static final int STATUS_SERVER_OK = 2;
    private static final int STATUS_AUTHING = 3;
    private static final int STATUS_ONLINE = 5;

    private static GarsadexAuth instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "garsadex-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, String> params = new HashMap<String, String>();
    private IVpnDelegate delegate;
    private volatile int status;
    private volatile String error = "";
    private String serverUrl;
    private String twfId;

    public static synchronized GarsadexAuth h() {
        if (instance == null) {
            instance = new GarsadexAuth();
        }
        return instance;
    }

    public void a(Application application, Activity activity, IVpnDelegate delegate, int mode) throws SFException {
        if (application == null || delegate == null) {
            throw new SFException("SDK初始化参数为空");
        }
        this.delegate = delegate;
        if (status == 0) {
            status = STATUS_INIT;
        }
    }

    public synchronized void a(String key, String value) {
        params.put(key, value);
        if (key.startsWith("Auth.")) {
            SystemConfiguration.getInstance().setValue(key, value);
        }
    }

    public void a(long ip, int port) {
        serverUrl = "https://" + ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + (ip & 0xFF) + ":" + port;
        worker.execute(new Runnable() {
            public void run() {
                try {
                    Map<String, Object> auth = reply(new HttpConnect().request(serverUrl + "/por/login_auth.csp?mobile=1",
                            new HashMap<String, String>()));
                    if (!"1".equals(auth.get("ErrorCode"))) {
                        fail(-2, (String) auth.get("Message"), STATUS_INIT);
                        return;
                    }
                    status = STATUS_SERVER_OK;
                    callback(1, 0);
                } catch (Exception e) {
                    fail(-2, "无法连接VPN服务器: " + e.getMessage(), STATUS_INIT);
                }
            }
        });
    }

    public void a(final int authType) {
        status = STATUS_AUTHING;
        worker.execute(new Runnable() {
            public void run() {
                int type = authType;
                while (type > 0) {
                    Authentication step = step(type);
                    if (step == null) {
                        fail(-1, "不支持的认证方式: " + type, STATUS_SERVER_OK);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("twfid", twfId);
                    if (!step.auth(serverUrl, bundle)) {
                        fail(-1, step.getErrorMessage(), STATUS_SERVER_OK);
                        return;
                    }
                    type = step instanceof PasswordAuth ? ((PasswordAuth) step).nextAuth : 0;
                }
                status = STATUS_ONLINE;
                callback(2, 0);
            }
        });
    }

    public void b() {
        worker.execute(new Runnable() {
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                form.put("twfid", twfId);
                try {
                    new HttpConnect().request(serverUrl + "/por/logout.csp", form);
                } catch (Exception e) {
                    error = "注销时无法连接VPN服务器: " + e.getMessage();
                }
                twfId = null;
                status = STATUS_SERVER_OK;
                callback(3, 0);
            }
        });
    }

    public int e() {
        return status;
    }

    public String c() {
        return error;
    }

    private Authentication step(int type) {
        switch (type) {
            case 1:
                return new PasswordAuth();
            case 10:
                AuthorManager.getInstance().userName = params.get("NamePasswordAuth.name");
                return new AuthorAuth();
            case 16:
                return new TwfIdAuth();
            default:
                return null;
        }
    }

    private void fail(int code, String message, int newStatus) {
        error = message == null ? "" : message;
        status = newStatus;
        callback(code, 0);
    }

    private void callback(final int id, final int param) {
        main.post(new Runnable() {
            public void run() {
                delegate.vpnCallback(id, param);
            }
        });
    }

    private static Map<String, Object> reply(String xml) throws Exception {
        return (Map<String, Object>) ((Map<String, Object>) XmlReader.parse(xml)).get("Auth");
    }

    /** Name and password, at /por/login_psw.csp; the answer gives the session id and the next step. */
    private class PasswordAuth extends Authentication {
        int nextAuth;

        PasswordAuth() {
            super(1);
        }

        @Override
        protected String doRequestAuth(String serverUrl, Bundle bundle) {
            Map<String, String> form = new HashMap<String, String>();
            synchronized (GarsadexAuth.this) {
                form.put("svpn_name", params.get("NamePasswordAuth.name"));
                form.put("svpn_password", params.get("NamePasswordAuth.password"));
                form.put("language", params.get("Auth.Device.language"));
            }
            try {
                return new HttpConnect().request(serverUrl + "/por/login_psw.csp" + getUrlParams(), form);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void parseResponse(String result) {
            super.parseResponse(result);
            try {
                Map<String, Object> auth = reply(result);
                if (auth.get("TwfID") != null) {
                    twfId = (String) auth.get("TwfID");
                }
                nextAuth = auth.get("NextAuth") == null ? 0 : Integer.parseInt((String) auth.get("NextAuth"));
            } catch (Exception e) {
                nextAuth = 0;
            }
        }
    }
}
