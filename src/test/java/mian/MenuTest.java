package mian;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Flags;
import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.GameSaveManager;
import unnamed.GameUtil;
import unnamed.HudOverlay;
import unnamed.Inventory;
import unnamed.Inventory2;
import unnamed.ItemDatabase;
import unnamed.MusicPlayer;
import unnamed.Settings;
import unnamed.Unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tabbed in-game menu, opened with the right soft key on the field of map 9 after the opening
 * event: one test per tab, each from the field and back to it, in one game session. The status tab
 * switches between members once the companion has joined, in StoryWalkTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends FieldHarness {

    /**
     * Once per class, since the tests go on from each other in one session.
     */
    @BeforeClass
    public static void newGame() {
        toField();
    }

    @Test
    public void b_skillGridLearnsNodesWithBattleExpAndRaisesMaxHp() {
        Unit hero = Flags.firstUnit;
        int maxHp = hero.maxHp();
        openTab(1);
        press(FIRE);
        press(FIRE);
        assertEquals(2, inventoryState("subState"));
        shows();
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertEquals("  经验不足  ", popup());
        waitForPopup();
        // No battle comes before the merchant on map 9, so the exp a battle would give is given here:
        // 10 + 10 + 5 for the three nodes right of the start node on level 0.
        hero.addExp(25);
        for (int node = 0; node < 3; node++) {
            if (node > 0) {
                press(RIGHT);
            }
            press(FIRE);
            press(FIRE);
            assertEquals("  学习成功  ", popup());
            waitForPopup();
        }
        // The first of the learned nodes, on level 0.
        assertEquals(1, GameSaveManager.skillCells[0][0][4][7]);
        assertEquals(0, hero.getPoints());
        // Learning the three nodes uses all 25 exp and leaves no points.
        assertEquals(2, hero.level);
        // Each of the two levels gained adds 10 to max HP.
        assertEquals(maxHp + 20, hero.maxHp());
        closeMenu();
    }

    @Test
    public void c_skillListShowsTheSkillUnderTheCursor() {
        openTab(2);
        press(FIRE);
        press(FIRE);
        press(DOWN);
        assertEquals(Inventory.skillDescriptions[1][0], Inventory.currentText);
        shows();
        press(UP);
        assertEquals(Inventory.skillDescriptions[0][0], Inventory.currentText);
        closeMenu();
    }

    @Test
    public void d_equipmentEquipsSwapsAndTakesOffAWeapon() {
        Unit hero = Flags.firstUnit;
        int attack = hero.attack();
        // Map 9 gives no weapon before its battle: two swords of the first member go into the bag.
        Inventory2.getInstance().addWeapon(0, 1, 0);
        Inventory2.getInstance().addWeapon(1, 1, 0);
        openTab(3);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("装备成功", popup());
        assertEquals(0, hero.equipment[0][0]);
        waitForPopup();
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("替换成功", popup());
        assertEquals(1, hero.equipment[0][0]);
        // weaponData[1][3] is what the second sword adds to attack over the bare hand.
        assertEquals(attack + ItemDatabase.weaponData[1][3], hero.attack());
        shows();
        waitForPopup();
        press(FIRE);
        press(FIRE);
        assertEquals("卸下武器", popup());
        assertEquals(-1, hero.equipment[0][0]);
        assertEquals(attack, hero.attack());
        // Both swords are back in the bag after one was taken off.
        assertEquals(2, Inventory2.getInstance().getWeaponCount());
        waitForPopup();
        closeMenu();
    }

    @Test
    public void e_itemHealsTheMemberItIsUsedOn() {
        Unit hero = Flags.firstUnit;
        // No fight comes before the merchant on map 9, so the hero is hurt here.
        hero.addHp(-100);
        int hp = hero.hp;
        int pills = Inventory2.getInstance().getItem(0)[1];
        openTab(4);
        press(FIRE);
        press(FIRE);
        assertEquals(ItemDatabase.itemNames[0], Inventory.currentText);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("使用成功", popup());
        // The hero gains exactly the item's heal value, itemData[0][2].
        assertEquals(hp + ItemDatabase.itemData[0][2], hero.hp);
        assertEquals(pills - 1, Inventory2.getInstance().getItem(0)[1]);
        shows();
        waitForPopup();
        // Item 14 clears the daze (stunTurns), as its effect code 10 says; a box gives it, and the
        // daze comes from a fight, so both are set here.
        Inventory2.getInstance().addItem(14, 1);
        hero.stunTurns = 2;
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("使用成功", popup());
        assertEquals(0, hero.stunTurns);
        waitForPopup();
        closeMenu();
    }

    @Test
    public void f_missionTabShowsTheMissionText() {
        openTab(5);
        press(FIRE);
        String text = ((String[]) field(inventory(), "storyLines"))[Settings.mission];
        assertArrayEquals(GameUtil.wrapText(GameConfig.font, text, '&', 184), Inventory.descLines);
        shows();
        closeMenu();
    }

    @Test
    public void g_systemTabSetsTheVolumeAndOpensHelp() {
        openTab(6);
        press(FIRE);
        press(FIRE);
        int volume = MusicPlayer.volume;
        // The volume steps while the key is held, so it is held for a number of frames rather than
        // pressed.
        hold(RIGHT, 15);
        assertTrue(MusicPlayer.volume > volume);
        volume = MusicPlayer.volume;
        hold(LEFT, 5);
        assertTrue(MusicPlayer.volume < volume);
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(3, inventoryState("subState"));
        // 198 pixels, the width the help screen wraps its text to.
        assertArrayEquals(GameUtil.wrapText(GameConfig.font, GameConfig.helpTexts[1], '&', 198),
                (String[]) field(inventory(), "helpLines"));
        shows();
        closeMenu();
    }

    /** New game, through the prologue to map 9, and through its opening event to the field. */
    static void toField() {
        newGameOnMap9();
        playScript();
        waitFor("the field", () -> !HudOverlay.overlayActive && HudOverlay.getMessageState() == 0, 10000);
    }

    /** Walks up to the merchant's row and right into his event, and talks until his choice is up. */
    static void toMerchant() {
        hold(UP, () -> py() <= 396);
        walkIntoTheMerchant();
    }

    /** Holds a key for n frames, as the volume and the shop's quantity are stepped while held. */
    static void hold(int key, int n) {
        // The key is held for n frames without a release in between, because the value steps only
        // while held.
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
        frames(3);
    }

    static void openTab(int tab) {
        // Closing first makes every tab start from the field, with the menu on tab 0.
        closeMenu();
        press(RIGHT_SOFT);
        assertEquals(1, GameController.state);
        assertEquals(0, inventoryState("phase"));
        for (int i = 0; i < tab; i++) {
            press(RIGHT);
        }
        assertEquals(tab, inventoryState("phase"));
    }

    static void closeMenu() {
        // Up to six presses, one per nested screen. Stopping at state 0 avoids reopening the menu.
        for (int i = 0; i < 6 && GameController.state == 1; i++) {
            press(RIGHT_SOFT);
        }
        assertEquals(0, GameController.state);
        // Time for the field to settle after the menu closes.
        frames(15);
    }

    /** Paints the menu as the field does while it is open, so a screen that cannot be drawn fails. */
    static void shows() {
        inventory().paint(Image.createImage(240, 320).getGraphics(), 0, 0);
    }

    static Inventory inventory() {
        return GameController.instance.inventory;
    }

    static int inventoryState(String name) {
        // The state fields of Inventory are static bytes.
        return (Byte) field(Inventory.class, name);
    }

    static String popup() {
        return (String) field(HudOverlay.class, "popupText");
    }

    /** Menu keys are dropped while a message shows; it closes by itself. */
    static void waitForPopup() {
        waitFor("the message to close", () -> HudOverlay.getTextState() == 0, 5000);
    }
}
