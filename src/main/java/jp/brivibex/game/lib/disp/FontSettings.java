/*
 * Holds a text size and an anti-alias choice, copied into a private Paint so measureText reports
 * widths at that size. It also holds a class-wide typeface that DrawCanvas applies each time a
 * canvas is set. The typeface starts as the first of four families; selectCheckTypeface may swap
 * it for the family that draws a resource check string narrowest. New instances start at size 32
 * with anti-alias on, and take the typeface current at construction time.
 */
package jp.brivibex.game.lib.disp;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.lib.misc.AppResources;

public final class FontSettings {
    private static final Typeface[] fonts;
    private static final String[] spaceStrings;
    private static int[] unusedSizes;
    private static final int[] unusedOffsets;
    public static Typeface currentTypeface;
    private Context context;
    private boolean antiAlias;
    private int fontSize;
    private Paint paint;
    
    public FontSettings(final Context context) {
        this.paint = new Paint();
        this.context = context;
        this.paint.setTypeface(FontSettings.currentTypeface);
        this.setFontSize(32);
        this.setAntiAlias(true);
    }
    
    // Picks the typeface that renders the check string narrowest when the default one is too wide.
    public static void selectCheckTypeface() {
        final Paint paint = new Paint();
        FontSettings.currentTypeface = FontSettings.fonts[0];
        paint.setTypeface(FontSettings.currentTypeface);
        final String string = AppResources.getString2(R.string.checkSizeSign);
        int minWidth = (int)paint.measureText(string);
        // A width of 7 or less keeps the default typeface; otherwise every other family is
        // measured.
        if (7 < minWidth) {
            final int count = FontSettings.fonts.length;
            int best = 0;
            for (int i = 1; i < count; ++i) {
                paint.setTypeface(FontSettings.fonts[i]);
                final int width = (int)paint.measureText(string);
                // The strict comparison keeps the earlier family on ties, and best stays 0 when no
                // family is narrower.
                if (minWidth > width) {
                    best = i;
                    minWidth = width;
                }
            }
            FontSettings.currentTypeface = FontSettings.fonts[best];
            paint.setTypeface(FontSettings.currentTypeface);
        }
    }
    
    public final int getFontSize() {
        return this.fontSize;
    }
    
    /**
     * Measures with this object's paint, so the width is at fontSize, in the typeface current when
     * this object was built, truncated to whole pixels.
     */
    public final int measureText(final String s) {
        return 0 + (int)this.paint.measureText(s);
    }
    
    public final void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
        this.paint.setTextSize(this.fontSize);
    }
    
    public final void setAntiAlias(final boolean antiAlias) {
        this.antiAlias = antiAlias;
        this.paint.setAntiAlias(this.antiAlias);
    }
    
    public final boolean isAntiAlias() {
        return this.antiAlias;
    }
    
    public final int getTextSize() {
        return (int)this.paint.getTextSize();
    }
    
    static {
        // The four candidate families; index 0 is the starting typeface and the fallback in
        // selectCheckTypeface.
        fonts = new Typeface[] { Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), Typeface.create(Typeface.SERIF, Typeface.NORMAL) };
        unusedSizes = new int[2];
        spaceStrings = new String[] { " ", "\u3000" };
        unusedOffsets = new int[] { 3, 12 };
        FontSettings.currentTypeface = FontSettings.fonts[0];
    }
}
