/*
 * Static helpers that read device facts through an Android Context. getApplicationContext rejects
 * a null context with IllegalArgumentException, and getTelephonyManager goes through it, so a null
 * context there also ends as null. Each lookup turns any exception into a null result, so callers
 * must null-check and never see an error.
 */
package com.dorbetra.lpeclientlibrary.android.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Utility class that helps Device identification methods.
 * 
 */
public final class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getName();
    
    /** Private constructor as we don't want to have instances of this class. */
    private DeviceUtils() {
    }
    
    /**
     * @return application's global context
     */
    public static Context getApplicationContext(final Context context) {
        // A null argument would otherwise surface as a NullPointerException from the call below.
        // Here it gets a clearer message instead.
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        
        return context.getApplicationContext();
    }
    
    /**
     * Get the telephony manager, or null if it can't be obtained.
     */
    public static TelephonyManager getTelephonyManager(final Context context) {
        // The IllegalArgumentException from getApplicationContext is also caught here, so a null
        // context yields null.
        try {
            return (TelephonyManager) getApplicationContext(context).getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Get current device mac address, or null if it can't be obtained.
     */
    public static String getMacAddress(final Context context) {
        String result = null;
        try {
            // The given context is used directly, not its application context. A null context
            // throws inside the try and ends as a null result.
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    result = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            // Any failure collapses to null, the same value returned when the Wi-Fi service or its
            // connection info is missing.
            result = null;
        }
        return result;
    }
}
