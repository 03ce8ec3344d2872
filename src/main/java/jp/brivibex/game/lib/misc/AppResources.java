package jp.brivibex.game.lib.misc;

import android.content.Context;
import android.content.res.Resources;

/**
 * Static holder for the application context; setContext must run before either getter is used.
 */
public final class AppResources {

    private static Context context = null;// コンテキスト


    /**
     * リソース群取得
     *
     * @return リソース群
     */
    public static final Resources getResources() {

        // Throws NullPointerException if setContext has not been called, since context starts
        // null.
        return context.getResources();
    }

    /**
     * 文字列リソースの取得
     *
     * @param id 文字列ID
     * @return 文字列
     */
    public static final String getString2(final int id) {

        return context.getResources().getString(id);
    }

    /**
     * コンテキスト設定<br/>
     *
     * @param ctx
     */
    public static final void setContext(final Context ctx) {

        context = ctx;
    }
}
