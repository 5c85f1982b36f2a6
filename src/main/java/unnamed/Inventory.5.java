package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

/**
 * Key handling for three screens. handleMenuKey drives a list with four visible rows,
 * handleDialogKey a three-entry menu with help texts and a confirm choice, and handleTradeKey a
 * buy and sell shop. Screen position is kept in phase and subState.
 */
public final class Inventory implements KeyHandler {

    private Image[] iconImages;

    public static Image[] attributeImages;
    private AnimatedSprite currentSprite;
    private int closeStep;

    private int listStart;

    /**
     * These states are static, so every Inventory instance shares them.
     */
    private static byte screenState = 0;
    private static byte phase = 0;  //主要的分支控制
    private static byte subState = 0;
    private static byte cursorMode = 0;
    private byte mode = 0;//大分类

    private int animFrame = 0;
    /**
     * The 18 offsets rise from 0 to 3 and fall back to 0. They end where they start, so a cycle
     * repeats without a jump.
     */
    private byte[] bobOffsets = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};

    private int confirmIndex;
    private int scrollOffset;
    private boolean flag;
    private boolean event;

    private int idleTicks;
    private Image[] buttonImages3;
    private int messageTimer;
    private int category;
    private int cursorRow3;
    private int pageOffset;
    /**
     * Starts at 1 and is set back to 1 after every buy, every sale and every cancel of the
     * quantity step. A quantity of 0 makes confirm in the quantity step do nothing.
     */
    private int quantity = 1;
    private boolean hasTarget;

    
    private int pointerX;
    private int pointerY;
    private int textHeight;
    /**
     * Used as the starting pointerY when help text is opened.
     */
    private int scrollHeight = 67;

    private String[] helpLines;

    private Unit battle;

    /**
     * subState 0 moves to a neighbouring phase or opens the list. subState 1 scrolls the list and
     * shows the entry under the cursor.
     */
    private void handleMenuKey(int key) {
        switch (subState) {
            case 0:
                switch (key) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        subState = 1;
                        setSlideState(3);  
                        showDescription2(pageOffset + cursorRow3); //显示详细信息
                        HudOverlay.moveHand(buttonPositions[27][0], buttonPositions[27][1], false);
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // The hand slot index matches the new phase: slots 4, 5 and 6 go with
                        // phases 4, 5 and 6, as in handleDialogKey. Keep them paired when adding
                        // phases.
                        phase = 6;
                        HudOverlay.moveHand(buttonPositions[6][0], buttonPositions[6][1], false);
                        setSlideState(3); 
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        phase = 4;
                        HudOverlay.moveHand(buttonPositions[4][0], buttonPositions[4][1], false);
                        showSkillInfo(category, pageOffset + cursorRow3);
                        setSlideState(3); 
                        break;
                    case -7:                    	
                    	reset();
                    	break;
                }
                break;
            case 1: 
                switch (key) {
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (cursorRow3 > 0) {
                            cursorRow3 = cursorRow3 - 1;
                        } else if (scrollOffset > 0) {
                            scrollOffset = scrollOffset - 1;
                        }

                        // Rows 0 to 3 map to hand slots 27 to 30. The hand follows the visible
                        // row, not the scrolled index.
                        switch (cursorRow3) {
                            case 0:
                                HudOverlay.moveHand(buttonPositions[27][0], buttonPositions[27][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(buttonPositions[28][0], buttonPositions[28][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(buttonPositions[29][0], buttonPositions[29][1], false);
                                break;
                            case 3:
                                HudOverlay.moveHand(buttonPositions[30][0], buttonPositions[30][1], false);
                                break;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Four rows are visible here, 0 to 3. After that, scrollOffset grows until
                        // scrollOffset + cursorRow3 reaches Limits.lastIndex. With lastIndex 6 the
                        // cursor stops at 3 and scrollOffset at 3, so the last index reached is 6.
                        // If lastIndex is below 3, the cursor stops at lastIndex.
                        if (cursorRow3 < 3) {
                            if (cursorRow3 < Limits.lastIndex) {
                                cursorRow3 = cursorRow3 + 1;
                            }
                        } else if (scrollOffset + cursorRow3 < Limits.lastIndex) {
                            scrollOffset = scrollOffset + 1;
                        }

                        switch (cursorRow3) {
                            case 0:
                                HudOverlay.moveHand(buttonPositions[27][0], buttonPositions[27][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(buttonPositions[28][0], buttonPositions[28][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(buttonPositions[29][0], buttonPositions[29][1], false);
                                break;
                            case 3:
                                HudOverlay.moveHand(buttonPositions[30][0], buttonPositions[30][1], false);
                                break;
                        }
                        break;
                    case -7:
                        subState = 0;
                        scrollOffset = 0;
                        cursorRow3 = 0;
                        setSlideState(3);
                        // Back returns the hand to slot 5, the same slot handleDialogKey uses when
                        // it switches to phase 5.
                        HudOverlay.moveHand(buttonPositions[5][0], buttonPositions[5][1], false);
                        break;
                }
                // Runs after every key in subState 1. That includes keys not handled above, and
                // the back key that has just reset the list to index 0.
                showDescription2(scrollOffset + cursorRow3);
                break;
        }
    }

    /**
     * subState 0 moves between phases. Level 1 picks one of three entries, level 2 acts on the
     * picked entry, and level 3 shows a help text.
     */
    private void handleDialogKey(int key) {
        switch (subState) {
            case 0: 
                switch (key) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        subState = 1;
                        setSlideState(3);
                        HudOverlay.moveHand(buttonPositions[31][0], buttonPositions[31][1], false);
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        phase = 0;
                        HudOverlay.moveHand(buttonPositions[0][0], buttonPositions[0][1], false);
                        setSlideState(3);
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        phase = 5;
                        HudOverlay.moveHand(buttonPositions[5][0], buttonPositions[5][1], false);
                        setSlideState(3);
                        return;
                    case -7:                    	
                    	reset();
                    	return;
                }
                return;
            case 1: 
                switch (key) {
                    case -1:
                    case Canvas.KEY_NUM2:
                        // closeStep selects one of three entries and wraps in both directions.
                        // Entries 0, 1 and 2 use hand slots 31, 32 and 33.
                        closeStep--;
                        if (closeStep < 0) {
                            closeStep = 2;
                        }
                        switch (closeStep) {
                            case 0:
                                HudOverlay.moveHand(buttonPositions[31][0], buttonPositions[31][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(buttonPositions[32][0], buttonPositions[32][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(buttonPositions[33][0], buttonPositions[33][1], false);
                                break;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        closeStep++;
                        if (closeStep > 2) {
                            closeStep = 0;
                        }
                        switch (closeStep) {
                            case 0:
                                HudOverlay.moveHand(buttonPositions[31][0], buttonPositions[31][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(buttonPositions[32][0], buttonPositions[32][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(buttonPositions[33][0], buttonPositions[33][1], false);
                                break;
                        }
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        subState = 2;
                        setSlideState(3);
                        // Only the third entry, closeStep 2, opens a choice that uses the hand,
                        // starting at slot 34. The other two hide the hand, and their back keys
                        // show it again.
                        if (closeStep == 2) {
                            HudOverlay.moveHand(buttonPositions[34][0], buttonPositions[34][1], false);
                        } else {
                            HudOverlay.setHandVisible(false);
                        }
                        break;
                    case -7:
                        subState = 0;
                        setSlideState(3);
                        closeStep = 0;
                        HudOverlay.moveHand(buttonPositions[6][0], buttonPositions[6][1], false);
                        break;
                }
                return;
            case 2: 
                // In subState 2, keys are routed by the entry chosen in subState 1, not by
                // subState alone.
                switch (closeStep) {
                    case 0:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                System.out.println("声音变大");
                                // flag and event are always set to opposite values here. Right
                                // sets event and left sets flag.
                                flag = false;
                                event = true;
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                System.out.println("声音变小");
                                flag = true;
                                event = false;
                                break;
                            case -7:
                                subState = 1;
                                setSlideState(3);
                                HudOverlay.setHandVisible(true);
                                break;
                        }
                        break;
                    case 1:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 3;
                                setSlideState(3);
                                hasTarget = true;
                                // Wraps the selected help text at '&' to a width of 198.
                                // textHeight is lines × (fontHeight + 2), so 6 lines with
                                // fontHeight 14 give 96. pointerY starts at scrollHeight.
                                helpLines = GameUtil.wrapText(GameConfig.font, GameConfig.helpTexts[listStart], '&', 198);
                                pointerX = 0;
                                textHeight = helpLines.length * (GameConfig.fontHeight + 2);
                                pointerY = scrollHeight;
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                // listStart picks one of nine help texts, 0 to 8, and wraps in
                                // both directions. The hand stays hidden while choosing.
                                listStart--;
                                if (listStart < 0) {
                                    listStart = 8;
                                }
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                listStart++;
                                if (listStart > 8) {
                                    listStart = 0;
                                }
                                break;
                            case -7:
                                subState = 1;
                                setSlideState(3);
                                HudOverlay.setHandVisible(true);
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // confirmIndex 0 switches to scene 1, clears subState and
                                // GameController.state, and resets Inventory2. Choice 1 goes back
                                // to the entry list.
                                if (confirmIndex == 0) {
                                    GameScene2.setScene(1, -1);
                                    subState = 0;
                                    GameController.state = 0;
                                    Inventory2.getInstance().reset();
                                } else {
                                    subState = 1;
                                    setSlideState(3);
                                }
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                // Two choices that wrap. Choice 0 uses hand slot 34 and choice 1
                                // uses slot 35.
                                confirmIndex--;
                                if (confirmIndex < 0) {
                                    confirmIndex = 1;
                                }
                                switch (confirmIndex) {
                                    case 0:
                                        HudOverlay.moveHand(buttonPositions[34][0], buttonPositions[34][1], false);
                                        break;
                                    case 1:
                                        HudOverlay.moveHand(buttonPositions[35][0], buttonPositions[35][1], false);
                                        break;
                                }
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                confirmIndex++;
                                if (confirmIndex > 1) {
                                    confirmIndex = 0;
                                }
                                switch (confirmIndex) {
                                    case 0:
                                        HudOverlay.moveHand(buttonPositions[34][0], buttonPositions[34][1], false);
                                        break;
                                    case 1:
                                        HudOverlay.moveHand(buttonPositions[35][0], buttonPositions[35][1], false);
                                        break;
                                }
                                break;
                            case -7:
                                subState = 1;
                                setSlideState(3);
                                // Back resets the choice to 0, so the next entry starts on slot
                                // 34, where the hand is placed on entry.
                                confirmIndex = 0;
                                HudOverlay.moveHand(buttonPositions[33][0], buttonPositions[33][1], false);
                                break;
                        }
                        return;
                }
                return;
            case 3:
                // While help text is shown only back is handled. It clears hasTarget, which was
                // set when the text was opened.
                switch (key) {
                    case -1:
                    case Canvas.KEY_NUM2:
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        return;
                    case -7:
                        subState = 2;
                        hasTarget = false;
                        setSlideState(3);
                        return;
                }
                return;
        }
    }

    /**
     * Phase 0 buys from the tactic, skill and move lists, and phase 1 sells items, weapons and
     * accessories. subState 0 is the top level, 1 the category choice (selling only), 2 the list
     * and 3 the quantity panel.
     */
    private void handleTradeKey(int key) {
        // Every key is dropped while the overlay reports a non-zero text state, so list and panel
        // state cannot change while a message is shown.
        if (HudOverlay.getTextState() != 0) {
            return;
        }
        switch (phase) {
            case 0: 
                switch (subState) {
                    case 0:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 2;
                                setSlideState(3);
                                showTargetInfo(category, 0);
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                // Left and right both switch from buying to selling, with the list
                                // reset to category 0.
                                phase = 1;
                                cursorRow3 = 0;
                                pageOffset = 0;
                                subState = 0;
                                category = 0;
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                phase = 1;
                                cursorRow3 = 0;
                                pageOffset = 0;
                                subState = 0;
                                category = 0;
                                break;
                            case -7:
                                // Leaving the shop from phase 0 also clears the panel mode.
                                reset();
                                HudOverlay.setPanelMode(0);
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -1:
                            case Canvas.KEY_NUM2:
                                // Up checks no count. It stops at the first entry once both the
                                // cursor and the page offset are 0.
                                if (cursorRow3 > 0) {
                                    cursorRow3--;
                                } else if (pageOffset > 0) {
                                    pageOffset--;
                                }
                                showTargetInfo(category, pageOffset + cursorRow3);
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                switch (category) {
                                    case 0:
                                        // Five rows are visible, so cursorRow3 runs from 0 to 4.
                                        // Past the last visible row the page scrolls instead. With
                                        // 8 tactics the cursor stops at 4 and pageOffset at 3, so
                                        // the last index reached is 7. With an empty list neither
                                        // branch moves, since count - 1 is -1.
                                        if (cursorRow3 < 4) {
                                            if (cursorRow3 < Inventory2.getInstance().getTacticCount() - 1) {
                                                cursorRow3++;
                                            }
                                        } else if (pageOffset + cursorRow3 < Inventory2.getInstance().getTacticCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 1:
                                        if (cursorRow3 < 4) {
                                            if (cursorRow3 < Inventory2.getInstance().getSkillCount() - 1) {
                                                cursorRow3++;
                                            }
                                        } else if (pageOffset + cursorRow3 < Inventory2.getInstance().getSkillCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 2:
                                        if (cursorRow3 < 4) {
                                            if (cursorRow3 < Inventory2.getInstance().getMoveCount() - 1) {
                                                cursorRow3++;
                                            }
                                        } else if (pageOffset + cursorRow3 < Inventory2.getInstance().getMoveCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                }
                                showTargetInfo(category, pageOffset + cursorRow3);
                                break;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 3;
                                HudOverlay.showPanel(120, 160, 132, 78);
                                HudOverlay.setPanelMode(3);
                                setSlideState(3);
                                break;
                            case -7:
                                subState = 0;
                                setSlideState(3);
                                HudOverlay.setPanelMode(0);
                                break;
                        }
                        break;
                    case 3:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                if (quantity != 0) {
                                    setSlideState(3);
                                    int totalCost = 0;
                                    switch (category) {
                                        case 0:
                                            totalCost = ItemDatabase.getItemData(Inventory2.getInstance().getTactic(pageOffset + cursorRow3)[0])[7] * quantity;
                                            // A purchase goes through only when gold is strictly
                                            // greater than the total. With 100 gold, a total of
                                            // 100 is refused. The total is column 7 of the item
                                            // data times quantity, so a price of 25 with quantity
                                            // 4 gives 100.
                                            if (totalCost >= Inventory2.gold) {
                                                subState = 2;
                                                HudOverlay.showText("  金钱不足  ");
                                                messageTimer = 30;
                                                // This break leaves the category switch, not the key
                                                // switch. quantity is therefore still set back to 1
                                                // below, even when the purchase is refused.
                                                break;
                                            }
                                            Inventory2.getInstance();                                            
                                            // Gold is taken before the goods are added, and both
                                            // happen only after the check above has passed.
                                            Inventory2.addGold(-totalCost);
                                            Inventory2.getInstance().addItem(Inventory2.getInstance().getTactic(pageOffset + cursorRow3)[0], quantity);
                                            subState = 2;
                                            HudOverlay.showText("  购买成功  ");
                                            messageTimer = 30;
                                            break;
                                        case 1:
                                            // Weapons are priced from column 24 of their data,
                                            // accessories from column 17 and items from column 7.
                                            // Selling reads the next column in each table: 25, 18
                                            // and 8.
                                            totalCost = ItemDatabase.getWeaponData(Inventory2.getInstance().getSkill(pageOffset + cursorRow3)[0])[24] * quantity;
                                            if (totalCost >= Inventory2.gold) {
                                                subState = 2;
                                                HudOverlay.showText("  金钱不足  ");
                                                messageTimer = 30;
                                                break;
                                            }
                                            Inventory2.getInstance();
                                            Inventory2.addGold(-totalCost);
                                            // Weapons are added with one call per unit, each with
                                            // count 1. Items above are added in a single call that
                                            // carries the whole quantity.
                                            for (int i = 0; i < quantity; i++) {
                                                Inventory2.getInstance().addWeapon(Inventory2.getInstance().getSkill(pageOffset + cursorRow3)[0], 1, 0);
                                            }
                                            subState = 2;
                                            HudOverlay.showText("  购买成功  ");
                                            messageTimer = 30;
                                            break;
                                        case 2:
                                            totalCost = ItemDatabase.getAccessoryData(Inventory2.getInstance().getMove(pageOffset + cursorRow3)[0])[17] * quantity;
                                            if (totalCost >= Inventory2.gold) {
                                                subState = 2;
                                                HudOverlay.showText("  金钱不足  ");
                                                messageTimer = 30;
                                                break;
                                            }
                                            Inventory2.getInstance();
                                            Inventory2.addGold(-totalCost);
                                            for (int i = 0; i < quantity; i++) {
                                                Inventory2.getInstance().addAccessory(Inventory2.getInstance().getMove(pageOffset + cursorRow3)[0], 1, 0);
                                            }
                                            subState = 2;
                                            HudOverlay.showText("  购买成功  ");
                                            messageTimer = 30;
                                            break;
                                    }
                                    quantity = 1;
                                }
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                return;
                            case -3:
                            case Canvas.KEY_NUM4:
                                return;
                            case -7:
                                quantity = 1;
                                subState = 2;
                                setSlideState(3);
                                return;
                        }
                        return;
                }
                return;
            case 1: 
                switch (subState) {
                    case 0:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 1; 
                                setSlideState(3);
                                return;
                            case -4:
                            case Canvas.KEY_NUM6:
                                // Going back to buying takes category from mode rather than 0.
                                phase = 0;
                                subState = 0;
                                category = mode;
                                cursorRow3 = 0;
                                pageOffset = 0;
                                return;
                            case -3:
                            case Canvas.KEY_NUM4:
                                phase = 0;
                                subState = 0;
                                category = mode;
                                cursorRow3 = 0;
                                pageOffset = 0;
                                return;
                            case -7:
                                GameController.state = 0;
                                // The only transition here that uses slide state 2; all others use
                                // 3.
                                setSlideState(2);
                                return;
                        }
                        return;                                                 
                    case 1:
                        switch (key) {
                            case -3:
                            case Canvas.KEY_NUM4:
                                // Categories 0 to 2 wrap in both directions, and changing category
                                // resets the list to the top.
                                category--;
                                if (category < 0) {
                                    category = 2;
                                }
                                cursorRow3 = 0;
                                pageOffset = 0;
                                return;
                            case -7:
                                subState = 0;
                                setSlideState(3);
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                setSlideState(3);
                                switch (category) {
                                    case 0:
                                        // An empty category stays in subState 1 and shows a
                                        // message. showSkillInfo below runs in both cases.
                                        if (Inventory2.getInstance().getItemCount() == 0) {
                                            HudOverlay.showText("  没有物品  ");
                                            messageTimer = 30;
                                        } else {
                                            subState = 2;
                                        }                                                                          	                                        
                                        break;
                                    case 1:
                                        if (Inventory2.getInstance().getWeaponCount() == 0) {
                                            HudOverlay.showText("  没有物品  ");
                                            messageTimer = 30;
                                        } else {
                                            subState = 2;
                                        }
                                        break;
                                    case 2:
                                    	if (Inventory2.getInstance().getAccessoryCount() == 0) {
                                    		HudOverlay.showText("  没有物品  ");
                                            messageTimer = 30;
                                    	} else {
                                    		subState = 2;
                                    	}
                                        break;
                                }
                                showSkillInfo(category, pageOffset + cursorRow3);
                                return;
                            case -4:
                            case Canvas.KEY_NUM6:
                                category++;
                                if (category > 2) {
                                    category = 0;
                                }
                                cursorRow3 = 0;
                                pageOffset = 0;
                                return;
                        }
                        return;
                    case 2: 
                        switch (key) {
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (cursorRow3 > 0) { //光标的位置上移
                                    cursorRow3--;
                                } else if (pageOffset > 0) { //页面的偏移量
                                    pageOffset--;
                                }                                
                                showSkillInfo(category, pageOffset + cursorRow3);
                                return;
                            case -2:
                            case Canvas.KEY_NUM8:
                                switch (category) {
                                    case 0:
                                        if (cursorRow3 < 4) {
                                            if (cursorRow3 < Inventory2.getInstance().getItemCount() - 1) {
                                                cursorRow3++;
                                            }
                                        } else if (pageOffset + cursorRow3 < Inventory2.getInstance().getItemCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 1:
                                        if (cursorRow3 < 4) {
                                            if (cursorRow3 < Inventory2.getInstance().getWeaponCount() - 1) {
                                                cursorRow3++;
                                            }
                                        } else if (pageOffset + cursorRow3 < Inventory2.getInstance().getWeaponCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 2:
                                        if (cursorRow3 < 4) {
                                            if (cursorRow3 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                                cursorRow3++;
                                            }
                                        } else if (pageOffset + cursorRow3 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                }                                
                                showSkillInfo(category, pageOffset + cursorRow3);
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                switch (category) {
                                    case 0:
                                        // Only a non-empty list opens the quantity panel, at (120,
                                        // 160) with size 132 × 78, in mode 3.
                                        if (Inventory2.getInstance().getItemCount() != 0) {
                                            subState = 3;
                                            HudOverlay.showPanel(120, 160, 132, 78);
                                            HudOverlay.setPanelMode(3);
                                            setSlideState(3);
                                        }
                                        break;
                                    case 1:                                    	
                                        if (Inventory2.getInstance().getWeaponCount() != 0) {
                                            subState = 3;                                         
                                            HudOverlay.showPanel(120, 160, 132, 78);
                                            HudOverlay.setPanelMode(3);
                                            setSlideState(3); 
                                            return;
                                        }
                                        break;
                                    case 2:
                                        if (Inventory2.getInstance().getAccessoryCount() != 0) {
                                            subState = 3;
                                            HudOverlay.showPanel(120, 160, 132, 78);
                                            HudOverlay.setPanelMode(3);
                                            setSlideState(3);                                            
                                            return;
                                        }
                                        break;
                                }                                
                                return;
                            case -7:
                                subState = 1;  
                                setSlideState(3);
                                return;
                        }
                        return;
                    case 3:
                        switch (key) {
                            case -4:
                            case Canvas.KEY_NUM6:
                            case -3:
                            case Canvas.KEY_NUM4:
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // subState goes back to 2 before the zero-quantity check. A zero
                                // quantity still leaves the quantity step, but it returns before
                                // the panel mode is cleared below.
                                subState = 2;
                                setSlideState(3);
                                int i = 0;
                                int totalCost = 0;
                                                                
                                if (this.quantity == 0) {
                                    return;
                                }
                                                                
                                switch (category) {
                                    case 0:
                                        // The id is read while the entry is still at this index,
                                        // before removeItem runs. unlockItem and the price lookup
                                        // both use it.
                                        int itemId =Inventory2.getInstance().getItem(pageOffset + cursorRow3)[0];
                                        int goldValue = ItemDatabase.getItemData(Inventory2.getInstance().getItem(pageOffset + cursorRow3)[0])[8] * quantity;
                                        
                                        unlockItem(category, itemId);                                        
                                        Inventory2.getInstance();                                        
                                                                                
                                        Inventory2.addGold(goldValue);
                                        Inventory2.getInstance().removeItem(pageOffset + cursorRow3, quantity);
                                        // After a sale the list returns to its top entry and
                                        // quantity to 1, because the sold entry may no longer be
                                        // there.
                                        pageOffset = 0;
                                        cursorRow3 = 0;
                                        quantity = 1;
                                        // An emptied list drops back to the category choice, so
                                        // the list step is never shown with no entries.
                                        if (Inventory2.getInstance().getItemCount() == 0) {
                                            subState = 1;
                                        }
                                        HudOverlay.showText("  贩卖成功  ");
                                        messageTimer = 30;
                                        break;
                                    case 1:
                                        i = Inventory2.getInstance().getWeapon(pageOffset + cursorRow3)[0];
                                        totalCost = ItemDatabase.getWeaponData(i)[25] * quantity;
                                        unlockItem(category, i);
                                        Inventory2.getInstance();
                                        Inventory2.addGold(totalCost);//加金币
                                        Inventory2.getInstance().removeWeapon(pageOffset + cursorRow3);//移除
                                        pageOffset = 0;
                                        cursorRow3 = 0;
                                        quantity = 1;
                                        if (Inventory2.getInstance().getWeaponCount() == 0) {
                                            subState = 1;
                                        }
                                        HudOverlay.showText("  贩卖成功  ");
                                        messageTimer = 30;

                                        break;
                                    case 2:
                                        int j = Inventory2.getInstance().getAccessory(pageOffset + cursorRow3)[0];
                                        totalCost = ItemDatabase.getAccessoryData(Inventory2.getInstance().getAccessory(pageOffset + cursorRow3)[0])[18] * quantity;
                                        unlockItem(category, j);
                                        Inventory2.getInstance();
                                        Inventory2.addGold(totalCost);
                                        Inventory2.getInstance().removeAccessory(pageOffset + cursorRow3);
                                        pageOffset = 0;
                                        cursorRow3 = 0;
                                        quantity = 1;
                                        if (Inventory2.getInstance().getAccessoryCount() == 0) {
                                            subState = 1;
                                        }
                                        HudOverlay.showText("  贩卖成功  ");
                                        messageTimer = 30;
                                        break;
                                }
                                // Clears the quantity panel that was opened on entry to subState
                                // 3.
                                HudOverlay.setPanelMode(0);
                                return;
                            case -7:
                                quantity = 1;
                                subState = 2;
                                setSlideState(3);
                                HudOverlay.setPanelMode(0);
                                return;
                        }
                }
                return;
        }
    }

    // Finds the next active unit slot (0..2) in the given direction, wrapping around.
    private int cyclePanel(int i, int i2) {
        // i of -1 searches downward, and any other value searches upward. i2 is the slot tried
        // first, and it wraps past 0 or 2.
        if (i == -1) {
            if (i2 < 0) {
                i2 = 2;
            }
            switch (i2) {
                case 0:                     
                    if (Flags.unit0 != null && Flags.unit0.active) {
                        break;
                    }
                    // Recursion continues until an active slot is found. At least one of unit0,
                    // unit1 and unit2 must be non-null and active, or the calls never end. For
                    // example, i = 1 with i2 = 3 wraps to 0, and if unit0 is inactive it tries 1
                    // next.
                    return cyclePanel(i, i2 - 1);
                case 1:
                    if (Flags.unit1 != null && Flags.unit1.active) {
                        break;
                    }
                    return cyclePanel(i, i2 - 1);
                case 2:
                    if (Flags.unit2 != null && Flags.unit2.active) {
                        break;
                    }
                    return cyclePanel(i, i2 - 1);
            }
        } else {
            if (i2 > 2) {
                i2 = 0;
            }
            switch (i2) {
                case 0:
                    if (Flags.unit0 != null && Flags.unit0.active) {
                        break;
                    }
                    return cyclePanel(i, i2 + 1);
                case 1:
                    if (Flags.unit1 != null && Flags.unit1.active) {
                        break;
                    }
                    return cyclePanel(i, i2 + 1);
                case 2:
                    if (Flags.unit2 != null && Flags.unit2.active) {
                        break;
                    }
                    return cyclePanel(i, i2 + 1);
            }
        }
        // The found slot becomes battle and is also returned.
        switch (i2) {
            case 0:
                battle = Flags.unit0;
                break;
            case 1:
                battle = Flags.unit1;
                break;
            case 2:
                battle = Flags.unit2;
                break;
        }
        return i2;
    }

    /**
     * An index outside 0 to 2 leaves battle unchanged.
     */
    private void setPanel(int index) {
        switch (index) {
            case 0:
                battle = Flags.unit0;
                break;
            case 1:
                battle = Flags.unit1;
                break;
            case 2:
                battle = Flags.unit2;
                break;
        }
    }
}
