/*
 * Tutorial constants plus TUTORIAL_WINDOW, an eight-row int table built once when the interface is
 * initialized.
 */
package jp.brivibex.game.cd.brew.game.k2;

public interface defTutorial {
    public static final int LAND_TUTORIAL_SHORTCUT_PLACEMENT = 101;
    public static final int LAND_TUTORIAL_SHORTCUT_PLACEMENT_START = 100;
    public static final int TUTORIAL_ADD = 2;
    public static final int TUTORIAL_LV1 = 1;
    public static final int TUTORIAL_LV2 = 2;
    public static final int TUTORIAL_MAX = 3;
    public static final int TUTORIAL_START = 0;
    public static final int TUTORIAL_X = 0;
    public static final int TUTORIAL_Y = 1;
	
	/**
	 * Rows are filled in order through cnt, three ints each, and rows 2–3 and 5–7 repeat the same
	 * values; adding a ninth row without enlarging the array throws ArrayIndexOutOfBoundsException
	 * during initialization.
	 */
	static int[][] createTutorialWindow() {
		
		int[][] win = new int[8][];
		int cnt=0;
		
		win[cnt++]=new int[]{230,6,0};
		win[cnt++]=new int[]{235,2,4};
		win[cnt++]=new int[]{210,3,6};
		win[cnt++]=new int[]{210,3,6};
		
		win[cnt++]=new int[]{220,2,4};
		
		win[cnt++]=new int[]{210,2,0};
		win[cnt++]=new int[]{210,2,0};
		win[cnt++]=new int[]{210,2,0};
		
		
		return win;
	}
		
	public static final int[][] TUTORIAL_WINDOW = createTutorialWindow();
}
