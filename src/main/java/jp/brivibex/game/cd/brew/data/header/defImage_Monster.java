/*
 * Holds integer constants for monster images, grouped into three world blocks, and each block
 * numbers its entries from 0 upward in declaration order. Within a block a value is a running
 * position and is not built from the monster or frame digits in the name, so gaps in those digits
 * leave no holes in the values. Values repeat across blocks, so only the W1, W2 or W3 prefix shows
 * which block a value belongs to. Two W1 DARK entries sit at the very end of the file but carry on
 * the world 1 numbering.
 */
package jp.brivibex.game.cd.brew.data.header;

/**
 * Interface fields are implicitly public, static and final, so a class that implements this
 * interface can use every constant unqualified.
 */
public interface defImage_Monster {

  // モンスター_01
  static final int F_IMG_W1_MONSTER_01_1              = 0;  // 01_01モンスター_01
  /**
   * The second frame of a group takes the next value: 01_1 is 0, so 01_2 is 1.
   */
  static final int F_IMG_W1_MONSTER_01_2              = 1;  // 01_02モンスター_01
  // モンスター_02
  static final int F_IMG_W1_MONSTER_02_1              = 2;  // 02_01モンスター_02
  // モンスター_03
  static final int F_IMG_W1_MONSTER_03_1              = 3;  // 03_01モンスター_03
  // モンスター_04
  static final int F_IMG_W1_MONSTER_04_1              = 4;  // 04_01モンスター_04
  /**
   * Monster 04 uses three consecutive values, 4 to 6, so the 05 group starts at 7.
   */
  static final int F_IMG_W1_MONSTER_04_2              = 5;  // 04_02モンスター_04
  static final int F_IMG_W1_MONSTER_04_3              = 6;  // 04_03モンスター_04
  // モンスター_05
  static final int F_IMG_W1_MONSTER_05_1              = 7;  // 05_01モンスター_05
  static final int F_IMG_W1_MONSTER_05_2              = 8;  // 05_02モンスター_05
  // モンスター_07
  static final int F_IMG_W1_MONSTER_07_1              = 9;  // 07_01モンスター_07
  /**
   * No 06 group appears in world 1, yet 07_1 is 9, right after 05_2 at 8, so the monster number is
   * not part of the value.
   */
  static final int F_IMG_W1_MONSTER_07_2              = 10;  // 07_02モンスター_07
  static final int F_IMG_W1_MONSTER_07_3              = 11;  // 07_03モンスター_07
  // モンスター_08
  static final int F_IMG_W1_MONSTER_08_1              = 12;  // 08_01モンスター_08
  static final int F_IMG_W1_MONSTER_08_2              = 13;  // 08_02モンスター_08
  // モンスター_09
  static final int F_IMG_W1_MONSTER_09_1              = 14;  // 09_01モンスター_09
  // モンスター_12
  static final int F_IMG_W1_MONSTER_12_1              = 15;  // 12_01モンスター_12
  /**
   * Monster 12 takes four consecutive values, 15 to 18.
   */
  static final int F_IMG_W1_MONSTER_12_2              = 16;  // 12_02モンスター_12
  static final int F_IMG_W1_MONSTER_12_3              = 17;  // 12_03モンスター_12
  static final int F_IMG_W1_MONSTER_12_4              = 18;  // 12_04モンスター_12
  // モンスター_15
  static final int F_IMG_W1_MONSTER_15_1              = 19;  // 15_01モンスター_15
  static final int F_IMG_W1_MONSTER_15_2              = 20;  // 15_02モンスター_15
  // モンスター_17
  static final int F_IMG_W1_MONSTER_17_1              = 21;  // 17_01モンスター_17
  /**
   * 17_4 is 22, one past 17_1 at 21 and not 21 plus 3, so skipped frame digits do not skip values.
   */
  static final int F_IMG_W1_MONSTER_17_4              = 22;  // 17_04モンスター_17
  // モンスター_18
  static final int F_IMG_W1_MONSTER_18_1              = 23;  // 18_01モンスター_18
  static final int F_IMG_W1_MONSTER_18_2              = 24;  // 18_02モンスター_18
  // モンスター_19
  static final int F_IMG_W1_MONSTER_19_1              = 25;  // 19_01モンスター_19
  static final int F_IMG_W1_MONSTER_19_2              = 26;  // 19_02モンスター_19
  // モンスター_20
  static final int F_IMG_W1_MONSTER_20_1              = 27;  // 20_01モンスター_20
  static final int F_IMG_W1_MONSTER_20_2              = 28;  // 20_02モンスター_20
  // モンスター_23
  static final int F_IMG_W1_MONSTER_23_1              = 29;  // 23_01モンスター_23
  static final int F_IMG_W1_MONSTER_23_2              = 30;  // 23_02モンスター_23
  static final int F_IMG_W1_MONSTER_23_3              = 31;  // 23_03モンスター_23
  static final int F_IMG_W1_MONSTER_23_6              = 32;  // 23_06モンスター_23
  /**
   * 23_8 at 33 is the last regular world 1 value, so this block covers 0 to 33, which is 34
   * entries.
   */
  static final int F_IMG_W1_MONSTER_23_8              = 33;  // 23_08モンスター_23
  // WORLD2 Image
  // モンスター_02
  static final int F_IMG_W2_MONSTER_02_1              = 0;  // 02_01モンスター_02
  /**
   * The world 2 block restarts at 0 on the line above, so its values coincide with world 1 ones:
   * 02_2 here and 01_2 in world 1 are both 1.
   */
  static final int F_IMG_W2_MONSTER_02_2              = 1;  // 02_02モンスター_02
  static final int F_IMG_W2_MONSTER_02_3              = 2;  // 02_03モンスター_02
  // モンスター_03
  static final int F_IMG_W2_MONSTER_03_2              = 3;  // 03_02モンスター_03
  // モンスター_04
  static final int F_IMG_W2_MONSTER_04_1              = 4;  // 04_01モンスター_04
  static final int F_IMG_W2_MONSTER_04_2              = 5;  // 04_02モンスター_04
  static final int F_IMG_W2_MONSTER_04_3              = 6;  // 04_03モンスター_04
  // モンスター_05
  static final int F_IMG_W2_MONSTER_05_1              = 7;  // 05_01モンスター_05
  static final int F_IMG_W2_MONSTER_05_2              = 8;  // 05_02モンスター_05
  // モンスター_08
  static final int F_IMG_W2_MONSTER_08_1              = 9;  // 08_01モンスター_08
  static final int F_IMG_W2_MONSTER_08_2              = 10;  // 08_02モンスター_08
  static final int F_IMG_W2_MONSTER_08_3              = 11;  // 08_03モンスター_08
  /**
   * Monster 08 spans four values here, 9 to 12, while the world 1 group 08 spans only 12 and 13.
   */
  static final int F_IMG_W2_MONSTER_08_4              = 12;  // 08_04モンスター_08
  // モンスター_10
  static final int F_IMG_W2_MONSTER_10_1              = 13;  // 10_01モンスター_10
  static final int F_IMG_W2_MONSTER_10_2              = 14;  // 10_02モンスター_10
  // モンスター_13
  static final int F_IMG_W2_MONSTER_13_1              = 15;  // 13_01モンスター_13
  static final int F_IMG_W2_MONSTER_13_2              = 16;  // 13_02モンスター_13
  static final int F_IMG_W2_MONSTER_13_4              = 17;  // 13_04モンスター_13
  /**
   * 13_5 is 18, straight after 13_4 at 17, and the 13_3 frame has no entry in world 2.
   */
  static final int F_IMG_W2_MONSTER_13_5              = 18;  // 13_05モンスター_13
  // モンスター_14
  static final int F_IMG_W2_MONSTER_14_1              = 19;  // 14_01モンスター_14
  static final int F_IMG_W2_MONSTER_14_2              = 20;  // 14_02モンスター_14
  // モンスター_16
  static final int F_IMG_W2_MONSTER_16_1              = 21;  // 16_01モンスター_16
  static final int F_IMG_W2_MONSTER_16_2              = 22;  // 16_02モンスター_16
  static final int F_IMG_W2_MONSTER_16_3              = 23;  // 16_03モンスター_16
  // モンスター_18
  static final int F_IMG_W2_MONSTER_18_1              = 24;  // 18_01モンスター_18
  static final int F_IMG_W2_MONSTER_18_2              = 25;  // 18_02モンスター_18
  static final int F_IMG_W2_MONSTER_18_3              = 26;  // 18_03モンスター_18
  // モンスター_21
  static final int F_IMG_W2_MONSTER_21_1              = 27;  // 21_01モンスター_21
  static final int F_IMG_W2_MONSTER_21_2              = 28;  // 21_02モンスター_21
  // モンスター_23
  static final int F_IMG_W2_DARK_MONSTER_23_2         = 29;  // 23_02モンスター_23
  /**
   * The DARK entries continue the same run with 29 and 30, so world 2 ends at 30 with 31 entries
   * in total.
   */
  static final int F_IMG_W2_DARK_MONSTER_23_6         = 30;  // 23_06モンスター_23
  // WORLD3 Image
  // モンスター_01
  static final int F_IMG_W3_MONSTER_01_1              = 0;  // 01_01モンスター_01
  /**
   * World 3 starts again at 0 on the line above.
   */
  static final int F_IMG_W3_MONSTER_01_2              = 1;  // 01_02モンスター_01
  // モンスター_02
  static final int F_IMG_W3_MONSTER_02_1              = 2;  // 02_01モンスター_02
  static final int F_IMG_W3_MONSTER_02_2              = 3;  // 02_02モンスター_02
  static final int F_IMG_W3_MONSTER_02_4              = 4;  // 02_04モンスター_02
  // モンスター_06
  static final int F_IMG_W3_MONSTER_06_1              = 5;  // 06_01モンスター_06
  static final int F_IMG_W3_MONSTER_06_2              = 6;  // 06_02モンスター_06
  // モンスター_07
  static final int F_IMG_W3_MONSTER_07_1              = 7;  // 07_01モンスター_07
  static final int F_IMG_W3_MONSTER_07_3              = 8;  // 07_03モンスター_07
  // モンスター_08
  static final int F_IMG_W3_MONSTER_08_1              = 9;  // 08_01モンスター_08
  static final int F_IMG_W3_MONSTER_08_2              = 10;  // 08_02モンスター_08
  /**
   * 08_4 is 11 and follows 08_2 at 10 with no gap for 08_3.
   */
  static final int F_IMG_W3_MONSTER_08_4              = 11;  // 08_04モンスター_08
  // モンスター_09
  static final int F_IMG_W3_MONSTER_09_1              = 12;  // 09_01モンスター_09
  // モンスター_11
  static final int F_IMG_W3_MONSTER_11_1              = 13;  // 11_01モンスター_11
  static final int F_IMG_W3_MONSTER_11_2              = 14;  // 11_02モンスター_11
  // モンスター_12
  static final int F_IMG_W3_MONSTER_12_1              = 15;  // 12_01モンスター_12
  static final int F_IMG_W3_MONSTER_12_3              = 16;  // 12_03モンスター_12
  // モンスター_13
  static final int F_IMG_W3_MONSTER_13_2              = 17;  // 13_02モンスター_13
  static final int F_IMG_W3_MONSTER_13_5              = 18;  // 13_05モンスター_13
  // モンスター_16
  static final int F_IMG_W3_MONSTER_16_2              = 19;  // 16_02モンスター_16
  // モンスター_17
  static final int F_IMG_W3_MONSTER_17_1              = 20;  // 17_01モンスター_17
  /**
   * 17_4 is 21, straight after 17_1 at 20.
   */
  static final int F_IMG_W3_MONSTER_17_4              = 21;  // 17_04モンスター_17
  // モンスター_18
  static final int F_IMG_W3_MONSTER_18_1              = 22;  // 18_01モンスター_18
  static final int F_IMG_W3_MONSTER_18_2              = 23;  // 18_02モンスター_18
  static final int F_IMG_W3_MONSTER_18_3              = 24;  // 18_03モンスター_18
  // モンスター_19
  static final int F_IMG_W3_MONSTER_19_2              = 25;  // 19_02モンスター_19
  // モンスター_20
  static final int F_IMG_W3_MONSTER_20_1              = 26;  // 20_01モンスター_20
  // モンスター_22
  static final int F_IMG_W3_MONSTER_22_1              = 27;  // 22_01モンスター_22
  // モンスター_24
  static final int F_IMG_W3_MONSTER_24_1              = 28;  // 24_01モンスター_24
  /**
   * After 24_2 at 29, 25_1 takes 30 and the two world 3 DARK entries take 31 and 32, ending this
   * block at 32.
   */
  static final int F_IMG_W3_MONSTER_24_2              = 29;  // 24_02モンスター_24
  // モンスター_25
  static final int F_IMG_W3_MONSTER_25_1              = 30;  // 25_01モンスター_25
  // モンスター_23
  static final int F_IMG_W3_DARK_MONSTER_23_1         = 31;  // 23_01モンスター_23
  // モンスター_25
  static final int F_IMG_W3_DARK_MONSTER_25_1         = 32;  // 25_01モンスター_25
  // モンスター_23
  static final int F_IMG_W1_DARK_MONSTER_23_3         = 34;  // 23_03モンスター_23
  /**
   * These two world 1 DARK entries follow the world 3 block in the file but use 34 and 35,
   * continuing after the last world 1 value, 33 (23_8), and not after the world 3 value 32.
   */
  static final int F_IMG_W1_DARK_MONSTER_23_8         = 35;  // 23_08モンスター_23
}
