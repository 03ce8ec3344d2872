/*
 * Runs the stage-select screen as a state machine: update() is called once per frame and draw()
 * renders the current state. State 0 loads images, reads per-stage hiscores and clear flags from
 * the current version's save file, and starts music. State 3 waits for a fade, and 4 handles
 * touches that move the highlight, return to the title or confirm a stage. State 6 plays the
 * engage animation, 5 fades out before update returns 1 for the game or 2 otherwise, and 2 shows
 * an error. The four stage strips are perspective quads laid out through posX, width and distance.
 * With ENABLE_MIMAGE_OFFSCREEN, static parts are pre-rendered into an offscreen layer that draw()
 * blits first.
 */
package jp.brivibex.game;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.cd.brew.api.BrewObject;
import jp.brivibex.game.cd.common.GameDefines;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.text.StringIds;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.LoopSoundPlayer;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.SoundPlayer;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;
import jp.brivibex.game.lib.input.TouchInput;
import jp.brivibex.game.lib.storage.FileStorage;
import jp.brivibex.game.lib.misc.AppResources;

public final class StageSelectScene extends BaseScene implements BrewObject, GameDefines, StringIds {
    /**
     * Created once and shared by every instance; it halves red, green and blue and keeps alpha,
     * and it darkens the strips that are not selected.
     */
    private static ColorFilter darkFilter = null;

    private int animFrame;

    private LoopSoundPlayer bgm;
    private int selected;
    private int previousSelected;
    private float touchX;
    private boolean moving;
    /**
     * posX, width and distance hold one entry per stage strip, indexed 0-3; once the layout
     * settles, the selected strip is 160 wide and the others 60.
     */
    private int[] posX = new int[4];
    private int[] width = new int[4];
    /**
     * Filled from the save file in state 0; drawStage treats 0 as uncleared and any other value as
     * cleared, and 2 also draws an extra mark.
     */
    private int[] clearFlags = new int[4];
    private int[] hiscore = new int[4];
    private int[] distance = new int[4];
    /**
     * Hit area of the return button drawn at 387,276; a press inside it leaves for the title.
     */
    private CdRect touchArea = new CdRect(379, 262, 99, 53);
    private boolean touching;
    /**
     * Set after the description font has been fitted once; textSize then keeps that size for the
     * life of the instance.
     */
    private boolean textFitted;
    private int textSize;
    private OffscreenLayer offscreenImage = null;
    private Matrix matrix = null;

    private int buttonImage;
    private SoundPlayer se;
    private int state;
    private int frameCounter;

    public StageSelectScene() {
        for (int i = 0; i < 4; i++) {
            clearFlags[i] = 0;
            hiscore[i] = 0;
            distance[i] = 1;
        }
        moving = false;

        if (ENABLE_MIMAGE_OFFSCREEN) {
            offscreenImage = new OffscreenLayer();
        }

        matrix = new Matrix();

        if (darkFilter == null) {
            ColorMatrix cm = new ColorMatrix();
            cm.setScale(0.5f, 0.5f, 0.5f, 1.0f);
            darkFilter = new ColorMatrixColorFilter(cm);
        }

        textFitted = false;
    }

    /**
     * Each state's one-time setup runs here on entry; update() then polls the fade or the
     * animation every frame.
     */
    private void setState(int state) {
        this.state = state;

        switch (state) {
        case 4:
            touching = false;
            break;
        case 5:
            // For the game exit, state 6 has already baked the shaded strips into the layer, so
            // only the texts (flags 1) and the last engage frame are added. draw() in state 5 then
            // just blits the layer during the black fade.
            if (NEXTSECTION_GAME == getParams(PARAM_NEXTSECTION)) {
                if (ENABLE_MIMAGE_OFFSCREEN) {
                    DrawCanvas graphics = offscreenImage.getGraphics();
                    setFontSize(graphics, 12);
                    drawStage(graphics, 1, false);
                    drawBackground(graphics);
                }
                m_fade.start(2, 0);
            } else {
                // For the title exit the layer holds only the gradient, so the full stage picture
                // is baked in, and the fade uses white instead of black.
                if (ENABLE_MIMAGE_OFFSCREEN) {
                    DrawCanvas graphics = offscreenImage.getGraphics();
                    setFontSize(graphics, 12);
                    drawStage(graphics, 0, false);
                }
                m_fade.start(2, 0xFFFFFF);
            }
            break;
        case 3:
            // Fade with mode 1 on black; update() waits in state 3 until the fade reports ready.
            m_fade.start(1, 0);
            break;
        case 6:
            animFrame = 0;
            // Bakes the shaded strips, info and button into the layer (flags 2, so no texts); each
            // state-6 frame then draws only the texts and the animation on top.
            if (ENABLE_MIMAGE_OFFSCREEN) {
                DrawCanvas graphics = offscreenImage.getGraphics();
                drawStage(graphics, 2, true);
            }
            bgm.setSoundId(R.raw.me_1);
            LoopSoundPlayer.setVolume(Config.getVolume());
            bgm.play(false);
            break;
        default:
            break;
        }
    }

