package unnamed;

import javax.microedition.lcdui.Image;
import mian.KeyHandler;

//菜单界面（技能、装备、存档）
public final class Inventory implements KeyHandler {
    private static byte screenState = 0;
    private static byte phase = 0;
    private static byte subState = 0;
    private static byte cursorMode = 0;
    private byte mode = 0;
    private int animFrame = 0;
    private Image[] idleFrames;
    /**
     * Eighteen offsets rising from 0 to 3 and back to 0, one per step of a repeating vertical bob.
     */
    private byte[] bobOffsets = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};
    private Image[] iconImages;
    public static Image[] attributeImages;
    private Image[] buttonImages2;
    private Image background;
    private Image bannerImage;
    private AnimatedSprite currentSprite;
    private boolean needsRefresh = false;
    public static AnimatedSprite mainPlayer;
    private Image[] animationFrames;
    private int cursorIndex = 0;
    private int scrollOffset = 0;
    private Image[] arrowImages2;
    private Image hintImage;
    private int idleTicks = 0;
    private Image[] buttonImages3;
    private int cursorRow = 0;
    private int cursorCol = 0;
    private int hitCount = 0;
    private int messageTimer = 0;
    private int damage = 0;
    private int cursorRow2 = 0;
    private int category = 0;
    private int cursorRow3 = 0;
    private int pageOffset = 0;
    private String[] helpLines;
    public static Image[] commonImages;
    public static String currentText;
    private int animTimer;
    private boolean actionPending = false;
    private boolean dirty = false;
    private int frameCounter2 = 0;
    private Unit battle;
    /**
     * Indexed [layer][row][col] with 10 rows and 13 columns as navigated below. Layer 0 is the
     * cell type, layer 1 the experience cost, layer 2 the value added when learned.
     */
    private int[][][] gridTiles;
    

    /**
     * A key first goes to the overlay when one is active; nothing below sees it then.
     */
    public final void keyPressed(int key) {
        if (HudOverlay.overlayActive) {
            HudOverlay.onOverlayKey(key);
            return;
        }
        // The 4/52 and 6/54 key pairs set actionPending and dirty as opposites and restart
        // frameCounter2, before the screen-specific handling runs.
        switch (key) {
            case -3:
            case 52:
                actionPending = true;
                dirty = false;
                frameCounter2 = 0;
                break;
            case -4:
            case 54:
                actionPending = false;
                dirty = true;
                frameCounter2 = 0;
                break;
        }
        switch (screenState) {
            case 0:
                // phase is the selected tab. Keys 4/52 and 6/54 step between tabs, and the hand
                // moves to buttonPositions row equal to the new phase. From tab 0 the 4/52 pair
                // jumps to tab 6.
                switch (phase) {
                    case 0:
                        switch (subState) {
                            case 0:
                                switch (key) {
                                    case -4:
                                    case 54:
                                        phase = 1;
                                        HudOverlay.moveHand(this.buttonPositions[1][0], this.buttonPositions[1][1], false);
                                        setSlideState(3);
                                        return;
                                    case -3:
                                    case 52:
                                        phase = 6;
                                        HudOverlay.moveHand(this.buttonPositions[6][0], this.buttonPositions[6][1], false);
                                        setSlideState(3);
                                        return;
                                    case -7:
                                        reset();
                                        return;
                                    case -6:
                                    case -5:
                                    case 53:
                                        subState = 1;
                                        setSlideState(3);
                                        HudOverlay.moveHand(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 1:
                                switch (key) {
                                    case -4:
                                    case 54:
                                        // cyclePanel receives the direction and the candidate
                                        // character index and its result becomes animFrame. The
                                        // new value is passed straight to setPanel.
                                        this.animFrame = cyclePanel(1, this.animFrame + 1);
                                        setPanel(this.animFrame);
                                        return;
                                    case -3:
                                    case 52:
                                        this.animFrame = cyclePanel(-1, this.animFrame - 1);
                                        setPanel(this.animFrame);
                                        return;
                                    case -7:
                                        subState = 0;
                                        setSlideState(3);
                                        HudOverlay.moveHand(this.buttonPositions[0][0], this.buttonPositions[0][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    // Tutorial gate for this tab. Steps 0 and 1 accept only a confirm key; any
                    // other key shows a tip and returns before the normal handler. A confirm that
                    // advances the step breaks out and still falls through to the subState handler
                    // below. The same key press therefore also performs the normal menu action.
                    case 1:
                        // 新手引导步骤
                        switch (GameController.eventProgress.eventStep) {
                            case 0:
                                switch (key) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        GameController.eventProgress.eventStep = 1;
                                        break;
                                    default:
                                        if (!HudOverlay.overlayActive) {
                                            MessageOverlay.showTip(53);
                                        }
                                        return;
                                }
                                break;
                            case 1:
                                switch (key) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        GameController.eventProgress.eventStep = 2;
                                        break;
                                    default:
                                        if (!HudOverlay.overlayActive) {
                                            MessageOverlay.showTip(54);
                                        }
                                        return;
                                }
                                break;
                            // At step 2 the player cannot leave the skill grid. Confirm is refused
                            // on any cell whose state is not 0, so the player must pick an
                            // unlearned cell. Movement keys fall through unchanged.
                            case 2:
                                switch (key) {
                                    case -7:
                                        if (!HudOverlay.overlayActive) {
                                            MessageOverlay.showTip(55);
                                        }
                                        return;
                                    case -6:
                                    case -5:
                                    case 53:
                                        // The indices are the level and cursor loaded when
                                        // subState 2 was entered, so they match the grid on
                                        // screen.
                                        if (GameSaveManager.tileStates[this.animFrame][this.hitCount][this.cursorRow][this.cursorCol] != 0) {
                                            if (!HudOverlay.overlayActive) {
                                                MessageOverlay.showTip(55);
                                            }
                                            return;
                                        }
                                        GameController.eventProgress.eventStep = 3;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        switch (subState) {
                            case 0:
                                switch (key) {
                                    case -4:
                                    case 54:
                                        phase = 2;
                                        resetScroll();
                                        HudOverlay.moveHand(this.buttonPositions[2][0], this.buttonPositions[2][1], false);
                                        setSlideState(3);
                                        return;
                                    case -3:
                                    case 52:
                                        phase = 0;
                                        HudOverlay.moveHand(this.buttonPositions[0][0], this.buttonPositions[0][1], false);
                                        setSlideState(3);
                                        return;
                                    case -7:
                                        reset();
                                        // Step 4 is reached only after a learn confirm during the
                                        // tutorial. Leaving the menu from the tab row at that step
                                        // ends the tutorial: it sets sessionFlagA and parks
                                        // eventStep at -1000, outside every tutorial case.
                                        if (GameController.eventProgress.eventStep == 4) {
                                            GameSaveManager.sessionFlagA = true;
                                            GameController.eventProgress.eventStep = -1000;
                                            MessageOverlay.showTip(56);
                                            return;
                                        }
                                        return;
                                    case -6:
                                    case -5:
                                    case 53:
                                        subState = 1;
                                        setSlideState(3);
                                        // Descriptions use a flat index with five entries per
                                        // character. animFrame 1 with cursorIndex 2 gives 7.
                                        showDescription((this.animFrame * 5) + this.cursorIndex);
                                        HudOverlay.moveHand(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 1:
                                switch (key) {
                                    case -4:
                                    case 54:
                                        this.animFrame = cyclePanel(1, this.animFrame + 1);
                                        setPanel(this.animFrame);
                                        showDescription(this.animFrame * 5 + this.cursorIndex);
                                        return;
                                    case -3:
                                    case 52:
                                        this.animFrame = cyclePanel(-1, this.animFrame - 1);
                                        setPanel(this.animFrame);
                                        showDescription(this.animFrame * 5 + this.cursorIndex);
                                        return;
                                    case -7:
                                        subState = 0;
                                        this.animTimer = 0;
                                        setSlideState(3);
                                        HudOverlay.setPanelMode(0);
                                        HudOverlay.moveHand(this.buttonPositions[1][0], this.buttonPositions[1][1], false);
                                        return;
                                    case -6:
                                    case -5:
                                    case 53:
                                        subState = 2;
                                        this.animTimer = 70;
                                        setSlideState(3);
                                        // spawnPoints[animFrame] holds the last level, row and
                                        // column viewed for that character. It is written back
                                        // when the grid is left with the back key, so reopening
                                        // resumes at the same spot.
                                        this.hitCount = GameSaveManager.spawnPoints[this.animFrame][0];
                                        // Each character and level has its own map file. animFrame
                                        // 1 at level 2 loads "/skill/sp_1Lv_2.map". The loaded
                                        // array is reused for navigation, cost and effect until
                                        // the level changes.
                                        this.gridTiles = GameUtil.instance.loadIntMap(new StringBuffer().append("/skill/sp_").append(this.animFrame).append("Lv_").append(this.hitCount).append(".map").toString());
                                        this.cursorRow = GameSaveManager.spawnPoints[this.animFrame][1];
                                        this.cursorCol = GameSaveManager.spawnPoints[this.animFrame][2];
                                        HudOverlay.setHandVisible(false);
                                        // The sprite is created on the first entry only and reused
                                        // on later entries.
                                        if (this.currentSprite == null) {
                                            this.currentSprite = new AnimatedSprite("/menu/skup.sprite", "/menu/skup.png");
                                            return;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            case 2:
                                // Grid keys are handled only while the text state is 0. While a
                                // message or prompt is in progress every key is dropped.
                                switch (HudOverlay.getTextState()) {
                                    case 0:
                                        switch (key) {
                                            case -4:
                                            case 54:
                                                // Columns run 0 to 12. Moving scans outward from the
                                                // cursor for the nearest cell whose type is 0 to 7.
                                                // If none exists in that direction the cursor stays
                                                // put.
                                                if (this.cursorCol < 12) {
                                                    for (int i = this.cursorCol + 1; i < 13; i++) {
                                                        if (this.gridTiles[0][this.cursorRow][i] < 8 && this.gridTiles[0][this.cursorRow][i] >= 0) {
                                                            this.cursorCol = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case -3:
                                            case 52:
                                                if (this.cursorCol > 0) {
                                                    for (int i = this.cursorCol - 1; i >= 0; i--) {
                                                        if (this.gridTiles[0][this.cursorRow][i] < 8 && this.gridTiles[0][this.cursorRow][i] >= 0) {
                                                            this.cursorCol = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case -2:
                                            case 56:
                                                // Rows run 0 to 9 and use the same rule as columns.
                                                // The scan stays in the current column, so a gap of
                                                // unusable cells is jumped over.
                                                if (this.cursorRow < 9) {
                                                    for (int i = this.cursorRow + 1; i < 10; i++) {
                                                        if (this.gridTiles[0][i][this.cursorCol] < 8 && this.gridTiles[0][i][this.cursorCol] >= 0) {
                                                            this.cursorRow = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case -1:
                                            case 50:
                                                if (this.cursorRow > 0) {
                                                    for (int i = this.cursorRow - 1; i >= 0; i--) {
                                                        if (this.gridTiles[0][i][this.cursorCol] < 8 && this.gridTiles[0][i][this.cursorCol] >= 0) {
                                                            this.cursorRow = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case 49:
                                                // Changing level reloads the map for the new level.
                                                // The cursor row and column are kept as they are.
                                                if (this.hitCount > 0) {
                                                    this.hitCount--;
                                                    loadSkillMap(this.animFrame, this.hitCount);
                                                    return;
                                                }
                                                return;
                                            case 51:
                                                // The highest reachable level index is maxLevel - 1;
                                                // pressing past it shows a message for 30 ticks
                                                // instead.
                                                if (this.hitCount < this.battle.maxLevel - 1) {
                                                    this.hitCount++;
                                                    loadSkillMap(this.animFrame, this.hitCount);
                                                    return;
                                                }
                                                HudOverlay.showText("  \u672a\u5f00\u653e  ");
                                                this.messageTimer = 30;
                                                return;
                                            case -6:
                                            case -5:
                                            case 53:
                                                // A learned cell (state 1) is refused here. Every
                                                // other state, including -1, goes on to the
                                                // confirmation step, where locked cells are
                                                // rejected.
                                                byte state = GameSaveManager.tileStates[this.animFrame][this.hitCount][this.cursorRow][this.cursorCol];
                                                if (state == 1) {
                                                    HudOverlay.showText("  \u5df2\u4e60\u5f97  ");
                                                    this.messageTimer = 30;
                                                    return;
                                                }
                                                subState = 3;
                                                HudOverlay.showText("  \u662f\u5426\u5b66\u4e60  ");
                                                setSlideState(3);
                                                return;
                                            case -7:
                                                HudOverlay.setHandVisible(true);
                                                subState = 1;
                                                setSlideState(3);
                                                // The grid position is saved per character so the
                                                // next entry restores level, row and column.
                                                GameSaveManager.spawnPoints[this.animFrame][0] = this.hitCount;
                                                GameSaveManager.spawnPoints[this.animFrame][1] = this.cursorRow;
                                                GameSaveManager.spawnPoints[this.animFrame][2] = this.cursorCol;
                                                return;
                                            default:
                                                return;
                                        }
                                    default:
                                        return;
                                }
                            case 3:
                                switch (key) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        // Experience is checked before the tile state, so a locked
                                        // or already learned cell with too little experience
                                        // reports not enough experience rather than its own
                                        // message. A cost equal to the current experience is
                                        // accepted, because the test is strictly less than. Cost
                                        // comes from layer 1 of gridTiles.
                                        if (this.battle.getExp() < this.gridTiles[1][this.cursorRow][this.cursorCol]) {
                                            HudOverlay.showText("  \u7ecf\u9a8c\u4e0d\u8db3  ");
                                            this.messageTimer = 30;
                                            subState = 2;
                                            setSlideState(3);
                                            return;
                                        }
                                        // The cell is captured here because the effect switch
                                        // below reads row and col, not the cursor fields. Those
                                        // fields are used again after connectTiles.
                                        int row = this.cursorRow;
                                        int col = this.cursorCol;
                                        // State values handled: 0 can be learned, 1 already
                                        // learned, -1 not open. The subState 2 confirm sends both
                                        // 0 and -1 cells here; only this branch rejects -1.
                                        byte state = GameSaveManager.tileStates[this.animFrame][this.hitCount][this.cursorRow][this.cursorCol];
                                        if (state == 0) {
                                            // Order matters in this step. The cell is marked
                                            // learned, its cost is deducted by passing a negative
                                            // amount to addExp, then connectTiles runs, then the
                                            // per-character count is raised. Only after that is
                                            // the stat bonus added.
                                            GameSaveManager.tileStates[this.animFrame][this.hitCount][this.cursorRow][this.cursorCol] = 1;
                                            HudOverlay.showText("  \u5b66\u4e60\u6210\u529f  ");
                                            this.needsRefresh = true;
                                            this.messageTimer = 30;
                                            this.battle.addExp(-this.gridTiles[1][this.cursorRow][this.cursorCol]);
                                            connectTiles(row, col);
                                            // flags[animFrame] counts cells learned by this
                                            // character and rises by exactly one per success. A
                                            // failed or rejected attempt never reaches this line.
                                            GameSaveManager.flags[this.animFrame] = GameSaveManager.flags[this.animFrame] + 1;
                                            // Layer 0 of gridTiles is the cell type and picks
                                            // which per-character total receives the value from
                                            // layer 2. Types 0 to 7 are the only ones the cursor
                                            // can land on, so any other type adds nothing here.
                                            switch (this.gridTiles[0][row][col]) {
                                                case 0:
                                                    int value = this.gridTiles[2][row][col];
                                                    GameSaveManager.counts[this.animFrame] = GameSaveManager.counts[this.animFrame] + value;
                                                    break;
                                                case 1:
                                                    value = this.gridTiles[2][row][col];
                                                    GameSaveManager.captureCounts[this.animFrame] = GameSaveManager.captureCounts[this.animFrame] + value;
                                                    break;
                                                case 2:
                                                    value = this.gridTiles[2][row][col];
                                                    // Type 2 carries two encodings in one value. A value
                                                    // of 50 or more opens a numbered slot. A lower value
                                                    // marks an entry in slotMarks by that value
                                                    // directly.
                                                    if (value >= 50) {
                                                        // Slot numbers start at 1: a value of 50 gives slot
                                                        // 1 and 52 gives slot 3. The same slot is flagged as
                                                        // seen under the flat index animFrame * 5 + slot, so
                                                        // character 2 with slot 3 gives 13.
                                                        int slot = value - 49;
                                                        GameSaveManager.slotStates[this.animFrame][slot] = 1;
                                                        GameSaveManager.markSeen(1, (this.animFrame * 5) + slot);
                                                        break;
                                                    } else {
                                                        GameSaveManager.slotMarks[this.animFrame][value] = 1;
                                                        break;
                                                    }
                                                case 3:
                                                    value = this.gridTiles[2][row][col];
                                                    GameSaveManager.turnCounts[this.animFrame] = GameSaveManager.turnCounts[this.animFrame] + value;
                                                    break;
                                                case 4:
                                                    value = this.gridTiles[2][row][col];
                                                    GameSaveManager.moveCounts[this.animFrame] = GameSaveManager.moveCounts[this.animFrame] + value;
                                                    break;
                                                case 5:
                                                    value = this.gridTiles[2][row][col];
                                                    GameSaveManager.flagCounts[this.animFrame] = GameSaveManager.flagCounts[this.animFrame] + value;
                                                    break;
                                                case 6:
                                                    value = this.gridTiles[2][row][col];
                                                    GameSaveManager.lives[this.animFrame] = GameSaveManager.lives[this.animFrame] + value;
                                                    break;
                                                case 7:
                                                    value = this.gridTiles[2][row][col];
                                                    GameSaveManager.scores[this.animFrame] = GameSaveManager.scores[this.animFrame] + value;
                                                    break;
                                            }
                                            System.out.println(GameSaveManager.tileStates[this.animFrame][this.hitCount][row][col]);
                                            // refreshSkills runs after every total above has
                                            // changed. syncFromPlayers follows so the save-side
                                            // data picks up the new values.
                                            this.battle.refreshSkills();
                                            GameSaveManager.syncFromPlayers();
                                        } else if (state == -1) {
                                            HudOverlay.showText("  \u672a\u5f00\u653e\u4e0d\u80fd\u5b66\u4e60  ");
                                            this.messageTimer = 30;
                                        } else if (state == 1) {
                                            HudOverlay.showText("  \u5df2\u4e60\u5f97  ");
                                            this.messageTimer = 30;
                                        }
                                        // Every outcome of a confirm returns to grid browsing,
                                        // whether it succeeded, was locked or was already learned.
                                        // The insufficient-experience branch above does the same
                                        // before returning early.
                                        subState = 2;
                                        setSlideState(3);
                                        // Tutorial step 3 advances to 4 on any confirm here, even
                                        // when the learn was rejected. Cancelling instead drops it
                                        // back to 2, below.
                                        if (GameController.eventProgress.eventStep == 3) {
                                            GameController.eventProgress.eventStep = 4;
                                            return;
                                        }
                                        return;
                                    case -7:
                                        subState = 2;
                                        // The learn prompt opened on entering subState 3 is closed
                                        // explicitly on cancel. The confirm path replaces it with
                                        // a result message instead.
                                        HudOverlay.startTextClose();
                                        setSlideState(3);
                                        if (GameController.eventProgress.eventStep == 3) {
                                            GameController.eventProgress.eventStep = 2;
                                            return;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    case 2:
                        switch (subState) {
                            case 0:
                                switch (key) {
                                    case -4:
                                    case 54:
                                        phase = 3;
                                        HudOverlay.moveHand(this.buttonPositions[3][0], this.buttonPositions[3][1], false);
                                        setSlideState(3);
                                        return;
                                    case -3:
                                    case 52:
                                        phase = 1;
                                        HudOverlay.moveHand(this.buttonPositions[1][0], this.buttonPositions[1][1], false);
                                        setSlideState(3);
                                        return;
                                    case -7:
                                        reset();
                                        return;
                                    case -6:
                                    case -5:
                                    case 53:
                                        subState = 1;
                                        setSlideState(3);
                                        HudOverlay.moveHand(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 1:
                                switch (key) {
                                    case -4:
                                    case 54:
                                        this.animFrame = cyclePanel(1, this.animFrame + 1);
                                        setPanel(this.animFrame);
                                        showDescription((this.animFrame * 5) + this.cursorIndex);
                                        return;
                                    case -3:
                                    case 52:
                                        this.animFrame = cyclePanel(-1, this.animFrame - 1);
                                        setPanel(this.animFrame);
                                        showDescription((this.animFrame * 5) + this.cursorIndex);
                                        return;
                                    case -7:
                                        subState = 0;
                                        setSlideState(3);
                                        HudOverlay.moveHand(this.buttonPositions[2][0], this.buttonPositions[2][1], false);
                                        return;
                                    case -6:
                                    case -5:
                                    case 53:
                                        subState = 2;
                                        setSlideState(3);
                                        showDescription((this.animFrame * 5) + this.cursorIndex);
                                        HudOverlay.moveHand(this.buttonPositions[8][0], this.buttonPositions[8][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 2:
                                switch (key) {
                                    case -2:
                                    case 56:
                                        // cursorIndex stays within 0 to 4, and the hand uses
                                        // buttonPositions rows 8 plus cursorIndex. The description
                                        // always uses animFrame * 5 + cursorIndex.
                                        if (this.cursorIndex < 4) {
                                            this.cursorIndex++;
                                        }
                                        showDescription((this.animFrame * 5) + this.cursorIndex);
                                        switch (this.cursorIndex) {
                                            case 0:
                                                HudOverlay.moveHand(this.buttonPositions[8][0], this.buttonPositions[8][1], false);
                                                return;
                                            case 1:
                                                HudOverlay.moveHand(this.buttonPositions[9][0], this.buttonPositions[9][1], false);
                                                return;
                                            case 2:
                                                HudOverlay.moveHand(this.buttonPositions[10][0], this.buttonPositions[10][1], false);
                                                return;
                                            case 3:
                                                HudOverlay.moveHand(this.buttonPositions[11][0], this.buttonPositions[11][1], false);
                                                return;
                                            case 4:
                                                HudOverlay.moveHand(this.buttonPositions[12][0], this.buttonPositions[12][1], false);
                                                return;
                                            default:
                                                return;
                                        }
                                    case -1:
                                    case 50:
                                        if (this.cursorIndex > 0) {
                                            this.cursorIndex--;
                                        }
                                        showDescription((this.animFrame * 5) + this.cursorIndex);
                                        switch (this.cursorIndex) {
                                            case 0:
                                                HudOverlay.moveHand(this.buttonPositions[8][0], this.buttonPositions[8][1], false);
                                                return;
                                            case 1:
                                                HudOverlay.moveHand(this.buttonPositions[9][0], this.buttonPositions[9][1], false);
                                                return;
                                            case 2:
                                                HudOverlay.moveHand(this.buttonPositions[10][0], this.buttonPositions[10][1], false);
                                                return;
                                            case 3:
                                                HudOverlay.moveHand(this.buttonPositions[11][0], this.buttonPositions[11][1], false);
                                                return;
                                            case 4:
                                                HudOverlay.moveHand(this.buttonPositions[12][0], this.buttonPositions[12][1], false);
                                                return;
                                            default:
                                                return;
                                        }
                                    case -7:
                                        subState = 1;
                                        // Returning to the character picker clears the scroll and
                                        // refreshes the description.
                                        resetScroll();
                                        showDescription((this.animFrame * 5) + this.cursorIndex);
                                        setSlideState(3);
                                        HudOverlay.moveHand(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    case -6:
                                    case -5:
                                    case 53:
                                        // Confirm does nothing in this list.
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    case 3:
                        if (HudOverlay.getTextState() == 0) {
                            // 新手引导步骤
                            switch (GameController.eventProgress.eventStep) {
                                // Tutorial gate for the equipment tab, steps 100 to 103. Each step
                                // needs a confirm key; other keys show that step's tip and return.
                                // As in the skill tab, the advancing confirm also falls through to
                                // the normal handler.
                                case 100:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            GameController.eventProgress.eventStep = 101;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                MessageOverlay.showTip(60);
                                            }
                                            return;
                                    }
                                    break;
                                case 101:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            GameController.eventProgress.eventStep = 102;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                MessageOverlay.showTip(61);
                                            }
                                            return;
                                    }
                                    break;
                                case 102:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            GameController.eventProgress.eventStep = 103;
                                            // Setting cursorRow2 to 1 moves the bag cursor off the
                                            // top unequip row onto the first bag entry.
                                            this.cursorRow2 = 1;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                MessageOverlay.showTip(62);
                                            }
                                            return;
                                    }
                                    break;
                                case 103:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            GameController.eventProgress.eventStep = 104;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                MessageOverlay.showTip(63);
                                            }
                                            return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            switch (subState) {
                                case 0:
                                    switch (key) {
                                        case -4:
                                        case 54:
                                            phase = 4;
                                            // The next tab shows information for the list entry at
                                            // pageOffset + cursorRow3.
                                            showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                                            HudOverlay.moveHand(this.buttonPositions[4][0], this.buttonPositions[4][1], false);
                                            setSlideState(3);
                                            return;
                                        case -3:
                                        case 52:
                                            phase = 2;
                                            HudOverlay.moveHand(this.buttonPositions[2][0], this.buttonPositions[2][1], false);
                                            setSlideState(3);
                                            return;
                                        case -7:
                                            reset();
                                            // Step 105 is set only by equipping a weapon into an
                                            // empty weapon slot. Leaving the menu at that step
                                            // ends the equipment tutorial through sessionFlagB and
                                            // -1000.
                                            if (GameController.eventProgress.eventStep == 105) {
                                                GameController.eventProgress.eventStep = -1000;
                                                GameSaveManager.sessionFlagB = true;
                                                MessageOverlay.showTip(64);
                                                return;
                                            }
                                            return;
                                        case -6:
                                        case -5:
                                        case 53:
                                            subState = 1;
                                            setSlideState(3);
                                            HudOverlay.moveHand(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                            return;
                                        default:
                                            return;
                                    }
                                case 1:
                                    switch (key) {
                                        case -4:
                                        case 54:
                                            this.animFrame = cyclePanel(1, this.animFrame + 1);
                                            setPanel(this.animFrame);
                                            return;
                                        case -3:
                                        case 52:
                                            this.animFrame = cyclePanel(-1, this.animFrame - 1);
                                            setPanel(this.animFrame);
                                            return;
                                        case -7:
                                            subState = 0;
                                            setSlideState(3);
                                            this.damage = 0;
                                            HudOverlay.moveHand(this.buttonPositions[3][0], this.buttonPositions[3][1], false);
                                            return;
                                        case -6:
                                        case -5:
                                        case 53:
                                            subState = 2;
                                            HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                            setSlideState(3);
                                            return;
                                        default:
                                            return;
                                    }
                                case 2:
                                    switch (key) {
                                        case -2:
                                        case 56:
                                            // damage indexes battle.equipment here. Slot 0 takes a
                                            // weapon and every other slot takes an accessory.
                                            this.damage++;
                                            // The slot index is clamped to the last slot the unit
                                            // has. The further cap at 4 applies only inside this
                                            // clamp, matching the five hand positions in
                                            // buttonPositions rows 13 to 17.
                                            if (this.damage > this.battle.slotCount - 1) {
                                                this.damage = this.battle.slotCount - 1;
                                                if (this.damage > 4) {
                                                    this.damage = 4;
                                                }
                                            }
                                            // Rows 13 to 17 of buttonPositions are the five
                                            // visible rows shared by the slot list and the bag
                                            // list.
                                            switch (this.damage) {
                                                case 0:
                                                    HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.moveHand(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.moveHand(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.moveHand(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.moveHand(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case -1:
                                        case 50:
                                            this.damage--;
                                            if (this.damage < 0) {
                                                this.damage = 0;
                                            }
                                            switch (this.damage) {
                                                case 0:
                                                    HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.moveHand(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.moveHand(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.moveHand(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.moveHand(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case -7:
                                            subState = 1;
                                            this.damage = 0;
                                            setSlideState(3);
                                            HudOverlay.moveHand(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                            return;
                                        case -6:
                                        case -5:
                                        case 53:
                                            subState = 3;
                                            setSlideState(3);
                                            // Opening the bag starts on the top row, which means
                                            // remove the equipped item, so no item name is shown.
                                            showItemName(-1, -1);
                                            switch (this.cursorRow2) {
                                                case 0:
                                                    HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.moveHand(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.moveHand(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.moveHand(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.moveHand(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        default:
                                            return;
                                    }
                                case 3:
                                    switch (key) {
                                        // All list state is reset on back, so the switch below
                                        // always lands on case 0 and row 13.
                                        case -7:
                                            subState = 2;
                                            this.damage = 0;
                                            this.pageOffset = 0;
                                            this.cursorRow2 = 0;
                                            setSlideState(3);
                                            switch (this.damage) {
                                                case 0:
                                                    HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.moveHand(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.moveHand(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.moveHand(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.moveHand(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case -6:
                                        case -5:
                                        case 53:
                                            // In the bag list, (pageOffset + cursorRow2) - 1 is
                                            // the bag index: row 0 is the remove entry and maps to
                                            // -1. pageOffset 2 with cursorRow2 4 gives bag index
                                            // 5.
                                            System.out.println(new StringBuffer().append("\u628a\u89d2\u8272\u88c5\u5907: ").append(this.damage).append(" \u66ff\u6362\u4e3a\u80cc\u5305\u4e2dID\u4e3a: ").append((this.pageOffset + this.cursorRow2) - 1).append("\u7684\u88c5\u5907").toString());
                                            // The equipped triple is copied before anything
                                            // changes. It can then be returned to the bag after
                                            // the slot is overwritten, and newItem defaults to it.
                                            int[] oldItem = new int[3];
                                            oldItem[0] = this.battle.equipment[this.damage][0];
                                            oldItem[1] = this.battle.equipment[this.damage][1];
                                            oldItem[2] = this.battle.equipment[this.damage][2];
                                            int[] newItem = new int[3];
                                            newItem[0] = oldItem[0];
                                            newItem[1] = oldItem[1];
                                            newItem[2] = oldItem[2];
                                            switch (this.damage) {
                                                case 0:
                                                    // Unequipping: an equipped item (first field not -1)
                                                    // goes back to the bag. The slot is then cleared to
                                                    // -1, 0, 0. Current HP and MP are clamped because
                                                    // the maxima can fall once the item's bonus is gone.
                                                    if ((this.pageOffset + this.cursorRow2) - 1 == -1) {
                                                        if (oldItem[0] != -1) {
                                                            Inventory2.getInstance().addWeapon(oldItem[0], oldItem[1], oldItem[2]);
                                                            HudOverlay.showText("\u5378\u4e0b\u6b66\u5668");
                                                            this.messageTimer = 30;
                                                        }
                                                        this.battle.equipment[this.damage][0] = -1;
                                                        this.battle.equipment[this.damage][1] = 0;
                                                        this.battle.equipment[this.damage][2] = 0;
                                                        if (this.battle.currentHp > this.battle.maxHp()) {
                                                            this.battle.setHp(this.battle.maxHp());
                                                        }
                                                        if (this.battle.currentMp > this.battle.maxMp()) {
                                                            this.battle.setMp(this.battle.maxMp());
                                                        }
                                                        break;
                                                    }
                                                    // Field 2 of the weapon data names the character
                                                    // allowed to use it. The check compares it with
                                                    // animFrame. A mismatch shows a message and returns
                                                    // while still in subState 3, so the bag view and
                                                    // cursor stay as they were.
                                                    int owner = ItemDatabase.getWeaponData(Inventory2.getInstance().getWeapon((this.pageOffset + this.cursorRow2) - 1)[0])[2];
                                                    if (owner != this.animFrame) {
                                                        switch (owner) {
                                                            case 0:
                                                                HudOverlay.showText("\u6b64\u7269\u4e3a\u5929\u67a2\u4e13\u7528");
                                                                break;
                                                            case 1:
                                                                HudOverlay.showText("\u6b64\u7269\u4e3a\u7075\u82b8\u4e13\u7528");
                                                                break;
                                                            case 2:
                                                                HudOverlay.showText("\u6b64\u7269\u4e3a\u7389\u8861\u4e13\u7528");
                                                                break;
                                                            default:
                                                                HudOverlay.showText("\u975e\u6cd5\u6b66\u5668");
                                                                break;
                                                        }
                                                        this.messageTimer = 30;
                                                        return;
                                                    }
                                                    // All three fields are read at the picked index
                                                    // before removeWeapon is called with that index. The
                                                    // old weapon is added back only after the removal,
                                                    // so the removal acts on the entry the player chose.
                                                    newItem[0] = Inventory2.getInstance().getWeapon((this.pageOffset + this.cursorRow2) - 1)[0];
                                                    newItem[1] = Inventory2.getInstance().getWeapon((this.pageOffset + this.cursorRow2) - 1)[1];
                                                    newItem[2] = Inventory2.getInstance().getWeapon((this.pageOffset + this.cursorRow2) - 1)[2];
                                                    Inventory2.getInstance().removeWeapon((this.pageOffset + this.cursorRow2) - 1);
                                                    // An empty slot has -1 as its first field; only then
                                                    // is there nothing to give back to the bag.
                                                    if (oldItem[0] != -1) {
                                                        Inventory2.getInstance().addWeapon(oldItem[0], oldItem[1], oldItem[2]);
                                                        HudOverlay.showText("\u66ff\u6362\u6210\u529f");
                                                        this.messageTimer = 30;
                                                    } else {
                                                        HudOverlay.showText("\u88c5\u5907\u6210\u529f");
                                                        this.messageTimer = 30;
                                                        // Only equipping a weapon into an empty slot
                                                        // advances tutorial step 104. Swapping weapons or
                                                        // equipping accessories does not.
                                                        if (GameController.eventProgress.eventStep == 104) {
                                                            GameController.eventProgress.eventStep = 105;
                                                        }
                                                    }
                                                    // HP and MP are read before the new item is written.
                                                    // After the write they are clamped to the new
                                                    // maxima, which may be lower than before.
                                                    int oldHp = this.battle.currentHp;
                                                    int oldMp = this.battle.currentMp;
                                                    this.battle.equipment[this.damage][0] = newItem[0];
                                                    this.battle.equipment[this.damage][1] = newItem[1];
                                                    this.battle.equipment[this.damage][2] = newItem[2];
                                                    if (oldHp > this.battle.maxHp()) {
                                                        this.battle.setHp(this.battle.maxHp());
                                                    }
                                                    if (oldMp > this.battle.maxMp()) {
                                                        this.battle.setMp(this.battle.maxMp());
                                                        break;
                                                    }
                                                    break;
                                                default:
                                                    // Accessory slots follow the same unequip and swap
                                                    // order as the weapon slot, but they have no
                                                    // per-character ownership check.
                                                    if ((this.pageOffset + this.cursorRow2) - 1 == -1) {
                                                        if (oldItem[0] != -1) {
                                                            Inventory2.getInstance().addAccessory(oldItem[0], oldItem[1], oldItem[2]);
                                                            HudOverlay.showText("\u5378\u4e0b\u6210\u529f");
                                                            this.messageTimer = 30;
                                                        }
                                                        this.battle.equipment[this.damage][0] = -1;
                                                        this.battle.equipment[this.damage][1] = 0;
                                                        this.battle.equipment[this.damage][2] = 0;
                                                        if (this.battle.currentHp > this.battle.maxHp()) {
                                                            this.battle.setHp(this.battle.maxHp());
                                                        }
                                                        if (this.battle.currentMp > this.battle.maxMp()) {
                                                            this.battle.setMp(this.battle.maxMp());
                                                        }
                                                        break;
                                                    }
                                                    newItem[0] = Inventory2.getInstance().getAccessory((this.pageOffset + this.cursorRow2) - 1)[0];
                                                    newItem[1] = Inventory2.getInstance().getAccessory((this.pageOffset + this.cursorRow2) - 1)[1];
                                                    newItem[2] = Inventory2.getInstance().getAccessory((this.pageOffset + this.cursorRow2) - 1)[2];
                                                    Inventory2.getInstance().removeAccessory((this.pageOffset + this.cursorRow2) - 1);
                                                    if (oldItem[0] != -1) {
                                                        Inventory2.getInstance().addAccessory(oldItem[0], oldItem[1], oldItem[2]);
                                                        HudOverlay.showText("\u66ff\u6362\u6210\u529f");
                                                        this.messageTimer = 30;
                                                    } else {
                                                        HudOverlay.showText("\u88c5\u5907\u6210\u529f");
                                                        this.messageTimer = 30;
                                                    }
                                                    int prevHp = this.battle.currentHp;
                                                    int prevMp = this.battle.currentMp;
                                                    this.battle.equipment[this.damage][0] = newItem[0];
                                                    this.battle.equipment[this.damage][1] = newItem[1];
                                                    this.battle.equipment[this.damage][2] = newItem[2];
                                                    if (prevHp > this.battle.maxHp()) {
                                                        this.battle.setHp(this.battle.maxHp());
                                                    }
                                                    if (prevMp > this.battle.maxMp()) {
                                                        this.battle.setMp(this.battle.maxMp());
                                                        break;
                                                    }
                                                    break;
                                            }
                                            // After any completed equip or unequip the view
                                            // returns to the slot list on the first slot with
                                            // paging cleared.
                                            subState = 2;
                                            this.damage = 0;
                                            this.pageOffset = 0;
                                            this.cursorRow2 = 0;
                                            setSlideState(3);
                                            HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                            return;
                                        case -2:
                                        case 56:
                                            // The bag list shows five rows, 0 to 4, and row 0 is
                                            // the remove entry. The cursor moves down inside the
                                            // view until row 4, then pageOffset scrolls instead.
                                            // Both stop at the last bag entry, count - 1. With an
                                            // empty bag, cursorRow2 - 1 < -1 is false, so the
                                            // cursor never leaves row 0.
                                            if (this.cursorRow2 < 4) {
                                                switch (this.damage) {
                                                    case 0:
                                                        if (this.cursorRow2 - 1 < Inventory2.getInstance().getWeaponCount() - 1) {
                                                            this.cursorRow2++;
                                                            break;
                                                        }
                                                        break;
                                                    default:
                                                        if (this.cursorRow2 - 1 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                                            this.cursorRow2++;
                                                            break;
                                                        }
                                                        break;
                                                }
                                            } else {
                                                switch (this.damage) {
                                                    case 0:
                                                        if ((this.pageOffset + this.cursorRow2) - 1 < Inventory2.getInstance().getWeaponCount() - 1) {
                                                            this.pageOffset++;
                                                            break;
                                                        }
                                                        break;
                                                    default:
                                                        if ((this.pageOffset + this.cursorRow2) - 1 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                                            this.pageOffset++;
                                                            break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // The name shown follows the bag entry now under the
                                            // cursor. An empty bag shows no name.
                                            switch (this.damage) {
                                                case 0:
                                                    if (Inventory2.getInstance().getWeaponCount() > 0) {
                                                        showItemName(0, Inventory2.getInstance().getWeapon((this.pageOffset + this.cursorRow2) - 1)[0]);
                                                    } else {
                                                        showItemName(-1, -1);
                                                    }
                                                    break;
                                                default:
                                                    if (Inventory2.getInstance().getAccessoryCount() > 0) {
                                                        showItemName(1, Inventory2.getInstance().getAccessory((this.pageOffset + this.cursorRow2) - 1)[0]);
                                                    } else {
                                                        showItemName(-1, -1);
                                                    }
                                                    break;
                                            }
                                            switch (this.cursorRow2) {
                                                case 0:
                                                    HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    break;
                                                case 1:
                                                    HudOverlay.moveHand(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    break;
                                                case 2:
                                                    HudOverlay.moveHand(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    break;
                                                case 3:
                                                    HudOverlay.moveHand(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    break;
                                                case 4:
                                                    HudOverlay.moveHand(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    break;
                                            }
                                            return;
                                        case -1:
                                        case 50:
                                            // Moving up while scrolled moves the cursor only down
                                            // to row 1, then scrolls back. Row 0, the remove
                                            // entry, is reached only once pageOffset is 0.
                                            if (this.pageOffset > 0) {
                                                if (this.cursorRow2 > 1) {
                                                    this.cursorRow2--;
                                                } else if (this.pageOffset + this.cursorRow2 > 0) {
                                                    this.pageOffset--;
                                                }
                                            } else if (this.cursorRow2 > 0) {
                                                this.cursorRow2--;
                                            } else if (this.pageOffset + this.cursorRow2 > 0) {
                                                this.pageOffset--;
                                            }
                                            // An item name is shown only while the list is
                                            // scrolled. At pageOffset 0 the name is cleared.
                                            if (this.pageOffset > 0) {
                                                switch (this.damage) {
                                                    case 0:
                                                        showItemName(0, Inventory2.getInstance().getWeapon((this.pageOffset + this.cursorRow2) - 1)[0]);
                                                        break;
                                                    default:
                                                        showItemName(1, Inventory2.getInstance().getAccessory((this.pageOffset + this.cursorRow2) - 1)[0]);
                                                        break;
                                                }
                                            } else {
                                                showItemName(-1, -1);
                                            }
                                            switch (this.cursorRow2) {
                                                case 0:
                                                    HudOverlay.moveHand(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    break;
                                                case 1:
                                                    HudOverlay.moveHand(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    break;
                                                case 2:
                                                    HudOverlay.moveHand(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    break;
                                                case 3:
                                                    HudOverlay.moveHand(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    break;
                                                case 4:
                                                    HudOverlay.moveHand(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    break;
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        } else {
                            return;
                        }
                    // Tabs 4, 5 and 6 hand every key to their own handlers.
                    case 4:
                        processKey(key);
                        return;
                    case 5:
                        handleMenuKey(key);
                        return;
                    case 6:
                        handleDialogKey(key);
                        return;
                    default:
                        return;
                }
            // Screen state 1 passes every key to the trade handler.
            case 1:
                handleTradeKey(key);
                return;
            case 3:
                // The save screen reacts only while the text state is 0, so keys are dropped while
                // the success message shows.
                if (HudOverlay.getTextState() == 0) {
                    switch (phase) {
                        case 0:
                            // cursorMode 0 picks one of two save slots (subState 0 or 1, hand at
                            // rows 36 and 37); cursorMode 1 waits for confirmation.
                            switch (cursorMode) {
                                case 0:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            cursorMode = 1;
                                            return;
                                        case -2:
                                        case 56:
                                            if (subState < 1) {
                                                subState++;
                                                HudOverlay.moveHand(this.buttonPositions[37][0], this.buttonPositions[37][1], false);
                                                return;
                                            }
                                            return;
                                        case -1:
                                        case 50:
                                            if (subState > 0) {
                                                subState--;
                                                HudOverlay.moveHand(this.buttonPositions[36][0], this.buttonPositions[36][1], false);
                                                return;
                                            }
                                            return;
                                        case -7:
                                            subState = 0;
                                            // Leaving uses slide state 2 rather than 3 and clears
                                            // GameController.pendingAction.
                                            setSlideState(2);
                                            GameController.pendingAction = 0;
                                            return;
                                        default:
                                            return;
                                    }
                                case 1:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case 53:
                                            cursorMode = 0;
                                            HudOverlay.showText("  \u5b58\u50a8\u6210\u529f  ");
                                            this.messageTimer = 30;
                                            // Player data is synced into the save fields before
                                            // anything is written, so the stored slot matches the
                                            // current party. The slot row is filled, the lock
                                            // store saved, then the chosen slot written.
                                            GameSaveManager.syncFromPlayers();
                                            GameSaveManager.fillSlotRow(subState);
                                            GameSaveManager.saveLockStore();
                                            GameSaveManager.saveGame(subState);
                                            return;
                                        case -7:
                                            cursorMode = 0;
                                            setSlideState(2);
                                            GameController.pendingAction = 0;
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 4:
                // A choice between two options. Confirm copies subState into cursorMode before
                // closing with slide state 2, so the choice survives in the static field.
                if (HudOverlay.getTextState() == 0) {
                    switch (key) {
                        case -6:
                        case -5:
                        case 53:
                            cursorMode = subState;
                            setSlideState(2);
                            GameController.pendingAction = 0;
                            return;
                        case -2:
                        case 56:
                            if (subState < 1) {
                                subState++;
                                return;
                            }
                            return;
                        case -1:
                        case 50:
                            if (subState > 0) {
                                subState--;
                                return;
                            }
                            return;
                    }
                }
            // Any other screen state ignores keys. Screen state 4 also ends here when the text
            // state is not 0.
            default:
                return;
        }
    }

}
