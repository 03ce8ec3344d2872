/*
 * Wraps an HTTP entity with a gzip-compressed body so that each getContent call returns a fresh
 * GZIPInputStream over the wrapped stream, decompressing as it is read.
 */
package com.dorbetra.lpeclientlibrary.android.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipDecompressingEntity extends HttpEntityWrapper {
    public GzipDecompressingEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    public final InputStream getContent() throws IOException {
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public final long getContentLength() {
        // The decompressed size is not known ahead, and -1 is the HttpEntity value for an unknown
        // length.
        return -1;
    }
}
