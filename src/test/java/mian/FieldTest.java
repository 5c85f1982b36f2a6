/*
 * Plays one game session on map 9 as JUnit tests that run in name order. Each test steers the
 * player with canvas key events and reads the game's private state by reflection through the
 * harness's field helper. Most tests begin with openingPlayed, so a later test carries on from
 * wherever the earlier one left the player, and each walk is measured from there. The tile map and
 * spear tests build their own TileMap and MagicEffect without walking, and the tip test drives the
 * shared TextScroller directly.
 */
package mian;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Actor;
import unnamed.Camera;
import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.HudOverlay;
import unnamed.Inventory2;
import unnamed.MagicEffect;
import unnamed.ObjectManager;
import unnamed.Party;
import unnamed.ScriptRunner;
import unnamed.SlidePuzzle;
import unnamed.TextScroller;
import unnamed.TileMap;

import static mian.MainMenuTest.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Field jobs on map 9 in one game session, in name order: the opening script first, then the
 * player's own walks, talks and boxes from where the last test left the player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest extends FieldHarness {

    /**
     * Reads the objectManager's npcs array from the game object by reflection; test a treats entry
     * 1 as the merchant.
     */
    private static Actor npc(int i) {
        return ((Actor[]) field(field(game(), "objectManager"), "npcs"))[i];
    }

    private static void openingPlayed() {
        // When scene 2 is already showing, the setup is skipped and the player keeps their
        // position; a test run alone starts a new game and plays the opening script first.
        if (GameCanvas.scene != 2) {
            newGameOnMap9();
            playScript();
        }
    }

    @Test
    public void a_openingScriptRunsItsStepsToTheEnd() {
        // Always starts a new game, so the NPC positions checked below are the ones the map loads
        // with.
        newGameOnMap9();
        assertEquals("NPC 1 stands where its line puts it", 120, npc(0).x);
        assertEquals(336, npc(0).y);
        assertEquals("the merchant too", 360, npc(1).x);
        assertEquals(336, npc(1).y);
        // Counted before the script runs, so the check after it sees only the two potions the
        // script gives.
        int potions = itemCount(0);
        boolean[] seen = new boolean[7];
        // Every poll of the script sets one flag per opening step, and each flag is ORed, so a
        // step that shows for only a moment still counts as seen.
        playScript(() -> {
            Object scene = field(game(), "gameScene");
            seen[0] |= talking() && "天色已晚，得赶快上路了。".equals(field(scene, "lineText"));
            seen[1] |= ObjectManager.target == npc(0) && Camera.offsetX == 0;
            seen[2] |= Party.shakeX != 0 || Party.shakeY != 0;
            seen[3] |= GameController.instance.cgScreen.isSceneActive();
            seen[4] |= HudOverlay.getMessageState() != 0;
            seen[5] |= HudOverlay.overlayActive;
            seen[6] |= (Boolean) field(field(game(), "magicEffect"), "magicActive");
        });
        for (int i = 0; i < seen.length; i++) {
            assertTrue("opening step " + i + " seen", seen[i]);
        }
        assertEquals("the NPC walked down", 360, npc(0).y);
        assertEquals("the item given", potions + 2, itemCount(0));
        assertEquals("the view is back on the player", ObjectManager.player, ObjectManager.target);
    }

    @Test
    public void b_arrowAndDigitKeysWalkAndTheViewFollows() {
        openingPlayed();
        int x = px(), y = py(), viewY = Camera.offsetY;
        // Holding UP until the player has moved 120 pixels must leave x unchanged, with no
        // sideways drift.
        hold(UP, () -> py() <= y - 120);
        assertEquals(x, px());
        assertTrue("the view follows up", Camera.offsetY < viewY);
        hold('4', () -> px() <= x - 40);
        assertTrue(px() < x);
        hold('6', () -> px() >= x);
        // The keypad's 8 walks down, so stopping at 60 above the start ends lower than the 120
        // reached earlier.
        hold('8', () -> py() >= y - 60);
        assertTrue(py() > y - 120);
    }

    @Test
    public void c_aWallStopsThePlayer() {
        openingPlayed();
        hold(DOWN, () -> py() >= 480);
        hold(RIGHT, () -> px() >= 312);
        int x = px();
        // The key is sent without press(), so it stays held for 40 frames and the player pushes
        // against the wall the whole time.
        onEventThread(() -> canvas.keyPressed(UP));
        frames(40);
        onEventThread(() -> canvas.keyReleased(UP));
        frames(2);
        // 19 * 24 + 7 = 463, the y the player stops at below the blocked rows.
        assertEquals("stopped under the wall of rows 17 and 18", 19 * 24 + 7, py());
        assertEquals(x, px());
    }

    @Test
    public void d_anNpcTalksOverPagesOfTheBoxAndTwoTexts() {
        openingPlayed();
        hold(LEFT, () -> px() <= 120);
        hold(UP, () -> py() <= 390);
        Object scene = field(game(), "gameScene");
        press(FIRE);
        assertTrue("the dialogue box opens", talking());
        assertTrue(((String) field(scene, "lineText")).startsWith("路上小心"));
        Object box = field(scene, "renderer");
        // As many pages as the box's font makes of the text: OK on each typed-out page shows the next.
        int page = (Integer) field(box, "pageChars"), text = (Integer) field(box, "totalChars");
        // The offset advances one page at a time: with pageChars 30 and totalChars 70, the offsets
        // checked are 0, 30 and 60, then the loop stops.
        for (int shown = 0; shown < text; shown += page) {
            assertEquals("the page from character " + shown, shown, field(box, "scrollOffset"));
            turnPage();
        }
        // The NPC's second text follows once the first box's pages run out; one more turnPage
        // closes it.
        waitFor("the second text", () -> "碰到鬼火就会被拖入战斗。".equals(field(scene, "lineText")), 10000);
        turnPage();
        waitFor("the dialogue closes", () -> !talking(), 10000);
    }

    @Test
    public void e_aRandomBoxGivesItsReward() {
        openingPlayed();
        hold(DOWN, () -> py() >= 400);
        hold(LEFT, () -> px() <= 82);
        // UP is held until the player's keyStack[0] reads -1, the point at which FIRE opens the
        // box.
        hold(UP, () -> ObjectManager.player.keyStack[0] == -1);
        int gold = Inventory2.gold, items = itemCount(-1);
        press(FIRE);
        waitFor("the reward message", () -> HudOverlay.getMessageState() != 0, 2000);
        // The box may give either gold or an item, so either rise passes.
        assertTrue("gold or an item added", Inventory2.gold > gold || itemCount(-1) > items);
    }

    @Test
    public void f_thePuzzleBoxOpensTheSlidePuzzleAndSolvingItOpensTheBox() {
        openingPlayed();
        // Waits for any earlier message to close before walking.
        waitFor("no message", () -> HudOverlay.getMessageState() == 0, 5000);
        hold(DOWN, () -> py() >= 260);
        hold(RIGHT, () -> px() >= 150);
        hold(UP, () -> ObjectManager.player.keyStack[0] == -1);
        press(FIRE);
        Object puzzle = field(game(), "slidePuzzle");
        assertTrue("the slide puzzle is open", (Boolean) field(game(), "puzzleOpen"));
        int[][][] tiles = (int[][][]) field(puzzle, "tiles");
        // Selection sort by swaps of neighbours: bring tile k to cell k, moving it along its row,
        // then up its column.
        for (int k = 0; k < 9; k++) {
            int at = 0;
            // Finds the cell holding tile k, as at = row * 3 + col, from the tile number kept at
            // index 2 of each cell.
            while (tiles[at / 3][at % 3][2] != k) {
                at++;
            }
            while (at != k) {
                // Moves along the row toward k's column, then up. Example: k = 0 at cell 4 goes to
                // cell 3, then to cell 0. Every swap touches only cells numbered k or higher, so
                // tiles already placed stay put.
                int to = at % 3 != k % 3 ? (at % 3 > k % 3 ? at - 1 : at + 1) : at - 3;
                swap(puzzle, at / 3, at % 3, to / 3, to % 3);
                at = to;
            }
        }
        assertTrue(SlidePuzzle.solved);
        int items = itemCount(-1);
        // Solving closes the puzzle and the box then adds three to itemCount(-1).
        waitFor("the box opens", () -> !(Boolean) field(game(), "puzzleOpen") && itemCount(-1) == items + 3, 10000);
    }

    /** Cursor to (row, col), OK, second selection to the neighbour, OK. */
    private static void swap(Object puzzle, int row, int col, int row2, int col2) {
        moveCursor(puzzle, "cursorY", "cursorX", row, col);
        press(FIRE);
        moveCursor(puzzle, "selY", "selX", row2, col2);
        press(FIRE);
    }

    /**
     * Rows are stepped before columns, one press per cell, rereading the field after each press.
     */
    private static void moveCursor(Object puzzle, String rowField, String colField, int row, int col) {
        while ((Integer) field(puzzle, rowField) < row) press(DOWN);
        while ((Integer) field(puzzle, rowField) > row) press(UP);
        while ((Integer) field(puzzle, colField) < col) press(RIGHT);
        while ((Integer) field(puzzle, colField) > col) press(LEFT);
    }

    @Test
    public void g_theMinimapTargetFollowsTheMission() {
        openingPlayed();
        Object levelMap = field(game(), "levelMap");
        assertEquals(240, field(levelMap, "selX"));
        assertEquals(36, field(levelMap, "selY"));
    }

    @Test
    public void h_theRightSoftKeyOpensTheMenu() {
        openingPlayed();
        // The soft key is sent only once the message has closed, so the field takes it.
        waitFor("no message", () -> HudOverlay.getMessageState() == 0, 5000);
        press(RIGHT_SOFT);
        assertEquals(1, GameController.state);
        int x = px();
        // While state is 1 the menu takes the arrow keys, so the player must not move.
        press(LEFT);
        assertEquals("the menu has the keys", x, px());
        pressUntil(RIGHT_SOFT, "the menu closes", () -> GameController.state == 0);
    }

    @Test
    public void i_aTipPagesItsTextByTheRowsOfTheBox() {
        TextScroller tip = TextScroller.instance;
        // as HudOverlay.showDialog lays out a tip
        tip.setText(GameConfig.font, "x", 18, 98, 204, 124);
        // A one-character text is laid out first only to read how many cells and rows the box has.
        int cells = (Integer) field(tip, "charsPerLine"), rows = (Integer) field(tip, "linesPerPage");
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < cells * rows; i++) {
            full.append('a');
        }
        tip.setText(GameConfig.font, full.toString(), 18, 98, 204, 124);
        assertEquals("a text that fills the page to its last cell is one page", 0, tip.lastPage);
        StringBuilder broken = new StringBuilder();
        // Each row gets cells - 1 letters and an '&' in its last cell. With 10 cells and 4 rows,
        // that is four rows of nine a's, and "bb" falls to a second page.
        for (int row = 0; row < rows; row++) {
            broken.append(full.substring(0, cells - 1)).append('&');
        }
        tip.setText(GameConfig.font, broken + "bb", 18, 98, 204, 124);
        assertEquals("an '&' in the last cell ends a row of the page", 1, tip.lastPage);
        tip.nextPage();
        assertEquals("bb", field(tip, "currentPage"));
    }

    @Test
    public void j_aMapAsWideAsTheScreenFillsTheView() {
        // A sheet of two 24-pixel tiles: tile 0 at x 0 is left unpainted and tile 1 at x 24 is
        // blue.
        Image sheet = Image.createImage(48, 24);
        Graphics tile1 = sheet.getGraphics();
        tile1.setColor(0x0000ff);
        tile1.fillRect(24, 0, 24, 24);
        // One layer of 14 rows by 10 columns, all tile 1: 10 * 24 = 240 is the screen's width, and
        // 14 * 24 = 336 is taller than its 320.
        short[][][] map = new short[1][14][10];
        for (int row = 0; row < 14; row++) {
            java.util.Arrays.fill(map[0][row], (short) 1);
        }
        // as GameController builds the field's map
        TileMap tiles = new TileMap(240, 320, 8, (byte) 0);
        tiles.setMap(sheet, map, 0, 0, 8);
        Image screen = Image.createImage(240, 320);
        tiles.paint(screen.getGraphics(), 0, 0);
        // A pixel near the bottom edge must show tile 1's blue.
        assertEquals("the bottom row drawn", 0x0000ff, pixel(screen, 120, 310));
    }

    @Test
    public void k_spearsFlyOneAfterAnotherAndEachHitsOnce() {
        MagicEffect magic = new MagicEffect();
        Graphics g = Image.createImage(240, 320).getGraphics();
        magic.startMagic(3);
        magic.setOrigin(120, 160);
        // Renders frames until spearActive drops, so the first run has ended before the second
        // starts.
        waitFor("the spears to fly", () -> {
            magic.render(g, 0, 0);
            return !(Boolean) field(magic, "spearActive");
        }, 10000);
        magic.startMagic(3);
        magic.setOrigin(120, 160);
        magic.render(g, 0, 0);
        // The last spear waits 240 to the right of the origin: 120 + 240 = 360.
        assertEquals("a new run starts with the last spear waiting", 120 + 240, ((int[][]) field(magic, "spearRightPos"))[2][0]);
        // the first spear flying, one step short of where it hits
        set(magic, "spearCountdown", 8);
        ((int[][]) field(magic, "spearUpPos"))[0][1] = 160 + 20;
        set(magic, "effectX", -1);
        // With effectX cleared to -1, any other value after this frame marks a hit.
        magic.render(g, 0, 0);
        assertTrue("it hits", (Integer) field(magic, "effectX") != -1);
        String hit = field(magic, "effectX") + "," + field(magic, "effectY");
        // Three more frames must leave the hit point unchanged, so the spear hits only once.
        for (int i = 0; i < 3; i++) {
            magic.render(g, 0, 0);
            assertEquals("once", hit, field(magic, "effectX") + "," + field(magic, "effectY"));
        }
    }

    @Test
    public void l_aScriptSkipsAStepItCannotReadAndPaysWithExactlyTheGold() {
        openingPlayed();
        ScriptRunner runner = new ScriptRunner();
        runner.init();
        runner.setListener(game());
        // hpmpall with no ':' cannot be read; group 1 runs when the gold is short
        runner.loadScript("0|0|1|1\r\n0|0|1|1&start:0\r\nhpmpall\r\nremovemoney:50,1\r\nend:0@end:0");
        // Exactly the 50 the script removes, so paying leaves 0.
        Inventory2.gold = 50;
        runner.selectScript(0);
        // Ten pointer events at a point off the screen drive the runner through its steps to the
        // end.
        for (int i = 0; i < 10; i++) {
            runner.handlePointer(-100, -100);
        }
        assertFalse(ScriptRunner.isStarted());
        assertEquals("paid", 0, Inventory2.gold);
    }
}
