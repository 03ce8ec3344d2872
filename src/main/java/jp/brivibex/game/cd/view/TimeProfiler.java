/*
 * Measures wall-clock spans in milliseconds between start and stop, keeping the last 100 in slot 2
 * of static four-slot tables.
 */
package jp.brivibex.game.cd.view;

public final class TimeProfiler
{

	public static void start()
	{
		TimeProfiler._startTime[2]	= System.currentTimeMillis();
	}


	public static void stop()
	{
		final long span	= System.currentTimeMillis() - TimeProfiler._startTime[2];

		// ring buffer of the last 100 spans
		final int index		= (TimeProfiler._counters[2] + 1) % 100;
		TimeProfiler._spans[2][index]	= span;
		// _max counts stored spans up to 100. The first span lands at index 1, because the counter
		// starts at 0 and is advanced before the write.
		if( 100 > TimeProfiler._max[2] )
			++TimeProfiler._max[2];
		TimeProfiler._counters[2]	= index;

	}

	static private long[]	_startTime;
	static private int[]	_max;
	static private int[]	_counters;
	static private long[][]	_spans;

	static
	{
		TimeProfiler._startTime	= new long[4];
		TimeProfiler._max		= new int[4];
		TimeProfiler._counters	= new int[4];
		TimeProfiler._spans		= new long[4][100];
	}

}
