package jp.brivibex.game.brew;

import android.graphics.Matrix;
import android.graphics.Paint;
import jp.brivibex.game.cd.brew.model.BrewMath;
import jp.brivibex.game.cd.brew.model.MsfFile;
import jp.brivibex.game.cd.text.DefaultText;
import jp.brivibex.game.cd.text.JobRef;
import jp.brivibex.game.cd.text.JobText;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.text.MonsterRef;
import jp.brivibex.game.cd.text.TextTable;
import jp.brivibex.game.cd.tutorial.land.LandTutorialData;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ImageSprite;
import jp.brivibex.game.cd.view.LoopSoundPlayer;
import jp.brivibex.game.cd.view.SoundPlayer;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;

public final class BrewScreen extends BrewStage {
    private static MonsterRef monsterInfo = null;
    private static JobRef cachedText = null;
    public int sceneId;
    public int nextSceneId;
    public int menuIndex;
    public int menuTop;
    public int cursorX;
    public int cursorY;
    public int worldIndex;
    public int areaNo;
    public int difficulty;
    public int speedLevel;
    public int stageNo;
    private boolean soundOn;
    public int scrollX;
    public int scrollY;
    private boolean mapLoaded;
    private int[] pathTiles;
    private int[] pathDirections;
    private int pathCount;
    private BrewPanel panel;
    private BrewMenu menu;
    private int gold;
    private int lives;
    private int maxLives;
    private int wave;
    private boolean hitFound;
    private int waveTimer;
    private int waveCount;
    private int frameCount;
    private boolean paused;
    private boolean gameOver;
    private int towerCount;
    private int selectedX;
    private int selectedY;
    private int placeX;
    private int placeY;
    private ImageSprite[] images;
    private int scoreTimer;
    private int mapHeight;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int dragX;
    private int dragY;
    private int touchX;
    private int touchY;
    private int[] towerLevels;
    private int[] cellHits;
    private int messageTimer;
    private int messageLine;
    private int buildCost;
    private int sellPrice;
    private int upgradeCost;
    private int rangeX;
    private int rangeY;
    private int enemiesLeft;
    private int bonusLevel;
    private int bossHp;
    private int bossMaxHp;
    private int highScore;
    private int score;
    private int bonusScore;
    private int timeBonus;
    private int totalKills;
    private boolean speedUp;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int blinkTimer;
    private boolean showRange;
    private int selectedSlot;
    private int towerSlotCount;
    private int[] towerCosts;
    private boolean placing;
    private int selectedTower;
    private int hoverX;
    private int hoverY;
    private int mapOffset;
    private int mapWidth;
    private boolean tutorialShown;
    private boolean clearShown;
    private int resultTimer;
    private int resultStep;
    private int rankValue;
    private int rankTimer;
    private boolean countingDown;
    private int killCount;
    private int unitSpawnTimer;
    private int frameTimer;
    private int[][] units;
    private int[][] particles;
    private boolean bossAppeared;
    private int bossTimer;
    private boolean warning;
    private int warningTimer;
    private boolean finished;
    private int finishTimer;
    private boolean needRedraw;
    private boolean touchDown;
    private boolean touchMoved;
    private boolean touchUp;
    private boolean longPress;
    private int pressTimer;
    private boolean dragging;
    private int shakeX;
    private int shakeY;
    private int shakeTimer;
    private int loopCount;
    private int itemCount;
    private int itemIndex;
    private int pathIndex;
    private boolean saveRequested;
    private String[] helpLines;
    private int helpPage;
    private int loadStep;
    private Timer timer = new Timer();
    private int[] counters2 = new int[25];
    private int[] rowCounts = new int[3];
    private long[][] frameData = new long[8][];
    private char[] glyphMap = new char[256];
    private char[] glyphMapAlt = new char[256];
    private int[] flags2 = new int[809];
    private int[] glyphOffsets = new int[809];
    private int[] counters = new int[6];
    private Sprite[][] animFrames = new Sprite[8][];
    private int[] flags = new int[8];
    private byte[] hitMarks = new byte[25];
    private int[] hitPoints = new int[25];
    private SoundPlayer[] effects = new SoundPlayer[17];
    private LoopSoundPlayer[] bgmTracks = new LoopSoundPlayer[8];
    private char[] cursorPos = new char[4];
    private char[] textBufA = new char[128];
    private char[] textBufB = new char[128];
    private int[] comboCounts = new int[15];
    private boolean[] flagTable = new boolean[14];
    private int[][] itemGrid = new int[14][3];
    private int[][] stageGrid = new int[16][2];
    private int[][] pieceCells = new int[321][18];
    private int[] enemyCounts = new int[6];
    private int[] enemyLevels = new int[6];
    private int[] clearedStages = new int[4];
    private int[] registeredIds = new int[256];
    private int[] defeatedFlags = new int[256];
    private String[] labelTexts = new String[16];
    private int[] labelValues = new int[16];
    public boolean hasSave = false;
    /**
     * Rows 0..127 hold placed towers (drawToggle) and rows 193..320 hold shots
     * (drawBorderedSprite). Targets at 128 and above are treated as path walkers when aiming.
     */
    private int[][] cellTable = new int[321][36];
    private int[][] drawOrder = new int[321][3];
    private int[][] effectTable = new int[18][6];
    private int[] bonusAnim = new int[8];
    private int[][] pathPoints = new int[256][];
    private int[] pathLengths2 = new int[256];
    private int[] pathSteps = new int[256];
    private int[][] pathLengths = new int[256][3];
    private int[][] cellGrid = new int[40][40];
    private int[][] cellOwners = new int[40][40];
    private int[] labelWidths = new int[2];
    private int[] bonusRates = new int[8];
    private int[] candidateBuffer = new int[256];
    private int[][] edges = new int[200][3];
    private int[][] aimRing = new int[129][32];
    private int[] attackTable = new int[32];
    private int[][] clouds = new int[3][3];
    private int[] rewardCounts = new int[2];
    private boolean initialized = true;
    private OffscreenLayer imageRef = null;
    private int[] panelOffsets = null;
    private Matrix matrix = null;
    private Paint paint = null;
    private JobText cameraInfo = new JobText();
    private DefaultText scoreState = new DefaultText();
    private TextTable rankState = new TextTable();
    private int defaultStage = 0;
    private int forcedScore = 0;
    public boolean active = false;
    private int clock = 40;
    private int moveTimer = 0;
    private boolean pauseFlag = false;
    private int bonusPhase = 0;
    private int bonusTimer = 0;
    private int activePanel = 0;
    private boolean dirty2 = false;
    private boolean autoAim = false;
    private boolean locked5 = false;
    private boolean drawReady = true;
    private boolean bossFlag = false;
    public boolean inMenu = false;
    private boolean paused2 = true;
    public boolean pendingEnd = false;
    private boolean dirty = false;
    public boolean ended = false;
    public boolean frozen = false;
    public LandTutorialData tutorial = new LandTutorialData();
    private int pendingAction = 0;
    private boolean actionActive = false;
    private int lastHit = -1;

