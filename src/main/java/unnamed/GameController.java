package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mian.KeyHandler;

/**
 * The field game (GameCanvas scene 2): loads the map CurrentStage.currentMap, owns the field
 * subsystems and routes keys, updates and drawing to the battle, the in-game menu, the slide
 * puzzle, a CG scene, the dialogue box or the field, in that order.
 */
public final class GameController implements KeyHandler {
    /** The live controller. */
    public static GameController instance;
    /** 0 field, 1 in-game menu (Inventory) open. */
    public static int state = 0;
    /**
     * Script hand-shake: 3 while a dialogue, the save screen or a choice opened for a script is
     * open, 0 once it has closed; ScriptRunner waits on it and parks it at 3.
     */
    public static int mode = 0;
    /** Kept while the panel is closed and opened again; GameScene2 opens and closes it. */
    public static BattleScreen battle;

    public Inventory inventory;
    public StoryScreen cgScreen;
    /** Tutorial step: 0 to 4 skill grid, 100 to 105 equipment, -1000 none. */
    public int eventStep = -1000;
    /** Exits of the map, each {x, y, width, height, map, entry x, entry y}. */
    public int[][] exits;

    private TileMap tileMap;
    private ObjectManager objectManager;
    private ScriptRunner scriptRunner;
    private GameScene gameScene;
    private BoxManager boxManager;
    private SlidePuzzle slidePuzzle;
    private LevelMap levelMap;
    private MagicEffect magicEffect;
    private short[][] collision;
    private boolean puzzleOpen;
    /** Set while the save screen or a choice opened by a script is up. */
    private boolean scriptMenu;
    /** The view follows ObjectManager.target, or else stays on camX, camY. */
    private boolean follow;
    private int camX;
    private int camY;

    public GameController() {
        // Set first, replacing any earlier controller.
        instance = this;
        // A 240 x 320 view, the size loadMap centres on and the overlay in draw fills.
        tileMap = new TileMap(240, 320, 8, (byte) 0);
        objectManager = new ObjectManager();
        scriptRunner = new ScriptRunner();
        scriptRunner.init();
        scriptRunner.setListener(this);
        gameScene = new GameScene();
        gameScene.init();
        boxManager = new BoxManager();
        slidePuzzle = new SlidePuzzle();
        levelMap = new LevelMap();
        inventory = new Inventory();
        inventory.loadImages();
        cgScreen = new StoryScreen();
        magicEffect = new MagicEffect();
        // Loaded only once and shared by every later controller.
        if (Camera.hintSprite == null) {
            Camera.hintSprite = new AnimatedSprite("/ui/key5.sprite", "/ui/key5.png");
        }
    }

    /** New game or map change: the map index is already in CurrentStage and sceneIndex. */
    public final void enterScene(int map) {
        Flags.initUnits();
        loadMap();
    }

    /** Continue from a save: the position comes from StartConfig (applyToGameState). */
    public final void init() {
        Flags.refreshUnits();
        // The save slot's boxes are loaded before loadMap, which calls boxManager.initLevel.
        BoxManager.loadBoxes(GameSaveManager.currentSlot);
        loadMap();
    }

    public final void release() {
        ObjectManager.reset();
        boxManager.release();
        if (battle != null) {
            battle.release();
        }
        BattleScreen.battleFlag = false;
    }

