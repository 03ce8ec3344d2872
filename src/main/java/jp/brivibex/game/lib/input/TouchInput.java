/*
 * Turns touch events into game coordinates and per-frame press flags. onTouch, fed by MCanvas, ORs
 * action bits into touchFlags and stores a pending sample mapped through the viewport;
 * commitSample, run once per frame, latches those bits into stateFlags, copies the pending sample
 * to lastSample and keeps only the held bit. isPressed, isHeld and the sample getters read only
 * latched values, so they change only at commitSample.
 */
package jp.brivibex.game.lib.input;

import android.graphics.Rect;
import android.view.MotionEvent;

import jp.brivibex.game.lib.disp.CanvasDrawInfo;

public final class TouchInput {

    /*
     * フラグ定数
     */
    private static final int TOUCH_PRESSED = 0x100;// 押下パルス
    private static final int TOUCH_HELD = 0x200;// 押下継続
    /**
     * A down sets both the one-frame pulse and the held bit.
     */
    private static final int TOUCH_DOWN = TOUCH_PRESSED | TOUCH_HELD;
    private static final int TOUCH_UP = 0x800;
    private static final int TOUCH_CANCEL = 0x400;


    /**
     * Entries are x, y and event time, copied from pendingSample at each commit.
     */
    private static float[] lastSample = new float[3];// xy座標とイベント時刻
    private static float[] pendingSample = new float[3];// xy座標とイベント時刻

    /**
     * Counts onTouch calls since the last commit or reset.
     */
    private static int fingerEvents;// フィンガーイベント数
    private static int touchFlags;// フラグ
    private static int stateFlags;// ステータス

    private static CanvasDrawInfo viewport = new CanvasDrawInfo();
    private static Rect viewRect = new Rect();

    /**
     * Clears pending flags and the event count; latched state and samples stay as they are.
     */
    public static void reset() {
        touchFlags = 0;
        fingerEvents = 0;
    }

    /**
     * Mirrors the viewport into viewRect as (x, y, x + width, y + height).
     */
    public static void setViewport(CanvasDrawInfo vp) {
        viewport = vp;
        viewRect.set(viewport.getX(), viewport.getY(), viewport.getX()
            + viewport.getWidth(), viewport.getY() + viewport.getHeight());
    }

    /**
     * タッチフラグ設定
     *
     * @param event イベント
     */
    public static final boolean onTouch(android.view.MotionEvent event) {
        // Down and up are ORed in, cancel replaces all flags, and other actions such as moves
        // change no flags but still update the sample.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchFlags |= TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                touchFlags |= TOUCH_UP;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchFlags = TOUCH_CANCEL;
                break;
        }

        float scale = viewport.getScale();

        int screenWidth = viewport.getWidth();
        int screenHeight = viewport.getHeight();
        // Offset removed, then divided by scale: viewport x 40, scale 2 and a touch at x 140 give
        // (140 - 40) / 2 = 50.
        int touchX = (int) ((event.getX() - viewport.getX()) / scale);
        int touchY = (int) ((event.getY() - viewport.getY()) / scale);

        // Clamped to 0 through the viewport width and height.
        if (touchX < 0) {
            touchX = 0;
        }
        if (screenWidth < touchX) {
            touchX = screenWidth;
        }
        if (touchY < 0) {
            touchY = 0;
        }
        if (screenHeight < touchY) {
            touchY = screenHeight;
        }

        pendingSample[0] = touchX;
        pendingSample[1] = touchY;
        pendingSample[2] = event.getEventTime();

        fingerEvents++;
        return false;
    }

    /**
     * 現在のサンプルに切替
     */
    public static final void commitSample() {

        // 現在の入力状態をセット
        stateFlags = touchFlags & 0x0F00;

        // 解放・キャンセルの場合
        if ((stateFlags & (TOUCH_UP | TOUCH_CANCEL)) != 0) {
            // Up or cancel clears everything, so isHeld is false after the next commit; a down and
            // an up in one frame still report isPressed for that frame.
            touchFlags = 0;
        }
        // それ以外は押下継続フラグのみ残す
        else {
            // Otherwise only the held bit survives, so isPressed is true for one commit after a
            // down and isHeld stays true until an up or cancel is committed.
            touchFlags &= ~((TOUCH_UP | TOUCH_PRESSED) | TOUCH_CANCEL | 0x01);
        }

        for (int i = 0; i < 3; i++) {
            lastSample[i] = pendingSample[i];
        }
        fingerEvents = 0;
    }

    /**
     * 押下判定
     *
     * @return 押下判定
     */
    public static final boolean isPressed() {
        return (stateFlags & TOUCH_PRESSED) != 0;
    }

    /**
     * 押下継続判定
     *
     * @return 押下継続判定
     */
    public static final boolean isHeld() {
        return (stateFlags & TOUCH_HELD) != 0;
    }

    /**
     * X座標
     *
     * @return X座標
     */
    public static final float getSampleX() {
        return lastSample[0];
    }

    /**
     * Y座標
     *
     * @return Y座標
     */
    public static final float getSampleY() {
        return lastSample[1];
    }
}
