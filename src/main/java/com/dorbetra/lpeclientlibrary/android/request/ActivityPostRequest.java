/*
 * POST request that sends an Activity as an XML body to the activities endpoint.
 * BaseRequest.execute calls appendQuery to build the URL, then createRequest, then createEntity.
 * That gives the order query, then HttpPost, then the serialized body. The parcelable passed in
 * must be an Activity, or both overrides fail their cast.
 */
package com.dorbetra.lpeclientlibrary.android.request;

import android.os.Parcelable;

import com.dorbetra.lpeclientlibrary.android.model.Activity;
import com.dorbetra.lpeclientlibrary.android.xml.XmlUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityPostRequest extends BaseRequest {
    
    private static final String TAG = ActivityPostRequest.class.getName();
    
    public ActivityPostRequest(final HttpClient client, final Parcelable parcelable, final String url, final ResponseListener listener) {
        super(client, parcelable, url, listener);
    }
    
    @Override
    protected final HttpRequestBase createRequest(final String url) {
        return new HttpPost(url);
    }
    
    @Override
    protected final AbstractHttpEntity createEntity() {
        AbstractHttpEntity entity = null;
        try {
            // The cast must hold for serialize to compile, so Activity is an XmlWritable.
            final byte[] postBytes = XmlUtils.serialize((Activity) parcelable);
            entity = new ByteArrayEntity(postBytes);
        } catch (IOException e) {
            // Returning null makes execute give up and return null without sending anything.
            entity = null;
        } catch (XmlPullParserException e) {
            entity = null;
        }
        return entity;
    }
    
    @Override
    protected final void appendQuery(final StringBuilder url) throws UnsupportedEncodingException {
        Activity activity = (Activity) parcelable;
        
        url.append("/api/activities");
        url.append('?');
        
        url.append("appId");
        url.append('=');
        url.append(URLEncoder.encode(activity.getApplicationId(), "UTF-8"));
        
        url.append('&');
        url.append("format");
        url.append('=');
        url.append("xml");
    }
}
