/*
 * Runs a two-level help menu: a column of image buttons on the right and description text for the
 * chosen entry. Each tick, onEvent1 steps every moving sprite and then advances a phase machine.
 * Phase 0 fades the background in, 1 waits for a tap, 3 and 4 animate into a group, 5 and 6
 * animate back out, and 2 waits for the fade-out before isFadeDone turns true. Help-button events
 * only store an index in requestedAction, which phase 1 consumes, while the back button acts at
 * once. pageLevel and selections pick the current list through getTargetList, and drawContent
 * reads the same state.
 */
package jp.brivibex.game.cd.manual.help.screen;

import android.graphics.Color;

import com.quanenia.android.crystaldefenders_r.R;

import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.factory.WidgetFactory;
import jp.brivibex.game.cd.scene.ButtonNode;
import jp.brivibex.game.cd.scene.CdViewController;
import jp.brivibex.game.cd.scene.DisplayNode;
import jp.brivibex.game.cd.scene.LabelNode;
import jp.brivibex.game.cd.scene.MatrixHolder;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.SoundPlayer;
import jp.brivibex.game.cd.view.Config;
import jp.brivibex.game.lib.disp.DrawCanvas;
import jp.brivibex.game.lib.misc.AppResources;

public class ManualScreen extends DisplayNode implements FadeState, ManualContent {

    private boolean fadeDone;
    /**
     * Background alpha, raised by 63 per tick in phase 0 until it reaches 255.
     */
    private int fadeAlpha;
    private int phase;
    /**
     * Menu depth: 0 for the root list, 1 inside a group; it indexes selections.
     */
    private int pageLevel;
    /**
     * Index of the tapped help button, set by onEvent901 to onEvent908, or -1 when no tap is
     * pending; phase 1 reads and clears it.
     */
    private int requestedAction;
    private LabelNode helpButtons[];
    /**
     * Chosen index per level, or -1 for none; the two slots cover the root and one child level.
     */
    private int selections[];
    /**
     * Gates only the back button; it is false during fades and sprite animations.
     */
    private boolean awaitingInput;
    private SoundPlayer sound;
    /**
     * Fixed pool of animation slots, one per root button; a slot whose mode is 0 is free.
     */
    private ManualSprite sprites[];
    private CdViewController listener;
    private ButtonNode backButton;
    private HelpTarget targets[];
    /**
     * Maps HelpTarget image indices to drawable ids; open sets it to MANUAL_IMAGES.
     */
    private int palette[];

    /**
     * Sizes the button and sprite arrays from the root list, giving eight of each for mainTargets;
     * the arrays stay empty until open fills them.
     */
    public ManualScreen() {
        listener = null;
        helpButtons = null;
        sprites = null;
        selections = null;
        targets = null;
        targets = mainTargets;
        helpButtons = new LabelNode[targets.length];
        selections = new int[2];
        sprites = new ManualSprite[targets.length];
    }

    /**
     * Sets up the first free slot to move from y toward target by speed per tick, in mode 1
     * (position) or mode 2 (alpha), starting fully opaque. If every slot is busy, the request is
     * dropped silently.
     */
    private void spawnSprite(int image, int mode, int y, int target, int speed) {
        for (int k = 0; k < sprites.length; k++) {
            if (!sprites[k].isActive()) {
                ManualSprite sprite = sprites[k];
                sprite.mode = mode;
                sprite.y = y;
                sprite.alpha = 255;
                sprite.target = target;
                sprite.speed = speed;
                sprite.image = image;
                sprite.arrived = 0;
                return;
            }
        }

    }

    /**
     * Walks from the root list through selections[0..k-1], entering a group's children at each
     * level. It stops early at a negative selection or an entry that is not a group, so it returns
     * the deepest list reached. For example, k=1 with selections[0]=4 returns the children of root
     * entry 4.
     */
    private HelpTarget[] getTargetList(int k) {
        HelpTarget list[] = targets;
        for (int l = 0; l < k; l++) {
            if(selections[l]<0)
            {
                String s = "appli error getHelpContentTargetList 001 page=" + k;
                break;
            }
            if (1 != list[selections[l]].kind) 
            {
                break;
            }
            list = list[selections[l]].children;
        }

        if (list==null) {
            String s = "appli error getHelpContentTargetList 002 page=" + k;
        }
        return list;
    }

