/*
 * Pairs an enemySprites index with a PointMover; assign sets the index and leaves the mover at
 * rest on the start point.
 */
package jp.brivibex.game.cd.battle.unit.summon;

import jp.brivibex.game.cd.view.TextResources;

public final class PathNode extends TextResources {
    public int slot;
    public PointMover mover = new PointMover(0.0f, 0.0f);

    public final void assign(int slotIndex, float startX, float startY) {
        slot = slotIndex;
        mover.reset(startX, startY);
    }
}