    public BrewScreen() {
        tutorial.load();
        // frozen starts true only when tutorial step 0 is already finished.
        if (tutorial.isFinished(0)) {
            frozen = true;
        }
    }

    private static String formatValue(int value) {
        // Value is in hundredths. 1234 gives 12 and 3, so the hundredths digit is dropped.
        // Negative values truncate toward zero, so -150 gives -1 and -5.
        int whole = value / 100;

        int tenths = (value - whole * 100) / 10;

        String text = MessageText.getMessage(55).replace("[1]", "" + whole + Localizer.padSpaces(1)).replace("[2]", "" + tenths);

        return text;
    }

    private static String formatBonus(int bonus) {
        return "(+" + bonus + ")";
    }

    private static int clampTo230(int value) {
        return value <= 230 ? value : 230;
    }

    /**
     * Places a new unit in the first free slot, on the circle of radius 160
     * around (160, 146) at the given angle.
     */
    private void spawnUnit(int angle) {
        int slot = 0;

        int slotCount;
        for (slotCount = GameData.unitCount; slot < slotCount; ++slot) {
            if (units[slot][0] != 0) {
                continue;
            }

            // Clears the reused slot so fields left from an earlier unit do not carry over.
            fillArray(units[slot], 0, units[slot].length);

            units[slot][0] = 1;
            units[slot][7] = angle;
            units[slot][8] = 160;
            units[slot][GameData.unitProgress] = 100;
            // Offset = 160 * cos / 4096. A cos result of 4096 puts the unit at x 320; if every
            // slot is taken, nothing is spawned.
            units[slot][1] = cos(angle) * 160 / 4096 + 160;
            units[slot][2] = sin(angle) * 160 / 4096 + 146;

            return;
        }
    }

