/*
 * Runs the in-game HUD layer and picks the point the minimap marks. loadResources reads the
 * message pack and the HUD images, then calls initLevel. initLevel marks the saved mission point
 * when the mission is in the current scene; otherwise a depth-first walk of the level adjacency
 * lists finds the exit of the current scene that leads toward the mission scene. paint slides the
 * minimap panel, scrolls the map around the player, and draws the marker, an edge arrow and the
 * pending message, then the overlays, menu key and, in scenes 32 to 35, the skill keymap.
 * buildMinimap must run before paint, because paint uses its image and point sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mian.KeyHandler;

/**
 * In-game map HUD with the sliding top-left minimap.
 *
 * <p>Holds the level adjacency lists, the recursive search that picks the
 * target point shown on the minimap and by the edge arrow, the skill key
 * icons and the message/tip overlays. While the action lockout runs, the
 * action keys are ignored.</p>
 */
public final class LevelMap implements KeyHandler {
    /** Minimap: pixels per grid cell. */
    private static final int MAP_CELL = 3;
    /** Minimap: padding inside the panel. */
    private static final int MAP_PAD = 10;

    /** Pending tutorial/story message text. */
    public static String pendingMessage;

    /**
     * Key-hint strip drawn at the panel's top-left corner; its height places the pending message
     * just below it. It is loaded with pointSprite on the first buildMinimap call.
     */
    private Image miniKeyImage;
    /**
     * Pre-rendered grid at 3 pixels per cell, rebuilt on each buildMinimap call; paint scrolls it
     * under the panel clip instead of redrawing the cells.
     */
    private Image minimapImage;
    private Graphics minimapGraphics;
    /**
     * Index 0 is stamped for cells whose map value is 0, index 1 for every other value.
     */
    private Image[] miniDots;
    /** Map grid rows/cols. */
    private int gridRows;
    /**
     * Image width comes from the first row's length, while the drawing loop uses each row's own
     * length.
     */
    private int gridCols;

    /** Slide animation: 0 hidden, 1 shown, 2 hiding, 3 showing. */
    private int slideState;
    /** Current Y offset (-74 fully hidden..0 fully shown). */
    private int slideOffset;

    /** Search target position, reach flag and the chosen exit index. */
    private int selX;
    /**
     * selX/selY are world-pixel positions that paint divides by 24 to get a cell; they keep their
     * old values when a search fails.
     */
    private int selY;
    /**
     * Ends every loop of the recursive walk once set; static, so it is shared across instances and
     * reset by initLevel.
     */
    private static boolean found;
    /**
     * Position of the chosen edge inside levels[startLevel], used as a row index into
     * GameController.instance.exits; -1 until a search succeeds.
     */
    private static int selectedIndex = -1;

    /** Sprite for the navigation pointer dots. */
    private AnimatedSprite pointSprite;
    /** Keymap icons (skill icons + their direction arrows). */
    public Image[] skillIcons;
    /**
     * Indexed by the Flags.skillDirection values, so those must stay within 0..3.
     */
    private Image[] dirIcons;
    private Image menuKeyImage;

    /** \u8d77\u59cb\u5173\u5361. */
    private static int startLevel = 32;

    /** \u524d\u8fdb\u5173\u5361. */
    private static int goalLevel = 15;

    /** Levels already visited by the search (stored as level + 1, 0 = free). */
    private static int[] visited;

    /** Frames left before keys are accepted, and whether they are. */
    private int lockoutTimer;
    /**
     * Only tick sets this true and only resetTimer sets it false; while false, keyPressed ignores
     * the action keys.
     */
    private boolean allowAction;

    /** Loaded once per process. */
    private static boolean messagesLoaded;
    /**
     * Starts empty, so showMessage needs a successful load first; index 0 holds the second prompt
     * line, because loading skips the first.
     */
    private static String[] messages = new String[0];
    /**
     * Null until the pack is loaded; showTip returns without drawing in that case.
     */
    private static String[] tips;

