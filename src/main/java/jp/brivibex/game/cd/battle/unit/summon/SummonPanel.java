/*
 * A panel is built for a type 0..2 and a level, creating one PointMover per slot and the two icon
 * pairs. update steps every mover and reports whether something changed. paint draws only while
 * redraw is set, either straight onto the canvas or onto the shared offscreen layer, which is then
 * copied to the canvas. update's result does not set redraw itself: with offscreen drawing on, new
 * content reaches the screen after markDirty. The setters store state for that drawing and for
 * isAvailable.
 */
package jp.brivibex.game.cd.battle.unit.summon;

import android.graphics.Point;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.GameScene;
import jp.brivibex.game.cd.b.screen.BattleView;
import jp.brivibex.game.cd.b.screen.TileCell;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;

/**
 * Shows one summon type's panel. In mode 0 it draws the group's slot views; otherwise it draws two
 * icons that switch on crystals and the selected flag.
 */
public final class SummonPanel extends BasePanel {
    /**
     * Index 0 and 1 of the type's row in summonIconsNormal and summonIconsAlt; mode 1 draws one of
     * each pair per position.
     */
    private Sprite[] activeIcons = new Sprite[2];
    private Sprite[] inactiveIcons = new Sprite[2];

    private int summonType;
    private int level;

    /**
     * Its length is the slot count, 6, 10 or 12, and update uses it as the loop bound for
     * slotMovers.
     */
    private boolean[] slotFlags;
    private boolean changed;

    private Point[] slotPoints;
    private PointMover[] slotMovers;

    private int selectedIndex;
    /**
     * Becomes 1 after a real selection change; update returns true once for it and puts it back to
     * 0.
     */
    private int transitionState;

    private int mode;
    /**
     * Set by onSpawnTick and cleared by onMoveTick; while it is false, mode 1 draws only inactive
     * icons.
     */
    private boolean selected;

    private int gil;
    private int crystals;
    /**
     * Starts true so that the first paint draws in full; paint clears it after each full draw.
     */
    private boolean redraw = true;

    private BattleView battleView = null;
    private OffscreenLayer offscreenBuffer = null;

    public SummonPanel(int type, int lvl) {
        summonType = type;
        level = lvl;
        mode = 0;
        selected = false;
        int i;
        // For any other type the panel has no slots, movers or icons, and update or paint would
        // throw.
        if (summonType < 0 || summonType > 2) {
            return;
        }
        int[] startPositions;
        int cycleLen;
        int slotCount;
        // Type 0 has one column of 6 slots, type 1 two columns of 5, and type 2 two columns of 6;
        // getUnitCost reads UNIT_COSTS6, 10 or 12 for the same types.
        if (type == 0) {
            startPositions = START_POSITIONS6;
            cycleLen = 6;
            slotCount = 6;
        } else if (type == 1) {
            startPositions = START_POSITIONS5;
            cycleLen = 5;
            slotCount = 10;
        } else {
            startPositions = START_POSITIONS6;
            cycleLen = 6;
            slotCount = 12;
        }
        slotFlags = new boolean[slotCount];
        for (i = 0; i < slotCount; i++) {
            slotFlags[i] = false;
        }
        changed = true;
        slotMovers = new PointMover[slotCount];
        slotPoints = new Point[slotCount];
        for (i = 0; i < slotCount; i++) {
            int startX;
            int startY;
            // Type 0 sits at x 20; the other types put the first cycleLen slots at x 0 and the
            // rest at x 40.
            if (type == 0) {
                startX = 20;
            } else if (i < cycleLen) {
                startX = 0;
            } else {
                startX = 40;
            }
            // The modulo reuses the same rows for the second column. For type 1, slot 7 gets
            // START_POSITIONS5[2] at x=40.
            startY = startPositions[i % cycleLen];
            slotMovers[i] = new PointMover(startX, startY);
            slotPoints[i] = new Point(startX, startY);
        }
        i = 0;
        while (i < 2) {
            this.activeIcons[i] = new Sprite(summonIconsNormal[summonType][i]);
            this.inactiveIcons[i] = new Sprite(summonIconsAlt[summonType][i]);
            i += 1;
        }
        transitionState = 0;
        // Starting at -1 makes the first setSelectedIndex with any other value count as a change.
        selectedIndex = -1;
        gil = 0;
        crystals = 0;
    }

    @Override
    public final void onTick(int frameCounter) {
    }

    public final void setBattleView(BattleView view) {
        battleView = view;
    }

