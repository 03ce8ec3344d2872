package jp.brivibex.game.brew;

import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.text.Animator;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.text.MonsterRef;
import jp.brivibex.game.cd.text.TextTable;
import jp.brivibex.game.cd.tutorial.land.LandTutorialData;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ImageSprite;
import jp.brivibex.game.cd.view.LoopSoundPlayer;
import jp.brivibex.game.cd.view.SoundPlayer;

public final class BrewScreen extends BrewStage {

    public int cursorX;

    public int cursorY;

    public int offsetX;

    public int offsetY;

    public int selectedIndex;

    public int level2;

    public int state;

    public int score2;

    public int stage;

    public int selectedIndex2;

    private boolean paintFlag;

    private int[] barOffsets;

    private int[] hitSlots;

    private int barCount;

    private BrewTimer brewView;

    private int lastKey;

    private int blinkTimer;

    private int cursorScreenX;

    private int cursorScreenY;

    private int animTimer;

    private boolean hitReady;

    private boolean hitPending;

    private int bonusLimit;

    private int hitCap;

    private ImageSprite[] sprites;

    private int mapWidth;

    private int fadeTimer;

    private int elapsedTicks;

    private int nextStage;

    private int[] cellMoves;

    private int[] cellHits;

    private int animTimer2;

    private int cellBonus;

    private int cellTime;

    private int bonusRate;

    private int cellDelay;

    private int cellPhase;

    private int cellGroup;

    private int cellRemain;

    private int cellTargetId;

    private int cellAlpha;

    private int cellBase;

    private int cellOffset;

    private int cellSpan;

    private int cellMark;

    private int cellCap;

    private int cellCount;

    private int cellIndex;

    private int cellTimer;

    private int cashValue;

    private int mapHeight;

    private boolean canPlace;

    private boolean flagA;

    private boolean cleared;

    private boolean blocked;

    private boolean awaitingChoice;

    private boolean flagD;

    private int bossTimer;

    private boolean bossMode;

    private int pageIndex;

    private int idleTimer;

    private int cursorCol;

    private boolean cloudsVisible;

    private int lastState2;

    private int messageCount2;

    private int[] counters2 = new int[25];

    /**
     * Persisted slots as read and written here: 8 to 11 hold stage, cellTime, clock and cashValue;
     * 18+level and 28+level hold best scores; 22+level holds the clear mark; 40, 168, 296, 424,
     * 552 and 680 plus a cell index 0..127 hold per-cell fields. The last one, 680+127=807, fits
     * in 809.
     */
    private int[] flags2 = new int[809];

    private int[] glyphOffsets = new int[809];

    private int[] counters = new int[6];

    private int[] flags = new int[8];

    private int[] hitPoints = new int[25];

    private SoundPlayer[] effectList = new SoundPlayer[17];

    private LoopSoundPlayer[] animators = new LoopSoundPlayer[8];

    private int[] clearedStages;

    private int[] defeatedFlags;

    private int[][] cellTable;

    private int[][] effectTable;

    private int[] bonusAnim;

    private int[][] pathPoints;

    private int[][] pathLengths;

    private int[][] cellGrid;

    private int[][] clouds;

    private Animator anim;

    private int defaultStage;

    private int forcedScore;

    public boolean active;

    private int clock;

    private int moveTimer;

    private boolean pauseFlag;

    private int activePanel;

    private boolean dirty2;

    private boolean autoAim;

    private boolean locked5;

    private boolean drawReady;

    private boolean bossFlag;

    public boolean inMenu;

    private boolean dirty;

    public boolean ended;

    public LandTutorialData brewModel;

    private int pendingAction;

    private boolean actionActive;

    private int lastHit;

    public final void markDirty() {
        dirty2 = true;
    }

    public final void keyToBit(int i) {
        // Only the first call plays while paintFlag is set. Later calls do nothing until the flag
        // is cleared.
        if (!paintFlag) {
            SoundPlayer.playChannel(Config.getVolume());
            // Valid ids are 8..24, which map onto the 17 effect slots.
            effectList[i - 8].playNext();
            paintFlag = true;
        }
    }

