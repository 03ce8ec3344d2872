/*
 * Drives a Robolectric-built activity one frame at a time from the test thread. The constructor
 * builds and resumes the activity, takes the first content child as the game view and creates its
 * surface. After that, every public call first waits in awaitTick until the view's isReady turns
 * false, so input, state changes and drawing all happen between the game thread's ticks. tick
 * paces itself to wall time, drains the main looper and paints the view into the one frame bitmap
 * that callers read.
 */
package com.quanenia.android.crystaldefenders_r;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.brivibex.game.lib.disp.MCanvas;

/**
 * The host's part under Robolectric: starts the activity, gives its view a 480x320 surface (so view
 * pixels are game coordinates), draws each frame the game loop asks for, one tick at a time, makes every raw sound playable and feeds touches as MotionEvents.
 */
public final class Host<T extends Activity> {
    public final ActivityController<T> controller;
    public final T activity;
    public final MCanvas view;
    /**
     * Reused for every frame: each tick draws over it, so it always holds the latest frame, and a
     * reader must copy it to keep an older one.
     */
    public final Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
    /**
     * Wall-clock millis of the previous tick; it starts at zero, so the first tick never sleeps.
     */
    private long lastTick;

    public Host(Class<T> type) {
        // An hour long: Robolectric's player posts two events for each loop of a looping sound, so
        // a short one would flood the main looper; no sound ends within a run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // setup() takes the activity through create, start and resume, so the game view exists
        // before it is looked up.
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        // The game view must be the first child of the content frame; anything else fails this
        // cast with a ClassCastException.
        view = (MCanvas) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The surface callbacks are called by hand, created before changed, with the same 480x320
        // as the frame bitmap.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 320);
    }

    /** Waits until the game thread has run its tick and asks for the frame. */
    public void awaitTick() throws InterruptedException {
        // Polls once a millisecond while isReady stays true; 10000 polls, about ten seconds plus
        // sleep overhead, count as a stalled loop.
        for (int i = 0; view.isReady(); i++) {
            if (i == 10000) {
                throw new AssertionError("the game loop does not tick");
            }
            Thread.sleep(1);
        }
    }

    /**
     * One tick, 1/12 s apart in real time (the licence wait reads the wall clock): the main looper
     * runs what was posted, its clock moves 1/12 s, the frame is drawn.
     */
    public void tick() throws InterruptedException {
        awaitTick();
        // 1000 / 12 is 83 in integer arithmetic. If the previous tick was 50 ms ago, this sleeps
        // 33 ms; if it was longer ago, it sleeps zero rather than catching up.
        Thread.sleep(Math.max(0, lastTick + 1000 / 12 - System.currentTimeMillis()));
        lastTick = System.currentTimeMillis();
        // Runs main-looper tasks due within the next 83 ms and moves Robolectric's clock by as
        // much, so posted work and timers advance one tick per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 12));
        view.draw(new Canvas(frame));
    }

    public void ticks(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Enters a state through the launcher's own setState, between two ticks. */
    public void setState(int state) throws Exception {
        awaitTick();
        // getDeclaredMethod sees only methods declared on the activity's own class, so setState
        // must be declared there, not inherited; setAccessible lets a private one be called.
        Method setState = activity.getClass().getDeclaredMethod("setState", int.class);
        setState.setAccessible(true);
        setState.invoke(activity, state);
    }

    /** A touch at (x, y) in game coordinates. */
    public void touch(int action, int x, int y) throws InterruptedException {
        // Between ticks, so the game thread never commits a touch whose position is half written.
        awaitTick();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, so the view has to read what it needs
        // during dispatch.
        event.recycle();
    }

    /** Title, message and button of the dialog on screen, or null. */
    public static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage() + "\n["
            + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]";
    }
}
