/*
 * Plays raw sound resources on four MediaPlayer slots held in a static array shared by every
 * instance, while each instance keeps its own per-slot volumes. play releases any player already
 * in the slot, creates a new one through the static context from setContext, applies volume and
 * looping and starts it; stop and stopAll release players and empty their slots. When
 * GameHelper.m_isPause is set, onPrepared stops the player.
 */
package jp.brivibex.game.lib.input.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.view.TextLog;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static Context context = null;
    /**
     * Slot arguments must be 0 to 3; other values throw ArrayIndexOutOfBoundsException.
     */
    private static final int PLAYER_NUMS = 4;
    private static MediaPlayer[] players = new MediaPlayer[PLAYER_NUMS];

    /**
     * Starts at 1.0 for every slot; read only by play and setVolume of this instance.
     */
    private float[] volumes = new float[PLAYER_NUMS];

    public SoundPlayer() {

        for (int i = 0; i < PLAYER_NUMS; i++) {
            volumes[i] = 1.0f;
        }
    }

    /**
     * サウンドすべてリリース
     */
    public static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                // release also nulls the slot, so the slot can be reused.
                release(i);
            }
        }
    }

    /**
     * サウンド停止
     */
    public static void stop(int slot) {
        if (players[slot] == null) {
            return;
        }

        try {
            players[slot].stop();
        } catch (Exception e) {
            String msg = "@MSoundPlayer#stop:" + e.toString();
        }
        // Released even if stop() threw, so no player is left in the slot.
        release(slot);
    }

    /**
     * サウンド用のコンテクスト
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Empties the slot even when release throws, so a later play starts from an empty slot.
     */
    private static void release(int slot) {
        if (players[slot] == null) {
            return;
        }

        try {
            players[slot].release();
        } catch (Exception e) {
            String msg = "@MSoundPlayer#release:" + e.toString();
        }

        players[slot] = null;
    }

    public final void setVolume(int slot, int volume) {

        // Percent to gain: 150 clamps to 100 and becomes 1.0, 50 becomes 0.5, and -5 becomes 0.0.
        float vol = volume;
        if (0.0f > vol) {
            vol = 0.0f;
        }

        if (100.0f < vol) {
            vol = 100.0f;
        }

        vol /= 100.0f;
        volumes[slot] = vol;

        // Applied now only to a player that is playing; otherwise it takes effect at the next
        // play.
        if (players[slot] != null && players[slot].isPlaying()) {
            try {
                players[slot].setVolume(volumes[slot], volumes[slot]);
            } catch (Exception e) {
                String msg = "@MSoundPlayer#setVolume:" + e.toString();
            }
        }
    }

    /**
     * サウンド再生
     */
    public final void play(int slot, int resId, boolean loop) {

        if (players[slot] != null) {
            release(slot);
        }

        try {
            // A failed create leaves the slot null, either by a null result or by the exception
            // skipping the rest; the check below then returns.
            players[slot] = MediaPlayer.create(context, resId);
            players[slot].setAudioStreamType(AudioManager.STREAM_MUSIC);
            players[slot].setOnCompletionListener(this);
            players[slot].setOnPreparedListener(this);

        } catch (Exception e) {
            String msg = "@MSoundPlayer#setMediaData:" + e.toString();
        }

        if (players[slot] == null) {
            return;
        }

        try {
            players[slot].setVolume(volumes[slot], volumes[slot]);
            players[slot].setLooping(loop ? true : false);
            players[slot].start();
        } catch (Exception e) {
            String msg = "@MSoundPlayer#playSound:" + e.toString();
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
    }


    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Only while paused is the newly prepared player stopped; otherwise it keeps playing.
        if (GameHelper.m_isPause) {
            TextLog.append("on prep");
            try {
                mp.stop();
            } catch (Exception e) {
                String msg = "@MSoundPlayer#onPrepared:" + e.toString();
                TextLog.append("on prep try e=" + e);
            }
        }

    }
}
