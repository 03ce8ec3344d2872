/*
 * Draws a level-up dialog with two pages chosen by page. Page 0 shows a portrait, a name line with
 * a cost in G, and multi-line job info; any other page shows a summon portrait, its name and
 * summon info. On both pages GameData.mode acts as the character type and, together with slot,
 * picks the images and text. The first draw shrinks the shared GameData.fontSize until the widest
 * info string fits, and that size is then used for the body text on both pages. The dialog is
 * transparent and excluded from hit testing.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Color;
import android.graphics.Point;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.factory.PortraitFactory;
import jp.brivibex.game.cd.factory.SpriteFactory;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.battle.unit.summon.BasePanel;
import jp.brivibex.game.cd.text.DefaultText;
import jp.brivibex.game.cd.text.JobText;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.misc.AppResources;

/**
 * レベルアップDialog
 */
public final class LevelUpDialog extends DisplayNode {
    /**
     * The entry to show. Together with GameData.mode it selects the portrait, name, cost and info
     * text.
     */
    public int slot;
    /**
     * drawContent shows the job page for 0 and the summon page for any other value.
     */
    public int page;
    
    public final boolean isFirstPage() {
        return page == 0;
    }

    /**
     * Matches only 1, while drawContent treats every non-zero page as the summon page.
     */
    public final boolean isSecondPage() {
        return page == 1;
    }

    @Override
    public final void setBounds(CdRect bounds) {
        // After the base bounds are set, the dialog gets a fully transparent background, is
        // locked, and has hit testing turned off.
        super.setBounds(bounds);
        backgroundColor = Color.argb(0, 0, 0, 0);
        locked = true;
        hitEnabled = false;
    }

    /**
     * Splits the job info for slot at newlines and draws one line every 13 pixels down from
     * position. For example, three lines starting at y 180 land at 180, 193 and 206. drawContent
     * sets the fitted font size before calling this.
     */
    private void drawStory(DrawCanvas canvas, Point position) {
        String[] lines = Localizer.splitText(JobText.getJobInfo(this.slot), "\n");

        for (int i = 0; i < lines.length; i++) {
            drawText(canvas, lines[i], position.x, position.y + (i * 13));
        }
    }

    /**
     * Uses the same 13-pixel line layout as drawStory, but for the summon info text.
     */
    private void drawSummon(DrawCanvas canvas, Point position) {
        // Two entries per character type: index = slot + type*2. Type 1 at slot 1 gives 3, so
        // slot must be 0 or 1 on the summon page.
        String[] lines = Localizer.splitText(AppResources.getString2(DefaultText.summonInfoIds[this.slot + (GameData.mode * 2)]), "\n");

        for (int i = 0; i < lines.length; i++) {
            drawText(canvas, lines[i], position.x, position.y + (i * 13));
        }
    }

