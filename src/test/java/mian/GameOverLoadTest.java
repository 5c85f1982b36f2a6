package mian;

import org.junit.Test;

import unnamed.BattleScreen;
import unnamed.GameController;
import unnamed.GameSaveManager;
import unnamed.HudOverlay;
import unnamed.Inventory;
import unnamed.ObjectManager;
import unnamed.ScriptRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A box opened, the game saved at the merchant (his "yes": shop, then save screen), his "no" on a
 * second visit: the battle lost, "yes" to going on loads the save, back on the field with no
 * battle flagged and the box still open.
 */
public class GameOverLoadTest extends FieldHarness {

    @Test
    public void aGameOverLoadsTheSaveWithTheBattleFlagDown() {
        newGameOnMap9();
        playScript();
        hold(LEFT, () -> px() <= 82);
        hold(UP, () -> ObjectManager.player.keyStack[0] == -1);
        press(FIRE);
        int[] box = ((int[][]) field(field(game(), "boxManager"), "currentBoxes"))[0];
        // box[3] reads 1 once the box is open.
        assertEquals("the box is open", 1, box[3]);
        waitFor("the message closes", () -> HudOverlay.getMessageState() == 0, 10000);
        hold(DOWN, () -> py() >= 380);
        hold(RIGHT, () -> px() >= 240);
        walkIntoTheMerchant();
        press(FIRE);
        waitFor("the shop", () -> GameController.state == 1 && (Byte) field(Inventory.class, "screenState") == 1, 5000);
        pressUntil(RIGHT_SOFT, "the save screen", () -> GameController.state == 1 && (Byte) field(Inventory.class, "screenState") == 3);
        press(FIRE);
        press(FIRE);
        waitFor("the message", () -> HudOverlay.getTextState() == 0, 5000);
        press(RIGHT_SOFT);
        waitFor("the script ends", () -> !ScriptRunner.isStarted(), 5000);
        // The position at the save, which the load must bring back.
        int x = px(), y = py();
        // out through the exit and back, so that the merchant's event runs again
        hold(LEFT, () -> px() <= 240);
        // Through the exit to map 4; its script is played, then the walk goes back down to map 9.
        hold(UP, () -> GameSaveManager.sceneIndex == 4);
        waitForScene(2);
        playScript();
        hold(DOWN, () -> GameSaveManager.sceneIndex == 9);
        waitForScene(2);
        hold(DOWN, () -> py() >= 380);
        walkIntoTheMerchant();
        loseTheMerchantsBattle();
        // Left soft, then OK: "yes" to going on, which loads the save.
        press(LEFT_SOFT);
        press(FIRE);
        // Scene -1 shows while the save loads.
        waitFor("the saved game", () -> GameCanvas.scene == -1, 5000);
        waitForScene(2);
        assertFalse(BattleScreen.battleFlag);
        assertEquals(9, GameSaveManager.sceneIndex);
        assertEquals(x, px());
        assertEquals(y, py());
        // The box opened before the save must still be open after the load.
        assertEquals("the box is still open", 1, ((int[][]) field(field(game(), "boxManager"), "currentBoxes"))[0][3]);
        waitFor("the merchant's event, where the game was saved, runs again", ScriptRunner::isStarted, 5000);
    }
}
