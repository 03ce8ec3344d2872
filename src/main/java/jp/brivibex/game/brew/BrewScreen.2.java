package jp.brivibex.game.brew;

import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.status.view.StatPair;
import jp.brivibex.game.cd.status.view.StatValue;
import jp.brivibex.game.cd.status.view.StatusData;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ImageSprite;
import jp.brivibex.game.cd.view.LoopSoundPlayer;
import jp.brivibex.game.cd.view.Params;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class BrewScreen extends BrewStage {
   public int drawLayer;
   public int selectedIndex2;
   private ImageSprite[] sprites;
   private boolean break6;
   private boolean effectPending;
   private LoopSoundPlayer[] soundPlayers = new LoopSoundPlayer[8];
   private int[][] bonusTable;
   private int clock;
   private int activePanel;
   private boolean locked5;
   private int lastHit;

   // Fills the level-up status dialog with the current and next level values and submits it.
   private void level(final int kind, final int n, final boolean type, final boolean l) {
      this.locked5 = true;
      this.resetMenuState();
      if (this.lastHit != -1) {
         this.lastHit = -1;
      }
      GameBridge.query(2, this.clock, 0);
      final StatusData levelStat = new StatusData();
      levelStat.kind = n + 1;
      if (l) {
         int kind2 = 16;
         if (n != 0) {
            kind2 = 19;
         }
         levelStat.isSpecial = kind2 + this.bonusTable[this.selectedIndex2][2];
      }
      else {
         levelStat.isSpecial = kind;
      }
      levelStat.type = type;
      levelStat.isLobby = l;
      levelStat.x = this.goldCost(kind, n + 1);
      int n2;
      // When type is true, both sides of every pair read the same level. Otherwise row n + 1 of
      // unitStats[kind] must exist, because only the levelStatTable lookups are clamped.
      if (type) {
         n2 = n;
      }
      else {
         n2 = n + 1;
      }
      // The bonus is capped so base plus bonus never exceeds 230: a base of 200 with a 20% bonus
      // gives 40, which is cut to 30.
      levelStat.attackPower = new StatPair(new StatValue(GameData.unitStats[kind][n][4], limit(GameData.unitStats[kind][n][4] * this.bonusTable[this.selectedIndex2][30] / 100, 0, 230 - GameData.unitStats[kind][n][4])), new StatValue(GameData.unitStats[kind][n2][4], limit(GameData.unitStats[kind][n2][4] * this.bonusTable[this.selectedIndex2][30] / 100, 0, 230 - GameData.unitStats[kind][n2][4])));
      // The lobby dialog carries only attack power and the gold cost.
      if (l) {
         GameBridge.submit(levelStat);
      }
      else {
         levelStat.ability_range = new StatPair(new StatValue(GameData.unitStats[kind][n][1], GameData.unitStats[kind][n][1] * this.bonusTable[this.selectedIndex2][29] / 100), new StatValue(GameData.unitStats[kind][n2][1], GameData.unitStats[kind][n2][1] * this.bonusTable[this.selectedIndex2][29] / 100));
         levelStat.ability_speed = new StatPair(new StatValue(GameData.unitStats[kind][n][2], GameData.unitStats[kind][n][2] * this.bonusTable[this.selectedIndex2][29] / 100), new StatValue(GameData.unitStats[kind][n2][2], GameData.unitStats[kind][n2][2] * this.bonusTable[this.selectedIndex2][29] / 100));
         // This divides before applying the bonus, so the result is already truncated: a column
         // value of 3 shows 333, and a 10% bonus on it shows 33.
         levelStat.ability_time = new StatPair(new StatValue(1000 / GameData.unitStats[kind][n][6], 1000 / GameData.unitStats[kind][n][6] * this.bonusTable[this.selectedIndex2][31] / 100), new StatValue(1000 / GameData.unitStats[kind][n2][6], 1000 / GameData.unitStats[kind][n2][6] * this.bonusTable[this.selectedIndex2][31] / 100));
         final int[] n3 = GameData.levelStatTable;
         // Levels past the end of levelStatTable repeat its last entry.
         final int limit = limit(n, 0, n3.length - 1);
         final int limit2 = limit(n2, 0, n3.length - 1);
         levelStat.abl_1 = new StatPair(n3[limit], n3[limit2]);
         levelStat.ability_cost = new StatPair(GameData.unitStats[kind][n][3], GameData.unitStats[kind][n2][3]);
         GameBridge.submit(levelStat);
      }
   }

   // Indices below 8 switch the looping sound; higher ones are handed to draw.
   private void switchSound(int index, boolean used) {
      if (index < 8) {
         // Every one of the eight slots must hold a player. All are stopped so that only the
         // chosen one loops.
         for (int i = 0; i < this.soundPlayers.length; i++) {
            this.soundPlayers[i].stop();
         }
         LoopSoundPlayer.playChannel(Config.getVolume());
         this.soundPlayers[index].play(used);
         this.activePanel = index;
         return;
      }

      draw(index);
   }

   private static final void setCoords(final Params params, final int first, final int second, final int third) {
      params.first = first;
      params.second = second;
      params.third = third;
   }

   private void drawMenuTabs(final DrawCanvas drawCanvas, final int n) {
      // The three rows step down by the sprite height plus 3 from y = 46, and each row is one
      // sprite width shorter. With a 20-pixel height the rows start at 46, 69 and 92.
      final int spriteWidth = this.spriteWidth(3, this.hitFrameTable[n][0]);
      final int spriteHeight = this.spriteHeight(3, this.hitFrameTable[n][0]);
      // This leaves the first row's sprite ending at x = 320.
      final int n2 = 320 - spriteWidth;
      int n3 = 0;
      for (int i = 0; i < 3; ++i) {
         drawCanvas.setColor(this.colorTable[n][i]);
         drawCanvas.fillRect(0, spriteHeight * n3 + 46 + 3 * n3, n2 - spriteWidth * n3, spriteHeight);

         int n4 = 0;
         // Tab sets 1 to 3 use sprites 12-14, 15-17 and 18-20. Any other set draws sprite 0 in
         // every row.
         switch (n) {
            case 1: {
               n4 = 12 + i;
               break;
            }
            case 2: {
               n4 = 15 + i;
               break;
            }
            case 3: {
               n4 = 18 + i;
               break;
            }
            default: {
               n4 = 0;
               break;
            }
         }
         this.drawImage(drawCanvas, this.getSprite(3, n4), n2 - spriteWidth * n3, spriteHeight * n3 + 46 + 3 * n3);
         ++n3;
      }
   }

   private void drawGaugeBar(final DrawCanvas drawCanvas, final int n, final int n2) {
      final int spriteWidth = this.spriteWidth(0, 41);
      // This is the fill length between the two end caps: a 100-pixel bar with 4-pixel caps fills
      // 92 pixels, starting at x 60.
      final int n3 = n2 - spriteWidth * 2;
      this.drawSprite(0, 41, 56, n, 1, drawCanvas);
      // The bar is 8 rows tall: edge lines at rows 0 and 7, fill in rows 1 to 6.
      drawCanvas.setColorRgb(201, 103, 67);
      drawCanvas.fillRect(spriteWidth + 56, n, n3, 1);
      drawCanvas.fillRect(spriteWidth + 56, n + 7, n3, 1);
      drawCanvas.setColorRgb(229, 95, 43);
      drawCanvas.fillRect(spriteWidth + 56, n + 1, n3, 6);
      drawCanvas.setRotation(3);
      this.drawSprite(0, 41, spriteWidth + 56 + n3, n, 1, drawCanvas);
      // Only the right cap is rotated, and the rotation is reset before the next sprite.
      drawCanvas.setRotation(0);
      this.drawSprite(0, 38, 51, (n - 7), 2, drawCanvas);
   }

   // Draws the number right-aligned, from the last digit leftwards.
   private void dNumber1(final DrawCanvas drawCanvas, int n, int n2, int n3) {
      if (n3 >= 0) {
         while (true) {
            // This takes the last digit of n3. Digit sprites start at 26, and each earlier digit
            // is placed 9 pixels further left. Negative values draw nothing, and 0 draws a single
            // digit.
            this.drawSprite(0, n3 - n3 / 10 * 10 + 26, n, n2, 1, drawCanvas);
            if (n3 < 10) {
               break;
            }
            n3 /= 10;
            n -= 9;
         }
      }
   }

   // Draws up to n4 digits left to right, skipping leading zeros.
   private void drawNumberDigits(final DrawCanvas drawCanvas, int n, int n2, int n3, int n4) {
      if (n3 >= 0) {
         int n5 = 1;
         // n5 becomes 10 to the power of (n4 - 1). Higher digits are dropped, so 1234 with n4 = 3
         // shows 234.
         for (int i = 1; i < n4; ++i) {
            n5 *= 10;
         }
         boolean b = false;
         for (int j = 0; j < n4; ++j) {
            final int abs = n3 / n5 % 10;
            n5 /= 10;
            if (b || abs != 0) {
               this.drawSprite(0, abs + 26, n, n2, 1, drawCanvas);
               n += 8;
               b = true;
            }
         }
         // An all-zero value still shows a single 0.
         if (!b) {
            drawSprite(0, 26, n, n2, 1, drawCanvas);
         }
      }
   }

   private static void rect(final DrawCanvas drawCanvas, final int n, final int n2, final int n3, final int n4, final int n5) {
      // This draws n4 bevelled 7x7 cells in a column, with an n3-pixel gap between cells. Palette
      // columns are: 0 for three corners, 1 for the top and left edges, 2 for the right and bottom
      // edges, 3 for the bottom-right corner, and 4 for the 5x5 inside.
      for (int i = 0; i < n4; ++i) {
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[n5][0]);
         drawCanvas.fillRect(n, (n3 + 7) * i + n2, 1, 1);
         drawCanvas.fillRect(n + 7 - 1, (n3 + 7) * i + n2, 1, 1);
         drawCanvas.fillRect(n, (n3 + 7) * i + n2 + 7 - 1, 1, 1);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[n5][1]);
         drawCanvas.fillRect(n + 1, (n3 + 7) * i + n2, 5, 1);
         drawCanvas.fillRect(n, (n3 + 7) * i + n2 + 1, 1, 5);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[n5][2]);
         drawCanvas.fillRect(n + 7 - 1, (n3 + 7) * i + n2 + 1, 1, 5);
         drawCanvas.fillRect(n + 1, (n3 + 7) * i + n2 + 7 - 1, 5, 1);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[n5][3]);
         drawCanvas.fillRect(n + 7 - 1, (n3 + 7) * i + n2 + 7 - 1, 1, 1);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[n5][4]);
         drawCanvas.fillRect(n + 1, (n3 + 7) * i + n2 + 1, 5, 5);
      }
   }

   // Modes 1 and 2 draw the sprite half transparent.
   private void drawLayerImage(final DrawCanvas drawCanvas, int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
      final ImageSprite sprite = this.sprites[n];
      if (1 == n10 || 2 == n10) {
         drawImageAlpha(drawCanvas, sprite, n2, n3, n4, n5, n6, n7, n8, n9, 0.5f);
      }
      else {
         drawImage(drawCanvas, sprite, n2, n3, n4, n5, n6, n7, n8, n9);
      }
   }

   private void drawLayerImageRanged(final DrawCanvas drawCanvas, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10, final Params params, final Params params2) {
      drawSpriteRanged(drawCanvas, this.sprites[n], n2, n3, n4, n5, n6, n7, n8, n9, n10, params, params2);
   }

   private void drawPanel(final DrawCanvas drawCanvas, final int n, final int n2, final int n3, final int n4, final int n5, final boolean b, final int n6, final int n7, final int n8, final int n9) {
      final int spriteWidth = this.spriteWidth(0, IMG_LAYER_INFO[n5][0]);
      final int spriteHeight = this.spriteHeight(0, IMG_LAYER_INFO[n5][0]);
      final int spriteWidth2 = this.spriteWidth(0, IMG_LAYER_INFO[n5][2]);
      final int spriteHeight2 = this.spriteHeight(0, IMG_LAYER_INFO[n5][2]);
      // The right-hand corners go where they end at the panel's right edge, but only if they are
      // as wide as sprite [2].
      final int n10 = n3 - spriteWidth - spriteWidth2;
      final int n11 = n4 - spriteHeight - spriteHeight2;
      this.drawSprite(0, IMG_LAYER_INFO[n5][0], n, n2, 1, drawCanvas);
      this.drawSprite(0, IMG_LAYER_INFO[n5][1], n + spriteWidth + n10, n2, 1, drawCanvas);
      this.drawSprite(0, IMG_LAYER_INFO[n5][2], n, n2 + n4 - spriteHeight2, 1, drawCanvas);
      this.drawSprite(0, IMG_LAYER_INFO[n5][3], n + spriteWidth + n10, n2 + n4 - spriteHeight2, 1, drawCanvas);
      if (n5 != 3) {
         drawCanvas.setColorRgb(0, 49, 79);
         drawCanvas.fillRect(n + spriteWidth, n2, n10, 1);
         drawCanvas.setColorRgb(20, 90, 120);
         drawCanvas.fillRect(n + spriteWidth, n2 + 1, n10, 1);
         drawCanvas.setColorRgb(69, 156, 183);
         drawCanvas.fillRect(n + spriteWidth, n2 + 2, n10, 1);
      }
      else {
         drawCanvas.setColorRgb(6, 68, 99);
         drawCanvas.fillRect(n + spriteWidth, n2, n10, 1);
         drawCanvas.setColorRgb(59, 147, 174);
         drawCanvas.fillRect(n + spriteWidth, n2 + 1, n10, 1);
         drawCanvas.setColorRgb(47, 95, 125);
         drawCanvas.fillRect(n + spriteWidth, n2 + 2, n10, 1);
      }
      drawCanvas.setColorRgb(21, 99, 129);
      drawCanvas.fillRect(n, n2 + spriteHeight, 1, n11);
      drawCanvas.setColorRgb(32, 85, 115);
      drawCanvas.fillRect(n + n3 - 5, n2 + spriteHeight, 1, n11);
      drawCanvas.setColorRgb(7, 63, 93);
      drawCanvas.fillRect(n + n3 - 4, n2 + spriteHeight, 1, n11);
      drawCanvas.setColorRgb(48, 98, 130);
      drawCanvas.fillRect(n + spriteWidth, n2 + n4 - 6, n10, 1);
      drawCanvas.setColorRgb(25, 82, 115);
      drawCanvas.fillRect(n + spriteWidth, n2 + n4 - 5, n10, 1);
      drawCanvas.setColorRgb(70, 175, 200);
      drawCanvas.fillRect(n + 1, n2 + spriteHeight, 1, n11);
      drawCanvas.setColorRgb(57, 119, 147);
      drawCanvas.fillRect(n + 2, n2 + spriteHeight, 1, n11);
      drawCanvas.setColorRgb(0, 34, 55);
      drawCanvas.fillRect(n + n3 - 3, n2 + spriteHeight, 1, n11);
      drawCanvas.setColorRgb(1, 43, 69);
      drawCanvas.fillRect(n + spriteWidth, n2 + n4 - 4, n10, 1);
      drawCanvas.setColorRgb(1, 26, 42);
      drawCanvas.fillRect(n + n3 - 2, n2 + spriteHeight, 2, n11);
      if (n5 != 3) {
         drawCanvas.setColorRgb(1, 27, 43);
      }
      drawCanvas.fillRect(n + spriteWidth, n2 + n4 - 3, n10, 3);
      drawCanvas.setColorRgb(50, 97, 127);
      drawCanvas.fillRect(n + spriteWidth, n2 + spriteHeight, n10, n11);
      drawCanvas.fillRect(n + spriteWidth, n2 + 3, n10, spriteHeight - 3);
      drawCanvas.fillRect(n + spriteWidth, n2 + spriteHeight + n11, n10, spriteHeight2 - 6);
      drawCanvas.fillRect(n + 3, n2 + spriteHeight, spriteWidth - 3, n11);
      drawCanvas.fillRect(n + spriteWidth + n10, n2 + spriteHeight, spriteWidth - 5, n11);
      if (n5 == 3) {
         drawCanvas.setColorRgb(56, 124, 153);
         drawCanvas.fillRect(n + spriteWidth, n2 + 24, n10, 1);
         drawCanvas.setColorRgb(31, 99, 130);
         drawCanvas.fillRect(n + spriteWidth, n2 + 25, n10, 1);
         drawCanvas.setColorRgb(4, 35, 55);
         drawCanvas.fillRect(n + spriteWidth, n2 + 26, n10, 1);
         drawCanvas.setColorRgb(20, 40, 54);
         drawCanvas.fillRect(n + spriteWidth, n2 + 27, n10, 1);
         drawCanvas.setColorRgb(39, 77, 101);
         drawCanvas.fillRect(n + spriteWidth, n2 + 28, n10, 1);
      }
      // Style 2 draws no cells even when b is set.
      if (b) {
         if (n5 == 0) {
            rect(drawCanvas, n6, n7, n8, n9, 0);
         }
         else if (n5 == 1 || n5 == 3) {
            rect(drawCanvas, n6, n7, n8, n9, 1);
         }
      }
   }

   // Draws a unit; crystal units get a small animated sprite with an effect, others a full frame.
   private void drawUnit(final DrawCanvas drawCanvas, final int n, final int n2, final int n3, final int n4, final boolean b) {
      if (GameData.crystalMode != 0 && n >= GameData.crystalUnitStart) {
         // The tick runs 0 to 15. The effect shows only while the tick is below 12, and only once
         // for each time effectPending is set.
         int n5 = this.drawLayer & 0xF;
         final int n6 = n5 >> 2;
         // The direction picks a 16-pixel column in the 16x27 crystal strip.
         this.drawSpriteAt(2, GameData.unitImageIds[n], n3 - 8, n4 - 20, n2 % 8 * 16, 0, 16, 27, 1, drawCanvas);
         if (GameData.crystalMode != 0 && this.effectPending && n6 < 3) {
            final int[] array = CRYSTAL_EFFECT_TBL_FT[n6];
            this.effectPending = false;
            for (int i = 0; i < 2; ++i) {
               // The two copies sit 2048 angle units apart. Their distance from the centre, (tick
               // + 5) / 2, grows with the tick: tick 7 gives 6 pixels.
               this.drawLayerImage(drawCanvas, GameData.effectSpriteIndex, (n5 + 5 >> 1) * cos(2048 * i + (n5 << 9)) / 4096 + n3 - 8, n4 - (n5 + 10), array[2], array[3], GameData.unitFrameOffsets[n - GameData.crystalUnitStart + 10][0] + array[0], GameData.unitFrameOffsets[n - GameData.crystalUnitStart + 10][1] + array[1], array[2], array[3], 0);
            }
         }
      }
      else {
         int j;
         int n7;
         if (n2 != 6 && n2 != 7) {
            j = 0;
            n7 = n2;
         }
         else {
            // Directions 6 and 7 reuse frames 2 and 3 mirrored.
            n7 = n2 - 4;
            drawCanvas.setRotation(1);
            j = 1;
         }
         // This frame override keeps the mirroring already chosen for directions 6 and 7.
         if (b) {
            switch (n2) {
               case 0:
               case 1: {
                  n7 = 6;
                  break;
               }
               case 2:
               case 3:
               case 6:
               case 7: {
                  n7 = 7;
                  break;
               }
               case 4:
               case 5: {
                  n7 = 8;
                  break;
               }
               default: {
                  break;
               }
            }
         }
         // Frames lie in a grid five cells wide, each cell 43 by 53.
         int n8 = n7 % 5;
         final int n9 = n7 / 5;
         int n10;
         int n11;
         if (n7 == 7) {
            n10 = 86;
            n11 = -43;
         }
         else if (n7 == 8) {
            // Frame 7 is 86 wide and covers two 43-pixel cells, so frame 8 moves one extra column:
            // frame 7 sits at column 2, row 1 and covers columns 2 and 3, so frame 8 starts at
            // column 4, not 3.
            n8++;
            n10 = 43;
            n11 = -21;
         }
         else {
            n10 = 43;
            n11 = -21;
         }
         if (GameData.crystalMode != 0 && n == 6) {
            // Unit 6 in crystal mode is drawn from the effect sprite. It is half transparent only
            // on the first draw after break6 is set.
            drawLayerImage(drawCanvas, GameData.effectSpriteIndex, n11 + n3, n4 - 38, 43, 53, n8 * 43, n9 * 53, 43, 53, break6 ? 1 : 0);
            break6 = false;
         }
         else {
            this.drawSpriteAt(2, GameData.unitImageIds[n], n11 + n3, n4 - 38, n8 * 43, n9 * 53, n10, 53, 1, drawCanvas);
         }
         if (j != 0) {
            drawCanvas.setRotation(0);
         }
      }
   }
}
