/*
 * Routes numbered events from post into the BrewScreen in scene and runs that screen's per-tick
 * input update. Event 0 starts the screen: it copies SceneParam values, attaches this runner, a
 * new MsfFile and a new TextPair, calls onStart and sets started, and only after that does
 * onEvent1 call updateFrame. Touch and drag events leave positions, flags and counters on the
 * screen, which updateFrame turns into drag deltas, double-buffered keyStates, latchedKeys and
 * holdFrames before calling onUpdate. Most other cases forward to one screen method, and several
 * run only while the screen is not paused.
 */
package jp.brivibex.game.cd.scene2;

import jp.brivibex.game.brew.BrewScreen;
import jp.brivibex.game.brew.TouchPoint;
import jp.brivibex.game.cd.brew.model.MsfFile;
import jp.brivibex.game.cd.brew.model.TextPair;
import jp.brivibex.game.event.EventRouter;
import jp.brivibex.game.event.TouchEvent;

public final class SceneRunner extends EventRouter {

    /**
     * Event 1 sets this to null; after that, cases without a null check, and updateFrame once
     * started, throw NullPointerException.
     */
    public BrewScreen scene = null;

    /**
     * Read only by event 0, so it must be set before that event.
     */
    public SceneParam param = null;

    /**
     * Set only by event 0, after onStart returns, and never cleared here.
     */
    private boolean started = false;

    /**
     * The three points are reused across touches and rewritten in place, so any earlier reference
     * shows the latest position.
     */
    private TouchPoint touchPos = new TouchPoint();

    private TouchPoint pressPos = new TouchPoint();

    private TouchPoint releasePos = new TouchPoint();

