package mian;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless device, in this JVM, and drives GameCanvas with the key
 * codes the game reads. Surefire runs each test class in a JVM of its own, as the game keeps its state in
 * statics.
 */
public abstract class GameHarness {

    /**
     * The negative codes the device sends for the arrows, fire and soft keys; digit keys come as
     * their characters, such as '4'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    protected static GameCanvas canvas;

    private static javax.microedition.lcdui.Display display;

    @BeforeClass
    public static void startMidlet() {
        // Only one MIDlet is started per JVM. A later @BeforeClass in the same JVM reuses it.
        if (canvas != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "mian.MyMid"});
        // The canvas is checked as well as the MIDlet, since the harness drives the canvas.
        waitFor("the MIDlet starts", () -> MyMid.mymid != null && MyMid.mymid.canvas != null, 10000);
        canvas = MyMid.mymid.canvas;
        display = javax.microedition.lcdui.Display.getDisplay(MyMid.mymid);
    }

    /** Lets the game loop run about n frames of 30 ms. */
    protected static void frames(int n) {
        try {
            // 35 ms rather than 30 leaves slack, so at least n frames pass.
            Thread.sleep(n * 35L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, as the phone's keypad would, with a few frames between. */
    protected static void press(int key) {
        onEventThread(() -> canvas.keyPressed(key));
        frames(3);
        onEventThread(() -> canvas.keyReleased(key));
        frames(3);
    }

    /** Runs a key event on the display's event thread, between paints, as the device delivers keys. */
    protected static void onEventThread(Runnable event) {
        // The latch makes the caller wait until the key has run, so the next check sees its
        // effects.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        display.callSerially(() -> {
            try {
                event.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // A key that has not run after 5 s fails the test instead of hanging it.
            assertTrue("the event thread runs the key", done.await(5, java.util.concurrent.TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the key once, then waits, pressing no more, until what that press leads to shows. */
    protected static void pressUntil(int key, String what, BooleanSupplier shown) {
        press(key);
        waitFor(what, shown, 15000);
    }

    protected static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The time is checked before each wait, so a condition already true passes even when
            // millis is 0.
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            frames(1);
        }
    }

    /** Reads a field of a game object, private ones included, to see what the screen shows. */
    protected static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field of that class.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            // getDeclaredField finds only fields declared on that exact class, not inherited ones.
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // A null receiver reads the static field.
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets an int field of a game object, private ones included, to put it in a given state. */
    protected static void set(Object owner, String name, int value) {
        try {
            // Only instance fields declared on the object's own class can be set here.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Title, main menu, new game, prologue: map 9, as a player starts a new game. */
    protected static void newGameOnMap9() {
        waitForScene(1);
        Object menu = field(canvas, "menuPanel");
        press(FIRE);
        waitFor("the carousel", () -> (Integer) field(menu, "panelState") == 1, 5000);
        press(FIRE);
        waitForScene(4);
        // Two right soft presses leave scene 4; the field is scene 2.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitForScene(2);
        assertEquals(9, unnamed.GameSaveManager.sceneIndex);
    }

    /** Waits until GameCanvas shows the given scene (after the loading screen of a switch). */
    protected static void waitForScene(int scene) {
        waitFor("scene " + scene, () -> GameCanvas.scene == scene, 15000);
    }
}
