/*
 * Plays one-shot sounds on channels 1 to 3. The next channel is held in a static counter that
 * every instance shares, and each play moves it on.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.GameHelper;

public final class SoundPlayer implements PositionTable
{

	public final void setSoundId( int id )
	{
		this.m_soundId = id;
	}

	public final void playNext()
	{
		if( this.m_soundId < 0 )
			return;

		GameHelper.playSound( SoundPlayer.m_nextChannel, this.m_soundId, false );
		// Cycles 1, 3, 2, 1: from 1, (1+1)%3+1 gives 3; from 3 it gives 2; from 2 it gives 1.
		// Channel 0 is never used.
		SoundPlayer.m_nextChannel	= (SoundPlayer.m_nextChannel + 1) % 3 + 1;
	}

	public final static void setVolume( int volume )
	{
		// Sets the volume only on the channel the next playNext will use.
		GameHelper.m_sound.setVolume( SoundPlayer.m_nextChannel, volume );
	}

	static private int	m_nextChannel	= 1;
	private int			m_soundId;

	static
	{
		m_nextChannel	= 1;
	}
}
