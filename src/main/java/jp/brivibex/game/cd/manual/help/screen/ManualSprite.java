/*
 * Holds one animated button image: y, alpha, and a target that ManualScreen steps toward. Mode 0
 * marks a free slot, and isFinished treats free or arrived slots as done.
 */
package jp.brivibex.game.cd.manual.help.screen;

import jp.brivibex.game.cd.view.TextResources;

public final class ManualSprite extends TextResources {
    public int y;
    public int alpha;
    public int mode;
    public int target;
    public int speed;
    public int image;
    public int arrived;

    public ManualSprite() {
        mode = 0;
    }
    
    public final boolean isFinished() {
        return !isActive() || 1 == arrived;
    }
    
    public final boolean isActive() {
        return 0 != mode;
    }
}
