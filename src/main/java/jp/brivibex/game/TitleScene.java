/*
 * Drives the title screen through numbered sections. Section 0 loads the background and sounds, 1
 * waits for a fade, 2 steps through the logos on the first visit only, 3 and 4 show two world rows
 * with buttons, and 5 animates the chosen world. Section 10 asks whether to continue saved data,
 * and section 6 fades out and returns 1 or 2 once. Presses arrive through the shared ButtonPanel,
 * and layerList holds the buttons, dialog and sub screens that are updated and drawn each frame.
 * Section 9 waits for the manual or option screen to finish fading, then restores section 4.
 */
package jp.brivibex.game;

import android.graphics.Color;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.cd.brew.api.BrewObject;
import jp.brivibex.game.cd.common.GameDefines;
import jp.brivibex.game.cd.factory.WidgetFactory;
import jp.brivibex.game.cd.scene.ButtonNode;
import jp.brivibex.game.cd.scene.CdViewController;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.b.screen.ButtonPanel;
import jp.brivibex.game.cd.b.screen.OptionScreen;
import jp.brivibex.game.cd.b.screen.SoundTestScreen;
import jp.brivibex.game.cd.manual.help.screen.FadeState;
import jp.brivibex.game.cd.manual.help.screen.ManualContent;
import jp.brivibex.game.cd.manual.help.screen.ManualScreen;
import jp.brivibex.game.cd.text.StringIds;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.LoopSoundPlayer;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.SoundPlayer;
import jp.brivibex.game.cd.view.TimeProfiler;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;
import jp.brivibex.game.lib.input.TouchInput;
import jp.brivibex.game.lib.storage.FileStorage;
import jp.brivibex.game.lib.misc.AppResources;
import jp.brivibex.game.lib.misc.LcgRandom;
import jp.brivibex.game.lib.misc.StateBlock;

/**
 * タイトル画面。
 */
