/*
 * Declares the lists of drawable ids that scenes load as image packages, as implicitly public
 * static final fields of an interface. Flat packages each serve one screen. packStages,
 * stageExtraPackages, stageMapPackages and stageLabelPackages are indexed by world 0 to 2, and
 * stageVariantPackages by world and then stage 0 to 3. The map and label lists of world 2 are
 * empty. An id can appear in more than one package: packMenu and packGameUi share the menu, ok and
 * wavestart buttons and land_dlg_body_menu. stageSelectPackage and packGameUi share
 * land_dlg_btn_summon_00.
 */
package jp.brivibex.game;

import com.quanenia.android.crystaldefenders_r.R;

/**
 * Image packages: each is a list of R.drawable ids that a scene loads and releases together.
 * allPackages lists every package, so that GameHelper.m_img can hold the largest id of any of them.
 */
public interface GameConfig {

	/** ロゴ: LogoScene draws both full-frame logos. */
	int[] logoImagePackage = {
		R.drawable.default_logo, R.drawable.se_logo
	};

	/** タイトル背景 */
	int[] packTitleBg = {
		R.drawable.land_title_bg_light
	};

	/** タイトルのロゴページ (logoImages) */
	int[] packLogo = {
		R.drawable.land_title_logo_00, R.drawable.land_title_logo_01
	};

	/** タイトルのワールド行 (worldImages) */
	int[] packTitle = {
		R.drawable.land_title_world_00_00, R.drawable.land_title_world_00_01,
		R.drawable.land_title_world_01_00, R.drawable.land_title_world_01_01
	};

	/** ワールド強調 (worldHighlightImages) */
	int[] packTitleParts = {
		R.drawable.land_title_world_light_00, R.drawable.land_title_world_light_01
	};

	/** タイトル追加画像 */
	int[] packTitleExtra = {};

	/** Menu images; 7/8 and 9/10 are the yes and no buttons of the continue dialog. */
	int[] packMenu = {
		R.drawable.land_dlg_btn_ok_00, R.drawable.land_dlg_btn_ok_01,
		R.drawable.land_dlg_btn_wavestart_00, R.drawable.land_dlg_btn_wavestart_01,
		R.drawable.land_gm_btn_menu_00, R.drawable.land_gm_btn_menu_01, R.drawable.land_dlg_body_menu,
		R.drawable.land_dlg_btn_newgame_00, R.drawable.land_dlg_btn_newgame_01,
		R.drawable.land_dlg_btn_continue_00, R.drawable.land_dlg_btn_continue_01
	};

	/** Labelled buttons and the option, manual and sound test screens, shown from the title and the battle menu. */
	int[] packCommon = {
		R.drawable.land_btn_base_00, R.drawable.land_btn_base_01, R.drawable.land_option_bg_00,
		R.drawable.land_option_bar, R.drawable.land_option_carsol, R.drawable.land_option_on,
		R.drawable.land_option_off, R.drawable.land_manual_bg,
		R.drawable.land_manual_btn_00_00, R.drawable.land_manual_btn_00_01, R.drawable.land_manual_btn_01_00, R.drawable.land_manual_btn_01_01,
		R.drawable.land_manual_btn_02_00, R.drawable.land_manual_btn_02_01, R.drawable.land_manual_btn_03_00, R.drawable.land_manual_btn_03_01,
		R.drawable.land_manual_btn_04_00, R.drawable.land_manual_btn_04_01, R.drawable.land_manual_btn_05_00, R.drawable.land_manual_btn_05_01,
		R.drawable.land_manual_btn_06_00, R.drawable.land_manual_btn_06_01, R.drawable.land_manual_btn_07_00, R.drawable.land_manual_btn_07_01,
		R.drawable.land_manual_btn_08_00, R.drawable.land_manual_btn_08_01, R.drawable.land_manual_btn_09_00, R.drawable.land_manual_btn_09_01,
		R.drawable.land_manual_btn_10_00, R.drawable.land_manual_btn_10_01, R.drawable.land_manual_btn_11_00, R.drawable.land_manual_btn_11_01,
		R.drawable.land_manual_btn_12_00, R.drawable.land_manual_btn_12_01, R.drawable.land_manual_btn_13_00, R.drawable.land_manual_btn_13_01
	};

