/*
 * Runs the in-game scene as a small state machine. update() loads image packages and the static
 * offscreen layers, builds a BattleView under the root CdViewController, and then waits for the
 * opening fade before reaching the main state. Every update also advances the node tree and reads
 * the shared PARAM_NEXTSECTION value; a title or stage-select request stores a result code and
 * starts the closing fade, and update returns that code once the fade ends. do_draw clears the
 * screen to black and then draws either the tree or an error message. reset stops sound and
 * returns to idle, so the next update loads everything again.
 */
package jp.brivibex.game;

import jp.brivibex.game.cd.scene.CdViewController;
import jp.brivibex.game.cd.b.screen.BattleView;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;

/** ゲームアプリケーションのゲーム部分。 */
public final class GameScene extends BaseScene
{
    /** ゲームループの状態遷移値。 */
    private int state;
    /** シーン終了時に返す値。 */
    private int resultCode;
    /** ゲーム画面のルートノード。 */
    private CdViewController objectList;

    /**
     * コンストラクタ。
     */
    public GameScene()
    {
        // The root controller is created only here. After unloadImages disposes it, the idle state
        // adds a new BattleView to this same object.
        objectList = new CdViewController();
    }

    /**
     * These layers are static, so they outlive any one GameScene. update creates each layer only
     * while it is null, and unloadImages recycles it and sets it back to null so a later load
     * allocates a fresh buffer.
     */
    public static OffscreenLayer layerMain = null;
    public static OffscreenLayer layerSecond = null;
    public static OffscreenLayer layerExtra = null;
    
    /**
     * 状態変数を更新し、状態へ遷移したときに必要な初期化を行う。
     * 
     * @param s 遷移する状態値。
     */
    private void setState(int s)
    {
        state = s;
        // Only the enter and leave states start a fade here. They use start modes 1 and 2, and
        // update polls the fade with isReady.
        switch (state) {
        case STATE_ENTER:
            m_fade.start(1, 0); // フェードを開始する。
            break;
        case STATE_LEAVE:
            m_fade.start(2, 0);
            break;
        default:
            break;
        }
    }

    @Override
    public final void do_draw(DrawCanvas canvas)
    {
        try {
            // The whole screen is filled with black every frame first, so neither the error text
            // nor the node tree is drawn over the previous frame.
            canvas.setColorRgb(0, 0, 0);
            canvas.fillRect(0, 0, m_screenWidth, m_screenHeight);
            if (STATE_ERROR == state) {
                canvas.setColorRgb(255, 255, 255);
                canvas.drawText("エラーが発生しました", 0.0F, 0.0F);
            }
            else {
                if (ENABLE_DRAW_TEXT_CACHE && STATE_LEAVE == state) {
                    // 終了時のフェード中はテキストのキャッシュを無効化
                    canvas.setTextCacheEnabled(false);
                }
                objectList.draw(canvas);
                // This drops whatever clip the node tree left on the canvas, so later drawing on
                // it is not clipped.
                canvas.resetClip();
                if (ENABLE_DRAW_TEXT_CACHE && STATE_LEAVE == state) {
                    // キャッシュを有効に戻す
                    canvas.setTextCacheEnabled(true);
                }
            }
        } catch (final Exception e) {
            // Drawing errors are printed and caught here, so the exception does not leave do_draw.
            e.printStackTrace();
        }
    }

