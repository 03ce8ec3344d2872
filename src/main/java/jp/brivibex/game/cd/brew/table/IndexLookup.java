package jp.brivibex.game.cd.brew.table;

import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.cd.view.GameData;

public final class IndexLookup extends TextResources implements IndexTables {

  // Returns the value paired with id in the table for the current variant, or -1.
  public static int lookup(int id) {
    int[][] teble = null;
    // Any variant other than 0, 1 or 2 leaves the table null and gives -1.
    switch (GameData.mode) {
      case 0: teble = firstTable; break;
      case 1: teble = secondTable; break;
      case 2: teble = thirdTable; break;
    }
    if (teble == null) { return -1; }
    int length = teble.length;
    // Rows are {id, value} and the first matching row wins. A stored value of -1 looks the same as
    // not found.
    for (int i = 0; i < length; i++) {
      if (teble[i][0] == id) { return teble[i][1]; }
    }
    return -1;
  }
}
