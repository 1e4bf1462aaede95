package com.dravaria;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Sets up the JVM's own TLS classes before any Robolectric sandbox puts Conscrypt first among the
 * security providers: set up under Conscrypt, they fail for the rest of the run, and the stand-in
 * gateways' HTTPS with them.
 */
public class TlsFirstListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext.getDefault().createSSLEngine();
    }
}
