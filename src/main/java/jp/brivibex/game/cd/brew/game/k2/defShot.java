/*
 * Shot tables for each world, suffixed _ar1 to _ar3, as interface constants.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defShot {
    public static final int shotTables_ar1[][][] = {};
    public static final int shotTables_ar2[][][] = {};
    public static final int shotTables_ar3[][][] = {};
}
