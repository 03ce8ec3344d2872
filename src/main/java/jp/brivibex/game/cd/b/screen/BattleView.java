/*
 * Runs the battle screen. It places four buttons around a central field view, with a wave list
 * drawn on the left and a summon list on the right, and turns touches into numbered messages
 * posted to the SceneRunner in `game`. Touch handlers route each touch by x position: the field
 * spans x 80 to 400, the left panel lies below 80, and the right panel starts at 400. The engine
 * replies through handleMessage, which sets busy and blocked flags, opens dialogs and menus, and
 * updates how affordable each slot is. Dialog animations go through the shared animator with an
 * Integer tag, and invoke turns each finished tag into a follow-up event. init must run first and
 * setupGame before any touch or message that uses `game`; startLoading hands image loading to a
 * worker thread that ends in onEvent333.
 */
package jp.brivibex.game.cd.b.screen;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.brew.BrewScreen;
import jp.brivibex.game.cd.factory.SpriteFactory;
import jp.brivibex.game.cd.factory.WidgetFactory;
import jp.brivibex.game.cd.scene.ButtonNode;
import jp.brivibex.game.cd.scene.Callback;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.CdViewController;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.scene.TextureNode;
import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.scene2.SceneParam;
import jp.brivibex.game.cd.scene2.SceneRunner;
import jp.brivibex.game.cd.battle.unit.summon.BasePanel;
import jp.brivibex.game.cd.battle.unit.summon.SummonPanel;
import jp.brivibex.game.cd.battle.unit.summon.TrailPanel;
import jp.brivibex.game.cd.status.view.StatusData;
import jp.brivibex.game.cd.tutorial.land.LandFingerTutorial;
import jp.brivibex.game.cd.tutorial.land.LevelupFingerTutorial;
import jp.brivibex.game.cd.text.Localizer;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.SoundPlayer;
import jp.brivibex.game.cd.view.Sprite;
import jp.brivibex.game.cd.view.Timer;
import jp.brivibex.game.cd.view.WorkerThread;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.lib.disp.DrawCanvas;

/**
 * BattleView - Main battle screen view
 */
public final class BattleView extends DisplayNode implements Callback {

	/**
	 * Static counters shared by all instances: startCount rises on each hold-mode press
	 * (onEvent307) and stopCount on each release (onEvent306).
	 */
	private static int startCount = 0;
	private static int stopCount = 0;
	private OptionScreen overlayScreen;
	/**
	 * confirmDialogOpen marks the centred choice dialog from message 19, and popupOpen marks the
	 * bottom strip from message 20. Both kinds are held in the single `popup` field.
	 */
	private boolean confirmDialogOpen;
	private boolean popupOpen;
	private ConfirmDialog popup;
	private boolean statusDialogOpen;
	/**
	 * Set by onEvent328 when the status dialog slides down to y=224 without closing. While set,
	 * touchMoved does nothing and taps on the right panel do not select slots.
	 */
	private boolean statusDialogLowered;
	private UnitStatusDialog statusDialog;
	/**
	 * Set by onEvent321. Message 25 then dispatches 322 exactly once, using statusActionNotified
	 * as the guard; 322 clears both flags.
	 */
	private boolean statusActionActive;
	private boolean statusActionNotified;
	private LevelUpDialog summonPanel;
	private boolean summonPanelShown;
	private boolean menuOpen;
	private ChoiceMenu gameMenu;
	/**
	 * Index of the slot being dragged, or -1 when no slot is selected.
	 */
	private int selectedSlot;
	private boolean slotStateShown;
	/**
	 * Busy flags raised and lowered by engine messages 11/12, 9/10 and 16/17. While any is set,
	 * taps on the right panel and most touch-release messages are held back.
	 */
	private boolean leftPanelBusy;
	private boolean pageBusy;
	/**
	 * True from the moment a dragged unit enters the field until the placement is confirmed
	 * (onEvent317) or cancelled (cancelPlacement).
	 */
	private boolean placing;
	private boolean commandBusy;
	// 1: field, 2: left panel, 3: right panel
	private int touchArea;
	private boolean dragIconShown;
	private ImageDialog dragIcon;
	private int dragIconX;
	private int dragIconY;
	private int gameMode;
	public int gil;
	private int frameCount;
	private int blinkCount;
	private boolean resumeRequested;
	private boolean inputBlocked;
	private int waitFrames;
	private boolean transitionActive;
	private int tutorialId;
	private int defaultCommand;
	private int scrollX;
	private int scrollY;
	private int scrollStartX;
	private int scrollStartY;
	public ButtonNode menuButton;
	private ButtonNode pauseButton;
	private ButtonNode speedButton;
	/**
	 * 0 means the button acts on hold, 1 on tap, and 2 means it is hidden (message 28). init
	 * starts it at 2.
	 */
	private int speedButtonMode;
	private boolean buttonPressed;
	private SoundPlayer menuSound;
	private boolean redrawRequested;
	private boolean paused;
	private DebugMenu debugMenu;
	private boolean debugMenuShown;
	private CdViewController sceneController;
	private boolean dragging;
	private int dragTarget;
	private boolean targetLocked;
	private int targetIndex;
	private boolean autoScroll;
	private boolean autoScrollReverse;
	private int autoScrollStep;
	private int dragState;
	private int loadingIconFrame;
	public ButtonNode pageButton;
	private int inputMode;
	private boolean inputEnabled;
	private boolean hasMoved;
	private boolean scrollLocked;
	private boolean overlayScreenOpen;
	public int slotCount = 0;
	/**
	 * Per-slot affordability: 0 unset, 1 affordable, 2 too expensive. Twelve entries cover the
	 * largest slotCount.
	 */
	private int[] slotStates = new int[12];
	/**
	 * Each slot has two icons drawn at the same spot, one for state 1 and one for state 2. The
	 * code keeps at most one of the pair visible.
	 */
	public TileCell[] activeSlotIcons = new TileCell[12];
	public TileCell[] inactiveSlotIcons = new TileCell[12];
	/**
	 * Counts frames in onEvent1 so that System.gc runs once every 60 frames.
	 */
	private int gcFrameCount = 0;
	/**
	 * Reusable matrix for the menu's open animation in message 21, reset before each use.
	 */
	private Matrix matrix = null;
	/**
	 * Step tag for the menu-open animation. Assigning 0 in message 21 autoboxes a fresh tag, which
	 * invoke ignores.
	 */
	private Integer integerHolder = null;
	/**
	 * rectA to rectC are scratch rectangles that touchBegan refills on every touch.
	 */
	private CdRect rectA = null;
	private CdRect rectB = null;
	private CdRect rectC = null;
	private Integer integerHolder2 = null;
	/**
	 * Scratch bounds for moving the summon panel on screen (y=27) or off it (y=320).
	 */
	private CdRect rectD = null;
	private WaitScreen fieldView = null;
	public SceneRunner game = null;
	private Timer gameTimer = null;
	public BasePanel waveList = null;
	private BasePanel summonList = null;
	private Sprite waveListSprite = null;
	private Sprite summonListSprite = null;
	private TextureNode loadingIcon = null;
	private TextureNode loadingLabel = null;
	private DisplayNode loadingBackground = null;
	private WorkerThread loaderThread = null;
	private Timer loadingTimer = null;
	private MessageDialog tutorial = null;

	/**
	 * Only allocates the scratch objects; all other state is set in init.
	 */
	public BattleView() {

		matrix = new Matrix();
		integerHolder = new Integer(0);
		rectA = new CdRect();
		rectB = new CdRect();
		rectC = new CdRect();
		integerHolder2 = new Integer(0);
		rectD = new CdRect();
	}

