/*
 * Each test drives the game only through key presses, polled waits and reflected fields from the
 * harness, reading numbers such as gold, experience, hp, MP, qi and item counts before an action
 * and comparing them after it. All state is static game state (Flags.firstUnit, Inventory2,
 * GameSaveManager, BattleScreen), so a test that fails can leave the next one on the wrong map or
 * mid-battle. Test d writes slot 0 before losing so that the defeat screen has a game to load;
 * test e then leaves for the title and starts afresh.
 */
package mian;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BattleScreen;
import unnamed.DataTable;
import unnamed.Flags;
import unnamed.GameController;
import unnamed.GameSaveManager;
import unnamed.Inventory2;
import unnamed.ObjectManager;
import unnamed.ScriptRunner;
import unnamed.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Battles opened from the field the way the game opens them: the monster of map 9 or map 4 touched
 * (a random encounter, battle 0), and NPC 2's challenge on map 9 (scripted battle 3). The tests
 * share one game session and run in name order: each goes on from the field where the last one
 * left it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends FieldHarness {

    /** New game through the prologue and the opening script of map 9. */
    @BeforeClass
    public static void toTheField() {
        newGameOnMap9();
        playScript();
    }

    @Test(timeout = 150000)
    public void a_randomBattleIsWonWithAttackAndSkill() {
        int gold = Inventory2.gold;
        int exp = Flags.firstUnit.getPoints();
        touchMonster();
        waitForMenu();
        Unit enemy = battle().getUnit(nextEnemy());
        // It evades one blow in twenty (column 5 of /attack/npcData.txt); the skill is to land here.
        set(enemy, "evade", 0);
        int hp = enemy.hp;
        int mp = Flags.firstUnit.mp;
        // The two OK presses after choosing the skill take the first entry of what follows; MP and
        // qi are checked at once, while the enemy's hp is only awaited, since the blow lands
        // later.
        command(2);
        press(FIRE);
        press(FIRE);
        assertEquals("the skill costs its MP", mp - 5, Flags.firstUnit.mp);
        assertEquals("and one qi of three", 2, Flags.firstUnit.pipCount());
        waitFor("the skill to land", () -> enemy.hp < hp, 5000);
        waitForMenu();
        command(1);
        press(FIRE);
        assertEquals("an attack costs one qi", 1, Flags.firstUnit.pipCount());
        winBattle();
        assertTrue("money reward", Inventory2.gold > gold);
        assertTrue("exp reward", Flags.firstUnit.getPoints() > exp);
    }

    @Test(timeout = 150000)
    public void b_randomBattleIsEscaped() {
        // Heads for map 9's upper exit; the wait needs both the new map index and the field scene,
        // so the load has finished before map 4's entry script is played.
        walkTo(240, 30);
        waitFor("map 4", () -> GameSaveManager.sceneIndex == 4 && GameCanvas.scene == 2, 15000);
        playScript();
        touchMonster();
        int gold = Inventory2.gold;
        // The escape roll can fail: the battle then goes on, the menu comes back and escape is
        // tried again, each try checked for its one qi. Gold is read after the battle opens, so
        // only a reward could change it.
        while (BattleScreen.battleFlag) {
            waitForMenu();
            if (BattleScreen.battlePhase == 1) {
                int qi = Flags.firstUnit.pipCount();
                command(4);
                assertEquals("escape costs one qi", qi - 1, Flags.firstUnit.pipCount());
                waitFor("the escape roll", () -> BattleScreen.battlePhase != 5 || !BattleScreen.battleFlag, 10000);
            }
        }
        waitForScene(2);
        assertEquals("no reward for an escape", gold, Inventory2.gold);
        assertEquals(4, GameSaveManager.sceneIndex);
    }

    @Test(timeout = 150000)
    public void c_itemHealsInBattle() {
        // Back down through map 4's lower exit to map 9, where the monster of the first test
        // wanders.
        walkTo(240, 530);
        waitFor("map 9", () -> GameSaveManager.sceneIndex == 9 && GameCanvas.scene == 2, 15000);
        frames(10);
        touchMonster();
        Unit hero = Flags.firstUnit;
        waitForMenu();
        // Waits turn after turn until the hero is hurt, so the heal shows; at 120 of a 200 maximum
        // the pill gives 180, at 170 the cap gives 200.
        while (hero.hp == hero.maxHp()) {
            command(0);
            waitForMenu();
        }
        int hp = hero.hp;
        int qi = hero.pipCount();
        // Column 1 of a bag row is its count (as in itemCount); the pill is taken to be in row 0.
        int pills = Inventory2.getInstance().getItem(0)[1];
        command(3);
        press(FIRE);
        press(FIRE);
        assertEquals("a pill heals 60", Math.min(hero.maxHp(), hp + 60), hero.hp);
        assertEquals("and costs one qi", qi - 1, hero.pipCount());
        assertEquals("one pill fewer", pills - 1, Inventory2.getInstance().getItem(0)[1]);
        winBattle();
    }

    @Test(timeout = 150000)
    public void d_gameOverLoadsASavedSlot() {
        // walkTo moves vertically first, so a target on the current row aligns x to 240 alone,
        // then the second call goes straight down, the start walkIntoTheMerchant expects.
        walkTo(240, ObjectManager.player.y);
        walkTo(240, 396);
        // as the save screen stores slot 0
        GameSaveManager.syncFromPlayers();
        GameSaveManager.fillSlotRow(0);
        GameSaveManager.saveLockStore();
        GameSaveManager.saveGame(0);
        // Read after saving, so the loaded game must give back exactly this hp.
        int hp = Flags.firstUnit.hp;
        walkIntoTheMerchant();
        loseTheMerchantsBattle();
        // At 'go on?' left soft opens the slot list and OK loads its first entry, slot 0 saved
        // above.
        press(LEFT_SOFT);
        assertEquals("the slot list", 2, battleField("defeatStage"));
        press(FIRE);
        waitFor("the loaded game", () -> GameCanvas.scene == 2 && !BattleScreen.battleFlag, 15000);
        assertEquals(9, GameSaveManager.sceneIndex);
        assertEquals(hp, Flags.firstUnit.hp);
        assertFalse(Flags.firstUnit.dead);
    }

    @Test(timeout = 150000)
    public void e_gameOverGoesBackToTheTitle() {
        walkIntoTheMerchant();
        loseTheMerchantsBattle();
        press(RIGHT_SOFT);
        waitForScene(1);
        assertFalse("no battle is left flagged", BattleScreen.battleFlag);
        Object menu = field(canvas, "menuPanel");
        // The title may open on a panel before its carousel; one OK moves it on.
        if ((Integer) field(menu, "panelState") != 1) {
            press(FIRE);
            waitFor("the carousel", () -> (Integer) field(menu, "panelState") == 1, 5000);
        }
        assertEquals(0, field(menu, "menuIndex"));
        press(FIRE);
        waitForScene(4);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitForScene(2);
        assertEquals("a new game starts with a fresh party", 200, Flags.firstUnit.hp);
        assertEquals(0, Flags.firstUnit.getPoints());
    }

    // ---- helpers ----

    static void walkTo(int x, int y) {
        // At most 300 one-frame steps; it stops early when a script starts or the field scene is
        // left, as on a map change.
        for (int i = 0; i < 300 && !ScriptRunner.isStarted() && GameCanvas.scene == 2; i++) {
            int dx = x - ObjectManager.player.x;
            int dy = y - ObjectManager.player.y;
            if (Math.abs(dx) < 4 && Math.abs(dy) < 4) {
                return;
            }
            // Rows before columns, each within 4 pixels: from (240, 100) to (240, 30) dy is -70,
            // so UP every step.
            int k = Math.abs(dy) >= 4 ? (dy < 0 ? UP : DOWN) : (dx < 0 ? LEFT : RIGHT);
            canvas.keyPressed(k);
            frames(1);
            canvas.keyReleased(k);
        }
    }

    /** Walks onto the wandering monster of the map until its battle opens. */
    static void touchMonster() {
        Object objects = field(GameController.instance, "objectManager");
        DataTable monster = ((DataTable[]) field(objects, "monsters"))[0];
        for (int i = 0; i < 400 && !BattleScreen.battleFlag; i++) {
            int dx = monster.x - ObjectManager.player.x;
            int dy = monster.y - ObjectManager.player.y;
            // A looser vertical tolerance of 8 than walkTo's 4; it keeps stepping until contact
            // sets battleFlag or 400 tries pass.
            int k = Math.abs(dy) > 8 ? (dy < 0 ? UP : DOWN) : (dx < 0 ? LEFT : RIGHT);
            canvas.keyPressed(k);
            frames(2);
            canvas.keyReleased(k);
        }
        assertTrue("the monster opens a battle", BattleScreen.battleFlag);
        waitForScene(2);
        assertEquals("a random encounter", 0, men());
    }

    /**
     * Returns the lowest index holding a living unit, so once one enemy falls the next call gives
     * another.
     */
    static int nextEnemy() {
        for (int i = 0; ; i++) {
            if (battle().getUnit(i) != null && !battle().getUnit(i).dead) {
                return i;
            }
        }
    }
}