    @Override
    public final void unloadImages()
    {
        try {
            // Counter.value is 0 after a release, 1 after the game packages load, and 2 after
            // TitleScene loads its menu images.
            Counter.value = 0;
            releaseImagePackage(packGame);
            releaseImagePackage(packGameEffect);
            releaseImagePackage(packSystem);
            releaseImagePackage(packGameUi);
            releaseImagePackage(packGameExtra);
            releaseImagePackage(packCommon);
            // All three stage arrays are walked with the same index i, so stageExtraPackages and
            // stageVariantPackages need at least packStages.length entries.
            for (int i = 0; i < packStages.length; i++) {
                releaseImagePackage(packStages[i]);
                releaseImagePackage(stageExtraPackages[i]);
                for (int j = 0; j < stageVariantPackages[i].length; j++) {
                    releaseImagePackage(stageVariantPackages[i][j]);
                }
            }
	    if (layerMain != null) {
               layerMain.recycle();
	       layerMain = null;
	    }
	    if (layerSecond != null) {
               layerSecond.recycle();
	       layerSecond = null;
	    }
	    if (layerExtra != null) {
               layerExtra.recycle();
	       layerExtra = null;
	    }
            objectList.dispose();
            // System.gc requests a collection once every package and layer reference above has
            // been dropped, and gcVM follows it.
            System.gc();
            gcVM();
        } catch (final Exception e) {
            final String message = "appli error TraGame release e=" + e;
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on every frame except the one where the closing fade finishes. That frame returns
     * resultCode, which is 2 for the title and 1 for stage select.
     */
    public final int update()
    {
        int result = 0;
        switch (state) {
        case STATE_IDLE: // ゲーム開始準備する。
            try {
                loadImagePackage(packGame);
                loadImagePackage(packGameUi);

		Counter.value = 1;

		// Each layer is allocated only on first entry or after unloadImages has cleared it.
		if (layerMain == null) {
		    layerMain = new OffscreenLayer();
		    layerMain.createBuffer(80, 320);
		}
		if (layerSecond == null) {
		    layerSecond = new OffscreenLayer();
		    layerSecond.createBuffer(320, 320);
		}
		if (layerExtra == null) {
		    layerExtra = new OffscreenLayer();
		    layerExtra.createBuffer(80, 320);
		}

                final BattleView view = new BattleView();
                view.init(new CdRect(0, 0, m_screenWidth, m_screenHeight),
                    objectList);
                objectList.addScreen(view);
                Object data = null;
                // 継続指定があれば継続データありとして開始する
                if (CONTINUE_TRUE == getParams(PARAM_CONTINUE)) {
                    // The continue flag is cleared at once, so one request is honoured a single
                    // time. A non-null data object is the only sign of continuing that setupGame
                    // receives.
                    setParams(PARAM_CONTINUE, CONTINUE_FALSE);
                    data = new Object();
                }
                // The stage index comes from PARAM_GAMESTAGE. TitleScene sets it from the continue
                // file, or to 0 when it goes to stage select.
                view.setupGame(data, getParams(PARAM_GAMESTAGE));
                setState(STATE_ENTER);
            } catch (final Exception e) {
                final String message = "appli error TraGame main 001 e=" + e;
                e.printStackTrace();
                // After any setup failure, do_draw shows only the error text. update still runs
                // the node tree and the next-section check.
                setState(STATE_ERROR);
            }
            break;

        case STATE_ENTER: // 開始時のフェード終了でメイン処理へ遷移する。
            if (m_fade.isReady()) {
                // The finished fade is reset only on entry; the leave branch leaves it as it is.
                m_fade.reset();
                setState(STATE_MAIN);
            }
            break;

        case STATE_LEAVE: // 終了時のフェード終了で結果を返す。
            if (m_fade.isReady()) {
                // Going back to STATE_MAIN makes the result come out once. Later frames return 0
                // until another section request arrives.
                setState(STATE_MAIN);
                result = resultCode;
            }
            break;

        default:
            break;
        }
        // The node tree updates on every frame in every state, including the error state.
        objectList.update();

        // Each non-none request is cleared after the switch, so it is handled once and unknown
        // values are dropped. For example, NEXTSECTION_TITLE sets resultCode to 2 and starts the
        // closing fade, and when that fade ends update returns 2.
        int nextSection = getParams(PARAM_NEXTSECTION);
        if (nextSection != NEXTSECTION_NONE) {
            switch (nextSection) {
            case NEXTSECTION_TITLE:
                resultCode = 2;
                setState(STATE_LEAVE);
                break;

            case NEXTSECTION_STAGE_SELECT:
                resultCode = 1;
                setState(STATE_LEAVE);
                break;

            case NEXTSECTION_ERROR:
                setState(STATE_ERROR);
                break;

            default:
                break;
            }
            setParams(PARAM_NEXTSECTION, NEXTSECTION_NONE);
        }
        return result;
    }

    /** シーン状態：アイドリング。画像ロードとゲーム画面の作成。 */
    private static final int STATE_IDLE = 0;
    /** シーン状態：メイン処理。 */
    private static final int STATE_MAIN = 1;
    /** シーン状態：エラー表示。 */
    private static final int STATE_ERROR = 2;
    /** シーン状態：シーン開始時のフェード待ち。 */
    private static final int STATE_ENTER = 3;
    /** シーン状態：シーン終了時のフェード待ち。 */
    private static final int STATE_LEAVE = 4;

    @Override
    public final void reset()
    {
        // Sound stops before the state goes back to idle, where the next update reloads images and
        // builds a new BattleView.
        stopSound();
        setState(STATE_IDLE);
    }
}
