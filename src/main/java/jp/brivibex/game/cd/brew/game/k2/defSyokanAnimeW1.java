/*
 * SYOKAN_EF_ constants 0 to 4, none sharing a name with those in defSyokanAnime, so a class can
 * implement both.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defSyokanAnimeW1 {
    public static final int SYOKAN_EF_FRM = 1;
    public static final int SYOKAN_EF_ID = 0;
    public static final int SYOKAN_EF_KOMA = 2;
    public static final int SYOKAN_EF_SIZEX = 3;
    public static final int SYOKAN_EF_SIZEY = 4;
}
