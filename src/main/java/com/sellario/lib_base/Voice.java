/*
 * Plain holder pairing a raw audio byte buffer with an int length.
 */
package com.sellario.lib_base;

public class Voice {
    public byte[] audioData;
    public int length;
}
