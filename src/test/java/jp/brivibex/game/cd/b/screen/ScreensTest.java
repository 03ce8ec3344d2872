/*
 * Drives the option, manual, sound test, confirm and unit status screens through a
 * CdViewController. Touches go in as MotionEvents to TouchInput, and every tick draws into a
 * 480x320 offscreen layer. Assertions compare frame pixels against pixels of the loaded UI images,
 * and also check the bytes saved to CommonConfig.dat, the sources the shadow media player was
 * given and the event codes a listener node receives. setUp must run first, because the screens
 * rely on the app context, the three image packages, Config and the touch viewport being in place.
 */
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.brivibex.game.GameConfig;
import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.manual.help.screen.ManualScreen;
import jp.brivibex.game.cd.scene.CdViewController;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.status.view.StatPair;
import jp.brivibex.game.cd.status.view.StatValue;
import jp.brivibex.game.cd.status.view.StatusData;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.CdRect;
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
    /**
     * Filled, in order, by the media info provider in setUp with every data source a MediaPlayer
     * is given.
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
        GameHelper.globalsInit();
        GameHelper.loadImagePackage(GameConfig.packCommon);
        GameHelper.loadImagePackage(GameConfig.packSystem);
        GameHelper.loadImagePackage(GameConfig.packGameUi);
        // As the title and the battle do once their images are loaded: node content is drawn.
        Counter.value = 2;
        new Config();
        TouchInput.setViewport(new CanvasDrawInfo(0, 0, 480, 320, 1.0f));
        // Every source is recorded and reported as a 200 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        screens = new CdViewController();
        frame = new OffscreenLayer();
        // Same size as the touch viewport, so a touch at (x, y) and pixel(x, y) name the same
        // spot.
        frame.createBuffer(480, 320);
        GameHelper.setFontSize(frame.getGraphics(), 12);
    }

    /** One game tick: the touch state is committed, the screens update and draw. */
    private void tick() {
        // Committed before update so the screens see this tick's touch state.
        TouchInput.commitSample();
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
        // One more update and draw after the release's own tick.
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
        // LOWORD of a resource id gives its slot in GameHelper.m_img. Pixel (2, 2) of that image
        // is what the frame should show where a screen draws it.
        return GameHelper.m_img[GameHelper.LOWORD(id)].getBitmap().getPixel(2, 2);
    }

    @Test
    public void optionSwitchesAndVolumeAreSavedAndBackFadesOut() throws Exception {
        OptionScreen options = new OptionScreen();
        options.setBounds(new CdRect(0, 0, 480, 320));
        screens.addScreen(options);
        ticks(6);

        tap(400, 130);
        tap(400, 205);
        tap(400, 280);
        // The three taps above turn values 1 to 3 to 0, and dragging the volume control from x 300
        // to 355 sets it to 50.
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
        // Byte 0 is the volume and bytes 1 to 3 are the three switches; byte 4 keeps its default
        // of 1.
        assertArrayEquals(new byte[] {50, 0, 0, 0, 1}, saved);

        assertFalse(options.isFadeDone());
        // The back button at the bottom left starts the fade, which six ticks complete.
        tap(90, 290);
        ticks(6);
        assertTrue(options.isFadeDone());
    }

    @Test
    public void manualTopicOpensItsListWithTextAndBackReturns() {
        ManualScreen manual = new ManualScreen();
        manual.open(new CdRect(0, 0, 480, 320), screens);
        screens.addScreen(manual);
        ticks(6);
        assertEquals(imagePixel(R.drawable.land_manual_btn_01_00), pixel(410, 50));

        tap(410, 20);
        ticks(20);
        // Inside the topic, (410, 20) shows land_manual_btn_00_00 and (410, 50) changes from
        // land_manual_btn_01_00 to land_manual_btn_08_01.
        assertEquals(imagePixel(R.drawable.land_manual_btn_00_00), pixel(410, 20));
        assertEquals(imagePixel(R.drawable.land_manual_btn_08_01), pixel(410, 50));
        Bitmap bitmap = frame.getBitmap();
        // Any pixel in the top 40 rows and left 300 columns that differs from this sample counts
        // as drawn text, and more than 10 are required.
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
        // The screen starts at x 40, so the taps at x 90 fall 50 pixels into it.
        test.setBounds(new CdRect(40, 0, 440, 320));
        screens.addScreen(test);

        tap(90, 65);
        tap(90, 245);

        // Next then play opens exactly one source, battle_se_kearu, from the app's raw resources.
        assertEquals(1, played.size());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.battle_se_kearu), played.get(0));
    }

    /** Stands in for the battle view, which is the dialogs' parent and listener. */
    private static final class Listener extends DisplayNode {
        /**
         * Codes in the order the dialogs called back.
         */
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
        battle.setBounds(new CdRect(0, 0, 480, 320));
        screens.addScreen(battle);
        for (int i = 0; i < 2; i++) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setBounds(new CdRect(80, 40, 320, 160));
            dialog.setCodes(0, -1);
            dialog.setListener(battle, 314, 315);
            battle.addChild(dialog);
            // A tap at x 300 must send 314 and one at x 140 must send 315. Detaching each dialog
            // afterwards leaves the next one alone under the touches.
            tap(0 == i ? 300 : 140, 165);
            dialog.detach();
        }
        assertEquals(List.of(314, 315), battle.codes);
    }

    @Test
    public void levelUpButtonIsGreyWhenTheGilIsShort() {
        StatusData status = new StatusData();
        status.gold = 120;
        status.attackStat = new StatPair(new StatValue(2, 0), new StatValue(3, 0));
        status.rangeStat = new StatPair(new StatValue(10, 0), new StatValue(12, 0));
        int[] money = {100, 120};
        int[] shown = new int[2];
        for (int i = 0; i < 2; i++) {
            UnitStatusDialog dialog = new UnitStatusDialog();
            dialog.setBounds(new CdRect(80, 55, 330, 220));
            // Same status each pass; only the gil given to the dialog changes, 100 then 120,
            // against the status's gold of 120.
            dialog.setGil(money[i]);
            dialog.setInfo(status);
            dialog.draw(frame.getGraphics());
            // Three pixels inside the level up button, which sits at (164, 170) within the dialog
            // at (80, 55).
            shown[i] = pixel(80 + 164 + 3, 55 + 170 + 3);
        }
        // Being short by 20 gil shows land_dlg_btn_levelup_02; exactly 120 shows
        // land_dlg_btn_levelup_00.
        assertEquals(imagePixel(R.drawable.land_dlg_btn_levelup_02), shown[0]);
        assertEquals(imagePixel(R.drawable.land_dlg_btn_levelup_00), shown[1]);
        assertNotEquals(shown[0], shown[1]);
    }
}