	/** 確認ダイアログ */
	int[] packSystem = {
		R.drawable.land_dlg_mes_body_00, R.drawable.land_dlg_btn_unitput_base_00,
		R.drawable.land_dlg_btn_unitput_base_01
	};

	/** ステージ選択 */
	int[] stageSelectPackage = {
		R.drawable.land_map_btn_base_00, R.drawable.land_map_btn_base_01,
		R.drawable.land_dlg_btn_summon_00, R.drawable.engage_bg, R.drawable.land_map_engage_title
	};

	/** ステージ情報 */
	int[] stageInfoPackage = {
		R.drawable.land_map_infotxt_bg_00
	};

	/** 読み込み画面 */
	int[] packGame = {
		R.drawable.land_loading_ico_00, R.drawable.land_loading_text_00, R.drawable.land_loading_ico_01,
		R.drawable.land_loading_ico_02, R.drawable.land_loading_ico_03, R.drawable.land_loading_ico_04,
		R.drawable.land_loading_ico_05, R.drawable.land_loading_ico_06, R.drawable.land_loading_ico_07
	};

	/** Battle buttons, dialogs, portraits and tutorials. */
	int[] packGameUi = {
		R.drawable.land_gm_btn_play_00, R.drawable.land_gm_btn_play_01, R.drawable.land_gm_btn_pause_00,
		R.drawable.land_gm_btn_pause_01, R.drawable.land_gm_btn_doublespeed_00,
		R.drawable.land_gm_btn_doublespeed_01, R.drawable.land_gm_btn_menu_00,
		R.drawable.land_gm_btn_menu_01, R.drawable.land_gm_menu_base_00,
		R.drawable.land_gm_menu_base_01, R.drawable.land_dlg_body_menu, R.drawable.land_dlg_btn_ok_00,
		R.drawable.land_dlg_btn_ok_01, R.drawable.land_dlg_btn_wavestart_00,
		R.drawable.land_dlg_btn_wavestart_01, R.drawable.land_dlg_btn_summon_00,
		R.drawable.land_dlg_btn_summon_01, R.drawable.land_dlg_body_levelup,
		R.drawable.land_dlg_btn_levelup_00, R.drawable.land_dlg_btn_levelup_01,
		R.drawable.land_dlg_btn_levelup_02, R.drawable.land_bust_summon_00,
		R.drawable.land_bust_summon_01, R.drawable.land_bust_summon_02, R.drawable.land_bust_summon_03,
		R.drawable.land_bust_summon_04, R.drawable.land_bust_summon_05,
		R.drawable.land_lv_bust_chara_00, R.drawable.land_lv_bust_chara_01,
		R.drawable.land_lv_bust_chara_02, R.drawable.land_lv_bust_chara_03,
		R.drawable.land_lv_bust_chara_04, R.drawable.land_lv_bust_chara_05,
		R.drawable.land_lv_bust_chara_06, R.drawable.land_lv_bust_chara_07,
		R.drawable.land_lv_bust_chara_08, R.drawable.land_lv_bust_chara_09,
		R.drawable.land_lv_bust_chara_10, R.drawable.land_lv_bust_chara_11,
		R.drawable.land_lv_bust_chara_12, R.drawable.land_lv_bust_chara_13,
		R.drawable.land_lv_bust_chara_14, R.drawable.land_lv_bust_chara_15, R.drawable.land_finger_00,
		R.drawable.land_finger_01, R.drawable.land_tutorial_text_bg
	};

	/** 戦闘エフェクト: the sheets of the engine's sprite groups and texture page (defLoadStage.D_GZIP_TABLE). */
	int[] packGameEffect = {
		R.drawable.brew_ui, R.drawable.brew_map, R.drawable.brew_monster, R.drawable.brew_boss,
		R.drawable.brew_unit, R.drawable.brew_crystal, R.drawable.brew_atlas, R.drawable.brew_digit_0,
		R.drawable.brew_digit_1, R.drawable.brew_digit_2, R.drawable.brew_digit_3, R.drawable.brew_digit_4,
		R.drawable.brew_digit_5, R.drawable.brew_digit_6, R.drawable.brew_digit_7, R.drawable.brew_digit_8,
		R.drawable.brew_digit_9
	};

	/** 戦闘追加画像 */
	int[] packGameExtra = {};

