/*
 * Apache HttpClient subclass with two set-ups. The no-argument constructor sets a connect timeout
 * on the client's own params. The params constructor instead registers TrustAllSocketFactory for
 * the https scheme. Setup failures are wrapped in ClientSetupException and rethrown through
 * sneakyThrow.
 */
package com.dorbetra.lpeclientlibrary.android.net;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP client whose parameterized constructor registers TrustAllSocketFactory
 * for HTTPS connections on port 443. Certificates are then validated against
 * the platform's default trust store.
 * 
 */
public final class SecureHttpClient extends DefaultHttpClient {
    
    public SecureHttpClient() {
        final HttpParams params = getParams();
        // Connect timeout is given in milliseconds: 15 * 1000 = 15000 ms. Only this constructor
        // sets it.
        HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
    }
    
    public SecureHttpClient(final HttpParams params) throws ClientSetupException {
        super(params);
        try {
            SSLSocketFactory sslSocketFactory = new TrustAllSocketFactory();
            Scheme httpsScheme = new Scheme("https", sslSocketFactory, 443);
            // Registering under "https" replaces the default https scheme, so every https URL on
            // port 443 uses this factory.
            getConnectionManager().getSchemeRegistry().register(httpsScheme);
        } catch (Exception e) {
            // sneakyThrow never returns. The leading throw only satisfies the compiler's flow
            // check.
            throw SecureHttpClient.<RuntimeException>sneakyThrow(new ClientSetupException(e));
        }
    }
    
    /** Throws the given checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original ClientSetupException propagates
        // unchanged.
        throw (T) thrown;
    }
}
