/*
 * Builds and parses policy packets made of a fixed 66-byte binary header and a body. On the way
 * out, the body is deflated and then encrypted with PacketCipher, each only when its header flag
 * is non-zero. On the way in, the same flags make it decrypted and then inflated. buildPacket lays
 * out the header, appends the body, then writes a 16-byte MD5 authenticator at offset 6. That MD5
 * covers the packet, with the authenticator bytes zero, followed by the checksum key. parsePacket
 * reads the same layout and verifies the authenticator the same way. It then decodes the body as
 * UTF-8 XML, feeds it to XmlPolicyParser, saves a re-encrypted policy through PolicyClient and
 * marks PolicyConfig loaded, logging rather than throwing on any failure.
 */
package com.dravaria.emo;

import com.dravaria.IESException;
import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;
import com.dravaria.crypto.PacketCipher;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

final class EmoPacket {

    /**
     * Shared with encodeBody, which writes the body's wire length back into contentLength.
     */
    private PacketHeader header;
    /**
     * Wire form of the body: compressed and encrypted for outgoing packets, received bytes as they
     * are for parsed ones.
     */
    private byte[] body = new byte[0];

    /**
     * Used by parsePacket so the body can be stored through encodeBody with isLocal false,
     * skipping compression and encryption.
     */
    private EmoPacket(final PacketHeader header) {
        this.header = header;
    }

    /**
     * The string is turned into bytes with the platform default charset, while decodeBody reads
     * UTF-8; a null body leaves the header's contentLength untouched.
     */
    EmoPacket(final PacketHeader header, final String body) {
        this.header = header;
        if (body != null) {
            this.encodeBody(body.getBytes(), true);
        }
    }

    /**
     * isLocal true marks an outgoing body: compression runs before encryption, and decodeBody
     * undoes them in reverse order. The input is always copied first, so the caller's array is not
     * modified.
     */
    private void encodeBody(byte[] body, final boolean isLocal) {
        if (body != null) {
        	this.body = new byte[body.length];
            System.arraycopy(body, 0, this.body, 0, this.body.length);
            if (isLocal) {
                if (this.header.compress != 0x00) {
                    byte[] input = this.body;
                    byte[] compressed;
                    if (input == null) {
                        compressed = null;
                    } else {
                        // A single deflate call writes at most 65535 bytes, the largest value the
                        // 2-byte contentLength field can carry.
                        byte[] buffer = new byte[65535];
                        Deflater deflater = new Deflater();
                        deflater.setInput(input);
                        deflater.finish();
                        int length = deflater.deflate(buffer);
                        // Releases the deflater's native zlib memory straight away instead of
                        // waiting for garbage collection.
                        deflater.end();
                        compressed = new byte[length];
                        System.arraycopy(buffer, 0, compressed, 0, length);
                    }
                    this.body = compressed;
                }
            
                if (this.header.encrypt != 0x00) {
                	PacketCipher object = new PacketCipher();
                	this.body = object.encrypt(this.body, EmoConstants.keys);
                }
            }
            // Records the length after compression and encryption, which is the number of body
            // bytes that buildPacket appends and parsePacket reads back.
            this.header.contentLength = (char) this.body.length;
        } else {
            this.header.contentLength = 0x0000;
        }
    }