    /**
     * The volume is applied before each play, so a changed setting takes effect on the next sound.
     */
    private void playSelectSound() {
        if (sound != null) {
            SoundPlayer.setVolume(Config.getVolume());
            sound.playNext();
        }
    }

    /**
     * Lays out and shows the buttons for the current level, marking the selected one with state 2
     * and the rest with state 1. Below the root the first row moves from y=7 to y=40, leaving room
     * for the parent header drawn at y=7. For example, button 2 at level 1 lands at 40+2*33=106.
     */
    private void refreshHelpButtons() {
        HelpTarget list[] = getTargetList(pageLevel);
        int k = 7;
        if (pageLevel > 0) {
            k += 33;
        }
        if (list == null){
            String s = "appli error setHelpButtonView m_page=" + pageLevel;
            }
    	else {
					for (int l = 0; l < helpButtons.length; l++) {
            			helpButtons[l].applyBounds(new CdRect(355, k + l * 33, 115, 32));
						if (l < list.length) {
							helpButtons[l].hidden = false;
                		// Reuses the same button nodes and only swaps their sprite pair to the
                		// current list's images.
                		WidgetFactory.setSpritePair(helpButtons[l], palette[list[l].normalImage], palette[list[l].pressedImage]);
            		} else {
                		helpButtons[l].hidden = true;
            				}
        					} 
        				for (int i = 0; i < helpButtons.length; i++) {
            				if (i == selections[pageLevel]) {
                			helpButtons[i].setState(2);
            				} else {
                			helpButtons[i].setState(1);
            					}
        					}
    	}

    }

    /**
     * Sets hidden on every button, so none takes touches while sprites move.
     */
    private void disableHelpButtons() {
        for (int k = 0; k < helpButtons.length; k++) {
            helpButtons[k].hidden = true;
        }

    }

