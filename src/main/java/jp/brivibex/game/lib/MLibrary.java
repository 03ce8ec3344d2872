/*
 * Runs the game inside one Android Activity. onCreate fills the static holders, starts the
 * analytics client, sets the view and calls initGame. A background thread runs only while both the
 * activity is resumed and the surface exists. Each pass asks the view to draw and waits until it
 * is ready, then commits touch and key input, calls updateGame, ticks vibration and sleeps out the
 * rest of the tick. onPause and surfaceDestroyed both clear running and join the thread, so no
 * update is in progress when pauseGame runs. Each surface size yields a scaled, centred viewport
 * that is shared with touch input and GameHelper.
 */
package jp.brivibex.game.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.dorbetra.lpeclientlibrary.android.EventManager;
import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.lib.disp.CanvasDrawInfo;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.FontSettings;
import jp.brivibex.game.lib.disp.MCanvas;
import jp.brivibex.game.lib.disp.context.ContextHolder;
import jp.brivibex.game.lib.input.KeyInput;
import jp.brivibex.game.lib.input.TouchInput;
import jp.brivibex.game.lib.input.Vibration;
import jp.brivibex.game.lib.misc.AppResources;
import licensing.LicenseService;

/**
 * The game's Activity: owns the view, the game loop (12 ticks a second), input and the licence calls.
 * Subclasses give the hooks: initGame once, updateGame each tick, drawFrame each frame.
 */
public abstract class MLibrary extends Activity {

    /** One tick in milliseconds (12 ticks a second). */
    private static final long TICK_MS = 1000 / 12;

    protected EventManager lpeClient;

    private GameView view;
    private Thread loop;
    /**
     * volatile because the loop thread reads it on every pass while stopLoop clears it from
     * another thread.
     */
    private volatile boolean running;
    /**
     * Both resumed and surfaceReady must be true for startLoop to start a thread. Each is set
     * before its own callback calls startLoop, so whichever of onResume and surfaceCreated comes
     * second starts the loop.
     */
    private boolean resumed;
    private boolean surfaceReady;
    /**
     * Replaced as a whole on each surfaceChanged, never changed in place. Until the first one, the
     * display size comes from a default-constructed info.
     */
    private CanvasDrawInfo viewport = new CanvasDrawInfo();

    /** -1: no answer yet, 0: licensed, other: refused. */
    private volatile int licenseStatus = -1;

    /**
     * Called once from onCreate, after the view is set and before any tick can run.
     */
    public abstract void initGame();

    /** Per-tick update. */
    public abstract void updateGame();

    /**
     * Reached through GameView.drawScene whenever the view draws.
     */
    public abstract void drawFrame(DrawCanvas g);

    /**
     * Called from onPause after the loop thread has been joined.
     */
    public abstract void pauseGame();

    /**
     * Called from onResume before startLoop, so the game is resumed before its first tick.
     */
    public abstract void resumeGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static holders are set before initGame runs, so game code can use them from its
        // first call.
        AppResources.setContext(this);
        ContextHolder.setAppContext(getApplicationContext());
        FontSettings.selectCheckTypeface();
        GameHelper.setInstance(this);
        Vibration.setHost(this);
        EventManager.init(this, getString(R.string.analytics_app_id), getString(R.string.analytics_app_version),
            getString(R.string.analytics_api_key), getString(R.string.analytics_secret), getString(R.string.analytics_endpoint));

