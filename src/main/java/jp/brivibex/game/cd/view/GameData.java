/*
 * Holds the session's state in static fields and switches the per-world tables in one call.
 * setMode(world) points the table fields at that world's private tables without copying them,
 * derives counts from their lengths, and rebuilds objectTable, objectFrames, unitImageIds and
 * enemyHelpIds. The static block at the end runs setMode(0) after every table above it has been
 * initialized, so world 0's tables are in place before any reader sees a field.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.cd.brew.game.k2.defTower;

/**
 * Game state shared by the scenes, the screens and the engine.
 */
public final class GameData
{

	/**
	 * The world being played, 0 to 2. TitleScene sets it through setMode when a world is chosen;
	 * texts, tables and layouts are picked by it.
	 */
	public static int		mode;

	/**
	 * setMode never touches stage or growthLevel, so both carry over a world change.
	 */
	public static int		stage;
	public static int		growthLevel;

	/**
	 * Font sizes fitted once to their box, each with the flag that tells it has been fitted.
	 */
	public static boolean	fontFitted;
	public static int		fontSize;
	/**
	 * setMode never clears these flags, so fitted sizes survive a world change.
	 */
	public static boolean	messageFontReady;
	public static int		messageFontSize;
	public static boolean	statusFontFitted;
	public static int		statusFontSize;

	// The game tables the engine reads. setMode points the per-world ones at the chosen world's.

	/**
	 * Units [type][level][column]: 0 price (placing at level 0, raising to that level after), 1
	 * physical attack, 2 magic attack, 3 slow (shot kind 7: ticks held), 4 range ((range + 8) *
	 * 2432 / 4096 map units, range capped at 230), 5 flags (1 walks, 4 leaps), 6 ticks between
	 * attacks, 7 nonzero when a next level exists, 8 shot kind (1, 2, 6 straight, 4 arcs, 7
	 * holds), 9 shot speed (nonzero), 10 splash range, 11 hit effect kind, 12 flags (2: the splash
	 * hits the three nearest), 13 target mask (1 ground, 2 air) against enemy column 10. The types
	 * from normalUnitCount on are the crystals of attack, range and speed.
	 */
	public static int[][][]	unitParams;
	/**
	 * Enemies [type][column]: 0 image of sprite group 1, 1 hit points at 100 percent, 2 speed (24
	 * is one map unit a tick), 3 slow resistance, 4 physical and 5 magic resistance in percent, 6
	 * gil reward, 7 crystals taken at the goal, 8 ticks before the next of its wave sets off, 9
	 * type it turns into when beaten (-1 none), 10 flags (1 ground, 2 air, 4 regenerates, 8 heals
	 * and 0x10 hastens those near, 0x20 large), 11 and 12 image width and height, 13 its help text
	 * (l_enemy_info, -1 none). Types 29 on are the bosses of the last wave.
	 */
	public static int[][]	enemyParams;
	/**
	 * Waves [wave][entry]: pairs of enemy type and count (in the third world triples, the third
	 * choosing the entry segment, -1 any), ended and padded by -1 to waveDataLength.
	 */
	public static int[][]	waveData;
	/**
	 * setMode takes this from row 0: 7 in the first two worlds and 13 in the third. Every wave row
	 * of a world must share this length.
	 */
	public static int		waveDataLength;
	/**
	 * Path segments of maps 0 to 3: x0, y0, x1, y1 in map units (the map is 0 to 239), group
	 * mask, weight, flags (1 goal). An entry segment starts off the map and ends on it; an enemy
	 * goes on to a segment starting where its own ends that shares a group bit, choosing by
	 * weight, and reaches the goal on entering a goal segment. Their counts are
	 * BrewStage.getPathCounts().
	 */
	public static int[][]	level0Paths;
	public static int[][]	level1Paths;
	public static int[][]	level2Paths;
	public static int[][]	level3Paths;
	/**
	 * Summons [summon][column]: 0 image of sprite group 1, 1 crystal price (more must be left), 2
	 * damage in percent of each enemy's hit points, 3 attack, 4 attack speed and 5 range percent
	 * added to the units, 6 enemy speed percent, 7 ticks the enemies stand still, 8 resistance
	 * cut, 9 start offset of the summon's entry.
	 */
	public static int[][]	itemTable;
	/** Enemy hit points in percent, by wave. */
	public static int[]		hpRates;
	/**
	 * Hit effects by unit type: 0 image of sprite group 5, 1 frames, 2 unused, 3 frames a row, 4
	 * width, 5 height, 6 and 7 offset; objectFrames gives each type's row of frameTable.
	 */
	public static int[][]	objectTable;
	/**
	 * Entry i is i % 6, so types 0 to 5 take frameTable rows 0 to 5 and type 7 wraps to row 1.
	 */
	public static int[]		objectFrames;
	/** Image of sprite group 2 by unit type. */
	public static int[]		unitImageIds;
	/** Help entry of each enemy type, -1 for none. */
	public static int[]		enemyHelpIds;
	/** Unit types that are not crystals; the crystals follow them. */
	public static int		normalUnitCount;
	/** Crystal types after the units. */
	public static int		extraUnitCount;
	/** Unit list entries a page. */
	public static int		pageSize;
	public static int		bossCount;
	/** The range crystal: placing or raising it refreshes the units' range. */
	public static int		boostedCrystal;

