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
}
