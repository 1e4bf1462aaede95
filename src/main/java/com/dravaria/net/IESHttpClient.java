/*
 * Overrides the creation of the connection manager. After the default manager is built, the https
 * entry on port 443 in its scheme registry is registered again with LayeredTlsSocketFactory. Other
 * schemes keep their defaults.
 */
package com.dravaria.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Apache HTTP client whose https scheme goes through LayeredTlsSocketFactory.
 */
@SuppressWarnings("deprecation")
public class IESHttpClient extends DefaultHttpClient
{
    @Override
    protected ClientConnectionManager createClientConnectionManager()
    {
        ClientConnectionManager manager = super.createClientConnectionManager();
        manager.getSchemeRegistry().register(
                new Scheme("https", new LayeredTlsSocketFactory(this, (byte) 0), 443));
        return manager;
    }
}
