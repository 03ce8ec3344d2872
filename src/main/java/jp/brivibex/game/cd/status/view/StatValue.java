/*
 * Pairs a shown value with a bonus; StatusView appends "(+bonus)" when the bonus is positive.
 */
package jp.brivibex.game.cd.status.view;

public final class StatValue {
    Object value;
    Object bonus;

    public StatValue() {
    }

    public StatValue(Object value, Object bonus) {
        this.value = value;
        this.bonus = bonus;
    }
}
