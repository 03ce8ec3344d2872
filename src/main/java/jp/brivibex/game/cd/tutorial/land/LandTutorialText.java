/*
 * Draws a tutorial message box: a background image, then one of two localized messages split on
 * newlines, in white. Any draw that finds GameData.fontFitted false runs fitFontSize and sets the
 * flag, so later draws reuse GameData.fontSize. The canvas font size is put back after each draw.
 */
package jp.brivibex.game.cd.tutorial.land;

import android.graphics.Color;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.misc.AppResources;

public final class LandTutorialText extends DisplayNode
{
    /**
     * 0 draws tutorial message 5; any other value draws message 6.
     */
    private int variant;

    // Shrinks the shared font size until the widest text fits in 272 pixels.
    public static void fitFontSize(final DrawCanvas canvas) {
        // Each fit restarts from 15, so a refit can also raise the size.
        GameData.fontSize = 15;
        setFontSize(canvas, GameData.fontSize);
        final int textSize = tutorialIds.length;
        // tutorialIds must not be empty, because entry 0 is read unconditionally. Only the widest text
        // at size 15 is re-measured below, so the loop relies on widths keeping their order as the
        // size drops.
        int maxWidth = getTextWidth(AppResources.getString2(tutorialIds[0]));
        int maxIndex = 0;
        for (int i = 1; i < textSize; ++i) {
            final int width = getTextWidth(AppResources.getString2(tutorialIds[i]));
            if (maxWidth < width) {
                maxIndex = i;
                maxWidth = width;
            }
        }
        // Drops one point per pass; if the widest text first fits at 13, the loop runs twice.
        while (272 < maxWidth) {
            --GameData.fontSize;
            setFontSize(canvas, GameData.fontSize);
            maxWidth = getTextWidth(AppResources.getString2(tutorialIds[maxIndex]));
        }
    }
    
    public final void init(final CdRect bounds, final int variant) {
        // Both callers pass a zero-size rectangle here and apply real bounds before the node is
        // shown.
        super.setBounds(bounds);
        this.backgroundColor = Color.argb(0, 0, 0, 0);
        this.variant = variant;
        this.hitEnabled = false;
    }
    
    @Override
    public final void drawContent(final DrawCanvas canvas, final MatrixHolder matrixHolder) {
        drawImage(canvas, R.drawable.land_tutorial_text_bg, 0, 0);
        // Saved so the canvas font size can be restored at the end of the draw.
        final int currentFontSize = getFontSize();
        // -1 is opaque white as an Android colour int.
        setColor(canvas, -1);
        if (!GameData.fontFitted) {
            fitFontSize(canvas);
            GameData.fontFitted = true;
        }
        setFontSize(canvas, GameData.fontSize);
        if (variant == 0) {
            final String[] split = Localizer.splitText(MessageText.getTutorialMessage(5), "\n");
            for (int i = 0; i < split.length; ++i) {
                // Lines sit 15 pixels apart from y = 4 whatever the fitted font size, e.g. y = 4,
                // 19 and 34 for three lines.
                drawText(canvas, split[i], 4, i * 15 + 4);
            }
        }
        else {
            final String[] split = Localizer.splitText(MessageText.getTutorialMessage(6), "\n");
            for (int i = 0; i < split.length; ++i) {
                drawText(canvas, split[i], 4, i * 15 + 4);
            }
        }
        setFontSize(canvas, currentFontSize);
    }
}
