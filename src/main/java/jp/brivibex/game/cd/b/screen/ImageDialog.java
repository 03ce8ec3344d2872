/*
 * Shows one player sprite, picked by type and slot from the playerFrames table, over a transparent
 * background. init must run before drawing, because it creates the sprite that drawContent paints
 * at the node's origin.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Color;

import jp.brivibex.game.cd.factory.SpriteFactory;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.cd.manual.help.data.PlayerSprites;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class ImageDialog extends DisplayNode implements PlayerSprites
{
	// data
	private Sprite image;

    public final void init(CdRect bounds, int slot, int type)
    {
        super.setBounds(bounds);
        backgroundColor = Color.argb(0, 0, 0, 0);

        // playerFrames is indexed by type, then slot. An index out of range throws
        // ArrayIndexOutOfBoundsException.
        int imageId = playerFrames[type][slot];
        image = SpriteFactory.createSprite(imageId);
    }

    @Override
    public final void drawContent(DrawCanvas g, MatrixHolder m)
    {
    	drawImage(g, image, 0, 0);
    }

    @Override
    public final void dispose()
    {
    	// Resets the sprite before the base class disposes the node.
    	image.reset();
    	super.dispose();
    }
}
