/*
 * Draws a full-screen overlay in one color whose alpha moves by a fixed step on each update,
 * fading the screen to or from that color. start arms it only while it is ready, update moves
 * alpha and marks it ready again at the end, and render draws while a direction is set.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class FadeEffect
{

	private boolean isActive()
	{
		return 0 != this.m_direction;
	}

	public FadeEffect()
	{
		this.m_red		= 0;
		this.m_green	= 0;
		this.m_blue		= 0;
		this.m_alpha	= 0;
		this.m_direction	= 0;
		this.m_speed	= 0;

		this.m_ready	= true;
		this.reset();
	}

	public final void reset()
	{
		this.m_direction	= 0;
		this.m_ready	= true;
	}

	public final void update()
	{
		if( !this.isActive() )
			return;

		boolean done = false;

		// Direction 1 lowers alpha from 255 and any other nonzero direction raises it from 0. With
		// speed 17, 15 steps land exactly on 0 or 255, and the 16th step passes the end and is
		// clamped, so a fade takes 16 updates.
		if( 1 == this.m_direction )
		{
			this.m_alpha	-= this.m_speed;
			if( this.m_alpha < 0 )
			{
				this.m_alpha	= 0;
				done	= true;
			}
		}else
		{
			this.m_alpha	+= this.m_speed;
			if( 255 < this.m_alpha )
			{
				this.m_alpha	= 255;
				done	= true;
			}
		}

		// Direction is kept, so render goes on drawing at the final alpha until reset clears it.
		if( done )
			this.m_ready	= true;
	}

	public final void render( DrawCanvas dc )
	{
		if( this.isActive() )
		{
			dc.setColorArgb( this.m_red, this.m_green, this.m_blue, this.m_alpha );
			dc.fillRect( 0, 0, GameHelper.m_screenWidth, GameHelper.m_screenHeight );
		}
	}

	public final boolean start( int direction, int color )
	{
		if( !this.m_ready )
			return false;

		this.m_direction	= direction;
		this.m_speed	= 17;

		// color is read as 0xRRGGBB; bits above the low 24 are ignored.
		this.m_red		= color >> 16 & 0xff;
		this.m_green	= color >> 8 & 0xff;
		this.m_blue		= color & 0xff;

		if( 1 == this.m_direction )
			this.m_alpha	= 255;
		else
			this.m_alpha	= 0;

		this.m_ready	= false;

		return true;
	}

	public final boolean isReady()
	{
		return this.m_ready;
	}

	private int		m_red;
	private int		m_green;
	private int		m_blue;
	private int		m_alpha;
	private int		m_direction;
	private int		m_speed;
	private boolean	m_ready;

}
