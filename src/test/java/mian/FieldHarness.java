package mian;

import java.util.function.BooleanSupplier;

import unnamed.BattleScreen;
import unnamed.Flags;
import unnamed.GameController;
import unnamed.GameScene;
import unnamed.HudOverlay;
import unnamed.Inventory2;
import unnamed.ObjectManager;
import unnamed.ScriptRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Field helpers: a new game on map 9, the keys that carry its opening script, walking. */
public abstract class FieldHarness extends GameHarness {

    /** The field game (GameCanvas' panel of scene 2). */
    protected static GameController game() {
        // Read by reflection; the cast fails if scene 2's panel is not a GameController.
        return (GameController) field(canvas, "gamePanel");
    }

    static GameScene scene() {
        return (GameScene) field(game(), "gameScene");
    }

    /** The dialogue box is up. */
    protected static boolean talking() {
        return !scene().isIdle();
    }

    /** The scene's dialogue box has typed out its page, so OK turns it (or closes the text on the last). */
    static boolean pageShown(GameScene scene) {
        // OK is sent only once the page has ended, so no key lands mid-typing.
        return !scene.isIdle() && (Boolean) field(field(scene, "renderer"), "pageEnded");
    }

    /** Waits until the field's dialogue page is typed out, then OK once. */
    protected static void turnPage() {
        waitFor("a typed-out page", () -> pageShown(scene()), 10000);
        press(FIRE);
    }

    /** Reads the field's dialogue on, OK once on each typed-out page, until the condition holds. */
    protected static void talkUntil(String what, BooleanSupplier until) {
        waitFor(what, () -> {
            if (pageShown(scene())) {
                // One OK per poll; the condition is read after it, so the press that starts the
                // battle ends the wait.
                press(FIRE);
            }
            return until.getAsBoolean();
        }, 30000);
    }

    protected static void playScript() {
        playScript(() -> { });
    }

    /**
     * Answers what a running script shows until it ends, each key once what it answers is ready, and
     * runs watch between: OK turns typed-out dialogue pages and closes shown messages, '0' tip panels.
     */
    protected static void playScript(Runnable watch) {
        // Without waiting for the start, "the script ends" would hold at once.
        waitFor("the script starts", ScriptRunner::isStarted, 5000);
        waitFor("the script ends", () -> {
            watch.run();
            // Dialogue comes before messages and tips; while a page is still typing, nothing is
            // pressed.
            if (talking()) {
                if (pageShown(scene())) {
                    press(FIRE);
                }
            } else if (HudOverlay.getMessageState() == 1) {
                press(FIRE);
            } else if (HudOverlay.overlayActive) {
                // Tip panels close with '0', not OK.
                press('0');
            }
            return !ScriptRunner.isStarted();
        }, 60000);
    }

