/*
 * Carries the fields of the 66-byte header that EmoPacket writes in buildPacket and fills in
 * parsePacket. The constructor picks one of two identity values for request or response. It
 * allocates the fixed-size arrays: a 16-byte authenticator and client IP, and 8-byte packet and
 * session ids. It then seeds packetId with a random long. Defaults describe a single-fragment,
 * compressed, encrypted packet of type 0. All fields other than identity are public and mutable.
 */
package com.dravaria.emo;

import com.dravaria.NetworkUtil;

import java.util.Random;

final class PacketHeader {

    public final int identity;
    public byte[] authenticator;
    /**
     * Matches the 66 bytes that buildPacket writes.
     */
    public short headerLength = 66;
    public byte packetType = 0;
    public byte serverId = -1;
    public byte encrypt = 1;
    public byte compress = 1;
    public byte fragmentTotal = 1;
    public byte fragmentOrdinal = 1;
    public byte[] clientIp;
    public short clientPort = 0;

    public byte[] packetId;
    public byte[] sessionId;
    public short packetNumber = 0;
    /**
     * A char is used as an unsigned 16-bit length, written and read with the char helpers.
     */
    public char contentLength = 0x0000;

    public PacketHeader(final boolean isRequest) {
        if (isRequest) {
            this.identity = 1434571256;
        } else {
            this.identity = 1283576312;
        }
        this.authenticator = new byte[16];
        this.clientIp = new byte[16];
        this.packetId = new byte[8];
        this.sessionId = new byte[8];
        
        // Gives each header a random id; parsePacket overwrites it with the received one.
        System.arraycopy(NetworkUtil.longToBytes(new Random().nextLong()), 0, this.packetId, 0, 8);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" identity: " + identity);
        sb.append(" headerLength: " + this.headerLength);
        sb.append(" authenticator: " + this.authenticator);
        sb.append(" packetType: " + this.packetType);
        sb.append(" serverId: " + this.serverId);
        sb.append(" encrypt: " + this.encrypt);
        sb.append(" compress: " + this.compress);
        sb.append(" fragmentTotal: " + this.fragmentTotal);
        sb.append(" fragmentOrdinal: " + this.fragmentOrdinal);
        sb.append(" clientIp: " + NetworkUtil.bytesToHex(this.clientIp));
        sb.append(" clientPort: " + this.clientPort);
        sb.append(" packetID: " + NetworkUtil.bytesToHex(this.packetId));
        sb.append(" sessionID: " + NetworkUtil.bytesToHex(this.sessionId));
        sb.append(" packetNumber: ");
        String packetNumberName = "";

        // Only two packet numbers have names, 24577 (0x6001) and 24578 (0x6002); any other is
        // printed as hex.
        switch (this.packetNumber) {
            case 24577:
                packetNumberName = "LIC_REQ_6001";
                break;
            case 24578:
                packetNumberName = "LIC_RES_6002";
                break;
            default:
                packetNumberName = "0x" + Integer.toHexString(this.packetNumber);
                break;
        }
        sb.append(packetNumberName);
        sb.append(" contentLength: " + (int) this.contentLength);

        return sb.toString();
    }

}
