/*
 * Pairs each direction with a perpendicular spread: down (0, 1) spreads along (1, 0), and left
 * (-1, 0) spreads along (0, 1).
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defPerticleAnime {
    // {dx, dy, px, py} per direction: 0 down, 1 right, 2 up, 3 left; (px, py) spreads across it.
    public static final int PERTICLE_DIRECT_TABLE[][] = {
        {0, 1, 1, 0}, {1, 0, 0, 1}, {0, -1, 1, 0}, {-1, 0, 0, 1}
    };
}
