/*
 * Keeps five setting bytes in static state shared by all callers, indexed by the public constants:
 * volume, music, sound-effect and vibration flags, and an initialized flag. setDefaults fills them
 * in memory, and every construction of Config runs it. load reads them from the storage file and
 * save writes all five back. Both reset the storage in finally, swallow any exception and return
 * false on failure.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.storage.FileStorage;

public final class Config
{

	static public void setDefaults()
	{
		// Settings live in signed bytes, so each stored value must fit -128..127; 100 fits.
		Config.values[VOLUME]	= 100;
		Config.values[MUSIC_ENABLED]	= 1;
		Config.values[SOUND_EFFECTS_ENABLED]	= 1;
		Config.values[VIBRATION_ENABLED]		= 1;
		Config.values[INITIALIZED]		= 1;
		Config.m_defaults	= true;
		Config.m_needsSave	= false;
	}

	static public void setValue( int index, byte value )
	{
		Config.values[index]	= value;
	}

	static public int getValue( int index )
	{
		return Config.values[index];
	}

	public static int getVolume()
	{
		return Config.values[VOLUME];
	}

	public static boolean isVibrationEnabled()
	{
		// Only exactly 1 counts as on; any other byte, such as 2, reads as off.
		return 1 == Config.values[VIBRATION_ENABLED];
	}

	static public boolean load()
	{
		boolean success	= false;
		final FileStorage storage = new FileStorage();
		try
		{
			storage.open( Config.FILE, 1 );
			final byte[] data	= storage.read();
			if( data != null )
			{
				Config.m_defaults	= false;
				// After a load that found data, saveIfNeeded writes the values straight back.
				Config.m_needsSave	= true;

				// Copies at most five bytes: a shorter file leaves the remaining slots as they
				// were, and extra bytes are ignored.
				for( int i = 0; i < data.length && 5> i; i++ )
					Config.values[i]	= data[i];

				success	= true;
			}
		}catch( final Exception e )
		{
			final String message	= "error CommonComfig load 002 e=" + e;
		}finally
		{
			storage.reset();
		}

		// Runs whether or not the load succeeded, so lastValue takes slot 4 as it stands, loaded
		// or default.
		Config.lastValue	= Config.values[4];

		return success;
	}

	static public boolean save()
	{
		boolean success	= false;
		final FileStorage storage = new FileStorage();

		try
		{
			storage.open( Config.FILE, 2 );
			storage.write( Config.values );
			success	= true;
			// Cleared only after write returns; a throw leaves the flag as it was.
			Config.m_needsSave	= false;
		}catch( final Exception e )
		{
			final String message	= "error CommonComfig save e=" + e;
		}finally
		{
			storage.reset();
		}

		return success;
	}

	/**
	 * Pushes the volume to all four channels and stops the channels that are switched off, as
	 * the options screen does: slot 1 gates channel 0 (music), slot 2 channels 1 to 3.
	 */
	static public void apply()
	{
		for( int i = 0; i < 4; i++ )
			GameHelper.m_sound.setVolume( i, Config.getVolume() );

		if( 0 == Config.getValue( MUSIC_ENABLED ) )
			GameHelper.stopSound( 0 );

		if( 0 == Config.getValue( SOUND_EFFECTS_ENABLED ) )
			for( int i = 1; i < 4; i++ )
				GameHelper.stopSound( i );
	}

	public static void saveIfNeeded()
	{
		if( Config.m_needsSave )
			Config.save();
	}

	static public final int VOLUME	= 0;
	static public final int MUSIC_ENABLED	= 1;
	static public final int SOUND_EFFECTS_ENABLED		= 2;
	static public final int VIBRATION_ENABLED		= 3;
	static public final int INITIALIZED		= 4;
	static private final String FILE			= "CommonConfig.dat";
	static private byte[] values;
	static private Boolean m_defaults;
	static private int lastValue;
	/**
	 * This is boxed and stays null until setDefaults, a load that reads data or a successful save
	 * sets it. saveIfNeeded unboxes it, so one of those must run first.
	 */
	static private Boolean m_needsSave;

	static
	{
		Config.values	= new byte[5];
	}

	public Config()
	{
		Config.setDefaults();
	}

}
