package jp.brivibex.game.brew;
import android.graphics.Point;
import java.util.Collections;

import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.brew.game.k2.VectorLess;
import jp.brivibex.game.cd.brew.model.BrewMath;
import jp.brivibex.game.cd.text.JobText;
import jp.brivibex.game.cd.text.Messages;
import jp.brivibex.game.cd.text.TextPanel;
import jp.brivibex.game.cd.tutorial.land.LandTutorialData;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ObjectList;
import jp.brivibex.game.cd.view.Sprite;

public final class BrewScreen extends BrewStage
{
    public int                    returnState;
    public int                    selectedItem;
    public int                    frameCount;
    public int                    state;
    public int                    stageIndex;
    public int                    targetIndex;
    private boolean               resultFlag;
    private int                   resultCounter;
    private StageAnimator         animator;
    private BrewTimer             transition;
    private int                   autoPlayFrames;
    private boolean               autoMode;
    private int                   pageFrames;
    private boolean               inputLocked;
    private boolean               menuLocked;
    private int                   listOffset;
    private int                   listScroll;
    private int                   bonusValue;
    private int                   rewardValue;
    private int                   clearTimer;
    private int                   resultTimer;
    private int                   resumeState;
    private int                   cursorDx;
    private int                   cursorDy;
    private int                   autoTurns;
    private int                   lastState;
    private int                   introTimer;
    private int                   helpMode;
    private int                   points;
    private int                   itemIndex;
    private int                   targetsLeft;
    private int                   menuDepth;
    private int                   gaugeValue;
    private int                   gaugeTarget;
    private int                   gaugeStep;
    private boolean               gaugeSettled;
    private int                   menuCursor;
    private int                   menuItemCount;
    private boolean               backEnabled;
    private int                   listCursor;
    private int                   pageStep;
    private boolean               confirmChoice;
    private int                   optionCursor;
    private int                   optionCount;
    private boolean               effectGuard;
    private boolean               autoStarted;
    private boolean               itemPending;
    private boolean               returnToMenu;
    private boolean               autoActive;
    private boolean               autoWasActive;
    private int                   exitTimer;
    private boolean               exitStarted;
    private int                   queueActive;
    private int                   queueTimer;
    private int                   queueLength;
    private int                   queueScroll;
    private int                   pageImage;
    private int                   pageIndex;
    private int                   fadeLevel;
    private StageInfo             stageInfo              = new StageInfo();
    private int[]                 stats                  = new int[25];
    private int[]                 scores                 = new int[3];
    private char[]                nameBuffer             = new char[256];
    private char[]                textBuffer             = new char[256];
    private int[]                 saveData               = new int[809];
    private Sprite[][]            spriteSets             = new Sprite[8][];
    private int[]                 spriteCounts           = new int[8];
    private byte[]                statFlags              = new byte[25];
    private int[]                 menuFlags;
    private int[]                 slotFlags;
    private String[]              queueTexts;
    private int[]                 queueDelays;
    private int[][]               units;
    private int[][]               particles;
    private int[]                 effect;
    private int[]                 itemEffects;
    private JobText               jobText;
    private TextPanel             textPanel;
    private int                   originX;
    private int                   originY;
    private int                   autoState;
    private boolean               newHighScore;
    private int                   endPhase;
    private int                   highScoreFrame;
    private boolean               soundOn;
    private boolean               musicOn;
    private boolean               paused;
    private boolean               shaking;
    private boolean               fading;
    private boolean               listOpen;
    private boolean               skipMode;
    public LandTutorialData       tutorial;
    private int                   messageTimer;
    private boolean               menuVisible;
    private int                   menuTimer;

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
            units[i][26] = 0;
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
        // Key 65536 or touch-up goes back to the list only while itemIndex is 1. Key 131072 or
        // touch-down does so only while itemIndex is 0.
        if (!getKeyRepeat(65536) && !isTouchUp() || this.itemIndex != 1)
        {
            if (!getKeyRepeat(131072) && !isTouchDown() || this.itemIndex != 0)
            {
                if (getKey(2097152) || getKey(32768))
                {
                    selectedItem = -1;
                    resetMarks();
                    menuDepth = 0;
                    listOpen = false;
                    GameBridge.query(25, 0, 0);
                    return true;
                }
                if (getKey(1048576) || touchTapped)
                {
                    clearKeyState();
                    resetInput();
                    // Items can be used only while autoState is 2. Otherwise a message is shown
                    // and nothing changes.
                    if (autoState != 2)
                    {
                        showMessage(Messages.get(31));
                        playSe(17);
                    }
                    else
                    {
                        int current = this.points;
                        int item = this.itemIndex;
                        // the item can only be used while enough points remain
                        if (current > GameData.itemTable[item][1])
                        {
                            resetMarks();
                            enterSubState(18);
                            playSe(13);
                            listOpen = false;
                            GameBridge.query(25, 0, 0);
                        }
                        else
                        {
                            showMessage(Messages.get(28));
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
        if (getKeyRepeat(262144))
        {
            step = -1;
        }
        else if (getKeyRepeat(524288))
        {
            step = 1;
        }
        else if (!getKeyRepeat(65536) && !isTouchUp())
        {
            if (!getKeyRepeat(131072) && !isTouchDown())
            {
                if (getKey(2097152) || getKey(32768))
                {
                    // In nonzero modes a cancel resets the cursor to the first entry. Mode 0 keeps
                    // it.
                    if (GameData.mode != 0)
                    {
                        listCursor = 0;
                    }
                    selectedItem = -1;
                    resetMarks();
                    menuDepth = 0;
                    listOpen = false;
                    GameBridge.query(25, 0, 0);
                    return true;
                }
                if (getKey(1048576))
                {
                    resetInput();
                    if (!isSelectable(listCursor, 3))
                    {
                        selectedItem = -1;
                        playSe(17);
                        showMessage(Messages.get(21));
                        messageTimer = 0;
                        return false;
                    }
                    selectedItem = listCursor;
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
                    listCursor = (step + listCursor + GameData.unitCount + GameData.extraUnitCount) % (GameData.unitCount + GameData.extraUnitCount);
                }
            }
            else
            {
                // In mode 0 the page branches always yield 0, so step is only ±1 here. With
                // unitCount 8 and the cursor at 0, step -1 gives 7.
                listCursor = (step + listCursor + GameData.unitCount) % GameData.unitCount;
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
        else if (points <= 0)
        {
            clearKeyState();
            points = 0;
            startScreenEffect(160, -30, 0, 2);
            // Running out of points is checked before clearing every target. When both happen in
            // the same frame, state 12 wins. Points are clamped to 0 first.
            changeState(12);
            effectPhase = 4;
            ended = true;
        }
        else if (targetsLeft <= 0)
        {
            targetsLeft = 0;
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
        if (queueActive != 0)
        {
            // A scroll lasts until queueScroll reaches 5. The queue then shifts left by one and
            // drops the head. The old last slot keeps a copy but falls outside queueLength.
            if (queueScroll > 0)
            {
                queueScroll++;
                if (5 <= queueScroll)
                {
                    for (int i = 1; i < queueLength; i++)
                    {
                        queueTexts[i - 1] = queueTexts[i];
                        queueDelays[i - 1] = queueDelays[i];
                    }
                    queueScroll = 0;
                    if (queueLength > 0)
                        queueLength--;
                }
            }
            else if (queueLength > 0 && queueDelays[0] > 0)
            {
                queueScroll = 1;
                queueTimer = 0;
            }
            else if (queueLength <= 0 || queueDelays[0] >= 0 || autoStarted && queueLength > 2)
            {
                if (2 < queueLength)
                {
                    queueTimer++;
                    if (10 <= queueTimer)
                    {
                        queueScroll = 1;
                        queueTimer = 0;
                    }
                }
                else if (queueLength > 0)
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
                transition.fadeIn();
                changeState(1);
                break;
            case 1:
                if (transition.isDone())
                {
                    changeState(2);
                }
                break;
            case 2:
            {
                if (tutorial.isPending(0))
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
                        tutorial.complete();
                        tutorial.save();
                        GameBridge.query(17, 0, 0);
                        saveConfig();
                        startStage(-1, stageIndex);
                        playSe(13);
                    }
                    break;
                }
                GameBridge.query(40, 0, 0);
                startStage(-1, stageIndex);
                playSe(13);
                break;
            }
            case 3:
            {
                // the gauge eases toward its target by a fixed step
                int current = this.gaugeValue;
                int target = this.gaugeTarget;
                int step = this.gaugeStep;
                int next;
                // Moves by gaugeStep toward the target and clamps at the target, so it never
                // overshoots. With value 50, target 42 and step 5, the sequence is 45, then 42
                // rather than 40. A step of 0 leaves gaugeSettled false unless the value already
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
                this.gaugeValue = next;
                gaugeSettled = this.gaugeValue == this.gaugeTarget;
                switch (pageStep)
                {
                    case 0:
                        if (isPageFadeDone())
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
                            startFade(GameData.fadeColor, 160, GameData.fadeAlpha, 0);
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
                        if (GameData.mode == 2 && (GameData.mode != 2 || pageCounts[stageIndex] > pageIndex))
                        {
                            if (GameData.mode == 2)
                            {
                                pageImage = pageImages[stageIndex][pageIndex];
                                startFade(GameData.fadeColor, 160, 0, GameData.fadeAlpha);
                                pageStep = 0;
                            }
                        }
                        else
                        {
                            // Finishing the last page in help mode 1 moves to helpMode 2. The exit
                            // step then returns to resumeState. Backing out with the cancel keys
                            // keeps helpMode 1 and returns to returnState instead.
                            if (helpMode == 1)
                            {
                                helpMode = 2;
                            }
                            pageStep = 2;
                            startFade(GameData.fadeColor, 160, GameData.fadeAlpha, 0);
                        }
                        playSe(13);
                        break;
                    case 2:
                        if (isPageFadeDone())
                        {
                            pageStep = 0;
                            GameBridge.query(12, 0, 0);
                            if (helpMode == 0)
                            {
                                GameBridge.query(13, stageIndex, 0);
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
                                state = resumeState;
                            }
                            updateIndicators();
                            if (tutorial.isCurrent(0))
                            {
                                tutorial.advance();
                            }
                            else if (stageIndex == 1 && tutorial.isCurrent(1))
                            {
                                tutorial.advance();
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
                    tutorial.complete();
                    tutorial.save();
                    GameBridge.query(17, 0, 0);
                    playSe(13);
                    changeState(6);
                }
                break;
            case 9:
                if (tutorial.hasRequest())
                {
                    if (tutorial.isCurrent(0))
                    {
                        GameBridge.query(35, 0, 0);
                    }
                    else if (tutorial.isCurrent(1))
                    {
                        ObjectList positions = new ObjectList();
                        // Only the first 128 units are scanned here, and the nearest one by
                        // VectorLess order is chosen.
                        for (int i = 0; i < 128; i++)
                        {
                            if (units[i][1] == 1)
                            {
                                int x = units[i][18];
                                int y = units[i][19];
                                positions.add(new Point(x, y));
                            }
                        }
                        Point point;
                        if (positions.items.isEmpty())
                        {
                            point = new Point(0, 0);
                        }
                        else
                        {
                            Collections.sort(positions.items, new VectorLess());
                            point = (Point) positions.get(0);
                        }
                        // Maps the unit position by x * 1.333 + 80 and y * 1.333. The cast
                        // truncates, so x = 3 gives 83 rather than 84. With no matching unit, the
                        // fallback (0, 0) is sent as (80, 0).
                        GameBridge.query(36, (int) (point.x * 1.333F + 80.0F), (int) (point.y * 1.333F));
                    }
                    tutorial.markShown();
                    tutorial.clearRequest();
                    break;
                }
                // Play logic waits for both the animator and the transition. A tutorial request
                // above takes the whole frame.
                if (animator.isReady() && transition.isDone())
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
                        int item = this.itemIndex;
                        this.points = this.points - GameData.itemTable[item][1];
                        GameBridge.query(23, this.points, 0);
                        GameBridge.query(39, 0, 0);
                        itemEffects[0] = 1;
                        itemEffects[1] = GameData.itemTable[item][2];
                        itemEffects[2] = GameData.itemTable[item][3];
                        itemEffects[3] = GameData.itemTable[item][4];
                        itemEffects[4] = GameData.itemTable[item][5];
                        itemEffects[5] = GameData.itemTable[item][6];
                        itemEffects[6] = GameData.itemTable[item][7];
                        itemEffects[7] = GameData.itemTable[item][8];
                        if (itemEffects[1] != 0)
                        {
                            spawnEffects();
                        }
                        if (itemEffects[4] != 0)
                        {
                            applyItemBonus();
                        }
                        if (itemEffects[6] != 0)
                        {
                            effectGuard = true;
                        }
                        if (itemEffects[7] != 0)
                        {
                            fillArray(slotFlags, 0, slotFlags.length);
                        }
                        updateItemRates();
                    }
                    // Counts frames spent in autoplay with nothing selected.
                    if (autoActive && selectedItem < 0)
                    {
                        autoTurns++;
                    }
                    // A menuDepth of 1 left by switchToList is consumed here, re-entering state 9
                    // with no simulation step for this frame.
                    if (menuDepth == 1)
                    {
                        menuDepth = 0;
                        changeState(9);
                        resumeState = 9;
                        clearKeyState();
                        updateIndicators();
                        break;
                    }
                    // Key 2097152 always leaves play input. Key 32768 does so only when
                    // backEnabled is set or selectedItem is 0. With no selection the menu opens;
                    // otherwise the selection is dropped.
                    if (!getKey(2097152) && (!getKey(32768) || !backEnabled) && (!getKey(32768) || selectedItem != 0))
                    {
                        if (getKey(4194304) && selectedItem < 0)
                        {
                            // Starting autoplay from autoState 0 needs at least one unit whose
                            // column 1 is 1. After it sets autoState to 2, the next block is
                            // skipped. That block covers any other state except 2.
                            if (autoState == 0)
                            {
                                if (!hasActiveUnit())
                                {
                                    showMessage(Messages.get(38));
                                    showMessage(Messages.get(37));
                                    break;
                                }
                                beginAuto();
                                GameBridge.query(14, stageIndex, 0);
                                autoState = 2;
                                update();
                                targetIndex = -1;
                                clearKeyState();
                            }
                            if (autoState != 2)
                            {
                                beginAuto();
                                GameBridge.query(14, stageIndex, 0);
                                autoState = 2;
                                update();
                                targetIndex = -1;
                                clearKeyState();
                            }
                            fastMode = false;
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
                        updateTouch(0);
                        if (!autoWasActive)
                        {
                            // In mode 2 the wave advances before the simulation step.
                            if (GameData.mode == 2)
                            {
                                updateWave();
                            }
                            stepSimulation();
                            // fast forward runs four steps per frame
                            if (fastMode || isFastForward())
                            {
                                stepSimulation();
                                stepSimulation();
                                stepSimulation();
                            }
                        }
                        updateHud();
                        break;
                    }
                    if (selectedItem < 0)
                    {
                        openMenu();
                        break;
                    }
                    selectedItem = -1;
                    updateIndicators();
                }
                break;
            case 10:
            {
                updateTouch(0);
                boolean close;
                if (!getKey(2097152) && !getKey(32768))
                {
                    if (getKey(65536))
                    {
                        if (optionCount > 1)
                        {
                            playSe(16);
                            // optionCount is added before the modulo so the result stays
                            // non-negative. With a single option the cursor does not move.
                            optionCursor = (optionCount + optionCursor - 1) % optionCount;
                        }
                        close = false;
                    }
                    else if (getKey(131072))
                    {
                        if (optionCount > 1)
                        {
                            playSe(16);
                            optionCursor = (optionCount + optionCursor + 1) % optionCount;
                        }
                        close = false;
                    }
                    else if (getKey(1048576))
                    {
                        resetInput();
                        // In mode 0 the last option closes and every other option goes through
                        // executeOption.
                        if (GameData.mode == 0)
                        {
                            if (optionCursor == optionCount - 1)
                            {
                                playSe(14);
                                close = true;
                            }
                            else
                            {
                                close = executeOption();
                            }
                        }
                        else if (optionCount == 4 && optionCursor == optionCount - 3)
                        {
                            playSe(13);
                            confirmChoice = true;
                            applyChoice();
                            close = false;
                        }
                        else if (optionCount == 4 && optionCursor == optionCount - 2)
                        {
                            playSe(13);
                            confirmChoice = false;
                            applyChoice();
                            close = false;
                        }
                        else if (optionCount != 2 || optionCursor != optionCount - 2 || units[targetIndex][1] != 8)
                        {
                            if (optionCursor == optionCount - 1)
                            {
                                playSe(14);
                                close = true;
                            }
                            else
                            {
                                close = executeOption();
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
                    state = resumeState;
                    updateIndicators();
                }
                break;
            }
            case 11:
                updateTouch(0);
                if (updateListSelect())
                {
                    queueActive = 1;
                    state = resumeState;
                    updateIndicators();
                }
                break;
            case 12:
            case 14:
                resultTimer++;
                if (effect[0] != 0)
                {
                    switch (effect[0])
                    {
                        case 1:
                            fadeLevel += 10;
                            if (fadeLevel > 100)
                            {
                                fadeLevel = 100;
                            }
                            break;
                        case 2:
                            effect[5]++;
                            effect[2] += effect[5];
                            if (effect[2] >= 48)
                            {
                                effect[2] = 48;
                                // Bounces at 48 with half the speed, reversed. Integer division
                                // truncates toward zero, so a velocity of 7 becomes -3.
                                effect[5] = -(effect[5] / 2);
                            }
                            break;
                        case 3:
                            effect[4] -= 6;
                            if (effect[4] < 0)
                            {
                                effect[4] = 0;
                            }
                            if (effect[1] >= 160)
                            {
                                effect[1] = 160;
                                effect[4] = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs for every effect kind after the kind-specific step. For kind 2 this
                    // adds effect[5] to effect[2] a second time in the same frame.
                    effect[1] += effect[4];
                    effect[2] += effect[5];
                    // Pre-decrement fires exactly once, when effect[6] steps from 1 to 0. A
                    // countdown that starts at 0 or below goes negative and never sets effect[7].
                    // In that case isBonusFinished never turns true and the result screen never
                    // accepts input.
                    if (--effect[6] == 0)
                    {
                        effectPhase = 10;
                        effect[7] = 1;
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
                        if (newHighScore)
                        {
                            endPhase = 2;
                            break;
                        }
                        transition.fadeOut();
                        endPhase = 1;
                        break;
                    }
                    clearKeyState();
                    break;
                }
                if (endPhase == 1)
                {
                    if (transition.isDone())
                    {
                        saveConfig();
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
                        transition.fadeOut();
                        endPhase = 3;
                        break;
                    }
                    clearKeyState();
                    break;
                }
                if (endPhase == 3 && transition.isDone())
                {
                    saveConfig();
                    exitStage(true);
                }
                break;
            case 13:
                // Clear bookkeeping runs only on the frame clearTimer equals 1. The counter only
                // grows here, so it runs once. The simulation keeps stepping during the clear.
                if (clearTimer == 1)
                {
                    GameBridge.query(15, stageIndex, 0);
                    recordClear(1);
                    playSe(23);
                }
                clearTimer++;
                resultTimer++;
                stepSimulation();
                // Input is accepted only after 16 frames. Until then keys are cleared each frame
                // so early presses do not carry over.
                if (16 < clearTimer)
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
                            resetInput();
                            playSe(13);
                            if (menuCursor == 0)
                            {
                                returnState = state;
                                startStage(1, stageIndex);
                                close = 0;
                            }
                            else if (menuCursor == 1)
                            {
                                // Cursor entry 1 goes to sub screen 21 when saveData[2] is 1,
                                // otherwise to state 20. Key 32 goes to sub screen 25 in the
                                // second case.
                                if (saveData[2] == 1)
                                {
                                    enterSubState(21);
                                }
                                else
                                {
                                    changeState(20);
                                }
                                close = 0;
                            }
                            else if (menuCursor == 2)
                            {
                                enterSubState(16);
                                close = 0;
                            }
                            else if (menuCursor == 3)
                            {
                                enterSubState(22);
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
                            if (getKeyRepeat(65536))
                            {
                                playSe(16);
                                moveMenuCursor(-1);
                            }
                            else if (getKeyRepeat(131072))
                            {
                                playSe(16);
                                moveMenuCursor(1);
                            }
                            else if (getKey(16))
                            {
                                resetInput();
                                clearKeyState();
                                playSe(13);
                                returnState = state;
                                startStage(1, stageIndex);
                            }
                            else if (getKey(32))
                            {
                                resetInput();
                                clearKeyState();
                                playSe(13);
                                if (saveData[2] == 1)
                                {
                                    enterSubState(21);
                                }
                                else
                                {
                                    enterSubState(25);
                                }
                            }
                            else if (getKey(64))
                            {
                                resetInput();
                                clearKeyState();
                                playSe(13);
                                enterSubState(16);
                            }
                            else if (getKey(128))
                            {
                                resetInput();
                                clearKeyState();
                                playSe(13);
                                enterSubState(22);
                            }
                            else if (getKey(256))
                            {
                                resetInput();
                                clearKeyState();
                                playSe(13);
                                returnState = state;
                                GameBridge.query(0, 0, 0);
                            }
                            else if (getKey(512))
                            {
                                resetInput();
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
                    state = resumeState;
                    updateIndicators();
                }
                break;
            }
            case 16:
                if (updateSubScreen(0))
                {
                    menuDepth = 0;
                    state = resumeState;
                    updateIndicators();
                }
                break;
            case 17:
                updateTouch(0);
                if (updateItemConfirm())
                {
                    queueActive = 1;
                    state = resumeState;
                    updateIndicators();
                }
                break;
            case 18:
                if (updateSubScreen(3))
                {
                    menuDepth = 0;
                    state = resumeState;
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
                        updateStoryResult();
                        break;
                    case 1:
                        updateFreeResult();
                        break;
                    case 2:
                        updateEndlessResult();
                        break;
                    default:
                        break;
                }
                switch (GameData.mode)
                {
                    case 0:
                        finishStoryResult();
                        break;
                    case 1:
                        finishFreeResult();
                        break;
                    case 2:
                        finishEndlessResult();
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
                    stopAll();
                    startExit();
                }
                exitTimer--;
                if (exitTimer <= 0 && exitStarted)
                {
                    exitStage(false);
                }
                break;
            case 21:
                if (updateSubScreen(1))
                {
                    menuDepth = 0;
                    state = resumeState;
                    updateIndicators();
                }
                break;
            case 22:
                if (updateSubScreen(2))
                {
                    menuDepth = 0;
                    state = resumeState;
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
                if (updateSubScreen(4))
                {
                    menuDepth = 0;
                    state = resumeState;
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
                    initSubScreen(0);
                    break;
                case 18:
                    initSubScreen(3);
                    break;
                case 21:
                    initSubScreen(1);
                    break;
                case 22:
                    initSubScreen(2);
                    break;
                case 25:
                    initSubScreen(4);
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
            if (this.units[i][1] == 1)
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
            if (this.particles[i][0] == 1)
            {
                this.particles[i][1] += this.particles[i][3];
                this.particles[i][2] += this.particles[i][4];
                this.particles[i][5]++;
                if (this.particles[i][5] >= 6)
                    this.particles[i][0] = 0;
            }
        }
    }

    /**
     * Set by the effect countdown in states 12 and 14.
     */
    private boolean isBonusFinished()
    {
        return this.effect[7] != 0;
    }

}
