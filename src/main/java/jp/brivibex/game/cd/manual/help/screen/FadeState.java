/*
 * Lets a caller poll whether an implementing screen's fade has finished.
 */
package jp.brivibex.game.cd.manual.help.screen;

public interface FadeState {
    boolean isFadeDone();
}
