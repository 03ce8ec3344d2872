/*
 * Drives the game as a state machine over five scenes. updateGame advances the current scene each
 * tick and switches state on the scene's return value, and drawFrame paints the current scene
 * followed by the shared fade overlay. From the initial state it loads settings, runs the license
 * check, then shows the logo before the title. From there the title, stage select and game scenes
 * move between each other on codes 1 and 2. Every state change goes through setState, so the scene
 * being left is torn down before the next one is entered.
 */
package com.quanenia.android.crystaldefenders_r;

import android.content.Intent;

import com.dorbetra.lpeclientlibrary.android.EventManager;
import com.dorbetra.lpeclientlibrary.android.model.Event;
import com.dorbetra.lpeclientlibrary.android.session.BufferFullException;

import jp.brivibex.game.BaseScene;
import jp.brivibex.game.GameConfig;
import jp.brivibex.game.GameHelper;
import jp.brivibex.game.GameScene;
import jp.brivibex.game.LicenseCheck;
import jp.brivibex.game.LogoScene;
import jp.brivibex.game.StageSelectScene;
import jp.brivibex.game.TitleScene;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.TextLog;
import jp.brivibex.game.lib.MLibrary;
import jp.brivibex.game.lib.disp.DrawCanvas;

public class CrystalDefenders extends MLibrary implements GameConfig{

    private LogoScene logoScreen = new LogoScene();
    private TitleScene titleScreen = new TitleScene();
    private StageSelectScene menuScreen = new StageSelectScene();
    private GameScene gameScreen = new GameScene();
    private LicenseCheck licenseCheck = new LicenseCheck();
	
	// 0: initial, 1: logo, 2: title, 3: stage select, 4: game, 5: license check
	private int currentState;

	/**
	 * The scene being left, taken from the old currentState, is torn down before currentState is overwritten.
	 * States 0 and 5 have no teardown step.
	 */
	private void setState(int state) {
		switch (currentState) {
		case 1:
			try {
				// Errors while releasing the logo images are swallowed so the switch to the next
				// state still happens.
				LogoScene.releaseImagePackage(LogoScene.logoImagePackage);
			} catch (Exception e) {
				String msg = "appli error TraLogo release 001 e=" + e;
			}
			break;
		case 2:
			titleScreen.unloadImages();
			break;
		case 3:
			menuScreen.release();
			break;
		case 4:
			gameScreen.stop();
		}
		
		// apply
		currentState = state;
		switch(state){
		case 1:
			LogoScene.stopSound();
			logoScreen.setState(0);
			break;
		case 2:
			titleScreen.reset();
			break;
		case 3:
			menuScreen.enter();
			break;
		case 4:
			gameScreen.start();
			break;
		case 5:
			// The license scene must get this library before reset, because its first update calls
			// checkLicense on it.
			licenseCheck.setLibrary(this);
			licenseCheck.reset();
			break;
		}

    }

    @Override
    public final void initGame()
    {
        Config.setDefaults();
        BaseScene.initParams();
        Localizer.loadLocalizedSettings();
        TextLog.clear();
		// Since currentState starts at 0, this runs no teardown and no entry step. Frames stay white
		// until updateGame runs.
		setState(0);
	}
    
    @Override
    public final void drawFrame(DrawCanvas g)
    {
        try
        {
            g.resetClip();
            GameHelper.setFontSize(g, 12);
			// Screen and display sizes are read once, on the first frame drawn, into BaseScene
			// statics that the white fill below and the scenes use.
			if (! BaseScene.m_isScreenSizeSet) {
				BaseScene.m_screenWidth = g.getWidth();
				BaseScene.m_screenHeight = g.getHeight();
				BaseScene.m_displayWidth = getDisplayWidth();
				BaseScene.m_displayHeight = getDisplayHeight();
				BaseScene.m_isScreenSizeSet = true;
			}
            switch(currentState)
            {
			case 1:
					logoScreen.draw(g);
					break;
			case 5:
					licenseCheck.draw(g);
					break;
			case 2:
					titleScreen.draw(g);
					break;
			case 3:
					menuScreen.draw(g);
					break;
			case 4:
					gameScreen.draw(g);
					break;
			case 0:
                		g.setColorRgb(255, 255, 255);
                		g.fillRect(0, 0, BaseScene.m_screenWidth, BaseScene.m_screenHeight);
					break;
			}

			// Drawn after the scene so the fade covers it.
			BaseScene.m_fade.render(g);

		}catch(Exception e){
			String msg = "appli error drawMain e=" + e.toString();
            e.printStackTrace();
		}
    }
    
    @Override
    public final void updateGame()
    {
		try {
			BaseScene.m_fade.update();
			switch(currentState)
			{
			// logo
			case 1:
				if (1 == logoScreen.update()) {
					setState(2);
				}
				break;

			case 0:
				// Saved settings are loaded and applied on the first tick, before any scene is
				// shown.
				Config.load();
				Config.apply();
				setState(5);
				break;

			// license
			case 5:
				if (1 == licenseCheck.update()) {
					setState(1);
					// Once the license passes, the logo starts and one StartGame event is recorded
					// in its own session, then sent. If the event buffer is full, the buffered
					// activity is sent at that point.
					lpeClient = EventManager.getInstance();
					if (lpeClient != null) {
						lpeClient.startSession();
						Event ev = EventManager.createEvent("StartGame");
						try {
							lpeClient.recordEvent(ev);
						} catch (BufferFullException ex) {
							lpeClient.sendActivity();
						}
						lpeClient.endSession();
						try {
							lpeClient.sendActivity();
						} catch (Exception e) {
							String msg = "appli error sendEventManager e="
									+ e.toString();
							e.printStackTrace();
						}
					}
				}
				break;

			// select
			case 3:
				switch (menuScreen.update()) {
				case 1:
					setState(4);
					break;
				case 2:
					setState(2);
					break;
				}
				break;

			// game
			case 4:
				switch (gameScreen.update()) {
				case 1:
					setState(3);
					break;
				case 2:
					setState(2);
					break;
				}
				break;

			// title
			case 2:
				// From the title, code 1 opens stage select and 2 goes straight to the game.
				switch (titleScreen.update()) {
				case 1:
					setState(3);
					break;
				case 2:
					setState(4);
					break;
				}
				break;
			}
		} catch (Exception e) {
			String msg = "appli error doMain e=" + e.toString();
			e.printStackTrace();
		}

	}
	
    @Override
    public final void pauseGame()
	{
		// The pause flag is shared through GameHelper; resume clears it and restarts the looping
		// sound.
		GameHelper.m_isPause = true;
		GameHelper.stopSound();
	}
	
    @Override
    public final void resumeGame()
	{
		GameHelper.m_isPause = false;
		GameHelper.replayLoopSound();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
