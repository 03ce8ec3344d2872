/*
 * Wraps an Android Bitmap with a draw alpha and a locked flag, which DrawCanvas reads on each
 * bitmap draw as the paint alpha and the paint's anti-alias setting. Images come from a resource
 * id, decoded through the shared application context, or from an existing Bitmap. Width and height
 * read as 0 when there is no bitmap, as after recycle.
 */
package jp.brivibex.game.lib.disp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapImage {
    protected Bitmap bitmap;
    protected int alpha;
    protected boolean locked;
    protected BitmapFactory.Options decodeOptions;
    private static Context appContext;
    
    /**
     * Must be called before the resource-id constructor, which reads this context.
     */
    public static void setAppContext(final Context appContext) {
        BitmapImage.appContext = appContext;
    }
    
    public BitmapImage() {
        this.decodeOptions = new BitmapFactory.Options();
        this.bitmap = null;
        // inScaled false decodes resources at their stored pixel size, without density scaling.
        this.decodeOptions.inScaled = false;
        this.alpha = 255;
        this.locked = false;
    }
    
    public BitmapImage(final int resId) {
        this.decodeOptions = new BitmapFactory.Options();
        this.bitmap = null;
        this.decodeOptions.inScaled = false;
        this.bitmap = BitmapFactory.decodeResource(BitmapImage.appContext.getResources(), resId, this.decodeOptions);
        this.alpha = 255;
    }
    
    public BitmapImage(final Bitmap bitmap) {
        this.decodeOptions = new BitmapFactory.Options();
        this.bitmap = null;
        this.decodeOptions.inScaled = false;
        this.bitmap = bitmap;
        this.alpha = 255;
        this.locked = false;
    }
    
    public final int getAlpha() {
        return this.alpha;
    }
    
    public final Bitmap getBitmap() {
        return this.bitmap;
    }
    
    public final int getHeight() {
        int height;
        if (this.bitmap != null) {
            height = this.bitmap.getHeight();
        }
        else {
            height = 0;
        }
        return height;
    }
    
    public final int getWidth() {
        int width;
        if (this.bitmap != null) {
            width = this.bitmap.getWidth();
        }
        else {
            width = 0;
        }
        return width;
    }
    
    public final boolean isLocked() {
        return this.locked;
    }
    
    public final void lock() {
        this.locked = true;
    }
    
    public final void setAlpha(final int alpha) {
        this.alpha = alpha;
    }
    
    public void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            // Nulled so that getWidth and getHeight fall back to 0 and a second recycle does
            // nothing.
            this.bitmap = null;
        }
    }
}
