/*
 * Wraps a drawable resource id in a Sprite, and each call allocates a fresh Sprite instance.
 */
package jp.brivibex.game.cd.factory;

import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.cd.view.TextResources;

public final class SpriteFactory extends TextResources {
    public static Sprite createSprite(int i) {
        return new Sprite(i);
    }
}
