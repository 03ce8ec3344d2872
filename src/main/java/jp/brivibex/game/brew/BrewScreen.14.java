package jp.brivibex.game.brew;
import android.graphics.Matrix;
import android.graphics.Paint;

import jp.brivibex.game.GameScene;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ImageSprite;
import jp.brivibex.game.cd.view.LoopSoundPlayer;
import jp.brivibex.game.cd.view.SoundPlayer;
import jp.brivibex.game.cd.text.JobRef;
import jp.brivibex.game.cd.text.MonsterRef;
import jp.brivibex.game.cd.text.TextTable;
import jp.brivibex.game.cd.b.screen.BattleView;
import jp.brivibex.game.cd.tutorial.land.LandTutorialData;
import jp.brivibex.game.lib.disp.OffscreenLayer;

public final class BrewScreen extends BrewStage {

	private static MonsterRef monsterInfo = null;
	private static JobRef cachedText = null;

	private LoopSoundPlayer[] animators = new LoopSoundPlayer[8];
	private SoundPlayer[] effectList = new SoundPlayer[17];
	private boolean initialized;
	public LandTutorialData brewModel;
	private int hitSpan;
	private int hitMark;
	public int level2;
	public int mode;
	public int stage;
	private int[] flags2 = new int[809];
	public int scoreLimit;
	private boolean paintFlag;
	private int gameState;
	private boolean active;
	private int bonus;
	private int bonusLimit;
	private FadeOverlay brewInput;
	private BrewTimer brewView;
	private boolean paused2;
	private int hitCap;
	private OffscreenLayer imageRef;
	private int[] panelOffsets;
	private Matrix matrix;
	private Paint paint;
	private int lastKey;
	private int phaseCounter;
	private int lastHit;
	private int effectCount;
	private ImageSprite[] sprites;
	private int[] hitSlots;
	private int[] cellSlots;
	private int[] barOffsets;
	private int[] cellMoves;
	private int[] cellHits;
	private int[][] items;
	private int[][] effectSlots;
	private TextTable rankState;
	private boolean blocked;
	private boolean flagD;
	private String[] helpTexts;
	private int state;
	private int[] counters2 = new int[25];

	public final void onUpdate()
	{
		// Masking with 0x7FFFFFFF keeps the counter non-negative after it wraps, so the modulo
		// below never yields a negative phase.
		hitSpan = ((hitSpan + 1) & 0x7FFFFFFF);

		// Toggles every three updates, e.g. hitSpan 0-2 gives 0 and 3-5 gives 1.
		hitMark = (hitSpan % 6 / 3);
		counters2[3] = hitSpan;
		counters2[2] = (counters2[3] % 6 / 3);
		counters2[0] = 1;

		// フェード処理
		boolean fading = false;
		// Mode 2 counts fadeLevel down to 0; mode 1 counts up to fadeMax and then drops back to
		// mode 0. Any update without a fade step hides the overlay.
		if(brewInput.fadeMode == 2)
		{
			if(brewInput.fadeLevel != 0)
			{
				brewInput.fadeLevel -= 1;
				if(brewInput.fadeLevel < 0)
				{
					brewInput.fadeLevel = 0;
				}
				fading = true;
			}
		}else if(brewInput.fadeMode == 1)
		{
			if(brewInput.fadeLevel != brewInput.fadeMax)
			{
				brewInput.fadeLevel += 1;
				if(brewInput.fadeLevel > brewInput.fadeMax)
				{
					brewInput.fadeLevel = brewInput.fadeMax;
				}
				fading = true;
			}else{
				brewInput.fadeMode = 0;
			}
		}
		if(! fading)
		{
			brewInput.visible = false;
		}

		// タイマー処理
		if(! brewView.isExpired())
		{
			brewView.elapsed += 1;
			// Checked before and after the increment, so query 5 is sent only on the update where
			// the timer becomes expired.
			if(brewView.isExpired())
			{
				GameBridge.query(5, 0, 0);
			}
		}
		if( state >= 6 )
		{
			boolean bool3 = false;
			if(isTapped(0x400))
			{
				phaseCounter = 16;
				bool3 = true;
			}
			if(bool3)
			{
				// Steps through 0, 1, 2, 3 and back to 0, e.g. 3 gives (3 + 5) % 4 = 0. Any
				// non-zero value means paused.
				flags2[3] = ((flags2[3] + 4 + 1) % 4);
				paused = flags2[3] != 0;
				if(flags2[3] != 0)
				{
					handlePhase();
				}else{
					this.updateAnimators();
				}
				saveConfig();
			}
		}
		// Stays true while a page is open, which skips the state machine below for this update.
		boolean bool4 = false;
		if(ready2)
		{
			bool4 = true;
			boolean tapped = false;
			if(isTapped(0x100000))
			{
				ready2 = false;
				tapped = true;
			}
			if(tapped)
			{
				if(pageCount == -1)
				{
					ready2 = true;
					bool4 = true;
					this.setSoundEnabled(false);
				}else
				if(pageCount == 3)
				{
					if(isTapped(0x200000))
					{
						ready2 = true;
						bool4 = true;
						this.setSoundEnabled(false);
					}else if(isTapped(0x400000)){
						this.updateAnimators();
						ready2 = true;
						bool4 = true;
						this.setSoundEnabled(false);
					}else{
						counters2[1] += 1;
						bool4 = true;
					}
				}else
				if(pageCount == 1)
				{
					if( 6 <= state  && 6 == state )
					{
						ready2 = true;
						bool4 = true;
						this.setSoundEnabled(false);
					}else{
						counters2[1] += 1;
						bool4 = true;
					}
				}else
				if(pageCount == 4)
				{
					state = 5;
					counters2[1] += 1;
					bool4 = true;
				}else
				if(pageCount == 5)
				{
					ready2 = true;
					bool4 = true;
					this.setSoundEnabled(false);
				}else{
					ready2 = false;
					counters2[1] += 1;
					bool4 = true;
				}
			}
		}
		if(! bool4)
		{
			paintFlag = false;
			switch(state)
			{
			// States run 0 to 3 to 5; state 5 waits until scoreLimit becomes 1.
			case 0:
				state = 3;
				counters2[1] += 1;
				break;
			case 13:
				this.updateFrame();
				break;
			case 1:
				// State 1 is entered after a reset of the save data and saves it once before going
				// to state 0.
				this.saveConfig();
				state = 0;
				counters2[1] += 1;
				break;
			case 3:
				counters2[1] += 1;
				state = 5;
				break;
			case 5:
			if(1 == scoreLimit)
			{
				lastKey = chosen;
				GameBridge.query(37, lastKey, 0);

				// Group 4 depends on lastKey, so it is reloaded below once lastKey is replaced by
				// flags2[7].
				this.loadSpriteGroup(0, 1);
				this.loadSpriteGroup(4, lastKey + 3);
				this.loadSpriteGroup(3, 2);
				this.loadSpriteGroup(1, 7);
				this.loadSpriteGroup(2, 8);
				this.loadSpriteGroup(7, 16);
				this.loadItems();
				if (!canStart)
				{
					blocked = false;
					brewInput.reset();
					brewView.start();
					restart(lastKey);
					break;
				}

				blocked = true;
				effectCount = 9;
				brewInput.reset();
				brewView.start();

				restartPhase();

				level2 = flags2[7];
				lastKey = level2;

				this.loadSpriteGroup(4, level2 + 3);
				this.load(level2);

				setRange(GameData.rangeStart, 120, 0, GameData.rangeEnd);

				clearTables();

				GameBridge.query(40, 0, 0);
				this.startStage(0, stage);
			}
			break;
			default:
				break;
			}
		}
		updateIndicators();
	}

