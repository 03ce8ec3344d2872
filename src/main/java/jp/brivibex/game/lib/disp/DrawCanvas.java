/*
 * Draws images, shapes and text on the Android Canvas last passed to setCanvas, using one shared
 * Paint whose alpha, anti-alias, style, shader and transfer mode the draw calls set as they need.
 * Bitmap draws take alpha and anti-alias from the BitmapImage, and when a rotation code is set
 * they go through applyTransform's matrix. Text can be queued instead of drawn: with the cache
 * flag on, drawText records its state as a SpriteState, and flushTextCommands later replays the
 * queue scaled and offset by a CanvasDrawInfo. addImageCommand and flushImageCommands do the same
 * for StateBlock images, and both queues keep their entries until the clear methods run.
 */
package jp.brivibex.game.lib.disp;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Xfermode;

import java.util.ArrayList;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.misc.SpriteState;
import jp.brivibex.game.lib.misc.StateBlock;

public class DrawCanvas {
    private Canvas canvas;
    private Paint paint;
    private Matrix matrix;
    private FontSettings fontSettings;
    private int width;
    private int height;
    /**
     * Rotation code, in the codes of applyTransform, used by the bitmap draws that take no
     * explicit rotation; setCanvas resets it to 0.
     */
    private int rotation;
    /**
     * Text alpha, set together with the color, applied to the paint by drawText and recorded in
     * each queued text entry.
     */
    private int alpha;
    /**
     * When on, and GameHelper.ENABLE_DRAW_TEXT_CACHE is also true, drawText queues text instead of
     * drawing it.
     */
    private boolean textCacheEnabled;
    /**
     * SpriteState records built by drawText; the list is created on first use.
     */
    private ArrayList textCommands;
    /**
     * StateBlock entries added through addImageCommand; the list is created on first use.
     */
    private ArrayList imageCommands;
    private float[] tmpMatrixValues;
    /**
     * Static scratch array for a 3×3 matrix, shared by every instance and used by
     * flushTextCommands.
     */
    private static float[] matrixValues;
    private static final Xfermode[] xfermodes;
    /**
     * Mode 1 of setXfermode.
     */
    private static final Xfermode LIGHTEN_MODE;
    
    public DrawCanvas() {
        this.canvas = null;
        this.paint = new Paint();
        this.matrix = new Matrix();
        this.textCacheEnabled = false;
        this.textCommands = null;
        this.imageCommands = null;
        this.tmpMatrixValues = new float[9];
    }
    
    /**
     * With no font settings set, the paint keeps whatever size and anti-alias it already had.
     */
    private void applyFontToPaint() {
        if (this.fontSettings != null) {
            this.paint.setTextSize(this.fontSettings.getFontSize());
            this.paint.setAntiAlias(this.fontSettings.isAntiAlias());
        }
    }
    
    // Builds the flip/rotation matrix for the given rotation code at the given position and size.
    private void applyTransform(final int x, final int y, final int width, final int height, final int rotation) {
        // Codes: 1 mirrors left-right, 2 mirrors top-bottom, 3 rotates 180, 4 rotates 90 and 5
        // rotates 270. 6 and 7 rotate 270 and then mirror. Each ends with a translation that puts
        // the turned w×h image back with its top-left corner at (x, y).
        switch (rotation) {
            case 1: {
                this.matrix.reset();
                this.matrix.postScale(-1.0f, 1.0f);
                this.matrix.postTranslate(x + width, y);
                break;
            }
            case 2: {
                this.matrix.reset();
                this.matrix.postScale(1.0f, -1.0f);
                this.matrix.postTranslate(x, y + height);
                break;
            }
            case 3: {
                this.matrix.reset();
                this.matrix.postRotate(180.0f);
                this.matrix.postTranslate(x + width, y + height);
                break;
            }
            // Rotating 90 maps (x, y) to (-y, x), so a w×h image spans x from -h to 0. Shifting by
            // x + h puts it at x..x+h, with width and height swapped on screen.
            case 4: {
                this.matrix.reset();
                this.matrix.postRotate(90.0f);
                this.matrix.postTranslate(x + height, y);
                break;
            }
            case 5: {
                this.matrix.reset();
                this.matrix.postRotate(270.0f);
                this.matrix.postTranslate(x, y + width);
                break;
            }
            // Rotating 270 and then mirroring maps (x, y) to (-y, -x), so both axes need shifting:
            // by height across and by width down.
            case 6: {
                this.matrix.reset();
                this.matrix.postRotate(270.0f);
                this.matrix.postScale(-1.0f, 1.0f);
                this.matrix.postTranslate(x + height, y + width);
                break;
            }
            case 7: {
                this.matrix.reset();
                this.matrix.postRotate(270.0f);
                this.matrix.postScale(1.0f, -1.0f);
                // Rotating 270 and then flipping vertically maps (x, y) to (y, x), a plain
                // transpose that already lands at positive coordinates, so only the move to (x, y)
                // is needed.
                this.matrix.postTranslate(x, y);
                break;
            }
            // Unknown codes leave the matrix as last set, so the caller draws with the previous
            // transform, or with identity if none was ever built.
            default:
                break;
        }
    }
    
