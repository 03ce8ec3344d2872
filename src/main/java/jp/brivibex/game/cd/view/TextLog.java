/*
 * Keeps the last 20 text lines in a static ring buffer and draws them, oldest at top, in a black
 * panel 200 pixels wide at x 100. append splits text on newlines. Once 20 lines have been written,
 * each new line overwrites the oldest one.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.lib.disp.DrawCanvas;

public final class TextLog
{

	public static void clear()
	{
		TextLog.m_count	= 0;
		TextLog.m_full	= false;

		for( int i = 0; i < 20; ++i )
			TextLog.m_lines[i]	= null;
	}

	public static void append( String line )
	{
		final boolean no_sep	= line.indexOf( "\n" ) < 0;
		if( no_sep )
		{
			TextLog.addLine( line );
		}else
		{
			// split drops trailing empty strings, so "a\n" adds one line, while "\na" adds an
			// empty line and then "a".
			final String[] lines	= line.split( "\n" );
			for( int i = 0, n = lines.length; i < n; ++i )
				TextLog.addLine( lines[i] );
		}
	}

	private static void addLine( String line )
	{
		TextLog.m_lines[TextLog.m_count]	= line;
		// Set when slot 19 takes the 20th line, and it stays set until clear.
		if( !TextLog.m_full && 19 == TextLog.m_count )
			TextLog.m_full	= true;
		TextLog.m_count	= (TextLog.m_count + 1) % 20;
	}

	public static void draw( DrawCanvas canvas )
	{
		final int line_height	= canvas.getFontSize();

		canvas.setColorRgb( 0, 0, 0 );
		// Panel height covers all 20 rows; a 16-pixel font gives 320.
		canvas.fillRect( 100, 0, 200, line_height * 20 );

		canvas.setColorRgb( 255, 255, 255 );

		// Before the ring fills, lines draw from slot 0. After it fills, drawing starts one slot
		// past the last write, where the oldest line is.
		int i	= TextLog.m_full ? TextLog.m_count : 0;
		for( int j = 0; j < 20; ++j )
		{
			// An empty slot is skipped but still uses its row, leaving a gap.
			if( TextLog.m_lines[i] != null )
				canvas.drawText( TextLog.m_lines[i], 100, 0 + line_height * j );
			++i;
			i	%= 20;
		}

	}

	private static String[]	m_lines	= new String[20];
	private static int		m_count	= 0;
	private static boolean	m_full	= false;

	static
	{
		TextLog.m_lines	= new String[20];
		TextLog.m_count	= 0;
		TextLog.m_full	= false;
	}
}
