/*
 * Hit effect positions, hit players and tutorial steps, declared for two worlds under the suffixes
 * _ar1 and _ar2.
 */
package jp.brivibex.game.cd.brew.game.table;

public interface defGameData {
    public static final int TEXTUR_HIT_EFT_POS_TBL_ar1[][] = {};
    public static final int TEXTUR_HIT_EFT_POS_TBL_ar2[][] = {};
    public static final int TEXTUR_HIT_PLAYER_ar1[] = {};
    public static final int TEXTUR_HIT_PLAYER_ar2[] = {};
    public static final int tutorialSteps_ar1[] = {};
    public static final int tutorialSteps_ar2[] = {};
}