    /**
     * Fills the area row by row, from 255 gray at the top down toward black, with integer division
     * truncating toward zero. For height 320, row 0 is 255, row 160 is 128 (255 - 127) and row 319
     * is 1. Nothing is drawn when either size is zero or negative.
     */
    private static void drawGradient(DrawCanvas canvas, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        for (int y = 0; y < height; y++) {
            canvas.setColorRgb(0xff + y * -255 / height, 0xff + y * -255 / height, 0xff + y * -255 / height);
            canvas.fillRect(0, 0 + y, width, 1);
        }
    }

    // flags: 1 skips the stage strips, info and button; 2 skips the texts
    private void drawStage(DrawCanvas canvas, int flags, boolean shade) {
        int revision = getParams(PARAM_GAMEVERSION);
        boolean showMessage = (2 != flags);
        boolean showInfo = (1 != flags);

        // The caller's font size is saved here and restored at the end, so drawStage leaves font
        // settings as it found them.
        int fontSize = getFontSize();
        int infoImageId = 0;
        BitmapImage infoImage = getImage(R.drawable.land_map_infotxt_bg_00);

        BitmapImage stripImage = null;
        if (showInfo) {
            int worldIndex = getParams(PARAM_GAMEVERSION);
            stripImage = getImage(stageImages[worldIndex]);

            // Strips are painted from distance 3 down to 0, so nearer strips cover farther ones
            // and the selected strip (distance 0) ends on top.
            for (int dist = 3; dist >= 0; dist--) {
                for (int i = 0; i < 4; i++) {
                    if (dist == distance[i]) {
                        // Skew shrinks as the strip widens: width 60 gives 40, 100 gives 24 and
                        // 160 gives 0, so only narrowed strips look slanted.
                        float skew = (1.0f - ((width[i]-60) / 100.0f)) * 40.0f;
                        boolean isLeft = false;
                        boolean isActive = false;
                        // Strips left of the selection take the left-hand slant; the selected
                        // strip takes it only when the selection last moved left (previousSelected
                        // greater than selected).
                        if (i == selected) {
                            isActive = true;
                            if (previousSelected > selected)
                                isLeft = true;
                        } else {
                            if (i < selected)
                                isLeft = true;
                        }
                        float pos[] = null;
                        // Left-hand strips keep their left edge full height and pull in the right
                        // edge: the top drops by skew and the bottom rises by twice skew.
                        // Right-hand strips mirror this. For width 60 and skew 40, the short edge
                        // runs from y 104 to 304.
                        if (isLeft) {
                            pos = buildQuad(posX[i], 64, width[i], 320, 0.0f, skew);
                        } else {
                            pos = buildQuad(posX[i], 64, width[i], 320, skew, 0.0f);
                        }
                        float[] uv = null;
                        // The source is column i of the strip image: 128 wide, starting at row 19,
                        // 218 tall, mapped onto the skewed quad.
                        uv = buildQuad(i * 128 + 0, 19, 128, 218, 0.0f, 0.0f);
                        if (shade) {
                            if (isActive) {
                                canvas.setColorFilter(null);
                            } else {
                                canvas.setColorFilter(darkFilter);
                            }
                        }
                        canvas.drawVertices(stripImage, pos.length, pos, uv);
                    }
                }
            }

            // Clears the filter so that later drawing is not darkened.
            if (shade) {
                canvas.setColorFilter(null);
            }

            int xOffset = 100;
            canvas.drawBitmapRegion(infoImage, xOffset, 224, 0, 0, 280, 92);

            // infoImage now refers to this version's label image; the title, stage label, extra
            // mark and hiscore digits below are all cut from it.
            infoImageId = stageLabelPackages[revision][0];
            infoImage = getImage(infoImageId);
            canvas.drawBitmapRegion(infoImage, 112, 8, 0, 346, 256, 16);

            // The label band index is selected*2, plus 1 when the stage has a nonzero clear flag,
            // and each band is 40 pixels tall; stage 2 cleared uses band 5, at offset 200.
            canvas.drawBitmapRegion(infoImage, -16, 28, 0, (selected * 2 + (clearFlags[selected] == 0 ? 0
                                                                        : 1))
                                                        * 40, 512, 40);
            if (2 == clearFlags[selected]) {
                canvas.drawBitmapRegion(infoImage, Localizer.getPerfectOffsetX(selected), 24, 0,
                        464, 32, 32);
            }
        }

        if (showMessage) {
            int xOffset = 108;

            setFontSize(canvas, 16);
            setColor(canvas, Color.WHITE);
            drawString(canvas, AppResources.getString2(R.string.l_message_53),
                    xOffset, 228, ANC_L);
        }

        if (showInfo) {
            canvas.drawBitmapRegion(infoImage, 360, 229, 160, 496, 16, 16);
            int scoreX = 348;
            int score = hiscore[selected];
            // Digits are drawn from the right: the last digit sits at x 348 and each earlier digit
            // 10 pixels further left, using glyph digit*16 from row 496. For example, 305 draws 5
            // at 348, 0 at 338 and 3 at 328.
            int digits = getNumberDigit(score);
            for (int i = 0; i < digits; i++) {
                canvas.drawBitmapRegion(infoImage, scoreX - i * 10, 229, score % 10 * 16, 496, 16, 16);
                score /= 10;
            }
        }

        if (showMessage) {
            boolean cacheEnabled = false;
            // In state 5 the text cache is turned off while the description is drawn, and the
            // previous setting is restored afterwards.
            if (ENABLE_DRAW_TEXT_CACHE && 5 == state) {
                cacheEnabled = canvas.isTextCacheEnabled();
                canvas.setTextCacheEnabled(false);
            }
            // Measures every description of every version at size 14 and keeps the index of the
            // widest. It then lowers the size one step at a time until that string is at most 270
            // wide. Later calls reuse textSize without measuring again.
            if (!textFitted) {
                // shrink the font until the widest stage description fits 270 pixels
                textSize = 14;
                setFontSize(canvas, textSize);

                int maxWidth = getTextWidth(AppResources.getString2(mapInfoIds[0]));
                int count = mapInfoIds.length;
                int widest = 0;
                for (int idx = 1; idx < count; idx++) {
                    int textWidth = getTextWidth(AppResources.getString2(mapInfoIds[idx]));
                    if (maxWidth < textWidth) {
                        maxWidth = textWidth;
                        widest = idx;
                    }
                }

                while (270 < maxWidth) {
                    textSize--;
                    setFontSize(canvas, textSize);
                    maxWidth = getTextWidth(AppResources.getString2(mapInfoIds[widest]));
                }
                textFitted = true;
            }
            setFontSize(canvas, textSize);
            canvas.setColorRgb(0, 0, 0);

            // mapInfoIds holds four descriptions per version, so version 1, stage 2 reads entry 6.
            int textIndex = 4 * revision + selected;
            drawText(canvas, mapInfoIds[textIndex], 104, 256);
            if (ENABLE_DRAW_TEXT_CACHE && 5 == state) {
                canvas.setTextCacheEnabled(cacheEnabled);
            }
        }

        if (showInfo) {
            drawImage(canvas, buttonImage, 387, 276);
        }

        if (showMessage) {
            setFontSize(canvas, 14);
            String s = AppResources.getString2(R.string.l_message_3);
            // A normal button gets a gray label. A pressed button gets a black outline, made by
            // drawing the label one pixel off in four directions, with the highlight color drawn
            // on top.
            if (R.drawable.land_map_btn_base_00 == buttonImage) {
                setColor(canvas, BaseScene.LAND_BTN_BASE_COLOR_NORMAL);
                drawString(canvas, s, 429, 291, ANC_CC);
            } else {
                canvas.setColorRgb(0, 0, 0);
                drawString(canvas, s, 429 + 1, 291, ANC_CC);
                drawString(canvas, s, 429 - 1, 291, ANC_CC);
                drawString(canvas, s, 429, 291 + 1, ANC_CC);
                drawString(canvas, s, 429, 291 - 1, ANC_CC);
                setColor(canvas, BaseScene.LAND_BTN_BASE_COLOR_HIGHLIGHTED);
                drawString(canvas, s, 429, 291, ANC_CC);
            }
        }

        setFontSize(canvas, fontSize);
    }

