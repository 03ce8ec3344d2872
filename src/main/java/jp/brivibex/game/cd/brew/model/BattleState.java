/*
 * Tracks key input as bitmasks and answers per-frame input queries. handleEvent folds key events
 * into heldKeys and pressedKeys, while getKey, canAct and isActive read the two-entry keyStates
 * buffer at bufferIndex and latchedKeys. Each query returns false while inputDisabled is set or
 * lockTimer is non-zero.
 */
package jp.brivibex.game.cd.brew.model;

public class BattleState extends jp.brivibex.game.cd.brew.model.BrewMath {

  public boolean inputDisabled;
  public int[] keyStates = new int[2];
  public int bufferIndex;
  public int heldKeys;
  public int pressedKeys;
  public int latchedKeys;
  public int lockTimer;
  public int holdFrames;
  public int primaryCounter;
  public int secondaryCounter;
  public boolean inputFlag;
  public int eventCount;
  public int auxValue;
  public boolean keyFlag;
  public boolean toggleFlag;
  public boolean holdFlag;
  public int blockCounter;
  public int reserved;

  public BattleState() {
    keyStates[0] = 0;
    keyStates[1] = 0;
  }

  // Maps a key code to its bit in the key masks.
  private static int keyToBit (int key) {
    // Each mapped code gives 1 << (key - 57376), so 57391 gives 1 << 15 = 32768; codes 57388 to
    // 57390 and all others give 0, and OR-ing 0 into a mask changes nothing.
    switch (key) {
    case 57376: return 1;
    case 57377: return 2;
    case 57378: return 4;
    case 57379: return 8;
    case 57380: return 16;
    case 57381: return 32;
    case 57382: return 64;
    case 57383: return 128;
    case 57384: return 256;
    case 57385: return 512;
    case 57386: return 1024;
    case 57387: return 2048;
    case 57391: return 32768;
    case 57392: return 65536;
    case 57393: return 131072;
    case 57394: return 262144;
    case 57395: return 524288;
    case 57396: return 1048576;
    case 57397: return 2097152;
    case 57398: return 4194304;
    }
    return 0;
  }

  /**
   * Sets bufferIndex back to 0 but leaves pressedKeys and latchedKeys as they are; the counters
   * are cleared through resetCounters.
   */
  public final void reset () {
    bufferIndex = 0;
    heldKeys = 0;
    lockTimer = 0;
    holdFrames = 0;
    keyStates[0] = 0;
    keyStates[1] = 0;
    eventCount = 0;
    auxValue = 0;
    keyFlag = false;
    toggleFlag = false;
    holdFlag = false;
    resetCounters();
  }

  /**
   * Always returns true; 257 sets the key bit in heldKeys and pressedKeys, 258 clears it from
   * heldKeys only, and 28674 sets pressedKeys unless key 57396 with an arg of at least 2 flips
   * toggleFlag instead.
   */
  public final boolean handleEvent (int kind, int key, int arg) {
    switch (kind) {
    case 2:
      reset();
      return true;
    case 3:
      reset();
      return true;
    case 257:
      heldKeys |= keyToBit(key);
      pressedKeys |= keyToBit(key);
      return true;
    case 258:
      heldKeys &= ~keyToBit(key);
      return true;
    case 28674:
      if (key == 57396 && arg >= 2) {
        toggleFlag = !toggleFlag;
        return true;
      }
      pressedKeys |= keyToBit(key);
      return true;
    }
    return true;
  }

  public final boolean resetCounters () {
    primaryCounter = 0;
    secondaryCounter = 0;
    inputDisabled = false;
    blockCounter = 0;
    return true;
  }

  // True when the key is set in the current buffer but not in the other one, or is latched.
  public final boolean getKey (int flag) {
    if (inputDisabled) return false;
    if (lockTimer != 0) return false;
    // bufferIndex must be 0 or 1, since 1 - bufferIndex selects the other entry.
    if ((keyStates[1 - bufferIndex] & flag) == 0 && (keyStates[bufferIndex] & flag) != 0) return true;
    return (latchedKeys & flag) != 0;
  }

  public final boolean canAct () {
    if (inputDisabled) return false;
    if (blockCounter > 4) return false;
    if (lockTimer != 0) return false;
    // Tests only bit 1, the bit that keyToBit gives code 57376.
    return (keyStates[bufferIndex] & 1) != 0;
  }

  // A tap, or a held key repeating every 4 frames after the first 8.
  public final boolean isActive (int flag) {
    if (getKey(flag)) return true;
    if (holdFrames <= 8) return false;
    if (inputDisabled) return false;
    if (blockCounter > 4) return false;
    if (lockTimer != 0) return false;
    if ((keyStates[bufferIndex] & flag) == 0) return false;
    // With holdFrames above 8 and a remainder of 1, repeats fire on frames 9, 13, 17 and so on.
    return (holdFrames % 4) == 1;
  }
}
