/*
 * Declares no members; it adds only the type.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defEnemyHistory {
}
