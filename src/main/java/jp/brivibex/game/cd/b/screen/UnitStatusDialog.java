/*
 * Shows a level-up panel for one unit: the body, two buttons, a portrait chosen from GameData.mode
 * and info.kind, and a StatusView built from info. Press (onEvent101), drag (onEvent106), release
 * (onEvent103, onEvent104) and cancel (onEvent105) events update the backPressed, levelUpPressed
 * and released flags. Each release that gets through sends one code to the listener. Call
 * setBounds first, then setInfo and setListener, because drawing and release handling read info
 * and listener without checks. Timers started with the codes 401, 402 and 403 pair with the
 * handlers of the same numbers, and each of those handlers steps an alpha value by 0.2.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Color;
import android.graphics.Point;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.status.view.StatusData;
import jp.brivibex.game.cd.status.view.StatusView;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Timer;
import jp.brivibex.game.cd.factory.PortraitFactory;
import jp.brivibex.game.cd.factory.SpriteFactory;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;

/**
 * Level-up dialog with a portrait, a status view and two buttons. The left button reports
 * cancelCode and the right one okCode. A tap on the body reports helpCode, and any other release
 * reports cancelCode.
 */
public final class UnitStatusDialog extends DisplayNode
{
	// class data
	private static CdRect backRect = new CdRect(2, 160, 155, 53);
	/**
	 * The hit rectangles start at y 160, which is 10 above where the button images are drawn (y
	 * 170).
	 */
	private static CdRect levelUpRect = new CdRect(164, 160, 155, 53);

	// data
	private StatusData info;
	/**
	 * Replaced by a new instance on every setBounds call.
	 */
	private StatusView infoView;
	/**
	 * At most one of levelUpPressed and backPressed is true, because each press branch sets one
	 * flag and clears the other.
	 */
	private boolean levelUpPressed;
	private boolean backPressed;
	private DisplayNode listener;
	/**
	 * Compared against info.gold only when drawing. handleRelease does not consult it.
	 */
	private int gil;
	/**
	 * All four codes stay 0 until setListener assigns them.
	 */
	private int cancelCode;
	private int okCode;
	/**
	 * Set by lockDialog and cleared only by setBounds. It blocks press, drag and release handling,
	 * but not drawing or the fade steps.
	 */
	private boolean disabled;
	/**
	 * Opacity of the portrait, clamped to the range 0 to 1 by onEvent402 and onEvent403.
	 */
	private float alpha;
	/**
	 * This Timer is jp.brivibex.game.cd.view.Timer, not the brew Timer of the same name.
	 * fadeEffect is shared by fade-in and fade-out and is null while no fade runs.
	 */
	private Timer fadeEffect;
	/**
	 * Non-null from startPulse until onEvent401 brings infoView.fadeAlpha up to 1.
	 */
	private Timer pulseEffect;
	private int helpCode;
	private int extraCode;
	/**
	 * True from a drag off the held button until the next release or cancel.
	 */
	private boolean released;
	private boolean inputLocked;
	/**
	 * Checked by the fade and touch handlers. setBounds clears it.
	 */
	private boolean finished;

	/**
	 * コンストラクタ
	 */
	public UnitStatusDialog()
	{
	    // Nothing else is set here, so setBounds must run before the dialog draws or handles
	    // input.
	    listener = null;
	    fadeEffect = null;
	    pulseEffect = null;
	}

	/**
	 * Set this before drawing, so that the grey-or-white choice compares against the current
	 * info.gold.
	 */
	public final void setGil(int gil)
	{
	    this.gil = gil;
	}

	@Override
	public final void setBounds(CdRect bounds)
	{
	    super.setBounds(bounds);
	    // The alpha component of 0 makes the node's background colour fully transparent.
	    backgroundColor = Color.argb(0, 0, 0, 0);
	    locked = true;
	    // A new StatusView is created here, so setInfo must be called after setBounds or its
	    // status data is lost.
	    infoView = new StatusView();
	    // Every flag is reset, so calling setBounds again also undoes lockDialog, any finished
	    // state and any held button, and it makes the portrait fully opaque.
	    inputLocked = false;
	    levelUpPressed = false;
	    backPressed = false;
	    released = false;
	    alpha = 1.0f;
	    disabled = false;
	    finished = false;
	}

	public final void setInfo(StatusData info)
	{
	    // info must be non-null, because drawContent, startPulse and handleRelease read its fields
	    // without checks.
	    this.info = info;
	    infoView.setStatusData(info);
	}

	@Override
	public final void onEvent1(TouchEvent event)
	{
	    super.onEvent1(event);
	    // Every touch start also ticks the fade and pulse timers while they exist.
	    if (fadeEffect != null)
	        fadeEffect.tick();
	    if (pulseEffect != null)
	        pulseEffect.tick();
	}

