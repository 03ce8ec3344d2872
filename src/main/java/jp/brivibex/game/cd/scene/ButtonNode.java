/*
 * Label node that switches its drawn state between pressed (2) and normal (1) on touch events,
 * then forwards each event to its slot targets.
 */
package jp.brivibex.game.cd.scene;

import android.graphics.Point;

import jp.brivibex.game.event.TouchEvent;

// 状態 2: 押下中、1: 通常
public final class ButtonNode extends LabelNode {
	
	@Override
	public final void onEvent101(TouchEvent event) {
		setState(2);
		super.onEvent101(event);
	}
	
	@Override
	public final void onEvent106(TouchEvent event) {
		// Bounds sit in the parent's frame, so the point is taken relative to it.
		Point ep = event.offsetFrom(this.parent);
		if (super.bounds.contains(ep.x, ep.y)) {
			setState(2);
		} else {
			setState(1);
		}
		super.onEvent106(event);
	}
	
	@Override
	public final void onEvent103(TouchEvent event) {
		setState(1);
		super.onEvent103(event);
	}
	
	@Override
	public final void onEvent104(TouchEvent event) {
		setState(1);
		super.onEvent104(event);
	}
	
	@Override
	public final void onEvent105(TouchEvent event) {
		setState(1);
		super.onEvent105(event);
	}
	
}
