/*
 * Holds drawable ids for player animation frames, one row per frame set, as an interface constant.
 */
package jp.brivibex.game.cd.manual.help.data;

import com.quanenia.android.crystaldefenders_r.R;

public interface PlayerSprites {

    /**
     * The rows differ in length (6, 10 and 12 frames), so a frame index that is valid in one row
     * can be out of range in another.
     */
    int[][] playerFrames = {{R.drawable.land_w1_player_00_03, R.drawable.land_w1_player_01_03, R.drawable.land_w1_player_02_03, R.drawable.land_w1_player_03_03, R.drawable.land_w1_player_04_03, R.drawable.land_w1_player_05_03}, {R.drawable.land_w2_player_00_03, R.drawable.land_w2_player_01_03, R.drawable.land_w2_player_02_03, R.drawable.land_w2_player_03_03, R.drawable.land_w2_player_04_03, R.drawable.land_w2_player_05_03, R.drawable.land_w2_player_06_03, R.drawable.land_w2_player_07_03, R.drawable.land_w2_player_08_03, R.drawable.land_w2_player_09_03}, {R.drawable.land_w3_player_00_03, R.drawable.land_w3_player_01_03, R.drawable.land_w3_player_02_03, R.drawable.land_w3_player_03_03, R.drawable.land_w3_player_04_03, R.drawable.land_w3_player_05_03, R.drawable.land_w3_player_06_03, R.drawable.land_w3_player_07_03, R.drawable.land_w3_player_08_03, R.drawable.land_w3_player_09_03, R.drawable.land_w3_player_10_03, R.drawable.land_w3_player_11_03}};
}
