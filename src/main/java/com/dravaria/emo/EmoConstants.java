/*
 * Holds the cipher key and checksum suffix that EmoPacket shares.
 */
package com.dravaria.emo;

public final class EmoConstants {

	/** 报文加密密钥*/
	static final int keys[] = {0, 0, 0, 0};

	/** 校验码*/
	static final byte[] checksumKey = "CHECKSUM_KEY_PLACEHOLDER".getBytes();
}
