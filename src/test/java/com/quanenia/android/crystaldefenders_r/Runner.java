/*
 * Plays a script of one step per line against the launcher activity through Host and records what
 * the screen shows. Each step becomes one or more ticks, and every tick goes through the local
 * tick, which also samples the dialog on screen and logs each new one once. A wait costs N ticks,
 * a tap two and a drag eight. A shot writes whatever the latest tick drew, so it sees input only
 * after the ticks that follow that input.
 */
package com.quanenia.android.crystaldefenders_r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app's launcher activity under Robolectric and plays a script on it (see README):
 * {@code mvn -B test -Dtest=Runner [-Dscript=FILE] [-Dbehind=true] [-Dout=DIR]}.
 * Steps, one a line: {@code wait N}, {@code tap X Y}, {@code drag X1 Y1 X2 Y2}, {@code shot NAME},
 * {@code pause}, {@code resume}; coordinates are 480x320 game coordinates. Frames go to
 * DIR/NAME.png, the text of each dialog shown to DIR/dialogs.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Runner {
    private Host<? extends Activity> host;
    private File out;
    /**
     * Text of the dialog seen after the last tick, or null; a dialog is logged only when this
     * changes.
     */
    private String dialog;

    @Test
    public void run() throws Exception {
        out = new File(System.getProperty("out", "target/run"));
        out.mkdirs();
        String script = System.getProperty("script");
        // Without a script: one tick, a shot, 24 more ticks (about two seconds at 12 ticks a
        // second), and a last shot.
        List<String> steps = script == null ? Arrays.asList("wait 1", "shot first", "wait 24", "shot last")
            : Files.readAllLines(Paths.get(script));

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once if the launcher class named by the intent is not an Activity.
        host = new Host<>(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class));
        System.out.println("started " + launch.getComponent().getClassName());
        // Boolean.getBoolean is true only when the system property behind is the text true, case
        // ignored.
        if (Boolean.getBoolean("behind")) {
            // After the first tick (Config loaded), the logo state is entered as the launcher does.
            tick();
            host.setState(1);
            System.out.println("behind the licence check: setState(1)");
        }
        for (String line : steps) {
            // A blank line splits into a single empty string, which the next check skips along
            // with lines starting with #.
            String[] a = line.trim().split("\\s+");
            if (a[0].isEmpty() || a[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (a[0]) {
            case "wait":
                // A count of zero or less runs no tick.
                for (int i = Integer.parseInt(a[1]); 0 < i; i--) {
                    tick();
                }
                break;
            case "tap":
                touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
                touch(MotionEvent.ACTION_UP, a[1], a[2]);
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
                for (int i = 1; i <= 6; i++) {
                    // Integer division truncates. From x 440 to 200, move i sits at 440 - 240 * i
                    // / 6, that is 400, 360 and so on, and the sixth lands exactly on the end
                    // point.
                    int x = Integer.parseInt(a[1]) + (Integer.parseInt(a[3]) - Integer.parseInt(a[1])) * i / 6;
                    int y = Integer.parseInt(a[2]) + (Integer.parseInt(a[4]) - Integer.parseInt(a[2])) * i / 6;
                    touch(MotionEvent.ACTION_MOVE, "" + x, "" + y);
                }
                touch(MotionEvent.ACTION_UP, a[3], a[4]);
                break;
            case "shot":
                try (FileOutputStream png = new FileOutputStream(new File(out, a[1] + ".png"))) {
                    // PNG is lossless, so the quality argument has no effect; the frame written is
                    // the one drawn by the latest tick.
                    host.frame.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
                System.out.println("  wrote " + new File(out, a[1] + ".png"));
                break;
            case "pause":
                host.controller.pause();
                break;
            case "resume":
                host.controller.resume();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
            }
        }
        // Whatever the script left, the run ends with the activity paused.
        host.controller.pause();
    }

    // A touch, then one tick so the game sees it.
    private void touch(int action, String x, String y) throws Exception {
        host.touch(action, Integer.parseInt(x), Integer.parseInt(y));
        tick();
    }

    private void tick() throws Exception {
        host.tick();
        String text = Host.dialogText();
        if (text != null && !text.equals(dialog)) {
            System.out.println("  dialog: " + text.replace('\n', ' '));
            // CREATE with APPEND keeps what earlier runs into the same directory wrote. Once a
            // dialog closes, text is null again, so the same dialog shown later is written a
            // second time.
            Files.write(new File(out, "dialogs.txt").toPath(), (text + "\n\n").getBytes("UTF-8"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        }
        dialog = text;
    }
}