    /**
     * Returns a six-vertex triangle fan as 12 floats: the rectangle center first, then top-left,
     * top-right, bottom-right, bottom-left, and top-left again to close the fan. yA lowers the
     * left top corner and raises the left bottom corner by 2*yA; yB does the same on the right.
     * For example, (0,0,10,20,0,0) gives 5,10 0,0 10,0 10,20 0,20 0,0.
     */
    private static float[] buildQuad(float x, float y, float w, float h, float yA,
                                     float yB) {
        float x1 = w / 2.0f + x;
        float y1 = h / 2.0f + y;
        float x2 = x;
        float y2 = y + yA;
        float x3 = x + w;
        float y3 = y + yB;
        float x4 = x + w;
        float y4 = y + h - yB * 2.0f;
        float x5 = x;
        float y5 = y + h - yA * 2.0f;
        float x6 = x;
        float y6 = y + yA;

        return new float[] { x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6 };
    }

    /**
     * Draws the current engage frame: the left and right 128-pixel halves of engage_bg meet at the
     * screen center. Each half is scaled by its frame table and shifted vertically by
     * frame[0]-160. An animFrame past a table's end reuses that table's last frame, so tables of
     * different lengths all hold still at the end.
     */
    private void drawBackground(DrawCanvas canvas) {
        BitmapImage bgImage = getImage(R.drawable.engage_bg);
        {
            int frame = animFrame < engageLeftFrames.length ? animFrame : engageLeftFrames.length - 1;
            float width = 128.0f * engageLeftFrames[frame][1];
            float height = 128.0f * engageLeftFrames[frame][2];
            float x = m_screenWidth / 2 - width;
            float y = m_screenHeight / 2 - height / 2.0f;
            float[] pos = buildQuad(x, engageLeftFrames[frame][0] - 160.0f + y, width, height, 0.0f, 0.0f);
            float[] uv = buildQuad(0.0f, 0.0f, 128.0f, 128.0f, 0.0f, 0.0f);
            canvas.drawVertices(bgImage, pos.length, pos, uv);
        }
        {
            int frame = animFrame < engageRightFrames.length ? animFrame : engageRightFrames.length - 1;
            float width = 128.0f * engageRightFrames[frame][1];
            float height = 128.0f * engageRightFrames[frame][2];
            float x = m_screenWidth / 2;
            float y = m_screenHeight / 2 - height / 2.0f;
            float[] pos = buildQuad(x, engageRightFrames[frame][0] - 160.0f + y, width, height, 0.0f, 0.0f);
            float[] uv = buildQuad(128.0f, 0.0f, 128.0f, 128.0f, 0.0f, 0.0f);
            canvas.drawVertices(bgImage, pos.length, pos, uv);
        }
        {
            matrix.reset();
            Matrix matrix = this.matrix;

            // The title image is chosen by the detected language.
            BitmapImage titleImage = getImage(engageTitleImages[Localizer.detectLanguage()][0]);

            int frame = animFrame < engageLogoFrames.length ? animFrame : engageLogoFrames.length - 1;
            float width = titleImage.getWidth();
            float height = titleImage.getHeight();

            // The pre-operations act on the image in reverse order: the image is first centered on
            // the origin and scaled by frame[2] and frame[3]. It is then rotated by frame[1]
            // degrees and moved to the screen center plus frame[0]-160.
            matrix
                    .setTranslate(m_screenWidth / 2, m_screenHeight / 2
                                    + (engageLogoFrames[frame][0] - 160.0f));
            matrix.preRotate(engageLogoFrames[frame][1]);
            matrix.preScale(engageLogoFrames[frame][2], engageLogoFrames[frame][3]);
            matrix.preTranslate(-(width / 2.0f), -(height / 2.0f));

            canvas.drawBitmap(titleImage, matrix);
        }
    }

