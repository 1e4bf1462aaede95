/*
 * Stand-in for the H3 SSL VPN gateway (V7) that com.dravaria.sslvpn.SslVpnOperate talks to:
 * the V7 redirect of /svpn/vpnuser/mobile_get_authinfo.cgi, /client_getinfo.cgi (connect info,
 * connection cookie), /_xml/login.cgi (password login; an empty password asks for an SMS code on
 * accounts marked for SMS), /_xml/login_challenge.cgi (SMS login), /_xml/online.cgi and
 * /_xml/logout.cgi (session cookie svpnuid), and the tunnel's NET_EXTEND handshake on its own
 * TLS port, answering keepalive frames. Replies are GBK XML in the shape the SDK's parsers read.
 * The SMS code is printed to stdout (the "text message") and kept for the test through smsCode().
 */
package stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class H3SslVpnGateway implements VpnGateway.Part {

    private static final String GBK = "GBK";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Set<String> connections = new HashSet<String>();
    private final Set<String> smsAccounts = new HashSet<String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final int tunnelPortWanted;
    private VpnGateway gateway;
    private ServerSocket tunnelServer;
    private int addressCounter = 1;
    private int tunnels = 0;

    /** tunnelPort 0: any free port. */
    public H3SslVpnGateway(int tunnelPort) {
        this.tunnelPortWanted = tunnelPort;
    }

    /** This account logs in with password plus SMS code only. */
    public synchronized void requireSms(String user) {
        smsAccounts.add(user);
    }

    public synchronized String smsCode(String user) {
        return smsCodes.get(user);
    }

    public synchronized int sessionCount() {
        return sessions.size();
    }

    /** Tunnels that passed the NET_EXTEND handshake. */
    public synchronized int tunnelCount() {
        return tunnels;
    }

    public int tunnelPort() {
        return tunnelServer.getLocalPort();
    }

    public void install(VpnGateway gateway) throws IOException {
        this.gateway = gateway;
        tunnelServer = gateway.sslContext().getServerSocketFactory().createServerSocket(tunnelPortWanted, 50,
                InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                acceptTunnels();
            }
        }, "h3-tunnel-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        gateway.server().createContext("/svpn/vpnuser/mobile_get_authinfo.cgi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Server", "SSLVPN-Gateway/7.0");
                exchange.getResponseHeaders().set("Location-Action", "Connection");
                exchange.getResponseHeaders().set("Location", "/client_getinfo.cgi");
                VpnGateway.respond(exchange, 302, null, new byte[0]);
            }
        });
        gateway.server().createContext("/client_getinfo.cgi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String id = newId();
                synchronized (H3SslVpnGateway.this) {
                    connections.add(id);
                }
                exchange.getResponseHeaders().set("Set-Cookie", "connid=" + id + "; path=/");
                xml(exchange, 200, "<data>"
                        + "<url><login>/_xml/login.cgi</login><logout>/_xml/logout.cgi</logout>"
                        + "<online>/_xml/online.cgi</online><vldimg>/_xml/vldimg.cgi</vldimg></url>"
                        + "<auth><vldCode>0</vldCode><dkey>0</dkey></auth>"
                        + "<tunnel><server>127.0.0.1</server><port>" + tunnelPort() + "</port></tunnel>"
                        + "<resources><resource><name>intranet</name><address>10.8.0.0/24</address></resource></resources>"
                        + "<webResources><resource><name>portal</name><address>http://10.8.0.1/</address></resource></webResources>"
                        + "<client><keepAlive>30</keepAlive></client>"
                        + "</data>");
            }
        });
        gateway.server().createContext("/_xml/login.cgi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                login(exchange);
            }
        });
        gateway.server().createContext("/_xml/login_challenge.cgi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                smsLogin(exchange);
            }
        });
        gateway.server().createContext("/_xml/online.cgi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (sessionUser(exchange) == null) {
                    VpnGateway.respond(exchange, 401, null, new byte[0]);
                } else {
                    xml(exchange, 200, "<data><result>0</result></data>");
                }
            }
        });
        gateway.server().createContext("/_xml/logout.cgi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String sid = VpnGateway.cookie(exchange, "svpnuid");
                synchronized (H3SslVpnGateway.this) {
                    if (sid != null) {
                        sessions.remove(sid);
                    }
                }
                xml(exchange, 200, "<data><result>0</result></data>");
            }
        });
    }

    public void stop() {
        try {
            tunnelServer.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    // ---------------- HTTP side ----------------

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private synchronized String sessionUser(HttpExchange exchange) {
        String sid = VpnGateway.cookie(exchange, "svpnuid");
        return sid == null ? null : sessions.get(sid);
    }

    private synchronized boolean knownConnection(HttpExchange exchange) {
        String id = VpnGateway.cookie(exchange, "connid");
        return id != null && connections.contains(id);
    }

    private static void xml(HttpExchange exchange, int status, String body) throws IOException {
        VpnGateway.respond(exchange, status, "text/xml; charset=GBK",
                ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + body).getBytes(GBK));
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** The form's request value, percent-decoded to raw bytes. */
    private static byte[] requestBytes(HttpExchange exchange) throws IOException {
        String body = new String(VpnGateway.readAll(exchange.getRequestBody()), "ISO-8859-1");
        int start = body.indexOf("request=");
        String value = start == -1 ? "" : body.substring(start + 8);
        int amp = value.indexOf('&');
        if (amp != -1) {
            value = value.substring(0, amp);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length()) {
                out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private synchronized String openSession(HttpExchange exchange, String user) {
        String sid = newId();
        sessions.put(sid, user);
        exchange.getResponseHeaders().set("Set-Cookie", "svpnuid=" + sid + "; path=/");
        return sid;
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!knownConnection(exchange)) {
            xml(exchange, 200, "<data><result>2</result><message>no connection</message></data>");
            return;
        }
        String request = new String(requestBytes(exchange), GBK);
        String user = tag(request, "username");
        String password = URLDecoder.decode(String.valueOf(tag(request, "password")), GBK);
        boolean sms;
        synchronized (this) {
            sms = smsAccounts.contains(user);
        }
        if (sms && password.isEmpty() && gateway.hasAccount(user)) {
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (this) {
                smsCodes.put(user, code);
            }
            System.out.println("[h3 gateway] SMS code for " + user + ": " + code);
            xml(exchange, 200, "<data><smsDynamicPwdd>" + md5(code) + "</smsDynamicPwdd></data>");
        } else if (!sms && gateway.checkPassword(user, password)) {
            openSession(exchange, user);
            xml(exchange, 200, "<data><result>0</result><message>success</message></data>");
        } else {
            xml(exchange, 200, "<data><result>1</result><message>" + (sms ? "SMS code required"
                    : "user name or password is wrong") + "</message></data>");
        }
    }

    /**
     * The password element holds B1 len password, B2 len md5(code), B3 len code; each len counts
     * itself and the tag.
     */
    private void smsLogin(HttpExchange exchange) throws IOException {
        String request = new String(requestBytes(exchange), "ISO-8859-1");
        String user = tag(request, "username");
        String code = tag(request, "code");
        String block = tag(request, "password");
        Map<Integer, String> fields = new HashMap<Integer, String>();
        for (int i = 0; block != null && i + 1 < block.length(); ) {
            int type = block.charAt(i);
            int length = block.charAt(i + 1);
            if (length < 2 || i + length > block.length()) {
                break;
            }
            fields.put(type, block.substring(i + 2, i + length));
            i += length;
        }
        String expected;
        synchronized (this) {
            expected = smsCodes.get(user);
        }
        if (knownConnection(exchange) && expected != null && expected.equals(code) && code.equals(fields.get(0xB3))
                && md5(expected).equals(fields.get(0xB2)) && gateway.checkPassword(user, fields.get(0xB1))) {
            synchronized (this) {
                smsCodes.remove(user);
            }
            openSession(exchange, user);
            xml(exchange, 200, "<data><result>0</result><message>success</message></data>");
        } else {
            xml(exchange, 200, "<data><result>1</result><message>SMS code or password is wrong</message></data>");
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------- tunnel side ----------------

    private void acceptTunnels() {
        while (!tunnelServer.isClosed()) {
            try {
                final Socket socket = tunnelServer.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serveTunnel(socket);
                    }
                }, "h3-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * NET_EXTEND handshake: a valid svpnuid cookie gets 200 and the interface settings in one
     * write; then frames of type (1 data, 2 keepalive), reserve, length (2 bytes), payload. A
     * keepalive is answered with a keepalive; data has nowhere to go here and is dropped.
     */
    private void serveTunnel(Socket socket) {
        try {
            socket.setSoTimeout(120000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c == -1) {
                    return;
                }
                head.append((char) c);
            }
            Matcher m = Pattern.compile("svpnuid=([0-9a-f]+)").matcher(head);
            String user;
            int address;
            synchronized (this) {
                user = m.find() ? sessions.get(m.group(1)) : null;
                address = ++addressCounter;
                if (user != null) {
                    tunnels++;
                }
            }
            if (!head.toString().startsWith("NET_EXTEND") || user == null) {
                out.write("HTTP/1.1 401 Unauthorized\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
            out.write(("HTTP/1.1 200 OK\r\nIPADDRESS: 10.8.0." + address + "\r\nSUBNETMASK: 24\r\n"
                    + "ROUTES: 10.8.0.0/24\r\nDNS: 10.8.0.1\r\nRESTRICT: 0\r\nKEEPALIVETIME: 30\r\n"
                    + "GATEWAY: 10.8.0.1\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            byte[] header = new byte[4];
            while (true) {
                if (!readFully(in, header)) {
                    return;
                }
                int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                byte[] payload = new byte[header[0] == 2 ? 0 : length];
                if (!readFully(in, payload)) {
                    return;
                }
                if (header[0] == 2) {
                    out.write(new byte[] { 2, 1, 0, 0 });
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n == -1) {
                return false;
            }
            done += n;
        }
        return true;
    }
}