    public final int getPhase() {
        return pendingAction;
    }

    public final boolean playEffect(int i) {
        // Calls the same static channel once per animator slot and always reports success.
        for (int k = 0; k < animators.length; k++) {
            LoopSoundPlayer.playChannel(i);
        }

        return true;
    }

    public final void resume() {
        actionActive = false;
    }

    public final void moveCursor(int i) {
        int oldX = cursorX;

        int oldY = cursorY;

        int i1 = 0;

        int j1 = 0;

        // true when the deltas are an absolute cursor position
        boolean flag = false;

        if (i == 1) {
            if (tapPending) {
                tapPending = false;
                Point2 point2 = touchStart;

                // Touch pixels become grid cells at 8 px across and 7 px down.
                i1 = point2.posX / 8 - cursorX;

                j1 = point2.posY / 7 - cursorY;
            }
        } else {
            boolean flag1 = touchPos != null;

            // Update pointer position history
            if (flag1) {
                // Shifts the four newest positions back one place, dropping the oldest. Entries
                // whose x is -1 are not copied.
                for (int i2 = 4; i2 > 0; i2--) {
                    if (touchHistory[i2 - 1].posX != -1) {
                        touchHistory[i2].posX = touchHistory[i2 - 1].posX;

                        touchHistory[i2].posY = touchHistory[i2 - 1].posY;
                    }
                }

                touchHistory[0].posX = touchPos.posX;

                touchHistory[0].posY = touchPos.posY;
            }

            // Check pointer press/release - update target cursor position
            if (bossFlag) {
                if (touchReleased) {
                    clearTouch();

                    // Releasing the touch during a boss prompt only closes the prompt. The cursor
                    // is not moved on that frame.
                    GameBridge.query(31, 0, 0);

                    bossFlag = false;

                    return;
                }
            } else {
                if (touching) {
                    Point2 point = touchPos;

                    Point2 point1 = touchStart;

                    if (inMenu) {
                        flag = true;

                        // In menu mode the drag distance is added to offsetX/offsetY, giving an
                        // absolute cell rather than a step.
                        i1 = point.posX / 8 - point1.posX / 8 + offsetX;

                        j1 = point.posY / 7 - point1.posY / 7 + offsetY;
                    } else {
                        i1 = point.posX / 8 - cursorX;

                        // The top 40 px of the screen are not part of the grid.
                        j1 = (point.posY - 40) / 7 - cursorY;
                    }
                }
            }
        }

        if ((i1 != 0 || j1 != 0) && cellCap == 0) {
            if (flag) {
                // The cursor is always kept within cells 2..38.
                cursorX = limit(i1, 2, 38);

                cursorY = limit(j1, 2, 38);
            } else {
                cursorX = limit(cursorX + i1, 2, 38);

                cursorY = limit(cursorY + j1, 2, 38);
            }

            // Detect final position
            if (oldX != cursorX || oldY != cursorY) {
                updateArea(cursorX, cursorY);

                // cellSpan and cellMark follow the cursor only after it moves more than 3 cells
                // away. Small moves do not shift them.
                if (abs(cursorX - cellSpan) > 3) {
                    cellSpan = cursorX;
                }

                if (abs(cursorY - cellMark) > 3) {
                    cellMark = cursorY;
                }
            }
        }

        // The screen position moves half the remaining distance toward its target each call. From
        // 325 toward 300 it goes to 313, because integer division truncates.
        cursorScreenX = (cellBase - cursorScreenX) / 2 + cursorScreenX;

        cursorScreenY = (cellOffset - cursorScreenY) / 2 + cursorScreenY;

        if (cellCap == 0) {
            cellTable[192][20] = 9999;
        } else {
            cellTable[192][20] = cursorScreenY;
        }

        if (i1 != 0 || j1 != 0) {
            drawPlayerMarker();
        }
    }

    public final void reset3() {
        pendingAction = 0;
    }

    public final void setCp(int i) {
        cellCount = i;

        setKeyMask(28674, 57396, 1);
    }

    public final void setCu(int i) {
        pendingAction = 1;

        cellIndex = i;

        changeState(11);

        setKeyMask(28674, 57396, 1);
    }

