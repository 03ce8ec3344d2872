/*
 * Holds integer constants for in-game images. Apart from F_IMG_CLEAR_BONUS and F_IMG_NOKORI, which
 * also equal 0, the values cover 0 to 53 with each used once, though the declaration order does
 * not follow the value order. A new entry in this run would take 54.
 */
package jp.brivibex.game.cd.brew.data.header;

public interface defImage_game {

  // Game
  static final int F_IMG_ARROW                        = 0;  // ARROW
  static final int F_IMG_CURSOR                       = 1;  // CURSER
  static final int F_IMG_CURSOR_DOWN                  = 2;  // CURSOR DOWN
  static final int F_IMG_CURSOR_UP                    = 3;  // CURSOR UP
  static final int F_IMG_GILLROLLING                  = 4;  // GILLROLLING
  static final int F_IMG_ICON_SELECT                  = 5;  // ICON_SELECT
  static final int F_IMG_WAVE                         = 6;  // ウェーブ
  static final int F_IMG_NEXT_ICON                    = 7;
  static final int F_IMG_NEXT_ENEMY                   = 8;  // NEXT
  // ゲームクリア
  static final int F_IMG_CLEAR                        = 9;  // GAME CLEAR
  /**
   * PERFECT is 11 but is declared before OVER at 10, and CLEAR, OVER and PERFECT form the
   * consecutive run 9 to 11.
   */
  static final int F_IMG_PERFECT                      = 11;  // PERFECT!!
  // ゲームオーバー
  static final int F_IMG_OVER                         = 10;  // GAME OVER
  // ボーナス
  static final int F_IMG_CLEAR_BONUS                  = 0;  // WAVE CLEAR BONUS
  /**
   * F_IMG_CLEAR_BONUS above is 0, the same as F_IMG_ARROW, and BONUS at 21 sits between PERFECT02
   * at 20 and KAKERU at 22.
   */
  static final int F_IMG_BONUS                        = 21;  // ボーナス
  // WAVE CLEAR
  static final int F_IMG_WAVE_CLEAR                   = 23;  // WAVE CLEAR
  static final int F_IMG_WAVE_FRAME                   = 24;  // 囲み
  /**
   * The touch icons form two rows of 14, with value 26 + 14 × row + column; row 01, column 05
   * gives 26 + 14 + 5 = 45.
   */
  static final int F_IMG_TOUCH_ICO_00_00              = 26;
  static final int F_IMG_TOUCH_ICO_00_01              = 27;
  static final int F_IMG_TOUCH_ICO_00_02              = 28;
  static final int F_IMG_TOUCH_ICO_00_03              = 29;
  static final int F_IMG_TOUCH_ICO_00_04              = 30;
  static final int F_IMG_TOUCH_ICO_00_05              = 31;
  static final int F_IMG_TOUCH_ICO_00_06              = 32;
  static final int F_IMG_TOUCH_ICO_00_07              = 33;
  static final int F_IMG_TOUCH_ICO_00_08              = 34;
  static final int F_IMG_TOUCH_ICO_00_09              = 35;
  static final int F_IMG_TOUCH_ICO_00_10              = 36;
  static final int F_IMG_TOUCH_ICO_00_11              = 37;
  static final int F_IMG_TOUCH_ICO_00_12              = 38;
  static final int F_IMG_TOUCH_ICO_00_13              = 39;
  /**
   * Row 01 begins at 40, which is 26 + 14.
   */
  static final int F_IMG_TOUCH_ICO_01_00              = 40;
  static final int F_IMG_TOUCH_ICO_01_01              = 41;
  static final int F_IMG_TOUCH_ICO_01_02              = 42;
  static final int F_IMG_TOUCH_ICO_01_03              = 43;
  static final int F_IMG_TOUCH_ICO_01_04              = 44;
  static final int F_IMG_TOUCH_ICO_01_05              = 45;
  static final int F_IMG_TOUCH_ICO_01_06              = 46;
  static final int F_IMG_TOUCH_ICO_01_07              = 47;
  static final int F_IMG_TOUCH_ICO_01_08              = 48;
  static final int F_IMG_TOUCH_ICO_01_09              = 49;
  static final int F_IMG_TOUCH_ICO_01_10              = 50;
  static final int F_IMG_TOUCH_ICO_01_11              = 51;
  static final int F_IMG_TOUCH_ICO_01_12              = 52;
  static final int F_IMG_TOUCH_ICO_01_13              = 53;
  /**
   * NOKORI is also 0, matching F_IMG_ARROW and F_IMG_CLEAR_BONUS.
   */
  static final int F_IMG_NOKORI                       = 0;  // ノコリ
  static final int F_IMG_KAKERU                       = 22;
  /**
   * CLEAR, OVER and PERFECT each take three consecutive values, 12 to 14, 15 to 17 and 18 to 20,
   * so a frame is its base plus 0, 1 or 2.
   */
  static final int F_IMG_CLEAR00                      = 12;  // クリア00
  static final int F_IMG_CLEAR01                      = 13;  // クリア01
  static final int F_IMG_CLEAR02                      = 14;  // クリア02
  static final int F_IMG_OVER00                       = 15;  // オーバー00
  static final int F_IMG_OVER01                       = 16;  // オーバー01
  static final int F_IMG_OVER02                       = 17;  // オーバー02
  static final int F_IMG_PERFECT00                    = 18;  // パーフェクト00
  static final int F_IMG_PERFECT01                    = 19;  // パーフェクト01
  static final int F_IMG_PERFECT02                    = 20;  // パーフェクト02
  /**
   * COLON at 25 fills the last value before the touch icons start at 26.
   */
  static final int F_IMG_COLON                        = 25;  // COLON
}
