/*
 * Per-world parameters suffixed _ar1 to _ar3. enemyParams_arN[m] equals the segment count of map m
 * in GameData's paths for world N, so the third world's map 2 gives 9.
 */
package jp.brivibex.game.cd.brew.game.table;

public interface defGameParam {
    // Path segments of maps 0 to 3 (GameData.level0Paths to level3Paths).
    public static final int enemyParams_ar1[] = {6, 6, 8, 7};
    public static final int enemyParams_ar2[] = {6, 6, 8, 7};
    public static final int enemyParams_ar3[] = {7, 6, 9, 8};
    public static final int shotParams_ar1[] = {};
    public static final int shotParams_ar2[] = {};
    public static final int shotParams_ar3[] = {};
    public static final int bossTexturePos_ar1[] = {};
    public static final int bossTexturePos_ar2[] = {};
    public static final int bossTexturePos_ar3[] = {};
}
