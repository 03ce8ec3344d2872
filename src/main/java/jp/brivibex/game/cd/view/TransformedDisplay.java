/*
 * Wraps another DrawCanvas and draws through it under a Matrix of its own. Each drawing call,
 * clipRect included, first pushes that matrix onto the wrapped canvas and then forwards its
 * arguments unchanged. Color, blend mode, rotation, font, clip reset, clip bounds and size calls
 * are forwarded without touching the matrix. setup binds the wrapped canvas and copies the matrix
 * from a MatrixHolder, so one instance can serve different canvases and transforms.
 * Sprite.getImage unwraps it through getWrappedCanvas.
 */
package jp.brivibex.game.cd.view;

import android.graphics.Matrix;
import android.graphics.Rect;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.FontSettings;

public final class TransformedDisplay extends DrawCanvas
{

	public TransformedDisplay( MatrixHolder holder )
	{
		// The constructor binds no canvas, so setup with a real canvas must run before any
		// forwarded call, because each of them dereferences m_canvas.
		this.m_canvas	= null;
		// matrix must exist before setup, because setup copies into it.
		this.matrix = new Matrix();
		this.setup( null, holder );
	}

	/**
	 * Returns null until setup binds a canvas.
	 */
	public final DrawCanvas getWrappedCanvas()
	{
		return this.m_canvas;
	}

	@Override
	public final void setColor( int color )
	{
		this.m_canvas.setColor( color );
	}

	@Override
	public final void setColorArgb( int red, int green, int blue, int alpha )
	{
		this.m_canvas.setColorArgb( red, green, blue, alpha );
	}

	@Override
	public final void setColorRgb( int red, int green, int blue )
	{
		this.m_canvas.setColorRgb( red, green, blue );
	}

	@Override
	public final void setXfermode( int mode )
	{
		this.m_canvas.setXfermode( mode );
	}

	@Override
	public final void setRotation( int rotation )
	{
		this.m_canvas.setRotation( rotation );
	}

	@Override
	public final int getRotation()
	{
		return this.m_canvas.getRotation();
	}

	@Override
	public final void resetClip()
	{
		this.m_canvas.resetClip();
	}

	@Override
	public final Rect getClipBounds()
	{
		return this.m_canvas.getClipBounds();
	}

	@Override
	public final void setTextCacheEnabled( boolean enabled )
	{
		this.m_canvas.setTextCacheEnabled( enabled );
	}

	@Override
	public final boolean isTextCacheEnabled()
	{
		return this.m_canvas.isTextCacheEnabled();
	}

	@Override
	public final void clipRect( int x, int y, int width, int height )
	{
		// The matrix is pushed before clipping, so the clip is set under the same transform as the
		// draws that follow.
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.clipRect( x, y, width, height );
	}

	@Override
	public final void fillRect( int x, int y, int width, int height )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.fillRect( x, y, width, height );
	}

	@Override
	public final void drawRectOutline( int x, int y, int width, int height )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawRectOutline( x, y, width, height );
	}

	@Override
	public final void drawArc( int x, int y, int width, int height, int startAngle, int sweepAngle )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawArc( x, y, width, height, startAngle, sweepAngle );
	}

	@Override
	public final void drawArcOutline( int x, int y, int width, int height, int startAngle, int sweepAngle )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawArcOutline( x, y, width, height, startAngle, sweepAngle );
	}

	@Override
	public final void drawLine( int x1, int y1, int x2, int y2 )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawLine( x1, y1, x2, y2 );
	}

	@Override
	public final void setMatrix( Matrix matrix )
	{
		// Copies the argument into the held matrix without touching the wrapped canvas, so the new
		// transform reaches that canvas at the next draw or clip. Later changes to the caller's
		// Matrix don't affect it.
		this.matrix.set( matrix );
	}

	@Override
	public final Matrix getMatrix()
	{
		// Returns a copy, so callers cannot change matrix through it.
		return new Matrix( this.matrix );
	}

	@Override
	public final void drawText( String text, float x, float y )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawText( text, x, y );
	}

	public final void setup( DrawCanvas canvas, MatrixHolder holder )
	{
		this.m_canvas	= canvas;
		// Copies the holder's matrix rather than sharing it, so later changes to holder.matrix
		// reach this display only through another setup.
		this.matrix.set( holder.matrix );
	}

	@Override
	public final int getFontSize()
	{
		return this.m_canvas.getFontSize();
	}

	@Override
	public final void setFontSettings( FontSettings command )
	{
		this.m_canvas.setFontSettings( command );
	}

	@Override
	public final void drawBitmap( BitmapImage image, int x, int y )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawBitmap( image, x, y );
	}

	@Override
	public final void drawBitmap( BitmapImage image, int x, int y, int deg )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawBitmap( image, x, y, deg );
	}

	@Override
	public final void drawBitmapRegion( BitmapImage image, int src_x, int src_y, int src_width, int src_height,
			int dst_x, int dst_y )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawBitmapRegion( image, src_x, src_y, src_width, src_height, dst_x, dst_y );
	}

	@Override
	public final void drawBitmapScaled( BitmapImage image, int src_x, int src_y, int src_width, int src_height,
			int dst_x, int dst_y, int dst_width, int dst_height )
	{
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawBitmapScaled( image, src_x, src_y, src_width, src_height, dst_x, dst_y, dst_width, dst_height );
	}

	@Override
	public final void drawBitmap( BitmapImage image, Matrix matrix )
	{
		// Here matrix is the argument, passed on as the bitmap's own transform; the field
		// this.matrix is the one pushed first.
		this.m_canvas.setMatrix( this.matrix );
		this.m_canvas.drawBitmap( image, matrix );
	}

	@Override
	public final int getWidth()
	{
		// Size comes straight from the wrapped canvas; this display's matrix doesn't change it.
		return this.m_canvas.getWidth();
	}

	@Override
	public final int getHeight()
	{
		return this.m_canvas.getHeight();
	}

	private DrawCanvas	m_canvas;
	/**
	 * Allocated once in the constructor and afterwards only overwritten through set, never
	 * replaced, so copies returned by getMatrix can't alias it.
	 */
	private Matrix		matrix;

}
