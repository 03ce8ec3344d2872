/*
 * Maps sound player slots to raw resources: music player i plays bgmFiles[i], and effect id n
 * plays seFiles[n - 8].
 */
package jp.brivibex.game.cd.brew.game.k2;

import com.quanenia.android.crystaldefenders_r.R;

public interface defInit {
    // Raw sound resources of the 8 music players (0 to 3 the map tunes, 5 all clear, 6 game over,
    // 7 the menus) and the 17 sound effect players (ids 8 to 24: 13 ok, 14 cancel, 15 open, 16
    // cursor, 17 error, 18 to 21 a crystal lost, 22 coins, 23 clear, 24 burst).
    public static final int bgmFiles[] = {
        R.raw.bgm_1, R.raw.bgm_2, R.raw.bgm_4, R.raw.bgm_5, R.raw.bgm_6, R.raw.me_2, R.raw.me_3, R.raw.me_1
    };
    /**
     * Holds one entry per effect id from 8 to 24, in order, so id 13 (ok) is seFiles[5] and id 24
     * is the last entry.
     */
    public static final int seFiles[] = {
        R.raw.battle_se_punch, R.raw.battle_se_fire, R.raw.battle_se_slow2, R.raw.battle_se_thunder,
        R.raw.battle_se_kearu, R.raw.menu_se_01, R.raw.menu_se_04, R.raw.menu_se_05, R.raw.menu_se_08,
        R.raw.menu_se_11, R.raw.menu_se_17, R.raw.menu_se_18, R.raw.menu_se_19, R.raw.menu_se_20,
        R.raw.menu_se_21, R.raw.menu_se_22, R.raw.se_tyokobo
    };
}
