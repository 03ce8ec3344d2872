/*
 * Result constants. Banner type t shows localized image RESULT_MOJI_FULLTOUCH_IMG[t]. The high
 * score mark grows to 120 percent while turning once, then settles at 100.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defResultWindow {
    // Localized image (sprite group 7) of each result banner type: 1 clear, 2 game over, 3 clear
    // with every crystal kept.
    public static final int RESULT_MOJI_FULLTOUCH_IMG[] = {1, 1, 2, 4};
    // {scale x %, scale y %, degrees} per frame of the high score animation.
    public static final int HighScoreAnimationData[][] = {
        {0, 0, 0}, {40, 40, 90}, {80, 80, 180}, {120, 120, 270}, {110, 110, 360}, {100, 100, 360}
    };
}
