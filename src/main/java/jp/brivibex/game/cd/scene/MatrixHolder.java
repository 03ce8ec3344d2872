/*
 * Holds the node-to-root matrix DisplayNode.draw rebuilds before painting.
 */
package jp.brivibex.game.cd.scene;

import android.graphics.Matrix;

/**
 * DrawCanvasに変換用の行列を提供するためのクラス
 */
public final class MatrixHolder {
	public Matrix matrix = new Matrix();
}
