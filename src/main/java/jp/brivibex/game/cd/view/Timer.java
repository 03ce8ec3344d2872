/*
 * Counts tick calls and, once the set count is reached, dispatches a stored code and touch event
 * to an EventRouter, once or repeatedly. start arms it, each tick advances it by one, and reset
 * disarms it.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.event.EventRouter;
import jp.brivibex.game.event.TouchEvent;

public final class Timer
{

	public final void start( float seconds, EventRouter callback, int code, TouchEvent event, boolean repeat )
	{
		// A null callback leaves any earlier setting running as it was.
		if( callback == null )
			return;

		this.m_active	= true;
		this.m_elapsed	= 0;
		// seconds to ticks (one tick every 1/12 second)
		this.m_duration = (int) ((seconds / 0.083333336F) + 1.0F);
		this.m_callback	= callback;
		this.m_code	= code;
		this.m_event	= event;
		this.m_repeat	= repeat;
	}

	public final void reset()
	{
		this.m_elapsed	= 0;
		this.m_duration = 0;
		this.m_callback	= null;
		this.m_code	= 0;
		this.m_event	= null;
		this.m_repeat	= false;
		this.m_active	= false;
	}

	public final void tick()
	{
		if( !this.m_active )
			return;

		if( ++this.m_elapsed >= this.m_duration )
		{
			// The count restarts before dispatch, so a repeating timer fires again after another
			// full duration.
			this.m_elapsed	= 0;
			this.m_callback.dispatch( this.m_code, this.m_event );
			// A one-shot timer is cleared after its callback, which drops the callback and event
			// references.
			if( !this.m_repeat )
				this.reset();
		}
	}

	private int			m_elapsed;
	private int			m_duration;
	private EventRouter	m_callback;
	private int			m_code;
	private TouchEvent	m_event;
	private boolean		m_repeat;
	private boolean		m_active;

	public Timer()
	{
		m_elapsed	= 0;
		m_duration	= 0;
		m_callback	= null;
		m_code	= 0;
		m_event	= null;
		m_repeat	= false;
		m_active	= false;
	}
}
