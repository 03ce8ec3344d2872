package jp.brivibex.game.cd.manual.help.screen;

/**
 * Node of the help menu tree. Entries have kind 0, a text id and no children; groups have kind 1,
 * text id -1 and a child list.
 */
public final class HelpTarget {

    public int kind; // 0: entry with text, 1: group with children
    public int pressedImage;
    /**
     * normalImage and pressedImage index into the screen's image palette and feed the button's two
     * sprite states.
     */
    public int normalImage;
    public int textId;
    public HelpTarget[] children;

    public HelpTarget(int normal, int pressed, int text) {
        kind = 0;
        pressedImage = pressed;
        normalImage = normal;
        textId = text;
        children = null;
    }


    public HelpTarget(int normal, int pressed, HelpTarget childTargets[]) {
        kind = 1;
        pressedImage = pressed;
        normalImage = normal;
        textId = -1;
        children = childTargets;
    }
}
