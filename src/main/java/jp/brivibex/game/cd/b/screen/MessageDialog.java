package jp.brivibex.game.cd.b.screen;

import android.graphics.Point;

import jp.brivibex.game.cd.scene.DisplayNode;

/**
 * Empty handlers. Subclasses override the ones they need.
 */
public class MessageDialog extends DisplayNode
{
	public void onTick(int i)
	{
	}

	public void onTouch(Point p)
	{
	}

	public void onPulse()
	{
	}
}
