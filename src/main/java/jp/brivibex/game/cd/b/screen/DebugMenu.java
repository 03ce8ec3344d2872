/*
 * Debug overlay with three columns, for gil, score and wave, each holding an increase button, a
 * decrease button and an update button, plus buttons that save tutorial data and restart the
 * stage. The increase and decrease buttons each carry two event ids: the first sets a step mode
 * and the second clears it. onEvent1 applies every mode that is set each time it runs, so a value
 * keeps changing until its mode is cleared. The update buttons hand the edited value to battleView
 * through game.post. setBounds creates the buttons, so it must run before any of them can send
 * events.
 */
package jp.brivibex.game.cd.b.screen;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.brew.BrewScreen;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.factory.WidgetFactory;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.battle.unit.summon.TrailPanel;
import jp.brivibex.game.cd.tutorial.land.LandTutorialData;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.lib.disp.DrawCanvas;

/**
 * Debug overlay for editing gil, score and wave, resetting the tutorial
 * and restarting the stage.
 */
public final class DebugMenu extends DisplayNode {
	/**
	 * Edited gil amount; it reaches the battle only when onEvent1005 runs.
	 */
	public int gil = 0;
	private int score = 0;
	/**
	 * Starts at 1, the lower bound that onEvent1 passes to limit for the wave.
	 */
	private int wave = 1;
	private boolean active = false;
	/**
	 * Set by the constructor and not replaced anywhere in this class.
	 */
	private BattleView battleView = null;
	// Step modes: 0 = idle, 1 = increase, 2 = decrease.
	private int gilStep = 0;
	private int scoreStep;
	private int waveStep;

	public DebugMenu(BattleView battleView) {
		this.battleView = battleView;
	}

	@Override
	public final void onEvent903() {
		changeDebugVisible(2);
	}

