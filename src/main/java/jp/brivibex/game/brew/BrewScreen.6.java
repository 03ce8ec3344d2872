package jp.brivibex.game.brew;

import android.graphics.Paint;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.tutorial.land.LandTutorialText;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class BrewScreen extends BrewStage {
	/** Marker origin X (scaled by 6 when drawn). */
	public  int                     cursorX;
	/** Marker origin Y (scaled by 6 when drawn). */
	public  int                     cursorY;
	/** Marker index; a negative value hides the marker. */
	public  int                     selectedIndex;
	/** Row of cellTable used for the target gauge. */
	public  int                     selectedIndex2;
	/** Frame counter; its low bits make the tutorial arrow blink. */
	public  int                     drawLayer;
	/** Set once the sound switch has been applied. */
	private boolean                    active2;
	/** Paint used to measure text when wrapping a message. */
	private Paint                   paint;

	/** Effect list: {kind, posX, posY, velX, velY, accelX, accelY, ...}; kind 0 = free slot. */
	private int[][]                 effectSlots;

	private int                        cellLevel;
	/** Frame counter used for timed effect bursts. */
	private int                     frameTimer;
	/** Step of the sequence played when cellGroup is not 0. */
	private int                     bonusStep;
	/** Step of the sequence played when cellGroup is 0. */
	private int                     killCount;
	private int                     animFrame;
	/** State opened once a sequence finishes. */
	private int                     nextStage;
	/** Fade controller for the end of a sequence. */
	private FadeOverlay                    brewInput;
	private boolean            bonusActive;
	private int                     animTimer2;
	/** Whether the target gauge outline is drawn. */
	private boolean                    drawReady;
	/** Per-row wave offsets computed by updateWaveOffsets(). */
	private int[]                   barOffsets;
	/** Number of entries in barOffsets that are updated. */
	private int                     barCount;
	private int[]                   hitSlots;
	private boolean                 paintFlag;
	/** Number of entries currently used in labelTexts. */
	private int                     messageCount;
	/** Line number of each queued text line. */
	private int[]                      labelValues;
	/** Queued text lines; caps at 16 entries, dropping the oldest. */
	private String[]                   labelTexts;
	/** Scrolling clouds: {x * 10, y, speed}. */
	private int[][]                    clouds;
	private boolean                    cloudsVisible;
	private int[]                  flags = new int[8];
	/** Item list: {state, posX, posY, velX, velY, accelX, accelY, ...}, positions scaled by 1000. */
	private int[][]                    items;
	private Sprite[][]                 animFrames = new Sprite[8][];
	private int[]                   counters = new int[6];
	private int[]                   flags2 = new int[809];
	/** Set whenever a message has been wrapped into labelTexts. */
	private boolean                    messageWrapped;
	private byte[]                     hitMarks = new byte[25];
	private int[]                   hitPoints = new int[25];
	private boolean                    wasActive;
	private int                     pendingAction;
	private boolean                    actionActive;
	private int[][]                 cellTable;
	/** 0 selects the first end sequence, anything else the second one. */
	private int                     cellGroup;
	private int                        cellKind;
	private int                     cellIndex;
	/** Number of items spawned by the first end sequence. */
	private int                        finalScore;
	private int                        idleTimer;
	private int                     messageCount2;
	/** Percentage bonuses; entry 4 enlarges the ranges. */
	private int[]                   bonusRates;

	/** Put an item into the first free slot. Positions are stored scaled by 1000. */
	private void spawnFallingItem(int x, int y, int vx, int vy, int ay, int tag, int mode){
		// Example: x = 120 gives (int)159.96 = 159, stored as 159000.
		int                        sx = (int)(x * 1.333f);
		int                        sy = (int)(y * 1.333f);
		int                        i;
		i = 0;
		// Fills the first free slot only. If every slot is active, the item is silently not
		// spawned.
		while(i < GameData.itemMax){
			if(isItemActive(i)){
				i++;
				continue;
			}
			// Clears the whole slot so the phase, alpha and other fields left from a previous item
			// start at 0.
			fillArray(items[i], 0, items[i].length);
			items[i][0] = 1;
			items[i][1] = sx * 1000;
			items[i][2] = sy * 1000;
			items[i][3] = vx * 1000;
			items[i][4] = vy * 1000;
			items[i][5] = 0;
			items[i][6] = ay * 1000;
			items[i][9] = tag;
			items[i][GameData.itemPhaseIndex] = 0;
			// Mode 1 starts fully transparent so the sequence can fade it in. Every other mode
			// starts at 100.
			items[i][GameData.itemAlphaIndex] = mode == 1 ? 0 : 100;
			// Items are kept sorted by descending Y only during the first end sequence.
			if(0 == cellGroup){
				sortItems();
			}
			break;
		}
	}

	/** Draw the bar strip at y = 273. */
	private void drawTopBar(DrawCanvas canvas){
		int                        sx = spriteWidth(0, 0);
		canvas.setColorRgb(7, 29, 35);
		canvas.fillRect(0, 273, 320, 47);
		drawSprite(0, 0, 48, 320, 33, canvas);
		canvas.setColorRgb(25, 69, 116);
		canvas.fillRect(1, 276, 47, 41);
		canvas.setColorRgb(23, 44, 66);
		// Fills from the sprite's right end plus 48 to the right edge at 320.
		canvas.fillRect(sx + 48, 276, 320 - (sx + 48), 41);
	}

	/** Draw the tutorial dialog box for the given message index, with the
	 *  message text and a blinking indicator. */
	private void drawTutorialWindow(DrawCanvas canvas, int id){
		int                        yBase;
		if(messageCount2 < 20){
			yBase = 95;
		}else{
			yBase = 45;
		}
		int                        windowType = TUTORIAL_WINDOW[id][1];
		int                        sc = TUTORIAL_WINDOW[id][2];
		if(id == 0){
			sc = 6;
			windowType = 3;
		}
		// With id 0 (type 3, sc 6): (48 + 10 - 6 + 10) * 1.333 = 82.
		drawWindowBox(canvas, 2, yBase + 3, 314, (int)((windowType * 16 + 10 - sc + 10) * 1.333f), 1, false, 0, 0, 0, 0);
		// For id 0: (3 + 1) * 16 - 6 - 2 = 56.
		int arrowY = (windowType + 1) * 16 - sc - 2;
		int prevSize = getFontSize();
		// The tutorial font size is fitted once and kept in GameData for later windows.
		if(!GameData.tutorialFontFitted){
			LandTutorialText.fitFontSize(canvas);
			GameData.tutorialFontFitted = true;
		}
		setFontSize(canvas, GameData.tutorialFontSize);
		drawTextAt(canvas, MessageText.getTutorialMessage(id), 7, yBase + 7, 17);
		// Restores the caller's font size so later text is not drawn at the tutorial size.
		setFontSize(canvas, prevSize);
		// The arrow shows on 3 frames out of every 8, and only while animTimer2 is 25.
		if((drawLayer & 0x7) < 3 && animTimer2 == 25){
			drawSprite(3, 7, 149, (int)((arrowY + yBase) * 1.333f), 4, canvas);
		}
	}

	/** Outline the range of the next level of the given row's entry. */
	private void drawTargetGauge(DrawCanvas canvas, int row, int col){
		int                        idx = GameData.levelTable[row][col][4];
		int                        cx = cellTable[selectedIndex2][18];
		int                        cy = cellTable[selectedIndex2][19];
		// The next level's entry is read, so col + 1 must be below levelCount[row]. Row 4 never
		// gets a gauge.
		if(row != 4 && idx > 0 && (col + 1) < GameData.levelCount[row]){
			// Squashes Y by 273/320; for example cy = 160 becomes 136.
			int lcy = cy * 273 / 320;
			// The base range plus bonusRates[4] percent, with integer division. A base of 100 at
			// 20 percent gives 120.
			int r = GameData.levelTable[row][col + 1][4] + GameData.levelTable[row][col + 1][4] * bonusRates[4] / 100;
			if(GameData.bonusMode != 0){
				r += GameData.levelTable[row][col + 1][4] * cellTable[selectedIndex2][30] / 100;
			}
			canvas.setColorRgb(0, 255, 0);
			cx = (int)(cx * 1.333f);
			cy = (int)(lcy * 1.333f);
			// The radius is capped at 230, then scaled by 1.333 and by 2432/4096. For r = 120: 120
			// * 1.333 = 159, and 159 * 2432 / 4096 = 94.
			r = (int)(clampTo230(r) * 1.333f) * 2432 / 4096;
			if(drawReady){
				// The height uses the same 273/320 squash as lcy, so the circle matches the
				// squashed vertical axis.
				canvas.drawArcOutline(cx - r, cy - r * 273 / 320, r * 2, r * 273 * 2 / 320, 0, 360);
			}
			// Restores white so later drawing is not green.
			canvas.setColorRgb(255, 255, 255);
		}
	}

	/** Draw the menu frame at the given y with the given height. */
	private void drawMenuFrame(DrawCanvas canvas, int y, int height, int bgY){
		int _inter_sub_message = spriteWidth(0, frameIndexTable[1][0]);
		int _inter_sub_text = spriteHeight(0, frameIndexTable[1][0]);
		int bx = spriteWidth(0, frameIndexTable[1][2]);
		int by = spriteHeight(0, frameIndexTable[1][2]);
		// The top and bottom edge width between the two corner pieces of a 316-wide frame.
		int w1 = 316 - _inter_sub_message - bx;
		int w2 = height - _inter_sub_text - by;
		for(int i = 0; i < 2; ++i){
			drawLayerImage(canvas, GameData.menuImage, 2, y, _inter_sub_message, _inter_sub_text, MAKE_MENU_BORD_POS_TBL[0][0], MAKE_MENU_BORD_POS_TBL[0][1], _inter_sub_message, _inter_sub_text, 2);
			drawLayerImage(canvas, GameData.menuImage, 2 + _inter_sub_message + w1, y, _inter_sub_message, _inter_sub_text, MAKE_MENU_BORD_POS_TBL[2][0], MAKE_MENU_BORD_POS_TBL[2][1], _inter_sub_message, _inter_sub_text, 2);
			drawLayerImage(canvas, GameData.menuImage, 2, y + height - by, _inter_sub_message, _inter_sub_text, MAKE_MENU_BORD_POS_TBL[1][0], MAKE_MENU_BORD_POS_TBL[1][1], _inter_sub_message, _inter_sub_text, 2);
			drawLayerImage(canvas, GameData.menuImage, 2 + _inter_sub_message + w1, y + height - by, _inter_sub_message, _inter_sub_text, MAKE_MENU_BORD_POS_TBL[3][0], MAKE_MENU_BORD_POS_TBL[3][1], _inter_sub_message, _inter_sub_text, 2);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 2 + _inter_sub_message, y, w1, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 2, y + _inter_sub_text, 1, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 314, y + _inter_sub_text, 1, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 2 + _inter_sub_message, y + height - 4, w1, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][1], 2 + _inter_sub_message, y + 1, w1, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][1], 3, y + _inter_sub_text, 1, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][2], 2 + _inter_sub_message, y + 2, w1, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][2], 4, y + _inter_sub_text, 1, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][3], 314 + 1, y + _inter_sub_text, 1, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][3], 2 + _inter_sub_message, y + height - 3, w1, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][4], 314 + 2, y + _inter_sub_text, 2, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][4], 2 + _inter_sub_message, y + height - 2, w1, 2);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + _inter_sub_message, y + _inter_sub_text, w1, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + _inter_sub_message, y + 3, w1, _inter_sub_text - 3);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + _inter_sub_message, y + _inter_sub_text + w2, w1, by - 4);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + 3, y + _inter_sub_text, _inter_sub_message - 3, w2);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + _inter_sub_message + w1, y + _inter_sub_text, _inter_sub_message - 4, w2);
		}
		drawChackFrame(canvas, 320, bgY, 9, 2, 1);
	}

	/** Draw the 20x20 icon {@code index} of the given kind at (x, y). */
	private void drawItemIcon(DrawCanvas canvas, int kind, int index, int x, int y){
		int total;
		// kind must be 0 to 3, mapping to icon rows 9 down to 6. Any other kind indexes row -1 and
		// throws.
		switch(kind){
			case 0:
				total = 9;
				break;
			case 1:
				total = 8;
				break;
			case 2:
				total = 7;
				break;
			case 3:
				total = 6;
				break;
			default:
				total = -1;
				break;
		}
		int[] iconTable = GameData.iconRects[total];
		if(flags2[5] == 1){
			// Icons sit side by side 20 units apart, so index n starts 20 * n units in.
			drawLayerImage(canvas, GameData.iconImage, x, y, 20, 20, iconTable[0] + index * 20, iconTable[1], 20, 20, 1);
		}else{
			drawSpriteAt(5, kind, x, y, index * 20, 0, 20, 20, 17, canvas);
		}
	}

	/** Draw a framed panel with an extra strip of height {@code stage} below it. */
	private void drawPanel(DrawCanvas canvas, int x, int y, int w, int h, int stage){
		// The inner sizes leave out the two 21-unit corners on each axis.
		int iw = w - 42;
		int ih = h - 42;
		drawSprite(0, frameIndexTable[4][0], x, y, 1, canvas);
		drawSprite(0, frameIndexTable[4][1], x + 21 + iw, y, 1, canvas);
		drawSprite(0, frameIndexTable[4][2], x, y + h - 21, 1, canvas);
		drawSprite(0, frameIndexTable[4][3], x + 21 + iw, y + h - 21, 1, canvas);
		// The bottom corners sit below the extra strip of height stage.
		drawSprite(0, frameIndexTable[4][4], x, y + h + stage, 1, canvas);
		drawSprite(0, frameIndexTable[4][5], x + 21 + iw, y + h + stage, 1, canvas);
		canvas.setColorRgb(0, 48, 79);
		canvas.fillRect(x + 21, y, iw, 1);
		canvas.setColorRgb(24, 106, 135);
		canvas.fillRect(x, y + 21, 1, ih);
		canvas.setColorRgb(6, 41, 55);
		canvas.fillRect(x + 21, y + h - 6, iw, 1);
		canvas.setColorRgb(19, 89, 119);
		canvas.fillRect(x + 21, y + 1, iw, 1);
		canvas.setColorRgb(74, 184, 205);
		canvas.fillRect(x + 1, y + 21, 1, ih);
		canvas.setColorRgb(68, 155, 182);
		canvas.fillRect(x + 21, y + 2, iw, 1);
		canvas.setColorRgb(58, 119, 147);
		canvas.fillRect(x + 2, y + 21, 1, ih);
		canvas.setColorRgb(34, 86, 114);
		canvas.fillRect(x + w - 5, y + 21, 1, ih);
		canvas.setColorRgb(9, 64, 95);
		canvas.fillRect(x + w - 4, y + 21, 1, ih);
		canvas.setColorRgb(0, 34, 55);
		canvas.fillRect(x + w - 3, y + 21, 1, ih);
		canvas.setColorRgb(1, 26, 42);
		canvas.fillRect(x + w - 2, y + 21, 2, ih);
		canvas.setColorRgb(21, 55, 57);
		canvas.fillRect(x + 21, y + h - 5, iw, 1);
		canvas.setColorRgb(39, 100, 102);
		canvas.fillRect(x + 21, y + h - 4, iw, 1);
		canvas.setColorRgb(1, 27, 43);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 2, iw, 2);
		canvas.setColorRgb(50, 97, 127);
		canvas.fillRect(x + 21, y + 21, iw, ih);
		canvas.fillRect(x + 21, y + 3, iw, 18);
		canvas.fillRect(x + 21, y + 21 + ih, iw, 15);
		canvas.fillRect(x + 3, y + 21, 18, ih);
		canvas.fillRect(x + 21 + iw, y + 21, 16, ih);
		canvas.setColorRgb(21, 125, 122);
		canvas.fillRect(x, y + 42 + ih, 1, stage);
		canvas.setColorRgb(35, 115, 117);
		canvas.fillRect(x + w - 5, y + 42 + ih, 1, stage);
		canvas.setColorRgb(10, 90, 96);
		canvas.fillRect(x + w - 4, y + 42 + ih, 1, stage);
		canvas.setColorRgb(71, 204, 180);
		canvas.fillRect(x + 1, y + 42 + ih, 1, stage);
		canvas.setColorRgb(58, 148, 143);
		canvas.fillRect(x + 2, y + 42 + ih, 1, stage);
		canvas.setColorRgb(0, 41, 56);
		canvas.fillRect(x + w - 3, y + 42 + ih, 1, stage);
		canvas.setColor(2040355);
		canvas.setColorRgb(1, 26, 42);
		canvas.fillRect(x + w - 2, y + 42 + ih, 2, stage);
		canvas.setColorRgb(51, 126, 128);
		canvas.fillRect(x + 3, y + 42 + ih, 18, stage);
		canvas.fillRect(x + 21 + iw, y + 42 + ih, 16, stage);
		canvas.fillRect(x + 21, y + 42 + ih - 3, iw, stage + 21 - 2);
		canvas.setColorRgb(29, 114, 115);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 5, iw, 1);
		canvas.setColorRgb(2, 65, 77);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 4, iw, 1);
		canvas.setColorRgb(1, 30, 49);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 3, iw, 1);
	}

	/** Apply the sound switch once. */
	private void setSoundEnabled(boolean flag){
		// Only the first call has an effect; active2 latches after it.
		if(!active2){
			if(flag){
				GameBridge.current.done = true;
				GameBridge.current.startTimer();
			}
			else{
				GameBridge.current.done = false;
				GameBridge.current.startTimer();
			}
			active2 = true;
		}
	}

	/**
	 * Fills only the first len entries, so len must not exceed a.length.
	 */
	private static void fillArray(int[] a, int val, int len){
		for(int i = 0; i < len; ++i){
			a[i] = val;
		}
	}

	/**
	 * Split a string into lines at line breaks and wherever a line gets
	 * too wide, appending each line to labelTexts.
	 */
	private boolean wrapMessage(String s){
		int                        start;
		int                        space;
		int                        strLen = s.length();
		messageWrapped = true;
		// Widths are measured at a fixed size of 12, so the 256 limit is independent of the
		// current font.
		paint.setTextSize(12.0f);
		int i = 0;
		start = 0;
		while(true){
			space = s.indexOf(new String("\n"), start);
			boolean newlineChar;
			if(space < 0){
				newlineChar = false;
				space = strLen;
			}else{
				newlineChar = true;
			}
			try{
				// Shortens the line one character at a time until its width plus 2 is under 256.
				// Clearing newlineChar makes the next line start at the cut character instead of
				// skipping it.
				while((int)paint.measureText(s.substring(start, space)) + 2 >= 256){
					space--;
					newlineChar = false;
				}
			}catch(Throwable e){
				throw new RuntimeException(e);
			}
			// With 16 lines queued, the texts shift down by one so the oldest line is dropped
			// before the new one is stored.
			if(16 <= messageCount){
				for(int j = 1; j < messageCount; ++j){
					labelTexts[j - 1] = labelTexts[j];
				}
				--messageCount;
			}
			labelValues[messageCount] = i;
			labelTexts[messageCount] = s.substring(start, space);
			++messageCount;
			if(!newlineChar){
				start = space;
			}else{
				start = space + 1;
			}
			// Stops once the whole string is consumed. A trailing "\n" adds no empty line, while
			// an empty string adds exactly one empty line.
			if(strLen <= start){
				idleTimer = 5;
				return true;
			}
			i++;
		}
	}

	/** Move the effects; free kind 1 effects that left the screen. */
	private void updateSprites(){
		for(int i = 0; i < GameData.effectMax; i++){
			if(effectSlots[i][0] != 0){
				// Velocity is updated before position. With velocity 2 and acceleration 1, the
				// velocity becomes 3 and the position moves by 3.
				effectSlots[i][3] += effectSlots[i][5];
				effectSlots[i][4] += effectSlots[i][6];
				effectSlots[i][1] += effectSlots[i][3];
				effectSlots[i][2] += effectSlots[i][4];
				// Only kind 1 effects are freed when off screen; other kinds stay until the board
				// is reset.
				if(effectSlots[i][0] != 1){
					continue;
				}
				if((effectSlots[i][1] < -10) || (effectSlots[i][1] > 320) || (effectSlots[i][2] < -10) || (effectSlots[i][2] > 310)){
					fillArray(effectSlots[i], 0, effectSlots[i].length);
				}
			}
		}
	}

	private void resetBoard(){
		clearItems();
		for(int i = 0; i < GameData.effectMax; i++){
			fillArray(effectSlots[i], 0, effectSlots[i].length);
		}
		killCount = 0;
		bonusStep = 0;
		frameTimer = 0;
		animFrame = 0;
		finalScore = 0;
		bonusActive = false;
		// GameBridge is disabled only if an action was pending and active.
		if(0 != pendingAction){
			pendingAction = 0;
			if(actionActive){
				GameBridge.setEnabled(false);
				actionActive = false;
			}
		}
	}

	private void clearItems(){
		for(int i = 0; i < GameData.itemMax; i++){
			fillArray(items[i], 0, items[i].length);
		}
	}

	/** Sort the active items by descending Y. */
	private void sortItems(){
		int i, j;
		int[] iTmp = new int[GameData.itemFieldCount];
		// Exchange sort over the active slots only. Inactive slots keep their positions, and
		// active rows are swapped whole through iTmp.
		for(i = 0; i < GameData.itemMax - 1; i++){
			if(isItemActive(i)){
				for(j = i + 1; j < GameData.itemMax; j++){
					if(isItemActive(j)){
						if(items[i][2] < items[j][2]){
							fillArray(iTmp, 0, iTmp.length);
							copyArray(iTmp, items[i], iTmp.length);
							copyArray(items[i], items[j], items[i].length);
							copyArray(items[j], iTmp, items[j].length);
						}
					}
				}
			}
		}
	}

	/** Move the items and run one step of the current end sequence. */
	private void updateItems(){
		boolean doTick;
		for(int i = 0; i < GameData.itemMax; i++){
			if(items[i][0] == 1){
				items[i][3] += items[i][5];
				items[i][4] += items[i][6];
				items[i][1] += items[i][3];
				items[i][2] += items[i][4];
				// Only passing the right edge (320 units, stored as 320000) frees an item. Items
				// that leave by any other edge stay active.
				doTick = items[i][1] >= 320000;
				if(doTick){
					fillArray(items[i], 0, items[i].length);
				}
			}
		}
		if(cellGroup == 0){
			if(killCount == 0){
				if(advanceCounter(6)){
					killCount++;
				}
			}
			else if(killCount == 1){
				if(frameTimer % 6 == 0){
					if(finalScore < GameData.itemMax){
						// Spawns 4 or 6 entries per burst. finalScore counts every entry,
						// particles included, and that count caps the bursts at itemMax.
						int k, num = ((int)(Math.random() * 2) + 2) * 2;
						int bx;
						int by;
						int type;
						int vel;
						for(k = 0; k < num; k++){
							finalScore++;
							type = (int)(Math.random() * 6);
							// Entries start left of the screen, offset by stageParams plus 0 to 12
							// in steps of 3.
							bx = -(GameData.stageParams[cellGroup][9] + (int)(Math.random() * 5) * 3);
							by = type * 41 + (int)(Math.random() * 7) * 5 + 20;
							// The speed is 7 to 12 units per frame.
							vel = (int)(Math.random() * 6) + 7;
							switch(type){
								case 0:
									spawnFallingItem(bx, by, vel, 0, 0, 2, 0);
									break;
								case 1:
									spawnParticle(bx, by, (int)(Math.random() * 21) - 10);
									break;
								case 2:
									spawnParticle(bx, by, (int)(Math.random() * 21) - 10);
									break;
								case 3:
									spawnFallingItem(bx, by, vel, 0, 0, 2, 0);
									break;
								case 4:
									spawnParticle(bx, (int)(Math.random() * 80) + 20, (int)(Math.random() * 30) + 20);
									break;
								case 5:
									spawnParticle(bx, 190 - (int)(Math.random() * 80), -((int)(Math.random() * 30) + 20));
									break;
							}
						}
					}
				}
				if(frameTimer % 12 == 0){
					keyToBit(24);
				}
				if(frameTimer >= 30){
					if(frameTimer % 2 == 0){
						int i, spawnNum = (int)(Math.random() * 3) + 2;
						int quadrant = (int)(Math.random() * 4);
						for(i = 0; i < spawnNum; i++){
							// Scatters into consecutive quadrants, wrapping round. A start of 3
							// with 3 spawns gives quadrants 3, 0 and 1.
							scatterInQuadrant(1, (quadrant + i) % 4);
						}
					}
				}
				frameTimer++;

				// The burst stage ends only when no item is active. frameTimer is reset for the
				// next stage.
				boolean noItem = true;
				for(int i = 0; i < GameData.itemMax; i++){
					if(isItemActive(i)){
						noItem = false;
						break;
					}
				}
				if(noItem){
					frameTimer = 0;
					killCount++;
				}

				sortItems();
				return;
			}
			else if(killCount == 2){
				brewInput.startFade(2);
				killCount++;
			}
			else if(killCount == 3){
				if(brewInput.isFinished()){
					brewInput.startFade(1);
					killCount++;
				}
			}
			else if(killCount == 4){
				// Reset the board before switching state, and restore the flags afterwards.
				resetBoard();
				changeState(nextStage);
				restoreFlags();
			}
		}
		else{
			if(0 == bonusStep){
				animFrame = frameTimer / 2 % 6;
				if(advanceCounter(6)){
					animFrame = 5;
					bonusStep++;
				}
			}
			else if(1 == bonusStep){
				bonusActive = true;
				// Spawned with mode 1 at alpha 0. Step 2 adds 10 per frame, so it is fully opaque
				// after 10 frames.
				spawnFallingItem(170, 70, -5, 12, -2, 1, 1);
				bonusStep++;
			}
			else if(2 == bonusStep){
				if(advanceCounter(10)){
					bonusStep++;
				}
				for(int i = 0; i < GameData.itemMax; i++){
					if(items[i][0] == 1){
						items[i][GameData.itemAlphaIndex] += 10;
						if(items[i][GameData.itemAlphaIndex] >= 100){
							items[i][GameData.itemAlphaIndex] = 100;
						}
					}
				}
			}
			else if(3 == bonusStep){
				bonusActive = false;
				clearItems();
				spawnFallingItem(120, 82, 0, 0, 0, 0, 0);
				keyToBit(12);
				bonusStep++;
			}
			else if(4 == bonusStep){
				// Bob the first item up and down.
				items[0][GameData.itemPhaseIndex]++;
				// Each frame the sine offset is added to the current Y, not to a fixed base, so
				// the motion is the running sum of the offsets. Y is cut to whole units first,
				// which drops any fraction below 1000. Slot 0 is the item spawned in step 3,
				// because clearItems() ran just before it.
				items[0][2] = (items[0][2] / 1000 + sin(items[0][GameData.itemPhaseIndex] * 256) * 2 / 4096) * 1000;
				int i, spawnNum = (int)(Math.random() * 2) + 8;

				for(i = 0; i < spawnNum; i++){
					scatterInQuadrant(2, (int)(Math.random() * 4));
				}

				if(advanceCounter(40)){
					bonusStep++;
				}
				return;
			}
			else if(5 == bonusStep){
				clearItems();
				bonusActive = true;
				// Mode 0 starts at alpha 100. Step 6 takes 10 per frame, so it reaches 0 after 10
				// frames.
				spawnFallingItem(120, 82, -7, 12, -3, 1, 0);
				bonusStep++;
			}
			else if(6 == bonusStep){
				if(advanceCounter(10)){
					bonusStep++;
				}
				for(int i = 0; i < GameData.itemMax; i++){
					if(items[i][0] == 1){
						items[i][GameData.itemAlphaIndex] -= 10;
						if(items[i][GameData.itemAlphaIndex] <= 0){
							items[i][GameData.itemAlphaIndex] = 0;
						}
					}
				}
			}
			else if(7 == bonusStep){
				brewInput.startFade(2);
				bonusStep++;
			}
			else if(8 == bonusStep){
				if(brewInput.isFinished()){
					brewInput.startFade(1);
					bonusStep++;
				}
			}
			else if(9 == bonusStep){
				resetBoard();
				changeState(nextStage);
				restoreFlags();
			}
		}
	}

	/** Move the effects; free kind 1 effects that left the screen. */
	private void updateSpriteMotion(){
		for(int i = 0; i < GameData.effectMax; i++){
			if(effectSlots[i][0] != 0){
				// Same velocity-then-position step as updateSprites().
				effectSlots[i][3] += effectSlots[i][5];
				effectSlots[i][4] += effectSlots[i][6];
				effectSlots[i][1] += effectSlots[i][3];
				effectSlots[i][2] += effectSlots[i][4];
				if(effectSlots[i][0] != 1){
					continue;
				}
				if((effectSlots[i][1] < -10) || (effectSlots[i][1] > 320) || (effectSlots[i][2] < -10) || (effectSlots[i][2] > 310)){
					fillArray(effectSlots[i], 0, effectSlots[i].length);
				}
			}
		}
	}

	/** Draw the range circle around the marker. */
	private void drawPlayerMarker(){
		if(selectedIndex < 0){
			return;
		}
		int mx = cursorX * 6;
		int my = cursorY * 6;
		// The same capped range formula as the gauge, always taken from level 0 of the cellIndex
		// row.
		int count = clampTo230(GameData.levelTable[cellIndex][0][4] + GameData.levelTable[cellIndex][0][4] * bonusRates[4] / 100) * 2432 / 4096;
		// Y is squashed by 273/320 like the gauge: cursorY 40 draws at 240 * 273 / 320 = 204.
		drawRangeCircle(128, mx, my * 273 / 320, count);
	}

	/** Scroll the clouds left, respawning each one at the right once it has left the screen. */
	private void updateCloudLayer(){
		if (!cloudsVisible || flags2[5] == 0) {
			return;
		}
		for(int i = 0; i < 3; i++){
			// X is kept times 10, so a speed of 8 to 17 moves 0.8 to 1.7 units per frame.
			clouds[i][0] -= clouds[i][2];
			if(clouds[i][0] < -(spriteRectTable[i][2] * 10)){
				clouds[i][0] = ((int)(Math.random() * 10) + 320) * 10;
				// Cloud i stays in its own band. For i = 1 the base 50 to 70 becomes 66 to 93
				// after scaling.
				clouds[i][1] = (int)(((int)(Math.random() * 3) * 10 + i * 40 + 10) * 1.333f);
				clouds[i][2] = ((int)(Math.random() * 10) + 8);
			}
		}
	}

	/** Recompute the per-row wave offsets; the amplitude shrinks towards the last row. */
	private boolean updateWaveOffsets(){
		for(int i = 0; i < barCount; i++){
			int tmp = counters[4] + i;
			// Integer division gives the last four rows an amplitude of 0. With barCount 20, row 0
			// gets 4 and row 16 gets 0.
			int mul = (barCount - i) / 5;
			// The phase advances 256 per row, so neighbouring rows sit at different points of the
			// wave.
			barOffsets[i] = cos(tmp * 256) * mul / 4096;
		}
		return true;
	}

	private boolean isFinished3(){
		return cellLevel == cellKind;
	}
}
