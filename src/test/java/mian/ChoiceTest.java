/*
 * Reaches the merchant's yes/no prompt with MenuTest's helpers, answers with the second entry
 * (down once, then OK), checks the chosen index is 1, and reads his dialogue until the battle
 * opens, the inventory state still 4.
 */
package mian;

import org.junit.Test;

import unnamed.BattleScreen;
import unnamed.Inventory;

import static mian.MenuTest.inventoryState;
import static mian.MenuTest.toField;
import static mian.MenuTest.toMerchant;
import static org.junit.Assert.assertEquals;

/** The merchant's two-choice prompt: the second answer is read by his event, which fights. */
public class ChoiceTest extends FieldHarness {

    @Test
    public void secondAnswerLeadsTheEventToItsBattle() {
        toField();
        toMerchant();
        assertEquals(4, inventoryState("screenState"));
        press(DOWN);
        press(FIRE);
        assertEquals(1, Inventory.getChosenOption());
        talkUntil("the battle", () -> BattleScreen.battleFlag);
        assertEquals(4, inventoryState("screenState"));
    }
}
