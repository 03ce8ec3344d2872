/*
 * Exercises the scene graph under a CdViewController with one black image in slot 0. It covers
 * where a button's release is routed, the shared animator stepping a node's bounds, a label that
 * draws its text only once Counter reaches its level, and right anchored text. Each frame feeds an
 * optional touch, commits the sample and calls update. No image packages are loaded here, so
 * anything drawn comes from that single image or from text.
 */
package jp.brivibex.game.cd.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.factory.WidgetFactory;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.input.TouchInput;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneGraphTest {

    /** A screen that records the codes its buttons send it. */
    static final class Screen extends DisplayNode {
        /**
         * Appended by the two overrides, so the order shows which releases reached the screen.
         */
        final List<Integer> codes = new ArrayList<>();
        @Override public void onEvent302() { codes.add(302); }
        @Override public void onEvent303() { codes.add(303); }
    }

    private CdViewController controller;

    @Before
    public void setUp() {
        GameHelper.setInstance(RuntimeEnvironment.getApplication());
        // Image slot 0: a black 104x37 button face.
        Bitmap face = Bitmap.createBitmap(104, 37, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLACK);
        // Replaces the whole image table, so slot 0 is the only image any node here can draw.
        GameHelper.m_img = new BitmapImage[] { new BitmapImage(face) };
        controller = new CdViewController();
    }

    private void frame(int action, int x, int y) throws InterruptedException {
        // A negative action skips the touch event and just advances one frame.
        if (action >= 0) {
            TouchInput.onTouch(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        TouchInput.commitSample();
        Thread.sleep(2); // the animator starts a step only once the clock has moved on
        controller.update();
    }

    private void drag(int x0, int y0, int x1, int y1) throws InterruptedException {
        frame(MotionEvent.ACTION_DOWN, x0, y0);
        frame(MotionEvent.ACTION_MOVE, x1, y1);
        frame(MotionEvent.ACTION_UP, x1, y1);
        frame(-1, 0, 0);
    }

    @Test
    public void touchEndingOnButtonReachesItsCodeAndOneEndingOutsideTheOutSlot() throws Exception {
        Screen screen = new Screen();
        screen.setBounds(new CdRect(0, 0, 480, 320));
        // The button covers x 100 to 204 and y 100 to 137.
        ButtonNode button = WidgetFactory.createDialog(new CdRect(100, 100, 104, 37), 0, 0, screen, 302);
        button.addSlot(screen, 303, 104);
        screen.addChild(button);
        controller.addScreen(screen);

        // Ending at (200, 130), inside the button, sends 302. Ending at (300, 300), outside it,
        // sends the slot's 303.
        drag(110, 110, 200, 130);
        assertEquals(List.of(302), screen.codes);
        drag(110, 110, 300, 300);
        assertEquals(List.of(302, 303), screen.codes);
    }

    @Test
    public void animationStepMovesNodeOverItsFramesThenCallsListener() throws Exception {
        DisplayNode node = new DisplayNode();
        node.setBounds(new CdRect(0, 0, 10, 10));
        List<Object> done = new ArrayList<>();
        // The animator is shared through DisplayNode, and controller.update advances it even
        // though no screen is added.
        Animator animator = DisplayNode.getAnimator();
        animator.beginStep("moved");
        animator.setDuration(0.25f); // three frames at 12 a second
        animator.recordBounds(node, new CdRect(30, 0, 10, 10));
        animator.setListener(done::add);
        animator.endStep();

        // After two of the three frames, x lies strictly between 0 and 30 and the listener has not
        // run. The third frame lands x at 30 and passes the step name.
        frame(-1, 0, 0);
        frame(-1, 0, 0);
        assertTrue(node.bounds.x > 0 && node.bounds.x < 30);
        assertTrue(done.isEmpty());
        frame(-1, 0, 0);
        assertEquals(30, node.bounds.x);
        assertEquals(List.of("moved"), done);
    }

    /**
     * Counts pixels with red above 200, which the black face never has, so only white text adds to
     * the count.
     */
    private static int whitePixels(LabelNode label) {
        Bitmap bitmap = Bitmap.createBitmap(104, 37, Bitmap.Config.ARGB_8888);
        DrawCanvas canvas = new DrawCanvas();
        canvas.setCanvas(new Canvas(bitmap));
        label.draw(canvas);
        int n = 0;
        for (int y = 0; y < 37; y++) {
            for (int x = 0; x < 104; x++) {
                n += Color.red(bitmap.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void labelDrawsItsTextOnlyOnceCounterReachesItsLevel() {
        LabelNode label = new LabelNode();
        label.setBounds(new CdRect(0, 0, 104, 37));
        WidgetFactory.setSpritePair(label, 0, 0);
        label.setTextColors(Color.WHITE, Color.WHITE);
        label.setTextOffset();
        label.setText("OK");

        // At one below minRenderLevel nothing white is drawn; at minRenderLevel the text appears.
        Counter.value = label.minRenderLevel - 1;
        assertEquals(0, whitePixels(label));
        Counter.value = label.minRenderLevel;
        assertTrue(whitePixels(label) > 0);
    }

    private static DrawCanvas blackCanvas(Bitmap bitmap) {
        bitmap.eraseColor(Color.BLACK);
        DrawCanvas canvas = new DrawCanvas();
        canvas.setCanvas(new Canvas(bitmap));
        GameHelper.setFontSize(canvas, 24);
        return canvas;
    }

    @Test
    public void textWithWidthKeepsItsRightAnchor() {
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        DrawCanvas canvas = blackCanvas(bitmap);
        canvas.setColor(Color.WHITE);
        // With ANC_RT at x 100 the text ends at the anchor, so every bright pixel must lie left of
        // x 100 and none at 100 or beyond.
        GameHelper.drawText(canvas, "MMMM", 100, 0, GameHelper.ANC_RT, canvas.getFontSize());
        int left = 0;
        int right = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 200; x++) {
                if (Color.red(bitmap.getPixel(x, y)) > 128) {
                    if (x < 100) left++; else right++;
                }
            }
        }
        assertTrue(left > 0);
        assertEquals(0, right);
    }
}
