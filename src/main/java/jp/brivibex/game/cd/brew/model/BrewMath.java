/*
 * Adds a public static absolute(i) that forwards to the inherited abs.
 */
package jp.brivibex.game.cd.brew.model;

public class BrewMath extends jp.brivibex.game.cd.brew.model.BrewBase {

  public static int absolute(int i) {
    return abs(i);
  }
}
