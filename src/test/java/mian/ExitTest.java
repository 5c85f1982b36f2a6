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
        hold(UP, () -> GameSaveManager.sceneIndex == 4);
        waitForScene(2);
        assertEquals(240, px());
        assertEquals(480, py());
        playScript();
        assertEquals("map 4's script walked the player up", 456, py());
        hold(DOWN, () -> GameSaveManager.sceneIndex == 9);
        waitForScene(2);
        assertEquals(240, px());
        assertEquals(96, py());
        hold(UP, () -> py() <= 76);
        hold(RIGHT, () -> HudOverlay.getMessageState() != 0);
        waitFor("the portal's CG sequence", () -> {
            press(FIRE);
            return GameCanvas.scene == 4;
        }, 15000);
        waitFor("the CG sequence's end on map 4", () -> {
            press(RIGHT_SOFT);
            return GameSaveManager.sceneIndex == 4;
        }, 30000);
        waitForScene(2);
        assertEquals(240, px());
        assertEquals(288, py());
    }
}