	/** Units, enemies, bosses and summons of each world (W1-W3). */
	int[][] packStages = {
		{
			R.drawable.land_w1_01_l, R.drawable.land_w1_01_r, R.drawable.land_w1_02_l,
			R.drawable.land_w1_02_r, R.drawable.land_w1_03_l, R.drawable.land_w1_03_r,
			R.drawable.land_w1_04_l, R.drawable.land_w1_04_r, R.drawable.land_w1_boss_00_00,
			R.drawable.land_w1_boss_00_01, R.drawable.land_w1_boss_00_02, R.drawable.land_w1_enemy_00_00,
			R.drawable.land_w1_enemy_00_01, R.drawable.land_w1_enemy_00_02, R.drawable.land_w1_enemy_00_03,
			R.drawable.land_w1_enemy_00_04, R.drawable.land_w1_enemy_00_05, R.drawable.land_w1_enemy_00_06,
			R.drawable.land_w1_enemy_00_07, R.drawable.land_w1_enemy_00_08, R.drawable.land_w1_enemy_00_09,
			R.drawable.land_w1_enemy_00_10, R.drawable.land_w1_enemy_00_11, R.drawable.land_w1_enemy_00_12,
			R.drawable.land_w1_enemy_00_13, R.drawable.land_w1_enemy_00_14, R.drawable.land_w1_enemy_00_15,
			R.drawable.land_w1_enemy_00_16, R.drawable.land_w1_enemy_00_17, R.drawable.land_w1_enemy_00_18,
			R.drawable.land_w1_enemy_00_19, R.drawable.land_w1_enemy_00_20, R.drawable.land_w1_enemy_00_21,
			R.drawable.land_w1_enemy_00_22, R.drawable.land_w1_enemy_00_23, R.drawable.land_w1_enemy_00_24,
			R.drawable.land_w1_enemy_00_25, R.drawable.land_w1_enemy_00_26, R.drawable.land_w1_enemy_00_27,
			R.drawable.land_w1_enemy_00_28, R.drawable.land_w1_player_00_00,
			R.drawable.land_w1_player_00_02, R.drawable.land_w1_player_00_03,
			R.drawable.land_w1_player_01_00, R.drawable.land_w1_player_01_02,
			R.drawable.land_w1_player_01_03, R.drawable.land_w1_player_02_00,
			R.drawable.land_w1_player_02_02, R.drawable.land_w1_player_02_03,
			R.drawable.land_w1_player_03_00, R.drawable.land_w1_player_03_02,
			R.drawable.land_w1_player_03_03, R.drawable.land_w1_player_04_00,
			R.drawable.land_w1_player_04_02, R.drawable.land_w1_player_04_03,
			R.drawable.land_w1_player_05_00, R.drawable.land_w1_player_05_02,
			R.drawable.land_w1_player_05_03, R.drawable.land_w1_summon_00_00,
			R.drawable.land_w1_summon_00_01, R.drawable.land_w1_summon_01_00,
			R.drawable.land_w1_summon_01_01
		},
		{
			R.drawable.land_w2_01_l, R.drawable.land_w2_01_r, R.drawable.land_w2_02_l,
			R.drawable.land_w2_02_r, R.drawable.land_w2_03_l, R.drawable.land_w2_03_r,
			R.drawable.land_w2_04_l, R.drawable.land_w2_04_r, R.drawable.land_w2_boss_00_00,
			R.drawable.land_w2_boss_00_01, R.drawable.land_w2_boss_00_02, R.drawable.land_w2_enemy_00_00,
			R.drawable.land_w2_enemy_00_01, R.drawable.land_w2_enemy_00_02, R.drawable.land_w2_enemy_00_03,
			R.drawable.land_w2_enemy_00_04, R.drawable.land_w2_enemy_00_05, R.drawable.land_w2_enemy_00_06,
			R.drawable.land_w2_enemy_00_07, R.drawable.land_w2_enemy_00_08, R.drawable.land_w2_enemy_00_09,
			R.drawable.land_w2_enemy_00_10, R.drawable.land_w2_enemy_00_11, R.drawable.land_w2_enemy_00_12,
			R.drawable.land_w2_enemy_00_13, R.drawable.land_w2_enemy_00_14, R.drawable.land_w2_enemy_00_15,
			R.drawable.land_w2_enemy_00_16, R.drawable.land_w2_enemy_00_17, R.drawable.land_w2_enemy_00_18,
			R.drawable.land_w2_enemy_00_19, R.drawable.land_w2_enemy_00_20, R.drawable.land_w2_enemy_00_21,
			R.drawable.land_w2_enemy_00_22, R.drawable.land_w2_enemy_00_23, R.drawable.land_w2_enemy_00_24,
			R.drawable.land_w2_enemy_00_25, R.drawable.land_w2_enemy_00_26, R.drawable.land_w2_enemy_00_27,
			R.drawable.land_w2_enemy_00_28, R.drawable.land_w2_player_00_00,
			R.drawable.land_w2_player_00_02, R.drawable.land_w2_player_00_03,
			R.drawable.land_w2_player_01_00, R.drawable.land_w2_player_01_02,
			R.drawable.land_w2_player_01_03, R.drawable.land_w2_player_02_00,
			R.drawable.land_w2_player_02_02, R.drawable.land_w2_player_02_03,
			R.drawable.land_w2_player_03_00, R.drawable.land_w2_player_03_02,
			R.drawable.land_w2_player_03_03, R.drawable.land_w2_player_04_00,
			R.drawable.land_w2_player_04_02, R.drawable.land_w2_player_04_03,
			R.drawable.land_w2_player_05_00, R.drawable.land_w2_player_05_02,
			R.drawable.land_w2_player_05_03, R.drawable.land_w2_player_06_00,
			R.drawable.land_w2_player_06_02, R.drawable.land_w2_player_06_03,
			R.drawable.land_w2_player_07_00, R.drawable.land_w2_player_07_02,
			R.drawable.land_w2_player_07_03, R.drawable.land_w2_player_08_00,
			R.drawable.land_w2_player_08_02, R.drawable.land_w2_player_08_03,
			R.drawable.land_w2_player_09_00, R.drawable.land_w2_player_09_02,
			R.drawable.land_w2_player_09_03, R.drawable.land_w2_summon_00_00,
			R.drawable.land_w2_summon_00_01, R.drawable.land_w2_summon_01_00,
			R.drawable.land_w2_summon_01_01
		},
		{
			R.drawable.land_w3_01_l, R.drawable.land_w3_01_r, R.drawable.land_w3_02_l,
			R.drawable.land_w3_02_r, R.drawable.land_w3_03_l, R.drawable.land_w3_03_r,
			R.drawable.land_w3_04_l, R.drawable.land_w3_04_r, R.drawable.land_w3_boss_00_00,
			R.drawable.land_w3_boss_00_01, R.drawable.land_w3_boss_00_02, R.drawable.land_w3_boss_00_03,
			R.drawable.land_w3_enemy_00_00, R.drawable.land_w3_enemy_00_01, R.drawable.land_w3_enemy_00_02,
			R.drawable.land_w3_enemy_00_03, R.drawable.land_w3_enemy_00_04, R.drawable.land_w3_enemy_00_05,
			R.drawable.land_w3_enemy_00_06, R.drawable.land_w3_enemy_00_07, R.drawable.land_w3_enemy_00_08,
			R.drawable.land_w3_enemy_00_09, R.drawable.land_w3_enemy_00_10, R.drawable.land_w3_enemy_00_11,
			R.drawable.land_w3_enemy_00_12, R.drawable.land_w3_enemy_00_13, R.drawable.land_w3_enemy_00_14,
			R.drawable.land_w3_enemy_00_15, R.drawable.land_w3_enemy_00_16, R.drawable.land_w3_enemy_00_17,
			R.drawable.land_w3_enemy_00_18, R.drawable.land_w3_enemy_00_19, R.drawable.land_w3_enemy_00_20,
			R.drawable.land_w3_enemy_00_21, R.drawable.land_w3_enemy_00_22, R.drawable.land_w3_enemy_00_23,
			R.drawable.land_w3_enemy_00_24, R.drawable.land_w3_enemy_00_25, R.drawable.land_w3_enemy_00_26,
			R.drawable.land_w3_enemy_00_27, R.drawable.land_w3_enemy_00_28,
			R.drawable.land_w3_player_00_00, R.drawable.land_w3_player_00_02,
			R.drawable.land_w3_player_00_03, R.drawable.land_w3_player_01_00,
			R.drawable.land_w3_player_01_02, R.drawable.land_w3_player_01_03,
			R.drawable.land_w3_player_02_00, R.drawable.land_w3_player_02_02,
			R.drawable.land_w3_player_02_03, R.drawable.land_w3_player_03_00,
			R.drawable.land_w3_player_03_02, R.drawable.land_w3_player_03_03,
			R.drawable.land_w3_player_04_00, R.drawable.land_w3_player_04_02,
			R.drawable.land_w3_player_04_03, R.drawable.land_w3_player_05_00,
			R.drawable.land_w3_player_05_02, R.drawable.land_w3_player_05_03,
			R.drawable.land_w3_player_06_00, R.drawable.land_w3_player_06_02,
			R.drawable.land_w3_player_06_03, R.drawable.land_w3_player_07_00,
			R.drawable.land_w3_player_07_02, R.drawable.land_w3_player_07_03,
			R.drawable.land_w3_player_08_00, R.drawable.land_w3_player_08_02,
			R.drawable.land_w3_player_08_03, R.drawable.land_w3_player_09_00,
			R.drawable.land_w3_player_09_02, R.drawable.land_w3_player_09_03,
			R.drawable.land_w3_player_10_00, R.drawable.land_w3_player_10_02,
			R.drawable.land_w3_player_10_03, R.drawable.land_w3_player_11_00,
			R.drawable.land_w3_player_11_02, R.drawable.land_w3_player_11_03,
			R.drawable.land_w3_summon_00_00, R.drawable.land_w3_summon_00_01,
			R.drawable.land_w3_summon_01_00, R.drawable.land_w3_summon_01_01
		}
	};