    /**
     * Binds the image as a CLAMP shader, so shapes drawn with the paint take its pixels; null
     * removes the shader.
     */
    private void setShaderBitmap(final BitmapImage bitmapImage) {
        BitmapShader shader;
        if (bitmapImage != null) {
            shader = new BitmapShader(bitmapImage.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        else {
            shader = null;
        }
        this.paint.setShader(shader);
    }
    
    /**
     * Returns a white silhouette of the image that keeps only its alpha, on a new ARGB_8888
     * bitmap; with no canvas set it returns null. The paint is left opaque white, without
     * anti-alias and with no transfer mode.
     */
    public final BitmapImage applyMask(final BitmapImage bitmapImage) {
        BitmapImage mask = null;
        if (this.canvas != null) {
            this.paint.setAlpha(255);
            this.paint.setAntiAlias(false);
            final int width = bitmapImage.getWidth();
            final int height = bitmapImage.getHeight();
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas maskCanvas = new Canvas(bitmap);
            final Rect rect = new Rect(0, 0, width, height);
            maskCanvas.drawBitmap(bitmapImage.getBitmap(), rect, rect, this.paint);
            // Entry 5 is SRC_IN: the white rectangle shows only where the image drawn above has
            // coverage, and takes that coverage as its alpha.
            this.paint.setXfermode(DrawCanvas.xfermodes[5]);
            this.setColorRgb(255, 255, 255);
            maskCanvas.drawRect(0.0f, 0.0f, bitmapImage.getWidth(), bitmapImage.getHeight(), this.paint);
            this.paint.setXfermode(null);
            mask = new BitmapImage(bitmap);
        }
        return mask;
    }
    
    /**
     * REPLACE sets the clip to this rectangle outright instead of intersecting it with the current
     * clip; resetClip restores the full canvas.
     */
    public void clipRect(final int x, final int y, final int width, final int height) {
        this.canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
    }
    
    /**
     * Angles are in degrees, measured clockwise from the x-axis. useCenter is false, so under the
     * paint's current style (FILL unless changed) the region between the chord and the arc is
     * filled.
     */
    public void drawArc(final int x, final int y, final int width, final int height, final int startAngle, final int sweepAngle) {
        this.canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle, sweepAngle, false, this.paint);
    }
    
    public void drawArcOutline(final int x, final int y, final int width, final int height, final int startAngle, final int sweepAngle) {
        if (this.canvas != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle, sweepAngle, false, this.paint);
            // Puts back FILL, which fillRect and drawArc depend on.
            this.paint.setStyle(Paint.Style.FILL);
        }
    }
    
    public void drawLine(final int startX, final int startY, final int stopX, final int stopY) {
        if (this.canvas != null) {
            this.canvas.drawLine(startX, startY, stopX, stopY, this.paint);
        }
    }
    