    /**
     * Applies one step of the given phase to every active unit; units that
     * finish the phase add to the kill count.
     */
    private void updateUnits(int phase) {
        int slot;

        for (slot = 0; slot < GameData.unitCount; ++slot) {
            if (units[slot][0] == 1) {
                switch (phase) {
                    case 2:
                        units[slot][GameData.unitProgress] += 20;

                        // A kill is counted only when progress lands exactly on 100, so stepping
                        // past it by 20 is not counted.
                        if (units[slot][GameData.unitProgress] == 100) {
                            ++killCount;
                        }
                    // Case 2 falls through to this break.
                    case 3:
                    default:
                        break;
                    case 4:
                        // Each unit emits two particles with random positions around it. The first
                        // drifts right by 1..9, the second left by 1..8. Both rise by 3..18, with
                        // size 1..3 and life 15.
                        addEffect(1, units[slot][1] + (int) (Math.random() * 12.0D) - 13, units[slot][2] + (int) (Math.random() * 40.0D) - 20, (int) (Math.random() * 9.0D) + 1, ((int) (Math.random() * 16.0D) + 3) * -1, (int) (Math.random() * 3.0D) + 1, 15);

                        addEffect(1, units[slot][1] + (int) (Math.random() * 12.0D) - 13, units[slot][2] + (int) (Math.random() * 40.0D) - 20, ((int) (Math.random() * 8.0D) + 1) * -1, ((int) (Math.random() * 16.0D) + 3) * -1, (int) (Math.random() * 3.0D) + 1, 15);

                        break;
                    case 5:
                        // A unit is freed and counted once it has moved up to y -100 or above.
                        if (units[slot][2] <= -100) {
                            units[slot][0] = 0;
                            ++killCount;
                        }
                }
            }
        }
    }

    private boolean advanceTimer(int period) {
        ++frameTimer;
        // Returns true once every period calls. It shares frameTimer with advanceCounter, so
        // calling both in the same frames changes each other's count. Because the check is an
        // equality, a period at or below the current count is not reached again.
        if (frameTimer == period) {
            frameTimer = 0;
            return true;
        }

        return false;
    }

    private boolean isItemActive(int slot) {
        return units[slot][0] == 1;
    }

    private boolean advanceCounter(int period) {
        boolean elapsed = false;
        ++frameTimer;

        // Same counting as advanceTimer on the same frameTimer.
        if (frameTimer == period) {
            frameTimer = 0;
            elapsed = true;
        }

        return elapsed;
    }

    private int drawCell(int x, int y, int range, int target) {
        if (cellTable[target][1] == 1) {
            int targetX = cellTable[target][18];
            int targetY = cellTable[target][19];

            if (targetX >= 0 && targetY >= 0 && targetX < mapWidth && targetY < mapHeight) {
                // The range is scaled by 2432/4096 plus a margin of 8. For range 56: 64 * 2432 /
                // 4096 = 38.
                int radius = (range + 8) * 2432 / 4096;

                int deltaX = targetX - x;
                int deltaY = targetY - y;

                // Squared distances are compared, so no square root is needed. hitFound is only
                // ever set here, never cleared, so the caller has to reset it.
                if (deltaY * deltaY + deltaX * deltaX <= radius * radius) {
                    hitFound = true;

                    return target;
                }
            }
        }

        target = -1;

        return target;
    }

