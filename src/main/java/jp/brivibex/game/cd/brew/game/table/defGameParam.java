package jp.brivibex.game.cd.brew.game.table;

public interface defGameParam {
    // Path segments per map.
    public static final int enemyParams_ar1[] = {};
    public static final int enemyParams_ar2[] = {};
    public static final int enemyParams_ar3[] = {};
    public static final int shotParams_ar1[] = {};
    public static final int shotParams_ar2[] = {};
    public static final int shotParams_ar3[] = {};
    public static final int bossTexturePos_ar1[] = {};
    public static final int bossTexturePos_ar2[] = {};
    public static final int bossTexturePos_ar3[] = {};
}