	/**
	 * Puts the previously selected slot's icon back to match its stored state, then hides both
	 * icons of the new slot while it is dragged. Passing -1 only restores. summonList must already
	 * exist, because it is marked dirty unconditionally.
	 */
	private void selectSlot(int slot) {
		if (selectedSlot != -1) {
			if (slotStates[selectedSlot] == 1) {
				activeSlotIcons[selectedSlot].hidden = false;
				inactiveSlotIcons[selectedSlot].hidden = true;
			} else if (slotStates[selectedSlot] == 2) {
				activeSlotIcons[selectedSlot].hidden = true;
				inactiveSlotIcons[selectedSlot].hidden = false;
			}
		}
		selectedSlot = slot;
		if (selectedSlot != -1) {
			activeSlotIcons[selectedSlot].hidden = true;
			inactiveSlotIcons[selectedSlot].hidden = true;
		}
		summonList.markDirty();
	}

	/**
	 * Ties press (101), release (104) and event 105 to onEvent206, 207 and 301, which only update
	 * buttonPressed.
	 */
	private void registerButtonEvents(ButtonNode button) {
		button.addSlot(this, 206, 101);
		button.addSlot(this, 207, 104);
		button.addSlot(this, 301, 105);
	}

	/**
	 * With shown true and the list on page 0, each slot shows the icon for its state; a slot in
	 * state 0 keeps its current visibility. On page 1, or when shown is false, every icon is
	 * hidden. Only slots below slotCount are touched.
	 */
	private void showSlotStates(boolean shown) {
		slotStateShown = shown;
		// getMode is called here before the null check further down, so summonList must exist
		// whenever shown is true.
		if (shown) {
			if (summonList.getMode() == 0) {
				for (int i = 0; i < slotCount; i++) {
					if (slotStates[i] == 1) {
						activeSlotIcons[i].hidden = false;
						inactiveSlotIcons[i].hidden = true;
					} else if (slotStates[i] == 2) {
						activeSlotIcons[i].hidden = true;
						inactiveSlotIcons[i].hidden = false;
					}
				}
			} else {
				for (int i = 0; i < slotCount; i++) {
					activeSlotIcons[i].hidden = true;
					inactiveSlotIcons[i].hidden = true;
				}
			}
		} else {
			for (int i = 0; i < slotCount; i++) {
				activeSlotIcons[i].hidden = true;
				inactiveSlotIcons[i].hidden = true;
			}
		}
		if (summonList != null) {
			summonList.markDirty();
		}
	}

	private boolean isModalOpen() {
		// The summon panel and the bottom strip popup are not modal, so they do not block touches
		// through this check.
		return overlayScreenOpen || confirmDialogOpen || statusDialogOpen || statusActionActive || menuOpen;
	}

	/**
	 * Slides the dialog to y=320, just below the 320-pixel screen, over 0.2 s. Tag 5 leads invoke
	 * to dispose it and clear both status flags. Message 28692 is posted even when no dialog
	 * exists.
	 */
	private void closeStatusDialog() {
		if (statusDialog != null) {
			DisplayNode.getAnimator().beginStep(new Integer(5));
			DisplayNode.getAnimator().setListener(this);
			DisplayNode.getAnimator().setDuration(0.2F);
			DisplayNode.getAnimator().recordBounds(statusDialog, new CdRect(80, 320, 330, 220));
			DisplayNode.getAnimator().endStep();
		}
		game.post(28692, 0, 0);
	}

	/**
	 * Page 0 is the slot list and shows the affordability icons; page 1 is the detail page and
	 * hides them.
	 */
	private void togglePage() {
		summonList.toggleMode();
		summonList.markDirty();
		if (summonList.getMode() == 0) {
			showSlotStates(true);
		} else {
			showSlotStates(false);
		}
	}

	private void playMenuSound() {
		if (menuSound != null) {
			// Volume is read from Config on every play, so a changed setting applies to the next
			// sound.
			SoundPlayer.setVolume(Config.getVolume());
			menuSound.playNext();
		}
	}

	private void closeMenu() {
		// Shrinks the menu to scale 0 over 0.3 s. Tag 1 makes invoke dispatch 324, and onEvent324
		// then disposes the menu and clears menuOpen.
		DisplayNode.getAnimator().beginStep(new Integer(1));
		DisplayNode.getAnimator().setListener(this);
		DisplayNode.getAnimator().setDuration(0.3F);
		Matrix scale = new Matrix();
		scale.setScale(0.0F, 0.0F);
		DisplayNode.getAnimator().recordMatrix(gameMenu, scale);
		DisplayNode.getAnimator().endStep();
	}

	private void closeConfirmDialog() {
		// Tag 3 makes invoke dispatch 325, and onEvent325 then disposes the popup and clears
		// confirmDialogOpen.
		DisplayNode.getAnimator().beginStep(new Integer(3));
		DisplayNode.getAnimator().setListener(this);
		DisplayNode.getAnimator().setDuration(0.2F);
		Matrix scale = new Matrix();
		scale.setScale(0.0F, 0.0F);
		DisplayNode.getAnimator().recordMatrix(popup, scale);
		DisplayNode.getAnimator().endStep();
	}

	/**
	 * Removes the popup at once, with no animation. Only popupOpen is cleared, not
	 * confirmDialogOpen.
	 */
	private void dismissPopup() {
		if (popup != null) {
			popup.detach();
			popup.dispose();
			popup = null;
			popupOpen = false;
		}
	}

	private void removeDragIcon() {
		if (dragIcon != null) {
			dragIcon.detach();
			dragIcon.dispose();
			dragIcon = null;
		}
		dragIconShown = false;
	}

	/**
	 * Moves the panel below the screen immediately and runs the close handler directly, without an
	 * animation step.
	 */
	private void hideSummonPanel() {
		if (summonPanelShown) {
			rectD.set(80, 320, 320, 248);
			summonPanel.applyBounds(rectD);
			onEvent332();
		}
	}

	/**
	 * Posts 28695 with key 57397 to cancel the pending placement, then drops the bottom strip.
	 */
	private void cancelPlacement() {
		placing = false;
		game.post(28695, 57397, 1);
		dismissPopup();
	}