    /** Level adjacency lists; positive entries are neighbouring levels. */
    private int[][] levels = new int[][]{/*0*/ new int[]{-1},
    /*1*/ new int[]{-1},
    /*2*/ new int[]{-1},
    /*3*/ new int[]{-1},
    /*4*/ new int[]{-1},
    /*5*/ new int[]{-1},
    /*6*/ new int[]{-1},
    /*7*/ new int[]{-1},
    /*8*/ new int[]{-1},
    /*9*/ new int[]{-1},
    new int[]{15,-1},
    new int[]{15,86},
    new int[]{15,35},
    new int[]{15,64},
    new int[]{15,17},
    new int[]{14,12,13,11,16,10,22},
    new int[]{15},
    new int[]{18,14},
    new int[]{17,19,20,26},
    new int[]{18,-1},
    new int[]{18},
    new int[]{22},
    new int[]{15,21,23,-1,-2},
    new int[]{22},
    new int[]{-1,-2,-3},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{31,36,-1,-2,-3,-4,50},
    new int[]{32,30},
    new int[]{34,33,35,31,-1},
    new int[]{32,-1},
    new int[]{32,-1,-2,-3},
    new int[]{32,12,-1},
    new int[]{37,38,30,-1},
    new int[]{36},
    new int[]{36,39},
    new int[]{38,40},
    new int[]{39,41},
    new int[]{40,42},
    new int[]{41,43},
    new int[]{42,-1,-2,-3},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{65,53,70,78,-1,-2,-3,30,-3},
    new int[]{-1,-1},
    new int[]{-1,-1},
    new int[]{54,50},
    new int[]{-1,-1},
    new int[]{-1},
    new int[]{-1,-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{-1},
    new int[]{13},
    new int[]{50,66},
    new int[]{65,68,67},
    new int[]{66},
    new int[]{66,69},
    new int[]{68},
    new int[]{50,72,71},
    new int[]{70},
    new int[]{70,73},
    new int[]{74,75,72},
    new int[]{73,77},
    new int[]{73,76},
    new int[]{75},
    new int[]{74},
    new int[]{50,79},
    new int[]{78,80},
    new int[]{79,81},
    new int[]{80,82},
    new int[]{81,85},
    new int[]{-1},
    new int[]{-1},
    new int[]{82},
    new int[]{11,87},
    new int[]{86,88},
    new int[]{87,89},
    new int[]{88,90},
    new int[]{89,91},
    new int[]{90}};

    /** Loads HUD images and the message text on first use, then resets the level state. */
    public final void loadResources() {
        HudOverlay.loadResources();

        // Static flag, so the pack is parsed at most once per process, however many instances
        // load.
        if (!messagesLoaded) {
            // Message pack: prompts before '#', tips after it.
            String text = GameUtil.instance.readText("/ui/message.txt");
            if (text != "") {
                String[] sections = GameUtil.splitString(text, "#");
                // Example: a pack "A\r\nB\r\nC#T1\r\nT2" gives messages {B, C} and tips {T1, T2}.
                // The text must contain a '#', since sections[1] is read unchecked.
                String[] promptLines = GameUtil.splitString(sections[0].trim(), "\r\n");
                messages = new String[promptLines.length - 1];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = promptLines[i + 1].trim();
                }
                tips = GameUtil.splitString(sections[1].trim(), "\r\n");
                for (int i = 0; i < tips.length; i++) {
                    tips[i] = tips[i].trim();
                }
                // Set only inside this branch, so text that fails the check above is read again on
                // the next call.
                messagesLoaded = true;
            }
        }

        if (menuKeyImage == null) {
            menuKeyImage = ImageLoader.loadImage("/gameMenu/menuKey.png");
        }

        // Skill key icons exist only in scenes 32 to 35; any other scene drops them, so the next
        // visit reloads them.
        switch (GameSaveManager.sceneIndex) {
            case 32:
            case 33:
            case 34:
            case 35:
                if (skillIcons == null) {
                    skillIcons = new Image[4];
                    dirIcons = new Image[4];
                    for (int i = 0; i < skillIcons.length; i++) {
                        skillIcons[i] = ImageLoader.loadImage("/ui/sx_" + i + ".png");
                        dirIcons[i] = ImageLoader.loadImage("/ui/dir_" + i + ".png");
                    }
                    break;
                }
                break;
            default:
                skillIcons = null;
                dirIcons = null;
                break;
        }
        // Runs on every load, so the marker is recomputed from the current saved scene and
        // mission.
        initLevel();
    }

