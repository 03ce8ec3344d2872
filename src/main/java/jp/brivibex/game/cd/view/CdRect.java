/*
 * A mutable integer box tested as half-open: (0, 0, 10, 10) contains (9, 9) but not (10, 0), and a
 * zero or negative size contains no point.
 */
package jp.brivibex.game.cd.view;

/**
 * Integer box given by its origin and size. The right and bottom edges lie outside it.
 */
public final class CdRect
{

	public int	x;
	public int	y;
	public int	width;
	public int	height;

	/**
	 * All four fields start at 0, which makes an empty box.
	 */
	public CdRect()
	{}

	public CdRect( int x, int y, int width, int height )
	{
		this.set( x, y, width, height );
	}

	public final void set( int x, int y, int width, int height )
	{
		this.x		= x;
		this.y		= y;
		this.width	= width;
		this.height	= height;
	}

	public final boolean contains( int px, int py )
	{
		return x <= px && px < x + width && y <= py && py < y + height;
	}
}