	/** Localized battle images of each world. */
	int[][] stageExtraPackages = {
		{
			R.drawable.w1_image_localize_l_0, R.drawable.w1_image_localize_l_1,
			R.drawable.w1_image_localize_l_2, R.drawable.w1_image_localize_l_3,
			R.drawable.w1_image_localize_l_4, R.drawable.w1_image_localize_l_5,
			R.drawable.w1_image_localize_l_6, R.drawable.w1_image_localize_l_7
		},
		{
			R.drawable.w2_image_localize_l_0, R.drawable.w2_image_localize_l_1,
			R.drawable.w2_image_localize_l_2, R.drawable.w2_image_localize_l_3,
			R.drawable.w2_image_localize_l_4, R.drawable.w2_image_localize_l_5,
			R.drawable.w2_image_localize_l_6, R.drawable.w2_image_localize_l_7
		},
		{
			R.drawable.w3_image_localize_l_0, R.drawable.w3_image_localize_l_1,
			R.drawable.w3_image_localize_l_2, R.drawable.w3_image_localize_l_3,
			R.drawable.w3_image_localize_l_4, R.drawable.w3_image_localize_l_5,
			R.drawable.w3_image_localize_l_6, R.drawable.w3_image_localize_l_7
		}
	};

	/** ステージマップ (stageImages), per world. */
	int[][] stageMapPackages = {
		{ R.drawable.land_map_stage_w1 },
		{ R.drawable.land_map_stage_w2 },
		{}
	};

