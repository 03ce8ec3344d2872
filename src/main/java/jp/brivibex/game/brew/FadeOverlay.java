/*
 * Paints a full-screen fade layer on a DrawCanvas. startFade arms it with white and three steps,
 * draw paints a layer whose strength follows fadeLevel against fadeMax, and reset turns it off.
 * The caller steps fadeLevel between draws, because nothing here advances it.
 */
package jp.brivibex.game.brew;

import android.graphics.Color;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class FadeOverlay extends GameHelper
{

    public final void reset()
    {
        // With fadeMode 0, draw paints nothing, so the zero fadeMax set below is never divided by.
        fadeMode = 0;
        color = 0;
        visible = false;
        fadeMax = 0;
    }

    public final void startFade(int mode)
    {
        fadeMode = mode;
        color = 0xffffff;
        visible = true;
        fadeMax = 3;
        // Mode 2 starts fully faded at level 3 and any other mode starts at 0.
        if (mode == 2)
            fadeLevel = fadeMax;
        else
            fadeLevel = 0;
    }

    public final void draw(DrawCanvas canvas)
    {
        if (fadeMode != 0)
        {
            int r = (color & 0xff0000) >> 16;
            int g = (color & 0xff00) >> 8;
            int b = color & 0xff;
            // color is private and startFade sets it to white, so this branch runs only when
            // fadeMode is set directly after reset.
            if (color == 0)
            {
                r = 255 - limit((255 * fadeLevel) / fadeMax, 0, 255);
                g = 255 - limit((255 * fadeLevel) / fadeMax, 0, 255);
                b = 255 - limit((255 * fadeLevel) / fadeMax, 0, 255);
                if ((r << 16) + (g << 8) + b == 0xffffff)
                {
                    canvas.setColor(0);
                    canvas.fillRect(0, 0, width, height);
                } else
                {
                    canvas.setColor(Color.argb(128, r, g, b));
                    canvas.fillRect(0, 0, width, height);
                }
            } else
            {
                // The field is darkened by the faded share: with white and fadeMax 3, levels 0 to 3
                // lay black at alpha 0, 85, 170 and 255, so level 0 leaves the field as it is.
                canvas.setColorArgb(0, 0, 0, limit((r * fadeLevel) / fadeMax, 0, 255));
                canvas.fillRect(0, 0, width, height);
            }
            // Bounds fadeLevel to 0 to 255, not to fadeMax.
            fadeLevel = limit(fadeLevel, 0, 255);
        }
    }

    public final boolean isFinished()
    {
        // Within this class, only reset clears visible.
        return !visible;
    }

    public boolean visible;
    public int fadeMode;
    public int fadeLevel;
    private int color;
    public int width;
    public int height;
    public int fadeMax;
}
