/*
 * Holds mutable game state: a turn counter, moved and attacked flags, a score, five snap points
 * and three more touch points, and finish, pause, cancel and ready flags. The constructor
 * allocates every TouchPoint, so no slot starts null. Each consume method reads its request flag
 * and clears it, so a request is reported once. reset2 moves the primary touch point to (-1, -1)
 * and clears the finish, cancel and pause flags, but leaves score, turn count and the other points
 * as they are.
 */
package jp.brivibex.game.brew;

import jp.brivibex.game.cd.brew.data.header.Header;

public class BrewState extends Header {
	public int turnCount;
	public boolean moved;
	public boolean attacked;
	public TouchPoint[] snapPoints;
	public TouchPoint touchPoint;
	public TouchPoint pressPoint;
	public TouchPoint tapPoint;
	public int score;
	public boolean finished2;
	public boolean paused;
	public boolean cancelled;
	private boolean skipRequested;
	private boolean restartRequested;
	public boolean ready;

	public BrewState() {
		this.snapPoints = new TouchPoint[5];
		this.touchPoint = new TouchPoint();
		this.pressPoint = new TouchPoint();
		this.tapPoint = new TouchPoint();
		for (int i = 0; i < snapPoints.length; i++) snapPoints[i] = new TouchPoint();
		this.score = 0;
		this.finished2 = false;
		this.paused = false;
		this.cancelled = false;
		this.skipRequested = false;
		this.restartRequested = false;
		this.ready = false;
	}

	public final int getTurnCount() {
		return turnCount;
	}

	public final TouchPoint getPrimary() {
		return touchPoint;
	}

	public final TouchPoint getSecondary() {
		return pressPoint;
	}

	public final boolean isFinished() {
		return finished2;
	}

	public final boolean consumeSkipRequest() {
		boolean v = skipRequested;
		skipRequested = false;
		return v;
	}

	public final boolean consumeRestartRequest() {
		boolean v = restartRequested;
		restartRequested = false;
		return v;
	}

	public final void reset2() {
		touchPoint.setPosition(-1, -1);
		finished2 = false;
		cancelled = false;
		paused = false;
	}

	public final void clearMoved() {
		moved = false;
	}

	public final void clearAttacked() { attacked = false; }

	public final boolean isCancelled() { return cancelled; }

	public final int getScore() { return score; }

	/**
	 * No bound is applied, so negative points lower the score.
	 */
	public final void addScore(int points) { score += points; }
}
