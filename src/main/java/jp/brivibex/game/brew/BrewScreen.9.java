package jp.brivibex.game.brew;

import android.graphics.Color;
import android.graphics.Rect;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.brew.model.BrewMath;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.text.MonsterRef;
import jp.brivibex.game.cd.text.TextTable;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.Params;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class BrewScreen extends BrewStage {
	private static MonsterRef	monsterInfo		= null;
	public int					stage;
	public int					areaId;
	public int					totalScore;
	public int					waveIndex;
	private int					animTimer;
	private int					mapHeight;
	private int					killCount;
	private int					bonusRate;
	private int					remainCount;
	private boolean				cooldownFlag;
	private int					windowX;
	private int					windowY;
	private int					windowWidth;
	private int					windowHeight;
	private int					windowTimer;
	private boolean				windowReady;
	private int					selectedUnit;
	private int					bonusScore;
	private int					infoMode;
	private int					mapWidth;
	private int[][]				effectSlots;
	private int					messageCount;
	private int					messageScroll;
	private int					infoEnemyId;
	private int[]				counters		= new int[25];
	private Sprite[][]			animFrames		= new Sprite[8][];
	private int[]				animFrameCounts	= new int[8];
	private int[]				enemyFlags;
	private String[]			messageLines;
	public boolean				fullRedraw;
	private int[][]				entities;
	private int[][]				pathPoints;
	private int[][]				pathLengths;
	private int[]				buffRates;
	private int[]				candidateBuffer;
	private int[][]				aimRing;
	private int[]				panelRect;
	private int					frameCount;
	private boolean				logRedraw;

	// mode 0 draws the short result panel, any other mode the score breakdown
	private void drawResultPanel(DrawCanvas canvas, int mode, int phase, int frame) {
		// The source rectangle of the high score image is rewritten on every call.
		int[] panelRect = this.panelRect;
		panelRect[0] = 0;
		panelRect[1] = 272;
		panelRect[2] = 133;
		panelRect[3] = 59;
		int iconShift;
		int panelWidth;
		int panelY;
		if (mode == 0) {
			iconShift = 24;
			panelWidth = 180;
			panelY = 80;
		} else {
			iconShift = 0;
			panelWidth = 280;
			panelY = 86;
		}
		int panelX = 160 - panelWidth / 2;
		int lineCount;
		int panelHeight;
		if (mode == 0) {
			lineCount = 0;
			panelHeight = 60;
		} else {
			lineCount = 5;
			// A kill count of 20 adds the extra bonus row; 5 lines give height 79, 6 give 96.
			if (killCount == 20) {
				lineCount = 5 + 1;
			}
			panelHeight = lineCount * 17 - 6;
		}
		if (mode != 0) {
			int valueX = panelX + panelWidth - 7 - 20;
			int lineY = panelY + 10;
			int countX = valueX - 50 - 20;
			drawPanel(canvas, panelX, panelY + 2, panelWidth, panelHeight, 4);
			for (int row = 0; row < lineCount - 1; row++) {
				drawSprite(0, 45, valueX, lineY + row * 15, 2, canvas);
			}
			canvas.setColorRgb(255, 255, 255);
			String scoreLabels = new StringBuilder(String.valueOf(MessageText.getMessage(32))).append("\n").toString();
			int line;
			// Area 12 counts waves from waveIndex, all others from waveIndex + 1.
			if (areaId == 12) {
				drawNumber(canvas, valueX - 24, lineY - 1, (waveIndex + 0) * scoreRates[0]);
				drawSprite(3, 25, countX, lineY, 2, canvas);
				drawNumber(canvas, countX - 18, lineY - 1, waveIndex + 0);
				line = 0 + 1;
			} else {
				drawNumber(canvas, valueX - 24, lineY - 1, (waveIndex + 1) * scoreRates[0]);
				drawSprite(3, 25, countX, lineY, 2, canvas);
				drawNumber(canvas, countX - 18, lineY - 1, waveIndex + 1);
				line = 0 + 1;
			}
			String killLabels = new StringBuilder(String.valueOf(scoreLabels)).append(MessageText.getMessage(33)).append("\n").toString();
			drawNumber(canvas, valueX - 24, lineY + 15 - 1, killCount * scoreRates[1]);
			drawSprite(3, 25, countX, lineY + 15, 2, canvas);
			drawNumber(canvas, countX - 18, lineY + 15 - 1, killCount);
			line++;
			if (killCount == 20) {
				killLabels = new StringBuilder(String.valueOf(killLabels)).append(MessageText.getMessage(54)).append("\n").toString();
				drawNumber(canvas, valueX - 24, lineY + 30 - 1, scoreRates[3]);
				line++;
			}
			String remainLabels = new StringBuilder(String.valueOf(killLabels)).append(MessageText.getMessage(34)).append("\n").toString();
			drawNumber(canvas, valueX - 24, line * 15 + lineY - 1, remainCount * scoreRates[2]);
			drawSprite(3, 25, countX, lineY + line * 15, 2, canvas);
			drawNumber(canvas, countX - 18, line * 15 + lineY - 1, remainCount);
			String allLabels = new StringBuilder(String.valueOf(remainLabels)).append(MessageText.getMessage(35)).append("\n").toString();
			drawNumber(canvas, valueX - 24, (line + 1) * 15 + lineY - 1, bonusScore);
			int fontSize = getFontSize();
			setFontSize(canvas, 15);
			panelY += 10;
			drawTextAt(canvas, allLabels, panelX + 5, panelY, 17);
			String totalLabel = MessageText.getMessage(36);
			panelX += 5;
			drawTextAt(canvas, totalLabel, panelX, lineCount * 15 + lineY - 3 + 0, 17);
			setFontSize(canvas, fontSize);
			drawNumber(canvas, valueX - 24, lineCount * 15 + lineY - 3 + 0, totalScore);
			drawSprite(0, 45, valueX, lineCount * 15 + lineY - 1 + 0, 2, canvas);
			if (phase >= 2) {
				// Holds the last animation row once the animation has ended.
				if (frame >= HighScoreAnimationData.length - 1) {
					frame = HighScoreAnimationData.length - 1;
				}
				// Percent to 16.16 fixed point, later cut to a 4096 scale: 100 becomes 65536 and
				// then 4096.
				int scaleX = (int) (HighScoreAnimationData[frame][0] / 100.0F * 65536.0F);
				int scaleY = (int) (HighScoreAnimationData[frame][1] / 100.0F * 65536.0F);
				// Degrees to 1024 units per turn, later to 4096: 90 becomes 256 and then 1024.
				int angle = (int) (HighScoreAnimationData[frame][2] / 360.0F * 1024.0F);
				Sprite badge = getSprite(7, 7);
				int imageWidth = getImageWidth(badge.imageId);
				int imageHeight = getImageHeight(badge.imageId);
				int badgeY = lineCount * 15 + lineY + 19;
				drawImage(canvas, getSprite(6, GameData.highScoreImage), 162, badgeY, panelRect[0], panelRect[1], panelRect[2], panelRect[3], 68);
				Params rotation = new Params();
				rotation.rotation = angle * 4096 / 1024;
				Params scale = new Params();
				scale.scaleX = scaleX * 4096 / 65536;
				scale.scaleY = scaleY * 4096 / 65536;
				drawTransformedSprite(canvas, badge, 162 - imageWidth / 2, badgeY - imageHeight / 2, badge.size.width, badge.size.height, 0, 0,
										badge.size.width, badge.size.height, 0, rotation, scale);
			}
			if (animTimer > 32) {
				// The cursor moves down 18 to clear the extra bonus row.
				if (killCount == 20) {
					// (animTimer - 32) % 28 / 2 cycles through 14 frames, each shown for two
					// ticks.
					drawSprite(3, (animTimer - 32) % 28 / 2 + 40, 272, 182, 1, canvas);
					return;
				}
				drawSprite(3, (animTimer - 32) % 28 / 2 + 40, 272, 164, 1, canvas);
			}
			return;
		}
		drawPanel(canvas, panelX, panelY, panelWidth, panelHeight, 15);
		// Bonus is a percent of the remaining count: 300 at rate 50 gives 150.
		int bonus = remainCount * bonusRate / 100;
		drawSprite(7, 5, 160, panelY + 11, 68, canvas);
		// counters[3] steps through a strip of 16-pixel frames, 10 frames here and 8 below.
		drawSpriteAt(0, 44, 133 - iconShift, panelY + 20 - 2, counters[3] % 10 * 16, 0, 15, 15, 1, canvas);
		drawSpriteAt(0, 43, 133 - iconShift, panelY + 39 - 2, counters[3] % 8 * 16, 0, 15, 15, 1, canvas);
		drawSprite(3, 22, 150 - iconShift, panelY + 24 - 2, 1, canvas);
		drawSprite(3, 22, 150 - iconShift, panelY + 44 - 2, 1, canvas);
		drawSprite(7, 6, 168 - iconShift + 13, panelY + 21 - 2 + 7, 68, canvas);
		drawSprite(7, 6, 168 - iconShift + 13, panelY + 40 - 2 + 7, 68, canvas);
		drawSprite(7, 0, 160, panelY + 60 + 4, 68, canvas);
		drawSpriteAt(0, 44, 133 - iconShift, panelY + 60 + 11, counters[3] % 10 * 16, 0, 15, 15, 1, canvas);
		drawPaddedNumber(canvas, 203 - iconShift, panelY + 21 - 2, remainCount, 5);
		drawPaddedNumber(canvas, 203 - iconShift, panelY + 40 - 2, killCount, 2);
		drawPaddedNumber(canvas, 203 - iconShift, panelY + 60 + 12, bonus, 5);
		if (animTimer > 32) {
			drawSprite(3, (animTimer - 32) % 28 / 2 + 40, 224, 150, 1, canvas);
		}
	}

	private void drawCharIcon(DrawCanvas canvas, int charIndex, int direction, int x, int y) {
		if (GameData.gameMode != 0 && charIndex >= GameData.subCharStart) {
			drawSpriteAt(2, GameData.charImages[charIndex], x - 8, y - 20, (direction - 1) * 16, 0, 16, 27, 1, canvas);
		} else {
			int row;
			// Direction 9 takes the first image row, every other value the second.
			if (direction == 9) {
				row = 0;
			} else {
				row = 1;
			}
			if (GameData.gameMode != 0 && charIndex == 6) {
				drawLayerImage(canvas, GameData.specialCharImage, x - 21, y - 38, 43, 53, 215, row * 53, 43, 53, cooldownFlag ? 1 : 0);
				// The flag is consumed by one draw and must be set again for the next frame.
				cooldownFlag = false;
			} else {
				drawSpriteAt(2, GameData.charImages[charIndex], x - 21, y - 38, 215, row * 53, 43, 53, 1, canvas);
			}
		}
	}

	private static void drawBlendedRect(DrawCanvas canvas, int color, int x, int y, int width, int height) {
		// The transfer mode is set back to 0 so later drawing is not blended.
		canvas.setXfermode(2);
		fillTranslucentRect(canvas, x, y, width, height, color);
		canvas.setXfermode(0);
	}

	private void drawUnitGauge(int[] unit) {
		if (unit[1] == 1) {
			int unitKind = unit[2];
			int unitLevel = unit[3];
			int[] params = GameData.unitParams[unitKind][unitLevel];
			int unitY = unit[19];
			// Outside mode 0 the unit's own percent bonus is added; the buff is a percent of the
			// base. Base 100, unit[30] 20, buffRates[4] 10 gives 120 + 10 = 130.
			int range = params[4] + (GameData.gameMode != 0 ? params[4] * unit[30] / 100 : 0);
			int buffedRange = params[4] * buffRates[4] / 100 + range;
			// Same 273/320 vertical squash as the range ring.
			int gaugeY = unitY * 273 / 320;
			drawGauge(unit[0], unit[18], gaugeY, scaleRange(buffedRange) * 2432 / 4096);
		}
	}

	private boolean loadSpriteSet(int slot, int setId) {
		if (animFrames[slot] != null) {
			for (int index = 0; index < animFrameCounts[slot]; index++) {
				// Old frames are reset before the slot is dropped; a count of 0 or less leaves the
				// slot null and still returns true.
				animFrames[slot][index].reset();
			}
			animFrames[slot] = null;
		}
		// Set 11 loads items before its frames are read.
		if (setId == 11) {
			loadItems();
		}
		animFrameCounts[slot] = getGzipLength(setId);
		if (animFrameCounts[slot] > 0) {
			animFrames[slot] = new Sprite[animFrameCounts[slot]];
			if (animFrames[slot] == null) {
				return false;
			}
			for (int index = 0; index < animFrameCounts[slot]; index++) {
				animFrames[slot][index] = new Sprite(GameHelper.LOWORD(getGzipValue(setId, index)));
			}
		}
		return true;
	}

	// 0 down, 1 right, 2 up, 3 left, -1 when both axes are equal
	private static int getDirection(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int absX = BrewMath.abs(dx);
		int absY = BrewMath.abs(dy);
		// Diagonals and a zero offset both give -1.
		return absX < absY ? dy > 0 ? 0 : 2 : absX > absY ? dx > 0 ? 1 : 3 : -1;
	}

	// picks one target in reach at random, or -1 when there is none
	private int findRandomTarget(int selfIndex, int x, int y, int range, int unitKind, int unitLevel) {
		int reach = (range + 8) * 2432 / 4096;
		int reachSq = reach * reach;
		int[] params = GameData.unitParams[unitKind][unitLevel];
		int targetMask = params[13];
		int found = 0;
		for (int index = 0; index < 192; index++) {
			if (selfIndex != index) {
				int[] other = entities[index];
				if (other[34] <= 0 && other[35] <= 0) {
					if (other[1] == 2) {
						int enemyId = other[2];
						if ((GameData.enemyParams[enemyId][10] & targetMask) != 0) {
							int otherX = other[18];
							int otherY = other[19];
							if (otherX >= 0 && otherY >= 0 && otherX < mapWidth && otherY < mapHeight) {
								int dx = otherX - x;
								int dy = otherY - y;
								int distSq = dx * dx + dy * dy;
								if (sectorWeight(selfIndex, dx, dy) >= distSq && distSq <= reachSq && (params[5] & 1) == 0) {
									// candidateBuffer needs room for up to 191 entries, one per
									// other entity.
									candidateBuffer[found] = index;
									found++;
								}
							}
						}
					} else if (other[1] == 1) {
						// Units keep their position in slots 13 and 14, enemies in 18 and 19.
						int otherX = other[13];
						int otherY = other[14];
						if ((other[27] == 0 || (GameData.unitParams[other[2]][0][5] & 4) == 0) && otherX >= 0 && otherY >= 0 && otherX < mapWidth
								&& otherY < mapHeight) {
							int dx = otherX - x;
							int dy = otherY - y;
							int distSq = dx * dx + dy * dy;
							if (sectorWeight(selfIndex, dx, dy) >= distSq && distSq <= reachSq) {
								candidateBuffer[found] = index;
								found++;
							}
						}
					}
				}
			}
		}
		// Math.random() is below 1, so the index stays in 0 to found - 1.
		return found == 0 ? -1 : candidateBuffer[(int) (Math.random() * found)];
	}

	private void setSpriteAlpha(int index, int alpha) {
		// Out of range or unloaded frames are ignored without error.
		if (animFrames != null && 1 < animFrames.length && animFrames[1] != null && index < animFrames[1].length && animFrames[1][index] != null) {
			animFrames[1][index].alpha = alpha;
		}
	}

	// puts the effect into the first free slot
	private void startEffect(int id, int x, int y) {
		int slot = 0;
		while (slot < GameData.effectSlotCount) {
			// An id of 0 marks a slot free, so effect ids must be nonzero; when all slots are
			// taken the effect is dropped.
			if (effectSlots[slot][0] != 0) {
				slot++;
				continue;
			}
			effectSlots[slot][0] = id;
			effectSlots[slot][1] = x;
			effectSlots[slot][2] = y;
			effectSlots[slot][3] = 0;
			effectSlots[slot][4] = 0;
			effectSlots[slot][5] = 0;
			effectSlots[slot][6] = 0;
			effectSlots[slot][7] = 0;
			break;
		}
	}

	private void drawMessageLog(DrawCanvas canvas) {
		canvas.setColorRgb(255, 255, 255);
		drawPaddedNumber(canvas, 18, 280, frameCount, 5);
		drawPaddedNumber(canvas, 18, 300, killCount, 5);
		int lines = this.messageCount;
		// At most two lines fit in the 43-pixel strip clipped below.
		if (2 < lines) {
			lines = 2;
		}
		Rect oldClip = canvas.getClipBounds();
		canvas.clipRect(0, 274, 320, 43);
		boolean textCache;
		// During a full or log redraw the text cache is off, and its previous state is put back
		// afterwards.
		if (ENABLE_DRAW_TEXT_CASH && (fullRedraw || logRedraw)) {
			textCache = canvas.isTextCacheEnabled();
			canvas.setTextCacheEnabled(false);
		} else {
			textCache = false;
		}
		int fontSize = getFontSize();
		setFontSize(canvas, 14);
		for (int line = 0; line < lines; line++) {
			// Five scroll steps move the text one 16-pixel line.
			drawText(canvas, messageLines[line], 66, line * 16 + 276 - messageScroll * 16 / 5);
		}
		setFontSize(canvas, fontSize);
		if (ENABLE_DRAW_TEXT_CASH && (fullRedraw || logRedraw)) {
			canvas.setTextCacheEnabled(textCache);
		}
		canvas.clipRect(oldClip.left, oldClip.top, oldClip.width(), oldClip.height());
	}

	// outlines the 32 sector reach ring of a unit
	private void drawRangeRing(DrawCanvas canvas, int index, int x, int y) {
		int unitKind;
		if (index < 128) {
			unitKind = entities[index][2];
		} else {
			unitKind = selectedUnit;
		}
		int attributes = GameData.unitParams[unitKind][0][5];
		if (GameData.gameMode == 0 ? (attributes & 1) != 0 : (attributes & 4) == 0 && unitKind < GameData.normalUnitCount) {
			canvas.setColor(16776960);
			// Starts at sector 31 (31*128 = 3968) so the first line closes the ring back to sector
			// 0.
			int prevX = ((int) (cos(3968) * aimRing[index][31] * 1.333F) >> 12) + x;
			// 273/320 squashes the vertical axis, the same ratio the gauge uses.
			int prevY = ((int) (sin(3968) * aimRing[index][31] * 1.333F * 273.0F / 320.0F) >> 12) + y;
			int sector = 0;
			while (sector < 32) {
				// Angles run 4096 units per turn, 128 per sector; the shift by 12 divides by 4096.
				int nextX = ((int) (cos(sector * 4096 / 32) * aimRing[index][sector] * 1.333F) >> 12) + x;
				int nextY = ((int) (sin(sector * 4096 / 32) * aimRing[index][sector] * 1.333F * 273.0F / 320.0F) >> 12) + y;
				canvas.drawLine(prevX, prevY, nextX, nextY);
				prevX = nextX;
				sector++;
				prevY = nextY;
			}
		}
	}

	private static void fillTranslucentRect(DrawCanvas canvas, int x, int y, int width, int height, int color) {
		canvas.setColorArgb(Color.red(color), Color.green(color), Color.blue(color), 128);
		canvas.fillRect(x, y, width, height);
	}

	private int getSpriteWidth(int group, int index) {
		Sprite sprite = getSprite(group, index);
		// Sprites that are not image type report 0.
		return 1 == sprite.type ? getImageWidth(sprite.imageId) : 0;
	}

	// squared reach of the unit in the direction of (dx, dy), split into 32 sectors
	private int sectorWeight(int index, int dx, int dy) {
		int unitKind = entities[index][2];
		int attributes = GameData.unitParams[unitKind][0][5];
		if (GameData.gameMode == 0) {
			if ((attributes & 1) == 0) {
				// Units without a reach ring get Integer.MAX_VALUE so every distance check against
				// this value passes.
				return Integer.MAX_VALUE;
			}
		} else if ((attributes & 4) != 0 || unitKind >= GameData.normalUnitCount) {
			return Integer.MAX_VALUE;
		}
		int sectorBase;
		int minor;
		int other;
		if (dx < 0) {
			if (dy < 0) {
				sectorBase = 16;
				minor = -dx;
				other = -dy;
			} else {
				other = -dx;
				minor = dy;
				sectorBase = 8;
			}
		} else if (dy < 0) {
			sectorBase = 24;
			minor = -dy;
			other = dx;
		} else {
			sectorBase = 0;
			other = dy;
			minor = dx;
		}
		int major;
		int mirrored;
		// Swaps so major is the larger axis; mirrored marks the half of the quadrant nearer the
		// second axis.
		if (minor < other) {
			major = other;
			mirrored = 1;
		} else {
			major = minor;
			minor = other;
			mirrored = 0;
		}
		int step;
		// The three ratios 25/254, 74/245 and 121/226 are about tan 5.6°, 16.9° and 28.1°, the
		// borders halfway between sector centres 11.25° apart, so step 0 to 3 rounds the angle to
		// the nearest sector.
		if (-major * 25 + minor * 254 < 0) {
			step = 0;
		} else if (-major * 74 + minor * 245 < 0) {
			step = 1;
		} else if (minor * 226 + -major * 121 < 0) {
			step = 2;
		} else {
			step = 3;
		}
		// Each quadrant spans 8 of the 32 sectors, and a mirrored step counts back from 8, so base
		// 24 plus 8 gives 32, which the modulo wraps to sector 0.
		int sector = (sectorBase + (mirrored != 0 ? 8 - step : step)) % 32;
		int ringRadius = aimRing[index][sector];
		return aimRing[index][sector] * ringRadius;
	}

	// picks the enemy furthest along its path that stays in reach, or -1
	private int findBestTarget(int selfIndex, int x, int y, int range, int unitKind, int unitLevel) {
		int extraBottom = 0;
		// 2432/4096 scales range to pixels: range 100 gives 108*2432/4096 = 64, so reachSq is
		// 4096.
		int reach = (range + 8) * 2432 / 4096;
		int reachSq = reach * reach;
		int best = -1;
		int[] params = GameData.unitParams[unitKind][unitLevel];
		int targetMask = params[13];
		if (GameData.gameMode == 2 && stage >= 2) {
			extraBottom = 20;
		}
		int bestPath = -1;
		int bestProgress = 0;
		// Only entities 128 to 191 are scanned here, so only those slots are treated as enemies.
		for (int index = 128; index < 192; index++) {
			int[] enemy = entities[index];
			if (enemy[1] == 2) {
				int enemyId = enemy[2];
				int[] enemyParams = GameData.enemyParams[enemyId];
				int blocked = 0;
				if (params[1] != 0 || params[2] != 0) {
					if ((enemyFlags[enemyId] & 4) != 0 && params[1] > 0 || params[1] <= 0) {
						blocked = 1;
					}
					// An enemy is skipped only when both the params[1] test and the params[2] test
					// block it; one alone is not enough.
					if ((((enemyFlags[enemyId] & 2) != 0 && params[2] > 0 || params[2] <= 0 ? blocked | 2 : blocked) & 3) == 3) {
						continue;
					}
				}
				if ((enemyParams[10] & targetMask) != 0) {
					int enemyX = enemy[18];
					int enemyY = enemy[19];
					if (enemyX >= 0 && enemyY >= 0 && enemyX < mapWidth && enemyY < mapHeight) {
						int dx = enemyX - x;
						int dy = enemyY - y;
						int distSq = dx * dx + dy * dy;
						// Outside the sector's ring the distance is pushed just past reach, so the
						// reach test below rejects it.
						if (sectorWeight(selfIndex, dx, dy) < distSq) {
							distSq = reachSq + 1;
						}
						if (distSq <= reachSq) {
							// Estimates travel time to the enemy; params[9] is the divisor, so it
							// must not be zero.
							int travel = (BrewMath.abs(dx) + BrewMath.abs(dy)) * 2432
									/ (params[9] * 4096);
							int path = enemy[6];
							int progress = enemy[7];
							int step = (travel * enemy[10] + progress) * 256 / 6144;
							// The lead is clamped to the path length so the predicted point never
							// runs past the path's end point.
							if (pathLengths[path][0] <= step) {
								step = pathLengths[path][0];
							}
							// Linear interpolation between the path's two end points at the
							// predicted step.
							int predictedX = (pathPoints[path][2] - pathPoints[path][0]) * step / pathLengths[path][0] + pathPoints[path][0];
							int predictedY = step * (pathPoints[path][3] - pathPoints[path][1]) / pathLengths[path][0] + pathPoints[path][1];
							int marginX;
							int marginY;
							if ((params[5] & 1) != 0) {
								marginX = 16;
								marginY = 16;
							} else {
								marginX = 0;
								marginY = 0;
							}
							if (marginX <= predictedX && marginY <= predictedY && predictedX < mapWidth - marginX
									&& predictedY < mapHeight - marginY + extraBottom) {
								int predictedDx = predictedX - x;
								int predictedDy = predictedY - y;
								if (predictedDy * predictedDy + predictedDx * predictedDx <= reachSq) {
									int enemyPath = enemy[6];
									// A higher path index wins first, then the larger progress on
									// the same path.
									if (bestPath < enemyPath) {
										bestProgress = enemy[7];
										bestPath = enemyPath;
										best = index;
									} else if (bestPath == enemyPath && bestProgress < enemy[7]) {
										bestProgress = enemy[7];
										best = index;
									}
								}
							}
						}
					}
				}
			}
		}
		return best;
	}

	private void setRange(int x, int y, int width, int height) {
		this.windowX = x;
		this.windowY = y;
		this.windowWidth = width;
		this.windowHeight = height;
		windowTimer = 15;
		windowReady = false;
		// Width and height are clamped to 15 to 120 after the timer restarts at 15.
		this.windowWidth = limit(this.windowWidth, 15, 120);
		this.windowHeight = limit(this.windowHeight, 15, 120);
	}

	private void drawInfoPanel(DrawCanvas canvas) {
		if (infoMode == 1) {
			int fontSize = getFontSize();
			setFontSize(canvas, 14);
			int top = windowY - GameData.panelOffsetY - 23 - 0 - 10;
			int frameY = top + 50 + 0 - 1;
			canvas.setColorRgb(42, 77, 99);
			canvas.fillRect(140, frameY, 42, 2);
			canvas.fillRect(140, frameY + 2, 2, 48);
			canvas.fillRect(180, frameY + 2, 2, 48);
			canvas.fillRect(142, frameY + 50 - 2, 38, 2);
			drawSprite(7, 3, 160, top + 14 + 0, 68, canvas);
			// From wave index 29 on, the enemy's name, image and HP are hidden.
			if (waveIndex >= 29) {
				drawTextAt(canvas, "??????", 160, top + 39, 68);
				drawTextAt(canvas, "?", 160, top + 71, 68);
				drawTextAt(canvas, new StringBuilder(String.valueOf("HP : ")).append("??????").toString(), 160, top + 120, 68);
			} else {
				int imageWidth = GameData.enemyParams[infoEnemyId][11];
				int imageHeight = GameData.enemyParams[infoEnemyId][12];
				// Toggles between frame 0 and 1 every 4 ticks.
				int animFrame = (counters[3] & 7) >> 2;
				// Base HP is scaled by the stage's percent rate.
				int hp = GameData.enemyParams[infoEnemyId][1] * GameData.stageHpRates[stage] / 100;
				int scaledWidth = (int) (imageWidth * 1.333F);
				monsterInfo.monsterId = infoEnemyId;
				drawTextAt(canvas, TextTable.getText(monsterInfo), 160, top + 39, 68);
				drawSpriteAt(1, GameData.enemyParams[infoEnemyId][0], 160, top + 44 + 0, animFrame * scaledWidth, 0, scaledWidth,
								(int) (imageHeight * 1.333F), 4, canvas);
				drawTextAt(canvas, "HP : " + hp, 160, top + 120, 68);
			}
			if (GameData.enemyHelpIds[infoEnemyId] != -1) {
				setFontSize(canvas, 12);
				drawTextAt(canvas, TextTable.getEntry(GameData.enemyHelpIds[infoEnemyId] - F_ENEMY_HELP01()), 160, top + 140, 68);
			}
			if (animTimer > 32) {
				drawSprite(3, (animTimer - 32) % 28 / 2 + 26, 236, top + GameData.cursorOffsetY, 1, canvas);
			}
			setFontSize(canvas, fontSize);
		}
	}

	private int getSpriteHeight(int group, int index) {
		Sprite sprite = getSprite(group, index);
		return 1 == sprite.type ? getImageHeight(sprite.imageId) : 0;
	}
}
