/*
 * Central static toolkit for the game: it holds the shared image table, font, sound player, screen
 * values and feature flags, and offers drawing, text, fixed-point math and sound helpers over
 * them. Images live in m_img at the slot given by the low 16 bits of a packed image code, so every
 * drawing helper resolves a code with LOWORD before drawing. globalsInit must run before
 * loadImagePackage, which fills slots that releaseImagePackage later recycles. setInstance creates
 * the shared FontSettings, which the text-measuring helpers and setFontSize rely on. playSound
 * records looping ids per sound type so that replayLoopSound can restart them after a pause.
 */
package jp.brivibex.game;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.StatFs;

import dalvik.system.VMRuntime;

import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.Painter;
import jp.brivibex.game.cd.view.PositionTable;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.cd.view.TextLog;
import jp.brivibex.game.lib.disp.BitmapImage;
import jp.brivibex.game.lib.disp.CanvasDrawInfo;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.disp.FontSettings;
import jp.brivibex.game.lib.input.sound.SoundPlayer;
import jp.brivibex.game.lib.misc.AppResources;

public class GameHelper implements PositionTable ,GameConfig{

	/**
	 * Anchor flags are bit masks, with L, R and C for horizontal placement and T, B and VC for
	 * vertical, and the combined constants OR one of each. L and T mean no offset, so their bits
	 * are never tested by getAnchorX or getAnchorY.
	 */
	public static final int ANC_L = 1;
	public static final int ANC_R = 2;
	public static final int ANC_C = 4;
	public static final int ANC_T = 16;
	public static final int ANC_B = 32;
	public static final int ANC_VC = 64;
	public static final int ANC_LT = ANC_L | ANC_T;
	public static final int ANC_RT = ANC_R | ANC_T;
	public static final int ANC_CT = ANC_C | ANC_T;
	public static final int ANC_LB = ANC_L | ANC_B;
	public static final int ANC_RB = ANC_R | ANC_B;
	public static final int ANC_CB = ANC_C | ANC_B;
	public static final int ANC_LC = ANC_L | ANC_VC;
	public static final int ANC_RC = ANC_R | ANC_VC;
	public static final int ANC_CC = ANC_C | ANC_VC;

	public static final int BASE_FONT_SIZE = 12;
	public static final int COMMON_BUTTON_FONT_SIZE = BASE_FONT_SIZE + 2;
	public static int TAP_TRANSLATE_Y = -5;

	// 実機デバックログ使用フラグ
	public static final boolean DEBUG_ENABLE = false;
	public static final boolean STOPWATCH_ENABLE = false;
	public static final boolean ENABLE_GRAPHICS_BLEND = false;
	public static final boolean ENABLE_ONLY_W1W2 = true;
	public static final boolean ENABLE_TEXT_SIZE_ADJUST = false;
	public static final boolean ENABLE_VIBRATION = true;

	// 座標入り組み式 LOWORD, HIWORD
	public static BitmapImage[] m_img;
	// サウンド処理オブジェクト.
	public static SoundPlayer m_sound = new SoundPlayer();
	// loopMusic 用　リプレイリソースID
	public static int[] m_mediaLoopResID = new int[4];
	public static boolean m_isScreenSizeSet;
	public static int m_displayWidth;
	public static int m_displayHeight;
	public static int m_screenWidth;
	public static int m_screenHeight;

	/**
	 * While true, playSound still records loop ids but starts nothing, so replayLoopSound can
	 * start them later.
	 */
	public static boolean m_isPause;
	// チュートリアル画面表示中フラグ
	public static boolean m_isTutorialView;
	public static boolean ENABLE_DRAW_TEXT_CACHE = true;
	public static boolean ENABLE_MIMAGE_OFFSCREEN = true;
	public static boolean ENABLE_DRAW_NOSCALE_BACKGROUND = true;
	public static boolean ENABLE_DISPLAY_SCALE = true;
	public static boolean ENABLE_VIEW_ANIMATION_REAL_TIME = false;
	public static boolean ENABLE_LOW_SPEC = false;
	public static boolean ENABLE_SIZE_WVGA = false;

