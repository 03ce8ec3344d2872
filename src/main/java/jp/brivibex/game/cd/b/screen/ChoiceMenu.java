/*
 * Shows a vertical list of up to five entries under a title image and turns touches into a choice
 * sent to listener. init lays out the entry positions, the list's hit rectangle and the labels, so
 * it must run before drawing or touch handling. The touch handlers share hover: onEvent101 sets it
 * to the entry under the point, onEvent106 clears it once the point leaves that entry, and a
 * release calls handleTap. handleTap dispatches itemIds for the highlighted entry, or itemIds[5]
 * for a point outside the list. listener and itemIds are not set in this class, so they must be
 * filled in before a release arrives.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Point;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.factory.SpriteFactory;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.misc.AppResources;

/**
 * Vertical list of choices, 38 pixels per entry. Tapping an entry sends
 * its id to the parent node; tapping outside the list sends the last id.
 */
public final class ChoiceMenu extends DisplayNode
{
	private boolean pressed;
	/**
	 * Index of the highlighted entry, or -1 when none is; drawContent and handleTap both read it.
	 */
	private int hover;
	/**
	 * Six slots: indices 0 to 4 hold the ids of the entries, and index 5 holds the id sent for a
	 * tap outside the list.
	 */
	int[] itemIds;
	DisplayNode listener;
	int count;
	private String[] labels;
	private String[] subLabels;
	private boolean dragging;
	private CdRect listBounds;
	private Sprite titleImage;
	private boolean inputLocked;
	/**
	 * Top-left corners of the five entry images; the same Point objects are rewritten on every
	 * init call.
	 */
	private Point[] points;

	public ChoiceMenu()
	{
		this.hover = -1;
		this.dragging = false;
		this.inputLocked = false;
		this.itemIds = new int[6];
		this.points = new Point[5];
		this.labels = new String[5];
		this.subLabels = new String[5];

		for (int i = 0; i < this.points.length; i++)
		{
			this.points[i] = new Point();
		}
	}

	private void handleTap(Point p)
	{
		// Taps are ignored while inputLocked or pressed is set.
		if ((this.inputLocked) || (this.pressed)) return;

		if (CdRectContainsPoint(this.listBounds, p)) {
			// Entries are 38 pixels tall from listBounds.y: a point at y 100 with listBounds.y 62 gives
			// entry (100 - 62) / 38 = 1.
			int index = (p.y - this.listBounds.y) / 38;

			// Only a release on the entry that is highlighted counts as a choice.
			if (index == this.hover) {
				this.hover = -1;

				if (index < this.count + 1) {
					this.listener.dispatch(this.itemIds[index]);

					if (index == this.count - 1) {
						;
					}
					return;
				}
			}
		} else {
			// This id is sent whatever hover holds, and hover is not reset on this path.
			this.listener.dispatch(this.itemIds[5]);
		}
	}

	public final void init(CdRect bounds, int size)
	{
		super.setBounds(bounds);
		this.inputLocked = false;
		this.dragging = false;
		this.count = size;
		this.hover = -1;
		this.pressed = false;
		// Covers x 156 to 326 and count rows of 38 pixels. With count 4 it is 152 tall, so y runs
		// from 62 to 213 and the row index is 0 to 3.
		this.listBounds = new CdRect(156, 62, 170, this.count * 38);
		this.titleImage = SpriteFactory.createSprite(Localizer.getImageId(6));

		// With count 4 the labels come from the hint id tables and the fifth slot is nulled; any
		// other count fills all five slots from the choice id tables.
		if (this.count == 4) {
			for (int elementIndex = 0; elementIndex < 5; elementIndex++) {
				this.points[elementIndex].x = 156;
				// Entry 2, for example, is placed at y 38 * 2 + 62 = 138, which is the row that
				// handleTap computes from listBounds.
				this.points[elementIndex].y = (38 * elementIndex + 62);

				if (elementIndex < this.count) {
					this.subLabels[elementIndex] = AppResources.getString2(this.hintIdsAlt[elementIndex]);
					this.labels[elementIndex] = AppResources.getString2(this.hintIds[elementIndex]);
				} else {
					this.subLabels[elementIndex] = null;
					this.labels[elementIndex] = null;
				}
			}
		} else {
			for (int elementIndex = 0; elementIndex < 5; elementIndex++) {
				this.points[elementIndex].x = 156;
				this.points[elementIndex].y = (38 * elementIndex + 62);
				this.subLabels[elementIndex] = AppResources.getString2(this.choiceIdsAlt[elementIndex]);
				this.labels[elementIndex] = AppResources.getString2(this.choiceIds[elementIndex]);
			}
		}
	}

	@Override
	public final void drawContent(DrawCanvas canvas, MatrixHolder matrix)
	{
		drawImage(canvas, this.titleImage, 156, 24);
		BitmapImage image = null;
		// The current font size is saved and restored after the loop, so the size 16 used for
		// labels does not carry over into later drawing.
		int fontSize = getFontSize();
		setFontSize(canvas, 16);

		// Only the first count entries are drawn, each with the highlighted base image when its
		// index matches hover.
		for (int elementIndex = 0; elementIndex < this.count; elementIndex++) {
			if (this.hover == elementIndex)
				image = getImage(R.drawable.land_gm_menu_base_01);
			else {
				image = getImage(R.drawable.land_gm_menu_base_00);
			}

			canvas.drawBitmap(image, this.points[elementIndex].x, this.points[elementIndex].y);
			String str = this.labels[elementIndex];
			// The label is placed at the centre of the base image, shifted 2 pixels right and 1
			// pixel up.
			drawString(canvas, str, this.points[elementIndex].x + image.getWidth() / 2 + 2, this.points[elementIndex].y + image.getHeight() / 2 - 1, 68);
		}

		setFontSize(canvas, fontSize);
	}

	@Override
	public final void onEvent101(TouchEvent event)
	{
		if (this.inputLocked) return;

		// Coordinates are taken relative to this node, the space that listBounds is defined in.
		Point point = event.offsetFrom(this);
		this.dragging = false;

		// A point outside the list, or pressed being set, leaves hover as it was.
		if ((!CdRectContainsPoint(this.listBounds, point)) || (this.pressed)) return;

		// This uses the same 38-pixel row arithmetic as handleTap, so the entry highlighted here
		// is the one that a release on the same row chooses.
		int index = (point.y - this.listBounds.y) / 38;

		if (this.hover != index)
			this.hover = index;
	}

	@Override
	public final void onEvent106(TouchEvent event)
	{
		if (this.inputLocked) return;

		Point point = event.offsetFrom(this);
		this.dragging = true;

		// Staying on the highlighted row keeps the highlight. Moving to another row or out of the
		// list clears hover, so a later release inside the list chooses nothing.
		if (CdRectContainsPoint(this.listBounds, point)) {
			int index = (point.y - this.listBounds.y) / 38;
			if (this.hover == index) return;
		}

		this.hover = -1;
	}

	@Override
	public final void onEvent105(TouchEvent event)
	{
	}

	@Override
	public final void onEvent103(TouchEvent event)
	{
		// A release inside (103) and one outside (104) both go through handleTap. A choice still
		// needs the entry to be highlighted first.
		handleTap(event.offsetFrom(this));
	}

	@Override
	public final void onEvent104(TouchEvent event)
	{
		handleTap(event.offsetFrom(this));
	}

	@Override
	public final void dispose() {
		// The null check covers dispose being called before init has created the title sprite.
		if (this.titleImage != null) {
			this.titleImage.reset();
		}
		super.dispose();
	}
}