	private void touchBegan(Point point) {
		// Ignored while input is disabled, paused, blocked, in a transition, under a modal, or
		// with a drag icon showing.
		if (inputEnabled && !paused && !inputBlocked && !transitionActive && !isModalOpen() && !dragIconShown) {
			// On the panel's second page, a touch outside all three rectangles closes it at once
			// through onEvent332, which reports the slot. A touch inside them slides the panel to
			// y=640 instead, and tag 14 then leads to onEvent334, which posts the plain close.
			if (summonPanelShown && summonPanel.isSecondPage()) {
				// Side columns and bottom strip keep the summon panel open
				rectA.set(0, 0, 80, 320);
				rectB.set(400, 0, 80, 320);
				rectC.set(80, 275, 320, 45);
				if (!CdRectContainsPoint(rectA, point) && !CdRectContainsPoint(rectB, point)
						&& !CdRectContainsPoint(rectC, point)) {
					hideSummonPanel();
				} else if (summonPanelShown) {
					DisplayNode.getAnimator().beginStep(new Integer(14));
					DisplayNode.getAnimator().setListener(this);
					DisplayNode.getAnimator().setDuration(0.2F);
					DisplayNode.getAnimator().recordBounds(summonPanel, new CdRect(80, 640, 320, 248));
					DisplayNode.getAnimator().endStep();
				}
			} else {
				hasMoved = false;
				dragState = 0;
				// Touches in the field are forwarded in field coordinates. For example, a touch at
				// (200,150) posts 28675 with (120,150).
				rectA.set(80, 0, 320, 320);
				if (CdRectContainsPoint(rectA, point)) {
					touchArea = 1;
					dismissPopup();
					game.post(28675, point.x - 80, point.y);
					game.scene.setTouchPhase(0);
				} else if (point.x >= 400) {
					if (summonList != null) {
						if (!statusDialogLowered) {
							game.scene.selectedIndex = -1;
						}
						if (placing) {
							cancelPlacement();
						}
						if (!leftPanelBusy && !pageBusy && !statusDialogLowered && !commandBusy) {
							// On the detail page, only the bands y 81 to 143 and 161 to 223
							// respond, opening detail for entry 0 or 1.
							if (summonList.getMode() == 1) {
								if (point.y > 80 && point.y < 144) {
									showSummonDetail(0);
								} else if (point.y > 160 && point.y < 224) {
									showSummonDetail(1);
								}
							} else if (40 <= point.y && point.y < 280) {
								// Slot index depends on the column layout of the current screen type
								int slot;
								// Examples: type 0 at y=130 gives (90/40)%6 = 2. Type 1 at
								// (450,130) gives row 90/48 = 1 plus 5, so slot 6. Type 2 at
								// (460,275) gives row 235/40 = 5 plus 6, so slot 11.
								switch (GameData.mode) {
									case 0:
										slot = (point.y - 40) / 40 % 6;
										break;
									case 1:
										{
											int row = (point.y - 40) / 48;
											slot = (point.x > 440 ? row + 5 : row) % 10;
											break;
										}
									case 2:
										{
											int row = (point.y - 40) / 40;
											slot = (point.x > 440 ? row + 6 : row) % 12;
											break;
										}
									default:
										slot = 0;
										break;
								}
								// Only an available slot starts a drag. The panel below opens for
								// any slot in the band.
								if (summonList.isAvailable(slot)) {
									int layout = GameData.mode;
									if (!dragIconShown) {
										dragIcon = new ImageDialog();
										dragIcon.init(new CdRect(dragIconX, dragIconY, 53, 44), slot, layout);
										dragIconShown = true;
										addChild(dragIcon);
									}
									// The icon is first created at its last position and then
									// moved under the finger.
									moveDragIcon(point);
									summonList.setSelectedIndex(slot);
									selectSlot(slot);
									dragState = 1;
									touchArea = 3;
								}
								summonPanel.page = 0;
								showSummonPanel(slot);
							}
						}
					}
				} else {
					touchArea = 2;
				}
			}
		}
	}

	/**
	 * Sets page 1 before showing, so the panel opens on its second page and its close path reports
	 * the slot.
	 */
	private void showSummonDetail(int slot) {
		summonPanel.page = 1;
		showSummonPanel(slot);
	}

	private void moveDragIcon(Point point) {
		// Centres the 53x44 icon horizontally on the finger and lifts it 20 px above the finger.
		// For example, a touch at (440,100) places the icon at (414,36).
		dragIconX = point.x - 26;
		dragIconY = point.y - 44 - 20;
		if (dragIconShown) {
			dragIcon.applyBounds(new CdRect(dragIconX, dragIconY, 53, 44));
		}
	}

	/**
	 * The panel is attached again on each show; the close handlers only detach it, so the same
	 * instance is reused.
	 */
	private void showSummonPanel(int slot) {
		game.post(28712, 0, 0);
		game.post(28707, 0, 0);
		summonPanelShown = true;
		summonPanel.slot = slot;
		rectD.set(80, 27, 320, 248);
		summonPanel.applyBounds(rectD);
		addChild(summonPanel);
	}

	private void touchMoved(Point point) {
		// Ignored under the same gates as touchBegan, and also while the status dialog is lowered
		// or the summon panel is on its second page.
		if (inputEnabled && !paused && !inputBlocked && !transitionActive && !isModalOpen() && !statusDialogLowered
				&& (!summonPanelShown || !summonPanel.isSecondPage())) {
			hasMoved = true;
			if (CdRectContainsPoint(new CdRect(80, 0, 320, 320), point)) {
				if (summonList != null) {
					int dropped;
					// The first move into the field during a drag turns the drag into a placement:
					// it posts 28704 with the dragged unit and clears the selection. dragState 2
					// stops this from repeating within the same gesture.
					if (dragState == 1) {
						placing = true;
						game.post(28691, 0, 0);
						dragState = 2;
						removeDragIcon();
						int unit = summonList.getSelectedIndex();
						game.post(28704, unit, 0);
						selectSlot(-1);
						dropped = 1;
					} else {
						dropped = 0;
					}
					// Entering the field from the right or left panel starts a field touch
					// (28675), and every move inside the field then posts 28676.
					if (touchArea == 3) {
						touchArea = 1;
						dismissPopup();
						if (summonPanelShown && summonPanel.isFirstPage()) {
							hideSummonPanel();
						}
						game.post(28675, point.x - 80, point.y);
					} else if (touchArea == 2) {
						touchArea = 1;
						dismissPopup();
						game.post(28675, point.x - 80, point.y);
					}
					game.post(28676, point.x - 80, point.y);
					if (!leftPanelBusy && !pageBusy && !commandBusy) {
						game.post(28705, 0, 0);
					}
					if (dropped != 0) {
						game.scene.setTouchPhase(0);
					}
				}
			} else {
				// Leaving the field ends the field touch with 28677. touchArea becomes 3 whichever
				// side the finger leaves by.
				if (touchArea == 1) {
					touchArea = 3;
					game.post(28677, point.x - 80, point.y);
				}
				if (point.x >= 400 && dragState == 1) {
					moveDragIcon(point);
				}
			}
		}
	}

	private void touchEnded(Point point) {
		// Unlike the other touch handlers, this one still runs under a modal, so that a tap
		// outside the status dialog can close it. While an action is active, the tap closes the
		// dialog only after 25 has been notified.
		if (inputEnabled && !paused && !inputBlocked && !transitionActive) {
			if (isModalOpen()) {
				if ((!statusActionActive || statusActionNotified) && statusDialogOpen
						&& !CdRectContainsPoint(statusDialog.bounds, point)) {
					closeStatusDialog();
				}
			} else if (!summonPanelShown || !summonPanel.isSecondPage()) {
				if (!leftPanelBusy && !pageBusy && !commandBusy) {
					if (CdRectContainsPoint(new CdRect(80, 0, 320, 320), point)) {
						game.post(28677, point.x - 80, point.y);
					} else if (point.x < 80 && waveList != null && touchArea == 2) {
						if (placing) {
							cancelPlacement();
						} else if (point.y > 40 && !leftPanelBusy && !pageBusy && !placing && !popupOpen && !commandBusy) {
							leftPanelBusy = true;
							game.post(28694, 0, 0);
						}
					}
					// Cleans up a drag that ended without reaching the field. The early return
					// when summonList is null also skips closing the summon panel.
					if (dragState != 0) {
						if (summonList == null) {
							return;
						}
						if (dragState == 1) {
							removeDragIcon();
						}
						dragState = 0;
						summonList.setSelectedIndex(-1);
						selectSlot(-1);
					}
					if (summonPanelShown && summonPanel.isFirstPage()) {
						hideSummonPanel();
					}
				} else {
					game.post(28677, point.x - 80, point.y);
				}
			}
		}
	}

