/*
 * A shared table of Android resource ids, inherited as constants by classes that implement this
 * interface. Each array maps a small index to an R.string or R.drawable id, so callers index the
 * array and hand the result to AppResources.getString2 or use it as an image id. Ten of the string
 * arrays are paired in order with Localizer.dataFileNames through Localizer.textIdTables. The
 * enemy tables, images, loading frames, hints and choices are left out of that pairing, so
 * inserting or reordering arrays in that list also changes which file each table is paired with.
 */
package jp.brivibex.game.cd.text;

import com.quanenia.android.crystaldefenders_r.R;

public interface StringIds {
    /**
     * Holds 21 entries, indices 0..20, paired with LJob.txt. JobText reaches them through its
     * per-mode tables, whose values go up to 14. getSubJobName subtracts 8 or 10, so it stays in
     * range for sub-job ids 8..28 in mode 1 and 10..30 in mode 2.
     */
    public static final int[] jobTitleIds = {R.string.l_job_0, R.string.l_job_1, R.string.l_job_2, R.string.l_job_3, R.string.l_job_4, R.string.l_job_5, R.string.l_job_6, R.string.l_job_7, R.string.l_job_8, R.string.l_job_9, R.string.l_job_10, R.string.l_job_11, R.string.l_job_12, R.string.l_job_13, R.string.l_job_14, R.string.l_job_15, R.string.l_job_16, R.string.l_job_17, R.string.l_job_18, R.string.l_job_19, R.string.l_job_20};
    /**
     * Holds 17 entries, indices 0..16, paired with JobInfo.txt. JobText's per-mode mapping reaches
     * entries 0..14, and getJobInfo reads entries 15 and 16 directly for its two special slots.
     */
    public static final int[] jobInfoIds = {R.string.job_info_0, R.string.job_info_1, R.string.job_info_2, R.string.job_info_3, R.string.job_info_4, R.string.job_info_5, R.string.job_info_6, R.string.job_info_7, R.string.job_info_8, R.string.job_info_9, R.string.job_info_10, R.string.job_info_11, R.string.job_info_12, R.string.job_info_13, R.string.job_info_14, R.string.job_info_15, R.string.job_info_16};
    /**
     * Holds 61 entries, indices 0..60, read by MessageText.getMessage. MessageText uses these
     * fixed indices: 10 for the count message, 42 to 45 for monster counts, 57 for the default and
     * 58 for the end message, so moving entries changes those texts.
     */
    public static final int[] messageIds = {R.string.l_message_0, R.string.l_message_1, R.string.l_message_2, R.string.l_message_3, R.string.l_message_4, R.string.l_message_5, R.string.l_message_6, R.string.l_message_7, R.string.l_message_8, R.string.l_message_9, R.string.l_message_10, R.string.l_message_11, R.string.l_message_12, R.string.l_message_13, R.string.l_message_14, R.string.l_message_15, R.string.l_message_16, R.string.l_message_17, R.string.l_message_18, R.string.l_message_19, R.string.l_message_20, R.string.l_message_21, R.string.l_message_22, R.string.l_message_23, R.string.l_message_24, R.string.l_message_25, R.string.l_message_26, R.string.l_message_27, R.string.l_message_28, R.string.l_message_29, R.string.l_message_30, R.string.l_message_31, R.string.l_message_32, R.string.l_message_33, R.string.l_message_34, R.string.l_message_35, R.string.l_message_36, R.string.l_message_37, R.string.l_message_38, R.string.l_message_39, R.string.l_message_40, R.string.l_message_41, R.string.l_message_42, R.string.l_message_43, R.string.l_message_44, R.string.l_message_45, R.string.l_message_46, R.string.l_message_47, R.string.l_message_48, R.string.l_message_49, R.string.l_message_50, R.string.l_message_51, R.string.l_message_52, R.string.l_message_53, R.string.l_message_54, R.string.l_message_55, R.string.l_message_56, R.string.l_message_57, R.string.l_message_58, R.string.l_message_59, R.string.l_message_60};
    /**
     * Holds 14 entries, indices 0..13, paired with LDialog.txt as the fourth table in Localizer's
     * parallel arrays.
     */
    public static final int[] dialogIds = {R.string.l_dialog_0, R.string.l_dialog_1, R.string.l_dialog_2, R.string.l_dialog_3, R.string.l_dialog_4, R.string.l_dialog_5, R.string.l_dialog_6, R.string.l_dialog_7, R.string.l_dialog_8, R.string.l_dialog_9, R.string.l_dialog_10, R.string.l_dialog_11, R.string.l_dialog_12, R.string.l_dialog_13};
    /**
     * Holds 8 entries, paired with LTutorial.txt. MessageText.getTutorialMessage reads entry 0 or
     * 1 for its index 0 depending on the mode, and entries 2..7 for indexes 1..6.
     */
    public static final int[] tutorialIds = {R.string.l_tutorial_0, R.string.l_tutorial_1, R.string.l_tutorial_2, R.string.l_tutorial_3, R.string.l_tutorial_4, R.string.l_tutorial_5, R.string.l_tutorial_6, R.string.l_tutorial_7};
    /**
     * Holds 12 entries, indices 0..11, paired with Map.txt.
     */
    public static final int[] mapIds = {R.string.map_0, R.string.map_1, R.string.map_2, R.string.map_3, R.string.map_4, R.string.map_5, R.string.map_6, R.string.map_7, R.string.map_8, R.string.map_9, R.string.map_10, R.string.map_11};
    /**
     * Holds 12 entries, the same count as mapIds, paired with MapInfo.txt.
     */
    public static final int[] mapInfoIds = {R.string.map_info_0, R.string.map_info_1, R.string.map_info_2, R.string.map_info_3, R.string.map_info_4, R.string.map_info_5, R.string.map_info_6, R.string.map_info_7, R.string.map_info_8, R.string.map_info_9, R.string.map_info_10, R.string.map_info_11};
    /**
     * Holds 19 entries, indices 0..18, paired with Option.txt.
     */
    public static final int[] optionIds = {R.string.option_0, R.string.option_1, R.string.option_2, R.string.option_3, R.string.option_4, R.string.option_5, R.string.option_6, R.string.option_7, R.string.option_8, R.string.option_9, R.string.option_10, R.string.option_11, R.string.option_12, R.string.option_13, R.string.option_14, R.string.option_15, R.string.option_16, R.string.option_17, R.string.option_18};
    /**
     * Holds 6 entries, indices 0..5, paired with LSummon.txt.
     */
    public static final int[] summonIds = {R.string.l_summon_0, R.string.l_summon_1, R.string.l_summon_2, R.string.l_summon_3, R.string.l_summon_4, R.string.l_summon_5};
    /**
     * Holds 6 entries, the same count as summonIds, paired with SummonInfo.txt as the last table
     * in the parallel arrays.
     */
    public static final int[] summonInfoIds = {R.string.summon_info_0, R.string.summon_info_1, R.string.summon_info_2, R.string.summon_info_3, R.string.summon_info_4, R.string.summon_info_5};
    /**
     * Holds 65 entries, indices 0..64. This table is not listed in Localizer.textIdTables.
     */
    public static final int[] enemyIds = {R.string.l_enemy_0, R.string.l_enemy_1, R.string.l_enemy_2, R.string.l_enemy_3, R.string.l_enemy_4, R.string.l_enemy_5, R.string.l_enemy_6, R.string.l_enemy_7, R.string.l_enemy_8, R.string.l_enemy_9, R.string.l_enemy_10, R.string.l_enemy_11, R.string.l_enemy_12, R.string.l_enemy_13, R.string.l_enemy_14, R.string.l_enemy_15, R.string.l_enemy_16, R.string.l_enemy_17, R.string.l_enemy_18, R.string.l_enemy_19, R.string.l_enemy_20, R.string.l_enemy_21, R.string.l_enemy_22, R.string.l_enemy_23, R.string.l_enemy_24, R.string.l_enemy_25, R.string.l_enemy_26, R.string.l_enemy_27, R.string.l_enemy_28, R.string.l_enemy_29, R.string.l_enemy_30, R.string.l_enemy_31, R.string.l_enemy_32, R.string.l_enemy_33, R.string.l_enemy_34, R.string.l_enemy_35, R.string.l_enemy_36, R.string.l_enemy_37, R.string.l_enemy_38, R.string.l_enemy_39, R.string.l_enemy_40, R.string.l_enemy_41, R.string.l_enemy_42, R.string.l_enemy_43, R.string.l_enemy_44, R.string.l_enemy_45, R.string.l_enemy_46, R.string.l_enemy_47, R.string.l_enemy_48, R.string.l_enemy_49, R.string.l_enemy_50, R.string.l_enemy_51, R.string.l_enemy_52, R.string.l_enemy_53, R.string.l_enemy_54, R.string.l_enemy_55, R.string.l_enemy_56, R.string.l_enemy_57, R.string.l_enemy_58, R.string.l_enemy_59, R.string.l_enemy_60, R.string.l_enemy_61, R.string.l_enemy_62, R.string.l_enemy_63, R.string.l_enemy_64};
    /**
     * Holds 19 entries, indices 0..18. This table is also left out of Localizer.textIdTables.
     */
    public static final int[] enemyInfoIds = {R.string.l_enemy_info_0, R.string.l_enemy_info_1, R.string.l_enemy_info_2, R.string.l_enemy_info_3, R.string.l_enemy_info_4, R.string.l_enemy_info_5, R.string.l_enemy_info_6, R.string.l_enemy_info_7, R.string.l_enemy_info_8, R.string.l_enemy_info_9, R.string.l_enemy_info_10, R.string.l_enemy_info_11, R.string.l_enemy_info_12, R.string.l_enemy_info_13, R.string.l_enemy_info_14, R.string.l_enemy_info_15, R.string.l_enemy_info_16, R.string.l_enemy_info_17, R.string.l_enemy_info_18};
    /**
     * Holds 65 entries, the same count as enemyIds, and is also left out of textIdTables.
     */
    public static final int[] enemiesIds = {R.string.l_enemies_0, R.string.l_enemies_1, R.string.l_enemies_2, R.string.l_enemies_3, R.string.l_enemies_4, R.string.l_enemies_5, R.string.l_enemies_6, R.string.l_enemies_7, R.string.l_enemies_8, R.string.l_enemies_9, R.string.l_enemies_10, R.string.l_enemies_11, R.string.l_enemies_12, R.string.l_enemies_13, R.string.l_enemies_14, R.string.l_enemies_15, R.string.l_enemies_16, R.string.l_enemies_17, R.string.l_enemies_18, R.string.l_enemies_19, R.string.l_enemies_20, R.string.l_enemies_21, R.string.l_enemies_22, R.string.l_enemies_23, R.string.l_enemies_24, R.string.l_enemies_25, R.string.l_enemies_26, R.string.l_enemies_27, R.string.l_enemies_28, R.string.l_enemies_29, R.string.l_enemies_30, R.string.l_enemies_31, R.string.l_enemies_32, R.string.l_enemies_33, R.string.l_enemies_34, R.string.l_enemies_35, R.string.l_enemies_36, R.string.l_enemies_37, R.string.l_enemies_38, R.string.l_enemies_39, R.string.l_enemies_40, R.string.l_enemies_41, R.string.l_enemies_42, R.string.l_enemies_43, R.string.l_enemies_44, R.string.l_enemies_45, R.string.l_enemies_46, R.string.l_enemies_47, R.string.l_enemies_48, R.string.l_enemies_49, R.string.l_enemies_50, R.string.l_enemies_51, R.string.l_enemies_52, R.string.l_enemies_53, R.string.l_enemies_54, R.string.l_enemies_55, R.string.l_enemies_56, R.string.l_enemies_57, R.string.l_enemies_58, R.string.l_enemies_59, R.string.l_enemies_60, R.string.l_enemies_61, R.string.l_enemies_62, R.string.l_enemies_63, R.string.l_enemies_64};
    /**
     * Holds 52 entries, returned unchanged by Localizer.getImageId. Indices 0..6 and 17 name
     * single drawables, 7..16 and 18..27 hold -1, and 28..35, 36..43 and 44..51 hold the w1, w2
     * and w3 sets of eight images each. getImageId does no check, so asking for index 10 returns
     * -1 rather than a drawable id.
     */
    public static final int[] imageIds = {R.drawable.land_dlg_btn_ok_00, R.drawable.land_dlg_btn_ok_01, R.drawable.land_dlg_btn_wavestart_00, R.drawable.land_dlg_btn_wavestart_01, R.drawable.land_gm_btn_menu_00, R.drawable.land_gm_btn_menu_01, R.drawable.land_dlg_body_menu, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, R.drawable.land_loading_text_00, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, R.drawable.w1_image_localize_l_0, R.drawable.w1_image_localize_l_1, R.drawable.w1_image_localize_l_2, R.drawable.w1_image_localize_l_3, R.drawable.w1_image_localize_l_4, R.drawable.w1_image_localize_l_5, R.drawable.w1_image_localize_l_6, R.drawable.w1_image_localize_l_7, R.drawable.w2_image_localize_l_0, R.drawable.w2_image_localize_l_1, R.drawable.w2_image_localize_l_2, R.drawable.w2_image_localize_l_3, R.drawable.w2_image_localize_l_4, R.drawable.w2_image_localize_l_5, R.drawable.w2_image_localize_l_6, R.drawable.w2_image_localize_l_7, R.drawable.w3_image_localize_l_0, R.drawable.w3_image_localize_l_1, R.drawable.w3_image_localize_l_2, R.drawable.w3_image_localize_l_3, R.drawable.w3_image_localize_l_4, R.drawable.w3_image_localize_l_5, R.drawable.w3_image_localize_l_6, R.drawable.w3_image_localize_l_7};
    /**
     * Frames of the loading screen's spinning icon, shown in turn.
     */
    public static final int[] loadingIconFrames = {R.drawable.land_loading_ico_00, R.drawable.land_loading_ico_01, R.drawable.land_loading_ico_02, R.drawable.land_loading_ico_03, R.drawable.land_loading_ico_04, R.drawable.land_loading_ico_05, R.drawable.land_loading_ico_06, R.drawable.land_loading_ico_07};
    /**
     * Holds the same ids as messageIds[4], [1], [0] and [2], but names them directly through
     * R.string, so editing messageIds does not change these entries.
     */
    public static final int[] hintIds = {R.string.l_message_4, R.string.l_message_1, R.string.l_message_0, R.string.l_message_2};
    /**
     * Matches hintIds entry for entry.
     */
    public static final int[] hintIdsAlt = {R.string.l_message_4, R.string.l_message_1, R.string.l_message_0, R.string.l_message_2};
    /**
     * Matches hintIds except that l_message_22, the same id as messageIds[22], is inserted at
     * index 1, giving 5 entries.
     */
    public static final int[] choiceIds = {R.string.l_message_4, R.string.l_message_22, R.string.l_message_1, R.string.l_message_0, R.string.l_message_2};
    /**
     * Matches choiceIds entry for entry.
     */
    public static final int[] choiceIdsAlt = {R.string.l_message_4, R.string.l_message_22, R.string.l_message_1, R.string.l_message_0, R.string.l_message_2};
}
