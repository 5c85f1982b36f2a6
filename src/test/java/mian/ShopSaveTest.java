/*
 * Drives the map 9 merchant through helpers shared from MenuTest. The class setup walks to him,
 * and each test, in name order, starts on the screen the previous one left. The shop test is
 * refused with no gold, then buys with 100 added gold and sells one pill back, checking gold
 * against the item table's price columns. The save test saves slot 0, quits to the title through
 * the system tab and reloads with Continue. The last test draws a slot date with coloured digits
 * and reads pixels back.
 */
package mian;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameController;
import unnamed.GameSaveManager;
import unnamed.GameUtil;
import unnamed.Inventory;
import unnamed.Inventory2;
import unnamed.ItemDatabase;

import static mian.MainMenuTest.pixel;
import static mian.MenuTest.hold;
import static mian.MenuTest.inventory;
import static mian.MenuTest.inventoryState;
import static mian.MenuTest.openTab;
import static mian.MenuTest.popup;
import static mian.MenuTest.shows;
import static mian.MenuTest.toField;
import static mian.MenuTest.toMerchant;
import static mian.MenuTest.waitForPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The merchant of map 9 as his event runs it: the two-choice prompt, the first answer opens his
 * shop, and after it the save screen; the save is then found again by the title's Continue.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopSaveTest extends GameHarness {

    @BeforeClass
    public static void toTheMerchant() {
        toField();
        toMerchant();
    }

    @Test
    public void a_firstAnswerOfTheChoiceOpensTheShop() {
        // The merchant's event is expected at screen state 4. DOWN then UP leaves the cursor on
        // the first answer, which getChosenOption then confirms as 0.
        assertEquals(4, inventoryState("screenState"));
        shows();
        press(DOWN);
        press(UP);
        press(FIRE);
        assertEquals(0, Inventory.getChosenOption());
        waitFor("the shop", () -> GameController.state == 1 && inventoryState("screenState") == 1, 5000);
        assertEquals(0, inventoryState("phase"));
    }

    @Test
    public void b_shopBuysWithTheGoldItTakesAndSells() {
        // Item 0's count (entry 1 of its row) is taken before buying, so the purchase and the sale
        // can both be checked as differences from it.
        int pills = Inventory2.getInstance().getItem(0)[1];
        press(FIRE);
        assertEquals(ItemDatabase.itemNames[0], Inventory.currentText);
        press(FIRE);
        press(FIRE);
        assertEquals("  金钱不足  ", popup());
        waitForPopup();
        // A new game starts without money, and map 9 pays none before its merchant.
        Inventory2.addGold(100);
        // With 100 gold, RIGHT is held to raise the quantity. The test only requires that the
        // quantity ends above 1.
        press(FIRE);
        hold(RIGHT, 5);
        int quantity = (Integer) field(inventory(), "quantity");
        assertTrue(quantity > 1);
        shows();
        press(FIRE);
        assertEquals("  购买成功  ", popup());
        // Column 7 serves as the unit price. For example, buying 3 at 10 each leaves 100 - 3 * 10
        // = 70 gold.
        assertEquals(100 - quantity * ItemDatabase.itemData[0][7], Inventory2.gold);
        assertEquals(pills + quantity, Inventory2.getInstance().getItem(0)[1]);
        waitForPopup();
        int gold = Inventory2.gold;
        press(RIGHT_SOFT);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("  贩卖成功  ", popup());
        // Selling adds column 8 of item 0's row exactly once and takes exactly one pill off the
        // bought total.
        assertEquals(gold + ItemDatabase.itemData[0][8], Inventory2.gold);
        assertEquals(pills + quantity - 1, Inventory2.getInstance().getItem(0)[1]);
        waitForPopup();
        // Three backs leave the shop. The merchant's event then goes on to the save screen that
        // the next test waits for.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
    }

    @Test
    public void c_saveScreenSavesASlotThatContinueLoads() {
        // The shop test closed the shop, so this wait reaches the save screen without any further
        // key.
        waitFor("the save screen", () -> GameController.state == 1 && inventoryState("screenState") == 3, 5000);
        int pills = Inventory2.getInstance().getItem(0)[1];
        press(FIRE);
        press(FIRE);
        assertEquals("  存储成功  ", popup());
        // Slot row 0 must now hold 0 in entry 0 and the current gold in entry 5.
        assertEquals(0, GameSaveManager.getSlotRow(0)[0]);
        assertEquals(Inventory2.gold, GameSaveManager.getSlotRow(0)[5]);
        shows();
        waitForPopup();
        press(RIGHT_SOFT);
        waitFor("the field", () -> GameController.state == 0, 5000);
        frames(15);
        // system tab: quit to the title, which empties the bag
        openTab(6);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitForScene(1);
        // With the bag emptied here, the pill count after loading can only have come from the
        // save.
        assertEquals(0, Inventory2.getInstance().getItemCount());
        Object menu = field(canvas, "menuPanel");
        waitFor("the carousel", () -> (Integer) field(menu, "panelState") == 1, 5000);
        // After RIGHT, the wait for panel state 1 runs again before the menu index is read as 1.
        press(RIGHT);
        waitFor("the carousel", () -> (Integer) field(menu, "panelState") == 1, 5000);
        assertEquals(1, field(menu, "menuIndex"));
        press(FIRE);
        // subState is a byte field, so it is unboxed as Byte and then widened for the comparison
        // with 1.
        assertEquals(1, (byte) (Byte) field(menu, "subState"));
        press(FIRE);
        waitForScene(2);
        assertEquals(9, GameSaveManager.sceneIndex);
        // The loaded pill count must equal the count read on the save screen before quitting.
        assertEquals(pills, Inventory2.getInstance().getItem(0)[1]);
    }

    @Test
    public void d_aSlotsDateDrawsTheDayRightAfterItsSeparator() {
        // digits 6 pixels wide, each of its own colour
        Image[] digits = new Image[15];
        // Digit i is a solid 6 by 8 block of colour i * 0x101010, so a pixel's colour tells which
        // digit was drawn there: 0x101010 is a 1 and 0x303030 is a 3.
        for (int i = 0; i < digits.length; i++) {
            digits[i] = Image.createImage(6, 8);
            Graphics g = digits[i].getGraphics();
            g.setColor(i * 0x101010);
            g.fillRect(0, 0, 6, 8);
        }
        Image slot = Image.createImage(100, 8);
        // year, month and day as fillSlotRow stores them and drawSaveSlot draws them
        GameUtil.drawThreeNumbers(slot.getGraphics(), digits, 0, 0, 2026, 12, 13, -1);
        // Four year digits, a separator, two month digits and a separator take 8 glyphs of 6
        // pixels each. So the day starts at x 48 and its second digit at x 54, both read at
        // mid-height y 4.
        assertEquals("the day's 1 after 2026, the separator, 12 and the separator", 0x101010, pixel(slot, 48, 4));
        assertEquals(3 * 0x101010, pixel(slot, 54, 4));
    }
}
