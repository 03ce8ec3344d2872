package jp.brivibex.game.brew;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import jp.brivibex.game.cd.scene2.GameBridge;
import jp.brivibex.game.cd.text.DefaultText;
import jp.brivibex.game.cd.text.JobRef;
import jp.brivibex.game.cd.text.JobText;
import jp.brivibex.game.cd.text.MessageText;
import jp.brivibex.game.cd.text.TextTable;
import jp.brivibex.game.cd.view.GameData;
import jp.brivibex.game.cd.view.ImageSprite;
import jp.brivibex.game.cd.view.LoopSoundPlayer;

public final class BrewScreen extends BrewStage {

    public int cursorX;

    public int cursorY;

    public int selectedIndex;

    public int level2;

    public int state;

    public int stage;

    private boolean active2;

    public int selectedIndex2;

    private int prevPhase;

    private int counter;

    private int blinkTimer;

    private int bonus;

    private ImageSprite[] sprites;

    private int cellTime;

    private int cellCap;

    private int cashValue;

    private boolean canPlace;

    private int dirIndex;

    private int dirMask;

    private int gridWidth;

    private int gridHeight;

    private int edgeCount;

    private boolean blocked;

    private boolean awaitingChoice;

    private boolean flagD;

    private int lastState2;

    /** Last indicator values reported to the bridge. */
    private Timer timer = new Timer();

    private int[] rowCounts = new int[3];

    /** Save data kept in the config file. */
    private int[] flags2 = new int[809];

    /** Working copy of the save data. */
    private int[] glyphOffsets = new int[809];

    private LoopSoundPlayer[] animators = new LoopSoundPlayer[8];

    private int[][] cellTable;

    private int[][] cellOwners;

    private int[] bonusRates;

    private int[][] edges;

    private int[][] aimRing;

    private int[] attackTable;

    private JobText cameraInfo;

    private DefaultText scoreState;

    private TextTable rankState;

    private int defaultStage;

    private int forcedScore;

    private int recordCount;

    private int selectMode;

    private int extraState;

    private boolean pendingPress;

    private boolean locked;

    public boolean suspended;

    public boolean overlayShown;

    private int playMode;

    private int targetIndex;

    /**
     * Reads the grid size and the cell entries (x, y, type, extra) from the
     * level data; cells of type 2 or 3 are also collected into the edge list.
     */
    private boolean parseLevelData(byte[] armRows, int rowCount) {
        boolean failed = false;
        edgeCount = 0;
        // Edge, aim and attack tables are cleared first so nothing from the previous level
        // remains.
        for (int k = 0; k < 200; k++) fillArray(this.edges[k], 0, this.edges[k].length);
        for (int k = 0; k < 129; k++) fillArray(this.aimRing[k], 0, this.aimRing[k].length);
        fillArray(this.attackTable, 0, this.attackTable.length);
        ByteArrayInputStream bis = new ByteArrayInputStream(armRows);
        DataInputStream dis = new DataInputStream(bis);
        // rowCount is a byte count, so n is the number of shorts. For example, 40 bytes give n =
        // 20, rows = 16 decoded values and n2 = 4 cells of four shorts each.
        int n = rowCount / 2;
        int rows = n - 4;
        int[] decoded = new int[rows];
        try {
            this.gridWidth = dis.readShort();
            this.gridHeight = dis.readShort();
            for (int k = 0; k < rows; k++) decoded[k] = dis.readShort();
            int n2 = rows / 4;
            int[][] sprites2 = new int[n2][];
            for (int k = 0; k < n2; k++) {
                sprites2[k] = new int[4];
                if (sprites2[k] == null) { failed = true; break; }
            }
            if (!failed) {
                fillArray(this.cellOwners[0], 0, this.cellOwners[0].length);
                for (int k = 0; k < n2; k++) {
                    sprites2[k][0] = decoded[k * 4 + 0];
                    sprites2[k][1] = decoded[k * 4 + 1];
                    sprites2[k][2] = decoded[k * 4 + 2];
                    sprites2[k][3] = decoded[k * 4 + 3];
                    // The grid is indexed [y][x]: entry 1 is the row and entry 0 the column.
                    this.cellOwners[sprites2[k][1]][sprites2[k][0]] = sprites2[k][2];
                    // Only types 2 and 3 enter the edge list, in the order they appear in the
                    // data.
                    if (2 == sprites2[k][2] || 3 == sprites2[k][2]) {
                        this.edges[this.edgeCount][0] = sprites2[k][0];
                        this.edges[this.edgeCount][1] = sprites2[k][1];
                        this.edges[this.edgeCount][2] = sprites2[k][2];
                        this.edgeCount++;
                    }
                }
            }
            for (int k = 0; k < n2; k++) {
                if (sprites2[k] != null) sprites2[k] = null;
            }
            dis.close(); bis.close();
        } catch (Exception ignored) {
            failed = false;
        }
        return !failed;
    }