	/**
	 * Parameter 2 carries the outcome: 1 here, 2 from requestExit, 3 when loading the battle images fails.
	 */
	public static void requestRestart() {
		setParams(2, 1);
	}

	public static void requestExit() {
		setParams(2, 2);
	}

	/**
	 * Set and cleared by the field view's timer (WaitScreen.onEvent601).
	 */
	public static void enableTutorialFlag() {
		GameHelper.m_isTutorialView = true;
	}

	public static void disableTutorialFlag() {
		GameHelper.m_isTutorialView = false;
	}

	@Override
	public final void onEvent305() {
		buttonPressed = false;
		if (!isModalOpen() && !summonPanelShown && speedButtonMode == 1) {
			playMenuSound();
			game.post(28674, 57398, 1);
			if (summonList != null && summonList.getMode() == 1) {
				togglePage();
			}
		}
	}

	@Override
	public final void onEvent306() {
		stopCount++;
		// In mode 1 the button acts on tap through onEvent305. Other modes treat it as a
		// hold, posting 257 on press and 258 on release.
		if (speedButtonMode != 1) {
			buttonPressed = false;
			game.post(258, 57376, 1);
		}
	}

	@Override
	public final void onEvent307() {
		startCount++;
		if (speedButtonMode != 1) {
			playMenuSound();
			buttonPressed = true;
			game.post(257, 57376, 1);
		}
	}

	@Override
	public final void onEvent308() {
		// Menu items 308 to 313 each post their own key (57380 to 57385) and close the menu; item
		// 312 is handled separately.
		game.post(28674, 57380, 1);
		closeMenu();
	}

	@Override
	public final void onEvent309() {
		game.post(28674, 57381, 1);
		closeMenu();
	}

	@Override
	public final void onEvent310() {
		game.post(28674, 57382, 1);
		closeMenu();
	}

	@Override
	public final void onEvent311() {
		game.post(28674, 57383, 1);
		closeMenu();
	}

	@Override
	public final void onEvent312() {
		// The overlay covers the whole screen; onEvent1 removes and releases it once it reports
		// finished.
		overlayScreen = new OptionScreen();
		overlayScreen.setBounds(new CdRect(0, 0, m_screenWidth, m_screenHeight));
		sceneController.addScreen(overlayScreen);
		// This flag makes isModalOpen true, so touches are blocked until onEvent1 clears it.
		overlayScreenOpen = true;
		sceneController.release(true, OptionScreen.class);
		playMenuSound();
	}

	@Override
	public final void onEvent313() {
		game.post(28674, 57385, 1);
		closeMenu();
	}

	@Override
	public final void onEvent314() {
		// The choice dialog's two buttons answer 28690 with 0 or 1, then the dialog shrinks away.
		game.post(28690, 0, 0);
		closeConfirmDialog();
	}

	@Override
	public final void onEvent315() {
		game.post(28690, 1, 0);
		closeConfirmDialog();
	}

	@Override
	public final void onEvent317() {
		// Confirms the placement offered by the bottom strip.
		placing = false;
		game.post(28678, 0, 0);
		dismissPopup();
	}

	@Override
	public final void onEvent318() {
		cancelPlacement();
	}

	@Override
	public final void onEvent321() {
		statusActionActive = true;
		statusActionNotified = false;
	}

	@Override
	public final void onEvent322() {
		statusActionActive = false;
		statusActionNotified = false;
		game.post(28697, 0, 1);
	}

	@Override
	public final void onEvent323() {
		// Runs after the open animation (tag 8) and also straight from message 31.
		statusDialog.startFadeIn();
	}

	@Override
	public final void onEvent324() {
		if (gameMenu != null) {
			gameMenu.detach();
			gameMenu.dispose();
			gameMenu = null;
		}
		menuOpen = false;
	}

	@Override
	public final void onEvent325() {
		if (popup != null) {
			popup.detach();
			popup.dispose();
			popup = null;
		}
		confirmDialogOpen = false;
	}

	@Override
	public final void onEvent326() {
		closeStatusDialog();
	}

	@Override
	public final void onEvent327() {
		game.post(28679, 0, 0);
	}

	@Override
	public final void onEvent328() {
		// Lowers the dialog to y=224 so part of it stays visible. Tag 9 then posts 28693 through
		// onEvent331.
		statusDialog.setLocked(true);
		statusDialog.startFadeOut();
		DisplayNode.getAnimator().beginStep(new Integer(9));
		DisplayNode.getAnimator().setListener(this);
		DisplayNode.getAnimator().setDuration(0.2F);
		DisplayNode.getAnimator().recordBounds(statusDialog, new CdRect(80, 224, 330, 220));
		DisplayNode.getAnimator().endStep();
		statusDialogOpen = false;
		statusDialogLowered = true;
	}

	@Override
	public final void onEvent329() {
		game.post(28696, 0, 0);
	}

	@Override
	public final void onEvent330() {
		statusDialog.startPulse();
	}

	@Override
	public final void onEvent331() {
		game.post(28693, 0, 0);
	}

	/**
	 * A modal panel reports its slot on close. A non-modal panel, like onEvent334,
	 * posts the plain close message.
	 */
	@Override
	public final void onEvent332() {
		// The panel is detached but not disposed, so showSummonPanel can attach it again.
		summonPanelShown = false;
		game.post(28713, 0, 0);
		if (summonPanel.isSecondPage()) {
			game.post(28706, summonPanel.slot, 0);
		} else {
			game.post(28708, 0, 0);
		}
		summonPanel.detach();
	}

