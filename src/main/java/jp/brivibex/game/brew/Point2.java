package jp.brivibex.game.brew;

public final class Point2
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
    public Point2()
    {
        posX = -1;
        posY = -1;
    }
}