    /** Computes the value reported for indicator 29. */
    private int computeSelectIndicator() {
        // Returns 0 or 1 only in select mode 2, state 9, with no target; every other case gives 2.
        if (playMode == 2) {
            return 2;
        }
        if (selectedIndex < 0 && state != 11 && state != 17 && state != 15 && !locked && !suspended && !overlayShown) {
            if (selectMode == 2 && state == 9 && targetIndex == -1) {
                return flagD ? 1 : 0;
            }
            return 2;
        }
        return 2;
    }

    /** Recomputes the four indicator values and reports each one that changed. */
    private void updateIndicators() {
        int place;
        // While suspended, an overlay is shown or play mode is 2, the place indicator is always 2.
        if (!suspended && !overlayShown && playMode != 2) {
            if (state == 9 && cellCap == 0 && (selectedIndex2 < 0 || selectedIndex >= 0) && selectedIndex >= 0 && isUsable(selectedIndex, 2)) {
                place = 1;
            } else if (state != 15 && !locked) {
                if (selectedIndex < 0 && state == 9 && !blocked) {
                    place = 0;
                } else {
                    place = 2;
                }
            } else {
                place = 1;
            }
        } else {
            place = 2;
        }
        // Each indicator is sent to the bridge only when it differs from its last reported value,
        // in the order 27, 29, 28, 30.
        if (timer.placeIndicator != place) {
            timer.placeIndicator = place;
            GameBridge.sendEvent(27, timer.placeIndicator, 0);
        }
        int select = computeSelectIndicator();
        if (timer.selectIndicator != select) {
            timer.selectIndicator = select;
            GameBridge.sendEvent(29, timer.selectIndicator, 0);
        }
        int choice;
        if (!locked && !suspended && !overlayShown && playMode != 2) {
            if (state == 9 && selectedIndex < 0) {
                if (!awaitingChoice) {
                    if (selectMode != 2) {
                        choice = 1;
                    } else {
                        choice = 2;
                    }
                } else if (selectMode == 2) {
                    choice = 0;
                } else {
                    choice = 2;
                }
            } else {
                choice = 2;
            }
        } else {
            choice = 2;
        }
        if (timer.choiceIndicator != choice) {
            timer.choiceIndicator = choice;
            GameBridge.sendEvent(28, timer.choiceIndicator, 0);
        }
        int empty;
        // Indicator 30 is 1 only in state 9 with nothing selected and bonusRates[0] equal to 0.
        if (playMode != 2 && state == 9 && selectedIndex < 0 && bonusRates[0] == 0 && !suspended && !overlayShown && !locked) {
            empty = 1;
        } else {
            empty = 0;
        }
        if (timer.emptyIndicator != empty) {
            timer.emptyIndicator = empty;
            GameBridge.sendEvent(30, timer.emptyIndicator, 0);
        }
    }

