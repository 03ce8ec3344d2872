/*
 * Holds a public value and flag, and its constructor allocates an 8 by 5 int table, eight name
 * slots and a 256-char buffer.
 */
package jp.brivibex.game.cd.brew.model;

import java.lang.reflect.Array;

public class BrewBase extends jp.brivibex.game.brew.BrewState {

  public int baseValue;
  public boolean baseFlag;
  private int[][] table;
  private String[] names;
  private char[] textBuffer;

  public BrewBase() {
    int[] dimensions = {8, 5};
    table = (int[][]) Array.newInstance(int.class, dimensions);
    names = new String[8];
    textBuffer = new char[256];
  }

}