public final class TitleScene
    extends BaseScene
    implements ManualContent, BrewObject, GameDefines, StringIds
{
    /** 子。ワールド1。 */
    private static final int INT_CHILD_WORLD_1 = 0;
    /** ワールドボタンの矩形。 */
    private static final CdRect titleButtonRect = new CdRect(22, 15, 239, 52);
    /**
     * start and manual buttons are created in section 4. Section 9 and the return from it set
     * hidden on them, so section 4 must have run first.
     */
    private ButtonNode startButton;
    private ButtonNode manualButton;
    /**
     * The yes, no and message buttons exist only while the section 10 dialog is up. They are
     * children of confirmLayer.
     */
    private ButtonNode yesButton;
    private ButtonNode noButton;
    private ButtonNode messageButton;
    /** 開いているサブ画面。 */
    private DisplayNode transition;
    /** 継続確認ダイアログのレイヤ。 */
    private DisplayNode confirmLayer;
    /** 初回表示のフラグ。ロゴを表示する。 */
    private boolean firstLoad = true;
    /** タイトル画面のモード。 */
    private int section;
    /** ロゴ画面の表示インデックス。 */
    private int pageIndex;
    /** 選択されたワールドのインデックス。 */
    private int selectedWorld;
    /** ワールド強調アニメーション用のカウンター。 */
    private int counter;
    /** ワールド選択後のアニメーションフレーム。 */
    private int revealCount;
    /** メニュー画像への参照。 */
    private int[] menuTextures;
    /** BGMプレイヤー。 */
    private LoopSoundPlayer bgmPlayer;
    /** メニュー操作音。 */
    private SoundPlayer menuSe;
    /** ロゴ表示時サウンド。 */
    private SoundPlayer logoSe;
    /** ワールドのタイトル文字色。 */
    private final int[] worldColors =
        { Color.rgb(85, 133, 222), Color.rgb(230, 176, 31),
            Color.rgb(237, 74, 149) };
    /** ワールドのタイトル文字。 */
    private final int[] worldTitleIds = { R.string.w1_title_info,
        R.string.w2_title_info, R.string.w3_title_info };
    /** 情報画面の表示フラグ。 */
    private boolean info_open;
    /** 情報画面。 */
    private SoundTestScreen infoPanel = null;
    /** レイヤ。 */
    private CdViewController layerList;
    /** ボタン押下状態。 */
    private ButtonPanel touchState;
    /** オフスクリーンバッファ。 */
    private OffscreenLayer offscreenBuffer = null;
    /** オフスクリーンの内容を表示するかどうか。 */
    private boolean useOffscreen = false;
    /**
     * Created only when ENABLE_DRAW_NOSCALE_BACKGROUND is set. do_draw fills it with the
     * background image and display size each frame and then queues it on the canvas.
     */
    private StateBlock backgroundDrawer;

    /** ワールド画像の表示Y座標。 */
    private int[] rowY = new int[3];
    /** ワールド画像の描画レイヤ。 */
    private int[] rowFrame = new int[3];

    /** 画像を読み込みしたかのフラグ。 */
    private boolean imageLoaded = false;

    /**
     * コンストラクタ。
     */
    public TitleScene()
    {
        // offscreenBuffer and backgroundDrawer stay null unless their flags are on, and their
        // later uses are gated by those same flags.
        layerList = new CdViewController();
        touchState = new ButtonPanel(this);
        // オフスクリーン初期化
        if (ENABLE_MIMAGE_OFFSCREEN) {
            offscreenBuffer = new OffscreenLayer();
        }
        if (ENABLE_DRAW_NOSCALE_BACKGROUND) {
            backgroundDrawer = new StateBlock();
        }
    }

    /**
     * タイトル画面のモードを設定し、モードごとに必要な設定をする。
     * 
     * @param section タイトル画面のモード。
     */
    private void setSection(int section)
    {
        // The assignment inside the switch stores the new section before its setup runs.
        switch (this.section = section) {
        case 1: // フェード開始
            // Section 1 of update polls this fade with isReady.
            m_fade.start(1, 0xffffff);
            break;
        case 2: // ロゴを順次表示
            pageIndex = 0;
            break;
        case 3:
            // ワールド画像の表示Y座標を設定
            initRowPositions();
            break;
        case 4: // タイトル画面入力待ち 
            counter = 0;
            // Buttons are built anew each time setSection(4) runs. For that reason, the returns
            // from sections 9 and 10 assign section directly instead, which keeps the existing
            // buttons and avoids adding duplicates.
            startButton = WidgetFactory.createDialog(new CdRect(373, 280, 104, 37),
                    R.drawable.land_btn_base_00, R.drawable.land_btn_base_01,
                    touchState, 701);
            startButton.setText(AppResources.getString2(R.string.l_message_2));
            startButton
                    .setTextColors(LAND_BTN_BASE_COLOR_NORMAL, LAND_BTN_BASE_COLOR_HIGHLIGHTED);
            startButton.setCompactFont();
            startButton.setTextOffset();
            manualButton = WidgetFactory.createDialog(new CdRect(267, 280, 104, 37),
                    R.drawable.land_btn_base_00, R.drawable.land_btn_base_01,
                    touchState, 702);
            manualButton.setText(AppResources.getString2(R.string.land_btn_manual_00));
            manualButton
                    .setTextColors(LAND_BTN_BASE_COLOR_NORMAL, LAND_BTN_BASE_COLOR_HIGHLIGHTED);
            manualButton.setCompactFont();
            manualButton.setTextOffset();
            // Sliding off the manual button is ButtonPanel's cancel: it toggles the sound test.
            manualButton.addSlot(touchState, 104, 104);

            layerList.addScreen(startButton);
            layerList.addScreen(manualButton);
            break;
        case 5: // ワールドボタンタッチ後
            revealCount = 0;
            break;
        case 6: // シーン終了のフェード
            // The layers are released before the snapshot below is drawn, so the snapshot shows
            // what they hold after this call.
            layerList.release(false, null);
            m_fade.start(2, 0);
            if (ENABLE_MIMAGE_OFFSCREEN && !ENABLE_DRAW_NOSCALE_BACKGROUND) {
                // 現在の画面をオフスクリーンに描画して以後はそれを表示する
                do_draw(offscreenBuffer.getGraphics());
                useOffscreen = true;
            }
            break;
        case 9: // サブ画面表示中はボタンを無効化
            // Both buttons become visible again in section 9 of update once the sub screen's fade
            // is done.
            startButton.hidden = true;
            manualButton.hidden = true;
            break;

        case 10: // 継続確認ダイアログ
            confirmLayer = new DisplayNode();
            confirmLayer.setBounds(new CdRect(0, 0, m_screenWidth, m_screenHeight));
            // An alpha of 0xB2 is 178 out of 255, so this full-screen layer darkens the title by
            // about 70 percent behind the dialog.
            confirmLayer.backgroundColor = Color.argb(0xB2, 0, 0, 0);
            layerList.addScreen(confirmLayer);
            // menuTextures entries 7 to 10 come from packMenu, so it needs at least 11 entries.
            // Section 10 is reached only through section 5, after loadMenuImages has run.
            yesButton = WidgetFactory.createDialog(new CdRect(252, 137, 128, 46),
                    menuTextures[7], menuTextures[8], touchState,
                    703);
            noButton = WidgetFactory.createDialog(new CdRect(100, 137, 128, 46),
                    menuTextures[9], menuTextures[10], touchState,
                    704);
            messageButton = WidgetFactory.createDialog(new CdRect(12, 274, 156, 37),
                    R.drawable.land_btn_base_00, R.drawable.land_btn_base_01,
                    touchState, 705);
            messageButton.setText(AppResources.getString2(R.string.l_message_3));
            messageButton
                    .setTextColors(LAND_BTN_BASE_COLOR_NORMAL, LAND_BTN_BASE_COLOR_HIGHLIGHTED);
            messageButton.setCompactFont();
            messageButton.setTextOffset();

            // Because the three buttons are children of confirmLayer, removing and disposing that
            // layer in section 10 takes them all away together.
            confirmLayer.addChild(yesButton);
            confirmLayer.addChild(noButton);
            confirmLayer.addChild(messageButton);
            break;
        default:
            break;
        }
    }

    /**
     * ワールド画像を描画する。
     * 
     * @param canvas 描画先のCanvas。
     * @param frame 選択中ワールドの表示フレーム。
     */
    private void drawWorlds(DrawCanvas canvas, int frame)
    {
        // Rows whose rowFrame is 0 are drawn first, then rows whose rowFrame is 1, which puts the
        // latter on top. Only rows 0 and 1 are drawn. The selected row uses the given frame and the
        // other uses frame 0.
        for (int layer = 0; layer < 2; layer++) // 描画レイヤ順
        for (int j = 1; j >= 0; j--)
            if (layer == rowFrame[j])
                drawImage(canvas,
                        ((j == selectedWorld) ? worldImages[j][frame] : worldImages[j][0]),
                        205, rowY[j]);
    }

    /**
     * ワールドのタイトル文字を縁取りして描画する。
     * 
     * @param canvas 描画先のCanvas。
     */
    private void drawWorldTitles(DrawCanvas canvas)
    {
        // Only the first two title ids and colours are used, matching the two world rows that are
        // drawn.
        for (int i = 0; i < 2; i++) {
            final String title = AppResources.getString2(worldTitleIds[i]);
            // Titles sit 64 pixels below the top of their row. For row 1, rowY is 141, so the text
            // is drawn at y 205.
            int y = rowY[i] + 64;
            // 縁取り
            setColor(canvas, Color.WHITE);

            // The title is drawn in white one pixel left, right, above and below the centre x of
            // 345, then in the row colour on top, which gives a one-pixel outline.
            drawText(canvas, title, 344, y, ANC_CT);
            drawText(canvas, title, 346, y, ANC_CT);
            drawText(canvas, title, 345, y - 1, ANC_CT);
            drawText(canvas, title, 345, y + 1, ANC_CT);
            // 本文
            setColor(canvas, worldColors[i]);
            drawText(canvas, title, 345, y, ANC_CT);
        }
    }

    /**
     * ボタンのタッチ状態を処理する。
     */
    private void handleTouch()
    {
        // needFade records whether a sub screen opened. If one did, the world selection below is
        // skipped for this frame.
        boolean needFade = false;

        // The loop drains every pending press and ends only once no entry of pressed is set, so
        // each consumePress call must clear an entry.
        while (true) {
            int pressCount = 0;
            for (int i = 0; i < touchState.pressed.length; i++) {
                if (touchState.pressed[i]) {
                    pressCount++;
                }
            }
            if (pressCount <= 0) {
                break;
            }
            switch (touchState.consumePress()) {
            case 1: // マニュアル画面開く
                transition = new ManualScreen();
                ((ManualScreen)transition).open(
                        new CdRect(0, 0, m_screenWidth, m_screenHeight), layerList);
                layerList.addScreen(transition);

                playMenuSe();
                needFade = true;
                break;

            case 0: //  オプション開く
                transition = new OptionScreen();
                transition
                        .setBounds(new CdRect(0, 0, m_screenWidth, m_screenHeight));
                layerList.addScreen(transition);

                playMenuSe();
                needFade = true;
                break;

            default:
                break;
            }

        }
        if (needFade) {
            // Section 9 hides both buttons until the sub screen's fade completes.
            setSection(9);
        }
        else {
            // counter cycles from 0 to worldHighlightImages.length + 29. The first 30 frames show
            // no highlight, and each wrap sets selectedWorld from LcgRandom.nextBit. For example,
            // with 10 highlight images the cycle lasts 40 frames.
            counter++;
            if (counter >= worldHighlightImages.length + 30) {
                counter = 0;
                selectedWorld = LcgRandom.nextBit();
            }

            // タッチ処理
            final CdRect rect = new CdRect();
            int i = -1;
            if (TouchInput.isPressed()) {
                int x = (int) TouchInput.getSampleX();
                int y = (int) TouchInput.getSampleY();

                for (int world = INT_CHILD_WORLD_1; world < 2; world++) {
                    // Each hit box is titleButtonRect moved right by the image x of 205 and down
                    // by the row's y. Row 0's box starts at (227, 54) and row 1's at (227, 156),
                    // both 239 by 52.
                    rect.set(titleButtonRect.x + 205, rowY[world]
                        + titleButtonRect.y, titleButtonRect.width, titleButtonRect.height);
                    if (rect.contains(x, y)) {
                        i = world;
                        break;
                    }
                }
            }

            // A hit selects that row and starts its animation in section 5. A touch outside both
            // boxes leaves the random highlight running.
            if (i >= 0) {
                selectedWorld = i;
                setSection(5);
                playMenuSe();
            }
        }
    }

    /**
     * ステージ画像のY位置を初期設定する。
     */
    private void initRowPositions()
    {
        for (int i = INT_CHILD_WORLD_1; i < 2; i++) {
            // Rows sit 102 pixels apart, with row 0 at y 39 and row 1 at y 141. rowY[2] is never
            // set and stays 0.
            rowY[i] = i * 102 + 39;
        }
    }

    /**
     * メニュー用効果音を再生する。
     */
    private void playMenuSe()
    {
        if (menuSe != null) {
            // The volume is read from Config on every play, so each sound uses the current
            // setting.
            SoundPlayer.setVolume(Config.getVolume());
            menuSe.playNext();
        }
    }

    /**
     * タイトル・メニュー画像をロードする。
     */
    private void loadMenuImages() throws Exception
    {
        try {
            loadImagePackage(packTitle);
            loadImagePackage(packSystem);
            loadImagePackage(packTitleParts);

            loadImagePackage(packMenu);
            loadImagePackage(packCommon);
            loadImagePackage(packTitleExtra);

            // menuTextures refers to the packMenu array itself, so the continue dialog's images
            // come from that package.
            menuTextures = packMenu;
            Counter.value = 2;
        } catch (final Exception e) {
            final String message = "appli error loadImagePackageMenu e=" + e;
            // The exception is rethrown, so each caller in update moves to the error section 8.
            throw e;
        }
    }

    /**
     * 継続データの有無をチェックする。
     * 
     * @return 継続データが有ればtrue。
     */
    private static boolean hasContinueData()
    {
        final String fileName = (String)SelectRevision("config1.dat", "config2.dat", "config3.dat");
        final FileStorage fileStorage = new FileStorage();
        try {
            fileStorage.open(fileName, 1);
            final byte[] ldata = fileStorage.read();
            if (ldata != null) {
                // A non-zero int at byte offset 8 counts as saved data. A null read or any
                // exception counts as none.
                return getByteToInt(ldata, 8) != 0;
            }
        } catch (final Exception e) {
            final String message = "appli error isEnableContinueData e=" + e;
        }
        finally {
            // reset runs in finally, so it also happens on the early return.
            fileStorage.reset();
        }
        return false;
    }

    /**
     * 継続データのステージ情報を取得する。
     * 
     * @return ステージのインデックス。
     */
    private static int getContinueStage()
    {
        final String fileName = (String)SelectRevision("config1.dat", "config2.dat", "config3.dat");
        final FileStorage fileStorage = new FileStorage();
        try {
            fileStorage.open(fileName, 1);
            final byte[] ldata = fileStorage.read();
            if (ldata != null) {
                // The stage is the int at offset 28 of the same file. Any failure gives stage 0.
                return getByteToInt(ldata, 28);
            }
        } catch (final Exception e) {
            final String message = "appli error getContinueStage e=" + e;
        }
        finally {
            fileStorage.reset();
        }
        return 0;
    }

    @Override
    public final void reset()
    {
        stopSound();
        // With both flags cleared, do_draw paints black until section 0 loads the background
        // again.
        imageLoaded = false;
        useOffscreen = false;
        // The sound test left open went with the layers' dispose.
        info_open = false;
        // Section 0 has no setup in setSection, so the next update does the loading. firstLoad is
        // not reset, so later visits skip the logos.
        setSection(0);
        // ボタン押下状態をリセット
        for (int i = 0; i < touchState.pressed.length; i++) {
            touchState.pressed[i] = false;
        }
    }

    @Override
    public final void do_draw(DrawCanvas canvas)
    {
        try {
            // オフスクリーン描画
            if (useOffscreen) {
                // While the snapshot is shown, nothing else is drawn, so the screen stays frozen
                // on that frame.
                canvas.drawBitmap(offscreenBuffer, 0, 0);
            }
            else {
                // 背景画像処理
                if (!imageLoaded) {
                    canvas.setColorRgb(0, 0, 0);
                    canvas.fillRect(0, 0, m_screenWidth, m_screenHeight);
                }

                // Section 8 is the error section that every failed load in update moves to.
                if (8 == section) {
                    canvas.setColorRgb(255, 255, 255);
                    canvas.drawText("エラーが発生しました", 0.0F, 0.0F);
                }
                else {
                    if (imageLoaded) {
                        if (ENABLE_DRAW_NOSCALE_BACKGROUND) {
                            backgroundDrawer.fifth = R.drawable.land_title_bg_light;
                            backgroundDrawer.first = 0;
                            backgroundDrawer.second = 0;
                            backgroundDrawer.third = m_displayWidth;
                            backgroundDrawer.fourth = m_displayHeight;
                            canvas.addImageCommand(backgroundDrawer);
                        }
                        else {
                            TimeProfiler.start();
                            drawImage(canvas, R.drawable.land_title_bg_light, 0, 0);
                            TimeProfiler.stop();
                        }
                    }

                    switch (section) {
                    case 2: // ロゴを順次表示
                        {
                            final int page = pageIndex;
                            // pageIndex can reach logoImages.length before section 2 ends, so the
                            // index is held at the last logo. With 3 logos, page 3 draws image 2.
                            final int i = logoImages.length <= page ? logoImages.length - 1 : page;
                            drawImage(canvas, logoImages[i], 235, 75);
                        }
                        break;

                    case 3: // 全画像表示
                        drawWorlds(canvas, 0);
                        drawWorldTitles(canvas);
                        break;
                    case 4: // 入力待ち
                        drawWorlds(canvas, 0);
                        drawWorldTitles(canvas);
                        // The highlight appears only after the 30-frame gap. counter - 30 runs
                        // from 0 to worldHighlightImages.length - 1 before handleTouch wraps
                        // counter.
                        if (selectedWorld >= 0 && counter >= 30) {
                            drawImage(canvas, worldHighlightImages[counter - 30], 205,
                                    rowY[selectedWorld]);
                        }
                        break;
                    case 6: // シーン終了のフェード中
                        // Text caching is off while fading out and is turned back on after
                        // layerList has drawn.
                        canvas.setTextCacheEnabled(false);
                        // fall through
                    case 5: // ワールド選択後のアニメーション
                        // revealCount can reach the frame count in section 5, so limit is given
                        // the range 0 to the last frame index.
                        drawWorlds(canvas, limit(revealCount, 0, worldImages[selectedWorld].length - 1));
                        drawWorldTitles(canvas);
                        break;
                    default:
                        break;
                    }

                    // UI共通描画
                    layerList.draw(canvas);

                    if (6 == section) {
                        canvas.setTextCacheEnabled(true);
                    }
                }
            }
        } catch (final Exception e) {
            final String message = "appli error TraTitle sec=" + section + " img=" + imageLoaded;
            e.printStackTrace();
        }
    }

	@Override
	public final void unloadImages() {
		try {
            Counter.value = 0;
            imageLoaded = false;
            releaseImagePackage(packTitleBg);
            releaseImagePackage(packTitle);
            releaseImagePackage(packLogo);
            releaseImagePackage(packSystem);
            releaseImagePackage(packTitleParts);
            releaseImagePackage(packMenu);
            releaseImagePackage(packCommon);
            releaseImagePackage(packTitleExtra);
            if (ENABLE_MIMAGE_OFFSCREEN) {
                // Only the buffer is recycled. The object is kept, and section 0 creates its
                // buffer again on the next visit.
                offscreenBuffer.recycle();
            }

            System.gc();
            gcVM();
            // The constructor does not run again, so these same objects are used on the next
            // visit.
            layerList.dispose();
            touchState.dispose();
        } catch (final Exception e) {
            final String message = "appli error TraTitle release e=" + e;
            e.printStackTrace();
        }		
	}

	public final int update() {
		int result = 0;
        
        switch (section) {
        case 0: // 画像とサウンドの準備
            try {
                // 全体画像ロード
                loadImagePackage(packTitleBg);
                // オフスクリーン作成
                if (ENABLE_MIMAGE_OFFSCREEN) {
                    // A failed buffer creation is turned into an exception, so it ends in section
                    // 8 like a failed load.
                    if (!offscreenBuffer.createBuffer(m_screenWidth, m_screenHeight)) {
                        throw new Exception();
                    }
                }
                imageLoaded = true;
                bgmPlayer = new LoopSoundPlayer();
                bgmPlayer.setSoundId(R.raw.bgm_6);
                LoopSoundPlayer.setVolume(Config.getVolume());
                bgmPlayer.play(true);
                // サウンド設定
                menuSe = new SoundPlayer();
                menuSe.setSoundId(R.raw.menu_se_01);
                logoSe = new SoundPlayer();
                logoSe.setSoundId(R.raw.logose);

                setSection(1);
            } catch (final Exception ex) {
                final String message = "appli error TraTitle main 001 e=" + ex;
                setSection(8);
            }
            break;

        case 1: // フェード終了待ち
            if (m_fade.isReady()) {
                m_fade.reset();

                try {
                    // The first visit shows the logos. Later visits load the menu images, set the
                    // row positions themselves because section 3 is skipped, and go straight to
                    // section 4.
                    if (firstLoad) {
                        // ロゴ画像ロード
                        loadImagePackage(packLogo);
                        setSection(2);
                        firstLoad = false;
                    }
                    else {
                        loadMenuImages();
                        initRowPositions();
                        setSection(4);
                    }
                } catch (final Exception ex) {
                    final String message = "appli error TraTitle main 002 e=" + ex;
                    setSection(8);
                }
            }
            break;

        case 2: // ロゴ画像を順次表示
            // One logo page is shown per update, and pageIndex climbs up to logoImages.length. The
            // logo sound plays once, on the update where pageIndex is 1.
            if (logoImages.length > pageIndex) {
                if (1 == pageIndex && logoSe != null) {
                    SoundPlayer.setVolume(Config.getVolume());
                    logoSe.playNext();
                }
                pageIndex++;
            }
            else {
                // After the last page, the logo package is freed before the menu images load.
                try {
                    // ロゴ画像解放
                    releaseImagePackage(packLogo);
                    // メニュー画像ロード
                    loadMenuImages();
                    setSection(3);
                } catch (final Exception ex) {
                    final String message = "appli error TraTitle main 003 e=" + ex;
                    setSection(8);
                }
            }
            break; 

        case 3:
            // Section 3 lasts a single update, so the world rows draw once without buttons before
            // section 4 adds them.
            setSection(4);
            break;
        case 4: // 入力待ち
            handleTouch();
            break;

        case 5: // メイン選択処理
            // Section 5 waits one update per image of the chosen world. With 4 images, four
            // updates advance revealCount and the fifth one moves on.
            if (revealCount < worldImages[selectedWorld].length) {
                revealCount++;
                break;
            }

            // ワールド情報設定
            setParams(PARAM_GAMEVERSION, selectedWorld);

            GameData.setMode(BaseScene.GetRevision());

            // With saved data, the saved stage is preset and section 10 asks the player what to
            // do. Otherwise the scene goes straight to stage select.
            if (hasContinueData()) {
                setParams(PARAM_GAMESTAGE, getContinueStage());
                setSection(10);
            }
            else {
                setParams(PARAM_NEXTSECTION, NEXTSECTION_STAGE_SELECT);
                setParams(PARAM_CONTINUE, CONTINUE_FALSE);
                setSection(6);
            }
            break;

        case 6: // フェード終了待ち
            if (m_fade.isReady()) {
                // Section 7 has no handler, so the scene stays there after returning its result
                // once.
                setSection(7);

                // Continuing returns 2 and keeps the saved stage. Any other choice resets the
                // stage to 0 and returns 1.
                if (NEXTSECTION_GAME == getParams(PARAM_NEXTSECTION)) {
                    result = 2;
                }
                else {
                    setParams(PARAM_GAMESTAGE, 0);
                    result = 1;
                }
            }
            break;

        case 9: // サブ画面の終了待ち
            // Whatever handleTouch stored in transition must implement FadeState for this cast.
            if (((FadeState)transition).isFadeDone()) {
                layerList.removeScreen(transition);
                transition.detach();
                transition = null;
                m_fade.reset();
                // The section is set directly so the hidden buttons are reused rather than
                // rebuilt.
                section = 4;
                startButton.hidden = false;
                manualButton.hidden = false;
            }
            break;

        case 10: // データ続行確認表示
            {
                boolean needFade = false;

                switch (touchState.consumePress()) {

                case 2: // 最初から
                    setParams(PARAM_NEXTSECTION, NEXTSECTION_STAGE_SELECT);
                    setParams(PARAM_CONTINUE, CONTINUE_FALSE);
                    setSection(6);
                    needFade = true;

                    playMenuSe();
                    break;

                case 3: // 継続
                    setParams(PARAM_NEXTSECTION, NEXTSECTION_GAME);
                    setParams(PARAM_CONTINUE, CONTINUE_TRUE);
                    setSection(6);
                    needFade = true;

                    playMenuSe();
                    break;

                case 4: // 確認を閉じて入力待ちに戻る
                    // Setting section directly keeps the current start and manual buttons.
                    section = 4;
                    needFade = true;

                    playMenuSe();
                    break;

                default:
                    break;
                }

                // Every handled choice removes and disposes the dialog layer. With no press, the
                // dialog stays up.
                if (needFade) {
                    layerList.removeScreen(confirmLayer);
                    confirmLayer.dispose();
                    confirmLayer = null;
                }
            }
            break;

        default:
            break;
        }

        // layerList updates every frame after the section logic, including any screen added during
        // this same update.
        layerList.update();

        return result;
    }

    /**
     * 情報の表示開閉を切り替える。
     */
    public final void toggleInfo()
    {
        // Each open creates a new SoundTestScreen 40 pixels from the left, and each close removes
        // and disposes it. info_open chooses which, so at most one panel exists at a time.
        if (!info_open) {
            infoPanel = new SoundTestScreen();
            infoPanel.setBounds(new CdRect(40, 0, 440, 320));
            layerList.addScreen(infoPanel);
            info_open = true;
        }
        else {
            layerList.removeScreen(infoPanel);
            infoPanel.dispose();
            infoPanel = null;
            info_open = false;
        }

    }
}
