package com.dravaria.portal;

import com.dravaria.IesLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a portal packet in PacketBuilder's layout. After decodeAttributes the attributes are
 * found by type, and the header's packet type and error code by the pseudo types 81 and 89.
 * Integer and Long values are read big-endian from however many bytes the attribute has.
 */
final class PacketParser {
  private byte[] packet;
  private final Map<Integer, byte[]> values = new HashMap<Integer, byte[]>();

  boolean parse(byte[] received) {
    if (received == null || received.length < PacketBuilder.HEADER_LENGTH) {
      IesLogger.log("portal packet too short");
      return false;
    }
    packet = received;
    return true;
  }

  void decodeAttributes() {
    values.clear();
    if (packet == null) {
      return;
    }
    values.put(81, new byte[] { packet[1] });
    values.put(89, new byte[] { packet[26] });
    int count = packet[27] & 0xFF;
    int pos = PacketBuilder.HEADER_LENGTH;
    for (int i = 0; i < count && pos + 2 <= packet.length; i++) {
      int type = packet[pos] & 0xFF;
      int length = packet[pos + 1] & 0xFF;
      if (length < 2 || pos + length > packet.length) {
        IesLogger.log("portal attribute " + type + " malformed");
        break;
      }
      byte[] value = new byte[length - 2];
      System.arraycopy(packet, pos + 2, value, 0, value.length);
      values.put(type, value);
      pos += length;
    }
  }

  private long number(byte[] value) {
    long result = 0;
    for (byte b : value) {
      result = (result << 8) | (b & 0xFF);
    }
    return result;
  }

  Byte getByte(byte type) {
    byte[] value = values.get(type & 0xFF);
    return value == null || value.length == 0 ? null : Byte.valueOf(value[0]);
  }

  Integer getInt(byte type) {
    byte[] value = values.get(type & 0xFF);
    return value == null || value.length == 0 ? null : Integer.valueOf((int) number(value));
  }

  Long getLong(byte type) {
    byte[] value = values.get(type & 0xFF);
    return value == null || value.length == 0 ? null : Long.valueOf(number(value));
  }

  String getString(byte type) {
    byte[] value = values.get(type & 0xFF);
    return value == null ? null : new String(value);
  }
}
