package jp.brivibex.game.brew;

import jp.brivibex.game.cd.brew.model.BrewMath;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.lib.input.Vibration;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class BrewScreen extends BrewStage {
    public int selectedIndex;
    public int level2;
    public int state;
    private boolean hitPending;
    private int animPhase;
    private int[] cellMoves;
    private int cellTime;
    private int cellRemain;
    private boolean dirty3;
    private int[][] effectSlots;
    private int[][] stageGrid;
    private int[][] pieceCells;
    private int[][] cellTable;
    private int[][] pathPoints;
    private int[][] pathLengths;
    private int[] bonusRates;
    private int activePanel;
    private boolean autoAim;
    private boolean locked5;

    private void updateCells() {
        for (int cellIndex = 0; cellIndex < 321; cellIndex++) {
            int cellState = cellTable[cellIndex][1];
            switch (cellState) {
                case 1: {
                    int[] cell = cellTable[cellIndex];
                    // Slot 34 is a hold counter. While it runs the cell does nothing else. When it
                    // ends, slot 35 starts a 10-tick countdown.
                    if (0 < cell[35]) {
                        cell[35]--;
                    }
                    if (0 < cell[34]) {
                        cell[34]--;
                        if (0 == cell[34]) {
                            cell[35] = 10;
                        }
                        break;
                    }
                    int unitId = cell[2];
                    int level = cell[3];
                    int x = cell[18];
                    int y = cell[19];
                    int[] def = GameData.unitTable[unitId][level];
                    // Range is the base def[4] plus bonusRates[4] percent. In non-zero game modes
                    // it also adds cell[30] percent of the base, then clampTo230 is applied.
                    // Example: 100 with 20% and 10% gives 130.
                    int range = clampTo230(def[4] + def[4] * bonusRates[4] / 100
                            + (0 != GameData.gameMode ? def[4]
                                    * cell[30] / 100 : 0));
                    if ((GameData.unitTable[unitId][level][5] & 1) == 0) {
                        if (canDrop()) {
                            cell[5]++;
                            // Slot 11 is the cooldown. A new target is looked for only once it
                            // reaches 0.
                            if (0 < cell[11]) {
                                cell[11]--;
                                break;
                            }
                            int target;
                            if (2 == GameData.gameMode) {
                                if (8 == unitId) {
                                    target = BrewScreen.this.pickRandomTarget(cell[0],
                                            x, y, range, unitId, level);
                                } else {
                                    target = BrewScreen.this.findBestTarget(cell[0], x, y,
                                            range, unitId, level);
                                }
                            } else {
                                target = findBestTarget(cell[0], x, y, range,
                                        unitId, level);
                            }
                            if (0 <= target) {
                                if (0 != GameData.gameMode) {
                                    // Cooldown ticks are def[6] shortened by two percentage
                                    // bonuses, each division truncating. Example: def[6] 60 with
                                    // cell[31] 20 and bonusRates[3] 50 gives 6000/120 = 50, then
                                    // 5000/150 = 33.
                                    cell[11] = def[6] * 100
                                            / (cell[31] + 100)
                                            * 100 / (bonusRates[3] + 100);
                                } else {
                                    cell[11] = def[6] * 100
                                            / (bonusRates[3] + 100);
                                }
                                int idx = BrewScreen.this.drawBorderedSprite(x, y, target, unitId,
                                        level, cellIndex);
                                if (0 <= idx) {
                                    int cellItr = cellTable[idx][10];
                                    int dir = BrewScreen.this.directionTo(x, y, cellTable[cellItr][18],
                                            cellTable[cellItr][19]);
                                    if (0 <= dir) {
                                        cell[12] = dir;
                                        cell[21] = 2;
                                    }
                                }
                            }
                        }
                        break;
                    } else if (0 != GameData.gameMode
                            && (GameData.unitTable[unitId][level][5] & 4) == 4) {
                        int[] unitDef = GameData.unitTable[unitId][level];
                        if (9 == state && 0 < cell[11]) {
                            if (!canDrop()) {
                                if (selectedIndex == -1) {
                                    cell[27] = 0;
                                    cell[11] = 0;
                                }
                                break;
                            }
                            cell[5]++;
                            if (0 < cell[11]) {
                                cell[11]--;
                            }
                            // Phase 5 is the return arc. Slot 28 counts down, and the unit is
                            // placed on the line from the landing point (slots 22,23) back home.
                            // It is lifted by step·(6−step), 9 at mid-arc. At 0 everything resets
                            // to home.
                            if (5 == cell[27]) {
                                cell[28]--;
                                if (cell[28] == 4) {
                                    cell[28] = 2;
                                }
                                int step = 6 - cell[28];
                                int dx = x - cell[22];
                                int dy = y - cell[23];
                                // The ×4096/2432 factor is the inverse of the one used for the
                                // area radius, turning screen distance into range units.
                                int dist = sqrt(dx * dx + dy * dy) * 4096 / 2432;
                                int segments = dist / 6;
                                if (segments > 0) {
                                    int stepLen = dist / segments;
                                    if (stepLen <= 0) {
                                        stepLen = 1;
                                    }
                                    cell[13] = dx / stepLen * step + cell[22];
                                    cell[14] = dy / stepLen * step + cell[23];
                                    cell[20] = cell[14];
                                    cell[14] -= step * (6 - step);
                                }
                                if (cell[28] <= 0) {
                                    cell[22] = 0;
                                    cell[23] = 0;
                                    cell[27] = 0;
                                    cell[13] = cell[18];
                                    cell[14] = cell[19];
                                }
                            }
                            break;
                        }
                        int hit = findBestTarget(cell[0], x, y, range, unitId, level);
                        // Attack phases held in slot 27. Phase 1 rises 40 per tick to −50, then
                        // snaps x onto the target. Phase 2 descends for 4 ticks. Phase 3 hits and
                        // starts the cooldown. Phase 5 returns.
                        if (0 < cell[27] && canDrop()) {
                            int curX = cell[13];
                            int curY = cell[14];
                            int tx;
                            int ty;
                            if (0 < hit) {
                                tx = (cellTable[hit][18]);
                                ty = (cellTable[hit][19]);
                                cell[32] = tx;
                                cell[33] = ty;
                            } else {
                                // With no target this tick, it keeps flying at the last remembered
                                // target position.
                                tx = (cell[32]);
                                ty = (cell[33]);
                            }
                            if (1 == cell[27]) {
                                cell[14] -= 40;
                                if (cell[14] <= -50) {
                                    cell[14] = -50;
                                    cell[13] = tx;
                                    cell[28] = 0;
                                    cell[27]++;
                                }
                            } else if (2 == cell[27]) {
                                int a1 = cell[14];
                                // Each of the 4 descent ticks adds a quarter of the gap from −50
                                // to ty. Example: ty 30 gives a gap of 80, so the height goes −50,
                                // −30, −10, 10, 30.
                                int a2 = BrewMath.abs((-50) - ty);
                                cell[14] = a2 / 4 + a1;
                                cell[28]++;
                                if (cell[28] >= 4) {
                                    cell[27]++;
                                }
                            } else if (3 == cell[27]) {
                                // The impact point is kept so the return arc in phase 5 starts
                                // from it.
                                cell[22] = cell[13];
                                cell[23] = cell[14];
                                int u = cell[2];
                                int lv = cell[3];
                                if (GameData.unitTable[u][lv][8] != 0) {
                                    cell[21] = 2;
                                    if (0 <= hit) {
                                        castAreaEffect(u, lv, hit, curX, curY, cellIndex);
                                        int c1 = computeOffset(cellTable[hit][18],
                                            cellTable[hit][19], 0, cellIndex);
                                        if (0 <= c1) {
                                            cellTable[c1][20] =
                                                cellTable[hit][20] + 4;
                                        }
                                    }
                                }
                                cell[11] = unitDef[6] * 100
                                        / (cell[31] + 100)
                                        * 100 / (bonusRates[3] + 100);
                                cell[27] = 5;
                            }
                        } else if (0 <= hit && canDrop()) {
                            cell[32] = (cellTable[hit][18]);
                            cell[33] = (cellTable[hit][19]);
                            cell[27]++;
                        } else {
                            moveUnit(cell, unitId, level);
                        }
                        if (canDrop()) {
                            cell[5]++;
                        }
                        break;
                    } else {
                        int[] unitDef = GameData.unitTable[unitId][level];
                        if (9 == state && 0 < cell[11]) {
                            if (!canDrop()) {
                                if (selectedIndex == -1) {
                                    cell[11] = 0;
                                }
                                break;
                            }
                            cell[5]++;
                            // The cooldown is held at 1, not 0, so the finish check below can fire
                            // when the shot reports arrival.
                            if (1 < cell[11]) {
                                cell[11]--;
                            }
                            int targetSlot = cell[10];
                            int targetCell = cell[8];
                            if (5 == cellTable[targetSlot][1]) {
                                int curX = cell[13];
                                int curY = cell[14];
                                int zoneX = cellTable[targetSlot][18];
                                int zoneY = cellTable[targetSlot][19];
                                // Moves zoneX 17 toward the unit's own x but never past it. zoneY
                                // is pushed 8 down.
                                if (zoneX < cell[18]) {
                                    zoneX += 17;
                                    if (cell[18] < zoneX) {
                                        zoneX = (cell[18]);
                                    }
                                }
                                if (zoneX >= cell[18]) {
                                    zoneX -= 17;
                                    if (cell[18] > zoneX) {
                                        zoneX = (cell[18]);
                                    }
                                }
                                zoneY += 8;
                                int midX = (curX + zoneX) >> 1;
                                int midY = (curY + zoneY) >> 1;
                                int dxm = midX - x;
                                int dym = midY - y;
                                int distSq = dxm * dxm + dym * dym;
                                if (range * range < distSq) {
                                    int dist = sqrt(distSq);
                                    if (dist <= 0) {
                                        dist = 1;
                                    }
                                    midX = x + dxm / dist;
                                    midY = y + dym / dist;
                                }
                                int dir = BrewScreen.this.directionTo(cell[13],
                                    cell[14], midX, midY);
                                if (0 <= dir) {
                                    cell[12] = dir;
                                }
                                cell[13] = midX;
                                cell[14] = midY;
                                cell[20] = midY;
                                // Slot 14 of the shot is set when a state-5 shot arrives. Only
                                // then is the shot freed, the hit applied and the cooldown
                                // cleared.
                                if (0 != cellTable[targetSlot][14]
                                        && 1 == cell[11]) {
                                    cellTable[targetSlot][1] = 0;
                                    if (GameData.unitTable[unitId][level][8] != 0) {
                                        cell[21] = 2;
                                        castAreaEffect(unitId, level, targetCell, midX, midY,
                                            cellIndex);
                                        int c1 = computeOffset(
                                            cellTable[targetCell][18],
                                            cellTable[targetCell][19], 0, cellIndex);
                                        if (0 <= c1) {
                                            cellTable[c1][20] =
                                                cellTable[targetCell][20] + 4;
                                        }
                                    }
                                    cell[11] = 0;
                                }
                                break;
                            }
                            // The tracked shot is gone, so the cooldown is dropped and the unit
                            // searches again next tick.
                            cell[11] = 0;
                            break;
                        } else {
                            int hit = findBestTarget(cell[0], x, y, range, unitId, level);
                            if (0 <= hit && canDrop()) {
                                cell[15] = 0;
                                int curX = cell[13];
                                int curY = cell[14];
                                int hitCell = BrewScreen.this.drawBorderedSprite(curX, curY, hit, unitId,
                                        level, cellIndex);
                                if (0 <= hitCell) {
                                    // Records the start point, target, shot slot and owner that
                                    // the state-9 branch and the shot read later.
                                    cell[6] = curX;
                                    cell[7] = curY;
                                    cell[8] = cellTable[hitCell][10];
                                    cell[10] = hitCell;
                                    if (0 != GameData.gameMode) {
                                        cell[11] = unitDef[6] * 100
                                                / (cell[31] + 100)
                                                * 100 / (bonusRates[3] + 100);
                                    } else {
                                        cell[11] = unitDef[6] * 100
                                                / (bonusRates[3] + 100);
                                    }
                                    cell[16] = cell[0];
                                    int dir = BrewScreen.this.directionTo(curX, curY,
                                        cellTable[hit][18], cellTable[hit][19]);
                                    if (0 <= dir) {
                                        cell[12] = dir;
                                    }
                                }
                            } else {
                                moveUnit(cell, unitId, level);
                            }
                            if (canDrop()) {
                                cell[5]++;
                            }
                            break;
                        }
                    }
                }
                case 2: {
                    if (canDrop() && !dirty3) {
                        int[] cell = cellTable[cellIndex];
                        int[] info = GameData.enemyTable[cell[2]];
                        int pathIndex = cell[6];
                        int count = getComboLevel(cell);
                        int[] pieces = pieceCells[cell[0]];
                        // For enemy kinds 29 and above, pieceCells keeps a trail. Positions are
                        // x,y pairs in 0..11 and directions in 12..17. Older entries shift back
                        // one place before the current position is written at the front.
                        if (pieceCells != null && 29 <= cell[2]) {
                            for (int k = count - 1; 0 < k; --k) {
                                pieces[(k << 1 | 0)] = pieces[(k << 1 | 0) - 2];
                                pieces[(k << 1 | 1)] = pieces[(k << 1 | 1) - 2];
                                pieces[k + 12] = pieces[k + 12 - 1];
                            }
                            pieces[0] = cell[18];
                            pieces[1] = cell[19];
                            pieces[12] = cell[12];
                        }
                        if (0 < cell[35]) {
                            cell[35]--;
                        }
                        if (0 < cell[34]) {
                            cell[34]--;
                            if (0 == cell[34]) {
                                cell[35] = 10;
                            }
                            break;
                        }
                        if ((animPhase & 1) == 0) {
                            int speed = info[2];
                            int step;
                            // Flag 0x10, which an aura can set, doubles both the target speed and
                            // the ramp step.
                            if ((0x10 & cell[4]) != 0) {
                                speed <<= 1;
                                step = 4;
                            } else {
                                step = 2;
                            }
                            // Speed ramps toward lim, which is info[2] reduced by bonusRates[5]
                            // percent, on even animPhase ticks only. The step is full below lim/2
                            // and halved above it, so the last step may overshoot lim by less than
                            // one step. Example: info[2] 40, bonusRates[5] 25 gives lim 30. The
                            // speed climbs by 2 until 15, then by 1.
                            int lim = speed - bonusRates[5] * speed / 100;
                            if (cell[10] < lim) {
                                int prev = cell[10];
                                if (cell[10] < lim >> 1) {
                                    int cur = cell[10];
                                    lim += 2;
                                    if (cur >= lim) {
                                        step >>= 1;
                                    }
                                } else {
                                    step >>= 1;
                                }
                                cell[10] = prev + step;
                            }
                        }
                        cell[5]++;
                        if (cell[11] > 0) {
                            cell[11]--;
                            break;
                        }
                        // Flag 4 regenerates 5% of max HP every 8th animPhase tick, at least 1 and
                        // never above max. Example: info[1] 200 at hpRate 150 gives max 300 and
                        // heals 15.
                        if ((info[10] & 4) != 0 && (animPhase & 7) == 0) {
                            int maxHp = (info[1] * GameData.hpRates[level2] / 100);
                            cell[9] = limit(
                                limit(maxHp * 5 / 100, 1, 999999)
                                + cell[9], 0, maxHp);
                        }
                        // Auras reach other enemies within distance 10 (squared ≤ 100), and only
                        // when both have bit 1 of slot 17 set. Flag 8 heals 5% of their max, and
                        // flag 0x10 gives them the speed flag.
                        if ((info[10] & 0x18) != 0
                                && (cell[17] & 1) != 0) {
                            for (int other = 128; other < 192; other++) {
                                if (other != cell[0] && cellTable[other][1] == 2
                                        && (cellTable[other][17] & 1) != 0) {
                                    int dx = cellTable[other][18] - cell[18];
                                    int dy = cellTable[other][19] - cell[19];
                                    if (100 >= dx * dx + dy * dy) {
                                        int[] otherInfo = GameData.enemyTable[cellTable[other][2]];
                                        if ((info[10] & 8) != 0) {
                                            int maxHp = (otherInfo[1] * GameData.hpRates[level2] / 100);
                                            int lim = limit(maxHp * 5 / 100, 1, 999999);
                                            cellTable[other][9] = limit(lim + cellTable[other][9], 0, maxHp);
                                        }
                                        if ((info[10] & 0x10) != 0) {
                                            cellTable[other][4] |= 0x10;
                                        }
                                    }
                                }
                            }
                        }
                        // Slot 7 is progress along the current segment in a finer unit. The
                        // segment ends once progress/24 (×256/6144) reaches the length in
                        // pathLengths[p][0]. The enemy then pauses 4 ticks and moves to the node
                        // saved in slot 13.
                        cell[7] += cell[10];
                        if (pathLengths[pathIndex][0] <= cell[7]
                                * 256 / 6144) {
                            cell[7] = 0;
                            cell[11] = 4;
                            cell[6] = cell[13];
                            int node = cell[6];
                            int h1 = findNextCell(node, -1);
                            // the enemy has reached the end of the path
                            if ((pathPoints[node][6] & 1) != 0) {
                                // Goal reached. n is this enemy's penalty, capped to the remaining
                                // cellTime for the message only. cellMoves still adds the full
                                // info[7]. cellTime stays within 0..20. The slot is freed and
                                // cellRemain drops before checkGameOver, so the check sees the new
                                // count.
                                int n = info[7];
                                int unitId = cell[2];
                                if (1 < n && 1 < cellTime) {
                                    if (cellTime < n) {
                                        n = cellTime;
                                    }
                                    wrapMessage(MessageText.getMessage(39).replace(
                                        "[num]", new String("" + n)));
                                } else {
                                    wrapMessage(MessageText.getMessage(12));
                                }
                                cellMoves[unitId] += info[7];
                                if (Config.isHintEnabled()) {
                                    Vibration.start();
                                }
                                keyToBit((int) (Math.random() * 4.0) + 18);
                                cellTime = limit(cellTime - n, 0, 20);
                                GameBridge.query(23, cellTime, 0);
                                cell[1] = 0;
                                clearChannel(cell[0]);
                                cellRemain--;
                                checkGameOver();
                                break;
                            }
                            cell[13] = h1;
                            int d1 = directionTo(pathPoints[node][0],
                                pathPoints[node][1], pathPoints[node][2],
                                pathPoints[node][3]);
                            if (0 <= d1) {
                                cell[12] = d1;
                            }
                            pathIndex = cell[6];
                        }
                        int dxp = pathPoints[pathIndex][2] - pathPoints[pathIndex][0];
                        int dyp = pathPoints[pathIndex][3] - pathPoints[pathIndex][1];
                        // Interpolates between the segment's endpoints. Multiplying by 16 before
                        // and after the division by the length keeps precision without a single
                        // huge product. Progress 2400 on a 100-long segment puts the point 1/1 of
                        // the way along, since 2400/24 = 100.
                        int px = dxp * cell[7] * 16
                                / pathLengths[pathIndex][0]
                                * 16 / 6144 + pathPoints[pathIndex][0];
                        int py = dyp * cell[7] * 16
                                / pathLengths[pathIndex][0]
                                * 16 / 6144 + pathPoints[pathIndex][1];
                        // pathLengths[p][1] and [2] act as a direction pair. Subtracting [2]·off
                        // from x and adding [1]·off to y shifts the point sideways by slot 8,
                        // scaled by 1/256.
                        int ox = px - (pathLengths[pathIndex][2] * cell[8] >> 8);
                        int oy = (pathLengths[pathIndex][1] * cell[8] >> 8) + py;
                        // Moves only halfway from the old position toward the computed point each
                        // tick. A turn at a node therefore eases in instead of snapping.
                        int nx = (ox + cell[18]) >> 1;
                        int ny = (oy + cell[19]) >> 1;
                        cell[18] = nx;
                        cell[19] = ny;
                        cell[20] = cell[19];
                        if ((info[10] & 0x20) != 0) {
                            if (cell[5] % 6 == 0) {
                                spawnSpark(cell[18], cell[19] - info[12],
                                    cell[12], 0);
                                spawnSpark(cell[18], cell[19] - info[12],
                                    cell[12], 1);
                                spawnSpark(cell[18], cell[19] - info[12],
                                    cell[12], 2);
                            } else if ((int) (Math.random() * 3.0) == 2) {
                                spawnSpark(cell[18], cell[19] - info[12],
                                    cell[12], 0);
                            }
                        }
                        registerUnit(cell);
                    }
                    break;
                }
                case 4:
                case 5: {
                    if (0 <= selectedIndex) {
                        break;
                    }
                    int[] cell = cellTable[cellIndex];
                    cell[4]++;
                    int elapsed = cell[4];
                    int duration = cell[11];
                    int targetCell = cell[10];
                    int startX = cell[6];
                    int startY = cell[7];
                    int unitId = cell[2];
                    int level = cell[3];
                    int kind = GameData.unitTable[unitId][0][8];
                    // A state-5 shot homes. Its destination moves halfway to the target each tick.
                    // For a target below 128 with unit flag 1, the target's slots 13,14 are used,
                    // which hold the airborne position. The shot is dropped when its guard cell is
                    // held.
                    if (targetCell >= 0 && cell[1] == 5) {
                        int guard = cell[25];
                        if (0 <= cell[16] && (cellTable[guard][34]) == 0) {
                            int tx = cellTable[targetCell][18];
                            int ty = cellTable[targetCell][19];
                            if (targetCell < 128) {
                                int tu = cellTable[targetCell][2];
                                if ((GameData.unitTable[tu][0][5] & 1) != 0) {
                                    tx = (cellTable[targetCell][13]);
                                    ty = (cellTable[targetCell][14]);
                                }
                            }
                            cell[8] = (tx + cell[8]) >> 1;
                            cell[9] = (ty + cell[9]) >> 1;
                        } else {
                            cell[1] = 0;
                        }
                    } else {
                        cell[20] = cell[19] + 4;
                    }
                    int destX = cell[8];
                    int destY = cell[9];
                    cell[12] = (cell[18]);
                    cell[13] = (cell[19]);
                    // Linear move from start (slots 6,7) to destination over slot 11 ticks. The
                    // previous position is kept in slots 12,13 just before.
                    cell[18] = startX + (destX - startX) * elapsed / duration;
                    cell[19] = startY + (destY - startY) * elapsed / duration;
                    // Kind 4 arcs upward by (duration−elapsed)·elapsed. With duration 10 the peak
                    // at tick 5 is 25.
                    if (4 == kind && 5 <= duration) {
                        cell[19] -= (duration - elapsed) * elapsed;
                    }
                    // A state-4 shot acts on arrival: kind 7 holds the target for unitTable[..][3]
                    // ticks, any other kind deals area damage. A state-5 shot stops at its end and
                    // raises slot 14 for its owner.
                    if (duration <= elapsed) {
                        if (cell[1] == 4) {
                            if (7 == kind) {
                                cellTable[targetCell][34] = (GameData.unitTable[unitId][level]
                                    [3]);
                                cellTable[targetCell][26] = 2;
                            } else {
                                castAreaEffect(unitId, level, targetCell, cell[18], cell[19],
                                    cellIndex);
                            }
                            computeOffset(cell[18], cell[19],
                                GameData.unitTable[unitId][level][11], cellIndex);
                            cell[1] = 0;
                            break;
                        }
                        cell[4] = duration;
                        cell[14] = 1;
                    }
                    break;
                }
                case 6: {
                    if (0 <= selectedIndex) {
                        break;
                    }
                    int[] cell = cellTable[cellIndex];
                    int elapsed = cell[4];
                    cell[4]++;
                    int duration;
                    switch (cell[2]) {
                        case 0:
                        case 1:
                        case 2:
                        case 5:
                        case 6: {
                            duration = GameData.effectTable[cell[24]][1];
                            break;
                        }
                        // Kind 3 hops one pixel per tick in a random horizontal direction on a
                        // parabola peaking at 12, and ends after 5 ticks.
                        case 3: {
                            if (elapsed == 0) {
                                cell[12] =
                                    (int) (Math.random() * 100.0) < 50 ? -1 : 1;
                                cell[13] = (cell[18]);
                                cell[14] = (cell[19]);
                            }
                            duration = 5;
                            cell[18] =
                                cell[13] + cell[12] * elapsed;
                            cell[19] =
                                cell[14] - (10 - elapsed) * elapsed / 2;
                            break;
                        }
                        default: {
                            // Any other kind skips the expiry check, so it is never freed here.
                            continue;
                        }
                    }
                    if (duration <= elapsed) {
                        cell[1] = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // While dirty3 is set, enemies are frozen. bonusRates[6] counts down and the freeze ends
        // once it would go below 0, so it lasts its value + 1 ticks.
        if (dirty3) {
            bonusRates[6]--;
            if (bonusRates[6] < 0) {
                bonusRates[6] = 0;
                dirty3 = false;
            }
        }
        updateEffects();
    }

    // Draws the text line by line, splitting at "\n" or "/r"; at most 30 lines are drawn.
    private static int drawTextBox(DrawCanvas canvas, String text, int x, int y,
            int align, int lineHeight) {
        int lineCount = 0;
        int remaining = text.length();
        String newline = new String("\n");
        String slash = new String("/r");
        String line = text;
        int shown = 0;
        while (0 < remaining) {
            int lfIndex = line.indexOf(newline);
            if (lfIndex < 0) {
                lfIndex = -1;
            }
            int crIndex = line.indexOf(slash);
            if (crIndex < 0) {
                crIndex = -1;
            }
            int breakIndex = -1;
            if (lfIndex != -1) {
                breakIndex = lfIndex;
            } else if (crIndex != -1) {
                breakIndex = crIndex;
            }
            String rest;
            if (breakIndex != -1) {
                if (crIndex != -1 && lfIndex != -1) {
                    String head = line.substring(0, lfIndex);
                    remaining -= (crIndex + 1);
                    rest = line.substring(crIndex + 1);
                    line = head;
                } else {
                    String head = line.substring(0, breakIndex);
                    remaining -= (breakIndex + 1);
                    rest = line.substring(breakIndex + 1);
                    line = head;
                }
            } else {
                remaining -= line.length();
                rest = line;
            }
            if (line.length() > 0) {
                if (0 <= lineCount && lineCount < 30) {
                    drawString(canvas, line, 4 == align ? 160 : x,
                        lineHeight * shown + y, align);
                    shown++;
                }
                lineCount++;
                line = rest;
            } else {
                line = rest;
            }
        }
        // Returns how many non-empty lines did not fit in 30. The result is negative when all were
        // drawn. Empty segments are not counted. With align 4, x is ignored and 160 is used.
        return lineCount - 30;
    }

    /**
     * Trail length grows by one entry every 8 ticks of slot 5, capped at 6. A cell with no trail
     * buffer always gets 0. Example: slot 5 at 20 gives 2.
     */
    private int getComboLevel(int[] cell) {
        if (pieceCells[cell[0]] == null) {
            return 0;
        }
        return limit(cell[5] >> 3, 0, 6);
    }

    /**
     * Takes the first slot whose id is 0. When every slot is taken the effect is silently dropped.
     * A zero id would leave the slot looking free.
     */
    private void registerEffect(int id, int x, int y) {
        for (int slot = 0; slot < GameData.effectSlotCount; slot++) {
            if ((effectSlots[slot][0]) == 0) {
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
    }

    /**
     * Clears the whole row so no field from a previous occupant survives. Slot 20 starts equal to
     * y.
     */
    private void initCell(int cellIndex, int type, int x, int y) {
        fillArray(cellTable[cellIndex], 0, cellTable[cellIndex].length);
        cellTable[cellIndex][0] = (cellIndex);
        cellTable[cellIndex][1] = type;
        cellTable[cellIndex][18] = (x);
        cellTable[cellIndex][19] = (y);
        cellTable[cellIndex][20] = y;
    }

    /**
     * Each stat is the base plus bonusRates[2] percent, plus in non-zero modes cell[29] percent of
     * the base of the firing cell. Example: 100 with 10% and 20% gives 130.
     */
    private void castAreaEffect(int unitId, int level, int targetCell, int x, int y,
            int cellIndex) {
        int stat1 = GameData.unitTable[unitId][level][1];
        int stat2 = GameData.unitTable[unitId][level][2];
        int stat3 = GameData.unitTable[unitId][level][3];
        int scaled1;
        int scaled2;
        int scaled3;
        if (0 != GameData.gameMode) {
            int bonus1 = bonusRates[2] * stat1 / 100 + stat1;
            scaled1 = stat1 * cellTable[cellIndex][29] / 100 + bonus1;
            int bonus2 = bonusRates[2] * stat2 / 100 + stat2;
            scaled2 = stat2 * cellTable[cellIndex][29] / 100 + bonus2;
            int bonus3 = bonusRates[2] * stat3 / 100 + stat3;
            scaled3 = stat3 * cellTable[cellIndex][29] / 100 + bonus3;
        } else {
            scaled1 = stat1 + bonusRates[2] * stat1 / 100;
            scaled2 = stat2 + bonusRates[2] * stat2 / 100;
            scaled3 = stat3 + bonusRates[2] * stat3 / 100;
        }
        int flags = GameData.unitTable[unitId][level][12];
        // The radius is converted to screen units, padded by 16 and squared, so it is compared
        // against squared distances. Example: 100 becomes 59, then 75, then 5625.
        int radius = GameData.unitTable[unitId][level][10] * 2432 / 4096;
        if (0 < radius) {
            int span = radius + 16;
            radius += 16;
            radius *= span;
            if (radius <= 0) {
                radius = 1;
            }
            int hitCount = 0;
            for (int other = 128; other < 192; other++) {
                if (other != targetCell && cellTable[other][1] == 2) {
                    int dx = cellTable[other][18] - x;
                    int dy = cellTable[other][19] - y;
                    int distSq = dx * dx + dy * dy;
                    if (distSq <= radius) {
                        // Splash damage falls off linearly with squared distance: full at the
                        // centre, 0 at the edge.
                        int dmg1 = (radius - distSq) * scaled1 / radius;
                        int dmg2 = (radius - distSq) * scaled2 / radius;
                        int dmg3 = (radius - distSq) * scaled3 / radius;
                        // Flag 2 limits the splash to the three nearest enemies. The list is kept
                        // sorted by distance in stageGrid, and a closer one pushes the farthest
                        // out.
                        if ((flags & 2) != 0) {
                            // keep only the three nearest targets, sorted by distance
                            int j = 0;
                            while (j < hitCount) {
                                if (distSq >= stageGrid[j][1]) {
                                    j++;
                                    continue;
                                }
                                int newCount = hitCount + 1;
                                if (3 < newCount) {
                                    newCount = 3;
                                }
                                for (int last = newCount - 1; j < last; --last) {
                                    stageGrid[last][0] =
                                        (stageGrid[last - 1][0]);
                                    stageGrid[last][1] =
                                        (stageGrid[last - 1][1]);
                                }
                                break;
                            }
                            if (j < 3) {
                                stageGrid[j][0] = (other);
                                stageGrid[j][1] = (distSq);
                                if (j >= hitCount) {
                                    hitCount++;
                                }
                            }
                        } else {
                            applyDamage(other, x, y, dmg1, dmg2, dmg3, 0, cellIndex);
                        }
                    }
                }
            }
            for (int idx = 0; idx < hitCount; idx++) {
                int d1 = (radius - stageGrid[idx][1]) * scaled1 / radius;
                int d2 = (radius - stageGrid[idx][1]) * scaled2 / radius;
                int d3 = (radius - stageGrid[idx][1]) * scaled3 / radius;
                applyDamage(stageGrid[idx][0], x, y, d1, d2, d3, 0, cellIndex);
            }
        }
        // The chosen target is excluded from the splash loop and always takes full damage.
        applyDamage(targetCell, x, y, scaled1, scaled2, scaled3, 0, cellIndex);
    }
}
