/*
 * Robolectric tests that launch the game activity through Host, step it tick by tick and read the
 * result. They check pixels of the drawn frame, the private currentState field, SoundPlayer's
 * MediaPlayer array and what a stub collector process receives. Native graphics mode makes the
 * frames real bitmaps whose pixels can be read.
 */
package com.quanenia.android.crystaldefenders_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dorbetra.lpeclientlibrary.android.EventManager;
import com.dorbetra.lpeclientlibrary.android.service.CollectorService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.lib.input.sound.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrystalDefendersTest {

    /**
     * Reads the private int currentState by reflection. Renaming the field makes getDeclaredField
     * throw NoSuchFieldException.
     */
    private static int state(Host<CrystalDefenders> host) throws Exception {
        Field state = CrystalDefenders.class.getDeclaredField("currentState");
        state.setAccessible(true);
        return state.getInt(host.activity);
    }

    /**
     * Scans row 152 from x 150 to 329 and reports true if any pixel's red channel exceeds 128.
     * White, with red 255, counts.
     */
    private static boolean textInTheMiddle(Host<?> host) {
        boolean text = false;
        for (int x = 150; x < 330; x++) {
            text |= Color.red(host.frame.getPixel(x, 152)) > 128;
        }
        return text;
    }

    @Test
    public void startsWhiteLoadsConfigAndStopsAtTheLicenceRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config file is written before launch. The test later expects the volume to read back
        // as 40.
        try (FileOutputStream out = app.openFileOutput("CommonConfig.dat", 0)) {
            out.write(new byte[] {40, 1, 1, 1, 1});
        }
        Host<CrystalDefenders> host = new Host<>(CrystalDefenders.class);
        host.tick();
        // (240, 160) is the centre of the 480x320 game area. Both it and the corner must be white
        // after the first tick.
        assertEquals(Color.WHITE, host.frame.getPixel(0, 0));
        assertEquals(Color.WHITE, host.frame.getPixel(240, 160));
        host.ticks(3);
        assertEquals(40, Config.getVolume());
        assertTrue("licence screen text", textInTheMiddle(host));

        int ticks = 4;
        // Four ticks have already run, so this polls for the dialog until tick 40 at most.
        while (Host.dialogText() == null && ticks < 40) {
            host.tick();
            ticks++;
        }
        // The dialog text's first line must be the licence-refusal title.
        assertEquals(app.getString(R.string.license_failed_title), Host.dialogText().split("\n")[0]);
        host.ticks(24);
        // After 24 more ticks the game must be in state 5 with a black centre.
        assertEquals(5, state(host));
        assertEquals(Color.BLACK, host.frame.getPixel(240, 160));
        // Pausing joins the loop thread before the test ends.
        host.controller.pause();
    }

    @Test
    public void behindTheCheckLogoThenTitleWhoseMusicPauseStopsAndResumeReplays() throws Exception {
        Host<CrystalDefenders> host = new Host<>(CrystalDefenders.class);
        host.tick();
        host.setState(1);
        // After 20 ticks the state must still be 1, and the centre must not be black.
        host.ticks(20);
        assertEquals(1, state(host));
        assertNotEquals(Color.BLACK, host.frame.getPixel(240, 160));

        Field field = SoundPlayer.class.getDeclaredField("players");
        field.setAccessible(true);
        MediaPlayer[] players = (MediaPlayer[]) field.get(null);
        // Ticks up to 200 times, until the first player exists and is playing.
        for (int i = 0; i < 200 && (players[0] == null || !players[0].isPlaying()); i++) {
            host.tick();
        }
        assertEquals(2, state(host));
        assertTrue("title music", players[0].isPlaying() && players[0].isLooping());

        // Pausing must null every player, and resuming must start the looping title music again.
        host.controller.pause();
        for (MediaPlayer player : players) {
            assertNull(player);
        }
        host.controller.resume();
        assertTrue("title music again", players[0].isPlaying() && players[0].isLooping());
        host.controller.pause();
    }

    @Test
    public void theClientTheLauncherSetUpPostsStartGameToTheConfiguredCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("collector").toFile();
        // The stub listens on the port of the configured endpoint, so the client's own settings
        // reach it.
        int port = URI.create(app.getString(R.string.analytics_endpoint)).getPort();
        Process collector = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/collector/CollectorServer.java", "" + port, dir.getPath()).redirectErrorStream(true).start();
        try {
            // Blocks on the stub's first output byte before launching.
            collector.getInputStream().read();
            Host<CrystalDefenders> host = new Host<>(CrystalDefenders.class);
            // onCreate has already called EventManager.init, whose client getInstance is expected
            // to return.
            host.controller.pause();
            // What the launcher does after a licence success, which the stand-in never gives.
            EventManager client = EventManager.getInstance();
            client.startSession();
            client.recordEvent(EventManager.createEvent("StartGame"));
            client.endSession();
            client.sendActivity();
            Robolectric.buildService(CollectorService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
            File events = new File(dir, "events.txt");
            // Waits up to 600 × 50 ms = 30 s, idling the main looper so the service's callback can
            // run.
            for (int i = 0; i < 600 && !events.exists(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("the collector holds the post", events.exists());
            // The tab-delimited StartGame field must appear in what the stub received.
            assertTrue(Files.readString(events.toPath()).contains("\tStartGame\t"));
        } finally {
            collector.destroy();
        }
    }
}
