/*
 * Callback that receives each response's status code and body text.
 */
package com.dorbetra.lpeclientlibrary.android.request;

/**
 * ResponseListener interface to handle onResponse event.
 * 
 */
public interface ResponseListener {
    
    /**
     * Called by BaseRequest.execute on the request thread, including for non-200 codes.
     */
    void onResponse(int statusCode, String content);
}
