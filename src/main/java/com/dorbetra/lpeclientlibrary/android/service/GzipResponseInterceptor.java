/*
 * Replaces a response's entity with a GzipDecompressingEntity when its Content-Encoding lists
 * gzip, so later readers of the entity get decompressed bytes.
 */
package com.dorbetra.lpeclientlibrary.android.service;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Decompresses a gzip-encoded response body on the fly.
 */
final class GzipResponseInterceptor implements HttpResponseInterceptor {
    @Override
    public final void process(final HttpResponse response, final HttpContext context) {
        final HttpEntity entity = response.getEntity();
        // A response with no entity, or with an entity that has no Content-Encoding, passes
        // through unchanged.
        final Header encoding = entity != null ? entity.getContentEncoding() : null;
        if (encoding != null) {
            for (HeaderElement element : encoding.getElements()) {
                // The match ignores case. The first gzip element wraps the entity once and
                // returns, so a header that lists gzip twice is not unwrapped twice.
                if (element.getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new GzipDecompressingEntity(entity));
                    return;
                }
            }
        }
    }
}