	/** Gil reward percent of enemies beaten near a type 5 unit, by its level. */
	public static final int[]	coinBonus = {150, 200, 250, 300};
	/** Rows of the large enemies and of their followers in their texture, by boss (type - 29). */
	public static final int[]	unitRows = {0, 1, 2, 3};
	/**
	 * Both arrays are indexed by type - 29, so boss 31 takes unit row 2 and follower row 1. The
	 * four entries cover the third world's bosses, 29 to 32.
	 */
	public static final int[]	followerRows = {3, 2, 1, 0};
	/** Rects {x, y, columns left out, row shifted} in the effect texture. */
	public static final int[][]	frameTable = {
		{0, 0, 0, 99}, {0, 32, 0, 99}, {0, 64, 0, 99}, {0, 96, 0, 99}, {0, 128, 0, 99}, {0, 160, 0, 99},
		{0, 192, 0, 99}, {0, 224, 0, 99}, {0, 256, 0, 99}, {0, 288, 0, 99}, {0, 320, 0, 99},
		{32, 320, 0, 99}, {64, 320, 0, 99}};
	/** Animation slots and their fields (defSyokanAnime: SYOKAN_ANI_FRAM is the last). */
	public static final int	itemMax			= 32;
	public static final int	itemFieldCount	= 13;
	/** Effect slots and their fields (defSyokanAnime: SYOKAN_EF_CNT2 is the last). */
	public static final int	effectMax		= 64;
	public static final int	effectColumns	= 9;
	/** Torch flame rows kept, and rows that sway. */
	public static final int	barCount		= 32;
	public static final int	barStart		= 20;
	/** The unit panel: value column, top when the unit is in the upper half, rows, text row. */
	public static final int	valueX			= 123;
	public static final int	panelTop		= 112;
	public static final int	panelLines		= 6;
	public static final int	panelTextLine	= 6;
	/** The next wave window: centre x, half height, and the cursor's offset in it. */
	public static final int	rangeX			= 160;
	public static final int	rangeHeight		= 80;
	public static final int	cursorOffsetY	= 150;
	/**
	 * Images of the battle field as positions in the texture page (D_GZIP_TABLE row 11): 0 the
	 * effects, 1 and 2 the blended animations (texture.F_IMG_EFFECT, F_IMG_BLEND_ANIME and 2).
	 */
	public static final int	effectImageId		= 0;
	/**
	 * The names after effectImageId reuse the same three positions; any new value must stay below
	 * the texture row's length, 3.
	 */
	public static final int	effectSpriteIndex	= 0;
	public static final int	highScoreImage		= 0;
	public static final int	iconImage			= 0;
	public static final int	menuImage			= 0;
	public static final int	overlayImage		= 0;
	public static final int	unitImageId			= 0;
	public static final int	specialCharImage	= 1;
	public static final int	spriteImageId		= 1;
	public static final int	unitImage			= 2;
	public static final int	followerImage		= 2;

