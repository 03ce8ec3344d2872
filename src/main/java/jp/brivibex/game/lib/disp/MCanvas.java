/*
 * Game screen base on a SurfaceView: construction registers the context with the bitmap, sound and
 * storage helpers and hooks the surface callbacks. onDraw has the subclass's drawScene render
 * either straight onto the view canvas or, when ENABLE_DISPLAY_SCALE is set, into a fixed 480x320
 * bitmap that is then stretched into the viewport rectangle. Surface callbacks drive holderReady
 * and surfaceAvailable, and surfaceChanged schedules three frames that first paint the whole view
 * black. markNotReady clears drawState and each finished onDraw sets it back, so isReady tells
 * whether a frame has been drawn since. Every touch event is passed to TouchInput.
 */
package jp.brivibex.game.lib.disp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.storage.StorageContext;
import jp.brivibex.game.lib.input.TouchInput;
import jp.brivibex.game.lib.input.sound.SoundPlayer;

/**
 * Subclasses only implement drawScene; frame setup, scaling and surface bookkeeping stay in this
 * class.
 */
public abstract class MCanvas extends SurfaceView implements SurfaceHolder.Callback {

    // 自分自身のステータス
    private boolean holderReady = false;
    /**
     * Taken from getHolder in initSurface, which also registers this view as its callback.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * One DrawCanvas reused for every frame; onDraw retargets it between the offscreen canvas and
     * the view canvas as needed.
     */
    private DrawCanvas graphics = new DrawCanvas();// 描画キャンバス

    /**
     * Created on the first scaled frame and kept afterwards, drawing into scaledBitmap.
     */
    private Canvas scaleCanvas = null;// 拡大用
    /**
     * Wraps scaledBitmap as the source image for the stretch onto the view; locked once, when it
     * is created.
     */
    private BitmapImage scaler = null;// 拡大用

    /**
     * Null until setViewport is called; while null nothing is copied onto the view, and in direct
     * mode drawScene is skipped too.
     */
    private CanvasDrawInfo viewport = null;// ビューポート
    /**
     * Always the whole 480x320 game frame.
     */
    private Rect sourceRect;// コピー元矩形
    /**
     * Starts equal to sourceRect, giving a 1:1 copy, until setViewport replaces it with the
     * viewport bounds.
     */
    private Rect targetRect;// コピー先矩形

    /**
     * Frames still due to fill the whole view black before drawing; set to 3 by surfaceChanged and
     * decremented once per frame drawn with a viewport.
     */
    private int pendingRedraws = 0;// 再描画
    /**
     * Either S_READY or 0; markNotReady clears it and onDraw restores it.
     */
    private int drawState = S_READY;// 描画ステータス
    /**
     * Set by surfaceCreated; until then onDraw draws nothing.
     */
    private boolean surfaceAvailable = false;// サーフェイス有効
    /**
     * 480x320 ARGB target of scaleCanvas, wiped each frame from backgroundPixels when
     * ENABLE_DRAW_NOSCALE_BACKGROUND is set.
     */
    private Bitmap scaledBitmap = null;// 配置先イメージ
    /**
     * Static, so it is allocated once and shared by every instance; one int per pixel of the
     * 480x320 frame.
     */
    private static int[] backgroundPixels = null;// 裏側ピクセル

    /**
     * Value of drawState once a frame has finished.
     */
    private static final int S_READY = 0x1;// 可用状態

    /**
     * キャンバスコンストラクタ<br/>
     *
     * @param context       コンテキスト
     * @param attributeSet  属性
     * @param defstyleAttrs スタイル属性
     */
    public MCanvas(Context context, AttributeSet attributeSet, int defstyleAttrs) {
        // All three constructors pass through initialize, so the static helper contexts are set
        // before any drawing.
        super(context, attributeSet, defstyleAttrs);
        this.initialize(context);
    }