    /**
     * Snaps the layout to the stage stored in m_params without animation: the selected strip is
     * 160 wide and centered, the others 60. Strips next to the selection overlap it by 5 pixels
     * and overlap each other by 15. With m_screenWidth 480 and stage 1, posX is 105, 160, 315 and
     * 360.
     */
    private void layoutStages() {
        selected = getParams(PARAM_GAMESTAGE);
        for (int i = 0; i < 4; i++) {
            if (i == selected)
                width[i] = 160;
            else
                width[i] = 60;
        }

        posX[selected] = (m_screenWidth - width[selected]) / 2;
        if (selected > 0) {
            int x = posX[selected] - -5;
            for (int j = selected - 1; j >= 0; j--) {
                posX[j] = x - width[j];
                x = posX[j] + 15;
            }
        }
        if (3 > selected) {
            int x = posX[selected] + width[selected] - 5;
            for (int j = selected + 1; j < 4; j++) {
                posX[j] = x;
                x = x + width[j] - 15;
            }
        }
        updateDistances();
    }

    /**
     * Moves the layout one step toward its target on each call. The selected strip grows by 20 up
     * to 160 and slides 40 pixels at a time toward the center, snapping once it is within 40. The
     * other strips shrink by 20 down to 60, and neighbours are rebuilt with the same overlaps as
     * layoutStages. A strip at width 60 reaches 160 on the fifth call.
     */
    private void animateLayout() {
        boolean growing = false;
        boolean sliding = false;
        if (160 > width[selected]) {
            if (160 <= width[selected] + 20) {
                width[selected] = 160;
            } else {
                width[selected] += 20;
                growing = true;
            }
        }
        int x = (m_screenWidth - width[selected]) / 2;
        if (posX[selected] - 40 > x || x > posX[selected] + 40) {
            if (x > posX[selected]) {
                posX[selected] += 40;
                sliding = true;
            } else {
                posX[selected] -= 40;
                sliding = true;
            }
        } else {
            posX[selected] = x;
        }
        // moving reflects only the selected strip's growth and slide, not the shrinking of the
        // others; while it is true, a center press does not confirm the stage.
        if (growing || sliding)
            moving = true;
        else
            moving = false;
        for (int j = 0; j < 4; j++) {
            if (j == selected)
                continue;
            if (60 < width[j]) {
                if (60 >= width[j] - 20)
                    width[j] = 60;
                else
                    width[j] -= 20;
            }
        }
        if (selected > 0) {
            int leftX = posX[selected] - -5;
            for (int k = selected - 1; k >= 0; k--) {
                posX[k] = leftX - width[k];
                leftX = posX[k] + 15;
            }
        }
        if (3 > selected) {
            int rightX = posX[selected] + width[selected] - 5;
            for (int l = selected + 1; l < 4; l++) {
                posX[l] = rightX;
                rightX = rightX + width[l] - 15;
            }
        }
    }

