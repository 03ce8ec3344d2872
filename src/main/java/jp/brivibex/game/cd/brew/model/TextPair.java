package jp.brivibex.game.cd.brew.model;

/**
 * Holds a private two-element String array whose slots start as null.
 */
public final class TextPair {
  private String[] labels = new String[2];

}
