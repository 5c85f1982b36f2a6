/*
 * Runs a turn-based battle between up to three party units in slots 3 to 5 and up to three enemies
 * in slots 0 to 2, through three entry points: keyPressed for input, update once per frame for
 * logic, and render for drawing. loadAssets must run before setupBattle, which fills the slots,
 * totals exp and gold and queues drops in rewardQueue; release frees everything afterwards. The
 * static battlePhase field is the main state machine: 0 ticks each unit until one is ready, 1
 * shows the command menu, 2 plays an action, 3 pays out rewards, 4 shows defeat, 5 escapes, and 6
 * and 7 are timed waits. Enemy turns go through chooseAction, then setupMove or executeAttack, and
 * applySkill resolves a skill's effect on the units. The subState field strings scripted steps
 * across keyPressed, update and chooseAction, and render also advances state, so reward payout,
 * the defeat screen and text scrolling only progress while render is called.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

// Battle screen state: sprites, images, tip texts and a colour table.
public final class BattleScreen implements KeyHandler {

    public static boolean battleFlag = false;
    /**
     * Follows the dialogue scene: update sets it to 0 when talkScene is idle and to 1 while it
     * runs. While it is 1, keyPressed sends every key to talkScene and update only advances the
     * dialogue, so battle input and the phase state machine pause during dialogue.
     */
    public static int talkMode = 0;
    /**
     * Shared battle state machine read by keyPressed, update and render. -100 means no battle has
     * been set up yet; 0 runs unit timers, 1 is the player command menu, 2 waits for an action to
     * finish, 3 pays rewards after all enemies fall, 4 is the defeat screen, 5 the escape attempt,
     * 6 a timed rest and 7 the pause after an item. It is static, so every instance shares it.
     */
    public static int battlePhase = -100;
    /**
     * Slot 0 to 5 of the unit taking its turn; getUnit maps slots 0-2 to the enemies and 3-5 to
     * the party. Many methods call getUnit(actorSlot) without a null check, so it must name a
     * filled slot whenever a turn is running.
     */
    private int actorSlot = 0;
    /**
     * Slot chosen as the current action's target. The player menus cycle it among living enemies
     * (0-2) or party slots (3-5), and enemy logic overwrites it with a random pick just before
     * acting.
     */
    public int targetSlot = 0;
    /**
     * 0 while a command, skill or item is being picked, 1 while its target is being picked;
     * keyPressed, render and drawBattleState all branch on it.
     */
    private int menuStage = 0;
    /**
     * Command taken from the wheel: -1 none, 1 attack, 2 skill, 3 item. Entries 0 and 4 act at
     * once and never set it.
     */
    private int chosenCommand = -1;
    /**
     * Highlighted wheel entry 0 to 4, wrapping at both ends: 0 ends the turn through phase 6, 1
     * attacks, 2 opens skills, 3 opens items and 4 tries to escape, as dispatched in keyPressed.
     */
    private int commandCursor = 1;
    /**
     * Only battle 0 lets an escape succeed, and in phase 3 battle ids 5, 10 to 15 and 23 to 28 set
     * their matching Flags field once the rewards are paid.
     */
    private static byte currentBattle = 0;                            //1:战  other：跑 2：赢利
    public static int de = 0;
    public static boolean isPaused = false;
    /**
     * Tiled across the screen by render while showBackground is true; loadAssets picks one of two
     * files by scene id and replaces it on every call.
     */
    private Image backgroundImage;
    public static Image cursorImg;                          //指向光标
    public static Image healImage;                                 //加血
    public static Image arrowsImage;                                 //左右的三角标志
    /**
     * The command wheel background; it, commandIcons and commandCursorSprite are loaded together
     * only while it is null and are cleared together by release.
     */
    private static Image commandMenuImage;
    private static Image[] commandIcons;
    private static AnimatedSprite commandCursorSprite;
    private static int commandMenuX;                             //动画x,y坐标
    private static int commandMenuY;
    /**
     * Vertical offset added to every detail line in the skill and item windows; the show*Card
     * methods reset it and drawBattleState lowers it by 1 on each paint so the text scrolls
     * upward.
     */
    private int descScrollY;
    /**
     * Horizontal offset of the one-line label; it starts at the right edge of its box and moves
     * left 1 px per paint until the whole textWidth has passed, then starts again.
     */
    private int labelScrollX;
    /**
     * Pixel width of Inventory.currentText, measured when a card is shown, used to tell when the
     * scrolling label has fully left its box.
     */
    private int textWidth;
    /**
     * Total height of the wrapped detail lines, lines times (fontHeight + 1), used to restart the
     * vertical scroll; 4 lines at fontHeight 12 give 52.
     */
    private int textHeight;
    /**
     * Row 0 to 4 of the skill window; it selects both the card shown and the entry of the actor's
     * skillIds and slotIds arrays that a confirm uses.
     */
    private int skillCursor = 0;
    /**
     * Visible row 0 to 4 of the item window; the selected inventory index is itemScroll +
     * itemCursor.
     */
    private int itemCursor = 0;
    /**
     * Inventory index shown in the first item row; it only changes once itemCursor sits on the
     * last visible row or on row 0.
     */
    private int itemScroll = 0;
    /**
     * Target code of the pending skill or item. For skills, -2 and -1 aim at the acting unit's own
     * side and 1 and 2 at the other side, with -2 and 2 covering the whole side. Skills read it
     * from column 0 of their SkillTable row; items read column 1 of their ItemDatabase row and
     * both item values start on the party.
     */
    private int targetScope;
    /**
     * When true, nextBackUnit and prevBackUnit also stop on dead party units. Confirming an item
     * sets it for item kinds 21 and 22 so revive items can reach fallen members, and using an item
     * clears it again.
     */
    private boolean allowDeadTarget;
    /**
     * Frames left before render closes an open text popup; set to 30 or 60 wherever a popup is
     * shown.
     */
    private int popupTimer = 0;
    /**
     * Frame countdown for phase 5; the escape result is only applied after it reaches 0 and the
     * popup has closed.
     */
    private int escapeTimer = 0;
    /**
     * Result of the last escape roll; in phase 5 it makes the living party units run right each
     * frame and decides between leaving the battle and resuming the timers.
     */
    public boolean escaped = false;
    /**
     * Frame countdown shared by phase 6 (rest with an effect) and phase 7 (pause after an item).
     */
    private int waitTimer = 0;
    /**
     * When false, render draws the scrolling speed lines in place of the tiled background;
     * setupBattle turns it back on.
     */
    public static boolean showBackground = true;
    /**
     * Skill number for the current skill. While browsing it holds the card index (a base by slot
     * plus skillCursor); on confirm and in beginAction it becomes the unit's skill id from
     * skillIds, which applySkill reads.
     */
    private int selectedSkill = -1;
    /**
     * Party units: firstHero is slot 4, secondHero slot 3 and thirdHero slot 5, matching getUnit
     * and the unitType values -1, -2 and -3 set in setupBattle.
     */
    private Unit firstHero;
    private Unit secondHero;
    private Unit thirdHero;
    /**
     * Enemy units: upperEnemy is slot 0, mainEnemy slot 1 and lowerEnemy slot 2. Each battle id 0
     * to 28 creates a mainEnemy; the other two are optional and can also be created later by
     * summonUnit.
     */
    private Unit upperEnemy;
    private Unit lowerEnemy;
    private Unit mainEnemy;
    /**
     * Screen anchor (x, y) of each slot 0 to 5. Enemies stand at x 40 or 60 and the party at x 180
     * or 200, and attackers walk to a point 60 px beside these anchors.
     */
    public static final int[][] slotPoints = {{40, 160,}, {60, 200,}, {40, 240}, {200, 160}, {180, 200,}, {200, 240,}};
    private static int[] midPoint = {120, 200};
    private final int[][] anchorPoints = {{50, 71}, {30, 97}, {39, 130}, {74, 139}, {100, 117}};
    public static Image[] skillAni = new Image[50];         //特效集锁
    public static Image[] heroFrames = new Image[3];        //主角动画
    /**
     * Three portraits, drawn on the unit cards for unitType -1, -2 and -3 in that order; loaded
     * once and cleared by release.
     */
    private Image[] headImages;
    /**
     * Selection marker drawn on the actor or target slots during phase 1; recreated by every
     * loadAssets call.
     */
    private AnimatedSprite markerSprite;
    /**
     * Qi gain and loss animation drawn over pip cells by drawUnitCard; its frame count bounds the
     * loss animation.
     */
    public static AnimatedSprite qiSprite;
    public static Image dinta;
    public static Image logo;
    /**
     * Exp total of the battle's enemies, built by addExpReward during setup and summons and given
     * to all three Flags units in phase 3.
     */
    private int expReward = 0;
    /**
     * Gold total built by addGoldReward during setup; summoned units add exp and drops but never
     * gold.
     */
    private int goldReward = 0;
    /**
     * Queue of int[3] entries {kind, id, count} paid out one message at a time in phase 3. Kind -1
     * is exp, -2 gold, 0 a weapon, 1 an accessory and 2 a potion merged by addItemDrop; kind 3
     * comes from fixed drop plans and kind 4 has its own message case. setupBattle always places
     * the exp and then the gold entry first.
     */
    private Vector rewardQueue = new Vector();
    public static MagicEffects magicEffects;
    public static EffectManager effectManager;
    /**
     * Dialogue scene created once by loadAssets; scripted battles load their talk file into it,
     * and update derives talkMode from whether it is idle.
     */
    private GameScene talkScene;
    /**
     * Rows of NPC data parsed from /attack/npcData.txt by loadAssets, nine ints per row; it is
     * static and filled only once.
     */
    public static int[][] npcTable;
    /**
     * Step counter of scripted battles. setupBattle sets -1000 for ordinary fights or a script
     * start such as 0, 16, 50, 70 or 80; keyPressed, update and chooseAction each move it on for
     * specific events, and several values also lock the command cursor.
     */
    private int subState = 0;
    /**
     * Fall trackers for enemy slots 0 and 2 in battle 7: -1 off, 0 watching, 1 already reported.
     * In phase 2 the first of the two to die starts dialogue 2, and the second starts dialogue 3
     * and sets subState 77.
     */
    private int upperEnemyFall = -1;
    private int lowerEnemyFall = -1;
    /**
     * Guide messages shown through HudOverlay.showDialog; indexes 0 to 12 are tied to specific
     * subState steps in keyPressed and update.
     */
    private String[] tips = {"系统提示：注意！当时间条为满时即可发动攻击！",
            "系统提示：每回合可执行攻击，绝学，道具，待机。执行每一项需要耗费一定真气。也可多次重复执行某一项，但务必要注意真气的数量。",
            "系统提示：现在，轮到你的回合了！按5键向湛辰安发动一次“攻击”吧！将会耗费一点真气。",
            "系统提示：注意，每回合将会补充三点真气。每回合累计真气不可超过三点。",
            "系统提示：按5键向湛辰安发动一次“绝学”，打出“明敌不动”！将会耗费两点真气。",
            "系统提示：当对手将要对你造成伤害时，每一点真气将会自动帮你进行防御。当然，防御一次自动消耗一点真气。若回合结束后不存留真气，那么对手对你造成的伤害将会是无视防御力的，非常危险。请自行斟酌。",
            "系统提示：上一回合中你仍然存留一点真气。对湛辰安的攻击将会自动进行防御。",
            "系统提示：请选择待机,对湛辰安的攻击将会自动进行防御。",
            "系统提示：体力有所下降。请打开物品菜单使用“骨灵膏”回复一下体力吧！",
            "系统提示：请选择“骨灵膏”并点击5键。",
            "系统提示：请点击5键对天枢进行使用。",
            "系统提示：当自身体力值低弱时，请急时使用药材物品急救。",
            "系统提示：切记！使用物品将会消耗一点真气。"
    };

    /**
     * Set while tips[0] is shown: drawUnitCard outlines the gauge strip of the first hero's card
     * in cycling colours. The step that leaves subState 0 clears it.
     */
    private boolean hintTimeBar = false;
    /**
     * Set when the first hero's turn comes at subState 1: the qi row of that card is outlined
     * until the step from subState 1 to 2 clears it.
     */
    private boolean hintQiRow = false;
    /**
     * Colours stepped through by the hint outlines, one per value of GameConfig.frameCounter.
     */
    private int[] hintColors = {0xff0000, 0xff0066, 0xff00de, 0xba00ff, 0x4800ff, 0x0030ff, 0x00b4ff, 0x00ffcc, 0x00ff78, 0x00ff1e, 0xa8ff00, 0xf0ff00, 0xffae00, 0xff6000};
    /**
     * Placeholder text drawn in the skill window for an empty skill slot.
     */
    private String noString = "无";
    /**
     * Step of the payout in phase 3: 0 builds and shows the message for the head of rewardQueue, 1
     * waits for that message to close before removing the entry.
     */
    private int rewardStep = 0;//输赢字符中心位置指针
    private String rewardText = "";//输赢字符
    private int[] rewardEntry;//输赢
    /**
     * Screen of phase 4: 0 flashes, 1 asks whether to continue, 2 shows the two save slots; render
     * moves 0 to 1 and keyPressed moves 1 to 2.
     */
    private int defeatStage = 0;//输赢字符临时计时器
    /**
     * Frame counter for the flash in defeat stage 0; it counts 0 to 10 and is reset when stage 1
     * begins.
     */
    private int flashTimer = 0;//结束时配乐计时器
    /**
     * Fifteen {x, y, speed} rows for the speed-line backdrop, created on first use in render and
     * kept across battles.
     */
    private int[][] speedLines;
    /**
     * The two line images; a row with speed below 45 draws the first and any faster row the
     * second.
     */
    private Image[] lineImages;

    /**
     * Prepares a new fight; loadAssets must have run first because scripted ids call into
     * talkScene. first must be non-null and fills slot 4, while second and third fill slots 3 and
     * 5 when present. For battleId 0 the enemy count is rolled from the party size and the roster
     * from enemyType, other ids build a fixed roster; each enemy adds its exp, gold and drops, and
     * the method ends in phase 0.
     */
    public final void setupBattle(final Unit first, final Unit second, final Unit third, final int battleId, final int enemyType) {
        // Every per-battle field is reset first so nothing from the previous fight leaks into turn
        // order, menus or rewards; battlePhase -100 keeps the phase branches of update and render
        // idle until enterPhase(0) at the end.
        battlePhase = -100;
        upperEnemy = null;
        lowerEnemy = null;
        mainEnemy = null;
        rewardQueue.removeAllElements();
        expReward = 0;
        goldReward = 0;
        selectedSkill = -1;
        showBackground = true;
        escaped = false;
        chosenCommand = -1;
        commandCursor = 1;
        menuStage = 0;
        actorSlot = 0;
        targetSlot = 0;
        // -1000 matches none of the scripted steps, so the guide logic stays off unless a battle
        // case below sets its own start value.
        subState = -1000;
        // currentBattle keeps battleId narrowed to a byte, so ids above 127 would wrap to negative
        // values.
        currentBattle = (byte)battleId;
        firstHero = first;
        // Counts the party members present, 1 to 3, to weight the enemy count roll.
        int partySize = 1;
        // The party always stands in the right column: firstHero in slot 4, the first ally in slot 3
        // and the second in slot 5, while enemies use slots 0 to 2.
        firstHero.setPosition(slotPoints[4][0], slotPoints[4][1]);
        // Hero unitType values are negative: -1, -2 and -3 choose the card portrait in
        // drawUnitCard and select the hero damage formula in applySkill, and only -1 receives the
        // hint outlines.
        firstHero.setType((byte)(-1));
        firstHero.visible = true;
        if (second != null) {
            ++partySize;
            secondHero = second;
            secondHero.setPosition(slotPoints[3][0], slotPoints[3][1]);
            secondHero.setType((byte)(-2));
            secondHero.visible = true;
        }
        if (third != null) {
            ++partySize;
            thirdHero = third;
            thirdHero.setPosition(slotPoints[5][0], slotPoints[5][1]);
            thirdHero.setType((byte)(-3));
            thirdHero.visible = true;
        }
        // The result is discarded; the call only advances the random sequence before the enemy
        // count roll, so removing it changes every later roll of the setup.
        GameUtil.randomBelow(2);
        int enemyCount = 0;
        // One roll from 0 to 99 decides the count. With two members a roll of 45 falls in 20 to 69
        // and gives 2 enemies, and a roll of 85 gives 3.
        final int roll = GameUtil.randomBelow(100);
        // the larger the party, the more enemies tend to appear
        switch (partySize) {
            // Alone: rolls 0 to 69 give 1 enemy and 70 to 99 give 2.
            case 1: {
                if (roll < 70) {
                    enemyCount = 1;
                    break;
                }
                enemyCount = 2;
                break;
            }
            // Two members: rolls 0 to 19 give 1 enemy, 20 to 69 give 2 and 70 to 99 give 3.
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
            // Three members: rolls 0 to 49 give 2 enemies and 50 to 99 give 3.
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
        // type bytes set on firstHero and secondHero above.
        rewardQueue.addElement(new int[] { -1, 0, 0 });
        rewardQueue.addElement(new int[] { -2, 0, 0 });
        switch (battleId) {
            case 0: {
                break;
            }
            default: {
                if (firstHero != null) {
                    firstHero.visible = false;
                }
                if (secondHero != null) {
                    secondHero.visible = false;
                }
                if (thirdHero != null) {
                    thirdHero.visible = false;
                    break;
                }
                break;
            }
        }
        switch (battleId) {
            // Random battles: the main enemy takes enemyType and any companions are drawn from the
            // DataTable.companionTypes row of that type.
            case 0: {
                // enemyCount is only 1, 2 or 3, so the default branch is the three-enemy case; the
                // main enemy is always enemyType in slot 1 and the companions are drawn from
                // DataTable.companionTypes[enemyType], which must therefore be non-empty for that
                // type.
                switch (enemyCount) {
                    // Three enemies: main in slot 1 and companions in slots 0 and 2, each adding
                    // its exp, gold grade and drop plan from its own loaded stats. load runs
                    // before those reads in every case here, since the values come from it.
                    default: {
                        mainEnemy = new Unit();
                        mainEnemy.setType((byte)enemyType);
                        mainEnemy.load();
                        mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                        addExpReward(mainEnemy.expReward);
                        addGoldReward(mainEnemy.bonusId);
                        planDrops(mainEnemy.bonusId);
                        upperEnemy = new Unit();
                        // The companion index is a random pick within the row; the two companions
                        // roll independently, so both can be the same type.
                        upperEnemy.setType((byte)DataTable.companionTypes[enemyType][(byte)GameUtil.randomBelow(DataTable.companionTypes[enemyType].length)]);
                        upperEnemy.load();
                        upperEnemy.setPosition(slotPoints[0][0], slotPoints[0][1]);
                        addExpReward(upperEnemy.expReward);
                        addGoldReward(upperEnemy.bonusId);
                        planDrops(upperEnemy.bonusId);
                        lowerEnemy = new Unit();
                        lowerEnemy.setType((byte)DataTable.companionTypes[enemyType][(byte)GameUtil.randomBelow(DataTable.companionTypes[enemyType].length)]);
                        lowerEnemy.load();
                        lowerEnemy.setPosition(slotPoints[2][0], slotPoints[2][1]);
                        addExpReward(lowerEnemy.expReward);
                        addGoldReward(lowerEnemy.bonusId);
                        planDrops(lowerEnemy.bonusId);
                        break;
                    }
                    // Two enemies in slots 1 and 0 only; lowerEnemy stays null and slot 2 counts
                    // as empty everywhere.
                    case 2: {
                        mainEnemy = new Unit();
                        mainEnemy.setType((byte)enemyType);
                        mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                        mainEnemy.load();
                        addExpReward(mainEnemy.expReward);
                        addGoldReward(mainEnemy.bonusId);
                        planDrops(mainEnemy.bonusId);
                        upperEnemy = new Unit();
                        upperEnemy.setType((byte)DataTable.companionTypes[enemyType][(byte)GameUtil.randomBelow(DataTable.companionTypes[enemyType].length)]);
                        upperEnemy.load();
                        upperEnemy.setPosition(slotPoints[0][0], slotPoints[0][1]);
                        addExpReward(upperEnemy.expReward);
                        addGoldReward(upperEnemy.bonusId);
                        planDrops(upperEnemy.bonusId);
                        break;
                    }
                    // A single enemy in slot 1.
                    case 1: {
                        mainEnemy = new Unit();
                        mainEnemy.setType((byte)enemyType);
                        mainEnemy.load();
                        mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                        addExpReward(mainEnemy.expReward);
                        addGoldReward(mainEnemy.bonusId);
                        planDrops(mainEnemy.bonusId);
                        break;
                    }
                }
                break;
            }
            // Battle 1 is scripted: subState starts at 0, atttalk_0 is loaded and the lone enemy
            // is type 37, which chooseAction always sends into its first skill slot.
            case 1: {
                firstHero.animCol = 5;
                firstHero.animRow = 5;
                subState = 0;
                talkScene.loadDialogueFile(attackTalkPath(0));
                mainEnemy = new Unit();
                mainEnemy.setType((byte)37);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                mainEnemy.delay = 10;
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                // subState was set to 0 just above, so this branch always runs for battle 1 and
                // hintTimeBar is always set.
                if (subState == 0) {
                    HudOverlay.showDialog(tips[0]);
                    hintTimeBar = true;
                    break;
                }
                break;
            }
            // Battle 2 loads atttalk_1 against type 38, which chooseAction always makes attack;
            // the script starts at 17, where attack and skill confirms move it on.
            case 2: {
                subState = 16;
                talkScene.loadDialogueFile(attackTalkPath(1));
                mainEnemy = new Unit();
                mainEnemy.setType((byte)38);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                // subState is always 16 here, so battle 2 always switches the map to mode 0 and moves
                // on to stage 17.
                if (subState == 16) {
                    talkScene.setMode(0);
                    subState = 17;
                    break;
                }
                break;
            }
            // Most fixed battles also call GameSaveManager.markSeen(0, n) with their own n; ids 0,
            // 1, 2, 6, 8, 9, 19 and 21 do not.
            case 3: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)45);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 13);
                break;
            }
            // Battle 4 loads atttalk_2 and switches talkScene to mode 0 during setup, against a
            // type 18 enemy.
            case 4: {
                talkScene.loadDialogueFile(attackTalkPath(2));
                mainEnemy = new Unit();
                mainEnemy.setType((byte)18);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                // Unlike the other cases, battle 4 adds no gold for its enemy.
                planDrops(mainEnemy.bonusId);
                talkScene.setMode(0);
                GameSaveManager.markSeen(0, 41);
                break;
            }
            case 5: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)17);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 28);
                break;
            }
            // Battle 6 is scripted from subState 50 with type 18 in slot 1 and type 19 in slot 0.
            // Each use of wheel entry 0 at an even step moves it to the next odd step, and the
            // first hero's next turn moves it on again, until 58 becomes 59 and dialogue 0 starts.
            case 6: {
                // Once subState is 59, update forces slot 1 and then slot 0 to act: type 18 moves
                // 60 to 61 and type 19 moves 61 to 62, and a defeat at 62 is ended by render,
                // which restores the party and returns to the field.
                subState = 50;
                talkScene.loadDialogueFile(attackTalkPath(3));
                mainEnemy = new Unit();
                mainEnemy.setType((byte)18);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                upperEnemy = new Unit();
                upperEnemy.setType((byte)19);
                upperEnemy.load();
                upperEnemy.setPosition(slotPoints[0][0], slotPoints[0][1]);
                addExpReward(upperEnemy.expReward);
                addGoldReward(upperEnemy.bonusId);
                planDrops(upperEnemy.bonusId);
                break;
            }
            // Battle 7 starts at subState 70 with both fall trackers armed at 0 and type 43 alone
            // in slot 1; its first full gauge starts dialogue 0 and moves the script to 71, where
            // type 43 uses its third skill slot.
            case 7: {
                subState = 70;
                upperEnemyFall = 0;
                lowerEnemyFall = 0;
                talkScene.loadDialogueFile(attackTalkPath(4));
                mainEnemy = new Unit();
                mainEnemy.setType((byte)43);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 42);
                break;
            }
            // Battle 8 places three enemies of type 7, but only mainEnemy adds its exp, gold and
            // drops; upperEnemy and lowerEnemy add nothing.
            case 8: {
                // subState 80 arms the wave logic in update: each time all enemies fall, new type
                // 7 units are summoned three times and then type 8 units, before the victory phase
                // can start.
                subState = 80;
                mainEnemy = new Unit();
                upperEnemy = new Unit();
                lowerEnemy = new Unit();
                mainEnemy.setType((byte)7);
                upperEnemy.setType((byte)7);
                lowerEnemy.setType((byte)7);
                mainEnemy.load();
                upperEnemy.load();
                lowerEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                upperEnemy.setPosition(slotPoints[0][0], slotPoints[0][1]);
                lowerEnemy.setPosition(slotPoints[2][0], slotPoints[2][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                break;
            }
            case 9: {
                isPaused = true;
                mainEnemy = new Unit();
                mainEnemy.setType((byte)11);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                break;
            }
            // The remaining ids each build one fixed enemy type in slot 1 with the usual exp, gold
            // and drop bookkeeping.
            case 10: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)22);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 29);
                break;
            }
            case 11: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)25);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 32);
                break;
            }
            case 12: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)26);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 33);
                break;
            }
            case 13: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)27);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 34);
                break;
            }
            case 14: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)28);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 35);
                break;
            }
            case 15: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)30);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 37);
                break;
            }
            case 16: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)29);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 36);
                break;
            }
            case 17: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)23);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 30);
                break;
            }
            case 18: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)24);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 31);
                break;
            }
            case 19: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)34);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                break;
            }
            case 20: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)35);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 43);
                break;
            }
            case 21: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)36);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                break;
            }
            case 22: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)45);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 16);
                break;
            }
            case 23: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)32);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 39);
                break;
            }
            case 24: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)46);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 14);
                break;
            }
            case 25: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)47);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 21);
                break;
            }
            case 26: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)48);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 11);
                break;
            }
            case 27: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)49);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 12);
                break;
            }
            case 28: {
                mainEnemy = new Unit();
                mainEnemy.setType((byte)31);
                mainEnemy.load();
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                addExpReward(mainEnemy.expReward);
                addGoldReward(mainEnemy.bonusId);
                planDrops(mainEnemy.bonusId);
                GameSaveManager.markSeen(0, 38);
                break;
            }
        }
        // Every setup ends on action 0, which plays animation 2 on the unit at actorSlot if one
        // exists.
        enterPhase(0);
    }
    
    /**
     * Shared images and sprites are static and loaded only while null, so they survive between
     * battles until release clears them; backgroundImage and markerSprite are reloaded on every call.
     */
    public final void loadAssets(final int sceneId) {
        // talkScene must exist before setupBattle runs, because the scripted battles call loadDialogueFile
        // and setMode on it; calling loadAssets first ensures that.
        if (talkScene == null) {
            talkScene = new GameScene();
            talkScene.init();
        }
        // Scene ids 17 to 20, 36 to 43 and 65 to 69 use the second battle background; every other
        // id uses the first.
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
                backgroundImage = ImageLoader.loadImage("/attack/aBg_2.png");
                break;
            }
            default: {
                backgroundImage = ImageLoader.loadImage("/attack/aBg_1.png");
                break;
            }
        }
        // npcTable is static and parsed only once; later calls keep the first table even if the
        // file would now read differently.
        if (npcTable == null) {
            final String text = GameUtil.instance.readText("/attack/npcData.txt");
            if (text.equals("")) {
                System.out.println("NPC\u6570\u636e\u51fa\u9519,\u8def\u5f84/attack/npcData.txt");
            }
            else {
                // The first line of npcData.txt is a header and is skipped, so npcTable has one
                // row fewer than the file has lines; an empty file is reported and leaves npcTable
                // null, so the read is retried on the next load.
                final String[] lines = GameUtil.splitString(text.trim(), "\r\n");
                npcTable = new int[lines.length - 1][9];
                for (int i = 0; i < npcTable.length; ++i) {
                    final String[] fields = GameUtil.splitString(lines[i + 1].trim(), "\t");
                    for (int j = 0; j < npcTable[i].length; ++j) {
                        // Column 0 of each row is never filled and stays 0; column j of a row is
                        // read from field j + 1 of its line, so each data line needs at least 10
                        // tab-separated fields or the lookup runs past the end of fields.
                        if (j > 0) {
                            npcTable[i][j] = Integer.parseInt(fields[j + 1].trim());
                        }
                    }
                }
            }
        }
        markerSprite = new AnimatedSprite("/attack/xz.sprite", "/attack/xz.png");
        if (qiSprite == null) {
            qiSprite = new AnimatedSprite("/attack/zq_add.sprite", "/attack/zq_add.png");
        }
        if (headImages == null) {
            headImages = new Image[3];
            // Portrait k is read from /attack/aHead_k.png, so index 0 serves unitType -1, index 1
            // unitType -2 and index 2 unitType -3.
            for (int k = 0; k < 3; ++k) {
                headImages[k] = ImageLoader.loadImage("/attack/aHead_" + k + ".png");
            }
        }
        // cursorImg also guards healImage, so the two are always loaded and released together.
        if (cursorImg == null) {
            cursorImg = ImageLoader.loadImage("/ui/sz.png");
            healImage = ImageLoader.loadImage("/attack/addhp.png");
        }
        if (magicEffects == null) {
            (magicEffects = new MagicEffects()).reset();
        }
        if (commandMenuImage == null) {
            commandMenuImage = ImageLoader.loadImage("/attack/attScr.png");
            // Centres the image on a screen 240 pixels wide; a 200-pixel image gives commandMenuX = 20.
            commandMenuX = (240 - commandMenuImage.getWidth()) / 2;
            commandMenuY = 50;
            commandIcons = new Image[5];
            // Icon l of the command wheel comes from attScrSt_l.png and is drawn at
            // anchorPoints[l]; the wheel has exactly five entries.
            for (int l = 0; l < 5; ++l) {
                commandIcons[l] = ImageLoader.loadImage("/attack/attScrSt_" + l + ".png");
            }
            commandCursorSprite = new AnimatedSprite("/attack/attK.sprite", "/attack/attK.png");
        }
        // dinta also guards logo, so both load together.
        if (dinta == null) {
            dinta = ImageLoader.loadImage("/attack/zt_4.png");
            logo = ImageLoader.loadImage("/attack/zt_5.png");
        }
        if (arrowsImage == null) {
            arrowsImage = ImageLoader.loadImage("/attack/yz.png");
        }
        // effectManager is not cleared by release, so it is created only once; render draws it
        // without a null check, which makes this call a precondition of rendering.
        if (effectManager == null) {
            effectManager = new EffectManager();
        }
        // resetState calls enterPhase, so it runs after all assets are in place.
        resetState();
        // HUD resources load on every call, after the battle state has been reset.
        HudOverlay.loadResources();
    }
    
    /**
     * Puts a new unit of the given type in enemy slot 0, 1 or 2, already summoned and inactive; it
     * adds exp and drops but no gold. Any other slot does nothing.
     */
    private void summonUnit(final int slot, final byte type) {
        switch (slot) {
            case 0: {
                // The slot's field is overwritten, so any unit already there, dead or alive, is
                // replaced without dispose; setType, setPosition and load run before the reward
                // reads, as in setupBattle.
                upperEnemy = new Unit();
                upperEnemy.setType(type);
                upperEnemy.setPosition(slotPoints[0][0], slotPoints[0][1]);
                upperEnemy.load();
                upperEnemy.summoned = true;
                upperEnemy.active = false;
                addExpReward(upperEnemy.expReward);
                planDrops(upperEnemy.bonusId);
                break;
            }
            case 1: {
                mainEnemy = new Unit();
                mainEnemy.setType(type);
                mainEnemy.setPosition(slotPoints[1][0], slotPoints[1][1]);
                mainEnemy.load();
                mainEnemy.summoned = true;
                mainEnemy.active = false;
                addExpReward(mainEnemy.expReward);
                planDrops(mainEnemy.bonusId);
                break;
            }
            case 2: {
                lowerEnemy = new Unit();
                lowerEnemy.setType(type);
                lowerEnemy.setPosition(slotPoints[2][0], slotPoints[2][1]);
                lowerEnemy.load();
                lowerEnemy.summoned = true;
                lowerEnemy.active = false;
                addExpReward(lowerEnemy.expReward);
                planDrops(lowerEnemy.bonusId);
                break;
            }
        }
    }
    
    /**
     * battlePhase is stored even when no unit is at actorSlot, so the action stays pending
     * without an animation. Actions 3 and 4 play nothing, and ids outside 0 to 5 are only stored.
     */
    private void enterPhase(final int phase) {
        // setupBattle leaves actorSlot at 0, so its closing enterPhase(0) plays no animation when
        // slot 0 has no enemy.
        BattleScreen.battlePhase = phase;
        if (!hasUnit(actorSlot)) {
            return;
        }
        switch (BattleScreen.battlePhase) {
            case 0: {
                getUnit(actorSlot).playAnimation(2);
                break;
            }
            case 1: {
                getUnit(actorSlot).playAnimation(3);
                break;
            }
            case 2: {
                getUnit(actorSlot).playAnimation(2);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                getUnit(actorSlot).playAnimation(2);
                break;
            }
        }
    }
    
    /**
     * Ends the current turn: back to phase 0 so update resumes ticking unit gauges, with the wheel
     * on entry 1 and the skill and item cursors cleared. actorSlot and targetSlot are left as they
     * are.
     */
    private void resetState() {
        enterPhase(0);
        menuStage = 0;
        chosenCommand = -1;
        commandCursor = 1;
        skillCursor = 0;
        itemScroll = 0;
        itemCursor = 0;
    }
    
    /**
     * Unlike resetState, this expects a unit at actorSlot and throws if getUnit returns null. A
     * unit with hp 0 or less starts with cursor 0 instead of 1.
     */
    private void startTurn() {
        // Phase 1 shows the command wheel for actorSlot; update calls this for party slots after
        // each of their actions while they are not stunned.
        enterPhase(1);
        menuStage = 0;
        chosenCommand = -1;
        if (getUnit(actorSlot).hp > 0) {
            commandCursor = 1;
        }
        else {
            commandCursor = 0;
        }
        skillCursor = 0;
        itemScroll = 0;
        itemCursor = 0;
    }
    
    /**
     * Each unit is disposed before its field is cleared. Because the shared images are set to null
     * here, the next loadAssets reloads them; magicEffects, effectManager and npcTable are kept.
     */
    public final void release() {
        backgroundImage = null;
        if (firstHero != null) {
            firstHero.dispose();
            firstHero = null;
        }
        if (secondHero != null) {
            secondHero.dispose();
            secondHero = null;
        }
        if (thirdHero != null) {
            thirdHero.dispose();
            thirdHero = null;
        }
        if (mainEnemy != null) {
            mainEnemy.dispose();
            mainEnemy = null;
        }
        if (upperEnemy != null) {
            upperEnemy.dispose();
            upperEnemy = null;
        }
        if (lowerEnemy != null) {
            lowerEnemy.dispose();
            lowerEnemy = null;
        }
        // The static arrays themselves are kept; only their entries are dropped, so the next
        // battle refills them.
        for (int i = 0; i < skillAni.length; ++i) {
            skillAni[i] = null;
        }
        for (int j = 0; j < heroFrames.length; ++j) {
            heroFrames[j] = null;
        }
        markerSprite = null;
        qiSprite = null;
        headImages = null;
        cursorImg = null;
        healImage = null;
        commandMenuImage = null;
        commandIcons = null;
        commandCursorSprite = null;
        dinta = null;
        logo = null;
        arrowsImage = null;
    }

	/**
	 * Routes a key press. While dialogue runs all keys go to talkScene; otherwise keys are ignored
	 * while a text popup is open, a guide dialog takes only KEY_NUM0, and everything else depends
	 * on battlePhase 1 (menus), 3 (reward messages) or 4 (defeat screens).
	 */
	public final void keyPressed(int keyCode) {
		switch(talkMode) {
		case 0:
			// Any popup state other than 0 swallows the key, so input waits until popupTimer has
			// let render close the popup.
			if (HudOverlay.getTextState()!= 0)
				return;
			// A guide dialog blocks the battle menus; only KEY_NUM0 acts on it, and every other
			// key is dropped.
			if(HudOverlay.overlayActive) {
				switch(keyCode) {
				case Canvas.KEY_NUM0:
					if (HudOverlay.overlayActive) {
						// Before the last page KEY_NUM0 turns the page; on the last page the
						// current subState decides the next step.
						if(TextScroller.instance.pageIndex==TextScroller.instance.lastPage) {
							switch(subState) {
							// Closing tips[0] moves the script to 1 and stops the gauge outline;
							// the first hero's next full gauge then shows tips[1].
							case 0:
								HudOverlay.overlayActive = false;
								HudOverlay.setPanelMode(2);
								subState=1;
								hintTimeBar=false;
								return;
							// From 1, tips[2] replaces the dialog and the qi row outline stops.
							case 1:
								subState=2;
								HudOverlay.showDialog(tips[2]);
								hintQiRow=false;
								return;
							// Cases that break here close the dialog at the shared code after the
							// switch and hand control to the menus: 2 becomes 3, 7 becomes 8, 12
							// becomes 13, and 1005 is left unchanged.
							case 2:
								subState=3;
								break;
							case 6:
								subState=7;
								HudOverlay.showDialog(tips[4]);
								return;
							case 7:
								subState=8;
								break;
							case 11:
								subState=12;
								HudOverlay.showDialog(tips[6]);
								return;
							case 12:
								subState=13;
								// Steps 13, 1002 and 1004 close the dialog without changing
								// subState.
								break;
							case 13:
								HudOverlay.overlayActive = false;
								HudOverlay.setPanelMode(2);
								return;
							case 1002:
								HudOverlay.overlayActive = false;
								HudOverlay.setPanelMode(2);
								return;
							case 1004:
								HudOverlay.overlayActive = false;
								HudOverlay.setPanelMode(2);
								return;
							case 1005:
								break;
							// Any other subState returns without closing, so the dialog stays on
							// its last page.
							default:
								return;
							}
							HudOverlay.overlayActive = false;
							HudOverlay.setPanelMode(2);
							return;
						}
						TextScroller.instance.nextPage();
					}
					return;
				default:
					return;
				}
			}
			// Only phases 1, 3 and 4 react to keys; in every other phase a press does nothing.
			switch(battlePhase) {
			case 1:
				switch(menuStage) {
				case 0:
					switch(chosenCommand) {
					case -1:
						switch(keyCode) {
						// -5 is grouped with KEY_NUM5, so both confirm the highlighted wheel
						// entry.
						case -5:
						case Canvas.KEY_NUM5:
							switch(commandCursor) {
							case 0:
								// Defending (enterPhase 6) waits 30 frames instead of 10 when
								// poisonTurns is active on the current unit.
								if(getUnit(actorSlot).poisonTurns>0) {
									enterPhase(6);
									waitTimer=30;
								} else {
									enterPhase(6);
									waitTimer=10;
								}
								// These pairs belong to battle 6's script: using entry 0 at an
								// even step moves it to the next odd step, and step 58 also starts
								// dialogue 0.
								if(subState==50) {
									subState=51;
								}
								if(subState==52) {
									subState=53;
								}
								if(subState==54) {
									subState=55;
								}
								if(subState==56) {
									subState=57;
								}
								if(subState==58) {
									subState=59;
									talkScene.startDialog(0);
								}
								break;
							case 1:
								// Attack needs at least one qi pip; the first target is the first
								// living enemy from slot 0, because nextFrontUnit(-1) tries 0,
								// then 1, then 2.
								if(getUnit(actorSlot).pipCount()>0) {
									chosenCommand = 1;
									menuStage = 1;
									targetSlot = nextFrontUnit(-1);
								}else {
									HudOverlay.showTextPopup("  真气点不足  ");
									popupTimer=30;
								}
								break;
							case 2://SPECIAL-SKILL
								// Skills need the actor unsealed and holding a pip. The card index
								// is skillCursor plus 0 for slot 4, 5 for slot 3 and 10 for slot
								// 5, so slot 3 with cursor 2 shows card 7.
								if(getUnit(actorSlot).sealTurns<=0) {
									if(getUnit(actorSlot).pipCount()>0) {
										chosenCommand = 2;
										switch(actorSlot) {
										case 3:
											selectedSkill = 5+skillCursor;
											break;
										case 4:
											selectedSkill = 0+skillCursor;
											break;
										case 5:
											selectedSkill = 10+skillCursor;
											break;
										}
										showSkillCard(selectedSkill);
									}else{
										HudOverlay.showTextPopup("  真气点不足  ");
										popupTimer=30;
									}
								}
								else{
									HudOverlay.showTextPopup("  绝学被封  ");
									popupTimer=30;
								}
								break;
							case 3://ITEM
								// Items need a non-empty inventory and a pip; the card shown is
								// the inventory entry at itemScroll + itemCursor.
								if(Inventory2.getInstance().getItemCount()>0) {
									if(getUnit(actorSlot).pipCount()>0) {
										chosenCommand = 3;
										showItemCard(itemScroll+itemCursor);
									}
									else{
										HudOverlay.showTextPopup("  真气点不足  ");
										popupTimer=30;
									}
								}
								else{
									HudOverlay.showTextPopup("  背包内没有道具  ");
									popupTimer=30;
								}
								break;
							case 4://ESCAPE
								if(getUnit(actorSlot).pipCount()>0) {
									// Phase 5 counts escapeTimer down for 50 frames before acting
									// on the result.
									escapeTimer=50;
									enterPhase(5);
									// A 50% roll; success also needs currentBattle to be 0, otherwise escape
									// always fails. The qi point is spent on success and failure
									// alike.
									if(GameUtil.randomBelow(100)<50){
										switch(currentBattle){
										case 0:
											escaped=true;
											HudOverlay.showTextPopup("  逃跑成功  ");
											popupTimer=30;
											break;
										default:
											escaped=false;
											HudOverlay.showTextPopup("  逃跑失败  ");
											popupTimer=30;
											break;
										}
									}
									else{
										escaped=false;
										HudOverlay.showTextPopup("  逃跑失败  ");
										popupTimer=30;
									}
									getUnit(actorSlot).addQi(-1);
								}
								else{
									HudOverlay.showTextPopup("  真气点不足  ");
									popupTimer=30;
								}
								break;
							}
							break;
						case -4:
						case -2:
						case Canvas.KEY_NUM6:
						case Canvas.KEY_NUM8:
							// Right and down advance the cursor, wrapping 4 to 0. While the script
							// waits for a particular choice (subState 3, 8, 13 or 1002) the move
							// is undone: the cursor is forced back onto attack, skill, entry 0 or
							// item and the matching tip is shown again.
							commandCursor = commandCursor+1;
							if (commandCursor > 4)
								commandCursor = 0;
							if(subState==3) {
								// Dropping back to 2 means the next KEY_NUM0 on tips[2] returns
								// the script to 3.
								subState=2;
								commandCursor=1;
								HudOverlay.showDialog(tips[2]);
								return;
							}
							if(subState==8) {
								subState=7;
								commandCursor=2;
								HudOverlay.showDialog(tips[4]);
								return;
							}
							if(subState==13) {
								commandCursor=0;
								HudOverlay.showDialog(tips[7]);
								return;
							}
							if(subState==1002) {
								commandCursor=3;
								HudOverlay.showDialog(tips[8]);
								return;
							}
							break;
						case -3:
						case -1:
						case Canvas.KEY_NUM2:
						case Canvas.KEY_NUM4:
							// Left and up move back, wrapping 0 to 4, with the same script locks
							// as the forward keys.
							commandCursor = commandCursor-1;
							if (commandCursor < 0)
								commandCursor = 4;
							if(subState==3) {
								subState=2;
								commandCursor=1;
								HudOverlay.showDialog(tips[2]);
								return;
							}
							if(subState==8) {
								subState=7;
								commandCursor=2;
								HudOverlay.showDialog(tips[4]);
								return;
							}
							if(subState==13) {
								commandCursor=0;
								HudOverlay.showDialog(tips[7]);
								return;
							}
							if(subState==1002) {
								commandCursor=3;
								HudOverlay.showDialog(tips[8]);
								return;
							}
							break;
						default:
							break;
						}
						break;
					// Attack switches straight to target selection, so this combination has no
					// keys of its own.
					case 1:
						break;
					case 2:
						// Skill list: -7 returns to the wheel with the cursor reset, confirm
						// validates the highlighted skill, and up and down move the cursor and
						// refresh the card.
						switch(keyCode) {
						case -7:
							chosenCommand = -1;
							skillCursor = 0;
							break;
						case -5:
						case Canvas.KEY_NUM5:
						{
							// From here selectedSkill holds the actor's real skill id from
							// skillIds rather than the card index used while browsing.
							selectedSkill = getUnit(actorSlot).skillIds[skillCursor];
							// Column 10 of the skill row is the qi pip cost and column 9 the mp
							// cost. The checks run in the order learned, qi, mp, and the first
							// failure shows its popup for 30 frames.
							int qiCost = SkillTable.getSkillData(selectedSkill)[10];
							int mpCost = SkillTable.getSkillData(selectedSkill)[9];
							if(getUnit(actorSlot).slotIds[skillCursor]>0) {
								if(getUnit(actorSlot).pipCount()>=qiCost) {
									if(getUnit(actorSlot).mp>=mpCost) {
										menuStage = 1;
										// Column 0 becomes targetScope. Own-side scopes start at
										// the first living party slot (nextBackUnit(2) tries 3,
										// then 4, then 5) and enemy scopes at the first living
										// enemy; no qi or mp is spent until the target is
										// confirmed.
										targetScope = SkillTable.getSkillData(selectedSkill)[0];
										switch(targetScope) {
										case -2:targetSlot = nextBackUnit(2);break;
										case -1:targetSlot = nextBackUnit(2);break;
										case 1:targetSlot = nextFrontUnit(-1);break;
										case 2:targetSlot = nextFrontUnit(-1);break;
										}
									}
									else{
										HudOverlay.showTextPopup("  内力不足  ");
										popupTimer=30;
									}
								}
								else {
									HudOverlay.showTextPopup("  真气点不足  ");
									popupTimer=30;
								}
							}
							else{
								HudOverlay.showTextPopup("  没有领悟当前技能  ");
								popupTimer=30;
							}
							break;
						}
						case -2:
						case Canvas.KEY_NUM8:
							// The cursor stops at 4 and at 0 without wrapping; the card index is
							// rebuilt from the actor's slot on each press.
							if(skillCursor<4){skillCursor = skillCursor+1;}
							switch(actorSlot) {
							case 3:
								selectedSkill = 5+skillCursor;
								break;
							case 4:
								selectedSkill = 0+skillCursor;
								break;
							case 5:
								selectedSkill = 10+skillCursor;
								break;
							}
							showSkillCard(selectedSkill);
							break;
						case -1:
						case Canvas.KEY_NUM2:
							if(skillCursor>0){
								skillCursor = skillCursor-1;
							}
							switch(actorSlot) {
							case 3:
								selectedSkill = 5+skillCursor;
								break;
							case 4:
								selectedSkill = 0+skillCursor;
								break;
							case 5:
								selectedSkill = 10+skillCursor;
								break;
							}
							showSkillCard(selectedSkill);
							break;
						default:
							break;
						}
						break;
					case 3:
						// Item list: confirm reads column 1 of the item row as targetScope and
						// column 4 as its kind; kinds 21 and 22 make dead party members
						// selectable.
						switch(keyCode) {
						case -7:
							chosenCommand = -1;
							break;
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
							if(Inventory2.getInstance().getItemCount()!=0) {
								menuStage = 1;
								int selectedItemId=Inventory2.getInstance().getItem(itemScroll+itemCursor)[0];
								targetScope=ItemDatabase.getItemData(selectedItemId)[1];
								switch(ItemDatabase.getItemData(selectedItemId)[4]) {
								case 21:
								case 22:
									allowDeadTarget=true;
									break;
								default:
									allowDeadTarget=false;
									break;
								}
								switch(targetScope) {
								// Both item scopes start on the party at the first eligible slot
								// from 3; any other scope value leaves targetSlot as it was.
								case 1:targetSlot = nextBackUnit(2);break;
								case 2:targetSlot = nextBackUnit(2);break;
								}
							}
							else{
								System.out.println("没有道具");
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							// The cursor moves down the five visible rows first, then the list
							// scrolls. With 8 items, cursor 4 and scroll 0 select index 4; one
							// more press gives scroll 1 (index 5), and scrolling stops at index 7.
							if(itemCursor<4){
								if(itemCursor<Inventory2.getInstance().getItemCount()-1)
									itemCursor = itemCursor+1;
							}else{
								if(itemScroll+itemCursor<Inventory2.getInstance().getItemCount()-1)
									itemScroll = itemScroll+1;
							}
							showItemCard(itemScroll+itemCursor);
							break;
						case -1:
						case Canvas.KEY_NUM2:
							// Up mirrors down: the cursor rises to row 0, then the list scrolls
							// back toward index 0.
							if(itemCursor>0){
								itemCursor= itemCursor-1;
							}else {
								if(itemScroll>0) {
									itemScroll= itemScroll-1;
								}
							}
							showItemCard(itemScroll+itemCursor);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				// Target selection: each command's -7 returns to the wheel and its confirm runs
				// the action.
				case 1:
					switch(chosenCommand) {
					case -1:
						break;
					case 1:
						switch(keyCode) {
						case -7:
							menuStage = 0;
							chosenCommand = -1;
							break;
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
							// Attack hits the current enemy slot; steps 72 and 74 of battle 7's
							// script only advance when that target is slot 1.
							executeAttack();
							if(subState==3) {
								subState=4;
							}
							if(subState==17) {
								subState=18;
							}
							if(subState==20) {
								subState=21;
							}
							if(subState==72&&targetSlot==1) {
								subState=73;
							}
							if(subState==74&&targetSlot==1) {
								subState=75;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							// Down and up cycle among living enemies only, wrapping across slots 0
							// to 2.
							targetSlot = nextFrontUnit(targetSlot);
							break;
						case -1:
						case Canvas.KEY_NUM2:
							targetSlot = prevFrontUnit(targetSlot);
							break;
						default:
							break;
						}
						break;
					case 2:
						switch(keyCode) {
						case -7:
							menuStage = 0;
							chosenCommand = -1;
							break;
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
						{
							// The costs are read again from the skill row and spent now, just
							// before setupMove, which relies on the targetScope stored when the
							// skill was chosen.
							int skillId = getUnit(actorSlot).skillIds[skillCursor];
							int qiCost = SkillTable.getSkillData(skillId)[10];
							int mpCost = SkillTable.getSkillData(skillId)[9];
							getUnit(actorSlot).addQi(-qiCost);
							getUnit(actorSlot).addMp(-mpCost);
							setupMove(skillId);
							// Script steps advanced by a confirmed skill: 8 to 9, 17 to 18, 20 to
							// 21, and 72 or 74 when aimed at slot 1.
							if(subState==8) {
								subState=9;
							}
							if(subState==17) {
								subState=18;
							}
							if(subState==20) {
								subState=21;
							}
							if(subState==72&&targetSlot==1) {
								subState=73;
							}
							if(subState==74&&targetSlot==1) {
								subState=75;
							}
							break;
						}
						case -2:
						case Canvas.KEY_NUM8:
							// Navigation follows the scope: own-side scopes cycle party slots 3 to
							// 5 and enemy scopes cycle slots 0 to 2.
							switch(targetScope) {
							case -2:
							case -1:
								targetSlot = nextBackUnit(targetSlot);
								break;
							case 1:
							case 2:
								targetSlot = nextFrontUnit(targetSlot);
								break;
							default:
								break;
							}
							break;
						case -1:
						case Canvas.KEY_NUM2:
							switch(targetScope) {
							case -2:
							case -1:
								targetSlot = prevBackUnit(targetSlot);
								break;
							case 1:
							case 2:
								targetSlot = prevFrontUnit(targetSlot);
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
						break;
					case 3:
						switch(keyCode) {
						case -7:
							menuStage = 0;
							chosenCommand = -1;
							break;
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
						{
							// Column 0 of the inventory entry is the item id used both for the
							// usefulness checks and for the ItemDatabase row.
							int itemId = Inventory2.getInstance().getItem(itemScroll+itemCursor)[0];
							// refuse items that would have no effect on the current target(s)
							switch(itemId) {
							// Ids 0 and 1 are refused when the target's hp already equals maxHp();
							// ids 2 and 3 when its mp equals maxMp().
							case 0:
							case 1:
								if(getUnit(targetSlot).hp==getUnit(targetSlot).maxHp()) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 2:
							case 3:
								if(getUnit(targetSlot).mp==getUnit(targetSlot).maxMp()) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 4:
							// Ids 4 and 18 are refused on a present living target.
							case 18:
								if(hasUnit(targetSlot)&&!getUnit(targetSlot).dead) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 5:
							case 6:
								// Party-wide ids 5 and 6: the loop walks slots 3 to 5 while each
								// slot is empty, dead, inactive or at full hp, and refuses only if
								// slot 5 meets that too. With slot 3 full and slot 4 hurt the loop
								// stops at 4 and the item is allowed.
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).hp==getUnit(slot).maxHp());slot++) {
									if(slot==5) {
										HudOverlay.showTextPopup("无需使用该物品");
										popupTimer=60;
										return;
									}
								}
								break;
							case 7:
							case 8:
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).mp==getUnit(slot).maxMp());slot++) {
									if(slot==5) {
										HudOverlay.showTextPopup("无需使用该物品");
										popupTimer=60;
										return;
									}
								}
								break;
							case 9:
								if(getUnit(targetSlot).mp==getUnit(targetSlot).maxMp()
										&&getUnit(targetSlot).hp==getUnit(targetSlot).maxHp()) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 10:
								// && binds tighter than ||, so a slot is skipped when it is empty,
								// dead, inactive, or full on both mp and hp; one bar below its
								// maximum is enough to allow the item.
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).mp==getUnit(slot).maxMp()
										&&getUnit(slot).hp==getUnit(slot).maxHp());slot++) {
									if(slot==5) {
										HudOverlay.showTextPopup("无需使用该物品");
										popupTimer=60;
										return;
									}
								}
								break;
							case 11:
								if(getUnit(targetSlot).mp==getUnit(targetSlot).maxMp()
										&&getUnit(targetSlot).hp==getUnit(targetSlot).maxHp()) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 12:
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).mp==getUnit(slot).maxMp()
										&&getUnit(slot).hp==getUnit(slot).maxHp());slot++) {
									if(slot==5) {
										HudOverlay.showTextPopup("无需使用该物品");
										popupTimer=60;
										return;
									}
								}
								break;
							case 13:
								// Ids 13 to 16 are refused when the present target has no poison,
								// stun, seal or confusion counter left, respectively.
								if(hasUnit(targetSlot)&&getUnit(targetSlot).poisonTurns<=0) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 14:
								if(hasUnit(targetSlot)&&getUnit(targetSlot).stunTurns<=0) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 15:
								if(hasUnit(targetSlot)&&getUnit(targetSlot).sealTurns<=0) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 16:
								if(hasUnit(targetSlot)&&getUnit(targetSlot).confusionTurns<=0) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							case 17:
								// Id 17 is refused only when all four counters are at 0 or below.
								if(hasUnit(targetSlot)&&getUnit(targetSlot).confusionTurns<=0&&hasUnit(targetSlot)
										&&getUnit(targetSlot).sealTurns<=0&&hasUnit(targetSlot)&&getUnit(targetSlot).poisonTurns<=0
										&&hasUnit(targetSlot)&&getUnit(targetSlot).stunTurns<=0) {
									HudOverlay.showTextPopup("无需使用该物品");
									popupTimer=60;
									return;
								}
								break;
							default:
								break;
							}
							int[] item = ItemDatabase.getItemData(itemId);
							// Column 4 of the item row selects a special effect applied before the
							// plain amounts: kinds 9 to 12 clear one status counter, and when that
							// counter is already 0 HUD effect 0 is drawn above the target instead.
							switch(item[4]) {
							case 9:
								if(getUnit(targetSlot).poisonTurns==0) {
									HudOverlay.addEffect(0, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
									break;
								}
								getUnit(targetSlot).poisonTurns=0;
								break;
							case 10:
								if(getUnit(targetSlot).stunTurns==0) {
									HudOverlay.addEffect(0, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
									break;
								}
								getUnit(targetSlot).stunTurns=0;
								break;
							case 11:
								if(getUnit(targetSlot).sealTurns==0) {
									HudOverlay.addEffect(0, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
									break;
								}
								getUnit(targetSlot).sealTurns=0;
								break;
							case 12:
								if(getUnit(targetSlot).confusionTurns==0) {
									HudOverlay.addEffect(0, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
									break;
								}
								getUnit(targetSlot).confusionTurns=0;
								break;
							case 16:
								// Kind 16 adds maxHp() and maxMp() to a living target and shows
								// both amounts; a dead target only gets HUD effect 0.
								if(!getUnit(targetSlot).dead) {
									int maxHp = getUnit(targetSlot).maxHp();
									int maxMp = getUnit(targetSlot).maxMp();
									getUnit(targetSlot).addHp(maxHp);
									getUnit(targetSlot).addMp(maxMp);
									HudOverlay.addDamageNumber(1, maxHp, getUnit(targetSlot).x,
											getUnit(targetSlot).y-60);
									HudOverlay.addDamageNumber(1, maxMp, getUnit(targetSlot).x,
											getUnit(targetSlot).y-45);
									break;
								}
								HudOverlay.addEffect(0, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
								break;
							case 20:
								// Kind 20 applies the same full restore to each present living
								// party member; getUnit(4), (3) and (5) are firstHero, secondHero
								// and thirdHero.
								if(firstHero!=null&&!firstHero.dead) {
									int maxHp = getUnit(4).maxHp();
									int maxMp = getUnit(4).maxMp();
									getUnit(4).addHp(maxHp);
									getUnit(4).addMp(maxMp);
									HudOverlay.addDamageNumber(1, maxHp, getUnit(4).x, getUnit(4).y-60);
									HudOverlay.addDamageNumber(1, maxMp, getUnit(4).x, getUnit(4).y-45);
								}
								if(secondHero!=null&&!secondHero.dead) {
									int maxHp = getUnit(3).maxHp();
									int maxMp = getUnit(3).maxMp();
									getUnit(3).addHp(maxHp);
									getUnit(3).addMp(maxMp);
									HudOverlay.addDamageNumber(1, maxHp, getUnit(3).x, getUnit(3).y-60);
									HudOverlay.addDamageNumber(1, maxMp, getUnit(3).x, getUnit(3).y-45);
								}
								if(thirdHero!=null&&!thirdHero.dead) {
									int maxHp = getUnit(5).maxHp();
									int maxMp = getUnit(5).maxMp();
									getUnit(5).addHp(maxHp);
									getUnit(5).addMp(maxMp);
									HudOverlay.addDamageNumber(1, maxHp, getUnit(5).x, getUnit(5).y-60);
									HudOverlay.addDamageNumber(1, maxMp, getUnit(5).x, getUnit(5).y-45);
								}
								break;
							case 22:
								if(getUnit(targetSlot).dead) {
									// Kind 22 revives a dead target with item[5] percent of its
									// maxima: maxHp 200 and item[5] 50 give 100 hp. reset and
									// stateTime 0 then restart its state.
									int hpGain = getUnit(targetSlot).maxHp()*item[5]/100;
									int mpGain = getUnit(targetSlot).maxMp()*item[5]/100;
									getUnit(targetSlot).dead = false;
									getUnit(targetSlot).addHp(hpGain);
									getUnit(targetSlot).addMp(mpGain);
									HudOverlay.addDamageNumber(1, hpGain, getUnit(targetSlot).x,
											getUnit(targetSlot).y-60);
									HudOverlay.addDamageNumber(1, mpGain, getUnit(targetSlot).x,
											getUnit(targetSlot).y-45);
									getUnit(targetSlot).reset();
									getUnit(targetSlot).stateTime=0;
									break;
								}
								HudOverlay.addEffect(0, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
								break;
							case 46:
								// Kind 46 clears all four status counters at once, unless all four
								// are already 0.
								if(getUnit(targetSlot).poisonTurns==0&&getUnit(targetSlot).stunTurns==0
										&&getUnit(targetSlot).sealTurns==0
										&&getUnit(targetSlot).confusionTurns==0) {
									HudOverlay.addEffect(0, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
									break;
								}
								getUnit(targetSlot).poisonTurns=0;
								getUnit(targetSlot).stunTurns=0;
								getUnit(targetSlot).sealTurns=0;
								getUnit(targetSlot).confusionTurns=0;
								break;
							default:
								break;
							}
							// Column 1 of the item row selects scope: 1 applies the amounts to targetSlot
							// only, any other value applies them to every living party slot 3..5.
							if(item[1]==1) {
								// Columns 2 and 3 hold the hp and mp amounts; a zero or negative
								// value adds nothing.
								if(item[2]>0) {
									int amount = item[2];
									getUnit(targetSlot).addHp(amount);
									HudOverlay.addDamageNumber(1, amount, getUnit(targetSlot).x, getUnit(targetSlot).y-60);
								}
								if(item[3]>0) {
									int amount = item[3];
									getUnit(targetSlot).addMp(amount);
									HudOverlay.addDamageNumber(1, amount, getUnit(targetSlot).x, getUnit(targetSlot).y-45);
								}
							} else {
								// Any other scope value applies the amounts to each present living
								// party slot 3 to 5, whatever targetSlot is.
								for(int slot=3;slot<6;slot++) {
									if(item[2]>0&&hasUnit(slot)&&!getUnit(slot).dead) {
										int amount = item[2];
										getUnit(slot).addHp(amount);
										HudOverlay.addDamageNumber(1, amount, getUnit(slot).x, getUnit(slot).y-60);
									}
									if(item[3]>0&&hasUnit(slot)&&!getUnit(slot).dead) {
										int amount = item[3];
										getUnit(slot).addMp(amount);
										HudOverlay.addDamageNumber(1, amount, getUnit(slot).x, getUnit(slot).y-45);
									}
								}
							}
							// The inventory entry at itemScroll + itemCursor loses one unit and
							// the actor spends one pip and plays animation 12; the cursors then go
							// back to the top of the list.
							HudOverlay.showTextPopup("  使用成功  ");
							allowDeadTarget=false;
							popupTimer=60;
							Inventory2.getInstance().removeItem(itemScroll+itemCursor,1);
							getUnit(actorSlot).addQi(-1);
							getUnit(actorSlot).playAnimation(12);
							getUnit(targetSlot).playEffect();
							// After an item, control passes to battlePhase 7 with an 80-frame
							// delay before the next step.
							battlePhase=7;
							waitTimer=80;
							itemScroll=0;
							itemCursor=0;
							// In the script, using an item at 1002 moves to 1003, which phase 7
							// then walks through tips[11], tips[12], dialogue 4 and the field
							// restart.
							if(subState==1002) {
								subState=1003;
							}
							break;
						}
						case -2:
						case Canvas.KEY_NUM8:
							targetSlot = nextBackUnit(targetSlot);
							break;
						case -1:
						case Canvas.KEY_NUM2:
							targetSlot = prevBackUnit(targetSlot);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				// In the reward phase keys go to HudOverlay's message handling; render removes a
				// reward entry once the message state returns to 0.
				HudOverlay.handleMessageKey(keyCode);
				break;
			case 4:
				// At subState 62 the defeat is scripted and ended by render, so keys are ignored.
				if(subState==62)
					return;
				switch(defeatStage) {
				// Stage 1: -7 quits to the menu and resets the inventory; -6 opens the save-slot
				// list.
				case 1:
					switch(keyCode) {
					case -7:
						quitToMenu();
						Inventory2.getInstance().reset();
						break;
					case -6:
						defeatStage=2;
						break;
					default:
						break;
					}
					break;
				case 2:
					switch(keyCode) {
					case -7:
						quitToMenu();
						Inventory2.getInstance().reset();
						break;
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						// Column 0 of -1 marks an empty save slot, which only shows a popup.
						if (GameSaveManager.getSlotRow(GameSaveManager.currentSlot)[0] == -1) {
							HudOverlay.showTextPopup("  无存档  ");
							popupTimer = 30;
							break;
						}
						// Loading runs in a fixed order: clear the inventory and reward queue,
						// load defaults, read the chosen slot, apply it to the game state, then
						// switch to scene 3 at the saved index and hand control back with state 0.
						Inventory2.getInstance().reset();
						rewardQueue.removeAllElements();
						GameSaveManager.initDefaults();
						GameSaveManager.loadGame(GameSaveManager.currentSlot);
						GameSaveManager.applyToGameState();
						GameScene2.setScene(3, GameSaveManager.sceneIndex);
						GameScene2.releaseBattleEffects=true;
						GameController.state = 0;
						break;
					case -2:
					case Canvas.KEY_NUM8:
						// Only slots 0 and 1 exist; the keys clamp currentSlot to that range.
						if(GameSaveManager.currentSlot<1)
							GameSaveManager.currentSlot++;
						break;
					case -1:
					case Canvas.KEY_NUM2:
						if(GameSaveManager.currentSlot>0)
							GameSaveManager.currentSlot--;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// KEY_NUM7 in phase 4 leaves for the field from any defeat stage and drops pending
				// rewards.
				if(keyCode==Canvas.KEY_NUM7) {
					GameScene2.startField();
					rewardQueue.removeAllElements();
					return;
				}
				break;
			default:
				break;
			}
			return;
		case 1:
			// While dialogue runs, every key goes to the dialogue scene.
			talkScene.handleKey(keyCode);
			break;
		default:
			break;
		}
	}

   /**
    * Releases have no effect; all input is handled on press.
    */
   public final void keyReleased(int key) {
   }

   /**
    * Switches to scene 1 with index -1 and sets the controller mode to 0; both defeat-screen quit
    * keys use it.
    */
   private static void quitToMenu() {
      GameScene2.setScene(1, -1);
      GameController.mode = 0;
   }

   /**
    * Draws one frame and also advances state that only lives here: reward payout in phase 3, the
    * defeat flash and prompts in phase 4, the popup timeout, and marker and text scrolling. Layers
    * go back to front: backdrop, unit bodies, phase 1 markers, unit overlays, effects and numbers,
    * the bottom panel with name tags and cards, menu windows, phase screens, then popups, dialog,
    * messages and the talk scene. x and y shift the backdrop and the overlays.
    */
   public final void render(Graphics g, int x, int y) {
      if (!showBackground) {
         // moving speed lines instead of the background
         if (this.speedLines == null) {
            // Built on first use: x within 120 plus or minus 120, y within 160 plus or minus 100
            // and speed 30 to 60, with the two line images loaded alongside.
            this.speedLines = new int[15][3];

            for (int i = 0; i < this.speedLines.length; ++i) {
               this.speedLines[i][0] = 120 + GameUtil.randomRange(-120, 120);
               this.speedLines[i][1] = 160 + GameUtil.randomRange(-100, 100);
               this.speedLines[i][2] = GameUtil.randomRange(30, 60);
            }

            this.lineImages = new Image[2];

            for (int i = 0; i < 2; ++i) {
               this.lineImages[i] = ImageLoader.loadImage("/attack/line" + i + ".png");
            }
         }

         for (int i = 0; i < this.speedLines.length; ++i) {
            // Speed picks the image; respawned lines get speed 10 to 20, so after their first pass
            // every line draws the first image. Anchor 3 centres each image on its point.
            if (this.speedLines[i][2] < 45) {
               g.drawImage(this.lineImages[0], this.speedLines[i][0], this.speedLines[i][1], 3);
            } else {
               g.drawImage(this.lineImages[1], this.speedLines[i][0], this.speedLines[i][1], 3);
            }

            // Each line moves left by its speed every frame; once past x -50 it restarts at x 370
            // with a new height and a slower speed.
            this.speedLines[i][0] -= this.speedLines[i][2];
            if (this.speedLines[i][0] < -50) {
               this.speedLines[i][0] = 370;
               this.speedLines[i][1] = 160 + GameUtil.randomRange(-100, 100);
               this.speedLines[i][2] = GameUtil.randomRange(10, 20);
            }
         }
      } else {
         // Copies are placed side by side until the 240 px width is covered: a 100 px wide image
         // draws 240 / 100 + 1 = 3 copies, at x, x + 100 and x + 200. Anchor 20 is TOP|LEFT.
         int width = this.backgroundImage.getWidth();

         for (int i = 0; i < 240 / width + 1; ++i) {
            g.drawImage(this.backgroundImage, width * i + x, y, 20);
         }
      }

      // Bodies are drawn before the effects. A unit marked dead on the left side is skipped
      // entirely.
      if (this.secondHero != null) {
         this.secondHero.draw(g);
      }

      if (this.firstHero != null) {
         this.firstHero.draw(g);
      }

      if (this.thirdHero != null) {
         this.thirdHero.draw(g);
      }

      if (this.mainEnemy != null && !this.mainEnemy.dead) {
         this.mainEnemy.draw(g);
      }

      if (this.upperEnemy != null && !this.upperEnemy.dead) {
         this.upperEnemy.draw(g);
      }

      if (this.lowerEnemy != null && !this.lowerEnemy.dead) {
         this.lowerEnemy.draw(g);
      }

      // Markers appear only in phase 1: on the actor while the wheel or a list is open, on the
      // target in menuStage 1, and on every living unit of a side for side-wide scopes.
      switch (battlePhase) {
         case 1:
            switch (this.menuStage) {
               case 0:
                  this.markerSprite.draw(g, slotPoints[this.actorSlot][0], slotPoints[this.actorSlot][1]);
                  break;
               case 1:
                  switch (this.chosenCommand) {
                     case 1:
                        this.markerSprite.draw(g, slotPoints[this.targetSlot][0], slotPoints[this.targetSlot][1]);
                        break;
                     case 2:
                        this.markerSprite.draw(g, slotPoints[this.targetSlot][0], slotPoints[this.targetSlot][1]);
                        switch (this.targetScope) {
                           // Skill scope -2 marks each living party slot and scope 2 each living
                           // enemy slot, in addition to the targetSlot marker drawn just before.
                           case -2:
                              if (this.firstHero != null && !this.firstHero.dead) {
                                 this.markerSprite.draw(g, slotPoints[4][0], slotPoints[4][1]);
                              }

                              if (this.secondHero != null && !this.secondHero.dead) {
                                 this.markerSprite.draw(g, slotPoints[3][0], slotPoints[3][1]);
                              }

                              if (this.thirdHero != null && !this.thirdHero.dead) {
                                 this.markerSprite.draw(g, slotPoints[5][0], slotPoints[5][1]);
                              }
                              break;
                           case -1:
                              this.markerSprite.draw(g, slotPoints[this.targetSlot][0], slotPoints[this.targetSlot][1]);
                              break;
                           case 1:
                              this.markerSprite.draw(g, slotPoints[this.targetSlot][0], slotPoints[this.targetSlot][1]);
                              break;
                           case 2:
                              if (this.mainEnemy != null && !this.mainEnemy.dead) {
                                 this.markerSprite.draw(g, slotPoints[1][0], slotPoints[1][1]);
                              }

                              if (this.upperEnemy != null && !this.upperEnemy.dead) {
                                 this.markerSprite.draw(g, slotPoints[0][0], slotPoints[0][1]);
                              }

                              if (this.lowerEnemy != null && !this.lowerEnemy.dead) {
                                 this.markerSprite.draw(g, slotPoints[2][0], slotPoints[2][1]);
                              }
                              break;
                           default:
                              break;
                        }
                        break;
                     case 3:
                        // For items, scope 1 marks the single target and scope 2 every living
                        // party member.
                        switch (this.targetScope) {
                           case 1:
                              this.markerSprite.draw(g, slotPoints[this.targetSlot][0], slotPoints[this.targetSlot][1]);
                              break;
                           case 2:
                              if (this.firstHero != null && !this.firstHero.dead) {
                                 this.markerSprite.draw(g, slotPoints[4][0], slotPoints[4][1]);
                              }

                              if (this.secondHero != null && !this.secondHero.dead) {
                                 this.markerSprite.draw(g, slotPoints[3][0], slotPoints[3][1]);
                              }

                              if (this.thirdHero != null && !this.thirdHero.dead) {
                                 this.markerSprite.draw(g, slotPoints[5][0], slotPoints[5][1]);
                              }
                              break;
                           default:
                              break;
                        }
                        break;
                     default:
                        this.markerSprite.draw(g, slotPoints[this.targetSlot][0], slotPoints[this.targetSlot][1]);
                        break;
                  }
                  break;
               default:
                  break;
            }

            // The marker animation advances only while phase 1 draws it.
            this.markerSprite.nextFrame();
            break;
         default:
            break;
      }

      // drawAt runs for every present unit, dead or alive, after the bodies and markers, so
      // whatever it draws sits above them.
      if (this.upperEnemy != null) {
         this.upperEnemy.drawAt(g, x, y);
      }

      if (this.mainEnemy != null) {
         this.mainEnemy.drawAt(g, x, y);
      }

      if (this.lowerEnemy != null) {
         this.lowerEnemy.drawAt(g, x, y);
      }

      if (this.secondHero != null) {
         this.secondHero.drawAt(g, x, y);
      }

      if (this.firstHero != null) {
         this.firstHero.drawAt(g, x, y);
      }

      if (this.thirdHero != null) {
         this.thirdHero.drawAt(g, x, y);
      }

      if (magicEffects != null) {
         magicEffects.render(g);
      }

      // effectManager has no null check here, so loadAssets must have created it before the first
      // frame.
      effectManager.draw(g);
      HudOverlay.drawDamageNumbers(g, x, y);
      HudOverlay.drawEffects(g, x, y);
      g.setColor(16304228);
      // The bottom strip from y 268 is filled before the cards are drawn over it.
      g.fillRect(0, 268, 240, 52);
      switch (battlePhase) {
         case 0:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            // Phases 0 to 7 all draw the same panel: enemy name tags stacked from y 5 in steps of
            // wideCharWidth + 10, and the three hero cards at x 0, 80 and 160. + binds tighter
            // than <<, so the third tag sits at 5 + ((w + 10) << 1); w = 12 gives tags at 5, 27
            // and 49. Before setup (-100) none are drawn.
            this.drawNameTag(g, this.upperEnemy, 0, 5 + 0);
            this.drawNameTag(g, this.mainEnemy, 0, 5 + (GameConfig.wideCharWidth + 10));
            this.drawNameTag(g, this.lowerEnemy, 0, 5 + (GameConfig.wideCharWidth + 10 << 1));
            // The cy argument 240 is not used: drawUnitCard places each card at 240 plus the
            // unit's offsetY.
            this.drawUnitCard(g, this.firstHero, 0, 240);
            this.drawUnitCard(g, this.secondHero, 80, 240);
            this.drawUnitCard(g, this.thirdHero, 160, 240);
            break;
         case 1:
            this.drawNameTag(g, this.upperEnemy, 0, 5 + 0);
            this.drawNameTag(g, this.mainEnemy, 0, 5 + (GameConfig.wideCharWidth + 10));
            this.drawNameTag(g, this.lowerEnemy, 0, 5 + (GameConfig.wideCharWidth + 10 << 1));
            this.drawUnitCard(g, this.firstHero, 0, 240);
            this.drawUnitCard(g, this.secondHero, 80, 240);
            this.drawUnitCard(g, this.thirdHero, 160, 240);
            break;
         default:
            break;
      }

      // The shared star animation steps here once per frame, and once more while a filled skill
      // slot is shown in the skill window.
      Inventory.starSprite.nextFrame();
      this.drawBattleState(g);
      phaseSwitch:
      switch (battlePhase) {
         case 3:
            // hand out the queued battle rewards one message at a time
            if (this.rewardQueue.size() != 0) {
               // Only the head entry is processed: step 0 builds its text and applies its reward
               // at once, and step 1 waits for the message to close before removing it.
               switch (this.rewardStep) {
                  case 0:
                     this.rewardEntry = (int[]) this.rewardQueue.elementAt(0);
                     switch (this.rewardEntry[0]) {
                        case -2:
                           // No gold skips the message; step 1 then removes the entry as soon as
                           // the message state reads 0.
                           if (this.goldReward <= 0) {
                              this.rewardStep = 1;
                              break phaseSwitch;
                           }

                           // Gold is split in units of 1000, 100 and 1 for the text: 1234 gives 1,
                           // 2 and 34; 345 gives 3 and 45; 57 stays 57. The whole amount is added
                           // to Inventory2.gold.
                           if (this.goldReward < 100) {
                              this.rewardText = "\u83b7\u5f97\u91d1\u94b1: " + this.goldReward + "\u8d2f";
                           } else if (this.goldReward < 1000) {
                              this.rewardText = "\u83b7\u5f97\u91d1\u94b1: " + this.goldReward / 100 + "\u94f6" + this.goldReward % 100 + "\u8d2f";
                           } else {
                              this.rewardText = "\u83b7\u5f97\u91d1\u94b1: " + this.goldReward / 1000 + "\u91d1" + this.goldReward % 1000 / 100 + "\u94f6" + this.goldReward % 100 + "\u8d2f";
                           }

                           Inventory2.gold += this.goldReward;
                           break;
                        case -1:
                           // Each of the three Flags units gains the full exp total; it is not
                           // divided among them.
                           this.rewardText = "\u83b7\u5f97\u7ecf\u9a8c: " + this.expReward;
                           Flags.firstUnit.addExp(this.expReward);
                           Flags.secondUnit.addExp(this.expReward);
                           Flags.thirdUnit.addExp(this.expReward);
                           break;
                        case 0:
                           this.rewardText = "\u83b7\u5f97\u6b66\u5668: " + ItemDatabase.weaponNames[this.rewardEntry[1]] + "X" + this.rewardEntry[2];
                           // Weapons and accessories are added once, whatever the count in
                           // rewardEntry[2]. Only potions pass the count through.
                           Inventory2.getInstance().addWeapon(this.rewardEntry[1], 0, 0);
                           break;
                        case 1:
                           this.rewardText = "\u83b7\u5f97\u9970\u54c1: " + ItemDatabase.accessoryNames[this.rewardEntry[1]] + "X" + this.rewardEntry[2];
                           Inventory2.getInstance().addAccessory(this.rewardEntry[1], 0, 0);
                           break;
                        case 2:
                           this.rewardText = "\u83b7\u5f97\u836f\u54c1: " + ItemDatabase.itemNames[this.rewardEntry[1]] + "X" + this.rewardEntry[2];
                           Inventory2.getInstance().addItem(this.rewardEntry[1], this.rewardEntry[2]);
                           break;
                        case 4:
                           this.rewardText = "\u83b7\u5f97\u4efb\u52a1\u7269\u54c1: " + (String) null + "X" + this.rewardEntry[2];
                           break;
                        default:
                           break;
                     }

                     HudOverlay.showMessage(this.rewardText, false);
                     this.rewardStep = 1;
                     break;
                  case 1:
                     // Once the message closes the head entry is removed; an empty queue ends the
                     // battle: the field restarts, win flags and revivals are applied and the game
                     // state is synced.
                     if (HudOverlay.getMessageState() == 0) {
                        this.rewardQueue.removeElementAt(0);
                        this.rewardStep = 0;
                        if (this.rewardQueue.size() == 0) {
                           GameScene2.startField();
                           // Entries found in the queue after startField returns are granted
                           // straight to the inventory without messages, then cleared.
                           if (this.rewardQueue.size() != 0) {
                              for (int i = 0; i < this.rewardQueue.size(); ++i) {
                                 int[] entry = (int[]) this.rewardQueue.elementAt(i);
                                 switch (entry[0]) {
                                    case 0:
                                       Inventory2.getInstance().addWeapon(entry[1], 0, 0);
                                       break;
                                    case 1:
                                       Inventory2.getInstance().addAccessory(entry[1], 0, 0);
                                       break;
                                    case 2:
                                       Inventory2.getInstance().addItem(entry[1], entry[2]);
                                       break;
                                    default:
                                       break;
                                 }
                              }

                              this.rewardQueue.removeAllElements();
                           }

                           // Only these battle ids record a win flag.
                           switch (currentBattle) {
                              case 5:
                                 Flags.wonBattle5 = true;
                                 break;
                              case 10:
                                 Flags.wonBattle10 = true;
                                 break;
                              case 11:
                                 Flags.wonBattle11 = true;
                                 break;
                              case 12:
                                 Flags.wonBattle12 = true;
                                 break;
                              case 13:
                                 Flags.wonBattle13 = true;
                                 break;
                              case 14:
                                 Flags.wonBattle14 = true;
                                 break;
                              case 15:
                                 Flags.wonBattle15 = true;
                                 break;
                              case 23:
                                 Flags.wonBattle23 = true;
                                 break;
                              case 24:
                                 Flags.wonBattle24 = true;
                                 break;
                              case 25:
                                 Flags.wonBattle25 = true;
                                 break;
                              case 26:
                                 Flags.wonBattle26 = true;
                                 break;
                              case 27:
                                 Flags.wonBattle27 = true;
                                 break;
                              case 28:
                                 Flags.wonBattle28 = true;
                                 break;
                              default:
                                 break;
                           }

                           // Fallen party members come back with dead cleared and 1 hp and 1 mp
                           // added before syncFromPlayers stores the state.
                           if (Flags.firstUnit.dead) {
                              Flags.firstUnit.dead = false;
                              Flags.firstUnit.addHp(1);
                              Flags.firstUnit.addMp(1);
                           }

                           if (Flags.secondUnit.dead) {
                              Flags.secondUnit.dead = false;
                              Flags.secondUnit.addHp(1);
                              Flags.secondUnit.addMp(1);
                           }

                           if (Flags.thirdUnit.dead) {
                              Flags.thirdUnit.dead = false;
                              Flags.thirdUnit.addHp(1);
                              Flags.thirdUnit.addMp(1);
                           }

                           GameSaveManager.syncFromPlayers();
                           this.rewardQueue.removeAllElements();
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
            break;
         case 4:
            // subState 62 ends the defeat. The party is set to 1 HP and 1 MP and the scene is
            // restored. Moving to 63 ensures this runs only once, and the return skips the overlay
            // drawing for this frame.
            if (this.subState == 62) {
               this.subState = 63;
               Flags.firstUnit.addHp(1);
               Flags.firstUnit.addMp(1);
               Flags.secondUnit.addHp(1);
               Flags.secondUnit.addMp(1);
               Flags.thirdUnit.addHp(1);
               Flags.thirdUnit.addMp(1);
               GameScene2.startField();
               return;
            }

            switch (this.defeatStage) {
               case 0:
                  // flash the screen before the game over prompt
                  if (this.flashTimer % 3 == 1) {
                     g.setColor(16711680);
                     g.fillRect(0, 0, 240, 320);
                  } else if (this.flashTimer % 5 == 2) {
                     g.setColor(-1);
                     g.fillRect(0, 0, 240, 320);
                  }

                  ++this.flashTimer;
                  if (this.flashTimer > 10) {
                     this.defeatStage = 1;
                     this.flashTimer = 0;
                  }
                  break;
               case 1:
                  // Stage 1 paints a full black screen with the continue prompt; keyPressed reads
                  // -7 and -6 for it.
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 320);
                  HudOverlay.drawOutlinedText(g, "\u6e38\u620f\u5931\u8d25", 120, 160, 11447982, 14539734, 65);
                  HudOverlay.drawOutlinedText(g, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", 120, 170, 11447982, 14539734, 17);
                  HudOverlay.drawOutlinedText(g, "\u662f", 5, 315, 11447982, 14539734, 68);
                  HudOverlay.drawOutlinedText(g, "\u5426", 235, 315, 11447982, 14539734, 72);
                  break;
               case 2:
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 320);
                  // Stage 2 shows save slots 0 and 1 at y 95 and 160, 65 px apart, and frames the
                  // current one with three nested rectangles at 95 + 65 * currentSlot.
                  MainMenu.drawSaveSlot(g, GameSaveManager.getSlotRow(0), 26, 95);
                  MainMenu.drawSaveSlot(g, GameSaveManager.getSlotRow(1), 26, 160);
                  g.setColor(16711680);
                  g.drawRect(26, 95 + 65 * GameSaveManager.currentSlot, 188, 60);
                  g.drawRect(25, 94 + 65 * GameSaveManager.currentSlot, 190, 62);
                  g.drawRect(27, 96 + 65 * GameSaveManager.currentSlot, 186, 58);
                  HudOverlay.drawOutlinedText(g, "\u786e\u5b9a", 5, 315, 11447982, 14539734, 68);
                  HudOverlay.drawOutlinedText(g, "\u9000\u51fa", 235, 315, 11447982, 14539734, 72);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      // popupTimer counts down once per frame while the text is open. Once it goes below 0, the text
      // starts closing.
      if (HudOverlay.getTextState() == 1 && this.popupTimer-- < 0) {
         HudOverlay.hideTextPopup();
      }

      // The HUD layers and the talk scene go last so they cover the battle and the phase screens.
      HudOverlay.drawDialog(g);
      HudOverlay.drawTextPopup(g);
      HudOverlay.drawMessage(g);
      this.talkScene.render(g);
   }

    /**
     * Draws an 80 px square status card at x cx with its top at 240 plus the unit's offsetY (cy is
     * not used): a 4 px gauge strip, then 16 px rows for qi pips, hp, mp and the portrait. A null
     * unit draws nothing.
     */
    private void drawUnitCard(Graphics g, Unit unit, int cx, int cy) {
        if (unit == null) return;
        int yOffset = 240 + unit.offsetY;
        g.setColor(16640189);
        g.fillRect(cx, yOffset, 80, 80);
        g.setColor(8539920);
        g.drawRect(cx, yOffset, 80, 80);
        g.drawLine(cx, yOffset + 4 + 16, cx + 80, yOffset + 4 + 16);
        g.drawLine(cx, yOffset + 4 + 32, cx + 80, yOffset + 4 + 32);
        g.drawLine(cx, yOffset + 4 + 48, cx + 80, yOffset + 4 + 48);
        g.setColor(8539920);
        g.fillRect(cx, yOffset, 80, 4);
        g.setColor(13988932);
        g.fillRect(cx + 1, yOffset + 1, 77, 2);
        g.setColor(16774656);
        // The gauge is a permille scaled to 76 px: 500 gives 38 px and 1000 the full 76.
        g.fillRect(cx + 1, yOffset + 1, (unit.gaugePermille() * 76 / 1000), 2);
        g.drawImage(Inventory.attributeImages[4], cx + 2, yOffset + 4 + 2, 20);
        g.setColor(16304228);
        g.fillRect(cx + 16, yOffset + 4 + 2, 62, 13);
        // Each of the maxPips() cells gets the star background, with starSprite over the lit ones.
        // While a gain is pending the last pendingDelta pips stay unlit for the animation:
        // pipCount 3 with pendingDelta 2 lights only pip 0. Pip j sits at cx + 25 + 11j.
        for (int j = 0; j < unit.maxPips(); j++) {
            g.drawImage(Inventory.starImage, cx + 16 + 3 + 6 + j * 11, yOffset + 4 + 9, 3);
            if (unit.pendingDelta > 0) {
                if (j < unit.pipCount() - unit.pendingDelta) {
                    Inventory.starSprite.draw(g, cx + 16 + 3 + 6 + j * 11, yOffset + 4 + 9);
                }
            } else {
                if (j < unit.pipCount()) {
                    Inventory.starSprite.draw(g, cx + 16 + 3 + 6 + j * 11, yOffset + 4 + 9);
                }
            }
        }
        // A gain plays qiSprite backwards from effectFrame down to 0 over the gained cells. A
        // loss plays it forwards over the cells just past pipCount. The frame moves one step per
        // paint, so the animation speed follows the repaint rate. When it finishes, pendingDelta
        // is cleared, which ends the animation.
        if (unit.pendingDelta > 0) {
            for (int j = 0; j < unit.pendingDelta; j++) {
                qiSprite.setFrame(unit.effectFrame);
                qiSprite.draw(g, cx + 16 + 3 + 6 + (unit.pipCount() - unit.pendingDelta) * 11 + j * 11, yOffset + 4 + 9);
            }
            unit.effectFrame--;
            if (unit.effectFrame < 0) {
                unit.effectFrame = 0;
                unit.pendingDelta = 0;
            }
        } else if (unit.pendingDelta < 0) {
            for (int j = 0; j < -unit.pendingDelta; j++) {
                qiSprite.setFrame(unit.effectFrame);
                qiSprite.draw(g, cx + 16 + 3 + 6 + unit.pipCount() * 11 + j * 11, yOffset + 4 + 9);
            }
            unit.effectFrame++;
            if (unit.effectFrame > qiSprite.getFrameCount() - 1) {
                unit.effectFrame = 0;
                unit.pendingDelta = 0;
            }
        }
        // The hint outlines belong only to the card whose unitType is -1.
        if (unit.unitType == -1) {
            if (hintTimeBar) {
                // The highlight colour cycles through hintColors on the global counter. The
                // modulo keeps the index in range for any non-negative counter.
                g.setColor(hintColors[GameConfig.frameCounter % (hintColors.length)]);
                g.drawRect(cx, yOffset, 80, 4);
                g.drawRect(cx - 1, yOffset - 1, 82, 6);
                g.drawRect(cx - 2, yOffset - 2, 84, 8);
            }
            if (hintQiRow) {
                g.setColor(hintColors[GameConfig.frameCounter % (hintColors.length)]);
                g.drawRect(cx, yOffset + 4, 80, 16);
                g.drawRect(cx - 1, yOffset + 4 - 1, 82, 18);
                g.drawRect(cx + 1, yOffset + 4 + 1, 78, 14);
            }
        }
        g.drawImage(Inventory.attributeImages[0], cx + 2, yOffset + 4 + 16 + 2, 20);
        g.setColor(16304228);
        g.fillRect(cx + 16, yOffset + 4 + 16 + 2, 62, 13);
        g.setColor(5404730);
        g.fillRect(cx + 16 + 3, yOffset + 4 + 16 + 9, 56, 5);
        g.setColor(13432932);
        // The hp bar is 54 px wide at full health: hp 30 of maxHp() 90 gives 18 px, and maxHp()
        // must not be 0.
        g.fillRect(cx + 16 + 3 + 1, yOffset + 4 + 16 + 9 + 1, 54 * unit.hp / unit.maxHp(), 3);
        GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], unit.hp, unit.maxHp(), cx + 16 + 3 + 25 + 3, yOffset + 4 + 16 + 1);
        g.drawImage(Inventory.attributeImages[1], cx + 2, yOffset + 4 + 32 + 2, 20);
        g.setColor(16304228);
        g.fillRect(cx + 16, yOffset + 4 + 32 + 2, 62, 13);
        g.setColor(7820434);
        g.fillRect(cx + 16 + 3, yOffset + 4 + 32 + 9, 56, 5);
        g.setColor(14771448);
        // This uses the same scaling as the hp bar, so maxMp() must be non-zero. For
        // example, mp 1 of 3 gives 18 px.
        g.fillRect(cx + 16 + 3 + 1, yOffset + 4 + 32 + 9 + 1, 54 * unit.mp / unit.maxMp(), 3);
        GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], unit.mp, unit.maxMp(), cx + 16 + 3 + 25 + 3, yOffset + 4 + 32 + 1);
        // Only unitType values -1, -2 and -3 get a head icon. Any other value leaves the row
        // blank.
        switch (unit.unitType) {
            case -3:
                g.drawImage(headImages[2], cx + 2, yOffset + 4 + 48 + 2, 20);
                break;
            case -2:
                g.drawImage(headImages[1], cx + 2, yOffset + 4 + 48 + 2, 20);
                break;
            case -1:
                g.drawImage(headImages[0], cx + 2, yOffset + 4 + 48 + 2, 20);
                break;
        }
    }

    /**
     * Draws an enemy's 80 px name tag with a gauge strip at y cy, placed horizontally by the
     * unit's offsetX; a null unit draws nothing.
     */
    private void drawNameTag(Graphics g, Unit unit, int cx, int cy) {
        if (unit == null) return;
        // the tag is placed by the unit's own offset only
        cx = unit.offsetX;
        g.setColor(16304228);
        g.fillRect(cx, cy, 80, GameConfig.wideCharWidth + 4 + 2);
        g.setColor(8539920);
        g.drawRect(cx, cy, 80, GameConfig.wideCharWidth + 4 + 2);
        g.setColor(8539920);
        // The gauge strip sits just below the name line, at cy + wideCharWidth, scaled like the
        // card gauge: 750 permille gives 57 px.
        g.fillRect(cx, cy + GameConfig.wideCharWidth, 80, 4);
        g.setColor(13988932);
        g.fillRect(cx + 1, cy + 1 + GameConfig.wideCharWidth, 77, 2);
        g.setColor(16774656);
        g.fillRect(cx + 1, cy + 1 + GameConfig.wideCharWidth, (unit.gaugePermille() * 76 / 1000), 2);
        String name = unit.getName();
        // dark outline around the name, then the name itself in white
        g.setFont(GameConfig.font);
        g.setColor(8399122);
        g.drawString(name, cx + 1, cy, 20);
        g.drawString(name, cx - 1, cy, 20);
        g.drawString(name, cx, cy + 1, 20);
        g.drawString(name, cx, cy - 1, 20);
        g.setColor(-1);
        g.drawString(name, cx, cy, 20);
    }

    /**
     * Draws the menus of phase 1 while menuStage is 0: the command wheel when no command is
     * chosen, the skill window for command 2 and the item window for command 3. It also advances
     * the wheel cursor and the label and detail scroll offsets.
     */
    private void drawBattleState(Graphics g) {
        switch (battlePhase) {
            case 1:
                switch (menuStage) {
                    case 0:
                        switch (chosenCommand) {
                            case -1:
                                g.drawImage(commandMenuImage, commandMenuX, commandMenuY, 20);
                                // Entry 0 always shows its icon; entries 1, 3 and 4 need a pip and
                                // entry 2 also needs the actor unsealed, matching the pip and seal
                                // checks keyPressed makes. An unusable entry leaves its spot
                                // empty, while the cursor still draws there.
                                for (int i = 0; i < 5; i++) {
                                    switch (i) {
                                        case 0:
                                            // anchorPoints holds the entry centres relative to the
                                            // background origin. Anchor 3 (HCENTER|VCENTER)
                                            // centres each icon on its point.
                                            g.drawImage(commandIcons[i], commandMenuX + anchorPoints[i][0], commandMenuY + anchorPoints[i][1], 3);
                                            break;
                                        case 1:
                                            if (getUnit(actorSlot).pipCount() > 0) {
                                                g.drawImage(commandIcons[i], commandMenuX + anchorPoints[i][0], commandMenuY + anchorPoints[i][1], 3);
                                            }
                                            break;
                                        case 2:
                                            if (getUnit(actorSlot).sealTurns <= 0 && getUnit(actorSlot).pipCount() > 0) {
                                                g.drawImage(commandIcons[i], commandMenuX + anchorPoints[i][0], commandMenuY + anchorPoints[i][1], 3);
                                            }
                                            break;
                                        case 3:
                                            if (getUnit(actorSlot).pipCount() > 0) {
                                                g.drawImage(commandIcons[i], commandMenuX + anchorPoints[i][0], commandMenuY + anchorPoints[i][1], 3);
                                            }
                                            break;
                                        case 4:
                                            if (getUnit(actorSlot).pipCount() > 0) {
                                                g.drawImage(commandIcons[i], commandMenuX + anchorPoints[i][0], commandMenuY + anchorPoints[i][1], 3);
                                            }
                                            break;
                                    }
                                    if (commandCursor == i) {
                                        commandCursorSprite.draw(g, commandMenuX + anchorPoints[i][0], commandMenuY + anchorPoints[i][1]);
                                    }
                                }
                                commandCursorSprite.nextFrame();
                                return;
                            case 1:
                                return;
                            // Skill window at (10, 20): a portrait by slot, five name rows, three
                            // stat rows, a one-line label and a scrolling detail box.
                            case 2: {
                                int originX = 10;
                                int originY = 20;
                                drawWindowFrame(g, originX, originY);
                                // Slot 3 shows faceIcons[1], slot 4 faceIcons[0] and slot 5
                                // faceIcons[2].
                                switch (actorSlot) {
                                    case 3:
                                        g.drawImage(MainMenu.faceIcons[1], originX + 10 + 10, originY + 20 + 20, 20);
                                        break;
                                    case 4:
                                        g.drawImage(MainMenu.faceIcons[0], originX + 10 + 10, originY + 20 + 20, 20);
                                        break;
                                    case 5:
                                        g.drawImage(MainMenu.faceIcons[2], originX + 10 + 10, originY + 20 + 20, 20);
                                        break;
                                }
                                for (int i = 0; i < 5; i++) {
                                    g.setColor(16304228);
                                    g.fillRect(originX + 60, originY + 31 + i * 16, 65, 15);
                                }
                                for (int i = 0; i < 3; i++) {
                                    g.setColor(16304228);
                                    g.fillRect(originX + 126, originY + 31 + i * 16, 82, 15);
                                    g.setColor(15046990);
                                    g.fillRect(originX + 126 + 29, originY + 31 + 1 + i * 16, 51, 13);
                                }
                                g.drawImage(Inventory.systemLabelImages[5], originX + 126 + 2, originY + 31 + 1, 20);
                                g.drawImage(Inventory.attributeImages[6], originX + 126 + 2, originY + 31 + 1 + 16, 20);
                                g.drawImage(Inventory.attributeImages[1], originX + 126 + 2, originY + 31 + 1 + 32, 20);
                                // A negative slot id marks an empty slot. Only filled slots look
                                // up their skill row, so skillIds is never read for an empty slot
                                // here.
                                if (getUnit(actorSlot).slotIds[skillCursor] >= 0) {
                                    // The scope code picks the kind image: -2 uses
                                    // skillTypeImages[1], -1 [0], 1 [2] and 2 [3].
                                    switch (SkillTable.getSkillData(getUnit(actorSlot).skillIds[skillCursor])[0]) {
                                        case -2:
                                            g.drawImage(Inventory.skillTypeImages[1], originX + 126 + 29 + 1, originY + 31 + 1, 20);
                                            break;
                                        case -1:
                                            g.drawImage(Inventory.skillTypeImages[0], originX + 126 + 29 + 1, originY + 31 + 1, 20);
                                            break;
                                        case 1:
                                            g.drawImage(Inventory.skillTypeImages[2], originX + 126 + 29 + 1, originY + 31 + 1, 20);
                                            break;
                                        case 2:
                                            g.drawImage(Inventory.skillTypeImages[3], originX + 126 + 29 + 1, originY + 31 + 1, 20);
                                            break;
                                    }
                                    for (int i = 0; i < 5; i++) {
                                        g.drawImage(Inventory.starImage, originX + 126 + 29 + 1 + 7 + (i << 3), originY + 31 + 8 + 16, 3);
                                        // Five cost stars 8 px apart, lit up to the column 10
                                        // cost, so a cost of 2 lights the first two.
                                        if (i < SkillTable.getSkillData(getUnit(actorSlot).skillIds[skillCursor])[10]) {
                                            Inventory.starSprite.draw(g, originX + 126 + 29 + 1 + 7 + (i << 3), originY + 31 + 8 + 16);
                                        }
                                    }
                                    Inventory.starSprite.nextFrame();
                                    // Column 9, the mp cost, is printed in the third stat row.
                                    GameUtil.drawCenterNumber(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[11], SkillTable.getSkillData(getUnit(actorSlot).skillIds[skillCursor])[9], originX + 126 + 29 + 25, originY + 31 + 3 + 32);
                                }
                                g.setColor(16304228);
                                g.fillRect(originX + 18, originY + 112, 200 - 16, GameConfig.fontHeight + 2);
                                // The label scrolls only for a filled slot; an empty one shows
                                // noString at a fixed 4 px inset.
                                if (getUnit(actorSlot).slotIds[skillCursor] >= 0) {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    g.setClip(originX + 18, originY + 112, 200 - 16, 20);
                                    g.drawString(Inventory.currentText, originX + 18 + labelScrollX, originY + 112, 20);
                                    g.setClip(0, 0, 240, 320);
                                } else {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    g.setClip(originX + 18, originY + 112, 200 - 16, 20);
                                    g.drawString(noString, originX + 18 + 4, originY + 112, 20);
                                    g.setClip(0, 0, 240, 320);
                                }
                                g.setColor(16304228);
                                g.fillRect(originX + 18, originY + 140, 200 - 16, 70);
                                if (getUnit(actorSlot).slotIds[skillCursor] >= 0) {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    g.setClip(originX + 18, originY + 140, 200 - 16, 70);
                                    for (int j = 0; j < Inventory.descLines.length; j++) {
                                        // Detail lines are spaced at fontHeight + 1, and the whole
                                        // block is shifted by descScrollY so it scrolls upward inside
                                        // the 70 px clip.
                                        g.drawString(Inventory.descLines[j], originX + 18 + 4, originY + j * (GameConfig.fontHeight + 1) + 140 + descScrollY, 20);
                                    }
                                    g.setClip(0, 0, 240, 320);
                                } else {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    g.setClip(originX + 18, originY + 140, 200 - 16, 70);
                                    g.drawString(noString, originX + 18 + 4, originY + 140, 20);
                                    g.setClip(0, 0, 240, 320);
                                }
                                // skillCursor selects both the highlighted row (16 px pitch) and the
                                // slot whose skill details are shown above.
                                HudOverlay.drawColorBar(g, originX + 60, originY + 31 + 16 * skillCursor, 65, 15);
                                // scroll the label left and the details up, wrapping once fully out of view
                                if (labelScrollX-- < -textWidth) {
                                    labelScrollX = 200 - 16;
                                }
                                // The details scroll up 1 px per paint and restart at the bottom
                                // of the 70 px box once textHeight has scrolled past the top.
                                if (descScrollY-- < -textHeight) {
                                    descScrollY = 70;
                                }
                                for (int slot = 0; slot < 5; slot++) {
                                    // Empty slots show the placeholder image. Filled slots index
                                    // skillIcons by their kind, so skillIds must stay within that
                                    // array for every filled slot. Anchor 17 is TOP|HCENTER.
                                    if (getUnit(actorSlot).slotIds[slot] < 0) {
                                        g.drawImage(Inventory.noSkillImage, originX + 60 + 32, originY + 31 + slot * 16 + 1, 17);
                                    } else {
                                        g.drawImage(Inventory.skillNameImages[getUnit(actorSlot).skillIds[slot]], originX + 60 + 32, originY + 31 + slot * 16 + 1, 17);
                                    }
                                }
                                return;
                            }
                            case 3: {
                                // Item window at the same origin as the skill window: five rows, a
                                // scrolling label box at y 115 and a detail box at y 143.
                                int originX = 10;
                                int originY = 20;
                                drawWindowFrame(g, originX, originY);
                                // Rows use a 16 px pitch (i << 4). k begins at itemScroll, the
                                // inventory index shown in the first row, and it advances only
                                // when a row is actually filled. Rows past the item count stay as
                                // empty frames.
                                for (int i = 0, k = itemScroll; i < 5; i++) {
                                    g.setColor(16304228);
                                    g.fillRect(originX + 3 + 10, originY + 31 + (i << 4), 189, 15);
                                    g.setColor(15046990);
                                    // The selected row (itemCursor) is drawn as a box in place of
                                    // the plain inner fill.
                                    if (itemCursor == i) {
                                        HudOverlay.drawColorBar(g, originX + 3 + 10, originY + 31 + 1 + (i << 4), 181, 13);
                                    } else {
                                        g.fillRect(originX + 3 + 10 + 15, originY + 31 + 1 + (i << 4), 172 - 6, 13);
                                    }
                                    if (Inventory2.getInstance().getItemCount() == 0) {
                                        continue;
                                    }
                                    if (i >= Inventory2.getInstance().getItemCount()) {
                                        continue;
                                    }
                                    // Each row shows an icon picked by the item's type-2 stat, its
                                    // name image, and its count next to the marker image drawn
                                    // with anchor 24 (TOP|RIGHT).
                                    g.drawImage(Inventory.armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(k)[0])], originX + 3 + 10 + 2, originY + 31 + 1 + (i << 4), 20);
                                    g.drawImage(Inventory.itemNameImages[Inventory2.getInstance().getItem(k)[0]], originX + 3 + 10 + 15 + 2, originY + 31 + 1 + (i << 4), 20);
                                    g.drawImage(HudOverlay.menuNumImages[12], originX + 3 + 10 + 153 + 11, originY + 31 + 1 + (i << 4) + 5, 24);
                                    GameUtil.drawNumber(g, HudOverlay.menuNumImages, Inventory2.getInstance().getItem(k)[1], originX + 3 + 10 + 153 + 11, originY + 31 + 1 + (i << 4) + 2, true);
                                    k++;
                                }
                                g.setColor(16304228);
                                g.fillRect(originX + 10 + 3, originY + 115, 200 - 6, 22);
                                g.setColor(8539920);
                                g.setFont(GameConfig.font);
                                g.setClip(originX + 10 + 3, originY + 115, 200 - 6, 22);
                                g.drawString(Inventory.currentText, originX + 18 + labelScrollX, originY + 115, 20);
                                g.setClip(0, 0, 240, 320);
                                g.setColor(16304228);
                                g.fillRect(originX + 10 + 3, originY + 143, 200 - 6, 67);
                                g.setColor(8539920);
                                g.setFont(GameConfig.font);
                                g.setClip(originX + 10 + 3, originY + 143, 200 - 6, 67);
                                for (int j = 0; j < Inventory.descLines.length; j++) {
                                    g.drawString(Inventory.descLines[j], originX + 10 + 3 + 4, originY + j * (GameConfig.fontHeight + 1) + 143 + descScrollY, 20);
                                }
                                g.setClip(0, 0, 240, 320);
                                // The item boxes wrap the scroll at their own sizes, 194 px wide
                                // and 67 px tall.
                                if (labelScrollX-- < -textWidth) {
                                    labelScrollX = 200 - 6;
                                }
                                if (descScrollY-- < -textHeight) {
                                    descScrollY = 67;
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws the shared 221 by 231 window: a dark frame, a lighter body from 16 px down, and two
     * double borders inset by 3 and 9 px.
     */
    private static void drawWindowFrame(Graphics g, int x, int y) {
        g.setColor(8539920);
        g.fillRect(x, y, 221, 231);
        g.setColor(5910288);
        g.drawRect(x - 1, y - 1, 222, 232);
        g.setColor(16640189);
        g.fillRect(x + 1, y + 16, 219, 213);
        g.setColor(16304228);
        g.drawRect(x + 3, y + 20, 214, 205);
        g.setColor(16304228);
        g.drawRect(x + 4, y + 21, 212, 203);
        g.setColor(16304228);
        g.drawRect(x + 9, y + 26, 202, 188);
        g.setColor(16304228);
        g.drawRect(x + 10, y + 27, 200, 186);
    }

	/**
	 * Maps slot 0 to upperEnemy, 1 to mainEnemy, 2 to lowerEnemy, 3 to secondHero, 4 to firstHero
	 * and 5 to thirdHero. An empty slot or any other index gives null, and most callers use the
	 * result directly, so they must pick a filled slot first.
	 */
	public final Unit getUnit(int index) {
		switch(index) {
		case 0:
			if(upperEnemy != null) return upperEnemy; break;
		case 1:
			if(mainEnemy != null) return mainEnemy; break;
		case 2:
			if(lowerEnemy != null) return lowerEnemy; break;
		case 3:
			if(secondHero != null) return secondHero; break;
		case 4:
			if(firstHero != null) return firstHero; break;
		case 5:
			if(thirdHero != null) return thirdHero; break;
		}
		return null;
	}
	//显示文本卡片
	private void showSkillCard(int skillId) {
		Inventory.currentText = Inventory.skillDescriptions[skillId][0];
		textWidth = GameConfig.font.stringWidth(Inventory.currentText);
		labelScrollX= 184;
		Inventory.descLines = GameUtil.wrapText(GameConfig.font, Inventory.skillDescriptions[skillId][1], '&', 176);
		// 4 lines at fontHeight 12 give textHeight 52, the distance the details scroll before
		// restarting.
		textHeight = Inventory.descLines.length*(GameConfig.fontHeight+1);
		descScrollY= 70;
	}
	//显示道具卡片
	private void showItemCard(int index) {
		int id=Inventory2.getInstance().getItem(index)[0];
		Inventory.currentText=ItemDatabase.itemDescs[id];
		textWidth = GameConfig.font.stringWidth(Inventory.currentText);
		labelScrollX= 194;
		Inventory.descLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.itemNotes[id], '&', 184);
		textHeight = Inventory.descLines.length*(GameConfig.fontHeight+1);
		descScrollY= 70;
	}
	/**
	 * Adds to the battle's exp total, which grows with every enemy built in setup and every
	 * summon.
	 */
	private void addExpReward(int exp) {
		expReward+=exp;
	}
	//阶段事件安排
	private void planDrops(int dropId) {
		int itemId = 0;
		int count = 0;
		// Draws one random value and discards it, so the random sequence advances once per call
		// before the table's own draws; removing it changes which items every later drop table
		// produces.
		GameUtil.randomBelow(100);
		
		// Only the last two digits of dropId pick the plan, so 105 behaves like 5 and 310 like
		// 10. Drop ids 6 to 9 and anything above 23 add nothing.
		switch(dropId%100) {
		// Java keeps the sign of %, so -1 and -101 both reach this case and add nothing.
		case -1: 
			return;
		case 0:
			switch(GameUtil.randomBelow(5)) {
			// randomRange(1, 2) gives the count for most potions; items 4, 15 and 16 in this plan
			// always come singly.
			case 0: itemId=0; count=GameUtil.randomRange(1,2); break;
			case 1: itemId=2; count=GameUtil.randomRange(1,2); break;
			case 2: itemId=4; count=1; break;
			case 3: itemId=16; count=1; break;
			case 4: itemId=15; count=1; break;
			}
			addItemDrop(2, itemId, count);
			return;		
		case 1:
			// Drop ids 1 to 5 add nothing 30% of the time (a roll of 0 to 29 out of 0 to 99); drop id 0
			// always adds an entry.
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(4)) {
			case 0: itemId=1; count=1; break;
			case 1: itemId=3; count=1; break;
			case 2: itemId=13; count=1; break;
			case 3: itemId=14; count=1; break;
			}
			addItemDrop(2, itemId, count);
			return;

		case 2:
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(6)) {
			case 0: itemId=1; count=GameUtil.randomRange(1,2); break;
			case 1: itemId=3; count=GameUtil.randomRange(1,2); break;
			case 2: itemId=5; count=GameUtil.randomRange(1,2); break;
			case 3: itemId=6; count=GameUtil.randomRange(1,2); break;
			case 4: itemId=7; count=GameUtil.randomRange(1,2); break;
			case 5: itemId=8; count=GameUtil.randomRange(1,2); break;
			}
			addItemDrop(2, itemId, count);
			return;
				
		case 3:
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(9)) {
			case 0: itemId=0; count=GameUtil.randomRange(1,2); break;
			case 1: itemId=2; count=GameUtil.randomRange(1,2); break;
			case 2: itemId=4; count=GameUtil.randomRange(1,2); break;
			case 3: itemId=16; count=GameUtil.randomRange(1,2); break;
			case 4: itemId=15; count=GameUtil.randomRange(1,2); break;
			case 5: itemId=1; count=GameUtil.randomRange(1,2); break;
			case 6: itemId=3; count=GameUtil.randomRange(1,2); break;
			case 7: itemId=13; count=GameUtil.randomRange(1,2); break;
			case 8: itemId=14; count=GameUtil.randomRange(1,2); break;
			}
			addItemDrop(2, itemId, count);
			return;
				
		case 4:
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(8)) {
			case 0: itemId=1; count=GameUtil.randomRange(1,2); break;
			case 1: itemId=3; count=GameUtil.randomRange(1,2); break;
			case 2: itemId=5; count=GameUtil.randomRange(1,2); break;
			case 3: itemId=6; count=GameUtil.randomRange(1,2); break;
			case 4: itemId=7; count=GameUtil.randomRange(1,2); break;
			case 5: itemId=8; count=GameUtil.randomRange(1,2); break;
			case 6: itemId=13; count=1; break;
			case 7: itemId=14; count=1; break;
			}
			addItemDrop(2, itemId, count);
			return;
				
		case 5:
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(13)) {
			case 0: itemId=0; count=GameUtil.randomRange(1,2); break;
			case 1: itemId=2; count=GameUtil.randomRange(1,2); break;
			case 2: itemId=4; count=1; break;
			case 3: itemId=16; count=1; break;
			case 4: itemId=15; count=1; break;
			case 5: itemId=1; count=GameUtil.randomRange(1,2); break;
			case 6: itemId=3; count=GameUtil.randomRange(1,2); break;
			case 7: itemId=5; count=GameUtil.randomRange(1,2); break;
			case 8: itemId=6; count=GameUtil.randomRange(1,2); break;
			case 9: itemId=7; count=GameUtil.randomRange(1,2); break;
			case 10: itemId=8; count=GameUtil.randomRange(1,2); break;
			case 11: itemId=13; count=1; break;
			case 12: itemId=14; count=1; break;
			}
			addItemDrop(2, itemId, count);
			return;
		case 10: 
			// Fixed drop ids queue a {kind, type, count} entry directly and skip the merging done by
			// addItemDrop, so repeated calls can leave duplicate entries.
			rewardQueue.addElement(new int[]{1, 13, 1});
			return;		
		case 11:
			rewardQueue.addElement(new int[]{0, 13, 1});
			return;		
		case 12: rewardQueue.addElement(new int[]{0,  4, 1}); return;
		case 13: rewardQueue.addElement(new int[]{0, 16, 1}); return;
		case 14: rewardQueue.addElement(new int[]{1, 14, 1}); return;
		case 15: rewardQueue.addElement(new int[]{1, 21, 1}); return;
		case 16: rewardQueue.addElement(new int[]{3, 37, 10}); return;
		case 17: rewardQueue.addElement(new int[]{3, 42, 1}); return;
		case 18: rewardQueue.addElement(new int[]{1, 20, 1}); return;
		case 19: rewardQueue.addElement(new int[]{0,  8, 1}); return;
		case 20: rewardQueue.addElement(new int[]{0, 26, 1}); return;
		case 21: rewardQueue.addElement(new int[]{0, 19, 1}); return;
		case 22: rewardQueue.addElement(new int[]{0,  9, 1}); return;
		case 23: rewardQueue.addElement(new int[]{0, 29, 1}); return;
		}
	}
	//同类条目合并数量，否则追加
	private void addItemDrop(int subCode, int itemId, int count) {
		int[] entry;
		if(rewardQueue.size() != 0) for(int i=0; i<rewardQueue.size(); i++)
			if((entry=(int[])rewardQueue.elementAt(i))[0] == 2 && entry[1] == itemId) {
				rewardQueue.setElementAt(new int[]{2, itemId, entry[2]+count}, i);
				return;
			}
		rewardQueue.addElement(new int[]{2, itemId, count});
	}
	//追加加成
	private void addGoldReward(int grade) {
		if(grade < 0) return;
		switch(grade/100) {
		case 1: goldReward += (GameUtil.randomBelow( 10)+ 10)*130/100; return;
		case 2: goldReward += (GameUtil.randomBelow( 30)+ 30)*130/100; return;
		case 3: goldReward += (GameUtil.randomBelow( 50)+ 50)*130/100; return;
		case 4: goldReward += (GameUtil.randomBelow(120)+ 80)*130/100; return;
		}
	}
	/***********************************************************************
	 * 主循环
	*/
	public final void update() {
		// Idle magic effects are released every frame, even while a dialog pauses the rest.
		if(magicEffects!=null) magicEffects.releaseIfIdle();
		if(HudOverlay.overlayActive) return;
		talkMode = talkScene.isIdle() ? 0 : 1;
		switch(talkMode) {
		case 0:
			// Stage 59 readies unit 1 before unit 0, and actorSlot ends at 0, so whatever reads
			// actorSlot next sees unit 0.
			if(subState == 59) {
				subState = 60;
				actorSlot = 1;
				getUnit(actorSlot).reset();
				chooseAction();
				actorSlot = 0;
				getUnit(actorSlot).reset();
				chooseAction();
			}
			switch(battlePhase) {
			// Phase 0 first checks for the end of the battle, then ticks each unit in slot order
			// 0, 1, 2, 3, 4, 5. The first whose isDone is true takes its turn and the method
			// returns, so earlier slots act first when several are ready on the same frame, and
			// the remaining units are not ticked that frame.
			case 0:
				// Stages 80 to 83 each apply one round of effects and return, so the front row
				// gets three rounds of effect 7 and then effect 8 before enterPhase(3) can
				// run.
				if(isFrontRowDown()) {					
					if(subState == 80) {
						subState = 81;
						summonUnit(0, (byte)7);
						summonUnit(1, (byte)7);
						summonUnit(2, (byte)7);
						return;
					}else if(subState == 81) {
						subState = 82;
						summonUnit(0, (byte)7);
						summonUnit(1, (byte)7);
						summonUnit(2, (byte)7);
						return;
					}else if(subState == 82) {
						subState = 83;
						summonUnit(0, (byte)7);
						summonUnit(1, (byte)7);
						summonUnit(2, (byte)7);
						return;
					}else if(subState == 83) {
						subState = 84;
						summonUnit(1, (byte)8);
						summonUnit(2, (byte)8);
						return;
					}
					// All enemies down leads to the reward phase; all party members down, checked
					// next, leads to defeat.
					enterPhase(3);
				} else if(isBackRowDown()) {
					enterPhase(4);
				}else {
					if(upperEnemy != null) {
						upperEnemy.tick();
						if(upperEnemy.isDone()) {
							// Enemy turns go through decideSimpleAction, which runs chooseAction
							// unless the unit is stunned.
							actorSlot=0;
							getUnit(actorSlot).reset();
							decideSimpleAction();
							return;
						}
					}	
					if(mainEnemy != null) {
						mainEnemy.tick();
						if(mainEnemy.isDone()) {
							// Scripted steps hook the main enemy's ready turn: 13 starts dialogue
							// 2 and 70 starts dialogue 0, each taking the place of the enemy's
							// action.
							if(subState == 13) {
								talkScene.startDialog(2);
								subState=14;
								return;
							}
							if(subState == 70) {
								subState=71;
								talkScene.startDialog(0);
								return;
							}
							actorSlot=1;
							getUnit(actorSlot).reset();
							decideSimpleAction();
							return;
						}
					}	
					if(lowerEnemy != null) {
						lowerEnemy.tick();
						if(lowerEnemy.isDone()) {
							actorSlot=2;
							getUnit(actorSlot).reset();
							decideSimpleAction();
							return;
						}
					}
					if(secondHero != null) {
						secondHero.tick();
						if(secondHero.isDone()) {
							actorSlot=3;
							// Party turns preset the target to the first living enemy;
							// decideAction then opens the menu or acts by itself for a stunned or
							// confused unit.
							targetSlot=firstLiveFront();
							getUnit(actorSlot).reset();
							decideAction();
							return;
						}
					}	
					if(firstHero != null) {
						firstHero.tick();
						if(firstHero.isDone()) {
							actorSlot=4;
							targetSlot=firstLiveFront();
							getUnit(actorSlot).reset();
							decideAction();
							//战斗引导流程
							if(subState == 1) {
								HudOverlay.showDialog(tips[1]);
								hintQiRow=true;
							}
							// At 1001 the wheel is forced onto the item entry and tips[8] is
							// shown.
							if(subState == 1001 && talkMode != 1) {
								subState=1002;
								commandCursor=3;
								HudOverlay.showDialog(tips[8]);
								return;
							}
							// Step 19 and the odd steps of battle 6's script move on when the
							// first hero's turn comes.
							if(subState == 19) {
								subState=20;
							}
							if(subState == 51) {
								subState=52;
							}
							if(subState == 53) {
								subState=54;
							}
							if(subState == 55) {
								subState=56;
							}
							if(subState == 57) {
								subState=58;
							}
							return;
						}
					}	
					if(thirdHero != null) {
						thirdHero.tick();
						if(thirdHero.isDone()) {
							actorSlot=5;
							targetSlot=firstLiveFront();
							getUnit(actorSlot).reset();
							decideAction();
							return;
						}
					}
				}
				return;
			// Phase 1 only animates units while the menus wait for keys.
			case 1: tickAllUnits(); return;
			case 2: 
				tickAllUnits();
				//所有单位都没有目标时才推进流程
				if(EffectManager.currentEffect == -1 && 
						(firstHero==null || firstHero.target == -1) && 
						(secondHero==null || secondHero.target == -1) && 
						(thirdHero==null || thirdHero.target == -1) && 
						(mainEnemy==null || mainEnemy.target == -1) && 
						(upperEnemy==null || upperEnemy.target == -1) && 
						(lowerEnemy==null || lowerEnemy.target == -1)) {
					// The script steps are tried in order and the first match returns, so at most
					// one step runs per frame once every action has settled.
					if(subState == 4) {
						subState=5;
						talkScene.startDialog(0);
						return;
					}
					// Most stage steps below skip while talkMode is 1. Within this branch
					// talkMode is 0, so these checks only matter if talkMode changes during
					// tickAllUnits.
					if(subState == 5 && talkMode != 1) {
						subState=6;
						HudOverlay.showDialog(tips[3]);
						return;
					}
					if(subState == 9) {
						subState=10;	
						talkScene.startDialog(1);
						return;
					}
					if(subState == 10 && talkMode != 1) {
						subState=11;	
						HudOverlay.showDialog(tips[5]);
						return;
					}						
					if(subState == 14 && talkMode != 1) {
						subState=1001;
						talkScene.startDialog(3);
						return;
					}	
					if(subState == 15 && talkMode != 1) {
						subState=16;	
						GameScene2.startField();
						rewardQueue.removeAllElements();
						// Stage 15 refills unit 4 from the first row of startStats, with max HP
						// from column 0 and max MP from column 6, after the field restarts.
						firstHero.maxHp=Unit.startStats[0][0];
    					firstHero.hp= firstHero.maxHp;
    					firstHero.maxMp=Unit.startStats[0][6];
    					firstHero.mp= firstHero.maxMp;
						return;
					}	
					if(subState == 18 && talkMode != 1) {
						subState=19;
						talkScene.startDialog(1);
						return;
					}	
					if(subState == 21 && talkMode != 1) {
						subState=22;
						talkScene.startDialog(2);
						// Step 21 restores 600 hp to the main enemy along with dialogue 2.
						mainEnemy.addHp(600);
						return;
					}
					if(subState == 22 && talkMode != 1) {
						subState=23;
						return;
					}
					// upperEnemyFall and lowerEnemyFall start at -1, so both checks stay inactive until
					// something sets one to 0. Once both units 0 and 2 are dead, the flow goes to
					// stage 77.
					if(upperEnemyFall == 0) {
						if(lowerEnemyFall == 1) {
							if(upperEnemy!=null && upperEnemy.dead) {
								upperEnemyFall=1;
								talkScene.startDialog(3);
								subState=77;
								mainEnemy.direction = 0;
								return;
							}
						}else {
							if(upperEnemy!=null && upperEnemy.dead) {
								upperEnemyFall=1;
								talkScene.startDialog(2);
								return;
							}
						}
					}
					if(lowerEnemyFall == 0) {
						if(upperEnemyFall == 1) {
							if(lowerEnemy!=null && lowerEnemy.dead) {
								lowerEnemyFall=1;
								talkScene.startDialog(3);
								subState=77;
								mainEnemy.direction = 0;
								return;
							}
						}else {
							if(lowerEnemy!=null && lowerEnemy.dead) {
								lowerEnemyFall=1;
								talkScene.startDialog(2);
								return;
							}
						}
					}						
					if(subState == 73 && talkMode != 1) {
						subState=74;		
						return;
					}	
					if(subState == 75 && talkMode != 1) {
						subState=76;	
						talkScene.startDialog(1);
						return;
					}
					// The same summon waves as in phase 0, checked here because the action that
					// just resolved can clear a wave. In this path the type 8 pair goes to slots 0
					// and 2.
					if(isFrontRowDown()) {			
						if(subState == 80) {
							subState = 81;
							summonUnit(0, (byte)7);
							summonUnit(1, (byte)7);
							summonUnit(2, (byte)7);
							return;
						}else if(subState == 81) {
							subState = 82;
							summonUnit(0, (byte)7);
							summonUnit(1, (byte)7);
							summonUnit(2, (byte)7);
							return;
						}else if(subState == 82) {
							subState = 83;
							summonUnit(0, (byte)7);
							summonUnit(1, (byte)7);
							summonUnit(2, (byte)7);
							return;
						}else if(subState == 83) {
							subState = 84;
							summonUnit(0, (byte)8);
							summonUnit(2, (byte)8);
							return;
						}
						enterPhase(3);
						return;
					} else if(isBackRowDown()) {
						enterPhase(4);
						return;
					} else {
						// When stunTurns is 0, units 3 to 5 start a new turn whatever pipCount
						// returns, since both branches are the same.
						if(getUnit(actorSlot).stunTurns > 0) {
					    	if(getUnit(actorSlot).poisonTurns > 0) {
					    		enterPhase(6);
					    		// waitTimer of 30 drives case 6: the effect plays at 25 and the unit
					    		// rests once waitTimer reaches 0.
					    		waitTimer=30;
					    	}else {
								getUnit(actorSlot).rest();
								resetState();
					    	}
				    	}else {
				    		if(actorSlot > 2) {
					    		if(getUnit(actorSlot).pipCount() > 0) {
					    			startTurn();
					    			targetSlot=firstLiveFront();
					    		}else {
					    			startTurn();
					    			targetSlot=firstLiveFront();
					        	}
				    		}else {
					    		if(getUnit(actorSlot).poisonTurns > 0) {
					    			enterPhase(6);
						    		waitTimer=30;
					    		}else {
									getUnit(actorSlot).rest();
									resetState();
					    		}
					    	}
				    	}
					}
				}
				// Script locks: at 8 the wheel sits on the skill entry and at 13 on entry 0,
				// whatever happened above.
				if(subState == 8) {
					commandCursor = 2;
				}
				if(subState == 13) {
					commandCursor = 0;
				}
				return;
			// Phases 3 and 4 only animate here; their logic lives in render and keyPressed.
			case 3:	tickAllUnits(); return;
			case 4: tickAllUnits(); return;
			case 5: 
				tickAllUnits();
				// With escaped on, any unit 3 to 5 that is not dead is put into action 4 and
				// gets 4 more wait frames on every frame.
				if(escaped) {
					if(secondHero!=null && !secondHero.dead) {
						secondHero.playAnimation(4);
						secondHero.x += 4;
					}
					if(firstHero!=null && !firstHero.dead) {
						firstHero.playAnimation(4);
						firstHero.x += 4;
					}
					if(thirdHero!=null && !thirdHero.dead) {
						thirdHero.playAnimation(4);
						thirdHero.x += 4;
					}
				}
				// After the countdown, once any popup has closed: a successful escape resets the
				// player object, revives fallen members with 1 hp and 1 mp, returns to the field
				// and drops rewards; a failed one just ends the turn.
				if(escapeTimer>0) {
					escapeTimer--;
				}else if(HudOverlay.getTextState() == 0) {
					if(escaped) {
						ObjectManager.resetPlayer();
						// Each dead slot is used at most once, since dead is cleared before the
						// +1 HP and MP are added.
						if(Flags.firstUnit.dead) {
							Flags.firstUnit.dead=false;
							Flags.firstUnit.addHp(1);
							Flags.firstUnit.addMp(1);
						}
						if(Flags.secondUnit.dead) {
							Flags.secondUnit.dead=false;
							Flags.secondUnit.addHp(1);
							Flags.secondUnit.addMp(1);
						}
						if(Flags.thirdUnit.dead) {
							Flags.thirdUnit.dead=false;
							Flags.thirdUnit.addHp(1);
							Flags.thirdUnit.addMp(1);
						}
						GameScene2.startField();
						rewardQueue.removeAllElements();
					}else {
						resetState();
					}
				}return;
			case 6:
				tickAllUnits();
				// waitTimer 30 reaches 25 after five frames and plays the actor's effect once; 10
				// counts down without passing 25, so no effect plays. At 0 the actor rests and the
				// turn ends.
				if(waitTimer>0) {
					waitTimer--;
					if(waitTimer == 25) {
						getUnit(actorSlot).playEffect();
					}
					return;
				}
				getUnit(actorSlot).rest();
				resetState();
				return;
			case 7: 
				tickAllUnits();
				// The post-decrement means the branch runs when waitTimer is already below 0, so a
				// waitTimer of 0 waits one extra frame. Delay keeps going down after that.
				if(waitTimer--<0) {
					// Phase 7 after an item: the script steps 1003 to 1006 each use one expiry of
					// the timer; otherwise the same party unit returns to the command wheel.
					if(subState == 1003) {
						subState=1004;	
						HudOverlay.showDialog(tips[11]);
						return;
					}
					if(subState == 1004) {
						subState=1005;	
						HudOverlay.showDialog(tips[12]);
						return;
					}
					if(subState == 1005) {
						subState=1006;
						talkScene.startDialog(4);
						return;
					}
					if(subState == 1006) {
						subState=1007;
						GameScene2.startField();
						rewardQueue.removeAllElements();
						firstHero.maxHp=Unit.startStats[0][0];
    					firstHero.hp= firstHero.maxHp;
    					firstHero.maxMp=Unit.startStats[0][6];
    					firstHero.mp= firstHero.maxMp;
						return;
					}
					// An item does not end the turn: phase 1 reopens the wheel for the same actor.
					enterPhase(1);
					menuStage = 0;
					chosenCommand = -1;
					// step goes back to 0 only when the active unit has no wait left; otherwise
					// it keeps its value.
					if(getUnit(actorSlot).pipCount() <= 0) {
						commandCursor=0;
					}
				}
				return;
			}
			return;
		case 1:
			// Dialogue pauses the battle: only talkScene updates and the units refresh.
			talkScene.update();
			tickAllUnits();
			return;
		}
	}

  /**
   * Calls refresh on every present unit in slot order 0 to 5; phases other than 0 use it to keep
   * units animating, while only phase 0 calls tick and checks isDone.
   */
  private void tickAllUnits() {
    if (this.upperEnemy != null) {
      this.upperEnemy.refresh();
    }
    if (this.mainEnemy != null) {
      this.mainEnemy.refresh();
    }
    if (this.lowerEnemy != null) {
      this.lowerEnemy.refresh();
    }
    if (this.secondHero != null) {
      this.secondHero.refresh();
    }
    if (this.firstHero != null) {
      this.firstHero.refresh();
    }
    if (this.thirdHero != null) {
      this.thirdHero.refresh();
    }
  }

  /**
   * Starts a party unit's turn. Stun makes it rest, or wait in phase 6 when also poisoned.
   * Confusion makes it attack at once without the menu, and otherwise phase 1 opens the command
   * wheel.
   */
  private void decideAction() {
    if (getUnit(actorSlot).stunTurns > 0) {
      if (getUnit(actorSlot).poisonTurns > 0) {
        enterPhase(6);
        this.waitTimer = 30;
      } else {
        getUnit(actorSlot).rest();
        resetState();
      }
      return;
    }
    if (getUnit(actorSlot).confusionTurns > 0) {
      // Half the time a random enemy is hit: nextFrontUnit starts after the random slot, so a roll
      // of 1 tries slot 2 first. Otherwise a random party slot is drawn; if only one party member
      // lives an enemy is chosen instead, if the draw is the actor itself the next living party
      // member is chosen, and any other draw keeps the targetSlot preset by update.
      if (GameUtil.randomBelow(100) < 50) {
        targetSlot = nextFrontUnit(GameUtil.randomBelow(3));
        executeAttack();
      } else {
        int index = GameUtil.randomBelow(3) + 3;
        if (isSoleLiveInRow(index)) {
          targetSlot = nextFrontUnit(GameUtil.randomBelow(3));
        } else if (actorSlot == index) {
          targetSlot = nextBackUnit(index);
        }
        executeAttack();
      }
      return;
    }
    enterPhase(1);
  }

  /**
   * Enemy counterpart of decideAction: the same stun handling, else chooseAction picks the move.
   */
  private void decideSimpleAction() {
    if (getUnit(actorSlot).stunTurns > 0) {
      if (getUnit(actorSlot).poisonTurns > 0) {
        enterPhase(6);
        this.waitTimer = 30;
      } else {
        getUnit(actorSlot).rest();
        resetState();
      }
    } else {
      chooseAction();
    }
  }

  /**
   * Starts a plain attack by actorSlot against targetSlot and enters phase 2. Enemies choose their
   * target here, party units use the one already selected. The attacker moves to 60 px beside the
   * target, left of it for enemies and right of it for the party.
   */
  private void executeAttack() {
    switch (actorSlot) {
      case 0:
      case 1:
      case 2:
        if (getUnit(actorSlot).confusionTurns > 0) {
          // A confused enemy hits the party half the time; otherwise it draws an enemy slot, keeps
          // it unless it is itself, and turns on the party when only one enemy lives.
          if (GameUtil.randomBelow(100) >= 50) {
            targetSlot = GameUtil.randomBelow(3) + 3;
            targetSlot = nextBackUnit(targetSlot);
          } else {
            targetSlot = GameUtil.randomBelow(3);
            if (!isSoleLiveInRow(targetSlot)) {
              if (targetSlot == actorSlot) {
                targetSlot = nextFrontUnit(targetSlot);
              }
            } else {
              targetSlot = GameUtil.randomBelow(3) + 3;
              targetSlot = nextBackUnit(targetSlot);
            }
          }
        } else {
          // An unconfused enemy draws party slot 3, 4 or 5 and takes the next living one after it:
          // a draw of 4 tries 5 first, then 3.
          targetSlot = GameUtil.randomBelow(3) + 3;
          targetSlot = nextBackUnit(targetSlot);
        }
        getUnit(actorSlot).setTarget(getUnit(targetSlot));
        getUnit(actorSlot).setAttackMove(false, false, true, 5, slotPoints[targetSlot][0] - 60, slotPoints[targetSlot][1]);
        enterPhase(2);
        break;
      case 3:
      case 4:
      case 5:
        getUnit(actorSlot).setTarget(getUnit(targetSlot));
        getUnit(actorSlot).setAttackMove(false, false, true, 5, slotPoints[targetSlot][0] + 60, slotPoints[targetSlot][1]);
        getUnit(actorSlot).direction = -1;
        enterPhase(2);
        break;
      default:
        break;
    }
  }

  /**
   * targetScope must already hold the skill's row value, because the switch below reads it.
   * beginAction sets it before calling this method.
   */
  private void setupMove(int skillId) {
    boolean withEffect;
    boolean moves;

    // Skills in this list pass withEffect false to setAction; every other skill passes true.
    switch (skillId) {
      case 1:
      case 13:
      case 18:
      case 31:
      case 37:
      case 40:
      case 51:
      case 55:
      case 62:
        withEffect = false;
        break;
      default:
        withEffect = true;
    }

    // Skills 5, 43, 49 and 67 pass moves false; every other skill passes true.
    switch (skillId) {
      case 5:
      case 43:
      case 49:
      case 67:
        moves = false;
        break;
      default:
        moves = true;
    }

    switch (actorSlot) {
      case 0:
      case 1:
      case 2:
        // Enemies choose their own targets: own-side scopes pick a random slot 0 to 2 and take the
        // next living enemy after it, opposing scopes do the same on party slots 3 to 5. The first
        // setAction argument is true only for the side-wide scopes -2 and 2.
        switch (targetScope) {
          case -1:
            targetSlot = GameUtil.randomBelow(3);
            targetSlot = nextFrontUnit(targetSlot);
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            getUnit(actorSlot).setAction(false, false, skillCursor, withEffect, 0, 0);
            break;

          case -2:
            targetSlot = GameUtil.randomBelow(3);
            targetSlot = nextFrontUnit(targetSlot);
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            getUnit(actorSlot).setAction(true, false, skillCursor, withEffect, 0, 0);
            break;

          case 1:
            targetSlot = GameUtil.randomBelow(3) + 3;
            targetSlot = nextBackUnit(targetSlot);
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            // A single-target enemy skill stops 60 px left of its target, like a plain attack.
            getUnit(actorSlot).setAction(false, moves, skillCursor, withEffect, slotPoints[targetSlot][0] - 60, slotPoints[targetSlot][1]);
            break;

          case 2:
            targetSlot = GameUtil.randomBelow(3) + 3;
            targetSlot = nextBackUnit(targetSlot);
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            // midPoint (120, 200) lies midway between the two rows.
            getUnit(actorSlot).setAction(true, moves, skillCursor, withEffect, midPoint[0], midPoint[1]);
            break;
        }
        enterPhase(2);
        break;

      case 3:
      case 4:
      case 5:
        // Party units keep the target picked in the menu; a single-target skill stops 60 px right
        // of it.
        switch (targetScope) {
          case -1:
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            getUnit(actorSlot).setAction(false, false, skillCursor, withEffect, 0, 0);
            break;

          case -2:
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            getUnit(actorSlot).setAction(true, false, skillCursor, withEffect, 0, 0);
            break;

          case 1:
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            getUnit(actorSlot).setAction(false, moves, skillCursor, withEffect, slotPoints[targetSlot][0] + 60, slotPoints[targetSlot][1]);
            break;

          case 2:
            getUnit(actorSlot).setTarget(getUnit(targetSlot));
            // Slot 1 is at (60, 200). Adding 60 gives (120, 200), which is the same point as
            // midPoint.
            getUnit(actorSlot).setAction(true, true, skillCursor, withEffect, slotPoints[1][0] + 60, slotPoints[1][1]);
            break;
        }
        enterPhase(2);
    }
  }

  /**
   * True when getUnit finds a unit in the slot, dead or alive.
   */
  private boolean hasUnit(int slot) {
    if (getUnit(slot) != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first living enemy slot in the order 0, 1, 2, or 0 when none lives, even if slot 0
   * is empty.
   */
  private int firstLiveFront() {
    if (this.upperEnemy != null && !this.upperEnemy.dead) {
      return 0;
    }
    if (this.mainEnemy != null && !this.mainEnemy.dead) {
      return 1;
    }
    if (this.lowerEnemy != null && !this.lowerEnemy.dead) {
      return 2;
    }
    return 0;
  }

  /**
   * True when exactly one unit lives on the side of slot: slots below 3 count the enemies, others
   * the party. The slot itself need not hold that unit, so with only slot 2 alive
   * isSoleLiveInRow(0) is true.
   */
  private boolean isSoleLiveInRow(int slot) {
    int count = 0;
    if (slot < 3) {
      if (this.mainEnemy != null && !this.mainEnemy.dead) count++;
      if (this.upperEnemy != null && !this.upperEnemy.dead) count++;
      if (this.lowerEnemy != null && !this.lowerEnemy.dead) count++;
    } else {
      if (this.firstHero != null && !this.firstHero.dead) count++;
      if (this.secondHero != null && !this.secondHero.dead) count++;
      if (this.thirdHero != null && !this.thirdHero.dead) count++;
    }
    if (count == 1) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first empty or dead slot on row's side, checking 1, 0, 2 for enemies and 4, 3, 5
   * for the party, or -1 when all three hold living units. With the caster alive in slot 1 and
   * slot 0 dead, it returns 0.
   */
  private int findFreeSlot(int row) {
    if (row < 3) {
      if (this.mainEnemy == null || this.mainEnemy.dead) {
        return 1;
      }
      if (this.upperEnemy == null || this.upperEnemy.dead) {
        return 0;
      }
      if (this.lowerEnemy == null || this.lowerEnemy.dead) {
        return 2;
      }
    } else {
      if (this.firstHero == null || this.firstHero.dead) {
        return 4;
      }
      if (this.secondHero == null || this.secondHero.dead) {
        return 3;
      }
      if (this.thirdHero == null || this.thirdHero.dead) {
        return 5;
      }
    }
    return -1;
  }

  /**
   * Next living enemy slot after slot, wrapping 2 to 0; it recurses until one is found, so at
   * least one living enemy must exist. From 2 with only slot 1 alive, 0 fails and 1 is returned.
   */
  private int nextFrontUnit(int slot) {
    int next = slot;
    if (++next > 2) {
      next = 0;
    }
    if (hasUnit(next) && !getUnit(next).dead) {
      return next;
    }
    return nextFrontUnit(next);
  }

  /**
   * Previous living enemy slot before slot, wrapping 0 to 2, with the same need for a living
   * enemy.
   */
  private int prevFrontUnit(int slot) {
    int prev = slot;
    if (--prev < 0) {
      prev = 2;
    }
    if (hasUnit(prev) && !getUnit(prev).dead) {
      return prev;
    }
    return prevFrontUnit(prev);
  }

  /**
   * Wraps 5 to 3. Once allowDeadTarget is set, a present but dead unit also counts as a match.
   * Otherwise a live unit in slots 3-5 is required, or the recursion never ends.
   */
  private int nextBackUnit(int slot) {
    int next = slot;
    if (++next > 5) {
      next = 3;
    }
    if (hasUnit(next)) {
      if (this.allowDeadTarget) {
        return next;
      }
      if (!getUnit(next).dead) {
        return next;
      }
    }
    return nextBackUnit(next);
  }

  /**
   * Mirror of nextBackUnit, stepping down and wrapping 3 to 5, under the same stopping rule.
   */
  private int prevBackUnit(int slot) {
    int prev = slot;
    if (--prev < 3) {
      prev = 5;
    }
    if (hasUnit(prev)) {
      if (this.allowDeadTarget) {
        return prev;
      }
      if (!getUnit(prev).dead) {
        return prev;
      }
    }
    return prevBackUnit(prev);
  }

  /**
   * True when no enemy slot holds a living unit, which also covers all three being empty; it
   * triggers victory and the summon waves.
   */
  private boolean isFrontRowDown() {
    for (int i = 0; i < 3; i++) {
      if (hasUnit(i) && !getUnit(i).dead) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when no party slot holds a living unit; it triggers defeat.
   */
  private boolean isBackRowDown() {
    for (int i = 3; i < 6; i++) {
      if (hasUnit(i) && !getUnit(i).dead) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds a talk file path: 2 gives /attack/atttalk_2.txt.
   */
  private static String attackTalkPath(int talkId) {
    return new StringBuffer().append("/attack/atttalk_").append(talkId).append(".txt").toString();
  }

  /**
   * Starts the enemy move stored in skill slot skillSlot of the actor: it sets skillCursor, reads
   * the skill id and its scope, then setupMove chooses a target and enters phase 2. Slot 2 with
   * skillIds {4, 9, 12} uses skill 12.
   */
  private void beginAction(int skillSlot) {
    this.skillCursor = skillSlot;
    this.selectedSkill = getUnit(actorSlot).skillIds[this.skillCursor];
    this.targetScope = SkillTable.getSkillData(this.selectedSkill)[0];
    setupMove(this.selectedSkill);
  }

    /** Picks the next move of the active unit from its type, remaining health and phase. */
    private void chooseAction() {
        // actorSlot picks the unit whose turn this is. Every later read and write of phase,
        // unitType and the flag goes to this same unit.
        Unit unit = getUnit(actorSlot);
        // Only types 0 and 48 read roll; every other branch draws its own rolls, so this draw
        // still shifts the random sequence for all types.
        int roll = GameUtil.randomBelow(100);
        // hp thresholds multiply the unit's maxHp field by a percent and divide by 100, rounding
        // down: maxHp 250 at 80 gives 200, so hp 199 is below it and 200 is not.
        switch (unit.unitType) {
            case 0:
            case 48:
                if (unit.hp < unit.maxHp * 120 / 100) {
                    if (roll < 0) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                // A 50/50 roll then passes true or false to setHalfGauge, so this type sets the
                // flag one way or the other on every turn.
                if (GameUtil.randomBelow(100) < 50) {
                    unit.setHalfGauge(true);
                    return;
                }
                unit.setHalfGauge(false);
                return;
            case 1:
            case 49:
                // Below 80% hp: 70% attack and 30% first skill, and under 40% a further 20% roll
                // may call setHalfGauge(true). At 80% or more it only attacks. The break leaves
                // the switch with nothing after it, so it acts like return.
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (GameUtil.randomBelow(100) < 70) {
                        executeAttack();
                    } else {
                        beginAction(0);
                    }
                    if (unit.hp < unit.maxHp * 40 / 100 && GameUtil.randomBelow(100) < 20) {
                        unit.setHalfGauge(true);
                        return;
                    }
                    break;
                }
                executeAttack();
                return;
            case 2:
                // Below 90% hp the gauge roll follows: an 80% chance under 30% hp and a 65% chance
                // from 30% to under 60%.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 0) {
                        executeAttack();
                    } else {
                        beginAction(1);
                    }
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (GameUtil.randomBelow(100) < 80) {
                                unit.setHalfGauge(true);
                                return;
                            }
                            break;
                        }
                        if (GameUtil.randomBelow(100) < 65) {
                            unit.setHalfGauge(true);
                            return;
                        }
                    }
                    break;
                }
                executeAttack();
                return;
            case 3:
            case 46:
                // Below 30% hp the first skill has 70% odds and from 30% to under 70% it has 50%;
                // otherwise the unit attacks. This type never calls setHalfGauge.
                if (unit.hp < unit.maxHp * 70 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (GameUtil.randomBelow(100) < 70) {
                            beginAction(0);
                            return;
                        }
                        executeAttack();
                        return;
                    }
                    if (GameUtil.randomBelow(100) < 50) {
                        beginAction(0);
                        return;
                    }
                    executeAttack();
                    return;
                }
                executeAttack();
                return;
            case 4:
                // Below 80% hp a coin flip picks the first skill or an attack. The gauge roll that
                // follows has 50% odds under 60% hp and 30% otherwise.
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (GameUtil.randomBelow(100) < 50) {
                            unit.setHalfGauge(true);
                            return;
                        }
                        break;
                    }
                    if (GameUtil.randomBelow(100) < 30) {
                        unit.setHalfGauge(true);
                        return;
                    }
                    break;
                }
                if (GameUtil.randomBelow(100) < 30) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            case 5:
            case 45:
                // While phase is 0, types 5 and 45 open with their first skill; later turns attack
                // unless below 50% hp, where the skill has 50% odds. Below 50% setHalfGauge(true)
                // is certain, otherwise it has 50% odds.
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    unit.setHalfGauge(true);
                    return;
                }
                if (GameUtil.randomBelow(100) < 50) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            // isSoleLiveInRow gates action 0 for type 6. When it fails, the unit attacks instead,
            // so the phase stays 0 and the opening can fire on a later turn.
            case 6:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        if (isSoleLiveInRow(actorSlot)) {
                            unit.phase = 1;
                            beginAction(0);
                            return;
                        } else {
                            executeAttack();
                            return;
                        }
                    } else if (GameUtil.randomBelow(100) < 30) {
                        if (isSoleLiveInRow(actorSlot)) {
                            beginAction(0);
                            return;
                        } else {
                            executeAttack();
                            return;
                        }
                    } else {
                        executeAttack();
                        return;
                    }
                } else {
                    executeAttack();
                    return;
                }
            // Action 0 also needs unit.unitType == 0. With any other unitType the unit falls back to
            // attacking in every band.
            case 7:
                if (unit.hp < unit.maxHp * 70 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (GameUtil.randomBelow(100) < 20 && unit.unitType == 0) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else if (GameUtil.randomBelow(100) < 50 && unit.unitType == 0) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }

                if (unit.hp < unit.maxHp * 30 / 100) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            case 8:
                // Type 8 opens with its first skill once, then below 80% hp picks it half the time
                // and always calls setHalfGauge(true).
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            case 9:
                // Below 80% hp a 30% roll uses the first skill only when this unit's side has a
                // single survivor; a separate 30% roll may then call setHalfGauge(true).
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (GameUtil.randomBelow(100) < 30) {
                        if (isSoleLiveInRow(actorSlot)) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (GameUtil.randomBelow(100) < 30) {
                    unit.setHalfGauge(true);
                }
                return;
            case 10:
            case 47:
                if (unit.hp < unit.maxHp * 70 / 100) {
                    // Types 10 and 47 fire the first skill once when they first drop under 40% hp
                    // with phase 0; otherwise below 70% it has 20% odds. These types never call
                    // setHalfGauge.
                    if (unit.hp < unit.maxHp * 40 / 100 && unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                    } else if (GameUtil.randomBelow(100) < 20) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                return;
            case 11:
                // Type 11 fires its first skill once on its first turn under 90% hp, and below 60%
                // takes it with 40% odds later. The gauge roll is 65% under 30%, 80% from 30% to
                // 60% and 50% above.
                if (unit.hp < unit.maxHp * 90 / 100 && unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (GameUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (GameUtil.randomBelow(100) < 65) {
                            unit.setHalfGauge(true);
                        }
                    } else {
                        if (GameUtil.randomBelow(100) < 80) {
                            unit.setHalfGauge(true);
                        }
                    }
                } else {
                    if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                    }
                }
                return;
            case 12:
                // Type 12 ignores hp: 30% first skill, and a separate 50% roll for
                // setHalfGauge(true).
                if (GameUtil.randomBelow(100) < 30) {
                    beginAction(0);
                } else {
                    executeAttack();
                }
                if (GameUtil.randomBelow(100) < 50) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            case 13:
                // Below 90% hp type 13 picks the first skill half the time; the gauge call is
                // certain under 70% and a coin flip from 70% to 90%.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        unit.setHalfGauge(true);
                        return;
                    } else if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                        return;
                    }
                }
                break;
            case 14:
                // After its opening skill, type 14 below 50% hp splits 20% first skill, 20% second
                // skill and 60% attack; from 50% to 90% the second skill has 30% odds.
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 50 / 100) {
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 20) {
                            beginAction(0);
                        } else if (moveRoll < 40) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    } else {
                        if (GameUtil.randomBelow(100) < 30) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                        return;
                    }
                }
                break;
            case 15:
                // Type 15 fires its first skill on its first turn under 80% hp and again on its
                // first turn under 30%, tracked by phase 0 to 2; setHalfGauge(true) runs on every
                // other turn.
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(0);
                            return;
                        }
                        if (GameUtil.randomBelow(100) < 40) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        if (GameUtil.randomBelow(100) < 20) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                unit.setHalfGauge(true);
                return;
            case 16:
                // Type 16 attacks until half hp. Under 30% the roll splits 20, 40 and 40 percent
                // between first skill, second skill and attack; from 30% to 50% it is 10, 20 and
                // 70.
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 20) {
                            beginAction(0);
                        } else if (moveRoll < 60) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 10) {
                            beginAction(0);
                        } else if (moveRoll < 30) {
                            beginAction(1);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                break;
            case 17:
                // Type 17 walks phase 1 to 4 as hp falls: an opening first skill, the first skill
                // again under 50%, the second under 30% and the third under 10%, each once. From
                // 30% to 50% after those, the roll gives 10% third skill, 40% first and 50%
                // attack; at 50% or more it is a coin flip between first skill and attack.
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (unit.phase == 1) {
                        unit.phase = 2;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 2) {
                            unit.phase = 3;
                            beginAction(1);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 10 / 100) {
                            if (unit.phase == 3) {
                                unit.phase = 4;
                                beginAction(2);
                                return;
                            }
                            executeAttack();
                        } else {
                            executeAttack();
                        }
                    } else {
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 10) {
                            beginAction(2);
                        } else if (moveRoll < 30) {
                            beginAction(0);
                        } else if (moveRoll < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    if (GameUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                        return;
                    }
                }
                break;
            // subState is an instance field shared by all units on this screen. Type 18 advances it
            // from 60 to 61 with action 2 once. Type 19 then looks for 61, so the two scripts run
            // in that order across turns.
            case 18:
                if (subState == 60) {
                    subState = 61;
                    beginAction(2);
                    return;
                }

                // Outside the script, type 18 fires its first skill once under 90% hp and its
                // second skill once under 50% and again under 10%, then uses the first skill with
                // 40% odds.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 50 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(1);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 10 / 100) {
                            if (unit.phase == 2) {
                                unit.phase = 3;
                                beginAction(1);
                                return;
                            }
                        }
                    }
                    if (GameUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (GameUtil.randomBelow(100) < 80) {
                                unit.setHalfGauge(true);
                                return;
                            }
                        } else if (GameUtil.randomBelow(100) < 60) {
                            unit.setHalfGauge(true);
                            return;
                        }
                    } else if (GameUtil.randomBelow(100) < 40) {
                        unit.setHalfGauge(true);
                        return;
                    }
                } else if (GameUtil.randomBelow(100) < 20) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            // This step fires only once type 18 has set subState to 61. It moves subState on to 62, so
            // it also runs only once.
            case 19:
                if (subState == 61) {
                    subState = 62;
                    beginAction(2);
                    return;
                }
                // Under 30% hp the roll gives 20% second skill, 30% first and 50% attack; from 30%
                // to 90% the first skill has 40% odds. The gauge call is certain at 90% or more
                // and a coin flip below.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 0) {
                            unit.phase = 1;
                            beginAction(0);
                            return;
                        }
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 20) {
                            beginAction(1);
                        } else if (moveRoll < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 40) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                        return;
                    }
                    break;
                } else {
                    unit.setHalfGauge(true);
                    return;
                }
            case 20:
                // Types 20 and 21 pick their first skill or an attack on a coin flip every turn.
                if (GameUtil.randomBelow(100) < 50) {
                    beginAction(0);
                } else {
                    executeAttack();
                }
                return;
            case 21:
                if (GameUtil.randomBelow(100) < 50) {
                    beginAction(0);
                } else {
                    executeAttack();
                }
                return;
            case 22:
                // Type 22 opens with its first skill, then below 90% hp uses it with 40% odds; at
                // 90% or more setHalfGauge(true) is certain, below it a coin flip.
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                    }
                } else {
                    unit.setHalfGauge(true);
                }
                return;
            case 23:
                // Type 23 fires its first skill once under 80% hp and its second skill once under
                // 30% and again under 10%; otherwise the first skill has 20% odds from 60% to 80%
                // and 40% below 60%.
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (unit.phase == 1) {
                                unit.phase = 2;
                                beginAction(1);
                                return;
                            }
                            if (unit.hp < unit.maxHp * 10 / 100) {
                                if (unit.phase == 2) {
                                    unit.phase = 3;
                                    beginAction(1);
                                    return;
                                }
                                if (GameUtil.randomBelow(100) < 40) {
                                    beginAction(0);
                                } else {
                                    executeAttack();
                                }
                            } else {
                                if (GameUtil.randomBelow(100) < 40) {
                                    beginAction(0);
                                } else {
                                    executeAttack();
                                }
                            }
                        } else {
                            if (GameUtil.randomBelow(100) < 40) {
                                beginAction(0);
                            } else {
                                executeAttack();
                            }
                        }
                    } else {
                        if (GameUtil.randomBelow(100) < 20) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        unit.setHalfGauge(true);
                        return;
                    } else {
                        if (GameUtil.randomBelow(100) < 50) {
                            unit.setHalfGauge(true);
                            return;
                        }
                    }
                }
                break;

            case 24:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                // In the 20% branch, isSoleLiveInRow chooses between action 1 and action 0. The
                // action is always taken, only which one differs.
                if (unit.hp < unit.maxHp * 30 / 100) {
                    int moveRoll = GameUtil.randomBelow(100);
                    if (moveRoll < 20) {
                        if (isSoleLiveInRow(actorSlot)) {
                            beginAction(1);
                        } else {
                            beginAction(0);
                        }
                    } else if (moveRoll < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    if (GameUtil.randomBelow(100) < 40) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                }
                if (unit.hp < unit.maxHp * 30 / 100) {
                    unit.setHalfGauge(true);
                    return;
                }
                if (GameUtil.randomBelow(100) < 80) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            // powerUpTurns decides the move here rather than a roll. Any positive powerUpTurns attacks; zero or
            // below takes action 0.
            case 25:
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.powerUpTurns > 0) {
                    executeAttack();
                } else {
                    beginAction(0);
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    unit.setHalfGauge(true);
                    return;
                }
                if (GameUtil.randomBelow(100) < 50) {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            case 26:
                // Type 26 fires its first skill once under 80% hp and later takes it half the
                // time; its gauge odds fall with hp: certain at 80% or more, then 60%, 40% under
                // 40% and 20% under 20%.
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (GameUtil.randomBelow(100) < 50) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.hp < unit.maxHp * 40 / 100) {
                        if (unit.hp < unit.maxHp * 20 / 100) {
                            if (GameUtil.randomBelow(100) < 20) {
                                unit.setHalfGauge(true);
                                return;
                            }
                        } else {
                            if (GameUtil.randomBelow(100) < 40) {
                                unit.setHalfGauge(true);
                                return;
                            }
                        }
                    } else {
                        if (GameUtil.randomBelow(100) < 60) {
                            unit.setHalfGauge(true);
                        }
                    }
                } else {
                    unit.setHalfGauge(true);
                }

                return;
            case 27:
                // Type 27 opens with its second skill slot, then uses the first skill once under
                // 80% hp and the second once under 60%, and afterwards picks the second skill with
                // 60% odds.
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(1);
                    return;
                }
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (unit.phase == 1) {
                        unit.phase = 2;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 60 / 100) {
                        if (unit.phase == 2) {
                            unit.phase = 3;
                            beginAction(1);
                            return;
                        }
                    }
                    if (GameUtil.randomBelow(100) < 60) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 40 / 100) {
                    if (GameUtil.randomBelow(100) < 70) {
                        unit.setHalfGauge(true);
                    }
                } else {
                    unit.setHalfGauge(true);
                }
                return;
            case 28:
                // Type 28 fires its first skill once under 90% hp and its second once under 30%;
                // under 30% the roll then gives 20% second, 30% first and 50% attack, and from 30%
                // to 90% the first skill has 30% odds.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(1);
                            return;
                        }
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 20) {
                            beginAction(1);
                        } else if (moveRoll < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 30) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                    }
                } else {
                    if (GameUtil.randomBelow(100) < 30) {
                        unit.setHalfGauge(true);
                    }
                }
                break;
            case 29:
                // Type 29's first two turns use the first and then the second skill whatever its
                // hp; further first-skill turns follow once each under 50%, 30% and 10%, and
                // otherwise the second skill has 30% odds.
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.phase == 1) {
                    unit.phase = 2;
                    beginAction(1);
                    return;
                }
                if (unit.hp < unit.maxHp * 50 / 100) {
                    if (unit.phase == 2) {
                        unit.phase = 3;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 3) {
                            unit.phase = 4;
                            beginAction(0);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 10 / 100) {
                            if (unit.phase == 4) {
                                unit.phase = 5;
                                beginAction(0);
                                return;
                            }
                        }
                    }
                    if (GameUtil.randomBelow(100) < 30) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                } else {
                    if (GameUtil.randomBelow(100) < 30) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                }
                if (unit.hp < unit.maxHp * 60 / 100) {
                    if (GameUtil.randomBelow(100) < 40) {
                        unit.setHalfGauge(true);
                    }
                    return;
                }
                break;
            case 30: {
                // Types 30 to 33 split one roll three ways: 30% one skill, 30% another and 40%
                // attack; type 33's middle option also needs a lone survivor on its side.
                int moveRoll = GameUtil.randomBelow(100);
                if (moveRoll < 30) {
                    beginAction(2);
                } else if (moveRoll < 60) {
                    beginAction(3);
                } else {
                    executeAttack();
                }
                return;
            }
            case 31: {
                int moveRoll = GameUtil.randomBelow(100);
                if (moveRoll < 30) {
                    beginAction(0);
                } else if (moveRoll < 60) {
                    beginAction(4);
                } else {
                    executeAttack();
                }
                return;
            }
            case 32: {
                int moveRoll = GameUtil.randomBelow(100);
                if (moveRoll < 30) {
                    beginAction(2);
                } else if (moveRoll < 60) {
                    beginAction(1);
                } else {
                    executeAttack();
                }
                return;
            }
            case 33: {
                int moveRoll = GameUtil.randomBelow(100);
                if (moveRoll < 30) {
                    beginAction(0);
                } else if (moveRoll < 60) {
                    if (isSoleLiveInRow(actorSlot)) {
                        beginAction(1);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                return;
            }
            case 34:
                // At 90% hp or more type 34 uses its first skill every turn; below that it fires
                // it once at each of 90%, 70%, 50%, 30% and 10%, tracked by phase 1 to 5, and
                // attacks otherwise.
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.phase == 1) {
                            unit.phase = 2;
                            beginAction(0);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 50 / 100) {
                            if (unit.phase == 2) {
                                unit.phase = 3;
                                beginAction(0);
                                return;
                            }
                            if (unit.hp < unit.maxHp * 30 / 100) {
                                if (unit.phase == 3) {
                                    unit.phase = 4;
                                    beginAction(0);
                                    return;
                                }
                                if (unit.hp < unit.maxHp * 10 / 100) {
                                    if (unit.phase == 4) {
                                        unit.phase = 5;
                                        beginAction(0);
                                        return;
                                    }
                                    executeAttack();
                                } else {
                                    executeAttack();
                                }
                            } else {
                                executeAttack();
                            }
                        } else {
                            executeAttack();
                        }
                    } else {
                        executeAttack();
                    }
                } else {
                    beginAction(0);
                }
                return;
            case 35:
                // Type 35 fires its first skill once under 50% hp and once under 10%; every other
                // turn attacks, with gauge odds certain at 90% or more, 70% from 70% to 90%, 30%
                // from 30% to 70%, 10% from 10% to 30% and none below.
                if (unit.hp < unit.maxHp * 50 / 100 && unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(0);
                    return;
                }
                if (unit.hp < unit.maxHp * 10 / 100 && unit.phase == 1) {
                    unit.phase = 2;
                    beginAction(0);
                    return;
                }
                executeAttack();
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.hp < unit.maxHp * 30 / 100) {
                            if (unit.hp >= unit.maxHp * 10 / 100) {
                                if (GameUtil.randomBelow(100) < 10) {
                                    unit.setHalfGauge(true);
                                    return;
                                }
                            }
                        } else if (GameUtil.randomBelow(100) < 30) {
                            unit.setHalfGauge(true);
                            return;
                        }
                    } else if (GameUtil.randomBelow(100) < 70) {
                        unit.setHalfGauge(true);
                        return;
                    }
                } else {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            case 36:
                // Type 36 opens with its second skill slot and walks phases 1 to 6 as hp drops
                // through 90, 70, 50, 30 and 10 percent, using skill slots 1, 2, 0, 2 and 1;
                // between those steps it makes a random pick for its hp band.
                if (unit.phase == 0) {
                    unit.phase = 1;
                    beginAction(1);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 1) {
                        unit.phase = 2;
                        beginAction(1);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 70 / 100) {
                        if (unit.phase == 2) {
                            unit.phase = 3;
                            beginAction(2);
                            return;
                        }
                        if (unit.hp < unit.maxHp * 50 / 100) {
                            if (unit.phase == 3) {
                                unit.phase = 4;
                                beginAction(0);
                                return;
                            }
                            if (unit.hp < unit.maxHp * 30 / 100) {
                                if (unit.phase == 4) {
                                    unit.phase = 5;
                                    beginAction(2);
                                    return;
                                }
                                if (unit.hp < unit.maxHp * 10 / 100) {
                                    if (unit.phase == 5) {
                                        unit.phase = 6;
                                        beginAction(1);
                                        return;
                                    }
                                    if (GameUtil.randomBelow(100) < 30) {
                                        beginAction(1);
                                        return;
                                    } else {
                                        executeAttack();
                                        return;
                                    }
                                }
                                if (GameUtil.randomBelow(100) < 70) {
                                    beginAction(2);
                                    return;
                                } else {
                                    executeAttack();
                                    return;
                                }
                            }
                            if (GameUtil.randomBelow(100) < 30) {
                                beginAction(0);
                                return;
                            } else {
                                executeAttack();
                                return;
                            }
                        }
                        if (GameUtil.randomBelow(100) < 70) {
                            beginAction(2);
                            return;
                        } else {
                            executeAttack();
                            return;
                        }
                    }
                    if (GameUtil.randomBelow(100) < 30) {
                        beginAction(1);
                        return;
                    } else {
                        executeAttack();
                        return;
                    }
                }
                if (GameUtil.randomBelow(100) < 30) {
                    beginAction(0);
                    return;
                } else {
                    executeAttack();
                    return;
                }
            case 37:
                // Type 37, used by battle 1, always takes its first skill; type 38, used by battle
                // 2, always attacks.
                beginAction(0);
                return;
            case 38:
                executeAttack();
                return;
            // This step runs only when subState is 71. Moving to 72 keeps it to one run, and
            // setGaugePercent(100) follows action 2 on that same turn.
            case 43:
                if (subState == 71) {
                    subState = 72;
                    beginAction(2);
                    unit.setGaugePercent(100);
                    return;
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (unit.phase == 0) {
                        unit.phase = 1;
                        beginAction(0);
                        return;
                    }
                    if (unit.hp < unit.maxHp * 30 / 100) {
                        if (unit.phase == 0) {
                            unit.phase = 1;
                            beginAction(0);
                            return;
                        }
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 20) {
                            beginAction(1);
                        } else if (moveRoll < 50) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    } else {
                        int moveRoll = GameUtil.randomBelow(100);
                        if (moveRoll < 40) {
                            beginAction(0);
                        } else {
                            executeAttack();
                        }
                    }
                } else {
                    executeAttack();
                }
                if (unit.hp < unit.maxHp * 90 / 100) {
                    if (GameUtil.randomBelow(100) < 50) {
                        unit.setHalfGauge(true);
                    }
                } else {
                    unit.setHalfGauge(true);
                    return;
                }
                break;
            default:
                if (unit.hp < unit.maxHp * 80 / 100) {
                    if (GameUtil.randomBelow(50) < 100) {
                        beginAction(0);
                    } else {
                        executeAttack();
                    }
                } else {
                    executeAttack();
                }
                return;
        }
    }

   /**
    * Applies the skill in selectedSkill from the unit at actorSlot to the unit at targetSlot, or
    * to that unit's whole side of three. Skill numbers with no case fall to the default branch,
    * which branches on targetScope.
    */
   public final void applySkill() {
      Unit caster = this.getUnit(this.actorSlot);
      Unit target = this.getUnit(this.targetSlot);
      boolean targetPresent = this.hasUnit(this.targetSlot);
      int skillId = this.selectedSkill;
      // Column 1 of the skill row is the power added to hero damage and to skill 6's heal, column
      // 3 the scale mode and column 4 the heal percent; the bare getSkillData calls that follow
      // discard their results.
      int skillPower = SkillTable.getSkillData(skillId)[1];
      SkillTable.getSkillData(skillId);
      int scaleMode = SkillTable.getSkillData(skillId)[3];
      int healPercent = SkillTable.getSkillData(skillId)[4];
      SkillTable.getSkillData(skillId);
      SkillTable.getSkillData(skillId);
      SkillTable.getSkillData(skillId);
      SkillTable.getSkillData(skillId);
      SkillTable.getSkillData(skillId);
      SkillTable.getSkillData(skillId);
      int spareFirst = 0;
      int spareSecond = 0;
      int damage;
      // Damage depends on the caster's unitType. For states -3 to -1 with attack 10, mp 5 and power
      // 20, scale mode -1 gives 30+5+20 = 55 and any other mode gives 20+5+20 = 45. Any other
      // unitType gives just 20.
      switch(caster.unitType) {
      case -3:
      case -2:
      case -1:
         switch(scaleMode) {
         case -1:
            damage = caster.attack() * 3 + caster.mp + skillPower;
            break;
         default:
            damage = (caster.attack() << 1) + caster.mp + skillPower;
         }
         break;
      default:
         damage = caster.attack() << 1;
      }

      int amount;
      int slot;
      // Area skills hit slots 0-2 when the target is among them, otherwise slots 3-5
      switch(this.selectedSkill) {
      // Several single-target skills roll evasion before the null check, reading
      // target.evadeRate() first, so targetSlot must hold a unit. A roll of 0 to 99 below
      // evadeRate misses: evadeRate 25 misses on 0 to 24.
      case 0:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            // Integer division rounds down: damage 45 gives 9 here and 7 for skill 1.
            target.hit(1, damage / 5);
         }
         break;
      case 1:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            target.hit(1, damage / 6);
         }
         break;
      case 2:
         // Side-wide skills pick the side by targetSlot: below 3 they hit each living enemy in
         // slots 0 to 2, otherwise each living party slot. On the enemy side each unit rolls
         // evasion and takes damage / 3 with a 10% chance of status 1 at value 3; on the party
         // side there is no evasion roll.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                  this.getUnit(0).miss();
               } else {
                  this.getUnit(0).hit(1, damage / 3);
                  if (GameUtil.randomBelow(100) < 10) {
                     this.getUnit(0).addStatus(1, 3);
                  }
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                  this.getUnit(1).miss();
               } else {
                  this.getUnit(1).hit(1, damage / 3);
                  if (GameUtil.randomBelow(100) < 10) {
                     this.getUnit(1).addStatus(1, 3);
                  }
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                  this.getUnit(2).miss();
               } else {
                  this.getUnit(2).hit(1, damage / 3);
                  if (GameUtil.randomBelow(100) < 10) {
                     this.getUnit(2).addStatus(1, 3);
                  }
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
               if (GameUtil.randomBelow(100) < 10) {
                  this.getUnit(3).addStatus(1, 3);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
               if (GameUtil.randomBelow(100) < 10) {
                  this.getUnit(4).addStatus(1, 3);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
               if (GameUtil.randomBelow(100) < 10) {
                  this.getUnit(5).addStatus(1, 3);
               }
            }
         }
         break;
      case 3:
         // Skills 3 and 4 check for a living target before rolling evasion and deal a third of
         // damage and the full amount respectively.
         if (target != null && !target.dead) {
            if (GameUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else {
               target.hit(1, damage / 3);
            }
         }
         break;
      case 4:
         if (target != null && !target.dead) {
            if (GameUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else {
               target.hit(1, damage);
            }
         }
         break;
      // Skill 5 heals each living unit on the target's side (scope -2) or the target alone (scope
      // -1) by half its current hp, rounded down: hp 80 heals 40.
      case 5:
         switch(this.targetScope) {
         case -2:
            if (targetPresent) {
               if (this.targetSlot < 3) {
                  if (this.hasUnit(0) && !this.getUnit(0).dead) {
                     amount = this.getUnit(0).hp * 50 / 100;
                     this.getUnit(0).heal(amount, 0);
                  }

                  if (this.hasUnit(1) && !this.getUnit(1).dead) {
                     amount = this.getUnit(1).hp * 50 / 100;
                     this.getUnit(1).heal(amount, 0);
                  }

                  if (this.hasUnit(2) && !this.getUnit(2).dead) {
                     amount = this.getUnit(2).hp * 50 / 100;
                     this.getUnit(2).heal(amount, 0);
                  }
               } else {
                  if (this.hasUnit(3) && !this.getUnit(3).dead) {
                     amount = this.getUnit(3).hp * 50 / 100;
                     this.getUnit(3).heal(amount, 0);
                  }

                  if (this.hasUnit(4) && !this.getUnit(4).dead) {
                     amount = this.getUnit(4).hp * 50 / 100;
                     this.getUnit(4).heal(amount, 0);
                  }

                  if (this.hasUnit(5) && !this.getUnit(5).dead) {
                     amount = this.getUnit(5).hp * 50 / 100;
                     this.getUnit(5).heal(amount, 0);
                  }
               }
            }
            break;
         case -1:
            if (targetPresent) {
               target.heal(target.hp * 50 / 100, 0);
            }
         }
         break;
      case 6:
         switch(this.targetScope) {
         case -1:
            if (targetPresent) {
               // The second heal argument is maxHp() times the column 4 percent plus power: maxHp
               // 200, 10% and power 15 give 35.
               target.heal(0, target.maxHp() * healPercent / 100 + skillPower);
            }
         default:
            break;
         }
         break;
      case 7:
         // Skill 7 adds a 20% chance of status 3 at value 3 to a landed hit.
         if (target != null && !target.dead) {
            if (GameUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else {
               target.hit(1, damage / 3);
               if (GameUtil.randomBelow(100) < 20) {
                  target.addStatus(3, 3);
               }
            }
         }
         break;
      case 8:
         // Skill 8 deals damage / 6 with evasion and a 5% chance of status 0 to enemies, but
         // damage / 10 with no evasion roll to the party.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                  this.getUnit(0).miss();
               } else {
                  this.getUnit(0).hit(1, damage / 6);
                  if (GameUtil.randomBelow(100) < 5) {
                     this.getUnit(0).addStatus(0, 3);
                  }
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                  this.getUnit(1).miss();
               } else {
                  this.getUnit(1).hit(1, damage / 6);
                  if (GameUtil.randomBelow(100) < 5) {
                     this.getUnit(1).addStatus(0, 3);
                  }
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                  this.getUnit(2).miss();
               } else {
                  this.getUnit(2).hit(1, damage / 6);
                  if (GameUtil.randomBelow(100) < 5) {
                     this.getUnit(2).addStatus(0, 3);
                  }
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 10);
               if (GameUtil.randomBelow(100) < 5) {
                  this.getUnit(3).addStatus(0, 3);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 10);
               if (GameUtil.randomBelow(100) < 5) {
                  this.getUnit(4).addStatus(0, 3);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 10);
               if (GameUtil.randomBelow(100) < 5) {
                  this.getUnit(5).addStatus(0, 3);
               }
            }
         }
         break;
      case 9:
         // Skill 9 with scope -2 puts each living unit of the side through the same reset:
         // statuses 0 to 3 at 0, status 6 at 2, mode 2, then heal with its hp and maxHp(). An
         // empty target slot returns before anything is applied.
         switch(this.targetScope) {
         case -2:
            if (!targetPresent) {
               return;
            }

            if (this.targetSlot < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).addStatus(0, 0);
                  this.getUnit(0).addStatus(1, 0);
                  this.getUnit(0).addStatus(2, 0);
                  this.getUnit(0).addStatus(3, 0);
                  this.getUnit(0).addStatus(6, 2);
                  this.getUnit(0).mode = 2;
                  this.getUnit(0).heal(this.getUnit(0).hp, this.getUnit(0).maxHp());
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).addStatus(0, 0);
                  this.getUnit(1).addStatus(1, 0);
                  this.getUnit(1).addStatus(2, 0);
                  this.getUnit(1).addStatus(3, 0);
                  this.getUnit(1).addStatus(6, 2);
                  this.getUnit(1).mode = 2;
                  this.getUnit(1).heal(this.getUnit(1).hp, this.getUnit(1).maxHp());
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).addStatus(0, 0);
                  this.getUnit(2).addStatus(1, 0);
                  this.getUnit(2).addStatus(2, 0);
                  this.getUnit(2).addStatus(3, 0);
                  this.getUnit(2).addStatus(6, 2);
                  this.getUnit(2).mode = 2;
                  this.getUnit(2).heal(this.getUnit(2).hp, this.getUnit(2).maxHp());
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).addStatus(0, 0);
                  this.getUnit(3).addStatus(1, 0);
                  this.getUnit(3).addStatus(2, 0);
                  this.getUnit(3).addStatus(3, 0);
                  this.getUnit(3).addStatus(6, 2);
                  this.getUnit(3).mode = 2;
                  this.getUnit(3).heal(this.getUnit(3).hp, this.getUnit(3).maxHp());
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).addStatus(0, 0);
                  this.getUnit(4).addStatus(1, 0);
                  this.getUnit(4).addStatus(2, 0);
                  this.getUnit(4).addStatus(3, 0);
                  this.getUnit(4).addStatus(6, 2);
                  this.getUnit(4).mode = 2;
                  this.getUnit(4).heal(this.getUnit(4).hp, this.getUnit(4).maxHp());
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).addStatus(0, 0);
                  this.getUnit(5).addStatus(1, 0);
                  this.getUnit(5).addStatus(2, 0);
                  this.getUnit(5).addStatus(3, 0);
                  this.getUnit(5).addStatus(6, 2);
                  this.getUnit(5).mode = 2;
                  this.getUnit(5).heal(this.getUnit(5).hp, this.getUnit(5).maxHp());
               }
            }
         }
         break;
      case 10:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            target.hit(1, damage / 5);
         }
         break;
      case 11:
         // Skill 11 hits the whole side for damage / 3, with every unit rolling its own evasion on
         // either side.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                  this.getUnit(0).miss();
               } else {
                  this.getUnit(0).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                  this.getUnit(1).miss();
               } else {
                  this.getUnit(1).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                  this.getUnit(2).miss();
               } else {
                  this.getUnit(2).hit(1, damage / 3);
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(3).evadeRate()) {
                  this.getUnit(3).miss();
               } else {
                  this.getUnit(3).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(4).evadeRate()) {
                  this.getUnit(4).miss();
               } else {
                  this.getUnit(4).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (GameUtil.randomBelow(100) < this.getUnit(5).evadeRate()) {
                  this.getUnit(5).miss();
               } else {
                  this.getUnit(5).hit(1, damage / 3);
               }
            }
         }
         break;
      case 12:
         // Skill 12 deals full damage to one target for scope 1 and damage / 3 to the whole side
         // for scope 2; any other scope does nothing.
         switch(this.targetScope) {
         case 1:
            if (GameUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else if (target != null && !target.dead) {
               target.hit(1, damage);
            }
            break;
         case 2:
            if (this.targetSlot < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                     this.getUnit(0).miss();
                  } else {
                     this.getUnit(0).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                     this.getUnit(1).miss();
                  } else {
                     this.getUnit(1).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                     this.getUnit(2).miss();
                  } else {
                     this.getUnit(2).hit(1, damage / 3);
                  }
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(3).evadeRate()) {
                     this.getUnit(3).miss();
                  } else {
                     this.getUnit(3).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(4).evadeRate()) {
                     this.getUnit(4).miss();
                  } else {
                     this.getUnit(4).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(5).evadeRate()) {
                     this.getUnit(5).miss();
                  } else {
                     this.getUnit(5).hit(1, damage / 3);
                  }
               }
            }
         }
         break;
      case 13:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            target.hit(1, damage / 3);
         }
         break;
      case 18:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else {
            // Skill 18 adds magic effect 2 at a random offset of up to 20 px sideways and 10 px
            // vertically around a point 40 px above the target.
            target.hit(1, damage);
            magicEffects.add(2, target.x + GameUtil.randomRange(-20, 20), target.y - 40 + GameUtil.randomRange(-10, 10));
         }
         break;
      case 20:
         // Skills 20, 35 and 36 deal no damage: with scope 2 they give each living unit of the
         // side a status at value 3 (status 0 for 20 and 35, status 3 for 36), and 35 and 36 also
         // add magic effect 10 above each unit.
         switch(this.targetScope) {
         case 2:
            if (this.targetSlot < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).addStatus(0, 3);
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).addStatus(0, 3);
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).addStatus(0, 3);
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).addStatus(0, 3);
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).addStatus(0, 3);
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).addStatus(0, 3);
               }
            }
         }
         break;
      case 21:
      case 22:
         // Skills 21 and 22 chip each living unit of the side for damage / 10 with no evasion.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 10);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 10);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 10);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 10);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 10);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 10);
            }
         }
         break;
      case 23:
         // The effect is added only when findFreeSlot finds a slot. A result of -1 means none, and
         // the skill then does nothing.
         if ((slot = this.findFreeSlot(this.actorSlot)) != -1) {
            this.summonUnit(slot, (byte)3);
         }
         break;
      case 24:
         switch(this.targetScope) {
         case -1:
            // Skill 24 on scope -1 calls heal(0, 0), adds status 7 at 3, then the three-argument
            // hit and addEffect with 1, 3 and 30.
            this.getUnit(this.targetSlot).heal(0, 0);
            this.getUnit(this.targetSlot).addStatus(7, 3);
            this.getUnit(this.targetSlot).hit(1, 3, 30);
            this.getUnit(this.targetSlot).addEffect(1, 3, 30);
         }
         break;
      case 25:
         // Skills 25, 32, 57 and 58 hit each living unit of the side for damage / 3 with no
         // evasion; 34 and 61 do the same for full damage.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 26:
         // findFreeSlot is evaluated twice. The second call supplies the slot that is used.
         if (this.findFreeSlot(this.actorSlot) != -1) {
            this.summonUnit(this.findFreeSlot(this.actorSlot), (byte)4);
         }
         break;
      case 31:
         // Skill 31 lands damage / 4 with a 40% chance of status 1 at value 3.
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            this.getUnit(this.targetSlot).hit(1, damage / 4);
            if (GameUtil.randomBelow(100) < 40) {
               this.getUnit(this.targetSlot).addStatus(1, 3);
            }
         }
         break;
      case 32:
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 34:
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 35:
         switch(this.targetScope) {
         case 2:
            if (this.targetSlot < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).addStatus(0, 3);
                  magicEffects.add(10, this.getUnit(0).x, this.getUnit(0).y - 40);
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).addStatus(0, 3);
                  magicEffects.add(10, this.getUnit(1).x, this.getUnit(1).y - 40);
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).addStatus(0, 3);
                  magicEffects.add(10, this.getUnit(2).x, this.getUnit(2).y - 40);
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).addStatus(0, 3);
                  magicEffects.add(10, this.getUnit(3).x, this.getUnit(3).y - 40);
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).addStatus(0, 3);
                  magicEffects.add(10, this.getUnit(4).x, this.getUnit(4).y - 40);
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).addStatus(0, 3);
                  magicEffects.add(10, this.getUnit(5).x, this.getUnit(5).y - 40);
               }
            }
         }
         break;
      case 36:
         switch(this.targetScope) {
         case 2:
            if (this.targetSlot < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(0).x, this.getUnit(0).y - 40);
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(1).x, this.getUnit(1).y - 40);
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(2).x, this.getUnit(2).y - 40);
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(3).x, this.getUnit(3).y - 40);
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(4).x, this.getUnit(4).y - 40);
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(5).x, this.getUnit(5).y - 40);
               }
            }
         }
         break;
      case 37:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            // Deals one less than the target's hp, so an hp of 1 yields 0.
            this.getUnit(this.targetSlot).hit(1, this.getUnit(this.targetSlot).hp - 1);
         }
         break;
      case 38:
         if (this.targetSlot < 3) {
            // Skill 38: when slot 0 holds a living unit, damage is replaced by that unit's
            // attack() and the same value then hits slots 1 and 2; on the party side, or with slot
            // 0 empty or dead, the caster-based damage is used.
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               damage = this.getUnit(0).attack();
               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 40:
         // Skills 40, 42 and 55 deal damage / 8 and skill 44 damage / 3 after an evasion roll;
         // skill 43 hits the whole side for damage / 8 without one.
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            this.getUnit(this.targetSlot).hit(1, damage / 8);
         }
         break;
      case 42:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            this.getUnit(this.targetSlot).hit(1, damage / 8);
         }
         break;
      case 43:
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 8);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 8);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 8);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 8);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 8);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 8);
            }
         }
         break;
      case 44:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            this.getUnit(this.targetSlot).hit(1, damage / 3);
         }
         break;
      case 45:
         if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            // Drains 30 percent of the target's hp, rounded down but at least 1, and heals the
            // caster by the same amount. Hp 7 gives 2, and hp 3 gives 0, raised to 1.
            amount = target.hp * 30 / 100;
            if (amount < 1) {
               amount = 1;
            }

            target.hit(1, amount);
            caster.heal(amount, 0);
         }
         break;
      case 46:
         amount = 0;
         if (this.targetSlot >= 3) {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               amount += this.getUnit(3).hp * 30 / 100;
               // Lowers hp and mp by 30 percent each, rounded toward zero. Hp 50 and mp 20
               // give -15 and -6. The same hp share is added to amount.
               this.getUnit(3).adjust(-this.getUnit(3).hp * 30 / 100, -this.getUnit(3).mp * 30 / 100);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               amount += this.getUnit(4).hp * 30 / 100;
               this.getUnit(4).adjust(-this.getUnit(4).hp * 30 / 100, -this.getUnit(4).mp * 30 / 100);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               amount += this.getUnit(5).hp * 30 / 100;
               this.getUnit(5).adjust(-this.getUnit(5).hp * 30 / 100, -this.getUnit(5).mp * 30 / 100);
            }
         }

         // The caster heals by the total drained, which stays 0 when the target is on the enemy
         // side.
         this.getUnit(this.actorSlot).heal(amount, 0);
         break;
      case 49:
         if (this.targetSlot < 3) {
            // Skill 49 rolls a 30% chance of status 1 at value 3 on each living unit of the side
            // before its full-damage hit.
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (GameUtil.randomBelow(100) < 30) {
                  this.getUnit(0).addStatus(1, 3);
               }

               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (GameUtil.randomBelow(100) < 30) {
                  this.getUnit(1).addStatus(1, 3);
               }

               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (GameUtil.randomBelow(100) < 30) {
                  this.getUnit(2).addStatus(1, 3);
               }

               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (GameUtil.randomBelow(100) < 30) {
                  this.getUnit(3).addStatus(1, 3);
               }

               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (GameUtil.randomBelow(100) < 30) {
                  this.getUnit(4).addStatus(1, 3);
               }

               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (GameUtil.randomBelow(100) < 30) {
                  this.getUnit(5).addStatus(1, 3);
               }

               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 50:
         // Like skill 23 but summoning type 14 into the caster's own side; skill 60 below does the
         // same with type 7.
         if ((slot = this.findFreeSlot(this.actorSlot)) != -1) {
            this.summonUnit(slot, (byte)14);
         }
         break;
      case 51:
         // Skill 51 deals damage / 6 to a living target with no evasion roll.
         if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            this.getUnit(this.targetSlot).hit(1, damage / 6);
         }
         break;
      case 54:
         // Skill 54 deals no damage: each living unit of the side has a 60% chance of status 1 at
         // value 3.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead && GameUtil.randomBelow(100) < 60) {
               this.getUnit(0).addStatus(1, 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead && GameUtil.randomBelow(100) < 60) {
               this.getUnit(1).addStatus(1, 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead && GameUtil.randomBelow(100) < 60) {
               this.getUnit(2).addStatus(1, 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead && GameUtil.randomBelow(100) < 60) {
               this.getUnit(3).addStatus(1, 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead && GameUtil.randomBelow(100) < 60) {
               this.getUnit(4).addStatus(1, 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead && GameUtil.randomBelow(100) < 60) {
               this.getUnit(5).addStatus(1, 3);
            }
         }
         break;
      case 55:
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            this.getUnit(this.targetSlot).hit(1, damage / 8);
         }
         break;
      case 56:
         // Skill 56 gives each living unit of the side a coin flip: statuses 0 to 3 at value 3
         // plus magic effect 10, or hit(4) with a 0 damage number shown.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (GameUtil.randomBelow(100) < 50) {
                  this.getUnit(0).addStatus(0, 3);
                  this.getUnit(0).addStatus(1, 3);
                  this.getUnit(0).addStatus(2, 3);
                  this.getUnit(0).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(0).x, this.getUnit(0).y - 40);
               } else {
                  this.getUnit(0).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(0).x, this.getUnit(0).y - 40);
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (GameUtil.randomBelow(100) < 50) {
                  this.getUnit(1).addStatus(1, 3);
                  this.getUnit(1).addStatus(2, 3);
                  this.getUnit(1).addStatus(3, 3);
                  this.getUnit(1).addStatus(0, 3);
                  magicEffects.add(10, this.getUnit(1).x, this.getUnit(1).y - 40);
               } else {
                  this.getUnit(1).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(1).x, this.getUnit(1).y - 40);
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (GameUtil.randomBelow(100) < 50) {
                  this.getUnit(2).addStatus(0, 3);
                  this.getUnit(2).addStatus(1, 3);
                  this.getUnit(2).addStatus(2, 3);
                  this.getUnit(2).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(2).x, this.getUnit(2).y - 40);
               } else {
                  this.getUnit(2).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(2).x, this.getUnit(2).y - 40);
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (GameUtil.randomBelow(100) < 50) {
                  this.getUnit(3).addStatus(0, 3);
                  this.getUnit(3).addStatus(1, 3);
                  this.getUnit(3).addStatus(2, 3);
                  this.getUnit(3).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(3).x, this.getUnit(3).y - 40);
               } else {
                  this.getUnit(3).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(3).x, this.getUnit(3).y - 40);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (GameUtil.randomBelow(100) < 50) {
                  this.getUnit(4).addStatus(0, 3);
                  this.getUnit(4).addStatus(1, 3);
                  this.getUnit(4).addStatus(2, 3);
                  this.getUnit(4).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(4).x, this.getUnit(4).y - 40);
               } else {
                  this.getUnit(4).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(4).x, this.getUnit(4).y - 40);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (GameUtil.randomBelow(100) < 50) {
                  this.getUnit(5).addStatus(0, 3);
                  this.getUnit(5).addStatus(1, 3);
                  this.getUnit(5).addStatus(2, 3);
                  this.getUnit(5).addStatus(3, 3);
                  magicEffects.add(10, this.getUnit(5).x, this.getUnit(5).y - 40);
               } else {
                  this.getUnit(5).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(5).x, this.getUnit(5).y - 40);
               }
            }
         }
         break;
      case 57:
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 58:
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 60:
         if ((slot = this.findFreeSlot(this.actorSlot)) != -1) {
            this.summonUnit(slot, (byte)7);
         }
         break;
      case 61:
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 62:
         // Skill 62 deals damage / 6 after an evasion roll.
         if (GameUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetSlot) && !this.getUnit(this.targetSlot).dead) {
            this.getUnit(this.targetSlot).hit(1, damage / 6);
         }
         break;
      case 63:
         break;
      case 64:
         // Skill 64 gives each living unit of the side a 20% chance of statuses 0 to 3 at value 3,
         // otherwise a miss.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (GameUtil.randomBelow(100) < 20) {
                  this.getUnit(0).addStatus(0, 3);
                  this.getUnit(0).addStatus(1, 3);
                  this.getUnit(0).addStatus(2, 3);
                  this.getUnit(0).addStatus(3, 3);
               } else {
                  this.getUnit(0).miss();
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (GameUtil.randomBelow(100) < 20) {
                  this.getUnit(1).addStatus(0, 3);
                  this.getUnit(1).addStatus(1, 3);
                  this.getUnit(1).addStatus(2, 3);
                  this.getUnit(1).addStatus(3, 3);
               } else {
                  this.getUnit(1).miss();
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (GameUtil.randomBelow(100) < 20) {
                  this.getUnit(2).addStatus(0, 3);
                  this.getUnit(2).addStatus(1, 3);
                  this.getUnit(2).addStatus(2, 3);
                  this.getUnit(2).addStatus(3, 3);
               } else {
                  this.getUnit(2).miss();
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (GameUtil.randomBelow(100) < 20) {
                  this.getUnit(3).addStatus(0, 3);
                  this.getUnit(3).addStatus(1, 3);
                  this.getUnit(3).addStatus(2, 3);
                  this.getUnit(3).addStatus(3, 3);
               } else {
                  this.getUnit(3).miss();
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (GameUtil.randomBelow(100) < 20) {
                  this.getUnit(4).addStatus(0, 3);
                  this.getUnit(4).addStatus(1, 3);
                  this.getUnit(4).addStatus(2, 3);
                  this.getUnit(4).addStatus(3, 3);
               } else {
                  this.getUnit(4).miss();
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (GameUtil.randomBelow(100) < 20) {
                  this.getUnit(5).addStatus(0, 3);
                  this.getUnit(5).addStatus(1, 3);
                  this.getUnit(5).addStatus(2, 3);
                  this.getUnit(5).addStatus(3, 3);
               } else {
                  this.getUnit(5).miss();
               }
            }
         }
         break;
      case 65:
         // Skill 65 lands only on a roll below 40, and even then misses a unit whose evadeRate is
         // 100.
         if (GameUtil.randomBelow(100) < 40) {
            if (target.evadeRate() == 100) {
               target.miss();
            } else {
               // The fixed amount is meant to exceed any unit's remaining hp, so the hit
               // ends the unit.
               target.hit(1, 9999999);
            }
         } else {
            target.miss();
         }
         break;
      case 66:
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               // Leaves each living unit on the side with exactly one point of hp.
               this.getUnit(0).hit(1, this.getUnit(0).hp - 1);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, this.getUnit(1).hp - 1);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, this.getUnit(2).hp - 1);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, this.getUnit(3).hp - 1);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, this.getUnit(4).hp - 1);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, this.getUnit(5).hp - 1);
            }
         }
         break;
      case 67:
         // Skill 67 hits each living unit on the side for 999999.
         if (this.targetSlot < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, 999999);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, 999999);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, 999999);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, 999999);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, 999999);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, 999999);
            }
         }
         break;
      case 68:
         // Skill 68 deals a flat 100 to the target with no evasion or life check.
         target.hit(1, 100);
         break;
      case 69:
         // Skill 69 summons type 20 into slot 0 and type 21 into slot 2, whatever those slots
         // hold.
         this.summonUnit(0, (byte)20);
         this.summonUnit(2, (byte)21);
         break;
      default:
         // Default resolution by targetScope. -2 and -1 hit the target slot directly, with no
         // evasion or death check. 1 hits one target with evasion. 2 hits every living unit on the
         // target's side, each with its own evasion roll. Any other code does nothing.
         switch(this.targetScope) {
         case -2:
            if (this.hasUnit(this.targetSlot)) {
               this.getUnit(this.targetSlot).hit(1, damage);
            }
            break;
         case -1:
            if (this.hasUnit(this.targetSlot)) {
               this.getUnit(this.targetSlot).hit(1, damage);
            }
            break;
         case 1:
            if (GameUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else if (target != null && !target.dead) {
               target.hit(1, damage);
            }
            break;
         case 2:
            if (this.targetSlot < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                     this.getUnit(0).miss();
                  } else {
                     this.getUnit(0).hit(1, damage);
                  }
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                     this.getUnit(1).miss();
                  } else {
                     this.getUnit(1).hit(1, damage);
                  }
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                     this.getUnit(2).miss();
                  } else {
                     this.getUnit(2).hit(1, damage);
                  }
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(3).evadeRate()) {
                     this.getUnit(3).miss();
                  } else {
                     this.getUnit(3).hit(1, damage);
                  }
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(4).evadeRate()) {
                     this.getUnit(4).miss();
                  } else {
                     this.getUnit(4).hit(1, damage);
                  }
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  if (GameUtil.randomBelow(100) < this.getUnit(5).evadeRate()) {
                     this.getUnit(5).miss();
                  } else {
                     this.getUnit(5).hit(1, damage);
                  }
               }
            }
         }
      }

   }
}
