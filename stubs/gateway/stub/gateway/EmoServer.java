/*
 * Stand-in for the H3 EMO policy server that com.dravaria.emo (PolicyThread, EmoPacket) asks for
 * the user's policy, over UDP or, while the VPN tunnel is up, TCP. Packets: a 66-byte header
 * (identity 1434571256 request / 1283576312 response, header length, 16-byte checksum = MD5 of the
 * packet with a zeroed checksum followed by the checksum key, packet type 0 UDP / 1 TCP, server id,
 * encrypt, compress, fragment total/ordinal, client IP (16), client port, packet id (8), session
 * id (8), packet number 0x6001 request / 0x6002 response, content length), then the content:
 * deflated, then enciphered with the packet cipher (com.dravaria.crypto.PacketCipher). TCP packets
 * end with "\r\n\0". The request content is <Request><UserName>..</UserName></Request>; the answer
 * is the user's policy XML (setPolicy), or the default policy. Packets with a wrong checksum get
 * no answer.
 *
 * Run:  java -cp <test classes>:<classes> stub.gateway.EmoServer [udpPort] [tcpPort]
 */
package stub.gateway;

import com.dravaria.crypto.PacketCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class EmoServer {

    private static final int REQUEST = 1434571256;
    private static final int RESPONSE = 1283576312;

    private final byte[] checksumKey;
    private final int[] keys;
    private final Map<String, String> policies = new HashMap<String, String>();
    private String defaultPolicy = "<Policy><AntiCrackCheck>0</AntiCrackCheck><AntiRootCheck>1</AntiRootCheck></Policy>";
    private DatagramSocket udp;
    private ServerSocket tcp;
    private int requests;

    /** checksumKey and keys must be the client's (EmoConstants). */
    public EmoServer(byte[] checksumKey, int[] keys) {
        this.checksumKey = checksumKey;
        this.keys = keys;
    }

    public static void main(String[] args) throws Exception {
        EmoServer server = new EmoServer("CHECKSUM_KEY_PLACEHOLDER".getBytes("UTF-8"), new int[] { 0, 0, 0, 0 });
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9059, args.length > 1 ? Integer.parseInt(args[1]) : 9058);
        System.out.println("emo on 127.0.0.1 udp " + server.udpPort() + ", tcp " + server.tcpPort());
    }

    public synchronized void setPolicy(String user, String policyXml) {
        policies.put(user, policyXml);
    }

    public synchronized void setDefaultPolicy(String policyXml) {
        defaultPolicy = policyXml;
    }

    /** Requests answered so far. */
    public synchronized int requests() {
        return requests;
    }

    /** Binds UDP and TCP on 127.0.0.1 (0: any free port) and serves them on daemon threads. */
    public void start(int udpPort, int tcpPort) throws IOException {
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
        tcp = new ServerSocket();
        tcp.bind(new InetSocketAddress("127.0.0.1", tcpPort));
        daemon(new Runnable() {
            public void run() {
                serveUdp();
            }
        });
        daemon(new Runnable() {
            public void run() {
                serveTcp();
            }
        });
    }

    public void stop() throws IOException {
        udp.close();
        tcp.close();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "emo-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serveUdp() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                udp.receive(in);
                byte[] answer = answer(Arrays.copyOf(in.getData(), in.getLength()), (byte) 0);
                if (answer != null) {
                    udp.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] header = new byte[66];
                    in.readFully(header);
                    int length = ((header[64] & 0xFF) << 8) | (header[65] & 0xFF);
                    byte[] packet = Arrays.copyOf(header, 66 + length);
                    in.readFully(packet, 66, length);
                    in.readFully(new byte[3]);
                    byte[] answer = answer(packet, (byte) 1);
                    if (answer != null) {
                        socket.getOutputStream().write(answer);
                        socket.getOutputStream().flush();
                    }
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                if (!tcp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The response to a request packet (header + content, without a TCP trailer), or null. */
    synchronized byte[] answer(byte[] packet, byte protocol) {
        try {
            if (packet.length < 66 || readInt(packet, 0) != REQUEST) {
                return null;
            }
            int length = ((packet[64] & 0xFF) << 8) | (packet[65] & 0xFF);
            if (66 + length > packet.length || !Arrays.equals(checksum(Arrays.copyOf(packet, 66 + length)),
                    Arrays.copyOfRange(packet, 6, 22))) {
                return null;
            }
            byte[] content = Arrays.copyOfRange(packet, 66, 66 + length);
            if (packet[24] != 0) {
                content = new PacketCipher().decrypt(content, keys);
            }
            if (packet[25] != 0) {
                content = inflate(content);
            }
            Matcher user = Pattern.compile("<UserName>(.*?)</UserName>").matcher(new String(content, "UTF-8"));
            String policy = user.find() && policies.containsKey(user.group(1)) ? policies.get(user.group(1)) : defaultPolicy;
            requests++;

            byte[] body = new PacketCipher().encrypt(deflate(policy.getBytes("UTF-8")), keys);
            byte[] answer = new byte[66 + body.length + (protocol == 1 ? 3 : 0)];
            writeInt(answer, 0, RESPONSE);
            answer[5] = 66;
            answer[22] = protocol;
            answer[23] = packet[23];
            answer[24] = 1;
            answer[25] = 1;
            answer[26] = 1;
            answer[27] = 1;
            System.arraycopy(packet, 28, answer, 28, 34);
            answer[62] = 0x60;
            answer[63] = 0x02;
            answer[64] = (byte) (body.length >> 8);
            answer[65] = (byte) body.length;
            System.arraycopy(body, 0, answer, 66, body.length);
            System.arraycopy(checksum(Arrays.copyOf(answer, 66 + body.length)), 0, answer, 6, 16);
            if (protocol == 1) {
                answer[answer.length - 3] = '\r';
                answer[answer.length - 2] = '\n';
            }
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] checksum(byte[] packet) throws Exception {
        Arrays.fill(packet, 6, 22, (byte) 0);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(packet);
        md5.update(checksumKey);
        return md5.digest();
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0) {
                break;
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static int readInt(byte[] b, int pos) {
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int pos, int value) {
        b[pos] = (byte) (value >> 24);
        b[pos + 1] = (byte) (value >> 16);
        b[pos + 2] = (byte) (value >> 8);
        b[pos + 3] = (byte) value;
    }
}
