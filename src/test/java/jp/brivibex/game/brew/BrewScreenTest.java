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

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.brivibex.game.BaseScene;
import jp.brivibex.game.GameHelper;
import jp.brivibex.game.GameScene;
import jp.brivibex.game.cd.b.screen.BattleView;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;
import jp.brivibex.game.lib.input.sound.SoundPlayer;
import jp.brivibex.game.lib.misc.AppResources;
import jp.brivibex.game.lib.storage.StorageContext;

/** The battle screen of world 0, map 0, as the game scene starts it; its own fields are read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrewScreenTest {

    private DrawCanvas g;
    private GameScene scene;
    private BrewScreen s;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BitmapImage.setAppContext(app);
        AppResources.setContext(app);
        StorageContext.setContext(app);
        SoundPlayer.setContext(app);
        GameHelper.setInstance(app);
        GameHelper.m_screenWidth = 480;
        GameHelper.m_screenHeight = 320;
        BaseScene.initParams();
        new Config();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        OffscreenLayer frame = new OffscreenLayer();
        frame.createBuffer(480, 320);
        g = frame.getGraphics();
        try (FileOutputStream out = app.openFileOutput("LandTutorial.dat", Context.MODE_PRIVATE)) {
            out.write(new byte[] {0, 0, 0, 9, 0, 0, 0, 0});
        }
        GameData.setMode(0);
        scene = new GameScene();
        tick(2);
        s = ((BattleView) GameBridge.current.parent).game.scene;
        for (int i = 0; i < 400 && s.state != 3; i++) {
            Thread.sleep(5);
            tick(1);
        }
        tick(30);
        assertEquals(3, s.state);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            BaseScene.m_fade.update();
            scene.update();
            scene.do_draw(g);
        }
    }

    private Object get(String name) throws Exception {
        Field f = BrewScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(s);
    }

    private Object call(String name, Object... args) throws Exception {
        for (Method m : BrewScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(s, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void overlaysOpenedFromOneAnotherReturnToTheBattle() throws Exception {
        s.state = 9;
        // The battle menu (15) opens its retry dialog (16); a summon's confirm (17) opens over it.
        s.changeState(15);
        s.changeState(16);
        s.changeState(17);
        assertEquals(9, get("nextStage"));
    }

    @Test
    public void aLevelLoadedAfterAnotherKeepsNoCellOwnerOfIt() throws Exception {
        int[][] owners = (int[][]) get("cellOwners");
        int before = 0;
        for (int[] row : owners) {
            for (int owner : row) {
                before += owner != 0 ? 1 : 0;
            }
        }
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
        assertEquals(1, owners[5][3]);
    }

    @Test
    public void aSplashOnTheNearestThreeHitsAnEnemyPushedDownTheList() throws Exception {
        // World 2's unit 2 splashes only the three nearest enemies.
        GameData.setMode(2);
        int[][] c = (int[][]) get("cellTable");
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
        call("castAreaEffect", 2, 0, 130, 100, 100, 0);
        assertTrue(c[128][9] < 100);
        assertTrue(c[129][9] < 100);
    }
}
