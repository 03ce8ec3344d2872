/*
 * The menu frame's corner positions, shared as an interface constant.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defGameMenu {
    // Source x, y of the four corners in the menu image.
    public static final int MAKE_MENU_BORD_POS_TBL[][] = {};
}
