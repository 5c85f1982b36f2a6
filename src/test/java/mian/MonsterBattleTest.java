/*
 * Starts a new game on map 9, plays its opening script and walks up, then steers toward the first
 * monster of the object manager with short key taps until the battle flag rises. It records where
 * the touch happened, wins the fight, and checks that the player stands there again and can still
 * walk left.
 */
package mian;

import org.junit.Test;

import unnamed.Actor;
import unnamed.BattleScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Touching map 9's monster opens a battle; winning it brings the player back to the same spot. */
public class MonsterBattleTest extends FieldHarness {

    @Test
    public void theMonstersTouchOpensABattleAndWinningReturnsToTheField() {
        newGameOnMap9();
        playScript();
        hold(UP, () -> py() <= 144);
        Actor monster = ((Actor[]) field(field(game(), "objectManager"), "monsters"))[0];
        waitFor("the monster's touch", () -> {
            // The key follows the larger gap. With the monster 30 pixels right and 10 below, the
            // horizontal gap wins, so RIGHT is tapped.
            int k = Math.abs(monster.x - px()) > Math.abs(monster.y - py())
                    ? (monster.x > px() ? RIGHT : LEFT) : (monster.y > py() ? DOWN : UP);
            onEventThread(() -> canvas.keyPressed(k));
            frames(2);
            onEventThread(() -> canvas.keyReleased(k));
            return BattleScreen.battleFlag;
        }, 20000);
        // The position is read as soon as the flag rises and before the battle scene loads, so it
        // is the spot the return is compared with.
        int x = px(), y = py();
        assertFalse("the monster is gone", monster.active);
        waitForScene(2);
        winBattle();
        frames(10);
        assertEquals("the player stands where the battle began", x, px());
        assertEquals(y, py());
        hold(LEFT, () -> px() <= x - 24);
    }
}
