/*
 * Holds constant int tables shared by the classes that implement this interface. The row tables
 * step from 0 by 40 for six rows or by 48 for five rows. The cost tables have 6, 10 and 12
 * entries.
 */
package jp.brivibex.game.cd.view;

public interface PositionTable
{

	static final int[]	ROW_POSITIONS6	= createRowPositions6();

	static public int[] createRowPositions6()
	{
		final int[] result	= new int[6];

		// Slot 0 keeps its default 0, so the table reads 0, 40, 80, 120, 160, 200.
		result[1]	= 40;
		result[2]	= 80;
		result[3]	= 120;
		result[4]	= 160;
		result[5]	= 200;

		return result;
	}

	static final int[]	ROW_POSITIONS5	= createRowPositions5();

	static public int[] createRowPositions5()
	{
		final int[] result	= new int[5];

		// Slot 0 keeps its default 0, giving 0, 48, 96, 144, 192.
		result[1]	= 48;
		result[2]	= 96;
		result[3]	= 144;
		result[4]	= 192;

		return result;
	}

	/**
	 * Each entry is ROW_POSITIONS6 plus 24.
	 */
	static final int[]	START_POSITIONS6	= { 24, 64, 104, 144, 184, 224 };

	/**
	 * Each entry is ROW_POSITIONS5 plus 24.
	 */
	static final int[]	START_POSITIONS5	= { 24, 72, 120, 168, 216 };

	/**
	 * The 10- and 12-entry tables begin with these same six values.
	 */
	static final int[]	UNIT_COSTS6				= { 8, 8, 8, 8, 50, 50 };

	static final int[]	UNIT_COSTS10			= { 8, 8, 8, 8, 50, 50, 50, 30, 30, 30 };

	static final int[]	UNIT_COSTS12			= { 8, 8, 8, 8, 50, 50, 50, 50, 50, 30, 30, 30 };

}