    /**
     * arg1 and arg2 mean different things in each case; unlisted types are ignored.
     */
    public final void post(int type, int arg1, int arg2) {
        BrewScreen screen = this.scene;
        switch (type) {
            case 0: {
                screen.canStart = param.payload != null;
                screen.chosen = param.code;
                screen.paused = false;
                screen.mode = param.mode;
                // The view, file and menu items are set before onStart, so onStart already sees
                // them.
                screen.view = this;
                screen.file = new MsfFile();
                screen.menuItems = new TextPair();
                screen.onStart();
                started = true;
                break;
            }
            case 1:
                this.scene = null;
                break;
            case 2:
                // When the screen is in a non-zero phase, the phase is reset and, if isPaused()
                // then reports true, GameBridge clears the wait screen's ready flag before
                // resume(); that step needs GameBridge.current to be set.
                this.scene.pause();
                this.scene.paused = true;
                if (screen != null && screen.getPhase() != 0) {
                    screen.resetPhase();
                    if (screen.isPaused()) {
                        GameBridge.setEnabled(false);
                        screen.resume();
                    }
                }
                break;
            case 3:
                this.scene.suspended = false;
                this.scene.paused = false;
                this.scene.resume();
                break;
            case 256:
            case 257:
            case 258:
            case 260:
            case 261:
            case 28674:
                // Event 28695 also calls handleEvent, passing type 28674.
                if (!screen.paused) {
                    screen.handleEvent(type, arg1, arg2);
                }
                break;
            // eventCount keeps growing while moves arrive. updateFrame resets it after three
            // ticks in which it was non-zero and no drag was active.
            case 262:
                // Drag movement only counts once enough move events have arrived
                if (!screen.paused && ++screen.eventCount >= 4) {
                    // While paused, eventCount is not incremented, because && stops at the paused
                    // test. Once the count is reached, held keys are dropped and each delta is
                    // scaled by 0.6 and truncated toward zero: arg1 10 gives dragX 6, and arg1 -7
                    // gives -4.
                    screen.heldKeys = 0;
                    screen.dragX = (int) (arg1 * 0.6);
                    screen.dragY = (int) (arg2 * 0.6);
                    screen.dragging = true;
                    screen.dragUpdated = true;
                }
                break;
            case 263:
                if (!screen.paused) {
                    screen.clearKeyState();
                }
                break;
            case 264:
                if (!screen.paused) {
                    screen.pointerX = arg1;
                    screen.pointerY = arg2;
                    screen.pointerPending = true;
                }
                break;
            case 265:
                if (!screen.paused) {
                    screen.playEffect(arg1);
                }
                break;
            case 272:
                screen.setCoins(arg1);
                break;
            case 273:
                screen.score = limit(arg1, 0, 99999999);
                break;
            case 274:
                screen.stage = arg1;
                screen.spawnWave();
                // startStage(int, int) gets -1 here and 1 in event 28694.
                screen.startStage(-1, screen.stage);
                break;
            case 275:
                screen.active = arg1 != 0;
                break;
            case 276:
                screen.draw();
                break;
            case 277:
                screen.playSoundOnce();
                break;
            case 278:
                screen.restartGame();
                break;
            case 28673:
                if (!screen.paused) {
                    screen.resetCounters();
                }
                break;
            case 28675: {
                // Touch down
                pressPos.setPosition(arg1, TAP_TRANSLATE_Y + arg2);
                // Press clears every flag left by the last touch, so a pending tap cannot carry
                // over; touchPoint and pressPoint both refer to pressPos until a move or a release
                // replaces touchPoint.
                int frame = screen.frameCount;
                screen.touchPoint = pressPos;
                screen.pressPoint = pressPos;
                screen.moved = false;
                screen.touching = true;
                screen.touchReleased = false;
                screen.longPress = false;
                screen.touchTapped = false;
                screen.tapPending = false;
                // The release handler compares the tap window against this frameCount value.
                screen.pressFrame = frame;
                // The snap slots are marked empty with -1; release skips any slot whose posX is
                // -1.
                for (int i = 0; i < 5; i++) {
                    screen.snapPoints[i].posX = -1;
                    screen.snapPoints[i].posY = -1;
                }
                screen.offsetX = screen.cursorX;
                screen.offsetY = screen.cursorY;
                break;
            }
            case 28676:
                // Touch move
                touchPos.setPosition(arg1, TAP_TRANSLATE_Y + arg2);
                screen.touchPoint = touchPos;
                screen.moved = true;
                break;
            case 28677: {
                // Touch up: snap to a recent point after a move; a short press counts as a tap
                releasePos.setPosition(arg1, TAP_TRANSLATE_Y + arg2);
                // Slots 4 down to 1 are checked, never slot 0, and the first one closer than 5 on
                // both axes is copied into touchPoint: with touchPoint at (100, 50) and slot 4
                // empty, a slot 3 at (103, 47) snaps there, while one at (105, 50) does not.
                if (screen.moved) {
                    for (int i = 4; i > 0; i--) {
                        if (screen.snapPoints[i].posX != -1 && Math.abs(screen.touchPoint.posX - screen.snapPoints[i].posX) < 5
                                && Math.abs(screen.touchPoint.posY - screen.snapPoints[i].posY) < 5) {
                            screen.touchPoint.posX = screen.snapPoints[i].posX;
                            screen.touchPoint.posY = screen.snapPoints[i].posY;
                            break;
                        }
                    }
                } else {
                    // Without a move, touchPoint switches from the press position to the release
                    // position, and that is the point a tap records.
                    screen.touchPoint = releasePos;
                }
                screen.touchReleased = true;
                screen.touching = false;
                int frame = screen.frameCount;
                // A tap needs no move and release within 5 frameCount steps. Pressed at 100,
                // release at 105 is a tap, but 106 is not.
                if (!screen.moved && frame <= screen.pressFrame + 5) {
                    // tapPoint gets copies of the coordinates rather than the shared TouchPoint,
                    // so the next touch cannot move it.
                    screen.touchTapped = true;
                    screen.tapPending = true;
                    screen.tapPoint.posX = screen.touchPoint.posX;
                    screen.tapPoint.posY = screen.touchPoint.posY;
                }
                if (screen != null) {
                    screen.moveCursor(1);
                }
                break;
            }
            case 28678:
                screen.inMenu = false;
                screen.resetPhase();
                screen.closeMenu();
                break;
            case 28679:
                screen.moveCell();
                break;
            case 28680:
                screen.enableIdle();
                break;
            case 28688:
                screen.setCu(arg1);
                break;
            case 28689:
                screen.setTotal(arg1);
                break;
            case 28690:
                screen.setCp(arg1);
                break;
            case 28691:
                screen.inMenu = false;
                screen.touching = true;
                break;
            case 28692:
                screen.endBoss();
                break;
            case 28693:
                screen.startBoss();
                break;
            case 28694:
                if (screen != null) {
                    // Unlike event 274, this leaves stage unchanged, so startStage runs again with
                    // the stage already stored.
                    screen.resetCounters();
                    screen.clearKeyState();
                    screen.playSe(13);
                    screen.pageX = screen.state;
                    screen.startStage(1, screen.stage);
                }
                break;
            case 28695:
                screen.inMenu = false;
                screen.resetPhase();
                // inMenu and the phase are reset whether or not the event is forwarded.
                if (screen.selectedIndex != -1 && !screen.paused) {
                    screen.handleEvent(28674, arg1, arg2);
                }
                break;
            case 28696:
                screen.onStop();
                break;
            case 28697:
                screen.requestRefresh();
                break;
            case 28704:
                screen.begin(arg1);
                break;
            case 28705:
                if (screen != null) {
                    screen.markDirty();
                }
                break;
            case 28706:
                screen.showResult(arg1);
                break;
            case 28707:
                screen.saveFlags();
                break;
            case 28708:
                screen.restoreFlags();
                break;
            case 28709:
                screen.endTimer = true;
                break;
            case 28710:
                screen.suspend();
                break;
            case 28711:
                screen.unsuspend();
                break;
            case 28712:
                screen.frozen = true;
                break;
            case 28713:
                screen.frozen = false;
                break;
            default:
                break;
        }
    }