    /**
     * StartConfig.startX of -1 places the player at the map's own entry point; the value is set
     * back to -1 afterwards, so only an exit or a save carries a position into the next map.
     */
    private void loadMap() {
        // Cleared so that no menu, script hand-shake, puzzle or script menu carries over from the
        // previous map.
        state = 0;
        mode = 0;
        puzzleOpen = false;
        scriptMenu = false;
        // The last two layers are bytes: collision (0 open, 1 blocked) and a spare one.
        short[][][] data = GameUtil.instance.loadShortMap(CurrentStage.currentMap + ".map");
        // Every layer except the last two is a tile layer. With 5 layers in the file, 3 are tiles,
        // collision is index 3 and the spare layer is index 4.
        short[][][] layers = new short[data.length - 2][][];
        System.arraycopy(data, 0, layers, 0, layers.length);
        collision = data[layers.length];
        // entry x|y|dir|name # NPCs # monsters # script # dialogue # exits
        String[] parts = GameUtil.splitString(GameUtil.instance.readText(CurrentStage.currentMap + ".txt"), "#");
        String[] head = GameUtil.splitString(parts[0].trim(), "|");
        // Only an exit or a save leaves startX other than -1.
        if (StartConfig.startX == -1) {
            StartConfig.startX = Integer.parseInt(head[0]);
            StartConfig.startY = Integer.parseInt(head[1]);
            StartConfig.startDirection = Integer.parseInt(head[2]);
        }
        // Tiles are 24 pixels. A 20-column map gives maxX 479.
        Camera.maxX = collision[0].length * 24 - 1;
        Camera.maxY = collision.length * 24 - 1;
        // Runs before the NPCs load, as it empties the per-map NPC sheet cache.
        objectManager.init();
        objectManager.setCollisionMap(collision);
        objectManager.loadNpcs(parts[1].trim());
        objectManager.loadMonsters(parts[2].trim());
        scriptRunner.init();
        scriptRunner.loadScript(parts[3].trim());
        gameScene.loadDialogue(parts[4].trim());
        String[] lines = GameUtil.splitString(parts[5].trim(), "\r\n");
        // Seven fields per exit line; a line with fewer fields fails the parse.
        exits = new int[lines.length][7];
        for (int i = 0; i < lines.length; i++) {
            String[] fields = GameUtil.splitString(lines[i].trim(), "|");
            for (int j = 0; j < 7; j++) {
                exits[i][j] = Integer.parseInt(fields[j]);
            }
        }
        boxManager.initLevel(GameSaveManager.sceneIndex);
        tileMap.setMap(ImageLoader.loadImage(CurrentStage.currentMap + ".png"), layers, 0, 0, 8);
        // Puts the start point at the centre of the 240 x 320 screen. A start of (300, 400)
        // scrolls to (180, 240).
        tileMap.scrollTo(StartConfig.startX - 120, StartConfig.startY - 160);
        // Copied now, so the first update compares against this map's offsets and does not report
        // the map change as a camera move.
        Camera.offsetX = tileMap.getMapOffsetX();
        Camera.offsetY = tileMap.getMapOffsetY();
        follow = true;
        levelMap.loadResources();
        levelMap.buildMinimap(collision);
        levelMap.startSlide();
        levelMap.resetTimer();
        // Held until the mapname script command shows it.
        LevelMap.pendingMessage = head[3];
        Party.reset();
        // Cleared after use, so the next map falls back to its own entry unless an exit sets a
        // position.
        StartConfig.startX = -1;
        StartConfig.startY = -1;
    }

    /** Opens a battle (GameScene2, at the end of startBattle's countdown). */
    public static void openBattle(int battleId, int enemyType) {
        // A new screen for every battle replaces the kept one.
        battle = new BattleScreen();
        battle.loadAssets(GameSaveManager.sceneIndex);
        // Members that are not active join as null.
        battle.setupBattle(Flags.firstUnit, Flags.secondUnit.active ? Flags.secondUnit : null,
                Flags.thirdUnit.active ? Flags.thirdUnit : null, battleId, enemyType);
    }

    public static void beginDialog() {
        mode = 3;
    }

    public static void endDialog() {
        mode = 0;
    }

    /** A slide-puzzle box was opened (BoxManager). */
    public final void startPuzzle() {
        slidePuzzle.init();
        puzzleOpen = true;
    }

    /** The slide puzzle was left or solved. */
    public final void closeScene() {
        puzzleOpen = false;
    }

    public final void keyPressed(int key) {
        // The first open layer takes the key, and no other layer sees it.
        if (BattleScreen.battleFlag) {
            battle.keyPressed(key);
        } else if (state == 1) {
            inventory.keyPressed(key);
        } else if (puzzleOpen) {
            slidePuzzle.keyPressed(key);
            // The message box also gets the key, so a message shown over the puzzle can be
            // dismissed.
            HudOverlay.handleMessageKey(key);
        } else if (cgScreen.isSceneActive()) {
            cgScreen.keyPressed(key);
        } else if (!gameScene.isIdle()) {
            gameScene.handleKey(key);
        } else if (HudOverlay.getMessageState() != 0) {
            HudOverlay.handleMessageKey(key);
        } else {
            // The right soft key may open the menu here, which then takes the keys.
            levelMap.keyPressed(key);
            // state is checked again because the key just given to levelMap may have opened the
            // menu. The player does not move while a script runs.
            if (state == 0 && !ScriptRunner.isStarted()) {
                objectManager.keyPressed(key);
                // -5 or the 5 key confirms, the key the hint sprite shows.
                if (key == -5 || key == Canvas.KEY_NUM5) {
                    gameScene.pollChoice();
                }
            }
        }
    }

    public final void keyReleased(int key) {
        if (BattleScreen.battleFlag) {
            battle.keyReleased(key);
        } else if (state == 1) {
            inventory.keyReleased(key);
        } else {
            objectManager.keyReleased(key);
        }
    }

