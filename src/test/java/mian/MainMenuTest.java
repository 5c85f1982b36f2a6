/*
 * Drives the title screen and the main menu's carousel in one game session, in name order, reading
 * MainMenu's private fields through the harness. toCarousel and open bring the carousel to rest
 * and open an entry's panel; back leaves the panel with the right soft key and waits for the
 * carousel again. The settings, help and about tests each start and end on the carousel. The exit
 * test is named to run last, as a destroyed MIDlet takes no more events.
 */
package mian;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameConfig;
import unnamed.MainMenu;
import unnamed.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The title and the main menu's jobs that stay in the menu, one game session: the title first, exit
 * last; the others start and end on the carousel.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends GameHarness {

    static MainMenu menu() {
        return (MainMenu) field(canvas, "menuPanel");
    }

    static int menuInt(String name) {
        return (Integer) field(menu(), name);
    }

    /** Waits until the carousel stands still (it takes keys only then), leaving the title first. */
    static void toCarousel() {
        waitForScene(1);
        // State 0 is the title, which FIRE leaves; otherwise the menu is already past it.
        if ((Byte) field(menu(), "state") == 0) {
            press(FIRE);
        }
        waitFor("the carousel", () -> (Byte) field(menu(), "subState") == -1 && menuInt("panelState") == 1, 5000);
    }

    /** Turns the carousel to the entry and opens its panel. */
    static void open(int entry) {
        toCarousel();
        // One RIGHT turns the carousel by one entry; the next press waits until it stands still
        // again.
        while (menuInt("menuIndex") != entry) {
            press(RIGHT);
            waitFor("the carousel", () -> menuInt("panelState") == 1, 5000);
        }
        press(FIRE);
        waitFor("panel " + entry, () -> menuInt("panelPhase") == 1, 5000);
    }

    static void back() {
        press(RIGHT_SOFT);
        toCarousel();
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB: 0xff0000ff becomes 0x0000ff.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void a_titleHintBlinksUntilAKeyOpensTheMenu() {
        waitForScene(1);
        assertEquals((byte) 0, field(menu(), "state"));
        Image screen = Image.createImage(240, 320);
        boolean shown = false;
        boolean hidden = false;
        // Forty paints, one frame apart, must catch the hint both drawn and hidden.
        for (int i = 0; i < 40; i++) {
            menu().paint(screen.getGraphics(), 0, 0);
            // the hint at y 280, over the background seen at y 100
            shown |= pixel(screen, 120, 287) != pixel(screen, 120, 100);
            hidden |= pixel(screen, 120, 287) == pixel(screen, 120, 100);
            frames(1);
        }
        assertTrue(shown && hidden);
        press(FIRE);
        waitFor("the carousel", () -> (Byte) field(menu(), "state") == 1 && menuInt("panelState") == 1, 5000);
    }

    @Test
    public void b_pauseScreenHoldsTheGameUntilAKeyResumesIt() {
        toCarousel();
        int entry = menuInt("menuIndex");
        Display display = Display.getDisplay(MyMid.mymid);
        // Showing a Form hides the canvas, which drops to state 0, the pause screen.
        display.setCurrent(new Form(""));
        waitFor("the pause", () -> (Integer) field(canvas, "state") == 0, 5000);
        display.setCurrent(canvas);
        waitFor("the canvas shown again", canvas::isShown, 5000);
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        boolean text = false;
        // Looks for any white pixel in a 120 by 16 area, where the pause text is drawn.
        for (int x = 60; x < 180; x++) {
            for (int y = 160; y < 176; y++) {
                text |= pixel(screen, x, y) == 0xffffff;
            }
        }
        assertTrue("按任意键继续 is drawn", text);
        // The first key only resumes: state goes back to 1 and the entry stays the same.
        press(RIGHT);
        assertEquals(1, field(canvas, "state"));
        assertEquals("the key only resumes", entry, menuInt("menuIndex"));
        press(RIGHT);
        // The second key turns the carousel, wrapping after eight entries, so entry 7 goes to 0.
        assertEquals((entry + 1) % 8, menuInt("menuIndex"));
    }

    @Test
    public void settings_volumeStartsTheMenuMusicAndStopsItAtZero() {
        open(4);
        // Sent directly rather than through press(), so the key stays held while the volume steps
        // up.
        canvas.keyPressed(RIGHT);
        waitFor("the volume up", () -> MusicPlayer.volume >= 10, 5000);
        canvas.keyReleased(RIGHT);
        frames(2);
        // Once the key is released the volume must stay put.
        byte volume = MusicPlayer.volume;
        frames(5);
        assertEquals(volume, MusicPlayer.volume);
        assertNotNull(field(MusicPlayer.instance, "player"));
        assertEquals(2, MusicPlayer.instance.currentTrack);
        canvas.keyPressed(LEFT);
        waitFor("the volume down", () -> MusicPlayer.volume == 0, 5000);
        canvas.keyReleased(LEFT);
        // At volume 0 the player is dropped.
        assertNull(field(MusicPlayer.instance, "player"));
        back();
    }

    @Test
    public void help_nineTopicsOpenPageByPage() {
        open(5);
        // UP must land on icon 8, the last of nine topics; two DOWNs from there reach topic 1, the
        // help text checked below.
        press(UP);
        assertEquals(8, menuInt("iconIndex"));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertTrue((Boolean) field(menu(), "detailMode"));
        String[][] pages = (String[][]) field(menu(), "detailPages");
        assertTrue(GameConfig.helpTexts[1].startsWith(pages[0][0]));
        // Presses RIGHT one more time than there are pages, so the page must stop at the last one
        // rather than run past it.
        for (int i = 0; i <= pages.length; i++) {
            press(RIGHT);
        }
        assertEquals(pages.length - 1, menuInt("detailPage"));
        press(RIGHT_SOFT);
        assertFalse((Boolean) field(menu(), "detailMode"));
        back();
    }

    @Test
    public void about_creditsScroll() {
        open(6);
        assertTrue(((String[]) field(menu(), "aboutLines"))[0].startsWith("游戏名称"));
        int offset = menuInt("scrollOffset");
        frames(10);
        // The offset falling over ten frames shows the lines scrolling up.
        assertTrue(menuInt("scrollOffset") < offset);
        back();
    }

    @Test
    public void z_exitEndsTheMidlet() {
        open(7);
        // Only the press: once the MIDlet is destroyed its display runs no further events.
        onEventThread(() -> canvas.keyPressed(LEFT_SOFT));
        waitFor("the MIDlet destroyed", () -> {
            try {
                // The MIDlet's private destroyed flag is read by reflection.
                java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
                destroyed.setAccessible(true);
                return destroyed.getBoolean(MyMid.mymid);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 5000);
    }
}
