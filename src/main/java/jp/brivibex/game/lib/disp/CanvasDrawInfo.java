/*
 * Holds a fixed screen placement: an x, y offset, a width and height, and a scale factor.
 * DrawCanvas's flush methods use it to move and enlarge queued text and image commands. The
 * no-argument form gives a 480×320 area at the origin with scale 1, and no setters exist to change
 * these values later.
 */
package jp.brivibex.game.lib.disp;

public final class CanvasDrawInfo {
    private int x;
    private int y;
    private int width;
    private int height;
    private float scale;
    
    public CanvasDrawInfo() {
        this.x = 0;
        this.y = 0;
        this.width = 480;
        this.height = 320;
        this.scale = 1.0f;
    }
    
    public CanvasDrawInfo(final int x, final int y, final int width, final int height, final float scale) {
        final String string = "appli MCanvasDrawInfo x=" + x + " y=" + y + " w=" + width + " h=" + height + " scale=" + scale;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }
    
    public final int getHeight() {
        return this.height;
    }
    
    public final float getScale() {
        return this.scale;
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getX() {
        return this.x;
    }
    
    public final int getY() {
        return this.y;
    }
}