    /**
     * Returns true once every slot is free or has reached its target; phases 3 to 6 wait on this
     * before moving on.
     */
    private boolean isAllSpritesDone() {
        boolean flag = true;
        for (int k = 0; k < sprites.length; k++) {
            if (!sprites[k].isFinished()) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    /**
     * Frees every slot by setting mode 0, so new spawns start from slot 0 and finished sprites are
     * no longer drawn.
     */
    private void resetSpriteStates() {
        for (int k = 0; k < sprites.length; k++) {
            sprites[k].mode = 0;
        }

    }

    /**
     * Events 901 to 908 come from help buttons 0 to 7, which open registers as 901 + l; each
     * stores its button's index.
     */
    @Override
    public final void onEvent903() {
        requestedAction = 2;
    }

    /**
     * Builds the children and resets state. The sprite pool is filled here, so resetSpriteStates
     * and any spawn must run after this call. It ends with listener.release(false, ...), and the
     * matching release(true, ...) comes when phase 0 finishes the fade-in.
     */
    public final void open(CdRect bounds, CdViewController controller) {
        super.setBounds(bounds);
        listener = controller;
        fadeDone = false;
        palette = MANUAL_IMAGES;
        sound = new SoundPlayer();
        sound.setSoundId(R.raw.menu_se_01);
        pageLevel = 0;
        // No entry starts selected, so no description text is drawn until the first tap.
        for (int i = 0; i < selections.length; i++) {
            selections[i] = -1;
        }

        awaitingInput = false;
        requestedAction = -1;
      
      
        for (int l = 0; l < helpButtons.length; l++) {
            helpButtons[l] = new LabelNode();
            helpButtons[l].setBounds(new CdRect(355, 7 + l * 33, 115, 32));
            helpButtons[l].addSlot(this, 901 + l, 101);
            addChild(helpButtons[l]);
            if (l < targets.length) {
                helpButtons[l].hidden = false;
                WidgetFactory.setSpritePair(helpButtons[l], palette[targets[l].normalImage], palette[targets[l].pressedImage]);
            } else {
                helpButtons[l].hidden = true;
            }
        }
        // The back button reports as slot 804, which is handled by onEvent804.
        backButton = WidgetFactory.createDialog(new CdRect(355, 274, 127, 37), R.drawable.land_btn_base_00, R.drawable.land_btn_base_01, this, 804);
        backButton.setText(AppResources.getString2(R.string.l_message_3));
        backButton.setTextColors(LAND_BTN_BASE_COLOR_NORMAL, LAND_BTN_BASE_COLOR_HIGHLIGHTED);
        backButton.setCompactFont();
        backButton.setTextOffset();
        addChild(backButton);
      
        for (int j = 0; j < sprites.length; j++) {
            sprites[j] = new ManualSprite();
        }

        resetSpriteStates();
        fadeAlpha = 0;
        phase = 0;
        if (listener != null) {
            listener.release(false, ManualScreen.class);
        }
    }

    @Override
    public final void onEvent1(TouchEvent event) {
        for (int k = 0; k < sprites.length; k++) {
            if (sprites[k].isFinished()) {
                continue;
            }
            ManualSprite sprite = sprites[k];
            if (!sprite.isFinished()) {
                // Moves by |speed| per tick and snaps once within one step of the target. For
                // example, in mode 1 from y=73 toward 7 at speed 10: 63, 53, ..., 13; then 13 lies
                // in [-3, 17], so y becomes 7 and arrived is set.
                int step = Math.abs(sprite.speed);
                switch (sprite.mode) {
                    case 1:
                        if (sprite.target - step <= sprite.y && sprite.y <= sprite.target + step) {
                            sprite.y = sprite.target;
                            sprite.arrived = 1;
                        } else
                        if (sprite.y < sprite.target) {
                            sprite.y += step;
                        } else {
                            sprite.y -= step;
                        }
                        break;

                    // Mode 2 steps alpha instead: from 255 toward 0 at speed 25 it goes 230, ...,
                    // 30, 5, and then snaps to 0.
                    case 2:
                        if (sprite.target - step <= sprite.alpha && sprite.alpha <= sprite.target + step) {
                            sprite.alpha = sprite.target;
                            sprite.arrived = 1;
                        } else
                        if (sprite.alpha < sprite.target) {
                            sprite.alpha += step;
                        } else {
                            sprite.alpha -= step;
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        switch (phase) {
            case 0:
                // The fade-in runs 0, 63, 126, 189, 252, then is clamped to 255, and the next tick
                // switches to phase 1.
                if (255 <= fadeAlpha) {
                    phase = 1;
                    // Drops any tap made during the fade-in.
                    requestedAction = -1;
                    awaitingInput = true;
                    if (listener != null) {
                        listener.release(true, ManualScreen.class);
                    }
                } else {
                    fadeAlpha = limit(fadeAlpha + 63, 0, 255);
                }
                break;

            case 1:
                if (requestedAction >= 0) {
                    // Records the tap as this level's selection. drawContent then shows a text
                    // entry, while a group starts the descend animation.
                    selections[pageLevel] = requestedAction;
                    for (int i = 0; i < helpButtons.length; i++) {
                        if (i == selections[pageLevel]) {
                            helpButtons[i].setState(2);
                        } else {
                            helpButtons[i].setState(1);
                        }
                    }

                    HelpTarget list[] = getTargetList(pageLevel);
                    if (1 == list[selections[pageLevel]].kind) {
                        // The pressed image slides from the tapped row up to the header row at y=7
                        // while the real buttons are hidden.
                        spawnSprite(palette[list[selections[pageLevel]].pressedImage], 1, helpButtons[selections[pageLevel]].bounds.y, 7, 10);
                        pageLevel++;
                        // The first child starts selected, so its text shows as soon as phase 1
                        // resumes.
                        selections[pageLevel] = 0;
                        disableHelpButtons();
                        phase = 3;
                        awaitingInput = false;
                    }
                    requestedAction = -1;
                    playSelectSound();
                }
                break;

            case 2:
                // Phase 2 is entered only from onEvent804 at the root, after the fade-out has
                // started.
                if (m_fade.isReady()) {
                    fadeDone = true;
                }
                break;

            case 3:
                if (isAllSpritesDone()) {
                    resetSpriteStates();
                    phase = 4;
                    HelpTarget list[] = getTargetList(pageLevel);
                    // Each child image slides down from y=7 to 7+(j+1)*33, the rows
                    // refreshHelpButtons uses below the root.
                    for (int j = 0; j < list.length; j++) {
                        spawnSprite(palette[list[j].normalImage], 1, 7, 7 + (j + 1) * 33, 10);
                    }

                    HelpTarget parentList[] = getTargetList(pageLevel - 1);
                    // Start and target are both 7, so this sprite arrives on its first tick and
                    // only keeps the header visible.
                    spawnSprite(palette[parentList[selections[pageLevel - 1]].normalImage], 1, 7, 7, 10);
                }
                break;

            case 4:
                if (isAllSpritesDone()) {
                    resetSpriteStates();
                    phase = 1;
                    // The real buttons replace the finished sprites and input resumes.
                    refreshHelpButtons();
                    awaitingInput = true;
                }
                break;

            case 5:
                if (isAllSpritesDone()) {
                    resetSpriteStates();
                    phase = 6;
                    int i;
	    			i = pageLevel - 1;
                    HelpTarget parentList[] = getTargetList(i);
                    // After the children fade out, the parent image slides from the header row
                    // back to its own root row at 7 + selections[i]*33.
                    spawnSprite(palette[parentList[selections[i]].normalImage], 1, 7, 7 + selections[i] * 33, 10);
                }
                break;

            case 6:
                if (isAllSpritesDone()) {
                    resetSpriteStates();
                    phase = 1;
                    pageLevel--;
                    selections[pageLevel] = -1;
                    requestedAction = -1;
                    refreshHelpButtons();
                    awaitingInput = true;
                }
                break;
        }
    }

    @Override
    public final void drawContent(DrawCanvas canvas, MatrixHolder matrix) {
        // draw background
        drawImageAlpha(canvas, R.drawable.land_manual_bg, 0, 0, fadeAlpha);

        // draw header for selected parent
        if (1 == phase) {
            // The header and text are drawn only in phase 1. Below the root, the parent's normal
            // image sits at y=7, above the rows that start at 40.
            if (pageLevel > 0) {
                int k;
				k = pageLevel - 1;
                HelpTarget parentList[] = getTargetList(k);
                drawImage(canvas, palette[parentList[selections[k]].normalImage], 355, 7);
            }
            // draw description text for current selection
            if (selections[pageLevel] >= 0) {
                HelpTarget list[] = getTargetList(pageLevel);
                // Group entries have textId -1, so selecting one draws no text.
                if (list[selections[pageLevel]].textId >= 0) {
                setColor(canvas, Color.rgb(0, 0, 0));
             	drawText(canvas, list[selections[pageLevel]].textId, 0, 10);
	        	}
        	}
		}

        // draw animated sprites
        for (int l = 0; l < sprites.length; l++) {
            // Sprites are drawn in every phase at x=355, using the same column as the buttons.
            if (sprites[l].isActive()) {
                ManualSprite sprite = sprites[l];
                if (sprite.isActive()) {
            	ManualSprite.drawImageAlpha(canvas, sprite.image, 355, sprite.y, sprite.alpha);
                }
            }
        }

    }

    @Override
    public final void onEvent904() {
        requestedAction = 3;
    }

    @Override
    public final void onEvent905() {
        requestedAction = 4;
    }

    @Override
    public final void onEvent906() {
        requestedAction = 5;
    }

    @Override
    public final void onEvent907() {
        requestedAction = 6;
    }

    @Override
    public final void onEvent908() {
        requestedAction = 7;
    }

    @Override
    public final boolean isFadeDone() {
        // Becomes true only after a back press at the root, once phase 2 sees the fade-out
        // finished.
        return fadeDone;
    }

    @Override
    public final void onEvent901() {
        requestedAction = 0;
    }

    @Override
    public final void onEvent902() {
        requestedAction = 1;
    }

    @Override
    public final void onEvent804() {
        // Ignored unless awaitingInput is set. At the root it starts a fade-out and enters phase
        // 2. Below the root it hides the buttons, holds the parent image at the header row, and
        // fades each child image from 255 to 0 in phase 5.
        if (awaitingInput) {
            int k = 2;
            awaitingInput = false;
            if (pageLevel <= 0) {
                phase = k;
                m_fade.start(k, 0xffffff);
                if (listener != null) {
                    listener.release(false, ManualScreen.class);
                }
            } else {
                // Frees the slots first, so the parent sprite and all child sprites fit in the
                // pool.
                resetSpriteStates();
                phase = 5;
                disableHelpButtons();
                
	    		k = pageLevel - 1;
                HelpTarget parentList[] = getTargetList(k);
                spawnSprite(palette[parentList[selections[k]].normalImage], 1, 7, 7, 10);
                
                HelpTarget list[] = getTargetList(pageLevel);
                for (int i = 0; i < list.length; i++) {
                    spawnSprite(palette[list[i].normalImage], 2, helpButtons[i].bounds.y, 0, 25);
                }
            }
            playSelectSound();
        }
    }
}
