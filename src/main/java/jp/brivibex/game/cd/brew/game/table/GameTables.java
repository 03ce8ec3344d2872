/*
 * Both methods return a new zero-length array on each call, never null.
 */
package jp.brivibex.game.cd.brew.game.table;

public final class GameTables {
    public static int[] getTable() {
        return new int[0];
    }

    public static int[][] getTables() {
        return new int[0][];
    }
}
