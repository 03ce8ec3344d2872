/*
 * Plain holder of five public int fields, each starting at zero.
 */
package jp.brivibex.game.lib.misc;

/**
 * ステータスブロック<br/>
 */
public final class StateBlock {

    public int first = 0;
    public int second = 0;
    public int third = 0;
    public int fourth = 0;
    public int fifth = 0;

}
