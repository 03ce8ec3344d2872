/*
 * Extends BattleState with run flags, a state number, and view, file and menu-text references.
 */
package jp.brivibex.game.cd.brew.model;

public class BrewGame extends jp.brivibex.game.cd.brew.model.BattleState {

  public boolean started;

  public int currentState;

  public jp.brivibex.game.cd.scene2.SceneRunner view;

  public MsfFile file;

  public TextPair menuItems;

  public boolean finished;
  public boolean suspended;

}