	/**
	 * デバッグ表示フラグ
	 */
	public static boolean[] m_debugVisible = new boolean[4];
	/**
	 * メッセージウィンドウ表示
	 */
	public static final int DEBUG_VISIBLE_MESSAGE_WINDOW = 0;
	/**
	 * ジョブ制移動基本系
	 */
	public static final int DEBUG_VISIBLE_JOB_MOVE_BASE = 1;
	public static final int DEBUG_VISIBLE_ATTACK_EFFECT = 2;
	public static final int DEBUG_VISIBLE_BACK_OBJ = 3;
	public static final int DEBUG_VISIBLE_MAX = DEBUG_VISIBLE_BACK_OBJ + 1;
	public static FontSettings m_font = null;
	public static CanvasDrawInfo m_displayInfo = null;

	public GameHelper() {
	}

	/**
	 * True when any bit of mask is set in val, so a multi-bit mask such as ANC_CC matches on a
	 * partial overlap.
	 */
	public static boolean AND(int val, int mask) {
		return (val & mask) != 0;
	}

	/**
	 * The mask applied after the shift drops sign extension, e.g. 0xFFFF0003 gives 65535, not -1.
	 */
	public static int HIWORD(int w) {
		return (w >> 16 & 65535);
	}

	/**
	 * Scales the radian result of Math.atan2 by the constant and truncates it toward zero.
	 */
	public static int atan2(int y, int x) {
		return (int)(651.8986469044033 * Math.atan2(y, x));
	}
	
	/**
	 * Does nothing unless DEBUG_ENABLE, which is constant false here.
	 */
	public static void changeDebugVisible(int index) {
		if (DEBUG_ENABLE) {
			m_debugVisible[index] = !m_debugVisible[index];
		}
	}

	public static void clearClip(DrawCanvas c) {
		c.resetClip();
	}

	/**
	 * The angle unit is PI/2048, so 4096 units make a full turn, and the result is fixed-point
	 * scaled by 4096: cos(0)=4096, cos(2048)=-4096, and cos(1024) truncates to 0.
	 */
	public static int cos(int deg) {
	    return (int)(4096.0*Math.cos((Math.PI / 2048.0)*deg));
	}

	/**
	 * Only the low 16 bits of imageId select the slot, and any high bits are ignored.
	 */
	public static void drawImage(DrawCanvas c, int imageId, int x, int y) {
		BitmapImage bi = m_img[LOWORD(imageId)];
		c.drawBitmap(bi, x, y);
	}

	/**
	 * Example: a 40x20 image drawn with ANC_CC at (100,50) gets its top-left corner at (80,40).
	 */
	public static void drawImage(DrawCanvas c, int imageId, int x, int y,
			int anchor) {
		int tmpImgW = m_img[LOWORD(imageId)].getWidth();
		int tmpImgH = m_img[LOWORD(imageId)].getHeight();
		x = getAnchorX(x, tmpImgW, anchor);
		y = getAnchorY(y, tmpImgH, anchor);
		c.drawBitmap(m_img[LOWORD(imageId)], x, y);
	}

	public static void drawImage(DrawCanvas c, int imageId, PointF p) {
		drawImage(c, imageId, (int) p.x, (int) p.y);
	}

