/*
 * Picks the bust portrait sprite by game mode: modes below 2 get land_lv_bust_chara_01 and every
 * other mode gets land_lv_bust_chara_09, each built through SpriteFactory.
 */
package jp.brivibex.game.cd.factory;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.cd.view.TextResources;

public final class PortraitFactory extends TextResources {
    public static Sprite createPortrait() {
        return GameData.mode < 2 ? SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_01) : SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_09);
    }
}
