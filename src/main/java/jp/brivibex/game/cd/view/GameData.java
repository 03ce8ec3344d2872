package jp.brivibex.game.cd.view;

/**
 * Game state shared by the scenes, the screens and the engine.
 */
public final class GameData
{

	/**
	 * The world being played, 0 to 2. TitleScene sets it when a world is chosen; texts, tables
	 * and layouts are picked by it.
	 */
	public static int		mode;

	public static int		stage;
	public static int		growthLevel;

	/**
	 * Font sizes fitted once to their box, each with the flag that tells it has been fitted.
	 */
	public static boolean	fontFitted;
	public static int		fontSize;
	public static boolean	messageFontReady;
	public static int		messageFontSize;
	public static boolean	statusFontFitted;
	public static int		statusFontSize;

	/**
	 * The world's game tables, read by the battle engine (BrewScreen). unitTable[type][level] and
	 * enemyTable[type] hold the columns listed in gaps/engine.md 3d; itemTable holds the summons
	 * (column 1 is the crystal cost); waveData[wave] holds (kind, count) pairs, or (kind, count,
	 * path group) in world 2, ended by -1 within waveDataLength entries; levelNPaths[segment] holds
	 * x0, y0, x1, y1, group, weight, goal flag for map N; hpRates[wave] scales enemy hit points.
	 */
	public static int[][][]	unitTable;
	public static int[][]	enemyTable;
	public static int[][]	itemTable;
	public static int[][]	waveData;
	public static int		waveDataLength;
	public static int[][]	level0Paths;
	public static int[][]	level1Paths;
	public static int[][]	level2Paths;
	public static int[][]	level3Paths;
	public static int[]		hpRates;
	/** Levels per unit type, reward percent per coin-tower level, rate per level (hundredths). */
	public static int[]		levelCaps;
	public static int[]		coinBonus;
	public static int[]		levelStatTable;
	/** Summon image per summon, duration per hit effect kind ([kind][1]), help text per enemy. */
	public static int[][]	imageTable;
	public static int[][]	effectTable;
	public static int[]		enemyHelpIds;

	/**
	 * Counts and columns: animation slots (itemCount rows of itemColumns, scale in column
	 * valueIndex, frame count in frameIndex), effect slots, the first crystal unit type and the
	 * boosted crystal type, bosses, wave bars, unit list slots and page size.
	 */
	public static int		itemCount;
	public static int		itemColumns;
	public static int		valueIndex;
	public static int		frameIndex;
	public static int		effectCount;
	public static int		effectColumns;
	public static int		crystalTypeStart;
	public static int		boostedCrystal;
	public static int		bossCount;
	public static int		barCount;
	public static int		barStart;
	public static int		cellCount;
	public static int		unitCount;
	public static int		extraUnitCount;
	public static int		pageSize;

	/** Panel layout of the battle field. */
	public static int		valueX;
	public static int		panelTop;
	public static int		panelLines;
	public static int		panelTextLine;
	public static int		panelOffsetY;
	public static int		cursorOffsetY;
	public static int		rangeX;
	public static int		rangeHeight;

	/** Images of the battle field: page-6 sprite indices, unit images and their source rectangles. */
	public static int		effectImageId;
	public static int		effectSpriteIndex;
	public static int		highScoreImage;
	public static int		iconImage;
	public static int		menuImage;
	public static int		overlayImage;
	public static int		specialCharImage;
	public static int		spriteImageId;
	public static int		unitImage;
	public static int		unitImageId;
	public static int[]		unitImageIds;
	public static int[]		unitRows;
	public static int[]		objectFrames;
	public static int[][]	unitFrameOffsets;
	public static int[][]	frameRects;
	public static int[][]	frameTable;
	public static int[][]	objectTable;
	public static int[][]	iconRects;

	public static boolean	tutorialFontFitted;
	public static int		tutorialFontSize;
}
