/*
 * Encrypts text with AES in ECB mode and PKCS#5 padding and returns Base64 without line breaks.
 * The key is the 16-byte MD5 digest of the key text's UTF-8 bytes, so it is AES-128.
 */
package com.garsadex.ssl.rdp.utils.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS#5 padding) under the MD5 of the key text; the result as Base64.
 */
public class Crypto {

    private final String key;

    public Crypto(String key) {
        this.key = key;
    }

    public String encrypt(String text) {
        // Null text gives null; a null key fails inside the try and is rethrown as
        // IllegalStateException.
        if (text == null) {
            return null;
        }
        try {
            // The key is derived again on every call; the same key text and text always give the
            // same output.
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked crypto failures are turned into an unchecked exception, so callers need no
            // catch.
            throw new IllegalStateException(e);
        }
    }
}