    /** Holds a key until the condition holds, then lets it go. */
    protected static void hold(int key, BooleanSupplier until) {
        onEventThread(() -> canvas.keyPressed(key));
        // Kept for the failure message.
        String from = px() + "," + py();
        try {
            waitFor("walking with key " + key + " from " + from, until, 15000);
        } catch (AssertionError e) {
            // Rethrown with the position and each state that can stop a walk, so a timeout shows
            // why the player stopped.
            throw new AssertionError(e.getMessage() + " now " + px() + "," + py() + " keys " + ObjectManager.player.keyStack[0]
                + "/" + ObjectManager.player.keyStack[1] + " state " + GameController.state + " talking " + talking() + " msg " + HudOverlay.getMessageState()
                + " tip " + HudOverlay.overlayActive + " script " + ScriptRunner.isStarted() + " scene " + GameCanvas.scene + " battle " + BattleScreen.battleFlag
                + " puzzle " + field(game(), "puzzleOpen") + " cg " + GameController.instance.cgScreen.isSceneActive());
        } finally {
            // Released in finally so a failed wait never leaves the key held for the next walk or
            // test.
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
        // Stops at x 360, or as soon as the event's script starts on the way.
        hold(RIGHT, () -> px() >= 360 || ScriptRunner.isStarted());
        if (!ScriptRunner.isStarted()) {
            // Below x 360 the script starts only when the player walks down into the event.
            hold(DOWN, ScriptRunner::isStarted);
        }
        talkUntil("the merchant's question", () -> GameController.state == 1);
        // The field is a byte; unboxing then widening lets assertEquals compare ints.
        assertEquals("the choice", 4, (byte) (Byte) field(GameController.instance.inventory, "screenState"));
    }

    /** "No" to the merchant: his scripted battle 3, lost by defending, up to the question "go on?". */
    protected static void loseTheMerchantsBattle() {
        // DOWN, then OK, picks the second answer, "No".
        press(DOWN);
        press(FIRE);
        talkUntil("the battle", () -> BattleScreen.battleFlag);
        waitForScene(2);
        assertEquals("scripted battle 3", 3, men());
        // Phase 4 is the defeat; the party only waits, so the enemy wins.
        while (BattleScreen.battlePhase != 4) {
            waitForMenu();
            if (BattleScreen.battlePhase == 1) {
                command(0);
            }
        }
        // defeatStage 1 is the question; 2 is the slot list that the left soft key opens.
        waitFor("the question 'go on?'", () -> battleField("defeatStage") == 1, 5000);
    }

    /** How many of item id the bag holds; -1 counts all items. */
    static int itemCount(int id) {
        int n = 0;
        for (int i = 0; i < Inventory2.getInstance().getItemCount(); i++) {
            // -1 sums every slot: with slots (0, 3) and (5, 2), -1 gives 5 and id 5 gives 2.
            if (id == -1 || Inventory2.getInstance().getItem(i)[0] == id) {
                n += Inventory2.getInstance().getItem(i)[1];
            }
        }
        return n;
    }

    /** The battle id (0 a random encounter, 1 to 8 the scripted ones) of the battle last opened. */
    static int men() {
        // Stored as a byte; unboxed, then widened to int.
        return (byte) field(BattleScreen.class, "currentBattle");
    }

    static BattleScreen battle() {
        return GameController.battle;
    }

    static int battleField(String name) {
        return (Integer) field(battle(), name);
    }

    /** A party member's command menu is up and takes keys: no popup shows. */
    static boolean menuUp() {
        return BattleScreen.battlePhase == 1 && battleField("menuStage") == 0 && battleField("chosenCommand") == -1 && HudOverlay.getTextState() == 0;
    }

    /** Until the command menu takes keys, a reward message shows, the battle is lost or left. */
    static void waitForMenu() {
        // && binds tighter than ||, so phase 3 counts only once its message is shown.
        waitFor("the command menu", () -> !BattleScreen.battleFlag || BattleScreen.battlePhase == 4
                || BattleScreen.battlePhase == 3 && HudOverlay.getMessageState() == 1 || menuUp(), 60000);
    }

    /** Moves the command cursor to the entry (0 wait, 1 attack, 2 skill, 3 item, 4 escape) and confirms. */
    static void command(int entry) {
        // RIGHT has to reach every entry, or this loop runs until the test's timeout.
        while (battleField("commandCursor") != entry) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Attacks while qi lasts, else waits; closes each reward message once shown; back on the field. */
    static void winBattle() {
        while (BattleScreen.battleFlag) {
            waitForMenu();
            assertTrue("not lost", BattleScreen.battlePhase != 4);
            // Phase 3 is the reward message; OK closes it.
            if (BattleScreen.battlePhase == 3) {
                press(FIRE);
            } else if (BattleScreen.battlePhase == 1) {
                if (Flags.firstUnit.pipCount() > 0) {
                    command(1);
                    // An attack takes one more OK after its entry, as in the tests.
                    press(FIRE);
                } else {
                    command(0);
                }
            }
        }
        // The battle flag drops before the field is back, so this waits for scene 2.
        waitForScene(2);
    }
}