    /**
     * Copies only contentLength bytes, decrypts if flagged, then inflates if flagged, and decodes
     * UTF-8. It returns null when contentLength is zero or the charset is unavailable, otherwise
     * the trimmed text.
     */
    private String decodeBody() {
    	String retString = null;
        if (this.header.contentLength > 0x0000) {
        	byte[] tmpArray = new byte[this.header.contentLength];
        	
        	System.arraycopy(this.body, 0, tmpArray, 0, tmpArray.length);
            if (this.header.encrypt != 0x00) {
            	PacketCipher object = new PacketCipher();
            	tmpArray = object.decrypt(tmpArray, EmoConstants.keys);
            }
            if (this.header.compress != 0x00) {
                tmpArray = NetworkUtil.inflate(tmpArray);
            }
            try {
                retString = new String(tmpArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                IesLogger.info("UnsupportedEncoding encode is UTF-8.");
            }
        }
        return retString == null ? null : retString.trim();
    }

    /**
     * Header layout in bytes: identity 0-3, headerLength 4-5, authenticator 6-21, then type,
     * serverId, encrypt, compress, fragmentTotal and fragmentOrdinal at 22-27. After those come
     * clientIp 28-43, clientPort 44-45, packetId 46-53, sessionId 54-61, packetNumber 62-63 and
     * contentLength 64-65. parsePacket reads these same offsets.
     */
    public final byte[] buildPacket() throws IESException{
    	PacketHeader header = this.header;
    	byte[] headerArray = new byte[66];
    	System.arraycopy(NetworkUtil.intToBytes(header.identity), 0, headerArray, 0, 4);
    	System.arraycopy(NetworkUtil.shortToBytes(header.headerLength), 0, headerArray, 4, 2);
    	int offset = 6;
    	// 校验码位置先填0，生成校验码后再写入
    	for (int i = 0; i < 16; i++) {
    		headerArray[offset++] = 0;
    	}
    	headerArray[offset++] = header.packetType;
    	headerArray[offset++] = header.serverId;
    	headerArray[offset++] = header.encrypt;
    	headerArray[offset++] = header.compress;
    	headerArray[offset++] = header.fragmentTotal;
    	headerArray[offset++] = header.fragmentOrdinal;
    	System.arraycopy(header.clientIp, 0, headerArray, offset, 16);
    	offset += 16;
    	System.arraycopy(NetworkUtil.shortToBytes(header.clientPort), 0, headerArray, offset, 2);
    	offset += 2;
    	System.arraycopy(header.packetId, 0, headerArray, offset, 8);
    	offset += 8;
    	System.arraycopy(header.sessionId, 0, headerArray, offset, 8);
    	offset += 8;
    	System.arraycopy(NetworkUtil.shortToBytes(header.packetNumber), 0, headerArray, offset, 2);
    	System.arraycopy(NetworkUtil.charToBytes(header.contentLength), 0, headerArray, offset + 2, 2);

    	// Header and body are joined first because the checksum covers both.
    	byte[] bodyArray = new byte[headerArray.length + this.body.length];
    	System.arraycopy(headerArray, 0, bodyArray, 0, headerArray.length);
    	System.arraycopy(this.body, 0, bodyArray, headerArray.length, this.body.length);
        // appendChecksum writes the digest into bodyArray itself and returns that same array.
        byte[] packetArray = EmoPacket.appendChecksum(bodyArray, EmoConstants.checksumKey, EmoConstants.checksumKey.length);
        // Packets of non-zero type get a CR, LF, NUL terminator after the checksummed bytes, so
        // the terminator is not covered by the MD5.
        if (this.header.packetType != 0x00) {
            byte[] tmpBinary = new byte[packetArray.length + 3];
            System.arraycopy(packetArray, 0, tmpBinary, 0, packetArray.length);
            tmpBinary[tmpBinary.length - 3] = '\r';
            tmpBinary[tmpBinary.length - 2] = '\n';
            tmpBinary[tmpBinary.length - 1] = '\0';
            packetArray = tmpBinary;
        }

        return packetArray;
    }

    /**
     * Hashes the packet followed by the first cutlength key bytes, then overwrites packet bytes
     * 6-21 with the 16-byte MD5. The caller must have zeroed those bytes, because verifyChecksum
     * recomputes with them zeroed. With a null key, the packet alone is hashed.
     */
    private static byte[] appendChecksum(final byte[] packet, final byte[] checksumkey, final int cutlength) {
        if (packet == null) {
            IesLogger.info("content is null.");
        }

        byte[] content = null;
        if (checksumkey == null) {
            content = packet;
        } else {
            content = new byte[packet.length + cutlength];

            System.arraycopy(packet, 0, content, 0, packet.length);
            System.arraycopy(checksumkey, 0, content, packet.length, cutlength);
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] messageDigest_array = messageDigest.digest(content);
            System.arraycopy(messageDigest_array, 0, packet, 6, messageDigest_array.length);
        } catch (Exception e) {
            IesLogger.info("md5 check error.");
        }

        return packet;
    }

