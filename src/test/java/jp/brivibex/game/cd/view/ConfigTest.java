/*
 * Checks how Config saves and loads CommonConfig.dat, how LoopSoundPlayer stops its player, how
 * Sprite picks up a new image and the order TextLog draws in. Each test starts with app storage
 * set and a newly constructed Config.
 */
package jp.brivibex.game.cd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;

import com.quanenia.android.crystaldefenders_r.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.storage.FileStorage;
import jp.brivibex.game.lib.storage.StorageContext;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() {
        StorageContext.setContext(RuntimeEnvironment.getApplication());
        new Config();
    }

    @Test
    public void savesCommonConfigAndLoadsItBack() {
        // Value 0 is what getVolume returns.
        Config.setValue(0, (byte) 40);
        Config.setValue(1, (byte) 0);
        assertTrue(Config.save());

        // Defaults are restored before loading, so the asserted 40 and 0 must come from the file.
        // Value 2, never set, reads its default 1.
        Config.setDefaults();
        assertTrue(Config.load());
        assertEquals(40, Config.getVolume());
        assertEquals(0, Config.getValue(1));
        assertEquals(1, Config.getValue(2));
    }

    @Test
    public void keepsDefaultsOnMissingOrShortFile() throws Exception {
        // With no file yet, load fails and the default volume 100 stays.
        assertFalse(Config.load());
        assertEquals(100, Config.getVolume());

        FileStorage file = new FileStorage();
        file.open("CommonConfig.dat", 2);
        file.write(new byte[] {30, 0});
        file.reset();

        // A two byte file still loads: its bytes set the volume to 30 and value 1 to 0, while
        // values 2 and 4 and vibration keep their defaults.
        assertTrue(Config.load());
        assertEquals(30, Config.getVolume());
        assertEquals(0, Config.getValue(1));
        assertEquals(1, Config.getValue(2));
        assertTrue(Config.isVibrationEnabled());
        assertEquals(1, Config.getValue(4));
    }

    @Test
    public void loopSoundLeftPlayingIsStoppedWhenItsSoundChanges() throws Exception {
        jp.brivibex.game.lib.input.sound.SoundPlayer.setContext(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The player array is read by reflection to see slot 0 directly.
        Field field = jp.brivibex.game.lib.input.sound.SoundPlayer.class.getDeclaredField("players");
        field.setAccessible(true);
        MediaPlayer[] players = (MediaPlayer[]) field.get(null);

        LoopSoundPlayer bgm = new LoopSoundPlayer();
        bgm.setSoundId(R.raw.bgm_6);
        bgm.play(true);
        assertTrue(players[0].isPlaying());
        bgm.setSoundId(R.raw.bgm_1);
        // Stopping after the sound id has changed must still release the player left in slot 0,
        // leaving it null.
        bgm.stop();
        assertNull(players[0]);
    }

    @Test
    public void spriteShowsItsNewImageAfterTheOldOneWasDrawn() {
        GameHelper.m_img = new BitmapImage[] {
                new BitmapImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)),
                new BitmapImage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) };
        DrawCanvas canvas = new DrawCanvas();
        canvas.setCanvas(new Canvas(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
        Sprite sprite = new Sprite(0);
        sprite.setAlpha(255);
        // Widths 10 and 20 tell the two images apart.
        assertEquals(10, sprite.getImage(canvas).getWidth());
        sprite.setImage(1);
        assertEquals(20, sprite.getImage(canvas).getWidth());
    }

    @Test
    public void fullTextLogDrawsOldestLineFirst() {
        List<String> drawn = new ArrayList<>();
        DrawCanvas canvas = new DrawCanvas() {
            @Override
            public void drawText(String s, float x, float y) {
                drawn.add(s);
            }
        };
        canvas.setCanvas(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        TextLog.clear();
        for (int i = 0; i < 21; i++) {
            TextLog.append("line " + i);
        }
        TextLog.draw(canvas);
        assertEquals("line 1", drawn.get(0));
        assertEquals("line 20", drawn.get(19));
    }
}
