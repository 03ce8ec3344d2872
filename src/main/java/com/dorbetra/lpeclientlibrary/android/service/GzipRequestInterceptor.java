/*
 * Adds Accept-Encoding: gzip to each outgoing request, unless a caller has already set that
 * header, so an explicit encoding choice is kept.
 */
package com.dorbetra.lpeclientlibrary.android.service;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzip-compressed response.
 */
final class GzipRequestInterceptor implements HttpRequestInterceptor {
    @Override
    public final void process(final HttpRequest request, final HttpContext context) {
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
