/*
 * Tracks the treasure boxes of each level, whether each has been opened, and what opening one
 * gives the player. The constructor parses a text resource into per-level box rows, a level lookup
 * table and the static opened flags. initLevel syncs those flags once per run with the "boxsave"
 * record store, copies them into the rows and builds sprites for the chosen level. Each frame,
 * paint draws one row band, shows a hint and opens a faced box or starts a puzzle, and update
 * finishes a solved puzzle, animates boxes and pushes the player out of them. saveBoxes and
 * loadBoxes move the flags to and from record slot+1, and they need a constructed instance first
 * because openedFlags stays null until parsing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BoxManager {
    // Boxes of the current level; each row is {id, type, image, opened, x, y}
    private int[][] currentBoxes = null;
    /**
     * Image cache indexed by a box's image column, shared across levels, so that column must be 0
     * or 1 to fit these two slots.
     */
    private Image[] boxImages = new Image[2];
    /**
     * One sprite per row of currentBoxes, in the same order; rebuilt by initLevel and dropped by
     * release.
     */
    private AnimatedSprite[] sprites;
    /**
     * allBoxes[level][box] holds six ints in the row layout above, with levels in the order their
     * sections appear in the text file.
     */
    private int[][][] allBoxes;
    // Per level: {index, level id}
    private int[][] levelTable;
    /**
     * Static opened state, shaped like allBoxes (one byte per box, 1 meaning opened), so the
     * static save and load methods can reach it without an instance.
     */
    private static byte[][] openedFlags;
    /**
     * Each box covers x to x+20 horizontally and y-20 to y vertically, so a row's y is the box's
     * bottom edge.
     */
    private int boxWidth = 20;
    private int boxHeight = 20;
    /**
     * Static, so the record store is synced only once per run even if several BoxManager instances
     * are built.
     */
    private static boolean saveLoaded = false;
    /**
     * Stays -1 when the current level has no boxes.
     */
    private int levelIndex = -1;

    public BoxManager() {
        // Unused lookup table
        int[][] boxTable = new int[][]{{0, 1, 1, 1}, {1, 1, 1, 1}, {2, 1, 11, 1}, {3, 2, 0, 3}, {4, 2, 1, 2}, {5, 2, 2, 1}, {6, 2, 3, 1}, {7, 2, 4, 2}, {8, 2, 5, 1}, {9, 2, 6, 1}, {10, 2, 7, 1}, {11, 2, 8, 1}, {12, 2, 9, 1}, {13, 2, 10, 1}, {14, 2, 11, 1}, {15, 2, 12, 1}, {16, 2, 17, 1}, {17, 2, 18, 1}, {18, 2, 13, 3}, {19, 2, 14, 3}, {20, 2, 15, 3}, {21, 2, 16, 3}, {22, 4, 0, 80}, {23, 4, 0, 200}, {24, 4, 0, 1000}, {25, 3, 0, 0}, {26, 3, 0, 0}, {27, 3, 0, 0}, {28, 3, 0, 0}, {29, 3, 38, 3}, {30, 3, 39, 2}, {31, 3, 40, 1}, {32, 3, 41, 1}, {33, 3, 42, 1}, {34, 0, 2, 1}, {35, 0, 6, 1}, {36, 0, 12, 1}, {37, 0, 15, 1}, {38, 0, 18, 1}, {39, 1, 3, 1}, {40, 1, 7, 1}, {41, 1, 16, 1}, {42, 1, 17, 1}, {43, 1, 19, 1}, {44, 0, 22, 1}, {45, 0, 24, 1}, {46, 0, 28, 1}};
        this.puzzlePending = false;
        this.puzzleBoxIndex = 0;
        this.loadBoxData();
    }

    /**
     * Prepares the boxes of the level whose id is levelId; on the first call of the run it also
     * loads or creates the saved flags.
     */
    public final void initLevel(int levelId) {
        if (!saveLoaded) {
            RecordStore store = null;

            try {
                // Opened without the create flag, so a missing store throws and the catch below
                // creates one.
                store = RecordStore.openRecordStore("boxsave", false);
            } catch (Exception e) {
                try {
                    // A new store gets two identical records of the current flags; record ids
                    // start at 1, so they become ids 1 and 2, matching slots 0 and 1 through
                    // slot+1.
                    store = RecordStore.openRecordStore("boxsave", true);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);

                    for(int level = 0; level < openedFlags.length; ++level) {
                        for(int box = 0; box < openedFlags[level].length; ++box) {
                            out.writeByte(openedFlags[level][box]);
                        }
                    }

                    byte[] data = bytes.toByteArray();
                    bytes.close();
                    out.close();
                    System.out.println("b.length:    " + data.length);
                    store.addRecord(data, 0, data.length);
                    store.addRecord(data, 0, data.length);
                    System.out.println("没有记录 创建新纪录完毕");
                } catch (Exception e2) {
                    System.out.println("创建新存档出错");
                }
            } finally {
                try {
                    // If both opens failed, store is null here and the resulting exception is only
                    // printed.
                    store.closeRecordStore();
                } catch (Exception e) {
                    System.out.println("关闭创建新RecordStore存档出错");
                }
            }

            // Set before loading, so a failed load is not retried on later level changes.
            saveLoaded = true;
            if (this.boxImages == null) {
                this.boxImages = new Image[2];
            }

            // Replaces openedFlags with the record of the current save slot; for a new store this
            // reads back the bytes just written.
            loadBoxes(GameSaveManager.currentSlot);
        }

        // Copies every level's flags into column 3, so opened state follows whatever loadBoxes or
        // openBox changed.
        for(int level = 0; level < this.allBoxes.length; ++level) {
            for(int box = 0; box < this.allBoxes[level].length; ++box) {
                this.allBoxes[level][box][3] = openedFlags[level][box];
            }
        }

        this.levelIndex = this.findLevelIndex(levelId);
        if (this.levelIndex == -1) {
            System.out.println("当前关卡没有宝箱");
            // A null currentBoxes makes paint and update do nothing for this level.
            this.currentBoxes = null;
        } else {
            this.currentBoxes = this.allBoxes[this.levelIndex];
            this.sprites = new AnimatedSprite[this.currentBoxes.length];

            for(int box = 0; box < this.currentBoxes.length; ++box) {
                // Loads each image file once; sprites are made per box because each keeps its own
                // animation state.
                if (this.boxImages[this.currentBoxes[box][2]] == null) {
                    this.boxImages[this.currentBoxes[box][2]] = ImageLoader.loadImage("/box/" + this.currentBoxes[box][2] + ".png");
                }

                this.sprites[box] = new AnimatedSprite("/box/" + this.currentBoxes[box][2] + ".sprite", this.boxImages[this.currentBoxes[box][2]]);
                // Opened boxes switch to animation 1; closed ones keep the sprite's default
                // animation.
                if (this.currentBoxes[box][3] == 1 || openedFlags[this.levelIndex][box] == 1) {
                    this.sprites[box].setAnimation(1);
                }
            }
        }

    }

    /**
     * Only the sprites are dropped; initLevel must run again before paint or update use this
     * level's boxes.
     */
    public final void release() {
        this.sprites = null;
    }

    /**
     * Meant to be called once per 24-pixel row band; a box with y=50 is drawn when row is 2, since
     * 50/24 = 2.
     */
    public final void paint(Graphics g, int row) {
        if (this.currentBoxes != null) {
            if (this.levelIndex != -1) {
                for(int box = this.currentBoxes.length - 1; box >= 0; --box) {
                    if (this.currentBoxes[box][5] / 24 == row) {
                        // World coordinates minus the camera offset give screen position.
                        this.sprites[box].draw(g, this.currentBoxes[box][4] - Camera.offsetX, this.currentBoxes[box][5] - Camera.offsetY);
                        // Whether the player stands facing this closed box
                        boolean facing = false;
                        // Only a closed box can be faced; the probe point is one box size from the
                        // player: above for direction 0, below for 1, left for 2, right for 3.
                        if (this.currentBoxes[box][3] != 1) {
                            switch(ObjectManager.player.direction) {
                                case 0:
                                    // Tests the probe point against the box rectangle, which
                                    // starts 20 pixels above the box's y.
                                    facing = GameUtil.pointInRect(ObjectManager.player.x, ObjectManager.player.y - this.boxHeight, this.currentBoxes[box][4], this.currentBoxes[box][5] - this.boxHeight, this.boxWidth, this.boxHeight);
                                    break;
                                case 1:
                                    facing = GameUtil.pointInRect(ObjectManager.player.x, ObjectManager.player.y + this.boxHeight, this.currentBoxes[box][4], this.currentBoxes[box][5] - this.boxHeight, this.boxWidth, this.boxHeight);
                                    break;
                                case 2:
                                    facing = GameUtil.pointInRect(ObjectManager.player.x - this.boxWidth, ObjectManager.player.y, this.currentBoxes[box][4], this.currentBoxes[box][5] - this.boxHeight, this.boxWidth, this.boxHeight);
                                    break;
                                case 3:
                                    facing = GameUtil.pointInRect(ObjectManager.player.x + this.boxWidth, ObjectManager.player.y, this.currentBoxes[box][4], this.currentBoxes[box][5] - this.boxHeight, this.boxWidth, this.boxHeight);
                            }
                        }

                        if (facing) {
                            // The hint is centred on the box horizontally (x+10) and drawn 30
                            // pixels above its bottom edge.
                            Camera.hintSprite.draw(g, this.currentBoxes[box][4] - Camera.offsetX + this.boxWidth / 2, this.currentBoxes[box][5] - Camera.offsetY - 30);
                            Camera.hintSprite.nextFrame();
                            if (ObjectManager.player.actionHeld) {
                                // Clearing the flag consumes the key press, so one press opens
                                // only one box once.
                                ObjectManager.player.actionHeld = false;
                                // Type 1 boxes are opened only after the slide puzzle is solved;
                                // the index is kept so update can open the right box later.
                                if (this.currentBoxes[box][1] == 1) {
                                    System.out.println("玄机宝箱======");
                                    GameController.instance.startPuzzle();
                                    this.puzzlePending = true;
                                    this.puzzleBoxIndex = box;
                                } else {
                                    this.openBox(box);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Marks the box opened in both its row and openedFlags, switches its sprite to the opened
     * animation, and grants a random reward by box type; nothing is written to the record store
     * until saveBoxes runs.
     */
    private void openBox(int box) {
        this.currentBoxes[box][3] = 1;
        this.sprites[box].setAnimation(1);
        openedFlags[this.levelIndex][box] = 1;
        String message = "";
        switch(this.currentBoxes[box][1]) {
            case 0:
                // Type 0 picks one of 18 cases: items 0 to 4 and 13 to 16 in amounts of 1 or 2, or
                // gold amounts of 40, 20, 80, 100 or 300 passed to addGold.
                switch(GameUtil.randomBelow(18)) {
                    case 0:
                        message = "获得" + ItemDatabase.itemNames[0] + "X" + 2;
                        Inventory2.getInstance().addItem(0, 2);
                        break;
                    case 1:
                        message = "获得" + ItemDatabase.itemNames[1] + "X" + 1;
                        Inventory2.getInstance().addItem(1, 1);
                        break;
                    case 2:
                        message = "获得" + ItemDatabase.itemNames[2] + "X" + 1;
                        Inventory2.getInstance().addItem(2, 1);
                        break;
                    case 3:
                        message = "获得" + ItemDatabase.itemNames[3] + "X" + 1;
                        Inventory2.getInstance().addItem(3, 1);
                        break;
                    case 4:
                        message = "获得" + ItemDatabase.itemNames[4] + "X" + 2;
                        Inventory2.getInstance().addItem(4, 2);
                        break;
                    case 5:
                        message = "获得" + ItemDatabase.itemNames[4] + "X" + 1;
                        Inventory2.getInstance().addItem(4, 1);
                        break;
                    case 6:
                        message = "获得" + ItemDatabase.itemNames[0] + "X" + 1;
                        Inventory2.getInstance().addItem(0, 1);
                        break;
                    case 7:
                        message = "获得" + ItemDatabase.itemNames[1] + "X" + 2;
                        Inventory2.getInstance().addItem(1, 2);
                        break;
                    case 8:
                        message = "获得" + ItemDatabase.itemNames[2] + "X" + 2;
                        Inventory2.getInstance().addItem(2, 2);
                        break;
                    case 9:
                        message = "获得40贯";
                        Inventory2.getInstance();
                        Inventory2.addGold(40);
                        break;
                    case 10:
                        message = "获得20贯";
                        Inventory2.getInstance();
                        Inventory2.addGold(20);
                        break;
                    case 11:
                        message = "获得" + ItemDatabase.itemNames[13] + "X" + 1;
                        Inventory2.getInstance().addItem(13, 1);
                        break;
                    case 12:
                        message = "获得" + ItemDatabase.itemNames[14] + "X" + 1;
                        Inventory2.getInstance().addItem(14, 1);
                        break;
                    case 13:
                        message = "获得" + ItemDatabase.itemNames[15] + "X" + 1;
                        Inventory2.getInstance().addItem(15, 1);
                        break;
                    case 14:
                        message = "获得" + ItemDatabase.itemNames[16] + "X" + 1;
                        Inventory2.getInstance().addItem(16, 1);
                        break;
                    case 15:
                        message = "获得80贯";
                        Inventory2.getInstance();
                        Inventory2.addGold(80);
                        break;
                    case 16:
                        message = "获得1银";
                        Inventory2.getInstance();
                        Inventory2.addGold(100);
                        break;
                    case 17:
                        message = "获得3银";
                        Inventory2.getInstance();
                        Inventory2.addGold(300);
                }
                break;
            case 1:
                // Type 1 picks one of four cases, each giving three of item 11, 12, 17 or 18.
                switch(GameUtil.randomBelow(4)) {
                    case 0:
                        message = "获得" + ItemDatabase.itemNames[11] + "X" + 3;
                        Inventory2.getInstance().addItem(11, 3);
                        break;
                    case 1:
                        message = "获得" + ItemDatabase.itemNames[12] + "X" + 3;
                        Inventory2.getInstance().addItem(12, 3);
                        break;
                    case 2:
                        message = "获得" + ItemDatabase.itemNames[17] + "X" + 3;
                        Inventory2.getInstance().addItem(17, 3);
                        break;
                    case 3:
                        message = "获得" + ItemDatabase.itemNames[18] + "X" + 3;
                        Inventory2.getInstance().addItem(18, 3);
                }
        }

        // Box types other than 0 and 1 grant nothing, and the empty message is still passed on.
        HudOverlay.showMessage(message, false);
    }

    /**
     * Linear search on column 1 of levelTable; the first match wins if a level id repeats, and -1
     * means the level has no boxes.
     */
    private int findLevelIndex(int levelId) {
        for(int index = 0; index < this.levelTable.length; ++index) {
            if (this.levelTable[index][1] == levelId) {
                return index;
            }
        }

        return -1;
    }

    private boolean puzzlePending = false;
    private int puzzleBoxIndex = 0;

    public final void update() {
        if (this.currentBoxes != null) {
            // Opens the remembered box once the puzzle reports solved, then clears both flags so
            // the next puzzle starts unsolved.
            if (this.puzzlePending && SlidePuzzle.solved) {
                this.openBox(this.puzzleBoxIndex);
                this.puzzlePending = false;
                SlidePuzzle.solved = false;
            }

            for(int box = 0; box < this.currentBoxes.length; ++box) {
                this.sprites[box].nextFrame();
            }

            // Push the player back out of any box it walked into
            for(int box = 0; box < this.currentBoxes.length; ++box) {
                boolean colliding = false;
                // The player's rectangle is centred on its x and y; the box rectangle spans y-20
                // to y.
                colliding = GameUtil.rectsOverlap(ObjectManager.player.x - ObjectManager.player.width / 2, ObjectManager.player.y - ObjectManager.player.height / 2, ObjectManager.player.width, ObjectManager.player.height, this.currentBoxes[box][4], this.currentBoxes[box][5] - this.boxHeight, this.boxWidth, this.boxHeight);
                if (colliding) {
                    // Steps the player back by its speed, against its facing direction, and clears
                    // the first key-stack entry to stop continued movement.
                    switch(ObjectManager.player.direction) {
                        case 0:
                            ObjectManager.player.y += ObjectManager.player.speed;
                            ObjectManager.player.keyStack[0] = -1;
                            break;
                        case 1:
                            ObjectManager.player.y -= ObjectManager.player.speed;
                            ObjectManager.player.keyStack[0] = -1;
                            break;
                        case 2:
                            ObjectManager.player.x += ObjectManager.player.speed;
                            ObjectManager.player.keyStack[0] = -1;
                            break;
                        case 3:
                            ObjectManager.player.x -= ObjectManager.player.speed;
                            ObjectManager.player.keyStack[0] = -1;
                    }
                    // Only the first colliding box is handled in each update.
                    break;
                }
            }

        }
    }

    // Sections separated by "&" (the first is skipped); each section starts with the
    // level id, followed by one line of "|"-separated values per box
    private void loadBoxData() {
        String text = GameUtil.instance.readText("/box/box.txt");
        if (text == "") {
            this.allBoxes = null;
            this.levelTable = null;
            openedFlags = null;
            return;
        }

        text = text.trim();
        // Text before the first "&" is discarded. For "x&5\r\n0|0|1|0|30|48" one section remains,
        // giving level id 5 and a single box at x=30, y=48 with image 1.
        String[] parts = GameUtil.splitString(text, "&");
        String[] sections = new String[parts.length - 1];

        for(int index = 0; index < sections.length; ++index) {
            sections[index] = parts[index + 1];
        }

        this.allBoxes = new int[sections.length][][];
        this.levelTable = new int[sections.length][2];
        openedFlags = new byte[sections.length][];

        for(int level = 0; level < sections.length; ++level) {
            String section = sections[level];
            section = section.trim();
            String[] lines = GameUtil.splitString(section, "\r\n");
            this.allBoxes[level] = new int[lines.length - 1][6];
            openedFlags[level] = new byte[lines.length - 1];
            // Column 0 just stores the level's array index; lookups use the id in column 1.
            this.levelTable[level][0] = level;
            this.levelTable[level][1] = Integer.parseInt(lines[0].trim());

            int line = 1;

            for(int box = 0; line < lines.length; ++line) {
                String entry = lines[line].trim();
                String[] values = GameUtil.splitString(entry, "|");
                openedFlags[level][box] = 0;

                // Each box line needs at least six "|"-separated integers; values past the sixth
                // are ignored.
                for(int value = 0; value < this.allBoxes[level][box].length; ++value) {
                    this.allBoxes[level][box][value] = Integer.parseInt(values[value].trim());
                }

                ++box;
            }
        }

    }

    /**
     * Writes all flags, level by level, as one byte each to record id slot+1, so slot 0 maps to
     * record 1.
     */
    public static void saveBoxes(int slot) {
        RecordStore store = null;

        try {
            // Without the create flag, a missing store makes the save fail with only a printed
            // message.
            store = RecordStore.openRecordStore("boxsave", false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            for(int level = 0; level < openedFlags.length; ++level) {
                for(int box = 0; box < openedFlags[level].length; ++box) {
                    out.writeByte(openedFlags[level][box]);
                }
            }

            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            // If the slot is past the stored record count, the data is appended instead, which
            // takes the store's next free id.
            if (slot + 1 > store.getNumRecords()) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(slot + 1, data, 0, data.length);
            }

            System.out.println("宝箱存储完毕");
        } catch (Exception e) {
            System.out.println("宝箱存储中出错");
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println("存储中关闭RecordStore出错");
            }
        }

    }

    /**
     * Reads record slot+1 back into openedFlags byte by byte in the order saveBoxes wrote them, so
     * the record must match the current level and box layout.
     */
    public static void loadBoxes(int slot) {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("boxsave", false);
            byte[] record = store.getRecord(slot + 1);
            System.out.println("b.length:    " + record.length);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);

            for(int level = 0; level < openedFlags.length; ++level) {
                for(int box = 0; box < openedFlags[level].length; ++box) {
                    // On a record shorter than the flag table, readByte throws part way through,
                    // and the flags already read stay overwritten.
                    openedFlags[level][box] = in.readByte();
                }
            }

            bytes.close();
            in.close();
            System.out.println("宝箱读取完毕");
        } catch (Exception e) {
            System.out.println("宝箱读取出错");
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println("读取中关闭RecordStore出错");
            }
        }

    }
}
