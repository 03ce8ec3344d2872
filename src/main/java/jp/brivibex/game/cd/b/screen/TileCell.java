package jp.brivibex.game.cd.b.screen;

import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.battle.unit.summon.SummonLayout;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class TileCell extends DisplayNode implements SummonLayout{
	private Sprite sprite = null;
	private int ready = 0;
	private int variant;
	private int type;
	private int slot;

	public final void init(CdRect bounds, int variant, int type, int slot) {
		super.setBounds(bounds);
		this.variant = variant;
		this.type = type;
		this.slot = slot;		
		this.ready = 1;
	}


	@Override
	public final void drawContent(DrawCanvas canvas, MatrixHolder matrix) {
	}

	/**
	 * Returns the entry at this cell's type and slot, read from the
	 * primary grid for variant 0 and from the secondary grid otherwise.
	 */
	public final int getImageId() {
		// init must run first so that type and slot are set. Both must lie inside whichever grid
		// the variant selects.
		return variant == 0 ? playerSprites[type][slot] : playerSpritesAlt[type][slot];
	}
	
	@Override
	public final void dispose() {
		super.dispose();
	}
}
