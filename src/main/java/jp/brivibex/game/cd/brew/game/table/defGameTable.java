/*
 * Sprite animation tables in three per-world variants, suffixed _ar1 to _ar3: revision, sprite,
 * pattern, rect and frame tables, each indexed by row then column. They are separate from
 * GameData's frameTable, which is the same for every world.
 */
package jp.brivibex.game.cd.brew.game.table;

public interface defGameTable {
    public static final int revisionTable_ar1[][] = {};
    public static final int revisionTable_ar2[][] = {};
    public static final int revisionTable_ar3[][] = {};
    public static final int spriteTable_ar1[][] = {};
    public static final int spriteTable_ar2[][] = {};
    public static final int spriteTable_ar3[][] = {};
    public static final int patternTable_ar1[][] = {};
    public static final int patternTable_ar2[][] = {};
    public static final int patternTable_ar3[][] = {};
    public static final int rectTable_ar1[][] = {};
    public static final int rectTable_ar2[][] = {};
    public static final int rectTable_ar3[][] = {};
    public static final int frameTable_ar1[][] = {};
    public static final int frameTable_ar2[][] = {};
    public static final int frameTable_ar3[][] = {};
}
