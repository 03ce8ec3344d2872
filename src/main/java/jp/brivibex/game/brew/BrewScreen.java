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
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.status.view.StatPair;
import jp.brivibex.game.cd.status.view.StatValue;
import jp.brivibex.game.cd.status.view.StatusData;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.Params;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import jp.brivibex.game.lib.input.Vibration;
import jp.brivibex.game.cd.tutorial.land.LandTutorialText;
import android.graphics.Point;
import java.util.Collections;
import jp.brivibex.game.cd.brew.game.k2.VectorLess;
import jp.brivibex.game.cd.view.ObjectList;
import android.graphics.Color;
import android.graphics.Rect;
import jp.brivibex.game.GameHelper;
import java.io.InputStream;
import jp.brivibex.game.lib.misc.AppResources;
import jp.brivibex.game.GameScene;
import jp.brivibex.game.cd.b.screen.BattleView;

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
    private int gil = 40;
    private int crystalsLeft;
    private int maxLives;
    private int wave;
    private boolean hitFound;
    private int waveTimer;
    private int waveCount;
    private boolean gameOver;
    private int towerCount;
    private int selectedX;
    private int selectedY;
    private int placeX;
    private int placeY;
    private ImageSprite[] sprites;
    private int scoreTimer;
    private int mapHeight;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    public int dragX;
    public int dragY;
    private int touchX;
    private int touchY;
    private int[] towerLevels;
    private int[] defeatCounts;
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
    private int[][] items;
    private int[][] effectSlots;
    private boolean bossAppeared;
    private boolean warning;
    private int warningTimer;
    private int finishTimer;
    private boolean needRedraw;
    private boolean touchDown;
    private boolean touchMoved;
    private boolean touchUp;
    public boolean longPress;
    private int pressTimer;
    public boolean dragging;
    private int shakeX;
    private int shakeY;
    private int shakeTimer;
    private int loopCount;
    private int itemCount;
    private int pathIndex;
    private boolean saveRequested;
    private String[] helpLines;
    private int helpPage;
    private int loadStep;
    private Timer indicators = new Timer();
    private int[] frameCounters = new int[25];
    private int[] rowCounts = new int[3];
    private long[][] frameData = new long[8][];
    private char[] glyphMap = new char[256];
    private char[] glyphMapAlt = new char[256];
    private int[] saveData = new int[809];
    private int[] progressCopy = new int[809];
    private int[] counters = new int[6];
    private Sprite[][] animFrames = new Sprite[8][];
    private int[] flags = new int[8];
    private byte[] hitMarks = new byte[25];
    private int[] hitPoints = new int[25];
    private SoundPlayer[] sePlayers = new SoundPlayer[17];
    private LoopSoundPlayer[] bgmPlayers = new LoopSoundPlayer[8];
    private char[] cursorPos = new char[4];
    private char[] textBufA = new char[128];
    private char[] textBufB = new char[128];
    private int[] comboCounts = new int[15];
    private boolean[] flagTable = new boolean[14];
    private int[][] itemGrid = new int[14][3];
    private int[][] stageGrid = new int[16][2];
    private int[][] pieceCells = new int[321][18];
    private int[] enemyLevels = new int[6];
    private int[] clearedStages = new int[4];
    private int[] registeredIds = new int[256];
    private int[] defeatedFlags = new int[256];
    private String[] labelTexts = new String[16];
    private int[] labelValues = new int[16];
    public boolean hasSave = false;
    /**
     * Rows 0..127 hold placed towers (placeUnit) and rows 193..320 hold shots
     * (spawnShot). Targets at 128 and above are treated as path walkers when aiming.
     */
    private int[][] cellTable = new int[321][36];
    private int[][] drawOrder = new int[321][3];
    private int[][] effectTable = new int[18][6];
    private int[] bonusAnim = new int[8];
    private int[][] pathPoints = new int[256][];
    private int[] pathPickCounters = new int[256];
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
    private int wavePhase = 0;
    private boolean newRecord = false;
    private int currentBgm = 0;
    private boolean dirty2 = false;
    private boolean autoAim = false;
    private boolean levelUpOpen = false;
    private boolean drawReady = true;
    private boolean bossFlag = false;
    public boolean inMenu = false;
    private boolean paused2 = true;
    public boolean pendingEnd = false;
    private boolean dirty = false;
    public boolean frozen = false;
    public LandTutorialData tutorial = new LandTutorialData();
    private int pendingAction = 0;
    private boolean actionActive = false;
    private int lastHit = -1;
   public int frameCount;
   public int selectedCell;
   private boolean break6;
   private boolean effectPending;
	public int animFrame;
	public int state;
	public int stage;
	public int selectedIndex;
	private int followerTimer;
	private int seenCount;
	private boolean echoDrawing;
	private boolean previewNextLevel;
	private boolean cursorInRange;
	private boolean moveLocked;
	private int[] options = new int[809];
	private int subState;
	private boolean unitSelected;
	private boolean blinkPhase;

    public int mapNo;

    private boolean soundSwitchSet;

    private int prevPhase;

    private int counter;

    private int bonus;

    private int cellCap;

    private int cashValue;

    private boolean canPlace;

    private int dirIndex;

    private int dirMask;

    private int gridWidth;

    private int gridHeight;

    private int edgeCount;

    private boolean blocked;

    private int outerState;

    private int extraState;

    private boolean pendingPress;

    private boolean locked;

    public boolean overlayShown;

    private int playMode;

    private int targetIndex;
    private boolean hitPending;
    private int[] crystalsTaken;
    private boolean enemiesFrozen;

	/** Step of the sequence played when cellGroup is not 0. */
	private int                     bonusStep;
	/** State opened once a sequence finishes. */
	private int                     nextStage;
	/** Fade controller for the end of a sequence. */
	private FadeOverlay                    fadeOverlay;
	private boolean            bonusActive;
	private int                     animTimer2;
	/** Per-row wave offsets computed by updateWaveOffsets(). */
	private int[]                   barOffsets;
	/** Number of entries in barOffsets that are updated. */
	private int                     barCount;
	private int[]                   hitSlots;
	private boolean                 sePlayed;
	/** Number of entries currently used in labelTexts. */
	private int                     messageCount;
	private boolean                    cloudsVisible;
	/** Set whenever a message has been wrapped into labelTexts. */
	private boolean                    messageWrapped;
	private boolean                    wasActive;
	/** 0 selects the first end sequence, anything else the second one. */
	private int                     cellGroup;
	private int                     cellIndex;
	/** Number of items spawned by the first end sequence. */
	private int                        finalScore;
	private int                        idleTimer;
	private int                     tutorialCursorY;
    public int                    returnState;
    private boolean               resultFlag;
    private int                   resultCounter;
    private int                   autoPlayFrames;
    private boolean               autoMode;
    private int                   pageFrames;
    private boolean               inputLocked;
    private boolean               menuLocked;
    private int                   listOffset;
    private int                   listScroll;
    private int                   bonusValue;
    private int                   rewardValue;
    private int                   cursorDx;
    private int                   cursorDy;
    private int                   autoTurns;
    private int                   lastState;
    private int                   introTimer;
    private int                   helpMode;
    private int                   menuDepth;
    private int                   menuCursor;
    private int                   menuItemCount;
    private boolean               backEnabled;
    private int                   listCursor;
    private int                   pageStep;
    private boolean               confirmChoice;
    private boolean               autoStarted;
    private boolean               itemPending;
    private boolean               returnToMenu;
    private boolean               autoActive;
    private boolean               autoWasActive;
    private int                   exitTimer;
    private boolean               exitStarted;
    private int                   queueTimer;
    private int                   queueScroll;
    private int                   pageImage;
    private int                   pageIndex;
    private int                   fadeLevel;
    private int[]                 stats                  = new int[25];
    private int[]                 scores                 = new int[3];
    private char[]                nameBuffer             = new char[256];
    private char[]                textBuffer             = new char[256];
    private int[]                 animFrameCounts           = new int[8];
    private byte[]                statFlags              = new byte[25];
    private int[]                 menuFlags = new int[6];
    private JobText               jobText;
    private int                   originX;
    private int                   originY;
    private int                   endPhase;
    private int                   highScoreFrame;
    private boolean               musicOn;
    private boolean               shaking;
    private boolean               fading;
    private boolean               listOpen;
    private boolean               skipMode;
    private boolean               menuVisible;
    private int                   menuTimer;
    private int barHeight;
    private int spawnGap;
    private int nextIsSlot;
    private int lockedBonus;
    private int barMaxWidth;
    private int barMaxHeight;
    private int rowY;
    private int activeCount;
    private int gauge;
    private boolean itemsActive;
    private int animStep;
    private int particleStep;
    private int slotDelay;
    private boolean phase;
    private int effectPhase;
    private boolean swirlActive;
    private boolean penaltyActive;
    private boolean failActive;
    private int[] smallCounters = new int[3];
    private long[][] longTables = new long[8][];
    private int[] itemTimers = new int[809];
    private int[] itemFlags = new int[809];
    private int canUseSkill;
    private boolean bridgeEnabled;
	private int					animTimer;
	private int					bonusRate;
	private boolean				cooldownFlag;
	private int					windowX;
	private int					windowY;
	private int					windowWidth;
	private int					windowHeight;
	private int					windowTimer;
	private boolean				windowReady;
	private int					selectedUnit;
	private int					infoMode;
	private int					infoEnemyId;
	public boolean				fullRedraw;
	private boolean				logRedraw;
    private boolean hitReady;
    private boolean lockFlag;
    private int elapsedTime;

    public int pageX;
    private int cellBeta;
    private int cellCount;
    private int cellLimit;
    private int lastTime;
    private String[] helpTexts;


	private boolean flashing;

	private int fadeTimer;


	private boolean cellReady;

	private boolean blinkOn;

    public int offsetX;

    public int offsetY;

    public int totalScore;

    private BrewTimer brewTimer;

    private int cursorScreenX;

    private int cursorScreenY;

    private int bonusLimit;

    private int hitCap;

    private int elapsedTicks;

    private int gilLeft;

    private int previousScore;

    private int cellTargetId;

    private int cellAlpha;

    private int cursorTargetX;

    private int cursorTargetY;

    private int anchorX;

    private int anchorY;

    private int cellTimer;

    private boolean flagA;

    private boolean bossMode;

    private int cursorCol;
	private int updateCount;
	private int blinkToggle;
	public int mode;
	public int scoreLimit;
	private int gameState;
	private int phaseCounter;
	private int effectCount;
	/** Touch state as SceneRunner sets it: held, released, a short tap (and its copy for the cursor), the frame of the press. */
	public boolean touching;
	public boolean touchReleased;
	public boolean touchTapped;
	public boolean tapPending;
	public int pressFrame;
	/** Height the carried unit is lifted by over the field; below zero it is dropped. */
	private int liftOffset;
	private boolean fileWritten;
	/** The map chosen and whether a saved run is continued, handed over at the screen's start. */
	public int chosen;
	public boolean canStart;
	/** A page that holds the outer states until it is closed, and which page it is. */
	private boolean pageOpen;
	private int pageKind;
	/** SceneRunner's own input bookkeeping, kept on the screen it drives. */
	public boolean dragUpdated;
	public int idleFrames;
	public int pointerX;
	public int pointerY;
	public boolean pointerPending;
	public boolean endTimer;

    public BrewScreen() {
        tutorial.load();
        // frozen starts true only when tutorial step 0 is already finished.
        if (tutorial.isStep(0)) {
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

    private static int capRange(int value) {
        return value <= 230 ? value : 230;
    }

    /**
     * Places a new unit in the first free slot, on the circle of radius 160
     * around (160, 146) at the given angle.
     */
    private void spawnUnit(int angle) {
        int slot = 0;

        int slotCount;
        for (slotCount = GameData.itemMax; slot < slotCount; ++slot) {
            if (items[slot][0] != 0) {
                continue;
            }

            // Clears the reused slot so fields left from an earlier unit do not carry over.
            fillArray(items[slot], 0, items[slot].length);

            items[slot][0] = 1;
            items[slot][7] = angle;
            items[slot][8] = 160;
            items[slot][SYOKAN_ANI_SCALEF] = 100;
            // Offset = 160 * cos / 4096. A cos result of 4096 puts the unit at x 320; if every
            // slot is taken, nothing is spawned.
            items[slot][1] = cos(angle) * 160 / 4096 + 160;
            items[slot][2] = sin(angle) * 160 / 4096 + 146;

            return;
        }
    }

    /**
     * Applies one step of the given phase to every active unit; units that
     * finish the phase add to the kill count.
     */
    private void updateUnits(int phase) {
        int slot;

        for (slot = 0; slot < GameData.itemMax; ++slot) {
            if (items[slot][0] == 1) {
                switch (phase) {
                    case 2:
                        items[slot][SYOKAN_ANI_SCALEF] += 20;

                        // A kill is counted only when progress lands exactly on 100, so stepping
                        // past it by 20 is not counted.
                        if (items[slot][SYOKAN_ANI_SCALEF] == 100) {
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
                        addEffect(1, items[slot][1] + (int) (Math.random() * 26.0D) - 13, items[slot][2] + (int) (Math.random() * 40.0D) - 20, (int) (Math.random() * 9.0D) + 1, ((int) (Math.random() * 16.0D) + 3) * -1, (int) (Math.random() * 3.0D) + 1, 15);

                        addEffect(1, items[slot][1] + (int) (Math.random() * 26.0D) - 13, items[slot][2] + (int) (Math.random() * 40.0D) - 20, ((int) (Math.random() * 8.0D) + 1) * -1, ((int) (Math.random() * 16.0D) + 3) * -1, (int) (Math.random() * 3.0D) + 1, 15);

                        break;
                    case 5:
                        // A unit is freed and counted once it has moved up to y -100 or above.
                        if (items[slot][2] <= -100) {
                            items[slot][0] = 0;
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
        return items[slot][0] == 1;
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

    private int targetIfInRange(int x, int y, int range, int target) {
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

    private int spawnShot(int x, int y, int target, int type, int level, int owner) {
        // Returns -1 when all shot slots are taken.
        int slot = findFreeCell(193, 321);

        if (slot >= 0) {
            // Bit 0 of the tower's stat 5 chooses sprite kind 5 over kind 4.
            if ((GameData.unitParams[type][level][5] & 1) == 0) {
                initCell(slot, 4, x, y);

                cellTable[slot][25] = owner;

                if (GameData.mode != 0) {
                    cellTable[slot][29] = cellTable[owner][29];
                }
            } else {
                initCell(slot, 5, x, y);

                cellTable[slot][25] = owner;

                if (GameData.mode != 0) {
                    cellTable[slot][29] = cellTable[owner][29];
                }
            }

            int targetX = cellTable[target][18];

            int targetY = cellTable[target][19];

            // For targets below 128 whose type has bit 0 set, aiming uses fields 13 and 14 instead
            // of 18 and 19.
            if (target < 128) {
                int targetType = cellTable[target][2];

                if ((GameData.unitParams[targetType][0][5] & 1) != 0) {
                    targetX = cellTable[target][13];
                    targetY = cellTable[target][14];
                }
            }

            int deltaX = targetX - x;
            int deltaY = targetY - y;

            int[] targetData = cellTable[target];

            int distance = BrewMath.absolute(deltaX) + BrewMath.absolute(deltaY);

            int speed = GameData.unitParams[type][level][9];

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

    private int placeUnit(int cellX, int cellY, boolean place) {
        int result = -1;

        if (cellX >= 0 && cellY >= 0 && cellX < 40 && cellY < 40) {
            int slot = findFreeCell(0, 128);

            if (place && slot >= 0) {
                // Grid cells are 6 pixels, so cell 39 starts at pixel 234.
                int posX = cellX * 6;
                int posY = cellY * 6;

                int kind;

                if (GameData.mode != 0) {
                    if (selectedIndex >= GameData.normalUnitCount) {
                        kind = 8;
                    } else {
                        kind = 1;
                    }

                    initCell(slot, kind, posX, posY);
                } else {
                    initCell(slot, 1, posX, posY);
                    kind = 0;
                }

                cellTable[slot][2] = selectedIndex;

                cellTable[slot][20] = posY;
                cellTable[slot][13] = posX;
                cellTable[slot][14] = posY;

                // Links the grid cell to its tower slot.
                cellGrid[cellY][cellX] = slot;

                Vec3 position = new Vec3();
                position.x = posX;
                position.y = posY;
                position.z = selectedIndex;

                if (GameData.mode != 0) {
                    applyCrystalEffects(kind == 8 && selectedIndex == GameData.boostedCrystal);
                }

                drawUnitGauge(cellTable[slot]);
            }

            // With place false this only reports the first free tower slot, which may be -1.
            // Off-grid cells always give -1.
            result = slot;
        }

        return result;
    }

    private int transferFile(int mode, String fileName, byte[] data) {
        int result = 0;

        if (mode == 0) {
            result = MsfFile.writeFile(fileName, data);
        } else {
            result = MsfFile.readFile(fileName, data);
        }

        // fileWritten is set only by a successful write, never by a read.
        if (result == 0 && mode == 0) {
            fileWritten = true;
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

                    remaining -= markerIndex + 2;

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

    private static int drawTextLine(DrawCanvas canvas, String text, int x, int y) {
        return drawTextRaw(canvas, text, x, y, 17, canvas.getFontSize());
    }

    private static int drawTextAt(DrawCanvas canvas, String text, int x, int y, int anchor) {
        return drawColoredText(canvas, text, x, y, anchor, 16777215);
    }

    private static int drawColoredText(DrawCanvas canvas, String text, int x, int y, int anchor, int color) {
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

        for (int slotCount = GameData.effectMax; slot < slotCount; ++slot) {
            if (effectSlots[slot][0] != 0) {
                continue;
            }

            if (kind == 2 && slot % 2 == 0) {
                playSe(8);
            }

            // If no particle slot is free, the effect is dropped.
            effectSlots[slot][0] = kind;

            effectSlots[slot][1] = x;

            effectSlots[slot][2] = y;

            effectSlots[slot][3] = velocityX;

            effectSlots[slot][4] = velocityY;

            effectSlots[slot][5] = 0;

            effectSlots[slot][6] = size;

            effectSlots[slot][7] = life;

            effectSlots[slot][8] = 0;

            return;
        }
    }

    private void applyDamage(int target, int x, int y, int physicalDamage, int magicDamage, int slowAmount, int fixedDamage, int attacker) {
        if (cellTable[target][1] == 2) {
            int monsterType = cellTable[target][2];

            int[] stats = GameData.enemyParams[monsterType];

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

                    if (stage == 29) {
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

                    if (stage == 29) {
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
                if (stage == 29) {
                    // Stage 29 records defeats by type, so its monster types must be 29 to 32 to
                    // fit clearedStages.
                    clearedStages[cellTable[target][2] - 29] = 1;
                } else {
                    defeatCounts[monsterType]++;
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

                        placeCell(x - 4, y - 16, 5, slot);

                        bonusLevel = cellTable[slot][3];

                        found = true;

                        break;
                    }

                    if (found) {
                        // bonusLevel only carries the matched tower's level out of the loop and is
                        // reset right after use.
                        rewardRate = GameData.coinBonus[bonusLevel];

                        bonusLevel = 0;

                        placeCell(x - 10, y - 16, 3, attacker);

                        placeCell(x, y - 16, 3, attacker);

                        placeCell(x + 10, y - 16, 3, attacker);

                        playSe(22);
                    } else {
                        placeCell(x, y - 16, 3, attacker);
                    }
                }

                int reward = stats[6] * rewardRate / 100;

                // Adds the reward rounded half up. For a base of 15 at rate 150: 2250 / 100 = 22,
                // and the remainder 50 * 2 / 100 adds 1, giving 23.
                addGil(rewardRate * stats[6] % 100 * 2 / 100 + reward);

                // A non-negative stats[9] turns the monster into that type with full hit points
                // instead of removing it. enemiesLeft is not lowered in that case.
                if (stats[9] >= 0) {
                    cellTable[target][11] = 16;
                    cellTable[target][1] = 3;
                    cellTable[target][9] = GameData.enemyParams[stats[9]][1];
                } else {
                    // enemiesLeft is lowered before checkGameOver so the check sees this defeat.
                    enemiesLeft--;
                    checkGameEnd();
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

   // Fills the level-up status dialog with the current and next level values and submits it.
   private void showLevelStatus(final int kind, final int unitLevel, final boolean atMaxLevel, final boolean isCrystal) {
      this.levelUpOpen = true;
      this.saveFlags();
      if (this.lastHit != -1) {
         this.lastHit = -1;
      }
      GameBridge.query(2, this.gil, 0);
      final StatusData levelStat = new StatusData();
      levelStat.level = unitLevel + 1;
      if (isCrystal) {
         int kindBase = 16;
         if (unitLevel != 0) {
            kindBase = 19;
         }
         levelStat.kind = kindBase + this.cellTable[this.selectedCell][2];
      }
      else {
         levelStat.kind = kind;
      }
      levelStat.highlighted = atMaxLevel;
      levelStat.isMaxLevel = isCrystal;
      levelStat.gold = this.getCost(kind, unitLevel + 1);
      int nextLevel;
      // When atMaxLevel is true, both sides of every pair read the same level. Otherwise row unitLevel + 1 of
      // unitTable[kind] must exist, because only the levelStatTable lookups are clamped.
      if (atMaxLevel) {
         nextLevel = unitLevel;
      }
      else {
         nextLevel = unitLevel + 1;
      }
      // The bonus is capped so base plus bonus never exceeds 230: a base of 200 with a 20% bonus
      // gives 40, which is cut to 30.
      levelStat.rangeStat = new StatPair(new StatValue(GameData.unitParams[kind][unitLevel][4], limit(GameData.unitParams[kind][unitLevel][4] * this.cellTable[this.selectedCell][30] / 100, 0, 230 - GameData.unitParams[kind][unitLevel][4])), new StatValue(GameData.unitParams[kind][nextLevel][4], limit(GameData.unitParams[kind][nextLevel][4] * this.cellTable[this.selectedCell][30] / 100, 0, 230 - GameData.unitParams[kind][nextLevel][4])));
      // The lobby dialog carries only attack power and the gold cost.
      if (isCrystal) {
         GameBridge.submit(levelStat);
      }
      else {
         levelStat.attackStat = new StatPair(new StatValue(GameData.unitParams[kind][unitLevel][1], GameData.unitParams[kind][unitLevel][1] * this.cellTable[this.selectedCell][29] / 100), new StatValue(GameData.unitParams[kind][nextLevel][1], GameData.unitParams[kind][nextLevel][1] * this.cellTable[this.selectedCell][29] / 100));
         levelStat.secondAttackStat = new StatPair(new StatValue(GameData.unitParams[kind][unitLevel][2], GameData.unitParams[kind][unitLevel][2] * this.cellTable[this.selectedCell][29] / 100), new StatValue(GameData.unitParams[kind][nextLevel][2], GameData.unitParams[kind][nextLevel][2] * this.cellTable[this.selectedCell][29] / 100));
         // This divides before applying the bonus, so the result is already truncated: a column
         // value of 3 shows 333, and a 10% bonus on it shows 33.
         levelStat.speedStat = new StatPair(new StatValue(1000 / GameData.unitParams[kind][unitLevel][6], 1000 / GameData.unitParams[kind][unitLevel][6] * this.cellTable[this.selectedCell][31] / 100), new StatValue(1000 / GameData.unitParams[kind][nextLevel][6], 1000 / GameData.unitParams[kind][nextLevel][6] * this.cellTable[this.selectedCell][31] / 100));
         final int[] coinBonus = GameData.coinBonus;
         // Levels past the end of levelStatTable repeat its last entry.
         final int levelRow = limit(unitLevel, 0, coinBonus.length - 1);
         final int nextRow = limit(nextLevel, 0, coinBonus.length - 1);
         levelStat.gilBonusStat = new StatPair(coinBonus[levelRow], coinBonus[nextRow]);
         levelStat.slowStat = new StatPair(GameData.unitParams[kind][unitLevel][3], GameData.unitParams[kind][nextLevel][3]);
         GameBridge.submit(levelStat);
      }
   }

   // Indices below 8 switch the looping sound; higher ones are played as sound effects.
   private void playTrack(int index, boolean used) {
      if (index < 8) {
         // Every one of the eight slots must hold a player. All are stopped so that only the
         // chosen one loops.
         for (int i = 0; i < this.bgmPlayers.length; i++) {
            this.bgmPlayers[i].stop();
         }
         LoopSoundPlayer.setVolume(Config.getVolume());
         this.bgmPlayers[index].play(used);
         this.currentBgm = index;
         return;
      }

      playSe(index);
   }

   private static final void setCoords(final Params params, final int first, final int second, final int third) {
      params.first = first;
      params.second = second;
      params.third = third;
   }

   private void drawMenuTabs(final DrawCanvas drawCanvas, final int tabSet) {
      // The three rows step down by the sprite height plus 3 from y = 46, and each row is one
      // sprite width shorter. With a 20-pixel height the rows start at 46, 69 and 92.
      final int spriteWidth = this.spriteWidth(3, this.hitFrameTable[tabSet][0]);
      final int spriteHeight = this.spriteHeight(3, this.hitFrameTable[tabSet][0]);
      // This leaves the first row's sprite ending at x = 320.
      final int rightEdge = 320 - spriteWidth;
      int rowIndex = 0;
      for (int i = 0; i < 3; ++i) {
         drawCanvas.setColor(this.colorTable[tabSet][i]);
         drawCanvas.fillRect(0, spriteHeight * rowIndex + 46 + 3 * rowIndex, rightEdge - spriteWidth * rowIndex, spriteHeight);

         int spriteIndex = 0;
         // Tab sets 1 to 3 use sprites 12-14, 15-17 and 18-20. Any other set draws sprite 0 in
         // every row.
         switch (tabSet) {
            case 1: {
               spriteIndex = 12 + i;
               break;
            }
            case 2: {
               spriteIndex = 15 + i;
               break;
            }
            case 3: {
               spriteIndex = 18 + i;
               break;
            }
            default: {
               spriteIndex = 0;
               break;
            }
         }
         this.drawImage(drawCanvas, this.getSprite(3, spriteIndex), rightEdge - spriteWidth * rowIndex, spriteHeight * rowIndex + 46 + 3 * rowIndex);
         ++rowIndex;
      }
   }

   private void drawGaugeBar(final DrawCanvas drawCanvas, final int y, final int width) {
      final int spriteWidth = this.spriteWidth(0, 41);
      // This is the fill length between the two end caps: a 100-pixel bar with 4-pixel caps fills
      // 92 pixels, starting at x 60.
      final int fillLength = width - spriteWidth * 2;
      this.drawSprite(0, 41, 56, y, 1, drawCanvas);
      // The bar is 8 rows tall: edge lines at rows 0 and 7, fill in rows 1 to 6.
      drawCanvas.setColorRgb(201, 103, 67);
      drawCanvas.fillRect(spriteWidth + 56, y, fillLength, 1);
      drawCanvas.fillRect(spriteWidth + 56, y + 7, fillLength, 1);
      drawCanvas.setColorRgb(229, 95, 43);
      drawCanvas.fillRect(spriteWidth + 56, y + 1, fillLength, 6);
      drawCanvas.setRotation(3);
      this.drawSprite(0, 41, spriteWidth + 56 + fillLength, y, 1, drawCanvas);
      // Only the right cap is rotated, and the rotation is reset before the next sprite.
      drawCanvas.setRotation(0);
      this.drawSprite(0, 38, 51, (y - 7), 2, drawCanvas);
   }

   // Draws the number right-aligned, from the last digit leftwards.
   private void drawRightAlignedNumber(final DrawCanvas drawCanvas, int x, int y, int value) {
      if (value >= 0) {
         while (true) {
            // This takes the last digit of value. Digit sprites start at 26, and each earlier digit
            // is placed 9 pixels further left. Negative values draw nothing, and 0 draws a single
            // digit.
            this.drawSprite(0, value - value / 10 * 10 + 26, x, y, 1, drawCanvas);
            if (value < 10) {
               break;
            }
            value /= 10;
            x -= 9;
         }
      }
   }

   // Draws up to digitCount digits left to right, skipping leading zeros.
   private void drawPaddedNumber(final DrawCanvas drawCanvas, int x, int y, int value, int digitCount) {
      if (value >= 0) {
         int place = 1;
         // place becomes 10 to the power of (digitCount - 1). Higher digits are dropped, so 1234 with digitCount = 3
         // shows 234.
         for (int i = 1; i < digitCount; ++i) {
            place *= 10;
         }
         boolean drawn = false;
         for (int j = 0; j < digitCount; ++j) {
            final int digit = value / place % 10;
            place /= 10;
            if (drawn || digit != 0) {
               this.drawSprite(0, digit + 26, x, y, 1, drawCanvas);
               x += 8;
               drawn = true;
            }
         }
         // An all-zero value still shows a single 0.
         if (!drawn) {
            drawSprite(0, 26, x, y, 1, drawCanvas);
         }
      }
   }

   private static void rect(final DrawCanvas drawCanvas, final int x, final int y, final int gap, final int count, final int palette) {
      // This draws count bevelled 7x7 cells in a column, with gap pixels between cells. Palette
      // columns are: 0 for three corners, 1 for the top and left edges, 2 for the right and bottom
      // edges, 3 for the bottom-right corner, and 4 for the 5x5 inside.
      for (int i = 0; i < count; ++i) {
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[palette][0]);
         drawCanvas.fillRect(x, (gap + 7) * i + y, 1, 1);
         drawCanvas.fillRect(x + 7 - 1, (gap + 7) * i + y, 1, 1);
         drawCanvas.fillRect(x, (gap + 7) * i + y + 7 - 1, 1, 1);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[palette][1]);
         drawCanvas.fillRect(x + 1, (gap + 7) * i + y, 5, 1);
         drawCanvas.fillRect(x, (gap + 7) * i + y + 1, 1, 5);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[palette][2]);
         drawCanvas.fillRect(x + 7 - 1, (gap + 7) * i + y + 1, 1, 5);
         drawCanvas.fillRect(x + 1, (gap + 7) * i + y + 7 - 1, 5, 1);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[palette][3]);
         drawCanvas.fillRect(x + 7 - 1, (gap + 7) * i + y + 7 - 1, 1, 1);
         drawCanvas.setColor(BrewScreen.BOARD_CHACK_COLOR[palette][4]);
         drawCanvas.fillRect(x + 1, (gap + 7) * i + y + 1, 5, 5);
      }
   }

   // Modes 1 and 2 draw the sprite half transparent.
   private void drawLayerImage(final DrawCanvas drawCanvas, int spriteIndex, final int x, final int y, final int width, final int height, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int mode) {
      final ImageSprite sprite = this.sprites[spriteIndex];
      if (1 == mode || 2 == mode) {
         drawImageAlpha(drawCanvas, sprite, x, y, width, height, srcX, srcY, srcWidth, srcHeight, 0.5f);
      }
      else {
         drawImage(drawCanvas, sprite, x, y, width, height, srcX, srcY, srcWidth, srcHeight);
      }
   }

   private void drawLayerImageRanged(final DrawCanvas drawCanvas, final int spriteIndex, final int x, final int y, final int width, final int height, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int mode, final Params rotation, final Params scale) {
      drawTransformedImage(drawCanvas, this.sprites[spriteIndex], x, y, width, height, srcX, srcY, srcWidth, srcHeight, mode, rotation, scale);
   }

   private void drawPanel(final DrawCanvas drawCanvas, final int x, final int y, final int width, final int height, final int style, final boolean withCells, final int cellsX, final int cellsY, final int cellGap, final int cells) {
      final int spriteWidth = this.spriteWidth(0, frameIndexTable[style][0]);
      final int spriteHeight = this.spriteHeight(0, frameIndexTable[style][0]);
      final int bottomWidth = this.spriteWidth(0, frameIndexTable[style][2]);
      final int bottomHeight = this.spriteHeight(0, frameIndexTable[style][2]);
      // The right-hand corners go where they end at the panel's right edge, but only if they are
      // as wide as sprite [2].
      final int innerWidth = width - spriteWidth - bottomWidth;
      final int innerHeight = height - spriteHeight - bottomHeight;
      this.drawSprite(0, frameIndexTable[style][0], x, y, 1, drawCanvas);
      this.drawSprite(0, frameIndexTable[style][1], x + spriteWidth + innerWidth, y, 1, drawCanvas);
      this.drawSprite(0, frameIndexTable[style][2], x, y + height - bottomHeight, 1, drawCanvas);
      this.drawSprite(0, frameIndexTable[style][3], x + spriteWidth + innerWidth, y + height - bottomHeight, 1, drawCanvas);
      if (style != 3) {
         drawCanvas.setColorRgb(0, 49, 79);
         drawCanvas.fillRect(x + spriteWidth, y, innerWidth, 1);
         drawCanvas.setColorRgb(20, 90, 120);
         drawCanvas.fillRect(x + spriteWidth, y + 1, innerWidth, 1);
         drawCanvas.setColorRgb(69, 156, 183);
         drawCanvas.fillRect(x + spriteWidth, y + 2, innerWidth, 1);
      }
      else {
         drawCanvas.setColorRgb(6, 68, 99);
         drawCanvas.fillRect(x + spriteWidth, y, innerWidth, 1);
         drawCanvas.setColorRgb(59, 147, 174);
         drawCanvas.fillRect(x + spriteWidth, y + 1, innerWidth, 1);
         drawCanvas.setColorRgb(47, 95, 125);
         drawCanvas.fillRect(x + spriteWidth, y + 2, innerWidth, 1);
      }
      drawCanvas.setColorRgb(21, 99, 129);
      drawCanvas.fillRect(x, y + spriteHeight, 1, innerHeight);
      drawCanvas.setColorRgb(32, 85, 115);
      drawCanvas.fillRect(x + width - 5, y + spriteHeight, 1, innerHeight);
      drawCanvas.setColorRgb(7, 63, 93);
      drawCanvas.fillRect(x + width - 4, y + spriteHeight, 1, innerHeight);
      drawCanvas.setColorRgb(48, 98, 130);
      drawCanvas.fillRect(x + spriteWidth, y + height - 6, innerWidth, 1);
      drawCanvas.setColorRgb(25, 82, 115);
      drawCanvas.fillRect(x + spriteWidth, y + height - 5, innerWidth, 1);
      drawCanvas.setColorRgb(70, 175, 200);
      drawCanvas.fillRect(x + 1, y + spriteHeight, 1, innerHeight);
      drawCanvas.setColorRgb(57, 119, 147);
      drawCanvas.fillRect(x + 2, y + spriteHeight, 1, innerHeight);
      drawCanvas.setColorRgb(0, 34, 55);
      drawCanvas.fillRect(x + width - 3, y + spriteHeight, 1, innerHeight);
      drawCanvas.setColorRgb(1, 43, 69);
      drawCanvas.fillRect(x + spriteWidth, y + height - 4, innerWidth, 1);
      drawCanvas.setColorRgb(1, 26, 42);
      drawCanvas.fillRect(x + width - 2, y + spriteHeight, 2, innerHeight);
      if (style != 3) {
         drawCanvas.setColorRgb(1, 27, 43);
      }
      drawCanvas.fillRect(x + spriteWidth, y + height - 3, innerWidth, 3);
      drawCanvas.setColorRgb(50, 97, 127);
      drawCanvas.fillRect(x + spriteWidth, y + spriteHeight, innerWidth, innerHeight);
      drawCanvas.fillRect(x + spriteWidth, y + 3, innerWidth, spriteHeight - 3);
      drawCanvas.fillRect(x + spriteWidth, y + spriteHeight + innerHeight, innerWidth, bottomHeight - 6);
      drawCanvas.fillRect(x + 3, y + spriteHeight, spriteWidth - 3, innerHeight);
      drawCanvas.fillRect(x + spriteWidth + innerWidth, y + spriteHeight, spriteWidth - 5, innerHeight);
      if (style == 3) {
         drawCanvas.setColorRgb(56, 124, 153);
         drawCanvas.fillRect(x + spriteWidth, y + 24, innerWidth, 1);
         drawCanvas.setColorRgb(31, 99, 130);
         drawCanvas.fillRect(x + spriteWidth, y + 25, innerWidth, 1);
         drawCanvas.setColorRgb(4, 35, 55);
         drawCanvas.fillRect(x + spriteWidth, y + 26, innerWidth, 1);
         drawCanvas.setColorRgb(20, 40, 54);
         drawCanvas.fillRect(x + spriteWidth, y + 27, innerWidth, 1);
         drawCanvas.setColorRgb(39, 77, 101);
         drawCanvas.fillRect(x + spriteWidth, y + 28, innerWidth, 1);
      }
      // Style 2 draws no cells even when withCells is set.
      if (withCells) {
         if (style == 0) {
            rect(drawCanvas, cellsX, cellsY, cellGap, cells, 0);
         }
         else if (style == 1 || style == 3) {
            rect(drawCanvas, cellsX, cellsY, cellGap, cells, 1);
         }
      }
   }

   // Draws a unit; crystal units get a small animated sprite with an effect, others a full frame.
   private void drawUnit(final DrawCanvas drawCanvas, final int kind, final int direction, final int x, final int y, final boolean attacking) {
      if (GameData.mode != 0 && kind >= GameData.normalUnitCount) {
         // The tick runs 0 to 15. The effect shows only while the tick is below 12, and only once
         // for each time effectPending is set.
         int tick = this.frameCount & 0xF;
         final int effectStep = tick >> 2;
         // The direction picks a 16-pixel column in the 16x27 crystal strip.
         this.drawSpriteAt(2, GameData.unitImageIds[kind], x - 8, y - 20, direction % 8 * 16, 0, 16, 27, 1, drawCanvas);
         if (GameData.mode != 0 && this.effectPending && effectStep < 3) {
            final int[] effect = CRYSTAL_EFFECT_TBL_FT[effectStep];
            this.effectPending = false;
            for (int i = 0; i < 2; ++i) {
               // The two copies sit 2048 angle units apart. Their distance from the centre, (tick
               // + 5) / 2, grows with the tick: tick 7 gives 6 pixels.
               this.drawLayerImage(drawCanvas, GameData.effectSpriteIndex, (tick + 5 >> 1) * cos(2048 * i + (tick << 9)) / 4096 + x - 8, y - (tick + 10), effect[2], effect[3], GameData.frameTable[kind - GameData.normalUnitCount + 10][0] + effect[0], GameData.frameTable[kind - GameData.normalUnitCount + 10][1] + effect[1], effect[2], effect[3], 0);
            }
         }
      }
      else {
         int mirrored;
         int frame;
         if (direction != 6 && direction != 7) {
            mirrored = 0;
            frame = direction;
         }
         else {
            // Directions 6 and 7 reuse frames 2 and 3 mirrored.
            frame = direction - 4;
            drawCanvas.setRotation(1);
            mirrored = 1;
         }
         // This frame override keeps the mirroring already chosen for directions 6 and 7.
         if (attacking) {
            switch (direction) {
               case 0:
               case 1: {
                  frame = 6;
                  break;
               }
               case 2:
               case 3:
               case 6:
               case 7: {
                  frame = 7;
                  break;
               }
               case 4:
               case 5: {
                  frame = 8;
                  break;
               }
               default: {
                  break;
               }
            }
         }
         // Frames lie in a grid five cells wide, each cell 43 by 53.
         int column = frame % 5;
         final int row = frame / 5;
         int frameWidth;
         int shiftX;
         if (frame == 7) {
            frameWidth = 86;
            shiftX = -43;
         }
         else if (frame == 8) {
            // Frame 7 is 86 wide and covers two 43-pixel cells, so frame 8 moves one extra column:
            // frame 7 sits at column 2, row 1 and covers columns 2 and 3, so frame 8 starts at
            // column 4, not 3.
            column++;
            frameWidth = 43;
            shiftX = -21;
         }
         else {
            frameWidth = 43;
            shiftX = -21;
         }
         if (GameData.mode != 0 && kind == 6) {
            // Unit 6 in crystal mode is drawn from the effect sprite. It is half transparent only
            // on the first draw after break6 is set.
            drawLayerImage(drawCanvas, GameData.effectSpriteIndex, shiftX + x, y - 38, 43, 53, column * 43, row * 53, 43, 53, break6 ? 1 : 0);
            break6 = false;
         }
         else {
            this.drawSpriteAt(2, GameData.unitImageIds[kind], shiftX + x, y - 38, column * 43, row * 53, frameWidth, 53, 1, drawCanvas);
         }
         if (mirrored != 0) {
            drawCanvas.setRotation(0);
         }
      }
   }

	// ユニットのステータス一覧を描画する（showNext のときは次レベルの値も並べる）
	private void drawUnitStats(DrawCanvas canvas, int type, int level, int y, boolean showNext) {
		String text = new String();
		String nextText = new String();
		String bonusText = new String();
		String nextBonusText = new String();
		int valueColor;
		if (isInRange(type, level)) {
			valueColor = 16776960;
		} else {
			valueColor = 16777215;
		}
		if (GameData.mode != 0 && type >= GameData.normalUnitCount) {
			drawColoredText(canvas, JobText.getSubJobName((level == 0 ? 16 : 19) + type), 5, y + 7, 17, valueColor);
		} else {
			String prefixed = new StringBuilder(String.valueOf(text)).append(MessageText.getEndMessage()).append(" ").toString();
			String leveled = new StringBuilder(String.valueOf(prefixed)).append(level + 1).toString();
			String spaced = new StringBuilder(String.valueOf(leveled)).append(" ").toString();
			text = new StringBuilder(String.valueOf(spaced)).append(JobText.getJobName(type)).toString();
			drawColoredText(canvas, text, 5, y + 7, 17, valueColor);
		}
		int firstValue = GameData.unitParams[type][level][1];
		int row;
		if (firstValue > 0) {
			if (GameData.mode != 0) {
				nextText = new String();
				bonusText = new String();
				nextBonusText = new String();
			}
			drawTextAt(canvas, MessageText.getMessage(5), 5, y + 10 + 16, 17);
			if (GameData.mode != 0) {
				text = "" + firstValue;
				if (cellTable[selectedIndex][29] != 0) {
					// Bonuses are percentages of the selected unit's slot 29, not of the type and
					// level passed in. Example: 120 at 15 gives 18.
					bonusText = formatBonus(firstValue * cellTable[selectedIndex][29] / 100);
					int length = bonusText.length();
					// Pads the base value by two spaces per bonus character minus one, since both
					// are drawn at the same x. A 3-character bonus gives 5 spaces.
					text = new StringBuilder(String.valueOf(text)).append(Localizer.padSpaces(length * 2 - 1)).toString();
				}
				if (showNext) {
					// With showNext the caller must make sure that level + 1 exists in unitParams.
					// This holds for every level + 1 read below.
					nextText = new StringBuilder(String.valueOf(" ")).append(MessageText.getMessage(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][1]).toString();
					if (cellTable[selectedIndex][29] != 0) {
						int nextBonus = GameData.unitParams[type][level + 1][1] * cellTable[selectedIndex][29] / 100;
						String padding = Localizer.padSpaces(4);
						int length = ("" + GameData.unitParams[type][level + 1][1]).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(Localizer.padSpaces(length * 2 + 1)).toString();
						nextBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(nextBonus)).toString();
					}
				}
				int bonusColor;
				if (cellTable[selectedIndex][29] == m_crystalParamMax[0]) {
					bonusColor = 16776960;
				} else {
					bonusColor = 16777215;
				}
				drawColoredText(canvas, bonusText, GameData.valueX + 7, y + 10 + 16, 18, bonusColor);
				drawColoredText(canvas, nextBonusText, GameData.valueX + 7, y + 10 + 16, 17, bonusColor);
				drawColoredText(canvas, text, GameData.valueX + 7, y + 10 + 16, 18, valueColor);
				drawTextAt(canvas, nextText, GameData.valueX + 7, y + 10 + 16, 17);
			} else {
				drawColoredText(canvas, "" + firstValue, GameData.valueX + 7, y + 10 + 16, 18, valueColor);
				if (showNext) {
					drawTextAt(canvas, MessageText.getMessage(56), 139, y + 10 + 16, 17);
					drawTextAt(canvas, "" + GameData.unitParams[type][level + 1][1], 162, y + 10 + 16, 17);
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
			if (GameData.mode != 0) {
				nextText = new String();
				bonusText = new String();
				nextBonusText = new String();
			}
			drawTextAt(canvas, MessageText.getMessage(5), 5, y + 10 + row * 16, 17);
			if (GameData.mode != 0) {
				text = "" + secondValue;
				if (cellTable[selectedIndex][29] != 0) {
					bonusText = formatBonus(cellTable[selectedIndex][29] * secondValue / 100);
					int length = bonusText.length();
					text = new StringBuilder(String.valueOf(text)).append(Localizer.padSpaces(length * 2 - 1)).toString();
				}
				if (showNext) {
					nextText = new StringBuilder(String.valueOf(" ")).append(MessageText.getMessage(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][2]).toString();
					if (cellTable[selectedIndex][29] != 0) {
						int nextBonus = GameData.unitParams[type][level + 1][2] * cellTable[selectedIndex][29] / 100;
						String padding = Localizer.padSpaces(4);
						int length = ("" + GameData.unitParams[type][level + 1][2]).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(Localizer.padSpaces(length * 2 + 1)).toString();
						nextBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(nextBonus)).toString();
					}
				}
				int bonusColor;
				if (cellTable[selectedIndex][29] == m_crystalParamMax[0]) {
					bonusColor = 16776960;
				} else {
					bonusColor = 16777215;
				}
				drawColoredText(canvas, bonusText, GameData.valueX + 7, y + 10 + row * 16, 18, bonusColor);
				drawColoredText(canvas, nextBonusText, GameData.valueX + 7, y + 10 + row * 16, 17, bonusColor);
				drawColoredText(canvas, text, GameData.valueX + 7, y + 10 + row * 16, 18, valueColor);
				drawTextAt(canvas, nextText, GameData.valueX + 7, y + 10 + row * 16, 17);
			} else {
				drawColoredText(canvas, "" + secondValue, GameData.valueX + 7, y + 10 + row * 16, 18, valueColor);
				if (showNext) {
					drawTextAt(canvas, MessageText.getMessage(56), 139, y + 10 + row * 16, 17);
					drawTextAt(canvas, "" + GameData.unitParams[type][level + 1][2], 162, y + 10 + row * 16, 17);
				}
			}
			row++;
		}
		int thirdValue = GameData.unitParams[type][level][3];
		if (thirdValue > 0) {
			if (GameData.mode == 2 && type == 8) {
				drawTextAt(canvas, MessageText.getMessage(52), 5, y + 10 + row * 16, 17);
			} else {
				drawTextAt(canvas, MessageText.getMessage(6), 5, y + 10 + row * 16, 17);
			}
			drawColoredText(canvas, "" + thirdValue, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
			if (showNext) {
				if (GameData.mode != 0) {
					text = new StringBuilder(String.valueOf(" ")).append(MessageText.getMessage(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][3]).toString();
					drawTextAt(canvas, text, GameData.valueX + 7, y + 10 + row * 16, 17);
				} else {
					drawTextAt(canvas, MessageText.getMessage(56), 139, y + 10 + row * 16, 17);
					drawTextAt(canvas, "" + GameData.unitParams[type][level + 1][3], 162, y + 10 + row * 16, 17);
				}
			}
			row++;
		}
		int rangeValue = GameData.unitParams[type][level][4];
		// Type 4 never shows this row.
		if (rangeValue > 0 && type != 4) {
			if (GameData.mode != 0) {
				nextText = new String();
				new String();
				new String();
			}
			if (GameData.mode != 0 && type >= GameData.normalUnitCount) {
				drawTextAt(canvas, MessageText.getMessage(48), 5, y + 10 + row * 16, 17);
			} else {
				drawTextAt(canvas, MessageText.getMessage(7), 5, y + 10 + row * 16, 17);
			}
			if (GameData.mode != 0) {
				text = "" + rangeValue;
				if (cellTable[selectedIndex][30] != 0) {
					// Range plus bonus never passes 230. Example: range 200 at 20% gives 40, which
					// is clamped to a headroom of 30. The highlight color shows when the bonus is
					// at the crystal max or was clamped.
					int headroom = 230 - rangeValue;
					int clamped = limit(rangeValue * cellTable[selectedIndex][30] / 100, 0, headroom);
					String rangeBonusText = formatBonus(clamped);
					int length = rangeBonusText.length();
					text = new StringBuilder(String.valueOf(text)).append(Localizer.padSpaces(length * 2 - 1)).toString();
					int bonusColor = cellTable[selectedIndex][30] != m_crystalParamMax[1] && headroom != clamped ? 16777215 : 16776960;
					drawColoredText(canvas, rangeBonusText, GameData.valueX + 7, y + 10 + row * 16, 18, bonusColor);
				}
			} else {
				drawColoredText(canvas, "" + rangeValue, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
			}
			if (GameData.mode != 0) {
				if (showNext) {
					nextText = new StringBuilder(String.valueOf(" ")).append(MessageText.getMessage(56)).append(" ")
							.append(GameData.unitParams[type][level + 1][4]).toString();
					if (cellTable[selectedIndex][30] != 0) {
						int headroom = 230 - GameData.unitParams[type][level + 1][4];
						int clamped = limit(GameData.unitParams[type][level + 1][4] * cellTable[selectedIndex][30] / 100, 0, headroom);
						String padding = Localizer.padSpaces(4);
						int length = ("" + GameData.unitParams[type][level + 1][4]).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(Localizer.padSpaces(length * 2 + 1)).toString();
						String nextRangeBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(clamped)).toString();
						int bonusColor = cellTable[selectedIndex][30] != m_crystalParamMax[1] && headroom != clamped ? 16777215 : 16776960;
						drawColoredText(canvas, nextRangeBonusText, GameData.valueX + 7, y + 10 + row * 16, 17, bonusColor);
					}
				}
				drawColoredText(canvas, text, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
				drawTextAt(canvas, nextText, GameData.valueX + 7, y + 10 + row * 16, 17);
			} else if (showNext) {
				drawTextAt(canvas, MessageText.getMessage(56), 139, y + 10 + row * 16, 17);
				drawTextAt(canvas, "" + GameData.unitParams[type][level + 1][4], 162, y + 10 + row * 16, 17);
			}
			row++;
		}
		if (GameData.mode != 0) {
			// Param 6 must be nonzero. Example: 1000/25 = 40. Params above 1000 give 0, which
			// hides the row.
			int rate = 1000 / GameData.unitParams[type][level][6];
			if (rate > 0 && type < GameData.normalUnitCount) {
				String rateText = "" + rate;
				String nextRateText = new String();
				String rateBonusText = new String();
				String nextRateBonusText = new String();
				drawTextAt(canvas, MessageText.getMessage(47), 5, y + 10 + row * 16, 17);
				if (cellTable[selectedIndex][31] != 0) {
					rateBonusText = formatBonus(rate * cellTable[selectedIndex][31] / 100);
					int length = rateBonusText.length();
					rateText = new StringBuilder(String.valueOf(rateText)).append(Localizer.padSpaces(length * 2 - 1)).toString();
				}
				if (showNext) {
					int nextRate = 1000 / GameData.unitParams[type][level + 1][6];
					nextRateText = new StringBuilder(String.valueOf(" ")).append(MessageText.getMessage(56)).append(" ").append(nextRate)
							.toString();
					if (cellTable[selectedIndex][31] != 0) {
						int nextBonus = cellTable[selectedIndex][31] * nextRate / 100;
						String padding = Localizer.padSpaces(4);
						int length = ("" + nextRate).length();
						String padded = new StringBuilder(String.valueOf(padding)).append(Localizer.padSpaces(length * 2 + 1)).toString();
						nextRateBonusText = new StringBuilder(String.valueOf(padded)).append(formatBonus(nextBonus)).toString();
					}
				}
				int bonusColor;
				if (cellTable[selectedIndex][31] == m_crystalParamMax[2]) {
					bonusColor = 16776960;
				} else {
					bonusColor = 16777215;
				}
				drawColoredText(canvas, rateBonusText, GameData.valueX + 7, y + 10 + row * 16, 18, bonusColor);
				drawColoredText(canvas, nextRateBonusText, GameData.valueX + 7, y + 10 + row * 16, 17, bonusColor);
				drawColoredText(canvas, rateText, GameData.valueX + 7, row * 16 + (y + 10), 18, valueColor);
				drawTextAt(canvas, nextRateText, GameData.valueX + 7, y + 10 + row * 16, 17);
				row++;
			}
			// Type 5 adds a row from rangeLevels indexed by level.
			if (type == 5) {
				drawTextAt(canvas, MessageText.getMessage(49), 5, y + 10 + row * 16, 17);
				drawColoredText(canvas, formatValue(GameData.coinBonus[level]), GameData.valueX + 10, row * 16 + (y + 10), 18, valueColor);
				if (showNext) {
					String nextRangeText = formatValue(GameData.coinBonus[level + 1]);
					drawTextAt(canvas, new StringBuilder(String.valueOf(" ")).append(MessageText.getMessage(56)).append(" ").append(nextRangeText)
							.toString(), GameData.valueX + 7, y + 10 + row * 16, 17);
				}
			}
		}
	}

	// 中心を軸に回転・拡縮した画像を描画する（mode 1/2 は半透明）
	private void drawTransformedImage(DrawCanvas canvas, Sprite image, int x, int y, int width, int height, int srcX, int srcY,
			int srcWidth, int srcHeight, int mode, Params rotation, Params scale) {
		Matrix saved = canvas.getMatrix();
		this.matrix.set(saved);
		Matrix transform = this.matrix;
		transform.preTranslate(width * 0.5F + x, height * 0.5F + y);
		// Rotation is in 4096ths of a turn (360/4096 = 0.087890625 degrees per unit) and scale is
		// fixed point with 4096 meaning 1.0. The pre-ops apply in reverse, so the image is moved
		// to its centre, scaled, rotated and moved back; it turns about its own centre.
		transform.preRotate(rotation.first * 0.087890625F);
		transform.preScale(scale.second * 0.00024414062F, scale.third * 0.00024414062F);
		transform.preTranslate(width * -0.5F, height * -0.5F);
		canvas.setMatrix(transform);
		// Modes 1 and 2 are drawn at half alpha.
		if (1 != mode && 2 != mode) {
			drawImage(canvas, image, 0, 0, width, height, srcX, srcY, srcWidth, srcHeight);
		} else {
			drawImageAlpha(canvas, image, 0, 0, width, height, srcX, srcY, srcWidth, srcHeight, 0.5F);
		}
		// Restores the caller's matrix. matrix is reused on every call, so it must stay a copy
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
		if (GameData.mode == 0 && state == 13 || GameData.mode != 0 && state == 13 && type < GameData.normalUnitCount) {
			int timer = this.fadeTimer;
			if (direction < this.fadeTimer && this.fadeTimer <= 24) {
				direction = this.fadeTimer >> 1 & 3;
			}
			if (16 <= timer && this.fadeTimer <= 24) {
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
		if (GameData.mode != 0) {
			int sourceIndex = -1;
			if (state != 23 && !unitSelected) {
				if (selectedIndex >= GameData.normalUnitCount) {
					// The cursor is on a 6-unit grid, so its position is scaled into map units.
					sourceIndex = targetIfInRange(cursorX * 6, cursorY * 6, capRange(GameData.unitParams[selectedIndex][0][4]), unitIndex);
				} else if (GameData.mode != 0 && selectedIndex < GameData.normalUnitCount && selectedIndex != -1) {
					int cursorPx = cursorX * 6;
					int cursorPy = cursorY * 6;
					int[] current = cellTable[unitIndex];
					int currentType = current[2];
					int currentLevel = current[3];
					int radius = (capRange(GameData.unitParams[currentType][currentLevel][4]) + 8) * 2432 / 4096;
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
			} else if (selectedIndex >= 0 && selectedIndex < 321 && cellTable[selectedIndex][1] == 8) {
				// When previewing the next level, the range shown uses level + 1, which must
				// exist.
				int shownLevel = (previewNextLevel ? 1 : 0) + cellTable[selectedIndex][3];
				int shownType = cellTable[selectedIndex][2];
				sourceIndex = targetIfInRange(cellTable[selectedIndex][18], cellTable[selectedIndex][19],
						capRange(GameData.unitParams[shownType][shownLevel][4]), unitIndex);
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
		int frame = (!canDrop() || isPaused() ? 0 : step) + direction * 2;
		if (type >= GameData.normalUnitCount) {
			frame = animFrame;
		} else if (unit[34] > 0) {
			frame = frame >> 1 << 1;
		}
		if (GameData.mode != 0 && (GameData.unitParams[type][level][5] & 4) == 4 && unit[27] == 0) {
			int shadowX = unit[13] - 7;
			int shadowY = unit[14] + 3;
			canvas.setColorRgb(16, 15, 9);
			// Bit 4 of param 5 with unit[27] == 0 draws an 18x7 ellipse offset (-7, +3) from the
			// moving position.
			canvas.drawArc((int) (shadowX * 1.333F), (int) (shadowY * 1.333F) * 273 / 320, 18, 7, 0, 360);
		}
		if (GameData.mode != 0 && (GameData.unitParams[type][level][5] & 4) == 4 && unit[27] == 5) {
			drawUnit(canvas, unit[2], frame, screenX, screenY, unit[21] > 0);
		} else {
			drawUnit(canvas, unit[2], frame, screenX, screenY, unit[21] > 0);
		}
		if (GameData.mode != 0) {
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
						drawUnit(canvas, echoType, frame, echoX, echoY, unit[21] > 0);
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
			int count = getComboLevel(unit);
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
						canvas.setXfermode(1);
					}
					int frame = kind * 2 + ((followerTimer + unit[0]) / 8 & 1);
					int bobY = screenY + sin(phase * 256) * 4 / 4096;
					drawLayerImage(canvas, GameData.followerImage, screenX - 28, bobY - 68 + 8, 56, 68, frame * 56,
							GameData.followerRows[unit[2] - 29] * 68 + 0, 56, 68, 1);
					if (blended != 0) {
						canvas.setXfermode(0);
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
			if (cellTable[i][1] == 1) {
				cellTable[i][29] = 0;
				cellTable[i][30] = 0;
				cellTable[i][31] = 0;
			}
		}
		for (int i = 0; i < 321; i++) {
			if (cellTable[i][1] == 8) {
				int crystalType = cellTable[i][2];
				int crystalLevel = cellTable[i][3];
				int crystalX = cellTable[i][18];
				int crystalY = cellTable[i][19];
				int radius = capRange(GameData.unitParams[crystalType][crystalLevel][4]);
				int crystalIndex = crystalType - GameData.normalUnitCount;
				int refreshTarget = refresh && crystalType == GameData.boostedCrystal ? 1 : 0;
				radius += 8;
				// Range is scaled by 2432/4096 into map units and compared squared to avoid a
				// sqrt. Example: range 40 → 48 → 48*2432/4096 = 28, so 784.
				int scaledRadius = radius * 2432 / 4096;
				int radiusSq = scaledRadius * scaledRadius;
				// Only the first 128 entries can receive bonuses, while crystals are looked for in
				// all 321.
				for (int j = 0; j < 128; j++) {
					int[] target = cellTable[j];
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
									drawUnitGauge(target);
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
			for (i = 0; i < seenCount && registeredIds[i] != unit[2]; i++) {}
			if (i >= seenCount) {
				// registeredIds must have room for every distinct type on the stage.
				registeredIds[seenCount] = unit[2];
				// Edition 2 rows use 3 columns per seen type; other editions use 2, both starting
				// at column 1.
				int column = GameData.mode != 2 ? seenCount * 2 + 1 : seenCount * 3 + 1;
				int value = GameData.waveData[stage][column];
				// Values 1 and -1 select the message without a number.
				if (value != 1 && value != -1) {
					wrapMessage(MessageText.getMonstersMessage(19, new MonsterRef(unit[2]), value));
				} else {
					wrapMessage(MessageText.getMonsterMessage(20, new MonsterRef(unit[2])));
				}
				seenCount++;
			}
			unit[17] |= 1;
		}
	}

	// 移動するユニットを目標位置へ1歩進める
	private void moveUnit(int[] unit, int type, int level) {
		if (!moveLocked && selectedIndex < 0 && state != 15 && state != 11 && state != 10 && (fadeTimer <= 0 || fadeTimer >= 24)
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
						if (canDrop()) {
							unit[5]++;
						}
						int newDirection = directionTo(posX, posY, targetX, targetY);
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

    /**
     * Reads the grid size and the cell entries (x, y, type, extra) from the
     * level data; cells of type 2 or 3 are also collected into the edge list.
     */
    private boolean parseLevelData(byte[] armRows, int rowCount) {
        boolean failed = false;
        edgeCount = 0;
        // Edge, aim and attack tables are cleared first so nothing from the previous level
        // remains.
        for (int k = 0; k < 200; k++) fillArray(this.edges[k], 0, this.edges[k].length);
        for (int k = 0; k < 129; k++) fillArray(this.aimRing[k], 0, this.aimRing[k].length);
        fillArray(this.attackTable, 0, this.attackTable.length);
        ByteArrayInputStream bis = new ByteArrayInputStream(armRows);
        DataInputStream dis = new DataInputStream(bis);
        // rowCount is a byte count, so shortCount is the number of shorts. For example, 40 bytes give shortCount =
        // 20, rows = 16 decoded values and entryCount = 4 cells of four shorts each.
        int shortCount = rowCount / 2;
        int rows = shortCount - 4;
        int[] decoded = new int[rows];
        try {
            this.gridWidth = dis.readShort();
            this.gridHeight = dis.readShort();
            for (int k = 0; k < rows; k++) decoded[k] = dis.readShort();
            int entryCount = rows / 4;
            int[][] entries = new int[entryCount][];
            for (int k = 0; k < entryCount; k++) {
                entries[k] = new int[4];
                if (entries[k] == null) { failed = true; break; }
            }
            if (!failed) {
                for (int k = 0; k < this.cellOwners.length; k++) fillArray(this.cellOwners[k], 0, this.cellOwners[k].length);
                for (int k = 0; k < entryCount; k++) {
                    entries[k][0] = decoded[k * 4 + 0];
                    entries[k][1] = decoded[k * 4 + 1];
                    entries[k][2] = decoded[k * 4 + 2];
                    entries[k][3] = decoded[k * 4 + 3];
                    // The grid is indexed [y][x]: entry 1 is the row and entry 0 the column.
                    this.cellOwners[entries[k][1]][entries[k][0]] = entries[k][2];
                    // Only types 2 and 3 enter the edge list, in the order they appear in the
                    // data.
                    if (2 == entries[k][2] || 3 == entries[k][2]) {
                        this.edges[this.edgeCount][0] = entries[k][0];
                        this.edges[this.edgeCount][1] = entries[k][1];
                        this.edges[this.edgeCount][2] = entries[k][2];
                        this.edgeCount++;
                    }
                }
            }
            for (int k = 0; k < entryCount; k++) {
                if (entries[k] != null) entries[k] = null;
            }
            dis.close(); bis.close();
        } catch (Exception ignored) {
            failed = true;
        }
        return !failed;
    }

    /** Computes the value reported for indicator 29. */
    private int computeSelectIndicator() {
        // Returns 0 or 1 only while a wave runs (wavePhase 2), in state 9, with no target; every other case gives 2.
        if (playMode == 2) {
            return 2;
        }
        if (selectedIndex < 0 && state != 11 && state != 17 && state != 15 && !locked && !suspended && !overlayShown) {
            if (wavePhase == 2 && state == 9 && targetIndex == -1) {
                return autoWasActive ? 1 : 0;
            }
            return 2;
        }
        return 2;
    }

    /** Recomputes the four indicator values and reports each one that changed. */
    private void updateIndicators() {
        int place;
        // While suspended, an overlay is shown or play mode is 2, the place indicator is always 2.
        if (!suspended && !overlayShown && playMode != 2) {
            if (state == 9 && cellCap == 0 && (selectedCell < 0 || selectedIndex >= 0) && selectedIndex >= 0 && consumeGil(selectedIndex, 2)) {
                place = 1;
            } else if (state != 15 && !locked) {
                if (selectedIndex < 0 && state == 9) {
                    place = 0;
                } else {
                    place = 2;
                }
            } else {
                place = 1;
            }
        } else {
            place = 2;
        }
        // Each indicator is sent to the bridge only when it differs from its last reported value,
        // in the order 27, 29, 28, 30.
        if (indicators.placeIndicator != place) {
            indicators.placeIndicator = place;
            GameBridge.query(27, indicators.placeIndicator, 0);
        }
        int select = computeSelectIndicator();
        if (indicators.selectIndicator != select) {
            indicators.selectIndicator = select;
            GameBridge.query(29, indicators.selectIndicator, 0);
        }
        int choice;
        if (!locked && !suspended && !overlayShown && playMode != 2) {
            if (state == 9 && selectedIndex < 0) {
                if (!autoActive) {
                    if (wavePhase != 2) {
                        choice = 1;
                    } else {
                        choice = 2;
                    }
                } else if (wavePhase == 2) {
                    choice = 0;
                } else {
                    choice = 2;
                }
            } else {
                choice = 2;
            }
        } else {
            choice = 2;
        }
        if (indicators.choiceIndicator != choice) {
            indicators.choiceIndicator = choice;
            GameBridge.query(28, indicators.choiceIndicator, 0);
        }
        int empty;
        // Indicator 30 is 1 only in state 9 with nothing selected and bonusRates[0] equal to 0.
        if (playMode != 2 && state == 9 && selectedIndex < 0 && bonusRates[0] == 0 && !suspended && !overlayShown && !locked) {
            empty = 1;
        } else {
            empty = 0;
        }
        if (indicators.emptyIndicator != empty) {
            indicators.emptyIndicator = empty;
            GameBridge.query(30, indicators.emptyIndicator, 0);
        }
    }

    private void playStateMusic() {
        int prev = outerState;
        stopAllBgm(0);
        // State 10 reached from phase 13 plays as phase 13.
        if (prev == 10 && prevPhase == 13) prev = 13;
        switch (prev) {
            case 13:
                if (state == 12) {
                    playTrack(6, false);
                } else if (state == 14) {
                    playTrack(5, false);
                } else if (stage >= 20) {
                    playTrack(3, true);
                } else if (mapNo >= 2) {
                    if (GameData.mode == 1) playTrack(1, true);
                    else playTrack(2, true);
                } else {
                    if (GameData.mode == 2) playTrack(1, true);
                    else playTrack(0, true);
                }
                break;
            case 8:
                // Track 7 plays in state 8 only while counter is 0.
                if (counter == 0) playTrack(7, true);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                playTrack(7, true);
                break;
            default: break;
        }
    }

    private void stopBgm() {
        for (int i = 0; i < bgmPlayers.length; i++) {
            // Empty slots are skipped.
            if (bgmPlayers[i] != null) {
                bgmPlayers[i].stop();
            }
        }
    }

    private boolean loadSprites() {
        int count = getGzipLength(11);
        // sprites must hold at least as many entries as gzip table 11. The low word of each value
        // picks the image.
        for (int i = 0; i < count; i++) {
            sprites[i] = new ImageSprite(LOWORD(getGzipValue(11, i)));
        }
        return true;
    }

    private static String configFileName() {
        return (String) SelectRevision("config1.dat", "config2.dat", "config3.dat");
    }

    /** Writes the save data to the config file as big-endian ints. */
    private int writeConfig() {
        // 3 is returned when encoding fails before the transfer runs; otherwise the transfer
        // result is returned.
        int result = 3;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < saveData.length; i++) {
                // Each int is written high byte first, in the order readConfig expects.
                stream.write(saveData[i] >> 24 & 0xff);
                stream.write(saveData[i] >> 16 & 0xff);
                stream.write(saveData[i] >> 8 & 0xff);
                stream.write(saveData[i] & 0xff);
            }
            byte[] bytes = stream.toByteArray();
            result = transferFile(0, configFileName(), bytes);
            stream.close();
            return result;
        } catch (Exception ignored) {
            // the last result code is returned
        }
        return result;
    }

    /** Reads the save data from the config file; returns the transfer result. */
    private int readConfig() {
        byte[] bytes = new byte[4096];
        int result = transferFile(1, configFileName(), bytes);
        if (result == 0) {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            // 809 ints take 3236 bytes, inside the 4096-byte buffer, so read() never reaches the
            // end; bytes the transfer leaves untouched stay zero. Save data is replaced only when
            // the transfer returns 0.
            for (int i = 0; i < 809; i++) {
                int b0 = stream.read();
                int b1 = stream.read();
                int b2 = stream.read();
                int b3 = stream.read();
                // Rebuilds one big-endian int from four bytes; the mask keeps only the top byte of
                // b0, so the sign comes from that byte alone, as DataInputStream.readInt would
                // give.
                saveData[i] = b0 << 24 & ~0xffffff | b1 << 16 & 0xff0000 | b2 << 8 & 0xff00 | b3 & 0xff;
            }
            try {
                stream.close();
                return result;
            } catch (Exception ignored) {
                return result;
            }
        }
        return result;
    }

    private void resetSaveData() {
        for (int i = 0; i < 809; i++) {
            saveData[i] = 0;
        }
        // Defaults set after clearing; every other entry starts at 0.
        saveData[3] = 2;
        saveData[4] = 1;
        saveData[39] = 1;
        saveData[38] = 1;
        saveData[5] = 1;
        saveData[26] = 1;
    }

    /** Copies the current progress into the save data and writes it out. */
    private void storeProgress() {
        saveData[2] = 1;
        saveData[7] = mapNo;
        saveData[8] = stage;
        saveData[9] = crystalsLeft;
        saveData[10] = gil;
        saveData[11] = cashValue;
        // Six blocks of 128 ints start at 40, 168, 296, 424, 552 and 680. For example, cell 5 goes
        // to 45, 173, 301, 429, 557 and 685, and the last block ends at 807 within 809. Cells that
        // fail the type test keep their earlier saved values.
        for (int i = 0; i < 128; i++) {
            if (GameData.mode == 0 && cellTable[i][1] == 1 || GameData.mode != 0 && (cellTable[i][1] == 1 || cellTable[i][1] == 8)) {
                saveData[i + 40] = cellTable[i][2];
                saveData[i + 168] = cellTable[i][1];
                saveData[i + 296] = cellTable[i][3];
                saveData[i + 424] = cellTable[i][18];
                saveData[i + 552] = cellTable[i][19];
                saveData[i + 680] = cellTable[i][20];
            }
        }
        writeConfig();
    }

    /** Builds a copy of the save data with the current progress, without writing it. */
    private void copyProgress() {
        // Starts from the saved data so entries this method does not set match the stored file.
        copyArray(progressCopy, saveData, progressCopy.length);
        progressCopy[2] = 1;
        progressCopy[7] = mapNo;
        progressCopy[8] = stage;
        progressCopy[9] = crystalsLeft;
        progressCopy[10] = gil;
        progressCopy[11] = cashValue;
        for (int i = 0; i < 128; i++) {
            if (GameData.mode == 0 && cellTable[i][1] == 1 || GameData.mode != 0 && (cellTable[i][1] == 1 || cellTable[i][1] == 8)) {
                progressCopy[i + 40] = cellTable[i][2];
                progressCopy[i + 168] = cellTable[i][1];
                progressCopy[i + 296] = cellTable[i][3];
                progressCopy[i + 424] = cellTable[i][18];
                progressCopy[i + 552] = cellTable[i][19];
                progressCopy[i + 680] = cellTable[i][20];
            }
        }
    }

    private void setFinishPhase() {
        outerState = 13;
        updateIndicators();
    }

    private void enterClosingState() {
        state = 23;
        blinkTimer = 0;
    }

    /** Places the selected item at the cursor, or opens the chosen cell. */
    private void handlePlaceInput() {
        // A queued press counts as a key press once and is cleared whether or not it is used.
        if (!getKey(1048576)) {
            boolean pressed = this.pendingPress;
            this.pendingPress = false;
            if (!pressed) {
                return;
            }
        }
        if (selectedIndex >= 0) {
            if (canPlace) {
                // The first call only checks; the real placement below runs only if the item is
                // usable and the second check still passes.
                int result = placeUnit(cursorX, cursorY, false);
                if (result >= 0) {
                    if (consumeGil(selectedIndex, 0)) {
                        if (placeUnit(cursorX, cursorY, true) >= 0) {
                            beginPlacement();
                            updateCellState(cursorX, cursorY);
                            wrapMessage(MessageText.getJobMessage(17, new JobRef(selectedIndex)));
                            playSe(13);
                        }
                    } else {
                        wrapMessage(MessageText.getMessage(18));
                        playSe(17);
                    }
                } else if (-2 >= result) {
                    wrapMessage(MessageText.getMessage(29));
                    playSe(17);
                }
                // The selection is dropped after any attempt, successful or not, and indicators
                // are refreshed to match.
                selectedIndex = -1;
                updateIndicators();
            } else {
                wrapMessage(MessageText.getMessage(18));
                playSe(17);
            }
        } else if (selectedCell >= 0 && selectedCell >= 0 && (cellTable[selectedCell][1] == 1 || GameData.mode != 0 && cellTable[selectedCell][1] == 8)) {
            playSe(15);
            int kind = cellTable[selectedCell][2];
            int slot = cellTable[selectedCell][3];
            // dirIndex is always dirMask - 1: mask 1 gives 0, 2 gives 1, 4 gives 3. Both are set
            // before the scene change.
            cellCap = 2;
            if (GameData.unitParams[kind][slot][7] == 0) {
                if (GameData.mode == 0 || kind < GameData.normalUnitCount) {
                    dirMask = 1;
                    dirIndex = dirMask - 1;
                } else {
                    dirMask = 2;
                    dirIndex = dirMask - 1;
                }
            } else if (GameData.mode != 0 && kind >= GameData.normalUnitCount) {
                dirMask = 4;
                dirIndex = dirMask - 1;
            } else {
                dirMask = 2;
                dirIndex = dirMask - 1;
            }
            changeState(10);
        }
    }

    private boolean isAwaitingChoice() {
        return selectedIndex < 0 && autoActive;
    }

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
                    int[] def = GameData.unitParams[unitId][level];
                    // Range is the base def[4] plus bonusRates[4] percent. In non-zero game modes
                    // it also adds cell[30] percent of the base, then capRange is applied.
                    // Example: 100 with 20% and 10% gives 130.
                    int range = capRange(def[4] + def[4] * bonusRates[4] / 100
                            + (0 != GameData.mode ? def[4]
                                    * cell[30] / 100 : 0));
                    if ((GameData.unitParams[unitId][level][5] & 1) == 0) {
                        if (canDrop()) {
                            cell[5]++;
                            // Slot 11 is the cooldown. A new target is looked for only once it
                            // reaches 0.
                            if (0 < cell[11]) {
                                cell[11]--;
                                break;
                            }
                            int target;
                            if (2 == GameData.mode) {
                                if (8 == unitId) {
                                    target = BrewScreen.this.findRandomTarget(cell[0],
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
                                if (0 != GameData.mode) {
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
                                int idx = BrewScreen.this.spawnShot(x, y, target, unitId,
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
                    } else if (0 != GameData.mode
                            && (GameData.unitParams[unitId][level][5] & 4) == 4) {
                        int[] unitDef = GameData.unitParams[unitId][level];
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
                                int height = cell[14];
                                // Each of the 4 descent ticks adds a quarter of the gap from −50
                                // to ty. Example: ty 30 gives a gap of 80, so the height goes −50,
                                // −30, −10, 10, 30.
                                int gap = BrewMath.abs((-50) - ty);
                                cell[14] = gap / 4 + height;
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
                                if (GameData.unitParams[u][lv][8] != 0) {
                                    cell[21] = 2;
                                    if (0 <= hit) {
                                        castAreaEffect(u, lv, hit, curX, curY, cellIndex);
                                        int newCell = placeCell(cellTable[hit][18],
                                            cellTable[hit][19], 0, cellIndex);
                                        if (0 <= newCell) {
                                            cellTable[newCell][20] =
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
                        int[] unitDef = GameData.unitParams[unitId][level];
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
                                    midX = x + dxm * range / dist;
                                    midY = y + dym * range / dist;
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
                                    if (GameData.unitParams[unitId][level][8] != 0) {
                                        cell[21] = 2;
                                        castAreaEffect(unitId, level, targetCell, midX, midY,
                                            cellIndex);
                                        int newCell = placeCell(
                                            cellTable[targetCell][18],
                                            cellTable[targetCell][19], 0, cellIndex);
                                        if (0 <= newCell) {
                                            cellTable[newCell][20] =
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
                                int hitCell = BrewScreen.this.spawnShot(curX, curY, hit, unitId,
                                        level, cellIndex);
                                if (0 <= hitCell) {
                                    // Records the start point, target, shot slot and owner that
                                    // the state-9 branch and the shot read later.
                                    cell[6] = curX;
                                    cell[7] = curY;
                                    cell[8] = cellTable[hitCell][10];
                                    cell[10] = hitCell;
                                    if (0 != GameData.mode) {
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
                    if (canDrop() && !enemiesFrozen) {
                        int[] cell = cellTable[cellIndex];
                        int[] info = GameData.enemyParams[cell[2]];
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
                        if ((frameCount & 1) == 0) {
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
                            // percent, on even frameCount ticks only. The step is full below lim/2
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
                        // Flag 4 regenerates 5% of max HP every 8th frameCount tick, at least 1 and
                        // never above max. Example: info[1] 200 at hpRate 150 gives max 300 and
                        // heals 15.
                        if ((info[10] & 4) != 0 && (frameCount & 7) == 0) {
                            int maxHp = (info[1] * GameData.hpRates[stage] / 100);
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
                                        int[] otherInfo = GameData.enemyParams[cellTable[other][2]];
                                        if ((info[10] & 8) != 0) {
                                            int maxHp = (otherInfo[1] * GameData.hpRates[stage] / 100);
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
                            int nextNode = selectTarget(node, -1);
                            // the enemy has reached the end of the path
                            if ((pathPoints[node][6] & 1) != 0) {
                                // Goal reached. The enemy's penalty is capped to the remaining
                                // crystalsLeft for the message only. crystalsTaken still adds the full
                                // info[7]. crystalsLeft stays within 0..20. The slot is freed and
                                // enemiesLeft drops before checkGameOver, so the check sees the new
                                // count.
                                int penalty = info[7];
                                int enemyType = cell[2];
                                if (1 < penalty && 1 < crystalsLeft) {
                                    if (crystalsLeft < penalty) {
                                        penalty = crystalsLeft;
                                    }
                                    wrapMessage(MessageText.getMessage(39).replace(
                                        "[num]", new String("" + penalty)));
                                } else {
                                    wrapMessage(MessageText.getMessage(12));
                                }
                                crystalsTaken[enemyType] += info[7];
                                if (Config.isVibrationEnabled()) {
                                    Vibration.start();
                                }
                                playSe((int) (Math.random() * 4.0) + 18);
                                crystalsLeft = limit(crystalsLeft - penalty, 0, 20);
                                GameBridge.query(23, crystalsLeft, 0);
                                cell[1] = 0;
                                clearChannel(cell[0]);
                                enemiesLeft--;
                                checkGameEnd();
                                break;
                            }
                            cell[13] = nextNode;
                            int direction = directionTo(pathPoints[node][0],
                                pathPoints[node][1], pathPoints[node][2],
                                pathPoints[node][3]);
                            if (0 <= direction) {
                                cell[12] = direction;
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
                                initParticle(cell[18], cell[19] - info[12],
                                    cell[12], 0);
                                initParticle(cell[18], cell[19] - info[12],
                                    cell[12], 1);
                                initParticle(cell[18], cell[19] - info[12],
                                    cell[12], 2);
                            } else if ((int) (Math.random() * 3.0) == 2) {
                                initParticle(cell[18], cell[19] - info[12],
                                    cell[12], 0);
                            }
                        }
                        notifyNewUnit(cell);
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
                    int kind = GameData.unitParams[unitId][0][8];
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
                                if ((GameData.unitParams[tu][0][5] & 1) != 0) {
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
                                cellTable[targetCell][34] = (GameData.unitParams[unitId][level]
                                    [3]);
                                cellTable[targetCell][26] = 2;
                            } else {
                                castAreaEffect(unitId, level, targetCell, cell[18], cell[19],
                                    cellIndex);
                            }
                            placeCell(cell[18], cell[19],
                                GameData.unitParams[unitId][level][11], cellIndex);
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
                            duration = GameData.objectTable[cell[24]][1];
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
        // While enemiesFrozen is set, enemies are frozen. bonusRates[6] counts down and the freeze ends
        // once it would go below 0, so it lasts its value + 1 ticks.
        if (enemiesFrozen) {
            bonusRates[6]--;
            if (bonusRates[6] < 0) {
                bonusRates[6] = 0;
                enemiesFrozen = false;
            }
        }
        updateSprites();
    }

    // Draws the text line by line, splitting at "\n" or "/r"; at most 30 lines are drawn.
    private static int drawTextLines(DrawCanvas canvas, String text, int x, int y,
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
                if (lfIndex != -1 && crIndex == lfIndex + 1) {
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
        for (int slot = 0; slot < GameData.effectMax; slot++) {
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
        int physical = GameData.unitParams[unitId][level][1];
        int magic = GameData.unitParams[unitId][level][2];
        int slow = GameData.unitParams[unitId][level][3];
        int physicalDamage;
        int magicDamage;
        int slowAmount;
        if (0 != GameData.mode) {
            int physicalBonus = bonusRates[2] * physical / 100 + physical;
            physicalDamage = physical * cellTable[cellIndex][29] / 100 + physicalBonus;
            int magicBonus = bonusRates[2] * magic / 100 + magic;
            magicDamage = magic * cellTable[cellIndex][29] / 100 + magicBonus;
            int slowBonus = bonusRates[2] * slow / 100 + slow;
            slowAmount = slow * cellTable[cellIndex][29] / 100 + slowBonus;
        } else {
            physicalDamage = physical + bonusRates[2] * physical / 100;
            magicDamage = magic + bonusRates[2] * magic / 100;
            slowAmount = slow + bonusRates[2] * slow / 100;
        }
        int flags = GameData.unitParams[unitId][level][12];
        // The radius is converted to screen units, padded by 16 and squared, so it is compared
        // against squared distances. Example: 100 becomes 59, then 75, then 5625.
        int radius = GameData.unitParams[unitId][level][10] * 2432 / 4096;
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
                        int physicalSplash = (radius - distSq) * physicalDamage / radius;
                        int magicSplash = (radius - distSq) * magicDamage / radius;
                        int slowSplash = (radius - distSq) * slowAmount / radius;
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
                                if (hitCount < 3) {
                                    hitCount++;
                                }
                            }
                        } else {
                            applyDamage(other, x, y, physicalSplash, magicSplash, slowSplash, 0, cellIndex);
                        }
                    }
                }
            }
            for (int idx = 0; idx < hitCount; idx++) {
                int physicalSplash = (radius - stageGrid[idx][1]) * physicalDamage / radius;
                int magicSplash = (radius - stageGrid[idx][1]) * magicDamage / radius;
                int slowSplash = (radius - stageGrid[idx][1]) * slowAmount / radius;
                applyDamage(stageGrid[idx][0], x, y, physicalSplash, magicSplash, slowSplash, 0, cellIndex);
            }
        }
        // The chosen target is excluded from the splash loop and always takes full damage.
        applyDamage(targetCell, x, y, physicalDamage, magicDamage, slowAmount, 0, cellIndex);
    }

	/** Put an item into the first free slot. Positions are stored scaled by 1000. */
	private void spawnFallingItem(int x, int y, int vx, int vy, int ay, int tag, int mode){
		// Example: x = 120 gives (int)159.96 = 159, stored as 159000.
		int                        sx = (int)(x * 1.333f);
		int                        sy = (int)(y * 1.333f);
		int                        i;
		i = 0;
		// Fills the first free slot only. If every slot is active, the item is silently not
		// spawned.
		while(i < GameData.itemMax){
			if(isItemActive(i)){
				i++;
				continue;
			}
			// Clears the whole slot so the phase, alpha and other fields left from a previous item
			// start at 0.
			fillArray(items[i], 0, items[i].length);
			items[i][0] = 1;
			items[i][1] = sx * 1000;
			items[i][2] = sy * 1000;
			items[i][3] = vx * 1000;
			items[i][4] = vy * 1000;
			items[i][5] = 0;
			items[i][6] = ay * 1000;
			items[i][9] = tag;
			items[i][SYOKAN_ANI_FRAM] = 0;
			// Mode 1 starts fully transparent so the sequence can fade it in. Every other mode
			// starts at 100.
			items[i][SYOKAN_ANI_SCALEF] = mode == 1 ? 0 : 100;
			// Items are kept sorted by descending Y only during the first end sequence.
			if(0 == cellGroup){
				sortItems();
			}
			break;
		}
	}

	/** Draw the bar strip at y = 273. */
	private void drawTopBar(DrawCanvas canvas){
		int                        sx = spriteWidth(0, 0);
		canvas.setColorRgb(7, 29, 35);
		canvas.fillRect(0, 273, 320, 47);
		drawSprite(0, 0, 48, 320, 33, canvas);
		canvas.setColorRgb(25, 69, 116);
		canvas.fillRect(1, 276, 47, 41);
		canvas.setColorRgb(23, 44, 66);
		// Fills from the sprite's right end plus 48 to the right edge at 320.
		canvas.fillRect(sx + 48, 276, 320 - (sx + 48), 41);
	}

	/** Draw the tutorial dialog box for the given message index, with the
	 *  message text and a blinking indicator. */
	private void drawTutorialWindow(DrawCanvas canvas, int id){
		int                        yBase;
		if(tutorialCursorY < 20){
			yBase = 95;
		}else{
			yBase = 45;
		}
		int                        windowType = TUTORIAL_WINDOW[id][1];
		int                        sc = TUTORIAL_WINDOW[id][2];
		if(id == 0){
			sc = 6;
			windowType = 3;
		}
		// With id 0 (type 3, sc 6): (48 + 10 - 6 + 10) * 1.333 = 82.
		drawPanel(canvas, 2, yBase + 3, 314, (int)((windowType * 16 + 10 - sc + 10) * 1.333f), 1, false, 0, 0, 0, 0);
		// For id 0: (3 + 1) * 16 - 6 - 2 = 56.
		int arrowY = (windowType + 1) * 16 - sc - 2;
		int prevSize = getFontSize();
		// The tutorial font size is fitted once and kept in GameData for later windows.
		if(!GameData.fontFitted){
			LandTutorialText.fitFontSize(canvas);
			GameData.fontFitted = true;
		}
		setFontSize(canvas, GameData.fontSize);
		drawTextAt(canvas, MessageText.getTutorialMessage(id), 7, yBase + 7, 17);
		// Restores the caller's font size so later text is not drawn at the tutorial size.
		setFontSize(canvas, prevSize);
		// The arrow shows on 3 frames out of every 8, and only while animTimer2 is 25.
		if((frameCount & 0x7) < 3 && animTimer2 == 25){
			drawSprite(3, 7, 149, (int)((arrowY + yBase) * 1.333f), 4, canvas);
		}
	}

	/** Outline the range of the next level of the given row's entry. */
	private void drawTargetGauge(DrawCanvas canvas, int row, int col){
		int                        idx = GameData.unitParams[row][col][4];
		int                        cx = cellTable[selectedCell][18];
		int                        cy = cellTable[selectedCell][19];
		// The next level's entry is read, so col + 1 must be below levelCount[row]. Row 4 never
		// gets a gauge.
		if(row != 4 && idx > 0 && (col + 1) < GameData.unitParams[row].length){
			// Squashes Y by 273/320; for example cy = 160 becomes 136.
			int lcy = cy * 273 / 320;
			// The base range plus bonusRates[4] percent, with integer division. A base of 100 at
			// 20 percent gives 120.
			int r = GameData.unitParams[row][col + 1][4] + GameData.unitParams[row][col + 1][4] * bonusRates[4] / 100;
			if(GameData.mode != 0){
				r += GameData.unitParams[row][col + 1][4] * cellTable[selectedCell][30] / 100;
			}
			canvas.setColorRgb(0, 255, 0);
			cx = (int)(cx * 1.333f);
			cy = (int)(lcy * 1.333f);
			// The radius is capped at 230, then scaled by 1.333 and by 2432/4096. For r = 120: 120
			// * 1.333 = 159, and 159 * 2432 / 4096 = 94.
			r = (int)(capRange(r) * 1.333f) * 2432 / 4096;
			if(drawReady){
				// The height uses the same 273/320 squash as lcy, so the circle matches the
				// squashed vertical axis.
				canvas.drawArcOutline(cx - r, cy - r * 273 / 320, r * 2, r * 273 * 2 / 320, 0, 360);
			}
			// Restores white so later drawing is not green.
			canvas.setColorRgb(255, 255, 255);
		}
	}

	/** Draw the menu frame at the given y with the given height. */
	private void drawMenuFrame(DrawCanvas canvas, int y, int height, int bgY){
		int cornerWidth = spriteWidth(0, frameIndexTable[1][0]);
		int cornerHeight = spriteHeight(0, frameIndexTable[1][0]);
		int bottomWidth = spriteWidth(0, frameIndexTable[1][2]);
		int bottomHeight = spriteHeight(0, frameIndexTable[1][2]);
		// The top and bottom edge width between the two corner pieces of a 316-wide frame.
		int innerWidth = 316 - cornerWidth - bottomWidth;
		int innerHeight = height - cornerHeight - bottomHeight;
		for(int i = 0; i < 2; ++i){
			drawLayerImage(canvas, GameData.menuImage, 2, y, cornerWidth, cornerHeight, MAKE_MENU_BORD_POS_TBL[0][0], MAKE_MENU_BORD_POS_TBL[0][1], cornerWidth, cornerHeight, 2);
			drawLayerImage(canvas, GameData.menuImage, 2 + cornerWidth + innerWidth, y, cornerWidth, cornerHeight, MAKE_MENU_BORD_POS_TBL[2][0], MAKE_MENU_BORD_POS_TBL[2][1], cornerWidth, cornerHeight, 2);
			drawLayerImage(canvas, GameData.menuImage, 2, y + height - bottomHeight, cornerWidth, cornerHeight, MAKE_MENU_BORD_POS_TBL[1][0], MAKE_MENU_BORD_POS_TBL[1][1], cornerWidth, cornerHeight, 2);
			drawLayerImage(canvas, GameData.menuImage, 2 + cornerWidth + innerWidth, y + height - bottomHeight, cornerWidth, cornerHeight, MAKE_MENU_BORD_POS_TBL[3][0], MAKE_MENU_BORD_POS_TBL[3][1], cornerWidth, cornerHeight, 2);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 2 + cornerWidth, y, innerWidth, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 2, y + cornerHeight, 1, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 314, y + cornerHeight, 1, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][0], 2 + cornerWidth, y + height - 4, innerWidth, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][1], 2 + cornerWidth, y + 1, innerWidth, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][1], 3, y + cornerHeight, 1, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][2], 2 + cornerWidth, y + 2, innerWidth, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][2], 4, y + cornerHeight, 1, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][3], 314 + 1, y + cornerHeight, 1, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][3], 2 + cornerWidth, y + height - 3, innerWidth, 1);
			drawBlendedRect(canvas, BOARD_COLOR[1][4], 314 + 2, y + cornerHeight, 2, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][4], 2 + cornerWidth, y + height - 2, innerWidth, 2);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + cornerWidth, y + cornerHeight, innerWidth, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + cornerWidth, y + 3, innerWidth, cornerHeight - 3);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + cornerWidth, y + cornerHeight + innerHeight, innerWidth, bottomHeight - 4);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + 3, y + cornerHeight, cornerWidth - 3, innerHeight);
			drawBlendedRect(canvas, BOARD_COLOR[1][5], 2 + cornerWidth + innerWidth, y + cornerHeight, cornerWidth - 4, innerHeight);
		}
		rect(canvas, 320, bgY, 9, 2, 1);
	}

	/** Draw the 20x20 icon {@code index} of the given kind at (x, y). */
	private void drawItemIcon(DrawCanvas canvas, int kind, int index, int x, int y){
		int total;
		// kind must be 0 to 3, mapping to icon rows 9 down to 6. Any other kind indexes row -1 and
		// throws.
		switch(kind){
			case 0:
				total = 9;
				break;
			case 1:
				total = 8;
				break;
			case 2:
				total = 7;
				break;
			case 3:
				total = 6;
				break;
			default:
				total = -1;
				break;
		}
		int[] iconTable = GameData.frameTable[total];
		if(saveData[5] == 1){
			// Icons sit side by side 20 units apart, so index n starts 20 * n units in.
			drawLayerImage(canvas, GameData.iconImage, x, y, 20, 20, iconTable[0] + index * 20, iconTable[1], 20, 20, 1);
		}else{
			drawSpriteAt(5, kind, x, y, index * 20, 0, 20, 20, 17, canvas);
		}
	}

	/** Draw a framed panel with an extra strip of height {@code stage} below it. */
	private void drawPanel(DrawCanvas canvas, int x, int y, int w, int h, int stage){
		// The inner sizes leave out the two 21-unit corners on each axis.
		int iw = w - 42;
		int ih = h - 42;
		drawSprite(0, frameIndexTable[4][0], x, y, 1, canvas);
		drawSprite(0, frameIndexTable[4][1], x + 21 + iw, y, 1, canvas);
		drawSprite(0, frameIndexTable[4][2], x, y + h - 21, 1, canvas);
		drawSprite(0, frameIndexTable[4][3], x + 21 + iw, y + h - 21, 1, canvas);
		// The bottom corners sit below the extra strip of height stage.
		drawSprite(0, frameIndexTable[4][4], x, y + h + stage, 1, canvas);
		drawSprite(0, frameIndexTable[4][5], x + 21 + iw, y + h + stage, 1, canvas);
		canvas.setColorRgb(0, 48, 79);
		canvas.fillRect(x + 21, y, iw, 1);
		canvas.setColorRgb(24, 106, 135);
		canvas.fillRect(x, y + 21, 1, ih);
		canvas.setColorRgb(6, 41, 55);
		canvas.fillRect(x + 21, y + h - 6, iw, 1);
		canvas.setColorRgb(19, 89, 119);
		canvas.fillRect(x + 21, y + 1, iw, 1);
		canvas.setColorRgb(74, 184, 205);
		canvas.fillRect(x + 1, y + 21, 1, ih);
		canvas.setColorRgb(68, 155, 182);
		canvas.fillRect(x + 21, y + 2, iw, 1);
		canvas.setColorRgb(58, 119, 147);
		canvas.fillRect(x + 2, y + 21, 1, ih);
		canvas.setColorRgb(34, 86, 114);
		canvas.fillRect(x + w - 5, y + 21, 1, ih);
		canvas.setColorRgb(9, 64, 95);
		canvas.fillRect(x + w - 4, y + 21, 1, ih);
		canvas.setColorRgb(0, 34, 55);
		canvas.fillRect(x + w - 3, y + 21, 1, ih);
		canvas.setColorRgb(1, 26, 42);
		canvas.fillRect(x + w - 2, y + 21, 2, ih);
		canvas.setColorRgb(21, 55, 57);
		canvas.fillRect(x + 21, y + h - 5, iw, 1);
		canvas.setColorRgb(39, 100, 102);
		canvas.fillRect(x + 21, y + h - 4, iw, 1);
		canvas.setColorRgb(1, 27, 43);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 2, iw, 2);
		canvas.setColorRgb(50, 97, 127);
		canvas.fillRect(x + 21, y + 21, iw, ih);
		canvas.fillRect(x + 21, y + 3, iw, 18);
		canvas.fillRect(x + 21, y + 21 + ih, iw, 15);
		canvas.fillRect(x + 3, y + 21, 18, ih);
		canvas.fillRect(x + 21 + iw, y + 21, 16, ih);
		canvas.setColorRgb(21, 125, 122);
		canvas.fillRect(x, y + 42 + ih, 1, stage);
		canvas.setColorRgb(35, 115, 117);
		canvas.fillRect(x + w - 5, y + 42 + ih, 1, stage);
		canvas.setColorRgb(10, 90, 96);
		canvas.fillRect(x + w - 4, y + 42 + ih, 1, stage);
		canvas.setColorRgb(71, 204, 180);
		canvas.fillRect(x + 1, y + 42 + ih, 1, stage);
		canvas.setColorRgb(58, 148, 143);
		canvas.fillRect(x + 2, y + 42 + ih, 1, stage);
		canvas.setColorRgb(0, 41, 56);
		canvas.fillRect(x + w - 3, y + 42 + ih, 1, stage);
		canvas.setColor(2040355);
		canvas.setColorRgb(1, 26, 42);
		canvas.fillRect(x + w - 2, y + 42 + ih, 2, stage);
		canvas.setColorRgb(51, 126, 128);
		canvas.fillRect(x + 3, y + 42 + ih, 18, stage);
		canvas.fillRect(x + 21 + iw, y + 42 + ih, 16, stage);
		canvas.fillRect(x + 21, y + 42 + ih - 3, iw, stage + 21 - 2);
		canvas.setColorRgb(29, 114, 115);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 5, iw, 1);
		canvas.setColorRgb(2, 65, 77);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 4, iw, 1);
		canvas.setColorRgb(1, 30, 49);
		canvas.fillRect(x + 21, y + 63 + ih + stage - 3, iw, 1);
	}

	/** Apply the sound switch once. */
	private void setSoundEnabled(boolean flag){
		// Only the first call has an effect; soundSwitchSet latches after it.
		if(!soundSwitchSet){
			if(flag){
				GameBridge.current.done = true;
				GameBridge.current.startTimer();
			}
			else{
				GameBridge.current.done = false;
				GameBridge.current.startTimer();
			}
			soundSwitchSet = true;
		}
	}

	/**
	 * Fills only the first len entries, so len must not exceed a.length.
	 */
	private static void fillArray(int[] a, int val, int len){
		for(int i = 0; i < len; ++i){
			a[i] = val;
		}
	}

	/**
	 * Split a string into lines at line breaks and wherever a line gets
	 * too wide, appending each line to labelTexts.
	 */
	private boolean wrapMessage(String s){
		int                        start;
		int                        space;
		int                        strLen = s.length();
		messageWrapped = true;
		// Widths are measured at a fixed size of 12, so the 256 limit is independent of the
		// current font.
		paint.setTextSize(12.0f);
		int i = 0;
		start = 0;
		while(true){
			space = s.indexOf(new String("\n"), start);
			boolean newlineChar;
			if(space < 0){
				newlineChar = false;
				space = strLen;
			}else{
				newlineChar = true;
			}
			try{
				// Shortens the line one character at a time until its width plus 2 is under 256.
				// Clearing newlineChar makes the next line start at the cut character instead of
				// skipping it.
				while((int)paint.measureText(s.substring(start, space)) + 2 >= 256){
					space--;
					newlineChar = false;
				}
			}catch(Throwable e){
				throw new RuntimeException(e);
			}
			// With 16 lines queued, the texts shift down by one so the oldest line is dropped
			// before the new one is stored.
			if(16 <= messageCount){
				for(int j = 1; j < messageCount; ++j){
					labelTexts[j - 1] = labelTexts[j];
					labelValues[j - 1] = labelValues[j];
				}
				--messageCount;
			}
			labelValues[messageCount] = i;
			labelTexts[messageCount] = s.substring(start, space);
			++messageCount;
			if(!newlineChar){
				start = space;
			}else{
				start = space + 1;
			}
			// Stops once the whole string is consumed. A trailing "\n" adds no empty line, while
			// an empty string adds exactly one empty line.
			if(strLen <= start){
				idleTimer = 5;
				return true;
			}
			i++;
		}
	}

	/** Move the effects; free kind 1 effects that left the screen. */
	private void updateSprites(){
		for(int i = 0; i < GameData.effectMax; i++){
			if(effectSlots[i][0] != 0){
				// Velocity is updated before position. With velocity 2 and acceleration 1, the
				// velocity becomes 3 and the position moves by 3.
				effectSlots[i][3] += effectSlots[i][5];
				effectSlots[i][4] += effectSlots[i][6];
				effectSlots[i][1] += effectSlots[i][3];
				effectSlots[i][2] += effectSlots[i][4];
				// Only kind 1 effects are freed when off screen; other kinds stay until the board
				// is reset.
				if(effectSlots[i][0] != 1){
					continue;
				}
				if((effectSlots[i][1] < -10) || (effectSlots[i][1] > 320) || (effectSlots[i][2] < -10) || (effectSlots[i][2] > 310)){
					fillArray(effectSlots[i], 0, effectSlots[i].length);
				}
			}
		}
	}

	private void resetBoard(){
		clearItems();
		for(int i = 0; i < GameData.effectMax; i++){
			fillArray(effectSlots[i], 0, effectSlots[i].length);
		}
		killCount = 0;
		bonusStep = 0;
		frameTimer = 0;
		animFrame = 0;
		finalScore = 0;
		bonusActive = false;
		// GameBridge is disabled only if an action was pending and active.
		if(0 != pendingAction){
			pendingAction = 0;
			if(actionActive){
				GameBridge.setEnabled(false);
				actionActive = false;
			}
		}
	}

	private void clearItems(){
		for(int i = 0; i < GameData.itemMax; i++){
			fillArray(items[i], 0, items[i].length);
		}
	}

	/** Sort the active items by descending Y. */
	private void sortItems(){
		int i, j;
		int[] iTmp = new int[GameData.itemFieldCount];
		// Exchange sort over the active slots only. Inactive slots keep their positions, and
		// active rows are swapped whole through iTmp.
		for(i = 0; i < GameData.itemMax - 1; i++){
			if(isItemActive(i)){
				for(j = i + 1; j < GameData.itemMax; j++){
					if(isItemActive(j)){
						if(items[i][2] < items[j][2]){
							fillArray(iTmp, 0, iTmp.length);
							copyArray(iTmp, items[i], iTmp.length);
							copyArray(items[i], items[j], items[i].length);
							copyArray(items[j], iTmp, items[j].length);
						}
					}
				}
			}
		}
	}

	/** Move the items and run one step of the current end sequence. */
	private void updateItems(){
		boolean doTick;
		for(int i = 0; i < GameData.itemMax; i++){
			if(items[i][0] == 1){
				items[i][3] += items[i][5];
				items[i][4] += items[i][6];
				items[i][1] += items[i][3];
				items[i][2] += items[i][4];
				// Only passing the right edge (320 units, stored as 320000) frees an item. Items
				// that leave by any other edge stay active.
				doTick = items[i][1] >= 320000;
				if(doTick){
					fillArray(items[i], 0, items[i].length);
				}
			}
		}
		if(cellGroup == 0){
			if(killCount == 0){
				if(advanceCounter(6)){
					killCount++;
				}
			}
			else if(killCount == 1){
				if(frameTimer % 6 == 0){
					if(finalScore < GameData.itemMax){
						// Spawns 4 or 6 entries per burst. finalScore counts every entry,
						// particles included, and that count caps the bursts at itemMax.
						int k, num = ((int)(Math.random() * 2) + 2) * 2;
						int bx;
						int by;
						int type;
						int vel;
						for(k = 0; k < num; k++){
							finalScore++;
							type = (int)(Math.random() * 6);
							// Entries start left of the screen, offset by stageParams plus 0 to 12
							// in steps of 3.
							bx = -(GameData.itemTable[cellGroup][9] + (int)(Math.random() * 5) * 3);
							by = type * 41 + (int)(Math.random() * 7) * 5 + 20;
							// The speed is 7 to 12 units per frame.
							vel = (int)(Math.random() * 6) + 7;
							switch(type){
								case 0:
									spawnFallingItem(bx, by, vel, 0, 0, 2, 0);
									break;
								case 1:
									spawnParticle(bx, by, (int)(Math.random() * 21) - 10);
									break;
								case 2:
									spawnParticle(bx, by, (int)(Math.random() * 21) - 10);
									break;
								case 3:
									spawnFallingItem(bx, by, vel, 0, 0, 2, 0);
									break;
								case 4:
									spawnParticle(bx, (int)(Math.random() * 80) + 20, (int)(Math.random() * 30) + 20);
									break;
								case 5:
									spawnParticle(bx, 190 - (int)(Math.random() * 80), -((int)(Math.random() * 30) + 20));
									break;
							}
						}
					}
				}
				if(frameTimer % 12 == 0){
					playSe(24);
				}
				if(frameTimer >= 30){
					if(frameTimer % 2 == 0){
						int i, spawnNum = (int)(Math.random() * 3) + 2;
						int quadrant = (int)(Math.random() * 4);
						for(i = 0; i < spawnNum; i++){
							// Scatters into consecutive quadrants, wrapping round. A start of 3
							// with 3 spawns gives quadrants 3, 0 and 1.
							scatterInQuadrant(1, (quadrant + i) % 4);
						}
					}
				}
				frameTimer++;

				// The burst stage ends only when no item is active. frameTimer is reset for the
				// next stage.
				boolean noItem = true;
				for(int i = 0; i < GameData.itemMax; i++){
					if(isItemActive(i)){
						noItem = false;
						break;
					}
				}
				if(noItem){
					frameTimer = 0;
					killCount++;
				}

				sortItems();
				return;
			}
			else if(killCount == 2){
				fadeOverlay.startFade(2);
				killCount++;
			}
			else if(killCount == 3){
				if(fadeOverlay.isFinished()){
					fadeOverlay.startFade(1);
					killCount++;
				}
			}
			else if(killCount == 4){
				// Reset the board before switching state, and restore the flags afterwards.
				resetBoard();
				changeState(nextStage);
				restoreFlags();
			}
		}
		else{
			if(0 == bonusStep){
				animFrame = frameTimer / 2 % 6;
				if(advanceCounter(6)){
					animFrame = 5;
					bonusStep++;
				}
			}
			else if(1 == bonusStep){
				bonusActive = true;
				// Spawned with mode 1 at alpha 0. Step 2 adds 10 per frame, so it is fully opaque
				// after 10 frames.
				spawnFallingItem(170, 70, -5, 12, -2, 1, 1);
				bonusStep++;
			}
			else if(2 == bonusStep){
				if(advanceCounter(10)){
					bonusStep++;
				}
				for(int i = 0; i < GameData.itemMax; i++){
					if(items[i][0] == 1){
						items[i][SYOKAN_ANI_SCALEF] += 10;
						if(items[i][SYOKAN_ANI_SCALEF] >= 100){
							items[i][SYOKAN_ANI_SCALEF] = 100;
						}
					}
				}
			}
			else if(3 == bonusStep){
				bonusActive = false;
				clearItems();
				spawnFallingItem(120, 82, 0, 0, 0, 0, 0);
				playSe(12);
				bonusStep++;
			}
			else if(4 == bonusStep){
				// Bob the first item up and down.
				items[0][SYOKAN_ANI_FRAM]++;
				// Each frame the sine offset is added to the current Y, not to a fixed base, so
				// the motion is the running sum of the offsets. Y is cut to whole units first,
				// which drops any fraction below 1000. Slot 0 is the item spawned in step 3,
				// because clearItems() ran just before it.
				items[0][2] = (items[0][2] / 1000 + sin(items[0][SYOKAN_ANI_FRAM] * 256) * 2 / 4096) * 1000;
				int i, spawnNum = (int)(Math.random() * 2) + 8;

				for(i = 0; i < spawnNum; i++){
					scatterInQuadrant(2, (int)(Math.random() * 4));
				}

				if(advanceCounter(40)){
					bonusStep++;
				}
				return;
			}
			else if(5 == bonusStep){
				clearItems();
				bonusActive = true;
				// Mode 0 starts at alpha 100. Step 6 takes 10 per frame, so it reaches 0 after 10
				// frames.
				spawnFallingItem(120, 82, -7, 12, -3, 1, 0);
				bonusStep++;
			}
			else if(6 == bonusStep){
				if(advanceCounter(10)){
					bonusStep++;
				}
				for(int i = 0; i < GameData.itemMax; i++){
					if(items[i][0] == 1){
						items[i][SYOKAN_ANI_SCALEF] -= 10;
						if(items[i][SYOKAN_ANI_SCALEF] <= 0){
							items[i][SYOKAN_ANI_SCALEF] = 0;
						}
					}
				}
			}
			else if(7 == bonusStep){
				fadeOverlay.startFade(2);
				bonusStep++;
			}
			else if(8 == bonusStep){
				if(fadeOverlay.isFinished()){
					fadeOverlay.startFade(1);
					bonusStep++;
				}
			}
			else if(9 == bonusStep){
				resetBoard();
				changeState(nextStage);
				restoreFlags();
			}
		}
	}

	/** Move the effects; free kind 1 effects that left the screen. */
	private void updateSpriteMotion(){
		for(int i = 0; i < GameData.effectMax; i++){
			if(effectSlots[i][0] != 0){
				// Same velocity-then-position step as updateSprites().
				effectSlots[i][3] += effectSlots[i][5];
				effectSlots[i][4] += effectSlots[i][6];
				effectSlots[i][1] += effectSlots[i][3];
				effectSlots[i][2] += effectSlots[i][4];
				if(effectSlots[i][0] != 1){
					continue;
				}
				if((effectSlots[i][1] < -10) || (effectSlots[i][1] > 320) || (effectSlots[i][2] < -10) || (effectSlots[i][2] > 310)){
					fillArray(effectSlots[i], 0, effectSlots[i].length);
				}
			}
		}
	}

	/** Draw the range circle around the marker. */
	private void drawPlayerMarker(){
		if(selectedIndex < 0){
			return;
		}
		int mx = cursorX * 6;
		int my = cursorY * 6;
		// The same capped range formula as the gauge, always taken from level 0 of the cellIndex
		// row.
		int count = capRange(GameData.unitParams[cellIndex][0][4] + GameData.unitParams[cellIndex][0][4] * bonusRates[4] / 100) * 2432 / 4096;
		// Y is squashed by 273/320 like the gauge: cursorY 40 draws at 240 * 273 / 320 = 204.
		computeAttackArc(128, mx, my * 273 / 320, count);
	}

	/** Scroll the clouds left, respawning each one at the right once it has left the screen. */
	private void updateCloudLayer(){
		if (!cloudsVisible || saveData[5] == 0) {
			return;
		}
		for(int i = 0; i < 3; i++){
			// X is kept times 10, so a speed of 8 to 17 moves 0.8 to 1.7 units per frame.
			clouds[i][0] -= clouds[i][2];
			if(clouds[i][0] < -(spriteRectTable[i][2] * 10)){
				clouds[i][0] = ((int)(Math.random() * 10) + 320) * 10;
				// Cloud i stays in its own band. For i = 1 the base 50 to 70 becomes 66 to 93
				// after scaling.
				clouds[i][1] = (int)(((int)(Math.random() * 3) * 10 + i * 40 + 10) * 1.333f);
				clouds[i][2] = ((int)(Math.random() * 10) + 8);
			}
		}
	}

	/** Recompute the per-row wave offsets; the amplitude shrinks towards the last row. */
	private boolean updateWaveOffsets(){
		for(int i = 0; i < barCount; i++){
			int tmp = counters[4] + i;
			// Integer division gives the last four rows an amplitude of 0. With barCount 20, row 0
			// gets 4 and row 16 gets 0.
			int mul = (barCount - i) / 5;
			// The phase advances 256 per row, so neighbouring rows sit at different points of the
			// wave.
			barOffsets[i] = cos(tmp * 256) * mul / 4096;
		}
		return true;
	}

	private boolean isFinished3(){
		return windowWidth == windowHeight;
	}

    private void openMenu()
    {
        backEnabled = false;
        fillArray(menuFlags, 0, menuFlags.length);
        // While autoplay is or was active, entry 1 is flagged and one fewer entry is offered. The
        // query receives the last index, not the count.
        if (!autoActive && !autoWasActive)
        {
            menuItemCount = 6;
        }
        else
        {
            menuFlags[1] = 1;
            menuItemCount = 5;
        }
        menuCursor = 0;
        menuDepth = 2;
        changeState(15);
        update();
        GameBridge.query(21, menuItemCount - 1, 0);
    }

    private void switchToList()
    {
        playSe(15);
        menuDepth = 1;
        changeState(11);
        clearKeyState();
    }

    /**
     * Clears column 26 on all 321 units. An itemTable column 0 value of -1 means no sprite to
     * reset.
     */
    private void resetMarks()
    {
        for (int i = 0; i < 321; i++)
        {
            cellTable[i][26] = 0;
        }
        if (GameData.itemTable[0][0] != -1)
            setSpriteValue(GameData.itemTable[0][0], 100);
        if (GameData.itemTable[1][0] != -1)
            setSpriteValue(GameData.itemTable[1][0], 100);
    }

    /**
     * Returns true only when cancelled. Using an item switches to state 18 but returns false so
     * the caller does not also resume.
     */
    private boolean updateItemConfirm()
    {
        // Key 65536 or touch-up goes back to the list only while cellGroup is 1. Key 131072 or
        // touch-down does so only while cellGroup is 0.
        if (!isActive(65536) && !touchReleased || this.cellGroup != 1)
        {
            if (!isActive(131072) && !touching || this.cellGroup != 0)
            {
                if (getKey(2097152) || getKey(32768))
                {
                    selectedIndex = -1;
                    resetMarks();
                    menuDepth = 0;
                    listOpen = false;
                    GameBridge.query(25, 0, 0);
                    return true;
                }
                if (getKey(1048576) || touchTapped)
                {
                    clearKeyState();
                    resetCounters();
                    // Items can be used only while wavePhase is 2. Otherwise a message is shown
                    // and nothing changes.
                    if (wavePhase != 2)
                    {
                        wrapMessage(MessageText.getMessage(31));
                        playSe(17);
                    }
                    else
                    {
                        int current = this.crystalsLeft;
                        int item = this.cellGroup;
                        // the item can only be used while enough points remain
                        if (current > GameData.itemTable[item][1])
                        {
                            resetMarks();
                            changeState(18);
                            playSe(13);
                            listOpen = false;
                            GameBridge.query(25, 0, 0);
                        }
                        else
                        {
                            wrapMessage(MessageText.getMessage(28));
                            playSe(17);
                        }
                    }
                }
            }
            else
            {
                switchToList();
            }
        }
        else
        {
            switchToList();
        }
        return false;
    }

    /**
     * Returns true when the list closes, either by cancel or by a valid pick. An unselectable pick
     * shows a message and keeps the list open.
     */
    private boolean updateListSelect()
    {
        int step;
        if (isActive(262144))
        {
            step = -1;
        }
        else if (isActive(524288))
        {
            step = 1;
        }
        else if (!isActive(65536) && !touchReleased)
        {
            if (!isActive(131072) && !touching)
            {
                if (getKey(2097152) || getKey(32768))
                {
                    // In nonzero modes a cancel resets the cursor to the first entry. Mode 0 keeps
                    // it.
                    if (GameData.mode != 0)
                    {
                        listCursor = 0;
                    }
                    selectedIndex = -1;
                    resetMarks();
                    menuDepth = 0;
                    listOpen = false;
                    GameBridge.query(25, 0, 0);
                    return true;
                }
                if (getKey(1048576))
                {
                    resetCounters();
                    if (!consumeGil(listCursor, 3))
                    {
                        selectedIndex = -1;
                        playSe(17);
                        wrapMessage(MessageText.getMessage(21));
                        messageTimer = 0;
                        return false;
                    }
                    selectedIndex = listCursor;
                    resetMarks();
                    menuDepth = 0;
                    drawPlayerMarker();
                    playSe(13);
                    listOpen = false;
                    GameBridge.query(25, 0, 0);
                    return true;
                }
                step = 0;
            }
            else if (GameData.mode != 0 && (GameData.mode == 0 || listCursor < GameData.pageSize))
            {
                if (GameData.mode != 0)
                {
                    step = GameData.pageSize;
                }
                else
                {
                    step = 0;
                }
            }
            else if (canScrollList())
            {
                playSe(15);
                scrollList(1);
                step = 0;
            }
            else
            {
                step = 0;
            }
        }
        else if (GameData.mode != 0 && (GameData.mode == 0 || listCursor >= GameData.pageSize))
        {
            if (GameData.mode != 0)
            {
                step = -GameData.pageSize;
            }
            else
            {
                step = 0;
            }
        }
        else if (canScrollList())
        {
            playSe(15);
            scrollList(0);
            step = 0;
        }
        else
        {
            step = 0;
        }
        if (step != 0)
        {
            playSe(16);
            if (GameData.mode != 0)
            {
                int page;
                if (listCursor >= GameData.pageSize)
                {
                    page = 1;
                }
                else
                {
                    page = 0;
                }
                // left/right wrap within the page, up/down wrap over both pages
                if (BrewMath.abs(step) == 1)
                {
                    int base = GameData.pageSize * page;
                    // Java's % keeps the sign of the dividend, so pageSize is added to keep the
                    // operand non-negative before wrapping inside the current page. With pageSize
                    // 10 and the cursor at 10 (first slot of page 1), step -1 gives (-1 + 0 + 10)
                    // % 10 + 10 = 19, the last slot of the same page.
                    listCursor = (step + (listCursor - page * GameData.pageSize) + GameData.pageSize) % GameData.pageSize + base;
                }
                else
                {
                    // Wraps over the whole list of unitCount + extraUnitCount entries. Adding the
                    // total keeps the operand non-negative as long as |step| is at most the total.
                    // With 20 entries, pageSize 10 and the cursor at 15, step 10 gives 25 % 20 =
                    // 5.
                    listCursor = (step + listCursor + GameData.normalUnitCount + GameData.extraUnitCount) % (GameData.normalUnitCount + GameData.extraUnitCount);
                }
            }
            else
            {
                // In mode 0 the page branches always yield 0, so step is only ±1 here. With
                // unitCount 8 and the cursor at 0, step -1 gives 7.
                listCursor = (step + listCursor + GameData.normalUnitCount) % GameData.normalUnitCount;
            }
        }
        return false;
    }

    // 0, 1, -1, 2, -2, ... 24, -24
    private static int[] buildOffsetTable()
    {
        // Length is 1 + 2 * 24. Index 2i - 1 holds i and index 2i holds -i.
        int[] offsets = new int[49];
        offsets[0] = 0;
        int index = 0 + 1;
        for (int i = 1; i <= 24; i++)
        {
            offsets[index] = i + 0;
            index++;
            offsets[index] = 0 - i;
            index++;
        }
        return offsets;
    }

    /**
     * Ends the game only while in play state 9. Returns true when it switched state.
     */
    private boolean checkGameEnd()
    {
        boolean ended;
        if (state != 9)
        {
            ended = false;
        }
        else if (crystalsLeft <= 0)
        {
            clearKeyState();
            crystalsLeft = 0;
            startBonusAnim(160, -30, 0, 2);
            // Running out of points is checked before clearing every target. When both happen in
            // the same frame, state 12 wins. Points are clamped to 0 first.
            changeState(12);
            effectPhase = 4;
            ended = true;
        }
        else if (enemiesLeft <= 0)
        {
            enemiesLeft = 0;
            clearKeyState();
            changeState(13);
            ended = true;
        }
        else
        {
            ended = false;
        }
        return ended;
    }

    private void updateFrame()
    {
        frameCount++;
        cursorDx = 0;
        cursorDy = 0;
        // The deltas are reset every frame. When both keys of a pair are held, the first one
        // checked wins.
        if (getKey(262144))
            cursorDx = -1;
        else if (getKey(524288))
            cursorDx = 1;
        if (getKey(65536))
            cursorDy = -1;
        else if (getKey(131072))
            cursorDy = 1;
        // scroll the message queue
        if (messageWrapped)
        {
            // A scroll lasts until queueScroll reaches 5. The queue then shifts left by one and
            // drops the head. The old last slot keeps a copy but falls outside queueLength.
            if (queueScroll > 0)
            {
                queueScroll++;
                if (5 <= queueScroll)
                {
                    for (int i = 1; i < messageCount; i++)
                    {
                        labelTexts[i - 1] = labelTexts[i];
                        labelValues[i - 1] = labelValues[i];
                    }
                    queueScroll = 0;
                    if (messageCount > 0)
                        messageCount--;
                }
            }
            else if (messageCount > 0 && labelValues[0] > 0)
            {
                queueScroll = 1;
                queueTimer = 0;
            }
            else if (messageCount <= 0 || labelValues[0] >= 0 || autoStarted && messageCount > 2)
            {
                if (2 < messageCount)
                {
                    queueTimer++;
                    if (10 <= queueTimer)
                    {
                        queueScroll = 1;
                        queueTimer = 0;
                    }
                }
                else if (messageCount > 0)
                {
                    queueTimer++;
                    if (100 <= queueTimer)
                    {
                        queueTimer = 0;
                        queueScroll = 1;
                    }
                }
                else
                {
                    queueTimer = 0;
                }
            }
        }
        switch (state)
        {
            case 0:
                fadeOverlay.startFade(2);
                changeState(1);
                break;
            case 1:
                if (fadeOverlay.isFinished())
                {
                    changeState(2);
                }
                break;
            case 2:
            {
                if (tutorial.isStep(0))
                {
                    // introTimer is held at 25 once reached. From then on, query 40 is sent every
                    // frame until a confirm or tap.
                    introTimer++;
                    if (introTimer >= 25)
                    {
                        GameBridge.query(40, 0, 0);
                        introTimer = 25;
                        if (!getKey(1048576) && !touchTapped)
                        {
                            break;
                        }
                        // The tutorial is completed and saved before the stage starts.
                        clearKeyState();
                        tutorial.finish();
                        tutorial.save();
                        GameBridge.query(17, 0, 0);
                        writeConfig();
                        startStage(-1, stage);
                        playSe(13);
                    }
                    break;
                }
                GameBridge.query(40, 0, 0);
                startStage(-1, stage);
                playSe(13);
                break;
            }
            case 3:
            {
                // the gauge eases toward its target by a fixed step
                int current = this.windowWidth;
                int target = this.windowHeight;
                int step = this.windowTimer;
                int next;
                // Moves by windowTimer toward the target and clamps at the target, so it never
                // overshoots. With value 50, target 42 and step 5, the sequence is 45, then 42
                // rather than 40. A step of 0 leaves windowReady false unless the value already
                // equals the target.
                if (current - target > 0)
                {
                    next = current - step;
                    if (target > next)
                    {
                        next = target;
                    }
                }
                else if (current - target < 0)
                {
                    next = current + step;
                    if (target < next)
                    {
                        next = target;
                    }
                }
                else
                {
                    next = target;
                }
                this.windowWidth = next;
                windowReady = this.windowWidth == this.windowHeight;
                switch (pageStep)
                {
                    case 0:
                        if (windowReady)
                        {
                            clearKeyState();
                            pageStep = 1;
                            pageFrames = 0;
                        }
                        break;
                    case 1:
                        pageFrames++;
                        if (!getKey(1048576) && !touchTapped)
                        {
                            // The cancel keys close the pages only while helpMode is 1. Otherwise
                            // only a confirm advances.
                            if (!getKey(2097152) && !getKey(32768) || helpMode != 1)
                            {
                                break;
                            }
                            setRange(GameData.rangeX, 160, GameData.rangeHeight, 0);
                            pageStep = 2;
                            break;
                        }
                        clearKeyState();
                        if (GameData.mode == 2)
                        {
                            pageIndex++;
                        }
                        // Reduces to mode 2 with pages left. pageIndex was already advanced above,
                        // so a stage with pageCounts 3 shows pages 0, 1 and 2 before the fade-out.
                        if (GameData.mode == 2 && (GameData.mode != 2 || pageCounts[stage] > pageIndex))
                        {
                            if (GameData.mode == 2)
                            {
                                pageImage = pageImages[stage][pageIndex];
                                setRange(GameData.rangeX, 160, 0, GameData.rangeHeight);
                                pageStep = 0;
                            }
                        }
                        else
                        {
                            // Finishing the last page in help mode 1 moves to helpMode 2. The exit
                            // step then returns to nextStage. Backing out with the cancel keys
                            // keeps helpMode 1 and returns to returnState instead.
                            if (helpMode == 1)
                            {
                                helpMode = 2;
                            }
                            pageStep = 2;
                            setRange(GameData.rangeX, 160, GameData.rangeHeight, 0);
                        }
                        playSe(13);
                        break;
                    case 2:
                        if (windowReady)
                        {
                            pageStep = 0;
                            GameBridge.query(12, 0, 0);
                            if (helpMode == 0)
                            {
                                GameBridge.query(13, stage, 0);
                            }
                            if (helpMode == 0 && !returnToMenu)
                            {
                                changeState(8);
                            }
                            else if (helpMode == 1)
                            {
                                helpMode = 0;
                                state = returnState;
                            }
                            else
                            {
                                returnToMenu = false;
                                helpMode = 0;
                                menuDepth = 0;
                                state = nextStage;
                            }
                            updateIndicators();
                            if (tutorial.isCount(0))
                            {
                                tutorial.nextStep();
                            }
                            else if (stage == 1 && tutorial.isCount(1))
                            {
                                tutorial.nextStep();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 5:
                introTimer++;
                if (introTimer >= 25)
                {
                    introTimer = 25;
                    if (!getKey(1048576) && !touchTapped)
                    {
                        break;
                    }
                    clearKeyState();
                    tutorial.finish();
                    tutorial.save();
                    GameBridge.query(17, 0, 0);
                    playSe(13);
                    changeState(6);
                }
                break;
            case 9:
                if (tutorial.isFinished())
                {
                    if (tutorial.isCount(0))
                    {
                        GameBridge.query(35, 0, 0);
                    }
                    else if (tutorial.isCount(1))
                    {
                        ObjectList positions = new ObjectList();
                        // Only the first 128 units are scanned here, and the nearest one by
                        // VectorLess order is chosen.
                        for (int i = 0; i < 128; i++)
                        {
                            if (cellTable[i][1] == 1)
                            {
                                int x = cellTable[i][18];
                                int y = cellTable[i][19];
                                positions.add(new Point(x, y));
                            }
                        }
                        Point point;
                        if (positions.m_items.isEmpty())
                        {
                            point = new Point(0, 0);
                        }
                        else
                        {
                            Collections.sort(positions.m_items, new VectorLess());
                            point = (Point) positions.get(0);
                        }
                        // Maps the unit position by x * 1.333 + 80 and y * 1.333. The cast
                        // truncates, so x = 3 gives 83 rather than 84. With no matching unit, the
                        // fallback (0, 0) is sent as (80, 0).
                        GameBridge.query(36, (int) (point.x * 1.333F + 80.0F), (int) (point.y * 1.333F));
                    }
                    tutorial.nextCount();
                    tutorial.clearFinished();
                    break;
                }
                // Play logic waits for both the animator and the transition. A tutorial request
                // above takes the whole frame.
                if (brewTimer.isFinished() && fadeOverlay.isFinished())
                {
                    if (GameData.mode != 0 && (skipMode || autoMode))
                    {
                        autoPlayFrames++;
                    }
                    if (itemPending)
                    {
                        // Cleared first so the cost is deducted only once. Table columns 2 to 8
                        // are copied into itemEffects slots 1 to 7, and slot 0 marks the effect as
                        // active.
                        itemPending = false;
                        int item = this.cellGroup;
                        this.crystalsLeft = this.crystalsLeft - GameData.itemTable[item][1];
                        GameBridge.query(23, this.crystalsLeft, 0);
                        GameBridge.query(39, 0, 0);
                        bonusRates[0] = 1;
                        bonusRates[1] = GameData.itemTable[item][2];
                        bonusRates[2] = GameData.itemTable[item][3];
                        bonusRates[3] = GameData.itemTable[item][4];
                        bonusRates[4] = GameData.itemTable[item][5];
                        bonusRates[5] = GameData.itemTable[item][6];
                        bonusRates[6] = GameData.itemTable[item][7];
                        bonusRates[7] = GameData.itemTable[item][8];
                        if (bonusRates[1] != 0)
                        {
                            spawnEffects();
                        }
                        if (bonusRates[4] != 0)
                        {
                            refreshAllItems();
                        }
                        if (bonusRates[6] != 0)
                        {
                            enemiesFrozen = true;
                        }
                        if (bonusRates[7] != 0)
                        {
                            fillArray(defeatedFlags, 0, defeatedFlags.length);
                        }
                        updateItemRates();
                    }
                    // Counts frames spent in autoplay with nothing selected.
                    if (autoActive && selectedIndex < 0)
                    {
                        autoTurns++;
                    }
                    // A menuDepth of 1 left by switchToList is consumed here, re-entering state 9
                    // with no simulation step for this frame.
                    if (menuDepth == 1)
                    {
                        menuDepth = 0;
                        changeState(9);
                        nextStage = 9;
                        clearKeyState();
                        updateIndicators();
                        break;
                    }
                    // Key 2097152 always leaves play input. Key 32768 does so only when
                    // backEnabled is set or selectedIndex is 0. With no selection the menu opens;
                    // otherwise the selection is dropped.
                    if (!getKey(2097152) && (!getKey(32768) || !backEnabled) && (!getKey(32768) || selectedIndex != 0))
                    {
                        if (getKey(4194304) && selectedIndex < 0)
                        {
                            // Starting autoplay from wavePhase 0 needs at least one unit whose
                            // column 1 is 1. After it sets wavePhase to 2, the next block is
                            // skipped. That block covers any other state except 2.
                            if (wavePhase == 0)
                            {
                                if (!hasActiveUnit())
                                {
                                    wrapMessage(MessageText.getMessage(38));
                                    wrapMessage(MessageText.getMessage(37));
                                    break;
                                }
                                beginAuto();
                                GameBridge.query(14, stage, 0);
                                wavePhase = 2;
                                update();
                                targetIndex = -1;
                                clearKeyState();
                            }
                            if (wavePhase != 2)
                            {
                                beginAuto();
                                GameBridge.query(14, stage, 0);
                                wavePhase = 2;
                                update();
                                targetIndex = -1;
                                clearKeyState();
                            }
                            toggleFlag = false;
                            // autoWasActive keeps the value from before the toggle. Simulation
                            // steps below are skipped while it is set.
                            autoWasActive = autoActive;
                            autoActive = !autoActive;
                            if (autoActive)
                            {
                                autoStarted = true;
                                update();
                            }
                            updateIndicators();
                        }
                        moveCursor(0);
                        if (!autoWasActive)
                        {
                            // In mode 2 the wave advances before the simulation step.
                            if (GameData.mode == 2)
                            {
                                updateCloudLayer();
                            }
                            updateCells();
                            // fast forward runs four steps per frame
                            if (toggleFlag || canAct())
                            {
                                updateCells();
                                updateCells();
                                updateCells();
                            }
                        }
                        updateIndicators();
                        break;
                    }
                    if (selectedIndex < 0)
                    {
                        openMenu();
                        break;
                    }
                    selectedIndex = -1;
                    updateIndicators();
                }
                break;
            case 10:
            {
                moveCursor(0);
                boolean close;
                if (!getKey(2097152) && !getKey(32768))
                {
                    if (getKey(65536))
                    {
                        if (dirMask > 1)
                        {
                            playSe(16);
                            // dirMask is added before the modulo so the result stays
                            // non-negative. With a single option the cursor does not move.
                            dirIndex = (dirMask + dirIndex - 1) % dirMask;
                        }
                        close = false;
                    }
                    else if (getKey(131072))
                    {
                        if (dirMask > 1)
                        {
                            playSe(16);
                            dirIndex = (dirMask + dirIndex + 1) % dirMask;
                        }
                        close = false;
                    }
                    else if (getKey(1048576))
                    {
                        resetCounters();
                        // In mode 0 the last option closes and every other option goes through
                        // executeOption.
                        if (GameData.mode == 0)
                        {
                            if (dirIndex == dirMask - 1)
                            {
                                playSe(14);
                                close = true;
                            }
                            else
                            {
                                close = tryUpgradeSelected();
                            }
                        }
                        else if (dirMask == 4 && dirIndex == dirMask - 3)
                        {
                            playSe(13);
                            confirmChoice = true;
                            applyChoice();
                            close = false;
                        }
                        else if (dirMask == 4 && dirIndex == dirMask - 2)
                        {
                            playSe(13);
                            confirmChoice = false;
                            applyChoice();
                            close = false;
                        }
                        else if (dirMask != 2 || dirIndex != dirMask - 2 || cellTable[targetIndex][1] != 8)
                        {
                            if (dirIndex == dirMask - 1)
                            {
                                playSe(14);
                                close = true;
                            }
                            else
                            {
                                close = tryUpgradeSelected();
                            }
                        }
                        else
                        {
                            playSe(13);
                            confirmChoice = false;
                            applyChoice();
                            close = false;
                        }
                    }
                    else
                    {
                        close = false;
                    }
                }
                else
                {
                    close = true;
                }
                if (close)
                {
                    menuDepth = 0;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            }
            case 11:
                moveCursor(0);
                if (updateListSelect())
                {
                    messageWrapped = true;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            case 12:
            case 14:
                resultTimer++;
                if (bonusAnim[0] != 0)
                {
                    switch (bonusAnim[0])
                    {
                        case 1:
                            fadeLevel += 10;
                            if (fadeLevel > 100)
                            {
                                fadeLevel = 100;
                            }
                            break;
                        case 2:
                            bonusAnim[5]++;
                            bonusAnim[2] += bonusAnim[5];
                            if (bonusAnim[2] >= 48)
                            {
                                bonusAnim[2] = 48;
                                // Bounces at 48 with half the speed, reversed. Integer division
                                // truncates toward zero, so a velocity of 7 becomes -3.
                                bonusAnim[5] = -(bonusAnim[5] / 2);
                            }
                            break;
                        case 3:
                            bonusAnim[4] -= 6;
                            if (bonusAnim[4] < 0)
                            {
                                bonusAnim[4] = 0;
                            }
                            if (bonusAnim[1] >= 160)
                            {
                                bonusAnim[1] = 160;
                                bonusAnim[4] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs for every effect kind after the kind-specific step. For kind 2 this
                    // adds effect[5] to effect[2] a second time in the same frame.
                    bonusAnim[1] += bonusAnim[4];
                    bonusAnim[2] += bonusAnim[5];
                    // Pre-decrement fires exactly once, when effect[6] steps from 1 to 0. A
                    // countdown that starts at 0 or below goes negative and never sets effect[7].
                    // In that case isBonusFinished never turns true and the result screen never
                    // accepts input.
                    if (--bonusAnim[6] == 0)
                    {
                        effectPhase = 10;
                        bonusAnim[7] = 1;
                    }
                }
                // endPhase 0 waits for the bonus to finish and a tap. A new high score then goes
                // to 2, which is the animation, then 3, a fade and exit. Otherwise it goes to 1, a
                // fade and exit.
                if (endPhase == 0)
                {
                    if (isBonusFinished())
                    {
                        if (!getKey(1048576) && !touchTapped)
                        {
                            break;
                        }
                        clearKeyState();
                        playSe(13);
                        if (newRecord)
                        {
                            endPhase = 2;
                            break;
                        }
                        fadeOverlay.startFade(1);
                        endPhase = 1;
                        break;
                    }
                    clearKeyState();
                    break;
                }
                if (endPhase == 1)
                {
                    if (fadeOverlay.isFinished())
                    {
                        writeConfig();
                        exitStage(true);
                    }
                    break;
                }
                if (endPhase == 2)
                {
                    // The animation runs until highScoreFrame passes its length, then waits for a
                    // tap before fading out.
                    int length = HighScoreAnimationData.length;
                    if (++highScoreFrame > length)
                    {
                        if (!getKey(1048576) && !touchTapped)
                        {
                            break;
                        }
                        clearKeyState();
                        fadeOverlay.startFade(1);
                        endPhase = 3;
                        break;
                    }
                    clearKeyState();
                    break;
                }
                if (endPhase == 3 && fadeOverlay.isFinished())
                {
                    writeConfig();
                    exitStage(true);
                }
                break;
            case 13:
                // Clear bookkeeping runs only on the frame fadeTimer equals 1. The counter only
                // grows here, so it runs once. The simulation keeps stepping during the clear.
                if (fadeTimer == 1)
                {
                    GameBridge.query(15, stage, 0);
                    copyProgress();
                    playSe(23);
                }
                fadeTimer++;
                resultTimer++;
                updateCells();
                // Input is accepted only after 16 frames. Until then keys are cleared each frame
                // so early presses do not carry over.
                if (16 < fadeTimer)
                {
                    if (!getKey(1048576) && !touchTapped)
                    {
                        break;
                    }
                    GameBridge.query(10, 0, 0);
                    clearKeyState();
                    playSe(13);
                    changeState(4);
                    break;
                }
                clearKeyState();
                break;
            case 15:
            {
                // Java requires close to be assigned on every path. The labelled break lets key
                // 512 close without reaching close = 0.
                int close;
                menuAction:
                {
                    if (!getKey(2097152) && !getKey(32768))
                    {
                        if (getKey(1048576))
                        {
                            resetCounters();
                            playSe(13);
                            if (menuCursor == 0)
                            {
                                returnState = state;
                                startStage(1, stage);
                                close = 0;
                            }
                            else if (menuCursor == 1)
                            {
                                // Cursor entry 1 goes to sub screen 21 when saveData[2] is 1,
                                // otherwise to state 20. Key 32 goes to sub screen 25 in the
                                // second case.
                                if (saveData[2] == 1)
                                {
                                    changeState(21);
                                }
                                else
                                {
                                    changeState(20);
                                }
                                close = 0;
                            }
                            else if (menuCursor == 2)
                            {
                                changeState(16);
                                close = 0;
                            }
                            else if (menuCursor == 3)
                            {
                                changeState(22);
                                close = 0;
                            }
                            else if (menuCursor != 4)
                            {
                                close = 1;
                            }
                            else
                            {
                                returnState = state;
                                GameBridge.query(0, 0, 0);
                                close = 0;
                            }
                        }
                        else
                        {
                            if (isActive(65536))
                            {
                                playSe(16);
                                stepMenuCursor(-1);
                            }
                            else if (isActive(131072))
                            {
                                playSe(16);
                                stepMenuCursor(1);
                            }
                            else if (getKey(16))
                            {
                                resetCounters();
                                clearKeyState();
                                playSe(13);
                                returnState = state;
                                startStage(1, stage);
                            }
                            else if (getKey(32))
                            {
                                resetCounters();
                                clearKeyState();
                                playSe(13);
                                if (saveData[2] == 1)
                                {
                                    changeState(21);
                                }
                                else
                                {
                                    changeState(25);
                                }
                            }
                            else if (getKey(64))
                            {
                                resetCounters();
                                clearKeyState();
                                playSe(13);
                                changeState(16);
                            }
                            else if (getKey(128))
                            {
                                resetCounters();
                                clearKeyState();
                                playSe(13);
                                changeState(22);
                            }
                            else if (getKey(256))
                            {
                                resetCounters();
                                clearKeyState();
                                playSe(13);
                                returnState = state;
                                GameBridge.query(0, 0, 0);
                            }
                            else if (getKey(512))
                            {
                                resetCounters();
                                clearKeyState();
                                playSe(13);
                                close = 1;
                                break menuAction;
                            }
                            close = 0;
                        }
                    }
                    else
                    {
                        close = 1;
                    }
                }
                if (close != 0)
                {
                    menuDepth = 0;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            }
            case 16:
                if (handleInput(0))
                {
                    menuDepth = 0;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            case 17:
                moveCursor(0);
                if (updateItemConfirm())
                {
                    messageWrapped = true;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            case 18:
                if (handleInput(3))
                {
                    menuDepth = 0;
                    state = nextStage;
                    updateIndicators();
                    // A pending item moves on to the result state 19.
                    if (itemPending)
                    {
                        GameBridge.query(33, 0, 0);
                        changeState(19);
                    }
                    if (autoWasActive)
                    {
                        autoActive = false;
                    }
                }
                break;
            case 19:
                // Modes other than 0 to 2 do nothing in this state.
                switch (GameData.mode)
                {
                    case 0:
                        tickBurst();
                        break;
                    case 1:
                        tickSpiral();
                        break;
                    case 2:
                        updateItems();
                        break;
                    default:
                        break;
                }
                switch (GameData.mode)
                {
                    case 0:
                        tickEffects();
                        break;
                    case 1:
                        updateSprites();
                        break;
                    case 2:
                        updateSpriteMotion();
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                // exitStarted makes stopAll and startExit run once. exitStage is then called on
                // every frame once exitTimer is 0 or below.
                if (!exitStarted)
                {
                    exitStarted = true;
                    stopBgm();
                    startExit();
                }
                exitTimer--;
                if (exitTimer <= 0 && exitStarted)
                {
                    exitStage(false);
                }
                break;
            case 21:
                if (handleInput(1))
                {
                    menuDepth = 0;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            case 22:
                if (handleInput(2))
                {
                    menuDepth = 0;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            case 23:
                // Active only in nonzero modes. Every close path returns to option state 10, and
                // key 2097152 closes without a sound.
                if (GameData.mode != 0)
                {
                    int close;
                    if (!getKey(1048576) && !getKey(32768))
                    {
                        if (touchTapped)
                        {
                            clearKeyState();
                            playSe(14);
                            close = 1;
                        }
                        else
                        {
                            close = getKey(2097152) ? 1 : 0;
                        }
                    }
                    else
                    {
                        playSe(14);
                        close = 1;
                    }
                    if (close != 0)
                    {
                        state = 10;
                    }
                }
                break;
            case 25:
                if (handleInput(4))
                {
                    menuDepth = 0;
                    state = nextStage;
                    updateIndicators();
                }
                break;
            default:
                break;
        }
        // set up the sub screen once when the state changes
        if (lastState != state)
        {
            switch (state)
            {
                case 16:
                    reportStatus(0);
                    break;
                case 18:
                    reportStatus(3);
                    break;
                case 21:
                    reportStatus(1);
                    break;
                case 22:
                    reportStatus(2);
                    break;
                case 25:
                    reportStatus(4);
                    break;
                default:
                    break;
            }
            lastState = state;
        }
    }

    /**
     * Scans all 321 units for a column 1 value of 1.
     */
    private boolean hasActiveUnit()
    {
        for (int i = 0; i < 321; i++)
        {
            if (this.cellTable[i][1] == 1)
            {
                return true;
            }
        }
        return false;
    }

    private void updateParticles()
    {
        // Each of the 18 particle slots lives for 6 frames after activation, moving by its
        // velocity columns 3 and 4.
        for (int i = 0; i < 18; i++)
        {
            if (this.effectTable[i][0] == 1)
            {
                this.effectTable[i][1] += this.effectTable[i][3];
                this.effectTable[i][2] += this.effectTable[i][4];
                this.effectTable[i][5]++;
                if (this.effectTable[i][5] >= 6)
                    this.effectTable[i][0] = 0;
            }
        }
    }

    /**
     * Set by the effect countdown in states 12 and 14.
     */
    private boolean isBonusFinished()
    {
        return this.bonusAnim[7] != 0;
    }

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
            int[] cell = cellTable[selectedCell];
            // Kind 1 cells can always be upgraded. Kind 8 cells can be upgraded only outside game
            // mode 0.
            if (cell[1] == 1 || GameData.mode != 0 && cell[1] == 8) {
                int type = cell[2];
                int level = cell[3];
                // A non-zero field 7 in the current level's row marks that a next level exists.
                // Without it, levels[level + 1] could run past the table.
                if (GameData.unitParams[type][level][7] != 0) {
                    int[][] levels = GameData.unitParams[type];
                    level++;
                    int[] next = levels[level];
                    // Field 0 of the next level's row is its price. The check happens before
                    // anything is changed, so a failed purchase leaves the cell and money
                    // untouched.
                    if (gil >= next[0]) {
                        decayGauge();
                        if (cell[1] == 8) {
                            wrapMessage(MessageText.getMessage(59));
                        } else {
                            wrapMessage(MessageText.getJobMessage(9, new JobRef(type)));
                        }
                        // The level is raised before the redraw and refresh so both see the new
                        // level. Money is deducted only after that.
                        cell[3]++;
                        if (GameData.mode != 0) {
                            applyCrystalEffects(cell[1] == 8 && type == GameData.boostedCrystal);
                        }
                        drawUnitGauge(cell);
                        addGil(-next[0]);
                        playSe(13);
                        return true;
                    }
                    // Reached only when a next level exists but cannot be afforded. It shows a
                    // message, plays a sound and returns false.
                    wrapMessage(MessageText.getMessage(21));
                    playSe(17);
                }
            }
        }
        return false;
    }

    private boolean hasNoItem() {
        return bonusRates[0] == 0;
    }

    private void refreshAllItems() {
        // Assumes shopSlots has at least 321 rows.
        for (int i = 0; i < 321; i++) {
            drawUnitGauge(cellTable[i]);
        }
    }

    private void resetItems() {
        fillArray(bonusRates, 0, bonusRates.length);
        itemsActive = false;
    }

    private void updateItemRates() {
        // When itemLevels[5] is 0, existing rates are left unchanged rather than reset.
        if (bonusRates[5] != 0) {
            for (int i = 0; i < 321; i++) {
                if (cellTable[i][1] == 2) {
                    // The rate is a percentage of the unit's base stat. For example, a stat of 40
                    // at item level 150 gives 60.
                    cellTable[i][10] = GameData.enemyParams[cellTable[i][2]][2] * bonusRates[5] / 100;
                }
            }
            return;
        }
    }

    private void spawnEffects() {
        for (int i = 0; i < 321; i++) {
            if (cellTable[i][1] == 2) {
                // Integer division is applied after each factor, so truncation accumulates. For
                // example, 50 * 120 / 100 = 60, then 60 * 80 / 100 = 48.
                applyDamage(i, cellTable[i][18], cellTable[i][19], 0, 0, 0,
                        GameData.enemyParams[cellTable[i][2]][1] * GameData.hpRates[stage] / 100 * bonusRates[1] / 100, i);
            }
        }
    }

    private void resetRound() {
        clearSlots();
        for (int i = 0; i < GameData.effectMax; i++) {
            fillArray(effectSlots[i], 0, effectSlots[i].length);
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
            if (bridgeEnabled) {
                GameBridge.setEnabled(false);
                bridgeEnabled = false;
            }
        }
    }

    private void clearSlots() {
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[i].length; j++) {
                items[i][j] = 0;
            }
        }
    }

    // Spiral animation: animStep drives the first variant, particleStep the second.
    private void tickSpiral() {
        for (int i = 0; i < GameData.itemMax; i++) {
            if (items[i][0] == 1) {
                items[i][3] += items[i][5];
                items[i][4] += items[i][6];
                // While cellGroup is set, the accumulated velocity is scaled down by 800 before
                // it moves the unit. Otherwise it is applied directly.
                if (cellGroup != 0) {
                    items[i][1] += items[i][3] / 800;
                    items[i][2] += items[i][4] / 800;
                } else {
                    items[i][1] += items[i][3];
                    items[i][2] += items[i][4];
                }
            }
        }
        if (cellGroup == 0) {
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
                spawnItem(0, 1);
                animStep++;
            } else if (animStep == 2) {
                updateUnits(animStep);
            } else if (animStep == 3) {
                slotDelay++;
                if (slotDelay >= 4) {
                    slotDelay = 0;
                    animStep++;
                }
            } else if (animStep == 4) {
                slotDelay++;
                updateUnits(animStep);
                // Holds this step for 60 ticks, then clears the units and the wave before moving
                // on.
                if (slotDelay >= 60) {
                    slotDelay = 0;
                    clearSlots();
                    spawnItem(-1, 0);
                    animStep++;
                }
            } else if (animStep == 5) {
                items[0][12]++;
                updateUnits(animStep);
            } else if (animStep == 6) {
                // Fades out with mode 2, waits for it to finish, then starts mode 1 before the
                // round is reset and the state is changed.
                fadeOverlay.startFade(2);
                animStep++;
            } else if (animStep == 7) {
                if (fadeOverlay.isFinished()) {
                    fadeOverlay.startFade(1);
                    animStep++;
                }
            } else if (animStep == 8) {
                resetRound();
                changeState(nextStage);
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
                    items[i][7] -= 512;
                    items[i][8] -= 5;
                    items[i][1] = items[i][8] * cos(items[i][7]) / 4096 + 160;
                    items[i][2] = items[i][8] * sin(items[i][7]) / 4096 + 146;
                }
                // Unit 0 alone decides the end, and only when its radius reaches exactly 0.
                if (items[0][8] == 0) {
                    clearSlots();
                    phase = false;
                    spawnItem(0, 0);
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
                    playSe(10);
                }
                if (slotDelay >= 50) {
                    slotDelay = 0;
                    particleStep++;
                }
            } else if (particleStep == 5) {
                fadeOverlay.startFade(2);
                particleStep++;
            } else if (particleStep == 6) {
                if (fadeOverlay.isFinished()) {
                    fadeOverlay.startFade(1);
                    particleStep++;
                }
            } else if (particleStep == 7) {
                resetRound();
                changeState(nextStage);
                restoreFlags();
            }
        }
    }

    private void tickEffects() {
        for (int i = 0; i < GameData.effectMax; i++) {
            if (effectSlots[i][0] != 0) {
                effectSlots[i][3] += effectSlots[i][5];
                effectSlots[i][4] += effectSlots[i][6];
                effectSlots[i][1] += effectSlots[i][3];
                effectSlots[i][2] += effectSlots[i][4];
                // Kind 1 effects count field 7 down. On expiry they free their slot and leave a
                // kind 2 effect at the same position.
                if (effectSlots[i][0] == 1) {
                    effectSlots[i][7]--;
                    if (effectSlots[i][7] <= 0) {
                        effectSlots[i][0] = 0;
                        addEffect(2, effectSlots[i][1], effectSlots[i][2], 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    private void resetBurst() {
        clearPotions();
        for (int i = 0; i < GameData.effectMax; i++) {
            fillArray(effectSlots[i], 0, effectSlots[i].length);
        }
        animStep = 0;
        particleStep = 0;
        slotDelay = 0;
        effectPhase = 0;
        swirlActive = false;
        if (canUseSkill != 0) {
            canUseSkill = 0;
            if (bridgeEnabled) {
                GameBridge.setEnabled(false);
                bridgeEnabled = false;
            }
        }
    }

    private void clearPotions() {
        for (int i = 0; i < GameData.itemMax; i++) {
            fillArray(items[i], 0, items[i].length);
        }
    }

    // Burst animation: animStep drives the first variant, particleStep the second.
    private void tickBurst() {
        for (int i = 0; i < GameData.itemMax; i++) {
            if (items[i][0] == 1) {
                items[i][3] += items[i][5];
                items[i][4] += items[i][6];
                items[i][1] += items[i][3];
                items[i][2] += items[i][4];
            }
        }
        if (cellGroup == 0) {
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
                    while (slot < GameData.itemMax) {
                        if (items[slot][0] != 0) {
                            slot++;
                            continue;
                        }
                        fillArray(items[slot], 0, items[slot].length);
                        items[slot][0] = 1;
                        items[slot][7] = 512;
                        // Starts at radius 160 and angle 512, on the circle around (160, 146).
                        // Size field 700 shrinks as the unit spirals in.
                        items[slot][8] = 160;
                        items[slot][SYOKAN_ANI_SCALEF] = 700;
                        items[slot][1] = cos(512) * 160 / 4096 + 160;
                        items[slot][2] = sin(512) * 160 / 4096 + 146;
                        break;
                    }
                    animStep++;
                    return;
                }
                if (animStep == 2) {
                    for (int i = 0; i < 4; i++) {
                        if (items[i][0] == 1) {
                            items[i][7] -= 512;
                            // The radius falls by 8 per tick, so 160 reaches 0 after exactly 20
                            // ticks. The size falls by 45 per tick and is clamped at 100 from the
                            // 14th tick on.
                            items[i][8] -= 8;
                            items[i][1] = items[i][8] * cos(items[i][7]) / 4096 + 160;
                            items[i][2] = items[i][8] * sin(items[i][7]) / 4096 + 146;
                            items[i][SYOKAN_ANI_SCALEF] -= 45;
                            if (items[i][SYOKAN_ANI_SCALEF] <= 100) {
                                items[i][SYOKAN_ANI_SCALEF] = 100;
                            }
                            if (items[i][8] == 0) {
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
                            while (slot < GameData.effectMax) {
                                if (effectSlots[slot][0] != 0) {
                                    slot++;
                                    continue;
                                }
                                effectSlots[slot][0] = 1;
                                effectSlots[slot][1] = 150;
                                effectSlots[slot][2] = 136;
                                effectSlots[slot][3] = cos(angle) / 128;
                                effectSlots[slot][4] = sin(angle) / 128;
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
                                scatterInQuadrant(2, (int) (Math.random() * 4.0));
                            }
                        }
                        if (slotDelay % 3 == 0) {
                            playSe(8);
                        }
                        if (advanceTimer(50)) {
                            animStep++;
                        }
                    } else if (animStep == 6) {
                        fadeOverlay.startFade(2);
                        animStep++;
                    } else if (animStep == 7) {
                        if (fadeOverlay.isFinished()) {
                            fadeOverlay.startFade(1);
                            animStep++;
                        }
                    } else if (animStep == 8) {
                        resetBurst();
                        changeState(nextStage);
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
            for (int i = 0; i < GameData.itemMax; i++) {
                if (items[i][0] == 1) {
                    items[i][SYOKAN_ANI_SCALEF] += 10;
                    if (items[i][SYOKAN_ANI_SCALEF] >= 100) {
                        items[i][SYOKAN_ANI_SCALEF] = 100;
                    }
                }
            }
        } else if (particleStep == 3) {
            swirlActive = false;
            clearPotions();
            spawnBlock(120, 82, 0, 0, 0, 0);
            playSe(12);
            particleStep++;
        } else {
            if (particleStep == 4) {
                // Spawns 8 or 9 bursts on every tick of this step.
                int count = (int) (Math.random() * 2.0) + 8;
                for (int j = 0; j < count; j++) {
                    scatterInQuadrant(3, (int) (Math.random() * 4.0));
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
                for (int i = 0; i < GameData.itemMax; i++) {
                    if (items[i][0] == 1) {
                        // Shrinks the block by 10 per tick, so a full-size block reaches 0 in 10
                        // ticks.
                        items[i][SYOKAN_ANI_SCALEF] -= 10;
                        if (items[i][SYOKAN_ANI_SCALEF] <= 0) {
                            items[i][SYOKAN_ANI_SCALEF] = 0;
                        }
                    }
                }
            } else if (particleStep == 7) {
                fadeOverlay.startFade(2);
                particleStep++;
            } else if (particleStep == 8) {
                if (fadeOverlay.isFinished()) {
                    fadeOverlay.startFade(1);
                    particleStep++;
                }
            } else if (particleStep == 9) {
                resetBurst();
                changeState(nextStage);
                restoreFlags();
            }
        }
    }

    // Places a new cell of the given kind at (x, y); returns its index or -1 if none is free.
    private int placeCell(int x, int y, int kind, int sourceCell) {
        // Only slots 193 to 321 are searched for cells created here.
        int slot = findFreeCell(193, 321);
        if (slot >= 0) {
            if (kind == 2) {
                if (GameData.mode == 0) {
                    playSe(8);
                } else {
                    playSe(10);
                }
            } else if (kind == 0) {
                playTrack(9, false);
            } else if (kind == 1) {
                playTrack(11, false);
            } else if (kind == 6 && GameData.mode == 2) {
                playSe(8);
            }
            initCell(slot, 6, x, y);
            cellTable[slot][2] = kind;
            // Field 20 is set 8 below y.
            cellTable[slot][20] = y + 8;
            // Copies the kind of the source cell, so sourceCell must be a valid index.
            cellTable[slot][24] = cellTable[sourceCell][2];
        } else {
            slot = -1;
        }
        return slot;
    }

    private void spawnParticle(int x, int y, int offsetY) {
        int slot = 0;
        while (slot < GameData.itemMax) {
            // Free slots are found with isItemActive here, not by testing field 0 as the other
            // spawners do.
            if (isItemActive(slot)) {
                slot++;
                continue;
            }
            fillArray(items[slot], 0, items[slot].length);
            items[slot][0] = 1;
            // The position is stored times 1000.
            items[slot][1] = x * 1000;
            items[slot][2] = y * 1000;
            // The arguments reduce to offsetY and target - x. So the particle heads from (x, y)
            // toward (target, y + offsetY), where target is 320 plus an even offset from 0 to 38.
            int angle = atan2(-(y - (y + offsetY)), -(x - ((int) (Math.random() * 20.0) * 2 + 320)));
            // The speed is between 6 and 11.
            int speed = (int) (Math.random() * 6.0) + 6;
            items[slot][3] = cos(angle) / 6 * speed * 1000 / 512;
            items[slot][4] = sin(angle) / 6 * speed * 1000 / 512;
            items[slot][5] = 0;
            items[slot][6] = 0;
            items[slot][9] = 2;
            items[slot][SYOKAN_ANI_FRAM] = 0;
            items[slot][SYOKAN_ANI_SCALEF] = 100;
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
        while (slot < GameData.itemMax) {
            if (items[slot][0] != 0) {
                slot++;
                continue;
            }
            fillArray(items[slot], 0, items[slot].length);
            items[slot][0] = 1;
            items[slot][1] = newX;
            items[slot][2] = newY;
            items[slot][3] = vx;
            items[slot][4] = vy;
            items[slot][5] = 0;
            items[slot][6] = ay;
            items[slot][7] = 80;
            items[slot][8] = 0;
            items[slot][SYOKAN_ANI_SCALEF] = fadeIn == 1 ? 0 : 100;
            break;
        }
    }

    private void drawBoard(DrawCanvas canvas) {
        // frameCounters[3] picks the frame. One sprite cycles through 10 frames and the other through
        // 8, each 16 pixels wide.
        drawSpriteAt(0, 44, 2, 278, frameCounters[3] % 10 * 16, 0, 15, 15, 1, canvas);
        drawSpriteAt(0, 43, 2, 298, frameCounters[3] % 8 * 16, 0, 15, 15, 1, canvas);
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

	// mode 0 draws the short result panel, any other mode the score breakdown
	private void drawResultPanel(DrawCanvas canvas, int mode, int phase, int frame) {
		// The source rectangle of the high score image is rewritten on every call.
		int[] panelRect = this.panelOffsets;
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
			// A full 20 crystals add the extra bonus row; 5 lines give height 79, 6 give 96.
			if (crystalsLeft == 20) {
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
			if (mapNo == 12) {
				drawRightAlignedNumber(canvas, valueX - 24, lineY - 1, (stage + 0) * defaultParams[0]);
				drawSprite(3, 25, countX, lineY, 2, canvas);
				drawRightAlignedNumber(canvas, countX - 18, lineY - 1, stage + 0);
				line = 0 + 1;
			} else {
				drawRightAlignedNumber(canvas, valueX - 24, lineY - 1, (stage + 1) * defaultParams[0]);
				drawSprite(3, 25, countX, lineY, 2, canvas);
				drawRightAlignedNumber(canvas, countX - 18, lineY - 1, stage + 1);
				line = 0 + 1;
			}
			String killLabels = new StringBuilder(String.valueOf(scoreLabels)).append(MessageText.getMessage(33)).append("\n").toString();
			drawRightAlignedNumber(canvas, valueX - 24, lineY + 15 - 1, crystalsLeft * defaultParams[1]);
			drawSprite(3, 25, countX, lineY + 15, 2, canvas);
			drawRightAlignedNumber(canvas, countX - 18, lineY + 15 - 1, crystalsLeft);
			line++;
			if (crystalsLeft == 20) {
				killLabels = new StringBuilder(String.valueOf(killLabels)).append(MessageText.getMessage(54)).append("\n").toString();
				drawRightAlignedNumber(canvas, valueX - 24, lineY + 30 - 1, defaultParams[3]);
				line++;
			}
			String remainLabels = new StringBuilder(String.valueOf(killLabels)).append(MessageText.getMessage(34)).append("\n").toString();
			drawRightAlignedNumber(canvas, valueX - 24, line * 15 + lineY - 1, gilLeft * defaultParams[2]);
			drawSprite(3, 25, countX, lineY + line * 15, 2, canvas);
			drawRightAlignedNumber(canvas, countX - 18, line * 15 + lineY - 1, gilLeft);
			String allLabels = new StringBuilder(String.valueOf(remainLabels)).append(MessageText.getMessage(35)).append("\n").toString();
			drawRightAlignedNumber(canvas, valueX - 24, (line + 1) * 15 + lineY - 1, cashValue);
			int fontSize = getFontSize();
			setFontSize(canvas, 15);
			panelY += 10;
			drawTextAt(canvas, allLabels, panelX + 5, panelY, 17);
			String totalLabel = MessageText.getMessage(36);
			panelX += 5;
			drawTextAt(canvas, totalLabel, panelX, lineCount * 15 + lineY - 3 + 0, 17);
			setFontSize(canvas, fontSize);
			drawRightAlignedNumber(canvas, valueX - 24, lineCount * 15 + lineY - 3 + 0, totalScore);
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
				rotation.first = angle * 4096 / 1024;
				Params scale = new Params();
				scale.second = scaleX * 4096 / 65536;
				scale.third = scaleY * 4096 / 65536;
				drawTransformedImage(canvas, badge, 162 - imageWidth / 2, badgeY - imageHeight / 2, badge.size.width, badge.size.height, 0, 0,
										badge.size.width, badge.size.height, 0, rotation, scale);
			}
			if (animTimer > 32) {
				// The cursor moves down 18 to clear the extra bonus row.
				if (crystalsLeft == 20) {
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
		int bonus = gilLeft * bonusRate / 100;
		drawSprite(7, 5, 160, panelY + 11, 68, canvas);
		// counters[3] steps through a strip of 16-pixel frames, 10 frames here and 8 below.
		drawSpriteAt(0, 44, 133 - iconShift, panelY + 20 - 2, frameCounters[3] % 10 * 16, 0, 15, 15, 1, canvas);
		drawSpriteAt(0, 43, 133 - iconShift, panelY + 39 - 2, frameCounters[3] % 8 * 16, 0, 15, 15, 1, canvas);
		drawSprite(3, 22, 150 - iconShift, panelY + 24 - 2, 1, canvas);
		drawSprite(3, 22, 150 - iconShift, panelY + 44 - 2, 1, canvas);
		drawSprite(7, 6, 168 - iconShift + 13, panelY + 21 - 2 + 7, 68, canvas);
		drawSprite(7, 6, 168 - iconShift + 13, panelY + 40 - 2 + 7, 68, canvas);
		drawSprite(7, 0, 160, panelY + 60 + 4, 68, canvas);
		drawSpriteAt(0, 44, 133 - iconShift, panelY + 60 + 11, frameCounters[3] % 10 * 16, 0, 15, 15, 1, canvas);
		drawPaddedNumber(canvas, 203 - iconShift, panelY + 21 - 2, gilLeft, 5);
		drawPaddedNumber(canvas, 203 - iconShift, panelY + 40 - 2, crystalsLeft, 2);
		drawPaddedNumber(canvas, 203 - iconShift, panelY + 60 + 12, bonus, 5);
		if (animTimer > 32) {
			drawSprite(3, (animTimer - 32) % 28 / 2 + 40, 224, 150, 1, canvas);
		}
	}

	private void drawCharIcon(DrawCanvas canvas, int charIndex, int direction, int x, int y) {
		if (GameData.mode != 0 && charIndex >= GameData.normalUnitCount) {
			drawSpriteAt(2, GameData.unitImageIds[charIndex], x - 8, y - 20, (direction - 1) * 16, 0, 16, 27, 1, canvas);
		} else {
			int row;
			// Direction 9 takes the first image row, every other value the second.
			if (direction == 9) {
				row = 0;
			} else {
				row = 1;
			}
			if (GameData.mode != 0 && charIndex == 6) {
				drawLayerImage(canvas, GameData.specialCharImage, x - 21, y - 38, 43, 53, 215, row * 53, 43, 53, cooldownFlag ? 1 : 0);
				// The flag is consumed by one draw and must be set again for the next frame.
				cooldownFlag = false;
			} else {
				drawSpriteAt(2, GameData.unitImageIds[charIndex], x - 21, y - 38, 215, row * 53, 43, 53, 1, canvas);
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
			int range = params[4] + (GameData.mode != 0 ? params[4] * unit[30] / 100 : 0);
			int buffedRange = params[4] * bonusRates[4] / 100 + range;
			// Same 273/320 vertical squash as the range ring.
			int gaugeY = unitY * 273 / 320;
			computeAttackArc(unit[0], unit[18], gaugeY, capRange(buffedRange) * 2432 / 4096);
		}
	}

	private boolean loadSpriteGroup(int slot, int setId) {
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
			loadSprites();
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
	private static int directionTo(int x1, int y1, int x2, int y2) {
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
				int[] other = cellTable[index];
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

	private void setSpriteValue(int index, int alpha) {
		// Out of range or unloaded frames are ignored without error.
		if (animFrames != null && 1 < animFrames.length && animFrames[1] != null && index < animFrames[1].length && animFrames[1][index] != null) {
			animFrames[1][index].alpha = alpha;
		}
	}

	// puts the effect into the first free slot
	private void startEffect(int id, int x, int y) {
		int slot = 0;
		while (slot < GameData.effectMax) {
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
		drawPaddedNumber(canvas, 18, 280, gil, 5);
		drawPaddedNumber(canvas, 18, 300, crystalsLeft, 5);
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
		if (ENABLE_DRAW_TEXT_CACHE && (fullRedraw || logRedraw)) {
			textCache = canvas.isTextCacheEnabled();
			canvas.setTextCacheEnabled(false);
		} else {
			textCache = false;
		}
		int fontSize = getFontSize();
		setFontSize(canvas, 14);
		for (int line = 0; line < lines; line++) {
			// Five scroll steps move the text one 16-pixel line.
			drawTextLine(canvas, labelTexts[line], 66, line * 16 + 276 - queueScroll * 16 / 5);
		}
		setFontSize(canvas, fontSize);
		if (ENABLE_DRAW_TEXT_CACHE && (fullRedraw || logRedraw)) {
			canvas.setTextCacheEnabled(textCache);
		}
		canvas.clipRect(oldClip.left, oldClip.top, oldClip.width(), oldClip.height());
	}

	// outlines the 32 sector reach ring of a unit
	private void drawRangeRing(DrawCanvas canvas, int index, int x, int y) {
		int unitKind;
		if (index < 128) {
			unitKind = cellTable[index][2];
		} else {
			unitKind = selectedUnit;
		}
		int attributes = GameData.unitParams[unitKind][0][5];
		if (GameData.mode == 0 ? (attributes & 1) != 0 : (attributes & 4) == 0 && unitKind < GameData.normalUnitCount) {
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

	private int spriteWidth(int group, int index) {
		Sprite sprite = getSprite(group, index);
		// Sprites that are not image type report 0.
		return 1 == sprite.type ? getImageWidth(sprite.imageId) : 0;
	}

	// squared reach of the unit in the direction of (dx, dy), split into 32 sectors
	private int sectorWeight(int index, int dx, int dy) {
		int unitKind = cellTable[index][2];
		int attributes = GameData.unitParams[unitKind][0][5];
		if (GameData.mode == 0) {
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
		if (GameData.mode == 2 && stage >= 2) {
			extraBottom = 20;
		}
		int bestPath = -1;
		int bestProgress = 0;
		// Only entities 128 to 191 are scanned here, so only those slots are treated as enemies.
		for (int index = 128; index < 192; index++) {
			int[] enemy = cellTable[index];
			if (enemy[1] == 2) {
				int enemyId = enemy[2];
				int[] enemyParams = GameData.enemyParams[enemyId];
				int blocked = 0;
				if (params[1] != 0 || params[2] != 0) {
					if ((defeatedFlags[enemyId] & 4) != 0 && params[1] > 0 || params[1] <= 0) {
						blocked = 1;
					}
					// An enemy is skipped only when both the params[1] test and the params[2] test
					// block it; one alone is not enough.
					if ((((defeatedFlags[enemyId] & 2) != 0 && params[2] > 0 || params[2] <= 0 ? blocked | 2 : blocked) & 3) == 3) {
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
			int top = windowY - GameData.rangeHeight - 23 - 0 - 10;
			int frameY = top + 50 + 0 - 1;
			canvas.setColorRgb(42, 77, 99);
			canvas.fillRect(140, frameY, 42, 2);
			canvas.fillRect(140, frameY + 2, 2, 48);
			canvas.fillRect(180, frameY + 2, 2, 48);
			canvas.fillRect(142, frameY + 50 - 2, 38, 2);
			drawSprite(7, 3, 160, top + 14 + 0, 68, canvas);
			// From wave index 29 on, the enemy's name, image and HP are hidden.
			if (stage >= 29) {
				drawTextAt(canvas, "??????", 160, top + 39, 68);
				drawTextAt(canvas, "?", 160, top + 71, 68);
				drawTextAt(canvas, new StringBuilder(String.valueOf("HP : ")).append("??????").toString(), 160, top + 120, 68);
			} else {
				int imageWidth = GameData.enemyParams[infoEnemyId][11];
				int imageHeight = GameData.enemyParams[infoEnemyId][12];
				// Toggles between frame 0 and 1 every 4 ticks.
				int animFrame = (frameCounters[3] & 7) >> 2;
				// Base HP is scaled by the stage's percent rate.
				int hp = GameData.enemyParams[infoEnemyId][1] * GameData.hpRates[stage] / 100;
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

	private int spriteHeight(int group, int index) {
		Sprite sprite = getSprite(group, index);
		return 1 == sprite.type ? getImageHeight(sprite.imageId) : 0;
	}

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
                for (int index = GameData.itemMax - 1; index >= 0; index--) {
                    if (this.items[index][0] == 1) {
                        int scale = this.items[index][SYOKAN_ANI_SCALEF];
                        if (this.saveData[5] == 1 && this.lockFlag) {
                            drawLayerImage(canvas, GameData.spriteImageId, this.items[index][1] - 28, this.items[index][2] - 34, 56, 68, this.items[index][12] / 2 % 2 * 56, 68, 56, 68, 1);
                        } else {
                            int imageId = GameData.itemTable[this.cellGroup][0];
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

                for (int index = GameData.itemMax - 1; index >= 0; index--) {
                    if (this.items[index][0] == 1) {
                        // shadow under the item
                        if (this.cellGroup == 0 || !bonusActive) {
                            canvas.setColorRgb(64, 48, 32);
                            canvas.drawArc(this.items[index][1] - 10, this.items[index][2] + 16, 20, 6, 0, 360);
                        }

                        int scale = this.items[index][SYOKAN_ANI_SCALEF];
                        Params offset = new Params();
                        Params scaling = new Params();
                        // 4096 stands for scale 1.0, so 50 percent becomes 2048.
                        setCoords(scaling, 4096 * scale / 100, 4096 * scale / 100, 4096);
                        setCoords(offset, 0, 0, 0);
                        if (this.saveData[5] == 1 && bonusActive) {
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

                for (int index = GameData.itemMax - 1; index >= 0; index--) {
                    if (this.items[index][0] == 1) {
                        int frameX;
                        if (this.cellGroup == 0) {
                            // Group 0 advances the frame counter while drawing and alternates
                            // frames every tick. Group 1 only reads the counter and alternates
                            // every second tick.
                            ++this.items[index][SYOKAN_ANI_FRAM];
                            frameX = this.items[index][SYOKAN_ANI_FRAM] % 2 * frameWidth;
                        } else {
                            frameX = this.items[index][SYOKAN_ANI_FRAM] / 2 % 2 * frameWidth;
                        }

                        // shadow under the item
                        if (this.cellGroup == 1 && !bonusActive) {
                            canvas.setColorRgb(64, 48, 32);
                            // In mode 2, item positions are stored times 1000.
                            canvas.drawArc(this.items[index][1] / 1000 - 10, this.items[index][2] / 1000 + 18, 20, 6, 0, 360);
                        }

                        int kind = this.items[index][9];
                        int scale = this.items[index][SYOKAN_ANI_SCALEF];
                        int srcX;
                        int row;
                        if (kind == 1) {
                            // Kind 1 draws column 3 on row 1 in draw mode 1. Mode 0 is restored
                            // below so later draws are unaffected.
                            canvas.setXfermode(1);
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
                            drawSpriteAt(1, GameData.itemTable[0][0], this.items[index][1] / 1000, this.items[index][2] / 1000, srcX, 0, frameWidth, frameHeight, 1, canvas);
                        }

                        if (kind == 1) {
                            canvas.setXfermode(0);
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

            for (int candidate = 0; candidate < this.getPathCounts()[this.mapNo]; candidate++) {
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

            for (int candidate = 0; candidate < this.getPathCounts()[this.mapNo]; candidate++) {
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
        int pick = this.pathPickCounters[from + 1] % divisor;
        ++this.pathPickCounters[from + 1];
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

        int attributes = GameData.unitParams[unitType][0][5];
        // Mode 0 requires attribute bit 1. Other modes require bit 4 clear and a type below
        // stageLimit. If the check fails, aimRing[slot] is left unchanged.
        boolean enabled = GameData.mode == 0 ? (attributes & 1) != 0 : (attributes & 4) == 0 && unitType < GameData.normalUnitCount;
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
                for (int slot = 0; slot < GameData.effectMax; slot++) {
                    int type = this.effectSlots[slot][0];
                    int width = this.bossStatsTable[type][3];
                    int height = this.bossStatsTable[type][4];
                    if (type == 1) {
                        if (this.saveData[5] == 1) {
                            int srcX = GameData.frameTable[this.bossSpeedTable[type]][0] + this.frameCount % this.enemyStatsTable[type][1] * width;
                            int srcY = GameData.frameTable[this.bossSpeedTable[type]][1];
                            drawLayerImage(canvas, GameData.unitImageId, this.effectSlots[slot][1], this.effectSlots[slot][2], width, height, srcX, srcY, width, height, 1);
                        } else {
                            drawSpriteAt(5, this.enemyStatsTable[type][0], this.effectSlots[slot][1], this.effectSlots[slot][2], this.frameCount % this.enemyStatsTable[type][1] * width, 0, width, height, 17, canvas);
                        }
                    } else if (type == 2 || type == 3) {
                        ++this.effectSlots[slot][8];
                        // The frame is frameCount modulo the frame count ([1]), split into column
                        // and row by frames per row ([2]).
                        int column = this.frameCount % this.enemyStatsTable[type][1] % this.enemyStatsTable[type][2];
                        int row = this.frameCount % this.enemyStatsTable[type][1] / this.enemyStatsTable[type][2];
                        if (this.saveData[5] == 1) {
                            int srcX = GameData.frameTable[this.bossSpeedTable[type]][0] + column * width;
                            int srcY = GameData.frameTable[this.bossSpeedTable[type]][1] + row * height;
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
                for (int slot = 0; slot < GameData.effectMax; slot++) {
                    int type = this.effectSlots[slot][0];
                    int width = this.shotStatsTable2[type][3];
                    int height = this.shotStatsTable2[type][4];
                    if (type == 1) {
                        if (this.saveData[5] == 1) {
                            int srcX = GameData.frameTable[this.syokanStepTable[type]][0] + this.frameCount % this.shotStatsTable[type][1] * width;
                            int srcY = GameData.frameTable[this.syokanStepTable[type]][1];
                            drawLayerImage(canvas, GameData.unitImageId, this.effectSlots[slot][1], this.effectSlots[slot][2], width, height, srcX, srcY, width, height, 1);
                        } else {
                            drawSpriteAt(5, this.shotStatsTable[type][0], this.effectSlots[slot][1], this.effectSlots[slot][2], this.frameCount % this.shotStatsTable[type][1] * width, 0, width, height, 17, canvas);
                        }
                    } else if (type == 2 || type == 3) {
                        ++this.effectSlots[slot][8];
                        int column = this.frameCount % this.shotStatsTable[type][1] % this.shotStatsTable[type][2];
                        int row = this.frameCount % this.shotStatsTable[type][1] / this.shotStatsTable[type][2];
                        if (this.saveData[5] == 1) {
                            int srcX = GameData.frameTable[this.syokanStepTable[type]][0] + column * width;
                            int srcY = GameData.frameTable[this.syokanStepTable[type]][1] + row * height;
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
                for (int slot = 0; slot < GameData.effectMax; slot++) {
                    int type = this.effectSlots[slot][0];
                    int width = this.syokanTable2[type][3];
                    int height = this.syokanTable2[type][4];
                    if (type != 0) {
                        ++this.effectSlots[slot][7];
                        int column = this.frameCount % this.syokanTable1[type][1] % this.syokanTable1[type][2];
                        int row = this.frameCount % this.syokanTable1[type][1] / this.syokanTable1[type][2];
                        if (this.saveData[5] == 1) {
                            int srcX = GameData.frameTable[this.syokanTable3[type]][0] + column * width;
                            int srcY = GameData.frameTable[this.syokanTable3[type]][1] + row * height;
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
        if (this.cloudsVisible && this.saveData[5] != 0) {
            for (int cloud = 0; cloud < 3; cloud++) {
                // Three rects per set; an odd lastKey uses rects 3-5.
                int rectIndex = cloud % 3 + this.mapNo % 2 * 3;
                int[] rect = this.spriteRectTable[rectIndex];
                // Cloud x is stored times 10.
                drawLayerImage(canvas, GameData.effectImageId, this.clouds[cloud][0] / 10, this.clouds[cloud][1], rect[2], rect[3], rect[0], rect[1], rect[2], rect[3], 2);
            }
        }

    }

    private boolean consumeGil(int unitType, int payMode) {
        boolean result = true;
        int payment = 0;
        int cost = getCost(unitType, 0);
        // Returns false when the cost exceeds gil. Pay mode 0 pays the cost through addGil
        // and fails on a zero cost. Pay mode 1 never pays and always fails. Any other mode
        // succeeds without paying when the cost is affordable.
        if (cost > this.gil) {
            result = false;
        } else {
            payment = payMode != 0 ? 0 : cost;
        }

        if ((payMode == 0 || payMode == 1) && payment == 0) {
            result = false;
        }

        if (payment > 0) {
            this.addGil(-payment);
        }

        return result;
    }

    private static int getCost(int unitType, int level) {
        int cost = 0;
        int cap = GameData.unitParams[unitType].length;
        // A level at or above the type's cap costs 0.
        if (cap <= level) {
            cost = 0;
        } else {
            cost = GameData.unitParams[unitType][level][0];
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

        if (!hits.m_items.isEmpty()) {
            int bestDistance = 0;
            int bestCell = -1;

            for (int i = 0; i < hits.m_items.size(); i++) {
                Point hit = (Point) hits.get(i);
                // Strict < keeps the earliest cell on ties. Returns -1 and stores it in
                // selectedCell when nothing matches.
                if (i == 0 || hit.y < bestDistance) {
                    bestCell = hit.x;
                    bestDistance = hit.y;
                }
            }

            this.selectedCell = bestCell;
        } else {
            this.selectedCell = -1;
        }

        return this.selectedCell;
    }

    private void updateCellState(int column, int row) {
        boolean outside = false;
        this.selectedCell = -1;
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
                        this.selectedCell = this.cellGrid[ny][nx];
                        break;
                    }
                }

                if (8 <= dir) {
                    outside = true;
                }
            } else {
                this.selectedCell = this.cellGrid[row][column];
            }
        }

        if (outside) {
            this.canPlace = true;
        }

    }

    private static boolean isInRange(int unitType, int level) {
        // True when field 7 of that level's data is zero.
        return GameData.unitParams[unitType][level][7] == 0;
    }

    private void spawnItem(int value, int type) {
        for (int index = 0; index < GameData.itemMax; index++) {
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
                this.items[index][SYOKAN_ANI_FRAM] = 0;
                this.items[index][10] = type;
                // Type 1 starts at scale 0 (not drawn by drawCellLayer mode 0); other types start
                // at full size.
                this.items[index][SYOKAN_ANI_SCALEF] = type == 1 ? 0 : 100;
                this.items[index][12] = 0;
                return;
            }
        }

    }

    // Places the slot at a random point inside the given screen quadrant.
    private void placeInQuadrant(int index, int quadrant) {
        switch (quadrant) {
            case 0:
                // x falls in 0..145 for the left quadrants and 146..291 for the right ones. y
                // falls in 0..119 for the top quadrants and 103..222 for the bottom ones, so the
                // two rows overlap in 103..119. Any other quadrant value places nothing.
                registerEffect(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D));
                break;
            case 1:
                registerEffect(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D));
                break;
            case 2:
                registerEffect(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D) + 103);
                break;
            case 3:
                registerEffect(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D) + 103);
                break;
        }
    }

    // Adds an effect at a random point inside the given screen quadrant.
    private void scatterInQuadrant(int index, int quadrant) {
        switch (quadrant) {
            case 0:
                registerEffect(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D));
                break;
            case 1:
                registerEffect(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D));
                break;
            case 2:
                registerEffect(index, (int) (Math.random() * 146.0D), (int) (Math.random() * 120.0D) + 103);
                break;
            case 3:
                registerEffect(index, (int) (Math.random() * 146.0D) + 146, (int) (Math.random() * 120.0D) + 103);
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

    private void stopAllBgm(int type) {
        // Only type 0 stops anything, and it requires all eight players to be non-null.
        if (type == 0) {
            for (int i = 0; i < this.bgmPlayers.length; i++) {
                this.bgmPlayers[i].stop();
            }
        }
    }

    private void restart(int difficulty) {
        // The phase is reset before loading, and the frame is updated only after the load.
        setFinishPhase();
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
    private void stepMenuCursor(int direction) {
        do {
            // Adding 6 before the modulo keeps the index in 0..5 when direction is -1, so from 0
            // it wraps to 5. If all six entries are 1 the loop never ends.
            this.menuCursor = ((this.menuCursor + 6) + direction) % 6;
        } while (this.menuFlags[this.menuCursor] == 1);
    }

    private boolean handleInput(int dir) {
        // Either of these buttons ends input handling before any menu choice is read.
        if (getKey(2097152) || getKey(32768)) {
            return true;
        }
        if (getKey(1048576)) {
            if (this.cellCount == 0) {
                resetPhase();
                playSe(13);
                if (dir == 0) {
                    // 再挑戦
                    GameBridge.query(41, 0, 0);
                    restart(this.mapNo);
                } else if (dir == 3) {
                    // Option 0 with direction 3 only acts once crystalsLeft exceeds the group's
                    // threshold. Otherwise nothing happens and false is returned.
                    if (this.crystalsLeft > GameData.itemTable[this.cellGroup][1]) {
                        this.itemPending = true;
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
                    playSe(13);
                    return true;
                } else if (dir == 3) {
                    playSe(13);
                    restoreFlags();
                    return true;
                } else if (dir == 1) {
                    playSe(13);
                    return true;
                } else if (dir == 4) {
                    playSe(13);
                    return true;
                } else if (dir == 2) {
                    playSe(13);
                    return true;
                }
            }
            return false;
        }
        if (getKey(65536)) {
            playSe(16);
            // cellLimit is added before subtracting 1 so the modulo never goes negative. With the
            // cellLimit of 2 set in initMenu, both buttons toggle between 0 and 1. A cellLimit of
            // 0 would throw.
            this.cellCount = (((this.cellLimit + this.cellCount) - 1) % this.cellLimit);
        } else if (getKey(131072)) {
            playSe(16);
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
        resetMarks();
    }

    private void addGil(int delta) {
        // The delta is clamped to ±99999 before adding, and the sum is then clamped to 0..99999.
        // So 99990 + 50 gives 99999, and 10 - 500 gives 0. The sum stays within int range.
        this.gil = limit(this.gil + limit(delta, -99999, 99999), 0, 99999);
        GameBridge.query(22, this.gil, 0);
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
            try {
                in.close();
            } catch (final Exception e2) {
            }
        }

        return success;
    }

    public final void clearTables() {
        this.saveData[2] = 0;
        this.saveData[7] = 0;
        this.saveData[8] = 0;
        this.saveData[9] = 0;
        this.saveData[10] = 0;
        this.saveData[11] = 0;
        // Six 128-wide blocks starting at 40 cover indices 40..807, which fits the 809-entry
        // array.
        for (int i = 0; i < 128; i++) {
            this.saveData[i + 40] = 0;
            this.saveData[i + 168] = 0;
            this.saveData[i + 296] = 0;
            this.saveData[i + 424] = 0;
            this.saveData[i + 552] = 0;
            this.saveData[i + 680] = 0;
        }
        // The reset values are saved immediately.
        writeConfig();
    }

    public final void setReady() {
        this.paused2 = true;
    }

    public final void spawnWave() {
        this.cellBeta = 0;
        this.seenCount = 0;
        this.messageCount = 0;
        this.idleTimer = 0;
        this.pendingPress = false;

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
        this.enemiesLeft = 0;
        fillArray(this.pathPickCounters, 0, this.pathPickCounters.length);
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
                if ((slot = findFreeCell(128, 192)) >= 0) {
                    int path = selectTarget(-1, group);
                    int x = this.pathPoints[path][0];
                    int y = this.pathPoints[path][1];
                    if (y > 240)
                        y = 300;

                    initCell(slot, 2, x, y);
                    this.cellTable[slot][2] = kind;
                    this.cellTable[slot][6] = path;
                    // Spreads start phases over five values, so k = 0..4 gives 0, 3, 1, 4, 2.
                    this.cellTable[slot][8] = k * 3 % 5;
                    // Scales the base value by a percentage, multiplying first to keep precision.
                    // A base of 40 at a rate of 150 gives 60.
                    this.cellTable[slot][9] = GameData.enemyParams[kind][1] * GameData.hpRates[this.stage] / 100;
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
                    if (this.enemiesLeft > 0)
                        offset += GameData.enemyParams[kind][8];
                    this.cellTable[slot][11] = offset;
                    int direction = directionTo(this.pathPoints[path][0], this.pathPoints[path][1], this.pathPoints[path][2], this.pathPoints[path][3]);
                    // A negative direction leaves the cleared value of 0 in place.
                    if (direction >= 0)
                        this.cellTable[slot][12] = direction;

                    this.cellTable[slot][13] = selectTarget(path, -1);

                    this.enemiesLeft++;
                }
            }
        }
        resetMarks();

        GameBridge.query(8, this.stage, 0);
    }

    public final void startStage(int stageNumber, int blocks) {
        GameBridge.query(11, 0, 0);
        this.pendingPress = false;
        resetPhase();
        this.infoEnemyId = GameData.waveData[blocks][0];
        this.lastTime = 0;
        setRange(GameData.rangeX, 160, 0, GameData.rangeHeight);
        changeState(3);
        // Passing -1 keeps the current infoMode.
        if (stageNumber != -1) {
            this.infoMode = stageNumber;
        }

        updateIndicators();
    }

	public final void draw(final DrawCanvas g) {
		// Everything is clipped to the 320x320 area, and the clip is reset at the end.
		g.clipRect(0, 0, 320, 320);

		if (13 == outerState) {
			drawSprite(4, 0, 0, 0, 1, g);
			if (isDebugVisible(1)) {
				for (int i = 0; i < 0x80; ++i) {
					if (cellTable[i][1] == 1) {
						final int pxOrig = cellTable[i][18];
						final int pyOrig = cellTable[i][19];
						final int cy = cellTable[i][2];
						if (GameData.mode == 0 || (GameData.mode != 0 && cy < GameData.normalUnitCount)) {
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
			drawPaddedNumber(g, ((stage < 9) ? 302 : 300), 3, (stage + 1), 2);

			// Labeled block: each "break selection" skips the plain ring and aim drawn after the
			// autoAim branch.
			selection: {
				if (selectedCell >= 0 && selectedIndex < 0
						&& (cellTable[selectedCell][1] == 1 || (GameData.mode != 0 && cellTable[selectedCell][1] == 8))) {
					final int btype = cellTable[selectedCell][2];
					final int styp = cellTable[selectedCell][3];
					final int pxOrig = cellTable[selectedCell][18];
					final int pyOrig = cellTable[selectedCell][19];
					final int pxScr = (int) (pxOrig * 1.333f);
					final int pyScr = (int) (pyOrig * 1.333f) * 273 / 320;
					int radius;
					if (GameData.mode != 0) {
						if (cellTable[selectedCell][1] == 1) {
							// Ring radius is the tool's base range plus two percentage bonuses:
							// the global bonusRates[4] and the cell's own column 30. For example,
							// base 100 with a 20% bonus gives 120, then 159 after scaling by
							// 1.333.
							radius = (int) ((capRange(GameData.unitParams[btype][styp][4]
									+ GameData.unitParams[btype][styp][4] * bonusRates[4] / 100
									+ GameData.unitParams[btype][styp][4] * cellTable[selectedCell][30] / 100)) * 1.333f);
						} else {
							radius = (int) ((capRange(GameData.unitParams[btype][styp][4])) * 1.333f);
						}
					} else {
						radius = (int) ((capRange(GameData.unitParams[btype][styp][4]
								+ GameData.unitParams[btype][styp][4] * bonusRates[4] / 100)) * 1.333f);
					}
					// Scales the radius by 2432/4096, about 0.594. For example, 159 becomes 94.
					radius = radius * 2432 / 4096;
					g.setColorRgb(0xff, 0xff, 0xff);

					if (autoAim) {
						if (cellTable[selectedCell][1] == 1 || (cellTable[selectedCell][1] == 1 && (!flashing))) {
							// The ellipse height uses the same 273/320 factor as screen y, so the
							// ring matches the squashed field.
							g.drawArcOutline(pxScr - radius, pyScr - radius * 273 / 320, radius * 2, radius * 273 * 2 / 320, 0, 360);
							drawRangeRing(g, selectedCell, pxScr, pyScr);
							// Visible on 4 of every 8 frames, which makes it blink.
							if ((frameCount & 7) < 4) {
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
					drawRangeRing(g, selectedCell, pxScr, pyScr);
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

			final boolean layer2Visible = isDebugVisible(2);
			if (layer2Visible && saveData[5] != 0) {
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
					if (tp == selectedCell && levelUpOpen) {
						if ((frameCount & 7) < 4) {
							drawUnit(g, cellTable[tp], tp);
						}
					} else {
						drawUnit(g, cellTable[tp], tp);
					}
					break;

				case 8:
					if (GameData.mode != 0) {
						if (tp == selectedCell && levelUpOpen) {
							if ((frameCount & 7) < 4) {
								drawUnit(g, cellTable[tp], tp);
							}
						} else {
							drawUnit(g, cellTable[tp], tp);
						}
					}
					break;

				case 4:
					if (layer2Visible) {
						final int caIdx = cellTable[tp][2];
						final int caPx = (int) (cellTable[tp][18] * 1.333f);
						final int caPy = (int) (cellTable[tp][19] * 1.333f) * 273 / 320;
						switch (GameData.unitParams[caIdx][0][8]) {
						case 1:
							if (GameData.mode == 0) {
								drawItemIcon(g, 2, frameCount % 3, caPx - 8, caPy - 8);
							} else {
								drawItemIcon(g, 3, frameCount % 3, caPx - 8, caPy - 8);
							}
							break;
						case 2:
						case 7:
							drawItemIcon(g, 0, frameCount % 3, caPx - 8, caPy - 8);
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
							drawItemIcon(g, 2, frameCount % 3, caPx - 8, caPy - 8);
							break;
						}
					}
					break;

				case 2:
				{
					final int[] pv = cellTable[tp];
					final int idx = pv[2];
					final int[] st = GameData.enemyParams[idx];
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
							f = dyp * 2 + ((frameCount + pv[0] >> 3) & 1);
						} else {
							f = dyp * 2 + ((frameCount + pv[0] >> 1) & 1);
						}
					} else {
						f = dyp * 2 + ((frameCount + pv[0] >> 1) & 1);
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
							drawFollowers(g, pv, pieceCells[pv[0]]);
						}
						if (GameData.mode == 0 && ((31) != pv[2])) {
							px += sin(pv[5] * 256) * 4 / 4096;
						}
					}
					if (pv[26] > 0 && saveData[5] == 1) {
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
							drawFollowers(g, pv, pieceCells[pv[0]]);
						}
					}
					// Drawing also counts pv[26] down by one per frame, so this timer only
					// advances while the unit is drawn.
					if (pv[26] > 0) {
						--pv[26];
						if (saveData[5] == 1) {
							setSpriteValue(st[0], 100);
						}
					}
					if ((cellTable[tp][19] > 0 && (280) > cellTable[tp][19])) {
						final int[] hpv = cellTable[tp];
						final int hx = (int) (hpv[18] * 1.333f);
						final int unitY = (int) (hpv[19] * 1.333f) * 273 / 320;
						int hy = unitY - 42;
						// The HP bar sits 42 pixels above the unit. It is held at y 5 near the top
						// edge when the path point's column 1 is at least 2, and at y 273 when the
						// unit is at the bottom.
						if (hy < 5 && pathPoints[hpv[6]][1] >= 2) {
							hy = 5;
						} else if (unitY >= 313) {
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
						if (GameData.enemyParams[hpv[2]][1] * GameData.hpRates[stage] / 100 <= 0) {
							gw = 1;
						} else {
							gw = 18 * hpv[9] / (GameData.enemyParams[hpv[2]][1] * GameData.hpRates[stage] / 100);
						}
						if (gw <= 0) {
							gw = 1;
						}
						g.fillRect(hx - 10 + 1, hy + 1, gw, 2);
					}
				}
					break;

				case 6:
					if (layer2Visible) {
						final int[] hv = cellTable[tp];
						final int oidx = hv[4];
						final int type = hv[2];
						final int objectRow = hv[24];
						final int screenX = (int) (hv[18] * 1.333f);
						final int screenY = (int) (hv[19] * 1.333f) * 273 / 320;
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
							pw = GameData.objectTable[objectRow][4];
							ph = GameData.objectTable[objectRow][5];
							offX = GameData.objectTable[objectRow][6];
							offY = GameData.objectTable[objectRow][7];
							// The frame index is split into a column and a row of the sheet, using
							// the column count in objectTable[objectRow][3].
							srcX = oidx % GameData.objectTable[objectRow][3];
							srcY = oidx / GameData.objectTable[objectRow][3];
							fv = GameData.frameTable[GameData.objectFrames[objectRow]];
							if (saveData[5] == 1) {
								srcX = oidx % (GameData.objectTable[objectRow][3] - fv[2]) * pw + fv[0];
								srcY = oidx / (GameData.objectTable[objectRow][3] - fv[2]) * ph + fv[1];
								if ((oidx / (GameData.objectTable[objectRow][3] - fv[2])) == fv[3]) {
									srcX += fv[3] * pw;
								}
							}
							// When the frame index equals objectTable[objectRow][1], nothing is drawn.
							if (oidx == GameData.objectTable[objectRow][1]) {
								break;
							}
							{
								if (saveData[5] == 1) {
									drawLayerImage(g, GameData.overlayImage, screenX - (pw >> 1) + offX, screenY - (ph >> 1) + offY, pw, ph, srcX,
											srcY, pw, ph, 1);
								} else {
									drawSpriteAt(5, GameData.objectTable[objectRow][0], screenX - (pw >> 1) + offX, screenY - (ph >> 1) + offY, srcX * pw,
											srcY * ph, pw, ph, 17, g);
								}
							}
							break;

						case 3:
							drawSpriteAt(3, 4, screenX - 6, screenY - 6, oidx % 3 * 13, 0, 13, 13, 17, g);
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
						if (selectedCell >= 0 && selectedIndex < 0
								|| selectedIndex < 0
								|| !consumeGil(selectedIndex, 2)) {
						} else {
							final int ky;
							if (touching) {
								// After a hold of more than 5 frames, the item lifts by 4 pixels
								// per frame up to 24.
								if (touching || frameCount > pressFrame + 5) {
									if (liftOffset < 24) {
										liftOffset += 4;
									}
									ky = fpy - liftOffset;
								} else {
									ky = fpy;
								}
							} else if (touchReleased) {
								// On release it sinks by 4 per frame. Once below zero it is
								// dropped at the cursor, and the result is reported as -1 if
								// placeable or -2 if not.
								liftOffset -= 4;
								if (liftOffset < 0) {
									liftOffset = 0;
									moveCursor(1);
									updateCellState(cursorX, cursorY);
									inMenu = true;
									if (canPlace) {
										GameBridge.query(20, -1, 0);
									} else {
										GameBridge.query(20, -2, 0);
									}
									touchReleased = false;
								}
								ky = fpy - liftOffset;
							} else {
								ky = fpy;
							}
							drawCharIcon(g, cellIndex, 10, fpx, fpy);
							drawCharIcon(g, cellIndex, 9, fpx, ky);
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
				// Bob value from the low 3 bits of frameCount. It pulses the outline color below.
				final int bobPy = sin((frameCount & 7) * 256) * 4 / 4096;
				final int boxX = psxScr - 6;
				final int boxY = psyScr - 5;
				if (selectedIndex >= 0 && consumeGil(selectedIndex, 2)) {
					final int radius = (int) ((capRange(GameData.unitParams[cellIndex][0][4] + GameData.unitParams[cellIndex][0][4] * bonusRates[4] / 100)
							* 1.333f)) * 2432 / 4096;
					drawRangeRing(g, 128, psxScr, psyScr);
					final int fillColor;
					// White ring when the spot is placeable, red otherwise.
					if (canPlace && placeUnit(cursorX, cursorY, false) >= 0) {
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
				} else if (touching && !touchReleased) {
					g.setColorRgb(0, 0, 0);
					drawFilledRect(g, boxX - 1 - 1, boxY - 1, 19, 17, 0xff0000);
					g.setColorRgb(255 - bobPy * 32, 255 - bobPy * 32, 255 - bobPy * 32);
					g.drawRectOutline(boxX - 2 - 1, boxY - 2, 20, 18);
				}
			}

			boolean drawBrewCursor = true;
			if (2 == playMode) {
				drawBrewCursor = false;
			} else if (cellCap == 0 && selectedIndex >= 0 && consumeGil(selectedIndex, 2)) {
				drawBrewCursor = false;
			} else if (!(isDebugVisible(3))) {
				drawBrewCursor = false;
			}

			if (drawBrewCursor) {
				if (stage == 0) {
					drawSprite(4, 1, 0, 273, 33, g);
				} else if (stage == 1) {
					drawSprite(4, 1, 0, 273, 33, g);
				} else if (stage == 2) {
					if (GameData.mode == 2) drawClouds(g);
					drawSprite(4, 1, 0, 273, 33, g);
				} else {
					if (GameData.mode == 2) drawClouds(g);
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

			if (!(levelUpOpen)) {
				boolean pushed = false;

				if (GameHelper.m_isTutorialView) {
					// The overlay is turned off for the tutorial view and the previous setting
					// restored at the end of the case below.
					pushed = g.isTextCacheEnabled();
					g.setTextCacheEnabled(false);
				}

				switch (state) {
				case (9):
				case (15):
				case (16):
				case (20):
				case (21):
				case (22):
				case (25): {
					if (selectedIndex < 0 && touchReleased && !touching) {
						// The unit under the release point, 36 pixels below it, is picked. After a move
						// the point is the last move position.
						if (moved) {
							clearMoved();
						}
						findTopmostCell(touchPoint.posX, touchPoint.posY + 36);
						if (selectedCell < 0) {
							lastHit = -1;
							touchReleased = false;
						}
					}

					// show the tool name near the selected cell.
					if (selectedCell >= 0 && selectedIndex < 0) {
						int unitKind = cellTable[selectedCell][2];
						int unitLevel = cellTable[selectedCell][3];
						int cellX = (int) (cellTable[selectedCell][18] * 1.333f);
						int cellY = (int) (cellTable[selectedCell][19] * 1.333f) * 273 / 320;

						String message = new String();
						if (GameData.unitParams[unitKind][unitLevel][7] == 0) {
							if (GameData.mode == 0) {
								message = message + MessageText.getEndMessage() + ".";
								message = message + (unitLevel + 1);
								message = message + "(" + MessageText.getDefaultMessage() + ")";
								cachedText.setJobId(unitKind);
								message = message + JobText.getJobNameByRef(cachedText);
							} else {
								if (unitKind >= GameData.normalUnitCount) {
									message = JobText.getSubJobName(unitKind + 19);
								} else {
									message = message + MessageText.getEndMessage() + ".";
									message = message + (unitLevel + 1);
									message = message + "(" + MessageText.getDefaultMessage() + ")";
									message = message + JobText.getJobName(unitKind);
								}
							}
						} else {
							if (GameData.mode != 0 && unitKind >= GameData.normalUnitCount) {
								message = JobText.getSubJobName(unitKind + 16);
							} else {
								message = message + MessageText.getEndMessage() + ".";
								message = message + (unitLevel + 1);
								message = message + " ";
								message = message + JobText.getJobName(unitKind);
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
							if (saveData[5] == 1 && (cellReady == false)) {
								int leftWidth = spriteWidth(0, 22);
								int rightWidth = spriteWidth(0, 23);
								int cornerHeight = spriteHeight(0, 22);
								int innerWidth = (width - leftWidth - rightWidth);

								drawSprite(0, 22, cx, cy, 1, g);
								drawSprite(0, 23, cx + leftWidth + innerWidth, cy, 1, g);
								drawSprite(0, 24, cx, cy + cornerHeight + 5, 1, g);
								drawSprite(0, 25, cx + leftWidth + innerWidth, cy + cornerHeight + 5, 1, g);
								/* deco */
								g.setColorRgb(0, 49, 84);
								g.fillRect(cx + leftWidth, cy, innerWidth, 1);
								g.setColorRgb(10, 147, 181);
								g.fillRect(cx + leftWidth, cy + 1, innerWidth, 1);
								g.setColorRgb(16, 193, 208);
								g.fillRect(cx + leftWidth, cy + 2, innerWidth, 1);
								g.setColorRgb(2, 49, 80);
								g.fillRect(cx, cy + cornerHeight, 1, 5);
								g.setColorRgb(18, 144, 189);
								g.fillRect(cx + 1, cy + cornerHeight, 1, 5);
								g.setColorRgb(22, 203, 218);
								g.fillRect(cx + 2, cy + cornerHeight, 1, 5);
								g.setColorRgb(11, 106, 166);
								g.fillRect(cx + leftWidth, cy + 3, innerWidth, 12);
								g.fillRect(cx + leftWidth, cy + cornerHeight + 5, innerWidth, 8);
								g.fillRect(cx + 3, cy + cornerHeight, 10, 5);
								g.fillRect(cx + leftWidth + innerWidth, cy + cornerHeight, 4, 5);
								g.fillRect(cx + leftWidth, cy + cornerHeight, innerWidth, 5);
								g.setColorRgb(4, 102, 162);
								g.fillRect(cx + width - 7, cy + cornerHeight, 1, 5);
								g.setColorRgb(0, 88, 149);
								g.fillRect(cx + width - 6, cy + cornerHeight, 1, 5);
								g.setColorRgb(0, 61, 112);
								g.fillRect(cx + width - 5, cy + cornerHeight, 1, 5);
								g.setColorRgb(1, 41, 66);
								g.fillRect(cx + width - 4, cy + cornerHeight, 1, 5);
								g.setColorRgb(1, 32, 52);
								g.fillRect(cx + width - 3, cy + cornerHeight, 1, 5);
								g.setColorRgb(1, 24, 39);
								g.fillRect(cx + width - 2, cy + cornerHeight, 2, 5);
								g.setColorRgb(4, 150, 182);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 5 - 7, innerWidth, 1);
								g.setColorRgb(1, 95, 147);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 5 - 6, innerWidth, 1);
								g.setColorRgb(1, 43, 69);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 5 - 5, innerWidth, 2);
								g.setColorRgb(1, 32, 52);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 5 - 3, innerWidth, 1);
								g.setColorRgb(1, 24, 40);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 5 - 2, innerWidth, 2);

							} else {
								int leftWidth = spriteWidth(0, 22);
								int rightWidth = spriteWidth(0, 23);
								int cornerHeight = spriteHeight(0, 22);
								int innerWidth = (width - leftWidth - rightWidth);

								drawSprite(0, 22, cx, cy, 1, g);
								drawSprite(0, 23, cx + leftWidth + innerWidth, cy, 1, g);
								drawSprite(0, 24, cx, cy + cornerHeight + 4, 1, g);
								drawSprite(0, 25, cx + leftWidth + innerWidth, cy + cornerHeight + 4, 1, g);
								/* deco */
								g.setColorRgb(0, 51, 105);
								g.fillRect(cx + leftWidth, cy, innerWidth, 1);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 4 - 4, innerWidth, 1);
								g.fillRect(cx, cy + cornerHeight, 1, 4);
								g.fillRect(cx + width - 4, cy + cornerHeight, 1, 4);
								g.setColorRgb(19, 195, 208);
								g.fillRect(cx + leftWidth, cy + 1, innerWidth, 1);
								g.fillRect(cx + 1, cy + cornerHeight, 1, 4);
								g.setColorRgb(14, 135, 179);
								g.fillRect(cx + leftWidth, cy + 2, innerWidth, 1);
								g.fillRect(cx + 2, cy + cornerHeight, 1, 4);
								g.setColorRgb(11, 106, 166);
								g.fillRect(cx + leftWidth, cy + 3, innerWidth, 8);
								g.fillRect(cx + leftWidth, cy + cornerHeight + 4, innerWidth, 7);
								g.fillRect(cx + 3, cy + cornerHeight, 7, 4);
								g.fillRect(cx + leftWidth + innerWidth, cy + cornerHeight, 4, 4);
								g.fillRect(cx + leftWidth, cy + cornerHeight, innerWidth, 4);
								g.setColorRgb(27, 31, 35);
								g.fillRect(cx + width - 3, cy + cornerHeight, 1, 4);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 4 - 3, innerWidth, 1);
								g.setColorRgb(7, 9, 11);
								g.fillRect(cx + width - 2, cy + cornerHeight, 2, 4);
								g.fillRect(cx + leftWidth, 2 * cornerHeight + cy + 4 - 2, innerWidth, 2);

							}
							if (GameData.unitParams[unitKind][unitLevel][7] == 0) {
								g.setColorRgb(255, 255, 0);
							} else {
								g.setColorRgb(255, 255, 255);
							}
							drawTextLine(g, message, cx + 7, cy + 6);

							// Restores the caller's font size so later text is unaffected.
							setFontSize(g, saveFontStatus);
						}

						// on release, use the selected tool.
						if (touchReleased) {
							touchReleased = false;
							// pendingEnd swallows one release without using the tool.
							if (pendingEnd) {
								pendingEnd = false;
								if (GameHelper.m_isTutorialView) {
									g.setTextCacheEnabled(pushed);
								}
								break;
							}
							int releasedKind = cellTable[selectedCell][2];
							int releasedLevel = cellTable[selectedCell][3];
							boolean atMaxLevel = GameData.unitParams[unitKind][releasedLevel][7] == 0;
							boolean isCrystal = GameData.mode != 0 && cellTable[selectedCell][1] == 8;

							playSe(15);
							showLevelStatus(releasedKind, releasedLevel, atMaxLevel, isCrystal);
						}

					}

					if (GameHelper.m_isTutorialView) {
						g.setTextCacheEnabled(pushed);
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
					if (tutorial.isStep(0)) {
						GameBridge.query(16, 0, 0);
						drawTutorialWindow(g, 0);
					}
					break;

				case (3): {
					if (windowWidth > 15) {
						drawPanel(g, 160 - windowX / 2, windowY - windowWidth - 23 - 10, windowX, windowWidth * 2 + 14, 3, false, 0, 0, 0, 0);
					}
					drawInfoPanel(g);
				}
					break;

				case (5):
					drawTutorialWindow(g, stage + 1);
					break;

				// detail popup for the selected tool.
				case (10): {
					if (selectedCell >= 0 && (cellTable[selectedCell][1] == 1 || (GameData.mode != 0
							&& cellTable[selectedCell][1] == 8))) {

						final int phase = cellTable[selectedCell][2];
						final int typ = cellTable[selectedCell][3];
						int baseY;
						// The panel goes to the half of the screen away from the cell: panelTop
						// for cells above 136, y 24 otherwise.
						if (cellTable[selectedCell][19] < 136) {
							baseY = (GameData.panelTop);
						} else {
							baseY = (24);
						}
						// Priced tools show the gauge only while the first menu row is chosen.
						final boolean paid = GameData.unitParams[phase][typ][7] != 0 && dirIndex == 0;

						int totalLines;
						if (GameData.mode != 0 && (phase >= GameData.normalUnitCount)) {
							totalLines = GameData.panelLines - 2;
						} else {
							totalLines = GameData.panelLines;
						}

						if (paid) {
							drawTargetGauge(g, phase, typ);
						}
						if (isInRange(phase, typ)
								&& (GameData.mode == 0 || (GameData.mode != 0 && phase < GameData.normalUnitCount))) {
							totalLines = GameData.panelLines - 1;
						}
						if (saveData[5] == 1) {
							drawMenuFrame(g, baseY + 2, totalLines * 19 + dirMask * 20, baseY + 14);
						} else {
							drawPanel(g, 2, baseY + 2, 316, dirMask * 20 + totalLines * 19, 1, true, 320, baseY + 14, 9, 2);
						}
						drawUnitStats(g, phase, typ, baseY, paid);
						int linesAvail = GameData.panelTextLine;
						if (GameData.mode != 0 && phase >= GameData.normalUnitCount) {
							linesAvail = GameData.panelTextLine - 2;
						}
						if (GameData.unitParams[phase][typ][7] != 0) {
							g.setColorRgb(255, 255, 255);
							if (GameData.unitParams[phase][typ][7] != 0) {
								drawGaugeBar(g, baseY + 23 + (dirIndex + linesAvail) * 16, 160);
							}
							if (GameData.mode != 0 && phase >= GameData.normalUnitCount) {
								drawTextAt(g, MessageText.getMessage(26) + Localizer.padSpaces(2) + "["
										+ MessageText.getCountMessage(getCost(phase, typ + 1)) + "]", 59, baseY + 15 + (linesAvail) * 16,
										17);
								drawTextAt(g, MessageText.getMessage(25), 59, baseY + 15 + (linesAvail + 1) * 16, 17);
								drawTextAt(g, MessageText.getMessage(27), 59, baseY + 15 + (linesAvail + 2) * 16, 17);
								drawTextAt(g, MessageText.getMessage(11), 59, baseY + 15 + (linesAvail + 3) * 16, 17);
								// break leaves the state switch, skipping the free-tool lines
								// below.
								break;
							}
							drawTextAt(g, MessageText.getMessage(8) + Localizer.padSpaces(2) + "["
									+ MessageText.getCountMessage(getCost(phase, typ + 1)) + "]", 59, baseY + 15 + (linesAvail) * 16,
									17);
							drawTextAt(g, MessageText.getMessage(11), 59, baseY + 15 + (linesAvail + 1) * 16, 17);
							break;
						}
						if (GameData.mode != 0 && phase >= GameData.normalUnitCount) {
							drawGaugeBar(g, baseY + 18 + (dirIndex + linesAvail) * 16, 135);
							drawTextAt(g, MessageText.getMessage(27), 59, baseY + 10 + linesAvail * 16, 17);
							drawTextAt(g, MessageText.getMessage(11), 59, baseY + 10 + (linesAvail + 1) * 16, 17);
						}
					}
				}
					break;

				case (12):
				case (14): {
					if (state == (12)) {
						drawFilledRect(g, 0, 0, 320, 273, 0);
						drawMenuTabs(g, 2);
					} else if (state == (14)) {
						// At crystalsLeft 20 the field is blacked out and the third row style is used.
						if ((crystalsLeft == 20)) {
							drawFilledRect(g, 0, 0, 320, 273, 0);
						}
						if ((crystalsLeft == 20)) {
							drawMenuTabs(g, 3);
						} else {
							drawMenuTabs(g, 1);
						}
					}
					final boolean animationDone = isBonusFinished();
					if (animationDone) {
						++animTimer;
						drawResultPanel(g, 1, endPhase, highScoreFrame);
					}

					drawBonusAnim(g);
				}
					break;

				case (13): {
					if ((16) <= fadeTimer) {
						++animTimer;
						drawResultPanel(g, 0, 0, 0);
					}
				}
					break;

				case (19): {
					drawCellLayer(g);
					drawEffectUnits(g);
				}
					break;
				}
			}
			if (isDebugVisible(0)) {
				drawTopBar(g);
				drawMessageLog(g);
				drawBoard(g);
			}
		} else if (!(4 != outerState && 5 != outerState)) {
			setColor(g, 0x00000000);
			g.fillRect(0, 0, 320, 320);
		}

		// fadeOverlay draws last on every path, over everything else.
		fadeOverlay.draw(g);
		g.resetClip();
	}

    public final void markDirty() {
        dirty2 = true;
    }

    public final void playSe(int i) {
        // Only the first call in a tick plays and sets sePlayed. Later calls do nothing until
        // onUpdate clears the flag on the next tick.
        if (!sePlayed) {
            SoundPlayer.setVolume(Config.getVolume());
            // Valid ids are 8..24, which map onto the 17 effect slots.
            sePlayers[i - 8].playNext();
            sePlayed = true;
        }
    }

    public final int getPhase() {
        return pendingAction;
    }

    public final boolean playEffect(int i) {
        // Calls the same static channel once per animator slot and always reports success.
        for (int k = 0; k < bgmPlayers.length; k++) {
            LoopSoundPlayer.setVolume(i);
        }

        return true;
    }

    public final void resume() {
        actionActive = false;
    }

    public final void moveCursor(int i) {
        int oldX = cursorX;

        int oldY = cursorY;

        int moveX = 0;

        int moveY = 0;

        // true when the deltas are an absolute cursor position
        boolean absolutePosition = false;

        if (i == 1) {
            if (tapPending) {
                tapPending = false;
                TouchPoint pressed = pressPoint;

                // Touch pixels become grid cells at 8 px across and 7 px down.
                moveX = pressed.posX / 8 - cursorX;

                moveY = pressed.posY / 7 - cursorY;
            }
        } else {
            boolean hasTouch = touchPoint != null;

            // Update pointer position history
            if (hasTouch) {
                // Shifts the four newest positions back one place, dropping the oldest. Entries
                // whose x is -1 are not copied.
                for (int slot = 4; slot > 0; slot--) {
                    if (snapPoints[slot - 1].posX != -1) {
                        snapPoints[slot].posX = snapPoints[slot - 1].posX;

                        snapPoints[slot].posY = snapPoints[slot - 1].posY;
                    }
                }

                snapPoints[0].posX = touchPoint.posX;

                snapPoints[0].posY = touchPoint.posY;
            }

            // Check pointer press/release - update target cursor position
            if (bossFlag) {
                if (touchReleased) {
                    touchReleased = false;

                    // Releasing the touch during a boss prompt only closes the prompt. The cursor
                    // is not moved on that frame.
                    GameBridge.query(31, 0, 0);

                    bossFlag = false;

                    return;
                }
            } else {
                if (touching) {
                    TouchPoint current = touchPoint;

                    TouchPoint start = pressPoint;

                    if (inMenu) {
                        absolutePosition = true;

                        // In menu mode the drag distance is added to offsetX/offsetY, giving an
                        // absolute cell rather than a step.
                        moveX = current.posX / 8 - start.posX / 8 + offsetX;

                        moveY = current.posY / 7 - start.posY / 7 + offsetY;
                    } else {
                        moveX = current.posX / 8 - cursorX;

                        // The top 40 px of the screen are not part of the grid.
                        moveY = (current.posY - 40) / 7 - cursorY;
                    }
                }
            }
        }

        if ((moveX != 0 || moveY != 0) && cellCap == 0) {
            if (absolutePosition) {
                // The cursor is always kept within cells 2..38.
                cursorX = limit(moveX, 2, 38);

                cursorY = limit(moveY, 2, 38);
            } else {
                cursorX = limit(cursorX + moveX, 2, 38);

                cursorY = limit(cursorY + moveY, 2, 38);
            }

            // Detect final position
            if (oldX != cursorX || oldY != cursorY) {
                updateCellState(cursorX, cursorY);

                // anchorX and anchorY follow the cursor only after it moves more than 3 cells
                // away. Small moves do not shift them.
                if (abs(cursorX - anchorX) > 3) {
                    anchorX = cursorX;
                }

                if (abs(cursorY - anchorY) > 3) {
                    anchorY = cursorY;
                }
            }
        }

        // The screen position moves half the remaining distance toward its target each call. From
        // 325 toward 300 it goes to 313, because integer division truncates.
        cursorScreenX = (cursorTargetX - cursorScreenX) / 2 + cursorScreenX;

        cursorScreenY = (cursorTargetY - cursorScreenY) / 2 + cursorScreenY;

        if (cellCap == 0) {
            cellTable[192][20] = 9999;
        } else {
            cellTable[192][20] = cursorScreenY;
        }

        if (moveX != 0 || moveY != 0) {
            drawPlayerMarker();
        }
    }

    public final void resetPhase() {
        pendingAction = 0;
    }

    public final void setCp(int i) {
        cellCount = i;

        handleEvent(28674, 57396, 1);
    }

    public final void setCu(int i) {
        pendingAction = 1;

        cellIndex = i;

        changeState(11);

        handleEvent(28674, 57396, 1);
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

            lastHit = selectedCell;
        } else if (!actionActive) {
            GameBridge.setEnabled(true);

            actionActive = true;
        }
    }

    public final void begin(int i) {
        pendingAction = 1;

        selectedIndex = cellIndex = i;

        resetMarks();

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
                if (selectedCell == -1 && lastHit != -1) {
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

        handleEvent(28674, 57396, 1);
    }

    public final void draw() {
        if (outerState == 13) {
            // Outside states 5 and 12 to 14, with wavePhase not 2, a full save is built. Otherwise
            // the current flags are copied over and written.
            if (wavePhase != 2 && state != 12 && state != 13 && state != 14 && state != 5) {
                storeProgress();
            } else {
                copyArray(saveData, progressCopy, progressCopy.length);

                writeConfig();
            }
        }
    }

    public final void showResult(int i) {
        cellGroup = i;

        if (wavePhase != 2) {
            wrapMessage(MessageText.getMessage(31));

            playSe(17);
        } else if (crystalsLeft > GameData.itemTable[cellGroup][1]) {
            resetMarks();

            initMenu(18);

            playSe(13);
        } else {
            wrapMessage(MessageText.getMessage(28));

            playSe(17);
        }
    }

    public final void playSoundOnce() {
        if (!bgmPlayers[currentBgm].m_looping) {
            LoopSoundPlayer.setVolume(Config.getVolume());

            bgmPlayers[currentBgm].play(true);
        }
    }

    public final void load(int i) {
        mapNo = i;

        switch (mapNo) {
            default:
                break;

            case 0:
                for (int k = 0; k < getPathCounts()[0]; k++) {
                    pathPoints[k] = GameData.level0Paths[k];
                }
                break;

            case 1:
                for (int k = 0; k < getPathCounts()[1]; k++) {
                    pathPoints[k] = GameData.level1Paths[k];
                }
                break;

            case 2:
                for (int k = 0; k < getPathCounts()[2]; k++) {
                    pathPoints[k] = GameData.level2Paths[k];
                }
                break;

            case 3:
                for (int k = 0; k < getPathCounts()[3]; k++) {
                    pathPoints[k] = GameData.level3Paths[k];
                }
                break;
        }

        loadResource(mapNo);

        fillArray(bonusAnim, 0, bonusAnim.length);

        autoActive = false;

        cellIndex = 0;

        flagA = false;

        enemiesLeft = 0;

        autoWasActive = false;

        wavePhase = 0;

        animTimer2 = 0;

        infoMode = 0;

        cellAlpha = 0;

        itemPending = false;

        cellTimer = defaultParams[4];

        hitReady = false;

        hitPending = false;

        lastHit = -1;

        pendingAction = 0;

        actionActive = false;

        inMenu = false;

        fillArray(crystalsTaken, 0, crystalsTaken.length);

        fillArray(defeatCounts, 0, defeatCounts.length);

        if (!blocked) {
            stage = totalScore = 0;

            gil = 40;

            crystalsLeft = 20;

            cashValue = 0;
        } else {
            stage = saveData[8];

            crystalsLeft = saveData[9];

            gil = saveData[10];

            cashValue = saveData[11];
        }

        fillArray(clearedStages, 0, clearedStages.length);

        mapHeight = 240;

        mapWidth = 240;

        if (!blocked) {
            crystalsLeft = 20;

            stage = defaultStage;
        }

        cellTargetId = 0;

        selectedIndex = -1;

        bonusRate = 10;

        cellIndex = 0;

        for (int slot = 0; slot < 321; slot++) {
            fillArray(cellTable[slot], 0, cellTable[slot].length);
        }

        for (int row = 0; row < 18; row++) {
            fillArray(effectTable[row], 0, effectTable[row].length);
        }

        // cellCap stays nonzero while loading, so moveCursor cannot move the cursor until begin
        // sets it to 0.
        cellCap = -1;

        cursorScreenX = 325;

        cursorScreenY = 273;

        cursorX = cursorY = 20;

        anchorX = anchorY = 20;

        selectedIndex = -1;

        cellCap = 1;

        updateCellState(cursorX, cursorY);

        // Slot 192 holds the player marker. Its field 20 tracks the cursor's screen y, or 9999
        // once the cursor is unlocked.
        initCell(192, 7, 0, 0);

        cellTable[192][20] = cursorY;

        GameBridge.query(7, GameData.mode, mapNo);

        GameBridge.query(22, gil, 0);

        GameBridge.query(23, crystalsLeft, 0);

        GameBridge.query(34, 0, 0);

        switch (GameData.mode) {
            default:
                break;

            case 0:
                resetBurst();
                break;

            case 1:
                resetRound();
                break;

            case 2:
                resetBoard();
                break;
        }

        canPlace = false;

        selectedCell = -1;

        for (int row = 0; row < 40; row++) {
            fillArray(cellGrid[row], -1, cellGrid[row].length);
        }

        int pathTotal = getPathCounts()[mapNo];

        for (int path = 0; path < pathTotal; path++) {
            int dx = 1;

            int dy = 1;

            // If a path row is missing or too short, the deltas keep their defaults of 1 and
            // loading goes on.
            try {
                dx = pathPoints[path][2] - pathPoints[path][0];

                dy = pathPoints[path][3] - pathPoints[path][1];
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // The length is floored to 1 so the divisions below cannot divide by zero. The
            // directions are scaled by 256: dx 3, dy 4 gives length 5 and direction (153, 204).
            pathLengths[path][0] = sqrt(dx * dx + dy * dy);

            if (pathLengths[path][0] <= 0) {
                pathLengths[path][0] = 1;
            }

            pathLengths[path][1] = dx * 256 / pathLengths[path][0];

            pathLengths[path][2] = dy * 256 / pathLengths[path][0];
        }

        for (int slot = 0; slot < 128; slot++) {
            if (cellTable[slot][1] == 1) {
                // Cell coordinates are divided by 6 to find their grid square. The 240-unit map
                // gives 40 squares per side, which matches the 40 grid rows.
                int cellX = cellTable[slot][18] / 6;

                int cellY = cellTable[slot][19] / 6;

                cellGrid[cellY][cellX] = slot;
            }
        }

        spawnWave();

        pageIndex = 0;

        autoActive = false;

        flagA = false;

        fillArray(defeatedFlags, 0, defeatedFlags.length);

        // blocked means a saved run is being resumed. Cells are rebuilt from the persisted slots
        // instead of starting empty.
        if (blocked) {
            for (int slot = 0; slot < 128; slot++) {
                boolean restore;

                // Mode 0 restores only cells with status 1. Other modes also restore status 8, and
                // they recreate a cell as type 8 once its level reaches upgradeLevel.
                if (GameData.mode == 0) {
                    if (saveData[slot + 168] == 1) {
                        restore = true;
                    } else {
                        restore = false;
                    }
                } else if (saveData[slot + 168] == 1 || saveData[slot + 168] == 8) {
                    restore = true;
                } else {
                    restore = false;
                }

                if (!restore) {
                    continue;
                }

                int unitType = saveData[slot + 40];

                int unitLevel = saveData[slot + 296];

                int posX = saveData[slot + 424];

                int posY = saveData[slot + 552];

                int depth = saveData[slot + 680];

                if (GameData.mode != 0) {
                    if (unitType >= GameData.normalUnitCount) {
                        initCell(slot, 8, posX, posY);
                    } else {
                        initCell(slot, 1, posX, posY);
                    }
                } else {
                    initCell(slot, 1, posX, posY);
                }

                cellTable[slot][2] = unitType;

                cellTable[slot][20] = depth;

                cellTable[slot][3] = unitLevel;

                cellTable[slot][13] = posX;

                cellTable[slot][14] = posY;

                int cellX = posX / 6;

                int cellY = posY / 6;

                cellGrid[cellY][cellX] = slot;

                drawUnitGauge(cellTable[slot]);

                if ((GameData.unitParams[cellIndex][0][5] & 1) != 0) {
                    Vec3 position = new Vec3();

                    position.x = posX;

                    position.y = posY;

                    position.z = unitType;
                }

                updateCellState(saveData[slot + 424], saveData[slot + 552]);
            }

            pageIndex = 1;

            if (GameData.mode != 0) {
                applyCrystalEffects(true);
            }
        }

        for (int k = 0; k < animFrameCounts[1]; k++) {
            setSpriteValue(k, 100);
        }

        resetItems();

        changeState(0);

        playStateMusic();

        if (GameData.mode == 1) {
            barCount = GameData.barStart;

            fillArray(counters, 0, counters.length);

            fillArray(barOffsets, 0, barOffsets.length);

            fillArray(hitSlots, 0, hitSlots.length);

            counters[0] = 1;

            frameCounters[0]++;

            // Every bar offset starts at barStart. The zero fill above is then overwritten.
            fillArray(barOffsets, barCount, barOffsets.length);

            counters[5] = 100;

            updateWaveOffsets();
        }

        if (GameData.mode == 2) {
            cloudsVisible = mapNo >= 2;

            for (int cloud = 0; cloud < 3; cloud++) {
                // Cloud x is kept in tenths, so columns 40 apart become 400 units. For example,
                // cloud 1 with a random step of 2 starts at (80+5+80)*10 = 1650.
                clouds[cloud][0] = ((int) (Math.random() * 6D) * 40 + 5 + cloud * 80) * 10;

                clouds[cloud][1] = (int) (Math.random() * 3D) * 10 + cloud * 40 + 10;

                // Cloud speed is random in 8..17.
                clouds[cloud][2] = (int) (Math.random() * 10D) + 8;
            }
        }
    }

    public final void restartGame() {
        for (int i = 0; i < bgmPlayers.length; i++) {
            bgmPlayers[i].stop();
        }
    }

    public final void changeState(int newState) {
        // set when the stage is entered and its wave has to be started
        boolean startWave = false;

        int previousState = state;

        state = newState;

        switch (state) {
            default:
                break;

            case 2:
            case 5:
                tutorialCursorY = cursorY;

                break;

            case 6:
                stage++;

                startWave = true;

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
                if (previousState != 10
                        && previousState != 11
                        && previousState != 15
                        && previousState != 16
                        && previousState != 17
                        && previousState != 18
                        && previousState != 21
                        && previousState != 25
                        && previousState != 22) {
                    nextStage = previousState;
                }

                break;

            case 4: {
                fadeTimer = elapsedTicks = 0;

                cashValue += cellTimer;

                cellTimer = defaultParams[4];

                boolean handled;

                // Reaching stage 29 ends the run by switching to state 14 from inside this call.
                // This call then finishes with startWave still false, so no wave is spawned, and
                // updateIndicators runs twice.
                if (29 <= stage) {
                    if (crystalsLeft == 20) {
                        startBonusAnim(-65, 48, 66, 3);
                    } else {
                        startBonusAnim(160, 48, 0, 1);
                    }

                    changeState(14);

                    // Tutorial steps interrupt only early stages: up to stage 1 in mode 0 and up
                    // to stage 3 in other modes.
                    handled = true;
                } else if (tutorial.isStep(stage + 1)
                        && (GameData.mode == 0 && stage <= 1 || GameData.mode != 0 && stage <= 3)) {
                    GameBridge.query(16, 0, 0);

                    writeConfig();

                    changeState(5);

                    handled = true;
                } else {
                    handled = false;
                }

                if (!handled) {
                    stage++;

                    startWave = true;
                }

                break;
            }

            case 12:
            case 14: {
                GameBridge.query(9, 0, 0);

                playStateMusic();

                wavePhase = 1;

                gilLeft = gil;

                previousScore = totalScore;

                totalScore = cashValue;

                int stageScore;

                if (state == 12) {
                    stageScore = (stage + 0) * defaultParams[0] + crystalsLeft * defaultParams[1]
                            + gilLeft * defaultParams[2];

                    wrapMessage(MessageText.getMessage(46));
                } else {
                    // Clear mark per level: 1 means cleared, 2 means cleared with crystalsLeft still
                    // at 20. A 2 is never lowered back to 1.
                    if (saveData[mapNo + 22] == 0) {
                        saveData[mapNo + 22] = 1;
                        writeConfig();
                    }

                    if (crystalsLeft == 20 && saveData[mapNo + 22] != 2) {
                        saveData[mapNo + 22] = 2;
                        writeConfig();
                    }

                    // A completed run (state 14) counts one stage more than a failed one (state
                    // 12). For example, at stage 4 it scores 5 stages, not 4.
                    stageScore = (stage + 1) * defaultParams[0] + crystalsLeft * defaultParams[1]
                            + gilLeft * defaultParams[2];
                }

                if (crystalsLeft == 20) {
                    stageScore += defaultParams[3];
                }

                // Both the stage score and the running total are clamped to 0..99999999, so the
                // sum cannot overflow an int.
                stageScore = limit(stageScore, 0, 99999999);

                totalScore = limit(stageScore + totalScore, 0, 99999999);

                if (active) {
                    totalScore = forcedScore;
                }

                // The score is a record if it beats either stored best. Each best is then raised
                // only if beaten, and the config is written only when one of them changed.
                newRecord = saveData[mapNo + 28] < totalScore;

                newRecord = saveData[mapNo + 18] < totalScore ? true : newRecord;

                if (newRecord) {
                    boolean recordRaised = saveData[mapNo + 28] < totalScore;
                    if (recordRaised) {
                        saveData[mapNo + 28] = totalScore;
                    }

                    if (saveData[mapNo + 18] < totalScore) {
                        saveData[mapNo + 18] = totalScore;

                        recordRaised = true;
                    }

                    if (recordRaised) {
                        writeConfig();
                    }
                }

                animTimer = 0;

                break;
            }

            case 13: {
                GameBridge.query(9, 0, 0);

                resetItems();

                cellCap = 0;

                autoActive = false;

                flagA = false;

                autoWasActive = false;

                gilLeft = gil;

                wavePhase = 1;

                // With crystalsLeft 20 the rate is 10, so a gil of 40 adds 40*10/100 = 4.
                bonusRate = crystalsLeft / 2;

                fadeTimer = elapsedTicks = animTimer2 = 0;

                addGil(gil * bonusRate / 100);

                if (stage == 29) {
                    for (int k = 0; k < GameData.bossCount; k++) {
                        if (clearedStages[k] == 1) {
                            wrapMessage(MessageText.getMonsterMessage(40, new MonsterRef(k + 29)));
                        }
                    }

                    for (int boss = 0; boss < GameData.bossCount; boss++) {
                        if (clearedStages[boss] == 0) {
                            wrapMessage(MessageText.getMonsterCountMessage(new MonsterRef(boss + 29),
                                    GameData.enemyParams[boss + 29][7], 1));
                        }
                    }
                } else {
                    int stride = 2;

                    if (GameData.mode == 2) {
                        stride = 3;
                    }

                    // Wave rows hold one monster id every 2 entries, or every 3 in mode 2. An id
                    // of -1 is an empty slot and is skipped.
                    for (int entry = 0; entry < GameData.waveDataLength / stride; entry++) {
                        int enemyId = GameData.waveData[stage][entry * stride];
                        if (enemyId != -1) {
                            MonsterRef monster = new MonsterRef(enemyId);

                            int defeated = defeatCounts[enemyId];

                            int monsterId = monster.monsterId;

                            wrapMessage(MessageText.getMessage(41).replace("[sgl_plr_mon]", TextTable.getTextVariant(monsterId, defeated)).replace("[num]",
                                    new String("" + defeated)));

                            if (crystalsTaken[enemyId] > 0) {
                                wrapMessage(MessageText.getMonsterCountMessage(new MonsterRef(enemyId), crystalsTaken[enemyId], 2));
                            }
                        }
                    }

                    for (int slot = 0; slot < 128; slot++) {
                        drawUnitGauge(cellTable[slot]);
                    }
                }

                // Per-stage hit and move tallies are cleared only after they have been reported.
                fillArray(defeatCounts, 0, defeatCounts.length);

                fillArray(crystalsTaken, 0, crystalsTaken.length);

                animTimer = 0;

                break;
            }

            case 7:
                startWave = true;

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

                exitTimer = 5;

                brewTimer.reset();

                break;

            case 24:
                // State 24 is state 20 entered with bossMode on. Both restart the boss timer at 5.
                state = 20;

                bossMode = true;

                exitTimer = 5;

                brewTimer.reset();

                break;
        }

        if (startWave) {
            spawnWave();

            startStage(-1, stage);

            // Stage 20 needs an extra phase update after its wave starts.
            if (stage == 20) {
                playStateMusic();
            }
        }

        updateIndicators();
    }

    public final void moveCell() {
        int oldLevel = cellTable[selectedCell][3];

        tryUpgradeSelected();

        int kind = cellTable[selectedCell][2];

        int unitLevel = cellTable[selectedCell][3];

        boolean atMaxLevel = GameData.unitParams[kind][unitLevel][7] == 0;

        // The second effect flag applies only to upgraded cells (type 8) outside mode 0.
        boolean isCrystal = GameData.mode != 0 && cellTable[selectedCell][1] == 8;

        // The effect is sent only when the move actually changed the cell's field 3.
        if (unitLevel != oldLevel) {
            showLevelStatus(kind, unitLevel, atMaxLevel, isCrystal);
        }
    }

    public final void setCoins(int coins) {
        // Coins are clamped to 0..99999 before the bridge is told.
        gil = limit(coins, 0, 99999);

        GameBridge.query(22, gil, 0);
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
        playSe(13);

        bossFlag = true;
    }

    public final void endBoss() {
        playSe(13);

        // Ending the boss prompt brings back the flags stashed by saveFlags.
        restoreFlags();

        levelUpOpen = false;

        autoAim = false;

        dirty = false;
    }

    public final void suspend() {
        suspended = true;
    }

    public final void unsuspend() {
        suspended = false;

        tutorial.save();
    }

    public final void saveFlags() {
        // Only in state 13 with wavePhase 2 are autoActive and autoWasActive stashed and forced to
        // false and true.
        if (outerState == 13 && wavePhase == 2) {
            hitReady = autoActive;

            hitPending = autoWasActive;

            autoActive = false;

            autoWasActive = true;
        }
    }

    public final void restoreFlags() {
        // This restores only under the same condition as saveFlags. If the condition has changed
        // since, the forced values stay.
        if (outerState == 13 && wavePhase == 2) {
            autoActive = hitReady;

            autoWasActive = hitPending;
        }
    }

	/**
	 * Ticks run only while a wave is under way (wavePhase 2), no unit is carried for placement
	 * and no panel holds the battle (frozen, events 28712 and 28713).
	 */
	private boolean canDrop() {
		return wavePhase == 2 && selectedIndex < 0 && !frozen;
	}

	/** Drops the keys and the tap seen so far, so that one press is acted on once. */
	public final void clearKeyState() {
		reset();
		latchedKeys = 0;
		touchTapped = false;
	}

	/** OK on the placement popup: a queued press that places the carried unit at the cursor. */
	public final void closeMenu() {
		pendingPress = true;
		handlePlaceInput();
	}

	/** The battle view resets the lift when a drag from the list turns into a placement. */
	public final void setTouchPhase(int phase) {
		liftOffset = phase;
	}

	private static int drawTextRaw(DrawCanvas canvas, String text, int x, int y, int anchor, int width) {
		drawText(canvas, text, x, y, anchor, width);
		return getStringWidth(text);
	}

	/** Lightens the area with the colour, so black leaves it as it is. */
	private static void drawFilledRect(DrawCanvas canvas, int x, int y, int width, int height, int color) {
		canvas.setXfermode(1);
		canvas.setColor(color);
		canvas.fillRect(x, y, width, height);
		canvas.setXfermode(0);
	}

	/** A unit placed after the placement finger asks for the level-up finger, pointed at it. */
	private void beginPlacement() {
		if (tutorial.isCount(1)) {
			tutorial.finish();
		}
	}

	/** The list scrolls only when it holds more units than one page shows. */
	private boolean canScrollList() {
		return GameData.normalUnitCount > GameData.pageSize;
	}

	private void scrollList(int direction) {
		listScroll = limit(listScroll + (direction == 0 ? -1 : 1), 0, GameData.normalUnitCount - GameData.pageSize);
	}

	private void beginAuto() {
		autoMode = true;
	}

	/** Crystal options of the unit popup: the bonuses are laid again, refreshing the boosted kind when confirmed. */
	private void applyChoice() {
		applyCrystalEffects(confirmChoice);
	}

	/** Saves the run to continue it later, or drops the save when the run is given up (state 24). */
	private void startExit() {
		if (bossMode) {
			clearTables();
		} else {
			storeProgress();
		}
		fadeOverlay.startFade(1);
	}

	/** Leaves the battle once: to stage select after the results, to the title otherwise. */
	private void exitStage(boolean toSelect) {
		if (!finished) {
			finished = true;
			if (toSelect) {
				BattleView.requestExit();
			} else {
				BattleView.requestRestart();
			}
		}
	}

	public final void onUpdate()
	{
		// Masking with 0x7FFFFFFF keeps the counter non-negative after it wraps, so the modulo
		// below never yields a negative phase.
		updateCount = ((updateCount + 1) & 0x7FFFFFFF);

		// Toggles every three updates, e.g. updateCount 0-2 gives 0 and 3-5 gives 1.
		blinkToggle = (updateCount % 6 / 3);
		frameCounters[3] = updateCount;
		frameCounters[2] = (frameCounters[3] % 6 / 3);
		frameCounters[0] = 1;

		// フェード処理
		boolean fading = false;
		// Mode 2 counts fadeLevel down to 0; mode 1 counts up to fadeMax and then drops back to
		// mode 0. Any update without a fade step hides the overlay.
		if(fadeOverlay.fadeMode == 2)
		{
			if(fadeOverlay.fadeLevel != 0)
			{
				fadeOverlay.fadeLevel -= 1;
				if(fadeOverlay.fadeLevel < 0)
				{
					fadeOverlay.fadeLevel = 0;
				}
				fading = true;
			}
		}else if(fadeOverlay.fadeMode == 1)
		{
			if(fadeOverlay.fadeLevel != fadeOverlay.fadeMax)
			{
				fadeOverlay.fadeLevel += 1;
				if(fadeOverlay.fadeLevel > fadeOverlay.fadeMax)
				{
					fadeOverlay.fadeLevel = fadeOverlay.fadeMax;
				}
				fading = true;
			}else{
				fadeOverlay.fadeMode = 0;
			}
		}
		if(! fading)
		{
			fadeOverlay.visible = false;
		}

		// タイマー処理
		if(! brewTimer.isFinished())
		{
			brewTimer.count += 1;
			// Checked before and after the increment, so query 5 is sent only on the update where
			// the timer becomes expired.
			if(brewTimer.isFinished())
			{
				GameBridge.query(5, 0, 0);
			}
		}
		if( outerState >= 6 )
		{
			boolean pausePressed = false;
			if(getKey(0x400))
			{
				phaseCounter = 16;
				pausePressed = true;
			}
			if(pausePressed)
			{
				// Steps through 0, 1, 2, 3 and back to 0, e.g. 3 gives (3 + 5) % 4 = 0. Any
				// non-zero value means paused.
				saveData[3] = ((saveData[3] + 4 + 1) % 4);
				paused = saveData[3] != 0;
				if(saveData[3] != 0)
				{
					playStateMusic();
				}else{
					this.stopBgm();
				}
				writeConfig();
			}
		}
		// Stays true while a page is open, which skips the state machine below for this update.
		boolean skipStates = false;
		if(pageOpen)
		{
			skipStates = true;
			boolean tapped = false;
			if(getKey(0x100000))
			{
				pageOpen = false;
				tapped = true;
			}
			if(tapped)
			{
				if(pageKind == -1)
				{
					pageOpen = true;
					skipStates = true;
					this.setSoundEnabled(false);
				}else
				if(pageKind == 3)
				{
					if(getKey(0x200000))
					{
						pageOpen = true;
						skipStates = true;
						this.setSoundEnabled(false);
					}else if(getKey(0x400000)){
						this.stopBgm();
						pageOpen = true;
						skipStates = true;
						this.setSoundEnabled(false);
					}else{
						frameCounters[1] += 1;
						skipStates = true;
					}
				}else
				if(pageKind == 1)
				{
					if( 6 <= outerState  && 6 == outerState )
					{
						pageOpen = true;
						skipStates = true;
						this.setSoundEnabled(false);
					}else{
						frameCounters[1] += 1;
						skipStates = true;
					}
				}else
				if(pageKind == 4)
				{
					outerState = 5;
					frameCounters[1] += 1;
					skipStates = true;
				}else
				if(pageKind == 5)
				{
					pageOpen = true;
					skipStates = true;
					this.setSoundEnabled(false);
				}else{
					pageOpen = false;
					frameCounters[1] += 1;
					skipStates = true;
				}
			}
		}
		if(! skipStates)
		{
			sePlayed = false;
			switch(outerState)
			{
			// States run 0 to 3 to 5; state 5 waits until scoreLimit becomes 1.
			case 0:
				outerState = 3;
				frameCounters[1] += 1;
				break;
			case 13:
				this.updateFrame();
				break;
			case 1:
				// State 1 is entered after a reset of the save data and saves it once before going
				// to state 0.
				this.writeConfig();
				outerState = 0;
				frameCounters[1] += 1;
				break;
			case 3:
				frameCounters[1] += 1;
				outerState = 5;
				break;
			case 5:
			if(1 == scoreLimit)
			{
				mapNo = chosen;
				GameBridge.query(37, mapNo, 0);

				// Group 4 depends on lastKey, so it is reloaded below once lastKey is replaced by
				// saveData[7].
				this.loadSpriteGroup(0, 1);
				this.loadSpriteGroup(4, mapNo + 3);
				this.loadSpriteGroup(3, 2);
				this.loadSpriteGroup(1, 7);
				this.loadSpriteGroup(2, 8);
				this.loadSpriteGroup(7, 16);
				this.loadSprites();
				if (!canStart)
				{
					blocked = false;
					fadeOverlay.reset();
					brewTimer.start();
					restart(mapNo);
					break;
				}

				blocked = true;
				effectCount = 9;
				fadeOverlay.reset();
				brewTimer.start();

				setFinishPhase();

				mapNo = saveData[7];

				this.loadSpriteGroup(4, mapNo + 3);
				this.load(mapNo);

				setRange(GameData.rangeX, 120, 0, GameData.rangeHeight);

				clearTables();

				GameBridge.query(40, 0, 0);
				this.startStage(0, stage);
			}
			break;
			default:
				break;
			}
		}
		updateIndicators();
	}

	public final void onStop()
	{
		// Both branches reset the model and lock the display; only this one also sends the query.
		if( gameState == 2 && mode == 9 && ! autoWasActive )
		{
			update();
			lastHit = -1;
			GameBridge.query(28674, 57398, 1);
			imageRef.lock();
		}else{
			update();
			lastHit = -1;
			imageRef.lock();
		}

		stopBgm();
	}

	public final void onRetry()
	{
		frameCounters[1] += 1;
		if( outerState >= 6 )
		{
			this.playStateMusic();
		}
		this.refreshAllItems();
		this.updateIndicators();
	}

	public final void onStart()
	{
		paused2 = true;
		// Arrays are allocated again on every start, sized from the current GameData counts.
		sprites = new ImageSprite[RES_TEXTURE_MAX()];
		helpTexts = new String[RES_TEXT_MAX()];
		crystalsTaken = new int[GameData.enemyParams.length];
		defeatCounts = new int[GameData.enemyParams.length];
		barOffsets = new int[GameData.barCount];
		hitSlots = new int[GameData.barCount];
		items = new int[GameData.itemMax][GameData.itemFieldCount];
		effectSlots = new int[GameData.effectMax][GameData.effectColumns];
		bonus = 320;
		bonusLimit = 320;
		resetSaveData();
		int loadResult = this.readConfig();
		int i = 0;
		// bgmFiles and seFiles must hold at least 8 and 17 entries, matching the player arrays.
		while(i < bgmPlayers.length)
		{
			bgmPlayers[i] = new LoopSoundPlayer();
			bgmPlayers[i].setSoundId(bgmFiles[i]);
			i += 1;
		}

		i = 0;
		while(i < sePlayers.length)
		{
			sePlayers[i] = new SoundPlayer();
			sePlayers[i].setSoundId(seFiles[i]);
			i += 1;
		}
		((BattleView) (GameBridge.current.parent)).startLoading();
		outerState = 0;
		scoreLimit = 0;

		// Result 2 (no file yet) resets the save data, which state 1 then writes once; result 3
		// writes the loaded config back at once.
		if( loadResult == 2 )
		{
			this.resetSaveData();
			outerState = 1;
		}else if( loadResult == 3 ){
			this.writeConfig();
		}

		fadeOverlay = new FadeOverlay();
		fadeOverlay.fadeMode = 0;
		fadeOverlay.visible = false;
		fadeOverlay.fadeMax = 0;
		fadeOverlay.width = 320;
		fadeOverlay.height = 320;
		brewTimer = new BrewTimer();
		frameCounters[1] += 1;
		hitCap = getStringHeight("□");
		initialized = true;
		imageRef = GameScene.layerSecond;
		if(panelOffsets == null)
		{
			panelOffsets = new int[4];
		}
		if(matrix == null)
		{
			matrix = new Matrix();
		}
		if(paint == null)
		{
			paint = new Paint();
		}
		// Static, so these are created once and shared by every instance.
		if(monsterInfo == null)
		{
			monsterInfo = new MonsterRef(0);
		}
		if(cachedText == null)
		{
			cachedText = new JobRef(0);
		}
	}
}
