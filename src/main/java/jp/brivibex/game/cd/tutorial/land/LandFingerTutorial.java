/*
 * Runs a looping finger demo for the land tutorial. After the message text scales in, a finger
 * sprite slides from (160, 160) to a per-stage start anchor, swaps texture and drags to the
 * matching end anchor. It then releases and starts over. Each step is driven by a Timer that
 * onEvent1 ticks and that fires the next event code (504, 502, 513, 514, 505, 512), so each
 * handler tears down the running timer and starts the next one. The parent is told of progress
 * through numbered dispatches carrying the finger position, and a touch after the first release
 * runs dismiss, which removes the finger and scales the text away.
 */
package jp.brivibex.game.cd.tutorial.land;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.factory.SpriteFactory;
import jp.brivibex.game.cd.scene.Callback;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.scene.TextureNode;
import jp.brivibex.game.cd.b.screen.MessageDialog;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Timer;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class LandFingerTutorial extends MessageDialog implements Callback
{
    /**
     * Current finger location, replaced with a new Point on every move.
     */
    private Point position;
    /**
     * Full vector from the leg's start to target; each tick adds one twentieth of it, truncated
     * toward zero by integer division.
     */
    private Point step;
    private LandTutorialText text;
    private Timer timer;
    /**
     * Set by setLevel and combined with GameData.stage to pick the anchor pair.
     */
    private int index;
    private boolean started;
    /**
     * True from the start of the drag in onEvent502 until onEvent512 or startFinger clears it;
     * dismiss reports a release only while it is set.
     */
    private boolean moving;
    private Point target;
    /**
     * Counts ticks of the approach leg only; that leg ends after 20.
     */
    private int frameCount;
    private Point travelled;
    /**
     * Indexed by stage * 4 + index, so the twelve slots cover stage 0 to 2 with index 0 to 3.
     */
    private PointPair[] anchors = new PointPair[12];
    private boolean finished;
    private TextureNode finger = null;
    
    public LandFingerTutorial() {
        this.text = null;
        this.timer = null;
    }
    
    private void dismiss() {
        // Only acts after onEvent505 has set started. Both touch handlers land here, and the
        // second one returns early.
        if (this.finished || !this.started) {
            return;
        }
        // Clearing the step timer stops any further tutorial event from firing after the teardown.
        if (this.timer != null) {
            this.timer.reset();
            this.timer.reset();
            this.timer = null;
        }
        this.finger.detach();
        // A touch during the approach leg, when moving is false, reports nothing; during a drag or
        // its pauses it reports the position, plus 318 when the finger is left of x = 400.
        if (this.moving) {
            final TouchEvent e = new TouchEvent(this);
            e.target = TargetPoint.of(this.position);
            this.parent.dispatch(508, e);
            if (this.position.x < 400) {
                this.parent.dispatch(318);
            }
        }
        this.started = false;
        // Argument 0 matches the invoke case that dispatches 511 to this node.
        DisplayNode.getAnimator().beginStep(new Integer(0));
        DisplayNode.getAnimator().setListener(this);
        DisplayNode.getAnimator().setDuration(0.2f);
        final Matrix m = new Matrix();
        // Zero scale collapses the text, and the animator carries it there over 0.2 s.
        m.setScale(0.0f, 0.0f);
        DisplayNode.getAnimator().recordMatrix(this.text, m);
        DisplayNode.getAnimator().endStep();
    }
    
    private void startFinger() {
        this.moving = false;
        // Every loop starts from the same fixed point, whatever the stage.
        this.position = new Point(160, 160);
        // With stage 1 and index 2 this reads anchors[6]; every pair's start is (440, 48).
        this.target = this.anchors[GameData.stage * 4 + this.index].start;
        this.step = new Point(this.target.x - this.position.x, this.target.y - this.position.y);
        this.travelled = new Point(0, 0);
        this.finger.applyBounds(new CdRect(this.position.x, this.position.y, this.finger.bounds.width, this.finger.bounds.height));
        // The finger is detached in onEvent512 and in dismiss, so it is added afresh on each loop.
        this.addChild(this.finger);
        (this.timer = new Timer()).start(0.05f, this, 504, null, true);
        this.frameCount = 0;
    }
    
    // Four start/end pairs per stage, picked by stage * 4 + index.
    @Override
    public final void setLevel(final int index) {
        this.index = index;
        this.anchors[0] = new PointPair(new Point(440, 48), new Point(212, 200));
        this.anchors[1] = new PointPair(new Point(440, 48), new Point(212, 204));
        this.anchors[2] = new PointPair(new Point(440, 48), new Point(212, 196));
        this.anchors[3] = new PointPair(new Point(440, 48), new Point(212, 196));
        this.anchors[4] = new PointPair(new Point(440, 48), new Point(200, 172));
        this.anchors[5] = new PointPair(new Point(440, 48), new Point(224, 220));
        this.anchors[6] = new PointPair(new Point(440, 48), new Point(244, 228));
        this.anchors[7] = new PointPair(new Point(440, 48), new Point(244, 228));
        this.anchors[8] = new PointPair(new Point(440, 48), new Point(240, 212));
        this.anchors[9] = new PointPair(new Point(440, 48), new Point(240, 212));
        this.anchors[10] = new PointPair(new Point(440, 48), new Point(244, 228));
        this.anchors[11] = new PointPair(new Point(440, 48), new Point(244, 228));
    }
    
    @Override
    public final void invoke(final Object eventCode) {
        if (eventCode == null) {
            return;
        }
        switch ((int)eventCode) {
            case 0: {
                this.dispatch(511, new TouchEvent(this));
                break;
            }
            case 1: {
                this.dispatch(515, new TouchEvent(this));
                break;
            }
        }
    }
    
    @Override
    public final void setBounds(final CdRect bounds) {
        super.setBounds(bounds);
        // Alpha 0 makes the background colour fully transparent.
        this.backgroundColor = Color.argb(0, 0, 0, 0);
        (this.finger = new TextureNode()).setTexture(SpriteFactory.createSprite(R.drawable.land_finger_00));
        (this.text = new LandTutorialText()).init(new CdRect(240, 10, 0, 0), 0);
        this.timer = null;
        this.started = false;
        this.moving = false;
        this.finished = false;
    }
    
    @Override
    public final void onEvent1(final TouchEvent e) {
        super.onEvent1(e);
        if (this.timer != null) {
            this.timer.tick();
        }
    }
    
    @Override
    public final void drawContent(final DrawCanvas canvas, final MatrixHolder matrixHolder) {
    }
    
    @Override
    public final void onEvent511() {
        // Reached after the closing animation through invoke(0); the text is removed before the
        // parent is told.
        this.text.detach();
        this.parent.dispatch(511);
    }
    
    @Override
    public final void onEvent502() {
        this.timer.reset();
        this.timer.reset();
        this.timer = null;
        // Second finger image for the whole drag leg.
        this.finger.texture = SpriteFactory.createSprite(R.drawable.land_finger_01);
        final TouchEvent e = new TouchEvent(this);
        e.target = TargetPoint.of(this.position);
        this.parent.dispatch(503, e);
        this.moving = true;
        // The drag heads for the end point of the same anchor pair, starting from where the
        // approach snapped.
        this.target = this.anchors[GameData.stage * 4 + this.index].end;
        this.step = new Point(this.target.x - this.position.x, this.target.y - this.position.y);
        (this.timer = new Timer()).start(0.5f, this, 513, null, true);
    }
    
    @Override
    public final void onEvent504() {
        if (this.finished) {
            return;
        }
        ++this.frameCount;
        // From (160, 160) to (440, 48) the step is (280, -112), so each tick adds (14, -5); after
        // 20 ticks the finger is at (440, 60), and the snap below moves it to (440, 48).
        this.position = new Point(this.position.x + this.step.x / 20, this.position.y + this.step.y / 20);
        this.travelled.x += this.step.x / 20;
        this.travelled.y += this.step.y / 20;
        this.finger.applyBounds(new CdRect(this.position.x, this.position.y, this.finger.bounds.width, this.finger.bounds.height));
        if (20 <= this.frameCount) {
            this.timer.reset();
            this.timer.reset();
            this.timer = null;
            // Snapping removes the error left by truncating step / 20.
            this.position = new Point(this.target.x, this.target.y);
            (this.timer = new Timer()).start(0.5f, this, 502, null, true);
        }
    }
    
    @Override
    public final void onEvent505() {
        this.timer.reset();
        this.timer.reset();
        this.timer = null;
        // Back to the first finger image at the release.
        this.finger.texture = SpriteFactory.createSprite(R.drawable.land_finger_00);
        final TouchEvent e = new TouchEvent(this);
        e.target = TargetPoint.of(this.position);
        // Reports the release point with the same 508 code that dismiss uses, then after 1.5 s
        // onEvent512 restarts the loop.
        this.parent.dispatch(508, e);
        // Setting started enables the teardown in dismiss.
        this.started = true;
        (this.timer = new Timer()).start(1.5f, this, 512, null, true);
    }
    
    @Override
    public final void onEvent512() {
        // Requires a running timer; startFinger replaces it with a fresh one.
        this.moving = false;
        // Sent at every loop restart, before startFinger replaces the finger and timer.
        this.parent.dispatch(318);
        this.timer.reset();
        this.timer.reset();
        this.finger.detach();
        this.startFinger();
    }
    
    @Override
    public final void onEvent513() {
        // Swaps the 0.5 s pause timer for the 0.05 s drag ticker that fires onEvent514.
        this.timer.reset();
        this.timer.reset();
        this.timer = null;
        (this.timer = new Timer()).start(0.05f, this, 514, null, true);
    }
    
    @Override
    public final void onEvent514() {
        if (this.finished) {
            return;
        }
        // For anchors[0] the step is (-228, 152), so each tick adds (-11, 7); the stop test first
        // holds on tick 22 at (198, 202), which is then snapped to (212, 200).
        this.position = new Point(this.position.x + this.step.x / 20, this.position.y + this.step.y / 20);
        this.travelled.x += this.step.x / 20;
        this.travelled.y += this.step.y / 20;
        this.finger.applyBounds(new CdRect(this.position.x, this.position.y, this.finger.bounds.width, this.finger.bounds.height));
        // The test suits paths that run left and down, as every anchor pair does; both coordinates
        // must reach the end before the drag stops.
        if (this.position.x <= this.target.x && this.position.y >= this.target.y) {
            this.position = new Point(this.target.x, this.target.y);
            this.timer.reset();
            this.timer.reset();
            this.timer = null;
            (this.timer = new Timer()).start(0.5f, this, 505, null, true);
        }
        else {
            final TouchEvent e = new TouchEvent(this);
            e.target = TargetPoint.of(this.position);
            // 506 reports each intermediate drag position; the final tick sends none.
            this.parent.dispatch(506, e);
        }
    }
    
    @Override
    public final void onEvent515() {
        // Starts the first loop once showText's animation completes through invoke(1).
        this.startFinger();
    }
    
    @Override
    public final void onEvent101(final TouchEvent event) {
        // A press and a release run the same guarded teardown.
        this.dismiss();
    }
    
    @Override
    public final void onEvent103(final TouchEvent event) {
        this.dismiss();
    }
    
    @Override
    public final void dispose() {
        this.text.dispose();
        this.finger.dispose();
        super.dispose();
    }
    
    @Override
    public final void showText() {
        this.moving = false;
        // Real text bounds are set here, replacing the zero-size rectangle from setBounds.
        this.text.applyBounds(new CdRect(100, 20, 320, 80));
        this.addChild(this.text);
        final Matrix m = new Matrix();
        m.setScale(0.0f, 0.0f);
        this.text.setMatrix(m);
        // Text grows from zero scale to full size over 0.2 s. Argument 1 matches the invoke case
        // that dispatches 515.
        DisplayNode.getAnimator().beginStep(new Integer(1));
        DisplayNode.getAnimator().setListener(this);
        DisplayNode.getAnimator().setDuration(0.2f);
        m.setScale(1.0f, 1.0f);
        DisplayNode.getAnimator().recordMatrix(this.text, m);
        DisplayNode.getAnimator().endStep();
    }
}
