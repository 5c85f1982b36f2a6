/*
 * Checks that the game starts in scene 0 with its intro panel and reaches the title in scene 1
 * with the menu in state 0. FIRE opens the carousel on entry 0 and a second FIRE starts a new
 * game. Two right-soft presses pass the prologue in scene 4, and the field must load map 9.
 */
package mian;

import org.junit.Test;

import unnamed.GameSaveManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The game's own start: intro, title, main menu, and a new game through the prologue to map 9. */
public class StartTest extends GameHarness {

    @Test
    public void introLeadsToTheTitleAndANewGameReachesMap9() {
        assertEquals(0, GameCanvas.scene);
        assertNotNull(field(canvas, "introPanel"));
        waitForScene(1);
        Object menu = field(canvas, "menuPanel");
        assertEquals((byte) 0, field(menu, "state"));
        press(FIRE);
        waitFor("the carousel", () -> (Integer) field(menu, "panelState") == 1, 5000);
        assertEquals(0, field(menu, "menuIndex"));
        press(FIRE);
        waitForScene(4);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitForScene(2);
        assertEquals(9, GameSaveManager.sceneIndex);
    }
}
