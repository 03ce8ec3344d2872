package jp.brivibex.game.cd.brew.table;

/**
 * Rows {text key, position in the text list} for worlds 0, 1 and 2.
 */
public interface IndexTables {
    public static final int firstTable[][] = {};
    public static final int secondTable[][] = {};
    public static final int thirdTable[][] = {};
}