	@Override
	public final void setBounds(CdRect bounds) {
		super.setBounds(bounds);
		// Each call adds another eleven buttons, so a second call leaves duplicates stacked on the
		// first set. Columns sit at x 10, 110 and 210, with increase at y 40, decrease at y 160
		// and update at y 220. The two single-id dialogs at x 310 send 901 and 902.
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(10, 40, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 1001, 1002));
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(10, 160, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 1003, 1004));
		addChild(WidgetFactory.createButton(new CdRect(10,
				220, 80, 51), R.drawable.land_gm_btn_play_00, this, 1005));
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(110, 40, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 1006, 1007));
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(110, 160, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 1008, 1009));
		addChild(WidgetFactory.createButton(new CdRect(110,
				220, 80, 51), R.drawable.land_gm_btn_play_00, this, 1010));
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(210, 40, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 1011, 1012));
		addChild(WidgetFactory.createBattleDialog(
				new CdRect(210, 160, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 1013, 1014));
		addChild(WidgetFactory.createButton(new CdRect(210,
				220, 80, 51), R.drawable.land_gm_btn_play_00, this, 1015));
		addChild(WidgetFactory.createDialog(
				new CdRect(310, 25, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 901));
		addChild(WidgetFactory.createDialog(
				new CdRect(310, 100, 80, 51), R.drawable.land_gm_btn_play_00,
				R.drawable.land_gm_btn_play_01, this, 902));
	}

	@Override
	public final void onEvent1(TouchEvent event) {
		// All three modes are applied in one call, so several values can move together. Each
		// result goes through limit with its range: gil 0 to 99999 and score 0 to 9999999 in steps
		// of 100, and wave 1 to 30 in steps of 1. For example, gil 200 with gilStep 2 passes 100
		// to limit.
		if (1 == this.gilStep)
			this.gil = this.limit(this.gil + 100, 0, 99999);
		else if (2 == this.gilStep)
			this.gil = this.limit(this.gil - 100, 0, 99999);
		if (1 == this.scoreStep)
			this.score = this.limit(this.score + 100, 0, 9999999);
		else if (2 == this.scoreStep)
			this.score = this.limit(this.score - 100, 0, 9999999);
		if (1 == this.waveStep)
			this.wave = this.limit(this.wave + 1, 1, 30);
		else if (2 == this.waveStep)
			this.wave = this.limit(this.wave - 1, 1, 30);
	}

	@Override
	public final void drawContent(DrawCanvas canvas,
			MatrixHolder matrix) {
		// A translucent black fill covers the whole node before the white text is drawn.
		canvas.setColorArgb(0, 0, 0, 128);
		canvas.fillRect(0, 0, bounds.width, bounds.height);
		canvas.setColor(-1);
		// The text columns at x 50, 150 and 250 line up with the button columns, and the values
		// are drawn at y 125, between the increase and decrease rows.
		drawString(canvas, "GIL", 50, 30, 68);
		drawString(canvas, "" + this.gil, 50, 125, 68);
		drawString(canvas, "UPDATE", 50, 220, 36);
		drawString(canvas, "SCORE", 150, 30, 68);
		drawString(canvas, "" + this.score, 150, 125, 68);
		drawString(canvas, "UPDATE", 150, 220, 36);
		drawString(canvas, "WAVE", 250, 30, 68);
		drawString(canvas, "" + this.wave, 250, 125, 68);
		drawString(canvas, "UPDATE", 250, 220, 36);
		// These two labels belong to the buttons at x 310 that send 901 and 902.
		drawString(canvas, "TUTORIAL INIT", 350, 10, 68);
		drawString(canvas, "STAGE RESTART", 350, 86, 68);
	}

	@Override
	public final void onEvent1004() {
		// Clears the mode set by 1003, which is the second id of the gil decrease button.
		this.gilStep = 0;
	}

	@Override
	public final void onEvent1005() {
		// Every action that uses battleView does nothing while battleView is null.
		if (this.battleView != null) {
			// Gil is written to battleView.gil as well as sent as the first argument of event 272.
			this.battleView.gil = this.gil;
			this.battleView.game.post(272, this.gil, 0);
		}
	}

	@Override
	public final void onEvent1006() {
		// Score buttons follow the gil pattern: 1006 and 1008 set increase and decrease, and 1007
		// and 1009 clear the mode.
		this.scoreStep = 1;
	}

	@Override
	public final void onEvent1007() {
		this.scoreStep = 0;
	}

	@Override
	public final void onEvent1008() {
		this.scoreStep = 2;
	}

	@Override
	public final void onEvent1009() {
		this.scoreStep = 0;
	}

	@Override
	public final void onEvent1010() {
		// Unlike gil, the score is only sent as the event's first argument and is not written onto
		// battleView.
		if (this.battleView != null)
			this.battleView.game.post(273, this.score, 0);
	}

	@Override
	public final void onEvent1011() {
		// Wave buttons use 1011 and 1013 to set increase and decrease, and 1012 and 1014 to clear
		// the mode.
		this.waveStep = 1;
	}

	@Override
	public final void onEvent1012() {
		this.waveStep = 0;
	}

	@Override
	public final void onEvent1013() {
		this.waveStep = 2;
	}

	@Override
	public final void onEvent1014() {
		this.waveStep = 0;
	}

	@Override
	public final void onEvent1015() {
		if (this.battleView != null) {
			// The trail panel is cleared before the wave event is sent. A null waveList casts to
			// null and is skipped.
			TrailPanel trailPanel = ((TrailPanel) this.battleView.waveList);
			if (trailPanel != null)
				trailPanel.clear();
			// The counter runs from 1 to 30 and the event gets it minus one, so wave 1 posts 0 and
			// wave 30 posts 29.
			this.battleView.game.post(274, this.wave - 1, 0);
		}
	}

	@Override
	public final void onEvent904() {
		changeDebugVisible(3);
	}

	@Override
	public final void onEvent905() {
		changeDebugVisible(4);
	}

	@Override
	public final void onEvent1001() {
		// Increase mode for gil, cleared again by 1002.
		this.gilStep = 1;
	}

	@Override
	public final void onEvent1002() {
		this.gilStep = 0;
	}

	@Override
	public final void onEvent1003() {
		this.gilStep = 2;
	}

	@Override
	public final void onEvent901() {
		// Saves a freshly built LandTutorialData. It does not touch battleView, so it runs even
		// when battleView is null.
		new LandTutorialData().save();
	}

	@Override
	public final void onEvent902() {
		if (this.battleView != null) {
			// The restart steps run in this order. Tutorial progress is reloaded before it is
			// checked, so the step-0 test sees what was last saved, for example by onEvent901.
			// Then the map is reloaded, the tables are cleared, the stage is started and the state
			// is changed.
			BrewScreen brewScreen = this.battleView.game.scene;
			if (brewScreen != null) {
				brewScreen.tutorial.load();
				if (brewScreen.tutorial.isStep(0))
					brewScreen.suspended = true;
				brewScreen.load(brewScreen.mapNo);
				brewScreen.clearTables();
				brewScreen.startStage(0, brewScreen.stage);
				brewScreen.changeState(2);
			}
		}
	}
}
