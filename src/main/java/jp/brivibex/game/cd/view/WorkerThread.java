/*
 * Runs one dispatch of a stored code and touch event to a DisplayNode on a new low-priority
 * thread.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.scene.DisplayNode;

public final class WorkerThread implements Runnable
{
	public final void start()
	{
		// Each start makes a fresh Thread, and run reads the public fields on it, so set them
		// before calling start.
		this.m_thread	= new Thread( this );
		// Priority 1 is Thread.MIN_PRIORITY.
		this.m_thread.setPriority( 1 );
		this.m_thread.start();
	}

	@Override
	public final void run()
	{
		// With no handler the thread ends without doing anything.
		if( this.m_handler == null )
			return;

		this.m_handler.dispatch( this.m_code, this.m_event );
	}

	private Thread			m_thread;
	public DisplayNode		m_handler;
	public int				m_code;
	public TouchEvent m_event;

	public WorkerThread()
	{
		this.m_handler	= null;
		this.m_code		= 0;
		this.m_event	= null;
	}
}
