package jp.brivibex.game.cd.brew.game.k2;

public interface defResultWindow {
    // Localized image of each result banner type.
    public static final int RESULT_MOJI_FULLTOUCH_IMG[] = {};
    // {scale x %, scale y %, degrees} per frame of the high score animation.
    public static final int HighScoreAnimationData[][] = {};
}