	public final void onStop()
	{
		// Both branches reset the model and lock the display; only this one also sends the query.
		if( gameState == 2 && mode == 9 && ! flagD )
		{
			resetModel();
			lastHit = -1;
			GameBridge.query(28674, 57398, 1);
			display.lock();
		}else{
			resetModel();
			lastHit = -1;
			display.lock();
		}

		updateAnimators();
	}

	public final void onRetry()
	{
		counters2[1] += 1;
		if( state >= 6 )
		{
			this.handlePhase();
		}
		this.refresh();
		this.updateIndicators();
	}

	public final void onStart()
	{
		paused2 = true;
		// Arrays are allocated again on every start, sized from the current GameData counts.
		sprites = new ImageSprite[RES_TEXTURE_MAX()];
		cellSlots = new int[GameData.cellCount];
		helpTexts = new String[RES_TEXT_MAX()];
		cellMoves = new int[GameData.moveCount];
		cellHits = new int[GameData.moveCount];
		barOffsets = new int[GameData.barCount];
		hitSlots = new int[GameData.barCount];
		items = new int[GameData.itemRows][GameData.itemColumns];
		effectSlots = new int[GameData.effectRows][GameData.effectColumns];
		bonus = 320;
		bonusLimit = 320;
		resetSaveData();
		int loadResult = this.loadConfig();
		int i = 0;
		// bgmFiles and seFiles must hold at least 8 and 17 entries, matching the player arrays.
		while(i < animators.length)
		{
			animators[i] = new LoopSoundPlayer();
			animators[i].setSoundId(bgmFiles[i]);
			i += 1;
		}

		i = 0;
		while(i < effectList.length)
		{
			effectList[i] = new SoundPlayer();
			effectList[i].setSoundId(seFiles[i]);
			i += 1;
		}
		((BattleView) (GameBridge.current.parent)).initLoadingView();
		state = 0;
		scoreLimit = 0;

		// Result 2 resets the save data and opens page 0 in state 1; result 3 writes the loaded
		// config back at once.
		if( loadResult == 2 )
		{
			this.resetSaveData();
			pageCount = 0;
			ready2 = true;
			state = 1;
		}else if( loadResult == 3 ){
			this.saveConfig();
		}

		brewInput = new FadeOverlay();
		brewInput.fadeMode = 0;
		brewInput.visible = false;
		brewInput.fadeMax = 0;
		brewInput.width = 320;
		brewInput.height = 320;
		brewView = new BrewTimer();
		counters2[1] += 1;
		hitCap = getStringHeight("□");
		initialized = true;
		imageRef = GameScene.layerSecond;
		if(panelOffsets == null)
		{
			panelOffsets = new int[4];
		}
		if(matrix == null)
		{
			matrix = new Matrix();
		}
		if(paint == null)
		{
			paint = new Paint();
		}
		// Static, so these are created once and shared by every instance.
		if(monsterInfo == null)
		{
			monsterInfo = new MonsterRef(0);
		}
		if(cachedText == null)
		{
			cachedText = new JobRef(0);
		}
	}

}
