package jp.brivibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;

import com.quanenia.android.crystaldefenders_r.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.brivibex.game.lib.MLibrary;
import jp.brivibex.game.lib.disp.DrawCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenseCheckTest {

    /** Runs only the licence scene on MLibrary, as the launcher's state 5 does. */
    public static class LicenceOnly extends MLibrary {
        final LicenseCheck check = new LicenseCheck();
        volatile boolean passed;

        @Override public void initGame() { check.setLibrary(this); check.reset(); }
        @Override public void loadResources() { passed |= 1 == check.update(); }
        @Override public void drawFrame(DrawCanvas g) { check.draw(g); }
        @Override public void pauseGame() { }
        @Override public void resumeGame() { }
    }

    @Test
    public void refusalShowsTheAlertAfterTheCheckingScreen() throws Exception {
        Host<LicenceOnly> host = new Host<>(LicenceOnly.class);
        host.ticks(4);
        boolean text = false;
        for (int x = 150; x < 330; x++) {
            text |= Color.red(host.frame.getPixel(x, 160 - 8)) > 128;
        }
        assertTrue("checking text drawn", text);
        assertNull(Host.dialogText());

        int ticks = 4;
        while (Host.dialogText() == null && ticks < 40) {
            host.tick();
            ticks++;
        }
        assertTrue("alert after the 1 s wait, at tick " + ticks, ticks > 12 && ticks < 40);
        assertEquals("License check failed\nThis copy of the game could not be licensed. The game will now close.\n[Exit]",
            Host.dialogText());
        host.ticks(3);
        assertFalse(host.activity.passed);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.activity.isFinishing());
        host.controller.pause();
    }
}
