/*
 * Moves a point in a straight line from a start to a target over a set number of steps. moveTo
 * starts a move from the last target, each step call advances one step and reports whether
 * anything changed, and getPosition writes the current point into a reused PointF. On the last
 * step from becomes to, so a finished mover rests on its target. After release the four points are
 * null and any other call throws.
 */
package jp.brivibex.game.cd.battle.unit.summon;

import android.graphics.PointF;

import jp.brivibex.game.cd.view.TextResources;

public final class PointMover extends TextResources implements SummonLayout {
    public PointF from;
    public PointF to;
    private PointF position;
    private PointF scratch;
    /**
     * Set by reset so that the next step reports a change even when no move is pending; step
     * clears it.
     */
    public boolean changed;
    public int startStep;
    public int currentStep;
    public int totalSteps;

    public PointMover() {
        allocate();
        reset(0.0f, 0.0f);
    }

    public PointMover(float x, float y) {
        allocate();
        reset(x, y);
    }

    private void allocate() {
        this.from = new PointF();
        this.to = new PointF();
        this.position = new PointF();
        this.scratch = new PointF();
    }

    private boolean isFinished() {
        return this.currentStep == this.totalSteps;
    }

    public final void release() {
        this.from = null;
        this.to = null;
        this.position = null;
        this.scratch = null;
    }

    public final void reset(float x, float y) {
        this.from.set(x, y);
        this.to.set(x, y);
        this.currentStep = 0;
        this.totalSteps = 0;
        this.startStep = 0;
        this.changed = true;
    }

    /**
     * The move starts at the previous target, not at the current interpolated position.
     */
    public final void moveTo(float x, float y, int steps) {
        reset(this.to.x, this.to.y);
        this.to.set(x, y);
        this.currentStep = 0;
        this.totalSteps = steps;
        this.startStep = 0;
    }

    public final boolean step() {
        // After moveTo(x, y, 4), step returns true four times, the fourth call copies to into
        // from, and a fifth returns false.
        boolean hasMoved = this.changed;
        this.changed = false;
        if (!isFinished()) {
            this.currentStep++;
            if (isFinished()) {
                this.from.set(this.to);
            }
            hasMoved = true;
        }
        return hasMoved;
    }

    // linear interpolation from the start point towards the target
    public final PointF getPosition() {
        if (isFinished()) {
            this.position.set(this.from);
        } else {
            // Example: from x 0 to x 40 at step 1 of 4 gives x 10.
            float currentX = this.from.x + ((this.to.x - this.from.x) * ((float) (this.currentStep - this.startStep))) / ((float) (this.totalSteps - this.startStep));
            this.position.set(currentX, this.from.y + ((this.to.y - this.from.y) * ((float) this.currentStep)) / ((float) this.totalSteps));
        }
        // The same PointF comes back on every call, so a caller must read it before the next
        // getPosition.
        return this.position;
    }
}
