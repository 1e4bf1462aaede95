/*
 * Runs one policy request to the EMO server on a background thread and reports the result to the
 * handler. run clears the loaded flag, builds the header and an XML body holding the user name,
 * and exchanges the packet over UDP or TCP. It hands any non-empty response to
 * EmoPacket.parsePacket and then reads the flag. An exception, no reply, or a reply that leaves
 * the flag at 0 all end as MSG_CHECK_FAILED, with the no-response result and the offline action.
 */
package com.dravaria.emo;

import android.os.Handler;

import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;
import com.dravaria.net2.UdpClient;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 向EMO服务器请求策略(LIC_REQ_6001), 收到的策略(LIC_RES_6002)交给EmoPacket解析保存,
 * 结果发给PolicyHandler. protocol 0 为UDP(PolicyConfig.getPort), 1 为TCP(隧道建立时, PolicyConfig.getFallbackPort)
 */
final class PolicyThread extends Thread {

	private static final int TIMEOUT = 5000;

	private final Handler handler;
	private final byte protocol;

	PolicyThread(Handler handler, byte protocol) {
		this.handler = handler;
		this.protocol = protocol;
	}

	@Override
	public void run() {
		// Cleared first so a policy loaded by an earlier run cannot make this run look successful.
		// The check after parsing depends on this response setting the flag to 1.
		PolicyConfig.markLoaded(0);
		byte[] response = null;
		try {
			PacketHeader header = new PacketHeader(true);
			header.packetType = protocol;
			// 24577 is 0x6001, the request number named above.
			header.packetNumber = 24577;
			byte[] localIp = InetAddress.getByName(NetworkUtil.getDeviceIp()).getAddress();
			System.arraycopy(localIp, 0, header.clientIp, 0, localIp.length);
			// The user name is escaped so that markup characters in it cannot change the structure
			// of the request XML.
			String body = "<Request><UserName>" + escapeXml(PolicyConfig.getUsername()) + "</UserName></Request>";
			byte[] request = new EmoPacket(header, body).buildPacket();
			response = protocol == 1 ? exchangeTcp(request) : exchangeUdp(request);
		} catch (Exception e) {
			IesLogger.error(e);
		}
		if (response != null && response.length > 0) {
			EmoPacket.parsePacket(response);
		}
		if (PolicyConfig.getLoaded() == 1) {
			handler.sendEmptyMessage(PolicyHandler.MSG_POLICY_LOADED);
		} else {
			IesLogger.info("[EMO] no policy from emo server.");
			handler.obtainMessage(PolicyHandler.MSG_CHECK_FAILED,
					PolicyCheckResult.EMO_CHECK_NORESPONCE_FAILED,
					PolicyCheckResult.CHECK_ACTION_OFFLINE).sendToTarget();
		}
	}

	private static String escapeXml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static byte[] exchangeUdp(byte[] request) throws Exception {
		UdpClient client = new UdpClient();
		// A failed bind or send returns null, which run treats the same as no reply. Once the
		// client is bound, it is closed on every path.
		if (!client.bind("0.0.0.0", 0, 1)) {
			return null;
		}
		try {
			if (!client.send(request, PolicyConfig.getEmoIp(), PolicyConfig.getPort())) {
				return null;
			}
			return client.receive(TIMEOUT);
		} finally {
			client.close();
		}
	}

	/** TCP: the response is read as its 66-byte header plus the content length the header gives. */
	private static byte[] exchangeTcp(byte[] request) throws Exception {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(PolicyConfig.getEmoIp(),
					PolicyConfig.getFallbackPort()), TIMEOUT);
			// Read timeout, so a silent server makes readFully throw after 5 s instead of blocking
			// the thread.
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[66];
			in.readFully(header);
			// The header's bytes at offset 64 give the content length. For example, 300 makes a
			// 366-byte packet, and readFully throws if the stream ends or times out before then.
			int contentLength = NetworkUtil.readCharAt(header, 64);
			byte[] packet = new byte[66 + contentLength];
			System.arraycopy(header, 0, packet, 0, 66);
			in.readFully(packet, 66, contentLength);
			return packet;
		} finally {
			socket.close();
		}
	}
}
