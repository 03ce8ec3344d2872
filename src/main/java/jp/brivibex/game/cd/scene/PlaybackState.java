/*
 * Holds the timeline advance is playing, its start time and frame count.
 */
package jp.brivibex.game.cd.scene;

import java.util.ArrayList;

final class PlaybackState {
	private Animator owner;
	
	PlaybackState(Animator a) {
		this.owner = a;
	}
	public ArrayList activeSteps;
	public long startTime;
	public int frameCount;
}