	/**
	 * Handles messages from the engine to this view. Unknown codes are ignored, and every case
	 * returns 0.
	 */
	public final int handleMessage(int message, int value, int extra) {
		switch (message) {
			case 0:
				// The engine's menu chose its options entry (key 57384, or the fifth entry by
				// cursor), which the menu's item 312 opens here.
				onEvent312();
				break;
			case 2:
				this.gil = value;
				break;
			case 3:
				// Cleared only by a frame drawn with no modal open.
				redrawRequested = true;
				break;
			case 4:
				paused = true;
				break;
			case 5:
				paused = false;
				break;
			case 7:
				// Both panels are built from the same value and extra, wrapped in sprites for
				// drawContent, and given their first slot icon pass.
				waveList = new TrailPanel(value, extra);
				waveListSprite = new Sprite();
				waveListSprite.setData(waveList);
				summonList = new SummonPanel(value, extra);
				((SummonPanel) summonList).setBattleView(this);
				summonListSprite = new Sprite();
				summonListSprite.setData(summonList);
				showSlotStates(true);
				break;
			case 8:
				waveList.advanceWave(value);
				summonList.advanceWave(value);
				break;
			case 9:
				// Switches the list back to its slot page so the busy state does not leave the
				// detail page showing.
				pageBusy = true;
				if (summonList != null && summonList.getMode() == 1) {
					togglePage();
				}
				break;
			case 10:
				pageBusy = false;
				break;
			case 11:
				leftPanelBusy = true;
				break;
			case 12:
				leftPanelBusy = false;
				break;
			case 13:
				waveList.onTick(value);
				summonList.onTick(value);
				break;
			case 14:
				waveList.onSpawnTick(value);
				summonList.onSpawnTick(value);
				break;
			case 15:
				waveList.onMoveTick(value);
				summonList.onMoveTick(value);
				break;
			case 16:
				commandBusy = true;
				break;
			case 17:
				commandBusy = false;
				break;
			case 19:
				// Ignored while one is already open. The dialog grows from scale 0 to 1 over 0.2
				// s; tag 2 has no case in invoke.
				if (!confirmDialogOpen) {
					popup = new ConfirmDialog();
					popup.setBounds(new CdRect(80, 40, 320, 160));
					popup.setCodes(value, extra);
					popup.setListener(this, 314, 315);
					Matrix scale = new Matrix();
					scale.setScale(0.0F, 0.0F);
					popup.setMatrix(scale);
					DisplayNode.getAnimator().beginStep(new Integer(2));
					DisplayNode.getAnimator().setListener(this);
					DisplayNode.getAnimator().setDuration(0.2F);
					scale.setScale(1.0F, 1.0F);
					DisplayNode.getAnimator().recordMatrix(popup, scale);
					DisplayNode.getAnimator().endStep();
					confirmDialogOpen = true;
					addChild(popup);
				}
				break;
			case 20:
				// Replaces any current strip. The strip starts at y=320, below the screen, and
				// slides to y=266, so its 52-pixel height ends at 318. While a tutorial is shown,
				// the strip is locked.
				if (popupOpen) {
					popup.detach();
					popup.dispose();
					popup = null;
				}
				popup = new ConfirmDialog();
				popup.setBounds(new CdRect(80, 320, 320, 52));
				popup.setCodes(value, 0);
				if (tutorial != null) {
					popup.lock();
				}
				// For value -2, the confirm button reports 316 instead of 317; cancel is 318
				// either way.
				if (value == -2) {
					popup.setListener(this, 316, 318);
				} else {
					popup.setListener(this, 317, 318);
				}
				DisplayNode.getAnimator().beginStep(new Integer(6));
				DisplayNode.getAnimator().setListener(this);
				DisplayNode.getAnimator().setDuration(0.2F);
				DisplayNode.getAnimator().recordBounds(popup, new CdRect(80, 266, 320, 52));
				DisplayNode.getAnimator().endStep();
				popupOpen = true;
				addChild(popup);
				break;
			case 21:
				if (!menuOpen) {
					gameMenu = new ChoiceMenu();
					gameMenu.init(new CdRect(0, 0, 480, 320), value);
					gameMenu.listener = this;
					gameMenu.itemIds[0] = 308;
					// With 4 items, 309 is skipped and the list becomes 308, 310, 311, 312, 313.
					// Otherwise all six ids from 308 to 313 are used. Index 5 gets 313 in both
					// cases.
					if (gameMenu.count == 4) {
						gameMenu.itemIds[1] = 310;
						gameMenu.itemIds[2] = 311;
						gameMenu.itemIds[3] = 312;
						gameMenu.itemIds[4] = 313;
						gameMenu.itemIds[5] = 313;
					} else {
						gameMenu.itemIds[1] = 309;
						gameMenu.itemIds[2] = 310;
						gameMenu.itemIds[3] = 311;
						gameMenu.itemIds[4] = 312;
						gameMenu.itemIds[5] = 313;
					}
					this.matrix.reset();
					Matrix scale = this.matrix;
					scale.setScale(0.0F, 0.0F);
					gameMenu.setMatrix(scale);
					integerHolder = 0;
					DisplayNode.getAnimator().beginStep(integerHolder);
					DisplayNode.getAnimator().setListener(this);
					DisplayNode.getAnimator().setDuration(0.3F);
					scale.setScale(1.0F, 1.0F);
					DisplayNode.getAnimator().recordMatrix(gameMenu, scale);
					DisplayNode.getAnimator().endStep();
					menuOpen = true;
					addChild(gameMenu);
				}
				break;
			case 22:
				{
					// Recomputes every slot against the new gil. For example, with gil 150 a unit
					// costing 120 becomes 1 and one costing 200 becomes 2. Icons change only for
					// slots whose state changed, and only while icons are shown.
					summonList.setGil(value);
					int layout = GameData.mode;
					for (int i = 0; i < slotCount; i++) {
						// 1: affordable, 2: too expensive
						int state;
						if (BasePanel.getUnitCost(layout, i) <= value) {
							state = 1;
						} else {
							state = 2;
						}
						if (slotStates[i] != state) {
							slotStates[i] = state;
							if (slotStateShown) {
								if (state == 1) {
									activeSlotIcons[i].hidden = false;
									inactiveSlotIcons[i].hidden = true;
								} else if (state == 2) {
									activeSlotIcons[i].hidden = true;
									inactiveSlotIcons[i].hidden = false;
								} else {
									activeSlotIcons[i].hidden = true;
									inactiveSlotIcons[i].hidden = true;
								}
							}
						}
					}
					summonList.markDirty();
					break;
				}
			case 23:
				summonList.setCrystals(value);
				break;
			case 25:
				// Notifies the status action only once, however many 25 messages arrive.
				if (statusActionActive && !statusActionNotified) {
					statusActionNotified = true;
					dispatch(322, new TouchEvent(this));
				}
				break;
			case 27:
				// Showing the button also re-enables hits; hiding it leaves hitEnabled as it was.
				switch (value) {
					case 0:
						menuButton.hidden = false;
						menuButton.hitEnabled = true;
						break;
					case 1:
						menuButton.hidden = true;
						break;
					case 2:
						menuButton.hidden = true;
						break;
					default:
						break;
				}
				break;
			case 28:
				switch (value) {
					// Hold mode: the tap slot is removed, and press runs 307 while release, 103
					// and 105 run 306. The slots from registerButtonEvents stay in place.
					case 0:
						speedButton.hidden = false;
						menuButton.hitEnabled = true;
						WidgetFactory.setSpritePair(speedButton,
								com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_doublespeed_00,
								com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_doublespeed_01);
						speedButton.removeSlot(this, 305, 103);
						speedButton.addSlot(this, 306, 104);
						speedButton.addSlot(this, 307, 101);
						speedButton.addSlot(this, 306, 103);
						speedButton.addSlot(this, 306, 105);
						break;
					// Tap mode: the hold slots are removed, 305 is added on 103, and the press and
					// release tracking is registered again.
					case 1:
						speedButton.hidden = false;
						menuButton.hitEnabled = true;
						WidgetFactory.setSpritePair(speedButton, Localizer.getImageId(2), Localizer.getImageId(3));
						speedButton.removeSlot(this, 306, 104);
						speedButton.removeSlot(this, 307, 101);
						speedButton.removeSlot(this, 306, 103);
						speedButton.removeSlot(this, 306, 105);
						speedButton.addSlot(this, 305, 103);
						registerButtonEvents(speedButton);
						break;
					case 2:
						speedButton.hidden = true;
						break;
					default:
						break;
				}
				speedButtonMode = value;
				break;
			case 29:
				switch (value) {
					// Value 0 shows the pause sprites and value 1 the play sprites.
					case 0:
						pauseButton.hidden = false;
						menuButton.hitEnabled = true;
						WidgetFactory.setSpritePair(pauseButton,
								com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_pause_00,
								com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_pause_01);
						break;
					case 1:
						pauseButton.hidden = false;
						menuButton.hitEnabled = true;
						WidgetFactory.setSpritePair(pauseButton,
								com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_play_00,
								com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_play_01);
						break;
					case 2:
						pauseButton.hidden = true;
						break;
					default:
						break;
				}
				break;
			case 30:
				if (summonList != null) {
					summonList.markDirty();
					switch (value) {
						case 0:
							pageButton.hidden = true;
							break;
						case 1:
							pageButton.hidden = false;
							menuButton.hitEnabled = true;
							break;
						default:
							break;
					}
				}
				break;
			case 31:
				{
					playMenuSound();
					// Brings a lowered status dialog back up to y=55. 323 is dispatched now and
					// again when tag 8 finishes.
					DisplayNode.getAnimator().beginStep(new Integer(8));
					DisplayNode.getAnimator().setListener(this);
					DisplayNode.getAnimator().setDuration(0.2F);
					DisplayNode.getAnimator().recordBounds(statusDialog, new CdRect(80, 55, 330, 220));
					DisplayNode.getAnimator().endStep();
					statusDialogOpen = true;
					statusDialogLowered = false;
					dispatch(323, new TouchEvent(this));
					break;
				}
			case 33:
				togglePage();
				break;
			case 35:
				// Only one tutorial exists at a time. Message 37 must arrive first, because this
				// tutorial reads tutorialId.
				if (tutorial == null) {
					game.post(28710, 0, 0);
					tutorial = new LandFingerTutorial();
					tutorial.setBounds(bounds);
					tutorial.setLevel(tutorialId);
					addChild(tutorial);
					tutorial.showText();
					GameHelper.m_isTutorialView = true;
				}
				break;
			case 36:
				{
					// Value and extra give the point the level-up tutorial points at.
					Point point = new Point(value, extra);
					if (tutorial == null) {
						game.post(28710, 0, 0);
						tutorial = new LevelupFingerTutorial();
						tutorial.setBounds(bounds);
						tutorial.setTarget(point);
						addChild(tutorial);
						tutorial.showText();
						GameHelper.m_isTutorialView = true;
					}
					break;
				}
			case 37:
				tutorialId = value;
				break;
			case 38:
				inputBlocked = true;
				break;
			case 39:
				inputBlocked = false;
				break;
			case 40:
				inputEnabled = true;
				break;
			case 41:
				inputEnabled = false;
				break;
			default:
				break;
		}
		return 0;
	}

