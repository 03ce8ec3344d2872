/*
 * Holds a start and an end Point; the no-argument constructor sets both to the origin.
 */
package jp.brivibex.game.cd.tutorial.land;

import android.graphics.Point;

public final class PointPair
{
    public Point start;
    public Point end;
    
    public PointPair(final Point start, final Point end) {
        this.start = start;
        this.end = end;
    }
    
    public PointPair() {
        this.start = new Point(0, 0);
        this.end = new Point(0, 0);
    }
}
