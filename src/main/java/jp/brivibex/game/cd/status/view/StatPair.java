package jp.brivibex.game.cd.status.view;

/**
 * StatusView draws value as the first column and bonus as the second.
 */
public final class StatPair {
    Object value;
    Object bonus;

    public StatPair() {
    }

    public StatPair(Object value, Object bonus) {
        this.value = value;
        this.bonus = bonus;
    }
}
