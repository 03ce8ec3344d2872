package jp.brivibex.game.cd.scene;

import android.graphics.Point;

import jp.brivibex.game.event.TouchEvent;

// 状態 2: 押下中、1: 通常
public final class ButtonNode extends LabelNode {
	
	@Override
	public final void onTouchBegan(TouchEvent event) {
		setState(2);
		super.onTouchBegan(event);
	}
	
	@Override
	public final void onTouchMoved(TouchEvent event) {
		// Bounds are in parent coordinates, so the touch is measured from the parent. Dragging
		// back inside presses the button again.
		Point ep = event.offsetFrom(this.parent);
		if (super.bounds.contains(ep.x, ep.y)) {
			setState(2);
		} else {
			setState(1);
		}
		super.onTouchMoved(event);
	}
	
	@Override
	public final void onTouchEnded(TouchEvent event) {
		setState(1);
		super.onTouchEnded(event);
	}
	
	@Override
	public final void onTouchOut(TouchEvent event) {
		setState(1);
		super.onTouchOut(event);
	}
	
	@Override
	public final void onTouchLeave(TouchEvent event) {
		setState(1);
		super.onTouchLeave(event);
	}
	
}
