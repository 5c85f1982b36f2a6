package mian;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.EndingScreen;
import unnamed.GameController;
import unnamed.GameSaveManager;
import unnamed.TextScroller;

import static mian.MainMenuTest.pixel;
import static mian.MainMenuTest.toCarousel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The story screens of EndingScreen (scene 4), one game session: the prologue of a new game, then
 * from the field the screens that the script command mapin opens with a negative map: the CG
 * sequence and the DEMO end (The End closes the shipped story, in StoryWalkTest).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameHarness {

    /**
     * The story screen and its step are read straight from fields of the canvas.
     */
    static EndingScreen story() {
        return (EndingScreen) field(canvas, "storyPanel");
    }

    static int step() {
        return (Integer) field(story(), "step");
    }

    /** In the field already, or a new game from the menu through the prologue. */
    static void toField() {
        // The tests share one session, so a test may start in the field the last one left.
        if (GameCanvas.scene != 2) {
            toCarousel();
            press(FIRE);
            waitForScene(4);
            press(RIGHT_SOFT);
            waitFor("map 9", () -> GameCanvas.scene == 2, 30000);
        }
    }

    /** The script command mapin:map, as ScriptRunner hands it to the field. */
    static void mapin(int map) {
        // Event 18 carries the map as its first argument. A negative map opens a story screen in
        // scene 4, and screenId keeps that number.
        GameController.instance.onScriptEvent(18, map, 0);
        waitForScene(4);
        assertEquals(map, field(EndingScreen.class, "screenId"));
    }

    @Test
    public void a_prologueScrollsItsTextThenItsTitleAndGoesOnToMap9() {
        toCarousel();
        press(FIRE);
        waitForScene(4);
        // A new game's prologue is screen -1.
        assertEquals(-1, field(EndingScreen.class, "screenId"));
        // After 20 frames the text is on its first step. Its first line is the opening date.
        frames(20);
        assertEquals(0, step());
        assertTrue(((String[]) field(TextScroller.instance, "scrollLines"))[0].startsWith("天会八年八月"));
        press(RIGHT_SOFT);
        // Right soft jumps from the scrolling text to the title line.
        assertEquals("富平之战", ((String[]) field(TextScroller.instance, "scrollLines"))[0]);
        waitFor("map 9 with no other key", () -> GameCanvas.scene == 2, 30000);
        assertEquals(9, GameSaveManager.sceneIndex);
    }

    @Test
    public void b_cgSequenceShowsItsSixPicturesThenMap4() {
        toField();
        mapin(-2);
        waitFor("the first picture", () -> step() == 1, 5000);
        // Each picture is drawn into a 240x320 image whose centre must not be white. Right soft
        // then moves on.
        for (int picture = 0; picture < 6; picture++) {
            Image screen = Image.createImage(240, 320);
            story().render(screen.getGraphics());
            assertTrue("picture " + picture, pixel(screen, 120, 160) != 0xffffff);
            press(RIGHT_SOFT);
        }
        // The steps go from 1 at the first picture to 7 after the sixth. One more press leaves for
        // map 4.
        assertEquals(7, step());
        press(RIGHT_SOFT);
        waitForScene(2);
        assertEquals(4, GameSaveManager.sceneIndex);
    }

    @Test
    public void d_demoEndStaysWhateverTheKey() {
        toField();
        mapin(-10);
        // No key of the three leaves the DEMO end, even after 120 frames.
        press(RIGHT_SOFT);
        press(FIRE);
        press(LEFT_SOFT);
        frames(120);
        assertEquals(4, GameCanvas.scene);
    }
}
