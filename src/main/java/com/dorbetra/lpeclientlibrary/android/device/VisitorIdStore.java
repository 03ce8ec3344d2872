/*
 * Reads the visitor id that is kept in the library's private shared-preferences file. Returns null
 * when nothing has been stored under that key.
 */
package com.dorbetra.lpeclientlibrary.android.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the visitor id from the shared preferences.
 * 
 */
public final class VisitorIdStore {
    
    /**
     * @return the stored visitor id, or null if none is stored
     */
    public static String getVisitorId(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.dorbetra.lpeclientlibrary.android.preferences", Context.MODE_PRIVATE);
        // The default null is returned when the key is absent.
        return prefs.getString("visitorId", null);
    }
    
}
