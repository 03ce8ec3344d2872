package jp.brivibex.game.brew;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.data.Record;
import jp.brivibex.game.cd.message.MessageParam;
import jp.brivibex.game.cd.message.Messages;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.lib.disp.DrawCanvas;

/**
 * Brewing game screen: cells, potion animations and effects.
 */
public final class BrewScreen extends BrewStage {
    public int stageIndex;
    public int selectedCell;
    private int[] barOffsets;
    private int barHeight;
    private FadeOverlay brewInput;
    private int spawnGap;
    private int nextIsSlot;
    private int lockedBonus;
    private int barMaxWidth;
    private int barMaxHeight;
    private Record[] records;
    private int rowY;
    private int stateIndex;
    private int currentAtk;
    private int activeCount;
    private int gauge;
    private boolean itemsActive;
    private int animStep;
    private int particleStep;
    private int slotDelay;
    private int[][] potions;
    private int[][] effects;
    private boolean phase;
    private int effectPhase;
    private boolean swirlActive;
    private boolean penaltyActive;
    private boolean failActive;
    private int[] counters2 = new int[25];
    private int[] smallCounters = new int[3];
    private long[][] longTables = new long[8][];
    private char[] nameBuffer = new char[256];
    private char[] textBuffer = new char[256];
    private int[] itemTimers = new int[809];
    private int[] itemFlags = new int[809];
    private int[] counters = new int[6];
    private int[][] shopSlots;
    private int[] itemLevels;
    private int money;
    private int canUseSkill;
    private boolean isActive2;

    /**
     * Drains the gauge by 5 per call and never below 0. It drains only while a penalty or failure
     * is active, or when nothing is active.
     */
    private void decayGauge() {
        if (penaltyActive || failActive || activeCount == 0) {
            gauge -= 5;
            if (gauge < 0) {
                gauge = 0;
            }
        }
    }

    // Upgrades the selected cell by one level if the next level is affordable.
    private boolean tryUpgradeSelected() {
        // A negative selectedCell means no cell is selected, so nothing is upgraded and false is
        // returned.
        if (selectedCell >= 0) {
            int[] cell = shopSlots[selectedCell];
            // Kind 1 cells can always be upgraded. Kind 8 cells can be upgraded only outside game
            // mode 0.
            if (cell[1] == 1 || GameData.gameMode != 0 && cell[1] == 8) {
                int type = cell[2];
                int level = cell[3];
                // A non-zero field 7 in the current level's row marks that a next level exists.
                // Without it, levels[level + 1] could run past the table.
                if (GameData.upgradeTable[type][level][7] != 0) {
                    int[][] levels = GameData.upgradeTable[type];
                    level++;
                    int[] next = levels[level];
                    // Field 0 of the next level's row is its price. The check happens before
                    // anything is changed, so a failed purchase leaves the cell and money
                    // untouched.
                    if (money >= next[0]) {
                        decayGauge();
                        if (cell[1] == 8) {
                            showMessage(Messages.get(59));
                        } else {
                            showMessage(Messages.get(9, new MessageParam(type)));
                        }
                        // The level is raised before the redraw and refresh so both see the new
                        // level. Money is deducted only after that.
                        cell[3]++;
                        if (GameData.gameMode != 0) {
                            refreshUpgrade(cell[1] == 8 && type == GameData.specialType);
                        }
                        drawEnemyGauge(cell);
                        addMoney(-next[0]);
                        playSound(13);
                        return true;
                    }
                    // Reached only when a next level exists but cannot be afforded. It shows a
                    // message, plays a sound and returns false.
                    showMessage(Messages.get(21));
                    playSound(17);
                }
            }
        }
        return false;
    }

    private boolean hasNoItem() {
        return itemLevels[0] == 0;
    }

    private void refreshAllItems() {
        // Assumes shopSlots has at least 321 rows.
        for (int i = 0; i < 321; i++) {
            drawEnemyGauge(shopSlots[i]);
        }
    }

    private void resetItems() {
        fillArray(itemLevels, 0, itemLevels.length);
        itemsActive = false;
    }

