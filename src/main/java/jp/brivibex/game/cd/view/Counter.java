/*
 * Holds one public static int shared program-wide, starting at zero.
 */
package jp.brivibex.game.cd.view;

public final class Counter
{
	public static int	value;

	static
	{
		Counter.value	= 0;
	}
}
