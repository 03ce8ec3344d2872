/*
 * Holds D_GZIP_TABLE, resource ids indexed [world][row][entry], with the world taken from
 * GameData.mode. All three worlds are built from the same row arrays, so the common, interface,
 * map, enemy, unit and texture rows are the same objects in every world. The worlds differ only in
 * terrain rows 12 to 15 and localized row 16. Most interface and common entries repeat brew_ui, so
 * any index in those rows still resolves to a drawable.
 */
package jp.brivibex.game.cd.brew.game.k2;

import com.quanenia.android.crystaldefenders_r.R;

public interface defLoadStage {
    // Resource ids per world, row and entry. Rows: 1 common and 2 game interface (sprite groups 0
    // and 3), 3 to 6 the image, objects and torch of maps 0 to 3 (group 4), 7 enemies, bosses and
    // summons (group 1), 8 units and crystals (group 2), 11 the texture page, 12 to 15 the terrain
    // of maps 0 to 3, 16 the localized images (group 7) as positions in Localizer's image list.
    // Rows 0, 9 and 10 are not read.
    public static final int D_GZIP_UI = R.drawable.brew_ui;
    /**
     * Holds 54 entries, all brew_ui, so every entry of the interface row gives the same drawable.
     */
    public static final int D_GZIP_UI_ROW[] = {
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI
    };
    // Sprite group 0 draws the digits 0 to 9 of the battle's figures from entries 26 to 35.
    public static final int D_GZIP_COMMON_ROW[] = {
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        R.drawable.brew_digit_0, R.drawable.brew_digit_1, R.drawable.brew_digit_2, R.drawable.brew_digit_3,
        R.drawable.brew_digit_4, R.drawable.brew_digit_5, R.drawable.brew_digit_6, R.drawable.brew_digit_7,
        R.drawable.brew_digit_8, R.drawable.brew_digit_9, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI,
        D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI, D_GZIP_UI
    };
    /**
     * Maps 0 to 3 all use this row, so rows 3 to 6 resolve alike: entry 0 is brew_map, and entries
     * 1 and 2 repeat brew_ui.
     */
    public static final int D_GZIP_MAP_ROW[] = {R.drawable.brew_map, D_GZIP_UI, D_GZIP_UI};
    /**
     * Entry 0 is brew_monster; entries 1 and 2 are both brew_boss.
     */
    public static final int D_GZIP_ENEMY_ROW[] = {R.drawable.brew_monster, R.drawable.brew_boss, R.drawable.brew_boss};
    public static final int D_GZIP_UNIT_ROW[] = {R.drawable.brew_unit, R.drawable.brew_crystal};
    /**
     * Holds three entries, all one atlas; texture.RES_TEXTURE_MAX reports this length, 3.
     */
    public static final int D_GZIP_TEXTURE_ROW[] = {R.drawable.brew_atlas, R.drawable.brew_atlas, R.drawable.brew_atlas};
    /**
     * Row 16 holds positions in an image list, not resource ids: 28 to 35 for the first world, 36
     * to 43 for the second and 44 to 51 for the third, eight per world. The empty rows 0, 9 and 10
     * keep the later rows at their indices.
     */
    public static final int D_GZIP_TABLE[][][] = {
        {
            {}, D_GZIP_COMMON_ROW, D_GZIP_UI_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW,
            D_GZIP_ENEMY_ROW, D_GZIP_UNIT_ROW, {}, {}, D_GZIP_TEXTURE_ROW,
            {R.raw.w1_stage_0}, {R.raw.w1_stage_1}, {R.raw.w1_stage_2}, {R.raw.w1_stage_3},
            {28, 29, 30, 31, 32, 33, 34, 35}
        }, {
            {}, D_GZIP_COMMON_ROW, D_GZIP_UI_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW,
            D_GZIP_ENEMY_ROW, D_GZIP_UNIT_ROW, {}, {}, D_GZIP_TEXTURE_ROW,
            {R.raw.w2_stage_0}, {R.raw.w2_stage_1}, {R.raw.w2_stage_2}, {R.raw.w2_stage_3},
            {36, 37, 38, 39, 40, 41, 42, 43}
        }, {
            {}, D_GZIP_COMMON_ROW, D_GZIP_UI_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW, D_GZIP_MAP_ROW,
            D_GZIP_ENEMY_ROW, D_GZIP_UNIT_ROW, {}, {}, D_GZIP_TEXTURE_ROW,
            {R.raw.w3_stage_0}, {R.raw.w3_stage_1}, {R.raw.w3_stage_2}, {R.raw.w3_stage_3},
            {44, 45, 46, 47, 48, 49, 50, 51}
        }
    };
}