    @Override
    public final void drawContent(DrawCanvas canvas, MatrixHolder matrix) {
        Sprite portrait = null;

        // The body image is drawn first so that the portrait and text are painted over it.
        drawImage(canvas, R.drawable.land_dlg_body_levelup, 0, 149);

        // Saved so the last step can restore it, because this method changes the font size several
        // times.
        int previousFontSize = getFontSize();
        // -1 is opaque white as an Android ARGB int.
        setColor(canvas, -1);

        // Shrink the shared text font once until the widest info text fits.
        if (!GameData.fontFitted) {
            // Both lists are measured together, so one font size must fit the widest string from
            // either list.
            int[] jobStrings = LevelUpDialog.jobInfoIds;
            int[] summonStrings = LevelUpDialog.summonInfoIds;
            // Fitting starts at size 12 and only ever steps down from there.
            GameData.fontSize = 12;
            setFontSize(canvas, GameData.fontSize);

            // maxIndex and jobStrings together track the widest string. When a summon string is
            // wider, jobStrings is pointed at the summon list so that jobStrings[maxIndex] still
            // names the widest one.
            int maxIndex = 0;
            int maxWidth = GameHelper.getTextWidth(AppResources.getString2(jobStrings[0]));

            for (int i = 1; i < jobStrings.length; i++) {
                int width = GameHelper.getTextWidth(AppResources.getString2(jobStrings[i]));
                if (maxWidth < width) {
                    maxWidth = width;
                    maxIndex = i;
                }
            }

            for (int i = 0; i < summonStrings.length; i++) {
                int width = GameHelper.getTextWidth(AppResources.getString2(summonStrings[i]));
                if (maxWidth < width) {
                    maxWidth = width;
                    maxIndex = i;
                    jobStrings = summonStrings;
                }
            }

            // Shrinks by 1 and re-measures only the widest string, stopping once it is 229 or
            // narrower. For example, a width of 240 at size 12 drops the size to 11 and measures
            // again.
            while (229 < maxWidth) {
                GameData.fontSize--;
                setFontSize(canvas, GameData.fontSize);
                maxWidth = GameHelper.getTextWidth(AppResources.getString2(jobStrings[maxIndex]));
            }

            // Set after fitting so later draws skip the measuring and reuse GameData.fontSize as
            // it is.
            GameData.fontFitted = true;
        }

        // Portrait depends on character type and slot. Slot 1 always uses PortraitFactory.
        // Slots outside the cases (type 0 beyond 5, type 1 beyond 9, type 2 beyond 11) leave
        // portrait null.
        if (page == 0) {
            if (GameData.mode == 0) {
                switch (this.slot) {
                    case 0:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_00);
                        break;
                    case 1:
                        portrait = PortraitFactory.createPortrait();
                        break;
                    case 2:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_02);
                        break;
                    case 3:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_03);
                        break;
                    case 4:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_04);
                        break;
                    case 5:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_05);
                        break;
                    default:
                        break;
                }
            } else if (GameData.mode == 1) {
                switch (this.slot) {
                    case 0:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_00);
                        break;
                    case 1:
                        portrait = PortraitFactory.createPortrait();
                        break;
                    case 2:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_02);
                        break;
                    case 3:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_06);
                        break;
                    case 4:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_04);
                        break;
                    case 5:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_05);
                        break;
                    case 6:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_07);
                        break;
                    case 7:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_13);
                        break;
                    case 8:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_14);
                        break;
                    case 9:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_15);
                        break;
                    default:
                        break;
                }
            } else if (GameData.mode == 2) {
                switch (this.slot) {
                    case 0:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_08);
                        break;
                    case 1:
                        portrait = PortraitFactory.createPortrait();
                        break;
                    case 2:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_10);
                        break;
                    case 3:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_06);
                        break;
                    case 4:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_04);
                        break;
                    case 5:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_05);
                        break;
                    case 6:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_07);
                        break;
                    case 7:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_11);
                        break;
                    case 8:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_12);
                        break;
                    case 9:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_13);
                        break;
                    case 10:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_14);
                        break;
                    case 11:
                        portrait = SpriteFactory.createSprite(R.drawable.land_lv_bust_chara_15);
                		break;
                    default:
                        break;
                }
            }

            // The portrait is drawn after the body image so it appears over the dialog frame.
            drawImage(canvas, portrait, 216, 80);
            // The name line uses a fixed size of 12 rather than the fitted size. It sits at
            // (4,152), just above the info text that starts at y 180.
            setFontSize(canvas, 12);
            Point jobPosition = new Point(0 + 4, 152);
            String jobText = new String();
            String title;
            // Type 1 above slot 6 and type 2 above slot 8 use sub-job names at slot + 16, so
            // type 2 slot 9 reads entry 25. Both forms append the BasePanel lookup value in
            // brackets with "G".
            if (GameData.mode == 1 && this.slot > 6 || GameData.mode == 2 && this.slot > 8) {
                // For example, type 1 with slot 7 reads sub-job name 23, and the line has no job
                // name part.
                title = JobText.getSubJobName(this.slot + 16);
                jobText = title + "  [" + BasePanel.getUnitCost(GameData.mode, this.slot) + "G]";
            } else {
                // Ordinary jobs build title, " 1  ", the job name and the bracketed cost. With a
                // cost of 300 the line ends in "  [300G]".
                String jobName = JobText.getJobName(this.slot);
                title = MessageText.getEndMessage();
                jobText = title + " 1  " + jobName + "  [" + BasePanel.getUnitCost(GameData.mode, this.slot) + "G]";
            }
            drawText(canvas, jobText, jobPosition.x, jobPosition.y);
            // Switches back to the fitted size before the multi-line info is drawn.
            setFontSize(canvas, GameData.fontSize);
            drawStory(canvas, new Point(0 + 4, 180));
        } else {
            // Slot 0 takes the first image of each pair and any other slot the second. Any type
            // other than 0 or 1 uses the last pair.
            if (GameData.mode == 0) {
            	if (this.slot == 0) {
                    portrait = SpriteFactory.createSprite(R.drawable.land_bust_summon_00);
                } else {
                    portrait = SpriteFactory.createSprite(R.drawable.land_bust_summon_01);
            	}
            } else if (GameData.mode == 1) {
                if (this.slot == 0) {
                    portrait = SpriteFactory.createSprite(R.drawable.land_bust_summon_02);
                } else {
                	portrait = SpriteFactory.createSprite(R.drawable.land_bust_summon_03);
                }
            } else if (this.slot == 0) {
                portrait = SpriteFactory.createSprite(R.drawable.land_bust_summon_04);
            } else {
                portrait = SpriteFactory.createSprite(R.drawable.land_bust_summon_05);
            }
            // The summon portrait is placed at (106,0), unlike the job page's (216,80).
            drawImage(canvas, portrait, 106, 0);
            setFontSize(canvas, 12);
            // Uses the same slot + type*2 indexing as drawSummon.
            drawString(canvas, AppResources.getString2(DefaultText.summonIds[this.slot + (GameData.mode * 2)]), 160, 152, 4);
            setFontSize(canvas, GameData.fontSize);
            drawSummon(canvas, new Point(0 + 4, 180));
        }

        // Restores the size that was current on entry, so whatever is drawn next starts from the
        // same font size.
        setFontSize(canvas, previousFontSize);
    }
}
