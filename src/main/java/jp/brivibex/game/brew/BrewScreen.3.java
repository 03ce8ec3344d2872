package jp.brivibex.game.brew;

import android.graphics.Matrix;
import jp.brivibex.game.cd.text.JobText;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.text.MonsterRef;
import jp.brivibex.game.cd.text.TextPad;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.cd.view.Vector3;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class BrewScreen extends BrewStage {
	public int cursorX;
	public int cursorY;
	public int selectedType;
	public int animFrame;
	public int state;
	public int stage;
	public int selectedIndex;
	private int blinkTimer;
	private int mapHeight;
	private int jumpTimer;
	private int followerTimer;
	private int seenCount;
	private boolean echoDrawing;
	private int mapWidth;
	private boolean previewNextLevel;
	private boolean cursorInRange;
	private boolean moveLocked;
	private int[] options = new int[809];
	private int[] seenTypes;
	private int[][] units;
	private Matrix workMatrix;
	private int subState;
	private boolean unitSelected;
	private boolean blinkPhase;

	// ユニットのステータス一覧を描画する（showNext のときは次レベルの値も並べる）
	private void drawUnitStats(DrawCanvas canvas, int type, int level, int y, boolean showNext) {
		String text = new String();
		String nextText = new String();
		String bonusText = new String();
		String nextBonusText = new String();
		int valueColor;
		if (isMaxLevel(type, level)) {
			valueColor = 16776960;
		} else {
			valueColor = 16777215;
		}
		if (GameData.edition != 0 && type >= GameData.specialTypeStart) {
			drawColoredText(canvas, JobText.label((level == 0 ? 16 : 19) + type), 5, y + 7, 17, valueColor);
		} else {
			String prefixed = new StringBuilder(String.valueOf(text)).append(MessageText.levelPrefix()).append(" ").toString();
			String leveled = new StringBuilder(String.valueOf(prefixed)).append(level + 1).toString();
			String spaced = new StringBuilder(String.valueOf(leveled)).append(" ").toString();
			text = new StringBuilder(String.valueOf(spaced)).append(JobText.name(type)).toString();
			drawColoredText(canvas, text, 5, y + 7, 17, valueColor);
		}
		int firstValue = GameData.unitParams[type][level][1];
		int row;
		if (firstValue > 0) {
			if (GameData.edition != 0) {
				nextText = new String();
				bonusText = new String();
				nextBonusText = new String();
			}
			drawLabel(canvas, MessageText.get(5), 5, y + 10 + 16, 17);
			if (GameData.edition != 0) {
				text = "" + firstValue;
				if (units[selectedIndex][29] != 0) {
					// Bonuses are percentages of the selected unit's slot 29, not of the type and
					// level passed in. Example: 120 at 15 gives 18.
					bonusText = formatBonus(firstValue * units[selectedIndex][29] / 100);
					int length = bonusText.length();
					// Pads the base value by two spaces per bonus character minus one, since both
					// are drawn at the same x. A 3-character bonus gives 5 spaces.
					text = new StringBuilder(String.valueOf(text)).append(TextPad.spaces(length * 2 - 1)).toString();
				}
				if (showNext) {
					// With showNext the caller must make sure that level + 1 exists in unitParams.
					// This holds for every level + 1 read below.
					nextText = new StringBuilder(String.valueOf(" ")).append(MessageText.get(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][1]).toString();
					if (units[selectedIndex][29] != 0) {
						int nextBonus = GameData.unitParams[type][level + 1][1] * units[selectedIndex][29] / 100;
						String padding = TextPad.spaces(4);
						int length = ("" + GameData.unitParams[type][level + 1][1]).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(TextPad.spaces(length * 2 + 1)).toString();
						nextBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(nextBonus)).toString();
					}
				}
				int bonusColor;
				if (units[selectedIndex][29] == m_crystalParamMax[0]) {
					bonusColor = 16776960;
				} else {
					bonusColor = 16777215;
				}
				drawColoredText(canvas, bonusText, GameData.valueX + 7, y + 10 + 16, 18, bonusColor);
				drawColoredText(canvas, nextBonusText, GameData.valueX + 7, y + 10 + 16, 17, bonusColor);
				drawColoredText(canvas, text, GameData.valueX + 7, y + 10 + 16, 18, valueColor);
				drawLabel(canvas, nextText, GameData.valueX + 7, y + 10 + 16, 17);
			} else {
				drawColoredText(canvas, "" + firstValue, GameData.valueX + 7, y + 10 + 16, 18, valueColor);
				if (showNext) {
					drawLabel(canvas, MessageText.get(56), 139, y + 10 + 16, 17);
					drawLabel(canvas, "" + GameData.unitParams[type][level + 1][1], 162, y + 10 + 16, 17);
				}
			}
			// Rows are 16 px apart below the title at y + 7. The next row is 2 when the first stat
			// was drawn, else 1.
			row = 2;
		} else {
			row = 1;
		}
		int secondValue = GameData.unitParams[type][level][2];
		if (secondValue > 0) {
			if (GameData.edition != 0) {
				nextText = new String();
				bonusText = new String();
				nextBonusText = new String();
			}
			drawLabel(canvas, MessageText.get(5), 5, y + 10 + row * 16, 17);
			if (GameData.edition != 0) {
				text = "" + secondValue;
				if (units[selectedIndex][29] != 0) {
					bonusText = formatBonus(units[selectedIndex][29] * secondValue / 100);
					int length = bonusText.length();
					text = new StringBuilder(String.valueOf(text)).append(TextPad.spaces(length * 2 - 1)).toString();
				}
				if (showNext) {
					nextText = new StringBuilder(String.valueOf(" ")).append(MessageText.get(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][2]).toString();
					if (units[selectedIndex][29] != 0) {
						int nextBonus = GameData.unitParams[type][level + 1][2] * units[selectedIndex][29] / 100;
						String padding = TextPad.spaces(4);
						int length = ("" + GameData.unitParams[type][level + 1][2]).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(TextPad.spaces(length * 2 + 1)).toString();
						nextBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(nextBonus)).toString();
					}
				}
				int bonusColor;
				if (units[selectedIndex][29] == m_crystalParamMax[0]) {
					bonusColor = 16776960;
				} else {
					bonusColor = 16777215;
				}
				drawColoredText(canvas, bonusText, GameData.valueX + 7, y + 10 + row * 16, 18, bonusColor);
				drawColoredText(canvas, nextBonusText, GameData.valueX + 7, y + 10 + row * 16, 17, bonusColor);
				drawColoredText(canvas, text, GameData.valueX + 7, y + 10 + row * 16, 18, valueColor);
				drawLabel(canvas, nextText, GameData.valueX + 7, y + 10 + row * 16, 17);
			} else {
				drawColoredText(canvas, "" + secondValue, GameData.valueX + 7, y + 10 + row * 16, 18, valueColor);
				if (showNext) {
					drawLabel(canvas, MessageText.get(56), 139, y + 10 + row * 16, 17);
					drawLabel(canvas, "" + GameData.unitParams[type][level + 1][2], 162, y + 10 + row * 16, 17);
				}
			}
			row++;
		}
		int thirdValue = GameData.unitParams[type][level][3];
		if (thirdValue > 0) {
			if (GameData.edition == 2 && type == 8) {
				drawLabel(canvas, MessageText.get(52), 5, y + 10 + row * 16, 17);
			} else {
				drawLabel(canvas, MessageText.get(6), 5, y + 10 + row * 16, 17);
			}
			drawColoredText(canvas, "" + thirdValue, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
			if (showNext) {
				if (GameData.edition != 0) {
					text = new StringBuilder(String.valueOf(" ")).append(MessageText.get(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][3]).toString();
					drawLabel(canvas, text, GameData.valueX + 7, y + 10 + row * 16, 17);
				} else {
					drawLabel(canvas, MessageText.get(56), 139, y + 10 + row * 16, 17);
					drawLabel(canvas, "" + GameData.unitParams[type][level + 1][3], 162, y + 10 + row * 16, 17);
				}
			}
			row++;
		}
		int rangeValue = GameData.unitParams[type][level][4];
		// Type 4 never shows this row.
		if (rangeValue > 0 && type != 4) {
			if (GameData.edition != 0) {
				nextText = new String();
				new String();
				new String();
			}
			if (GameData.edition != 0 && type >= GameData.specialTypeStart) {
				drawLabel(canvas, MessageText.get(48), 5, y + 10 + row * 16, 17);
			} else {
				drawLabel(canvas, MessageText.get(7), 5, y + 10 + row * 16, 17);
			}
			if (GameData.edition != 0) {
				text = "" + rangeValue;
				if (units[selectedIndex][30] != 0) {
					// Range plus bonus never passes 230. Example: range 200 at 20% gives 40, which
					// is clamped to a headroom of 30. The highlight color shows when the bonus is
					// at the crystal max or was clamped.
					int headroom = 230 - rangeValue;
					int clamped = limit(rangeValue * units[selectedIndex][30] / 100, 0, headroom);
					String rangeBonusText = formatBonus(clamped);
					int length = rangeBonusText.length();
					text = new StringBuilder(String.valueOf(text)).append(TextPad.spaces(length * 2 - 1)).toString();
					int bonusColor = units[selectedIndex][30] != m_crystalParamMax[1] && headroom != clamped ? 16777215 : 16776960;
					drawColoredText(canvas, rangeBonusText, GameData.valueX + 7, y + 10 + row * 16, 18, bonusColor);
				}
			} else {
				drawColoredText(canvas, "" + rangeValue, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
			}
			if (GameData.edition != 0) {
				if (showNext) {
					nextText = new StringBuilder(String.valueOf(" ")).append(MessageText.get(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][4]).toString();
					if (units[selectedIndex][30] != 0) {
						int headroom = 230 - GameData.unitParams[type][level + 1][4];
						int clamped = limit(GameData.unitParams[type][level + 1][4] * units[selectedIndex][30] / 100, 0, headroom);
						String padding = TextPad.spaces(4);
						int length = ("" + GameData.unitParams[type][level + 1][4]).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(TextPad.spaces(length * 2 + 1)).toString();
						String nextRangeBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(clamped)).toString();
						int bonusColor = units[selectedIndex][30] != m_crystalParamMax[1] && headroom != clamped ? 16777215 : 16776960;
						drawColoredText(canvas, nextRangeBonusText, GameData.valueX + 7, y + 10 + row * 16, 17, bonusColor);
					}
				}
				drawColoredText(canvas, text, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
				drawLabel(canvas, nextText, GameData.valueX + 7, y + 10 + row * 16, 17);
			} else if (showNext) {
				drawLabel(canvas, MessageText.get(56), 139, y + 10 + row * 16, 17);
				drawLabel(canvas, "" + GameData.unitParams[type][level + 1][4], 162, y + 10 + row * 16, 17);
			}
			row++;
		}
		if (GameData.edition != 0) {
			// Param 6 must be nonzero. Example: 1000/25 = 40. Params above 1000 give 0, which
			// hides the row.
			int rate = 1000 / GameData.unitParams[type][level][6];
			if (rate > 0 && type < GameData.specialTypeStart) {
				String rateText = "" + rate;
				String nextRateText = new String();
				String rateBonusText = new String();
				String nextRateBonusText = new String();
				drawLabel(canvas, MessageText.get(47), 5, y + 10 + row * 16, 17);
				if (units[selectedIndex][31] != 0) {
					rateBonusText = formatBonus(rate * units[selectedIndex][31] / 100);
					int length = rateBonusText.length();
					rateText = new StringBuilder(String.valueOf(rateText)).append(TextPad.spaces(length * 2 - 1)).toString();
				}
				if (showNext) {
					int nextRate = 1000 / GameData.unitParams[type][level + 1][6];
					nextRateText = new StringBuilder(String.valueOf(" ")).append(MessageText.get(56)).append(" ").append(nextRate)
							.toString();
					if (units[selectedIndex][31] != 0) {
						int nextBonus = units[selectedIndex][31] * nextRate / 100;
						String padding = TextPad.spaces(4);
						int length = ("" + nextRate).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(TextPad.spaces(length * 2 + 1)).toString();
						nextRateBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(nextBonus)).toString();
					}
				}
				int bonusColor;
				if (units[selectedIndex][31] == m_crystalParamMax[2]) {
					bonusColor = 16776960;
				} else {
					bonusColor = 16777215;
				}
				drawColoredText(canvas, rateBonusText, GameData.valueX + 7, y + 10 + row * 16, 18, bonusColor);
				drawColoredText(canvas, nextRateBonusText, GameData.valueX + 7, y + 10 + row * 16, 17, bonusColor);
				drawColoredText(canvas, rateText, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
				drawLabel(canvas, nextRateText, GameData.valueX + 7, y + 10 + row * 16, 17);
				row++;
			}
			// Type 5 adds a row from rangeLevels indexed by level.
			if (type == 5) {
				drawLabel(canvas, MessageText.get(49), 5, y + 10 + row * 16, 17);
				drawColoredText(canvas, formatRange(GameData.rangeLevels[level]), GameData.valueX + 10, row * 16 + (y + 10), 18, valueColor);
				if (showNext) {
					String nextRangeText = formatRange(GameData.rangeLevels[level + 1]);
					drawLabel(canvas, new StringBuilder(String.valueOf(" ")).append(MessageText.get(56)).append(" ").append(nextRangeText)
							.toString(), GameData.valueX + 7, y + 10 + row * 16, 17);
				}
			}
		}
	}

	// 中心を軸に回転・拡縮した画像を描画する（mode 1/2 は半透明）
	private void drawTransformedImage(DrawCanvas canvas, Sprite image, int x, int y, int width, int height, int srcX, int srcY,
			int srcWidth, int srcHeight, int mode, Vector3 rotation, Vector3 scale) {
		Matrix saved = canvas.getMatrix();
		this.workMatrix.set(saved);
		Matrix transform = this.workMatrix;
		transform.preTranslate(width * 0.5F + x, height * 0.5F + y);
		// Rotation is in 4096ths of a turn (360/4096 = 0.087890625 degrees per unit) and scale is
		// fixed point with 4096 meaning 1.0. The pre-ops apply in reverse, so the image is moved
		// to its centre, scaled, rotated and moved back; it turns about its own centre.
		transform.preRotate(rotation.z * 0.087890625F);
		transform.preScale(scale.x * 0.00024414062F, scale.y * 0.00024414062F);
		transform.preTranslate(width * -0.5F, height * -0.5F);
		canvas.setMatrix(transform);
		// Modes 1 and 2 are drawn at half alpha.
		if (1 != mode && 2 != mode) {
			drawImage(canvas, image, 0, 0, width, height, srcX, srcY, srcWidth, srcHeight);
		} else {
			drawImageAlpha(canvas, image, 0, 0, width, height, srcX, srcY, srcWidth, srcHeight, 0.5F);
		}
		// Restores the caller's matrix. workMatrix is reused on every call, so it must stay a copy
		// of the saved one, never the saved one itself.
		canvas.setMatrix(saved);
	}

	// マップ上のユニットを1体描画する
	private void drawUnit(DrawCanvas canvas, int[] unit, int unitIndex) {
		int type = unit[2];
		int level = unit[3];
		int posX;
		int posY;
		// Bit 1 of param 5 selects the moving position (13,14); otherwise the target or placed
		// position (18,19) is used.
		if ((GameData.unitParams[type][level][5] & 1) == 0) {
			posX = unit[18];
			posY = unit[19];
		} else {
			posX = unit[13];
			posY = unit[14];
		}
		int screenX = (int) (posX * 1.333F);
		// Map to screen: x * 1.333, then y is also scaled by 273/320. Example: y 60 → 79 →
		// 79*273/320 = 67.
		int screenY = (int) (posY * 1.333F) * 273 / 320;
		int direction = unit[12];
		// Addition binds before the shift, so the walk frame toggles every 4 counts of unit[5] +
		// unit[0].
		int step = unit[5] + unit[0] >> 2 & 1;
		if (GameData.edition == 0 && state == 13 || GameData.edition != 0 && state == 13 && type < GameData.crystalTypeStart) {
			int timer = this.jumpTimer;
			if (direction < this.jumpTimer && this.jumpTimer <= 24) {
				direction = this.jumpTimer >> 1 & 3;
			}
			if (16 <= timer && this.jumpTimer <= 24) {
				direction = 0;
				timer -= 16;
				if (timer <= 8) {
					unit[12] = 0;
					// Hop arc over timer 16..24. t = timer - 16 gives (8-t)*t/2 pixels up, peaking
					// at 8 when t = 4. This also resets the unit's stored direction.
					screenY -= (8 - timer) * timer >> 1;
					step = 0;
				}
			}
		}
		if (GameData.edition != 0) {
			int sourceIndex = -1;
			if (state != 23 && !unitSelected) {
				if (selectedType >= GameData.crystalTypeStart) {
					// The cursor is on a 6-unit grid, so its position is scaled into map units.
					sourceIndex = findRangeSource(cursorX * 6, cursorY * 6, rangeRadius(GameData.unitParams[selectedType][0][4]), unitIndex);
				} else if (GameData.edition != 0 && selectedType < GameData.crystalTypeStart && selectedType != -1) {
					int cursorPx = cursorX * 6;
					int cursorPy = cursorY * 6;
					int[] current = units[unitIndex];
					int currentType = current[2];
					int currentLevel = current[3];
					int radius = (rangeRadius(GameData.unitParams[currentType][currentLevel][4]) + 8) * 2432 / 4096;
					int radiusSq = radius * radius;
					boolean inRange;
					if (current[1] == 8) {
						int currentX = current[18];
						int currentY = current[19];
						if (currentX >= 0 && currentY >= 0 && currentX < mapWidth && currentY < mapHeight) {
							int dx = currentX - cursorPx;
							int dy = currentY - cursorPy;
							if (dx * dx + dy * dy <= radiusSq) {
								inRange = true;
							} else {
								inRange = false;
							}
						} else {
							inRange = false;
						}
					} else {
						inRange = false;
					}
					cursorInRange = inRange;
				}
			} else if (selectedIndex >= 0 && selectedIndex < 321 && units[selectedIndex][1] == 8) {
				// When previewing the next level, the range shown uses level + 1, which must
				// exist.
				int shownLevel = (previewNextLevel ? 1 : 0) + units[selectedIndex][3];
				int shownType = units[selectedIndex][2];
				sourceIndex = findRangeSource(units[selectedIndex][18], units[selectedIndex][19],
						rangeRadius(GameData.unitParams[shownType][shownLevel][4]), unitIndex);
			} else {
				sourceIndex = -1;
			}
			// 範囲内のユニットは跳ねる演出
			if (sourceIndex >= 0) {
				int timer = this.blinkTimer;
				if (direction < this.blinkTimer && this.blinkTimer <= 24) {
					direction = this.blinkTimer >> 1 & 3;
				}
				if (16 <= timer && this.blinkTimer <= 24) {
					direction = 0;
					timer -= 16;
					if (timer <= 8) {
						unit[12] = 0;
						screenY -= (8 - timer) * timer >> 1;
						step = 0;
					}
				}
				// The timer is reset and the phase flipped from inside the per-unit draw, so the
				// first in-range unit past 30 does it.
				if (30 <= timer) {
					this.blinkTimer = 0;
					blinkPhase = !blinkPhase;
				}
			}
		}
		// Frame pairs are step + direction*2. unit[34] > 0 clears the low bit, freezing the unit
		// on step 0. Special types use the shared animFrame instead.
		int frame = (animationStopped || isPaused() ? 0 : step) + direction * 2;
		if (type >= GameData.specialTypeStart) {
			frame = animFrame;
		} else if (unit[34] > 0) {
			frame = frame >> 1 << 1;
		}
		if (GameData.edition != 0 && (GameData.unitParams[type][level][5] & 4) == 4 && unit[27] == 0) {
			int shadowX = unit[13] - 7;
			int shadowY = unit[14] + 3;
			canvas.setColor(16, 15, 9);
			// Bit 4 of param 5 with unit[27] == 0 draws an 18x7 ellipse offset (-7, +3) from the
			// moving position.
			canvas.fillArc((int) (shadowX * 1.333F), (int) (shadowY * 1.333F) * 273 / 320, 18, 7, 0, 360);
		}
		if (GameData.edition != 0 && (GameData.unitParams[type][level][5] & 4) == 4 && unit[27] == 5) {
			drawUnitSprite(canvas, unit[2], frame, screenX, screenY, unit[21] > 0);
		} else {
			drawUnitSprite(canvas, unit[2], frame, screenX, screenY, unit[21] > 0);
		}
		if (GameData.edition != 0) {
			int echoType = unit[2];
			int echoLevel = unit[3];
			if ((GameData.unitParams[echoType][echoLevel][5] & 4) == 4) {
				int flyX = unit[13];
				int flyY = unit[14];
				int echoX = (int) (flyX * 1.333F);
				int echoBaseY = (int) (flyY * 1.333F);
				if (unit[27] == 1 || unit[27] == 2 || unit[27] == 3) {
					for (int i = 0; i < 3; i++) {
						// Three extra copies, 10 px apart. State 1 stacks them downward from the
						// base; states 2 and 3 stack them upward starting 30 px above.
						int echoY = unit[27] == 1 ? i * 10 + echoBaseY : echoBaseY - i * 10 - 30;
						echoDrawing = true;
						drawUnitSprite(canvas, echoType, frame, echoX, echoY, unit[21] > 0);
					}
				}
			}
		}
		if (unit[21] > 0) {
			// unit[21] is a countdown that ticks once per draw. The sprite gets its flag while it
			// is above zero.
			unit[21]--;
		}
	}

	// ユニットのお供を描画する（3体ごとに1体は描かない）
	private void drawFollowers(DrawCanvas canvas, int[] unit, int[] positions) {
		if (options[5] != 0) {
			int count = followerCount(unit);
			for (int i = 0; i < count; i++) {
				// Every third follower (i = 2, 5, …) is skipped. positions holds x,y pairs at
				// 0..11 and kinds from 12.
				if (i % 3 != 2) {
					int followerX = positions[i * 2 + 0];
					int followerY = positions[i * 2 + 1];
					int kind = positions[i + 12];
					int blended = 0;
					int phase = limit(unit[5] - (i + 1), 0, Integer.MAX_VALUE);
					int screenX = (int) (followerX * 1.333F);
					int screenY = (int) (followerY * 1.333F) * 273 / 320;
					// Kind 3 is drawn as kind 1 in blend mode 1. The mode is set back to 0 after
					// this follower.
					if (kind == 3) {
						kind = 1;
						blended = 1;
						canvas.setBlendMode(1);
					}
					int frame = kind * 2 + ((followerTimer + unit[0]) / 8 & 1);
					int bobY = screenY + sin(phase * 256) * 4 / 4096;
					drawSpriteRegion(canvas, GameData.followerImage, screenX - 28, bobY - 68 + 8, 56, 68, frame * 56,
							GameData.followerRows[unit[2] - 29] * 68 + 0, 56, 68, 1);
					if (blended != 0) {
						canvas.setBlendMode(0);
					}
				}
			}
		}
	}

	// クリスタルの効果範囲にいるユニットへ補正値を加算し直す
	private void applyCrystalEffects(boolean refresh) {
		// Bonus slots 29–31 are rebuilt from zero on each call, because the crystal loop below
		// adds to them. Without this reset, repeated calls would keep stacking.
		for (int i = 0; i < 321; i++) {
			if (units[i][1] == 1) {
				units[i][29] = 0;
				units[i][30] = 0;
				units[i][31] = 0;
			}
		}
		for (int i = 0; i < 321; i++) {
			if (units[i][1] == 8) {
				int crystalType = units[i][2];
				int crystalLevel = units[i][3];
				int crystalX = units[i][18];
				int crystalY = units[i][19];
				int radius = rangeRadius(GameData.unitParams[crystalType][crystalLevel][4]);
				int crystalIndex = crystalType - GameData.crystalTypeStart;
				int refreshTarget = refresh && crystalType == GameData.boostedCrystal ? 1 : 0;
				radius += 8;
				// Range is scaled by 2432/4096 into map units and compared squared to avoid a
				// sqrt. Example: range 40 → 48 → 48*2432/4096 = 28, so 784.
				int scaledRadius = radius * 2432 / 4096;
				int radiusSq = scaledRadius * scaledRadius;
				// Only the first 128 entries can receive bonuses, while crystals are looked for in
				// all 321.
				for (int j = 0; j < 128; j++) {
					int[] target = units[j];
					if (target[1] == 1) {
						int targetX = target[18];
						int targetY = target[19];
						if (targetX >= 0 && targetY >= 0 && targetX < mapWidth && targetY < mapHeight) {
							int dx = targetX - crystalX;
							int dy = targetY - crystalY;
							if (dx * dx + dy * dy <= radiusSq) {
								// crystalIndex must be 0..2, giving slots 29..31 and indexes into
								// the crystal tables. Several crystals of one kind stack until the
								// per-kind cap.
								int slot = crystalIndex + 29;
								int value = target[crystalIndex + 29] + m_crystalParameterTbl[crystalIndex];
								if (value > m_crystalParamMax[crystalIndex]) {
									value = m_crystalParamMax[crystalIndex];
								}
								target[slot] = value;
								if (refreshTarget != 0) {
									refreshStats(target);
								}
							}
						}
					}
				}
			}
		}
	}

	// 初めて見た種類のユニットならメッセージを出して記録する
	private void notifyNewUnit(int[] unit) {
		// Bit 1 of unit[17] marks the unit as handled, so each unit is checked once, whether or
		// not its type was new.
		if ((unit[17] & 1) == 0 && unit[18] >= 0 && unit[19] >= 0 && unit[18] <= mapWidth && unit[19] <= mapHeight) {
			int i;
			for (i = 0; i < seenCount && seenTypes[i] != unit[2]; i++) {}
			if (i >= seenCount) {
				// seenTypes must have room for every distinct type on the stage.
				seenTypes[seenCount] = unit[2];
				// Edition 2 rows use 3 columns per seen type; other editions use 2, both starting
				// at column 1.
				int column = GameData.edition != 2 ? seenCount * 2 + 1 : seenCount * 3 + 1;
				int value = GameData.stageMessageTable[stage][column];
				// Values 1 and -1 select the message without a number.
				if (value != 1 && value != -1) {
					showMessage(MessageText.formatValue(19, new MonsterRef(unit[2]), value));
				} else {
					showMessage(MessageText.format(20, new MonsterRef(unit[2])));
				}
				seenCount++;
			}
			unit[17] |= 1;
		}
	}

	// 移動するユニットを目標位置へ1歩進める
	private void moveUnit(int[] unit, int type, int level) {
		if (!moveLocked && selectedType < 0 && state != 15 && state != 11 && state != 10 && (jumpTimer <= 0 || jumpTimer >= 24)
				&& (GameData.unitParams[type][level][5] & 1) != 0) {
			if (unit[27] > 0) {
				unit[27] = 0;
				unit[28] = 0;
				unit[22] = 0;
				unit[23] = 0;
			}
			// The unit waits 20 calls before it starts moving.
			if (unit[15] < 20) {
				unit[15]++;
			} else {
				int targetX = unit[18];
				int targetY = unit[19];
				int posX = unit[13];
				int posY = unit[14];
				int dx = targetX - posX;
				int dy = targetY - posY;
				// Converts back from map units (the inverse of 2432/4096). Example: dx 30, dy 40 →
				// 50 → 84. At speed 12 that is 7 steps, moving by 4 and 5.
				int distance = sqrt(dx * dx + dy * dy) * 4096 / 2432;
				int speed = GameData.unitParams[type][level][9];
				if (speed > 0) {
					int steps = distance / speed;
					// At least one step, so the last step lands exactly on the target.
					if (steps <= 0) {
						steps = 1;
					}
					unit[13] = dx / steps + posX;
					unit[14] = dy / steps + posY;
					unit[20] = unit[14];
					if (dx == 0 && dy == 0) {
						// While standing, a nonzero direction advances every other animFrame until
						// it wraps to 0 and stays there.
						if (unit[12] > 0 && (animFrame & 1) == 0) {
							unit[12] = unit[12] + 1 & 3;
						}
					} else {
						if (!isWalkPaused()) {
							unit[5]++;
						}
						int newDirection = directionOf(posX, posY, targetX, targetY);
						if (newDirection >= 0) {
							unit[12] = newDirection;
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the first count elements. Both arrays must hold at least count.
	 */
	private static void copyArray(int[] dest, int[] src, int count) {
		for (int i = 0; i < count; i++) {
			dest[i] = src[i];
		}
	}
}
