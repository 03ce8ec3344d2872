/*
 * Wraps a Point as an event target; of stores the given reference without copying it.
 */
package jp.brivibex.game.cd.tutorial.land;

import android.graphics.Point;

public final class TargetPoint
{
    public Point point;
    
    public static TargetPoint of(final Point point) {
        final TargetPoint t = new TargetPoint();
        t.point = point;
        return t;
    }
}