    /**
     * The TouchEvent is ignored; each call is only a tick that runs updateFrame once event 0 has
     * set started.
     */
    @Override
    public final void onEvent1(TouchEvent touchEvent) {
        if (this.started) {
            updateFrame();
        }
    }

    // Double-buffers the key state and tracks how long keys are held
    public final void updateFrame() {
        // While paused nothing changes, so drag values, key buffers, hold counts and lockTimer all
        // freeze until paused is cleared.
        BrewScreen screen = this.scene;
        if (!screen.paused) {
            // A drag delta lasts one tick: unless event 262 has set dragUpdated since the last
            // tick, dragX and dragY drop to 0.
            if (!screen.dragUpdated) {
                screen.dragX = 0;
                screen.dragY = 0;
            }
            // Any tick with a drag active or no counted moves sets idleFrames back to 0, so the
            // three ticks must be consecutive; after the reset eventCount is 0, and the next tick
            // zeroes idleFrames as well.
            if (screen.dragging || screen.eventCount <= 0) {
                screen.idleFrames = 0;
            } else {
                screen.idleFrames++;
                if (screen.idleFrames > 2) {
                    screen.eventCount = 0;
                }
            }
            screen.dragUpdated = false;
            // bufferIndex alternates between 0 and 1. After the toggle,
            // keyStates[bufferIndex] holds this tick and the other slot holds the previous
            // tick.
            screen.bufferIndex = 1 - screen.bufferIndex;
            screen.keyStates[screen.bufferIndex] = screen.heldKeys;
            // Keys gathered between ticks are visible in latchedKeys for exactly one tick.
            screen.latchedKeys = screen.pressedKeys;
            screen.pressedKeys = 0;
            // holdFrames restarts at 0 on the tick when keys go from held to released: keys held
            // for three ticks give 1, 2, 3, and the release tick then gives 0, or 1 if a press was
            // latched that tick and no drag is active.
            if (screen.keyStates[1 - screen.bufferIndex] != 0 && screen.keyStates[screen.bufferIndex] == 0) {
                screen.holdFrames = 0;
            }
            if ((screen.keyStates[screen.bufferIndex] != 0 || screen.latchedKeys != 0) && !screen.dragging) {
                screen.holdFrames++;
            }
            // lockTimer counts down by one on each unpaused tick until it reaches 0.
            if (screen.lockTimer > 0) {
                screen.lockTimer--;
            }
            // onUpdate runs last, after the drag, key and hold state for this tick has settled.
            screen.onUpdate();
        }
    }
}