	public final DisplayNode init(CdRect bounds, CdViewController controller) {
		// The animator is static on DisplayNode, so setting it here affects every node that uses
		// getAnimator.
		super.setBounds(bounds);
		DisplayNode.setAnimator(controller.getAnimator());
		// Layout on the 480x320 screen: menu at the top left, pause at the bottom left, speed at
		// the bottom right, and the page button above the slot column at the top right.
		menuButton = WidgetFactory.createDialog(new CdRect(0, 0, 80, 51), Localizer.getImageId(4), Localizer.getImageId(5), this, 302);
		addChild(menuButton);
		menuButton.hidden = true;
		pauseButton = new ButtonNode();
		pauseButton.setBounds(new CdRect(0, 269, 80, 51));
		WidgetFactory.setSpritePair(pauseButton, com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_play_00,
				com.quanenia.android.crystaldefenders_r.R.drawable.land_gm_btn_play_01);
		pauseButton.addSlot(this, 303, 103);
		addChild(pauseButton);
		speedButton = new ButtonNode();
		speedButton.setBounds(new CdRect(400, 269, 80, 51));
		WidgetFactory.setSpritePair(speedButton, Localizer.getImageId(2), Localizer.getImageId(3));
		addChild(speedButton);
		speedButtonMode = 2;
		pageButton = new ButtonNode();
		pageButton.setBounds(new CdRect(400, 0, 80, 30));
		pageButton.addSlot(this, 304, 103);
		addChild(pageButton);
		registerButtonEvents(menuButton);
		registerButtonEvents(pauseButton);
		registerButtonEvents(speedButton);
		registerButtonEvents(pageButton);
		// The summon panel starts below the screen at y=320 and is attached only when
		// showSummonPanel runs.
		summonPanel = new LevelUpDialog();
		summonPanel.setBounds(new CdRect(80, 320, 320, 248));
		summonPanelShown = false;
		debugMenu = new DebugMenu(this);
		debugMenu.setBounds(new CdRect(0, 0, 480, 320));
		tutorial = null;
		GameHelper.m_isTutorialView = false;
		inputBlocked = false;
		buttonPressed = false;
		inputEnabled = false;
		inputMode = 1;
		this.sceneController = controller;
		gameMode = 0;
		scrollLocked = false;
		scrollX = 0;
		scrollY = 0;
		scrollStartX = 0;
		scrollStartY = 0;
		defaultCommand = 57360;
		targetIndex = -1;
		targetLocked = false;
		dragging = false;
		dragTarget = -1;
		fieldView = null;
		// game stays null until setupGame runs, and most touch and button handlers post to it.
		game = null;
		overlayScreen = null;
		overlayScreenOpen = false;
		popup = null;
		confirmDialogOpen = false;
		popupOpen = false;
		statusActionActive = false;
		statusActionNotified = false;
		statusDialog = null;
		statusDialogOpen = false;
		statusDialogLowered = false;
		selectedSlot = -1;
		slotStateShown = false;
		// All 12 icon entries are cleared here, and setupGame creates the first slotCount of them
		// again.
		for (int i = 0; i < 12; i++) {
			slotStates[i] = 0;
			activeSlotIcons[i] = null;
			inactiveSlotIcons[i] = null;
		}
		gameMenu = null;
		menuOpen = false;
		dragIcon = null;
		dragIconShown = false;
		leftPanelBusy = false;
		pageBusy = false;
		placing = false;
		commandBusy = false;
		touchArea = 0;
		frameCount = 0;
		blinkCount = 0;
		resumeRequested = false;
		redrawRequested = false;
		paused = false;
		autoScroll = false;
		autoScrollReverse = false;
		autoScrollStep = 0;
		transitionActive = false;
		waitFrames = 0;
		menuSound = new SoundPlayer();
		menuSound.setSoundId(com.quanenia.android.crystaldefenders_r.R.raw.menu_se_01);
		return this;
	}

	@Override
	public final void invoke(Object tag) {
		if (tag != null) {
			switch ((Integer) tag) {
				case 1:
					{
						dispatch(324, new TouchEvent(this));
						break;
					}
				case 3:
					{
						dispatch(325, new TouchEvent(this));
						break;
					}
				case 4:
					{
						dispatch(330, new TouchEvent(this));
						break;
					}
				case 5:
					if (statusDialog != null) {
						statusDialog.detach();
						statusDialog.dispose();
						statusDialog = null;
					}
					statusDialogOpen = false;
					statusDialogLowered = false;
					break;
				case 8:
					{
						dispatch(323, new TouchEvent(this));
						break;
					}
				case 9:
					{
						dispatch(331, new TouchEvent(this));
						break;
					}
				case 11:
					{
						dispatch(332, new TouchEvent(this));
						break;
					}
				case 14:
					{
						dispatch(334, new TouchEvent(this));
						break;
					}
				default:
					break;
			}
		}
	}