	/**
	 * Type 1 sprites that are opaque supply their own bitmap via getImage, while the others use
	 * the shared table, and a null bitmap is skipped. Type 2 data is painted only if it is a
	 * Painter. Any other type draws nothing.
	 */
	public static void drawImage(DrawCanvas c, Sprite s, int x, int y) {
		BitmapImage p = null;
		switch (s.type) {
		case 1: // 画像データ
			if (s.isOpaque()) {
				p = s.getImage(c);
			} else {
				p = m_img[LOWORD(s.imageId)];
			}
			if (p != null)
				c.drawBitmap(p, x, y);
			break;
		case 2: // ペイントデータ
			if (s.data == null || (!(s.data instanceof Painter))) {
				return;
			}
			((Painter) s.data).paint(c, x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike the three-argument version, type 1 here always takes the shared table image and
	 * ignores isOpaque, and the anchor is not applied to painters.
	 */
	public static void drawImage(DrawCanvas c, Sprite s, int x, int y, int anchor) {
		switch (s.type) {
		case 1: // 画像データ
			drawImage(c, s.imageId, x, y, anchor);
			break;
		case 2: // ペイントデータ
			if (s.data == null || (!(s.data instanceof Painter))) {
				return;
			}
			((Painter) s.data).paint(c, x, y);
			break;
		default:
			break;
		}
	}

	public static void drawImage(DrawCanvas c, Sprite s, int x, int y,
			int sx, int sy, int sw, int sh) {
		BitmapImage p = null;
		switch (s.type) {
		case 1: // 画像データ
			if (s.isOpaque()) {
				p = s.getImage(c);
			} else {
				p = m_img[LOWORD(s.imageId)];
			}
			if (p != null) {
				c.drawBitmapRegion(p, x, y, sx, sy, sw, sh);
			}
			break;
		case 2: // ペイントデータ
			// Saves the current clip so it can be restored after the painter is confined to the sw
			// by sh box at x,y.
			Rect rect = c.getClipBounds();
			c.clipRect(x, y, sw, sh);
			if (s.data != null && s.data instanceof Painter) {
				((Painter) s.data).paint(c, x, y);
			}
			// clipRect takes a width and height, so the saved bounds are converted from right and
			// bottom before being restored.
			c.clipRect(rect.left, rect.top, rect.right - rect.left,
					rect.bottom - rect.top);
			break;
		default:
			break;
		}
	}

	/**
	 * The anchor offset uses the source region size sw and sh, because this overload draws the
	 * region unscaled.
	 */
	public static void drawImage(DrawCanvas c, Sprite s, int dx, int dy,
			int sx, int sy, int sw, int sh, int anchor) {
		dx = getAnchorX(dx, sw, anchor);
		dy = getAnchorY(dy, sh, anchor);
		drawImage(c, s, dx, dy, sx, sy, sw, sh);
	}

	/**
	 * 画像描画
	 *
	 */
	public static void drawImage(DrawCanvas c, Sprite s, int dx, int dy,
			int dw, int dh, int sx, int sy, int sw, int sh) {
		// Type 1 stretches the source region sx,sy,sw,sh into dw by dh at dx,dy, and type 2 is
		// clipped to that destination box the same way as the unscaled overload.
		BitmapImage p = null;
		switch (s.type) {
		case 1: // 画像データ
			if (s.isOpaque()) {
				p = s.getImage(c);
			} else {
				p = m_img[LOWORD(s.imageId)];
			}
			if (p != null) {
				c.drawBitmapScaled(p, dx, dy, dw, dh, sx, sy, sw, sh);
			}
			break;
		case 2: // ペイントデータ
			// ペイントデータの場合でもクリッピング範囲が設定された場合大きさを合わせる
			Rect rect = c.getClipBounds();
			c.clipRect(dx, dy, dw, dh);
			if (s.data != null && s.data instanceof Painter) {
				((Painter) s.data).paint(c, dx, dy);
			}
			c.clipRect(rect.left, rect.top, rect.right - rect.left,
					rect.bottom - rect.top);
			break;
		default:
			break;
		}
	}

	/**
	 * The BitmapImage is shared through m_img, so its alpha is set just for this draw and then put
	 * back to 255, since a leftover alpha would fade every later draw of that image.
	 */
	public static void drawImageAlpha(DrawCanvas c, int imageId, int x, int y, int alpha) {
		BitmapImage img = m_img[LOWORD(imageId)];
		img.setAlpha(alpha);
		c.drawBitmap(img, x, y);
		img.setAlpha(255);
	}

	/**
	 * 画像描画
	 *
	 * @param opacity
	 *            透過率(0.0-1.0f)
	 */
	public static void drawImageAlpha(DrawCanvas c, Sprite s, int x, int y,
			float opacity) {
		// Painters are drawn at full opacity, because the computed alpha only reaches type 1
		// images.
		int alpha = getDrawAlpha(opacity);
		switch (s.type) {
		case 1: // 画像データ
			drawImageAlpha(c, s.imageId, x, y, alpha);
			break;
		case 2: // ペイントデータ
			if (s.data == null || (!(s.data instanceof Painter))) {
				return;
			}
			((Painter) s.data).paint(c, x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * 画像描画
	 *
	 * @param opacity
	 *            透過率(0.0-1.0f)
	 */
	public static void drawImageAlpha(DrawCanvas c, Sprite s, int dx, int dy,
			int dw, int dh, int sx, int sy, int sw, int sh, float opacity) {
		// Type 1 always uses the shared table image, ignoring isOpaque, and sets and resets alpha
		// around the scaled draw like the four-int overload.
		int alpha = getDrawAlpha(opacity);
		switch (s.type) {
		case 1: // 画像データ
			int index = LOWORD( s.imageId );
			m_img[ index ].setAlpha( alpha );
			c.drawBitmapScaled(m_img[ index ], dx, dy, dw, dh, sx, sy, sw,sh);
			m_img[ index ].setAlpha( 255 );
			break;
		case 2: // ペイントデータ
			if (s.data == null || (!(s.data instanceof Painter))) {
				return;
			}
			((Painter) s.data).paint(c, dx, dy);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects num to be non-negative and imgID to hold digit images 0-9, indexed by num % 10. The
	 * anchor offset uses the width of digit 0. Example: digits 10 wide with spacing 2 give step
	 * 12, so with digNum 3 and ANC_L at x=0 the right edge becomes 36 and the digits land at 0, 12
	 * and 24. ANC_R leaves x as the right edge.
	 */
	public static void drawNumber(DrawCanvas c, int[] imgID, int num, int x,
			int y, int spacing, int digNum, int anchor) {
		int digitWidth = m_img[LOWORD(imgID[0])].getWidth();
		int step_x = digitWidth + spacing;
		if (AND(anchor, ANC_L)) {
			x += digNum * step_x;
		} else if (AND(anchor, ANC_C)) {
			x += (step_x * digNum >> 1);
		} else if (AND(anchor, ANC_R)) {
		}
		drawNumberRecursion(c, imgID, num, x, y, spacing, digNum);
	}

	/**
	 * Always draws exactly digNum digits from the right, so 7 with digNum 3 shows "007" and 1234
	 * shows "234". It recurses before drawing, so the leftmost digit is drawn first. Each step
	 * moves left by that digit's own width plus spacing.
	 */
	private static int drawNumberRecursion(DrawCanvas c, int[] imgID, int num,
			int x, int y, int spacing, int digNum) {
		int curNumIdx = num % 10;
		int w = m_img[LOWORD(imgID[curNumIdx])].getWidth() + spacing;
		x -= w;
		if (--digNum > 0) {
			drawNumberRecursion(c, imgID, num / 10, x, y, spacing, digNum);
		}
		c.drawBitmap(m_img[LOWORD(imgID[curNumIdx])], x, y);
		return x;
	}

	public static void drawString(DrawCanvas canvas, String text, int x, int y,
			int anchor) {
		// Width comes from m_font while the vertical anchor height comes from the canvas font
		// size, so both should match after setFontSize.
		x = getAnchorX(x, getStringWidth(text), anchor);
		y = getAnchorY(y, canvas.getFontSize(), anchor);
		canvas.drawText(text, x, y);
	}

	public static void drawText(DrawCanvas canvas, int stringId, int x, int y) {
		// The id is resolved to text through AppResources.getString2 before the String overload is
		// used.
		drawText(canvas, AppResources.getString2(stringId), x, y);
	}

	public static void drawText(DrawCanvas canvas, int stringId, int x, int y,
			int anchor) {
		drawText(canvas, AppResources.getString2(stringId), x, y, anchor);
	}

	public static void drawText(DrawCanvas canvas, String text, int x, int y) {
		drawText(canvas, text, x, y, ANC_LT);
	}

	/**
	 * \nで行分けする関数
	 */
	public static void drawText(DrawCanvas canvas, String text, int x, int y,
			int anchor) {
		// String.split drops trailing empty strings, so "a\n" counts as one line.
		String[] lines = text.split("\n");
		// The vertical anchor uses the whole block height. The vertical bits are then cleared so
		// each line is top-anchored at y + i*fontSize, while each line keeps its own horizontal
		// anchor. Example: 3 lines, font 12, ANC_CC at y=100 gives lines at 82, 94 and 106.
		y = getAnchorY(y, canvas.getFontSize() * lines.length, anchor);
		anchor &= ~( ANC_VC | ANC_B );
		for (int i = 0; i < lines.length; ++i) {
			drawString(canvas, lines[i], x,
					y + canvas.getFontSize() * i
							, anchor );
		}
	}

	public static void drawText(DrawCanvas canvas, String text, int x, int y,
			int anchor, int width) {
		drawText(canvas, text, x, y, anchor);
	}

	public static void gcVM() {
		VMRuntime.getRuntime().gcSoftReferences();
	}

	/**
	 * Same units as cos: sin(1024)=4096 and sin(3072)=-4096.
	 */
	public static int sin(int deg) {
		return (int) (4096.0 * Math.sin((Math.PI / 2048.0) * deg));
	}
	public static int sqrt(int val) {
		// Truncates, and negative input makes Math.sqrt return NaN, which casts to 0.
		return (int) (Math.sqrt(val));
	}
	public static int limit(int val, int min, int max) {
		// If min exceeds max, values below min return min and all others return max, e.g.
		// limit(5,10,0) gives 10.
		return (val < min ? min : (max < val ? max : val));
	}

	public static int limitMax(int val, int max) {
		return val > max ? max : val;
	}

	public static int limitMin(int val, int min) {
		return val < min ? min : val;
	}

	public static int abs(int val) {
		// Integer.MIN_VALUE overflows when negated and comes back unchanged.
		if (val < 0)
			return val * -1;
		return val;
	}
	public static int LOWORD(int w) {
		return (w & 65535);
	}
	public static int getColor(int r, int g, int b) {
		// Components are not masked, so a value above 255 spills into the next channel.
		// getColor(255,0,0) gives 0xFFFF0000.
		return (r << 16) | (g << 8) | b | 0xFF000000;
	}
	public static int getColor(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
	public static int getAnchorX(int x, int width, int anchor) {
		// Centering is tested before right alignment, so if both bits are set, C wins.
		return AND(anchor, ANC_C) ? x - (width >> 1) : (AND(anchor, ANC_R) ? x
				- width : x);
	}
	public static int getAnchorY(int y, int height, int anchor) {
		return AND(anchor, ANC_VC) ? y - (height >> 1) : AND(anchor,
				ANC_B) ? y - height : y;
	}
	public static int getByteToInt(byte[] b, int ofs) {
		int result = 0;
		if (null == b)
			return result;
		// Returns 0 unless at least one byte follows the four read: with length 8, offset 3 works
		// but offset 4 returns 0.
		if (b.length <= ((ofs) + 4))
			return result;
		// Reads big-endian, and each mask strips the sign extension a negative byte brings into
		// the int.
		result |= b[ofs] << 24 & 0xFF000000;
		result |= b[ofs + 1] << 16 & 0xFF0000;
		result |= b[ofs + 2] << 8 & 0xFF00;
		result |= b[ofs + 3] & 0xFF;
		return result;
	}
	public static int getDrawAlpha(float opacity) {
		// Opacity is clamped to 0..1 and then scaled to 0..255 with truncation, so 0.5 gives 127
		// and 2.0 gives 255.
		opacity = 0 > opacity ? 0 : 1 < opacity ? 1 : opacity;
		return (int) (0xff * opacity);
	}

	public static int getFontSize() {
		return m_font.getFontSize();
	}

	public static BitmapImage getImage(int imgId) {
		return m_img[LOWORD(imgId)];
	}

	public static int getImageHeight(int imgId) {
		return m_img[LOWORD(imgId)].getHeight();
	}

	public static Context getInstance() {
		// Null until setInstance has run.
		return m_instance;
	}

	public static int getNumberDigit(int num) {

		if (num < 0) {
			num *= -1;
		}
		int result = 0;
		// The do-while counts 0 as one digit, and -123 gives 3. Integer.MIN_VALUE stays negative
		// after negation and gives 1.
		do {
			num /= 10;
			++result;
		} while (0 < num);
		return result;
	}

	public static int getImageWidth(int imgId) {
		return m_img[ LOWORD( imgId ) ].getWidth();
	}
	public static int getStringHeight(String text) {
		// Ignores the text and reports the font's text size.
		return m_font.getTextSize();
	}

	public static int getStringWidth(String text) {
		return m_font.measureText(text);
	}

	public static int getTextWidth(String text) {
		int result = 0;
		// Single-line text skips the split, and multi-line text returns the widest line.
		if (!(0 <= (text.indexOf("\n")))) {
			result = getStringWidth(text);
		} else {
			int lineWidth = 0;
			String[] lines = text.split("\n");
			for (String line : lines) {
				lineWidth = getStringWidth(line);
				if (result < lineWidth)
					result = lineWidth;
			}
		}
		return result;
	}

	private static Context m_instance;

	/**
	 * m_img is sized to the largest LOWORD index in allPackages, so every packed image code in that table
	 * can be stored. It is null when the table holds no index. This must run before
	 * loadImagePackage.
	 */
	public static void globalsInit() {
		int imgIdMax = -1;
		for (int i = 0; i < allPackages.length; i++) {
			for (int k = 0; k < allPackages[i].length; k++) {
				int imgId = GameHelper.LOWORD(allPackages[i][k]);
				if (imgIdMax < imgId) {
					imgIdMax = imgId;
				}
			}
		}
		if (imgIdMax < 0)
			m_img = null;
		else
			m_img = new BitmapImage[imgIdMax + 1];
		// リプレイサウンドIDを初期化
		for (int i = 0; i < m_mediaLoopResID.length; ++i) {
			m_mediaLoopResID[i] = -1;
		}
		m_isScreenSizeSet = false;
		// Every debug flag starts visible, and isDebugVisible answers true anyway while
		// DEBUG_ENABLE is false.
		for (int i = 0; i < DEBUG_VISIBLE_MAX; ++i) {
			m_debugVisible[i] = true;
		}

		m_isPause = false;
		// チュートリアル画面表示中フラグ
		m_isTutorialView = false;
	}
	public static boolean isDebugVisible(int index) {
		if (DEBUG_ENABLE) {
			return m_debugVisible[index];
		}
		return true;
	}
	public static void load() {
	}

	/**
	 * Needs m_img allocated by globalsInit. Negative codes are skipped, and each stored
	 * BitmapImage receives the full code, high bits included.
	 */
	public static void loadImagePackage(int[] imgCode) {
		for (int i = 0; i < imgCode.length; i++) {
			if (0 <= imgCode[i]) {
				int imgId = LOWORD(imgCode[i]);
				m_img[imgId] = new BitmapImage(imgCode[i]);
			}
		}
	}

	public static void playSound(int type, int id, boolean isLoop) {
		TextLog.append("ps t=" + type+" i=" + id+" l=" + isLoop);
		// The loop id is recorded before the enable and pause checks, so a silenced or paused loop
		// can still be restarted later. type must be 0..3 to index this array.
		m_mediaLoopResID[type] = (isLoop) ? id : -1;
		boolean enable = false;
		// Type 0 is gated by the music setting and 1..3 by the sound effects setting. Any other
		// type never plays.
		switch (type) {
		case 0:
			// SE設定
			enable = 1 == Config
					.getValue(Config.MUSIC_ENABLED);
			break;
		case 1:
		case 2:
		case 3:
			// BGM設定
			enable = 1 == Config
					.getValue(Config.SOUND_EFFECTS_ENABLED);
			break;
		}
		if (enable) {
			if (!m_isPause)
				m_sound.play(type, id, isLoop);
		}
	}

	/**
	 * Recycles each loaded image and clears its slot, while already empty slots are passed over.
	 */
	public static void releaseImagePackage(int[] imgCode) {
		for (int i = 0; i < imgCode.length; i++) {
			int imgId = LOWORD(imgCode[i]);
			if (null != m_img[imgId]) {
				m_img[imgId].recycle();
				m_img[imgId] = null;
			}
		}
	}

	public static void replayLoopSound() {
		for (int i = 0; i < 4; ++i) {
			replayLoopSound(i);
		}
	}

	public static void replayLoopSound(int type) {
		if (0 <= m_mediaLoopResID[type]) {
			// Goes back through playSound, so the settings and pause checks apply again.
			playSound( type, m_mediaLoopResID[type], true );
		}
	}

	public static void setClip(DrawCanvas canvas, int x, int y, int width, int height) {
		canvas.clipRect(x, y, width, height);
	}

	public static void setColor(DrawCanvas canvas, int argb) {
		// DrawCanvas takes red, green, blue, then alpha, so the packed value is split with Color
		// in that order.
		canvas.setColorArgb(Color.red(argb), Color.green(argb),
				Color.blue(argb), Color.alpha(argb));
	}

	public static void setFontSize(DrawCanvas canvas, int size) {
		// m_font is shared, so the new size also changes later getStringWidth results, not just
		// this canvas.
		m_font.setFontSize(size);
		canvas.setFontSettings(m_font);
	}

	public static void setInstance(Context aInstance) {
		// The font is built only from the first context, and later calls only replace m_instance.
		if (null == m_font) {
			m_font = new FontSettings(aInstance);
		}
		m_instance = aInstance;
	}

	public static void setTranslate(int offsetX, int offsetY) {
	}

	public static void stopSound() {
		// m_mediaLoopResID is left as is, so replayLoopSound would start these loops again.
		for (int i = 0; i < 4; ++i) {
			SoundPlayer.stop(i);
		}
	}

	public static void stopSound(int id) {
		SoundPlayer.stop(id);
	}

	/**
	 * メモリ情報のトレース
	 */
	public static void traceMemInfo() {
		String appli = "appli";
		String str;
		// android.os.StatFs
		StatFs fs = null;
		long blockSize = 0;
		long availableBlocks = 0;
		// Available storage on the data partition is available blocks times block size, in bytes.
		fs = new StatFs(Environment.getDataDirectory().getPath());
		availableBlocks = fs.getAvailableBlocks();
		blockSize = fs.getBlockSize();
		str = String
				.format("%s traceMemInfo StatFs mem=%dB",
						appli,
						availableBlocks * blockSize);
		// android.app.ActivityManager
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// Needs setInstance to have run, because the system service is fetched from that context.
		ActivityManager am = (ActivityManager) (getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE));
		am.getMemoryInfo(memoryInfo);
		str = String.format("%s traceMemInfo ActivityManager mem=%dB", appli,
				memoryInfo.availMem);
		// dalvik.system.VMRuntime
		long externalBytesAllocated = 0;
		long minimumHeapSize = 0;
		VMRuntime runtime = null;
		runtime = VMRuntime.getRuntime();
		// Each String.format result replaces str, so only the last figure remains in it.
		externalBytesAllocated = runtime.getExternalBytesAllocated();
		minimumHeapSize = runtime.getMinimumHeapSize();
		str = String.format("%s traceMemInfo VM alloc mem=%dB", appli,
				externalBytesAllocated);
		str = String.format("%s traceMemInfo VM min mem=%dB", appli,
				minimumHeapSize);
	}

	/**
	 * Percentages scale the whole image with integer truncation: a 200x100 image at widthPer 50
	 * and heightPer 150 draws 100x150 at x,y.
	 */
	public void drawScaleImage(DrawCanvas c, Sprite s, int x, int y,
			int widthPer, int heightPer) {
		switch (s.type) {
		case 1: // 画像データ
			int index = LOWORD(s.imageId);
			int width = getImageWidth(s.imageId);
			int height = getImageHeight(s.imageId);
			width = width * widthPer / 100;
			height = height * heightPer / 100;
			c.drawBitmapScaled(m_img[index], x, y, width, height, 0, 0, getImageWidth( s.imageId ),getImageHeight( s.imageId ));
			break;

		case 2: // ペイントデータ
			if (s.data == null || (!(s.data instanceof Painter))) {
				return;
			}
			((Painter) s.data).paint(c, x, y);
			break;

		default:
			break;
		}
	}
}
