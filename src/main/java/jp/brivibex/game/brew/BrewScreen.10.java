package jp.brivibex.game.brew;

import android.graphics.Point;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ObjectList;
import jp.brivibex.game.cd.view.Params;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class BrewScreen extends BrewStage {
    public int drawLayer;
    public int selectedIndex2;
    private int lastKey;
    private boolean hitReady;
    private int mapHeight;
    private int cellGroup;
    private int cellIndex;
    private int mapWidth;
    private boolean canPlace;
    private int[][] items;
    private int[][] effectSlots;
    private boolean lockFlag;
    private int animFrame;
    private boolean bonusActive;
    private int edgeCount;
    private boolean blocked;
    private int elapsedTime;
    private boolean cloudsVisible;
    private int[] flags2 = new int[809];
    private int[][] cellTable;
    private int[][] effectTable;
    private int[] bonusAnim;
    private int[][] pathPoints;
    private int[] pathLengths2;
    private int[] pathSteps;
    private int[][] cellGrid;
    private int[][] cellOwners;
    private int[][] edges;
    private int[][] aimRing;
    private int[] attackTable;
    private int[][] clouds;
    private int clock;

    private void initParticle(int x, int y, int direction, int axis) {
        // Takes the first of 18 slots whose [0] is 0. If all are busy, the particle is dropped.
        for (int slot = 0; slot < 18; slot++) {
            if (this.effectTable[slot][0] == 0) {
                fillArray(this.effectTable[slot], 0, this.effectTable[slot].length);
                this.effectTable[slot][0] = 1;
                this.effectTable[slot][1] = x + PERTICLE_DIRECT_TABLE[direction][0];
                this.effectTable[slot][2] = y + PERTICLE_DIRECT_TABLE[direction][1];
                this.effectTable[slot][3] = PERTICLE_DIRECT_TABLE[direction][0];
                this.effectTable[slot][4] = PERTICLE_DIRECT_TABLE[direction][1];
                // With axis 0 or 1, only one of the two pairs adds the 6-pixel spread; axis 0
                // swaps columns 2 and 3. Each coordinate also subtracts two random 0-3 jitters, so
                // it ends up 0 to 6 lower.
                this.effectTable[slot][1] += 6 * PERTICLE_DIRECT_TABLE[direction][2] * (axis & 1) - (int)(Math.random() * 4.0D);
                this.effectTable[slot][2] += 6 * PERTICLE_DIRECT_TABLE[direction][3] * (axis & 1) - (int)(Math.random() * 4.0D);
                this.effectTable[slot][1] += 6 * PERTICLE_DIRECT_TABLE[direction][3] * (1 - axis) - (int)(Math.random() * 4.0D);
                this.effectTable[slot][2] += 6 * PERTICLE_DIRECT_TABLE[direction][2] * (1 - axis) - (int)(Math.random() * 4.0D);
                return;
            }
        }
    }

    private void drawBonusAnim(DrawCanvas canvas) {
        if (this.bonusAnim[0] != 0) {
            if (this.bonusAnim[0] == 1) {
                int imageId = RESULT_MOJI_FULLTOUCH_IMG[this.bonusAnim[0]];
                int width = spriteWidth(7, imageId);
                // 160 - width / 2 centres the image on the 320-wide screen. elapsedTime, reset by
                // startBonusAnim, drives the scale.
                drawScaleImage(canvas, getSprite(7, imageId), 160 - width / 2, 48, 100, this.elapsedTime);
            } else {
                drawSprite(7, RESULT_MOJI_FULLTOUCH_IMG[this.bonusAnim[0]], this.bonusAnim[1], this.bonusAnim[2], 4, canvas);
            }
        }

    }

    private int findFreeCell(int start, int end) {
        for (int index = start; index < end; index++) {
            if (this.cellTable[index][1] == 0) {
                return index;
            }
        }

        // Callers must test for -2, not -1. The range is [start, end).
        return -2;
    }

    private void startBonusAnim(int x, int y, int param, int type) {
        this.bonusAnim[0] = type;
        this.bonusAnim[1] = x;
        this.bonusAnim[2] = y;
        // Index 3 is left untouched.
        this.bonusAnim[4] = param;
        this.bonusAnim[5] = 0;
        this.bonusAnim[6] = 40;
        this.elapsedTime = 0;
    }

    private void drawCellLayer(DrawCanvas canvas) {
        int color;
        switch (GameData.mode) {
            case 0:
                if (this.cellGroup == 0) {
                    // Colours pack as 0xRRGGBB. For animFrame 0 to 5, every channel in this method
                    // stays within 0-255, e.g. 51 * 5 = 255 red. Here green takes 26 + 3 = 29 per
                    // step.
                    color = 0 + (this.animFrame * 48 << 16) + (this.animFrame * 26 << 8);
                    color += this.animFrame * 3 << 8;
                    drawFilledRect(canvas, 0, 0, 320, 273, color);
                } else {
                    color = this.animFrame * 51 << 16;
                    color += this.animFrame * 42 << 8;
                    drawFilledRect(canvas, 0, 0, 320, 273, color);
                }

                // Items are drawn from the last index down, so lower indices end up on top.
                for (int index = GameData.itemCount - 1; index >= 0; index--) {
                    if (this.items[index][0] == 1) {
                        int scale = this.items[index][GameData.valueIndex];
                        if (this.flags2[5] == 1 && this.lockFlag) {
                            drawLayerImage(canvas, GameData.spriteImageId, this.items[index][1] - 28, this.items[index][2] - 34, 56, 68, this.items[index][12] / 2 % 2 * 56, 68, 56, 68, 1);
                        } else {
                            int imageId = GameData.imageTable[this.cellGroup][0];
                            int drawX = this.items[index][1] - 26;
                            int drawY = this.items[index][2] - 32;
                            // [12] / 2 % 2 alternates between the two 53-pixel frames every second
                            // tick.
                            int srcX = this.items[index][12] / 2 % 2 * 53;
                            // Exactly 100 draws unscaled and 0 or less draws nothing. Otherwise,
                            // e.g. 50 gives 26 x 32.
                            if (scale == 100) {
                                drawSpriteAt(1, imageId, drawX, drawY, srcX, 0, 53, 64, 1, canvas);
                            } else if (scale > 0) {
                                int width = scale * 53 / 100;
                                int height = scale * 64 / 100;
                                drawImage(canvas, getSprite(1, imageId), drawX, drawY, width, height, srcX, 0, 53, 64);
                            }
                        }
                    }
                }
                break;
            case 1:
                if (this.cellGroup == 0) {
                    color = 0 + (this.animFrame * 48 << 16) + (this.animFrame * 26 << 8);
                    color += this.animFrame * 3 << 8;
                    drawFilledRect(canvas, 0, 0, 320, 273, color);
                } else {
                    color = this.animFrame * 5 << 16;
                    color += this.animFrame * 49 << 8;
                    color += this.animFrame * 2 << 8;
                    drawFilledRect(canvas, 0, 0, 320, 273, color);
                }

                for (int index = GameData.itemCount - 1; index >= 0; index--) {
                    if (this.items[index][0] == 1) {
                        // shadow under the item
                        if (this.cellGroup == 0 || !bonusActive) {
                            canvas.setColor(64, 48, 32);
                            canvas.fillArc(this.items[index][1] - 10, this.items[index][2] + 16, 20, 6, 0, 360);
                        }

                        int scale = this.items[index][GameData.valueIndex];
                        Params offset = new Params();
                        Params scaling = new Params();
                        // 4096 stands for scale 1.0, so 50 percent becomes 2048.
                        setCoords(scaling, 4096 * scale / 100, 4096 * scale / 100, 4096);
                        setCoords(offset, 0, 0, 0);
                        if (this.flags2[5] == 1 && bonusActive) {
                            drawLayerImageRanged(canvas, GameData.spriteImageId, this.items[index][1] - 28, this.items[index][2] - 34, 56, 68, this.cellGroup * 112, 204, 56, 68, 1, offset, scaling);
                        } else {
                            drawLayerImage(canvas, GameData.spriteImageId, this.items[index][1] - 28, this.items[index][2] - 34, 56, 68, this.cellGroup * 112, 204, 56, 68, 1);
                        }
                    }
                }
                break;
            case 2:
                int frameHeight;
                int frameWidth;
                if (this.cellGroup != 0) {
                    frameHeight = 76;
                    frameWidth = 56;
                    color = 0 + (this.animFrame * 37 << 16) + (this.animFrame * 45 << 8);
                    color = color + this.animFrame * 47;
                    drawFilledRect(canvas, 0, 0, 320, 273, color);
                } else {
                    frameHeight = 54;
                    frameWidth = 43;
                }

                for (int index = GameData.itemCount - 1; index >= 0; index--) {
                    if (this.items[index][0] == 1) {
                        int frameX;
                        if (this.cellGroup == 0) {
                            // Group 0 advances the frame counter while drawing and alternates
                            // frames every tick. Group 1 only reads the counter and alternates
                            // every second tick.
                            ++this.items[index][GameData.frameIndex];
                            frameX = this.items[index][GameData.frameIndex] % 2 * frameWidth;
                        } else {
                            frameX = this.items[index][GameData.frameIndex] / 2 % 2 * frameWidth;
                        }

                        // shadow under the item
                        if (this.cellGroup == 1 && !bonusActive) {
                            canvas.setColor(64, 48, 32);
                            // In mode 2, item positions are stored times 1000.
                            canvas.fillArc(this.items[index][1] / 1000 - 10, this.items[index][2] / 1000 + 18, 20, 6, 0, 360);
                        }

                        int kind = this.items[index][9];
                        int scale = this.items[index][GameData.valueIndex];
                        int srcX;
                        int row;
                        if (kind == 1) {
                            // Kind 1 draws column 3 on row 1 in draw mode 1. Mode 0 is restored
                            // below so later draws are unaffected.
                            canvas.setDrawMode(1);
                            srcX = 3 * frameWidth;
                            row = 1;
                        } else {
                            srcX = frameX + kind * frameWidth;
                            row = 0;
                        }

                        if (this.cellGroup == 1) {
                            Params offset = new Params();
                            Params scaling = new Params();
                            setCoords(scaling, 4096 * scale / 100, 4096 * scale / 100, 4096);
                            setCoords(offset, 0, 0, 0);
                            drawLayerImageRanged(canvas, GameData.effectImageId, this.items[index][1] / 1000 - frameWidth / 2, this.items[index][2] / 1000 - frameHeight / 2, frameWidth, frameHeight, 213 + frameX, 232 + row * frameHeight, frameWidth, frameHeight, bonusActive ? 1 : 0, offset, scaling);
                        } else {
                            drawSpriteAt(1, GameData.imageTable[0][0], this.items[index][1] / 1000, this.items[index][2] / 1000, srcX, 0, frameWidth, frameHeight, 1, canvas);
                        }

                        if (kind == 1) {
                            canvas.setDrawMode(0);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    // Picks the next path segment by weight; from == -1 picks an entry segment
    private int selectTarget(int from, int forced) {
        int totalWeight;
        int count;
        if (from == -1) {
            totalWeight = 0;
            count = 0;

            for (int candidate = 0; candidate < this.getEnemyParams()[this.lastKey]; candidate++) {
                // An entry segment must end inside the map ([2], [3]) and start outside it ([0],
                // [1]).
                if (this.pathPoints[candidate][2] >= 0 && this.pathPoints[candidate][3] >= 0 && this.pathPoints[candidate][2] < this.mapWidth && this.pathPoints[candidate][3] < this.mapHeight && (this.pathPoints[candidate][0] < 0 || this.pathPoints[candidate][1] < 0 || this.pathPoints[candidate][0] >= this.mapWidth || this.pathPoints[candidate][1] >= this.mapHeight)) {
                    totalWeight += this.pathPoints[candidate][5];
                    this.pathSteps[count] = candidate;
                    ++count;
                }
            }
        } else {
            totalWeight = 0;
            count = 0;

            for (int candidate = 0; candidate < this.getEnemyParams()[this.lastKey]; candidate++) {
                // A continuation must start where the current segment ends and share at least one
                // bit of the [4] mask. Weight is in [5].
                if (this.pathPoints[from][2] == this.pathPoints[candidate][0] && this.pathPoints[from][3] == this.pathPoints[candidate][1] && (this.pathPoints[from][4] & this.pathPoints[candidate][4]) != 0) {
                    totalWeight += this.pathPoints[candidate][5];
                    this.pathSteps[count] = candidate;
                    ++count;
                }
            }
        }

        // A total weight of zero would make the modulo throw ArithmeticException, so the divisor
        // falls back to 1.
        int divisor = totalWeight > 0 ? totalWeight : 1;
        // The pick comes from a per-origin counter, not a random draw, so successive calls cycle
        // through the candidates in proportion to their weights. With weights 3 and 1 (total 4),
        // counter values 0, 1 and 2 pick the first candidate and 3 picks the second. Index from +
        // 1 gives the entry case (from == -1) its own counter at slot 0.
        int pick = this.pathLengths2[from + 1] % divisor;
        ++this.pathLengths2[from + 1];
        // In mode 2 a forced value replaces the pick, but the counter above has already advanced.
        if (GameData.mode == 2 && forced != -1) {
            pick = forced;
        }

        totalWeight = 0;

        for (int i = 0; i < count; i++) {
            int step = this.pathSteps[i];
            totalWeight += this.pathPoints[step][5];
            if (pick < totalWeight) {
                return step;
            }
        }

        // Reached when the pick is not below the summed weight; the first gathered candidate is
        // then returned.
        int fallback = this.pathSteps[0];
        return fallback;
    }

    // Casts 32 rays of the given radius and shortens each at the nearest wall edge
    private void computeAttackArc(int slot, int originX, int originY, int radius) {
        int unitType;
        // Slots from 128 upward take the type from cellIndex instead of cellTable.
        if (slot < 128) {
            unitType = this.cellTable[slot][2];
        } else {
            unitType = this.cellIndex;
        }

        int attributes = GameData.stageData[unitType][0][5];
        // Mode 0 requires attribute bit 1. Other modes require bit 4 clear and a type below
        // stageLimit. If the check fails, aimRing[slot] is left unchanged.
        boolean enabled = GameData.mode == 0 ? (attributes & 1) != 0 : (attributes & 4) == 0 && unitType < GameData.stageLimit;
        if (!enabled) {
            return;
        }

        // Rays that hit no edge keep the full radius.
        fillArray(this.attackTable, radius, this.attackTable.length);

        for (int edge = 0; edge < this.edgeCount; edge++) {
            // Outside mode 0, edges of kind 2 block rays only for types whose attribute bit 1 is
            // set.
            if (GameData.mode != 0 && this.edges[edge][2] == 2 && (attributes & 1) == 0) {
                continue;
            }

            for (int ray = 0; ray < 32; ray++) {
                int left = this.edges[edge][0] * 6 - originX;
                int top = this.edges[edge][1] * 5 - originY;
                int right = left + 6;
                int bottom = top + 5;
                // Skips boxes entirely outside the square of side 2 * radius around the origin.
                if (right < -radius || bottom < -radius || left > radius || top > radius) {
                    continue;
                }

                // ray * 128 steps through 32 * 128 = 4096 angle units. The >> 12 takes the 4096
                // scale out of the cos/sin result, so rayX and rayY are in the same units as
                // radius.
                int rayX = cos(ray * 128) * radius >> 12;
                int rayY = sin(ray * 128) * radius >> 12;
                int distance;
                // Each of the eight tests clips the ray against one side of the 6x5 box. The range
                // check is cross-multiplied to avoid a division, and the inequalities flip when
                // the ray component is negative. With radius 60 along angle 0 (rayX 60, rayY 0)
                // and left = 30, the distance is 60 * 30 / 60 = 30.
                if (left >= 0 && rayX > 0 && left <= rayX && top * rayX <= left * rayY && left * rayY <= bottom * rayX) {
                    distance = radius * left / rayX;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }

                if (right >= 0 && rayX > 0 && right <= rayX && top * rayX <= right * rayY && right * rayY <= bottom * rayX) {
                    distance = radius * right / rayX;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }

                if (right <= 0 && rayX < 0 && right >= rayX && top * rayX >= right * rayY && right * rayY >= bottom * rayX) {
                    distance = radius * right / rayX;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }

                if (left <= 0 && rayX < 0 && left >= rayX && top * rayX >= left * rayY && left * rayY >= bottom * rayX) {
                    distance = radius * left / rayX;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }

                if (top >= 0 && rayY > 0 && top <= rayY && left * rayY <= top * rayX && top * rayX <= right * rayY) {
                    distance = radius * top / rayY;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }

                if (bottom >= 0 && rayY > 0 && bottom <= rayY && left * rayY <= bottom * rayX && bottom * rayX <= right * rayY) {
                    distance = radius * bottom / rayY;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }

                if (top <= 0 && rayY < 0 && top >= rayY && left * rayY >= top * rayX && top * rayX >= right * rayY) {
                    distance = top * radius / rayY;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }

                if (bottom <= 0 && rayY < 0 && bottom >= rayY && left * rayY >= bottom * rayX && bottom * rayX >= right * rayY) {
                    distance = radius * bottom / rayY;
                    if (distance < this.attackTable[ray]) {
                        this.attackTable[ray] = distance;
                    }
                }
            }
        }

        // smooth the ray lengths against their neighbours, twice
        for (int ray = 0; ray < 32; ray++) {
            this.aimRing[slot][ray] = this.attackTable[ray];
            // A ray longer than a neighbour is pulled toward it. The second check reads the value
            // already changed by the first. A ray of 40 with a longer previous ray and a next ray
            // of 20 becomes (20 - 40 >> 1) + 40 = 30. With both neighbours at 20 it ends at 35.
            if (this.attackTable[ray] > this.attackTable[(ray + 1) % 32]) {
                this.aimRing[slot][ray] = (this.attackTable[(ray + 1) % 32] - this.aimRing[slot][ray] >> 1) + this.attackTable[ray];
            }

            if (this.attackTable[ray] > this.attackTable[(ray + 32 - 1) % 32]) {
                this.aimRing[slot][ray] = (this.attackTable[(ray + 32 - 1) % 32] - this.aimRing[slot][ray] >> 1) + this.attackTable[ray];
            }
        }

        // The second pass must read the once-smoothed lengths. Afterwards aimRing[slot] holds the
        // final result, while attackTable keeps the first-pass values.
        for (int ray = 0; ray < 32; ray++) {
            this.attackTable[ray] = this.aimRing[slot][ray];
        }

        for (int ray = 0; ray < 32; ray++) {
            this.aimRing[slot][ray] = this.attackTable[ray];
            if (this.attackTable[ray] > this.attackTable[(ray + 1) % 32]) {
                this.aimRing[slot][ray] = (this.attackTable[(ray + 1) % 32] - this.aimRing[slot][ray] >> 1) + this.attackTable[ray];
            }

            if (this.attackTable[ray] > this.attackTable[(ray + 32 - 1) % 32]) {
                this.aimRing[slot][ray] = (this.attackTable[(ray + 32 - 1) % 32] - this.aimRing[slot][ray] >> 1) + this.attackTable[ray];
            }
        }

    }

    private void drawEffectUnits(DrawCanvas canvas) {
        switch (GameData.mode) {
            case 0:
                for (int slot = 0; slot < GameData.effectCount; slot++) {
                    int type = this.effectSlots[slot][0];
                    int width = this.bossStatsTable[type][3];
                    int height = this.bossStatsTable[type][4];
                    if (type == 1) {
                        if (this.flags2[5] == 1) {
                            int srcX = GameData.frameRects[this.bossSpeedTable[type]][0] + this.drawLayer % this.enemyStatsTable[type][1] * width;
                            int srcY = GameData.frameRects[this.bossSpeedTable[type]][1];
                            drawLayerImage(canvas, GameData.unitImageId, this.effectSlots[slot][1], this.effectSlots[slot][2], width, height, srcX, srcY, width, height, 1);
                        } else {
                            drawSpriteAt(5, this.enemyStatsTable[type][0], this.effectSlots[slot][1], this.effectSlots[slot][2], this.drawLayer % this.enemyStatsTable[type][1] * width, 0, width, height, 17, canvas);
                        }
                    } else if (type == 2 || type == 3) {
                        ++this.effectSlots[slot][8];
                        // The frame is drawLayer modulo the frame count ([1]), split into column
                        // and row by frames per row ([2]).
                        int column = this.drawLayer % this.enemyStatsTable[type][1] % this.enemyStatsTable[type][2];
                        int row = this.drawLayer % this.enemyStatsTable[type][1] / this.enemyStatsTable[type][2];
                        if (this.flags2[5] == 1) {
                            int srcX = GameData.frameRects[this.bossSpeedTable[type]][0] + column * width;
                            int srcY = GameData.frameRects[this.bossSpeedTable[type]][1] + row * height;
                            drawLayerImage(canvas, GameData.unitImageId, this.effectSlots[slot][1], this.effectSlots[slot][2], width, height, srcX, srcY, width, height, 1);
                        } else {
                            int srcX = column * width;
                            int srcY = row * height;
                            drawSpriteAt(5, this.enemyStatsTable[type][0], this.effectSlots[slot][1], this.effectSlots[slot][2], srcX, srcY, width, height, 17, canvas);
                        }

                        // Types 2 and 3 free their slot after showing as many frames as the
                        // animation has, so they play once. Type 1 loops.
                        if (this.effectSlots[slot][8] >= this.enemyStatsTable[type][1]) {
                            this.effectSlots[slot][0] = 0;
                        }
                    }
                }
                break;
            case 1:
                for (int slot = 0; slot < GameData.effectCount; slot++) {
                    int type = this.effectSlots[slot][0];
                    int width = this.shotStatsTable2[type][3];
                    int height = this.shotStatsTable2[type][4];
                    if (type == 1) {
                        if (this.flags2[5] == 1) {
                            int srcX = GameData.frameRects[this.syokanStepTable[type]][0] + this.drawLayer % this.shotStatsTable[type][1] * width;
                            int srcY = GameData.frameRects[this.syokanStepTable[type]][1];
                            drawLayerImage(canvas, GameData.unitImageId, this.effectSlots[slot][1], this.effectSlots[slot][2], width, height, srcX, srcY, width, height, 1);
                        } else {
                            drawSpriteAt(5, this.shotStatsTable[type][0], this.effectSlots[slot][1], this.effectSlots[slot][2], this.drawLayer % this.shotStatsTable[type][1] * width, 0, width, height, 17, canvas);
                        }
                    } else if (type == 2 || type == 3) {
                        ++this.effectSlots[slot][8];
                        int column = this.drawLayer % this.shotStatsTable[type][1] % this.shotStatsTable[type][2];
                        int row = this.drawLayer % this.shotStatsTable[type][1] / this.shotStatsTable[type][2];
                        if (this.flags2[5] == 1) {
                            int srcX = GameData.frameRects[this.syokanStepTable[type]][0] + column * width;
                            int srcY = GameData.frameRects[this.syokanStepTable[type]][1] + row * height;
                            drawLayerImage(canvas, GameData.unitImageId, this.effectSlots[slot][1], this.effectSlots[slot][2], width, height, srcX, srcY, width, height, 1);
                        } else {
                            int srcX = column * width;
                            int srcY = row * height;
                            drawSpriteAt(5, this.shotStatsTable[type][0], this.effectSlots[slot][1], this.effectSlots[slot][2], srcX, srcY, width, height, 17, canvas);
                        }

                        if (this.effectSlots[slot][8] >= this.shotStatsTable[type][1]) {
                            this.effectSlots[slot][0] = 0;
                        }
                    }
                }
                break;
            case 2:
                for (int slot = 0; slot < GameData.effectCount; slot++) {
                    int type = this.effectSlots[slot][0];
                    int width = this.syokanTable2[type][3];
                    int height = this.syokanTable2[type][4];
                    if (type != 0) {
                        ++this.effectSlots[slot][7];
                        int column = this.drawLayer % this.syokanTable1[type][1] % this.syokanTable1[type][2];
                        int row = this.drawLayer % this.syokanTable1[type][1] / this.syokanTable1[type][2];
                        if (this.flags2[5] == 1) {
                            int srcX = GameData.frameRects[this.syokanTable3[type]][0] + this.drawLayer % this.syokanTable1[type][1] * width;
                            int srcY = GameData.frameRects[this.syokanTable3[type]][1];
                            drawLayerImage(canvas, GameData.unitImageId, this.effectSlots[slot][1], this.effectSlots[slot][2], width, height, srcX, srcY, width, height, 1);
                        } else {
                            drawSpriteAt(5, this.syokanTable1[type][0], this.effectSlots[slot][1], this.effectSlots[slot][2], column * width, row * height, width, height, 17, canvas);
                        }

                        // In mode 2 every non-zero type plays once, counting in [7].
                        if (this.effectSlots[slot][7] >= this.syokanTable1[type][1]) {
                            this.effectSlots[slot][0] = 0;
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    private void drawClouds(DrawCanvas canvas) {
        if (this.cloudsVisible && this.flags2[5] != 0) {
            for (int cloud = 0; cloud < 3; cloud++) {
                // Three rects per set; an odd lastKey uses rects 3-5.
                int rectIndex = cloud % 3 + this.lastKey % 2 * 3;
                int[] rect = this.spriteRectTable[rectIndex];
                // Cloud x is stored times 10.
                drawLayerImage(canvas, GameData.effectImageId, this.clouds[cloud][0] / 10, this.clouds[cloud][1], rect[2], rect[3], rect[0], rect[1], rect[2], rect[3], 2);
            }
        }

    }

    private boolean consumeClock(int unitType, int payMode) {
        boolean result = true;
        int payment = 0;
        int cost = getCost(unitType, 0);
        // Returns false when the cost exceeds clock. Pay mode 0 pays the cost through addScore2
        // and fails on a zero cost. Pay mode 1 never pays and always fails. Any other mode
        // succeeds without paying when the cost is affordable.
        if (cost > this.clock) {
            result = false;
        } else {
            payment = payMode != 0 ? 0 : cost;
        }

        if ((payMode == 0 || payMode == 1) && payment == 0) {
            result = false;
        }

        if (payment > 0) {
            this.addScore2(-payment);
        }

        return result;
    }

    private static int getCost(int unitType, int level) {
        int cost = 0;
        int cap = GameData.levelCaps[unitType];
        // A level at or above the type's cap costs 0.
        if (cap <= level) {
            cost = 0;
        } else {
            cost = GameData.stageData[unitType][level][0];
        }

        return cost;
    }

    private int findTopmostCell(int x, int y) {
        int[] offsetsX = buildOffsetTable();
        int[] offsetsY = buildOffsetTable();
        ObjectList hits = new ObjectList();

        for (int cell = 0; cell < 128; cell++) {
            if (this.cellTable[cell][1] == 1 || this.cellTable[cell][1] == 8) {
                // Stored cell coordinates are scaled by 1.333 and truncated, e.g. 30 becomes 39.
                // The match against the offset tables is exact.
                int cellX = (int) ((float) this.cellTable[cell][13] * 1.333F);
                int cellY = (int) ((float) this.cellTable[cell][14] * 1.333F);

                for (int ox = 0; ox < offsetsX.length; ox++) {
                    if (cellX == offsetsX[ox] + x) {
                        for (int oy = 0; oy < offsetsY.length; oy++) {
                            if (cellY == offsetsY[oy] + y) {
                                // ox + oy serves as the distance. Setting both indices to their
                                // lengths ends both loops after the first match for this cell.
                                hits.add(new Point(cell, ox + oy));
                                oy = offsetsY.length;
                                ox = offsetsX.length;
                            }
                        }
                    }
                }
            }
        }

        if (!hits.items.isEmpty()) {
            int bestDistance = 0;
            int bestCell = -1;

            for (int i = 0; i < hits.items.size(); i++) {
                Point hit = (Point) hits.get(i);
                // Strict < keeps the earliest cell on ties. Returns -1 and stores it in
                // selectedIndex2 when nothing matches.
                if (i == 0 || hit.y < bestDistance) {
                    bestCell = hit.x;
                    bestDistance = hit.y;
                }
            }

            this.selectedIndex2 = bestCell;
        } else {
            this.selectedIndex2 = -1;
        }

        return this.selectedIndex2;
    }

    private void updateCellState(int column, int row) {
        boolean outside = this.blocked;
        this.selectedIndex2 = -1;
        this.canPlace = false;
        // The grid is 40 x 40, indexed [row][column]. Owners 0, 2, 3 and 16 never select a cell.
        if (column >= 0 && row >= 0 && column < 40 && row < 40 && this.cellOwners[row][column] != 2 && this.cellOwners[row][column] != 0 && this.cellOwners[row][column] != 3 && this.cellOwners[row][column] != 16) {
            if (this.cellGrid[row][column] < 0) {
                int dir;
                // For an empty cell, the first occupied neighbour in STAGE_DIR_TBL order is
                // selected. With none found, the cell counts as outside.
                for (dir = 0; dir < 8; dir++) {
                    int nx = STAGE_DIR_TBL[dir][0] + column;
                    int ny = STAGE_DIR_TBL[dir][1] + row;
                    if (nx >= 0 && ny >= 0 && nx < 40 && ny < 40 && this.cellGrid[ny][nx] >= 0) {
                        this.selectedIndex2 = this.cellGrid[ny][nx];
                        break;
                    }
                }

                if (8 <= dir) {
                    outside = true;
                }
            } else {
                this.selectedIndex2 = this.cellGrid[row][column];
            }
        }

        // canPlace is also true whenever blocked is set, even off the grid.
        if (outside) {
            this.canPlace = true;
        }

    }

    private static boolean isInRange(int unitType, int level) {
        // True when field 7 of that level's data is zero.
        return GameData.stageData[unitType][level][7] == 0;
    }

    private void spawnItem(int value, int type) {
        for (int index = 0; index < GameData.itemCount; index++) {
            if (this.items[index][0] == 0) {
                // Clearing first leaves every field not set below at zero. If no slot is free,
                // nothing is spawned.
                fillArray(this.items[index], 0, this.items[index].length);
                this.items[index][0] = 1;
                this.items[index][1] = 159;
                this.items[index][2] = 146;
                this.items[index][3] = 0;
                this.items[index][4] = 0;
                this.items[index][5] = 0;
                this.items[index][6] = value;
                this.items[index][7] = 80;
                this.items[index][8] = 0;
                this.items[index][GameData.frameIndex] = 0;
                this.items[index][10] = type;
                // Type 1 starts at scale 0 (not drawn by drawCellLayer mode 0); other types start
                // at full size.
                this.items[index][GameData.valueIndex] = type == 1 ? 0 : 100;
                this.items[index][12] = 0;
                return;
            }
        }

    }

}