    @Override
    public final void paint(DrawCanvas canvas, int paintX, int paintY) {
        DrawCanvas graphics = canvas;
        int drawX = paintX;
        int drawY = paintY;
        boolean usesOffscreen = false;
        if (dirty) {
            dirty = false;
            redraw = true;
        }
        // With offscreen drawing off, every paint redraws straight onto canvas.
        if (ENABLE_MIMAGE_OFFSCREEN) {
            if (offscreenBuffer == null) {
                try {
                    offscreenBuffer = GameScene.layerExtra;
                    graphics = offscreenBuffer.getGraphics();
                    usesOffscreen = true;
                } catch (Exception ex) {
                    // If the layer's graphics cannot be had, this paint draws in full directly on
                    // canvas, and nothing is copied afterwards.
                    graphics = canvas;
                    redraw = true;
                }
            } else {
                graphics = offscreenBuffer.getGraphics();
                usesOffscreen = true;
            }
            // the offscreen layer is drawn at its own origin and blitted to (paintX, paintY) afterwards
            drawX = usesOffscreen ? 0 : paintX;
            drawY = usesOffscreen ? 0 : paintY;
        } else {
            redraw = true;
        }
        if (redraw) {
            graphics.drawBitmap(m_img[LOWORD(facingRightSprites[summonType][level])], drawX, drawY);
            if (mode == 0) {
                if (battleView != null) {
                    if (!battleView.menuButton.hidden) {
                        graphics.drawBitmap(m_img[LOWORD(R.drawable.land_dlg_btn_summon_00)], drawX + 30, drawY + 5);
                    }
                    int slotIndex = 0;
                    // For each slot the active icon is drawn if it is hittable, otherwise the inactive
                    // one; if both are hidden, nothing is drawn. Positions are the view bounds
                    // shifted 400 to the left.
                    while (slotIndex < battleView.slotCount) {
                        TileCell activeSlot = battleView.activeSlotIcons[slotIndex];
                        if (!activeSlot.hidden) {
                            graphics.drawBitmap(m_img[LOWORD(activeSlot.getImageId())], (activeSlot.bounds.x + drawX) - 400, activeSlot.bounds.y + drawY);
                        } else {
                            TileCell inactiveSlot = battleView.inactiveSlotIcons[slotIndex];
                            if (!inactiveSlot.hidden) {
                                graphics.drawBitmap(m_img[LOWORD(inactiveSlot.getImageId())], (inactiveSlot.bounds.x + drawX) - 400, inactiveSlot.bounds.y + drawY);
                            }
                        }
                        slotIndex++;
                    }
                }
            } else {
                if (!(battleView == null || battleView.menuButton.hidden)) {
                    graphics.drawBitmap(m_img[LOWORD(R.drawable.land_dlg_btn_summon_01)], drawX + 30, drawY + 5);
                }
                int i = 0;
                while (i < 2) {
                    int threshold;
                    // An icon is active only while selected and crystals are above its threshold. For
                    // type 2 with crystals 3, icon 0 is active and icon 1 is not.
                    switch (summonType) {
                        case 0:
                            threshold = 5;
                            break;
                        case 1:
                            threshold = 5;
                            break;
                        case 2:
                            threshold = i == 0 ? 2 : 5;
                            break;
                        default:
                            threshold = 0;
                            break;
                    }
                    if (threshold >= crystals || !selected) {
                        // The icons stack 80 apart at x + 10: icon 0 at y + 80, icon 1 at y + 160.
                        graphics.drawBitmap(m_img[LOWORD(inactiveIcons[i].imageId)], (drawX + 10), (80 * i) + (drawY + 80));
                    } else {
                        graphics.drawBitmap(m_img[LOWORD(activeIcons[i].imageId)], (drawX + 10), (80 * i) + (drawY + 80));
                    }
                    i++;
                }
            }
            // The copy below still runs when nothing was redrawn, so the layer's last picture is
            // shown again.
            redraw = false;
        }
        if (ENABLE_MIMAGE_OFFSCREEN && usesOffscreen) {
            canvas.drawBitmap(offscreenBuffer, paintX, paintY);
        }
    }

    @Override
    public final boolean update() {
        // changed is true once after construction and after each crystal change in mode 1; it is
        // consumed here.
        boolean shouldRedraw = changed;
        changed = false;
        int slotCount = slotFlags.length;
        for (int i = 0; i < slotCount; i++) {
            // There is no break, so every mover steps on each call even after one has reported
            // movement.
            if (slotMovers[i].step()) {
                shouldRedraw = true;
            }
        }
        if (1 == transitionState) {
            transitionState = 0;
            // A selection change reports true even if nothing else moved.
            return true;
        }
        return shouldRedraw;
    }

    @Override
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public final void setSelectedIndex(int index) {
        // Passing the same index again changes nothing and raises no extra update.
        if (index != selectedIndex) {
            selectedIndex = index;
            transitionState = 1;
        }
    }

    @Override
    public final void toggleMode() {
        // Neither changed nor dirty is set, so the new mode shows at the next paint that redraws.
        mode = mode == 0 ? 1 : 0;
    }

    @Override
    public final void setGil(int newGil) {
        // Only stored for isAvailable; drawing does not use gil, so no repaint is asked for.
        gil = newGil;
    }

    @Override
    public final int getMode() {
        return mode;
    }

    @Override
    public final void setCrystals(int newCrystals) {
        crystals = newCrystals;
        // Only mode 1 draws the icons that depend on crystals, so only mode 1 needs a repaint.
        if (mode == 1) {
            changed = true;
        }
    }

    @Override
    public final void onSpawnTick(int frameIndex) {
        // frameIndex is ignored. Like onMoveTick, this sets no repaint flag, so the icons change
        // at the next redraw.
        selected = true;
    }

    @Override
    public final void onMoveTick(int frameIndex) {
        selected = false;
    }

    @Override
    public final boolean isAvailable(int slot) {
        // A negative slot returns false before the table lookup. Any other value is used
        // as the table index without a range check.
        return slot >= 0 && getUnitCost(summonType, slot) <= gil;
    }
}
