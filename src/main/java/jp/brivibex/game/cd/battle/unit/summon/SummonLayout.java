/*
 * Collects the fixed layout data the summon panels share: y positions for trail rows and boss
 * rows, and Android drawable resource ids grouped by summon type. Each two-dimensional table has
 * three rows, indexed by the type 0, 1 or 2 that both panel constructors accept; the inner index
 * is a level, slot or icon number. Implementers read the fields unqualified, and SummonPanel turns
 * an id into a bitmap with m_img[LOWORD(id)].
 */
package jp.brivibex.game.cd.battle.unit.summon;

import com.quanenia.android.crystaldefenders_r.R;

public interface SummonLayout {
    /**
     * Five row y positions 40 apart, one for each TrailPanel node; advanceWave and the tick hooks
     * place node i on slotYs[i], so these five entries bound the five nodes.
     */
    public static final int[] slotYs = {54, 94, 134, 174, 214};
    /**
     * Three y positions 60 apart, used by TrailPanel.onSpawnTick for types 0 and 1, which spawn
     * three nodes.
     */
    public static final int[] threeBossYs = {68, 128, 188};
    /**
     * Four y positions 60 apart, used for type 2, whose onSpawnTick spawns four nodes; its length
     * must match that spawn count.
     */
    public static final int[] fourBossYs = {38, 98, 158, 218};
    /**
     * Two icons per type; in mode 1 SummonPanel draws index 0 or 1 from here as the active look,
     * when the panel is selected and crystals exceed the threshold.
     */
    public static final int[][] summonIconsNormal = {
            {R.drawable.land_w1_summon_00_00, R.drawable.land_w1_summon_01_00},
            {R.drawable.land_w2_summon_00_00, R.drawable.land_w2_summon_01_00},
            {R.drawable.land_w3_summon_00_00, R.drawable.land_w3_summon_01_00}};
    /**
     * Same shape as summonIconsNormal; SummonPanel draws these while an icon is inactive.
     */
    public static final int[][] summonIconsAlt = {
            {R.drawable.land_w1_summon_00_01, R.drawable.land_w1_summon_01_01},
            {R.drawable.land_w2_summon_00_01, R.drawable.land_w2_summon_01_01},
            {R.drawable.land_w3_summon_00_01, R.drawable.land_w3_summon_01_01}};
    /**
     * Four entries per type, indexed by level for SummonPanel's background, so a level outside
     * 0..3 throws in paint.
     */
    public static final int[][] facingRightSprites = {
            {R.drawable.land_w1_01_r, R.drawable.land_w1_02_r, R.drawable.land_w1_03_r, R.drawable.land_w1_04_r},
            {R.drawable.land_w2_01_r, R.drawable.land_w2_02_r, R.drawable.land_w2_03_r, R.drawable.land_w2_04_r},
            {R.drawable.land_w3_01_r, R.drawable.land_w3_02_r, R.drawable.land_w3_03_r, R.drawable.land_w3_04_r}};
    /**
     * Same shape as facingRightSprites; TrailPanel draws it as its background for the type and
     * level.
     */
    public static final int[][] facingLeftSprites = {
            {R.drawable.land_w1_01_l, R.drawable.land_w1_02_l, R.drawable.land_w1_03_l, R.drawable.land_w1_04_l},
            {R.drawable.land_w2_01_l, R.drawable.land_w2_02_l, R.drawable.land_w2_03_l, R.drawable.land_w2_04_l},
            {R.drawable.land_w3_01_l, R.drawable.land_w3_02_l, R.drawable.land_w3_03_l, R.drawable.land_w3_04_l}};
    /**
     * Indexed by a TrailPanel node's slot. Types 0 and 1 have 32 entries and type 2 has 33.
     * Indices 0..28 are the ones advanceWave assigns, since it only uses x + i below 29. The rest
     * are the ones onSpawnTick assigns from 29 on: three for types 0 and 1, and four for type 2,
     * which is 29..32.
     */
    public static final int[][] enemySprites = {
            {R.drawable.land_w1_enemy_00_00, R.drawable.land_w1_enemy_00_01, R.drawable.land_w1_enemy_00_02,
                    R.drawable.land_w1_enemy_00_03, R.drawable.land_w1_enemy_00_04, R.drawable.land_w1_enemy_00_05,
                    R.drawable.land_w1_enemy_00_06, R.drawable.land_w1_enemy_00_07, R.drawable.land_w1_enemy_00_08,
                    R.drawable.land_w1_enemy_00_09, R.drawable.land_w1_enemy_00_10, R.drawable.land_w1_enemy_00_11,
                    R.drawable.land_w1_enemy_00_12, R.drawable.land_w1_enemy_00_13, R.drawable.land_w1_enemy_00_14,
                    R.drawable.land_w1_enemy_00_15, R.drawable.land_w1_enemy_00_16, R.drawable.land_w1_enemy_00_17,
                    R.drawable.land_w1_enemy_00_18, R.drawable.land_w1_enemy_00_19, R.drawable.land_w1_enemy_00_20,
                    R.drawable.land_w1_enemy_00_21, R.drawable.land_w1_enemy_00_22, R.drawable.land_w1_enemy_00_23,
                    R.drawable.land_w1_enemy_00_24, R.drawable.land_w1_enemy_00_25, R.drawable.land_w1_enemy_00_26,
                    R.drawable.land_w1_enemy_00_27, R.drawable.land_w1_enemy_00_28, R.drawable.land_w1_boss_00_00,
                    R.drawable.land_w1_boss_00_01, R.drawable.land_w1_boss_00_02},
            {R.drawable.land_w2_enemy_00_00, R.drawable.land_w2_enemy_00_01, R.drawable.land_w2_enemy_00_02,
                    R.drawable.land_w2_enemy_00_03, R.drawable.land_w2_enemy_00_04, R.drawable.land_w2_enemy_00_05,
                    R.drawable.land_w2_enemy_00_06, R.drawable.land_w2_enemy_00_07, R.drawable.land_w2_enemy_00_08,
                    R.drawable.land_w2_enemy_00_09, R.drawable.land_w2_enemy_00_10, R.drawable.land_w2_enemy_00_11,
                    R.drawable.land_w2_enemy_00_12, R.drawable.land_w2_enemy_00_13, R.drawable.land_w2_enemy_00_14,
                    R.drawable.land_w2_enemy_00_15, R.drawable.land_w2_enemy_00_16, R.drawable.land_w2_enemy_00_17,
                    R.drawable.land_w2_enemy_00_18, R.drawable.land_w2_enemy_00_19, R.drawable.land_w2_enemy_00_20,
                    R.drawable.land_w2_enemy_00_21, R.drawable.land_w2_enemy_00_22, R.drawable.land_w2_enemy_00_23,
                    R.drawable.land_w2_enemy_00_24, R.drawable.land_w2_enemy_00_25, R.drawable.land_w2_enemy_00_26,
                    R.drawable.land_w2_enemy_00_27, R.drawable.land_w2_enemy_00_28, R.drawable.land_w2_boss_00_00,
                    R.drawable.land_w2_boss_00_01, R.drawable.land_w2_boss_00_02},
            {R.drawable.land_w3_enemy_00_00, R.drawable.land_w3_enemy_00_01, R.drawable.land_w3_enemy_00_02,
                    R.drawable.land_w3_enemy_00_03, R.drawable.land_w3_enemy_00_04, R.drawable.land_w3_enemy_00_05,
                    R.drawable.land_w3_enemy_00_06, R.drawable.land_w3_enemy_00_07, R.drawable.land_w3_enemy_00_08,
                    R.drawable.land_w3_enemy_00_09, R.drawable.land_w3_enemy_00_10, R.drawable.land_w3_enemy_00_11,
                    R.drawable.land_w3_enemy_00_12, R.drawable.land_w3_enemy_00_13, R.drawable.land_w3_enemy_00_14,
                    R.drawable.land_w3_enemy_00_15, R.drawable.land_w3_enemy_00_16, R.drawable.land_w3_enemy_00_17,
                    R.drawable.land_w3_enemy_00_18, R.drawable.land_w3_enemy_00_19, R.drawable.land_w3_enemy_00_20,
                    R.drawable.land_w3_enemy_00_21, R.drawable.land_w3_enemy_00_22, R.drawable.land_w3_enemy_00_23,
                    R.drawable.land_w3_enemy_00_24, R.drawable.land_w3_enemy_00_25, R.drawable.land_w3_enemy_00_26,
                    R.drawable.land_w3_enemy_00_27, R.drawable.land_w3_enemy_00_28, R.drawable.land_w3_boss_00_00,
                    R.drawable.land_w3_boss_00_01, R.drawable.land_w3_boss_00_02, R.drawable.land_w3_boss_00_03}};
    /**
     * Rows of 6, 10 and 12 entries, equal to the slot counts SummonPanel builds for types 0, 1 and
     * 2.
     */
    public static final int[][] playerSprites = {
            {R.drawable.land_w1_player_00_00, R.drawable.land_w1_player_01_00, R.drawable.land_w1_player_02_00,
                    R.drawable.land_w1_player_03_00, R.drawable.land_w1_player_04_00, R.drawable.land_w1_player_05_00},
            {R.drawable.land_w2_player_00_00, R.drawable.land_w2_player_01_00, R.drawable.land_w2_player_02_00,
                    R.drawable.land_w2_player_03_00, R.drawable.land_w2_player_04_00, R.drawable.land_w2_player_05_00,
                    R.drawable.land_w2_player_06_00, R.drawable.land_w2_player_07_00, R.drawable.land_w2_player_08_00,
                    R.drawable.land_w2_player_09_00},
            {R.drawable.land_w3_player_00_00, R.drawable.land_w3_player_01_00, R.drawable.land_w3_player_02_00,
                    R.drawable.land_w3_player_03_00, R.drawable.land_w3_player_04_00, R.drawable.land_w3_player_05_00,
                    R.drawable.land_w3_player_06_00, R.drawable.land_w3_player_07_00, R.drawable.land_w3_player_08_00,
                    R.drawable.land_w3_player_09_00, R.drawable.land_w3_player_10_00, R.drawable.land_w3_player_11_00}};
    /**
     * Same shape as playerSprites, with one entry per slot for each type.
     */
    public static final int[][] playerSpritesAlt = {
            {R.drawable.land_w1_player_00_02, R.drawable.land_w1_player_01_02, R.drawable.land_w1_player_02_02,
                    R.drawable.land_w1_player_03_02, R.drawable.land_w1_player_04_02, R.drawable.land_w1_player_05_02},
            {R.drawable.land_w2_player_00_02, R.drawable.land_w2_player_01_02, R.drawable.land_w2_player_02_02,
                    R.drawable.land_w2_player_03_02, R.drawable.land_w2_player_04_02, R.drawable.land_w2_player_05_02,
                    R.drawable.land_w2_player_06_02, R.drawable.land_w2_player_07_02, R.drawable.land_w2_player_08_02,
                    R.drawable.land_w2_player_09_02},
            {R.drawable.land_w3_player_00_02, R.drawable.land_w3_player_01_02, R.drawable.land_w3_player_02_02,
                    R.drawable.land_w3_player_03_02, R.drawable.land_w3_player_04_02, R.drawable.land_w3_player_05_02,
                    R.drawable.land_w3_player_06_02, R.drawable.land_w3_player_07_02, R.drawable.land_w3_player_08_02,
                    R.drawable.land_w3_player_09_02, R.drawable.land_w3_player_10_02, R.drawable.land_w3_player_11_02}};
}
