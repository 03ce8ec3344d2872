/*
 * Colour tables for framed boards, indexed by style and shared as interface constants.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defFillWindow {
    // Frame colours per style: corner, top/left, right/bottom, bottom-right corner, inside.
    public static final int BOARD_CHACK_COLOR[][] = {};
    // Board colours drawn at alpha 128; row 1 is used.
    public static final int BOARD_COLOR[][] = {};
}
