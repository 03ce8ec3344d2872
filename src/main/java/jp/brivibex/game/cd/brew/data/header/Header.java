/*
 * Adds nothing to texture, so its statics are also reachable through Header.
 */
package jp.brivibex.game.cd.brew.data.header;

public class Header extends texture {
}