    private void drawGoldLayer() {
        int prev = lastState2;
        clearEffects(0);
        // State 10 reached from phase 13 is drawn as phase 13.
        if (prev == 10 && prevPhase == 13) prev = 13;
        switch (prev) {
            case 13:
                if (state == 12) {
                    setActivePanel(6, false);
                } else if (state == 14) {
                    setActivePanel(5, false);
                } else if (stage >= 20) {
                    setActivePanel(3, true);
                } else if (level2 >= 2) {
                    if (GameData.mode == 1) setActivePanel(1, true);
                    else setActivePanel(2, true);
                } else {
                    if (GameData.mode == 2) setActivePanel(1, true);
                    else setActivePanel(0, true);
                }
                break;
            case 8:
                // Panel 7 appears in state 8 only while counter is 0.
                if (counter == 0) setActivePanel(7, true);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                setActivePanel(7, true);
                break;
            default: break;
        }
    }

    private void stopAnimators() {
        for (int i = 0; i < animators.length; i++) {
            // Empty slots are skipped.
            if (animators[i] != null) {
                animators[i].stop();
            }
        }
    }

    private boolean loadGoldItemsCount() {
        int n = getGzipLength(11);
        // sprites must hold at least as many entries as gzip table 11. The low word of each value
        // picks the image.
        for (int i = 0; i < n; i++) {
            sprites[i] = new ImageSprite(LOWORD(getGzipValue(11, i)));
        }
        return true;
    }

    private static String configFileName() {
        return (String) SelectRevision("config1.dat", "config2.dat", "config3.dat");
    }

