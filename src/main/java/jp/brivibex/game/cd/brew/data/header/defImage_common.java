/*
 * Holds integer constants for shared screen images. The main run goes from 2 to 45 in declaration
 * order, while the entries at 0 and the message window pair use separate numberings that overlap
 * it.
 */
package jp.brivibex.game.cd.brew.data.header;

public interface defImage_common {

  /**
   * F_IMG_HELP, F_IMG_NICKNAME, F_IMG_OPTION, F_IMG_PLACE and F_IMG_MENU_RED all equal 0, so their
   * number alone cannot tell them apart.
   */
  static final int F_IMG_HELP                         = 0;  // HELP
  static final int F_IMG_NICKNAME                     = 0;  // ニックネーム
  // OPTION
  static final int F_IMG_OPTION                       = 0;  // OPTION
  static final int F_IMG_PLACE                        = 0;  // PLACE
  // Game 共通 メニュー
  static final int F_IMG_MENU_RED                     = 0;  // MENU
  /**
   * No constant here takes 1, and the main run goes from 2 to 45 without gaps.
   */
  static final int F_IMG_BLUE_TOP_LEFT                = 2;
  static final int F_IMG_BLUE_TOP_RIGHT               = 3;
  static final int F_IMG_BLUE_UNDER_LEFT              = 4;
  static final int F_IMG_BLUE_UNDER_RIGHT             = 5;
  /**
   * Each colour group is four consecutive values in the order top left, top right, under left,
   * under right, so MENU is 6 to 9 and RED is 10 to 13.
   */
  static final int F_IMG_MENU_TOP_LEFT                = 6;
  static final int F_IMG_MENU_TOP_RIGTH               = 7;
  static final int F_IMG_MENU_UNDER_LEFT              = 8;
  static final int F_IMG_MENU_UNDER_RIGHT             = 9;
  static final int F_IMG_RED_TOP_LEFT                 = 10;
  static final int F_IMG_RED_TOP_RIGHT                = 11;
  static final int F_IMG_RED_UNDER_LEFT               = 12;
  static final int F_IMG_RED_UNDER_RIGHT              = 13;
  static final int F_IMG_WHITE_TOP_LEFT               = 14;
  static final int F_IMG_WHITE_TOP_RIGHT              = 15;
  static final int F_IMG_WHITE_UNDER_LEFT             = 16;
  static final int F_IMG_WHITE_UNDER_RIGHT            = 17;
  /**
   * The CLEAR group has only middle and under corners, 18 to 21, with no top pair.
   */
  static final int F_IMG_CLEAR_MIDDLE_LEFT            = 18;
  static final int F_IMG_CLEAR_MIDDLE_RIGHT           = 19;
  static final int F_IMG_CLEAR_UNDER_LEFT             = 20;
  static final int F_IMG_CLEAR_UNDER_RIGHT            = 21;
  // Game アイコン
  static final int F_IMG_ICON_WIND_TOP_LEFT           = 22;  // ICON_WIND_TOP_LEFT
  static final int F_IMG_ICON_WIND_TOP_RIGHT          = 23;  // ICON_WIND_TOP_RIGHT
  static final int F_IMG_ICON_WIND_UNDER_LEFT         = 24;  // ICON_WIND_UNDER_LEFT
  static final int F_IMG_ICON_WIND_UNDER_RIGHT        = 25;  // ICON_WIND_UNDER_RIGHT
  /**
   * The digit entries are consecutive, so F_IMG_S0 plus d gives S d for d from 0 to 9; for 7, 26 +
   * 7 = 33, which is F_IMG_S7.
   */
  static final int F_IMG_S0                           = 26;  // S0
  static final int F_IMG_S1                           = 27;  // S1
  static final int F_IMG_S2                           = 28;  // S2
  static final int F_IMG_S3                           = 29;  // S3
  static final int F_IMG_S4                           = 30;  // S4
  static final int F_IMG_S5                           = 31;  // S5
  static final int F_IMG_S6                           = 32;  // S6
  static final int F_IMG_S7                           = 33;  // S7
  static final int F_IMG_S8                           = 34;  // S8
  static final int F_IMG_S9                           = 35;  // S9
  static final int F_IMG_ICON                         = 36;  // アイコン
  static final int F_IMG_SELECT_POINT                = 37;  // 選択ポイント
  static final int F_IMG_SELECT_ICON                  = 38;  // アイコン選択
  static final int F_IMG_MENU_BLUE                    = 39;  // MENU
  static final int F_IMG_SELECT_STAGE                 = 40;
  static final int F_IMG_MENU_SELECT                  = 41;
  static final int F_IMG_NAME_FLAME                   = 42;
  static final int F_IMG_ICONCRYSTAL                  = 43;
  static final int F_IMG_ICONGILL                     = 44;
  static final int F_IMG_P                            = 45;  // P
  /**
   * The message window pair restarts at 0 and 1, overlapping F_IMG_HELP and the other entries at
   * 0.
   */
  static final int F_IMG_MESSEGE_WINDOW_00            = 0;  // メッセージウィンドウ
  static final int F_IMG_MESSEGE_WINDOW_01            = 1;
}
