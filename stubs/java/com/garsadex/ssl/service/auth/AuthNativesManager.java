/*
 * Stand-in for the SF (garsadex) VPN SDK's native authorization helper (its "n" methods are
 * natives of a library that does not ship): the EMM authorization text is enciphered with
 * AES-128 (ECB, PKCS#5) under a key both sides know (the stand-in gateway, stub.gateway.SfGateway,
 * uses the same), as Base64; the request is a form POST (or GET) to the gateway, with the
 * connect timeout taken from the SDK's configuration ("Auth.Connect.timeout", seconds).
 */
package com.garsadex.ssl.service.auth;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AuthNativesManager {

    static final String EMM_KEY = "garsadex-emm-auth";

    private static AuthNativesManager instance;

    public static synchronized AuthNativesManager getInstance() {
        if (instance == null) {
            instance = new AuthNativesManager();
        }
        return instance;
    }

    public String nEncryptoData(String data) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** null when the text is not one nEncryptoData made. */
    public String nDecryptoData(String data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data.trim(), Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public String nRequetAuthorCheck(String url, Map<String, String> body, String method, String config) throws IOException {
        int timeout = 8;
        for (String item : config == null ? new String[0] : config.split(";")) {
            if (item.startsWith("Auth.Connect.timeout=")) {
                timeout = Integer.parseInt(item.substring(item.indexOf('=') + 1).trim());
            }
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        boolean post = "POST".equalsIgnoreCase(method);
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? url
                : url + (url.contains("?") ? "&" : "?") + form).openConnection();
        try {
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(EMM_KEY.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
