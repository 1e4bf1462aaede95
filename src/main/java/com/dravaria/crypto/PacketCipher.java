/*
 * Encrypts or decrypts a zero-padded copy of the input eight bytes at a time with the XTEA rounds.
 * encrypt and decrypt both call crypt, which only chooses whether the rounds run forward or
 * backward. readInt and writeInt turn each 8-byte block into two big-endian ints and back. Padding
 * is added but never removed, so 5 bytes encrypt to 8, and decrypting those 8 gives the 5 original
 * bytes followed by three zero bytes.
 */
package com.dravaria.crypto;

/**
 * XTEA block cipher (64-bit blocks, 32 rounds, big-endian words) with a 128-bit key given as four
 * ints; missing key words count as 0. Input is zero-padded to a multiple of 8 bytes, so the
 * output of encrypt can be longer than its input.
 */
public class PacketCipher
{
    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;

    public byte[] encrypt(byte[] data, int[] keys)
    {
        return crypt(data, keys, true);
    }

    public byte[] decrypt(byte[] data, int[] keys)
    {
        return crypt(data, keys, false);
    }

    private static byte[] crypt(byte[] data, int[] keys, boolean encrypt)
    {
        // Null data gives null. An empty array gives an empty result because the block loop never
        // runs.
        if (data == null)
            return null;
        // Copies at most four key words. A null or short key leaves the remaining words at 0.
        int[] k = new int[4];
        for (int i = 0; i < 4 && keys != null && i < keys.length; i++)
            k[i] = keys[i];
        // Rounds the length up to a multiple of 8. For example, 13 bytes give (13+7)/8*8 = 16, and
        // the last three bytes are zero.
        byte[] out = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int off = 0; off < out.length; off += 8)
        {
            int v0 = readInt(out, off);
            int v1 = readInt(out, off + 4);
            if (encrypt)
            {
                int sum = 0;
                for (int r = 0; r < ROUNDS; r++)
                {
                    v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
                    sum += DELTA;
                    v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                }
            } else
            {
                // Decryption starts from the sum that encryption ends with, DELTA*32 with int
                // overflow. It undoes the two half-rounds in the reverse order.
                int sum = DELTA * ROUNDS;
                for (int r = 0; r < ROUNDS; r++)
                {
                    v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                    sum -= DELTA;
                    v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
                }
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
        }
        return out;
    }

    private static int readInt(byte[] b, int off)
    {
        // Masking each byte with 0xFF stops a negative byte from sign-extending into the higher
        // bits.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8)
                | (b[off + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int off, int v)
    {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
