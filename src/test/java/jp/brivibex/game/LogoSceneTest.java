/*
 * Runs the logo scene by hand on a 480x320 offscreen buffer, one simulated launcher tick per loop.
 * Each frame is classed by whether its pixel at a logo's centre equals that logo's decoded pixel,
 * which counts how long each logo stays fully visible.
 */
package jp.brivibex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.quanenia.android.crystaldefenders_r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.OffscreenLayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoSceneTest {

    @Test
    public void showsBothLogosThenReturnsOneAfterItsFrames() {
        BitmapImage.setAppContext(RuntimeEnvironment.getApplication());
        BaseScene.initParams();
        GameHelper.m_screenWidth = 480;
        GameHelper.m_screenHeight = 320;
        OffscreenLayer frame = new OffscreenLayer();
        frame.createBuffer(480, 320);
        DrawCanvas g = frame.getGraphics();
        Bitmap first = logo(R.drawable.default_logo);
        Bitmap second = logo(R.drawable.se_logo);

        LogoScene scene = new LogoScene();
        int firstFrames = 0;
        int secondFrames = 0;
        int ticks = 0;
        // Frames in mid-fade match neither logo and count toward neither; the first logo is
        // checked first, so a frame matching both counts as the first.
        int result = 0;
        // One game tick: the fade steps, the scene updates, then the frame is drawn with the fade over it.
        while (0 == result && ticks < 200) {
            BaseScene.m_fade.update();
            result = scene.update();
            scene.draw(g);
            BaseScene.m_fade.render(g);
            if (shows(frame, first)) {
                firstFrames++;
            } else if (shows(frame, second)) {
                secondFrames++;
            }
            ticks++;
        }

        assertEquals(1, result);
        assertEquals(51, firstFrames);
        assertTrue(secondFrames >= 4);
        assertEquals(Color.WHITE, frame.getBitmap().getPixel(240, 160));
    }

    private static Bitmap logo(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without density scaling, the decoded pixels are the resource's own and line up with the
        // frame one to one.
        options.inScaled = false;
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id, options);
    }

    // The logo is drawn at (0,0), so its centre pixel stands at the same place in the frame.
    private static boolean shows(OffscreenLayer frame, Bitmap logo) {
        int x = logo.getWidth() / 2;
        int y = logo.getHeight() / 2;
        // Exact ARGB equality at one pixel: any fade over the logo changes it.
        return frame.getBitmap().getPixel(x, y) == logo.getPixel(x, y);
    }
}
