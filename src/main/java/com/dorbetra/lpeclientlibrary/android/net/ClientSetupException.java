/*
 * Checked exception that wraps whatever failed while an HTTP client was being set up.
 */
package com.dorbetra.lpeclientlibrary.android.net;

public final class ClientSetupException extends Exception {
    
    public ClientSetupException(Exception cause) {
        super(cause);
    }
}
