package mian;

import java.util.function.BooleanSupplier;

import unnamed.BattleScreen;
import unnamed.GameController;
import unnamed.HudOverlay;
import unnamed.ObjectManager;
import unnamed.ScriptRunner;

import static org.junit.Assert.assertEquals;

/** Field helpers: a new game on map 9, the keys that carry its opening script, walking. */
public abstract class FieldHarness extends GameHarness {

    /** The field game (GameCanvas' panel of scene 2). */
    protected static GameController game() {
        return (GameController) field(canvas, "gamePanel");
    }

    /** The dialogue box is up. */
    protected static boolean talking() {
        return !((unnamed.GameScene) field(game(), "gameScene")).isIdle();
    }

    /**
     * Answers what a running script shows until it ends: OK pages dialogues and closes messages,
     * '0' closes tip panels, the right soft key closes CG windows.
     */
    protected static void playScript() {
        waitFor("the script starts", ScriptRunner::isStarted, 5000);
        waitFor("the script ends", () -> {
            if (talking() || HudOverlay.getMessageState() == 1) {
                press(FIRE);
            } else if (HudOverlay.overlayActive) {
                press('0');
            }
            return !ScriptRunner.isStarted();
        }, 60000);
    }

    /** Holds a key until the condition holds, then lets it go. */
    protected static void hold(int key, BooleanSupplier until) {
        onEventThread(() -> canvas.keyPressed(key));
        String from = px() + "," + py();
        try {
            waitFor("walking with key " + key + " from " + from, until, 15000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " now " + px() + "," + py() + " keys " + ObjectManager.player.keyStack[0]
                + "/" + ObjectManager.player.keyStack[1] + " state " + GameController.state + " talking " + talking() + " msg " + HudOverlay.getMessageState()
                + " tip " + HudOverlay.overlayActive + " script " + ScriptRunner.isStarted() + " scene " + GameCanvas.scene + " battle " + BattleScreen.battleFlag
                + " puzzle " + field(game(), "puzzleOpen") + " cg " + GameController.instance.cgScreen.isSceneActive());
        } finally {
            onEventThread(() -> canvas.keyReleased(key));
            frames(2);
        }
    }

    protected static int px() {
        return ObjectManager.player.x;
    }

    protected static int py() {
        return ObjectManager.player.y;
    }

    /** From (240, y < 400) over to the merchant's event under x 360, up to his yes/no choice. */
    protected static void walkIntoTheMerchant() {
        hold(RIGHT, () -> px() >= 360 || ScriptRunner.isStarted());
        if (!ScriptRunner.isStarted()) {
            hold(DOWN, ScriptRunner::isStarted);
        }
        waitFor("the merchant's question", () -> {
            press(FIRE);
            return GameController.state == 1;
        }, 10000);
        assertEquals("the choice", 4, (byte) (Byte) field(GameController.instance.inventory, "screenState"));
    }

    /** "No" to the merchant: his battle, lost by defending, up to the question "go on?". */
    protected static void loseTheMerchantsBattle() {
        press(DOWN);
        press(FIRE);
        waitFor("the game over", () -> {
            if (talking()) {
                press(FIRE);
            } else if (HudOverlay.overlayActive) {
                press('0');
            } else if (BattleScreen.battleFlag && GameCanvas.scene == 2 && BattleScreen.Y == 1) {
                press(LEFT);
                press(FIRE);
                press(RIGHT);
            }
            return BattleScreen.battleFlag && BattleScreen.Y == 4;
        }, 120000);
        waitFor("the question 'go on?'", () -> (Integer) field(GameController.battle, "winLoseTmp") == 1, 5000);
    }
}