    /** Starts the short lockout before action keys are accepted. */
    public final void resetTimer() {
        // Actions come back on the seventh tick call, because tick keeps counting until the timer
        // goes below zero.
        lockoutTimer = 5;
        allowAction = false;
    }

    /** Displays one of the area tips. */
    public static void showTip(int tipIndex) {
        if (tips == null) {
            return;
        }
        // tipIndex is not range-checked and must be below tips.length.
        HudOverlay.showDialog(tips[tipIndex]);
    }

    /** Shows the pending tutorial message if any. */
    public static void showPendingMessage() {
        if (pendingMessage != null) {
            HudOverlay.showMessage(pendingMessage, true);
        }
    }

    /** Shows the message with the given index. */
    public static void showMessage(int messageIndex) {
        HudOverlay.showMessage(messages[messageIndex], false);
    }

    /** Renders the static mini grid. */
    public final void buildMinimap(short[][] mapData) {
        // Dot images, miniKeyImage and pointSprite are created once per instance and reused by
        // later builds.
        if (miniDots == null) {
            miniDots = new Image[2];
            for (int i = 0; i < 2; i++) {
                miniDots[i] = ImageLoader.loadImage("/ui/mini_" + i + ".png");
            }
        }

        if (miniKeyImage == null) {
            miniKeyImage = ImageLoader.loadImage("/ui/miniK.png");
            pointSprite = new AnimatedSprite("/ui/point.sprite", "/ui/point.png");
        }

        gridRows = mapData.length;
        gridCols = mapData[0].length;

        // Mutable image sized from the grid, e.g. 30 columns by 20 rows gives 90 by 60 pixels.
        this.minimapImage = Image.createImage(this.gridCols * MAP_CELL, this.gridRows * MAP_CELL);
        this.minimapGraphics = this.minimapImage.getGraphics();
        for (int y = 0; y < mapData.length; y++) {
            for (int x = 0; x < mapData[y].length; x++) {
                if (mapData[y][x] == 0) {
                    // Anchor 20 is TOP|LEFT, so each dot fills its cell's 3-pixel slot.
                    this.minimapGraphics.drawImage(this.miniDots[0], x * MAP_CELL, y * MAP_CELL, 20);
                } else {
                    this.minimapGraphics.drawImage(this.miniDots[1], x * MAP_CELL, y * MAP_CELL, 20);
                }
            }
        }
    }

    /** Starts sliding the minimap in from fully hidden. */
    public final void startSlide() {
        // Showing takes 13 paint calls: -74 + 13 * 6 = 4 passes 0, so paint clamps to 0 and enters
        // state 1.
        this.slideState = 3;
        this.slideOffset = -74;
    }