    private void updateItemRates() {
        // When itemLevels[5] is 0, existing rates are left unchanged rather than reset.
        if (itemLevels[5] != 0) {
            for (int i = 0; i < 321; i++) {
                if (shopSlots[i][1] == 2) {
                    // The rate is a percentage of the unit's base stat. For example, a stat of 40
                    // at item level 150 gives 60.
                    shopSlots[i][10] = GameData.unitStats[shopSlots[i][2]][2] * itemLevels[5] / 100;
                }
            }
            return;
        }
    }

    private void spawnEffects() {
        for (int i = 0; i < 321; i++) {
            if (shopSlots[i][1] == 2) {
                // Integer division is applied after each factor, so truncation accumulates. For
                // example, 50 * 120 / 100 = 60, then 60 * 80 / 100 = 48.
                applyDamage(i, shopSlots[i][18], shopSlots[i][19], 0, 0, 0,
                        GameData.unitStats[shopSlots[i][2]][1] * GameData.stageRates[stageIndex] / 100 * itemLevels[1] / 100, i);
            }
        }
    }

    private void resetRound() {
        clearSlots();
        for (int i = 0; i < GameData.effectCount; i++) {
            fillArray(effects[i], 0, effects[i].length);
        }
        animStep = 0;
        particleStep = 0;
        slotDelay = 0;
        effectPhase = 0;
        phase = false;
        // The bridge is disabled only if this screen enabled it, and the flag is cleared so it is
        // not disabled twice.
        if (canUseSkill != 0) {
            canUseSkill = 0;
            if (isActive2) {
                GameBridge.setEnabled(false);
                isActive2 = false;
            }
        }
    }

    private void clearSlots() {
        for (int i = 0; i < potions.length; i++) {
            for (int j = 0; j < potions[i].length; j++) {
                potions[i][j] = 0;
            }
        }
    }

