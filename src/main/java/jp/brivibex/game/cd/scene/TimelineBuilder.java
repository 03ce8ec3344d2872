/*
 * Holds steps opened but not yet ended, and ended steps kept for the timeline.
 */
package jp.brivibex.game.cd.scene;

import java.util.ArrayList;

final class TimelineBuilder {
	private Animator owner;
	
	TimelineBuilder(Animator a) {
		this.owner = a;
	}
	public ArrayList openSteps;
	public ArrayList closedSteps;
}