    public final void update() {
        // Runs every frame, even in battle and in the menu.
        Party.tick();
        if (BattleScreen.battleFlag) {
            battle.update();
            return;
        }
        if (state == 1) {
            inventory.update();
            // The save screen and the choice close by setting mode to 0, not state.
            if (scriptMenu && mode == 0) {
                scriptMenu = false;
                state = 0;
            }
            return;
        }
        if (puzzleOpen) {
            slidePuzzle.tick();
            return;
        }
        // The order matters: actors move, then scripts and dialogue see the new positions, then
        // the view follows, then the exits are tested.
        objectManager.updateMovement();
        boxManager.update();
        // Scripts measure the focused actor, dialogue triggers the player.
        scriptRunner.handlePointer(ObjectManager.getTargetX(), ObjectManager.getTargetY());
        gameScene.setPointer(ObjectManager.player.x, ObjectManager.player.y);
        gameScene.update();
        if (follow) {
            camX = ObjectManager.getTargetX();
            camY = ObjectManager.getTargetY();
        }
        tileMap.centerOn(camX, camY);
        // Compared before the offsets are copied. Copying first would make moving always false.
        Camera.moving = Camera.offsetX != tileMap.getMapOffsetX() || Camera.offsetY != tileMap.getMapOffsetY();
        Camera.offsetX = tileMap.getMapOffsetX();
        Camera.offsetY = tileMap.getMapOffsetY();
        levelMap.tick();
        magicEffect.cleanup();
        cgScreen.tick();
        // Exits are ignored while a script runs, so a scripted walk cannot leave the map.
        if (!ScriptRunner.isStarted()) {
            // The first exit that contains the player wins.
            for (int i = 0; i < exits.length; i++) {
                if (GameUtil.pointInRect(ObjectManager.player.x, ObjectManager.player.y, exits[i][0], exits[i][1], exits[i][2], exits[i][3])) {
                    // The entry point goes through StartConfig. Since startX is no longer -1,
                    // loadMap uses it instead of the map's own entry.
                    StartConfig.startX = exits[i][5];
                    StartConfig.startY = exits[i][6];
                    GameScene2.setScene(2, exits[i][4]);
                    // The frame ends here once the scene has changed.
                    return;
                }
            }
        }
    }

    /** x, y: the shake offset. */
    public final void draw(Graphics g, int x, int y) {
        if (BattleScreen.battleFlag) {
            battle.render(g, x, y);
            return;
        }
        tileMap.paint(g, x, y);
        objectManager.draw(g, x, y);
        // Row by row, so that what stands lower is drawn over what stands higher.
        for (int row = 0; row < collision.length; row++) {
            objectManager.drawNpcRow(g, row, x, y);
            objectManager.drawMonsterRow(g, row, x, y);
            ObjectManager.drawPlayerRow(g, row, x, y);
            boxManager.paint(g, row);
        }
        // Turns world positions into screen positions with the shake included.
        magicEffect.render(g, x - Camera.offsetX, y - Camera.offsetY);
        // Covers the map and actors only; the layers drawn after it stay visible.
        if (Party.overlayActive) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        Party.paintTiles(g);
        Party.paintTransition(g);
        Party.paintFlash(g);
        levelMap.paint(g, x, y);
        gameScene.render(g);
        cgScreen.paint(g);
        // The menu and the puzzle come last, at 0, 0, so the shake does not move them.
        if (state == 1) {
            inventory.paint(g, 0, 0);
        }
        if (puzzleOpen) {
            slidePuzzle.paint(g, 0, 0);
        }
    }

