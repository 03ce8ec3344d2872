/*
 * A mutable pair of int coordinates. setPosition overwrites both at once, and because the fields
 * are public they can also be written directly.
 */
package jp.brivibex.game.brew;

public final class TouchPoint
{

    public final void setPosition(int x,int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public int posX;
    public int posY;

    /**
     * A new point holds (-1, -1) until setPosition is called.
     */
    public TouchPoint()
    {
        posX = -1;
        posY = -1;
    }
}