	public final void setupGame(Object stageData, int stageOption) {
		// Runs only once, because later calls find game already set.
		if (this.game == null) {
			this.fieldView = new WaitScreen();
			this.fieldView.setBounds(new CdRect(80, 0, 320, 320));
			GameBridge.release();
			GameBridge.current = this.fieldView;
			addChild(this.fieldView);
			// The field view itself does not take touches; touches in the field are handled here
			// and posted to the game.
			this.fieldView.hitEnabled = false;
			this.game = new SceneRunner();
			this.game.param = new SceneParam();
			this.game.param.mode = gameMode;
			this.game.param.payload = stageData;
			this.game.param.code = stageOption;
			this.game.scene = new BrewScreen();
			// Message 0 starts the scene. gameTimer is then advanced each frame by onEvent1.
			this.game.post(0, 0, 0);
			gameTimer = new Timer();
			gameTimer.start(0.0F, this.game, 1, new TouchEvent(this), true);
			CdRect slotArea = new CdRect(400, 24, 80, 248);
			int layout = GameData.mode;
			Point point = new Point(0, 0);
			// Indexed by GameData.mode, so only types 0 to 2 are supported. The result also
			// bounds every loop over the 12-entry slot arrays.
			slotCount = (new int[]{6, 10, 12})[layout];
			for (int i = 0; i < slotCount; i++) {
				// Single column of 6, or two columns of 5 or 6
				if (layout == 0) {
					point.x = 20;
					point.y = ROW_POSITIONS6[i];
				} else if (layout == 1) {
					if (i < 5) {
						point.x = 0;
					} else {
						point.x = 40;
					}
					point.y = ROW_POSITIONS5[i % 5];
				} else {
					if (i < 6) {
						point.x = 0;
					} else {
						point.x = 40;
					}
					point.y = ROW_POSITIONS6[i % 6];
				}
				// Positions are offset into the slot area starting at (400,24). The second column
				// sits at x=440, which matches the x > 440 test that touchBegan uses.
				point.x += slotArea.x;
				point.y += slotArea.y;
				activeSlotIcons[i] = new TileCell();
				activeSlotIcons[i].init(new CdRect(point.x, point.y, 40, 44), 0, layout, i);
				activeSlotIcons[i].hitEnabled = false;
				addChild(activeSlotIcons[i]);
				inactiveSlotIcons[i] = new TileCell();
				inactiveSlotIcons[i].init(new CdRect(point.x, point.y, 40, 44), 1, layout, i);
				inactiveSlotIcons[i].hitEnabled = false;
				addChild(inactiveSlotIcons[i]);
			}
			// The icons start hidden until the list is shown, which happens in message 7.
			showSlotStates(false);
		}
	}

	public final void showStatus(StatusData status) {
		// An existing dialog is refreshed in place and pulsed. A new one is built at its final
		// bounds, and tag 4 then pulses it through onEvent330.
		if (statusDialog != null) {
			statusDialog.setGil(gil);
			statusDialog.setInfo(status);
			statusDialog.startPulse();
		} else {
			playMenuSound();
			statusDialogOpen = true;
			game.post(28680, 0, 0);
			statusDialog = new UnitStatusDialog();
			statusDialog.setBounds(new CdRect(80, 55, 330, 220));
			addChild(statusDialog);
			if (tutorial != null) {
				// Keep the tutorial drawn above the dialog
				tutorial.detach();
				addChild(tutorial);
				statusDialog.lockDialog();
			}
			statusDialog.setListener(this);
			statusDialog.setGil(gil);
			statusDialog.setInfo(status);
			statusDialog.setLocked(false);
			DisplayNode.getAnimator().beginStep(new Integer(4));
			DisplayNode.getAnimator().setListener(this);
			DisplayNode.getAnimator().setDuration(0.2F);
			DisplayNode.getAnimator().recordBounds(statusDialog, new CdRect(80, 55, 330, 220));
			DisplayNode.getAnimator().endStep();
			statusDialogLowered = false;
		}
	}

	@Override
	public final void onEvent1(TouchEvent event) {
		// Runs once per frame: it advances both timers, closes the options overlay once it has
		// faded, runs the periodic gc, and tells the scene whether a choice popup is waiting.
		if (loadingTimer != null) {
			loadingTimer.tick();
		}
		if (gameTimer != null) {
			gameTimer.tick();
		}
		if (this.overlayScreenOpen && overlayScreen.isFadeDone()) {
			if (overlayScreen != null) {
				sceneController.removeScreen(overlayScreen);
				overlayScreen.dispose();
				overlayScreen = null;
			}
			this.overlayScreenOpen = false;
			sceneController.release(true, null);
		}
		gcFrameCount++;
		if (60 <= gcFrameCount) {
			gcFrameCount = 0;
			System.gc();
		}
		if (game != null && game.scene != null) {
			// A menu code of -1 means the popup has not been answered yet.
			boolean waitingForChoice = popup != null && -1 == popup.getMenuCode();
			game.scene.overlayShown = waitingForChoice;
		}
	}

	@Override
	public final void drawContent(DrawCanvas canvas, MatrixHolder context) {
		// List updates and the blink counter pause while a modal is open. blinkCount rises every
		// second frame and wraps from 101 back to 0.
		if (!isModalOpen()) {
			frameCount++;
			if (frameCount % 2 == 0 && ++blinkCount > 100) {
				blinkCount = 0;
			}
			if (waveList != null && waveList.update()) {
				waveList.markDirty();
			}
			if (summonList != null && summonList.update()) {
				summonList.markDirty();
			}
			redrawRequested = false;
		}
		// The list sprites are drawn every frame, the wave list at x=0 and the summon list at
		// x=400.
		if (waveListSprite != null) {
			drawImage(canvas, waveListSprite, 0, 0);
		}
		if (summonListSprite != null) {
			drawImage(canvas, summonListSprite, 400, 0);
		}
	}

	@Override
	public final void onEvent333() {
		// Runs through the worker given code 333 in startLoading. Parameters 0 and 1 choose the
		// world and stage packages, and any exception skips the remaining packages.
		int world = getParams(0);
		int stage = getParams(1);
		int loaded;
		try {
			loadImagePackage(packCommon);
			loadImagePackage(packStages[world]);
			loadImagePackage(stageVariantPackages[world][stage]);
			loadImagePackage(packSystem);
			loadImagePackage(stageExtraPackages[world]);
			loadImagePackage(packGameEffect);
			loadImagePackage(packGameExtra);
			loaded = 1;
		} catch (Exception e) {
			String message = "appli error MainView eventNowLoading e=" + e;
			setParams(2, 3);
			loaded = 0;
		}
		// The loading UI is taken down whether or not loading succeeded. loadingTimer must still
		// be non-null here, which startLoading ensures.
		if (loadingBackground != null) {
			loadingLabel.detach();
			loadingLabel.dispose();
			loadingLabel = null;
			loadingIcon.detach();
			loadingIcon.dispose();
			loadingIcon = null;
			loadingBackground.detach();
			loadingBackground.dispose();
			loadingBackground = null;
		}
		loadingTimer.reset();
		loadingTimer = null;
		this.loaderThread.m_handler = null;
		this.loaderThread.m_code = 0;
		this.loaderThread.m_event = null;
		this.loaderThread = null;
		// On success only, it sets the counter to 2 and the scene's scoreLimit to 1.
		if (loaded != 0) {
			Counter.value = 2;
			game.scene.scoreLimit = 1;
		}
	}

	@Override
	public final void onEvent335() {
		if (loadingIcon != null) {
			// Steps to the next icon frame and wraps. With n frames, frame n-1 is followed by
			// frame 0.
			loadingIconFrame = (loadingIconFrame + 1) % loadingIconFrames.length;
			loadingIcon.texture = SpriteFactory.createSprite(loadingIconFrames[loadingIconFrame]);
		}
	}

	@Override
	public final void onEvent334() {
		// Closes the panel without reporting a slot and detaches it for reuse.
		summonPanelShown = false;
		game.post(28713, 0, 0);
		game.post(28708, 0, 0);
		summonPanel.detach();
	}

