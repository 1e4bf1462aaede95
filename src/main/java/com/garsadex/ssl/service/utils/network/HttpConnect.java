/*
 * Sends a URL-encoded form as an HTTP POST and returns the response body as a UTF-8 string. Any
 * status other than 200 becomes an IOException, as do network failures and timeouts.
 */
package com.garsadex.ssl.service.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the gateway; the answer's body as text.
 */
public class HttpConnect {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a slow server can hold a
     * call up to 15 s in each phase.
     */
    private static final int TIMEOUT = 15000;

    public String request(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are encoded as UTF-8, and a null value is sent as an empty field:
            // {a=null, b="x y"} becomes "a=&b=x+y".
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success; other 2xx codes such as 204 also throw here.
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
            // Runs on success and on every exception alike, so the connection is released either
            // way.
            conn.disconnect();
        }
    }
}