	/**
	 * Sets the world and points each per-world table at its own.
	 */
	public static void setMode(int world)
	{
		// mode is written before any lookup. A world outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException on the next line, leaving mode changed while every table
		// still belongs to the previous world.
		mode			= world;
		// No copy is made. Writing unitParams[t][l][c] changes the shared level table, and
		// SOLDIER, ARCHER and others serve several worlds, so the change appears in each of them.
		unitParams		= UNITS[world];
		// Worlds 0 and 1 get the same ENEMIES_W1_W2 object, and its types 9 to 17 and 18 to 26 are
		// the very rows of types 0 to 8.
		enemyParams		= ENEMIES[world];
		waveData		= WAVES[world];
		waveDataLength	= waveData[0].length;
		level0Paths		= PATHS[world][0];
		level1Paths		= PATHS[world][1];
		level2Paths		= PATHS[world][2];
		level3Paths		= PATHS[world][3];
		itemTable		= SUMMONS[world];
		hpRates			= HP_RATES[world];
		// UNIT_KINDS comes from defTower; it must not exceed the world's row count in UNITS, or
		// extraUnitCount below turns negative.
		normalUnitCount	= UNIT_KINDS[world];
		// Counts the rows after normalUnitCount. The second and third worlds' tables end in three
		// CRYSTAL rows; the first world's table has none.
		extraUnitCount	= unitParams.length - normalUnitCount;
		pageSize		= PAGE_SIZES[world];
		// The 32 enemy rows of the first two worlds give 3 bosses, and the third world's 33 rows
		// give 4. Each world's last wave lists exactly these types.
		bossCount		= enemyParams.length - 29;
		// This is the second row after the units, the range crystal in the attack, range, speed
		// order.
		boostedCrystal	= normalUnitCount + 1;
		// These arrays are created again on each call and sized to the world's unit rows, so a
		// reference kept from before setMode still has the old world's size.
		objectTable		= new int[unitParams.length][];
		objectFrames	= new int[unitParams.length];
		unitImageIds	= new int[unitParams.length];
		for( int i = 0; i < unitParams.length; i++ )
		{
			// Every type gets the same HIT array, so a write to objectTable[i][k] changes it for
			// all types.
			objectTable[i]	= HIT;
			objectFrames[i]	= i % 6;
			// Units get image 0 and crystals image 1; the first 1 is at index normalUnitCount.
			unitImageIds[i]	= i < normalUnitCount ? 0 : 1;
		}
		enemyHelpIds	= new int[enemyParams.length];
		for( int i = 0; i < enemyParams.length; i++ )
		{
			// Column 13 is an offset from F_ENEMY_HELP01(): ARMOURED's 15 gives F_ENEMY_HELP01() +
			// 15, and GROUND's 0 gives the first help text itself.
			enemyHelpIds[i]	= enemyParams[i][13] < 0 ? -1 : TextResources.F_ENEMY_HELP01() + enemyParams[i][13];
		}
	}

