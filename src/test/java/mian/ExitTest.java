package mian;

import org.junit.Test;

import unnamed.GameSaveManager;
import unnamed.HudOverlay;

import static org.junit.Assert.assertEquals;

/**
 * Map changes: map 9's exit to map 4 (whose entry script walks the player up), map 4's exit back to
 * map 9, and map 9's portal event (a message, then the CG sequence) to map 4's own entry.
 */
public class ExitTest extends FieldHarness {

    @Test
    public void exitsAndThePortalChangeTheMap() {
        newGameOnMap9();
        playScript();
        // Holding UP from the start of map 9 reaches its exit to map 4.
        hold(UP, () -> GameSaveManager.sceneIndex == 4);
        waitForScene(2);
        assertEquals(240, px());
        assertEquals(480, py());
        playScript();
        // The arrival point is (240, 480); the entry script moves the player 24 pixels up.
        assertEquals("map 4's script walked the player up", 456, py());
        hold(DOWN, () -> GameSaveManager.sceneIndex == 9);
        waitForScene(2);
        assertEquals(240, px());
        assertEquals(96, py());
        // Up to y 76 or above, then right into the portal's event, which shows the message.
        hold(UP, () -> py() <= 76);
        hold(RIGHT, () -> HudOverlay.getMessageState() != 0);
        waitFor("the message shown", () -> HudOverlay.getMessageState() == 1, 5000);
        // OK is pressed until the CG scene stands on its first picture.
        pressUntil(FIRE, "the portal's CG sequence", () -> GameCanvas.scene == 4 && StoryTest.step() == 1);
        // each picture takes one key; the seventh press leaves the last one for map 4
        for (int picture = 1; picture <= 7; picture++) {
            press(RIGHT_SOFT);
        }
        waitForScene(2);
        assertEquals(4, GameSaveManager.sceneIndex);
        assertEquals(240, px());
        assertEquals(288, py());
    }
}
