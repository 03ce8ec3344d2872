/*
 * X509TrustManager whose client and server checks both return without throwing, for any chain and
 * auth type.
 */
package com.dorbetra.lpeclientlibrary.android.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Custom TrustManager to trust all SSL certificates. !WARNING! Using this class
 * disables certificate validation for the communication that uses it.
 * 
 */
public final class TrustAllCertificates implements X509TrustManager {
    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }
    
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Null is returned rather than an array of issuers.
        return null;
    }
}
