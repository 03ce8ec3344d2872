/*
 * Holds code, payload and mode, which SceneRunner reads on event 0.
 */
package jp.brivibex.game.cd.scene2;

public final class SceneParam {

    public int code = 0;

    public Object payload = null;

    public int mode = 0;
}