    /**
     * Commands of ScriptRunner.commandNames; b is 1 while a move is under way and 0 when it ends.
     * The runner does black, shake, wait, setblackbg, flash and removemoney itself; lost, fillblack
     * and misaction do nothing, as nothing in the game shows what they set.
     */
    public final void onScriptEvent(int cmd, int a, int b) {
        switch (cmd) {
            case 0: // start
                ObjectManager.resetPlayer();
                break;
            case 1: // move: walk right (a > 0) or left, then stand
                // For example, b 1 with a -3 gives 102 (walk left), and b 0 with a 5 gives 3
                // (stand facing right).
                ObjectManager.dispatchAction((byte) (b == 1 ? (a < 0 ? 102 : 103) : (a < 0 ? 2 : 3)));
                break;
            case 29: // moveup
            case 30: // movedown
            case 31: // moveleft
            case 32: // moveright
                // walk actions 100 to 103, standing poses 0 to 3
                ObjectManager.dispatchAction((byte) (b == 1 ? cmd + 71 : cmd - 29));
                break;
            case 6: // talk
                gameScene.startDialog(a);
                break;
            case 7: // action
                ObjectManager.dispatchAction((byte) a);
                break;
            case 8: // end
            case 10: // setplayerfocus
                // Target 0 is the player.
                objectManager.selectTarget(0, 0);
                follow = true;
                break;
            case 9: // gotoxy: centre the view on x, y
                camX = a;
                camY = b;
                follow = false;
                break;
            case 41: // scrollxy: move the view centre by x, y
                // Relative to the current centre, which is the last followed position if follow
                // was on.
                camX += a;
                camY += b;
                follow = false;
                break;
            case 12: // setfocus
                objectManager.selectTarget(1, a);
                follow = true;
                break;
            case 13: // keypressed
                objectManager.keyPressed(a);
                break;
            case 14: // keyreleased
                objectManager.keyReleased(a);
                break;
            case 16: // give
                Inventory2.getInstance().addItem(a, b);
                HudOverlay.showMessage("获得" + ItemDatabase.itemNames[a] + "X" + b, false);
                break;
            case 17: // setxy
                ObjectManager.setTargetPosition(a, b);
                break;
            case 18: // mapin: a negative map is a story screen of EndingScreen (scene 4)
                // Scene 4 for a negative map, scene 2 otherwise; a is passed through unchanged.
                GameScene2.setScene(a < 0 ? 4 : 2, a);
                break;
            case 22: // mission
                Settings.mission = a;
                break;
            case 24: // face
                objectManager.setFace((byte) 1, (byte) a, (byte) b);
                break;
            case 25: // visible
                objectManager.setActive((byte) 1, (byte) a, b == 1);
                break;
            case 26: // opensz: the sz effect over the player (-1) or an NPC
                // Kind 0 for the player and kind 1 for an NPC.
                objectManager.triggerAction((byte) (a == -1 ? 0 : 1), (byte) a);
                break;
            case 27: // lockfocus
                // Any value other than 0 keeps the view at camX, camY, which follow last updated.
                follow = a == 0;
                break;
            case 28: // gamecg
                cgScreen.setScene(a);
                break;
            case 33: // mapname: the name of the map, from its entry line
                LevelMap.showPendingMessage();
                break;
            case 34: // sysmessage
                LevelMap.showTip(a);
                break;
            case 35: // talkmessage
                LevelMap.showMessage(a);
                break;
            case 36: // openmagic
                magicEffect.startMagic(a);
                break;
            case 37: // setmagicxy
                magicEffect.setOrigin(a, b);
                break;
            case 39: // faceall
                objectManager.setFaceAll((byte) a, (byte) b);
                break;
            case 40: // actionall
                objectManager.dispatchActionAll((byte) a, (byte) b);
                break;
            case 43: // battle: the runner waits for the battle flag to drop
                // mode goes back to 0 at once, because the runner waits on the battle flag
                // instead.
                GameScene2.startBattle(a, 0);
                mode = 0;
                break;
            case 44: // setdir
                ObjectManager.applyPlayerValue(a, b);
                break;
            case 45: // openmenu: the save screen
                LevelMap.confirmFourth();
                // With scriptMenu set, update drops state back to 0 once the save screen sets mode
                // to 0.
                mode = 3;
                scriptMenu = true;
                break;
            case 46: // setmission: mission switch a on (b 1) or off
                Flags.setFlagValue((byte) a, b == 1);
                break;
            case 47: // visibleall
                objectManager.setActiveAll((byte) a, b == 1);
                break;
            case 48: // choose: the two labels of row a
                LevelMap.confirmWith((byte) a);
                mode = 3;
                scriptMenu = true;
                break;
            case 49: // setm2: the second world value, saved beside the mission
                Settings.level = a;
                break;
            case 50: // mismap
                GameSaveManager.missionMap = a;
                levelMap.initLevel();
                break;
            case 51: // misxy
                GameSaveManager.missionX = a;
                GameSaveManager.missionY = b;
                levelMap.initLevel();
                break;
            case 52: // effbg
                Party.startTiles(a);
                break;
            case 53: // setxf
                eventStep = a;
                break;
            case 54: // openplayer: party member a (1 or 2) joins (b 1) or leaves
                (a == 1 ? Flags.secondUnit : Flags.thirdUnit).active = b == 1;
                break;
            case 56: // hpmpall: every party member's HP and MP full
                // All three members, joined or not.
                Unit[] party = {Flags.firstUnit, Flags.secondUnit, Flags.thirdUnit};
                for (int i = 0; i < party.length; i++) {
                    // Adding the maximum fills it, since addHp clamps to the maximum.
                    party[i].addHp(party[i].maxHp());
                    party[i].addMp(party[i].maxMp());
                }
                break;
            case 58: // openware: shop of category a
                // 1 and 2 select the first two shops; every other value selects the third.
                switch (a) {
                    case 1:
                        LevelMap.confirmFirst();
                        break;
                    case 2:
                        LevelMap.confirmSecond();
                        break;
                    default:
                        LevelMap.confirmThird();
                        break;
                }
                break;
            default:
                break;
        }
    }
}
