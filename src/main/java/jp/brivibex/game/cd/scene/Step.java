/*
 * One animated step: its node entries, duration in milliseconds (200 unless set), easing index,
 * and listener called with target on completion.
 */
package jp.brivibex.game.cd.scene;

import java.util.ArrayList;

final class Step {
	
	private Animator owner;
	
	Step(Animator a, Object target) {
		this.owner = a;
		this.duration = 200;
		this.entries = new ArrayList();
		this.label = null;
		this.target = target;
	}
	
	public Callback listener;
	public int easing;
	public int duration;
	public ArrayList entries;
	private String label;
	public Object target;

}
