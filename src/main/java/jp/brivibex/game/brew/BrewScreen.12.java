package jp.brivibex.game.brew;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.text.JobRef;
import jp.brivibex.game.cd.text.JobText;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ImageSprite;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;

/**
 * Draws the brew field: entities in depth order, selection rings, the drag cursor, and the panels
 * for each state.
 */
public final class BrewScreen extends BrewStage {

	private static JobRef sharedLayout = null;

	public int cursorX;

	public int cursorY;

	public int selectedIndex;

	public int drawLayer;

	public int stageIndex;

	public int state;

	public int scrollOffset;

	public int selectedIndex2;

	private FadeOverlay brewInput;

	private int blinkTimer;

	private boolean flashing;

	private int animTimer;

	private ImageSprite[] sprites;

	private int fadeTimer;

	private int animPhase;

	private int cellTime;

	private int cellCap;

	private int cellX;

	private int cellY;

	private int cellLevel;

	private boolean cellReady;

	private int cellIndex;

	private boolean blinkOn;

	private boolean canPlace;

	private int dirIndex;

	private int dirMask;

	private int lastState2;

	private Timer timer = new Timer();

	private int[] flags2 = new int[809];

	private int[] counters = new int[6];

	private int[] hitPoints = new int[25];

	private int[][] effectStates;

	private int[][] cellTable;

	// draw order: [0] = slot, [1] = depth key.
	private int[][] drawOrder;

	private int[][] effectTable;

	private int[][] pathPoints;

	private int[] bonusRates;

	public boolean active;

	private int bonusPhase;

	private int bonusTimer;

	private boolean autoAim;

	private boolean locked5;

	private boolean drawReady;

	public boolean inMenu;

	public boolean pendingEnd;

	public boolean frozen;

	public jp.brivibex.game.cd.tutorial.land.LandTutorialData brewModel;

