/*
 * Keeps the state all scenes share in static fields: a four-slot int table indexed by the PARAM_
 * constants (game version, stage, next section, continue flag) and one FadeEffect. It also gives
 * subclasses lifecycle hooks: start, draw and stop forward to reset, do_draw and unloadImages.
 */
package jp.brivibex.game;

import android.graphics.Color;

import jp.brivibex.game.cd.view.FadeEffect;
import jp.brivibex.game.lib.disp.DrawCanvas;

public class BaseScene extends GameHelper {
    public static final int NEXTSECTION_NONE = 0;
    public static final int NEXTSECTION_TITLE = 1;
    public static final int NEXTSECTION_STAGE_SELECT = 2;
    public static final int NEXTSECTION_ERROR = 3;
    public static final int NEXTSECTION_GAME = 4;
    public static final int CONTINUE_TRUE = 1;
    public static final int CONTINUE_FALSE = 0;

    public static final int FADE_SPEED = 17;

    public static final int LAND_BTN_BASE_COLOR_NORMAL = Color.rgb(102, 102, 102);
    public static final int LAND_BTN_BASE_COLOR_HIGHLIGHTED = Color.rgb(112, 255, 255);

    public static final int LAND_BTN_BASE_CENTER_X = 51;
    public static final int LAND_BTN_BASE_CENTER_Y = 18;

    /**
     * Indexed by PARAM_GAMEVERSION through PARAM_CONTINUE; getParams and setParams do no range
     * check, so an index outside 0-3 throws ArrayIndexOutOfBoundsException.
     */
    public static int m_params[] = new int[4];
    /**
     * One effect for all scenes; initParams replaces it, so references taken before that call
     * point to the old effect.
     */
    public static FadeEffect m_fade;

    public static final int GAMEVERSION_MAX = 3;
    public static final int GAMEVERSION_W1 = 0;
    public static final int GAMEVERSION_W2 = 1;
    public static final int GAMEVERSION_W3 = 2;
    public static final int GAMESTAGE_MAX = 4;
    public static final int GAMESTAGE_0 = 0;
    public static final int GAMESTAGE_1 = 1;
    public static final int GAMESTAGE_2 = 2;
    public static final int GAMESTAGE_3 = 3;
    public static final int PARAM_MAX = 4;
    public static final int PARAM_GAMEVERSION = 0;
    public static final int PARAM_GAMESTAGE = 1;
    public static final int PARAM_NEXTSECTION = 2;
    public static final int PARAM_CONTINUE = 3;

    public static int GetRevision() {
        return getParams(PARAM_GAMEVERSION);
    }

    /**
     * Returns the argument matching the game version in m_params: 0 gives data1, 1 gives data2, 2
     * gives data3, and any other value gives null. For example, version 1 with three file names
     * returns the second name.
     */
    public static Object SelectRevision(Object data1, Object data2, Object data3) {
        Object o = null;
        switch (GetRevision()) {
        case 0:
            o = data1;
            break;

        case 1:
            o = data2;
            break;

        case 2:
            o = data3;
            break;
        }

        return o;
    }

    public static int getParams(int i) {
        return m_params[i];
    }

    /**
     * Only the next-section slot is cleared here; the version, stage and continue slots keep their
     * values.
     */
    public static void initParams() {
        BaseScene.globalsInit();
        m_params[PARAM_NEXTSECTION] = NEXTSECTION_NONE;
        m_fade = new FadeEffect();
    }

    public static void setParams(int i, int value) {
        m_params[i] = value;
    }

    /**
     * Scene calls. A scene overrides reset, do_draw and unloadImages; the launcher calls start,
     * draw and stop.
     */
    public void reset() {
    }

    public void do_draw(DrawCanvas g) {
    }

    public void unloadImages() {
    }

    public void draw(DrawCanvas g) {
        do_draw(g);
    }

    public void start() {
        reset();
    }

    public void stop() {
        unloadImages();
    }
}
