/*
 * Builds one saved game for both tests, which run in name order. The class setup starts a new
 * game, waits for the field, writes slot 1 through the save screen's calls and returns to the
 * title carousel. The gallery test reads counts and seen flags from the menu. The continue test
 * first meets the empty slot and then loads slot 1.
 */
package mian;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameSaveManager;
import unnamed.GameScene2;
import unnamed.HudOverlay;
import unnamed.Inventory2;

import static mian.MainMenuTest.back;
import static mian.MainMenuTest.menu;
import static mian.MainMenuTest.menuInt;
import static mian.MainMenuTest.open;
import static mian.MainMenuTest.toCarousel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The menu jobs that read a saved game: a new game is saved in slot 1 as the save screen does and
 * left for the menu; then the gallery shows what it has seen, and continue loads it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedGameTest extends GameHarness {

    @BeforeClass
    public static void playAndSave() {
        toCarousel();
        press(FIRE);
        waitForScene(4);
        press(RIGHT_SOFT);
        waitFor("map 9", () -> GameCanvas.scene == 2, 30000);
        // This distinctive amount lets the continue test tell the loaded gold apart from the zero
        // it sets before loading.
        Inventory2.gold = 1234;
        // These four calls run in the save screen's order: the party is synced, the slot row is
        // filled, the lock store is written, and then slot 1 is saved.
        GameSaveManager.syncFromPlayers();
        GameSaveManager.fillSlotRow(1);
        GameSaveManager.saveLockStore();
        GameSaveManager.saveGame(1);
        // Leaving for scene 1 lets toCarousel reach the title carousel from the menu.
        GameScene2.setScene(1, -1);
        toCarousel();
    }

    @Test
    public void a_galleryShowsWhatTheSavedGameHasSeen() {
        open(3);
        assertEquals(44, menuInt("monsterCount"));
        assertEquals(15, menuInt("skillCount"));
        // read back from the lock store when the menu opened
        assertTrue(GameSaveManager.seenMonsters[0]);
        assertFalse(GameSaveManager.seenMonsters[1]);
        assertEquals(1, GameSaveManager.seenCounts[1]);
        press(LEFT);
        assertEquals("tab 5 is skipped", 4, menuInt("selectedCategory"));
        press(RIGHT);
        press(DOWN);
        assertEquals(1, menuInt("subMode"));
        String[] lines = (String[]) field(menu(), "wrappedLines");
        // The wrapped lines, joined together, must equal the first monster's description with
        // every & removed. So wrapping drops only those marks and loses no text.
        assertEquals(((String[]) field(menu(), "monsterDescs"))[0].replace("&", ""), String.join("", lines));
        press(RIGHT_SOFT);
        back();
    }

    @Test
    public void b_continueRefusesTheEmptySlotAndLoadsTheSavedOne() {
        open(1);
        // FIRE on the first slot gives the empty-slot popup, and ten frames later the game is
        // still in scene 1. DOWN then moves to slot 1.
        press(FIRE);
        assertEquals("  无存档  ", field(HudOverlay.class, "popupText"));
        frames(10);
        assertEquals(1, GameCanvas.scene);
        press(DOWN);
        assertEquals(1, GameSaveManager.currentSlot);
        // Gold is set to zero so that reading 1234 afterwards can only come from the loaded save.
        Inventory2.gold = 0;
        press(FIRE);
        waitForScene(2);
        assertEquals(9, GameSaveManager.sceneIndex);
        assertEquals(1234, Inventory2.gold);
    }
}
