/*
 * Holds ten consecutive integer constants, 0 to 9, for particle and effect images, plus their
 * count.
 */
package jp.brivibex.game.cd.brew.data.header;

public interface defImage_effect {

  // Particle_eff - パーティクル
  static final int F_IMG_PARTICLE_BLUE                = 0;  // BLUE
  static final int F_IMG_PARTICLE_PURPLE              = 1;  // PURPLE
  static final int F_IMG_PARTICLE_RED                 = 2;  // RED
  static final int F_IMG_PARTICLE_YELLOW              = 3;  // YELLOW
  // effect
  static final int F_IMG_EFF_FIRE                     = 4;  // 炎
  static final int F_IMG_EFF_GILLSTEAL                = 5;
  static final int F_IMG_EFF_SINGLEHIT                = 6;  // 単体攻撃のエフェクト
  static final int F_IMG_EFF_SLOW                     = 7;  // 遅い系のエフェクト
  static final int F_IMG_EFF_THUNDER                  = 8;  // カミナリ
  static final int F_IMG_EFF_TRIPLEHIT                = 9;
  /**
   * Equals the number of entries, one past F_IMG_EFF_TRIPLEHIT at 9, so it fits as an array size
   * or an exclusive loop bound.
   */
  static final int RES_IMAGE_EFFECT_MAX               = 10;
}
