package jp.brivibex.game.brew;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.TextTable;
import jp.brivibex.game.cd.tutorial.land.LandTutorialData;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ImageSprite;
import jp.brivibex.game.cd.view.LoopSoundPlayer;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.misc.AppResources;

public final class BrewScreen extends BrewStage {

    public int pageX;
    public int cursorX;
    public int level2;
    public int stage;
    private ImageSprite[] sprites;
    private int hitCount;
    private int cellBonus;
    private int cellTime;
    private int cellGroup;
    private int cellRemain;
    private int cellBeta;
    private int cellCap;
    private int cellCount;
    private int cellLimit;
    private boolean cleared;
    private int idleTimer;
    private int messageCount;
    private int hiScore;
    private int lastTime;
    private String[] helpTexts;
    private int[] rowCounts = new int[3];
    private int[] flags2 = new int[809];
    private Sprite[][] animFrames = new Sprite[8][];
    private LoopSoundPlayer[] animators = new LoopSoundPlayer[8];
    private int[][] pieceCells;
    private int[] enemyCounts;
    private int[][] cellTable;
    private int[][] pathPoints;
    private int[] pathLengths2;
    private int[] labelWidths;
    private int[] bonusRates;
    private TextTable rankState;
    private int clock;
    private boolean paused2;
    private boolean dirty;
    public LandTutorialData brewModel;
    private int lastHit;

