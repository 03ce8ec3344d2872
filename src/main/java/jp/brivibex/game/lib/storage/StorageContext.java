/*
 * Keeps one Context in a static field. It is null until setContext is called, and the last call
 * wins.
 */
package jp.brivibex.game.lib.storage;

import android.content.Context;

/**
 * Static holder for the context whose app-private files FileStorage uses; setContext must run
 * before any file is opened.
 */
public final class StorageContext {

    private static Context context = null;

    public static final Context getContext() {
        return context;
    }

    public static final void setContext(final Context ctx) {
        context = ctx;
    }
}
