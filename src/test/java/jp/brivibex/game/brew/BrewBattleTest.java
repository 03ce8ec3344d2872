/*
 * Starts a real battle through GameScene in setUp, then reaches into the engine. Input goes in as
 * events posted to SceneRunner or through the view's onEvent handlers, and state comes out of
 * BrewScreen's private fields and methods by reflection. Every step is the local tick, which steps
 * the fade and updates and draws the game scene into an offscreen frame, and does nothing more
 * once the scene has returned a result. cellTable rows hold the placed units, the enemies from row
 * 128 and the shots, and the helpers count and measure them so tests can assert on movement,
 * damage and gil.
 */
package jp.brivibex.game.brew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.brivibex.game.BaseScene;
import jp.brivibex.game.GameHelper;
import jp.brivibex.game.GameScene;
import jp.brivibex.game.cd.b.screen.BattleView;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.scene2.SceneRunner;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;
import jp.brivibex.game.lib.input.sound.SoundPlayer;
import jp.brivibex.game.lib.misc.AppResources;
import jp.brivibex.game.lib.storage.StorageContext;

/**
 * A battle on world 0, map 0, started by the game scene and driven through SceneRunner's events as
 * the battle view posts them; the engine's own fields are read where nothing shows them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrewBattleTest {

    private Context app;
    private DrawCanvas g;
    private GameScene scene;
    private SceneRunner run;
    private BattleView view;
    private BrewScreen s;
    /**
     * The first nonzero result of the scene; once it is set, tick does nothing, and a test can
     * read where the scene went.
     */
    private int result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BitmapImage.setAppContext(app);
        AppResources.setContext(app);
        StorageContext.setContext(app);
        SoundPlayer.setContext(app);
        GameHelper.setInstance(app);
        GameHelper.m_screenWidth = 480;
        GameHelper.m_screenHeight = 320;
        BaseScene.initParams();
        new Config();
        // Every sound is given a 200 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        OffscreenLayer frame = new OffscreenLayer();
        frame.createBuffer(480, 320);
        g = frame.getGraphics();
        // The tutorials were seen before, so the stage opens on its wave page.
        try (FileOutputStream out = app.openFileOutput("LandTutorial.dat", Context.MODE_PRIVATE)) {
            // The big-endian int 9 as the tutorial step, then a zero int.
            out.write(new byte[] {0, 0, 0, 9, 0, 0, 0, 0});
        }
        GameData.setMode(0);
        scene = new GameScene();
        // Two ticks let GameScene put up the battle view read below.
        tick(2);
        view = (BattleView) GameBridge.current.parent;
        run = view.game;
        s = run.scene;
        // The battle view loads its images on a thread of its own before the stage starts.
        for (int i = 0; i < 400 && s.state != 3; i++) {
            Thread.sleep(5);
            tick(1);
        }
        tick(30);
        assertEquals(3, s.state);
    }

    private void tick(int n) {
        // result is shared across calls, so after a scene result every later tick does nothing.
        for (int i = 0; i < n && result == 0; i++) {
            BaseScene.m_fade.update();
            result = scene.update();
            scene.do_draw(g);
        }
    }

    private void tickUntilState(int state, int max) {
        for (int i = 0; i < max && s.state != state; i++) {
            tick(1);
        }
        // Fails after max ticks if the state was never reached.
        assertEquals(state, s.state);
    }

    // A touch on the field released at once, as SceneRunner takes a tap.
    private void tap() {
        run.post(28675, 160, 160);
        run.post(28677, 160, 160);
        tick(1);
    }

    private static Field field(String name) throws Exception {
        Field f = BrewScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private int get(String name) throws Exception {
        return field(name).getInt(s);
    }

    private int[][] cells() throws Exception {
        return (int[][]) field("cellTable").get(s);
    }

    private Object call(String name, Object... args) throws Exception {
        for (Method m : BrewScreen.class.getDeclaredMethods()) {
            // Matches on name and argument count only; the first such method wins, and invoke
            // unboxes Integer arguments to int.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(s, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private int enemies() throws Exception {
        int count = 0;
        // Enemy rows run from 128 to 191; column 1 equal to 2 marks an enemy, as the tests that
        // plant enemies set it.
        for (int i = 128; i < 192; i++) {
            count += cells()[i][1] == 2 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void firstWaveWalksItsPathAndTakesCrystalsAtTheGoal() throws Exception {
        assertEquals(6, enemies());
        placeUnit();
        // Before START no enemy moves and no crystal is taken.
        assertEquals(0, walk(150));
        assertEquals(6, enemies());
        assertEquals(20, get("crystalsLeft"));
        int gil = get("gil");
        view.onEvent305();
        assertTrue(walk(150) > 0);
        tickUntilState(13, 800);
        // Each goblin that the Soldier does not kill takes a crystal at the goal.
        int kills = (get("gil") - gil) / GameData.enemyParams[0][6];
        assertTrue(kills < 6);
        assertEquals(20 - 6 + kills, get("crystalsLeft"));
    }

    @Test
    public void placedUnitKillsForItsRewardAndLevelsUpOnlyWhenGilSuffices() throws Exception {
        placeUnit();
        assertEquals(1, cells()[0][1]);
        assertEquals(1, cells()[0][2]);
        assertEquals(40 - GameData.unitParams[1][0][0], get("gil"));
        view.onEvent305();
        // Loops until enemies left plus crystals taken falls below 6, that is, until the first
        // kill.
        for (int i = 0; i < 600 && get("enemiesLeft") + 20 - get("crystalsLeft") == 6; i++) {
            tick(1);
        }
        assertEquals(20, get("crystalsLeft"));
        assertEquals(40 - GameData.unitParams[1][0][0] + GameData.enemyParams[0][6], get("gil"));
        int gil = get("gil");
        // The level-up takes unitParams[1][1][0] gil and sets column 3 of the unit's row to 1.
        run.post(28679, 0, 0);
        assertEquals(1, cells()[0][3]);
        assertEquals(gil - GameData.unitParams[1][1][0], get("gil"));
        // With gil set to 5, a second level-up request changes neither the level nor the gil.
        run.post(272, 5, 0);
        run.post(28679, 0, 0);
        assertEquals(1, cells()[0][3]);
        assertEquals(5, get("gil"));
    }

    @Test
    public void lastCrystalLostIsGameOver() throws Exception {
        // With one crystal left, the first goblin to reach the goal ends the game in state 12.
        field("crystalsLeft").setInt(s, 1);
        startWave();
        tickUntilState(12, 800);
        assertEquals(0, get("crystalsLeft"));
    }

    @Test
    public void clearingTheLastWaveIsAllClearWithItsRecordSavedAndLeavesForStageSelect() throws Exception {
        // Posted before the wave starts, with 40 ticks to take effect.
        run.post(274, 29, 0);
        tick(40);
        startWave();
        tickUntilState(13, 1200);
        tick(20);
        tap();
        assertEquals(14, s.state);
        int score = get("totalScore");
        // 30 * 100, plus 200 per crystal left, plus gil and cashValue. With 18 crystals, 25 gil
        // and no cash that is 3000 + 3600 + 25 = 6625.
        assertEquals(30 * 100 + get("crystalsLeft") * 200 + get("gil") + get("cashValue"), score);
        byte[] saved = new byte[3236];
        try (DataInputStream in = new DataInputStream(app.openFileInput("config1.dat"))) {
            in.readFully(saved);
        }
        // Int 18, at byte 72, is the hiscore slot of stage 0 in the record layout ScenesTest
        // writes.
        assertEquals(score, java.nio.ByteBuffer.wrap(saved).getInt(18 * 4));
        // Up to eight rounds of 40 ticks and a tap walk through the result screens until the scene
        // returns 1.
        for (int i = 0; i < 8 && result == 0; i++) {
            tick(40);
            tap();
        }
        assertEquals(1, result);
    }

    @Test
    public void damageFollowsResistancesSplashAndSlow() throws Exception {
        int[][] c = cells();
        // Enemy kind 3 resists half of physical damage and 30 percent of a slow.
        for (int i = 128; i < 131; i++) {
            c[i][1] = 2;
            c[i][2] = 3;
            c[i][9] = 100;
            c[i][10] = 30;
            // Rows 128, 129 and 130 stand at (100, 100), (105, 100) and (110, 200): the first is 5
            // from the splash target 129, the last is 100 away.
            c[i][18] = 100 + (i - 128) * 5;
            c[i][19] = i == 130 ? 200 : 100;
        }
        call("applyDamage", 128, 100, 100, 40, 20, 10, 0, 0);
        assertEquals(100 - 20 - 20, c[128][9]);
        assertEquals(30 - 7, c[128][10]);
        // Unit 2 (fire) splashes 30 around its target: the neighbour is hit, the far one is not.
        call("castAreaEffect", 2, 0, 129, 105, 100, 0);
        assertTrue(c[128][9] < 60);
        assertTrue(c[129][9] < 100);
        // Row 130 is 100 below the target, beyond the splash's 30, so its hp stays 100.
        assertEquals(100, c[130][9]);
    }

    @Test
    public void aSplashOnTheNearestThreeHitsAnEnemyPushedDownTheList() throws Exception {
        // World 2's unit 2 splashes only the three nearest enemies.
        GameData.setMode(2);
        int[][] c = cells();
        for (int i = 128; i < 131; i++) {
            c[i][1] = 2;
            c[i][2] = 0;
            c[i][9] = 100;
            c[i][18] = 100;
            c[i][19] = 100;
        }
        // The first enemy listed is farther than the second.
        c[128][18] = 120;
        c[129][18] = 110;
        // The target, 130, is at (100, 100). Row 129 is 10 away and 128 is 20 away but listed
        // first, and both must be hit.
        call("castAreaEffect", 2, 0, 130, 100, 100, 0);
        assertTrue(c[128][9] < 100);
        assertTrue(c[129][9] < 100);
    }

    @Test
    public void waveEndsOnTheLastEnemyAndGameOverWinsOverIt() throws Exception {
        s.state = 9;
        field("enemiesLeft").setInt(s, 0);
        // State 9 with no enemy left becomes 13; with no crystal left as well it becomes 12, so
        // game over is checked first.
        call("checkGameEnd");
        assertEquals(13, s.state);
        s.state = 9;
        field("crystalsLeft").setInt(s, 0);
        call("checkGameEnd");
        assertEquals(12, s.state);
    }

    @Test
    public void summonIsPaidWithCrystalsAndDamagesTheEnemies() throws Exception {
        startWave();
        tick(60);
        // The last enemy of the wave is still out of the unit's reach.
        int hp = cells()[133][9];
        // The summon page's first panel closes with its summon chosen; yes on the confirm dialog.
        run.post(28706, 0, 0);
        tick(2);
        run.post(28690, 0, 0);
        // Waits up to 200 ticks for the crystal count to drop from 20 by the summon's price,
        // itemTable[0][1].
        for (int i = 0; i < 200 && get("crystalsLeft") == 20; i++) {
            tick(1);
        }
        assertEquals(20 - GameData.itemTable[0][1], get("crystalsLeft"));
        tick(10);
        assertTrue(cells()[133][9] < hp);
    }

    @Test
    public void aThiefFollowingItsShotPastItsRangeStopsAtTheEdgeOfItsRange() throws Exception {
        startWave();
        tick(2);
        int[][] c = cells();
        // A Thief (unit 4, range 50) at (100, 100) follows its homing shot, which is at (300, 100).
        int[] thief = c[127];
        thief[1] = 1;
        thief[2] = 4;
        thief[10] = 300;
        thief[11] = 5;
        thief[13] = thief[18] = 100;
        thief[14] = thief[19] = 100;
        c[300][1] = 5;
        c[300][18] = 300;
        c[300][19] = 100;
        c[300][11] = 10;
        call("updateCells");
        // Halfway to the shot's mark, (191, 104), lies beyond the range: the Thief stops 50 along that line.
        assertEquals(150, thief[13]);
        assertEquals(102, thief[14]);
    }

    @Test
    public void aSummonHelpTextWithALineBreakMarkerIsWalkedToItsEnd() throws Exception {
        // The marker "/n" is two characters; the short line after it ends the text.
        call("indexOfName", "Fire/nok");
    }

    @Test
    public void overlaysOpenedFromOneAnotherReturnToTheBattle() throws Exception {
        s.state = 9;
        // The battle menu (15) opens its retry dialog (16); a summon's confirm (17) opens over it.
        s.changeState(15);
        s.changeState(16);
        s.changeState(17);
        // After three nested overlays, nextStage still holds the battle state 9 to return to.
        assertEquals(9, get("nextStage"));
    }

    @Test
    public void aLevelLoadedAfterAnotherKeepsNoCellOwnerOfIt() throws Exception {
        int[][] owners = (int[][]) field("cellOwners").get(s);
        int before = 0;
        for (int[] row : owners) {
            for (int owner : row) {
                before += owner != 0 ? 1 : 0;
            }
        }
        // The stage loaded in setUp owns more than one cell, so the count afterwards shows the old
        // owners were cleared.
        assertTrue(before > 1);
        // A 12 x 12 level with one cell, of type 1 at (3, 5).
        byte[] level = {0, 12, 0, 12, 0, 3, 0, 5, 0, 1, 0, 0, 0, 0, 0, 0};
        assertEquals(true, call("parseLevelData", level, level.length));
        int after = 0;
        for (int[] row : owners) {
            for (int owner : row) {
                after += owner != 0 ? 1 : 0;
            }
        }
        assertEquals(1, after);
        // Owners are indexed by row and then column, so the cell at x 3, y 5 is owners[5][3].
        assertEquals(1, owners[5][3]);
    }

    // The distance the enemies walk in the given ticks.
    private int walk(int ticks) throws Exception {
        int[][] from = new int[64][];
        for (int i = 0; i < 64; i++) {
            // Cloned, since the rows are the engine's live arrays and would change under the
            // snapshot.
            from[i] = cells()[128 + i].clone();
        }
        tick(ticks);
        int walked = 0;
        for (int i = 0; i < 64; i++) {
            int[] to = cells()[128 + i];
            // Only rows that are enemies both before and after count, so a spawn or a death in
            // between adds nothing. Each counts its Manhattan distance: from (100, 50) to (106,
            // 48) adds 8.
            if (from[i][1] == 2 && to[1] == 2) {
                walked += Math.abs(to[18] - from[i][18]) + Math.abs(to[19] - from[i][19]);
            }
        }
        return walked;
    }

    @Test
    public void duringAWaveTheX2ControlIsOfferedAndHoldingItRunsTheEnemiesFaster() throws Exception {
        startWave();
        tick(30);
        Field mode = BattleView.class.getDeclaredField("speedButtonMode");
        mode.setAccessible(true);
        assertEquals(0, mode.getInt(view));
        int plain = walk(6);
        // onEvent307 holds the control and onEvent306 releases it; six ticks while it is held must
        // cover more than three times the plain six.
        view.onEvent307();
        int held = walk(6);
        view.onEvent306();
        assertTrue(plain > 0 && held > 3 * plain);
    }

    @Test
    public void startAfterAClearedWaveStartsTheNextWave() throws Exception {
        startWave();
        tickUntilState(13, 800);
        // The clear panel and the next wave's page are tapped through.
        for (int i = 0; i < 10 && s.state != 9; i++) {
            tick(20);
            tap();
        }
        tick(20);
        view.onEvent305();
        tick(2);
        // wavePhase reads 2 once the next wave has started.
        assertEquals(2, get("wavePhase"));
        assertTrue(walk(10) > 0);
    }

    @Test
    public void aPlacementsMessageReachesTheHeadOfTheMessageBar() throws Exception {
        placeUnit();
        String[] bar = (String[]) field("labelTexts").get(s);
        // Earlier messages may stand ahead of this one, so up to 200 ticks are allowed for it to
        // reach slot 0.
        for (int i = 0; i < 200 && !bar[0].endsWith(" placed."); i++) {
            tick(1);
        }
        assertTrue(bar[0].endsWith(" placed."));
    }

    // After the intro tap, unit 1 is dragged from the list to cell (10, 10), beside the path, and
    // dropped; OK on the placement popup pays the unit's price.
    private void placeUnit() throws Exception {
        // The first tap closes the stage's opening page. The unit is then picked, pressed and
        // moved, held for 8 ticks and released, and 12 ticks let the popup open before onEvent317
        // accepts it.
        tap();
        run.post(28704, 1, 0);
        run.post(28675, 80, 115);
        run.post(28676, 80, 115);
        tick(8);
        run.post(28677, 80, 115);
        tick(12);
        view.onEvent317();
        tick(12);
    }

    // A unit is placed, then START starts the wave.
    private void startWave() throws Exception {
        placeUnit();
        view.onEvent305();
    }
}
