package com.dravaria.net2;

import android.util.Base64;

/**
 * Base64 (standard alphabet, no line breaks) of a byte array, as bytes.
 */
public final class Base64Encoder
{
    private Base64Encoder()
    {
    }

    public static byte[] encode(final byte[] data)
    {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
