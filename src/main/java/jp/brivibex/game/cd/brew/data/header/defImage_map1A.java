package jp.brivibex.game.cd.brew.data.header;

public interface defImage_map1A {

  /**
   * Each map's A and B images use 0 for the map and 1 for its OBJ image. TAIMATSU follows at 2.
   */
  static final int F_IMG_MAP1_A                       = 0;  // マップ1 A
  static final int F_IMG_MAP1_A_OBJ                   = 1;  // マップ1 A OBJ
  static final int F_IMG_MAP1_B                       = 0;  // マップ1 B
  static final int F_IMG_MAP1_B_OBJ                   = 1;  // マップ1 B OBJ
  static final int F_IMG_MAP2_A                       = 0;  // マップ2 A
  static final int F_IMG_MAP2_A_OBJ                   = 1;  // マップ2 A OBJ
  static final int F_IMG_MAP2_B                       = 0;  // マップ2 B
  static final int F_IMG_MAP2_B_OBJ                   = 1;  // マップ2 B OBJ
  static final int F_IMG_TAIMATSU                     = 2;  // タイマツ
}
