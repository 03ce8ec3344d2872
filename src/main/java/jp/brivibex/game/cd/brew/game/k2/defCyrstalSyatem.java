/*
 * Crystal constants: each sparkle step moves 8 pixels right, and each crystal adds 10 percent up
 * to a cap of 30, which three crystals reach.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defCyrstalSyatem {
    // {dx, dy, w, h} of the crystal sparkle for each step of four ticks.
    public static final int CRYSTAL_EFFECT_TBL_FT[][] = {
        {0, 0, 8, 8}, {8, 0, 8, 8}, {16, 0, 8, 8}
    };
    // Attack, range and speed percent added per crystal, and their caps.
    public static final int m_crystalParameterTbl[] = {10, 10, 10};
    public static final int m_crystalParamMax[] = {30, 30, 30};
}