    private int drawBorderedSprite(int x, int y, int target, int type, int level, int owner) {
        // Returns -1 when all shot slots are taken.
        int slot = findFreeSlot(193, 321);

        if (slot >= 0) {
            // Bit 0 of the tower's stat 5 chooses sprite kind 5 over kind 4.
            if ((GameData.towerStats[type][level][5] & 1) == 0) {
                initSprite(slot, 4, x, y);

                cellTable[slot][25] = owner;

                if (GameData.gameMode != 0) {
                    cellTable[slot][29] = cellTable[owner][29];
                }
            } else {
                initSprite(slot, 5, x, y);

                cellTable[slot][25] = owner;

                if (GameData.gameMode != 0) {
                    cellTable[slot][29] = cellTable[owner][29];
                }
            }

            int targetX = cellTable[target][18];

            int targetY = cellTable[target][19];

            // For targets below 128 whose type has bit 0 set, aiming uses fields 13 and 14 instead
            // of 18 and 19.
            if (target < 128) {
                int targetType = cellTable[target][2];

                if ((GameData.towerStats[targetType][0][5] & 1) != 0) {
                    targetX = cellTable[target][13];
                    targetY = cellTable[target][14];
                }
            }

            int deltaX = targetX - x;
            int deltaY = targetY - y;

            int[] targetData = cellTable[target];

            int distance = BrewMath.absolute(deltaX) + BrewMath.absolute(deltaY);

            int speed = GameData.towerStats[type][level][9];

            // Flight time uses the Manhattan distance, so it overestimates on diagonals. For
            // distance 100 and speed 2: 100 * 2432 / 8192 = 29. A speed of 0 throws
            // ArithmeticException here, since only the frame count below guards against it.
            int flightTime = distance * 2432 / (speed * 4096);

            int pathNo = targetData[6];

            // Aim at the point of the path the target reaches when the shot arrives.
            if (target >= 128) {
                // The target's progress plus its speed times the flight time gives where it will
                // be on arrival, rescaled by 256/6144; the cap keeps the aim point at or before
                // the path's end point.
                int progress = (targetData[7] + targetData[10] * flightTime) * 256 / 6144;

                if (pathLengths[pathNo][0] <= progress) {
                    progress = pathLengths[pathNo][0];
                }

                // Linear interpolation from the path start (points 0, 1) to its end (points 2, 3);
                // pathLengths[pathNo][0] must be nonzero or this divides by zero.
                targetX = (pathPoints[pathNo][2] - pathPoints[pathNo][0]) * progress / pathLengths[pathNo][0] + pathPoints[pathNo][0];
                targetY = progress * (pathPoints[pathNo][3] - pathPoints[pathNo][1]) / pathLengths[pathNo][0] + pathPoints[pathNo][1];

                deltaX = targetX - x;
                deltaY = targetY - y;
            }

            cellTable[slot][2] = type;
            cellTable[slot][3] = level;
            // Frame count uses the straight-line distance and the inverse scale. For distance 38
            // and speed 2: 38 * 4096 / 2432 = 64, then 64 / 2 = 32 frames. A speed of 0 or less is
            // treated as 1, and the result is at least 1.
            int frames = sqrt(deltaY * deltaY + deltaX * deltaX) * 4096 / 2432 / (speed <= 0 ? 1 : speed);
            int duration = frames <= 0 ? 1 : frames;

            // Fields 6 and 7 hold the start, 8 and 9 the aim point, and 11 the duration. Fields 12
            // and 13 hold the current position, which starts at the origin.
            cellTable[slot][6] = x;
            cellTable[slot][7] = y;
            cellTable[slot][8] = targetX;
            cellTable[slot][9] = targetY;
            cellTable[slot][10] = target;
            cellTable[slot][11] = duration;
            cellTable[slot][12] = x;
            cellTable[slot][13] = y;
        } else {
            slot = -1;
        }

        return slot;
    }

