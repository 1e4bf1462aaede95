/*
 * Stand-in for the SF (garsadex, Sangfor) SSL VPN gateway, as a part of VpnGateway:
 *   /por/login_auth.csp   server check before login
 *   /por/login_psw.csp    name/password login (svpn_name, svpn_password): a session id (TwfID) and,
 *                         when EMM authorization is on, NextAuth 10
 *   /por/login_sid.csp    login with a session id (twfid, AES under the SDK's Crypto key)
 *   /por/emm_auth.csp     EMM authorization (auth_info: a plist, AES under the SDK's EMM key):
 *                         <Auth><AuthInfo>ENC(<auth>ret interval rank random</auth>)</AuthInfo></Auth>,
 *                         echoing the request's random and auth_rank; a denied device gets ret -1
 *   /por/check_emm.csp    the same check, answered with ENC(...) alone
 *   /por/logout.csp       ends the session (twfid)
 * Answers are <Auth><ErrorCode>1|0</ErrorCode><Message>..</Message>...</Auth>, the form
 * com.garsadex.ssl.service.auth.Authentication reads.
 */
package stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SfGateway implements VpnGateway.Part {

    /** The keys of the SDK: AuthNativesManager's EMM key, TwfIdAuth's Crypto key. */
    private static final String EMM_KEY = "garsadex-emm-auth";
    private static final String TWFID_KEY = "CRYPTO_KEY_PLACEHOLDER";
    private static final int EMM_INTERVAL = 3600;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Set<String> deniedDevices = new HashSet<String>();
    private boolean emm = true;
    private int emmChecks;
    private VpnGateway gateway;

    /** Whether password logins go on to the EMM authorization (on by default). */
    public synchronized void setEmm(boolean on) {
        emm = on;
    }

    public synchronized void denyDevice(String mobileId) {
        deniedDevices.add(mobileId);
    }

    public synchronized int sessionCount() {
        return sessions.size();
    }

    /** EMM authorizations answered. */
    public synchronized int emmChecks() {
        return emmChecks;
    }

    public void install(VpnGateway gateway) {
        this.gateway = gateway;
        gateway.server().createContext("/por/login_auth.csp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                VpnGateway.readAll(exchange.getRequestBody());
                auth(exchange, 1, "VPN服务器就绪", "");
            }
        });
        gateway.server().createContext("/por/login_psw.csp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                String user = form.get("svpn_name");
                if (!SfGateway.this.gateway.checkPassword(user, form.get("svpn_password"))) {
                    auth(exchange, 0, "用户名或密码错误", "");
                    return;
                }
                String id = newSession(user);
                boolean needEmm;
                synchronized (SfGateway.this) {
                    needEmm = emm;
                }
                auth(exchange, 1, "登录成功", "<TwfID>" + id + "</TwfID><NextAuth>" + (needEmm ? 10 : -1) + "</NextAuth>");
            }
        });
        gateway.server().createContext("/por/login_sid.csp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String id = decrypt(TWFID_KEY, form(exchange).get("twfid"));
                boolean known;
                synchronized (SfGateway.this) {
                    known = id != null && sessions.containsKey(id);
                }
                auth(exchange, known ? 1 : 0, known ? "登录成功" : "会话已失效", "");
            }
        });
        gateway.server().createContext("/por/emm_auth.csp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String answer = emmAnswer(form(exchange));
                if (answer == null) {
                    VpnGateway.respond(exchange, 400, null, new byte[0]);
                } else {
                    xml(exchange, "<Auth><AuthInfo>" + answer + "</AuthInfo></Auth>");
                }
            }
        });
        gateway.server().createContext("/por/check_emm.csp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String answer = emmAnswer(form(exchange));
                if (answer == null) {
                    VpnGateway.respond(exchange, 400, null, new byte[0]);
                } else {
                    VpnGateway.respond(exchange, 200, "text/plain; charset=utf-8", answer.getBytes("UTF-8"));
                }
            }
        });
        gateway.server().createContext("/por/logout.csp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String id = form(exchange).get("twfid");
                synchronized (SfGateway.this) {
                    if (id != null) {
                        sessions.remove(id);
                    }
                }
                auth(exchange, 1, "注销成功", "");
            }
        });
    }

    public void stop() {
    }

    private synchronized String newSession(String user) {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xFF));
        }
        sessions.put(id.toString(), user);
        return id.toString();
    }

    /** The enciphered <auth> answer to an EMM request, or null when the request cannot be read. */
    private String emmAnswer(Map<String, String> form) {
        String plist = decrypt(EMM_KEY, form.get("auth_info"));
        if (plist == null || !"2".equals(form.get("key_ver"))) {
            return null;
        }
        Map<String, String> values = new HashMap<String, String>();
        Matcher m = Pattern.compile("<key>(\\w+)</key>\\s*<(string|integer)>(.*?)</\\2>", Pattern.DOTALL).matcher(plist);
        while (m.find()) {
            values.put(m.group(1), m.group(3));
        }
        if (values.get("random") == null || values.get("auth_rank") == null) {
            return null;
        }
        int ret;
        synchronized (this) {
            emmChecks++;
            ret = deniedDevices.contains(values.get("mobileid")) ? -1 : 0;
        }
        return encrypt(EMM_KEY, "<auth><ret>" + ret + "</ret><interval>" + EMM_INTERVAL + "</interval><rank>"
                + values.get("auth_rank") + "</rank><random>" + values.get("random") + "</random></auth>");
    }

    private static void auth(HttpExchange exchange, int code, String message, String more) throws IOException {
        xml(exchange, "<Auth><ErrorCode>" + code + "</ErrorCode><Message>" + message + "</Message>" + more + "</Auth>");
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        VpnGateway.respond(exchange, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes("UTF-8"));
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(VpnGateway.readAll(exchange.getRequestBody()), "UTF-8");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static Cipher cipher(String key, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
        return cipher;
    }

    private static String encrypt(String key, String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(key, Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String key, String text) {
        try {
            return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
