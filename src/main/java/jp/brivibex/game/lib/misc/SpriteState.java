package jp.brivibex.game.lib.misc;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * アニメーションのステートブロック<br/>
 */
public final class SpriteState {

    /**
     * Defaults to hidden with alpha 0. transform and bounds stay null until a caller assigns them.
     */
    public int frameIndex = 0;// フレームインデックス
    public int offsetX = 0;// X座標オフセット
    public int offsetY = 0;// Y座標オフセット
    public String label = null;// ラベル
    public int layer = 0;// 描画レイヤー
    public int alpha = 0;// アルファ値
    public boolean visible = false;// 可視フラグ
    public Matrix transform = null;// 矩形変形
    public Rect bounds = null;// 矩形領域

}
