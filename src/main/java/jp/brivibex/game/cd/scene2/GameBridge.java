/*
 * Static link to the one WaitScreen held in current: query and submit forward to its parent as a
 * BattleView, setEnabled sets ready and zeroes elapsed, and release disposes the screen and clears
 * the field.
 */
package jp.brivibex.game.cd.scene2;

import jp.brivibex.game.cd.b.screen.BattleView;
import jp.brivibex.game.cd.b.screen.WaitScreen;
import jp.brivibex.game.cd.status.view.StatusData;

public final class GameBridge {

    public static WaitScreen current = null;

    /**
     * Needs current to be set and its parent to be a BattleView; submit has the same needs.
     */
    public static int query(int command, int param1, int param2) {
        return ((BattleView) current.parent).handleMessage(command, param1, param2);
    }

    public static void release() {
        if (current != null) {
            current.dispose();
            current = null;
        }
    }

    public static void submit(StatusData statusData) {
        ((BattleView) current.parent).showStatus(statusData);
    }

    public static void setEnabled(boolean ready) {
        WaitScreen screen = current;
        screen.ready = ready;
        screen.elapsed = 0;
    }
}
