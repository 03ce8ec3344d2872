/*
 * Debug screen for stepping through a fixed list of sounds and playing the selected one. Its three
 * buttons either set a step direction or play the sound. onEvent1 applies the pending step once
 * and wraps the index, and drawContent shows the name at the selected index. soundResIds and
 * soundNames are parallel arrays, so an entry added to one needs a matching entry at the same
 * position in the other.
 */
package jp.brivibex.game.cd.b.screen;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.factory.WidgetFactory;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.TextLog;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class SoundTestScreen extends DisplayNode {
	/**
	 * 27 entries; both playback and the index wrap in onEvent1 use this array's length.
	 */
	private static final int[] soundResIds = { R.raw.battle_se_fire,
			R.raw.battle_se_kearu, R.raw.battle_se_punch,
			R.raw.battle_se_slow2, R.raw.battle_se_thunder, R.raw.bgm_1,
			R.raw.bgm_2, R.raw.bgm_4, R.raw.bgm_5, R.raw.bgm_6, R.raw.logose,
			R.raw.me_1, R.raw.me_2, R.raw.me_3, R.raw.me_4, R.raw.menu_se_01,
			R.raw.menu_se_04, R.raw.menu_se_05, R.raw.menu_se_08,
			R.raw.menu_se_11, R.raw.menu_se_17, R.raw.menu_se_18,
			R.raw.menu_se_19, R.raw.menu_se_20, R.raw.menu_se_21,
			R.raw.menu_se_22, R.raw.se_tyokobo };

	/**
	 * Read with the same selectedIndex as soundResIds, so its order and length must match that
	 * array.
	 */
	private static final String[] soundNames = { "battle_se_fire",
			"battle_se_kearu", "battle_se_punch", "battle_se_slow2",
			"battle_se_thunder", "bgm_1", "bgm_2", "bgm_4", "bgm_5", "bgm_6",
			"logose", "me_1", "me_2", "me_3", "me_4", "menu_se_01",
			"menu_se_04", "menu_se_05", "menu_se_08", "menu_se_11",
			"menu_se_17", "menu_se_18", "menu_se_19", "menu_se_20",
			"menu_se_21", "menu_se_22", "se_tyokobo" };

	/**
	 * Index into both arrays, moved one step at a time and brought back into range by the wrap in
	 * onEvent1.
	 */
	private int selectedIndex = 0;
	// 0 = idle, 1 = next sound, 2 = previous sound.
	private int stepDirection;

	public SoundTestScreen() {
		this.selectedIndex = 0;
		this.stepDirection = 0;
	}

	@Override
	public final void setBounds(CdRect bounds) {
		// Each call adds three more buttons: next at y 40, previous at y 160 and play at y 220.
		super.setBounds(bounds);
		// Only its buttons take touches; the rest reach the title's buttons below.
		hitEnabled = false;
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(10, 40, 80, 51), R.drawable.land_option_carsol,
				R.drawable.land_option_carsol, this, 1001, 1002));
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(10, 160, 80, 51), R.drawable.land_option_carsol,
				R.drawable.land_option_carsol, this, 1003, 1004));
		addChild(WidgetFactory.createButton(new CdRect(10,
				220, 80, 51), R.drawable.land_option_carsol, this, 1005));
	}

	@Override
	public final void onEvent1(TouchEvent event) {
		// Each requested step is consumed once and the mode cleared, so one press moves one entry.
		// This is why onEvent1002 and onEvent1004 have nothing to do.
		if (1 == this.stepDirection) {
			this.selectedIndex += 1;
			this.stepDirection = 0;
		} else if (2 == this.stepDirection) {
			this.selectedIndex -= 1;
			this.stepDirection = 0;
		}
		// Wrap around in both directions.
		this.selectedIndex = ((this.selectedIndex + soundResIds.length) % soundResIds.length);
	}

	@Override
	public final void drawContent(DrawCanvas canvas,
			MatrixHolder matrix) {
		canvas.setColorArgb(0, 0, 0, 128);
		canvas.fillRect(0, 0, bounds.width, bounds.height);
		canvas.setColor(-1);
		// The range check guards the array read, and the wrap in onEvent1 keeps the index inside
		// it.
		if ((this.selectedIndex >= 0)
				&& (this.selectedIndex < soundResIds.length)) {
			drawString(canvas, "SOUND", 50, 30, 68);
			drawString(canvas, soundNames[this.selectedIndex], 50,
					125, 68);
			drawString(canvas, "PLAY", 50, 220, 36);
		}
		// TextLog is drawn over the panel after the sound entry.
		TextLog.draw(canvas);
	}

	@Override
	public final void onEvent1004() {
	}

	@Override
	public final void onEvent1005() {
		// Plays whichever entry is selected when the tap arrives; a pending step that onEvent1 has
		// not yet applied does not count.
		GameHelper.playSound(0, soundResIds[this.selectedIndex], false);
	}

	@Override
	public final void onEvent1001() {
		this.stepDirection = 1;
	}

	@Override
	public final void onEvent1002() {
	}

	@Override
	public final void onEvent1003() {
		this.stepDirection = 2;
	}
}
