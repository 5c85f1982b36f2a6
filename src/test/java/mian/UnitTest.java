/*
 * Starts a new game on map 9 once, and both tests act on the party that Flags holds. The first
 * test drives one unit through damage, healing, poison, death and revival by direct calls. The
 * second saves slot 1 with the save screen's calls, changes the hero, and loads slot 1 as Continue
 * does. It then waits through the loading scene and compares each member's stats with those read
 * before saving.
 */
package mian;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Flags;
import unnamed.GameSaveManager;
import unnamed.GameScene2;
import unnamed.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The party member as the game builds it: Flags.initUnits when a new game enters map 9. */
public class UnitTest extends GameHarness {

    @BeforeClass
    public static void toMap9() {
        newGameOnMap9();
    }

    @Test
    public void aUnitTakesBlowsHealsSuffersPoisonAndDies() {
        Unit hero = Flags.firstUnit;
        // Starting at full HP and zero qi makes each expected value follow from the maximum alone.
        hero.addHp(hero.maxHp());
        hero.addQi(-hero.pipCount());
        int max = hero.maxHp();

        hero.hit(1, 50);
        assertEquals("a blow without qi lands whole", max - 50, hero.hp);
        hero.heal(30, 0);
        // The hit and the heal give max - 50 + 30 = max - 20.
        assertEquals(max - 20, hero.hp);
        hero.heal(500, 0);
        assertEquals("healing stops at the maximum", max, hero.hp);

        // Status 0 is given for 2 turns, and after three rests exactly two poison ticks of max /
        // 10 have landed. With max 250, HP ends at 250 - 2 * 25 = 200.
        hero.addStatus(0, 2);
        hero.rest();
        hero.rest();
        hero.rest();
        assertEquals("poison takes a tenth at the end of two turns", max - 2 * (max / 10), hero.hp);

        // A blow of ten times the maximum leaves HP at 0, not below it.
        hero.hit(1, 10 * max);
        assertEquals(0, hero.hp);
        assertTrue(hero.dead);
        // Even after 100 ticks, the dead unit must not report that it is done.
        for (int i = 0; i < 100; i++) {
            hero.tick();
        }
        assertFalse("a fallen unit gets no turn", hero.isDone());
        hero.addHp(1);
        assertFalse("1 HP raises it", hero.dead);
    }

    @Test
    public void aSavedPartyLoadsWithTheSameStats() {
        Unit hero = Flags.firstUnit;
        hero.addHp(hero.maxHp());
        hero.addQi(-hero.pipCount());
        hero.hit(1, 37);
        hero.addMp(-12);
        hero.addExp(25);
        // HP, MP, power and points of all three members are copied into new int arrays before
        // saving, so later changes cannot alter the expected values.
        int[][] saved = new int[3][];
        Unit[] party = {Flags.firstUnit, Flags.secondUnit, Flags.thirdUnit};
        for (int i = 0; i < 3; i++) {
            saved[i] = new int[] {party[i].hp, party[i].mp, party[i].power, party[i].getPoints()};
        }
        // as the save screen stores slot 1
        GameSaveManager.syncFromPlayers();
        GameSaveManager.fillSlotRow(1);
        GameSaveManager.saveLockStore();
        GameSaveManager.saveGame(1);

        // The hero is changed after saving, so a load that failed to restore him would fail the
        // comparison.
        hero.hit(1, 50);
        hero.addExp(5);

        // as Continue loads slot 1
        GameSaveManager.initDefaults();
        GameSaveManager.loadGame(1);
        GameSaveManager.applyToGameState();
        GameScene2.setScene(3, GameSaveManager.sceneIndex);
        waitFor("the loading screen", () -> GameCanvas.scene == -1, 5000);
        waitForScene(2);
        // The party is read from Flags again after loading, and the saved values are compared
        // against these units.
        party = new Unit[] {Flags.firstUnit, Flags.secondUnit, Flags.thirdUnit};
        for (int i = 0; i < 3; i++) {
            assertEquals("HP of member " + i, saved[i][0], party[i].hp);
            assertEquals("MP of member " + i, saved[i][1], party[i].mp);
            assertEquals("attack of member " + i, saved[i][2], party[i].power);
            assertEquals("exp of member " + i, saved[i][3], party[i].getPoints());
        }
    }
}
