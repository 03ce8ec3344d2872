/*
 * Runs the license check as a scene. The first update after reset asks the library to check the
 * license, later updates poll its status, and once a result arrives it waits just over a second
 * before acting. A status of 0 ends in STATE_SUCCESS and update returns 1 to the caller. Any other
 * status posts the alert task to the main thread and stays in STATE_FAILED, returning 0. While
 * checking, draw shows an animated message.
 */
package jp.brivibex.game;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.lib.MLibrary;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.misc.AppResources;

public final class LicenseCheck extends BaseScene{
	public final void reset()
	{
		stopSound();
		state = STATE_INIT;
	}
	
	public final void setLibrary(MLibrary library2)
	{
		library = library2;
	}
	
	public final void draw(DrawCanvas g)
	{
		g.setColorRgb(0, 0, 0);
		g.fillRect(0, 0, BaseScene.m_screenWidth, BaseScene.m_screenHeight);
		switch(state)
		{
		case STATE_LICENSECHECK:
			int fontSize = getFontSize();
			setFontSize(g, 16);
			g.setColorRgb(255, 255, 255);
			String dotStr = AppResources.getString2(R.string.checking_license);
			// Centred on a 480 by 320 area using the text width before dots are added: a 200-pixel
			// string gives x = 140.
			int x = (480 - getStringWidth(dotStr)) / 2;
			int y = (320 - getStringHeight("\u25A1")) / 2;
			int dotNum = m_frame % 4;
			for(int i = 0; i < dotNum; i++)
				dotStr += ".";
			g.drawText(dotStr, x, y);
			setFontSize(g, fontSize);
			break;
		}
	}
	
	public final int update()
	{
		// The mask keeps the counter non-negative after wrapping past Integer.MAX_VALUE, so
		// m_frame % 4 in draw stays in 0 to 3.
		m_frame = m_frame + 1 & 0x7fffffff;

		switch(state)
		{
		case STATE_INIT:
			errorCode = -1;
			mState = -1;
            licenseCheckInitialPhase = 0;
			state = STATE_LICENSECHECK;
			library.checkLicense();//checking for the first time
			break;
			
		case STATE_LICENSECHECK:
            // A status of -1 means no result yet; any other value is copied into mState, which
            // then stays set even if later polls return -1.
            if (-1 != library.getLicenseStatus()) {
                mState = library.getLicenseStatus();
            }
			if(-1 != mState)
			{
                // With the status known, phase 0 notes the time, phase 1 waits until more than
                // 1000 ms have passed, and phase 2 acts, so at least three updates follow the
                // result.
                if(licenseCheckInitialPhase == 0){
                    licenseCheckInitialPhase = 1;
                    licenseCheckInitialTime = System.currentTimeMillis(); //should wait for 1 second before continuing
                }else if(licenseCheckInitialPhase == 1){
                    if(1000 < (System.currentTimeMillis() - licenseCheckInitialTime)){ //wait for 1 second
                        licenseCheckInitialPhase = 2;
                    }
                }else if(licenseCheckInitialPhase == 2){
                    switch(mState)
                    {
                    case 0:
                            state = STATE_SUCCESS;
                            return 1;
                    default:
                    	library.postOnMainThread(mShowAlert);
                            state = STATE_FAILED;
                            break;
                    }
                }
			}
			break;
		}
		return 0;
	}
	
	public static final int STATE_INIT = 0;
	public static final int STATE_LICENSECHECK = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_SUCCESS = 3;
	private static final String STATE_STR[] = {
		"doLicenseCheck", "SUCCESS", "FAILED", "ERROR", "initLicense"
	};
	private int errorCode;
	private long licenseCheckInitialTime;
	private int licenseCheckInitialPhase = 0;
	private final Runnable mShowAlert = new ShowDialogTask(this);
	MLibrary library = null;
	private int state;
	private int m_frame;
	private int mState;
	private boolean firstRun = true;
}
