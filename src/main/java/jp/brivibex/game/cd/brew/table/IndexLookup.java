package jp.brivibex.game.cd.brew.table;

import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.cd.view.GameData;

public final class IndexLookup extends TextResources implements IndexTables {

  // Returns the value paired with id in the table for the current variant, or -1.
  public static int lookup(int id) {
    int[][] table = null;
    // Any variant other than 0, 1 or 2 leaves the table null and gives -1.
    switch (GameData.mode) {
      case 0: table = firstTable; break;
      case 1: table = secondTable; break;
      case 2: table = thirdTable; break;
    }
    if (table == null) { return -1; }
    int length = table.length;
    // Rows are {id, value} and the first matching row wins. A stored value of -1 looks the same as
    // not found.
    for (int i = 0; i < length; i++) {
      if (table[i][0] == id) { return table[i][1]; }
    }
    return -1;
  }
}
