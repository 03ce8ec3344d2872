/*
 * Options screen for volume, music, sound effects and vibration. Touch areas built in setBounds
 * raise events 801 to 808 on this node. The handlers update a field, write it to Config, save it
 * at once, and start or stop sound or vibration. A fade state drives the display: event 1 raises
 * the background alpha to 255 and then enables state 1, where the controls are shown. The back
 * button (804) starts a fade-out to 0, after which isFadeDone returns true. setBounds must run
 * before any event or draw, because it loads the settings and creates the labels, the back button
 * and the sound player.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Color;
import android.graphics.Point;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.factory.WidgetFactory;
import jp.brivibex.game.cd.scene.ButtonNode;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.LabelNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.manual.help.screen.FadeState;
import jp.brivibex.game.cd.text.StringIds;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.SoundPlayer;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.input.Vibration;
import jp.brivibex.game.lib.misc.AppResources;

public class OptionScreen extends DisplayNode implements FadeState, StringIds {
	/**
	 * 0 is fading in, 1 shows the controls, and 2 is fading out.
	 */
	private int fadeState;
	/**
	 * Background alpha, kept within 0 to 255 by limit.
	 */
	private int fadeAlpha;
	/**
	 * Volume from 0 to 100, loaded from Config or set from a touch on the bar.
	 */
	private int volume;
	/**
	 * Each on/off field holds 1 for on and 0 for off, the same byte that is saved in Config.
	 */
	private int musicOn;
	private int soundEffectsOn;
	private int vibrationOn;
	private boolean finished;
	private SoundPlayer optionSe;
	private ButtonNode backButton;
	/**
	 * setBounds overwrites every one of these static layout positions before building the labels,
	 * so these initial values are replaced; for example, optionBarY becomes 45.
	 */
	private static int optionBarX = 235;
	private static int optionBarY = 90;
	private static int optionColumnX = 236;
	private static int optionRowY = 170;
	private static int secondRowX = OptionScreen.optionColumnX;
	private static int secondRowY = 255;
	private static int thirdRowX = OptionScreen.optionColumnX;
	private static int thirdRowY = 255;
	
	private void toggleMusic() {
		// Flips between 1 and 0; any value other than 1 becomes 1.
		musicOn = 1 == musicOn ? 0 : 1;
		// Config slots: 0 volume, 1 music, 2 sound effects, 3 vibration. Each change is saved immediately.
		Config.setValue(Config.MUSIC_ENABLED, (byte)musicOn);
		Config.save();
		// Channel 0 is stopped when music is turned off, and its loop is replayed when it is
		// turned on.
		if(0 == musicOn) {
			GameHelper.stopSound(0);
		} else {
			replayLoopSound(0);
		}
		return;
	}
	
	private void toggleSoundEffects() {
		soundEffectsOn = 1 == soundEffectsOn ? 0 : 1;
		Config.setValue(Config.SOUND_EFFECTS_ENABLED, (byte)soundEffectsOn);
		Config.save();
		if(0 == soundEffectsOn) {
			// Turning sound effects off stops channels 1 to 3; turning it on plays nothing.
			for(int i = 1; i < 4; i++) {
				GameHelper.stopSound(i);
			}
		}
		return;
	}
	
	private void toggleVibration() {
		// Reads the flag from Config rather than vibrationOn, so the field is resynced with the saved
		// value.
		vibrationOn = Config.isVibrationEnabled() ? 0 : 1;
		Config.setValue(Config.VIBRATION_ENABLED, (byte)vibrationOn);
		Config.save();
		if(1 == vibrationOn) {
			Vibration.start();
		}
		return;
	}
	
	@Override
	public final void onEvent802() {
		// Handles the "on" half of the music row. It does nothing if music is already on, so only
		// a change from off toggles.
		if(1 == musicOn) return;
		toggleMusic();
	}
	
	@Override
	public final void onEvent806() {
		// Handles the "off" half of the music row and acts only while music is on.
		if(0 == musicOn) return;
		toggleMusic();
	}
	
	@Override
	public final void onEvent805() {
		// The vibration guards check Config, not vibrationOn.
		if(Config.isVibrationEnabled()) return;
		toggleVibration();
	}
	
	@Override
	public final void onEvent808() {
		if(!Config.isVibrationEnabled()) return;
		toggleVibration();
	}
	
	@Override
	public final void onEvent803() {
		// Same pattern for sound effects: the "on" half acts only while they are off, and the
		// "off" half (807) only while they are on.
		if(1 == soundEffectsOn) return;
		toggleSoundEffects();
	}
	
	@Override
	public final void onEvent807() {
		if(0 == soundEffectsOn) return;
		toggleSoundEffects();
	}
	
	@Override
	public final boolean isFadeDone() {
		return finished;
	}
	
	@Override
	public final void onEvent804() {
		// Disabling the back button keeps further taps from re-triggering it during the fade-out.
		// State 2 makes onEvent1 lower the alpha, and the sound plays at the saved volume.
		backButton.hitEnabled = false;
		fadeState = 2;
		if(null != optionSe) {
			SoundPlayer.setVolume(Config.getVolume());
			optionSe.playNext();
		}
	}
	
	@Override
	public final void onEvent801(TouchEvent t) {
		Point local = t.offsetFrom(this);
		// Maps the touch x across the 240-pixel bar. A local x of 355 gives (355-235)*100/240 =
		// 50; touches left of the bar clamp to 0 and those past its right end clamp to 100.
		volume = limit((local.x - optionBarX) * 100 / 240, 0, 100);
		Config.setValue(Config.VOLUME, (byte)volume);
		Config.save();
		// The volume is applied to channels 0 to 3 at once, so music and effects follow the bar
		// immediately.
		for(int i = 0; i < 4; i++) {
			GameHelper.m_sound.setVolume(i, volume);
		}
		String message = "appli eventOptionSetVolume touchX=" + local.x + " vol=" + volume;
		return;
	}
	
	@Override
	public final void setBounds(CdRect rect) {
		super.setBounds(rect);
		finished = false;
		// The static layout values are reset on every call, so they are the same no matter what
		// ran before.
		optionBarX = 235;
		optionBarY = 45;
		optionColumnX = 236;
		optionRowY = 115;
		secondRowX = optionColumnX;
		secondRowY = 190;
		thirdRowX = optionColumnX;
		thirdRowY = 265;
		// The persisted settings are loaded here so the switches and cursor start from the saved
		// state.
		volume = Config.getVolume();
		musicOn = Config.getValue(Config.MUSIC_ENABLED);
		soundEffectsOn = Config.getValue(Config.SOUND_EFFECTS_ENABLED);
		vibrationOn = Config.getValue(Config.VIBRATION_ENABLED);
		LabelNode label = new LabelNode();
		// The volume bar listens for both 101 and 106, so a tap and a drag both set the volume.
		label.setBounds(new CdRect(optionBarX, optionBarY, 240, 40));
		label.addSlot(this, 801, 101);
		label.addSlot(this, 801, 106);
		addChild(label);
		label = new LabelNode();
		// Each row is split into a 117-pixel "on" half and a 116-pixel "off" half, 233 pixels in
		// all.
		label.setBounds(new CdRect(optionColumnX, optionRowY, 117, 40));
		label.addSlot(this, 802, 101);
		addChild(label);
		label = new LabelNode();
		label.setBounds(new CdRect(optionColumnX + 117, optionRowY, 116, 40));
		label.addSlot(this, 806, 101);
		addChild(label);
		label = new LabelNode();
		label.setBounds(new CdRect(secondRowX, secondRowY, 117, 40));
		label.addSlot(this, 803, 101);
		addChild(label);
		label = new LabelNode();
		label.setBounds(new CdRect(secondRowX + 117, secondRowY, 116, 40));
		label.addSlot(this, 807, 101);
		addChild(label);
		label = new LabelNode();
		label.setBounds(new CdRect(thirdRowX, thirdRowY, 117, 40));
		label.addSlot(this, 805, 101);
		addChild(label);
		label = new LabelNode();
		label.setBounds(new CdRect(thirdRowX + 117, thirdRowY, 116, 40));
		label.addSlot(this, 808, 101);
		addChild(label);
		// The back button at the bottom left sends event 804 to this node.
		backButton = WidgetFactory.createDialog(new CdRect(12, 274, 156, 37), R.drawable.land_btn_base_00, R.drawable.land_btn_base_01, this, 804);
		backButton.setText(AppResources.getString2(R.string.l_message_3));
		backButton.setTextColors(LAND_BTN_BASE_COLOR_NORMAL, LAND_BTN_BASE_COLOR_HIGHLIGHTED);
		backButton.setCompactFont();
		backButton.setTextOffset();
		addChild(backButton);
		// The fade-in starts from fully transparent.
		fadeAlpha = 0;
		fadeState = 0;
		optionSe = new SoundPlayer();
		optionSe.setSoundId(R.raw.menu_se_01);
		return;
	}
	
	@Override
	public final void onEvent1(TouchEvent t) {
		switch(fadeState) {
		// The alpha goes 0, 63, 126, 189, 252, then clamps to 255; the next tick switches to state
		// 1, six ticks in all.
		case 0:
			if(255 <= fadeAlpha) {
				fadeState = 1;
			} else {
				fadeAlpha = limit(fadeAlpha + 63, 0, 255);
			}
			break;
		// The alpha goes 255, 192, 129, 66, 3, then clamps to 0; the next tick sets finished.
		// State 2 itself is left as it is.
		case 2:
			if(fadeAlpha <= 0) {
				finished = true;
			} else {
				fadeAlpha = limit(fadeAlpha - 63, 0, 255);
			}
			break;
		}
	}
	
	@Override
	public final void drawContent(DrawCanvas g, MatrixHolder m) {
		g.resetClip();
		// The background is always drawn at the current alpha, but the controls appear only in
		// state 1, so nothing else shows while fading.
		drawImageAlpha(g, R.drawable.land_option_bg_00, 0, 0, fadeAlpha);
		if(1 == fadeState) {
			int lastFontSize = getFontSize();
			setFontSize(g, 16);
			setColor(g, Color.rgb(194, 100, 2));
			drawString(g, AppResources.getString2(R.string.option_6), optionBarX - 5, optionBarY - 23, 1);
			drawImage(g, R.drawable.land_option_bar, optionBarX, optionBarY);
			drawString(g, AppResources.getString2(R.string.option_7), optionColumnX - 6, optionRowY - 19, 1);
			drawString(g, AppResources.getString2(R.string.option_8), secondRowX - 6, secondRowY - 19, 1);
			drawString(g, AppResources.getString2(R.string.option_9), thirdRowX - 6, thirdRowY - 19, 1);
			setFontSize(g, lastFontSize);
			// The cursor x is volume*225/100 + optionBarX + 6. A volume of 50 gives 112 + 241 =
			// 353.
			drawImage(g, R.drawable.land_option_carsol, volume * 225 / 100 + (optionBarX + 6), optionBarY, 4);
			int colorOn = Color.rgb(0, 0, 0);
			int colorOff = Color.rgb(128, 128, 128);
			String onStr = AppResources.getString2(R.string.option_on);
			String offStr = AppResources.getString2(R.string.option_off);
			// In each row the "on" label is drawn 59 pixels in and the "off" label 174 pixels in,
			// both 16 pixels down.
			int onLabelOffset = 59;
			int offLabelOffset = 174;
			// The active side of each on/off switch is drawn black, the other grey.
			int posX = optionColumnX;
			int posY = optionRowY;
			drawImage(g, musicOn == 1 ? R.drawable.land_option_on : R.drawable.land_option_off, posX, posY);
			g.setColor(musicOn == 1 ? colorOn : colorOff);
			drawString(g, onStr, posX + onLabelOffset, posY + 16, 68);
			g.setColor(musicOn == 1 ? colorOff : colorOn);
			posX += offLabelOffset;
			posY += 16;
			drawString(g, offStr, posX, posY, 68);
			posX = secondRowX;
			posY = secondRowY;
			drawImage(g, soundEffectsOn == 1 ? R.drawable.land_option_on : R.drawable.land_option_off, posX, posY);
			g.setColor(soundEffectsOn == 1 ? colorOn : colorOff);
			drawString(g, onStr, posX + onLabelOffset, posY + 16, 68);
			g.setColor(soundEffectsOn == 1 ? colorOff : colorOn);
			posX += offLabelOffset;
			posY += 16;
			drawString(g, offStr, posX, posY, 68);
			posX = thirdRowX;
			posY = thirdRowY;
			drawImage(g, vibrationOn == 1 ? R.drawable.land_option_on : R.drawable.land_option_off, posX, posY);
			g.setColor(vibrationOn == 1 ? colorOn : colorOff);
			drawString(g, onStr, posX + onLabelOffset, posY + 16, 68);
			g.setColor(vibrationOn == 1 ? colorOff : colorOn);
			// The last row adds the offsets inline instead of moving posX and posY, which yields
			// the same positions.
			drawString(g, offStr, posX + offLabelOffset, posY + 16, 68);
		}
	}
	
}
