/*
 * Carries a touch start position plus public offset and TargetPoint fields for handlers, all
 * cleared by reset when constructed. setStart records the position, and offsetFrom expresses it
 * relative to a node by subtracting the bounds origin of that node and each ancestor.
 */
package jp.brivibex.game.event;

import android.graphics.Point;

import java.util.EventObject;

import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.tutorial.land.TargetPoint;

public final class TouchEvent extends EventObject {

    public int offsetX;
    public int offsetY;

    public TargetPoint target;

    private int startX;
    private int startY;

    public TouchEvent(Object source) {
        super(source);
        reset();
    }

    // Converts the start position into the coordinate space of the given node by walking up its parents.
    public final Point offsetFrom(DisplayNode node) {
        // Example: start (100, 50) under a node at (10, 5) whose parent is at (20, 0) gives (70,
        // 45); a null node returns the raw start position.
        Point offset = new Point(startX, startY);
        if (node != null) {
            for (DisplayNode current = node; current != null; current = current.parent) {
                offset.x -= current.bounds.x;
                offset.y -= current.bounds.y;
            }
        }
        return offset;
    }

    public final void reset() {
        this.startX = 0;
        this.startY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.target = null;
    }

    public final void setStart(int x, int y) {
        this.startX = x;
        this.startY = y;
    }
}