    // Spiral animation: animStep drives the first variant, particleStep the second.
    private void tickSpiral() {
        for (int i = 0; i < GameData.potionCount; i++) {
            if (potions[i][0] == 1) {
                potions[i][3] += potions[i][5];
                potions[i][4] += potions[i][6];
                // While currentAtk is set, the accumulated velocity is scaled down by 800 before
                // it moves the unit. Otherwise it is applied directly.
                if (currentAtk != 0) {
                    potions[i][1] += potions[i][3] / 800;
                    potions[i][2] += potions[i][4] / 800;
                } else {
                    potions[i][1] += potions[i][3];
                    potions[i][2] += potions[i][4];
                }
            }
        }
        if (currentAtk == 0) {
            if (animStep == 0) {
                slotDelay++;
                // effectPhase rises by one every two ticks and reaches 5 when slotDelay hits 10.
                // It is then pinned at 5.
                effectPhase = slotDelay / 2 % 6;
                if (effectPhase >= 5) {
                    effectPhase = 5;
                    slotDelay = 0;
                    animStep++;
                }
            } else if (animStep == 1) {
                setWave(0, 1);
                animStep++;
            } else if (animStep == 2) {
                runStep(animStep);
            } else if (animStep == 3) {
                slotDelay++;
                if (slotDelay >= 4) {
                    slotDelay = 0;
                    animStep++;
                }
            } else if (animStep == 4) {
                slotDelay++;
                runStep(animStep);
                // Holds this step for 60 ticks, then clears the units and the wave before moving
                // on.
                if (slotDelay >= 60) {
                    slotDelay = 0;
                    clearSlots();
                    setWave(-1, 0);
                    animStep++;
                }
            } else if (animStep == 5) {
                potions[0][12]++;
                runStep(animStep);
            } else if (animStep == 6) {
                // Fades out with mode 2, waits for it to finish, then starts mode 1 before the
                // round is reset and the state is changed.
                brewInput.startFade(2);
                animStep++;
            } else if (animStep == 7) {
                if (brewInput.isFinished()) {
                    brewInput.startFade(1);
                    animStep++;
                }
            } else if (animStep == 8) {
                resetRound();
                changeState(stateIndex);
                restoreFlags();
            }
        } else if (particleStep == 0) {
            slotDelay++;
            effectPhase = slotDelay / 2 % 6;
            if (effectPhase >= 5) {
                effectPhase = 5;
                slotDelay = 0;
                particleStep++;
            }
        } else if (particleStep == 1) {
            phase = true;
            // Four units start a quarter turn apart: 1024 angle units, where 4096 is a full
            // circle.
            spawnUnit(512);
            spawnUnit(1536);
            spawnUnit(2560);
            spawnUnit(3584);
            particleStep++;
        } else {
            if (particleStep == 2) {
                // Rotate the four units inward around the board centre.
                for (int i = 0; i < 4; i++) {
                    // Each tick turns by 512, an eighth of a circle, and shrinks the radius by 5
                    // around the centre (160, 146). cos and sin are scaled by 4096.
                    potions[i][7] -= 512;
                    potions[i][8] -= 5;
                    potions[i][1] = potions[i][8] * cos(potions[i][7]) / 4096 + 160;
                    potions[i][2] = potions[i][8] * sin(potions[i][7]) / 4096 + 146;
                }
                // Unit 0 alone decides the end, and only when its radius reaches exactly 0.
                if (potions[0][8] == 0) {
                    clearSlots();
                    phase = false;
                    setWave(0, 0);
                    particleStep++;
                }
                return;
            }
            if (particleStep == 3) {
                slotDelay++;
                if (slotDelay >= 10) {
                    slotDelay = 0;
                    particleStep++;
                }
            } else if (particleStep == 4) {
                slotDelay++;
                // Spawns every third tick, starting on the first, for 50 ticks.
                if (slotDelay % 3 == 1) {
                    // Spawns 2 or 3 effects per burst.
                    int count = (int) (Math.random() * 2.0) + 2;
                    for (int j = 0; j < count; j++) {
                        // Pick one of the four screen quadrants.
                        switch ((int) (Math.random() * 4.0)) {
                            case 0:
                                // Left quadrants use x from 0 to 145 and right quadrants from 146
                                // to 291. Top quadrants use y from -30 to 89 and bottom quadrants
                                // from 73 to 192.
                                addEffect(3, (int) (Math.random() * 146.0), (int) (Math.random() * 120.0) - 30, 0, 0, 0, 0);
                                break;
                            case 1:
                                addEffect(3, (int) (Math.random() * 146.0) + 146, (int) (Math.random() * 120.0) - 30, 0, 0, 0,
                                        0);
                                break;
                            case 2:
                                addEffect(3, (int) (Math.random() * 146.0), (int) (Math.random() * 120.0) + 103 - 30, 0, 0, 0,
                                        0);
                                break;
                            case 3:
                                addEffect(3, (int) (Math.random() * 146.0) + 146, (int) (Math.random() * 120.0) + 103 - 30, 0,
                                        0, 0, 0);
                                break;
                            default:
                                break;
                        }
                    }
                    playSound(10);
                }
                if (slotDelay >= 50) {
                    slotDelay = 0;
                    particleStep++;
                }
            } else if (particleStep == 5) {
                brewInput.startFade(2);
                particleStep++;
            } else if (particleStep == 6) {
                if (brewInput.isFinished()) {
                    brewInput.startFade(1);
                    particleStep++;
                }
            } else if (particleStep == 7) {
                resetRound();
                changeState(stateIndex);
                restoreFlags();
            }
        }
    }

