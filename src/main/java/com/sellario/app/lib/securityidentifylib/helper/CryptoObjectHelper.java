/*
 * Opens and loads the Android keystore; any failure is thrown from the constructor to the caller.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import java.security.KeyStore;

public class CryptoObjectHelper {
    private final KeyStore keyStore;

    public CryptoObjectHelper() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

}
