/*
 * Declares three public methods whose bodies here do nothing; the class is not final, so
 * subclasses can override them.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Point;

import jp.brivibex.game.cd.scene.DisplayNode;

public class MessageDialog extends DisplayNode
{
	public void setLevel(int i)
	{
	}

	public void setTarget(Point p)
	{
	}

	public void showText()
	{
	}
}
