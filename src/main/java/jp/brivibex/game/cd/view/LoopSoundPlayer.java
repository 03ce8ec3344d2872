package jp.brivibex.game.cd.view;

import jp.brivibex.game.GameHelper;

/**
 * Always plays on channel 0, so two instances share and cut off each other's sound.
 */
public final class LoopSoundPlayer implements PositionTable
{

	public final void setSoundId( int id )
	{
		this.m_soundId		= id;
		// Stops what this instance left playing on channel 0, so no old loop outlives the change.
		this.stop();
	}

	public final void play( boolean force )
	{
		if( this.m_soundId < 0 )
			return;

		GameHelper.playSound( 0, this.m_soundId, force );
		this.m_looping	= true;
	}

	public final void stop()
	{
		// Only stops channel 0 if this instance started something there since its last setSoundId
		// or stop.
		if( this.m_looping )
		{
			GameHelper.m_sound.stop( 0 );
			this.m_looping	= false;
		}
	}

	public boolean	m_looping;
	private int		m_soundId;

	public static final void setVolume( int volume )
	{
		GameHelper.m_sound.setVolume( 0, volume );
	}
}