    /**
     * Each distance is how many slots a strip is from the selection (0 to 3); drawStage paints
     * strips in this order.
     */
    private void updateDistances() {
        for (int i = 0; i < 4; i++) {
            if (selected == i)
                distance[i] = 0;
            else
                distance[i] = abs(selected - i);
        }
    }

    /**
     * Prepares a fresh run; update() in state 0 then does the loading.
     */
    public final void enter() {
        stopSound();
        buttonImage = R.drawable.land_map_btn_base_00;
        frameCounter = 0;
        setState(0);
    }

    /**
     * Background first: the offscreen layer when it has a bitmap, otherwise the gradient drawn
     * directly.
     */
    public final void draw(DrawCanvas canvas) {
        if (ENABLE_MIMAGE_OFFSCREEN && offscreenImage.getBitmap() != null) {
            canvas.drawBitmap(offscreenImage, 0, 0);
        } else {
            drawGradient(canvas, m_screenWidth, m_screenHeight);
        }

        // States 0 and 1 draw only the background.
        switch (state) {
        default:
            return;

        case 5:
            canvas.setTextCacheEnabled(false);
            // Without the layer the full picture is redrawn on every fade frame; with it, the
            // picture baked in setState(5) is already on screen.
            if (!ENABLE_MIMAGE_OFFSCREEN) {
                if (NEXTSECTION_GAME != getParams(PARAM_NEXTSECTION)) {
                    drawStage(canvas, 0, false);
                } else {
                    drawStage(canvas, 0, true);
                    drawBackground(canvas);
                }
            }
            break;

        case 6:
            // With the layer, the shaded strips are already baked in, so only the texts are added
            // before the animation.
            if (ENABLE_MIMAGE_OFFSCREEN) {
                drawStage(canvas, 1, false);
            } else {
                drawStage(canvas, 0, true);
            }
            drawBackground(canvas);
            return;

        case 4:
            drawStage(canvas, 0, false);
            int arrowFrames = 5;
            // The arrows bob one pixel every 4 frames over 5 steps, at 140 to 144 pixels from the
            // center. The left arrow shows only when a stage lies to the left, the right one only
            // when a stage lies to the right.
            int arrowStep = frameCounter / 4 % arrowFrames;
            int arrowOffset = 140 + arrowStep;
            if (selected > 0) {
                canvas.setRotation(5);
                drawImage(canvas, R.drawable.land_dlg_btn_summon_00, m_screenWidth / 2 - arrowOffset, 144,
                        ANC_RC);
            }
            if (3 > selected) {
                canvas.setRotation(4);
                drawImage(canvas, R.drawable.land_dlg_btn_summon_00, m_screenWidth / 2 + arrowOffset, 144,
                        ANC_LC);
            }
            canvas.setRotation(0);
            return;

        case 3:
            canvas.setTextCacheEnabled(false);
            drawStage(canvas, 0, false);
            break;

        case 2:
            canvas.setColorRgb(255, 255, 255);
            canvas.drawText("エラーが発生しました", 0, 0);
            return;
        }

        // Only states 3 and 5 reach this line, and it turns the text cache back on after they
        // disabled it.
        canvas.setTextCacheEnabled(true);
    }

