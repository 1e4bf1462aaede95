/*
 * Stand-in for the H3 iES portal server that com.dravaria.portal (PortalClient) talks to over UDP.
 * Packets: a 28-byte header (version, type, pap/chap, reserved, serial no, request id, 16-byte
 * authenticator = MD5 of the packet with a zeroed authenticator followed by the share key, user
 * port, error code, attribute count), then attributes as type, length (value + 2), value.
 *   110 domain request  (transfer port) -> 111: encrypt flag, login timeout, services, portal address/port
 *   100 login request   (portal port)   -> 101: 0 with heartbeat timings, user id and EMO address;
 *                                             1 (reject, with a reason) for a wrong account or password
 *   104 heartbeat                        -> 105: beat state 0 for a logged-in user id, 1 otherwise
 *   102 logout                           ends the session (no answer)
 *   kick(user) sends 118 (portal notice) to the user's heartbeat address.
 * Packets whose authenticator does not match the share key are dropped.
 * On TCP (any free port, probePort()) it answers the transfer-address probe of PortalClient.getTransferIp
 * with a redirect naming its own address; the setting transfer_probe_host = 127.0.0.1:<probePort> points the probe here.
 *
 * Run:  java -cp <test classes>:<classes> stub.gateway.PortalServer [transferPort] [portalPort] [user:password,...]
 */
package stub.gateway;

