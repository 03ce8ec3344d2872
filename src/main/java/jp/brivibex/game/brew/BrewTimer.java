package jp.brivibex.game.brew;

import jp.brivibex.game.cd.scene2.GameBridge;

/**
 * Counter for the brew subsystem; finished once count has passed the limit. The screen's update
 * raises count and sends query 5 on the update that finishes it.
 */
public final class BrewTimer {
	private int limit;
	public int count;
	private boolean running;

	/**
	 * A fresh timer has limit 0, so isFinished is true once count reaches 1, until start or reset
	 * sets limit to 3.
	 */
	public BrewTimer() {
		this.limit = 0;
		this.count = 0;
		this.running = false;
	}

	/** Returns (count >= limit+1). */
	public final boolean isFinished() {
		// After start or reset, limit is 3, so the timer finishes when count reaches 4.
		return count >= limit + 1;
	}

	/** limit=3, count=0, running=true, then query(4, 0, 0). */
	public final void start() {
		limit = 3;
		count = 0;
		running = true;
		GameBridge.query(4, 0, 0);
	}

	/** Same as start but running=false. */
	public final void reset() {
		limit = 3;
		count = 0;
		running = false;
		GameBridge.query(4, 0, 0);
	}
}
