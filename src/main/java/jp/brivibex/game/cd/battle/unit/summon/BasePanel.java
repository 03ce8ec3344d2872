/*
 * Gives every summon panel a common type whose hooks mostly do nothing or return false or 0 by
 * default, so SummonPanel and TrailPanel override only what they use. The shared state is the
 * dirty flag: markDirty sets it, and a subclass's paint clears it and redraws everything.
 * getUnitCost is static, so a cost can be looked up without an instance.
 */
package jp.brivibex.game.cd.battle.unit.summon;

import jp.brivibex.game.cd.view.Painter;
import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.lib.disp.DrawCanvas;

public class BasePanel extends TextResources implements Painter, SummonLayout {
    /**
     * Read and cleared in the subclasses' paint, so a markDirty call takes effect at the next
     * paint, not at once.
     */
    protected boolean dirty;

    public BasePanel() {
    }

    public void onTick(int frameCounter) {
    }

    @Override
    public void paint(DrawCanvas g, int x, int y) {
    }

    public boolean update() {
        return false;
    }

    public int getSelectedIndex() {
        return 0;
    }

    public void setSelectedIndex(int index) {
    }

    public void toggleMode() {
    }

    public void setGil(int gil) {
    }

    public int getMode() {
        return 0;
    }

    public void setCrystals(int crystals) {
    }

    public void release() {
    }

    public void onSpawnTick(int spawnIndex) {
    }

    public final void markDirty() {
        dirty = true;
    }

    public void onMoveTick(int moveIndex) {
    }

    /**
     * With this default every slot is unavailable; SummonPanel overrides it with a cost check
     * against gil.
     */
    public boolean isAvailable(int slot) {
        return false;
    }

    public void advanceWave(int waveIndex) {
    }

    /**
     * Type 0 reads UNIT_COSTS6, type 1 UNIT_COSTS10 and type 2 UNIT_COSTS12. Any other type yields 0. The
     * index is not range-checked.
     */
    public static int getUnitCost(int type, int index) {
        int result;
        switch (type) {
            case 0:
                result = UNIT_COSTS6[index];
                break;
            case 1:
                result = UNIT_COSTS10[index];
                break;
            case 2:
                result = UNIT_COSTS12[index];
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