    /** Writes the save data to the config file as big-endian ints. */
    private int writeConfig() {
        // 3 is returned when encoding fails before the transfer runs; otherwise the transfer
        // result is returned.
        int result = 3;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < flags2.length; i++) {
                // Each int is written high byte first, in the order readConfig expects.
                stream.write(flags2[i] >> 24 & 0xff);
                stream.write(flags2[i] >> 16 & 0xff);
                stream.write(flags2[i] >> 8 & 0xff);
                stream.write(flags2[i] & 0xff);
            }
            byte[] bytes = stream.toByteArray();
            result = transferConfig(0, configFileName(), bytes);
            stream.close();
            return result;
        } catch (Exception ignored) {
            // the last result code is returned
        }
        return result;
    }

    /** Reads the save data from the config file; returns the transfer result. */
    private int readConfig() {
        byte[] bytes = new byte[4096];
        int result = transferConfig(1, configFileName(), bytes);
        if (result == 0) {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            // 809 ints take 3236 bytes, inside the 4096-byte buffer, so read() never reaches the
            // end; bytes the transfer leaves untouched stay zero. Save data is replaced only when
            // the transfer returns 0.
            for (int i = 0; i < 809; i++) {
                int b0 = stream.read();
                int b1 = stream.read();
                int b2 = stream.read();
                int b3 = stream.read();
                // Rebuilds one big-endian int from four bytes; the mask keeps only the top byte of
                // b0, so the sign comes from that byte alone, as DataInputStream.readInt would
                // give.
                flags2[i] = b0 << 24 & ~0xffffff | b1 << 16 & 0xff0000 | b2 << 8 & 0xff00 | b3 & 0xff;
            }
            try {
                stream.close();
                return result;
            } catch (Exception ignored) {
                return result;
            }
        }
        return result;
    }

    private void resetSaveData() {
        for (int i = 0; i < 809; i++) {
            flags2[i] = 0;
        }
        // Defaults set after clearing; every other entry starts at 0.
        flags2[3] = 2;
        flags2[4] = 1;
        flags2[39] = 1;
        flags2[38] = 1;
        flags2[5] = 1;
        flags2[26] = 1;
    }

    /** Copies the current progress into the save data and writes it out. */
    private void storeProgress() {
        flags2[2] = 1;
        flags2[7] = level2;
        flags2[8] = stage;
        flags2[9] = cellTime;
        flags2[10] = recordCount;
        flags2[11] = cashValue;
        // Six blocks of 128 ints start at 40, 168, 296, 424, 552 and 680. For example, cell 5 goes
        // to 45, 173, 301, 429, 557 and 685, and the last block ends at 807 within 809. Cells that
        // fail the type test keep their earlier saved values.
        for (int i = 0; i < 128; i++) {
            if (GameData.mode == 0 && cellTable[i][1] == 1 || GameData.mode != 0 && (cellTable[i][1] == 1 || cellTable[i][1] == 8)) {
                flags2[i + 40] = cellTable[i][2];
                flags2[i + 168] = cellTable[i][1];
                flags2[i + 296] = cellTable[i][3];
                flags2[i + 424] = cellTable[i][18];
                flags2[i + 552] = cellTable[i][19];
                flags2[i + 680] = cellTable[i][20];
            }
        }
        writeConfig();
    }

    /** Builds a copy of the save data with the current progress, without writing it. */
    private void copyProgress() {
        // Starts from the saved data so entries this method does not set match the stored file.
        copyArray(glyphOffsets, flags2, glyphOffsets.length);
        glyphOffsets[2] = 1;
        glyphOffsets[7] = level2;
        glyphOffsets[8] = stage;
        glyphOffsets[9] = cellTime;
        glyphOffsets[10] = recordCount;
        glyphOffsets[11] = cashValue;
        for (int i = 0; i < 128; i++) {
            if (GameData.mode == 0 && cellTable[i][1] == 1 || GameData.mode != 0 && (cellTable[i][1] == 1 || cellTable[i][1] == 8)) {
                glyphOffsets[i + 40] = cellTable[i][2];
                glyphOffsets[i + 168] = cellTable[i][1];
                glyphOffsets[i + 296] = cellTable[i][3];
                glyphOffsets[i + 424] = cellTable[i][18];
                glyphOffsets[i + 552] = cellTable[i][19];
                glyphOffsets[i + 680] = cellTable[i][20];
            }
        }
    }

    private void setFinishPhase() {
        lastState2 = 13;
        updateIndicators();
    }

    private void enterClosingState() {
        state = 23;
        blinkTimer = 0;
    }

    /** Places the selected item at the cursor, or opens the chosen cell. */
    private void handlePlaceInput() {
        // A queued press counts as a key press once and is cleared whether or not it is used.
        if (!isKeyPressed(1048576)) {
            boolean pressed = this.pendingPress;
            this.pendingPress = false;
            if (!pressed) {
                return;
            }
        }
        if (selectedIndex >= 0) {
            if (canPlace) {
                // The first call only checks; the real placement below runs only if the item is
                // usable and the second check still passes.
                int result = checkPlacement(cursorX, cursorY, false);
                if (result >= 0) {
                    if (isUsable(selectedIndex, 0)) {
                        if (checkPlacement(cursorX, cursorY, true) >= 0) {
                            beginPlacement();
                            placeAt(cursorX, cursorY);
                            showMessage(MessageText.format(17, new JobRef(selectedIndex)));
                            playEffect(13);
                        }
                    } else {
                        showMessage(MessageText.get(18));
                        playEffect(17);
                    }
                } else if (-2 >= result) {
                    showMessage(MessageText.get(29));
                    playEffect(17);
                }
                // The selection is dropped after any attempt, successful or not, and indicators
                // are refreshed to match.
                selectedIndex = -1;
                updateIndicators();
            } else {
                showMessage(MessageText.get(18));
                playEffect(17);
            }
        } else if (selectedIndex2 >= 0 && selectedIndex2 >= 0 && (cellTable[selectedIndex2][1] == 1 || GameData.mode != 0 && cellTable[selectedIndex2][1] == 8)) {
            playEffect(15);
            int kind = cellTable[selectedIndex2][2];
            int slot = cellTable[selectedIndex2][3];
            // dirIndex is always dirMask - 1: mask 1 gives 0, 2 gives 1, 4 gives 3. Both are set
            // before the scene change.
            cellCap = 2;
            if (GameData.itemTable[kind][slot][7] == 0) {
                if (GameData.mode == 0 || kind < GameData.baseCount) {
                    dirMask = 1;
                    dirIndex = dirMask - 1;
                } else {
                    dirMask = 2;
                    dirIndex = dirMask - 1;
                }
            } else if (GameData.mode != 0 && kind >= GameData.baseCount) {
                dirMask = 4;
                dirIndex = dirMask - 1;
            } else {
                dirMask = 2;
                dirIndex = dirMask - 1;
            }
            changeScene(10);
        }
    }

    private boolean isAwaitingChoice() {
        return selectedIndex < 0 && awaitingChoice;
    }
}
