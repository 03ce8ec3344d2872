/*
 * Declares the manual's menu tree as HelpTarget arrays, plus the button image table they index.
 * Each root entry is either a text page or a group whose children form the second level. Each
 * entry holds a pair of palette indices, normal then pressed. Root buttons use indices 0 to 15 and
 * child buttons use 16 to 27, which matches the 28 entries of MANUAL_IMAGES.
 */
package jp.brivibex.game.cd.manual.help.screen;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.cd.text.StringIds;

public interface ManualContent extends StringIds {

    /**
     * Children of the first root group; each one shows a single text page.
     */
    HelpTarget[] introTargets = {new HelpTarget(16, 17, R.string.l_manual_0), new HelpTarget(18, 19, R.string.l_manual_1), new HelpTarget(20, 21, R.string.l_manual_2)};

    HelpTarget[] battleTargets = {new HelpTarget(22, 23, R.string.l_manual_6), new HelpTarget(24, 25, R.string.l_manual_7), new HelpTarget(26, 27, R.string.l_manual_8)};

    HelpTarget[] upgradeTargets = {new HelpTarget(22, 23, R.string.l_manual_10), new HelpTarget(24, 25, R.string.l_manual_11), new HelpTarget(26, 27, R.string.l_manual_11)};

    /**
     * Full root list: entries 0, 4 and 6 are groups and the rest are text pages.
     */
    HelpTarget[] rootTargets = {new HelpTarget(0, 1, introTargets), new HelpTarget(2, 3, R.string.l_manual_3), new HelpTarget(4, 5, R.string.l_manual_4), new HelpTarget(6, 7, R.string.l_manual_5), new HelpTarget(8, 9, battleTargets), new HelpTarget(10, 11, R.string.l_manual_9), new HelpTarget(12, 13, upgradeTargets), new HelpTarget(14, 15, R.string.l_manual_12)};

    HelpTarget[] shortBattleTargets = {new HelpTarget(22, 23, R.string.l_manual_6), new HelpTarget(24, 25, R.string.l_manual_7)};

    HelpTarget[] shortUpgradeTargets = {new HelpTarget(22, 23, R.string.l_manual_10), new HelpTarget(24, 25, R.string.l_manual_11)};

    /**
     * The root list that ManualScreen uses: the same as rootTargets, except that the battle and
     * upgrade groups have two children each instead of three.
     */
    HelpTarget[] mainTargets = {new HelpTarget(0, 1, introTargets), new HelpTarget(2, 3, R.string.l_manual_3), new HelpTarget(4, 5, R.string.l_manual_4), new HelpTarget(6, 7, R.string.l_manual_5), new HelpTarget(8, 9, shortBattleTargets), new HelpTarget(10, 11, R.string.l_manual_9), new HelpTarget(12, 13, shortUpgradeTargets), new HelpTarget(14, 15, R.string.l_manual_12)};

    /**
     * Button images by HelpTarget normalImage/pressedImage index: a normal and a pressed image per button.
     */
    int[] MANUAL_IMAGES = {R.drawable.land_manual_btn_00_00, R.drawable.land_manual_btn_00_01, R.drawable.land_manual_btn_01_00, R.drawable.land_manual_btn_01_01, R.drawable.land_manual_btn_02_00, R.drawable.land_manual_btn_02_01, R.drawable.land_manual_btn_03_00, R.drawable.land_manual_btn_03_01, R.drawable.land_manual_btn_04_00, R.drawable.land_manual_btn_04_01, R.drawable.land_manual_btn_05_00, R.drawable.land_manual_btn_05_01, R.drawable.land_manual_btn_06_00, R.drawable.land_manual_btn_06_01, R.drawable.land_manual_btn_07_00, R.drawable.land_manual_btn_07_01, R.drawable.land_manual_btn_08_00, R.drawable.land_manual_btn_08_01, R.drawable.land_manual_btn_09_00, R.drawable.land_manual_btn_09_01, R.drawable.land_manual_btn_10_00, R.drawable.land_manual_btn_10_01, R.drawable.land_manual_btn_11_00, R.drawable.land_manual_btn_11_01, R.drawable.land_manual_btn_12_00, R.drawable.land_manual_btn_12_01, R.drawable.land_manual_btn_13_00, R.drawable.land_manual_btn_13_01};
}
