package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class BattleScreen implements KeyHandler{
    public static boolean paused = false;
    public static int turnCount = 0;
    public static int pendingAction = -100;
    private int activeIndex = 0;
    public int targetIndex = 0;
    private int attackPhase = 0;
    private int action = -1;
    private int cursor = 1;
    private static byte escapeResult = 0;
    public static int counter = 0;
    public static boolean paused2 = false;
    private Image background;
    public static Image cursorImage;
    public static Image addHpImage;
    public static Image bannerImage;
    private static Image backgroundImage;
    private static Image[] effectFrames;
    private static Sprite attackSprite;
    private static int attX;
    private static int attY;
    private int hitCount = 0;
    private int comboCount = 0;
    private int health = 0;
    public boolean autoBlock = false;
    public static boolean active = true;
    private int actionType = -1;
    private Unit hero4;
    private Unit allyActor;
    private Unit allySprite;
    private Unit hero0;
    private Unit activeSprite;
    private Unit hero1;
    public static final int[][] slotPositions = { // x, y
        { 40, 160 }, { 60, 200 }, { 40, 240 },
        { 200, 160 }, { 180, 200 }, { 200, 240 }
    };
    private static int[] anchorPos = { 120, 200 };
    public static Image[] effectImages = new Image[50];
    public static Image[] bubbleImages = new Image[3];
    private Image[] aHeadImages;
    private Sprite attackEffect;
    public static Sprite pipSprite;
    public static Image titleImage;
    public static Image logoImage;
    private int eventCounter = 0;
    private int bonus = 0;
    private Vector actionQueue = new Vector();
    public static HudPanel dialogPanel;
    public static EffectManager attackEffects;
    private AttackPanel battleMap;
    public static int[][] mapTiles;
    private int stage = 0;
    private int cursorRow = -1;
    private int cursorCol = -1;
    private boolean aborted = false;
    private int actionPoints = 0;

    
    public final void setupBattle(final Unit unit0, final Unit unit1, final Unit unit2, final int battleId, final int enemyType) {
        pendingAction = -100;
        hero0 = null;
        activeSprite = null;
        hero1 = null;
        actionQueue.removeAllElements();
        eventCounter = 0;
        bonus = 0;
        actionType = -1;
        active = true;
        autoBlock = false;
        action = -1;
        cursor = 1;
        attackPhase = 0;
        activeIndex = 0;
        targetIndex = 0;
        // -1000 is the stage for a battle with no script; the scripted cases below set their own
        // stage.
        stage = -1000;
        // escapeResult keeps battleId narrowed to a byte, so ids above 127 would wrap to negative
        // values.
        escapeResult = (byte)battleId;
        hero4 = unit0;
        int partySize = 1;
        // The party always stands in the right column: hero4 in slot 4, the first ally in slot 3
        // and the second in slot 5, while enemies use slots 0 to 2.
        hero4.setPosition(slotPositions[4][0], slotPositions[4][1]);
        // Party members get negative types -1, -2 and -3, which keeps them apart from enemy types,
        // all of which are 0 or above in this method.
        hero4.setType((byte)(-1));
        hero4.show();
        if (unit1 != null) {
            ++partySize;
            allyActor = unit1;
            allyActor.setPosition(slotPositions[3][0], slotPositions[3][1]);
            allyActor.setType((byte)(-2));
            allyActor.show();
        }
        if (unit2 != null) {
            ++partySize;
            allySprite = unit2;
            allySprite.setPosition(slotPositions[5][0], slotPositions[5][1]);
            allySprite.setType((byte)(-3));
            allySprite.show();
        }
        // This draw is discarded, but it still advances the random sequence, so removing it
        // changes every later roll.
        RandomUtil.randomBelow(2);
        int enemyCount = 0;
        final int roll = RandomUtil.randomBelow(100);
        // the larger the party, the more enemies tend to appear
        switch (partySize) {
            case 1: {
                if (roll < 70) {
                    enemyCount = 1;
                    break;
                }
                enemyCount = 2;
                break;
            }
            case 2: {
                if (roll < 20) {
                    enemyCount = 1;
                    break;
                }
                if (roll < 70) {
                    enemyCount = 2;
                    break;
                }
                enemyCount = 3;
                break;
            }
            default: {
                if (roll < 50) {
                    enemyCount = 2;
                    break;
                }
                enemyCount = 3;
                break;
            }
        }
        // The queue always starts with these two entries, whose first values -1 and -2 match the
        // type bytes set on hero4 and allyActor above.
        actionQueue.addElement(new int[] { -1, 0, 0 });
        actionQueue.addElement(new int[] { -2, 0, 0 });
        // Any scripted battle (battleId other than 0) hides the whole party before the enemies are
        // placed; only the random encounter leaves the heroes shown.
        switch (battleId) {
            case 0: {
                break;
            }
            default: {
                if (hero4 != null) {
                    hero4.hide();
                }
                if (allyActor != null) {
                    allyActor.hide();
                }
                if (allySprite != null) {
                    allySprite.hide();
                    break;
                }
                break;
            }
        }
        switch (battleId) {
            case 0: {
                // enemyCount is only 1, 2 or 3, so the default branch is the three-enemy case; the
                // main enemy is always enemyType in slot 1 and the companions are drawn from
                // DataTable.unitSkills[enemyType], which must therefore be non-empty for that
                // type.
                switch (enemyCount) {
                    default: {
                        hero1 = new Unit();
                        hero1.setType((byte)enemyType);
                        hero1.load();
                        hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                        addOffset(hero1.frameId);
                        addBonus(hero1.bonusId);
                        planWave(hero1.bonusId);
                        hero0 = new Unit();
                        hero0.setType((byte)DataTable.unitSkills[enemyType][(byte)RandomUtil.randomBelow(DataTable.unitSkills[enemyType].length)]);
                        hero0.load();
                        hero0.setPosition(slotPositions[0][0], slotPositions[0][1]);
                        addOffset(hero0.frameId);
                        addBonus(hero0.bonusId);
                        planWave(hero0.bonusId);
                        activeSprite = new Unit();
                        activeSprite.setType((byte)DataTable.unitSkills[enemyType][(byte)RandomUtil.randomBelow(DataTable.unitSkills[enemyType].length)]);
                        activeSprite.load();
                        activeSprite.setPosition(slotPositions[2][0], slotPositions[2][1]);
                        addOffset(activeSprite.frameId);
                        addBonus(activeSprite.bonusId);
                        planWave(activeSprite.bonusId);
                        break;
                    }
                    case 2: {
                        hero1 = new Unit();
                        hero1.setType((byte)enemyType);
                        hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                        hero1.load();
                        addOffset(hero1.frameId);
                        addBonus(hero1.bonusId);
                        planWave(hero1.bonusId);
                        hero0 = new Unit();
                        hero0.setType((byte)DataTable.unitSkills[enemyType][(byte)RandomUtil.randomBelow(DataTable.unitSkills[enemyType].length)]);
                        hero0.load();
                        hero0.setPosition(slotPositions[0][0], slotPositions[0][1]);
                        addOffset(hero0.frameId);
                        addBonus(hero0.bonusId);
                        planWave(hero0.bonusId);
                        break;
                    }
                    case 1: {
                        hero1 = new Unit();
                        hero1.setType((byte)enemyType);
                        hero1.load();
                        hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                        addOffset(hero1.frameId);
                        addBonus(hero1.bonusId);
                        planWave(hero1.bonusId);
                        break;
                    }
                }
                break;
            }
            case 1: {
                hero4.animCol = 5;
                hero4.animRow = 5;
                stage = 0;
                battleMap.showText(attackTalkPath(0));
                hero1 = new Unit();
                hero1.setType((byte)37);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                hero1.delay = 10;
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                // stage was set to 0 just above, so this branch always runs for battle 1 and
                // aborted is always set.
                if (stage == 0) {
                    BorderImages.showText(hintMessages[0]);
                    aborted = true;
                    break;
                }
                break;
            }
            case 2: {
                stage = 16;
                battleMap.showText(attackTalkPath(1));
                hero1 = new Unit();
                hero1.setType((byte)38);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                // stage is always 16 here, so battle 2 always switches the map to mode 0 and moves
                // on to stage 17.
                if (stage == 16) {
                    battleMap.setMode(0);
                    stage = 17;
                    break;
                }
                break;
            }
            case 3: {
                hero1 = new Unit();
                hero1.setType((byte)45);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 13);
                break;
            }
            case 4: {
                battleMap.showText(attackTalkPath(2));
                hero1 = new Unit();
                hero1.setType((byte)18);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                // Unlike the other cases, battle 4 adds no bonus for its enemy.
                planWave(hero1.bonusId);
                battleMap.setMode(0);
                Archive.trigger(0, 41);
                break;
            }
            case 5: {
                hero1 = new Unit();
                hero1.setType((byte)17);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 28);
                break;
            }
            case 6: {
                stage = 50;
                battleMap.showText(attackTalkPath(3));
                hero1 = new Unit();
                hero1.setType((byte)18);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                hero0 = new Unit();
                hero0.setType((byte)19);
                hero0.load();
                hero0.setPosition(slotPositions[0][0], slotPositions[0][1]);
                addOffset(hero0.frameId);
                addBonus(hero0.bonusId);
                planWave(hero0.bonusId);
                break;
            }
            case 7: {
                stage = 70;
                cursorRow = 0;
                cursorCol = 0;
                battleMap.showText(attackTalkPath(4));
                hero1 = new Unit();
                hero1.setType((byte)43);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 42);
                break;
            }
            // Battle 8 places three enemies of type 7, but only hero1 adds its offset, bonus and
            // wave; hero0 and activeSprite add nothing.
            case 8: {
                stage = 80;
                hero1 = new Unit();
                hero0 = new Unit();
                activeSprite = new Unit();
                hero1.setType((byte)7);
                hero0.setType((byte)7);
                activeSprite.setType((byte)7);
                hero1.load();
                hero0.load();
                activeSprite.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                hero0.setPosition(slotPositions[0][0], slotPositions[0][1]);
                activeSprite.setPosition(slotPositions[2][0], slotPositions[2][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                break;
            }
            case 9: {
                paused2 = true;
                hero1 = new Unit();
                hero1.setType((byte)11);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                break;
            }
            case 10: {
                hero1 = new Unit();
                hero1.setType((byte)22);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 29);
                break;
            }
            case 11: {
                hero1 = new Unit();
                hero1.setType((byte)25);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 32);
                break;
            }
            case 12: {
                hero1 = new Unit();
                hero1.setType((byte)26);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 33);
                break;
            }
            case 13: {
                hero1 = new Unit();
                hero1.setType((byte)27);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 34);
                break;
            }
            case 14: {
                hero1 = new Unit();
                hero1.setType((byte)28);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 35);
                break;
            }
            case 15: {
                hero1 = new Unit();
                hero1.setType((byte)30);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 37);
                break;
            }
            case 16: {
                hero1 = new Unit();
                hero1.setType((byte)29);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 36);
                break;
            }
            case 17: {
                hero1 = new Unit();
                hero1.setType((byte)23);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 30);
                break;
            }
            case 18: {
                hero1 = new Unit();
                hero1.setType((byte)24);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 31);
                break;
            }
            case 19: {
                hero1 = new Unit();
                hero1.setType((byte)34);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                break;
            }
            case 20: {
                hero1 = new Unit();
                hero1.setType((byte)35);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 43);
                break;
            }
            case 21: {
                hero1 = new Unit();
                hero1.setType((byte)36);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                break;
            }
            case 22: {
                hero1 = new Unit();
                hero1.setType((byte)45);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 16);
                break;
            }
            case 23: {
                hero1 = new Unit();
                hero1.setType((byte)32);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 39);
                break;
            }
            case 24: {
                hero1 = new Unit();
                hero1.setType((byte)46);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 14);
                break;
            }
            case 25: {
                hero1 = new Unit();
                hero1.setType((byte)47);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 21);
                break;
            }
            case 26: {
                hero1 = new Unit();
                hero1.setType((byte)48);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 11);
                break;
            }
            case 27: {
                hero1 = new Unit();
                hero1.setType((byte)49);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 12);
                break;
            }
            case 28: {
                hero1 = new Unit();
                hero1.setType((byte)31);
                hero1.load();
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                addOffset(hero1.frameId);
                addBonus(hero1.bonusId);
                planWave(hero1.bonusId);
                Archive.trigger(0, 38);
                break;
            }
        }
        // Every setup ends on action 0, which plays animation 2 on the unit at activeIndex if one
        // exists.
        dispatchAction(0);
    }
    
    /**
     * Shared images and sprites are static and loaded only while null, so they survive between
     * battles until release clears them; background and attackEffect are reloaded on every call.
     */
    public final void loadAssets(final int sceneId) {
        // battleMap must exist before setupBattle runs, because the scripted battles call showText
        // and setMode on it; calling loadAssets first ensures that.
        if (battleMap == null) {
            battleMap = new AttackPanel();
            battleMap.init();
        }
        switch (sceneId) {
            case 17:
            case 18:
            case 19:
            case 20:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69: {
                background = ImageLoader.load("/attack/aBg_2.png");
                break;
            }
            default: {
                background = ImageLoader.load("/attack/aBg_1.png");
                break;
            }
        }
        // mapTiles is static and parsed only once; later calls keep the first table even if the
        // file would now read differently.
        if (mapTiles == null) {
            final String text = ResourceLoader.instance.readText("/attack/npcData.txt");
            if (text.equals("")) {
                System.out.println("NPC\u6570\u636e\u51fa\u9519,\u8def\u5f84/attack/npcData.txt");
            }
            else {
                // The first line of npcData.txt is a header and is skipped, so mapTiles has one
                // row fewer than the file has lines; an empty file is reported and leaves mapTiles
                // null, so the read is retried on the next load.
                final String[] splitString = RandomUtil.splitString(text.trim(), "\r\n");
                mapTiles = new int[splitString.length - 1][9];
                for (int i = 0; i < mapTiles.length; ++i) {
                    final String[] splitString2 = RandomUtil.splitString(splitString[i + 1].trim(), "\t");
                    for (int j = 0; j < mapTiles[i].length; ++j) {
                        // Column 0 of each row is never filled and stays 0; column j of a row is
                        // read from field j + 1 of its line, so each data line needs at least 10
                        // tab-separated fields or the lookup runs past the end of splitString2.
                        if (j > 0) {
                            mapTiles[i][j] = Integer.parseInt(splitString2[j + 1].trim());
                        }
                    }
                }
            }
        }
        attackEffect = new Sprite("/attack/xz.sprite", "/attack/xz.png");
        if (pipSprite == null) {
            pipSprite = new Sprite("/attack/zq_add.sprite", "/attack/zq_add.png");
        }
        if (aHeadImages == null) {
            aHeadImages = new Image[3];
            for (int k = 0; k < 3; ++k) {
                aHeadImages[k] = ImageLoader.load("/attack/aHead_" + k + ".png");
            }
        }
        if (cursorImage == null) {
            cursorImage = ImageLoader.load("/ui/sz.png");
            addHpImage = ImageLoader.load("/attack/addhp.png");
        }
        if (dialogPanel == null) {
            (dialogPanel = new HudPanel()).init();
        }
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.load("/attack/attScr.png");
            // Centres the image on a screen 240 pixels wide; a 200-pixel image gives attX = 20.
            attX = (240 - backgroundImage.getWidth()) / 2;
            attY = 50;
            effectFrames = new Image[5];
            for (int l = 0; l < 5; ++l) {
                effectFrames[l] = ImageLoader.load("/attack/attScrSt_" + l + ".png");
            }
            attackSprite = new Sprite("/attack/attK.sprite", "/attack/attK.png");
        }
        if (titleImage == null) {
            titleImage = ImageLoader.load("/attack/zt_4.png");
            logoImage = ImageLoader.load("/attack/zt_5.png");
        }
        if (bannerImage == null) {
            bannerImage = ImageLoader.load("/attack/yz.png");
        }
        if (attackEffects == null) {
            attackEffects = new EffectManager();
        }
        // resetState calls dispatchAction, so it runs after all assets are in place.
        resetState();
        BorderImages.loadImages();
    }
    
    /**
     * Puts a new unit of the given type in enemy slot 0, 1 or 2, already ready and inactive; it
     * adds offset and wave but no bonus. Any other slot does nothing.
     */
    private void addSkillEffect(final int slot, final byte type) {
        switch (slot) {
            case 0: {
                hero0 = new Unit();
                hero0.setType(type);
                hero0.setPosition(slotPositions[0][0], slotPositions[0][1]);
                hero0.load();
                hero0.ready = true;
                hero0.setActive(false);
                addOffset(hero0.frameId);
                planWave(hero0.bonusId);
                break;
            }
            case 1: {
                hero1 = new Unit();
                hero1.setType(type);
                hero1.setPosition(slotPositions[1][0], slotPositions[1][1]);
                hero1.load();
                hero1.ready = true;
                hero1.setActive(false);
                addOffset(hero1.frameId);
                planWave(hero1.bonusId);
                break;
            }
            case 2: {
                activeSprite = new Unit();
                activeSprite.setType(type);
                activeSprite.setPosition(slotPositions[2][0], slotPositions[2][1]);
                activeSprite.load();
                activeSprite.ready = true;
                activeSprite.setActive(false);
                addOffset(activeSprite.frameId);
                planWave(activeSprite.bonusId);
                break;
            }
        }
    }
    
    /**
     * pendingAction is stored even when no unit is at activeIndex, so the action stays pending
     * without an animation. Actions 3 and 4 play nothing, and ids outside 0 to 5 are only stored.
     */
    private void dispatchAction(final int actionId) {
        BattleScreen.pendingAction = actionId;
        if (!hasUnit(activeIndex)) {
            return;
        }
        switch (BattleScreen.pendingAction) {
            case 0: {
                getUnit(activeIndex).playAnimation(2);
                break;
            }
            case 1: {
                getUnit(activeIndex).playAnimation(3);
                break;
            }
            case 2: {
                getUnit(activeIndex).playAnimation(2);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                getUnit(activeIndex).playAnimation(2);
                break;
            }
        }
    }
    
    private void resetState() {
        dispatchAction(0);
        attackPhase = 0;
        action = -1;
        cursor = 1;
        hitCount = 0;
        health = 0;
        comboCount = 0;
    }
    
    /**
     * Unlike resetState, this expects a unit at activeIndex and throws if getUnit returns null. A
     * unit with hp 0 or less starts with cursor 0 instead of 1.
     */
    private void startTurn() {
        dispatchAction(1);
        attackPhase = 0;
        action = -1;
        if (getUnit(activeIndex).getHp() > 0) {
            cursor = 1;
        }
        else {
            cursor = 0;
        }
        hitCount = 0;
        health = 0;
        comboCount = 0;
    }
    
    /**
     * Each unit is disposed before its field is cleared. Because the shared images are set to null
     * here, the next loadAssets reloads them; dialogPanel, attackEffects and mapTiles are kept.
     */
    public final void release() {
        background = null;
        if (hero4 != null) {
            hero4.dispose();
            hero4 = null;
        }
        if (allyActor != null) {
            allyActor.dispose();
            allyActor = null;
        }
        if (allySprite != null) {
            allySprite.dispose();
            allySprite = null;
        }
        if (hero1 != null) {
            hero1.dispose();
            hero1 = null;
        }
        if (hero0 != null) {
            hero0.dispose();
            hero0 = null;
        }
        if (activeSprite != null) {
            activeSprite.dispose();
            activeSprite = null;
        }
        for (int i = 0; i < effectImages.length; ++i) {
            effectImages[i] = null;
        }
        for (int j = 0; j < bubbleImages.length; ++j) {
            bubbleImages[j] = null;
        }
        attackEffect = null;
        pipSprite = null;
        aHeadImages = null;
        cursorImage = null;
        addHpImage = null;
        backgroundImage = null;
        effectFrames = null;
        attackSprite = null;
        titleImage = null;
        logoImage = null;
        bannerImage = null;
    }
}