	@Override
	public final void drawContent(DrawCanvas g, MatrixHolder m)
	{
	    // Coordinates are relative to the dialog. The body image starts at y 69, the same top edge
	    // as the help area in handleRelease.
	    drawImage(g, R.drawable.land_dlg_body_levelup, 0, 69);

	    boolean messageTextCache = false;
	    // In the tutorial view the text cache is off during this draw and restored at the end.
	    if (GameHelper.m_isTutorialView)
	    {
	    	// The current setting is saved so that the end of the method puts it back as it was,
	    	// rather than forcing the cache on.
	    	messageTextCache = g.isTextCacheEnabled();
	    	g.setTextCacheEnabled(false);
	    }
	    // Size 12 is still in effect when infoView.draw runs, because the old size is restored
	    // only after that call.
	    final int oldSize = getFontSize();
	    setFontSize(g, 12);
	    g.setColorRgb(255, 255, 255);
	    drawImage(g, (backPressed ? R.drawable.land_dlg_btn_levelup_01 : R.drawable.land_dlg_btn_levelup_00), 2, 170);
	    // x 79 and x 241 (below) are the horizontal middles of backRect (2 + 155 / 2) and
	    // levelUpRect (164 + 155 / 2).
	    drawString(g, MessageText.getMessage(3), 79, 191, 68);

	    // For highlighted info the right button and its label are not drawn at all. Otherwise the
	    // button is drawn grey when gil is below info.gold.
	    if (!info.highlighted)
	    {
	    	int buttonImage = R.drawable.land_dlg_btn_levelup_02;
		    // Example: gil 80 against gold 100 takes the grey branch, which draws _02 whatever the
		    // pressed state. gil 100 against gold 100 takes the white branch.
		    if (gil < info.gold)
		    {
		    	setColor(g, Color.GRAY);
		    	buttonImage = R.drawable.land_dlg_btn_levelup_02;
		    }
		    else
		    {
		    	setColor(g, Color.WHITE);
		    	buttonImage = (levelUpPressed ? R.drawable.land_dlg_btn_levelup_01 : R.drawable.land_dlg_btn_levelup_00);
		    }
		    drawImage(g, buttonImage, 164, 170);

		    // Max-level info shows the footer text; otherwise the header text is shown.
		    String footer = (info.isMaxLevel ? infoView.getFooterText() : infoView.getHeaderText());
		    drawString(g, footer, 241, 191, 68);
	    }

	    final int kind = info.kind;
	    // A GameData.mode other than 0, 1 or 2 also leaves -1, so portraitSprite stays null.
	    int portraitId = -1;
	    // The portrait depends on the world and kind, and the same kind can map to different
	    // images per character. For example, kind 25 gives chara_15 for character 1 and chara_13
	    // for character 2. -2 requests a generated portrait. Unlisted kinds leave -1, and no
	    // sprite is created.
	    if(GameData.mode == 0)
	    {
	    	if (kind == 0)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_00;
	    	}
	    	else if (kind == 1)
	    	{
	    		portraitId = -2;
	    	}
	    	else if (kind == 2)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_02;
	    	}
	    	else if (kind == 3)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_03;
	    	}
	    	else if (kind == 4)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_04;
	    	}
	    	else if (kind == 5)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_05;
	    	}
	    }
	    else if(GameData.mode == 1)
	    {
	    	if (kind == 0)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_00;
	    	}
	    	else if (kind == 1)
	    	{
	    		portraitId = -2;
	    	}
	    	else if (kind == 2)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_02;
	    	}
	    	else if (kind == 3)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_06;
	    	}
	    	else if (kind == 4)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_04;
	    	}
	    	else if (kind == 5)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_05;
	    	}
	    	else if (kind == 6)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_07;
	    	}
	    	else if (kind == 23 || kind == 26)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_13;
	    	}
	    	else if (kind == 24 || kind == 27)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_14;
	    	}
	    	else if (kind == 25 || kind == 28)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_15;
	    	}
	    }
	    else if(GameData.mode == 2)
	    {
	    	if (kind == 0)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_08;
	    	}
	    	else if (kind == 1)
	    	{
	    		portraitId = -2;
	    	}
	    	else if (kind == 2)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_10;
	    	}
	    	else if (kind == 3)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_06;
	    	}
	    	else if (kind == 4)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_04;
	    	}
	    	else if (kind == 5)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_05;
	    	}
	    	else if (kind == 6)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_07;
	    	}
	    	else if (kind == 7)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_11;
	    	}
	    	else if (kind == 8)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_12;
	    	}
	    	else if (kind == 25 || kind == 28)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_13;
	    	}
	    	else if (kind == 26 || kind == 29)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_14;
	    	}
	    	else if (kind == 27 || kind == 30)
	    	{
	    		portraitId = R.drawable.land_lv_bust_chara_15;
	    	}
	    }

	    // -2 は専用の肖像を生成する
	    Sprite portraitSprite = null;
	    if (portraitId == -2)
	    {
	    	// Both sprite kinds are created anew on every draw; nothing in this method keeps them
	    	// between frames.
	    	portraitSprite = PortraitFactory.createPortrait();
	    }
	    else if (portraitId >= 0)
	    {
	    	portraitSprite = SpriteFactory.createSprite(portraitId);
	    }
	    // alpha fades only the portrait.
	    drawImageAlpha(g, portraitSprite, 216, 0, alpha);

	    // Drawn after the portrait, so the status view lies on top wherever the two overlap.
	    infoView.draw(g);
	    setFontSize(g, oldSize);

	    // Same condition as the save above, so the flag is written back only when it was saved.
	    if (GameHelper.m_isTutorialView)
	    	g.setTextCacheEnabled(messageTextCache);
	}

	/**
	 * ダイアログのロックをかける
	 */
	public final void setLocked(boolean locked)
	{
	    // inputLocked gates press and release but not drag. onEvent403 clears it when the fade-in completes.
	    inputLocked = locked;
	}

	@Override
	public final void onEvent401()
	{
	    // fadeAlpha steps by 0.2, so from 0 it reaches 1 in about five calls; the clamp absorbs
	    // float overshoot. pulseEffect is used without a null check, so this must only run while a
	    // pulse timer exists.
	    infoView.fadeAlpha += 0.2f;
	    if (infoView.fadeAlpha >= 1.0f)
	    {
	        infoView.fadeAlpha = 1.0f;
	        pulseEffect.reset();
	        pulseEffect.reset();
	        // Dropping the reference ends this pulse; startPulse creates a fresh timer for the
	        // next one.
	        pulseEffect = null;
	    }
	}

	@Override
	public final void onEvent402()
	{
	    // Once finished is set, alpha stops changing and fadeEffect is neither reset nor released
	    // here.
	    if (finished)
	        return;
	    // Both fades share fadeEffect and stop it once alpha reaches its limit.
	    alpha -= 0.2f;
	    // Example from 1.0: 0.8, 0.6, 0.4, 0.2, then at or near 0. If float rounding leaves a tiny
	    // positive value, one more step clamps it. Unlike the fade-in, inputLocked is left as it
	    // is.
	    if (alpha <= 0.0f)
	    {
	        alpha = 0.0f;
	        fadeEffect.reset();
	        fadeEffect.reset();
	        fadeEffect = null;
	    }
	}

	@Override
	public final void onEvent403()
	{
	    if (finished)
	        return;
	    // Starts from the current alpha. setBounds leaves it at 1.0, so a fade-in started right
	    // after setBounds completes on the first step.
	    alpha += 0.2f;
	    if (alpha >= 1.0f)
	    {
	        alpha = 1.0f;
	        fadeEffect.reset();
	        fadeEffect.reset();
	        fadeEffect = null;
	        // Input is re-enabled once the fade-in finishes.
	        inputLocked = false;
	    }
	}

	public final void setListener(DisplayNode listener)
	{
	    this.listener = listener;
	    // Fixed result codes reported to the listener.
	    cancelCode = 326;
	    okCode = 327;
	    helpCode = 328;
	    extraCode = 329;
	}

	@Override
	public final void onEvent101(TouchEvent event)
	{
	    // Any of these guards returns before the hit test, so the pressed flags keep their earlier
	    // values.
	    if (inputLocked == true)
	        return;

	    if (disabled)
	        return;

	    if (finished)
	        return;

	    // The hit tests below use coordinates relative to the dialog's origin.
	    Point p = event.offsetFrom(this);
	    // A press on one button clears the other. A press outside both clears both.
	    if (CdRectContainsPoint(backRect, p))
	    {
	        backPressed = true;
	        levelUpPressed = false;
	        return;
	    }
	    // The two rectangles cover x 2 to 156 and x 164 to 318, so they never overlap and at most
	    // one test can match.
	    if (CdRectContainsPoint(levelUpRect, p))
	    {
	        levelUpPressed = true;
	        backPressed = false;
	        return;
	    }

	    backPressed = false;
	    levelUpPressed = false;
	}

	@Override
	public final void onEvent106(TouchEvent event)
	{
	    // Without the inputLocked guard, a drag while locked can still clear a held button and set
	    // released.
	    if (disabled)
	        return;

	    if (finished)
	        return;

	    Point p = event.offsetFrom(this);
	    // Leaving the pressed button sets released, so the following release reports nothing. Only
	    // one button is checked per event.
	    if (backPressed && !CdRectContainsPoint(backRect, p))
	    {
	        backPressed = false;
	        released = true;
	        return;
	    }
	    // Example: press the right button, then drag to x 100. levelUpPressed clears and released
	    // is set. The release at x 100 then reports nothing, even though that point lies on the
	    // left button.
	    if (levelUpPressed && !CdRectContainsPoint(levelUpRect, p))
	    {
	        levelUpPressed = false;
	        released = true;
	        return;
	    }
	}

	@Override
	public final void onEvent103(TouchEvent event)
	{
	    // Both release events go through the same handler, so they behave the same way.
	    handleRelease(event.offsetFrom(this));
	}

	@Override
	public final void onEvent104(TouchEvent event)
	{
	    handleRelease(event.offsetFrom(this));
	}

	/**
	 * リリースされた時の処理
	 */
	private void handleRelease(Point p)
	{
	    // These early returns leave the pressed flags set. The next press, or onEvent105, clears
	    // them.
	    if (inputLocked == true)
	        return;

	    if (disabled)
	        return;

	    if (finished)
	        return;

	    // A drag off a button swallows this release and clears the flags.
	    if (released)
	    {
	        backPressed = false;
	        levelUpPressed = false;
	        released = false;
	        return;
	    }
	    // The buttons are tested before the body area, which overlaps them around y 160 to 166. A
	    // release on the right button while info is highlighted reports nothing. A release over a
	    // button that was not pressed falls through to the body or cancel checks.
	    if (CdRectContainsPoint(backRect, p) && backPressed)
	    {
	        // listener is dereferenced without a check, so setListener must already have been
	        // called.
	        listener.dispatch(cancelCode);
	    }
	    else if (CdRectContainsPoint(levelUpRect, p) && levelUpPressed)
	    {
	        if (!info.highlighted)
	        {
	            listener.dispatch(okCode);
	        }
	    }
	    else if (CdRectContainsPoint(new CdRect(0, 69, 320, 98), p))
	    {
	        // Example with no button held: a release at (160, 100) is inside the body area and
	        // reports helpCode, while one at (160, 20) reports cancelCode.
	        listener.dispatch(helpCode);
	    }
	    else
	    {
	        listener.dispatch(cancelCode);
	    }

	    // Every release that gets this far clears all three flags, whatever code it reported.
	    backPressed = false;
	    levelUpPressed = false;
	    released = false;
	}

	/**
	 * 押された状態をリセットする
	 */
	@Override
	public final void onEvent105(TouchEvent event)
	{
	    // Clears the held state without reporting anything, and ignores inputLocked, disabled and
	    // finished.
	    backPressed = false;
	    levelUpPressed = false;
	    released = false;
	}

	@Override
	public final void dispose()
	{
	    super.dispose();
	}

	/**
	 * フェードインを開始する
	 */
	public final void startFadeIn()
	{
	    // Starting a fade-in or fade-out replaces any running fade, since both use fadeEffect.
	    if (fadeEffect != null)
	    {
	        fadeEffect.reset();
	        fadeEffect.reset();
	        fadeEffect = null;
	    }

	    fadeEffect = new Timer();
	    fadeEffect.start(0.05f, this, 403, null, true);
	}

	/**
	 * ボタンを押せなくする
	 */
	public final void lockDialog()
	{
	    // Cleared only by setBounds.
	    disabled = true;
	}

	/**
	 * パルスエフェクトをかける
	 */
	public final void startPulse()
	{
		// No pulse for highlighted info, whose right button is not drawn.
		if (info.highlighted)
			return;

	    // Restarting resets fadeAlpha to 0 and replaces any running pulse timer.
	    infoView.fadeAlpha = 0.0f;
	    if (pulseEffect != null)
	    {
	        pulseEffect.reset();
	        pulseEffect.reset();
	    }
	    pulseEffect = new Timer();
	    // startを呼ぶたびにnewする
	    pulseEffect.start(0.05f, this, 401, null, true);
	}

	/**
	 * フェードアウトを開始する
	 */
	public final void startFadeOut()
	{
	    if (fadeEffect != null)
	    {
	        fadeEffect.reset();
	        fadeEffect.reset();
	        fadeEffect = null;
	    }

	    // alpha is not reset, so a fade-out begun during a fade-in goes down from the current
	    // value.
	    fadeEffect = new Timer();
	    // startを呼ぶたびにnewする
	    fadeEffect.start(0.05f, this, 402, null, true);
	}
}