    /**
     * キャンバスコンストラクタ<br/>
     *
     * @param context      コンテキスト
     * @param attributeSet 属性
     */
    public MCanvas(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initialize(context);
    }

    /**
     * キャンバスコンストラクタ<br/>
     *
     * @param context コンテキスト
     */
    public MCanvas(Context context) {
        super(context);
        this.initialize(context);
    }

    // 初期化
    private void initialize(Context context) {
        // BitmapImageの準備
        BitmapImage.setAppContext(context);
        // サウンドの準備
        SoundPlayer.setContext(context);
        // ストレージの準備
        StorageContext.setContext(context);
        // SurfaceView生成
        this.initSurface();
        // 描画を許可
        this.setWillNotDraw(false);

        // The null check keeps later instances from rebuilding the shared array.
        if (GameHelper.ENABLE_DRAW_NOSCALE_BACKGROUND && backgroundPixels == null) {

            // 480 * 320 = 153600 entries, matching the row stride of 480 used when copying into
            // scaledBitmap.
            int size = 480 * 320;

            // 裏側ピクセル生成
            backgroundPixels = new int[size];
            // Every component is zero, so copying these pixels leaves scaledBitmap fully
            // transparent rather than black.
            int color = Color.argb(0, 0, 0, 0);
            for (int i = 0; i < size; i++) {
                backgroundPixels[i] = color;
            }
        }

        // コピー矩形を設定
        sourceRect = new Rect(0, 0, 480, 320);
        targetRect = new Rect(0, 0, 480, 320);
    }

    /**
     * サーフェイス作成<br/>
     */
    private void initSurface() {
        // 自身のホルダーから取得
        this.surfaceHolder = this.getHolder();

        // サーフェイスの変化を参照
        this.surfaceHolder.addCallback(this);

        // レイアウト変化を参照
        this.surfaceHolder.setSizeFromLayout();
        // フォーカスを許可
        this.setFocusable(true);
        // クリックを許可
        this.setClickable(true);

        // 完了
        this.holderReady = true;
    }


    /**
     * Clears drawState so isReady returns false until the next onDraw finishes and restores
     * S_READY.
     */
    public final void markNotReady() {
        drawState = 0;// 描画待ち
    }

    /**
     * 描画用抽象メソッド<br>
     */
    public abstract void drawScene(DrawCanvas dc);

    /**
     * Requires a non-null viewport, which is dereferenced at once. The target is (x, y, x + width,
     * y + height): a viewport at x 40, y 0, 960 wide and 640 high gives Rect(40, 0, 1000, 640), so
     * the 480x320 frame is drawn twice as large and shifted 40 pixels right.
     */
    public final void setViewport(CanvasDrawInfo vp) {
        this.viewport = vp;
        targetRect.set(this.viewport.getX(), this.viewport.getY(), this.viewport.getX()
            + this.viewport.getWidth(), this.viewport.getY() + this.viewport.getHeight());
    }

    public final boolean isReady() {

        return S_READY == drawState;
    }