	public final void draw(final DrawCanvas g) {
		// Everything is clipped to the 320x320 area, and the clip is reset at the end.
		g.clipRect(0, 0, 320, 320);

		if (13 == lastState2) {
			drawSprite(4, 0, 0, 0, 1, g);
			if (isDebugVisible(1)) {
				for (int i = 0; i < 0x80; ++i) {
					if (cellTable[i][1] == 1) {
						final int pxOrig = cellTable[i][18];
						final int pyOrig = cellTable[i][19];
						final int cy = cellTable[i][2];
						if (GameData.mode == 0 || (GameData.mode != 0 && cy < GameData.typeLimit)) {
							// World to screen mapping: x is scaled by 1.333, and y by 1.333 then
							// by 273/320 to fit the 273-pixel-high field. For example, world (240,
							// 240) maps to x 319 and to y 319 * 273 / 320 = 272.
							drawSprite(0, 36, (int) (pxOrig * 1.333f), (int) (pyOrig * 1.333f) * 273 / 320, 36 + 32, g);
						}
					}
				}
			}
			g.setColorRgb(47, 94, 124);
			g.fillRect(262, 0, 58, 20);
			g.setColorRgb(20, 50, 72);
			g.fillRect(262, 20, 58, 2);
			g.setColorRgb(7, 27, 41);
			g.fillRect(262, 22, 58, 2);
			drawSprite(3, 24, 262, 0, 2, g);
			drawSprite(3, 6, 255, 0, 1, g);
			// Right-aligns the 1-based value: x 302 for one digit, 300 for two.
			drawPaddedNumber(g, ((scrollOffset < 9) ? 302 : 300), 3, (scrollOffset + 1), 2);

			// Labeled block: each "break selection" skips the plain ring and aim drawn after the
			// autoAim branch.
			selection: {
				if (selectedIndex2 >= 0 && selectedIndex < 0
						&& (cellTable[selectedIndex2][1] == 1 || (GameData.mode != 0 && cellTable[selectedIndex2][1] == 8))) {
					final int btype = cellTable[selectedIndex2][2];
					final int styp = cellTable[selectedIndex2][3];
					final int pxOrig = cellTable[selectedIndex2][18];
					final int pyOrig = cellTable[selectedIndex2][19];
					final int pxScr = (int) (pxOrig * 1.333f);
					final int pyScr = (int) (pyOrig * 1.333f) * 273 / 320;
					int radius;
					if (GameData.mode != 0) {
						if (cellTable[selectedIndex2][1] == 1) {
							// Ring radius is the tool's base range plus two percentage bonuses:
							// the global bonusRates[4] and the cell's own column 30. For example,
							// base 100 with a 20% bonus gives 120, then 159 after scaling by
							// 1.333.
							radius = (int) ((clampTo230(GameData.toolTable[btype][styp][4]
									+ GameData.toolTable[btype][styp][4] * bonusRates[4] / 100
									+ GameData.toolTable[btype][styp][4] * cellTable[selectedIndex2][30] / 100)) * 1.333f);
						} else {
							radius = (int) ((clampTo230(GameData.toolTable[btype][styp][4])) * 1.333f);
						}
					} else {
						radius = (int) ((clampTo230(GameData.toolTable[btype][styp][4]
								+ GameData.toolTable[btype][styp][4] * bonusRates[4] / 100)) * 1.333f);
					}
					// Scales the radius by 2432/4096, about 0.594. For example, 159 becomes 94.
					radius = radius * 2432 / 4096;
					g.setColorRgb(0xff, 0xff, 0xff);

					if (autoAim) {
						if (cellTable[selectedIndex2][1] == 1 || (cellTable[selectedIndex2][1] == 1 && (!flashing))) {
							// The ellipse height uses the same 273/320 factor as screen y, so the
							// ring matches the squashed field.
							g.drawArcOutline(pxScr - radius, pyScr - radius * 273 / 320, radius * 2, radius * 273 * 2 / 320, 0, 360);
							drawAimRing(g, selectedIndex2, pxScr, pyScr);
							// Visible on 4 of every 8 frames, which makes it blink.
							if ((drawLayer & 7) < 4) {
								blinkOn = true;
								drawTargetGauge(g, btype, styp);
							}
							break selection;
						}
						if (drawReady && (styp <= 0)) {
							if (flashing) {
								blinkOn = true;
								drawTargetGauge(g, btype, styp);
								break selection;
							}
							// blinkTimer sets the gauge period: shown below 32, hidden from 32 to
							// 63, then reset at 64 and shown again.
							if (blinkTimer < 32) {
								blinkOn = true;
								drawTargetGauge(g, btype, styp);
								break selection;
							}
							if (blinkTimer >= 64) {
								blinkTimer = 0;
								blinkOn = true;
								drawTargetGauge(g, btype, styp);
								break selection;
							}
							blinkOn = false;
						} else if (styp <= 0) {
							if (blinkTimer >= 30) {
								blinkOn = true;
								drawTargetGauge(g, btype, styp);
								break selection;
							}
							blinkOn = false;
						} else {
							blinkOn = false;
						}
					}
					g.drawArcOutline(pxScr - radius, pyScr - radius * 273 / 320, radius * 2, radius * 273 * 2 / 320, 0, 360);
					drawAimRing(g, selectedIndex2, pxScr, pyScr);
				}
			}

			if (GameData.mode != 0) {
				flashing = false;
			}

			// populate sort buffer with active entity slots, ordered by depth.
			int sortCnt = 0;
			for (int i = 0; i < 0x141; ++i) {
				if (cellTable[i][1] == 0) {
					continue;
				}
				final int di = cellTable[i][20];
				int ki = sortCnt;
				// Insertion sort on the depth key in column 1, so later entries draw on top. The
				// test is "<=", so an entry with the same depth as an earlier one goes in front of
				// it and draws first. Column 2 is moved along with the row. drawOrder needs at
				// least 0x141 rows, since every slot may be active.
				while (ki > 0 && di <= drawOrder[ki - 1][1]) {
					drawOrder[ki][0] = drawOrder[ki - 1][0];
					drawOrder[ki][1] = drawOrder[ki - 1][1];
					drawOrder[ki][2] = drawOrder[ki - 1][2];
					--ki;
				}
				drawOrder[ki][0] = i;
				drawOrder[ki][1] = di;
				++sortCnt;
			}

			final boolean pher = isDebugVisible(2);
			if (pher && flags2[5] != 0) {
				for (int i = 0; i < 0x12; ++i) {
					if (effectTable[i][0] == 1) {
						final int frame = effectTable[i][5] % 3;
						final int ex = (int) (effectTable[i][1] * 1.333f);
						final int ey = (int) (effectTable[i][2] * 1.333f);
						drawLayerImage(g, GameData.overlayImage, ex, ey, 20, 20, GameData.frameTable[6][0] + frame * 20,
								GameData.frameTable[6][1], 20, 20, 1);
					}
				}
			}

			// draw entities.
			for (int i = 0; i < sortCnt; ++i) {
				final int tp = drawOrder[i][0];
				switch (cellTable[tp][1]) {
				case 1:
					if (tp == selectedIndex2 && locked5) {
						if ((drawLayer & 7) < 4) {
							drawUnitSprite(g, cellTable[tp], tp);
						}
					} else {
						drawUnitSprite(g, cellTable[tp], tp);
					}
					break;

				case 8:
					if (GameData.mode != 0) {
						if (tp == selectedIndex2 && locked5) {
							if ((drawLayer & 7) < 4) {
								drawUnitSprite(g, cellTable[tp], tp);
							}
						} else {
							drawUnitSprite(g, cellTable[tp], tp);
						}
					}
					break;

				case 4:
					if (pher) {
						final int caIdx = cellTable[tp][2];
						final int caPx = (int) (cellTable[tp][18] * 1.333f);
						final int caPy = (int) (cellTable[tp][19] * 1.333f) * 273 / 320;
						switch (GameData.toolTable[caIdx][0][8]) {
						case 1:
							if (GameData.mode == 0) {
								drawItemIcon(g, 2, drawLayer % 3, caPx - 8, caPy - 8);
							} else {
								drawItemIcon(g, 3, drawLayer % 3, caPx - 8, caPy - 8);
							}
							break;
						case 2:
						case 7:
							drawItemIcon(g, 0, drawLayer % 3, caPx - 8, caPy - 8);
							break;
						case 4:
							final int tx = cellTable[tp][12];
							final int ty = cellTable[tp][13];
							final int tpx = (int) (tx * 1.333f);
							final int tpy = (int) (ty * 1.333f) * 273 / 320;
							final int dx = caPx - tpx;
							final int dy = caPy - tpy;
							// The arrow sits at the midpoint between the cell and its target.
							final int cxPx = (tpx + caPx) >> 1;
							final int cyPx = (tpy + caPy) >> 1;
							boolean flipped;
							// Picks a direction from the ratio of the offsets. |dx|/|dy| < 38/92
							// (about 0.41) counts as vertical. The mirrored test counts as
							// horizontal, and anything else is diagonal.
							if (abs(dx) * 92 < abs(dy) * 38) {
								flipped = dy < 0;
								if (flipped) {
									g.setRotation(3);
								}
								drawSpriteAt(3, 0, cxPx - 10, cyPx - 10, 20, 0, 20, 20, 17, g);
								if (flipped) {
									g.setRotation(0);
								}
							} else if (abs(dy) * 92 < abs(dx) * 38) {
								flipped = dx < 0;
								if (flipped) {
									g.setRotation(4);
								} else {
									g.setRotation(5);
								}
								drawSpriteAt(3, 0, cxPx - 10, cyPx - 10, 20, 0, 20, 20, 17, g);
								g.setRotation(0);
							} else if (dx != 0 || dy != 0) {
								flipped = true;
								if (dx > 0) {
									if (dy < 0) {
										g.setRotation(3);
									} else {
										g.setRotation(5);
									}
								} else if (dy < 0) {
									g.setRotation(4);
								} else {
									flipped = false;
								}
								drawSpriteAt(3, 0, cxPx - 10, cyPx - 10, 0, 0, 20, 20, 17, g);
								if (flipped) {
									g.setRotation(0);
								}
							}
							break;
						case 6:
							drawItemIcon(g, 2, drawLayer % 3, caPx - 8, caPy - 8);
							break;
						}
					}
					break;

				case 2:
				{
					final int[] pv = cellTable[tp];
					final int idx = pv[2];
					final int[] st = GameData.unitTable[idx];
					int dyp = pv[12];
					final int pxs = pv[18];
					final int pys = pv[19] * 273 / 320;
					boolean flip = false;
					// Direction 3 reuses the frames of direction 1, drawn mirrored through
					// rotation 1.
					if (dyp == 3) {
						dyp = 1;
						flip = true;
					}
					int f;
					if (GameData.mode == 0) {
						if (pv[2] == 29 || pv[2] == 30) {
							// Two frames per direction. The shift sets how often they swap: every
							// 8 ticks for types 29 and 30, every 2 for the rest. pv[0] offsets the
							// phase per entity so units do not step in unison.
							f = dyp * 2 + ((animPhase + pv[0] >> 3) & 1);
						} else {
							f = dyp * 2 + ((animPhase + pv[0] >> 1) & 1);
						}
					} else {
						f = dyp * 2 + ((animPhase + pv[0] >> 1) & 1);
					}
					final int fh;
					final int fw;
					if ((st[10] & 0x20) != 0) {
						if (GameData.mode == 0) {
							fh = 64;
							fw = 53;
						} else {
							fh = 68;
							fw = 56;
						}
					} else {
						fh = 54;
						fw = 43;
					}
					// py holds the horizontal screen position and px the vertical one. The y value
					// was already scaled by 273/320 before this step.
					int py = (int) (pxs * 1.333f);
					int px = (int) (pys * 1.333f);
					if ((st[10] & 0x20) != 0) {
						if (dyp != 2) {
							drawEffects(g, pv, effectStates[pv[0]]);
						}
						if (GameData.mode == 0 && ((31) != pv[2])) {
							px += sin(pv[5] * 256) * 4 / 4096;
						}
					}
					if (pv[26] > 0 && flags2[5] == 1) {
						setSpriteValue(st[0], 0xff);
					}
					if ((pv[34] > 0)) {
						// Clearing the low bit holds the first frame of the pair, which stops the
						// walk cycle while pv[34] is positive.
						f = (f >> 1) << 1;
					}
					if (flip) {
						g.setRotation(1);
					}
					if (GameData.mode != 0) {
						if ((st[10] & 0x20) != 0) {
							if ((pv[26] & 1) != 0) {
								final Sprite bs = sprites[GameData.unitImage];
								bs.setAlpha(255);
								// Draws at full alpha, then puts the sprite back to 100 for the
								// following draws.
								drawImage(g, bs, py - fw / 2, px - fh + 8, fw, fh, f * fw,
										GameData.unitRows[pv[2] - 29] * 68, fw, fh);
								bs.setAlpha(100);
							} else {
								drawLayerImage(g, GameData.unitImage, py - fw / 2, px - fh + 8, fw, fh, f * fw,
										GameData.unitRows[pv[2] - 29] * 68, fw, fh, 1);
							}
						} else {
							drawSpriteAt(1, st[0], py - (fw >> 1), px - fh + 8, fw * f, 0, fw, fh, 1, g);
						}
					} else {
						drawSpriteAt(1, st[0], py - (fw >> 1), px - fh + 8, fw * f, 0, fw, fh, 1, g);
					}
					if (flip) {
						g.setRotation(0);
					}
					if ((st[10] & 0x20) != 0) {
						if (dyp == 2) {
							drawEffects(g, pv, effectStates[pv[0]]);
						}
					}
					// Drawing also counts pv[26] down by one per frame, so this timer only
					// advances while the unit is drawn.
					if (pv[26] > 0) {
						--pv[26];
						if (flags2[5] == 1) {
							setSpriteValue(st[0], 100);
						}
					}
					if ((cellTable[tp][19] > 0 && (280) > cellTable[tp][19])) {
						final int[] hpv = cellTable[tp];
						final int hx = (int) (hpv[18] * 1.333f);
						final int hy0 = (int) (hpv[19] * 1.333f) * 273 / 320;
						int hy = hy0 - 42;
						// The HP bar sits 42 pixels above the unit. It is held at y 5 near the top
						// edge when the path point's column 1 is at least 2, and at y 273 when the
						// unit is at the bottom.
						if (hy < 5 && pathPoints[hpv[6]][1] >= 2) {
							hy = 5;
						} else if (hy0 >= 313) {
							hy = 273;
						}
						g.setColorRgb(0, 0, 0);
						g.fillRect(hx - 10, hy, 20, 4);
						g.setColorRgb(0, 255, 0);
						int gw;
						// Bar width is 18 * hp / maxHp, where maxHp is the base HP scaled by the
						// stage's rate percent. For example, base 200 at 50% gives 100, and hp 40
						// gives width 7. A zero or negative max avoids the division, and the width
						// is never below 1.
						if (GameData.unitTable[hpv[2]][1] * GameData.hpRates[stageIndex] / 100 <= 0) {
							gw = 1;
						} else {
							gw = 18 * hpv[9] / (GameData.unitTable[hpv[2]][1] * GameData.hpRates[stageIndex] / 100);
						}
						if (gw <= 0) {
							gw = 1;
						}
						g.fillRect(hx - 10 + 1, hy + 1, gw, 2);
					}
				}
					break;

				case 6:
					if (pher) {
						final int[] hv = cellTable[tp];
						final int oidx = hv[4];
						final int type = hv[2];
						final int v3g = hv[24];
						final int szX = (int) (hv[18] * 1.333f);
						final int szY = (int) (hv[19] * 1.333f) * 273 / 320;
						int pw;
						int ph;
						int offX;
						int offY;
						int srcX;
						int srcY;
						int[] fv;
						switch (type) {
						case 0:
						case 1:
						case 2:
						case 5:
						case 6:
							pw = GameData.objectTable[v3g][4];
							ph = GameData.objectTable[v3g][5];
							offX = GameData.objectTable[v3g][6];
							offY = GameData.objectTable[v3g][7];
							// The frame index is split into a column and a row of the sheet, using
							// the column count in objectTable[v3g][3].
							srcX = oidx % GameData.objectTable[v3g][3];
							srcY = oidx / GameData.objectTable[v3g][3];
							fv = GameData.frameTable[GameData.objectFrames[v3g]];
							if (flags2[5] == 1) {
								srcX = oidx % (GameData.objectTable[v3g][3] - fv[2]) * pw + fv[0];
								srcY = oidx / (GameData.objectTable[v3g][3] - fv[2]) * ph + fv[1];
								if ((oidx / (GameData.objectTable[v3g][3] - fv[2])) == fv[3]) {
									srcX += fv[3] * pw;
								}
							}
							// When the frame index equals objectTable[v3g][1], nothing is drawn.
							if (oidx == GameData.objectTable[v3g][1]) {
								break;
							}
							{
								if (flags2[5] == 1) {
									drawLayerImage(g, GameData.overlayImage, szX - (pw >> 1) + offX, szY - (ph >> 1) + offY, pw, ph, srcX,
											srcY, pw, ph, 1);
								} else {
									drawSpriteAt(5, GameData.objectTable[v3g][0], szX - (pw >> 1) + offX, szY - (ph >> 1) + offY, srcX * pw,
											srcY * ph, pw, ph, 17, g);
								}
							}
							break;

						case 3:
							drawSpriteAt(3, 4, szX - 6, szY - 6, oidx % 3 * 13, 0, 13, 13, 17, g);
							break;
						}
					}
					break;

				case 7:
					if (cellCap == 0) {
						final int fpx = (int) (cursorX * 6 * 1.333f);
						final int fpy = (int) (cursorY * 6 * 1.333f) * 273 / 320;
						// The empty branch draws nothing. The drag bar is shown only when an item
						// with flag 2 is selected and no cell is picked.
						if (selectedIndex2 >= 0 && selectedIndex < 0
								|| selectedIndex < 0
								|| !checkItemFlag(selectedIndex, 2)) {
						} else {
							final int ky;
							if (lifting) {
								// After a hold of more than 5 frames, the item lifts by 4 pixels
								// per frame up to 24.
								if (isTouchDown() || drawLayer > getTouchFrame() + 5) {
									if (getLiftOffset() < 24) {
										addLiftOffset(4);
									}
									ky = fpy - getLiftOffset();
								} else {
									ky = fpy;
								}
							} else if (isTouchReleased()) {
								// On release it sinks by 4 per frame. Once below zero it is
								// dropped at the cursor, and the result is reported as -1 if
								// placeable or -2 if not.
								addLiftOffset(-4);
								if (getLiftOffset() < 0) {
									liftState = 0;
									moveCursor(1);
									dropAt(cursorX, cursorY);
									inMenu = true;
									if (canPlace) {
										GameBridge.query(20, -1, 0);
									} else {
										GameBridge.query(20, -2, 0);
									}
									clearTouch();
								}
								ky = fpy - getLiftOffset();
							} else {
								ky = fpy;
							}
							drawBar(g, cellIndex, 10, fpx, fpy);
							drawBar(g, cellIndex, 9, fpx, ky);
						}
					}
					break;
				}
			}

			if (cellCap == 0) {
				final int psx = cursorX * 6;
				final int psy = cursorY * 6;
				final int psxScr = (int) (psx * 1.333f);
				final int psyScr = (int) (psy * 1.333f) * 273 / 320;
				// Bob value from the low 3 bits of drawLayer. It pulses the outline color below.
				final int bobPy = sin((drawLayer & 7) * 256) * 4 / 4096;
				final int boxX = psxScr - 6;
				final int boxY = psyScr - 5;
				if (selectedIndex >= 0 && checkItemFlag(selectedIndex, 2)) {
					final int radius = (int) ((clampTo230(GameData.toolTable[cellIndex][0][4] + GameData.toolTable[cellIndex][0][4] * bonusRates[4] / 100)
							* 1.333f)) * 2432 / 4096;
					drawAimRing(g, 128, psxScr, psyScr);
					final int fillColor;
					// White ring when the spot is placeable, red otherwise.
					if (canPlace && drawToggle(cursorX, cursorY, false) >= 0) {
						g.setColorRgb(255, 255, 255);
						g.drawArcOutline(psxScr - radius, psyScr - (radius * 273 / 320), radius * 2, radius * 273 / 320 * 2, 0, 360);
						fillColor = 255;
					} else {
						g.setColorRgb(255, 0, 0);
						g.drawArcOutline(psxScr - radius, psyScr - (radius * 273 / 320), radius * 2, radius * 273 / 320 * 2, 0, 360);
						fillColor = 0xff0000;
					}
					drawFilledRect(g, boxX - 1 - 1, boxY - 1, 19, 17, fillColor);
					g.setColorRgb(255 - bobPy * 32, 255 - bobPy * 32, 255 - bobPy * 32);
					g.drawRectOutline(boxX - 2 - 1, boxY - 2, 20, 18);
				} else if (isTouchDown() && !isTouchReleased()) {
					g.setColorRgb(0, 0, 0);
					drawFilledRect(g, boxX - 1 - 1, boxY - 1, 19, 17, 0xff0000);
					g.setColorRgb(255 - bobPy * 32, 255 - bobPy * 32, 255 - bobPy * 32);
					g.drawRectOutline(boxX - 2 - 1, boxY - 2, 20, 18);
				}
			}

			boolean drawBrewCursor = true;
			if (2 == getViewMode()) {
				drawBrewCursor = false;
			} else if (cellCap == 0 && selectedIndex >= 0 && checkItemFlag(selectedIndex, 2)) {
				drawBrewCursor = false;
			} else if (!(isDebugVisible(3))) {
				drawBrewCursor = false;
			}

			if (drawBrewCursor) {
				if (stageIndex == 0) {
					drawSprite(4, 1, 0, 273, 33, g);
				} else if (stageIndex == 1) {
					drawSprite(4, 1, 0, 273, 33, g);
				} else if (stageIndex == 2) {
					if (GameData.mode == 2) drawExtraPanel(g);
					drawSprite(4, 1, 0, 273, 33, g);
				} else {
					if (GameData.mode == 2) drawExtraPanel(g);
					drawSprite(4, 1, 0, 273, 33, g);
					if (GameData.mode == 1) {
						if (counters[0] == 1) {
							updateWaveOffsets();
							++(counters[4]);
						}

						drawBars(g, 128, 82);
						drawBars(g, 160, 187);
						drawBars(g, 280, 90);
					}
				}

			}

			if (!(locked5)) {
				boolean pushed = false;

				if (GameHelper.m_isTutorialView) {
					// The overlay is turned off for the tutorial view and the previous setting
					// restored at the end of the case below.
					pushed = g.isOverlayEnabled();
					g.setOverlayEnabled(false);
				}

				switch (state) {
				case (9):
				case (15):
				case (16):
				case (20):
				case (21):
				case (22):
				case (25): {
					if (selectedIndex < 0 && isTouchReleased() && !isTouchDown()) {
						if (followDrag) {
							resetDrag();
							Point2 pt = getDragPoint();
							// The pointer sits 36 pixels below the touch point.
							setPointer(pt.posX, pt.posY + 36);
						} else {
							Point2 pt = getTouchPoint();
							setPointer(pt.posX, pt.posY + 36);
						}
						if (selectedIndex2 < 0) {
							resetSelection();
							resetDrag();
							clearTouch();
						}
					}

					// show the tool name near the selected cell.
					if (selectedIndex2 >= 0 && selectedIndex < 0) {
						int phase = cellTable[selectedIndex2][2];
						int currentCursor = cellTable[selectedIndex2][3];
						int cellX = (int) (cellTable[selectedIndex2][18] * 1.333f);
						int cellY = (int) (cellTable[selectedIndex2][19] * 1.333f) * 273 / 320;

						String message = new String();
						if (GameData.toolTable[phase][currentCursor][7] == 0) {
							if (GameData.mode == 0) {
								message = message + MessageText.getEndMessage() + ".";
								message = message + (currentCursor + 1);
								message = message + "(" + MessageText.getDefaultMessage() + ")";
								sharedLayout.setJobId(phase);
								message = message + JobText.getJobNameByRef(sharedLayout);
							} else {
								if (phase >= GameData.specialTypeStart) {
									message = JobText.getSubJobName(phase + 19);
								} else {
									message = message + MessageText.getEndMessage() + ".";
									message = message + (currentCursor + 1);
									message = message + "(" + MessageText.getDefaultMessage() + ")";
									message = message + JobText.getJobName(phase);
								}
							}
						} else {
							if (GameData.mode != 0 && phase >= GameData.specialTypeStart) {
								message = JobText.getSubJobName(phase + 16);
							} else {
								message = message + MessageText.getEndMessage() + ".";
								message = message + (currentCursor + 1);
								message = message + " ";
								message = message + JobText.getJobName(phase);
							}
						}

						// draw message board
						{
							int saveFontStatus = getFontSize();
							setFontSize(g, 14);
							int width = getStringWidth(message);
							// 17 pixels of padding around the text.
							width += 17;
							int cx = cellX;
							int cy = cellY - 64;
							// The board goes 64 pixels above the cell. Near the top it moves to y
							// 0 beside the cell instead: to the right for the left half of the
							// screen, to the left for the right half.
							if (cy < 0) {
								if (cx < 160) {
									cx += 12;
									cy = 0;
								} else {
									cx -= width + 12;
									cy = 0;
								}
							} else {
								cx -= width >> 1;
							}
							if (cx < 5) {
								cx = 5;
							}
							// Keeps the right edge at 315. For example, cx 300 with width 60
							// becomes 255.
							if (cx + width >= 320) {
								cx -= (cx + width) - 315;
							}
							if (flags2[5] == 1 && (cellReady == false)) {
								int w1 = spriteWidth(0, 22);
								int w2 = spriteWidth(0, 23);
								int h1 = spriteHeight(0, 22);
								int internal_w = (width - w1 - w2);

								drawSprite(0, 22, cx, cy, 1, g);
								drawSprite(0, 23, cx + w1 + internal_w, cy, 1, g);
								drawSprite(0, 24, cx, cy + h1 + 5, 1, g);
								drawSprite(0, 25, cx + w1 + internal_w, cy + h1 + 5, 1, g);
								/* deco */
								g.setColorRgb(0, 49, 84);
								g.fillRect(cx + w1, cy, internal_w, 1);
								g.setColorRgb(10, 147, 181);
								g.fillRect(cx + w1, cy + 1, internal_w, 1);
								g.setColorRgb(16, 193, 208);
								g.fillRect(cx + w1, cy + 2, internal_w, 1);
								g.setColorRgb(2, 49, 80);
								g.fillRect(cx, cy + h1, 1, 5);
								g.setColorRgb(18, 144, 189);
								g.fillRect(cx + 1, cy + h1, 1, 5);
								g.setColorRgb(22, 203, 218);
								g.fillRect(cx + 2, cy + h1, 1, 5);
								g.setColorRgb(11, 106, 166);
								g.fillRect(cx + w1, cy + 3, internal_w, 12);
								g.fillRect(cx + w1, cy + h1 + 5, internal_w, 8);
								g.fillRect(cx + 3, cy + h1, 10, 5);
								g.fillRect(cx + w1 + internal_w, cy + h1, 4, 5);
								g.fillRect(cx + w1, cy + h1, internal_w, 5);
								g.setColorRgb(4, 102, 162);
								g.fillRect(cx + width - 7, cy + h1, 1, 5);
								g.setColorRgb(0, 88, 149);
								g.fillRect(cx + width - 6, cy + h1, 1, 5);
								g.setColorRgb(0, 61, 112);
								g.fillRect(cx + width - 5, cy + h1, 1, 5);
								g.setColorRgb(1, 41, 66);
								g.fillRect(cx + width - 4, cy + h1, 1, 5);
								g.setColorRgb(1, 32, 52);
								g.fillRect(cx + width - 3, cy + h1, 1, 5);
								g.setColorRgb(1, 24, 39);
								g.fillRect(cx + width - 2, cy + h1, 2, 5);
								g.setColorRgb(4, 150, 182);
								g.fillRect(cx + w1, 2 * h1 + cy + 5 - 7, internal_w, 1);
								g.setColorRgb(1, 95, 147);
								g.fillRect(cx + w1, 2 * h1 + cy + 5 - 6, internal_w, 1);
								g.setColorRgb(1, 43, 69);
								g.fillRect(cx + w1, 2 * h1 + cy + 5 - 5, internal_w, 2);
								g.setColorRgb(1, 32, 52);
								g.fillRect(cx + w1, 2 * h1 + cy + 5 - 3, internal_w, 1);
								g.setColorRgb(1, 24, 40);
								g.fillRect(cx + w1, 2 * h1 + cy + 5 - 2, internal_w, 2);

							} else {
								int w1 = spriteWidth(0, 22);
								int w2 = spriteWidth(0, 23);
								int h1 = spriteHeight(0, 22);
								int internal_w = (width - w1 - w2);

								drawSprite(0, 22, cx, cy, 1, g);
								drawSprite(0, 23, cx + w1 + internal_w, cy, 1, g);
								drawSprite(0, 24, cx, cy + h1 + 4, 1, g);
								drawSprite(0, 25, cx + w1 + internal_w, cy + h1 + 4, 1, g);
								/* deco */
								g.setColorRgb(0, 51, 105);
								g.fillRect(cx + w1, cy, internal_w, 1);
								g.fillRect(cx + w1, 2 * h1 + cy + 4 - 4, internal_w, 1);
								g.fillRect(cx, cy + h1, 1, 4);
								g.fillRect(cx + width - 4, cy + h1, 1, 4);
								g.setColorRgb(19, 195, 208);
								g.fillRect(cx + w1, cy + 1, internal_w, 1);
								g.fillRect(cx + 1, cy + h1, 1, 4);
								g.setColorRgb(14, 135, 179);
								g.fillRect(cx + w1, cy + 2, internal_w, 1);
								g.fillRect(cx + 2, cy + h1, 1, 4);
								g.setColorRgb(11, 106, 166);
								g.fillRect(cx + w1, cy + 3, internal_w, 8);
								g.fillRect(cx + w1, cy + h1 + 4, internal_w, 7);
								g.fillRect(cx + 3, cy + h1, 7, 4);
								g.fillRect(cx + w1 + internal_w, cy + h1, 4, 4);
								g.fillRect(cx + w1, cy + h1, internal_w, 4);
								g.setColorRgb(27, 31, 35);
								g.fillRect(cx + width - 3, cy + h1, 1, 4);
								g.fillRect(cx + w1, 2 * h1 + cy + 4 - 3, internal_w, 1);
								g.setColorRgb(7, 9, 11);
								g.fillRect(cx + width - 2, cy + h1, 2, 4);
								g.fillRect(cx + w1, 2 * h1 + cy + 4 - 2, internal_w, 2);

							}
							if (GameData.toolTable[phase][currentCursor][7] == 0) {
								g.setColorRgb(255, 255, 0);
							} else {
								g.setColorRgb(255, 255, 255);
							}
							drawText(g, message, cx + 7, cy + 6);

							// Restores the caller's font size so later text is unaffected.
							setFontSize(g, saveFontStatus);
						}

						// on release, use the selected tool.
						if (isTouchReleased()) {
							clearTouch();
							// pendingEnd swallows one release without using the tool.
							if (pendingEnd) {
								pendingEnd = false;
								break;
							}
							int phase2 = cellTable[selectedIndex2][2];
							int col = cellTable[selectedIndex2][3];
							boolean isFree = GameData.toolTable[phase][col][7] == 0;
							boolean isBrew = GameData.mode != 0 && cellTable[selectedIndex2][1] == 8;

							prepareUse();
							sendBrewEffect(phase2, col, isFree, isBrew);
						}

					}

					if (GameHelper.m_isTutorialView) {
						g.setOverlayEnabled(pushed);
					}
				}
					break;

				default:
					break;
				}
			}
			if (state != 9) {
				switch (state) {
				case (2):
					if (brewModel.isStepActive(0)) {
						GameBridge.query(16, 0, 0);
						drawTutorialWindow(g, 0);
					}
					break;

				case (3): {
					if (cellLevel > 15) {
						drawPanel(g, 160 - cellX / 2, cellY - cellLevel - 23 - 10, cellX, cellLevel * 2 + 14, 3, false, 0, 0, 0, 0);
					}
					drawInfoPanel(g);
				}
					break;

				case (5):
					drawTutorialWindow(g, scrollOffset + 1);
					break;

				// detail popup for the selected tool.
				case (10): {
					if (selectedIndex2 >= 0 && (cellTable[selectedIndex2][1] == 1 || (GameData.mode != 0
							&& cellTable[selectedIndex2][1] == 8))) {

						final int phase = cellTable[selectedIndex2][2];
						final int typ = cellTable[selectedIndex2][3];
						int baseY;
						// The panel goes to the half of the screen away from the cell: panelTop
						// for cells above 136, y 24 otherwise.
						if (cellTable[selectedIndex2][19] < 136) {
							baseY = (GameData.panelTop);
						} else {
							baseY = (24);
						}
						// Priced tools show the gauge only while the first menu row is chosen.
						final boolean paid = GameData.toolTable[phase][typ][7] != 0 && dirIndex == 0;

						int totalLines;
						if (GameData.mode != 0 && (phase >= GameData.specialTypeStart)) {
							totalLines = GameData.panelLines - 2;
						} else {
							totalLines = GameData.panelLines;
						}

						if (paid) {
							drawTargetGauge(g, phase, typ);
						}
						if (isInRange(phase, typ)
								&& (GameData.mode == 0 || (GameData.mode != 0 && phase < GameData.specialTypeStart))) {
							totalLines = GameData.panelLines - 1;
						}
						if (flags2[5] == 1) {
							drawMenuFrame(g, baseY + 2, totalLines * 19 + dirMask * 20, baseY + 14);
						} else {
							drawPanel(g, 2, baseY + 2, 316, dirMask * 20 + totalLines * 19, 1, true, 320, baseY + 14, 9, 2);
						}
						drawItemInfo(g, phase, typ, baseY, paid);
						int linesAvail = GameData.panelTextLine;
						if (GameData.mode != 0 && phase >= GameData.specialTypeStart) {
							linesAvail = GameData.panelTextLine - 2;
						}
						if (GameData.toolTable[phase][typ][7] != 0) {
							g.setColorRgb(255, 255, 255);
							if (GameData.toolTable[phase][typ][7] != 0) {
								drawDivider(g, baseY + 23 + (dirIndex + linesAvail) * 16, 160);
							}
							if (GameData.mode != 0 && phase >= GameData.specialTypeStart) {
								drawTextAt(g, MessageText.getMessage(26) + Localizer.padSpaces(2) + "["
										+ MessageText.getCountMessage(getItemCount(phase, typ + 1)) + "]", 59, baseY + 15 + (linesAvail) * 16,
										17);
								drawTextAt(g, MessageText.getMessage(25), 59, baseY + 15 + (linesAvail + 1) * 16, 17);
								drawTextAt(g, MessageText.getMessage(27), 59, baseY + 15 + (linesAvail + 2) * 16, 17);
								drawTextAt(g, MessageText.getMessage(11), 59, baseY + 15 + (linesAvail + 3) * 16, 17);
								// break leaves the state switch, skipping the free-tool lines
								// below.
								break;
							}
							drawTextAt(g, MessageText.getMessage(8) + Localizer.padSpaces(2) + "["
									+ MessageText.getCountMessage(getItemCount(phase, typ + 1)) + "]", 59, baseY + 15 + (linesAvail) * 16,
									17);
							drawTextAt(g, MessageText.getMessage(11), 59, baseY + 15 + (linesAvail + 1) * 16, 17);
							break;
						}
						if (GameData.mode != 0 && phase >= GameData.specialTypeStart) {
							drawDivider(g, baseY + 18 + (dirIndex + linesAvail) * 16, 135);
							drawTextAt(g, MessageText.getMessage(27), 59, baseY + 10 + linesAvail * 16, 17);
							drawTextAt(g, MessageText.getMessage(11), 59, baseY + 10 + (linesAvail + 1) * 16, 17);
						}
					}
				}
					break;

				case (12):
				case (14): {
					final int stateLocal5 = state;
					final int animPhaseLocal5 = bonusPhase;
					final int bonusTimerLocal5 = bonusTimer;

					if (stateLocal5 == (12)) {
						drawFilledRect(g, 0, 0, 320, 273, 0);
						drawSideRows(g, 2);
					} else if (stateLocal5 == (14)) {
						// At cellTime 20 the field is blacked out and the third row style is used.
						if ((cellTime == 20)) {
							drawFilledRect(g, 0, 0, 320, 273, 0);
						}
						if ((cellTime == 20)) {
							drawSideRows(g, 3);
						} else {
							drawSideRows(g, 1);
						}
					}
					final boolean animationDone = isBonusFinished();
					if (animationDone) {
						++animTimer;
						drawBrewPanel(g, 1, animPhaseLocal5, bonusTimerLocal5);
					}

					drawResultOverlay(g);
				}
					break;

				case (13): {
					if ((16) <= fadeTimer) {
						++animTimer;
						drawBrewPanel(g, 0, 0, 0);
					}
				}
					break;

				case (19): {
					drawApplyLayer(g);
					drawApplyOverlay(g);
				}
					break;
				}
			}
			if (isDebugVisible(0)) {
				drawTopBar(g);
				drawMessageLog(g);
				drawBoard(g);
			}
		} else if (!(4 != lastState2 && 5 != lastState2)) {
			setColor(g, 0x00000000);
			g.fillRect(0, 0, 320, 320);
		}

		// brewInput draws last on every path, over everything else.
		brewInput.draw(g);
		g.resetClip();
	}

}
