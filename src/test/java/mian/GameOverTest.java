package mian;

import org.junit.Test;

import unnamed.BattleScreen;

import static org.junit.Assert.assertFalse;

/** The merchant's battle lost, "no" to going on: the title, with no battle left flagged. */
public class GameOverTest extends FieldHarness {

    @Test
    public void aGameOverGoesBackToTheTitleWithTheBattleFlagDown() {
        newGameOnMap9();
        playScript();
        hold(UP, () -> py() <= 380);
        walkIntoTheMerchant();
        loseTheMerchantsBattle();
        press(RIGHT_SOFT);
        waitForScene(1);
        assertFalse(BattleScreen.battleFlag);
    }
}