	/** Stage label sheets, per world; [w][0] is the label sheet. */
	int[][] stageLabelPackages = {
		{ R.drawable.land_map_label_w1 },
		{ R.drawable.land_map_label_w2 },
		{}
	};

	/** Per world and stage. */
	int[][][] stageVariantPackages = {
		{ {}, {}, {}, {} },
		{ {}, {}, {}, {} },
		{ {}, {}, {}, {} }
	};

	/**
	 * Holds 25 entries that are the same array objects as the named fields, not copies. They are
	 * every flat package, each world's stage and localized lists, and the map and label lists of
	 * worlds 0 and 1. The empty world-2 map and label lists are not among them, and neither is
	 * stageVariantPackages, which holds only empty arrays. The empty extra packages add no ids.
	 * This field must stay below every field it names, because a field initializer cannot use a
	 * later field by its simple name. Only the references are final, so writing into any listed
	 * array changes it here too.
	 */
	int[][] allPackages = {
		logoImagePackage, packTitleBg, packLogo, packTitle, packTitleParts, packTitleExtra,
		packMenu, packCommon, packSystem, stageSelectPackage, stageInfoPackage, packGame,
		packGameUi, packGameEffect, packGameExtra,
		packStages[0], packStages[1], packStages[2],
		stageExtraPackages[0], stageExtraPackages[1], stageExtraPackages[2],
		stageMapPackages[0], stageMapPackages[1], stageLabelPackages[0], stageLabelPackages[1]
	};
}
