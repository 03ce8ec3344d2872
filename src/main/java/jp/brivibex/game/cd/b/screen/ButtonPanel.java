/*
 * Records which of five buttons was pressed and hands the presses out one at a time. Events 701 to
 * 705 set flags 0 to 4, and consumePress clears and returns the lowest flag that is set. Event 104
 * is passed on to the title scene's info toggle.
 */
package jp.brivibex.game.cd.b.screen;

import jp.brivibex.game.TitleScene;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.scene.DisplayNode;

public final class ButtonPanel extends DisplayNode {
    private TitleScene titleScene;
    public boolean[] pressed;

    public ButtonPanel(TitleScene titleScene) {
        pressed = new boolean[5];
        this.titleScene = titleScene;
    }

    /**
     * Each call takes only the lowest pending press. If flags 1 and 3 are set, the first call
     * clears and returns 1 and the next returns 3. It returns -1 when no flag is set.
     */
    public final int consumePress() {
        int result = -1;

        for (int i = 0; i < pressed.length; i++) {
            if (pressed[i]) {
                pressed[i] = false;
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    public final void onEvent104(TouchEvent event) {
        // titleScene may be null; cancel then does nothing.
        if (titleScene != null) {
            titleScene.toggleInfo();
        }
    }

    @Override
    public final void onEvent701() {
        pressed[0] = true;
    }

    @Override
    public final void onEvent702() {
        pressed[1] = true;
    }

    @Override
    public final void onEvent703() {
        pressed[2] = true;
    }

    @Override
    public final void onEvent704() {
        pressed[3] = true;
    }

    @Override
    public final void onEvent705() {
        pressed[4] = true;
    }
}