    private int drawToggle(int cellX, int cellY, boolean place) {
        int result = -1;

        if (cellX >= 0 && cellY >= 0 && cellX < 40 && cellY < 40) {
            int slot = findFreeSlot(0, 128);

            if (place && slot >= 0) {
                // Grid cells are 6 pixels, so cell 39 starts at pixel 234.
                int posX = cellX * 6;
                int posY = cellY * 6;

                int kind;

                if (GameData.gameMode != 0) {
                    if (selectedTower >= GameData.specialTowerStart) {
                        kind = 8;
                    } else {
                        kind = 1;
                    }

                    initSprite(slot, kind, posX, posY);
                } else {
                    initSprite(slot, 1, posX, posY);
                    kind = 0;
                }

                cellTable[slot][2] = selectedTower;

                cellTable[slot][20] = posY;
                cellTable[slot][13] = posX;
                cellTable[slot][14] = posY;

                // Links the grid cell to its tower slot.
                cellGrid[cellY][cellX] = slot;

                Vec3 position = new Vec3();
                position.x = posX;
                position.y = posY;
                position.z = selectedTower;

                if (GameData.gameMode != 0) {
                    applyCrystalBonus(kind == 8 && selectedTower == GameData.crystalTower);
                }

                drawEnemyGauge(cellTable[slot]);
            }

            // With place false this only reports the first free tower slot, which may be -1.
            // Off-grid cells always give -1.
            result = slot;
        }

        return result;
    }

