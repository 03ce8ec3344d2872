/*
 * Frame-counted vibration: start arms a countdown of 2, and tick, called per frame, decrements it,
 * asking the host's vibrator service for a 1000 ms vibration while it is positive and cancelling
 * when it reaches 0, so each start yields one vibrate call.
 */
package jp.brivibex.game.lib.input;

import android.content.Context;
import android.os.Vibrator;

import jp.brivibex.game.lib.MLibrary;

public final class Vibration {
    private static boolean isEnabled;
    private static Object activity;
    private static int frame;

    public static final void start() {
        frame = 2;
        isEnabled = true;
    }

    /**
     * The host is cast to MLibrary whenever the vibrator service is fetched.
     */
    public static final void setHost(Object host) {
        activity = host;
        isEnabled = false;
        frame = 0;
    }

    public static final void stop() {
        try {
            ((Vibrator) ((MLibrary) activity).getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        } catch (Exception e) {
        }

        isEnabled = false;
        frame = 0;
    }

    public static final void tick() {
        if (!isEnabled) {
            if (0 < frame) {
                stop();
            }

            return;
        }

        frame--;
        if (0 < frame) {
            try {
                ((Vibrator) ((MLibrary) activity).getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
            } catch (Exception e) {
            }
        } else {
            stop();
        }
    }
}
