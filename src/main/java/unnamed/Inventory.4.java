package unnamed;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class Inventory implements KeyHandler {
    /**
     * screenState, phase, subState and cursorMode are static and therefore shared by every
     * Inventory instance, while mode is per instance.
     */
    private static byte screenState = 0;
    private static byte phase = 0;
    private static byte subState = 0;
    private static byte cursorMode = 0;
    private byte mode = 0;
    /**
     * The offsets rise from 0 to 3 and fall back again over 18 steps. Because the first and last
     * entries are both 0, cycling through the table repeats without a jump.
     */
    private byte[] bobOffsets = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};
    private Image[] iconImages;
    private Image background;
    private Image bannerImage;
    private Image[] animationFrames;
    private int cursorIndex = 0;
    private int closeStep = 0;
    private Image[] arrowImages2;
    private boolean confirmDialog;
    private boolean confirmOpen;
    private boolean isVisible = false;
    private Image[] buttonImages3;
    /**
     * Set to 30 each time a message is shown by this class.
     */
    private int messageTimer = 0;
    /**
     * Category 0 lists items, 1 weapons and 2 accessories, going by the counts used for each in
     * the list scrolling.
     */
    private int category = 0;
    /**
     * Visible row of the cursor, 0-4.
     */
    private int cursorRow3 = 0;
    /**
     * Index of the entry shown in the top visible row.
     */
    private int pageOffset = 0;
    private int confirmChoice = 0;
    /**
     * Selected party member in the target panel: 0-2 stand for member1-member3.
     */
    private int activeSlot = 0;
    private boolean actionPending = false;
    private boolean dirty = false;
    private int frameCounter2 = 0;
    /**
     * Releasing either horizontal key (4 or 6, or the negative code paired with it) clears the
     * held-action flags and the frame counter. This happens before any screen-specific handling
     * below.
     */
    public final void keyReleased(int key) {
        switch (key) {
            case 52:
            case -3:
                this.actionPending = false;
                this.dirty = false;
                this.frameCounter2 = 0;
                break;
            case 54:
            case -4:
                this.actionPending = false;
                this.dirty = false;
                this.frameCounter2 = 0;
                break;
        }
        // Beyond the reset above, a release only acts in screen 0, phase 6, subState 2 with
        // closeStep 0.
        switch (screenState) {
            case 0:
                switch (phase) {
                    case 0:
                        break;
                    case 2:
                        break;
                    case 4:
                        break;
                    case 6:
                        switch (subState) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                switch (closeStep) {
                                    case 0:
                                        switch (key) {
                                            case -6:
                                            case -5:
                                            case 53:
                                                break;
                                            case -4:
                                            case 54:
                                                // Left or right closes the confirm dialog by
                                                // clearing both of its flags together.
                                                this.confirmDialog = false;
                                                this.confirmOpen = false;
                                                break;
                                            case -3:
                                            case 52:
                                                this.confirmDialog = false;
                                                this.confirmOpen = false;
                                                break;
                                            case -7:
                                                // The right soft key returns to subState 1. subState
                                                // is static, so this change is seen by every
                                                // instance.
                                                this.subState = (byte) 1;
                                                break;
                                        }
                                }
                        }
                    case 1:
                        break;
                    case 3:
                        break;
                    case 5:
                        break;
                }
        }
    }
    /**
     * Menu state machine keyed on subState. 0 is the top menu, 1 the category tabs, 2 the item
     * list, 3 the use prompt and 4 party target selection. Every change of state calls
     * setSlideState(3) and moves or hides the hand.
     */
    private void processKey(int key) {
        switch (this.subState) {
            case 0:
                switch (key) {
                    case -3:
                    case 52:
                        // Left and right on the top menu only switch phase to 3 or 5 and move the
                        // hand to that button. subState stays 0.
                        phase = (byte) 3;
                        HudOverlay.moveHand(this.buttonPositions[3][0], this.buttonPositions[3][1], false);
                        setSlideState(3);
                        break;
                    case -4:
                    case 54:
                        phase = (byte) 5;
                        HudOverlay.moveHand(this.buttonPositions[5][0], this.buttonPositions[5][1], false);
                        setSlideState(3);
                        break;
                    case -7:
                        reset();
                        break;
                    case 53:
                    case -5:
                    case -6:
                        // The soft keys, the fire key and the 5 key all confirm. This grouping is
                        // repeated in every state.
                        this.subState = (byte) 1;
                        setSlideState(3);
                        // Tab positions 18-20 belong to categories 0-2. The same mapping is
                        // repeated wherever the hand returns to the tabs.
                        switch (this.category) {
                            case 0:
                                HudOverlay.moveHand(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case -7:
                        this.subState = (byte) 0;
                        setSlideState(3);
                        // Going back to the top menu shows the first entry of the current category
                        // and puts the hand on button 4.
                        showSkillInfo(this.category, 0);
                        HudOverlay.moveHand(this.buttonPositions[4][0], this.buttonPositions[4][1], false);
                        break;
                    case -6:
                        switch (this.category) {
                            case 3:
                                break;
                            default:
                                // Category 3 is ignored when entering the list. Left and right
                                // only ever produce 0-2.
                                this.subState = (byte) 2;
                                showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                                setSlideState(3);
                                HudOverlay.moveHand(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                        }
                        break;
                    case 53:
                    case -5:
                        switch (this.category) {
                            case 3:
                                break;
                            default:
                                this.subState = (byte) 2;
                                showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                                setSlideState(3);
                                HudOverlay.moveHand(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                        }
                        break;
                    case -4:
                    case 54:
                        this.category++;
                        // The category cycles through 0-2 in both directions: right from 2 gives
                        // 0, and left from 0 gives 2. The cursor and page are reset so the new
                        // category's list starts at its top.
                        if (this.category > 2) {
                            this.category = 0;
                        }
                        this.cursorRow3 = 0;
                        this.pageOffset = 0;
                        showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                        switch (this.category) {
                            case 0:
                                HudOverlay.moveHand(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                    case -3:
                    case 52:
                        this.category--;
                        if (this.category < 0) {
                            this.category = 2;
                        }
                        this.cursorRow3 = 0;
                        this.pageOffset = 0;
                        showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                        switch (this.category) {
                            case 0:
                                HudOverlay.moveHand(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (key) {
                    case -6:
                    case 53:
                    case -5:
                        switch (this.category) {
                            case 0:
                                // Confirming on the list only acts for category 0, and only when
                                // it holds at least one item. Confirming on an empty list, or in
                                // the other two categories, does nothing.
                                switch (Inventory2.getInstance().getItemCount()) {
                                    case 0:
                                        break;
                                    default:
                                        this.subState = (byte) 3;
                                        setSlideState(3);
                                        HudOverlay.setHandVisible(false);
                                        // isVisible is true for items whose data[1] is not 1, that
                                        // is, the kind that acts on the whole party rather than
                                        // the single selected member.
                                        this.isVisible = ItemDatabase.getItemData(Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3)[0])[1] != 1;
                                        break;
                                }
                        }
                        break;
                    case -2:
                    case 56:
                        // Move the cursor down, scrolling once it reaches the last visible row
                        switch (this.category) {
                            case 0:
                                // The list shows five rows (cursorRow3 0-4) and pageOffset is the
                                // index of the top row. The selected entry is pageOffset +
                                // cursorRow3. With 8 entries the cursor stops at row 4 and
                                // pageOffset then climbs to 3, giving a last index of 7. With 3
                                // entries the cursor stops at row 2. With none it stays at 0.
                                if (this.cursorRow3 < 4) {
                                    if (this.cursorRow3 < Inventory2.getInstance().getItemCount() - 1) {
                                        this.cursorRow3++;
                                    }
                                } else if (this.pageOffset + this.cursorRow3 < Inventory2.getInstance().getItemCount() - 1) {
                                    this.pageOffset++;
                                }
                                break;
                            case 1:
                                if (this.cursorRow3 < 4) {
                                    if (this.cursorRow3 < Inventory2.getInstance().getWeaponCount() - 1) {
                                        this.cursorRow3++;
                                    }
                                } else if (this.pageOffset + this.cursorRow3 < Inventory2.getInstance().getWeaponCount() - 1) {
                                    this.pageOffset++;
                                }
                                break;
                            case 2:
                                if (this.cursorRow3 < 4) {
                                    if (this.cursorRow3 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                        this.cursorRow3++;
                                    }
                                } else if (this.pageOffset + this.cursorRow3 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                    this.pageOffset++;
                                }
                                break;
                        }
                        showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                        // Hand positions 22-26 belong to visible rows 0-4. The hand follows the
                        // row, not the absolute index, so scrolling leaves it in place.
                        switch (this.cursorRow3) {
                            case 0:
                                HudOverlay.moveHand(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(this.buttonPositions[23][0], this.buttonPositions[23][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(this.buttonPositions[24][0], this.buttonPositions[24][1], false);
                                break;
                            case 3:
                                HudOverlay.moveHand(this.buttonPositions[25][0], this.buttonPositions[25][1], false);
                                break;
                            case 4:
                                HudOverlay.moveHand(this.buttonPositions[26][0], this.buttonPositions[26][1], false);
                                break;
                        }
                        break;
                    case -1:
                    case 50:
                        // Moving up leaves the row first and only scrolls once the cursor is on
                        // the top row. Neither value goes below 0.
                        if (this.cursorRow3 > 0) {
                            this.cursorRow3--;
                        } else if (this.pageOffset > 0) {
                            this.pageOffset--;
                        }
                        showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                        switch (this.cursorRow3) {
                            case 0:
                                HudOverlay.moveHand(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(this.buttonPositions[23][0], this.buttonPositions[23][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(this.buttonPositions[24][0], this.buttonPositions[24][1], false);
                                break;
                            case 3:
                                HudOverlay.moveHand(this.buttonPositions[25][0], this.buttonPositions[25][1], false);
                                break;
                            case 4:
                                HudOverlay.moveHand(this.buttonPositions[26][0], this.buttonPositions[26][1], false);
                                break;
                        }
                        break;
                    case -7:
                        // Leaving the list goes back to the tabs and discards the scroll position,
                        // so reopening a category starts at its top.
                        this.subState = (byte) 1;
                        this.cursorRow3 = 0;
                        this.pageOffset = 0;
                        setSlideState(3);
                        switch (this.category) {
                            case 0:
                                HudOverlay.moveHand(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.moveHand(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.moveHand(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case -2:
                    case 56:
                        // confirmChoice only takes the values 0 and 1, and up and down wrap
                        // between them.
                        this.confirmChoice++;
                        if (this.confirmChoice > 1) {
                            this.confirmChoice = 0;
                        }
                        break;
                    case -1:
                    case 50:
                        this.confirmChoice--;
                        if (this.confirmChoice < 0) {
                            this.confirmChoice = 1;
                        }
                        break;
                    case -6:
                    case 53:
                    case -5:
                        // Choice 0 opens the party target panel (subState 4). Any other choice
                        // returns to the list and clears the choice, so the prompt reopens on 0.
                        switch (this.confirmChoice) {
                            case 0:
                                this.subState = (byte) 4;
                                setSlideState(3);
                                // The hand is already hidden in this state. The panel shown here
                                // and its mode 3 are undone by setPanelMode(0) whenever the target
                                // panel is left.
                                HudOverlay.showPanel(120, 160, 140, 120);
                                HudOverlay.setPanelMode(3);
                                break;
                            default:
                                this.subState = (byte) 2;
                                this.confirmChoice = 0;
                                setSlideState(3);
                                HudOverlay.setHandVisible(true);
                                break;
                        }
                        break;
                    case -7:
                        this.subState = (byte) 2;
                        this.confirmChoice = 0;
                        setSlideState(3);
                        HudOverlay.setHandVisible(true);
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case -7:
                        this.subState = (byte) 2;
                        // Cancelling the target panel clears both the prompt choice and the
                        // selected member, so the next use starts at slot 0 with choice 0.
                        this.confirmChoice = 0;
                        this.activeSlot = 0;
                        setSlideState(3);
                        HudOverlay.setPanelMode(0);
                        HudOverlay.setHandVisible(true);
                        break;
                    case 53:
                    case -5:
                    case -6:
                        System.out.println("选择背包中第:" + (this.pageOffset + this.cursorRow3) + "号");
                        int[] itemData = Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3);
                        int itemId = itemData[0];
                        Unit targetUnit1 = null;
                        switch (this.activeSlot) {
                            case 0:
                                targetUnit1 = Flags.member1;
                                break;
                            case 1:
                                targetUnit1 = Flags.member2;
                                break;
                            case 2:
                                targetUnit1 = Flags.member3;
                                break;
                        }
                        // Refuse items that would have no effect
                        switch (itemId) {
                            case 0:
                            case 1:
                                // targetUnit1 comes from activeSlot, which the up/down handling
                                // keeps in 0-2. A value outside that range would leave it null
                                // here.
                                if (targetUnit1.hp == targetUnit1.getMaxHp()) {
                                    HudOverlay.showText("无需使用该物品");
                                    // Every refusal shows its message for 30 ticks and returns
                                    // before anything is applied or removed. The item, the
                                    // selected slot and subState 4 stay as they were.
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 2:
                            case 3:
                                if (targetUnit1.mp == targetUnit1.getMaxMp()) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 4:
                            case 18:
                                // Items 4 and 18 are only accepted when the selected member is
                                // dead.
                                if (!targetUnit1.dead) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 5:
                            case 6:
                                boolean needsHeal = false;
                                // The loop index 3-5 stands for member1-member3. It stops at the
                                // first active member with HP below its maximum. It reuses
                                // targetUnit1, so after the loop that variable no longer refers to
                                // the selected slot.
                                for (int i = 3; i < 6; i++) {
                                    switch (i) {
                                        case 3:
                                            targetUnit1 = Flags.member1;
                                            break;
                                        case 4:
                                            targetUnit1 = Flags.member2;
                                            break;
                                        case 5:
                                            targetUnit1 = Flags.member3;
                                            break;
                                    }
                                    if (targetUnit1.active && targetUnit1.hp != targetUnit1.getMaxHp()) {
                                        needsHeal = true;
                                        break;
                                    }
                                }
                                if (!needsHeal) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 7:
                            case 8:
                                boolean needsMp = false;
                                for (int i = 3; i < 6; i++) {
                                    switch (i) {
                                        case 3:
                                            targetUnit1 = Flags.member1;
                                            break;
                                        case 4:
                                            targetUnit1 = Flags.member2;
                                            break;
                                        case 5:
                                            targetUnit1 = Flags.member3;
                                            break;
                                    }
                                    if (targetUnit1.active && targetUnit1.mp != targetUnit1.getMaxMp()) {
                                        needsMp = true;
                                        break;
                                    }
                                }
                                if (!needsMp) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 9:
                                // Item 9 is refused only when both HP and MP are already full. One
                                // stat below its maximum is enough to allow it.
                                if (targetUnit1.mp == targetUnit1.getMaxMp() && targetUnit1.hp == targetUnit1.getMaxHp()) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 10:
                                boolean allFull = true;
                                for (int i = 3; i < 6; i++) {
                                    switch (i) {
                                        case 3:
                                            targetUnit1 = Flags.member1;
                                            break;
                                        case 4:
                                            targetUnit1 = Flags.member2;
                                            break;
                                        case 5:
                                            targetUnit1 = Flags.member3;
                                            break;
                                    }
                                    if (targetUnit1.active && (targetUnit1.mp != targetUnit1.getMaxMp() || targetUnit1.hp != targetUnit1.getMaxHp())) {
                                        allFull = false;
                                        break;
                                    }
                                }
                                if (allFull) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 11:
                                if (targetUnit1.mp == targetUnit1.getMaxMp() && targetUnit1.hp == targetUnit1.getMaxHp()) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 12:
                                for (int i = 3; i < 6 && (!targetUnit1.active || targetUnit1.mp == targetUnit1.getMaxMp() && targetUnit1.hp == targetUnit1.getMaxHp()); i++) {
                                    if (i == 5) {
                                        HudOverlay.showText("无需使用该物品");
                                        this.messageTimer = 30;
                                        return;
                                    }
                                }
                                break;
                            case 13:
                                // Status items are refused when the matching counter is 0 or
                                // below. Items 13 and 14 both check statusA.
                                if (targetUnit1.statusA <= 0) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 14:
                                if (targetUnit1.statusA <= 0) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 15:
                                if (targetUnit1.statusC <= 0) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 16:
                                if (targetUnit1.statusD <= 0) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 17:
                                // Item 17 is only refused when none of the four status counters is
                                // above 0.
                                if (targetUnit1.statusD <= 0 && targetUnit1.statusC <= 0 && targetUnit1.statusA <= 0 && targetUnit1.statusB <= 0) {
                                    HudOverlay.showText("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                        }
                        // The refusal checks above always run before this. An item whose effect
                        // code (data[4]) is 22 only shows the "cannot use" message here: no effect
                        // is applied and nothing is removed.
                        switch (ItemDatabase.getItemData(itemId)[4]) {
                            case 22:
                                HudOverlay.showText("无法使用");
                                this.messageTimer = 30;
                                break;
                            default:
                                HudOverlay.showText("使用成功");
                                this.messageTimer = 30;
                                int[] itemInfo = ItemDatabase.getItemData(itemId);
                                Unit targetUnit = null;
                                switch (this.activeSlot) {
                                    case 0:
                                        targetUnit = Flags.member1;
                                        break;
                                    case 1:
                                        targetUnit = Flags.member2;
                                        break;
                                    case 2:
                                        targetUnit = Flags.member3;
                                        break;
                                }
                                // data[4] selects a special effect. Codes 9-12 each clear one
                                // status counter, 46 clears all four, and 20 refills HP and MP for
                                // every member that is present and not dead.
                                switch (itemInfo[4]) {
                                    case 9:
                                        targetUnit.statusA = 0;
                                        break;
                                    case 10:
                                        targetUnit.statusB = 0;
                                        break;
                                    case 11:
                                        targetUnit.statusC = 0;
                                        break;
                                    case 12:
                                        targetUnit.statusD = 0;
                                        break;
                                    case 16:
                                        targetUnit.getMaxHp();
                                        targetUnit.getMaxMp();
                                        targetUnit.setHp(0);
                                        targetUnit.setMp(0);
                                        break;
                                    case 20:
                                        int maxHp2;
                                        int maxMp2;
                                        // Each member is checked for null and dead separately, so
                                        // a missing or fallen member does not stop the others from
                                        // being refilled.
                                        if (Flags.member1 != null && !Flags.member1.dead) {
                                            maxHp2 = Flags.member1.getMaxHp();
                                            maxMp2 = Flags.member1.getMaxMp();
                                            Flags.member1.setHp(maxHp2);
                                            Flags.member1.setMp(maxMp2);
                                        }
                                        if (Flags.member2 != null && !Flags.member2.dead) {
                                            maxHp2 = Flags.member2.getMaxHp();
                                            maxMp2 = Flags.member2.getMaxMp();
                                            Flags.member2.setHp(maxHp2);
                                            Flags.member2.setMp(maxMp2);
                                        }
                                        if (Flags.member3 != null && !Flags.member3.dead) {
                                            maxHp2 = Flags.member3.getMaxHp();
                                            maxMp2 = Flags.member3.getMaxMp();
                                            Flags.member3.setHp(maxHp2);
                                            Flags.member3.setMp(maxMp2);
                                            break;
                                        }
                                        break;
                                    case 22:
                                        int maxHp = targetUnit.getMaxHp();
                                        int maxMp = targetUnit.getMaxMp();
                                        int reviveHp = (maxHp * itemInfo[5]) / 100;
                                        int reviveMp = (maxMp * itemInfo[5]) / 100;
                                        targetUnit.setDead(false);
                                        targetUnit.setHp(reviveHp);
                                        targetUnit.setMp(reviveMp);
                                        break;
                                    case 46:
                                        targetUnit.statusA = 0;
                                        targetUnit.statusB = 0;
                                        targetUnit.statusC = 0;
                                        targetUnit.statusD = 0;
                                        break;
                                }
                                // Single-target items affect the selected member, the rest the whole party
                                if (itemInfo[1] == 1) {
                                    // A stat value of 0 or less in the item data leaves that stat
                                    // untouched. Positive values are passed to setHp and setMp.
                                    if (itemInfo[2] > 0) {
                                        targetUnit.setHp(itemInfo[2]);
                                    }
                                    if (itemInfo[3] > 0) {
                                        targetUnit.setMp(itemInfo[3]);
                                    }
                                } else {
                                    Unit tempUnit = null;
                                    if (itemInfo[2] > 0) {
                                        int hpValue = itemInfo[2];
                                        tempUnit = Flags.member1;
                                        tempUnit.setHp(hpValue);
                                        tempUnit = Flags.member2;
                                        tempUnit.setHp(hpValue);
                                        tempUnit = Flags.member3;
                                        tempUnit.setHp(hpValue);
                                    }
                                    if (itemInfo[3] > 0) {
                                        int mpValue = itemInfo[3];
                                        tempUnit = Flags.member1;
                                        tempUnit.setMp(mpValue);
                                        tempUnit = Flags.member2;
                                        tempUnit.setMp(mpValue);
                                        tempUnit = Flags.member3;
                                        tempUnit.setMp(mpValue);
                                    }
                                }
                                // The count is read before removing one unit because the only sign
                                // that the last unit of a stack was used is that the number of
                                // list entries drops. For example, using one of three potions
                                // leaves the count unchanged, but using the last one takes it from
                                // 5 to 4.
                                int oldItemCount = Inventory2.getInstance().getItemCount();
                                Inventory2.getInstance().removeItem(this.pageOffset + this.cursorRow3, 1);
                                // When the entry vanished, the old absolute index may now point at
                                // a different item or past the end. So the list goes back to its
                                // top and the state returns to the item list (subState 2) with the
                                // target panel closed.
                                if (oldItemCount != Inventory2.getInstance().getItemCount()) {
                                    this.pageOffset = 0;
                                    this.cursorRow3 = 0;
                                    showSkillInfo(this.category, this.pageOffset + this.cursorRow3);
                                    this.subState = (byte) 2;
                                    this.confirmChoice = 0;
                                    this.activeSlot = 0;
                                    setSlideState(3);
                                    HudOverlay.setPanelMode(0);
                                    HudOverlay.moveHand(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                    HudOverlay.setHandVisible(true);
                                }
                                // When no items remain, the item list would be empty. The menu
                                // falls back to the category tabs (subState 1) with the hand on
                                // the first tab instead.
                                if (Inventory2.getInstance().getItemCount() <= 0) {
                                    this.subState = (byte) 1;
                                    this.confirmChoice = 0;
                                    this.activeSlot = 0;
                                    setSlideState(3);
                                    HudOverlay.setPanelMode(0);
                                    HudOverlay.moveHand(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                    HudOverlay.setHandVisible(true);
                                } else {
                                    this.confirmChoice = 0;
                                    setSlideState(3);
                                }
                        }
                        break;
                    case -2:
                    case 56:
                        this.activeSlot++;
                        if (this.activeSlot > 2) {
                            this.activeSlot = 0;
                        }
                        // Skip party members that are not active
                        switch (this.activeSlot) {
                            case 1:
                                if (!Flags.member2.active) {
                                    keyPressed(-2);
                                    break;
                                }
                                break;
                            case 2:
                                if (!Flags.member3.active) {
                                    keyPressed(-2);
                                    break;
                                }
                                break;
                        }
                        break;
                    case -1:
                    case 50:
                        this.activeSlot--;
                        if (this.activeSlot < 0) {
                            this.activeSlot = 2;
                        }
                        // Same skipping as the down key, in the other direction: from slot 0, an
                        // inactive member3 sends the hand on to slot 1 or back to 0.
                        switch (this.activeSlot) {
                            case 1:
                                if (!Flags.member2.active) {
                                    keyPressed(-1);
                                    break;
                                }
                                break;
                            case 2:
                                if (!Flags.member3.active) {
                                    keyPressed(-1);
                                    break;
                                }
                                break;
                        }
                        break;
                }
        }
    }

}