    /**
     * Works on a copy of the first length bytes with offsets 6-21 zeroed and the checksum key
     * appended, so the caller's packet stays unchanged. It returns false if the digest cannot be
     * computed.
     */
    private static boolean verifyChecksum(final byte[] packet, final int length, final byte[] authenticator) {
        final byte[] checksumkey = EmoConstants.checksumKey;
        byte[] content = new byte[length + checksumkey.length];
        System.arraycopy(packet, 0, content, 0, length);
        Arrays.fill(content, 6, 22, (byte) 0);
        System.arraycopy(checksumkey, 0, content, length, checksumkey.length);
        try {
            byte[] expected = MessageDigest.getInstance("MD5").digest(content);
            return MessageDigest.isEqual(expected, authenticator);
        } catch (Exception e) {
            IesLogger.info("md5 check error.");
            return false;
        }
    }

    @Override
    public final String toString() {
         // Each call decrypts and inflates the body again to render it.
         return this.header.toString() + "content:" + this.decodeBody();
    }

    public static void parsePacket(byte[] packet) {
        try {
            // Anything shorter than the fixed 66-byte header is rejected before any offset is
            // read.
            if (packet == null || packet.length < 66) {
                IesLogger.info("packet length error.");
                return;
            }
            int indentity = NetworkUtil.readIntAt(packet, 0);
            // This first check only logs; the branch below is what rejects an unknown identity.
            if (1434571256 != indentity && 1283576312 != indentity) {
                IesLogger.info("packet indentity error. indentity is " + indentity);
            }

            PacketHeader header = null;

            int indentityValue = NetworkUtil.readIntAt(packet, 0);
            if (1434571256 == indentityValue) {
                // The two identity values match those chosen by PacketHeader's constructor for
                // requests and responses. The random packetId the constructor sets is replaced
                // from the packet further down.
                header = new PacketHeader(true);
            } else if (1283576312 == indentityValue) {
                header = new PacketHeader(false);
            } else {
                IesLogger.info("packet indentity error. indentity is " + indentityValue);
                return;
            }

            header.headerLength = NetworkUtil.readShortAt(packet, 4);
            System.arraycopy(packet, 6, header.authenticator, 0, 16);
            header.packetType = packet[22];
            header.serverId = packet[23];
            header.encrypt = packet[24];
            header.compress = packet[25];
            header.fragmentTotal = packet[26];
            header.fragmentOrdinal = packet[27];

            System.arraycopy(packet, 28, header.clientIp, 0, 16);
            
            header.clientPort = NetworkUtil.readShortAt(packet, 44);
            System.arraycopy(packet, 46, header.packetId, 0, 8);
            System.arraycopy(packet, 54, header.sessionId, 0, 8);
            header.packetNumber = NetworkUtil.readShortAt(packet, 62);
            header.contentLength = NetworkUtil.readCharAt(packet, 64);

            // Only header plus declared body is hashed; for example, contentLength 100 needs at
            // least 166 bytes, and any trailing terminator bytes are ignored.
            final int signedLength = 66 + header.contentLength;
            if (signedLength > packet.length
                    || !EmoPacket.verifyChecksum(packet, signedLength, header.authenticator)) {
                IesLogger.info("packet checksum error.");
                return;
            }

            final int contentLength = header.contentLength;
            byte[] content = new byte[contentLength];
            System.arraycopy(packet, 66, content, 0, content.length);
            
            EmoPacket emo = new EmoPacket(header);
            // Stores the received body unchanged; decodeBody performs the decryption and
            // decompression later.
            emo.encodeBody(content, false);
            IesLogger.info(emo.toString());
            if (emo.header.contentLength > 0x0000) {
                String xmlPolicy = emo.decodeBody();
                XmlPolicyParser handler = new XmlPolicyParser();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // External general and parameter entities are switched off before the policy XML
                // is parsed.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = null;

                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xmlPolicy));
                parser = factory.newSAXParser();
                parser.parse(inputSource, handler);
                
                // The saved policy is rebuilt from the parsed state, encrypted by the native
                // method, written locally, and only then marked as loaded.
                final String nodeTree = PolicyClient.buildSaveXml();
                final String content_tosave = nodeTree;

                String configContent = PolicyOperate
                        .getEncrptContentByKey(content_tosave);
                PolicyClient.writeLocalPolicy(configContent);
                PolicyConfig.markLoaded(1);
            } else {
                IesLogger.info("[EMO] login receive content is null.");
            }
        } catch (Exception e) {
            IesLogger.error(e);
        }
    }

}