	// Unit types by level, shared by the worlds that field them.
	private static final int[][] SOLDIER = {{8, 10, 0, 0, 50, 0, 12, 1, 2, 8, 0, 0, 0, 1}, {10, 16, 0, 0, 55, 0, 12, 1, 2, 8, 0, 0, 0, 1},
		{16, 25, 0, 0, 60, 0, 11, 1, 2, 8, 0, 0, 0, 1}, {24, 36, 0, 0, 65, 0, 10, 0, 2, 8, 0, 0, 0, 1}};
	/**
	 * Level rows run from 0 to 3, and column 7 is 0 only on level 3, which ends upgrades. At level
	 * 0, range 90 reaches (90 + 8) * 2432 / 4096 = 58 map units in integer math, and mask 3 hits
	 * both ground and air.
	 */
	private static final int[][] ARCHER = {{8, 7, 0, 0, 90, 0, 14, 1, 4, 6, 0, 0, 0, 3}, {10, 11, 0, 0, 95, 0, 14, 1, 4, 6, 0, 0, 0, 3},
		{16, 18, 0, 0, 100, 0, 13, 1, 4, 6, 0, 0, 0, 3}, {24, 25, 0, 0, 105, 0, 12, 0, 4, 6, 0, 0, 0, 3}};
	/**
	 * Deals magic damage only, with column 1 at 0; splash grows from 30 by 5 a level, and the
	 * delay between attacks drops from 20 ticks to 18.
	 */
	private static final int[][] FIRE = {{8, 0, 12, 0, 60, 0, 20, 1, 1, 6, 30, 1, 0, 1}, {10, 0, 19, 0, 65, 0, 20, 1, 1, 6, 35, 1, 0, 1},
		{16, 0, 30, 0, 70, 0, 19, 1, 1, 6, 40, 1, 0, 1}, {24, 0, 43, 0, 75, 0, 18, 0, 1, 6, 45, 1, 0, 1}};
	/**
	 * Column 3's slow rises from 10 to 36 over the levels; shot kind 1 flies straight.
	 */
	private static final int[][] ICE = {{8, 0, 4, 10, 60, 0, 18, 1, 1, 8, 0, 1, 0, 3}, {10, 0, 6, 16, 65, 0, 18, 1, 1, 8, 0, 1, 0, 3},
		{16, 0, 10, 25, 70, 0, 17, 1, 1, 8, 0, 1, 0, 3}, {24, 0, 14, 36, 75, 0, 16, 0, 1, 8, 0, 1, 0, 3}};
	private static final int[][] LANCER = {{8, 14, 0, 0, 50, 4, 16, 1, 2, 8, 20, 0, 0, 1}, {10, 22, 0, 0, 55, 4, 16, 1, 2, 8, 25, 0, 0, 1},
		{16, 35, 0, 0, 60, 4, 15, 1, 2, 8, 30, 0, 0, 1}, {24, 50, 0, 0, 65, 4, 14, 0, 2, 8, 35, 0, 0, 1}};
	private static final int[][] THIEF = {{50, 12, 0, 0, 50, 1, 6, 1, 2, 10, 0, 0, 0, 1}, {65, 19, 0, 0, 55, 1, 6, 1, 2, 10, 0, 0, 0, 1},
		{100, 30, 0, 0, 60, 1, 5, 1, 2, 10, 0, 0, 0, 1}, {150, 43, 0, 0, 65, 1, 4, 0, 2, 10, 0, 0, 0, 1}};
	private static final int[][] CLERIC = {{50, 0, 10, 0, 60, 0, 16, 1, 6, 8, 0, 2, 0, 3}, {65, 0, 16, 0, 65, 0, 16, 1, 6, 8, 0, 2, 0, 3},
		{100, 0, 25, 0, 70, 0, 15, 1, 6, 8, 0, 2, 0, 3}, {150, 0, 36, 0, 75, 0, 14, 0, 6, 8, 0, 2, 0, 3}};
	private static final int[][] MONK = {{50, 24, 0, 0, 45, 0, 12, 1, 2, 8, 0, 0, 0, 1}, {65, 38, 0, 0, 50, 0, 12, 1, 2, 8, 0, 0, 0, 1},
		{100, 60, 0, 0, 55, 0, 11, 1, 2, 8, 0, 0, 0, 1}, {150, 86, 0, 0, 60, 0, 10, 0, 2, 8, 0, 0, 0, 1}};
	private static final int[][] GUARD = {{8, 12, 0, 0, 45, 0, 14, 1, 2, 8, 0, 0, 0, 1}, {10, 19, 0, 0, 50, 0, 14, 1, 2, 8, 0, 0, 0, 1},
		{16, 30, 0, 0, 55, 0, 13, 1, 2, 8, 0, 0, 0, 1}, {24, 43, 0, 0, 60, 0, 12, 0, 2, 8, 0, 0, 0, 1}};
	/**
	 * Column 12's flag 2 sends its splash of 40 to 55 to the three nearest enemies.
	 */
	private static final int[][] STORM = {{8, 0, 10, 0, 65, 0, 20, 1, 1, 6, 40, 1, 2, 3}, {10, 0, 16, 0, 70, 0, 20, 1, 1, 6, 45, 1, 2, 3},
		{16, 0, 25, 0, 75, 0, 19, 1, 1, 6, 50, 1, 2, 3}, {24, 0, 36, 0, 80, 0, 18, 0, 1, 6, 55, 1, 2, 3}};
	/**
	 * Shot kind 7 holds: column 3 gives the ticks held, 18 at level 0 and 65 at level 3, while
	 * columns 1 and 2 are both 0.
	 */
	private static final int[][] DANCER = {{50, 0, 0, 18, 60, 0, 24, 1, 7, 8, 0, 1, 0, 1}, {65, 0, 0, 29, 65, 0, 24, 1, 7, 8, 0, 1, 0, 1},
		{100, 0, 0, 45, 70, 0, 23, 1, 7, 8, 0, 1, 0, 1}, {150, 0, 0, 65, 75, 0, 22, 0, 7, 8, 0, 1, 0, 1}};
	private static final int[][] HUNTER = {{50, 16, 0, 0, 90, 0, 12, 1, 4, 6, 0, 0, 0, 3}, {65, 26, 0, 0, 95, 0, 12, 1, 4, 6, 0, 0, 0, 3},
		{100, 40, 0, 0, 100, 0, 11, 1, 4, 6, 0, 0, 0, 3}, {150, 58, 0, 0, 105, 0, 10, 0, 4, 6, 0, 0, 0, 3}};
	/**
	 * Has two levels only, since level 1's column 7 is 0. Target mask 0 shares no bit with an
	 * enemy's ground or air flag. The same rows serve the attack, range and speed crystals.
	 */
	private static final int[][] CRYSTAL = {{30, 0, 0, 0, 50, 0, 10, 1, 0, 8, 0, 0, 0, 0}, {40, 0, 0, 0, 70, 0, 10, 0, 0, 8, 0, 0, 0, 0}};

