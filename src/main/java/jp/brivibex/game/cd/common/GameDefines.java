/*
 * Resource and frame tables for the title and stage select scenes; the first index picks a world
 * or language, the second a frame or part. Stage i's strip sits at u = i * 128 in its sheet, so
 * stage 3 starts at 384. The banner halves scale through 0.2 and 0.6, then hold at 1.0, over 6
 * frames; the title runs for 8 frames.
 */
package jp.brivibex.game.cd.common;

import com.quanenia.android.crystaldefenders_r.R;

/**
 * Images and animation tables of the title and stage select scenes. Every image here is in a
 * package of GameConfig that its scene loads.
 */
public interface GameDefines {

	/** Logo pages, one per update (packLogo). */
	int[] logoImages = { R.drawable.land_title_logo_00, R.drawable.land_title_logo_01 };

	/** World rows by world; frame 0 is the row, later frames its reveal (packTitle). */
	int[][] worldImages = {
		{ R.drawable.land_title_world_00_00, R.drawable.land_title_world_00_01 },
		{ R.drawable.land_title_world_01_00, R.drawable.land_title_world_01_01 }
	};

	/** Highlight over a world row (packTitleParts). */
	int[] worldHighlightImages = { R.drawable.land_title_world_light_00, R.drawable.land_title_world_light_01 };

	/** Stage strip sheet by world: stage i at u = i * 128 (stageMapPackages). */
	int[] stageImages = { R.drawable.land_map_stage_w1, R.drawable.land_map_stage_w2 };

	/** Engage title by language (stageSelectPackage). */
	int[][] engageTitleImages = {
		{ R.drawable.land_map_engage_title }, { R.drawable.land_map_engage_title },
		{ R.drawable.land_map_engage_title }
	};

	/** Halves of the engage banner per frame: y + 160, scale x, scale y. */
	float[][] engageLeftFrames = {
		{ 160, 0.2f, 0.2f }, { 160, 0.6f, 0.6f }, { 160, 1.0f, 1.0f }, { 160, 1.0f, 1.0f },
		{ 160, 1.0f, 1.0f }, { 160, 1.0f, 1.0f }
	};
	/**
	 * Names the same array as engageLeftFrames rather than a copy, so changing a row of one
	 * changes both halves.
	 */
	float[][] engageRightFrames = engageLeftFrames;

	/** Engage title per frame: y + 160, degrees, scale x, scale y. */
	float[][] engageLogoFrames = {
		{ 160, 0, 0.2f, 0.2f }, { 160, 0, 0.6f, 0.6f }, { 160, 0, 1.0f, 1.0f }, { 160, 0, 1.0f, 1.0f },
		{ 160, 0, 1.0f, 1.0f }, { 160, 0, 1.0f, 1.0f }, { 160, 0, 1.0f, 1.0f }, { 160, 0, 1.0f, 1.0f }
	};
}
