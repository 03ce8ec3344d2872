/*
 * Draws the parent BattleView's game scene until that scene reports finished. On each event 1 it
 * also ticks a timer, if startTimer has created one. When the timer delivers event 601, the
 * BattleView tutorial flag is set or cleared according to done. setBounds resets done, ready and
 * elapsed, and dispose releases the timer.
 */
package jp.brivibex.game.cd.b.screen;

import jp.brivibex.game.brew.BrewScreen;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Timer;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class WaitScreen extends DisplayNode {
    public boolean done;
    public boolean ready;
    public int elapsed;
    private Timer timer;

    @Override
    public final void onEvent1(TouchEvent t) {
        super.onEvent1(t);
        if (null != timer) {
            timer.tick();
        }
    }

    @Override
    public final void setBounds(CdRect rect) {
        super.setBounds(rect);
        done = false;
        ready = false;
        elapsed = 0;
    }

    @Override
    public final void dispose() {
        // Releases the timer before the base dispose, so a later tick finds it null.
        if (null != timer) {
            timer.reset();
            timer.reset();
            timer = null;
        }
        super.dispose();
    }

    public final void startTimer() {
        timer = new Timer();
        // The timer is aimed at this node with event 601, which onEvent601 handles.
        timer.start(0.01F, this, 601, null, false);
    }

    @Override
    public final void onEvent601() {
        // Reached only through the timer, which exists only after startTimer has run.
        timer.reset();
        timer.reset();
        if (done) {
            BattleView.disableTutorialFlag();
        } else {
            BattleView.enableTutorialFlag();
        }
    }

    @Override
    public final void drawContent(DrawCanvas canvas, MatrixHolder matrix) {
        // The parent must be a BattleView, or this cast throws.
        BrewScreen brewScreen = ((BattleView)parent).game.scene;

        if (!brewScreen.finished) {
            brewScreen.draw(canvas);
        }
    }
}