	/**
	 * Row t of a world is unit type t: ARCHER is type 1 in every world, and LANCER is type 3 in
	 * the second and third.
	 */
	private static final int[][][][] UNITS = {
		{SOLDIER, ARCHER, FIRE, ICE, THIEF, CLERIC},
		{SOLDIER, ARCHER, FIRE, LANCER, THIEF, CLERIC, MONK, CRYSTAL, CRYSTAL, CRYSTAL},
		{GUARD, ARCHER, STORM, LANCER, THIEF, CLERIC, MONK, DANCER, HUNTER, CRYSTAL, CRYSTAL, CRYSTAL}};
	private static final int[] UNIT_KINDS = {defTower.W1_K2_TOWER_KIND_NUM, defTower.W2_K2_TOWER_KIND_NUM, defTower.W3_K2_TOWER_KIND_NUM};
	private static final int[] PAGE_SIZES = {6, 5, 6};

	// Enemy kinds.
	private static final int[] GROUND	= {0, 30, 36, 0, 0, 0, 4, 1, 24, -1, 0x01, 32, 40, 0};
	/**
	 * Speed 60 moves 60 / 24 = 2.5 map units a tick, against GROUND's 1.5, and the next enemy
	 * waits only 14 ticks.
	 */
	private static final int[] RUNNER	= {0, 20, 60, 0, 0, 0, 4, 1, 14, -1, 0x01, 32, 40, 2};
	/**
	 * Flag 0x02 marks it as air, so only units whose mask has bit 2, such as ARCHER's 3, match it.
	 */
	private static final int[] FLYER	= {0, 24, 40, 0, 0, 0, 5, 1, 24, -1, 0x02, 32, 40, 1};
	/**
	 * Resists 50 percent of physical damage and 30 of slow, and takes 2 crystals at the goal.
	 */
	private static final int[] ARMOURED	= {0, 60, 30, 30, 50, 0, 7, 2, 30, -1, 0x01, 32, 40, 15};
	private static final int[] WARDED	= {0, 50, 32, 0, 0, 60, 7, 2, 30, -1, 0x01, 32, 40, 0};
	/**
	 * 0x05 is ground 0x01 plus regenerate 0x04.
	 */
	private static final int[] REGEN	= {0, 45, 32, 0, 0, 0, 6, 1, 24, -1, 0x05, 32, 40, 9};
	/**
	 * 0x09 is ground plus heal 0x08.
	 */
	private static final int[] HEALER	= {0, 40, 32, 0, 0, 0, 6, 1, 30, -1, 0x09, 32, 40, 5};
	/**
	 * Column 9 is 0, so when beaten it turns into a GROUND, type 0.
	 */
	private static final int[] SPLITTER	= {0, 40, 32, 0, 0, 0, 5, 1, 24, 0, 0x01, 32, 40, 10};
	/**
	 * 0x11 is ground plus hasten 0x10.
	 */
	private static final int[] HASTENER	= {0, 40, 36, 0, 0, 0, 6, 1, 30, -1, 0x11, 32, 40, 8};
	/**
	 * 0x21 marks a large ground enemy of 40 by 48. At the first world's last wave, 390 percent
	 * raises its 400 hit points to 1560.
	 */
	private static final int[] BOSS_A	= {1, 400, 30, 50, 20, 20, 50, 5, 40, -1, 0x21, 40, 48, 16};
	private static final int[] BOSS_B	= {1, 300, 36, 50, 0, 30, 50, 5, 40, -1, 0x22, 40, 48, 12};
	private static final int[] BOSS_C	= {1, 500, 24, 80, 30, 0, 60, 5, 40, -1, 0x21, 40, 48, 14};
	/**
	 * 0x25 adds regeneration; only the third world's table holds it, as type 32.
	 */
	private static final int[] BOSS_D	= {1, 450, 30, 60, 40, 40, 60, 5, 40, -1, 0x25, 40, 48, 17};
	/**
	 * The nine kinds repeat three times over types 0 to 26, then GROUND and RUNNER take 27 and 28
	 * and the bosses 29 to 31.
	 */
	private static final int[][] ENEMIES_W1_W2 = {
		GROUND, RUNNER, FLYER, ARMOURED, WARDED, REGEN, HEALER, SPLITTER, HASTENER,
		GROUND, RUNNER, FLYER, ARMOURED, WARDED, REGEN, HEALER, SPLITTER, HASTENER,
		GROUND, RUNNER, FLYER, ARMOURED, WARDED, REGEN, HEALER, SPLITTER, HASTENER,
		GROUND, RUNNER, BOSS_A, BOSS_B, BOSS_C};
	private static final int[][][] ENEMIES = {ENEMIES_W1_W2, ENEMIES_W1_W2, {
		GROUND, RUNNER, FLYER, ARMOURED, WARDED, REGEN, HEALER, SPLITTER, HASTENER,
		GROUND, RUNNER, FLYER, ARMOURED, WARDED, REGEN, HEALER, SPLITTER, HASTENER,
		GROUND, RUNNER, FLYER, ARMOURED, WARDED, REGEN, HEALER, SPLITTER, HASTENER,
		GROUND, RUNNER, BOSS_A, BOSS_B, BOSS_C, BOSS_D}};

