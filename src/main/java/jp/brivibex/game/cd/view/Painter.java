/*
 * Draws something onto a canvas at x, y; Sprite.setData stores one.
 */
package jp.brivibex.game.cd.view;

import jp.brivibex.game.lib.disp.DrawCanvas;

public interface Painter
{
	void paint( DrawCanvas dc, int x, int y );
}
