/*
 * Holds what one display element shows: type 0 is nothing, type 1 an image id and type 2 a Painter
 * given to setData. For images, setImage records the id and its size. getImage builds a masked
 * bitmap from the shared image table on its first call and caches it. The cached bitmap lasts
 * until releaseImage, setImage or reset recycles it.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;

public class Sprite
{

	private void init()
	{
		this.type	= 0;
		this.m_loaded = false;
		this.size	= new Size();
		this.alpha	= 100;
		this.m_img	= null;
	}

	public Sprite()
	{
		imageId		= 0;
		data	= null;
		this.init();
	}

	public Sprite( int imageId )
	{
		this.imageId	= 0;
		this.data	= null;
		this.init();
		this.setImage( imageId );
	}

	public final BitmapImage getImage( DrawCanvas canvas )
	{
		// Returns null for non-image types and for the -1 id that reset leaves.
		if( 1 != this.type || this.imageId < 0 )
			return null;

		if( this.m_img != null )
			return this.m_img;

		// Only the low word of the id indexes the image table.
		final int index = GameHelper.LOWORD( this.imageId );
		// A TransformedDisplay is unwrapped so applyMask runs on the canvas it forwards to.
		final DrawCanvas dc	= canvas instanceof TransformedDisplay ? ((TransformedDisplay) canvas).getWrappedCanvas()
				: canvas;
		this.m_img	= dc.applyMask( GameHelper.m_img[index] );

		return this.m_img;
	}

	public final void reset()
	{
		this.releaseImage();

		this.type	= 0;
		this.imageId	= -1;
		this.data	= null;
	}

	public final void setData( Object data )
	{
		if( data == null )
			return;

		// Anything that is not a Painter is ignored, leaving type and data unchanged.
		if( data instanceof Painter )
		{
			this.type	= 2;
			this.data	= data;
		}
	}

	public final void releaseImage()
	{
		if( m_img != null )
		{
			this.m_img.recycle();
			this.m_img	= null;
		}
	}

	public final void setImage( int imageId )
	{
		// The mask made for the previous image is dropped, so getImage makes one for the new id.
		this.releaseImage();
		this.type		= 1;
		this.imageId	= imageId;
		// If the image isn't available, size and the loaded flag keep their earlier values.
		if( GameHelper.getImage( imageId ) != null )
		{
			this.size.width = GameHelper.getImageWidth( imageId );
			this.size.height= GameHelper.getImageHeight( imageId );
			this.m_loaded = true;
		}
	}

	public final void setAlpha( int alpha )
	{
		this.alpha = alpha;
	}

	public final boolean isOpaque()
	{
		// Alpha starts at 100, so a new sprite reports not opaque until setAlpha(255).
		return 255 == this.alpha;
	}

	public int type;
	public int imageId;
	public Object data;
	public Size	size;

	public int alpha;
	private boolean	m_loaded;
	private BitmapImage	m_img;
}
