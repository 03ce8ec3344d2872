/*
 * Mutable width and height, zero at first; Sprite fills it from image sizes.
 */
package jp.brivibex.game.cd.view;

public final class Size
{

	public int	width	= 0;
	public int	height	= 0;

	public Size()
	{}
}
