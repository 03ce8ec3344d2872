package jp.brivibex.game.cd.brew.data.header;

public interface defImage_localize {

  // ローカライズ
  static final int F_BMP_TEXT_CLEARBONUS              = 0;  // WAVE CLEAR BONUS
  static final int F_BMP_TEXT_ENGAGE                  = 1;
  static final int F_BMP_TEXT_GAMECLEAR               = 1;  // GAME CLEAR
  static final int F_BMP_TEXT_GAMEOVER                = 2;  // GAME OVER
  static final int F_BMP_TEXT_NEXTENEMY               = 3;  // NEXT ENEMY
  static final int F_BMP_TEXT_PERFECT                 = 4;  //  PERFECT
  static final int F_BMP_TEXT_WAVECLEAR               = 5;  // WAVE CLEAR
  static final int F_BMP_TEXT_HELP                    = 4;  // HELP
  static final int F_BMP_TEXT_HIGHSCORES              = 5;  // ハイスコア
  static final int F_BMP_TEXT_MENU                    = 6;  // MENU
  static final int F_BMP_TEXT_NOKORI                  = 6;  // ノコリ
  static final int F_BMP_TEXT_HIGHSCORES2             = 7;  // ハイスコア
  static final int F_BMP_TEXT_OPTION                  = 8;  // OPTION
  static final int F_BMP_TEXT_STSELECT                = 10;  // ステージ選択
  static final int F_BMP_TEXT_WAVESTRAT               = 12;  // WAVE START
}
