/*
 * Declares no members, so implementing it adds only the type.
 */
package jp.brivibex.game.cd.brew.data.header;

public interface defCrystal_gd {
}