    /**
     * Frees the packages of every version, not only the current one, plus the offscreen layer; an
     * exception skips the rest and is swallowed.
     */
    public final void release() {
        try {
            releaseImagePackage(stageSelectPackage);

            for (int i = 0; i < stageMapPackages.length; i++) {
                releaseImagePackage(stageMapPackages[i]);
            }

            releaseImagePackage(stageInfoPackage);

            for (int i = 0; i < stageLabelPackages.length; i++) {
                releaseImagePackage(stageLabelPackages[i]);
            }

            if (ENABLE_MIMAGE_OFFSCREEN) {
                offscreenImage.recycle();
            }

            System.gc();
            gcVM();
        } catch (Exception exception) {
            String s = "appli error TraStageSelect release e=" + exception;
        }
    }

    public final int update() {
        // Masking keeps the counter non-negative on overflow (Integer.MAX_VALUE + 1 becomes 0), so
        // the arrow step stays within 0-4.
        frameCounter = frameCounter + 1 & 0x7fffffff;
        switch (state) {
        case 0:
            if (ENABLE_MIMAGE_OFFSCREEN) {
                // Without a buffer the layer cannot be drawn, so the scene goes straight to the
                // error state.
                if (!offscreenImage.createBuffer(m_screenWidth, m_screenHeight)) {
                    setState(2);
                    return 0;
                }

                DrawCanvas graphics = offscreenImage.getGraphics();
                drawGradient(graphics, m_screenWidth, m_screenHeight);
            }
            try {
                // The map and label packages follow the current version, and the save file name is
                // picked the same way.
                int revision = getParams(PARAM_GAMEVERSION);

                loadImagePackage(stageSelectPackage);

                loadImagePackage(stageMapPackages[revision]);

                loadImagePackage(stageInfoPackage);

                loadImagePackage(stageLabelPackages[revision]);

                byte data[] = null;
                String fileName = (String) BaseScene.SelectRevision("config1.dat", "config2.dat",
                        "config3.dat");

                FileStorage storage = new FileStorage();
                try {
                    storage.open(fileName, 1);
                    data = storage.read();
                    // A null read counts as no save data, so all hiscores and flags become 0.
                    if (data != null) {
                        // hiscores are stored at ints 18-21, clear flags at ints 22-25
                        for (int i = 0; i < 4; i++) {
                            hiscore[i] = getByteToInt(data, (i + 18) * 4);
                            clearFlags[i] = getByteToInt(data, (i + 22) * 4);
                        }

                    } else {
                        for (int i = 0; i < 4; i++) {
                            hiscore[i] = 0;
                            clearFlags[i] = 0;
                        }
                    }
                } catch (Exception readError) {
                    String message = "appli error getStageSelectHiscore e=" + readError;
                    // Rethrown to the outer catch, which switches to the error state; the finally
                    // block still resets the storage first.
                    throw readError;
                }

                finally {
                    storage.reset();
                }

                bgm = new LoopSoundPlayer();
                bgm.setSoundId(R.raw.me_4);
                LoopSoundPlayer.setVolume(Config.getVolume());
                bgm.play(true);

                se = new SoundPlayer();
                se.setSoundId(R.raw.menu_se_01);

                // The layout is snapped to the stored stage before the fade starts, so the first
                // visible frame already shows that stage centered.
                layoutStages();

                setState(3);
            } catch (Exception exception) {
                String message = "appli error TraStageSelect main 002 e=" + exception;
                setState(2);
            }
            return 0;

        case 3:
            // Resets the fade once it is ready, then starts accepting input.
            if (m_fade.isReady()) {
                m_fade.reset();
                setState(4);
            }
            break;

        case 4:
            boolean pressed = TouchInput.isPressed();
            boolean moveSelection = false;
            int direction = 0;

            // Each press triggers one action. A press inside the button leaves for the title. A
            // press within 60 pixels of the center confirms the selected stage, unless the layout
            // is still moving. Any other press shifts the selection one stage toward the pressed
            // side.
            if (pressed) {
                touching = true;
                float tmpX = TouchInput.getSampleX();

                float tmpY = TouchInput.getSampleY();

                if (touchArea.contains((int) tmpX, (int) tmpY)) {
                    buttonImage = R.drawable.land_map_btn_base_01;
                    if (se != null) {
                        SoundPlayer.setVolume(Config.getVolume());
                        se.playNext();
                    }
                    setParams(PARAM_NEXTSECTION, NEXTSECTION_TITLE);
                    setState(5);
                } else {
                    touchX = tmpX;

                    // While the strips are still animating, a center press falls through to the
                    // side test and shifts the selection; a press exactly at the center counts as
                    // left.
                    if (!moving && m_screenWidth / 2 - 60 <= touchX
                            && touchX <= m_screenWidth / 2 + 60) {
                        setParams(PARAM_GAMESTAGE, selected);
                        setParams(PARAM_NEXTSECTION, NEXTSECTION_GAME);
                        setState(6);
                    } else {
                        if (m_screenWidth / 2 < touchX) {
                            direction = 1;
                            moveSelection = true;
                        } else {
                            direction = -1;
                            moveSelection = true;
                        }
                    }
                }
            }

            {
                // touching is cleared as soon as the finger is no longer held.
                boolean held = TouchInput.isHeld();
                if (!held)
                    touching = false;
            }

            // The selection is clamped to 0-3. previousSelected and the distances change only when
            // the selection really moves, so a press past either end keeps the current slant
            // direction.
            if (moveSelection) {
                int oldSelected = selected;

                selected = selected + direction;
                if (selected < 0) {
                    selected = 0;
                } else if (4 <= selected) {
                    selected = 3;
                }

                if (oldSelected != selected) {
                    previousSelected = oldSelected;
                    updateDistances();
                }
            }

            // Runs every frame in state 4, pressed or not, so the strips keep easing toward the
            // new layout.
            animateLayout();

            break;

        case 5:
            // The return value tells the caller where to go: 1 for the game, 2 otherwise; later
            // updates in state 1 return 0.
            if (m_fade.isReady()) {
                setState(1);
                if (NEXTSECTION_GAME == getParams(PARAM_NEXTSECTION))
                    return 1;
                else
                    return 2;
            }
            break;

        case 6:
            // The animation runs until the longest of the three frame tables is used up. Low-spec
            // mode advances two frames per update, and drawBackground clamps any overshoot. With a
            // longest table of 30 frames, animFrame climbs from 0 to 30 over 30 updates and the
            // 31st update enters state 5.
            int maxAnima = engageLeftFrames.length;
            if (maxAnima < engageRightFrames.length) {
                maxAnima = engageRightFrames.length;
            }
            if (maxAnima < engageLogoFrames.length) {
                maxAnima = engageLogoFrames.length;
            }
            if (maxAnima > animFrame) {
                if (ENABLE_LOW_SPEC) {
                    animFrame += 2;
                } else {
                    animFrame++;
                }
            } else {
                setState(5);
            }
            break;
        }
        return 0;
    }
}
