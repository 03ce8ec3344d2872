/*
 * Holds a stack of screens and turns touch input into events. Each update broadcasts event 1 to
 * every screen. It then detects touch down, up or move and sends that event to the one screen hit
 * at touch down, and finally advances the shared animator. Screens are drawn in insertion order
 * and hit-tested in reverse, so the last one added is drawn on top and checked first. dispose
 * disposes every screen and empties the list.
 */
package jp.brivibex.game.cd.scene;

import android.graphics.Point;

import java.util.ArrayList;

import jp.brivibex.game.event.EventRouter;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.input.TouchInput;

public final class CdViewController extends EventRouter {
    private Animator animator = new Animator();
    private Point touchPoint = null;
    /**
     * Untyped list of DisplayNode; its order is the drawing order.
     */
    private ArrayList screens = new ArrayList();
    /**
     * Chosen at touch down and kept until the next touch down, so the move and up events reach the
     * same screen even if the touch leaves it.
     */
    private DisplayNode activeScreen = null;
    /**
     * True from touch down until release.
     */
    private boolean touching;
    private TouchEvent touchEvent;
    private MatrixHolder matrixHolder;
    private int touchX;
    private int touchY;

    public CdViewController() {
        touchPoint = new Point();
        touching = false;
        touchEvent = new TouchEvent(this);
        matrixHolder = new MatrixHolder();
        // The nodes' animations run on this controller's animator.
        DisplayNode.setAnimator(animator);
    }

    public final void addScreen(DisplayNode screen) {
        screens.add(screen);
    }

    public final void draw(DrawCanvas canvas) {
        int size = screens.size();

        for (int i = 0; i < size; i++) {
            DisplayNode screen = (DisplayNode) screens.get(i);
            if (screen != null && screen instanceof DisplayNode) {
                screen.draw(canvas);
            } else {
                String message = "appli error CdViewController draw 001 i=" + i;
            }
        }
    }

    /**
     * Passes enabled and type to each screen's setEnabledRecursive, with false as the third
     * argument.
     */
    public final void release(boolean enabled, Class type) {
        int size = screens.size();

        for (int i = 0; i < size; i++) {
            DisplayNode screen = (DisplayNode) screens.get(i);
            if (screen != null && screen instanceof DisplayNode) {
                screen.setEnabledRecursive(enabled, type, false);
            } else {
                String message = "appli error CdViewController release 001 i=" + i;
            }
        }
    }

    public final void removeScreen(DisplayNode screen) {
        screens.remove(screen);
    }

    @Override
    public final boolean dispatch(int eventType, TouchEvent evt) {
        // The category is the hundreds part of the event type. Event 1 gives 0 and is broadcast to
        // all screens; event 101 gives 100 and returns false without dispatching anything.
        int category = eventType - (eventType % 100);
        boolean handled = false;

        switch (category) {
        case 0:
            for (int i = 0; i < screens.size(); i++) {
                DisplayNode screen = (DisplayNode) screens.get(i);
                if (screen != null) {
                    screen.dispatchEvent(eventType, evt);
                }
            }
            handled = true;
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    public final Animator getAnimator() {
        return animator;
    }

    // Sends 101 on touch down, 102 on touch up and 106 on move to the screen hit at touch down.
    public final void update() {
        int eventType = 0;
        boolean dispatchEvent = false;

        touchEvent.reset();
        // Event 1 reaches every screen on each update, before any touch handling.
        dispatch(1, touchEvent);

        if (!touching) {
            if (TouchInput.isPressed()) {
                eventType = 101;
                touching = true;
                dispatchEvent = true;
                touchX = (int) TouchInput.getSampleX();
                touchY = (int) TouchInput.getSampleY();
                touchPoint.set(touchX, touchY);

                int screenCount = screens.size();
                activeScreen = null;

                // Checks the top-most screen first, and the first non-null hit wins. If nothing is
                // hit, activeScreen stays null and this gesture's events are dropped.
                for (int i = screenCount - 1; i >= 0; i--) {
                    DisplayNode screen = (DisplayNode) screens.get(i);
                    if (screen != null) {
                        activeScreen = screen.hitTest(touchPoint);
                        if (activeScreen != null) {
                            break;
                        }
                    }
                }

                touchEvent.setStart(touchX, touchY);
            }
        } else if (!TouchInput.isHeld()) {
            eventType = 102;
            touching = false;
            dispatchEvent = true;
            // The release reuses the last sampled position instead of taking a new sample.
            touchEvent.setStart(touchX, touchY);
        } else {
            int previousX = touchX;
            int previousY = touchY;
            touchX = (int) TouchInput.getSampleX();
            touchY = (int) TouchInput.getSampleY();

            // A move is sent only when the sampled position changed, so a touch held still sends
            // nothing.
            if (previousX != touchX || previousY != touchY) {
                eventType = 106;
                dispatchEvent = true;
                touchEvent.setStart(touchX, touchY);
            }
        }

        if (dispatchEvent && activeScreen != null) {
            activeScreen.dispatch(eventType, touchEvent);
        }

        // The animator advances once per update with wall-clock milliseconds, after input is
        // handled.
        animator.advance(System.currentTimeMillis());
    }

    public final void dispose() {
        // Cleared first, so no later update dispatches to a screen that has been disposed.
        activeScreen = null;
        int size = screens.size();

        for (int i = 0; i < size; i++) {
            DisplayNode screen = (DisplayNode) screens.get(i);
            if (!(screen instanceof DisplayNode)) {
                String message = "appli error CdViewController release 001 i=" + i;
            } else {
                screen.dispose();
            }
        }

        screens.clear();
    }
}
