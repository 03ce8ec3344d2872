/*
 * Declares no members of its own and only extends defObj.
 */
package jp.brivibex.game.cd.brew.api;

import jp.brivibex.game.cd.brew.game.k2.defObj;

public interface BrewObject extends defObj {

}
