/*
 * Template for one HTTP exchange. Subclasses supply appendQuery and may override createRequest
 * (GET by default) and createEntity (no body by default). execute builds the URL from the base
 * plus the query and adds the fixed headers. It attaches the body for POSTs, sends the request and
 * reads the response as one string. The listener gets every response that has a body. The return
 * value is that body only for 200 OK, otherwise null.
 */
package com.dorbetra.lpeclientlibrary.android.request;

import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;

public abstract class BaseRequest {
    
    private static final String TAG = BaseRequest.class.getName();
    
    /**
     * RFC 1123 style timestamp for the Date header. The zone is forced to GMT so the literal 'GMT'
     * suffix is truthful. The instance is shared by all requests.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
    
    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    private final HttpClient client;
    private final String url;
    protected final Parcelable parcelable;
    private final ResponseListener listener;
    
    public BaseRequest(final HttpClient client, final Parcelable parcelable, final String url, final ResponseListener listener) {
        this.parcelable = parcelable;
        this.client = client;
        this.url = url;
        this.listener = listener;
    }
    
    /**
     * Read input stream and convert it to a string, dropping line breaks.
     */
    private static String readStream(InputStream is) throws IOException {
        // readLine strips line terminators, so a multi-line body comes back joined into a single
        // line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8 * 1024);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
    
    /**
     * Default is GET. Subclasses that return an HttpPost also get createEntity called by execute.
     */
    protected HttpRequestBase createRequest(final String url) {
        return new HttpGet(url);
    }
    
    protected AbstractHttpEntity createEntity() {
        return null;
    }
    
    protected abstract void appendQuery(final StringBuilder url) throws UnsupportedEncodingException;
    
    /**
     * Only encoding and I/O failures are caught and turned into null. Runtime exceptions from
     * subclasses or the client propagate to the caller.
     */
    public final String execute() {
        String content = null;
        try {
            StringBuilder url = new StringBuilder();
            url.append(this.url);
            appendQuery(url);
            
            // The shared formatter is not thread-safe: it is used under its own lock.
            synchronized (DATE_FORMAT) {
                // Re-applies the GMT zone on every call under the same lock used for formatting.
                DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            
            final HttpRequestBase request = createRequest(url.toString());
            request.addHeader("Accept", "*/*");
            request.addHeader("Content-Type", " application/xml");
            synchronized (DATE_FORMAT) {
                request.addHeader("Date", DATE_FORMAT.format(new Date()));
            }
            request.addHeader("X-LPE-CL-Version", "1.1");
            request.addHeader("X-LPE-Data-Version", "1.1");
            
            if (request instanceof HttpPost) {
                AbstractHttpEntity entity = createEntity();
                // With no body to post the request fails.
                if (entity == null)
                    return null;
                ((HttpPost) request).setEntity(entity);
            }
            
            final HttpResponse response = client.execute(request);
            final int statusCode = response.getStatusLine().getStatusCode();
            
            HttpEntity httpEntity = response.getEntity();

            InputStream is = httpEntity == null ? null : httpEntity.getContent();
            if (is != null) {
                // The whole body is read before the stream is closed, and the listener is told
                // before the status check. Error responses with a body still reach it.
                content = readStream(is);
                is.close();
                
                // The listener is not called when the response carries no entity or an empty
                // content stream.
                listener.onResponse(statusCode, content);
            }
            
            // If status code isn't 200 OK tell the returned content is null
            if (statusCode != HttpStatus.SC_OK) {
                // Example: a 404 with body "x" calls onResponse(404, "x") but execute returns
                // null.
                content = null;
            }
        } catch (UnsupportedEncodingException e) {
            content = null;
        } catch (IOException e) {
            content = null;
        }
        return content;
    }
}