    public final boolean isPaused() {
        return actionActive;
    }

    public final void pause() {
        // The first pause stashes flags and remembers the hit. A later pause only enables the
        // bridge, and only once.
        if (pendingAction == 0) {
            pendingAction = 2;

            saveFlags();

            lastHit = resolveMode();
        } else if (!actionActive) {
            GameBridge.setEnabled(true);

            actionActive = true;
        }
    }

    public final void begin(int i) {
        pendingAction = 1;

        selectedIndex = cellIndex = i;

        resetSlots();

        // This unlocks cursor movement in moveCursor.
        cellCap = 0;

        drawPlayerMarker();

        inMenu = false;
    }

    public final void update() {
        switch (pendingAction) {
            default:
                break;

            case 2:
                pendingAction = 0;

                restoreFlags();

                // With no cell selected, the remembered hit is dropped as well.
                if (selectedIndex2 == -1 && lastHit != -1) {
                    lastHit = -1;
                }

                // fall through

            case 1:
                if (actionActive) {
                    GameBridge.setEnabled(false);

                    actionActive = false;
                }
                break;
        }

        updateIndicators();
    }

    public final void setTotal(int i) {
        cellGroup = i;

        changeState(17);

        setKeyMask(28674, 57396, 1);
    }

    public final void draw() {
        if (lastState2 == 13) {
            // Outside states 5 and 12 to 14, with moveTimer not 2, a full save is built. Otherwise
            // the current flags are copied over and written.
            if (moveTimer != 2 && state != 12 && state != 13 && state != 14 && state != 5) {
                fillSaveData();
            } else {
                copyArray(flags2, glyphOffsets, glyphOffsets.length);

                saveConfig();
            }
        }
    }

    public final void showResult(int i) {
        cellGroup = i;

        if (moveTimer != 2) {
            wrapMessage(MessageText.getMessage(31));

            keyToBit(17);
        } else if (cellTime > GameData.clearRequirements[cellGroup][1]) {
            resetSlots();

            initMenu(18);

            keyToBit(13);
        } else {
            wrapMessage(MessageText.getMessage(28));

            keyToBit(17);
        }
    }

    public final void playSoundOnce() {
        if (!animators[activePanel].looping) {
            LoopSoundPlayer.playChannel(Config.getVolume());

            animators[activePanel].play(true);
        }
    }

