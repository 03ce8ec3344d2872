/*
 * Node that draws an image chosen by its current state, with optional text on top, and relays
 * touch events to registered targets. putImage maps a state id to an image; drawContent falls back
 * to state 1's image when the current state has none. Up to 16 slots of target, key and group
 * route each incoming event whose code equals a group to its target as the key code.
 */
package jp.brivibex.game.cd.scene;

import android.graphics.Color;

import java.util.ArrayList;

import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;

public class LabelNode extends DisplayNode {
	
	private int textColor = Color.BLACK;
	private int fillColor = Color.WHITE;
	private int textOffsetX = 0;
	private int textOffsetY = 0;
	private int fontSize = 12;
	private int imageOffsetX = 0;
	private int imageOffsetY = 0;
	private int slotCount = 0;
	private ArrayList imageSlots = new ArrayList();
	/**
	 * Odd states draw plain text in textColor; even states draw it outlined in black and filled
	 * with fillColor.
	 */
	private int state = 1;
	private String text = null;
	private DisplayNode[] slotNodes = new DisplayNode[16];
	private int[] slotKeys = new int[16];
	private int[] slotGroups = new int[16];
	
	public final void setState(int state) {
		this.state = state;
	}
	
	public final void setTextColors(int textColor, int fillColor) {
		this.textColor = textColor;
		this.fillColor = fillColor;
	}
	
	public final void setText(String text) {
		this.text = new String(text);
	}
	
	private int indexOfId(int id) {
		ArrayList slots = imageSlots;
		int l = slots.size();
		for (int i = 0; i < l; ++i) {
			ImageSlot slot = (ImageSlot) slots.get(i);
			if (id == slot.id) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * A state id that already has an image has it replaced, so each id keeps one slot.
	 */
	public final void putImage(Sprite sprite, int stateId) {
		int imageIndex = sprite.imageId;
		int index = indexOfId(stateId);
		if (index < 0) {
			ImageSlot slot = new ImageSlot(imageIndex, stateId);
			imageSlots.add(slot);
		} else {
			ImageSlot slot = (ImageSlot) imageSlots.get(index);
			slot.imageIndex = imageIndex;
			imageSlots.set(index, slot);
		}
	}
	
	private int findSlot(DisplayNode target, int key, int group) {
		for (int i = 0; i < slotCount; ++i) {
			if (slotGroups[i] == group && slotKeys[i] == key
					&& slotNodes[i] == target) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Duplicate triples are ignored, and once 16 are stored further triples are dropped.
	 */
	public final void addSlot(DisplayNode target, int key, int group) {
		if (findSlot(target, key, group) >= 0) {
			return;
		} else if (slotNodes.length <= slotCount) {
			return;
		}
		slotNodes[slotCount] = target;
		slotKeys[slotCount] = key;
		slotGroups[slotCount] = group;
		slotCount++;
	}
	
	@Override
	public final void drawContent(DrawCanvas canvas, MatrixHolder holder) {
		super.drawContent(canvas, holder);
		int index = indexOfId(this.state);
		// With no image for this state or for state 1, nothing is drawn, not even the text.
		if (index < 0) {
			index = indexOfId(1);
		}
		if (index >= 0) {
			int imageId = ((ImageSlot) imageSlots.get(index)).imageIndex;
			drawImage(canvas, imageId, imageOffsetX, imageOffsetY);
			if (text != null) {
				// The canvas font size is saved and restored so other nodes keep theirs.
				int previousFontSize = getFontSize();
				setFontSize(canvas, this.fontSize);
				if ((1 & state) != 0) {
					setColor(canvas, this.textColor);
					drawString(canvas, text, this.textOffsetX, this.textOffsetY,
							68);
				} else {
					// 黒で縁取りしてから本文を描く
					canvas.setColorRgb(0, 0, 0);
					// Four copies shifted by one pixel in each direction form the outline behind
					// the fill text.
					drawString(canvas, text, this.textOffsetX + 1, this.textOffsetY,
							68);
					drawString(canvas, text, this.textOffsetX - 1, this.textOffsetY,
							68);
					drawString(canvas, text, this.textOffsetX, this.textOffsetY + 1,
							68);
					drawString(canvas, text, this.textOffsetX, this.textOffsetY - 1,
							68);
					setColor(canvas, this.fillColor);
					drawString(canvas, text, this.textOffsetX, this.textOffsetY,
							68);
				}
				setFontSize(canvas, previousFontSize);
			}
		}
	}
	
	public final void setTextOffset() {
		this.textOffsetX = 51;
		this.textOffsetY = 18;
	}
	
	@Override
	public void onEvent101(TouchEvent event) {
		dispatchToGroup(101, event);
	}
	
	@Override
	public void onEvent106(TouchEvent event) {
		dispatchToGroup(106, event);
	}
	
	@Override
	public void onEvent103(TouchEvent event) {
		dispatchToGroup(103, event);
	}
	
	@Override
	public void onEvent104(TouchEvent event) {
		dispatchToGroup(104, event);
	}
	
	@Override
	public void onEvent105(TouchEvent event) {
		dispatchToGroup(105, event);
	}
	
	/**
	 * For example, a slot with group 103 and key 7 makes each 103 event reach its target as code 7
	 * through that target's dispatch.
	 */
	private void dispatchToGroup(int group, TouchEvent e) {
		for (int i = 0; i < slotCount; ++i) {
			if (slotGroups[i] != group) {
				continue;
			}
			DisplayNode node = slotNodes[i];
			node.dispatch(slotKeys[i], e);
		}
	}
	
	public final void setCompactFont() {
		this.fontSize = 14;
	}
	
	/**
	 * Removes every matching triple, shifting later slots left so order is kept and clearing the
	 * freed last slot.
	 */
	public final void removeSlot(DisplayNode target, int key, int group) {
		int index;
		while ((index = findSlot(target, key, group)) >= 0) {
			slotCount--;
			for (int i = index; i < slotCount; ++i) {
				slotGroups[i] = slotGroups[i + 1];
				slotKeys[i] = slotKeys[i + 1];
				slotNodes[i] = slotNodes[i + 1];
			}
			slotGroups[slotCount] = 0;
			slotKeys[slotCount] = 0;
			slotNodes[slotCount] = null;
		}
	}
}
