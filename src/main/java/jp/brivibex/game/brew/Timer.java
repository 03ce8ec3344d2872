/*
 * Plain holder of four int indicators with no methods; callers read and write the fields directly.
 */
package jp.brivibex.game.brew;

/**
 * The last indicator values reported to the battle view; -1 until the first report.
 */
public final class Timer {
    public int placeIndicator = -1;
    public int selectIndicator = -1;
    public int choiceIndicator = -1;
    public int emptyIndicator = -1;
}