    public void drawRectOutline(final int x, final int y, final int width, final int height) {
        if (this.canvas != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.canvas.drawRect(x, y, x + width, y + height, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
        }
    }
    
    public void drawText(final String s, final float x, final float y) {
        // The font shrink below happens only when display scaling is on and the text is drawn now;
        // queued text keeps its full size until it is flushed.
        final boolean unscaled = !GameHelper.ENABLE_DISPLAY_SCALE || (GameHelper.ENABLE_DRAW_TEXT_CACHE && this.textCacheEnabled);
        int fontSize = 0;
        if (!unscaled) {
            float scale = 1.0f;
            if (GameHelper.m_displayInfo != null) {
                scale = GameHelper.m_displayInfo.getScale();
            }
            fontSize = this.fontSettings.getFontSize();
            // Example: scale 2.0 turns size 24 into 22 for this one draw, and the old size is
            // restored after drawing.
            this.fontSettings.setFontSize(fontSize - (int)(scale * 1.0f));
        }
        if (this.canvas != null) {
            if (GameHelper.ENABLE_DRAW_TEXT_CACHE && this.textCacheEnabled) {
                // Records everything needed to redraw later: font size, anti-alias, text alpha,
                // position, a copy of the string, the canvas matrix, the paint color and the clip
                // bounds.
                final SpriteState spriteState = new SpriteState();
                spriteState.offsetX = this.fontSettings.getFontSize();
                spriteState.visible = this.fontSettings.isAntiAlias();
                spriteState.offsetY = this.alpha;
                spriteState.frameIndex = (int)x;
                spriteState.layer = (int)y;
                spriteState.label = new String(s);
                spriteState.transform = this.getMatrix();
                spriteState.alpha = this.paint.getColor();
                spriteState.bounds = this.getClipBounds();
                if (this.textCommands == null) {
                    this.textCommands = new ArrayList();
                }
                this.textCommands.add(spriteState);
            }
            else {
                this.applyFontToPaint();
                this.paint.setAlpha(this.alpha);
                // ascent is negative, so subtracting it moves the baseline below y. With ascent
                // -30 and descent 8 the baseline lands at y + 30 - 4 = y + 26, which makes y
                // roughly the top of the text.
                this.canvas.drawText(s, x, y - this.paint.ascent() - this.paint.descent() / 2.0f, this.paint);
            }
        }
        if (!unscaled) {
            this.fontSettings.setFontSize(fontSize);
        }
    }
    
    public void fillRect(final int x, final int y, final int width, final int height) {
        this.canvas.drawRect(x, y, x + width, y + height, this.paint);
    }
    
    public boolean isTextCacheEnabled() {
        return this.textCacheEnabled;
    }
    
    public final void setColorFilter(final ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
    
    /**
     * Null blocks are ignored.
     */
    public final void addImageCommand(final StateBlock stateBlock) {
        if (stateBlock != null) {
            if (this.imageCommands == null) {
                this.imageCommands = new ArrayList();
            }
            this.imageCommands.add(stateBlock);
        }
    }
    
    /**
     * Delegates to the rotation overload with the current rotation code, which sets alpha and
     * anti-alias once more.
     */
    public void drawBitmap(final BitmapImage bitmapImage, final int x, final int y) {
        if (this.canvas != null) {
            this.paint.setAlpha(bitmapImage.getAlpha());
            this.paint.setAntiAlias(bitmapImage.isLocked());
            this.drawBitmap(bitmapImage, x, y, this.getRotation());
        }
    }
    
    /**
     * rotation uses the codes of applyTransform, and 0 draws unrotated at (x, y). The paint's
     * anti-alias follows the image's locked flag.
     */
    public void drawBitmap(final BitmapImage bitmapImage, final int x, final int y, final int rotation) {
        if (this.canvas != null) {
            this.paint.setAlpha(bitmapImage.getAlpha());
            this.paint.setAntiAlias(bitmapImage.isLocked());
            if (rotation != 0) {
                this.applyTransform(x, y, bitmapImage.getWidth(), bitmapImage.getHeight(), rotation);
                this.canvas.drawBitmap(bitmapImage.getBitmap(), this.matrix, this.paint);
            }
            else {
                this.canvas.drawBitmap(bitmapImage.getBitmap(), x, y, this.paint);
            }
        }
    }
    
    /**
     * Copies the sw×sh area at (sx, sy) in the image to (x, y). Nonpositive sizes draw nothing.
     * Sizes larger than the image are cut to it, so 150 wide on a 100-wide image becomes 100.
     */
    public void drawBitmapRegion(final BitmapImage bitmapImage, final int x, final int y, final int sx, final int sy, int sw, int sh) {
        if (this.canvas != null && sw > 0 && sh > 0) {
            if (sw > bitmapImage.getWidth()) {
                sw = bitmapImage.getWidth();
            }
            if (sh > bitmapImage.getHeight()) {
                sh = bitmapImage.getHeight();
            }
            // Clamping leaves sx and sy as given, so the source box still starts at (sx, sy).
            final Rect src = new Rect(sx, sy, sx + sw, sy + sh);
            this.paint.setAlpha(bitmapImage.getAlpha());
            this.paint.setAntiAlias(bitmapImage.isLocked());
            // With a rotation, the matrix places an sw×sh box at (x, y). Drawing into (0, 0, sw,
            // sh) under that matrix and then restoring leaves the canvas matrix unchanged for
            // later draws.
            if (this.getRotation() != 0) {
                this.applyTransform(x, y, sw, sh, this.getRotation());
                // 1 saves the matrix only
                this.canvas.save(1);
                this.canvas.concat(this.matrix);
                final Rect dst = new Rect(0, 0, sw, sh);
                this.canvas.drawBitmap(bitmapImage.getBitmap(), src, dst, this.paint);
                this.canvas.restore();
            }
            else {
                final Rect dst = new Rect(x, y, x + sw, y + sh);
                this.canvas.drawBitmap(bitmapImage.getBitmap(), src, dst, this.paint);
            }
        }
    }
    
    /**
     * Stretches the image area (sx, sy, sw, sh) onto the screen box (dx, dy, dw, dh). A nonpositive
     * box width or height draws nothing.
     */
    public void drawBitmapScaled(final BitmapImage bitmapImage, final int dx, final int dy, final int dw, final int dh, final int sx, final int sy, final int sw, final int sh) {
        if (this.canvas != null && dw > 0 && dh > 0) {
            final Rect dst = new Rect(dx, dy, dx + dw, dy + dh);
            final Rect src = new Rect(sx, sy, sx + sw, sy + sh);
            this.paint.setAlpha(bitmapImage.getAlpha());
            this.paint.setAntiAlias(bitmapImage.isLocked());
            if (this.getRotation() != 0) {
                // The transform is built from the destination size, so the rotated result fills
                // the dw×dh box, turned on screen for codes 4 to 7. The source size is not checked
                // here.
                this.applyTransform(dx, dy, dw, dh, this.getRotation());
                // 1 saves the matrix only
                this.canvas.save(1);
                this.canvas.concat(this.matrix);
                dst.set(0, 0, dw, dh);
                this.canvas.drawBitmap(bitmapImage.getBitmap(), src, dst, this.paint);
                this.canvas.restore();
            }
            else {
                this.canvas.drawBitmap(bitmapImage.getBitmap(), src, dst, this.paint);
            }
        }
    }
    
    /**
     * vertexCount counts values in verts, two per vertex. texs holds matching bitmap pixel coordinates,
     * since the image is bound as a clamped shader. The shader is cleared afterwards, also when no
     * canvas is set, so later fills use the plain color.
     */
    public final void drawVertices(final BitmapImage bitmapImage, final int vertexCount, final float[] verts, final float[] texs) {
        this.setShaderBitmap(bitmapImage);
        if (this.canvas != null) {
            this.canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vertexCount, verts, 0, texs, 0, null, 0, null, 0, 0, this.paint);
        }
        this.setShaderBitmap(null);
    }
    
    /**
     * The given matrix is used as is, and the rotation code is ignored.
     */
    public void drawBitmap(final BitmapImage bitmapImage, final Matrix matrix) {
        if (this.canvas != null) {
            this.paint.setAlpha(bitmapImage.getAlpha());
            this.paint.setAntiAlias(bitmapImage.isLocked());
            this.canvas.drawBitmap(bitmapImage.getBitmap(), matrix, this.paint);
        }
    }
    
    /**
     * src is trimmed in place, so the caller's Rect changes. For example, a 150×80 src on a
     * 100×100 image becomes 100×80 with the same left and top. A src with nonpositive width or
     * height draws nothing.
     */
    public final void drawBitmap(final BitmapImage bitmapImage, final Rect src, final Rect dst) {
        if (this.canvas != null) {
            final int width = src.width();
            final int height = src.height();
            if (width > 0 && height > 0) {
                final int clippedWidth = width > bitmapImage.getWidth() ? bitmapImage.getWidth() : width;
                final int clippedHeight = height > bitmapImage.getHeight() ? bitmapImage.getHeight() : height;
                src.right = clippedWidth + src.left;
                src.bottom = src.top + clippedHeight;
                this.paint.setAlpha(bitmapImage.getAlpha());
                this.paint.setAntiAlias(bitmapImage.isLocked());
                this.canvas.drawBitmap(bitmapImage.getBitmap(), src, dst, this.paint);
            }
        }
    }
    
    /**
     * The alpha byte of color is dropped, and both paint and text alpha become 255.
     */
    public void setColor(final int color) {
        this.setColorRgb(Color.red(color), Color.green(color), Color.blue(color));
    }
    
    /**
     * Paint color and text alpha both take alpha, so later drawText calls use it too.
     */
    public void setColorArgb(final int red, final int green, final int blue, final int alpha) {
        this.paint.setARGB(alpha, red, green, blue);
        this.alpha = alpha;
    }
    
    public void setColorRgb(final int red, final int green, final int blue) {
        this.paint.setARGB(255, red, green, blue);
        this.alpha = 255;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    /**
     * 0 clears the transfer mode and 1 selects LIGHTEN; any other value leaves the paint's mode
     * unchanged.
     */
    public void setXfermode(final int mode) {
        switch (mode) {
            case 0: {
                this.paint.setXfermode(null);
                break;
            }
            case 1: {
                this.paint.setXfermode(DrawCanvas.LIGHTEN_MODE);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Replays queued text on the current canvas in screen space. Caching is switched off first so
     * the drawText calls below draw instead of queueing again, and it stays off afterwards. The
     * queue is not emptied here; clearTextCommands does that. When display scaling is on, drawText
     * also applies its size shrink to each entry.
     */
    public final void flushTextCommands(final CanvasDrawInfo canvasDrawInfo) {
        if (this.textCommands != null) {
            this.setTextCacheEnabled(false);
            final float[] values = DrawCanvas.matrixValues;
            final int size = this.textCommands.size();
            // nudge is the truncated negative of scale minus 1. Scale 2 gives -1, raising text by
            // one pixel; scale 1.5 gives (int)-0.5 = 0.
            for (int nudge = (int)-(canvasDrawInfo.getScale() - 1.0f), i = 0; i < size; ++i) {
                final SpriteState spriteState = (SpriteState)this.textCommands.get(i);
                this.fontSettings.setAntiAlias(spriteState.visible);
                // Example: a recorded size of 16 at scale 1.5 becomes 24.
                this.fontSettings.setFontSize((int)(spriteState.offsetX * canvasDrawInfo.getScale()));
                // The recorded alpha is put back, then setColor makes it 255, so queued text is
                // drawn opaque.
                this.alpha = spriteState.offsetY;
                this.setColor(spriteState.alpha);
                // Only the translation entries, 2 and 5, change. For example, a translation of 10
                // at scale 2 with an x offset of 40 becomes 40 + 20 = 60. The result is written
                // back into the recorded matrix and set on the canvas.
                spriteState.transform.getValues(values);
                values[2] = canvasDrawInfo.getX() + values[2] * canvasDrawInfo.getScale();
                values[5] = canvasDrawInfo.getY() + values[5] * canvasDrawInfo.getScale();
                spriteState.transform.setValues(values);
                this.setMatrix(spriteState.transform);
                // The recorded clip is scaled about the origin and is not offset by the draw
                // info's x and y.
                if (spriteState.bounds != null) {
                    this.clipRect((int)(spriteState.bounds.left * canvasDrawInfo.getScale()), (int)(spriteState.bounds.top * canvasDrawInfo.getScale()), (int)(spriteState.bounds.width() * canvasDrawInfo.getScale()), (int)(spriteState.bounds.height() * canvasDrawInfo.getScale()));
                }
                this.drawText(spriteState.label, spriteState.frameIndex * canvasDrawInfo.getScale(), spriteState.layer * canvasDrawInfo.getScale() + nudge);
                // The clip is reset only when one was set, so the next entry starts from the full
                // canvas.
                if (spriteState.bounds != null) {
                    this.resetClip();
                }
            }
        }
    }
    
    /**
     * Draws each queued StateBlock's image, taken from GameHelper.m_img at the LOWORD of fifth,
     * whole and stretched into the box first, second, third, fourth. The box is moved by the draw
     * info's x and y but not scaled, and the current rotation code still applies. Entries stay
     * until clearImageCommands runs.
     */
    public final void flushImageCommands(final CanvasDrawInfo canvasDrawInfo) {
        if (this.imageCommands != null) {
            for (int size = this.imageCommands.size(), i = 0; i < size; ++i) {
                final StateBlock stateBlock = (StateBlock)this.imageCommands.get(i);
                final BitmapImage bitmapImage = GameHelper.m_img[GameHelper.LOWORD(stateBlock.fifth)];
                this.drawBitmapScaled(bitmapImage, canvasDrawInfo.getX() + stateBlock.first, canvasDrawInfo.getY() + stateBlock.second, stateBlock.third, stateBlock.fourth, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight());
            }
        }
    }
    
    public final void clearTextCommands() {
        if (this.textCommands != null) {
            this.textCommands.clear();
        }
    }
    
    public final void clearImageCommands() {
        if (this.imageCommands != null) {
            this.imageCommands.clear();
        }
    }
    
    public Rect getClipBounds() {
        return this.canvas.getClipBounds();
    }
    
    /**
     * Pushes the settings into the paint first, so the result reflects the settings' size rather
     * than one left on the paint by an earlier call.
     */
    public int getFontSize() {
        this.applyFontToPaint();
        return (int)this.paint.getTextSize();
    }
    
    public void setFontSettings(final FontSettings fontSettings) {
        this.fontSettings = fontSettings;
    }
    
    public final Canvas getCanvas() {
        return this.canvas;
    }
    
    /**
     * A null canvas gives width and height 0. Each call resets the rotation code to 0 and applies
     * FontSettings.currentTypeface, so a typeface chosen later reaches this object only on its
     * next setCanvas.
     */
    public final void setCanvas(final Canvas canvas) {
        this.canvas = canvas;
        if (this.canvas != null) {
            this.width = this.canvas.getWidth();
            this.height = this.canvas.getHeight();
        }
        else {
            this.height = (this.width = 0);
        }
        this.rotation = 0;
        this.paint.setTypeface(FontSettings.currentTypeface);
    }
    
    public Matrix getMatrix() {
        return this.canvas.getMatrix();
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public int getRotation() {
        return this.rotation;
    }
    
    public void resetClip() {
        this.canvas.clipRect(0.0f, 0.0f, this.canvas.getWidth(), this.canvas.getHeight(), Region.Op.REPLACE);
    }
    
    /**
     * Replaces the whole canvas matrix instead of combining with it.
     */
    public void setMatrix(final Matrix matrix) {
        this.canvas.setMatrix(matrix);
    }
    
    public void setRotation(final int rotation) {
        this.rotation = rotation;
    }
    
    public void setTextCacheEnabled(final boolean textCacheEnabled) {
        this.textCacheEnabled = textCacheEnabled;
    }
    
    static {
        // Porter-Duff modes indexed 0 to 15 in this order; applyMask uses index 5, SRC_IN.
        xfermodes = new Xfermode[] { new PorterDuffXfermode(PorterDuff.Mode.CLEAR), new PorterDuffXfermode(PorterDuff.Mode.SRC), new PorterDuffXfermode(PorterDuff.Mode.DST), new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER), new PorterDuffXfermode(PorterDuff.Mode.DST_OVER), new PorterDuffXfermode(PorterDuff.Mode.SRC_IN), new PorterDuffXfermode(PorterDuff.Mode.DST_IN), new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT), new PorterDuffXfermode(PorterDuff.Mode.DST_OUT), new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP), new PorterDuffXfermode(PorterDuff.Mode.XOR), new PorterDuffXfermode(PorterDuff.Mode.DARKEN), new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN), new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY), new PorterDuffXfermode(PorterDuff.Mode.SCREEN) };
        LIGHTEN_MODE = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        DrawCanvas.matrixValues = new float[9];
    }
}
