/*
 * Builds clickable widgets in three steps: set the bounds, fill four image keys from two sprite
 * ids with setSpritePair, then register event slots on the given parent node. createDialog and
 * createButton register one slot, numbered 103, and createBattleDialog registers three.
 * setSpritePair takes a LabelNode and also receives ButtonNode objects, so ButtonNode must be a
 * LabelNode subtype for this to compile. Callers get the finished widget back and must attach it
 * themselves.
 */
package jp.brivibex.game.cd.factory;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.cd.scene.ButtonNode;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.LabelNode;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.TextResources;

public final class WidgetFactory extends TextResources {
    public static ButtonNode createDialog(CdRect bounds, int spriteA, int spriteB, DisplayNode parent, int eventCode) {
        ButtonNode button = new ButtonNode();
        button.setBounds(bounds);
        setSpritePair(button, spriteA, spriteB);
        button.addSlot(parent, eventCode, 103);
        return button;
    }

    /**
     * pressCode goes to slot 101, while releaseCode fills both slots 103 and 104.
     */
    public static ButtonNode createBattleDialog(CdRect bounds, int spriteA, int spriteB, DisplayNode parent, int pressCode, int releaseCode) {
        ButtonNode button = new ButtonNode();
        button.setBounds(bounds);
        setSpritePair(button, spriteA, spriteB);
        // The same parent receives both codes, so one button can report a press and a release to a
        // single handler.
        button.addSlot(parent, pressCode, 101);
        button.addSlot(parent, releaseCode, 103);
        button.addSlot(parent, releaseCode, 104);
        return button;
    }

    /**
     * Here eventCode is the slot's code; the second sprite of the pair is always
     * land_gm_btn_play_01.
     */
    public static LabelNode createButton(CdRect bounds, int spriteA, DisplayNode parent, int eventCode) {
        LabelNode button = new LabelNode();
        button.setBounds(bounds);
        setSpritePair(button, spriteA, R.drawable.land_gm_btn_play_01);
        button.addSlot(parent, eventCode, 103);
        return button;
    }

    /**
     * Keys 1 and 4 get spriteA and keys 2 and 6 get spriteB. Each key gets its own Sprite object,
     * because createSprite allocates a new one on every call.
     */
    public static void setSpritePair(LabelNode widget, int spriteA, int spriteB) {
        widget.putImage(SpriteFactory.createSprite(spriteA), 1);
        widget.putImage(SpriteFactory.createSprite(spriteB), 2);
        widget.putImage(SpriteFactory.createSprite(spriteA), 4);
        widget.putImage(SpriteFactory.createSprite(spriteB), 6);
    }
}
