/*
 * Compares squared lengths and takes no root: (3, 4) scores 25 and sorts before (5, 1) at 26, and
 * equal scores tie.
 */
package jp.brivibex.game.cd.brew.game.k2;

import android.graphics.Point;
import java.util.Comparator;

/**
 * Orders positions by their distance from the origin, nearest first.
 */
public final class VectorLess implements Comparator<Point> {
    public int compare(Point a, Point b) {
        return Integer.compare(a.x * a.x + a.y * a.y, b.x * b.x + b.y * b.y);
    }
}
