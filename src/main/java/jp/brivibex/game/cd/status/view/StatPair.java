package jp.brivibex.game.cd.status.view;

/**
 * StatusView draws current as the first column and next, the value at the next level, as the second.
 */
public final class StatPair {
    Object current;
    Object next;

    public StatPair() {
    }

    public StatPair(Object current, Object next) {
        this.current = current;
        this.next = next;
    }
}