    public final void load(int i) {
        level2 = i;

        switch (level2) {
            default:
                break;

            case 0:
                for (int k = 0; k < GameData.level0PathCount; k++) {
                    pathPoints[k] = GameData.level0Paths[k];
                }
                break;

            case 1:
                for (int l = 0; l < GameData.level1PathCount; l++) {
                    pathPoints[l] = GameData.level1Paths[l];
                }
                break;

            case 2:
                for (int i1 = 0; i1 < GameData.level2PathCount; i1++) {
                    pathPoints[i1] = GameData.level2Paths[i1];
                }
                break;

            case 3:
                for (int j1 = 0; j1 < GameData.level3PathCount; j1++) {
                    pathPoints[j1] = GameData.level3Paths[j1];
                }
                break;
        }

        loadResource(level2);

        fillArray(bonusAnim, 0, bonusAnim.length);

        awaitingChoice = false;

        cellIndex = 0;

        flagA = false;

        cellRemain = 0;

        flagD = false;

        moveTimer = 0;

        animTimer2 = 0;

        cellBonus = 0;

        cellAlpha = 0;

        cleared = false;

        cellTimer = defaultParams[4];

        hitReady = false;

        hitPending = false;

        lastHit = -1;

        pendingAction = 0;

        actionActive = false;

        inMenu = false;

        fillArray(cellMoves, 0, cellMoves.length);

        fillArray(cellHits, 0, cellHits.length);

        if (!blocked) {
            stage = score2 = 0;

            clock = 40;

            cellTime = 20;

            cashValue = 0;
        } else {
            stage = flags2[8];

            cellTime = flags2[9];

            clock = flags2[10];

            cashValue = flags2[11];
        }

        fillArray(clearedStages, 0, clearedStages.length);

        mapHeight = 240;

        mapWidth = 240;

        if (!blocked) {
            cellTime = 20;

            stage = defaultStage;
        }

        cellTargetId = 0;

        selectedIndex = -1;

        bonusRate = 10;

        cellIndex = 0;

        for (int l1 = 0; l1 < 321; l1++) {
            fillArray(cellTable[l1], 0, cellTable[l1].length);
        }

        for (int i2 = 0; i2 < 18; i2++) {
            fillArray(effectTable[i2], 0, effectTable[i2].length);
        }

        // cellCap stays nonzero while loading, so moveCursor cannot move the cursor until begin
        // sets it to 0.
        cellCap = -1;

        cursorScreenX = 325;

        cursorScreenY = 273;

        cursorX = cursorY = 20;

        cellSpan = cellMark = 20;

        selectedIndex = -1;

        cellCap = 1;

        updateArea(cursorX, cursorY);

        // Slot 192 holds the player marker. Its field 20 tracks the cursor's screen y, or 9999
        // once the cursor is unlocked.
        placeCell(192, 7, 0, 0);

        cellTable[192][20] = cursorY;

        GameBridge.query(7, GameData.mode, level2);

        GameBridge.query(22, clock, 0);

        GameBridge.query(23, cellTime, 0);

        GameBridge.query(34, 0, 0);

        switch (GameData.mode) {
            default:
                break;

            case 0:
                resetState();
                break;

            case 1:
                resetRound();
                break;

            case 2:
                resetBoard();
                break;
        }

        canPlace = false;

        selectedIndex2 = -1;

        for (int j2 = 0; j2 < 40; j2++) {
            fillArray(cellGrid[j2], -1, cellGrid[j2].length);
        }

        int k2 = getEnemyParams()[lastKey];

        for (int k3 = 0; k3 < k2; k3++) {
            int l1 = 1;

            int j = 1;

            // If a path row is missing or too short, the deltas keep their defaults of 1 and
            // loading goes on.
            try {
                l1 = pathPoints[k3][2] - pathPoints[k3][0];

                j = pathPoints[k3][3] - pathPoints[k3][1];
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // The length is floored to 1 so the divisions below cannot divide by zero. The
            // directions are scaled by 256: dx 3, dy 4 gives length 5 and direction (153, 204).
            pathLengths[k3][0] = sqrt(l1 * l1 + j * j);

            if (pathLengths[k3][0] <= 0) {
                pathLengths[k3][0] = 1;
            }

            pathLengths[k3][1] = l1 * 256 / pathLengths[k3][0];

            pathLengths[k3][2] = j * 256 / pathLengths[k3][0];
        }

        for (int i4 = 0; i4 < 128; i4++) {
            if (cellTable[i4][1] == 1) {
                // Cell coordinates are divided by 6 to find their grid square. The 240-unit map
                // gives 40 squares per side, which matches the 40 grid rows.
                int i3 = cellTable[i4][18] / 6;

                int j3 = cellTable[i4][19] / 6;

                cellGrid[j3][i3] = i4;
            }
        }

        spawnWave();

        pageIndex = 0;

        awaitingChoice = false;

        flagA = false;

        fillArray(defeatedFlags, 0, defeatedFlags.length);

        // blocked means a saved run is being resumed. Cells are rebuilt from the persisted slots
        // instead of starting empty.
        if (blocked) {
            for (int k4 = 0; k4 < 128; k4++) {
                boolean restore;

                // Mode 0 restores only cells with status 1. Other modes also restore status 8, and
                // they recreate a cell as type 8 once its level reaches upgradeLevel.
                if (GameData.mode == 0) {
                    if (flags2[k4 + 168] == 1) {
                        restore = true;
                    } else {
                        restore = false;
                    }
                } else if (flags2[k4 + 168] == 1 || flags2[k4 + 168] == 8) {
                    restore = true;
                } else {
                    restore = false;
                }

                if (!restore) {
                    continue;
                }

                int j4 = flags2[k4 + 40];

                int j5 = flags2[k4 + 296];

                int l5 = flags2[k4 + 424];

                int l14 = flags2[k4 + 552];

                int j15 = flags2[k4 + 680];

                if (GameData.mode != 0) {
                    if (j4 >= GameData.upgradeLevel) {
                        placeCell(k4, 8, l5, l14);
                    } else {
                        placeCell(k4, 1, l5, l14);
                    }
                } else {
                    placeCell(k4, 1, l5, l14);
                }

                cellTable[k4][2] = j4;

                cellTable[k4][20] = j15;

                cellTable[k4][3] = j5;

                cellTable[k4][13] = l5;

                cellTable[k4][14] = l14;

                int j19 = l5 / 6;

                int j6 = l14 / 6;

                cellGrid[j6][j19] = k4;

                drawEnemyGauge(cellTable[k4]);

                if ((GameData.cellParams[cellIndex][0][5] & 1) != 0) {
                    Vec3 vec3 = new Vec3();

                    vec3.x = l5;

                    vec3.y = l14;

                    vec3.z = j4;
                }

                updateArea(flags2[k4 + 424], flags2[k4 + 552]);
            }

            pageIndex = 1;

            if (GameData.mode != 0) {
                applyCrystalBonus(true);
            }
        }

        for (int l4 = 0; l4 < GameData.spriteCount; l4++) {
            setSpriteValue(l4, 100);
        }

        clearStatus();

        changeState(0);

        handlePhase();

        if (GameData.mode == 1) {
            barCount = GameData.barStart;

            fillArray(counters, 0, counters.length);

            fillArray(barOffsets, 0, barOffsets.length);

            fillArray(hitSlots, 0, hitSlots.length);

            counters[0] = 1;

            counters2[0]++;

            // Every bar offset starts at barStart. The zero fill above is then overwritten.
            fillArray(barOffsets, barCount, barOffsets.length);

            counters[5] = 100;

            updateWaveOffsets();
        }

        if (GameData.mode == 2) {
            cloudsVisible = level2 >= 2;

            for (int i5 = 0; i5 < 3; i5++) {
                // Cloud x is kept in tenths, so columns 40 apart become 400 units. For example,
                // cloud 1 with a random step of 2 starts at (80+5+80)*10 = 1650.
                clouds[i5][0] = ((int) (Math.random() * 6D) * 40 + 5 + i5 * 80) * 10;

                clouds[i5][1] = (int) (Math.random() * 3D) * 10 + i5 * 40 + 10;

                // Cloud speed is random in 8..17.
                clouds[i5][2] = (int) (Math.random() * 10D) + 8;
            }
        }
    }

    public final void restartGame() {
        for (int i = 0; i < animators.length; i++) {
            animators[i].stop();
        }
    }

    public final void changeState(int i) {
        // set when the stage is entered and its wave has to be started
        boolean flag = false;

        int j = state;

        state = i;

        switch (state) {
            default:
                break;

            case 2:
            case 5:
                messageCount2 = cursorY;

                break;

            case 6:
                stage++;

                flag = true;

                break;

            case 10:
            case 11:
            case 15:
            case 16:
            case 17:
            case 18:
            case 21:
            case 25:
                // nextStage keeps the state to return to after an overlay state. It is not
                // overwritten when coming from another listed state, so stacked overlays still
                // return to the state that opened the first one.
                if (j != 10
                        && j != 11
                        && j != 15
                        && j != 17
                        && j != 18
                        && j != 21
                        && j != 25
                        && j != 22) {
                    nextStage = j;
                }

                break;

            case 4: {
                fadeTimer = elapsedTicks = 0;

                cashValue += cellTimer;

                cellTimer = defaultParams[4];

                boolean handled;

                // Reaching stage 29 ends the run by switching to state 14 from inside this call.
                // This call then finishes with flag still false, so no wave is spawned, and
                // updateIndicators runs twice.
                if (29 <= stage) {
                    if (cellTime == 20) {
                        showEffect(-65, 48, 66, 3);
                    } else {
                        showEffect(160, 48, 0, 1);
                    }

                    changeState(14);

                    // Tutorial steps interrupt only early stages: up to stage 1 in mode 0 and up
                    // to stage 3 in other modes.
                    handled = true;
                } else if (brewModel.isStep(stage + 1)
                        && (GameData.mode == 0 && stage <= 1 || GameData.mode != 0 && stage <= 3)) {
                    GameBridge.query(16, 0, 0);

                    saveConfig();

                    changeState(5);

                    handled = true;
                } else {
                    handled = false;
                }

                if (!handled) {
                    stage++;

                    flag = true;
                }

                break;
            }

            case 12:
            case 14: {
                GameBridge.query(9, 0, 0);

                handlePhase();

                moveTimer = 1;

                cellDelay = clock;

                cellPhase = score2;

                score2 = cashValue;

                int i1;

                if (state == 12) {
                    i1 = (stage + 0) * defaultParams[0] + cellTime * defaultParams[1]
                            + cellDelay * defaultParams[2];

                    wrapMessage(MessageText.getMessage(46));
                } else {
                    int j1 = level2;
                    // Clear mark per level: 1 means cleared, 2 means cleared with cellTime still
                    // at 20. A 2 is never lowered back to 1.
                    if (flags2[j1 + 22] == 0) {
                        flags2[j1 + 22] = 1;
                        saveConfig();
                    }

                    if (cellTime == 20 && flags2[j1 + 22] != 2) {
                        flags2[j1 + 22] = 2;
                        saveConfig();
                    }

                    // A completed run (state 14) counts one stage more than a failed one (state
                    // 12). For example, at stage 4 it scores 5 stages, not 4.
                    i1 = (stage + 1) * defaultParams[0] + cellTime * defaultParams[1]
                            + cellDelay * defaultParams[2];
                }

                if (cellTime == 20) {
                    i1 += defaultParams[3];
                }

                // Both the stage score and the running total are clamped to 0..99999999, so the
                // sum cannot overflow an int.
                i1 = limit(i1, 0, 99999999);

                score2 = limit(i1 + score2, 0, 99999999);

                if (active) {
                    score2 = forcedScore;
                }

                int l = level2;

                int i2 = score2;

                // The score is a record if it beats either stored best. Each best is then raised
                // only if beaten, and the config is written only when one of them changed.
                pauseFlag = flags2[l + 28] < i2;

                pauseFlag = flags2[l + 18] < i2 ? true : pauseFlag;

                if (pauseFlag) {
                    int j2 = level2;

                    int l2 = score2;

                    boolean flag1 = flags2[j2 + 28] < l2;
                    if (flag1) {
                        flags2[j2 + 28] = l2;
                    }

                    if (flags2[j2 + 18] < l2) {
                        flags2[j2 + 18] = l2;

                        flag1 = true;
                    }

                    if (flag1) {
                        saveConfig();
                    }
                }

                animTimer = 0;

                break;
            }

            case 13: {
                GameBridge.query(9, 0, 0);

                clearStatus();

                cellCap = 0;

                awaitingChoice = false;

                flagA = false;

                flagD = false;

                cellDelay = clock;

                moveTimer = 1;

                // With cellTime 20 the rate is 10, so a clock of 40 adds 40*10/100 = 4.
                bonusRate = cellTime / 2;

                fadeTimer = elapsedTicks = animTimer2 = 0;

                addScore2(clock * bonusRate / 100);

                if (stage == 29) {
                    for (int k = 0; k < GameData.bossCount; k++) {
                        if (clearedStages[k] == 1) {
                            wrapMessage(MessageText.getMessageFor(40, new MonsterRef(k + 29)));
                        }
                    }

                    for (int i3 = 0; i3 < GameData.bossCount; i3++) {
                        if (clearedStages[i3] == 0) {
                            wrapMessage(MessageText.getMonsterCountMessage(new MonsterRef(i3 + 29),
                                    GameData.monsterTable[i3 + 29][7], 1));
                        }
                    }
                } else {
                    int k1 = 2;

                    if (GameData.mode == 2) {
                        k1 = 3;
                    }

                    // Wave rows hold one monster id every 2 entries, or every 3 in mode 2. An id
                    // of -1 is an empty slot and is skipped.
                    for (int l5 = 0; l5 < GameData.waveWidth / k1; l5++) {
                        int j6 = GameData.waveTable[stage][l5 * k1];
                        if (j6 != -1) {
                            MonsterRef slave_class2 = new MonsterRef(j6);

                            int k6 = cellHits[j6];

                            int i36 = slave_class2.monsterId;

                            wrapMessage(MessageText.getMessage(41).replace("[sgl_plr_mon]", TextTable.getTextVariant(i36, k6)).replace("[num]",
                                    new String("" + k6)));

                            if (cellMoves[j6] > 0) {
                                wrapMessage(MessageText.getMonsterCountMessage(new MonsterRef(j6), cellMoves[j6], 2));
                            }
                        }
                    }

                    for (int i4 = 0; i4 < 128; i4++) {
                        drawEnemyGauge(cellTable[i4]);
                    }
                }

                // Per-stage hit and move tallies are cleared only after they have been reported.
                fillArray(cellHits, 0, cellHits.length);

                fillArray(cellMoves, 0, cellMoves.length);

                animTimer = 0;

                break;
            }

            case 7:
                flag = true;

                break;

            case 8:
                if (pageIndex == 0) {
                    wrapMessage(MessageText.getMessage(37));
                }

                pageIndex = 1;

                cursorCol = idleTimer = 0;

                // State 8 only shows its message the first time (pageIndex 0) and then hands over
                // to state 9 at once.
                state = 9;

                break;

            case 20:
                bossMode = false;

                bossTimer = 5;

                brewView.reset();

                break;

            case 24:
                // State 24 is state 20 entered with bossMode on. Both restart the boss timer at 5.
                state = 20;

                bossMode = true;

                bossTimer = 5;

                brewView.reset();

                break;
        }

        if (flag) {
            spawnWave();

            startStage(-1, stage);

            // Stage 20 needs an extra phase update after its wave starts.
            if (stage == 20) {
                handlePhase();
            }
        }

        updateIndicators();
    }

    public final void moveCell() {
        int pi = cellTable[selectedIndex2][3];

        advanceCurrent();

        int ci = cellTable[selectedIndex2][2];

        int j = cellTable[selectedIndex2][3];

        boolean flag = GameData.cellParams[ci][j][7] == 0;

        // The second effect flag applies only to upgraded cells (type 8) outside mode 0.
        boolean flag1 = GameData.mode != 0 && cellTable[selectedIndex2][1] == 8;

        // The effect is sent only when the move actually changed the cell's field 3.
        if (j != pi) {
            sendBrewEffect(ci, j, flag, flag1);
        }
    }

    public final void setCoins(int coins) {
        // Coins are clamped to 0..99999 before the bridge is told.
        clock = limit(coins, 0, 99999);

        GameBridge.query(22, clock, 0);
    }

    public final void enableIdle() {
        blinkTimer = 0;

        drawReady = true;

        autoAim = true;

        dirty = true;
    }

    public final void requestRefresh() {
        autoAim = true;
    }

    public final void startBoss() {
        keyToBit(13);

        bossFlag = true;
    }

    public final void endBoss() {
        keyToBit(13);

        // Ending the boss prompt brings back the flags stashed by saveFlags.
        restoreFlags();

        locked5 = false;

        autoAim = false;

        dirty = false;
    }

    public final void suspend() {
        ended = true;
    }

    public final void unsuspend() {
        ended = false;

        brewModel.save();
    }

    public final void saveFlags() {
        // Only in state 13 with moveTimer 2 are awaitingChoice and flagD stashed and forced to
        // false and true.
        if (lastState2 == 13 && moveTimer == 2) {
            hitReady = awaitingChoice;

            hitPending = flagD;

            awaitingChoice = false;

            flagD = true;
        }
    }

    public final void restoreFlags() {
        // This restores only under the same condition as saveFlags. If the condition has changed
        // since, the forced values stay.
        if (lastState2 == 13 && moveTimer == 2) {
            awaitingChoice = hitReady;

            flagD = hitPending;
        }
    }
}