    /**
     * 描画更新 オーバーライド
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Without a surface the frame is skipped but still marked ready, so isReady does not stay
        // false.
        if (!surfaceAvailable) {
            drawState = S_READY;
            return;
        }

        // holderReady is false after surfaceDestroyed; the else branch re-runs initSurface to
        // register the callback again.
        if (holderReady) {
            try {
                // The offscreen bitmap, its Canvas and its BitmapImage wrapper are built once, on
                // the first frame that takes this branch.
                if (GameHelper.ENABLE_DISPLAY_SCALE && scaleCanvas == null) {
                    scaledBitmap = Bitmap.createBitmap(480,
                        320, Bitmap.Config.ARGB_8888);
                    scaleCanvas = new Canvas(scaledBitmap);
                    scaler = new BitmapImage(scaledBitmap);
                    scaler.lock();
                }

                // The text queue is emptied at the start of every frame; text queued during
                // drawScene is flushed after the stretch, so it lands on the view canvas above the
                // scaled frame.
                if (GameHelper.ENABLE_DRAW_TEXT_CACHE) {
                    graphics.setTextCacheEnabled(true);
                    graphics.clearTextCommands();
                }
                // Clears queued image commands and resets the whole offscreen bitmap to
                // transparent before drawScene paints it again.
                if (GameHelper.ENABLE_DRAW_NOSCALE_BACKGROUND) {
                    graphics.clearImageCommands();
                    scaledBitmap.setPixels(backgroundPixels, 0, 480, 0, 0,
                        480, 320);
                }

                if (!GameHelper.ENABLE_DISPLAY_SCALE) {
                    // スケール補正しない場合
                    this.graphics.setCanvas(canvas);

                    if (this.viewport != null) {
                        // While pendingRedraws is positive the whole view is filled black first;
                        // after surfaceChanged sets it to 3, the next three frames with a viewport
                        // do this, then it stays at 0.
                        if (0 < pendingRedraws) {
                            pendingRedraws--;
                            this.graphics.setColorRgb(0x00, 0x00, 0x00);
                            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                        }

                        this.drawScene(this.graphics);
                    }
                } else {
                    // スケール補正する場合
                    // ゲーム解像度に描画
                    this.graphics.setCanvas(this.scaleCanvas);
                    // The scene is always rendered at game resolution here, even before a viewport
                    // exists.
                    this.drawScene(this.graphics);

                    // 表示解像度へ拡大

                    this.graphics.setCanvas(canvas);

                    if (this.viewport != null) {
                        if (0 < pendingRedraws) {
                            pendingRedraws--;
                            this.graphics.setColorRgb(0x00, 0x00, 0x00);
                            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                        }
                        // Image commands are flushed onto the view before the stretched frame, so
                        // they end up beneath it and show only where the frame stays transparent.
                        if (GameHelper.ENABLE_DRAW_NOSCALE_BACKGROUND) {
                            graphics.flushImageCommands(viewport);
                        }

                        // Stretches the full sourceRect into targetRect, scaling 480x320 to the
                        // viewport size.
                        this.graphics.drawBitmap(this.scaler, sourceRect, targetRect);

                        if (GameHelper.ENABLE_DRAW_TEXT_CACHE) {
                            graphics.flushTextCommands(viewport);
                        }
                    }
                }

            } catch (Exception e) {
                // Any drawing exception ends the frame early; drawState is still set below.
                String msg = "@MCanvas#onDraw:Error:" + e.toString();
            }
        } else {// 何らかの理由で失敗
            // 再初期化
            this.initSurface();
        }

        // Reached on every path except the early return above, which sets the same state.
        drawState = S_READY;
    }

    /**
     * タッチ
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned unchanged; TouchInput sees every event regardless of
        // it.
        boolean result = super.onTouchEvent(event);

        String msg = "@MotionEvent=" + event;
        TouchInput.onTouch(event);
        return result;
    }

    /**
     * サーフェイス変更
     *
     * @param holder 自身
     * @param format フォーマット
     * @param w      幅
     * @param h      高さ
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        String msg = "@MCanvas#surfaceChanged format=" + format + " width=" + w + " height=" + h;

        // Three coming frames will wipe the whole view black before drawing, clearing whatever
        // lies outside the viewport after a size change.
        this.pendingRedraws = 3;
    }

    /**
     * サーフェイス作成
     *
     * @param holder ホルダー
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Registers the callback again if surfaceDestroyed had cleared holderReady.
        if (!holderReady) {
            this.initSurface();
        }

        surfaceAvailable = true;
    }

    /**
     * サーフェイス破棄
     *
     * @param holder ホルダー
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After removal no further callbacks arrive until onDraw finds holderReady false and calls
        // initSurface again.
        holder.removeCallback(this);
        this.holderReady = false;
    }
}
