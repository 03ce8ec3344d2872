/*
 * A Sprite set to show the given image id from construction.
 */
package jp.brivibex.game.cd.view;

public final class ImageSprite extends Sprite
{

	public ImageSprite( int imageId )
	{
		super();
		this.setImage( imageId );
	}

}