    private int loadPageData(int mode, String fileName, byte[] data) {
        int result = 0;

        if (mode == 0) {
            result = MsfFile.writeFile(fileName, data);
        } else {
            result = MsfFile.readFile(fileName, data);
        }

        if (result != 0) {
            // fileWritten is set only by a successful write, never by a read.
            if (mode == 0) {
                fileWritten = true;
            }
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Walks the text line by line, breaking at markers or where a line would be
     * wider than 220; always returns 0.
     */
    private static int indexOfName(String text) {
        String line = new String();

        int remaining = text.length();

        String rest = text;

        while (remaining > 0) {
            int markerIndex = rest.indexOf("/n");

            int nulFrom13 = rest.indexOf(0, 13);

            int nulFrom10 = rest.indexOf(0, 10);

            int breakIndex;

            if (markerIndex != -1) {
                line = rest.substring(0, markerIndex);

                breakIndex = markerIndex;
            } else if (nulFrom13 != -1) {
                line = rest.substring(0, nulFrom13);

                breakIndex = nulFrom13;
            } else if (nulFrom10 != -1) {
                line = rest.substring(0, nulFrom10);

                breakIndex = nulFrom10;
            } else {
                breakIndex = -1;
            }

            if (breakIndex != -1 && getStringWidth(line) < 220) {
                if (markerIndex != -1) {
                    rest.substring(0, markerIndex);

                    remaining -= markerIndex + 1;

                    rest = rest.substring(markerIndex + 2);

                    continue;
                }

                if (nulFrom10 != -1 && nulFrom13 != -1) {
                    rest.substring(0, nulFrom13);

                    remaining -= nulFrom10 + 1;

                    rest = rest.substring(nulFrom10 + 1);

                    continue;
                }

                rest.substring(0, breakIndex);

                remaining -= breakIndex + 1;

                breakIndex++;

                rest = rest.substring(breakIndex);

                continue;
            }

            int charCount = 0;

            int width = 0;

            int position = 0;

            while (remaining > 0 && width < 220) {
                int charWidth = getStringWidth(rest.substring(position, position + 1));

                if (charWidth + width > 220) {
                    break;
                }

                width += charWidth;

                --remaining;

                ++charCount;

                ++position;
            }

            if (remaining > 0) {
                rest.substring(0, charCount);

                rest = rest.substring(charCount);
            }
        }

        return 0;
    }

    private static int drawText(DrawCanvas canvas, String text, int x, int y) {
        return drawTextRaw(canvas, text, x, y, 17, canvas.getFontSize());
    }

    private static int drawTextAt(DrawCanvas canvas, String text, int x, int y, int anchor) {
        return drawTextBox(canvas, text, x, y, anchor, 16777215);
    }

    private static int drawTextBox(DrawCanvas canvas, String text, int x, int y, int anchor, int color) {
        // The black copy is drawn 1 pixel right first so the colored text lands on top. The canvas
        // color is left at the given color afterwards.
        canvas.setColorRgb(0, 0, 0);
        int width = drawTextRaw(canvas, text, x + 1, y, anchor, canvas.getFontSize());
        canvas.setColor(color);
        width = drawTextRaw(canvas, text, x, y, anchor, canvas.getFontSize());
        return width;
    }

    private void addEffect(int kind, int x, int y, int velocityX, int velocityY, int size, int life) {
        int slot = 0;

        for (int slotCount = GameData.effectCount; slot < slotCount; ++slot) {
            if (particles[slot][0] != 0) {
                continue;
            }

            if (kind == 2 && slot % 2 == 0) {
                keyToBit(8);
            }

            // If no particle slot is free, the effect is dropped.
            particles[slot][0] = kind;

            particles[slot][1] = x;

            particles[slot][2] = y;

            particles[slot][3] = velocityX;

            particles[slot][4] = velocityY;

            particles[slot][5] = 0;

            particles[slot][6] = size;

            particles[slot][7] = life;

            particles[slot][8] = 0;

            return;
        }
    }

    private void applyDamage(int target, int x, int y, int physicalDamage, int magicDamage, int slowAmount, int fixedDamage, int attacker) {
        if (cellTable[target][1] == 2) {
            int monsterType = cellTable[target][2];

            int[] stats = GameData.monsterStats[monsterType];

            int resistDown = bonusRates[7];

            int physical = 0;

            if (resistDown != 0) {
                int resist = stats[4] - resistDown;

                // A resistance cut (bonusRates[7]) lowers the stored resistance and floors it at
                // 0. For resistance 30, damage 50 and a cut of 0: 70 * 50 / 100 = 35. While a cut
                // is active, the immunity message is never shown.
                physical = (100 - (resist < 0 ? 0 : resist)) * physicalDamage / 100;
            } else if (physicalDamage > 0) {
                physical = (100 - stats[4]) * physicalDamage / 100;

                // Bit 4 (physical) and bit 2 (magic) of defeatedFlags make each immunity message
                // appear once per monster type. Stage 29 uses a different message pair.
                if (100 <= stats[4] && (defeatedFlags[monsterType] & 4) == 0) {
                    defeatedFlags[monsterType] |= 4;

                    if (stageNo == 29) {
                        wrapMessage(MessageText.getMonstersMessage(15, new MonsterRef(monsterType), 1));
                    } else {
                        wrapMessage(MessageText.getMonstersMessage(13, new MonsterRef(monsterType), 2));
                    }
                }
            }

            int magic;

            if (resistDown != 0) {
                int resist = stats[5] - resistDown;

                magic = (100 - (resist < 0 ? 0 : resist)) * magicDamage / 100;
            } else if (magicDamage > 0) {
                magic = (100 - stats[5]) * magicDamage / 100;

                if (100 <= stats[5] && (defeatedFlags[monsterType] & 2) == 0) {
                    defeatedFlags[monsterType] |= 2;

                    if (stageNo == 29) {
                        wrapMessage(MessageText.getMonstersMessage(16, new MonsterRef(monsterType), 1));
                    } else {
                        wrapMessage(MessageText.getMonstersMessage(14, new MonsterRef(monsterType), 2));
                    }
                }
            } else {
                magic = 0;
            }

            cellTable[target][9] -= physical + magic + fixedDamage;

            // Field 26 is set only when the total damage is positive.
            if (magic + physical + fixedDamage > 0) {
                cellTable[target][26] = 2;
            }

            // The slow is reduced by the monster's slow resistance, clamped to 0..100. For
            // resistance 50 and a slow of 20, the speed drops by 10, never below 12.
            int slow = (100 - limit(stats[3] - bonusRates[7], 0, 100)) * slowAmount / 100;

            if (slow > 0) {
                cellTable[target][10] -= slow;

                if (cellTable[target][10] <= 12) {
                    cellTable[target][10] = 12;
                }
            }

            if (cellTable[target][9] <= 0) {
                if (stageNo == 29) {
                    // Stage 29 records defeats by type, so its monster types must be 29 to 32 to
                    // fit clearedStages.
                    clearedStages[cellTable[target][2] - 29] = 1;
                } else {
                    cellHits[monsterType]++;
                }

                int rewardRate = 100;

                // Only monsters with a positive reward look for a type 5 tower nearby.
                if (stats[6] * 100 > 0) {
                    boolean found = false;

                    // Look for a type 5 tower within distance 32 of the defeated monster.
                    for (int slot = 0; slot < 128; slot++) {
                        if (cellTable[slot][1] != 1 || cellTable[slot][2] != 5) {
                            continue;
                        }

                        int distX = cellTable[slot][13] - x;

                        int distY = cellTable[slot][14] - y;

                        int distSquared = distX * distX + distY * distY;

                        // The negative check catches a squared distance that overflowed int. 1024
                        // is 32 squared, and only the first matching tower counts.
                        if (distSquared < 0 || distSquared >= 1024) {
                            continue;
                        }

                        cellTable[slot][21] = 2;

                        computeOffset(x - 4, y - 16, 5, slot);

                        bonusLevel = cellTable[slot][3];

                        found = true;

                        break;
                    }

                    if (found) {
                        // bonusLevel only carries the matched tower's level out of the loop and is
                        // reset right after use.
                        rewardRate = GameData.coinBonus[bonusLevel];

                        bonusLevel = 0;

                        computeOffset(x - 10, y - 16, 3, attacker);

                        computeOffset(x, y - 16, 3, attacker);

                        computeOffset(x + 10, y - 16, 3, attacker);

                        keyToBit(22);
                    } else {
                        computeOffset(x, y - 16, 3, attacker);
                    }
                }

                int reward = stats[6] * rewardRate / 100;

                // Adds the reward rounded half up. For a base of 15 at rate 150: 2250 / 100 = 22,
                // and the remainder 50 * 2 / 100 adds 1, giving 23.
                addScore2(rewardRate * stats[6] % 100 * 2 / 100 + reward);

                // A non-negative stats[9] turns the monster into that type with full hit points
                // instead of removing it. enemiesLeft is not lowered in that case.
                if (stats[9] >= 0) {
                    cellTable[target][11] = 16;
                    cellTable[target][1] = 3;
                    cellTable[target][9] = GameData.monsterStats[stats[9]][1];
                } else {
                    // enemiesLeft is lowered before checkGameOver so the check sees this defeat.
                    enemiesLeft--;
                    checkGameOver();
                    clearChannel(target);
                    cellTable[target][1] = 0;
                }
            }
        }
    }

    private void drawSpriteAt(int group, int index, int x, int y, int srcX, int srcY, int width, int height, int anchor, DrawCanvas canvas) {
        drawImage(canvas, getSprite(group, index), x, y, srcX, srcY, width, height, anchor);
    }

    private void drawSprite(int group, int index, int x, int y, int anchor, DrawCanvas canvas) {
        drawImage(canvas, getSprite(group, index), x, y, anchor);
    }
}
