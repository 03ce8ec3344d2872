/*
 * Callback with one method that receives an arbitrary data object.
 */
package jp.brivibex.game.cd.scene;

public interface Callback {
    public void invoke(Object data);
}
