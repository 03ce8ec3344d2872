package jp.brivibex.game.cd.brew.game.k2;

public interface defCyrstalSyatem {
    // {dx, dy, w, h} of the crystal sparkle for each step of four ticks.
    public static final int CRYSTAL_EFFECT_TBL_FT[][] = {};
    // Attack, range and speed percent added per crystal, and their caps.
    public static final int m_crystalParameterTbl[] = {};
    public static final int m_crystalParamMax[] = {};
}
