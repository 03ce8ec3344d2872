/*
 * Shows two logos in turn as a state machine that advances once per update() call. State 0 loads
 * the logo images, 1 holds the first logo, 2 waits for a white fade (mode 1) over the second logo,
 * 3 holds it briefly, and 4 waits for a second white fade (mode 2). Update returns 1 only on the
 * call that enters state 5; later calls return 0.
 */
package jp.brivibex.game;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.lib.disp.DrawCanvas;

public final class LogoScene extends BaseScene {
    private int state;
    private int timer;

    public final int update() {
        int flag = 0;
        switch (state) {
        case 0:
            // A load failure is swallowed, and the scene still moves on to state 1.
            try {
                loadImagePackage(logoImagePackage);
            } catch (Exception exception) {
                String s = "appli error TraLogo main 001 e=" + exception;
            }
            setState(1);
            break;

        case 1:
            // setState(1) zeroed the timer, so the first logo stays for 51 updates.
            timer++;
            if (timer >= 51)
                setState(2);
            break;

        case 4:
            if (m_fade.isReady()) {
                setState(5);
                flag = 1;
            }
            break;

        case 2:
            if (m_fade.isReady()) {
                m_fade.reset();
                setState(3);
                break;
            }
            break;

        case 3:
            // The timer restarts at 0 in setState(3), so the closing fade starts after the fourth
            // update.
            timer++;
            if (3 < timer)
                setState(4);
            break;
        }
        return flag;
    }

    public final void setState(int i) {
        state = i;
        switch (state) {
        default:
            break;

        case 1:
            timer = 0;
            break;

        case 3:
            timer = 0;
            break;

        case 2:
            m_fade.start(1, 0xffffff);
            break;

        case 4:
            m_fade.start(2, 0xffffff);
            break;
        }
    }

    public final void draw(DrawCanvas canvas) {
        canvas.setColorRgb(0, 0, 0);
        canvas.fillRect(0, 0, m_screenWidth, m_screenHeight);
        switch (state) {
        case 0:
        case 5:
        default:
            break;

        case 1:
            drawImage(canvas, R.drawable.default_logo, 0, 0);
            break;

        case 2:
        case 3:
        case 4:
            drawImage(canvas, R.drawable.se_logo, 0, 0);
            break;
        }
    }

    public LogoScene() {
    }
}
