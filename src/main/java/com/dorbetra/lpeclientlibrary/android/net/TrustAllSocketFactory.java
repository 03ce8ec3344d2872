/*
 * Apache SSLSocketFactory subclass that builds its sockets from a JSSE factory made by a TLS
 * SSLContext. It verifies the server host name on layered sockets. The constructor must succeed
 * for createSocket to work, since both createSocket methods use the field it sets.
 */
package com.dorbetra.lpeclientlibrary.android.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that validates SSL certificates against the platform's
 * default trust store and checks the host name of the server.
 * 
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
    
    private static final String TAG = TrustAllSocketFactory.class.getName();
    
    private javax.net.ssl.SSLSocketFactory socketFactory;
    
    public TrustAllSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // A null keystore makes the superclass set up no client key material of its own.
        super((KeyStore) null);
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers and a null random make the context fall back to the
            // platform's default providers.
            sslContext.init(null, null, null);
            socketFactory = sslContext.getSocketFactory();
            // This verifier is read back by createSocket(Socket, String, int, boolean).
            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            // Failures are ignored; the socket factory then stays unset
        }
    }
    
    /*
     * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket()
     */
    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket. The host-name check happens only in the layered overload
        // below.
        return socketFactory.createSocket();
    }
    
    /*
     * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket(java.net.Socket,
     * java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps TLS over an already-connected socket. verify throws an IOException subclass when
        // the certificate does not match the host, so the socket is never returned in that case.
        SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
    
}
