/*
 * Drawable bitmap layer: createBuffer allocates an ARGB_8888 bitmap, getGraphics lazily binds an
 * internal DrawCanvas to a Canvas over that bitmap, and recycle unbinds it before delegating to
 * the base recycle. createBuffer must come before the first getGraphics, and a later createBuffer
 * does not rebind a canvas that is already bound.
 */
package jp.brivibex.game.lib.disp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * オフスクリーン<br>
 */
public final class OffscreenLayer extends BitmapImage {

    private DrawCanvas graphics = new DrawCanvas();// 内部キャンバス
    private Canvas bufferCanvas = null;

    /**
     * オフスクリーンコンストラクタ
     */
    public OffscreenLayer() {
        super();

        // Decoded images keep their pixel size instead of being density scaled; alpha starts fully
        // opaque.
        this.decodeOptions.inScaled = false;
        this.alpha = 255;
        this.locked = false;
    }

    /**
     * 描画キャンバス取得
     *
     * @return 描画キャンバス
     */
    public final DrawCanvas getGraphics() {
        try {
            // Binds only when nothing is bound yet and a bitmap exists; otherwise the DrawCanvas
            // is returned as it is.
            if (null == this.graphics.getCanvas() && null != this.bitmap) {
                this.bufferCanvas = new Canvas(this.bitmap);
                if (null != this.bufferCanvas) {
                    this.graphics.setCanvas(this.bufferCanvas);
                }
            }
        } catch (Exception e) {

        }

        return this.graphics;
    }

    /**
     * ビットマップの生成
     *
     * @param width  幅
     * @param height 高さ
     * @return 生成成功
     */
    public final boolean createBuffer(int width, int height) {
        boolean result = true;

        // A zero or negative size returns false without allocating, e.g. createBuffer(0, 320).
        if (0 < width && 0 < height) {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            if (null == this.bitmap) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public final void recycle() {
        // Unbinding lets the next getGraphics bind a fresh Canvas.
        this.graphics.setCanvas(null);
        if (this.bufferCanvas != null) {
            this.bufferCanvas = null;
        }
       
        super.recycle();
    }
}