import com.dravaria.crypto.PacketCipher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PortalServer {

    private final String shareKey;
    private final Map<String, String> accounts = new LinkedHashMap<String, String>();
    private final Map<Long, String> sessions = new HashMap<Long, String>();
    private final Map<String, Integer> heartbeats = new HashMap<String, Integer>();
    private final Map<String, SocketAddress> heartbeatAddress = new HashMap<String, SocketAddress>();
    private long nextUserId = 1000;
    private DatagramSocket transferSocket;
    private DatagramSocket portalSocket;
    private ServerSocket probeSocket;

    /** Heartbeat interval and timeout the login response gives, in ms. */
    public long handshakeDelay = 10000;
    public long handshakeOvertime = 60000;
    /** 1: the client encrypts its password block with the packet cipher. */
    public byte encryptFlag = 0;
    /** false: the domain response names no service types. */
    public boolean listServices = true;
    /** EMO server the login response names (deploy 1) or none (deploy 0); a port of 0 is left out. */
    public String emoIp = "127.0.0.1";
    public int emoUdpPort = 9059;
    public int emoTcpPort = 9058;
    public int deployEmo = 0;

    public PortalServer(String shareKey) {
        this.shareKey = shareKey;
    }

    public static void main(String[] args) throws Exception {
        PortalServer server = new PortalServer("hello");
        String list = args.length > 2 ? args[2] : "portaluser:portalpass";
        for (String pair : list.split(",")) {
            int colon = pair.indexOf(':');
            server.addAccount(pair.substring(0, colon), pair.substring(colon + 1));
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 50200,
                args.length > 1 ? Integer.parseInt(args[1]) : 50100);
        System.out.println("portal on udp 127.0.0.1:" + server.transferPort() + " (transfer), "
                + server.portalPort() + " (portal), tcp 127.0.0.1:" + server.probePort() + " (transfer probe)");
    }

    public synchronized void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    /** Binds both UDP ports and the TCP probe port on 127.0.0.1 (0: any free port) and serves them on daemon threads. */
    public void start(int transferPort, int portalPort) throws IOException {
        transferSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", transferPort));
        portalSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", portalPort));
        probeSocket = new ServerSocket();
        probeSocket.bind(new InetSocketAddress("127.0.0.1", 0));
        serve(transferSocket);
        serve(portalSocket);
        serveProbe();
    }

    public void stop() throws IOException {
        transferSocket.close();
        portalSocket.close();
        probeSocket.close();
    }

    public int transferPort() {
        return transferSocket.getLocalPort();
    }

    public int portalPort() {
        return portalSocket.getLocalPort();
    }

    public int probePort() {
        return probeSocket.getLocalPort();
    }

    public synchronized boolean isOnline(String user) {
        return sessions.containsValue(user);
    }

    public synchronized int heartbeats(String user) {
        Integer count = heartbeats.get(user);
        return count == null ? 0 : count;
    }

    /** Ends the user's session and tells the client so with a portal notice (118). */
    public void kick(String user) throws Exception {
        SocketAddress address;
        synchronized (this) {
            sessions.values().remove(user);
            address = heartbeatAddress.get(user);
        }
        if (address != null) {
            byte[] packet = build(118, 0, new LinkedHashMap<Integer, byte[]>());
            portalSocket.send(new DatagramPacket(packet, packet.length, address));
        }
    }

    private void serve(final DatagramSocket socket) {
        Thread thread = new Thread("portal-" + socket.getLocalPort()) {
            @Override
            public void run() {
                byte[] buffer = new byte[65535];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                        socket.receive(in);
                        byte[] packet = Arrays.copyOf(in.getData(), in.getLength());
                        byte[] answer = handle(packet, in.getSocketAddress());
                        if (answer != null) {
                            socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        if (!socket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The probe is "GET HTTP/1.1" and header lines ending with Host (no blank line after it); a GET gets
     * a 302 whose Location is http://<this server's address>/, anything else a 405.
     */
    private void serveProbe() {
        Thread thread = new Thread("portal-probe-" + probeSocket.getLocalPort()) {
            @Override
            public void run() {
                while (!probeSocket.isClosed()) {
                    try {
                        Socket socket = probeSocket.accept();
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                            String request = in.readLine();
                            String line = request;
                            while (line != null && !line.isEmpty() && !line.startsWith("Host:")) {
                                line = in.readLine();
                            }
                            String status = request != null && request.startsWith("GET ")
                                    ? "302 Found\r\nLocation: http://" + socket.getLocalAddress().getHostAddress() + "/"
                                    : "405 Method Not Allowed";
                            socket.getOutputStream().write(("HTTP/1.1 " + status
                                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                            socket.getOutputStream().flush();
                        } finally {
                            socket.close();
                        }
                    } catch (IOException e) {
                        if (!probeSocket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    synchronized byte[] handle(byte[] packet, SocketAddress from) throws Exception {
        if (packet.length < 28 || !Arrays.equals(authenticator(packet), Arrays.copyOfRange(packet, 8, 24))) {
            return null;
        }
        Map<Integer, byte[]> attrs = attributes(packet);
        Map<Integer, byte[]> out = new LinkedHashMap<Integer, byte[]>();
        switch (packet[1]) {
            case 110:
                out.put(55, new byte[] { encryptFlag });
                out.put(116, number(8000, 8));
                if (listServices) {
                    out.put(60, "default,guest".getBytes("UTF-8"));
                    out.put(61, "Default service,Guest service".getBytes("UTF-8"));
                    out.put(71, "default".getBytes("UTF-8"));
                }
                out.put(97, "127.0.0.1".getBytes("UTF-8"));
                out.put(98, number(portalSocket.getLocalPort(), 4));
                return build(111, 0, out);
            case 100:
                return login(attrs, out);
            case 104: {
                String user = sessions.get(toLong(attrs.get(100)));
                if (user != null) {
                    heartbeats.put(user, heartbeats(user) + 1);
                    heartbeatAddress.put(user, from);
                }
                out.put(111, new byte[] { (byte) (user == null ? 1 : 0) });
                out.put(109, number(handshakeDelay, 8));
                out.put(119, number(handshakeOvertime, 8));
                return build(105, 0, out);
            }
            case 102:
                sessions.remove(toLong(attrs.get(100)));
                return null;
            default:
                return null;
        }
    }

    private byte[] login(Map<Integer, byte[]> attrs, Map<Integer, byte[]> out) throws Exception {
        byte[] name = attrs.get(101);
        byte[] pass = attrs.get(102);
        if (name == null || pass == null) {
            out.put(115, "missing user name or password".getBytes("UTF-8"));
            return build(101, 1, out);
        }
        // a token login puts 6, 7 and "<token>  " before the account
        String account = name.length > 1 && name[0] == 6 && name[1] == 7
                ? new String(name, 2, name.length - 2, "UTF-8") : new String(name, "UTF-8");
        if (account.contains("  ")) {
            account = account.substring(account.indexOf("  ") + 2);
        }
        String user = accounts.containsKey(account) || account.indexOf('@') < 0
                ? account : account.substring(0, account.indexOf('@'));
        String password = password(pass, attrs.containsKey(56));
        if (!password.equals(accounts.get(user))) {
            out.put(115, "user name or password is wrong".getBytes("UTF-8"));
            return build(101, 1, out);
        }
        long userId = nextUserId++;
        sessions.put(userId, user);
        out.put(109, number(handshakeDelay, 8));
        out.put(119, number(handshakeOvertime, 8));
        out.put(62, InetAddress.getByName(emoIp).getAddress());
        out.put(63, number(9019, 4));
        out.put(100, number(userId, 8));
        out.put(114, ("port-" + userId).getBytes("UTF-8"));
        out.put(91, number(deployEmo, 4));
        if (emoUdpPort != 0) {
            out.put(92, number(emoUdpPort, 4));
        }
        if (emoTcpPort != 0) {
            out.put(93, number(emoTcpPort, 4));
        }
        return build(101, 0, out);
    }

    /** Plain, or tagged (0xA1, challenge length, challenge, password), or an encrypted 32-byte block of either. */
    private static String password(byte[] value, boolean encrypted) throws Exception {
        if (encrypted) {
            value = new PacketCipher().decrypt(value, new int[0]);
            int end = value.length;
            while (end > 0 && value[end - 1] == 0) {
                end--;
            }
            value = Arrays.copyOf(value, end);
        }
        String text = new String(value, "UTF-8");
        if (value.length > 1 && value[0] == (byte) 0xA1) {
            text = new String(value, 1, value.length - 1, "UTF-8");
            text = text.substring(1 + text.charAt(0));
        }
        return text;
    }

    private byte[] authenticator(byte[] packet) throws Exception {
        byte[] copy = packet.clone();
        Arrays.fill(copy, 8, 24, (byte) 0);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(copy);
        md5.update(shareKey.getBytes("UTF-8"));
        return md5.digest();
    }

    private static Map<Integer, byte[]> attributes(byte[] packet) {
        Map<Integer, byte[]> attrs = new HashMap<Integer, byte[]>();
        int pos = 28;
        for (int i = 0; i < (packet[27] & 0xFF) && pos + 2 <= packet.length; i++) {
            int length = packet[pos + 1] & 0xFF;
            if (length < 2 || pos + length > packet.length) {
                break;
            }
            attrs.put(packet[pos] & 0xFF, Arrays.copyOfRange(packet, pos + 2, pos + length));
            pos += length;
        }
        return attrs;
    }

    private byte[] build(int type, int errCode, Map<Integer, byte[]> attrs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { 2, (byte) type, 0, 0 });
        out.writeShort(0);
        out.writeShort(0);
        out.write(new byte[16]);
        out.writeShort(0);
        out.write(errCode);
        out.write(attrs.size());
        for (Map.Entry<Integer, byte[]> attr : attrs.entrySet()) {
            out.write(attr.getKey());
            out.write(attr.getValue().length + 2);
            out.write(attr.getValue());
        }
        byte[] packet = bytes.toByteArray();
        System.arraycopy(authenticator(packet), 0, packet, 8, 16);
        return packet;
    }

    private static byte[] number(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--, value >>= 8) {
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    private static Long toLong(byte[] value) {
        if (value == null) {
            return null;
        }
        long result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }
}
