/*
 * Tower constants: four K2_TOWER_FLAG_ values, kind counts for W1, W2 and W3, and crystal offset
 * and size values.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defTower {
    /**
     * The flags 1, 2, 4 and 8 each set a different bit, so they can be combined with | and tested
     * with &.
     */
    public static final int K2_TOWER_FLAG_JUMP = 4;
    public static final int K2_TOWER_FLAG_MOVE_CHARA = 1;
    public static final int K2_TOWER_FLAG_RANDOM = 8;
    public static final int K2_TOWER_FLAG_SPLASH_3 = 2;
    public static final int W1_K2_TOWER_KIND_NUM = 6;
    public static final int W2_K2_TOWER_KIND_NUM = 7;
    public static final int W3_K2_TOWER_KIND_NUM = 9;
    public static final int crystalOffsetX = 8;
    public static final int crystalOffsetY = 20;
    public static final int crystalSizeX = 16;
    public static final int crystalSizeY = 27;
}
