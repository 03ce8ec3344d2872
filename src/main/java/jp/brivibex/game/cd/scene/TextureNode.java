/*
 * Draws one sprite at the node's local origin; setTexture resizes the node to the sprite and moves
 * it to (0, 0) in its parent.
 */
package jp.brivibex.game.cd.scene;

import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class TextureNode extends DisplayNode {
	
	public Sprite texture = null;
	
	public final void setTexture(Sprite sprite) {
		super.setBounds(new CdRect(0, 0, sprite.size.width, sprite.size.height));
		texture = sprite;
	}
	
	@Override
	public final void drawContent(DrawCanvas canvas, MatrixHolder holder) {
		super.drawContent(canvas, holder);
		drawImage(canvas, this.texture, 0, 0);
	}
}
