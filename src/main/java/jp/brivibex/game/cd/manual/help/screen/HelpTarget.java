package jp.brivibex.game.cd.manual.help.screen;

/**
 * Node of the help menu tree. Entries have kind 0, a text id and no children; groups have kind 1,
 * text id -1 and a child list.
 */
public final class HelpTarget {

    public int kind; // 0: entry with text, 1: group with children
    public int endIndex;
    /**
     * startIndex and endIndex index into the screen's image palette and feed the button's two
     * sprite states.
     */
    public int startIndex;
    public int textId;
    public HelpTarget[] children;

    public HelpTarget(int start, int end, int text) {
        kind = 0;
        endIndex = end;
        startIndex = start;
        textId = text;
        children = null;
    }


    public HelpTarget(int start, int end, HelpTarget childTargets[]) {
        kind = 1;
        endIndex = end;
        startIndex = start;
        textId = -1;
        children = childTargets;
    }
}
