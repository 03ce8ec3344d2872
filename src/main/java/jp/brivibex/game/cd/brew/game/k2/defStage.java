/*
 * The neighbour offsets run in order around the cell, so index (i + 4) % 8 is the opposite of i.
 * pageCounts gives every wave one page.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defStage {
    // The eight neighbour offsets {dx, dy} of a cell.
    public static final int STAGE_DIR_TBL[][] = {
        {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}
    };
    // Story pages per wave and their images (third world only).
    public static final int pageCounts[] = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };
    public static final int pageImages[][] = {};
}