	@Override
	public final void onEvent511() {
		// Ends a tutorial by removing it, dropping any popup of either kind, and clearing both
		// popup flags before posting 28711.
		if (tutorial != null) {
			tutorial.detach();
			tutorial.dispose();
			tutorial = null;
			GameHelper.m_isTutorialView = false;
		}
		if (popup != null) {
			popup.detach();
			popup.dispose();
			popup = null;
		}
		confirmDialogOpen = false;
		popupOpen = false;
		game.post(28711, 0, 0);
	}

	@Override
	public final void onEvent302() {
		// The engine opens its menu on the back key (57397) when nothing is selected; no part of
		// it reads 57377.
		game.post(28674, 57397, 1);
	}

	@Override
	public final void onEvent101(TouchEvent event) {
		// The four touch events are converted to this view's coordinates. 101 begins a touch, 106
		// moves it, and both 103 and 104 end it.
		touchBegan(event.offsetFrom(this));
	}

	@Override
	public final void onEvent106(TouchEvent event) {
		touchMoved(event.offsetFrom(this));
	}

	@Override
	public final void onEvent103(TouchEvent event) {
		touchEnded(event.offsetFrom(this));
	}

	@Override
	public final void onEvent104(TouchEvent event) {
		touchEnded(event.offsetFrom(this));
	}

	@Override
	public final void onEvent337() {
		if (!debugMenuShown) {
			// The debug menu takes a copy of the current gil each time it opens.
			debugMenu.gil = gil;
			addChild(debugMenu);
			debugMenuShown = true;
		} else {
			removeChild(debugMenu);
			debugMenuShown = false;
		}
	}

	@Override
	public final void onEvent105(TouchEvent event) {}

	@Override
	public final void onEvent319(TouchEvent event) {
		// Forwards the event's x offset with 28688; onEvent320 forwards the y offset with 28689.
		game.post(28688, event.offsetX, 0);
	}

	public final void startLoading() {
		// A black full-screen cover with a label right-aligned to x=460 and a 34 px animated icon
		// to its left. For example, a label 100 px wide sits at x=360 and the icon at x=326.
		loadingBackground = new DisplayNode();
		loadingBackground.setBounds(new CdRect(0, 0, 480, 320));
		loadingBackground.backgroundColor = Color.argb(255, 0, 0, 0);
		loadingBackground.minRenderLevel = 1;
		Sprite labelSprite = SpriteFactory.createSprite(Localizer.getImageId(17));
		TextureNode label = new TextureNode();
		label.setTexture(labelSprite);
		loadingLabel = label;
		loadingLabel.applyBounds(new CdRect(460 - labelSprite.size.width, 280, labelSprite.size.width, labelSprite.size.height));
		loadingLabel.minRenderLevel = 1;
		Sprite iconSprite = SpriteFactory.createSprite(com.quanenia.android.crystaldefenders_r.R.drawable.land_loading_ico_00);
		TextureNode icon = new TextureNode();
		icon.setTexture(iconSprite);
		loadingIcon = icon;
		loadingIcon.applyBounds(new CdRect(loadingLabel.bounds.x - 34, 278, 34, 34));
		loadingIcon.minRenderLevel = 1;
		loadingIconFrame = 0;
		addChild(loadingBackground);
		addChild(loadingLabel);
		addChild(loadingIcon);
		// The timer animates the icon through onEvent335. The UI and timer are created before the
		// thread starts, because onEvent333 tears them down.
		loadingTimer = new Timer();
		loadingTimer.start(0.0F, this, 335, null, true);
		this.loaderThread = new WorkerThread();
		this.loaderThread.m_handler = this;
		this.loaderThread.m_code = 333;
		this.loaderThread.m_event = null;
		this.loaderThread.start();
	}

	@Override
	public final void dispose() {
		// The controller is only dropped, not released. Children are released before
		// super.dispose().
		if (fieldView != null) {
			fieldView.detach();
			fieldView.dispose();
			fieldView = null;
		}
		GameBridge.release();
		if (game != null) {
			game = null;
		}
		if (waveList != null) {
			waveList.release();
			waveList = null;
		}
		if (waveListSprite != null) {
			waveListSprite.reset();
			waveListSprite = null;
		}
		if (summonList != null) {
			summonList.release();
			summonList = null;
		}
		if (summonListSprite != null) {
			summonListSprite.reset();
			summonListSprite = null;
		}
		if (popup != null) {
			popup.dispose();
			popup = null;
		}
		if (gameMenu != null) {
			gameMenu.dispose();
			gameMenu = null;
		}
		if (statusDialog != null) {
			statusDialog.dispose();
			statusDialog = null;
		}
		if (menuButton != null) {
			menuButton.dispose();
			menuButton = null;
		}
		if (pauseButton != null) {
			pauseButton.dispose();
			pauseButton = null;
		}
		if (speedButton != null) {
			speedButton.dispose();
			speedButton = null;
		}
		if (pageButton != null) {
			pageButton.dispose();
			pageButton = null;
		}
		if (dragIcon != null) {
			dragIcon.dispose();
			dragIcon = null;
		}
		if (summonPanel != null) {
			summonPanel.dispose();
			summonPanel = null;
		}
		// Every one of the 12 entries is checked, not just slotCount, because unused entries stay
		// null.
		for (int i = 0; i < 12; i++) {
			if (activeSlotIcons[i] != null) {
				activeSlotIcons[i].dispose();
				activeSlotIcons[i] = null;
			}
			if (inactiveSlotIcons[i] != null) {
				inactiveSlotIcons[i].dispose();
				inactiveSlotIcons[i] = null;
			}
		}
		super.dispose();
	}

	@Override
	public final void onEvent320(TouchEvent event) {
		game.post(28689, event.offsetY, 0);
	}

	@Override
	public final void onEvent503(TouchEvent event) {
		// Uses the target's point as given, without offsetFrom.
		touchBegan(event.target.point);
	}

	@Override
	public final void onEvent506(TouchEvent event) {
		touchMoved(event.target.point);
	}

	@Override
	public final void onEvent508(TouchEvent event) {
		touchEnded(event.target.point);
	}

	@Override
	public final void onEvent510(TouchEvent event) {
		// Unlike onEvent104, this posts its own message before the release handling.
		game.post(28709, 0, 0);
		touchEnded(event.target.point);
	}

	@Override
	public final void onEvent206() {
		buttonPressed = true;
	}

	@Override
	public final void onEvent207() {
		buttonPressed = false;
	}

	@Override
	public final void onEvent301() {
		buttonPressed = false;
	}

	@Override
	public final void onEvent303() {
		// Pause button release: it clears the scene selection and posts key 57397. It does nothing
		// while a modal or the summon panel is open.
		buttonPressed = false;
		if (!isModalOpen() && !summonPanelShown) {
			if (game != null && game.scene != null) {
				game.scene.selectedIndex = -1;
			}
			if (statusDialogOpen) {
				closeStatusDialog();
			} else {
				playMenuSound();
				game.post(28674, 57397, 1);
			}
		}
	}

	@Override
	public final void onEvent336() {
		buttonPressed = false;
		if (!isModalOpen() && !summonPanelShown) {
			playMenuSound();
			// Posts the same key, 57398, as a speed-button tap.
			game.post(28674, 57398, 1);
		}
	}

	@Override
	public final void onEvent304() {
		buttonPressed = false;
		// A subset of isModalOpen that leaves out confirmDialogOpen, so the page can still toggle
		// while a choice dialog is showing.
		if (!overlayScreenOpen && !statusDialogOpen && !statusActionActive && !menuOpen && !summonPanelShown) {
			playMenuSound();
			togglePage();
		}
	}
}
