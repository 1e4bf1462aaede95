/*
 * Stand-in for the VPN gateways the app's VPN SDKs talk to (H3C SSL VPN, SF: SfGateway, TP:
 * TpGateway; each a part of the same server). One HTTPS server on 127.0.0.1 with a certificate made on this
 * machine by the JDK's keytool (names: 127.0.0.1, localhost and the -Dgateway.names list); the
 * trust store beside it holds that certificate, for -Djavax.net.ssl.trustStore.
 *
 * Run:  java -cp <classes> stub.gateway.VpnGateway [port] [user:password,...]
 * Each vendor part is a VpnGateway.Part that adds its contexts (see H3SslVpnGateway).
 */
package stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VpnGateway {

    /** A vendor's endpoints, added to the running gateway. */
    public interface Part {
        void install(VpnGateway gateway) throws IOException;

        void stop();
    }

    public static final String STORE_PASSWORD = "gateway";

    private final File certDir;
    private final Map<String, String> accounts = new LinkedHashMap<String, String>();
    private final List<Part> parts = new ArrayList<Part>();
    private HttpsServer server;
    private SSLContext sslContext;

    public VpnGateway(File certDir) {
        this.certDir = certDir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        VpnGateway gateway = new VpnGateway(new File(System.getProperty("gateway.certs", "target/gateway-certs")));
        String list = args.length > 1 ? args[1] : "vpnuser:vpnpass";
        for (String pair : list.split(",")) {
            int colon = pair.indexOf(':');
            gateway.addAccount(pair.substring(0, colon), pair.substring(colon + 1));
        }
        gateway.start(port);
        gateway.add(new H3SslVpnGateway(0));
        gateway.add(new SfGateway());
        gateway.add(new TpGateway());
        System.out.println("gateway on https://127.0.0.1:" + gateway.port() + ", trust store "
                + gateway.trustStore() + " (password " + STORE_PASSWORD + ")");
    }

    public synchronized void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    public synchronized boolean checkPassword(String user, String password) {
        return user != null && password != null && password.equals(accounts.get(user));
    }

    public synchronized boolean hasAccount(String user) {
        return accounts.containsKey(user);
    }

    /** Starts on 127.0.0.1 (port 0: any free port). */
    public void start(int port) throws Exception {
        sslContext = serverContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void add(Part part) throws IOException {
        part.install(this);
        parts.add(part);
    }

    public void stop() {
        for (Part part : parts) {
            part.stop();
        }
        server.stop(0);
    }

    public HttpsServer server() {
        return server;
    }

    public SSLContext sslContext() {
        return sslContext;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File trustStore() {
        return new File(certDir, "trust.p12");
    }

    // ---------------- certificate ----------------

    private SSLContext serverContext() throws Exception {
        File keyStoreFile = new File(certDir, "gateway.p12");
        if (!keyStoreFile.exists() || !trustStore().exists()) {
            makeCertificate(keyStoreFile);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void makeCertificate(File keyStoreFile) throws Exception {
        certDir.mkdirs();
        keyStoreFile.delete();
        trustStore().delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        StringBuilder san = new StringBuilder("san=ip:127.0.0.1,dns:localhost");
        for (String name : System.getProperty("gateway.names", "").split(",")) {
            if (name.trim().length() > 0) {
                san.append(",dns:").append(name.trim());
            }
        }
        File cert = new File(certDir, "gateway.crt");
        run(keytool, "-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", san.toString(), "-keystore", keyStoreFile.getPath(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-alias", "gateway", "-rfc", "-file", cert.getPath(), "-keystore",
                keyStoreFile.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        run(keytool, "-importcert", "-noprompt", "-alias", "gateway", "-file", cert.getPath(), "-keystore",
                trustStore().getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), "UTF-8");
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    // ---------------- helpers for the parts ----------------

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Value of one cookie of the request, or null. */
    public static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