    private void tickEffects() {
        for (int i = 0; i < GameData.effectCount; i++) {
            if (effects[i][0] != 0) {
                effects[i][3] += effects[i][5];
                effects[i][4] += effects[i][6];
                effects[i][1] += effects[i][3];
                effects[i][2] += effects[i][4];
                // Kind 1 effects count field 7 down. On expiry they free their slot and leave a
                // kind 2 effect at the same position.
                if (effects[i][0] == 1) {
                    effects[i][7]--;
                    if (effects[i][7] <= 0) {
                        effects[i][0] = 0;
                        addEffect(2, effects[i][1], effects[i][2], 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    private void resetBurst() {
        clearPotions();
        for (int i = 0; i < GameData.effectCount; i++) {
            fillArray(effects[i], 0, effects[i].length);
        }
        animStep = 0;
        particleStep = 0;
        slotDelay = 0;
        effectPhase = 0;
        swirlActive = false;
        if (canUseSkill != 0) {
            canUseSkill = 0;
            if (isActive2) {
                GameBridge.setEnabled(false);
                isActive2 = false;
            }
        }
    }

    private void clearPotions() {
        for (int i = 0; i < GameData.potionCount; i++) {
            fillArray(potions[i], 0, potions[i].length);
        }
    }

    // Burst animation: animStep drives the first variant, particleStep the second.
    private void tickBurst() {
        for (int i = 0; i < GameData.potionCount; i++) {
            if (potions[i][0] == 1) {
                potions[i][3] += potions[i][5];
                potions[i][4] += potions[i][6];
                potions[i][1] += potions[i][3];
                potions[i][2] += potions[i][4];
            }
        }
        if (currentAtk == 0) {
            if (animStep == 0) {
                effectPhase = slotDelay / 2 % 6;
                // Same phase ramp as the spiral, but the timing is left to advanceTimer.
                if (advanceTimer(6)) {
                    effectPhase = 5;
                    animStep++;
                }
            } else {
                if (animStep == 1) {
                    swirlActive = true;
                    int slot = 0;
                    while (slot < GameData.potionCount) {
                        if (potions[slot][0] != 0) {
                            slot++;
                            continue;
                        }
                        fillArray(potions[slot], 0, potions[slot].length);
                        potions[slot][0] = 1;
                        potions[slot][7] = 512;
                        // Starts at radius 160 and angle 512, on the circle around (160, 146).
                        // Size field 700 shrinks as the unit spirals in.
                        potions[slot][8] = 160;
                        potions[slot][GameData.shape] = 700;
                        potions[slot][1] = cos(512) * 160 / 4096 + 160;
                        potions[slot][2] = sin(512) * 160 / 4096 + 146;
                        break;
                    }
                    animStep++;
                    return;
                }
                if (animStep == 2) {
                    for (int i = 0; i < 4; i++) {
                        if (potions[i][0] == 1) {
                            potions[i][7] -= 512;
                            // The radius falls by 8 per tick, so 160 reaches 0 after exactly 20
                            // ticks. The size falls by 45 per tick and is clamped at 100 from the
                            // 14th tick on.
                            potions[i][8] -= 8;
                            potions[i][1] = potions[i][8] * cos(potions[i][7]) / 4096 + 160;
                            potions[i][2] = potions[i][8] * sin(potions[i][7]) / 4096 + 146;
                            potions[i][GameData.shape] -= 45;
                            if (potions[i][GameData.shape] <= 100) {
                                potions[i][GameData.shape] = 100;
                            }
                            if (potions[i][8] == 0) {
                                swirlActive = false;
                                // Clearing inside the loop empties the remaining slots, so the
                                // later iterations skip them and animStep advances only once.
                                clearPotions();
                                // Scaled by 1.333, (120, 110) becomes (159, 146), almost at the
                                // spiral centre.
                                spawnBlock(120, 110, 0, 0, 0, 0);
                                animStep++;
                            }
                        }
                    }
                } else {
                    if (animStep == 3) {
                        // Fire 64 effects outward in a full circle.
                        for (int i = 0; i < 64; i++) {
                            // 64 steps of 64 cover 0 to 4032, one full turn. Each velocity
                            // component is at most 4096 / 128 = 32.
                            int angle = i * 64;
                            int slot = 0;
                            // When no effect slot is free, that direction is simply skipped.
                            while (slot < GameData.effectCount) {
                                if (effects[slot][0] != 0) {
                                    slot++;
                                    continue;
                                }
                                effects[slot][0] = 1;
                                effects[slot][1] = 150;
                                effects[slot][2] = 136;
                                effects[slot][3] = cos(angle) / 128;
                                effects[slot][4] = sin(angle) / 128;
                                break;
                            }
                        }
                        animStep++;
                        return;
                    }
                    if (animStep == 4) {
                        if (advanceTimer(4)) {
                            animStep++;
                        }
                    } else if (animStep == 5) {
                        // The count of 3 or 4 is drawn every tick but used only on even slotDelay
                        // values.
                        int count = (int) (Math.random() * 2.0) + 3;
                        if (slotDelay % 2 == 0) {
                            for (int j = 0; j < count; j++) {
                                spawnBurst(2, (int) (Math.random() * 4.0));
                            }
                        }
                        if (slotDelay % 3 == 0) {
                            playSound(8);
                        }
                        if (advanceTimer(50)) {
                            animStep++;
                        }
                    } else if (animStep == 6) {
                        brewInput.startFade(2);
                        animStep++;
                    } else if (animStep == 7) {
                        if (brewInput.isFinished()) {
                            brewInput.startFade(1);
                            animStep++;
                        }
                    } else if (animStep == 8) {
                        resetBurst();
                        changeState(stateIndex);
                        restoreFlags();
                    }
                }
            }
        } else if (particleStep == 0) {
            effectPhase = slotDelay / 2 % 6;
            if (advanceTimer(6)) {
                effectPhase = 5;
                particleStep++;
            }
        } else if (particleStep == 1) {
            swirlActive = true;
            // Passing 1 for fadeIn starts the block at size 0. The next step grows it by 10 per
            // tick up to 100.
            spawnBlock(170, 70, -5, 12, -2, 1);
            particleStep++;
        } else if (particleStep == 2) {
            if (advanceTimer(10)) {
                particleStep++;
            }
            for (int i = 0; i < GameData.potionCount; i++) {
                if (potions[i][0] == 1) {
                    potions[i][GameData.shape] += 10;
                    if (potions[i][GameData.shape] >= 100) {
                        potions[i][GameData.shape] = 100;
                    }
                }
            }
        } else if (particleStep == 3) {
            swirlActive = false;
            clearPotions();
            spawnBlock(120, 82, 0, 0, 0, 0);
            playSound(12);
            particleStep++;
        } else {
            if (particleStep == 4) {
                // Spawns 8 or 9 bursts on every tick of this step.
                int count = (int) (Math.random() * 2.0) + 8;
                for (int j = 0; j < count; j++) {
                    spawnBurst(3, (int) (Math.random() * 4.0));
                }
                if (advanceTimer(40)) {
                    particleStep++;
                }
                return;
            }
            if (particleStep == 5) {
                clearPotions();
                swirlActive = true;
                spawnBlock(120, 82, -7, 12, -3, 0);
                particleStep++;
            } else if (particleStep == 6) {
                if (advanceTimer(10)) {
                    particleStep++;
                }
                for (int i = 0; i < GameData.potionCount; i++) {
                    if (potions[i][0] == 1) {
                        // Shrinks the block by 10 per tick, so a full-size block reaches 0 in 10
                        // ticks.
                        potions[i][GameData.shape] -= 10;
                        if (potions[i][GameData.shape] <= 0) {
                            potions[i][GameData.shape] = 0;
                        }
                    }
                }
            } else if (particleStep == 7) {
                brewInput.startFade(2);
                particleStep++;
            } else if (particleStep == 8) {
                if (brewInput.isFinished()) {
                    brewInput.startFade(1);
                    particleStep++;
                }
            } else if (particleStep == 9) {
                resetBurst();
                changeState(stateIndex);
                restoreFlags();
            }
        }
    }

    // Places a new cell of the given kind at (x, y); returns its index or -1 if none is free.
    private int computeOffset(int x, int y, int kind, int sourceCell) {
        // Only slots 193 to 321 are searched for cells created here.
        int slot = findFreeSlot(193, 321);
        if (slot >= 0) {
            if (kind == 2) {
                if (GameData.gameMode == 0) {
                    playSound(8);
                } else {
                    playSound(10);
                }
            } else if (kind == 0) {
                setActivePanel(9, false);
            } else if (kind == 1) {
                setActivePanel(11, false);
            } else if (kind == 6 && GameData.gameMode == 2) {
                playSound(8);
            }
            initCell(slot, 6, x, y);
            shopSlots[slot][2] = kind;
            // Field 20 is set 8 below y.
            shopSlots[slot][20] = y + 8;
            // Copies the kind of the source cell, so sourceCell must be a valid index.
            shopSlots[slot][24] = shopSlots[sourceCell][2];
        } else {
            slot = -1;
        }
        return slot;
    }

    private void spawnParticle(int x, int y, int offsetY) {
        int slot = 0;
        while (slot < GameData.potionCount) {
            // Free slots are found with isItemActive here, not by testing field 0 as the other
            // spawners do.
            if (isItemActive(slot)) {
                slot++;
                continue;
            }
            fillArray(potions[slot], 0, potions[slot].length);
            potions[slot][0] = 1;
            // The position is stored times 1000.
            potions[slot][1] = x * 1000;
            potions[slot][2] = y * 1000;
            // The arguments reduce to offsetY and target - x. So the particle heads from (x, y)
            // toward (target, y + offsetY), where target is 320 plus an even offset from 0 to 38.
            int angle = atan2(-(y - (y + offsetY)), -(x - ((int) (Math.random() * 20.0) * 2 + 320)));
            // The speed is between 6 and 11.
            int speed = (int) (Math.random() * 6.0) + 6;
            potions[slot][3] = cos(angle) / 6 * speed * 1000 / 512;
            potions[slot][4] = sin(angle) / 6 * speed * 1000 / 512;
            potions[slot][5] = 0;
            potions[slot][6] = 0;
            potions[slot][9] = 2;
            potions[slot][GameData.c_total_life] = 0;
            potions[slot][GameData.shape] = 100;
            break;
        }
    }

    private void spawnBlock(int x, int y, int vx, int vy, int ay, int fadeIn) {
        // Inputs are scaled by 1.333 and truncated. For example, 120 becomes 159, 82 becomes 109
        // and 170 becomes 226.
        int newX = (int) (x * 1.333F);
        int newY = (int) (y * 1.333F);
        int slot = 0;
        // If every slot is taken, no block is spawned.
        while (slot < GameData.potionCount) {
            if (potions[slot][0] != 0) {
                slot++;
                continue;
            }
            fillArray(potions[slot], 0, potions[slot].length);
            potions[slot][0] = 1;
            potions[slot][1] = newX;
            potions[slot][2] = newY;
            potions[slot][3] = vx;
            potions[slot][4] = vy;
            potions[slot][5] = 0;
            potions[slot][6] = ay;
            potions[slot][7] = 80;
            potions[slot][8] = 0;
            potions[slot][GameData.shape] = fadeIn == 1 ? 0 : 100;
            break;
        }
    }

    private void drawBoard(DrawCanvas canvas) {
        // counters2[3] picks the frame. One sprite cycles through 10 frames and the other through
        // 8, each 16 pixels wide.
        drawSpriteAt(0, 44, 2, 278, counters2[3] % 10 * 16, 0, 15, 15, 1, canvas);
        drawSpriteAt(0, 43, 2, 298, counters2[3] % 8 * 16, 0, 15, 15, 1, canvas);
    }

    private void drawBars(DrawCanvas canvas, int x, int y) {
        int height = spriteHeight(4, 2);
        int width = spriteWidth(4, 2);
        // Draws only when counters[0] is 1 and the sprite has a width. barOffsets needs at least
        // barHeight entries.
        if (counters[0] == 1 && width > 0) {
            for (int i = 0; i < barHeight; i++) {
                // Row i is drawn shifted by its own offset, with its height reduced by i.
                drawSpriteAt(4, 2, x + barOffsets[i], y + i, 0, i, width, height - i, 4, canvas);
            }
            return;
        }
    }
}
