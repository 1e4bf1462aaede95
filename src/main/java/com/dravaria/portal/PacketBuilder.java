package com.dravaria.portal;

import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a portal packet: the header (version, type, pap/chap, reserved, serial no, request id,
 * 16-byte authenticator, user port, error code, attribute count; 28 bytes) followed by the
 * attributes as type, length (value length + 2), value. Values: byte[] as is, String as its
 * bytes, Byte 1 byte, Integer 4 and Long 8 bytes big-endian. With a share key the authenticator
 * is the MD5 of the packet (authenticator zeroed) followed by the key; without one it is the
 * header's authenticator bytes, cut or zero-padded to 16.
 */
final class PacketBuilder {
  static final int HEADER_LENGTH = 28;

  private final PacketHeader header;
  private final List<byte[]> attributes = new ArrayList<byte[]>();

  PacketBuilder(PacketHeader header) {
    this.header = header;
  }

  void addAttribute(int type, Object value) {
    byte[] data;
    if (value instanceof byte[]) {
      data = (byte[]) value;
    } else if (value instanceof String) {
      data = ((String) value).getBytes();
    } else if (value instanceof Byte) {
      data = new byte[] { ((Byte) value).byteValue() };
    } else if (value instanceof Integer) {
      data = NetworkUtil.intToBytes(((Integer) value).intValue());
    } else if (value instanceof Long) {
      data = NetworkUtil.longToBytes(((Long) value).longValue());
    } else {
      data = value == null ? new byte[0] : String.valueOf(value).getBytes();
    }
    if (data.length > 253) {
      IesLogger.log("portal attribute " + type + " too long: " + data.length);
      return;
    }
    byte[] attribute = new byte[data.length + 2];
    attribute[0] = (byte) type;
    attribute[1] = (byte) (data.length + 2);
    System.arraycopy(data, 0, attribute, 2, data.length);
    attributes.add(attribute);
  }

  byte[] build(byte[] shareKey, int keyLength) {
    try {
      header.attrNum = (byte) attributes.size();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(header.version);
      out.write(header.headType);
      out.write(header.papOrChap);
      out.write(header.reserved);
      out.write(NetworkUtil.shortToBytes(header.serialNo));
      out.write(NetworkUtil.shortToBytes(header.reqId));
      out.write(new byte[16]);
      out.write(NetworkUtil.shortToBytes(header.userPort));
      out.write(header.errCode);
      out.write(header.attrNum);
      for (byte[] attribute : attributes) {
        out.write(attribute);
      }
      byte[] packet = out.toByteArray();
      byte[] authenticator = new byte[16];
      if (shareKey != null) {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(packet);
        md5.update(shareKey, 0, Math.min(keyLength, shareKey.length));
        authenticator = md5.digest();
      } else if (header.authenticator != null) {
        System.arraycopy(header.authenticator, 0, authenticator, 0, Math.min(16, header.authenticator.length));
      }
      System.arraycopy(authenticator, 0, packet, 8, 16);
      return packet;
    } catch (Exception e) {
      IesLogger.logException(e);
      return null;
    }
  }

  void logPacket(int type) {
    StringBuilder sb = new StringBuilder("portal packet ").append(type).append('\n').append(header.toString());
    for (byte[] attribute : attributes) {
      sb.append(PortalConfig.getAttributeName(attribute[0] & 0xFF)).append('(').append(attribute[0] & 0xFF)
          .append(") length ").append(attribute[1] & 0xFF).append('\n');
    }
    IesLogger.log(sb.toString());
  }
}
