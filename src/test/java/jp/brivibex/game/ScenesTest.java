/*
 * Builds each scene without an activity. setUp wires the static contexts the game code reads,
 * fixes a 480x320 screen and touch viewport, and records every sound source the media player is
 * handed. tick replays one launcher tick: touch, fade, update, draw and fade again, all into one
 * offscreen frame that tests sample by pixel. tap, run and the battle helpers build on tick and
 * stop at the first nonzero result a scene returns, while private engine and view state is read by
 * reflection through field.
 */
package jp.brivibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.quanenia.android.crystaldefenders_r.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import jp.brivibex.game.brew.BrewScreen;
import jp.brivibex.game.cd.b.screen.BattleView;
import jp.brivibex.game.cd.b.screen.ConfirmDialog;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.tutorial.land.LandFingerTutorial;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.TextResources;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.CanvasDrawInfo;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;
import jp.brivibex.game.lib.input.TouchInput;
import jp.brivibex.game.lib.input.sound.SoundPlayer;
import jp.brivibex.game.lib.misc.AppResources;
import jp.brivibex.game.lib.storage.StorageContext;

/** The title, stage select and game scenes, each driven through its own update and draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenesTest {

    private Context app;
    private OffscreenLayer frame;
    private DrawCanvas g;
    /**
     * Every data source handed to the media player, in order, so a test can check the sound played
     * last.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BitmapImage.setAppContext(app);
        AppResources.setContext(app);
        StorageContext.setContext(app);
        SoundPlayer.setContext(app);
        GameHelper.setInstance(app);
        GameHelper.m_screenWidth = 480;
        GameHelper.m_screenHeight = 320;
        BaseScene.initParams();
        // Built only for what its constructor sets up; the instance itself is dropped.
        new Config();
        // Origin 0,0, 480x320 and scale 1, the same as the frame, so the touch coordinates below
        // are the frame's pixels.
        TouchInput.setViewport(new CanvasDrawInfo(0, 0, 480, 320, 1.0f));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every sound is given a 200 ms length.
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        frame = new OffscreenLayer();
        frame.createBuffer(480, 320);
        g = frame.getGraphics();
        GameHelper.setFontSize(g, 14);
    }

    /**
     * Puts each scene's update and its drawing method, named do_draw on some scenes and draw on
     * others, behind one shape for tick.
     */
    interface Scene {
        int update();
        void draw(DrawCanvas g);
    }

    // One tick as the launcher runs it: a pending touch is committed, the fade steps, the scene updates and draws.
    // Ticks are at least a millisecond apart, as the view animations need the clock to move.
    private int tick(Scene scene, int action, int x, int y) {
        LockSupport.parkNanos(1000000);
        // A negative action means no touch this tick, as run passes -1.
        if (action >= 0) {
            TouchInput.onTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        TouchInput.commitSample();
        BaseScene.m_fade.update();
        int result = scene.update();
        scene.draw(g);
        BaseScene.m_fade.render(g);
        return result;
    }

    private int tap(Scene scene, int x, int y) {
        int result = tick(scene, MotionEvent.ACTION_DOWN, x, y);
        // A scene that already returned a result on the down tick gets no up, so a tap spends one
        // or two ticks.
        return result != 0 ? result : tick(scene, MotionEvent.ACTION_UP, x, y);
    }

    private int run(Scene scene, int ticks) {
        int result = 0;
        // Stops at the first nonzero result and returns it; after the given ticks with none, it
        // returns 0.
        for (int i = 0; i < ticks && result == 0; i++) {
            result = tick(scene, -1, 0, 0);
        }
        return result;
    }

    @Test
    public void titleWorldRowPicksItsWorldAndLeavesForStageSelect() {
        TitleScene title = new TitleScene();
        Scene scene = new Scene() {
            public int update() { return title.update(); }
            public void draw(DrawCanvas c) { title.do_draw(c); }
        };
        title.reset();
        assertEquals(0, run(scene, 60));
        // The second row spans y 156 to 208 from x 227.
        int result = tap(scene, 300, 180);
        // The choice may end the scene on the up tick or only after the title's own transition,
        // hence the second run.
        if (result == 0) {
            result = run(scene, 60);
        }
        assertEquals(1, result);
        // The chosen row's world is passed on both in parameter 0 and as GameData.mode.
        assertEquals(1, BaseScene.getParams(0));
        assertEquals(1, GameData.mode);
    }

    // Down on the Manual button, up above it: ButtonPanel's cancel toggles the sound test.
    private void slideOffManual(Scene scene) {
        // Each step is one tick; the four quiet ticks let the panel open or close before the next
        // input.
        tick(scene, MotionEvent.ACTION_DOWN, 319, 298);
        tick(scene, MotionEvent.ACTION_MOVE, 319, 250);
        tick(scene, MotionEvent.ACTION_UP, 319, 250);
        run(scene, 4);
    }

    @Test
    public void slideOffManualOpensAndClosesTheSoundTestAlsoOnTheNextTitle() throws Exception {
        TitleScene title = new TitleScene();
        Scene scene = new Scene() {
            public int update() { return title.update(); }
            public void draw(DrawCanvas c) { title.do_draw(c); }
        };
        title.reset();
        run(scene, 60);
        slideOffManual(scene);
        // With the sound test open, these two taps pick an entry and play it. The last source
        // played must then be the battle_se_kearu resource, addressed by package name and resource
        // id.
        tap(scene, 90, 65);
        run(scene, 4);
        tap(scene, 90, 245);
        run(scene, 4);
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.battle_se_kearu), played.get(played.size() - 1));
        slideOffManual(scene);
        // A second slide closes what the first opened.
        assertEquals(false, field(TitleScene.class, title, "info_open"));
        // Left with the sound test open, as the launcher leaves and enters the title.
        slideOffManual(scene);
        // unloadImages and then reset, in this order, is how the title is left and re-entered;
        // afterwards one slide must leave info_open true.
        title.unloadImages();
        title.reset();
        run(scene, 60);
        slideOffManual(scene);
        assertEquals(true, field(TitleScene.class, title, "info_open"));
    }

    @Test
    public void stageSelectMovesShowsRecordsAndStartsTheCentredStage() throws Exception {
        // Records of world 1: stage 1 has hiscore 305 (ints 18-21) and is cleared (ints 22-25).
        ByteBuffer data = ByteBuffer.allocate(3236);
        // ByteBuffer is big-endian and zero-filled, so the record is all zero except int 19 at
        // byte 76, holding 305, and int 23 at byte 92, holding 1.
        data.putInt(19 * 4, 305);
        data.putInt(23 * 4, 1);
        try (FileOutputStream out = app.openFileOutput("config1.dat", Context.MODE_PRIVATE)) {
            out.write(data.array());
        }
        // World 0 and stage 0 are the starting selection.
        BaseScene.setParams(0, 0);
        BaseScene.setParams(1, 0);
        StageSelectScene select = new StageSelectScene();
        Scene scene = new Scene() {
            public int update() { return select.update(); }
            public void draw(DrawCanvas c) { select.draw(c); }
        };
        select.enter();
        assertEquals(0, run(scene, 30));
        // Stage 0 has hiscore 0, one digit at x 348; stage 1's three digits reach x 328.
        int empty = frame.getBitmap().getPixel(335, 240);
        // The tap on the right moves the selection one stage along, so stage 1 is centred after
        // the ten ticks.
        assertEquals(0, tap(scene, 420, 150));
        assertEquals(0, run(scene, 10));
        assertNotEquals(empty, frame.getBitmap().getPixel(335, 240));
        // Tapping the centre starts that stage: parameter 1 becomes 1, parameter 2 becomes 4, and
        // the scene returns 1 within 60 ticks.
        assertEquals(0, tap(scene, 240, 150));
        assertEquals(1, BaseScene.getParams(1));
        assertEquals(4, BaseScene.getParams(2));
        assertEquals(1, run(scene, 60));
    }

    private static Object field(Class<?> type, Object of, String name) throws Exception {
        // getDeclaredField looks at the given class only, so type must be the class that declares
        // the field, not a subclass.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    // A battle on world 0, stage 0 started by the game scene, run until its images have loaded on
    // the view's own thread and the stage has opened; tutorial step 9 means the tutorials were seen.
    private Scene battle(int tutorialStep) throws Exception {
        try (FileOutputStream out = app.openFileOutput("LandTutorial.dat", Context.MODE_PRIVATE)) {
            // Eight bytes: the step as a big-endian int, then a zero int.
            out.write(ByteBuffer.allocate(8).putInt(tutorialStep).array());
        }
        GameData.setMode(0);
        BaseScene.setParams(0, 0);
        BaseScene.setParams(1, 0);
        Scene scene = loaded(new GameScene());
        // loaded may give up before the count reaches 2; this assertion turns that into a failure.
        assertEquals(2, Counter.value);
        // The 40 quiet ticks let the stage open, and none of them may return a result.
        assertEquals(0, run(scene, 40));
        return scene;
    }

    // The game scene as a Scene, run until the battle view's thread has loaded its images.
    private Scene loaded(GameScene game) throws Exception {
        Scene scene = new Scene() {
            public int update() { return game.update(); }
            public void draw(DrawCanvas c) { game.do_draw(c); }
        };
        // One tick first, then up to 4000 rounds of a 5 ms sleep and one tick, about 20 s, until
        // Counter.value reads 2.
        run(scene, 1);
        for (int i = 0; i < 4000 && Counter.value != 2; i++) {
            Thread.sleep(5);
            run(scene, 1);
        }
        return scene;
    }

    private BattleView view() {
        // Reads whichever bridge GameBridge.current holds, so it is called only after battle or
        // loaded.
        return (BattleView) GameBridge.current.parent;
    }

    // The first slot of the right-hand list is dragged onto the field and released there.
    private void dragFirstSlotOntoTheField(Scene scene) {
        tick(scene, MotionEvent.ACTION_DOWN, 440, 60);
        for (int i = 1; i <= 6; i++) {
            // Integer arithmetic: move i goes to x 440 - 40i and y 60 + 50i/3. That gives (400,
            // 76) first and (200, 160) at i = 6, where the finger is then lifted.
            tick(scene, MotionEvent.ACTION_MOVE, 440 - 40 * i, 60 + 50 * i / 3);
        }
        tick(scene, MotionEvent.ACTION_UP, 200, 160);
        // Twelve ticks give the engine time to answer the drop.
        run(scene, 12);
    }

    @Test
    public void battleLoadsShowsItsPanelsAndPlacesAUnitDraggedFromTheList() throws Exception {
        Scene scene = battle(9);
        // A tap closes the wave page.
        tap(scene, 240, 160);
        run(scene, 20);
        int black = 0xFF000000;
        // Non-black pixels on the left panel and in the right-hand list show that both were drawn.
        assertNotEquals(black, frame.getBitmap().getPixel(40, 160));
        assertNotEquals(black, frame.getBitmap().getPixel(440, 44));
        dragFirstSlotOntoTheField(scene);
        // The engine answers with the placement popup, whose OK pays the unit's 8 gil.
        assertEquals(true, field(BattleView.class, view(), "popupOpen"));
        BrewScreen engine = view().game.scene;
        // 40 gil before and 32 after OK at (240, 292) mean the unit cost 8; row 0 of cellTable
        // then holds the placed unit, with column 1 reading 1.
        assertEquals(40, field(BrewScreen.class, engine, "gil"));
        tap(scene, 240, 292);
        run(scene, 2);
        assertEquals(32, field(BrewScreen.class, engine, "gil"));
        assertEquals(1, ((int[][]) field(BrewScreen.class, engine, "cellTable"))[0][1]);
    }

    @Test
    public void tapClosingTheWavePageIsPostedInFieldCoordinates() throws Exception {
        Scene scene = battle(9);
        BrewScreen engine = view().game.scene;
        // The stage opens on its wave page, which keeps the left panel busy until this tap closes it.
        tap(scene, 240, 160);
        run(scene, 1);
        // The screen x of 240 must arrive in the engine as 160.
        assertEquals(160, engine.touchPoint.posX);
    }

    private static int imagePixel(int id) {
        // Samples pixel (2, 2) of the image in the slot that LOWORD gives for the resource id, to
        // compare with the frame.
        return GameHelper.m_img[GameHelper.LOWORD(id)].getBitmap().getPixel(2, 2);
    }

    @Test
    public void summonPageIconsFollowTheCrystals() throws Exception {
        Scene scene = battle(9);
        tap(scene, 240, 160);
        run(scene, 21);
        // A unit is placed and its placement accepted; then START and the summon page.
        dragFirstSlotOntoTheField(scene);
        tap(scene, 240, 292);
        run(scene, 5);
        tap(scene, 440, 294);
        run(scene, 5);
        tap(scene, 440, 15);
        run(scene, 21);
        // Before any crystal is lost, the first summon icon at (412, 82) shows the _00_00 image;
        // with 5 crystals left it must switch to _00_01.
        assertEquals(imagePixel(R.drawable.land_w1_summon_00_00), frame.getBitmap().getPixel(412, 82));
        // As the goblins at the goal leave 5 crystals: too few for a summon.
        GameBridge.query(23, 5, 0);
        run(scene, 1);
        assertEquals(imagePixel(R.drawable.land_w1_summon_00_01), frame.getBitmap().getPixel(412, 82));
    }

    @Test
    public void debugMenuScoreHeldUpIsSentToTheBattle() throws Exception {
        Scene scene = battle(9);
        BrewScreen engine = view().game.scene;
        // The debug overlay is opened through its handler (code 337); its score column's up control
        // is held for a few ticks, then its UPDATE tapped.
        view().onEvent337();
        // Down and up are separate ticks with three quiet ticks between them, so the control
        // counts as held.
        tick(scene, MotionEvent.ACTION_DOWN, 150, 65);
        run(scene, 3);
        tick(scene, MotionEvent.ACTION_UP, 150, 65);
        run(scene, 1);
        tap(scene, 150, 245);
        run(scene, 1);
        // The score is checked only loosely, at least 300 and a whole number of hundreds, whatever
        // the exact hold gives.
        assertTrue(engine.score >= 300);
        assertEquals(0, engine.score % 100);
    }

    @Test
    public void firstBattleShowsThePlacementTutorialAfterItsIntroAndWavePage() throws Exception {
        Scene scene = battle(0);
        // The first tap leaves the intro and the second the wave page, each with 20 ticks to play
        // out.
        tap(scene, 240, 200);
        run(scene, 20);
        tap(scene, 240, 200);
        run(scene, 20);
        assertTrue(field(BattleView.class, view(), "tutorial") instanceof LandFingerTutorial);
    }

    // A battle with its wave page closed and the given gil; the menu button opens the menu.
    private Scene openMenu(int gil) throws Exception {
        Scene scene = battle(9);
        tap(scene, 240, 160);
        run(scene, 20);
        // Posting 272 with the gil as first argument sets the engine's gil, which the menu tests
        // read back.
        view().game.post(272, gil, 0);
        // The menu button sits at (40, 25); six ticks let the menu open.
        tap(scene, 40, 25);
        run(scene, 6);
        return scene;
    }

    // The open menu's entry at y is chosen.
    private Scene menuEntry(int gil, int y) throws Exception {
        Scene scene = openMenu(gil);
        // Entries are chosen by y: 119, 157, 195 and 233 for the second to the fifth, 38 apart.
        tap(scene, 240, y);
        run(scene, 6);
        return scene;
    }

    @Test
    public void battleMenuTitleItemLeavesForTheTitle() throws Exception {
        Scene scene = openMenu(40);
        // Drawn as the launcher's view draws a frame, text queued and then replayed, the open
        // menu's entries show as dark letters on its panel.
        g.setTextCacheEnabled(true);
        // The text cache is turned on and cleared so that draw queues its text, and
        // flushTextCommands then paints it into the frame.
        g.clearTextCommands();
        scene.draw(g);
        g.flushTextCommands(new CanvasDrawInfo());
        int letters = 0;
        // Counts pixels in a 160 x 144 box over the panel whose red channel is under 32, the dark
        // of the letters; more than 100 are required.
        for (int x = 160; x < 320; x++) {
            for (int y = 66; y < 210; y++) {
                letters += Color.red(frame.getBitmap().getPixel(x, y)) < 32 ? 1 : 0;
            }
        }
        assertTrue(letters > 100);
        // The menu's fourth entry quits to the title.
        tap(scene, 240, 195);
        run(scene, 6);
        // The confirm dialog's yes button is the right one.
        tap(scene, 300, 170);
        // Result 2 is the scene leaving for the title, required within 120 ticks.
        assertEquals(2, run(scene, 120));
    }

    @Test
    public void menuRetryAsksWithTwoButtonsAndItsNoLeavesTheBattleAsItWas() throws Exception {
        // The menu's third entry is Retry; its dialog's title code comes from the text tables.
        Scene scene = menuEntry(77, 157);
        ConfirmDialog dialog = (ConfirmDialog) field(BattleView.class, view(), "popup");
        // Checked as positive first, so the equality below cannot pass on two zero codes.
        assertTrue(TextResources.F_STR_CHACK_MENU1() > 0);
        assertEquals(TextResources.F_STR_CHACK_MENU1(), dialog.getMenuCode());
        // No is the left button.
        tap(scene, 160, 170);
        // No leaves the battle running: no result in 30 ticks, the dialog closed and the 77 gil
        // unchanged.
        assertEquals(0, run(scene, 30));
        assertEquals(false, field(BattleView.class, view(), "confirmDialogOpen"));
        assertEquals(77, field(BrewScreen.class, view().game.scene, "gil"));
    }

    @Test
    public void menuOptionsBackClosesTheOptions() throws Exception {
        // The menu's fifth entry opens the options; their Back fades them out and the view removes them.
        Scene scene = menuEntry(40, 233);
        // Eighteen ticks let the options open before their flag is read.
        run(scene, 18);
        assertEquals(true, field(BattleView.class, view(), "overlayScreenOpen"));
        tap(scene, 90, 292);
        // The 24 ticks cover the fade-out and the view's removal of the options.
        assertEquals(0, run(scene, 24));
        assertEquals(false, field(BattleView.class, view(), "overlayScreenOpen"));
    }

    @Test
    public void menuSaveQuitsToTheTitleWhichContinuesTheSavedBattle() throws Exception {
        // The menu's second entry, once confirmed, saves the battle and leaves for the title.
        Scene scene = menuEntry(77, 119);
        // Its confirm dialog (code 0 in world 0) has the yes button on the right.
        tap(scene, 300, 170);
        assertEquals(2, run(scene, 120));
        byte[] saved = new byte[3236];
        try (java.io.DataInputStream in = new java.io.DataInputStream(app.openFileInput("config1.dat"))) {
            in.readFully(saved);
        }
        // Ints 2 and 7 of the saved record, at bytes 8 and 28, must read 1 and 0 after the save.
        assertEquals(1, ByteBuffer.wrap(saved).getInt(8));
        assertEquals(0, ByteBuffer.wrap(saved).getInt(28));
        // World 0 chosen with the save present opens the continue dialog; its left button (704) continues.
        TitleScene title = new TitleScene();
        Scene titleScene = new Scene() {
            public int update() { return title.update(); }
            public void draw(DrawCanvas c) { title.do_draw(c); }
        };
        title.reset();
        run(titleScene, 60);
        // (300, 80) lies in the title's first row, world 0; the 30 ticks let the continue dialog
        // open.
        tap(titleScene, 300, 80);
        run(titleScene, 30);
        tap(titleScene, 164, 160);
        assertEquals(2, run(titleScene, 60));
        // Parameter 3 must be 1 before the new GameScene is built, and the battle it resumes must
        // come back with the saved 77 gil.
        assertEquals(1, BaseScene.getParams(3));
        Scene resumed = loaded(new GameScene());
        run(resumed, 40);
        assertEquals(77, field(BrewScreen.class, view().game.scene, "gil"));
    }
}
