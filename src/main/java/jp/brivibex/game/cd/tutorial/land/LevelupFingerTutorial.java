/*
 * Runs a looping finger demo that points at a given screen spot. setTarget derives a target point
 * and a quadrant, and showText scales in the message on the half away from the target. The finger
 * then appears diagonally offset, drags onto the target in 20 steps, releases and repeats. A Timer
 * ticked by onEvent1 fires each next event code (502, 504, 505, 507, 509, 501), and each handler
 * replaces the running timer. phase records which part of the loop is running, so a touch reports
 * the matching event to the parent once onEvent507 has set active.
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
import jp.brivibex.game.cd.scene.TextureNode;
import jp.brivibex.game.cd.b.screen.MessageDialog;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Timer;

public final class LevelupFingerTutorial extends MessageDialog implements Callback
{
    private TextureNode finger;
    private Timer timer;
    private LandTutorialText text;
    private boolean active;
    /**
     * 0 from onEvent501 until the finger reaches the target, 1 until onEvent507, then 2 until the
     * next loop; dismiss chooses its report from it.
     */
    private int phase;
    private boolean pressed;
    private Point target;
    private int frame;
    private Point position;
    private Point step;
    /**
     * Scratch rectangle reused for text and finger bounds.
     */
    private CdRect rect;
    /**
     * Drag origin, kept so each tick derives the position from frame instead of summing rounded
     * steps.
     */
    private Point startPos;
    /**
     * Quadrant from setTarget, 0 to 3; it decides which side the finger starts on.
     */
    private int anchorIndex;
    
    public LevelupFingerTutorial() {
        this.finger = null;
        this.timer = null;
        this.text = null;
        // These Points are allocated once and then updated in place with set.
        this.target = new Point();
        this.position = new Point();
        this.step = new Point();
        this.rect = new CdRect();
        this.startPos = new Point();
    }
    
    private void dismiss() {
        // Acts only after onEvent507 has set active. Both touch handlers land here, and the second
        // one returns early because active is cleared below.
        if (!this.active || this.pressed) {
            return;
        }
        if (this.timer != null) {
            this.timer.reset();
            this.timer.reset();
            this.timer = null;
        }
        this.finger.detach();
        final TouchEvent e = new TouchEvent(this);
        // Phase 0 reports 508 and phase 1 reports 510, both with a copy of the position; phase 2
        // reports 326 without a point.
        switch (this.phase) {
            case 0: {
                e.target = TargetPoint.of(new Point(this.position.x, this.position.y));
                this.parent.dispatch(508, e);
                break;
            }
            case 1: {
                e.target = TargetPoint.of(new Point(this.position.x, this.position.y));
                this.parent.dispatch(510, e);
                break;
            }
            case 2: {
                this.parent.dispatch(326);
            }
        }
        this.active = false;
        // Argument 0 matches the invoke case that dispatches 511.
        DisplayNode.getAnimator().beginStep(new Integer(0));
        DisplayNode.getAnimator().setListener(this);
        DisplayNode.getAnimator().setDuration(0.2f);
        final Matrix m = new Matrix();
        m.setScale(0.0f, 0.0f);
        DisplayNode.getAnimator().recordMatrix(this.text, m);
        DisplayNode.getAnimator().endStep();
    }
    
    @Override
    public final void invoke(final Object eventCode) {
        // Codes 0 and 1 are the values dismiss and showText pass to beginStep; null and any other
        // code do nothing.
        if (eventCode == null) {
            return;
        }
        switch ((int)eventCode) {
            case 0: {
                this.dispatch(511, new TouchEvent(this));
                break;
            }
            case 1: {
                this.dispatch(501, new TouchEvent(this));
                break;
            }
        }
    }
    
    @Override
    public final void setBounds(final CdRect bounds) {
        super.setBounds(bounds);
        this.backgroundColor = Color.argb(0, 0, 0, 0);
        (this.finger = new TextureNode()).setTexture(SpriteFactory.createSprite(R.drawable.land_finger_00));
        this.text = new LandTutorialText();
        this.rect.set(240, 10, 0, 0);
        // Variant 1 makes the text draw tutorial message 6.
        this.text.init(this.rect, 1);
        this.active = false;
        this.phase = 0;
        this.pressed = false;
    }
    
    @Override
    public final void onEvent1(final TouchEvent e) {
        // Timers advance only through this tick, so each step needs onEvent1 every frame.
        super.onEvent1(e);
        if (this.timer != null) {
            this.timer.tick();
        }
    }
    
    @Override
    public final void onEvent511() {
        // Runs after the closing animation; the text is removed before 511 is passed up.
        this.text.detach();
        this.parent.dispatch(511);
    }
    
    // Starts the finger diagonally off the target, on the side away from the screen edge.
    @Override
    public final void onEvent501() {
        // Also the restart point of each loop, reached from onEvent509.
        this.phase = 0;
        if (this.timer != null) {
            this.timer.reset();
            this.timer.reset();
            this.timer = null;
        }
        if (this.anchorIndex == 0) {
            // With target (100, 80) and anchorIndex 0 the finger starts at (180, 120).
            this.position.set(this.target.x + 80, this.target.y + 40);
        }
        else if (this.anchorIndex == 1) {
            this.position.set(this.target.x - 80, this.target.y + 40);
        }
        else if (this.anchorIndex == 2) {
            this.position.set(this.target.x + 80, this.target.y - 40);
        }
        else {
            this.position.set(this.target.x - 80, this.target.y - 40);
        }
        // The first frame is drawn 40 pixels above position; onEvent504 draws at position itself.
        this.rect.set(this.position.x, this.position.y - 40, this.finger.bounds.width, this.finger.bounds.height);
        this.finger.applyBounds(this.rect);
        this.addChild(this.finger);
        (this.timer = new Timer()).start(0.5f, this, 502, null, true);
    }
    
    @Override
    public final void onEvent502() {
        this.timer.reset();
        this.timer.reset();
        this.timer = null;
        this.finger.texture = SpriteFactory.createSprite(R.drawable.land_finger_01);
        final TouchEvent e = new TouchEvent(this);
        // A new Point is wrapped because position is changed in place later and TargetPoint keeps
        // the reference it is given.
        e.target = TargetPoint.of(new Point(this.position.x, this.position.y));
        this.parent.dispatch(503, e);
        this.step.set(this.target.x - this.position.x, this.target.y - this.position.y);
        this.frame = 0;
        // Each drag restarts from frame 0 at the current position, ticking every 0.03 s into
        // onEvent504.
        this.startPos.set(this.position.x, this.position.y);
        (this.timer = new Timer()).start(0.03f, this, 504, null, true);
    }
    
    @Override
    public final void onEvent504() {
        if (this.pressed) {
            return;
        }
        ++this.frame;
        // Clamping keeps a late tick from moving past the target.
        if (20 < this.frame) {
            this.frame = 20;
        }
        // Multiplying before dividing makes frame 20 land exactly on the target: with step (-80,
        // -40), frame 1 gives (-4, -2) and frame 20 gives (-80, -40).
        this.position.set(this.startPos.x + this.step.x * this.frame / 20, this.startPos.y + this.step.y * this.frame / 20);
        this.rect.set(this.position.x, this.position.y, this.finger.bounds.width, this.finger.bounds.height);
        this.finger.applyBounds(this.rect);
        final int x = this.position.x;
        final int y = this.position.y;
        // Arrival means both coordinates within 1 pixel of the target, which frame 20 always
        // meets.
        if (x - 2 < this.target.x && this.target.x < x + 2 && y - 2 < this.target.y && this.target.y < y + 2) {
            this.phase = 1;
            this.timer.reset();
            this.timer.reset();
            this.timer = null;
            (this.timer = new Timer()).start(0.5f, this, 505, null, true);
        }
        else {
            final TouchEvent e = new TouchEvent(this);
            e.target = TargetPoint.of(new Point(x, y));
            // 506 reports each intermediate position; the arriving tick sends none.
            this.parent.dispatch(506, e);
        }
    }
    
    @Override
    public final void onEvent505() {
        this.timer.reset();
        this.timer.reset();
        this.timer = null;
        // Back to the first finger image, then onEvent507 follows after 0.2 s.
        this.finger.texture = SpriteFactory.createSprite(R.drawable.land_finger_00);
        (this.timer = new Timer()).start(0.2f, this, 507, null, true);
    }
    
    @Override
    public final void onEvent507() {
        // Phase 2 plus active make the next touch fire 326 through dismiss. The
        // release is reported with 508 and the finger is removed.
        this.phase = 2;
        this.timer.reset();
        this.timer.reset();
        this.timer = null;
        final TouchEvent e = new TouchEvent(this);
        e.target = TargetPoint.of(this.position);
        this.parent.dispatch(508, e);
        this.finger.detach();
        this.active = true;
        (this.timer = new Timer()).start(1.5f, this, 509, null, true);
    }
    
    @Override
    public final void onEvent509() {
        // After the 1.5 s hold, sends 326 and restarts the loop 0.5 s later; active stays true, so
        // touches keep working on later loops.
        this.timer.reset();
        this.timer.reset();
        this.timer = null;
        this.parent.dispatch(326);
        (this.timer = new Timer()).start(0.5f, this, 501, null, true);
    }
    
    // Picks the screen quadrant of the point and offsets the target per row band.
    @Override
    public final void setTarget(final Point point) {
        // Quadrants split at x = 240 and y = 160. Within each, the target moves down by an amount
        // set by the y band, and also 8 right in the right-hand quadrants and the top left band.
        // For example, (100, 40) falls in quadrant 0, band y < 57, giving target (100, 80).
        if (point.x < 240 && point.y < 160) {
            this.anchorIndex = 0;
            if (point.y < 24) {
                this.target.set(point.x + 8, point.y + 36);
                final String message = "appli LevelupTutorialView LU dest x=" + point.x + " y=" + point.y + " add x=8 y=36";
            }
            else if (point.y < 57) {
                this.target.set(point.x, point.y + 40);
                final String message = "appli LevelupTutorialView LU dest x=" + point.x + " y=" + point.y + " add x=0 y=40";
            }
            else if (point.y < 151) {
                this.target.set(point.x, point.y + 32);
                final String message = "appli LevelupTutorialView LU dest x=" + point.x + " y=" + point.y + " add x=0 y=32";
            }
            else {
                this.target.set(point.x, point.y + 24);
                final String message = "appli LevelupTutorialView LU dest x=" + point.x + " y=" + point.y + " add x=0 y=24";
            }
        }
        else if (point.x >= 240 && point.y < 160) {
            this.anchorIndex = 1;
            if (point.y < 24) {
                this.target.set(point.x + 8, point.y + 44);
                final String message = "appli LevelupTutorialView RU dest x=" + point.x + " y=" + point.y + " add x=8 y=44";
            }
            else if (point.y < 48) {
                this.target.set(point.x + 8, point.y + 40);
                final String message = "appli LevelupTutorialView RU dest x=" + point.x + " y=" + point.y + " add x=8 y=40";
            }
            else if (point.y < 88) {
                this.target.set(point.x + 8, point.y + 36);
                final String message = "appli LevelupTutorialView RU dest x=" + point.x + " y=" + point.y + " add x=8 y=40";
            }
            else if (point.y < 151) {
                this.target.set(point.x + 8, point.y + 32);
                final String message = "appli LevelupTutorialView RU dest x=" + point.x + " y=" + point.y + " add x=8 y=32";
            }
            else {
                this.target.set(point.x + 8, point.y + 24);
                final String message = "appli LevelupTutorialView RU dest x=" + point.x + " y=" + point.y + " add x=8 y=24";
            }
        }
        else if (point.x < 240 && point.y >= 160) {
            this.anchorIndex = 2;
            // y is at least 160 in this quadrant, so this band covers 160 to 199.
            if (point.y < 200) {
                this.target.set(point.x, point.y + 28);
                final String message = "appli LevelupTutorialView LD dest x=" + point.x + " y=" + point.y + " add x=0 y=28";
            }
            else if (point.y < 295) {
                this.target.set(point.x, point.y + 20);
                final String message = "appli LevelupTutorialView LD dest x=" + point.x + " y=" + point.y + " add x=0 y=20";
            }
            else {
                this.target.set(point.x, point.y + 12);
                final String message = "appli LevelupTutorialView LD dest x=" + point.x + " y=" + point.y + " add x=0 y=20";
            }
        }
        else {
            this.anchorIndex = 3;
            // y is at least 160 in this quadrant, so this first band covers only 160 to 175.
            if (point.y < 176) {
                this.target.set(point.x + 8, point.y + 32);
                final String message = "appli LevelupTutorialView RD dest x=" + point.x + " y=" + point.y + " add x=8 y=32";
            }
            else if (point.y < 183) {
                this.target.set(point.x + 8, point.y + 24);
                final String message = "appli LevelupTutorialView RD dest x=" + point.x + " y=" + point.y + " add x=8 y=24";
            }
            else if (point.y < 200) {
                this.target.set(point.x + 8, point.y + 28);
                final String message = "appli LevelupTutorialView RD dest x=" + point.x + " y=" + point.y + " add x=8 y=28";
            }
            else if (point.y < 248) {
                this.target.set(point.x + 8, point.y + 20);
                final String message = "appli LevelupTutorialView RD dest x=" + point.x + " y=" + point.y + " add x=8 y=20";
            }
            else {
                this.target.set(point.x + 8, point.y + 16);
                final String message = "appli LevelupTutorialView RD dest x=" + point.x + " y=" + point.y + " add x=8 y=16";
            }
        }
    }
    
    @Override
    public final void onEvent101(final TouchEvent event) {
        this.dismiss();
    }
    
    @Override
    public final void onEvent103(final TouchEvent event) {
        this.dismiss();
    }
    
    @Override
    public final void dispose() {
        this.finger.dispose();
        this.text.dispose();
        super.dispose();
    }
    
    @Override
    public final void showText() {
        // A target at y 144 or above puts the text low at y 189, otherwise at the top, so text and
        // target sit on opposite halves.
        if (this.target.y <= 144) {
            this.text.applyBounds(new CdRect(100, 189, 320, 80));
        }
        else {
            this.text.applyBounds(new CdRect(100, 20, 320, 80));
        }
        this.addChild(this.text);
        final Matrix m = new Matrix();
        m.setScale(0.0f, 0.0f);
        this.text.setMatrix(m);
        // Argument 1 matches the invoke case that dispatches 501.
        DisplayNode.getAnimator().beginStep(new Integer(1));
        DisplayNode.getAnimator().setListener(this);
        DisplayNode.getAnimator().setDuration(0.2f);
        m.setScale(1.0f, 1.0f);
        DisplayNode.getAnimator().recordMatrix(this.text, m);
        DisplayNode.getAnimator().endStep();
    }
}
