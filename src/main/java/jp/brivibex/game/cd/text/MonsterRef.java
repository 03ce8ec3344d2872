/*
 * A holder for one monster id, passed to MessageText's monster-message methods.
 */
package jp.brivibex.game.cd.text;

public final class MonsterRef {
    public int monsterId;

    public MonsterRef(int monsterId) {
        this.monsterId = monsterId;
    }
}
