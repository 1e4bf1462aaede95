/*
 * Supplies the TLS parts an HTTP client needs: an SSLSocketFactory, its matching X509TrustManager
 * and a HostnameVerifier. Server certificates are checked by the platform's default trust manager,
 * which is looked up once at class load. Hostnames are checked by the default HTTPS verifier. The
 * factory and the trust manager should be passed to a client together, because the factory is
 * built on TRUST_MANAGER.
 */
package com.sellario.NetWorkLib.https;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * ================================================
 * https 配置：使用系统默认的证书与主机名校验
 * <p>
 * ================================================
 */
public class SSLSocketClient {

    /**
     * Resolved during class initialization, so if no default trust manager can be found, the class
     * fails to initialize with the thrown exception.
     */
    private static final X509TrustManager DEFAULT_TRUST_MANAGER = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            // A null KeyStore makes the factory load the system's default CA certificates.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    private static final X509TrustManager TRUST_MANAGER = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The platform default throws CertificateException for an untrusted chain, which
            // aborts the handshake.
            DEFAULT_TRUST_MANAGER.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    public static X509TrustManager getTrustManager() {
        return TRUST_MANAGER;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // A new context is built on each call, and any failure is rethrown unchecked.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{TRUST_MANAGER}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The verifier is looked up on every check, so it follows whatever default
                // HttpsURLConnection holds at that moment.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
