/*
 * Draws a two-button yes/no confirmation box and reports the user's choice to a listener node as
 * an integer code. Callers set bounds first, then setCodes, which overrides the default geometry
 * and help code that setBounds installs, then setListener. A press latches one button and a move
 * unlatches it once the pointer leaves. A release or click inside the latched button dispatches
 * yesCode or noCode, after which dismissed blocks further reports. A negative menuCode switches to
 * a compact layout with at most one image button, where other clicks can report noCode.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Color;
import android.graphics.Point;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.lib.misc.AppResources;
import jp.brivibex.game.lib.disp.DrawCanvas;

public final class ConfirmDialog extends DisplayNode
{
	// class data
	private static int[] titleIds = { R.string.land_gm_text_resume_00, R.string.l_dialog_6, R.string.l_dialog_7, R.string.l_dialog_8, R.string.l_dialog_9, R.string.l_dialog_10 };

	// data
	private DisplayNode listener;
	/**
	 * Set by a press on the button; a press never sets it while the other button is already
	 * latched, and it selects the pressed image when drawing.
	 */
	private boolean yesPressed;
	private boolean noPressed;
	/**
	 * Set by lock(); while true, presses no longer latch a button, though the move, release and
	 * click handlers still run.
	 */
	private boolean closed;
	private int yesCode;
	private int noCode;
	private int yesX;
	private int noX;
	/**
	 * Selects the title and layout; negative values use the compact layout, and -1 is the only
	 * negative value that draws or hit-tests a button.
	 */
	private int menuCode;
	private int buttonY;
	private int buttonWidth;
	private int buttonHeight;
	/**
	 * -1 means no help text; setBounds resets it to -1.
	 */
	private int helpCode;
	private boolean inputLocked;
	private boolean dismissed;
	/**
	 * Set by any move and cleared on press or cancel; in the compact -1 layout a dragged gesture
	 * suppresses the noCode report.
	 */
	private boolean dragged;

	/**
	 * Must follow setBounds, which overwrites the geometry and helpCode. For menuCode 0 or above,
	 * the no button spans x 20 to 148 and the yes button spans x 172 to 300, both at y 106 to 152,
	 * so the two rectangles never overlap.
	 */
	public final void setCodes(int menuCode, int helpCode)
	{
	    this.menuCode = menuCode;
	    this.helpCode = helpCode;

	    if (menuCode < 0)
	    {
	        yesX = 71;
	        noX = 24;

	        buttonY = 4;
	        buttonWidth = 249;
	        buttonHeight = 52;
	    }
	    else
	    {
	        yesX = 172;
	        noX = 20;

	        buttonY = 106;
	        buttonWidth = 128;
	        buttonHeight = 46;
	    }
	}

	/**
	 * Installs a transparent background and the default geometry, and clears every press, lock and
	 * dismissal flag, so calling it again readies the dialog for a new choice.
	 */
	@Override
	public final void setBounds(CdRect bounds)
	{
	    super.setBounds(bounds);
	    backgroundColor = Color.argb(0, 0, 0, 0);

	    noPressed = false;
	    yesPressed = false;
	    dragged = false;

	    yesX = 200;
	    noX = 40;
	    buttonY = 50;
	    buttonWidth = 80;
	    buttonHeight = 46;
	    closed = false;
	    helpCode = -1;
	    inputLocked = false;
	    dismissed = false;
	}

	public final void setListener(DisplayNode listener, int yesCode, int noCode)
	{
	    this.listener = listener;
	    this.yesCode = yesCode;
	    this.noCode = noCode;
	}

	@Override
	public final void drawContent(DrawCanvas g, MatrixHolder m)
	{
	    // Compact layout: only menuCode -1 draws anything, a single localized image that switches
	    // while yes is latched.
	    if (menuCode < 0)
	    {
	        if (menuCode == -1)
	        {
	            if (!yesPressed)
	                drawImage(g, Localizer.getImageId(0), yesX, buttonY);
	            else
	                drawImage(g, Localizer.getImageId(1), yesX, buttonY);
	        }
	    }
	    else
	    {
	        final String returnCode = AppResources.getString2(R.string.returnCode);

	        int i;

	        drawImage(g, R.drawable.land_dlg_mes_body_00, 19, 0);
	        int oldSize = getFontSize();

	        // Starts at size 16 and drops by one until the widest title fits. For example, a
	        // widest title measuring 290 at size 16 is remeasured at 15, then 14, until it is at
	        // most 278. The result is cached in GameData, so later dialogs skip the measuring.
	        if (!GameData.messageFontReady)
	        {
	            GameData.messageFontSize = 16;
	            setFontSize(g, GameData.messageFontSize);
	            int maxIndex = 0;
	            int maxWidth = getTextWidth(AppResources.getString2(titleIds[0]));
	            for (i = 1; i < titleIds.length; ++i)
	            {
	                int width = getTextWidth(AppResources.getString2(titleIds[i]));
	                if (maxWidth < width)
	                {
	                    maxWidth = width;
	                    maxIndex = i;
	                }
	            }
	            // Only the title that was widest at size 16 is remeasured while shrinking.
	            while (278 < maxWidth)
	            {
	                --GameData.messageFontSize;
	                setFontSize(g, GameData.messageFontSize);
	                maxWidth = getTextWidth(AppResources.getString2(titleIds[maxIndex]));
	            }
	            GameData.messageFontReady = true;
	        }
	        setFontSize(g, GameData.messageFontSize);

	        String title = null;
	        int id = -1;

	        if (menuCode == 0)
	            id = R.string.land_gm_text_resume_00;
	        else if (menuCode == F_STR_CHACK_MENU1())
	            id = R.string.l_dialog_6;
	        else if (menuCode == F_STR_CHACK_MENU3())
	            id = R.string.l_dialog_7;
	        else if (menuCode == F_STR_CHACK_MENU4())
	            id = R.string.l_dialog_8;
	        else if (menuCode == F_STR_CHACK_MENU2())
	            id = R.string.l_dialog_9;
	        else if (menuCode == F_STR_CHACK_MENU5())
	            id = R.string.l_dialog_10;

	        // A menuCode that matches none of the branches leaves id at -1, so an empty title is
	        // drawn.
	        if (id < 0)
	            title = new String();
	        else
	            title = AppResources.getString2(id);

	        drawText(g, title, Localizer.messageTextOffsetX + 160, 34, 68);

	        if (helpCode != -1)
	        {
	            int lineWidth;
	            // Help text uses the smaller of the fitted size and the size in effect on entry.
	            setFontSize(g, ((GameData.messageFontSize < oldSize) ? GameData.messageFontSize : oldSize));
	            setColor(g, Color.WHITE);

	            String text;
	            if (helpCode == MessageText.F_STR_MENU_HELP1())
	                text = AppResources.getString2(MessageText.dialogIds[0]);
	            else if (helpCode == MessageText.F_STR_MENU_HELP2())
	                text = AppResources.getString2(MessageText.dialogIds[1]);
	            else if (helpCode == MessageText.F_STR_MENU_HELP3())
	                text = AppResources.getString2(MessageText.dialogIds[2]);
	            else if (helpCode == MessageText.F_STR_MENU_HELP4())
	                text = AppResources.getString2(MessageText.dialogIds[3]);
	            else if (helpCode == MessageText.F_STR_MENU_HELP5())
	                text = AppResources.getString2(MessageText.dialogIds[4]);
	            else if (helpCode == MessageText.F_STR_MENU_HELP6())
	                text = AppResources.getString2(MessageText.dialogIds[5]);
	            else if (helpCode == MessageText.F_STR_CHACK_MENU1())
	                text = AppResources.getString2(MessageText.dialogIds[6]);
	            else if (helpCode == MessageText.F_STR_CHACK_MENU3())
	                text = AppResources.getString2(MessageText.dialogIds[7]);
	            else if (helpCode == MessageText.F_STR_CHACK_MENU4())
	                text = AppResources.getString2(MessageText.dialogIds[8]);
	            else if (helpCode == MessageText.F_STR_CHACK_MENU2())
	                text = AppResources.getString2(MessageText.dialogIds[9]);
	            else if (helpCode == MessageText.F_STR_CHACK_MENU5())
	                text = AppResources.getString2(MessageText.dialogIds[10]);
	            else
	                text = new String();

	            // The text is split into lines at returnCode and centred on x 160 by its widest
	            // line. For example, a widest line of 200 starts every line at 60 +
	            // messageTextOffsetX - 1, with lines at y 60, 73, 86 and so on.
	            String[] texts = Localizer.splitText(text, returnCode);
	            int blockWidth = 0;
	            for (i = 0; i < texts.length; ++i)
	            {
	                lineWidth = getStringWidth(texts[i]);
	                if (blockWidth < lineWidth)
	                    blockWidth = lineWidth;
	            }

	            for (i = 0; i < texts.length; ++i)
	                drawText(g, texts[i], 160 - blockWidth / 2 + (Localizer.messageTextOffsetX - 1), 60 + 13 * i);
	        }
	        setFontSize(g, 16);
	        setColor(g, Color.WHITE);
	        if (!noPressed)
	            drawImage(g, R.drawable.land_dlg_btn_unitput_base_00, noX, buttonY);
	        else
	            drawImage(g, R.drawable.land_dlg_btn_unitput_base_01, noX, buttonY);
	        // The label anchor noX + 64, buttonY + 23 is the middle of the 128-by-46 button set by
	        // setCodes.
	        drawString(g, AppResources.getString2(R.string.l_message_24), noX + 64, buttonY + 23, 68);

	        if (!yesPressed)
	            drawImage(g, R.drawable.land_dlg_btn_unitput_base_00, yesX, buttonY);
	        else
	            drawImage(g, R.drawable.land_dlg_btn_unitput_base_01, yesX, buttonY);
	        drawString(g, AppResources.getString2(R.string.l_message_23), yesX + 64, buttonY + 23, 68);
	        // Restores the size in effect on entry, so the node's later drawing starts from its
	        // prior size.
	        setFontSize(g, oldSize);
	    }
	}

	@Override
	public final void onEvent101(TouchEvent e)
	{
	    // Press handler: latches the button under the point unless the other one is already
	    // latched, and clears dragged so each new gesture starts as a tap.
	    if (inputLocked == true)
	        return;

	    if (closed == false)
	    {
	        Point p = e.offsetFrom(this);
	        dragged = false;
	        if (menuCode < 0)
	        {
	            if (menuCode == -1)
	            {
	                if (CdRectContainsPoint(new CdRect(yesX, buttonY, buttonWidth, buttonHeight), p))
	                {
	                    if (!noPressed)
	                        yesPressed = true;
	                }
	            }
	        }
	        else
	        {
	            if (CdRectContainsPoint(new CdRect(noX, buttonY, buttonWidth, buttonHeight), p))
	            {
	                if (!yesPressed)
	                    noPressed = true;
	            }
	            else if (CdRectContainsPoint(new CdRect(yesX, buttonY, buttonWidth, buttonHeight), p))
	            {
	                if (!noPressed)
	                    yesPressed = true;
	            }
	        }
	    }
	}

	/**
	 * Move handler: marks the gesture as dragged and unlatches any button the pointer has left;
	 * moving back inside does not latch it again.
	 */
	@Override
	public final void onEvent106(TouchEvent e)
	{
	    if (inputLocked == true)
	        return;

	    Point p = e.offsetFrom(this);
	    dragged = true;
	    if (noPressed && !CdRectContainsPoint(new CdRect(noX, buttonY, buttonWidth, buttonHeight), p))
	    {
	        noPressed = false;
	    }
	    if (yesPressed && !CdRectContainsPoint(new CdRect(yesX, buttonY, buttonWidth, buttonHeight), p))
	    {
	        yesPressed = false;
	    }
	}

	/**
	 * Release and click both go through handleClick with the point made local to this node;
	 * dismissed stops the second of them from reporting again.
	 */
	@Override
	public final void onEvent103(TouchEvent e)
	{
	    Point p = e.offsetFrom(this);
	    handleClick(p);
	}

	@Override
	public final void onEvent104(TouchEvent e)
	{
	    Point p = e.offsetFrom(this);
	    handleClick(p);
	}

	/**
	 * クリックされた時の処理
	 */
	private void handleClick(Point p)
	{
	    if (inputLocked == true)
	        return;

	    // dismissed prevents a second report. onEvent105 does not clear it.
	    if (dismissed == true)
	        return;

	    if (menuCode < 0)
	    {

	        if (menuCode == -1)
	        {
	            // Releasing on the latched yes button reports yesCode; any other release reports
	            // noCode unless the gesture was dragged.
	            if (!yesPressed || !CdRectContainsPoint(new CdRect(yesX, buttonY, buttonWidth, buttonHeight), p))
	            {
	                if (!dragged)
	                {
	                    noPressed = false;
	                    listener.dispatch(noCode);
	                    dismissed = true;
	                }
	            }
	            else
	            {
	                yesPressed = false;
	                listener.dispatch(yesCode);
	                dismissed = true;
	            }
	        }
	        else
	        {
	            // Any other negative menuCode reports noCode on every click.
	            noPressed = false;
	            listener.dispatch(noCode);
	            dismissed = true;
	        }
	    }
	    else
	    {
	        // In the full layout a choice is reported only while the point is still inside the
	        // latched button; any other release reports nothing.
	        if (noPressed && CdRectContainsPoint(new CdRect(noX, buttonY, buttonWidth, buttonHeight), p))
	        {
	            noPressed = false;
	            listener.dispatch(noCode);
	            dismissed = true;
	            return;
	        }
	        else if (yesPressed && CdRectContainsPoint(new CdRect(yesX, buttonY, buttonWidth, buttonHeight), p))
	        {
	            yesPressed = false;
	            listener.dispatch(yesCode);
	            dismissed = true;
	            return;
	        }
	    }
	}

	/**
	 * メニューコードを返す
	 */
	public final int getMenuCode()
	{
	    return menuCode;
	}

	/**
	 * 押された状態をリセットする
	 */
	@Override
	public final void onEvent105(TouchEvent e)
	{
	    noPressed = false;
	    yesPressed = false;
	    dragged = false;
	}

	/**
	 * Stops new presses from latching; a button that is already latched can still be reported.
	 */
	public final void lock()
	{
	    closed = true;
	}
}