    /** Dispatches a key press into overlay + action routing. */
    public final void keyPressed(int keyCode) {
        // The dialog gets every key before the script and lockout checks, so dialogs still respond
        // while actions are blocked.
        HudOverlay.handleDialogKey(keyCode);
        if (ScriptRunner.isStarted()) {
            return;
        }
        if (!allowAction) {
            return;
        }
        // Only key -7 acts. It opens the inventory with a second argument chosen by eventStep: 1
        // at step 0, 3 at step 100, 0 otherwise.
        switch (keyCode) {
            case -7:
                if (GameController.instance.eventStep == 0) {
                    GameController.state = 1;
                    GameController.instance.inventory.enter((byte) 0, (byte) 1, (byte) 0);
                    ObjectManager.resetPlayer();
                    return;
                } else if (GameController.instance.eventStep == 100) {
                    GameController.state = 1;
                    GameController.instance.inventory.enter((byte) 0, (byte) 3, (byte) 0);
                    ObjectManager.resetPlayer();
                    return;
                } else {
                    GameController.state = 1;
                    GameController.instance.inventory.enter((byte) 0, (byte) 0, (byte) 0);
                    ObjectManager.resetPlayer();
                    return;
                }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    /** Opens the inventory with mode 1, option 1. */
    public static void confirmFirst() {
        // These static entries repeat the same three steps without consulting allowAction or
        // ScriptRunner.
        GameController.state = 1;
        GameController.instance.inventory.enter((byte) 1, (byte) 0, (byte) 1);
        ObjectManager.resetPlayer();
    }

    /** Opens the inventory with mode 1, option 2. */
    public static void confirmSecond() {
        GameController.state = 1;
        GameController.instance.inventory.enter((byte) 1, (byte) 0, (byte) 2);
        ObjectManager.resetPlayer();
    }

    /** Opens the inventory with mode 1, option 0. */
    public static void confirmThird() {
        GameController.state = 1;
        GameController.instance.inventory.enter((byte) 1, (byte) 0, (byte) 0);
        ObjectManager.resetPlayer();
    }

    /** Opens the inventory with mode 4 and the given index. */
    public static void confirmWith(byte dirIndex) {
        GameController.state = 1;
        GameController.instance.inventory.enter((byte) 4, dirIndex, (byte) 0);
        ObjectManager.resetPlayer();
    }

    /** Opens the inventory with mode 3. */
    public static void confirmFourth() {
        GameController.state = 1;
        GameController.instance.inventory.enter((byte) 3, (byte) 0, (byte) 0);
        ObjectManager.resetPlayer();
    }

    /** Draws the slide panel, target arrow and key hints. */
    public final void paint(Graphics graphics, int x, int y) {
        Graphics g = graphics;
        int scrY = y;
        int scrX = x;
        // The label lets state 0 leave with break panel, which skips the minimap, arrow and
        // message while overlays and key icons still draw.
        panel:
        if (!ScriptRunner.isStarted()) {
            // The slide advances one 6-pixel step per painted frame; hiding from 0 reaches -78 on
            // the 13th frame and is clamped to -74.
            switch (slideState) {
                case 0:
                    // Fully hidden: the panel is not drawn.
                    slideOffset = -74;
                    break panel;
                case 1:
                    slideOffset = 0;
                    break;
                case 2:
                    slideOffset -= 6;
                    if (slideOffset < -74) {
                        slideOffset = -74;
                        slideState = 0;
                    }
                    break;
                case 3:
                    slideOffset += 6;
                    if (slideOffset > 0) {
                        slideOffset = 0;
                        slideState = 1;
                    }
                    break;
            }

            g.setColor(0x2E2A25);
            // The panel is 53 pixels square (40 + 10 + 3) at (x+10, y+11), shifted by slideOffset;
            // the clip keeps the scrolled minimap inside it.
            g.fillRect(scrX + MAP_PAD, scrY + MAP_PAD + 1 + slideOffset, 40 + MAP_PAD + 3, 40 + MAP_PAD + 3);
            g.setClip(scrX + MAP_PAD, scrY + MAP_PAD + 1 + slideOffset, 40 + MAP_PAD + 3, 40 + MAP_PAD + 3);
            // Puts the player's tile (24-pixel world tiles, 3 map pixels each) at the panel
            // centre. E.g. a player at (240, 96) is tile (10, 4), so the image shifts 30 left and
            // 12 up.
            g.drawImage(minimapImage, (scrX + 20 + 2 + 14) - (ObjectManager.player.x / 24) * MAP_CELL,
                    (scrY + 20 + 6 + 11) - (ObjectManager.player.y / 24) * MAP_CELL + slideOffset, 20);
            pointSprite.draw(g, (selX / 24) * MAP_CELL + 36 - (ObjectManager.player.x / 24) * MAP_CELL,
                    (selY / 24) * MAP_CELL + 37 - (ObjectManager.player.y / 24) * MAP_CELL + slideOffset);
            pointSprite.nextFrame();
            // Restores the full 240-by-320 clip before the key strip, arrow and text are drawn.
            g.setClip(0, 0, 240, 320);
            g.drawImage(miniKeyImage, scrX, scrY + slideOffset, 20);

            // Both values equal the player's spot on the map, since 10 + 53 / 2 = 36 and 11 + 26 =
            // 37.
            int centerY = scrY + MAP_PAD + 1 + slideOffset + (40 + MAP_PAD + 3) / 2;
            int centerX = scrX + MAP_PAD + (40 + MAP_PAD + 3) / 2;
            int targetX = ObjectManager.getTargetX();
            int targetY = ObjectManager.getTargetY();
            int pickX = selX;
            int pickY = selY;
            int arrowY = centerY;

            // Edge of the panel (0 top, 1 bottom, 2 left, 3 right) toward an off-screen target.
            int dir;
            // No arrow is drawn when the marked point lies inside the 240-by-240 square around
            // ObjectManager's target point.
            if (GameUtil.pointInRect(pickX, pickY, targetX - 120, targetY - 120, 120 + 120, 120 + 120)) {
                dir = -1;
            } else {
                // With dx = targetX - pickX and dy = targetY - pickY, the tests choose the side
                // along which the point is farther off: 0 top when dy dominates, 1 bottom for -dy,
                // 2 left for dx, 3 right for -dx. E.g. pick (100, 0) with target (0, 200) gives
                // side 0.
                if (targetX - pickX >= targetY - pickY || pickX - targetX > targetY - pickY) {
                    if (targetX - pickX > pickY - targetY || pickX - targetX >= pickY - targetY) {
                        if (targetY - pickY > targetX - pickX || pickY - targetY >= targetX - pickX) {
                            dir = (targetY - pickY >= pickX - targetX || pickY - targetY > pickX - targetX) ? -1 : 3;
                        } else {
                            dir = 2;
                        }
                    } else {
                        dir = 1;
                    }
                } else {
                    dir = 0;
                }
            }

            int fromX = pickX;
            int fromY = pickY;
            // Each arrow sits 26 pixels from the centre on its side; anchors 17, 33, 6 and 10 are
            // TOP|HCENTER, BOTTOM|HCENTER, VCENTER|LEFT and VCENTER|RIGHT.
            switch (dir) {
                case 0:
                    g.drawImage(HudOverlay.arrowImages[0], centerX + arrowOffset(0, fromX, fromY, targetX, targetY), arrowY - 13 * 2, 17);
                    break;
                case 1:
                    g.drawImage(HudOverlay.arrowImages[1], centerX + arrowOffset(1, fromX, fromY, targetX, targetY), arrowY + 13 * 2, 33);
                    break;
                case 2:
                    g.drawImage(HudOverlay.arrowImages[2], centerX - 13 * 2, arrowY + arrowOffset(2, fromX, fromY, targetX, targetY), 6);
                    break;
                case 3:
                    g.drawImage(HudOverlay.arrowImages[3], centerX + 13 * 2, arrowY + arrowOffset(3, fromX, fromY, targetX, targetY), 10);
                    break;
            }

            g.setColor(0);
            g.setFont(GameConfig.font);
            g.drawString(pendingMessage, scrX, scrY + miniKeyImage.getHeight() + slideOffset, 20);
        }
        // Overlays and the menu key are drawn even while the panel is hidden or a script runs.
        paintOverlay(graphics, x, y);
        // Anchor 40 is BOTTOM|RIGHT, 2 pixels in from the screen corner.
        graphics.drawImage(menuKeyImage, x + 240 - 2, y + 320 - 2, 40);
        // Mission switch 4 hides the keymap; skillIcons is non-null only in the same four scenes
        // this switch lists.
        if (!Flags.getFlagValue((byte) 4) && !ScriptRunner.isStarted()) {
            switch (GameSaveManager.sceneIndex) {
                case 32:
                case 33:
                case 34:
                case 35:
                    for (int slot = 0; slot < 4; slot++) {
                        // Skill icons are right-anchored (24 = TOP|RIGHT) and direction icons
                        // left-anchored at x 210, so each pair meets there; rows are 15 pixels
                        // apart from y 30.
                        g.drawImage(this.skillIcons[slot], 210, 30 + (slot * 15), 24);
                        switch (slot) {
                            case 0:
                                g.drawImage(this.dirIcons[Flags.skillDirection0], 210, 30, 20);
                                break;
                            case 1:
                                g.drawImage(this.dirIcons[Flags.skillDirection1], 210, 30 + 15, 20);
                                break;
                            case 2:
                                g.drawImage(this.dirIcons[Flags.skillDirection2], 210, 30 + 30, 20);
                                break;
                            default:
                                g.drawImage(this.dirIcons[Flags.skillDirection3], 210, 30 + 45, 20);
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Offset of the edge arrow along the given panel side (0 top, 1 bottom, 2 left, 3 right). */
    private static int arrowOffset(int side, int fromX, int fromY, int toX, int toY) {
        // Scales the sideways distance to the 26-pixel half-side: pick (100, 0) with target (0,
        // 200) gives 100 * 26 / 200 = 13. The side paint chooses keeps the divisor positive and at
        // least the numerator's size, so results stay within -26..26.
        switch (side) {
            case 0:
                return ((fromX - toX) * 26) / (toY - fromY);
            case 1:
                return ((fromX - toX) * 26) / (fromY - toY);
            case 2:
                return ((fromY - toY) * 26) / (toX - fromX);
            case 3:
                return ((fromY - toY) * 26) / (fromX - toX);
            default:
                return 0;
        }
    }

    /** Resets level / selection state from saved values. */
    public final void initLevel() {
        found = false;
        selectedIndex = -1;
        goalLevel = GameSaveManager.missionMap;
        startLevel = GameSaveManager.sceneIndex;
        System.out.println("\u8d77\u59cb\u5173\u5361=" + startLevel + "  \u524d\u8fdb\u5173\u5361=" + goalLevel);
        // Mission in the current scene: the saved mission point is marked directly, without a
        // search.
        if (goalLevel == startLevel) {
            selX = GameSaveManager.missionX;
            selY = GameSaveManager.missionY;
        } else {
            // One slot per level row (92); the array is reused across calls and cleared to 0,
            // which means free.
            if (visited == null) {
                visited = new int[92];
            } else {
                for (int i = 0; i < visited.length; i++) {
                    visited[i] = 0;
                }
            }
            // The 0 is a placeholder that searchLevel overwrites when it leaves startLevel.
            searchLevel(startLevel, goalLevel, 0);
            if (found) {
                // Exit rows are matched by position to the edge order in levels[startLevel].
                selX = GameController.instance.exits[selectedIndex][0];
                selY = GameController.instance.exits[selectedIndex][1];
            }
        }
        System.out.println("isSel===" + found);
    }

    /** Walks the level graph recursively until the goal level is found. */
    private void searchLevel(int fromLevel, int toLevel, int startEdge) {
        // Depth-first walk that stops every loop once found is set. startEdge carries the edge
        // taken out of the start level, so selectedIndex is a position in levels[startLevel], not
        // a level number.
        for (int edge = 0; edge < levels[fromLevel].length && !found; edge++) {
            // Zero and negative entries are never followed.
            if (levels[fromLevel][edge] > 0) {
                boolean contains = false;
                int k = 0;
                while (true) {
                    if (k >= visited.length) {
                        break;
                    }
                    // Levels are stored plus one, so level 0 cannot be confused with a free slot.
                    if (visited[k] == levels[fromLevel][edge] + 1) {
                        contains = true;
                        break;
                    }
                    k++;
                }
                if (!contains) {
                    int freeSlot = 0;
                    while (freeSlot < visited.length && visited[freeSlot] != levels[fromLevel][edge] + 1) {
                        if (visited[freeSlot] == 0) {
                            visited[freeSlot] = levels[fromLevel][edge] + 1;
                            break;
                        }
                        freeSlot++;
                    }
                    // Leaving the start level records which of its edges this branch took; a start
                    // level with a single entry is settled at once with edge 0.
                    if (startLevel == fromLevel) {
                        startEdge = edge;
                        if (levels[fromLevel].length == 1) {
                            found = true;
                            selectedIndex = startEdge;
                            return;
                        }
                    }
                    // Example from 32 to 15: 34 leads back to 32, whose walk then marks 33, a dead
                    // end, then 35, which reaches 12, which lists 15. selectedIndex is 2, the
                    // position of 35 in levels[32].
                    if (levels[fromLevel][edge] == toLevel) {
                        found = true;
                        selectedIndex = startEdge;
                        return;
                    }
                    // Each level is marked before it is entered, so none is entered twice except
                    // the start, which is marked only when a neighbour leads back to it.
                    searchLevel(levels[fromLevel][edge], toLevel, startEdge);
                }
            }
        }
    }

    /** Draws the message and overlay layers. */
    public static void paintOverlay(Graphics graphics, int x, int y) {
        // The dialog is drawn after the message, so it appears on top.
        HudOverlay.drawMessage(graphics);
        HudOverlay.drawDialog(graphics);
    }

    /** Counts down the action lockout. */
    public final void tick() {
        // Post-decrement from 5 sees 5, 4, 3, 2, 1, 0, -1, so actions are enabled on the seventh
        // call; after that allowAction short-circuits the countdown.
        if (allowAction || lockoutTimer-- >= 0) {
            return;
        }
        allowAction = true;
    }
}
