package jp.brivibex.game.cd.b.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.quanenia.android.crystaldefenders_r.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.brivibex.game.BaseScene;
import jp.brivibex.game.GameConfig;
import jp.brivibex.game.GameHelper;
import jp.brivibex.game.GameScene;
import jp.brivibex.game.brew.BrewScreen;
import jp.brivibex.game.cd.manual.help.screen.ManualScreen;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.scene.CdViewController;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.status.view.StatPair;
import jp.brivibex.game.cd.status.view.StatValue;
import jp.brivibex.game.cd.status.view.StatusData;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.Rect2;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.CanvasDrawInfo;
import jp.brivibex.game.lib.disp.OffscreenLayer;
import jp.brivibex.game.lib.input.TouchInput;
import jp.brivibex.game.lib.input.sound.SoundPlayer;
import jp.brivibex.game.lib.misc.AppResources;
import jp.brivibex.game.lib.storage.StorageContext;

/** The title's and the battle's screens, each built as its scene builds it and driven by touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    private Context app;
    private CdViewController screens;
    private OffscreenLayer frame;
    private final List<DataSource> played = new ArrayList<>();
    private GameScene battle;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BitmapImage.setAppContext(app);
        AppResources.setContext(app);
        StorageContext.setContext(app);
        SoundPlayer.setContext(app);
        GameHelper.setInstance(app);
        GameHelper.globalsInit();
        GameHelper.loadImagePackage(GameConfig.packCommon);
        GameHelper.loadImagePackage(GameConfig.packSystem);
        GameHelper.loadImagePackage(GameConfig.packGameUi);
        // As the title and the battle do once their images are loaded: node content is drawn.
        Counter.value = 2;
        new Config();
        TouchInput.setViewport(new CanvasDrawInfo(0, 0, 480, 320, 1.0f));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        screens = new CdViewController();
        frame = new OffscreenLayer();
        frame.createBuffer(480, 320);
        GameHelper.setFontSize(frame.getGraphics(), 12);
    }

    /** One game tick: the touch state is committed, the screens update and draw. */
    private void tick() {
        TouchInput.commitSample();
        if (battle != null) {
            // The battle's animations run on the clock, so its ticks are a millisecond apart.
            LockSupport.parkNanos(1000000);
            BaseScene.m_fade.update();
            battle.update();
            battle.do_draw(frame.getGraphics());
            return;
        }
        screens.update();
        screens.draw(frame.getGraphics());
    }

    private void touch(int action, int x, int y) {
        TouchInput.onTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
        tick();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        tick();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    private int pixel(int x, int y) {
        return frame.getBitmap().getPixel(x, y);
    }

    private int imagePixel(int id) {
        return GameHelper.m_img[GameHelper.LOWORD(id)].getBitmap().getPixel(2, 2);
    }

    @Test
    public void optionSwitchesAndVolumeAreSavedAndBackFadesOut() throws Exception {
        OptionScreen options = new OptionScreen();
        options.setBounds(new Rect2(0, 0, 480, 320));
        screens.addScreen(options);
        ticks(6);

        tap(400, 130);
        tap(400, 205);
        tap(400, 280);
        touch(MotionEvent.ACTION_DOWN, 300, 60);
        touch(MotionEvent.ACTION_MOVE, 355, 60);
        touch(MotionEvent.ACTION_UP, 355, 60);
        tick();

        assertEquals(50, Config.getVolume());
        assertEquals(0, Config.getValue(1));
        assertEquals(0, Config.getValue(2));
        assertEquals(0, Config.getValue(3));
        byte[] saved = new byte[5];
        try (InputStream in = app.openFileInput("CommonConfig.dat")) {
            assertEquals(5, in.read(saved));
        }
        assertArrayEquals(new byte[] {50, 0, 0, 0, 1}, saved);

        assertFalse(options.isFadeDone());
        tap(90, 290);
        ticks(6);
        assertTrue(options.isFadeDone());
    }

    @Test
    public void manualTopicOpensItsListWithTextAndBackReturns() {
        ManualScreen manual = new ManualScreen();
        manual.open(new Rect2(0, 0, 480, 320), screens);
        screens.addScreen(manual);
        ticks(6);
        assertEquals(imagePixel(R.drawable.land_manual_btn_01_00), pixel(410, 50));

        tap(410, 20);
        ticks(20);
        assertEquals(imagePixel(R.drawable.land_manual_btn_00_00), pixel(410, 20));
        assertEquals(imagePixel(R.drawable.land_manual_btn_08_01), pixel(410, 50));
        Bitmap bitmap = frame.getBitmap();
        int background = pixel(300, 300);
        int drawn = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 300; x++) {
                if (bitmap.getPixel(x, y) != background) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 10);

        tap(410, 290);
        ticks(20);
        assertEquals(imagePixel(R.drawable.land_manual_btn_01_00), pixel(410, 50));
    }

    @Test
    public void soundTestNextThenPlayStartsTheNextSound() {
        SoundTestScreen test = new SoundTestScreen();
        test.setBounds(new Rect2(40, 0, 440, 320));
        screens.addScreen(test);

        tap(90, 65);
        tap(90, 245);

        assertEquals(1, played.size());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.battle_se_kearu), played.get(0));
    }

    /** Stands in for the battle view, which is the dialogs' parent and listener. */
    private static final class Listener extends DisplayNode {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onEvent314() {
            codes.add(314);
        }

        @Override
        public void onEvent315() {
            codes.add(315);
        }
    }

    @Test
    public void confirmDialogReportsYesAndNo() {
        Listener battle = new Listener();
        battle.setBounds(new Rect2(0, 0, 480, 320));
        screens.addScreen(battle);
        for (int i = 0; i < 2; i++) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setBounds(new Rect2(80, 40, 320, 160));
            dialog.setCodes(0, -1);
            dialog.setListener(battle, 314, 315);
            battle.addChild(dialog);
            tap(0 == i ? 300 : 140, 165);
            dialog.detach();
        }
        assertEquals(List.of(314, 315), battle.codes);
    }

    @Test
    public void levelUpButtonIsGreyWhenTheGilIsShort() {
        StatusData status = new StatusData();
        status.gold = 120;
        status.rangeStat = new StatPair(new StatValue(2, 0), new StatValue(3, 0));
        status.powerStat = new StatPair(new StatValue(10, 0), new StatValue(12, 0));
        int[] money = {100, 120};
        int[] shown = new int[2];
        for (int i = 0; i < 2; i++) {
            LevelUpDialog2 dialog = new LevelUpDialog2();
            dialog.setBounds(new Rect2(80, 55, 330, 220));
            dialog.setLevel(money[i]);
            dialog.setInfo(status);
            dialog.draw(frame.getGraphics());
            shown[i] = pixel(80 + 164 + 3, 55 + 170 + 3);
        }
        assertEquals(imagePixel(R.drawable.land_dlg_btn_levelup_02), shown[0]);
        assertEquals(imagePixel(R.drawable.land_dlg_btn_levelup_00), shown[1]);
        assertNotEquals(shown[0], shown[1]);
    }

    /** A battle on world 0, stage 0 as the game scene starts it, run until its stage opens; the tutorials were seen. */
    private BattleView battle() throws Exception {
        try (FileOutputStream out = app.openFileOutput("LandTutorial.dat", Context.MODE_PRIVATE)) {
            out.write(new byte[] {0, 0, 0, 9, 0, 0, 0, 0});
        }
        GameHelper.m_screenWidth = 480;
        GameHelper.m_screenHeight = 320;
        BaseScene.initParams();
        GameData.setMode(0);
        battle = new GameScene();
        ticks(2);
        BattleView view = (BattleView) GameBridge.current.parent;
        for (int i = 0; i < 400 && view.game.scene.state != 3; i++) {
            Thread.sleep(5);
            tick();
        }
        ticks(30);
        return view;
    }

    @Test
    public void tapClosingTheWavePageIsPostedInFieldCoordinates() throws Exception {
        BrewScreen engine = battle().game.scene;
        // The stage opens on its wave page, which keeps the left panel busy until this tap closes it.
        tap(240, 160);
        assertEquals(160, engine.touchPoint.posX);
    }

    @Test
    public void summonPageIconsFollowTheCrystals() throws Exception {
        battle();
        tap(240, 160);
        ticks(20);
        // A unit is dragged from the first slot onto the field and its placement accepted; then START and the summon page.
        touch(MotionEvent.ACTION_DOWN, 440, 60);
        for (int i = 1; i <= 6; i++) {
            touch(MotionEvent.ACTION_MOVE, 440 - 40 * i, 60 + 50 * i / 3);
        }
        touch(MotionEvent.ACTION_UP, 200, 160);
        ticks(12);
        tap(240, 292);
        ticks(4);
        tap(440, 294);
        ticks(4);
        tap(440, 15);
        ticks(20);
        assertEquals(imagePixel(R.drawable.land_w1_summon_00_00), pixel(412, 82));
        // As the goblins at the goal leave 5 crystals: too few for a summon.
        GameBridge.query(23, 5, 0);
        tick();
        assertEquals(imagePixel(R.drawable.land_w1_summon_00_01), pixel(412, 82));
    }

    @Test
    public void debugMenuScoreHeldUpIsSentToTheBattle() throws Exception {
        BattleView view = battle();
        BrewScreen engine = view.game.scene;
        // The debug overlay is opened through its handler (code 337); its score column's up control
        // is held for a few ticks, then its UPDATE tapped.
        view.onEvent337();
        touch(MotionEvent.ACTION_DOWN, 150, 65);
        ticks(3);
        touch(MotionEvent.ACTION_UP, 150, 65);
        tick();
        tap(150, 245);
        assertTrue(engine.score >= 300);
        assertEquals(0, engine.score % 100);
    }
}
