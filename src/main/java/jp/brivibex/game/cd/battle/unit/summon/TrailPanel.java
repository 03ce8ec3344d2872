/*
 * Keeps up to five moving nodes, each drawing one enemySprites image for its slot in front of a
 * left-facing background. advanceWave either fills the rows from a counter x or pushes the queue
 * one row forward and adds a node at the back. onSpawnTick at frame 29 replaces everything with
 * three or four nodes on the boss rows, and onTick and onMoveTick nudge the front node. update
 * steps the live movers, and paint draws them, through GameScene.layerMain when offscreen drawing
 * is on.
 */
package jp.brivibex.game.cd.battle.unit.summon;

import android.graphics.PointF;

import jp.brivibex.game.GameScene;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;

public final class TrailPanel extends BasePanel {
    private int type;
    private int level;
    /**
     * The first count entries are live. The array is null after the no-argument constructor, after
     * a type outside 0..2, or after release, and then the methods that index it throw.
     */
    private PathNode[] trails = null;
    private int count;
    private boolean changed;
    private OffscreenLayer offscreenBuffer = null;
    private boolean redraw = true;

    public TrailPanel(int type, int level) {
        this.type = type;
        this.level = level;
        if (this.type < 0 || this.type > 2) {
            return;
        }
        this.count = 0;
        this.trails = new PathNode[5];
        for (int i = 0; i < 5; i++) {
            this.trails[i] = new PathNode();
        }
        this.changed = true;
    }

    public TrailPanel() {
    }

    @Override
    public final void onTick(int frameIndex) {
        // Below frame 29 the front node heads to x -20 on row 0 over 4 steps; from 29 on it is
        // left alone.
        if (frameIndex < 29) {
            this.trails[0].mover.moveTo(-20.0f, slotYs[0], 4);
        }
    }

    @Override
    public final void paint(DrawCanvas g, int x, int y) {
        DrawCanvas graphics = g;
        boolean usesOffscreen = false;
        if (dirty) {
            dirty = false;
            redraw = true;
        }
        if (ENABLE_MIMAGE_OFFSCREEN) {
            if (offscreenBuffer == null) {
                try {
                    offscreenBuffer = GameScene.layerMain;
                    graphics = offscreenBuffer.getGraphics();
                    usesOffscreen = true;
                } catch (Exception ex) {
                    graphics = g;
                    redraw = true;
                }
            } else {
                graphics = offscreenBuffer.getGraphics();
                usesOffscreen = true;
            }
        } else {
            redraw = true;
        }
        if (redraw) {
            drawImage(graphics, facingLeftSprites[type][level], x, y);
            for (int i = 0; i < count; i++) {
                PathNode node = trails[i];
                PointF position = node.mover.getPosition();
                int drawX = (int) (x + position.x);
                int drawY = (int) (position.y + y);
                // slot is 0..28 when set by advanceWave and 29 upwards when set by onSpawnTick.
                drawImage(graphics, enemySprites[type][node.slot], drawX, drawY);
            }
            redraw = false;
        }
        if (ENABLE_MIMAGE_OFFSCREEN && usesOffscreen) {
            // The content was drawn on the layer at x, y, and the layer is copied at 0, 0.
            g.drawBitmap(offscreenBuffer, 0, 0);
        }
    }

    @Override
    public final boolean update() {
        // Only live nodes are stepped; changed is true once, after construction.
        boolean shouldRedraw = changed;
        changed = false;
        for (int i = 0; i < count; i++) {
            if (trails[i].mover.step()) {
                shouldRedraw = true;
            }
        }
        return shouldRedraw;
    }

    @Override
    public final void toggleMode() {
    }

    @Override
    public final int getMode() {
        return -1;
    }

    @Override
    public final void release() {
        if (offscreenBuffer != null) {
            offscreenBuffer = null;
        }
        if (trails != null) {
            int length = trails.length;
            for (int i = 0; i < length; i++) {
                if (trails[i] != null) {
                    trails[i].mover.release();
                    trails[i] = null;
                }
            }
            trails = null;
        }
    }

    @Override
    public final void onSpawnTick(int frameIndex) {
        // Only frame 29 acts. Types 0 and 1 get slots 29..31 on threeBossYs, and type 2 gets slots
        // 29..32 on fourBossYs; each node moves from x -90 to 0 over 10 steps.
        if (frameIndex == 29) {
            int[] positions = threeBossYs;
            int spawnCount;
            if (2 == type) {
                positions = fourBossYs;
                spawnCount = 4;
            } else {
                spawnCount = 3;
            }
            count = 0;
            for (int i = 0; i < spawnCount; i++) {
                // count equals i here, so trails[i] below is the node just assigned.
                trails[count].assign(frameIndex + i, -90.0f, positions[i]);
                count++;
                trails[i].mover.moveTo(0.0f, positions[i], 10);
            }
        }
    }

    @Override
    public final void onMoveTick(int frameIndex) {
        // Like onTick, but the front node goes back to x -90.
        if (frameIndex < 29) {
            trails[0].mover.moveTo(-90.0f, slotYs[0], 4);
        }
    }

    public final void clear() {
        // The nodes keep their state and are reused by the next assign.
        count = 0;
    }

    @Override
    public final void advanceWave(int x) {
        int i;
        // Fills rows starting from x: for x 26, slots 26, 27 and 28 rest at x -50 on rows 0..2,
        // and count becomes 3.
        if (count <= 0) {
            for (i = 0; i < 5; i++) {
                if (x + i < 29) {
                    trails[count].assign(x + i, -50.0f, slotYs[i]);
                    count++;
                }
            }
            return;
        }

        // shift every node one place towards the front
        for (i = 0; i < count - 1; i++) {
            PathNode target = trails[i];
            PathNode source = trails[i + 1];
            target.slot = source.slot;
            PointMover targetMover = target.mover;
            PointMover sourceMover = source.mover;
            // The values are copied into the target's own PointF objects, so no two nodes share a
            // point.
            targetMover.from.set(sourceMover.from);
            targetMover.to.set(sourceMover.to);
            targetMover.currentStep = sourceMover.currentStep;
            targetMover.totalSteps = sourceMover.totalSteps;
            targetMover.startStep = sourceMover.startStep;
            targetMover.changed = sourceMover.changed;
        }
        // The last live node now repeats the one before it and falls out of the count.
        count--;

        for (i = 0; i < count; i++) {
            if (x + i < 29) {
                // While x + i is under 29, each node moves to x -50 on its new row over 4 steps,
                // starting from the target copied from the node behind it.
                trails[i].mover.moveTo(-50.0f, slotYs[i], 4);
            }
        }
        // count is at most 4 here, so trails[count] and slotYs[count] stay inside their five
        // entries. The new back node goes from x=-90 to x=-50.
        if (count + x < 29) {
            trails[count].assign(x + count, -90.0f, slotYs[count]);
            count++;
            trails[count - 1].mover.moveTo(-50.0f, slotYs[count - 1], 4);
        }
    }
}
