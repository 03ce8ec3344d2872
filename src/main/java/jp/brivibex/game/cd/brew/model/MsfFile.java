/*
 * Wraps FileStorage in two static helpers that return status codes instead of throwing. Any
 * exception becomes 3, and the finally block resets the storage object on every path, early
 * returns included.
 */
package jp.brivibex.game.cd.brew.model;

import jp.brivibex.game.lib.storage.FileStorage;

public final class MsfFile {

  /** 0=成功, 3=エラー */
  public static int writeFile(String filename, byte[] data) {
    final int NO_ERROR = 0;
    final int ERROR_OTHER = 3;
    FileStorage file = new FileStorage();
    try {
      file.open(filename, 2);
      file.write(data);
    } catch (Exception e) {
      String message = "appli error MSFFile Write e=" + e;
      return ERROR_OTHER;
    } finally {
      file.reset();
    }
    return NO_ERROR;
  }

  /** 0=成功, 2=ファイルなし, 3=エラー */
  public static int readFile(String filename, byte[] result) {
    final int NO_FILE = 2;
    final int ERROR_OTHER = 3;
    FileStorage file = new FileStorage();
    try {
      file.open(filename, 1);
      byte[] data = file.read();
      // A null read (no file) falls through to the final return and gives 2.
      if (data != null) {
        for (int i = 0; i < data.length; i++) {
          // result must hold at least data.length bytes, because a shorter array throws inside the
          // try and the call then returns 3.
          result[i] = data[i];
        }
        return 0;
      }
    } catch (Exception e) {
      String message = "appli error MSFFile Read e=" + e;
      return ERROR_OTHER;
    } finally {
      file.reset();
    }
    return NO_FILE;
  }

}
