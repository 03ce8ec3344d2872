/*
 * Holds three public ints, all zero on construction, with no behavior.
 */
package jp.brivibex.game.cd.view;

public final class Params
{

	public int	first	= 0;
	public int	second	= 0;
	public int	third	= 0;

	public Params()
	{}
}