        view = new GameView(this);
        setContentView(view);
        initGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeGame();
        resumed = true;
        startLoop();
    }

    @Override
    protected void onPause() {
        // resumed is cleared first so that a surfaceCreated arriving later cannot restart the loop
        // while paused.
        resumed = false;
        stopLoop();
        pauseGame();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KeyInput gets first refusal. Keys it does not consume fall through to the platform's
        // default handling.
        if (KeyInput.handleKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Width of the viewport in view pixels. */
    public final int getDisplayWidth() {
        return viewport.getWidth();
    }

    /** Height of the viewport in view pixels. */
    public final int getDisplayHeight() {
        return viewport.getHeight();
    }

    /** Asks the licensing service once; the answer is read with getLicenseStatus. */
    public final void checkLicense() {
        // Runs LicenseService.check on the calling thread and stores its answer. Until then the
        // status stays -1.
        licenseStatus = LicenseService.check();
    }

    public final int getLicenseStatus() {
        return licenseStatus;
    }

    public final void postOnMainThread(Runnable task) {
        // runOnUiThread runs the task at once when already on the main thread; otherwise it queues
        // the task there.
        runOnUiThread(task);
    }

    /** Dialog 0 is the licence refusal; its only button closes the app. */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 0) {
            return super.onCreateDialog(id);
        }
        // setCancelable(false) keeps back or an outside touch from dismissing it, so the only way
        // out is the button that finishes the activity.
        return new AlertDialog.Builder(this)
            .setTitle(R.string.license_failed_title)
            .setMessage(R.string.license_failed_message)
            .setCancelable(false)
            .setPositiveButton(R.string.license_failed_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .create();
    }

    // The loop runs only while the activity is resumed and the surface exists.
    private void startLoop() {
        // A second call while a thread exists, or before both conditions hold, does nothing.
        if (loop != null || !resumed || !surfaceReady) {
            return;
        }
        // running is set before start, so the thread's first check of it sees true.
        running = true;
        loop = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    long start = SystemClock.uptimeMillis();
                    // The frame of the last tick is drawn first, so the first frame shows the state
                    // initGame left.
                    view.markNotReady();
                    view.postInvalidate();
                    // Polls every 1 ms and re-checks running, so stopLoop's join is not held up by
                    // a view that never becomes ready.
                    while (running && !view.isReady()) {
                        sleep(1);
                    }
                    if (!running) {
                        break;
                    }
                    // Input is committed just before updateGame, so each update sees what was
                    // gathered since the last tick.
                    TouchInput.commitSample();
                    KeyInput.updateKeys();
                    updateGame();
                    Vibration.tick();
                    // TICK_MS is 83 by integer division. A pass that took 30 ms sleeps 53 ms. A
                    // pass of 83 ms or more gives zero or less, and sleep skips it, so slow ticks
                    // are not made up later.
                    sleep(TICK_MS - (SystemClock.uptimeMillis() - start));
                }
            }
        });
        loop.start();
    }

    private static void sleep(long ms) {
        try {
            // Non-positive values are skipped because Thread.sleep throws on a negative argument.
            if (0 < ms) {
                Thread.sleep(ms);
            }
        } catch (InterruptedException e) {
        }
    }

    private void stopLoop() {
        if (loop == null) {
            return;
        }
        // Clearing running ends both the ready wait and the main loop; join then waits for the
        // current pass to finish.
        running = false;
        try {
            loop.join();
        } catch (InterruptedException e) {
        }
        // Cleared so that the next startLoop creates a fresh thread.
        loop = null;
    }

    /** The game view: draws each frame through drawFrame and sets the viewport from its size. */
    private final class GameView extends MCanvas {

        GameView(Context context) {
            super(context);
        }

        @Override
        public void drawScene(DrawCanvas dc) {
            drawFrame(dc);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            super.surfaceCreated(holder);
            surfaceReady = true;
            startLoop();
        }

        // The 480x320 game is scaled to fit and centred.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            super.surfaceChanged(holder, format, w, h);
            // For an 800x480 surface: scale = min(1.667, 1.5) = 1.5, size 720x480, offsets (40,
            // 0).
            float scale = Math.min(w / 480f, h / 320f);
            int width = (int) (480 * scale);
            int height = (int) (320 * scale);
            viewport = new CanvasDrawInfo((w - width) / 2, (h - height) / 2, width, height, scale);
            setViewport(viewport);
            // The same viewport object goes to the view, touch input and GameHelper, so all three
            // agree on size and offset.
            TouchInput.setViewport(viewport);
            GameHelper.m_displayInfo = viewport;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared before stopping, so nothing restarts the loop until surfaceCreated runs
            // again.
            surfaceReady = false;
            stopLoop();
            super.surfaceDestroyed(holder);
        }
    }
}
