/*
 * Keeps one Context in a static field shared by all callers.
 */
package jp.brivibex.game.lib.disp.context;

import android.content.Context;

// Static holder for a Context.
public final class ContextHolder {

    private static Context appContext;

    public static void setAppContext(Context appContext_) {
        // Each call overwrites the earlier value, including with null.
        appContext = appContext_;
    }
}
