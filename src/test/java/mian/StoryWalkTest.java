/*
 * Walks the whole shipped story in one session. The class setup starts a new game on map 9 and
 * plays its opening script while watching for the map's name. Each test, in name order, resumes
 * from the state the previous one left. fightAt drives every battle and records the battle's
 * sub-states, talk openings and hints in static fields that the tests then assert, while entry
 * picks each turn's command. Tests pass callbacks to fightAt and playScript to catch screens or
 * press keys while these run.
 */
package mian;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BattleScreen;
import unnamed.EndingScreen;
import unnamed.Flags;
import unnamed.GameController;
import unnamed.GameSaveManager;
import unnamed.GameScene;
import unnamed.HudOverlay;
import unnamed.Inventory2;
import unnamed.ScriptRunner;
import unnamed.Settings;
import unnamed.StoryScreen;
import unnamed.TextScroller;
import unnamed.Unit;

import static java.util.Arrays.asList;
import static mian.MenuTest.closeMenu;
import static mian.MenuTest.inventory;
import static mian.MenuTest.inventoryState;
import static mian.MenuTest.openTab;
import static mian.MenuTest.popup;
import static mian.MenuTest.shows;
import static mian.MenuTest.waitForPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shipped story from a new game, with keys only, in name order, each test going on where the
 * last one left off: the companion's lesson (battle 1) and the robber (battle 2) on map 9, after
 * which the companion joins; on map 4 the first fights (battles 4 and 5), the shops, the scripted
 * defeat (battle 6) with its verse, battles 7 and 8, and The End.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryWalkTest extends FieldHarness {

    /** The stages (BattleScreen.subState) of the last battle, each once, in order. */
    static List<Integer> stages = new ArrayList<>();
    /**
     * Counts the talks begun in the last battle, that is, each time talkMode turned to 1.
     */
    static int talks;
    /**
     * Counts once for each loop turn of fightAt that finds a hint overlay up, so a hint of several
     * pages counts once per page turned.
     */
    static int hints;
    /**
     * Set during the opening script once a message whose first line is the map's name is up. Test
     * c asserts it.
     */
    static boolean nameShown;

    @BeforeClass
    public static void newGame() {
        newGameOnMap9();
        // The |= keeps the flag set after the message goes away, since the callback keeps running.
        playScript(() -> nameShown |= HudOverlay.getMessageState() != 0
                && "林间小路".equals(((String[]) field(HudOverlay.class, "messageLines"))[0]));
    }

    @Test(timeout = 120000)
    public void a_theCompanionsLessonIsBattle1WithHintsAndAHeldCursor() {
        // The one-element array lets the lambda record that the check ran, and it also stops the
        // check from running a second time.
        boolean[] held = new boolean[1];
        fightAt(RIGHT, 1, () -> {
            // At sub-state 3 with the command menu up, RIGHT is pressed until the hint shows
            // again. The cursor must then still be on command 1.
            if (!held[0] && battleField("subState") == 3 && menuUp()) {
                held[0] = true;
                pressUntil(RIGHT, "the hint again", () -> HudOverlay.overlayActive);
                assertEquals("the cursor stays on the taught attack", 1, battleField("commandCursor"));
            }
        });
        assertTrue(held[0]);
        assertTrue(stages.contains(3) && stages.contains(8) && stages.contains(13) && stages.contains(1002));
        assertTrue("the system hints", hints >= 8);
        assertEquals("the five talks of /attack/atttalk_0.txt", 5, talks);
        // Plays the script after the lesson, so the next test starts from where it ends.
        playScript();
    }

    @Test(timeout = 120000)
    public void b_theRobberIsBattle2WhoseStagesHealHim() {
        // Walks down until y reaches 528, and from there LEFT leads into the robber's event.
        hold(DOWN, () -> py() >= 528);
        fightAt(LEFT, 2, () -> { });
        // Each stage from 17 to 23 appears once, because fightAt records a sub-state only when it
        // changes.
        assertEquals(asList(17, 18, 19, 20, 21, 22, 23), stages);
        assertEquals(2, talks);
        assertTrue("the hero was hurt", Flags.firstUnit.hp < Flags.firstUnit.maxHp());
        assertTrue("and spent MP on a skill", Flags.firstUnit.mp < Flags.firstUnit.maxMp());
    }

    @Test(timeout = 60000)
    public void c_thenTheCompanionHealsJoinsAndShowsHisProfile() {
        // The profile is caught when the CG screen is active with profile phase 1, and it is
        // dismissed with right soft.
        StoryScreen cg = GameController.instance.cgScreen;
        boolean[] profile = new boolean[1];
        playScript(() -> {
            if (cg.isSceneActive() && (Integer) field(cg, "profilePhase") == 1) {
                profile[0] = true;
                press(RIGHT_SOFT);
            }
        });
        assertTrue("the opening showed the map's name", nameShown);
        assertTrue(profile[0]);
        assertEquals("hpmpall", Flags.firstUnit.maxHp(), Flags.firstUnit.hp);
        assertEquals(Flags.firstUnit.maxMp(), Flags.firstUnit.mp);
        assertTrue("openplayer", Flags.secondUnit.active);
        assertTrue("setmission", Flags.getFlagValue((byte) 0));
        assertEquals("setm2", 1, Settings.level);
        // the status tab now switches between the two members
        openTab(0);
        // FIRE on tab 0 enters sub-state 1, where RIGHT and LEFT switch the member shown. The
        // checks use ==, so the very Unit objects in Flags must be shown.
        press(FIRE);
        assertEquals(1, inventoryState("subState"));
        press(RIGHT);
        assertTrue(field(inventory(), "currentUnit") == Flags.secondUnit);
        shows();
        press(LEFT);
        assertTrue(field(inventory(), "currentUnit") == Flags.firstUnit);
        closeMenu();
    }

    @Test(timeout = 300000)
    public void d_map4sFirstFightsAreWonAndBattle5PaysAWeapon() {
        // Walks right to x 240, then up until the scene index turns to 4. The field for that map
        // is then waited for and its script played.
        hold(RIGHT, () -> px() >= 240);
        hold(UP, () -> GameSaveManager.sceneIndex == 4);
        waitForScene(2);
        playScript();
        // Set if the command menu ever comes up for a unit in the acting slot that is the second
        // party member.
        boolean[] two = new boolean[1];
        // Battles 4 and 5 are each reached with UP from where the script before them ended.
        for (int n = 4; n <= 5; n++) {
            fightAt(UP, n, () -> two[0] |= menuUp() && battle().getUnit(battleField("actorSlot")) == Flags.secondUnit);
            playScript();
        }
        assertTrue("the companion takes his turns", two[0]);
        assertTrue("battle 5's win flag", Flags.wonBattle5);
        assertEquals(9, Inventory2.getInstance().getWeapon(0)[0]);
    }

    @Test(timeout = 180000)
    public void e_battle6IsLostByDefendingAsScriptedThenAVerseShows() {
        fightAt(UP, 6, () -> { });
        // Only the first ten recorded stages are compared, and they must be 50 to 59 in order.
        assertEquals(asList(50, 51, 52, 53, 54, 55, 56, 57, 58, 59), stages.subList(0, 10));
        assertEquals("the scripted defeat", 63, battleField("subState"));
        assertEquals("without the game over prompt", 0, battleField("defeatStage"));
        assertEquals("the fallen are left at 1 HP", 1, Flags.firstUnit.hp);
        StoryScreen cg = GameController.instance.cgScreen;
        boolean[] verse = new boolean[1];
        // The verse is caught when the CG screen is active and visible. It must open on page 0
        // before FIRE moves on.
        playScript(() -> {
            if (cg.isSceneActive() && (Boolean) field(cg, "visible")) {
                verse[0] = true;
                assertEquals(0, TextScroller.instance.pageIndex);
                press(FIRE);
            }
        });
        assertTrue(verse[0]);
        assertEquals("hpmpall after the defeat", Flags.firstUnit.maxHp(), Flags.firstUnit.hp);
    }

    @Test(timeout = 120000)
    public void f_theShopsSellAWeaponToEquipAndAnAccessory() {
        // Walks up to y 108, then left until a script starts, which is the weapon shop's talk.
        hold(UP, () -> py() <= 108);
        hold(LEFT, ScriptRunner::isStarted);
        talkUntil("the weapon shop", () -> GameController.state == 1);
        int gold = Inventory2.gold;
        // FIRE, DOWN, FIRE picks the second ware, and buying it gives the refusal popup. UP
        // returns to the first ware, whose sale takes exactly 30 gold.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // FIRE repeats until a text popup appears, and only then is the popup's text read.
        pressUntil(FIRE, "the refusal", () -> HudOverlay.getTextState() != 0);
        assertEquals("  金钱不足  ", popup());
        waitForPopup();
        press(UP);
        press(FIRE);
        pressUntil(FIRE, "the sale", () -> HudOverlay.getTextState() != 0);
        assertEquals("  购买成功  ", popup());
        assertEquals(gold - 30, Inventory2.gold);
        waitForPopup();
        closeMenu();
        waitFor("the script ends", () -> !ScriptRunner.isStarted(), 5000);
        Unit hero = Flags.firstUnit;
        // Attack is read before equipping, so the +5 measures the bought weapon alone.
        int attack = hero.attack();
        // Tab 3 with three FIREs and DOWN reaches the new weapon. Equipping it must set the hero's
        // first equipment entry to 0.
        openTab(3);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(DOWN);
        pressUntil(FIRE, "equipped", () -> HudOverlay.getTextState() != 0);
        assertEquals("装备成功", popup());
        assertEquals(0, hero.equipment[0][0]);
        assertEquals(attack + 5, hero.attack());
        waitForPopup();
        closeMenu();
        // RIGHT is held until the next event's script starts, which is the accessory shop's talk.
        hold(RIGHT, ScriptRunner::isStarted);
        talkUntil("the accessory shop", () -> GameController.state == 1);
        press(FIRE);
        press(FIRE);
        pressUntil(FIRE, "the sale", () -> HudOverlay.getTextState() != 0);
        assertEquals("  购买成功  ", popup());
        assertEquals(1, Inventory2.getInstance().getAccessoryCount());
        waitForPopup();
        closeMenu();
        waitFor("the script ends", () -> !ScriptRunner.isStarted(), 5000);
    }

    @Test(timeout = 300000)
    public void g_battle7sEagleCallsInAHawk() {
        boolean[] hawk = new boolean[1];
        // getUnit(0) may return null, hence the check. The flag stays set once a type 3 unit is
        // seen in slot 0.
        fightAt(UP, 7, () -> hawk[0] |= battle().getUnit(0) != null && battle().getUnit(0).unitType == 3);
        assertTrue("the hawk (type 3) called into slot 0", hawk[0]);
        assertEquals(asList(70, 71, 72, 73, 74, 75, 76), stages);
        assertEquals(3, talks);
        playScript();
    }

    @Test(timeout = 400000)
    public void h_battle8sWavesEndTheStory() {
        fightAt(UP, 8, () -> { });
        assertEquals(asList(80, 81, 82, 83, 84), stages);
        // In the field, FIRE is pressed only when pageShown reports the scene's page. The wait
        // ends as soon as the scene changes.
        waitFor("The End", () -> {
            if (GameCanvas.scene == 2 && pageShown(scene())) {
                press(FIRE);
            }
            return GameCanvas.scene != 2;
        }, 30000);
        waitForScene(4);
        // The End screen carries id -11, next to the -2 and -10 that StoryTest opens through
        // mapin.
        assertEquals(-11, field(EndingScreen.class, "screenId"));
        // The bag must be non-empty first, so that the empty bag after leaving is shown to come
        // from The End.
        assertTrue(Inventory2.getInstance().getItemCount() > 0);
        press(RIGHT_SOFT);
        waitForScene(1);
        assertEquals("The End empties the bag", 0, Inventory2.getInstance().getItemCount());
    }

    // ---- helpers ----

    /**
     * Walks with the key into the event of battle n, reads its talk on until the battle opens, and
     * plays the battle to its end with keys, each once the screen takes it: talks and hints are read
     * on, each member takes the taught entry in the lesson, defends in battle 6, a pill below 40% HP,
     * one skill while its MP is full in battle 2, else attacks while qi lasts; the reward messages are
     * closed. Each turn of the loop runs watch first.
     */
    static void fightAt(int key, int n, Runnable watch) {
        // Holds the key until the event's script starts, then reads the talk on until the battle
        // flag rises.
        hold(key, ScriptRunner::isStarted);
        talkUntil("battle " + n, () -> BattleScreen.battleFlag);
        waitForScene(2);
        // men() must report battle n, which confirms that the intended battle opened.
        assertEquals(n, men());
        // The three counters are reset here, so after the call they describe only this battle.
        stages.clear();
        talks = 0;
        hints = 0;
        boolean talking = false;
        while (BattleScreen.battleFlag) {
            watch.run();
            int sub = battleField("subState");
            // A sub-state is appended only when it differs from the last one recorded. For
            // example, polls that read 17, 17, 18 record [17, 18], while a stage that returns
            // after another is recorded again.
            if (stages.isEmpty() || stages.get(stages.size() - 1) != sub) {
                stages.add(sub);
            }
            // This counts rising edges only, so talkMode staying at 1 across many polls adds just
            // one talk.
            if (!talking && BattleScreen.talkMode == 1) {
                talks++;
            }
            talking = BattleScreen.talkMode == 1;
            // In phase 4, or while a text popup is up, a frame passes without any key.
            if (BattleScreen.battlePhase == 4 || HudOverlay.getTextState() != 0) {
                frames(1);
            } else if (HudOverlay.overlayActive) {
                hints++;
                // The page is noted so that key '0' is pressed until the page turns, the overlay
                // closes or the stage changes, whichever comes first.
                int page = TextScroller.instance.pageIndex;
                pressUntil('0', "the hint's next page", () -> !HudOverlay.overlayActive || TextScroller.instance.pageIndex != page
                        || battleField("subState") != sub);
            } else if (talking) {
                // In a talk, FIRE is pressed only once the talk scene's page is shown; until then
                // a frame passes.
                if (pageShown((GameScene) field(battle(), "talkScene"))) {
                    press(FIRE);
                } else {
                    frames(1);
                }
            } else if (BattleScreen.battlePhase == 3) {
                // In phase 3, FIRE is pressed only while the message state is 1.
                if (HudOverlay.getMessageState() == 1) {
                    press(FIRE);
                } else {
                    frames(1);
                }
            } else if (menuUp()) {
                command(entry());
            } else if (BattleScreen.battlePhase == 1 && battleField("menuStage") == 1 && battleField("chosenCommand") == 3) {
                Unit target = battle().getUnit(battleField("targetSlot"));
                if (target.hp == target.maxHp()) {
                    press(DOWN);
                } else {
                    press(FIRE);
                }
            } else if (BattleScreen.battlePhase == 1 && (battleField("menuStage") == 1 || battleField("chosenCommand") >= 2)) {
                press(FIRE);
            } else {
                frames(1);
            }
        }
        // After the flag drops, the field scene must return within 15 seconds.
        waitFor("the field", () -> GameCanvas.scene == 2, 15000);
    }

    /**
     * Returns the command index for the acting unit, checked in order. In battle 1 the cursor is
     * kept; in battle 6, or with no qi, it returns 0; at low HP with pills it returns 3; in battle
     * 2 with full MP before sub-state 21 it returns 2; otherwise it returns 1.
     */
    static int entry() {
        int sub = battleField("subState");
        Unit u = battle().getUnit(battleField("actorSlot"));
        if (men() == 1) {
            return battleField("commandCursor");
        }
        if (men() == 6 || u.pipCount() == 0) {
            return 0;
        }
        // The test is integer and uses no division. With maxHp 200, HP 79 gives 790 < 800 and a
        // pill, while HP 80 gives 800, which is not below, so the unit attacks.
        if (u.hp * 10 < u.maxHp() * 4 && itemCount(0) > 0) {
            return 3;
        }
        // After one cast the MP is no longer full, so battle 2 returns to attacks; from sub-state
        // 21 on, the skill is not chosen at all.
        return men() == 2 && u.mp == u.maxMp() && sub < 21 ? 2 : 1;
    }
}
