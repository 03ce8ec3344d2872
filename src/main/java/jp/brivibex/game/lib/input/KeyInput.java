/*
 * Collects D-pad and menu presses as bits, then derives per-frame key state: handleKey ORs bits
 * into keyStates[0] as events arrive, and updateKeys, run once per frame, moves them into
 * keyStates[2] and stores the just-pressed bits in keyStates[1]. Bits are up 0x01, down 0x02, left
 * 0x04, right 0x08, center 0x10 and menu 0x40.
 */
package jp.brivibex.game.lib.input;

import android.view.KeyEvent;

/**
 * キー入力<br/>
 */
public final class KeyInput {

    /*
     * キー状態（0:今回の入力 1:新規押下 2:前回の入力）
     */
    private static int[] keyStates = new int[3];

    public static void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = 0;
        }
    }

    /**
     * キーが押された時の処理
     *
     * @param keyCode
     * @param msg
     */
    public static final boolean handleKey(int keyCode, KeyEvent msg) {
        // Locks on the event object passed in; returns true only for the six mapped keys.
        synchronized (msg) {
            System.out.println("@doKey@keyCode=" + keyCode + " msg=" + msg);

            boolean wasConsumed = true;
            switch (keyCode) {
                /* -- マルチキーの場合 -- */
                case KeyEvent.KEYCODE_DPAD_UP:
                    keyStates[0] |= 0x01;
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    keyStates[0] |= 0x02;
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    keyStates[0] |= 0x04;
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    keyStates[0] |= 0x08;
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    keyStates[0] |= 0x10;
                    break;

                case KeyEvent.KEYCODE_MENU:
                    keyStates[0] |= 0x40;
                    break;
                default:
                    wasConsumed = false;
            }

            return wasConsumed;
        }
    }

    /**
     * アップデート処理<br/>
     */
    public static final void updateKeys() {

        int previous = keyStates[2];
        keyStates[2] = keyStates[0];
        // Bits set now but not last frame: previous 0x01 and current 0x03 give (0x01 ^ 0x03) &
        // 0x03 = 0x02, so only down counts as new.
        keyStates[1] = ((previous ^ keyStates[2]) & keyStates[2]);
        // Cleared so the next frame counts only keys reported after this call.
        keyStates[0] = 0;
    }
}
