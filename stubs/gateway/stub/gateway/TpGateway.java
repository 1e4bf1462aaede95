/*
 * Stand-in for the TP (garneza, Topsec) SSL VPN gateway, as a part of VpnGateway. Form POSTs under
 * /tp/, answered with "key=value" lines (ret 0 ok, 1 wrong account or password, 2 no such session):
 *   servercfg       ret, captcha (off)
 *   login           account, password -> ret, session
 *   resources       session -> ret, "resource=<module> <name> <address>" lines
 *   service/start   session: the tunnel is open;  service/stop: closed
 *   logout          session ends
 */
package stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TpGateway implements VpnGateway.Part {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Set<String> tunnels = new HashSet<String>();
    private VpnGateway gateway;

    public synchronized int sessionCount() {
        return sessions.size();
    }

    public synchronized int tunnelCount() {
        return tunnels.size();
    }

    public void install(VpnGateway gateway) {
        this.gateway = gateway;
        context("servercfg", new Handler() {
            String answer(Map<String, String> form) {
                return "ret=0\ncaptcha=off";
            }
        });
        context("login", new Handler() {
            String answer(Map<String, String> form) {
                if (!TpGateway.this.gateway.checkPassword(form.get("account"), form.get("password"))) {
                    return "ret=1";
                }
                byte[] bytes = new byte[12];
                random.nextBytes(bytes);
                StringBuilder id = new StringBuilder();
                for (byte b : bytes) {
                    id.append(String.format("%02x", b & 0xFF));
                }
                sessions.put(id.toString(), form.get("account"));
                return "ret=0\nsession=" + id;
            }
        });
        context("resources", new SessionHandler() {
            String session(String id) {
                return "ret=0\nresource=na intranet 10.9.0.0/24\nresource=web portal http://10.9.0.1/";
            }
        });
        context("service/start", new SessionHandler() {
            String session(String id) {
                tunnels.add(id);
                return "ret=0";
            }
        });
        context("service/stop", new SessionHandler() {
            String session(String id) {
                tunnels.remove(id);
                return "ret=0";
            }
        });
        context("logout", new SessionHandler() {
            String session(String id) {
                tunnels.remove(id);
                sessions.remove(id);
                return "ret=0";
            }
        });
    }

    public void stop() {
    }

    private void context(String path, final Handler handler) {
        gateway.server().createContext("/tp/" + path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = SfGateway.form(exchange);
                String answer;
                synchronized (TpGateway.this) {
                    answer = handler.answer(form);
                }
                VpnGateway.respond(exchange, 200, "text/plain; charset=utf-8", answer.getBytes("UTF-8"));
            }
        });
    }

    private abstract static class Handler {
        abstract String answer(Map<String, String> form);
    }

    private abstract class SessionHandler extends Handler {
        String answer(Map<String, String> form) {
            String id = form.get("session");
            return id != null && sessions.containsKey(id) ? session(id) : "ret=2";
        }

        abstract String session(String id);
    }
}