	/**
	 * Each world has 30 rows, one per hpRates entry. In the first world, {0, 6, 1, 4, -1, ...}
	 * sends 6 of type 0, then 4 of type 1. In the third, {1, 6, 0, 1, 4, 1, -1, ...} sends 6 of
	 * type 1 from segment 0, then 4 from segment 1. Every row keeps at least one -1.
	 */
	private static final int[][][] WAVES = {
		{
			{0, 6, -1, -1, -1, -1, -1}, {0, 8, -1, -1, -1, -1, -1}, {1, 6, -1, -1, -1, -1, -1}, {0, 6, 1, 4, -1, -1, -1}, {2, 6, -1, -1, -1, -1, -1},
			{0, 8, 2, 4, -1, -1, -1}, {3, 4, -1, -1, -1, -1, -1}, {0, 6, 3, 3, -1, -1, -1}, {4, 4, -1, -1, -1, -1, -1}, {1, 8, 2, 4, -1, -1, -1},
			{5, 5, -1, -1, -1, -1, -1}, {3, 4, 4, 3, -1, -1, -1}, {7, 5, -1, -1, -1, -1, -1}, {0, 8, 1, 6, -1, -1, -1}, {2, 8, -1, -1, -1, -1, -1},
			{6, 3, 0, 6, -1, -1, -1}, {3, 5, 5, 4, -1, -1, -1}, {8, 3, 1, 6, -1, -1, -1}, {4, 5, 7, 4, -1, -1, -1}, {2, 6, 3, 4, -1, -1, -1},
			{0, 10, 1, 8, -1, -1, -1}, {5, 6, 6, 3, -1, -1, -1}, {3, 6, 4, 5, -1, -1, -1}, {7, 6, 2, 6, -1, -1, -1}, {8, 4, 0, 10, -1, -1, -1},
			{3, 8, -1, -1, -1, -1, -1}, {4, 8, -1, -1, -1, -1, -1}, {5, 6, 7, 6, -1, -1, -1}, {6, 4, 3, 6, 2, 4, -1}, {29, 1, 30, 1, 31, 1, -1}
		}, {
			{0, 8, -1, -1, -1, -1, -1}, {1, 8, -1, -1, -1, -1, -1}, {0, 6, 2, 4, -1, -1, -1}, {3, 4, -1, -1, -1, -1, -1}, {0, 8, 1, 6, -1, -1, -1},
			{2, 8, -1, -1, -1, -1, -1}, {4, 5, -1, -1, -1, -1, -1}, {5, 5, 0, 6, -1, -1, -1}, {7, 5, -1, -1, -1, -1, -1}, {3, 5, 2, 4, -1, -1, -1},
			{6, 3, 1, 8, -1, -1, -1}, {8, 3, 0, 10, -1, -1, -1}, {4, 6, 3, 4, -1, -1, -1}, {2, 10, -1, -1, -1, -1, -1}, {5, 6, 1, 6, -1, -1, -1},
			{7, 6, 3, 4, -1, -1, -1}, {0, 12, 8, 3, -1, -1, -1}, {3, 6, 6, 3, -1, -1, -1}, {4, 6, 2, 6, -1, -1, -1}, {1, 12, -1, -1, -1, -1, -1},
			{5, 8, 7, 5, -1, -1, -1}, {3, 8, 4, 4, -1, -1, -1}, {2, 8, 8, 4, -1, -1, -1}, {6, 4, 0, 12, -1, -1, -1}, {7, 8, -1, -1, -1, -1, -1},
			{3, 10, -1, -1, -1, -1, -1}, {4, 10, -1, -1, -1, -1, -1}, {5, 8, 6, 4, -1, -1, -1}, {3, 8, 2, 6, 1, 8, -1}, {29, 1, 30, 1, 31, 1, -1}
		}, {
			{0, 6, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 8, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {1, 6, 0, 1, 4, 1, -1, -1, -1, -1, -1, -1, -1}, {2, 6, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {3, 4, 0, 0, 6, 1, -1, -1, -1, -1, -1, -1, -1},
			{2, 6, 1, 1, 6, 0, -1, -1, -1, -1, -1, -1, -1}, {4, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {5, 5, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {7, 5, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {3, 5, 0, 4, 4, 1, -1, -1, -1, -1, -1, -1, -1},
			{6, 3, -1, 0, 8, -1, -1, -1, -1, -1, -1, -1, -1}, {8, 3, 0, 1, 8, 1, -1, -1, -1, -1, -1, -1, -1}, {2, 10, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {3, 6, 0, 5, 4, 1, -1, -1, -1, -1, -1, -1, -1}, {7, 6, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
			{4, 6, 0, 2, 6, 1, -1, -1, -1, -1, -1, -1, -1}, {0, 12, -1, 8, 4, -1, -1, -1, -1, -1, -1, -1, -1}, {3, 8, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {5, 8, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {6, 4, 0, 3, 6, 1, -1, -1, -1, -1, -1, -1, -1},
			{1, 14, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {7, 8, 0, 4, 5, 1, -1, -1, -1, -1, -1, -1, -1}, {2, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {8, 4, 0, 3, 8, 1, -1, -1, -1, -1, -1, -1, -1}, {5, 8, -1, 7, 5, -1, -1, -1, -1, -1, -1, -1, -1},
			{3, 10, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {4, 10, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {6, 5, 0, 5, 6, 1, -1, -1, -1, -1, -1, -1, -1}, {3, 8, 0, 2, 6, 1, 1, 8, -1, -1, -1, -1, -1}, {29, 1, 0, 30, 1, 1, 31, 1, 0, 32, 1, 1, -1}
		}};

	/**
	 * In the third world's map 0, segment 0 (group 1) ends at (48, 30), where segment 2 (group 3)
	 * starts and shares bit 1. Segment 1 (group 2) enters from y = -12 and joins the same segment.
	 * In the first world's map 2, two segments leave (120, 48) with weight 1 each, which splits
	 * them evenly.
	 */
	private static final int[][][][] PATHS = {
		{
			{{-12, 30, 48, 30, 1, 1, 0}, {48, 30, 48, 120, 1, 1, 0}, {48, 120, 192, 120, 1, 1, 0}, {192, 120, 192, 210, 1, 1, 0}, {192, 210, 120, 210, 1, 1, 0}, {120, 210, 120, 222, 1, 1, 1}},
			{{-12, 60, 96, 60, 1, 2, 0}, {96, -12, 96, 60, 1, 1, 0}, {96, 60, 96, 168, 1, 1, 0}, {96, 168, 204, 168, 1, 1, 0}, {204, 168, 204, 216, 1, 1, 0}, {204, 216, 204, 228, 1, 1, 1}},
			{{120, -12, 120, 48, 1, 1, 0}, {120, 48, 36, 48, 1, 1, 0}, {120, 48, 204, 48, 1, 1, 0}, {36, 48, 36, 192, 1, 1, 0}, {204, 48, 204, 192, 1, 1, 0}, {36, 192, 120, 192, 1, 1, 0}, {204, 192, 120, 192, 1, 1, 0}, {120, 192, 120, 204, 1, 1, 1}},
			{{-12, 24, 216, 24, 1, 1, 0}, {216, 24, 216, 96, 1, 1, 0}, {216, 96, 24, 96, 1, 1, 0}, {24, 96, 24, 168, 1, 1, 0}, {24, 168, 216, 168, 1, 1, 0}, {216, 168, 216, 216, 1, 1, 0}, {216, 216, 216, 228, 1, 1, 1}}
		}, {
			{{252, 30, 192, 30, 1, 1, 0}, {192, 30, 192, 120, 1, 1, 0}, {192, 120, 48, 120, 1, 1, 0}, {48, 120, 48, 210, 1, 1, 0}, {48, 210, 120, 210, 1, 1, 0}, {120, 210, 120, 222, 1, 1, 1}},
			{{252, 60, 144, 60, 1, 2, 0}, {144, -12, 144, 60, 1, 1, 0}, {144, 60, 144, 168, 1, 1, 0}, {144, 168, 36, 168, 1, 1, 0}, {36, 168, 36, 216, 1, 1, 0}, {36, 216, 36, 228, 1, 1, 1}},
			{{120, -12, 120, 48, 1, 1, 0}, {120, 48, 204, 48, 1, 1, 0}, {120, 48, 36, 48, 1, 1, 0}, {204, 48, 204, 192, 1, 1, 0}, {36, 48, 36, 192, 1, 1, 0}, {204, 192, 120, 192, 1, 1, 0}, {36, 192, 120, 192, 1, 1, 0}, {120, 192, 120, 204, 1, 1, 1}},
			{{252, 24, 24, 24, 1, 1, 0}, {24, 24, 24, 96, 1, 1, 0}, {24, 96, 216, 96, 1, 1, 0}, {216, 96, 216, 168, 1, 1, 0}, {216, 168, 24, 168, 1, 1, 0}, {24, 168, 24, 216, 1, 1, 0}, {24, 216, 24, 228, 1, 1, 1}}
		}, {
			{{-12, 30, 48, 30, 1, 1, 0}, {48, -12, 48, 30, 2, 1, 0}, {48, 30, 48, 120, 3, 1, 0}, {48, 120, 192, 120, 3, 1, 0}, {192, 120, 192, 210, 3, 1, 0}, {192, 210, 120, 210, 3, 1, 0}, {120, 210, 120, 222, 3, 1, 1}},
			{{-12, 60, 96, 60, 1, 1, 0}, {96, -12, 96, 60, 2, 1, 0}, {96, 60, 96, 168, 3, 1, 0}, {96, 168, 204, 168, 3, 1, 0}, {204, 168, 204, 216, 3, 1, 0}, {204, 216, 204, 228, 3, 1, 1}},
			{{120, -12, 120, 48, 1, 1, 0}, {-12, 48, 36, 48, 2, 1, 0}, {120, 48, 36, 48, 1, 1, 0}, {120, 48, 204, 48, 1, 1, 0}, {36, 48, 36, 192, 3, 1, 0}, {204, 48, 204, 192, 1, 1, 0}, {36, 192, 120, 192, 3, 1, 0}, {204, 192, 120, 192, 1, 1, 0}, {120, 192, 120, 204, 3, 1, 1}},
			{{-12, 24, 216, 24, 1, 1, 0}, {252, 96, 216, 96, 2, 1, 0}, {216, 24, 216, 96, 1, 1, 0}, {216, 96, 24, 96, 3, 1, 0}, {24, 96, 24, 168, 3, 1, 0}, {24, 168, 216, 168, 3, 1, 0}, {216, 168, 216, 216, 3, 1, 0}, {216, 216, 216, 228, 3, 1, 1}}
		}};

	/**
	 * The first world's summon 0 costs 5 and takes 40 percent of each enemy's hit points. Its
	 * summon 1 sets enemy speed percent 50 and holds enemies still for 36 ticks. The second
	 * world's summon 1 adds 30 attack, 30 attack speed and 20 range and cuts resistance by 20.
	 */
	private static final int[][][] SUMMONS = {
		{{2, 5, 40, 0, 0, 0, 0, 0, 0, 30}, {2, 5, 0, 0, 0, 0, 50, 36, 0, 30}},
		{{2, 5, 50, 0, 0, 0, 0, 0, 0, 30}, {2, 5, 0, 30, 30, 20, 0, 0, 20, 30}},
		{{2, 2, 30, 0, 0, 0, 0, 0, 0, 30}, {2, 5, 0, 0, 0, 0, 40, 48, 30, 30}}};

	/**
	 * Holds 30 entries per world, one per wave row: the rate climbs by 10 to 390 in the first
	 * world, by 12 to 448 in the second and by 15 to 535 in the third. At 390 percent, a GROUND's
	 * 30 hit points become 117.
	 */
	private static final int[][] HP_RATES = {
		{100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240,
		 250, 260, 270, 280, 290, 300, 310, 320, 330, 340, 350, 360, 370, 380, 390},
		{100, 112, 124, 136, 148, 160, 172, 184, 196, 208, 220, 232, 244, 256, 268,
		 280, 292, 304, 316, 328, 340, 352, 364, 376, 388, 400, 412, 424, 436, 448},
		{100, 115, 130, 145, 160, 175, 190, 205, 220, 235, 250, 265, 280, 295, 310,
		 325, 340, 355, 370, 385, 400, 415, 430, 445, 460, 475, 490, 505, 520, 535}};

	/**
	 * Image 0 of sprite group 5: 4 frames, 4 to a row, 20 by 20, drawn at offset (0, -8).
	 */
	private static final int[] HIT = {0, 4, 0, 4, 20, 20, 0, -8};

	/**
	 * Must stay below every table it reads. Static initializers run in text order, so placing this
	 * block above UNITS would leave the tables null and make setMode(0) throw
	 * NullPointerException.
	 */
	static
	{
		setMode( 0 );
	}
}