    // Places the slot at a random point inside the given screen quadrant.
    private void placeInQuadrant(int index, int quadrant) {
        switch (quadrant) {
            case 0:
                // x falls in 0..145 for the left quadrants and 146..291 for the right ones. y
                // falls in 0..119 for the top quadrants and 103..222 for the bottom ones, so the
                // two rows overlap in 103..119. Any other quadrant value places nothing.
                placeAt(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D));
                break;
            case 1:
                placeAt(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D));
                break;
            case 2:
                placeAt(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D) + 103);
                break;
            case 3:
                placeAt(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D) + 103);
                break;
        }
    }

    // Adds an effect at a random point inside the given screen quadrant.
    private void scatterInQuadrant(int index, int quadrant) {
        switch (quadrant) {
            case 0:
                addEffect(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D));
                break;
            case 1:
                addEffect(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D));
                break;
            case 2:
                addEffect(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D) + 103);
                break;
            case 3:
                addEffect(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D) + 103);
                break;
        }
    }

    // getSprite
    private Sprite getSprite(int pageId, int resourceId) {
        // Any failure, including a bad index, is printed and rethrown unchecked. Page 6 reads from
        // sprites, and other pages hand out the stored shared sprite.
        try {
            switch (pageId) {
                case 6:
                    return this.sprites[resourceId];
                case 7:
                    // Page 7 hands out a fresh sprite built from the stored one's image.
                    return new Sprite(Localizer.getImageId(this.animFrames[pageId][resourceId].imageId));
            }
            return this.animFrames[pageId][resourceId];
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void clearEffects(int type) {
        // Only type 0 stops anything, and it requires all eight players to be non-null.
        if (type == 0) {
            for (int i = 0; i < this.animators.length; i++) {
                this.animators[i].stop();
            }
        }
    }

    private void restart(int difficulty) {
        // The phase is reset before loading, and the frame is updated only after the load.
        restartPhase();
        load(difficulty);
        updateFrame();
    }

    private void clearChannel(int channel) {
        fillArray(this.pieceCells[channel], 0, this.pieceCells[channel].length);
    }

    private void initMenu(int difficulty) {
        this.cellLimit = 2;
        this.cellCount = 1;
        this.cellCap = 2;
        changeState(difficulty);
    }

    // Steps the cursor over six entries, skipping those marked 1.
    private void moveCursor2(int direction) {
        do {
            // Adding 6 before the modulo keeps the index in 0..5 when direction is -1, so from 0
            // it wraps to 5. If all six entries are 1 the loop never ends.
            this.cellCount = ((this.cellCount + 6) + direction) % 6;
        } while (this.enemyCounts[this.cellCount] == 1);
    }

    private boolean handleInput(int dir) {
        // Either of these buttons ends input handling before any menu choice is read.
        if (isButtonDown(2097152) || isButtonDown(32768)) {
            return true;
        }
        if (isButtonDown(1048576)) {
            if (this.cellCount == 0) {
                clearPending();
                keyToBit(13);
                if (dir == 0) {
                    // 再挑戦
                    GameBridge.query(41, 0, 0);
                    restart(this.level2);
                } else if (dir == 3) {
                    // Option 0 with direction 3 only acts once cellTime exceeds the group's
                    // threshold. Otherwise nothing happens and false is returned.
                    if (this.cellTime > GameData.thresholds[this.cellGroup][1]) {
                        this.cleared = true;
                        this.bonusRates[0] = 1;
                        GameBridge.query(38, 0, 0);
                        return true;
                    }
                } else if (dir == 1) {
                    GameBridge.query(41, 0, 0);
                    changeState(20);
                } else if (dir == 4) {
                    GameBridge.query(41, 0, 0);
                    changeState(20);
                } else if (dir == 2) {
                    GameBridge.query(41, 0, 0);
                    changeState(24);
                }
            } else if (this.cellCount == 1) {
                if (dir == 0) {
                    keyToBit(13);
                    return true;
                } else if (dir == 3) {
                    keyToBit(13);
                    restoreFlags();
                    return true;
                } else if (dir == 1) {
                    keyToBit(13);
                    return true;
                } else if (dir == 4) {
                    keyToBit(13);
                    return true;
                } else if (dir == 2) {
                    keyToBit(13);
                    return true;
                }
            }
            return false;
        }
        if (isButtonDown(65536)) {
            keyToBit(16);
            // cellLimit is added before subtracting 1 so the modulo never goes negative. With the
            // cellLimit of 2 set in initMenu, both buttons toggle between 0 and 1. A cellLimit of
            // 0 would throw.
            this.cellCount = (((this.cellLimit + this.cellCount) - 1) % this.cellLimit);
        } else if (isButtonDown(131072)) {
            keyToBit(16);
            this.cellCount = ((this.cellLimit + this.cellCount + 1) % this.cellLimit);
        }
        return false;
    }

    private void reportStatus(int chackId) {
        // In mode 2, id 4 becomes 5 and id 3 is shifted by cellGroup, so with group 2 it becomes
        // 5.
        if (GameData.mode == 2) {
            if (chackId == 4)
                chackId++;
            else if (chackId == 3) {
                chackId += this.cellGroup;
            }
        }
        GameBridge.query(19, getChackMenuIds()[chackId], getHelpMenuIds()[chackId]);
    }

    private void loadHelpText(int resId) {
        String text = new String(this.helpTexts[F_SYOKAN_HELP01() + resId]);

        getStringHeight(text);
        // The width is stored per resId, and cellGroup is set before the state change to 17.
        this.labelWidths[resId] = indexOfName(text);
        this.cellGroup = resId;
        changeState(17);
        resetSlots();
    }

    private void addScore2(int delta) {
        // The delta is clamped to ±99999 before adding, and the sum is then clamped to 0..99999.
        // So 99990 + 50 gives 99999, and 10 - 500 gives 0. The sum stays within int range.
        this.clock = limit(this.clock + limit(delta, -99999, 99999), 0, 99999);
        GameBridge.query(22, this.clock, 0);
    }

    private boolean loadResource(int resourceId) {
        boolean success;

        final InputStream in = AppResources.getResources().openRawResource(getGzipValue(12 + resourceId, 0));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[512];

        try {
            int len;
            // Reads the whole resource in 512-byte chunks before parsing. Any exception makes the
            // result false, and errors while closing are ignored.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            final byte[] readBytes = out.toByteArray();
            success = parseLevelData(readBytes, readBytes.length);

            try {
                out.close();
                in.close();
            } catch (final Exception e) {
            }
        } catch (final Exception e) {
            success = false;
        }

        return success;
    }

    public final void clearTables() {
        this.flags2[2] = 0;
        this.flags2[7] = 0;
        this.flags2[8] = 0;
        this.flags2[9] = 0;
        this.flags2[10] = 0;
        this.flags2[11] = 0;
        // Six 128-wide blocks starting at 40 cover indices 40..807, which fits the 809-entry
        // array.
        for (int i = 0; i < 128; i++) {
            this.flags2[i + 40] = 0;
            this.flags2[i + 168] = 0;
            this.flags2[i + 296] = 0;
            this.flags2[i + 424] = 0;
            this.flags2[i + 552] = 0;
            this.flags2[i + 680] = 0;
        }
        // The reset values are saved immediately.
        saveConfig();
    }

    public final void setReady() {
        this.paused2 = true;
    }

    public final void spawnWave() {
        this.cellBeta = 0;
        this.hitCount = 0;
        this.messageCount = 0;
        this.idleTimer = 0;
        this.wasPressed = false;

        // クリア
        for (int i = 128; i < 192; i++)
            fillArray(this.cellTable[i], 0, this.cellTable[i].length);
        for (int i = 193; i < 321; i++)
            fillArray(this.cellTable[i], 0, this.cellTable[i].length);
        for (int i = 193; i < 321; i++)
            fillArray(this.cellTable[i], 0, this.cellTable[i].length);
        if (this.animFrames[1] != null)
            for (int i = 0; i < this.animFrames[1].length; i++) {
                this.animFrames[1][i].releaseImage();
            }
        this.cellRemain = 0;
        fillArray(this.pathLengths2, 0, this.pathLengths2.length);
        // Each wave entry is kind and count, plus a path group when the mode is 2.
        int offset = 0;
        // Entries are read in strides of 3 in mode 2 and 2 otherwise. A kind of -1 or reaching
        // waveDataLength ends the wave.
        for (int i = 0; ; i++) {
            int count;
            int kind;
            int group;
            if (GameData.mode == 2) {
                if (GameData.waveDataLength <= i * 3 || GameData.waveData[this.stage][i * 3] == -1)
                    break;
                kind = GameData.waveData[this.stage][i * 3 + 0];
                count = GameData.waveData[this.stage][i * 3 + 1];
                group = GameData.waveData[this.stage][i * 3 + 2];
            } else {
                if (GameData.waveDataLength <= i * 2 || GameData.waveData[this.stage][i * 2] == -1)
                    break;
                kind = GameData.waveData[this.stage][i * 2 + 0];
                count = GameData.waveData[this.stage][i * 2 + 1];
                group = -1;
            }

            for (int k = 0; k < count; k++) {

                int slot;
                // Enemies occupy slots 128..191. When none is free the enemy is dropped and the
                // loop keeps going.
                if ((slot = findFreeSlot(128, 192)) >= 0) {
                    int path = pickPathIndex(-1, group);
                    int x = this.pathPoints[path][0];
                    int y = this.pathPoints[path][1];
                    if (y > 240)
                        y = 300;

                    setCellState(slot, 2, x, y);
                    this.cellTable[slot][2] = kind;
                    this.cellTable[slot][6] = path;
                    // Spreads start phases over five values, so k = 0..4 gives 0, 3, 1, 4, 2.
                    this.cellTable[slot][8] = k * 3 % 5;
                    // Scales the base value by a percentage, multiplying first to keep precision.
                    // A base of 40 at a rate of 150 gives 60.
                    this.cellTable[slot][9] = GameData.enemyParams[kind][1] * GameData.levelRates[this.level2] / 100;
                    this.cellTable[slot][10] = GameData.enemyParams[kind][2];

                    // Kinds 29 and above seed all six coordinate pairs at the spawn point. Other
                    // kinds have their slot zeroed.
                    if (kind >= 29) {
                        for (int c = 0; c < 6; c++) {
                            this.pieceCells[slot][c * 2 + 0] = x;
                            this.pieceCells[slot][c * 2 + 1] = y;
                        }
                    } else
                        clearChannel(slot);

                    // Only the first enemy spawned in the whole wave gets offset 0. Each later one
                    // adds its kind's parameter 8 to a running total that carries across entries.
                    if (this.cellRemain > 0)
                        offset += GameData.enemyParams[kind][8];
                    this.cellTable[slot][11] = offset;
                    int direction = directionTo(this.pathPoints[path][0], this.pathPoints[path][1], this.pathPoints[path][2], this.pathPoints[path][3]);
                    // A negative direction leaves the cleared value of 0 in place.
                    if (direction >= 0)
                        this.cellTable[slot][12] = direction;

                    this.cellTable[slot][13] = pickPathIndex(path, -1);

                    this.cellRemain++;
                }
            }
        }
        resetSlots();

        GameBridge.query(8, this.stage, 0);
    }

    public final void startStage(int stageNumber, int blocks) {
        GameBridge.query(11, 0, 0);
        this.wasPressed = false;
        clearPending();
        this.hiScore = blocks;
        this.lastTime = 0;
        setRange(GameData.rangeX, 160, 0, GameData.rangeHeight);
        changeState(3);
        // Passing -1 keeps the current cellBonus.
        if (stageNumber != -1) {
            this.cellBonus = stageNumber;
        }

        updateIndicators();
    }
}
