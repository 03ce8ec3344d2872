/*
 * Returns fixed positions in the world's texture row and that row's length. RES_TEXTURE_MAX reads
 * the row for GameData.mode, so its answer follows the last setMode call.
 */
package jp.brivibex.game.cd.brew.data.header;

import jp.brivibex.game.cd.brew.game.k2.defLoadStage;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.TextResources;

/**
 * Positions of the texture page (D_GZIP_TABLE row 11) that the title hands to the engine.
 */
public class texture extends TextResources {
    public static int F_IMG_EFFECT() {
        return 0;
    }

    public static int F_IMG_BLEND_ANIME() {
        return 1;
    }

    public static int F_IMG_BLEND_ANIME2() {
        return 2;
    }

    // Number of texture entries of the current world.
    public static int RES_TEXTURE_MAX() {
        // Every world's row 11 is D_GZIP_TEXTURE_ROW, so this is 3 and positions 0 to 2 stay in
        // range.
        return defLoadStage.D_GZIP_TABLE[GameData.mode][11].length;
    }
}
