/*
 * Posts the parcelable data from each incoming intent to the endpoint URL it names, and reports
 * the outcome to the intent's ResultReceiver. The HTTP client is set up with timeouts, a user
 * agent and gzip interceptors. onHandleIntent clears resultData and runs the request with this
 * service as its response listener. onResponse is where resultData may be filled with a visitor ID
 * parsed from an OK reply. Intents are handled one at a time on the IntentService worker thread,
 * so resultData belongs to the intent being handled.
 */
package com.dorbetra.lpeclientlibrary.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.dorbetra.lpeclientlibrary.android.net.ClientSetupException;
import com.dorbetra.lpeclientlibrary.android.net.SecureHttpClient;
import com.dorbetra.lpeclientlibrary.android.request.ActivityPostRequest;
import com.dorbetra.lpeclientlibrary.android.request.ResponseListener;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The collector service is an {@link IntentService} that posts the data passed in
 * its intent to the given end point URL and reports the result to the caller's
 * {@link ResultReceiver}.
 */
public class CollectorService extends IntentService implements ResponseListener {
    private static final String TAG = CollectorService.class.getName();
    private Bundle resultData;

    public CollectorService() {
        super(TAG);
    }

    /**
     * Connect and read timeouts are both 20000 ms and the socket buffer is 8192 bytes. If
     * SecureHttpClient cannot be built, null is returned, and that null is what the request
     * receives.
     */
    private static HttpClient createHttpClient(Context context) {
        final BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpProtocolParams.setUserAgent(params, buildUserAgent(context));
        
        SecureHttpClient client;
        try {
            client = new SecureHttpClient(params);
            // gzip handling through request/response interceptors
            client.addRequestInterceptor(new GzipRequestInterceptor());
            client.addResponseInterceptor(new GzipResponseInterceptor());
        }
        catch (ClientSetupException ex) {
            client = null;
        }
        
        return client;
    }

    /**
     * Yields the form package/versionName (versionCode) (gzip), or null when the package info
     * lookup fails.
     */
    private static String buildUserAgent(Context context){
        String userAgent;

        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent = pi.packageName + "/" + pi.versionName + " (" + pi.versionCode + ") (gzip)";
        } catch (PackageManager.NameNotFoundException ex) {
            userAgent = null;
        }

        return userAgent;
    }

    /**
     * A method that will be call to indicate the status code and body received
     * from the server
     *
     * @param statusCode An HTTP status code
     * @param body      The response body
     */
    @Override
    public final void onResponse(final int statusCode, final String body){
        if (statusCode == HttpStatus.SC_OK) {
            final String trimmedBody = body.trim();

            // Only a 200 body that, after trimming, starts with "OK " and has more after it yields
            // a visitor ID. For example, "  OK abc123\n" trims to "OK abc123" and stores "abc123".
            // A bare "OK " trims to "OK" and stores nothing, leaving resultData null.
            if (trimmedBody.startsWith("OK ") && trimmedBody.length() > 3) {
                resultData = new Bundle();
                final String visitorId = trimmedBody.substring(3);
                resultData.putString("visitorId", visitorId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A visitor ID from an earlier intent is not sent to this caller.
        resultData = null;
        
        // A missing action extra defaults to 1, the only action handled; any other value sends
        // nothing to the receiver.
        final int action = intent.getIntExtra("action", 1);
        final ResultReceiver receiver = intent.getParcelableExtra("callback");
        final Parcelable data = intent.getParcelableExtra("data");
        final String endPointUrl = intent.getStringExtra("endPointUrl");

        switch(action) {
            case 1:
                final String response = new ActivityPostRequest(createHttpClient(this), data, endPointUrl, this).execute();
                
                // Result code 0 means the request returned a response and 1 means it returned
                // null; in either case the bundle may be null if no visitor ID was parsed.
                if(receiver != null) {
                    if (response != null){
                        receiver.send(0, resultData);
                    }
                    else {
                        receiver.send(1, resultData);
                    }
                }
        }
    }
}
