/*
 * Builds an Apache HttpClient for Volley whose https connections are checked against the
 * certificates of a keystore. The constructor loads that keystore and fills a scheme registry:
 * http on port 80 and https on the given port. createClientConnectionManager, called later by the
 * base class, builds the connection manager over that registry.
 */
package com.obnotec.api.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Apache HttpClient whose https scheme trusts the certificates of the given keystore. Its
 * connection manager is thread-safe, as Volley's network threads share one client.
 */
public class SslHttpClient extends DefaultHttpClient {

    private final SchemeRegistry schemeRegistry;

    /**
     * Reads and closes the keystore stream; a wrong password or a broken keystore throws here.
     */
    public SslHttpClient(InputStream keyStore, String password, int httpsPort) throws GeneralSecurityException, IOException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // A null password throws before the load, yet the finally block still closes the
            // stream.
            trustStore.load(keyStore, password.toCharArray());
        } finally {
            keyStore.close();
        }

        schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // This port is the default for https URLs that name none; http uses 80.
        schemeRegistry.register(new Scheme("https", new SSLSocketFactory(trustStore), httpsPort));
    }

    /**
     * Called lazily by getConnectionManager, after the constructor has set up the schemes.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        return new ThreadSafeClientConnManager(getParams(), schemeRegistry);
    }
}
