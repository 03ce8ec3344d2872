/*
 * Int constants for the SYOKAN_ groups ANI, DIRECT and EF, plus ADD_POS, which any implementing
 * class can use without qualification.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defSyokanAnime {
    public static final int SYOKAN_ADD_POS = 1000;
    public static final int SYOKAN_ANI_ANGLE = 7;
    public static final int SYOKAN_ANI_DIRECT = 9;
    /**
     * The SYOKAN_ANI_ values are all distinct, and for FLAG, POSX, POSY, SPX, SPY, SPGX and SPGY
     * they equal the SYOKAN_EF_ constants with the same suffix, 0 through 6.
     */
    public static final int SYOKAN_ANI_FLAG = 0;
    public static final int SYOKAN_ANI_FRAM = 12;
    public static final int SYOKAN_ANI_LENGTH = 8;
    public static final int SYOKAN_ANI_POSX = 1;
    public static final int SYOKAN_ANI_POSY = 2;
    public static final int SYOKAN_ANI_SCALEF = 10;
    public static final int SYOKAN_ANI_SPGX = 5;
    public static final int SYOKAN_ANI_SPGY = 6;
    public static final int SYOKAN_ANI_SPX = 3;
    public static final int SYOKAN_ANI_SPY = 4;
    public static final int SYOKAN_DIRECT_LEFT = 2;
    public static final int SYOKAN_DIRECT_RIGHT = 1;
    public static final int SYOKAN_DIRECT_TOP = 0;
    /**
     * SYOKAN_EF_CNT and CNT2 are 7 and 8, the same values as SYOKAN_ANI_ANGLE and
     * SYOKAN_ANI_LENGTH.
     */
    public static final int SYOKAN_EF_CNT = 7;
    public static final int SYOKAN_EF_CNT2 = 8;
    /**
     * SYOKAN_EF_FLAG and SYOKAN_EF_NONE are both 0, so a comparison against either one matches
     * both.
     */
    public static final int SYOKAN_EF_FLAG = 0;
    public static final int SYOKAN_EF_NONE = 0;
    public static final int SYOKAN_EF_POSX = 1;
    public static final int SYOKAN_EF_POSY = 2;
    public static final int SYOKAN_EF_SPGX = 5;
    public static final int SYOKAN_EF_SPGY = 6;
    public static final int SYOKAN_EF_SPX = 3;
    public static final int SYOKAN_EF_SPY = 4;
    public static final int SYOKAN_EF_TYPE_1 = 1;
    public static final int SYOKAN_EF_TYPE_2 = 2;
    public static final int SYOKAN_EF_TYPE_3 = 3;
}
