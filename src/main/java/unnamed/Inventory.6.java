package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class paints the menu screens chosen by screenState: 0 is the tabbed pages, 1 the detail
 * screen, 3 the save screen and 4 the options. Any other value draws only the transition.
 */
public final class Inventory implements mian.KeyHandler {
    /**
     * These four states are static, so every instance shares them and they outlive any single
     * Inventory object.
     */
    private static byte screenState = 0;
    /**
     * phase is the selected tab and must stay within 0-6, because it indexes the seven tab label
     * arrays.
     */
    private static byte phase = 0;
    /**
     * The meaning of subState depends on the page. On the save screen it is the selected slot.
     */
    private static byte subState = 0;
    private static byte cursorMode = 0;
    private byte mode = 0;
    private int roleIndex = 0;
    private Image[] tabBackgrounds;
    private Image[] arrowImages;
    /** Bobbing offsets for the selection arrows, indexed by frame. */
    private byte[] move = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};
    private Image[] tabLabels;
    private Image[] selectedTabLabels;
    public static Image[] statLabels;
    private Image[] menuImages;
    private Image hpBarImage;
    private Image mpBarImage;
    private Image[] stageInfoLabels;
    private Animation effectAnimation;
    private boolean effectPlaying = false;
    public static Image starImage;
    public static Animation starAnimation;
    public static Image[] panelImages;
    private Image[] weaponNameImages;
    private Image[] gearNameImages;
    private Image frameImage;
    private Image[] rowImages;
    private int auxCounter = 0;
    private int listTop = 0;
    public static Image[] hintImages;
    private Image[] bonusIcons;
    private Image listBullet;
    private Image[] roleNameImages;
    private int leftCommand = 0;
    private int rightCommand = 0;
    private Image[] activeCellImages;
    private Image[] cellImages;
    private Image lockedCellImage;
    private Animation cursorAnimation;
    private int cursorRow = 0;
    private int cursorColumn = 0;
    private int stageIndex = 0;
    private int promptTimer = 0;
    public static Image[] itemTypeIcons;
    private int selectedRow = 0;
    private Image completedMark;
    public static Image[] extraIcons;
    public static Image[] iconImages;
    private Image[][] stageImages;
    public static Image emptySlotImage;
    public static String[] descriptionLines;
    private int textHeight;
    /**
     * This is the vertical offset of the scrolling description. It is decremented on every paint
     * that shows the text.
     */
    private int textScrollY;
    private Role hero;
    /**
     * This is -1 until page 1 is painted. After that it always equals hero.progress - 1.
     */
    private int currentStage = -1;
    /** [0] cell types, [1] cell costs, [2] cell values, each by row and column. */
    private int[][][] stageGrid;

    /**
     * The window's top-left corner is (x+10, y+60). Page helpers receive the same origin, so left
     * and top match inside them.
     */
    public final void paint(Graphics graphics, int x, int y) {
        switch (screenState) {
            case 0:
                {
                    int top = y + 60;
                    int left = x + 10;
                    // window frame
                    graphics.setColor(8539920);
                    // The body is 221x231 and its outline is drawn 1 px outside it. The lighter
                    // fill starts 16 px down, leaving a strip in the frame colour for the tabs.
                    graphics.fillRect(left, top, 221, 231);
                    graphics.setColor(5910288);
                    graphics.drawRect(left - 1, top - 1, 222, 232);
                    graphics.setColor(16640189);
                    graphics.fillRect(left + 1, top + 16, 219, 213);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 3, top + 20, 214, 205);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 4, top + 21, 212, 203);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 9, top + 26, 202, 188);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 10, top + 27, 200, 186);
                    // tab row
                    int tabY = top + 4;
                    // Tabs are 30 px apart, so the seven tabs span 210 px. The selected tab is
                    // drawn 2 px higher, with background 0 and its own label set.
                    for (int tab = 0; tab < 7; tab++) {
                        if (phase == tab) {
                            graphics.drawImage(tabBackgrounds[0], left + 5 + tab * 30, tabY - 2, 20);
                            // Anchor 17 is TOP|HCENTER, so +15 centres the label in its 30 px tab.
                            graphics.drawImage(selectedTabLabels[tab], left + 5 + tab * 30 + 15, tabY, 17);
                        } else {
                            graphics.drawImage(tabBackgrounds[1], left + 5 + tab * 30, tabY, 20);
                            graphics.drawImage(tabLabels[tab], left + 5 + tab * 30 + 15, tabY + 2, 17);
                        }
                    }
                    // The tab arrows appear only in subState 0, while focus is on the tab row.
                    if (subState == 0) {
                        // One arrow subtracts the bob offset and the other adds it, so the pair
                        // spreads apart by up to 3 px each and then closes again.
                        graphics.drawImage(arrowImages[0],
                                left + 5 + phase * 30 - 3 - move[MainCanvas.frameCount % move.length], tabY - 2 + 10,
                                3);
                        graphics.drawImage(arrowImages[1],
                                left + 5 + phase * 30 + 30 + 3 + move[MainCanvas.frameCount % move.length],
                                tabY - 2 + 10, 3);
                    }
                    // This switch is labelled so that the numberImages check on page 1 can leave
                    // the whole page at once. When it does, the rest of the page and both commands
                    // are skipped, but the popup and the transition after the switch are still
                    // drawn.
                    pages: switch (phase) {
                        case 0:
                            {
                                // Anchor 3 centres the portrait on both axes, at left+35, top+64.
                                graphics.drawImage(MenuRenderer.portraits[roleIndex], left + 18 + 17, top + 31 + 33, 3);
                                for (int row = 0; row < 5; row++) {
                                    graphics.setColor(16304228);
                                    // Rows are 16 px apart (row << 4) and 15 px tall, leaving a 1
                                    // px gap between them.
                                    graphics.fillRect(left + 61, top + 31 + (row << 4), 141, 15);
                                    graphics.drawImage(statLabels[row], left + 61 + 39, top + 31 + (row << 4) + 1, 24);
                                    graphics.setColor(15046990);
                                    graphics.fillRect(left + 61 + 42, top + 31 + 1 + (row << 4), 90, 13);
                                }
                                // Anchor 36 is BOTTOM|LEFT, so the bar image ends at top+44. The
                                // fill rectangle below sits 6 px above that bottom edge, inside
                                // the image.
                                graphics.drawImage(hpBarImage, left + 61 + 42 + 2, top + 31 + 12 + 1, 36);
                                graphics.setColor(13432932);
                                // The fill is 84 px at full HP and scales down with integer
                                // truncation. For example, hp 30 of 120 gives 84*30/120 = 21 px. A
                                // max of 0 throws ArithmeticException, and hp above the max draws
                                // past the 84 px bar.
                                graphics.fillRect(left + 61 + 42 + 2 + 1, top + 31 + 12 + 1 - 6,
                                        84 * hero.hp / hero.getMaxHp(), 5);
                                NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13], hero.hp,
                                        hero.getMaxHp(), left + 61 + 87, top + 31);
                                graphics.drawImage(mpBarImage, left + 61 + 42 + 2, top + 31 + 12 + 1 + 16, 36);
                                graphics.setColor(14771448);
                                graphics.fillRect(left + 61 + 42 + 2 + 1, top + 31 + 12 + 1 + 16 - 6,
                                        84 * hero.mp / hero.getMaxMp(), 5);
                                NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13], hero.mp,
                                        hero.getMaxMp(), left + 61 + 87, top + 31 + 16);
                                NumberPainter.drawNumber(graphics, Ui.numberImages, null, hero.getAttack(),
                                        left + 61 + 87, top + 31 + 32 + 3);
                                NumberPainter.drawNumber(graphics, Ui.numberImages, null, hero.getDefense(),
                                        left + 61 + 87, top + 31 + 48 + 3);
                                NumberPainter.drawNumber(graphics, Ui.numberImages, null, hero.getPoints(),
                                        left + 61 + 87, top + 31 + 64 + 3);
                                graphics.setColor(16304228);
                                graphics.fillRect(left + 18, top + 112, 89, 15);
                                graphics.drawImage(statLabels[5], left + 18 + 2, top + 112 + 1, 20);
                                graphics.fillRect(left + 18 + 95, top + 112, 89, 15);
                                graphics.drawImage(statLabels[6], left + 18 + 95 + 2, top + 112 + 1, 20);
                                graphics.setColor(15046990);
                                graphics.fillRect(left + 18 + 30, top + 112 + 1, 50, 13);
                                graphics.fillRect(left + 18 + 125, top + 112 + 1, 50, 13);
                                NumberPainter.drawNumberAligned(graphics, Ui.numberImages, Ui.numberImages[14],
                                        hero.getExperience(), left + 18 + 58, top + 112 + 3, 0, false);
                                // At most five stars are drawn, 8 px apart (star << 3), however
                                // high the rank is.
                                for (int star = 0; star < 5; star++) {
                                    if (star < hero.getRank()) {
                                        graphics.drawImage(starImage, left + 18 + 125 + 8 + (star << 3),
                                                top + 112 + 1 + 7, 3);
                                        starAnimation.draw(graphics, left + 18 + 125 + 8 + (star << 3),
                                                top + 112 + 1 + 7);
                                    }
                                }
                                // The star animation advances once per paint, outside the loop, so
                                // its speed does not depend on how many stars are shown, even at
                                // rank 0.
                                starAnimation.nextFrame();
                                // equipped items, at most five rows
                                for (int slot = 0; slot < hero.equipmentCount; slot++) {
                                    if (slot <= 4) {
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 18, top + 130 + slot * 16, 118, 15);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 18 + 18, top + 130 + slot * 16, 95, 13);
                                        int itemId = hero.equipment[slot][0];
                                        if (slot == 0) {
                                            if (itemId != -1) {
                                                graphics.drawImage(
                                                        itemTypeIcons[ItemTable.getInstance().getTypeIcon((byte) 0, itemId)],
                                                        left + 18 + 2, top + 130 + slot * 16 + 1, 20);
                                                graphics.drawImage(weaponNameImages[itemId], left + 18 + 18,
                                                        top + 130 + slot * 16, 20);
                                            }
                                        } else if (itemId != -1) {
                                            graphics.drawImage(
                                                    itemTypeIcons[ItemTable.getInstance().getTypeIcon((byte) 1, itemId)],
                                                    left + 18 + 2, top + 130 + slot * 16 + 1, 20);
                                            graphics.drawImage(gearNameImages[itemId], left + 18 + 18,
                                                    top + 130 + slot * 16, 20);
                                        }
                                    }
                                }
                                // skill slots
                                for (int slot = 0; slot < 5; slot++) {
                                    graphics.setColor(16304228);
                                    graphics.fillRect(left + 18 + 119, top + 130 + slot * 16, 65, 15);
                                    int skill;
                                    if ((skill = hero.skillSlots[slot]) < 0) {
                                        graphics.drawImage(emptySlotImage, left + 18 + 119 + 32,
                                                top + 130 + slot * 16 + 1, 17);
                                    } else {
                                        graphics.drawImage(iconImages[hero.skillIconIds[slot]], left + 18 + 119 + 32,
                                                top + 130 + slot * 16 + 1, 17);
                                    }
                                }
                                // In subState 1 the arrows flank the portrait and only the right
                                // command is drawn.
                                switch (subState) {
                                    case 0:
                                        Ui.drawLeftCommand(graphics, leftCommand);
                                        Ui.drawRightCommand(graphics, rightCommand);
                                        break;
                                    case 1:
                                        graphics.drawImage(arrowImages[0],
                                                left + 18 - move[MainCanvas.frameCount % move.length], top + 31 + 33, 3);
                                        graphics.drawImage(arrowImages[1],
                                                left + 18 + 35 + move[MainCanvas.frameCount % move.length],
                                                top + 31 + 33, 3);
                                        Ui.drawRightCommand(graphics, rightCommand);
                                        break;
                                    default:
                                        break;
                                }
                                // The caption is centred at left+120, the middle of the window.
                                MenuRenderer.drawCaption(graphics, Caption.text, left + 120, top + 215);
                                break;
                            }
                        case 1:
                            {
                                switch (subState) {
                                    case 0:
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 61, top + 31, 141, 75);
                                        for (int row = 0; row < 4; row++) {
                                            if (row < 3) {
                                                graphics.drawImage(stageInfoLabels[row], left + 1 + 61,
                                                        top + 31 + 7 + (row << 4), 20);
                                            } else {
                                                graphics.drawImage(statLabels[4], left + 1 + 61, top + 31 + 7 + 48, 20);
                                            }
                                            graphics.setColor(15046990);
                                            graphics.fillRect(left + 61 + 1 + 51, top + 31 + 7 + (row << 4), 88, 13);
                                        }
                                        graphics.setColor(16304228);
                                        // The two 1 px rectangles give the description box a 2 px
                                        // border. Its 184x88 interior matches the text clip used
                                        // in subState 1.
                                        graphics.drawRect(left + 18, top + 111, 184, 90);
                                        graphics.drawRect(left + 19, top + 112, 182, 88);
                                        graphics.drawImage(MenuRenderer.portraits[roleIndex], left + 18 + 17,
                                                top + 31 + 33, 3);
                                        currentStage = -1;
                                        // currentStage is recomputed from hero.progress on every
                                        // paint of this page, so hero.progress must be at least 1.
                                        // At 0 the index is -1 and the stageImages and stagePoints
                                        // lookups below throw. SubStates 2 and 3 read currentStage
                                        // without setting it, so they depend on an earlier paint
                                        // of subState 0 or 1.
                                        currentStage = hero.progress - 1;
                                        // If the digit images are not loaded, the page stops here.
                                        // Every later NumberPainter call indexes numberImages[13]
                                        // and would throw on null.
                                        if (Ui.numberImages == null) {
                                            System.out.println("App.im_Num_0==null");
                                            break pages;
                                        }
                                        // The stage count is always shown out of 9. For example,
                                        // progress 3 shows 3/9.
                                        NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13],
                                                currentStage + 1, 9, left + 61 + 1 + 51 + 44, top + 31 + 8);
                                        graphics.drawImage(stageImages[roleIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 7 + 16, 17);
                                        NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13],
                                                StageData.points[roleIndex],
                                                StageData.stagePoints[roleIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 32);
                                        NumberPainter.drawNumber(graphics, Ui.numberImages, null, hero.getPoints(),
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 48);
                                        Ui.drawLeftCommand(graphics, leftCommand);
                                        Ui.drawRightCommand(graphics, rightCommand);
                                        break;
                                    case 1:
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 61, top + 31, 141, 75);
                                        for (int row = 0; row < 4; row++) {
                                            if (row < 3) {
                                                graphics.drawImage(stageInfoLabels[row], left + 1 + 61,
                                                        top + 31 + 7 + (row << 4), 20);
                                            } else {
                                                graphics.drawImage(statLabels[4], left + 1 + 61, top + 31 + 7 + 48, 20);
                                            }
                                            graphics.setColor(15046990);
                                            graphics.fillRect(left + 61 + 1 + 51, top + 31 + 7 + (row << 4), 88, 13);
                                        }
                                        graphics.setColor(16304228);
                                        graphics.drawRect(left + 18, top + 111, 184, 90);
                                        graphics.drawRect(left + 19, top + 112, 182, 88);
                                        graphics.drawImage(arrowImages[0],
                                                left + 18 - move[MainCanvas.frameCount % move.length], top + 31 + 33, 3);
                                        graphics.drawImage(arrowImages[1],
                                                left + 18 + 35 + move[MainCanvas.frameCount % move.length],
                                                top + 31 + 33, 3);
                                        graphics.drawImage(MenuRenderer.portraits[roleIndex], left + 18 + 17,
                                                top + 31 + 33, 3);
                                        currentStage = -1;
                                        currentStage = hero.progress - 1;
                                        NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13],
                                                currentStage + 1, 9, left + 61 + 1 + 51 + 44, top + 31 + 8);
                                        graphics.drawImage(stageImages[roleIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 7 + 16, 17);
                                        NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13],
                                                StageData.points[roleIndex],
                                                StageData.stagePoints[roleIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 32);
                                        NumberPainter.drawNumber(graphics, Ui.numberImages, null, hero.getPoints(),
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 48);
                                        // scrolling description text
                                        graphics.setColor(8539920);
                                        graphics.setFont(MainCanvas.font);
                                        // Text is clipped to the box, and each line sits
                                        // fontHeight + 1 px below the one before.
                                        graphics.setClip(left + 18, top + 112, 184, 88);
                                        for (int line = 0; line < descriptionLines.length; line++) {
                                            graphics.drawString(descriptionLines[line], left + 18 + 4,
                                                    top + line * (MainCanvas.fontHeight + 1) + 112 + textScrollY, 20);
                                        }
                                        // The clip is reset to the full 240x320 screen rather than
                                        // restored, so any clip set before paint is lost.
                                        graphics.setClip(0, 0, 240, 320);
                                        // The post-decrement compares the value before it drops by
                                        // one, so the text moves up one pixel per paint. It
                                        // restarts at 88, the clip height, once it has passed
                                        // above the box. For example, with textHeight 60 the text
                                        // is drawn at offsets 88 down to -61, which is 150 paints
                                        // per cycle.
                                        if (textScrollY-- < -textHeight) {
                                            textScrollY = 88;
                                        }
                                        Ui.drawLeftCommand(graphics, leftCommand);
                                        Ui.drawRightCommand(graphics, rightCommand);
                                        break;
                                    case 2:
                                        // This only counts down while the prompt is in state 1.
                                        // The post-decrement lets a timer of N survive N+1 checks,
                                        // so the prompt closes on check N+2. For example,
                                        // promptTimer 3 closes it on the fifth paint.
                                        if (Ui.getPromptState() == 1 && promptTimer-- < 0) {
                                            Ui.closePrompt();
                                        }
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 30, 35, 15);
                                        graphics.drawImage(roleNameImages[roleIndex], left + 13 + 17, top + 30 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 121 - 12, top + 30, 98, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 121 + 38 - 12, top + 30 + 1, 58, 13);
                                        graphics.drawImage(stageInfoLabels[2], left + 121 + 1 - 12, top + 30 + 1, 20);
                                        NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13],
                                                StageData.points[roleIndex],
                                                StageData.stagePoints[roleIndex][currentStage],
                                                left + 121 + 38 + 23 - 6, top + 30 + 3);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 46, 65, 15);
                                        // The header fraction uses currentStage, but the stage
                                        // image, the grid and cellStates all use stageIndex, so
                                        // the header and the grid can refer to different stages.
                                        graphics.drawImage(stageImages[roleIndex][stageIndex], left + 13 + 32,
                                                top + 46 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 140 - 12, top + 46, 79, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 140 + 27 - 12, top + 46 + 1, 50, 13);
                                        graphics.drawImage(statLabels[4], left + 140 + 1 - 12, top + 46 + 1, 20);
                                        NumberPainter.drawNumber(graphics, Ui.numberImages, null, hero.getPoints(),
                                                left + 140 + 27 + 19 - 6, top + 46 + 3);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 19, top + 67, 182, 140);
                                        // 10 x 13 grid of 14 px cells
                                        for (int row = 0; row < 10; row++) {
                                            for (int column = 0; column < 13; column++) {
                                                switch (stageGrid[0][row][column]) {
                                                    case -1:
                                                        break;
                                                    default:
                                                        switch (StageData.cellStates[roleIndex][stageIndex][row][column]) {
                                                            // A locked cell (state -1) shows the locked image,
                                                            // except for types 8 and 9, which always show their
                                                            // normal image. State 1 uses the active image under
                                                            // the same 8/9 exception. Any other state leaves the
                                                            // cell blank.
                                                            case -1:
                                                                if (stageGrid[0][row][column] != 8
                                                                        && stageGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(lockedCellImage,
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(cellImages[stageGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 0:
                                                                graphics.drawImage(cellImages[stageGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 1:
                                                                if (stageGrid[0][row][column] != 8
                                                                        && stageGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(
                                                                            activeCellImages[stageGrid[0][row][column]],
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(cellImages[stageGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            default:
                                                                continue;
                                                        }
                                                }
                                            }
                                        }
                                        // The +7 offset is half a 14 px cell, so the cursor and
                                        // the effect sit at the centre of the selected cell.
                                        cursorAnimation.draw(graphics, left + 19 + cursorColumn * 14 + 7,
                                                top + 67 + cursorRow * 14 + 7);
                                        if (effectPlaying) {
                                            effectAnimation.draw(graphics, left + 19 + cursorColumn * 14 + 7,
                                                    top + 67 + cursorRow * 14 + 7);
                                        }
                                        // details of the cell under the cursor
                                        if (StageData.cellStates[roleIndex][stageIndex][cursorRow][cursorColumn] != -1) {
                                            switch (stageGrid[0][cursorRow][cursorColumn]) {
                                                case 0:
                                                    graphics.drawImage(statLabels[0], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 1:
                                                    graphics.drawImage(statLabels[2], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 2:
                                                    {
                                                        int value;
                                                        // Values of 50 or more pick an icon offset by 5 per
                                                        // role. For example, value 52 with roleIndex 1 gives
                                                        // icon 52 + 5 + 1 - 50 = 8. Values below 50 are read
                                                        // as a stage image index for the current role.
                                                        if ((value = stageGrid[2][cursorRow][cursorColumn]) >= 50) {
                                                            int icon = value + (roleIndex * 5 + 1 - 50);
                                                            graphics.drawImage(iconImages[icon], left + 5, top + 210,
                                                                    20);
                                                            break;
                                                        }
                                                        graphics.drawImage(stageImages[roleIndex][value], left + 5,
                                                                top + 210, 20);
                                                        break;
                                                    }
                                                case 3:
                                                    graphics.drawImage(statLabels[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 4:
                                                    graphics.drawImage(statLabels[3], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 5:
                                                    graphics.drawImage(statLabels[5], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 6:
                                                    graphics.drawImage(bonusIcons[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 7:
                                                    graphics.drawImage(statLabels[6], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            graphics.drawImage(statLabels[4], left + 180, top + 210, 24);
                                            NumberPainter.drawValue(graphics, Ui.numberImages,
                                                    stageGrid[1][cursorRow][cursorColumn], left + 180 + 2,
                                                    top + 210 + 3, true);
                                        }
                                        // These RGB triples pack to 8539920 and 16640189, the same
                                        // frame colours used above. The hint bar uses absolute
                                        // screen coordinates at the bottom of a 240x320 screen,
                                        // not the x and y passed in.
                                        graphics.setColor(130, 79, 16);
                                        graphics.fillRect(45, 300, 150, 20);
                                        graphics.setColor(253, 232, 189);
                                        graphics.fillRect(46, 301, 148, 18);
                                        graphics.drawImage(hintImages[7], 120, 310, 3);
                                        Ui.drawPrompt(graphics);
                                        Ui.drawLeftCommand(graphics, leftCommand);
                                        Ui.drawRightCommand(graphics, rightCommand);
                                        break;
                                    // This is the same grid view as subState 2, but without the
                                    // prompt countdown and the bottom hint bar.
                                    case 3:
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 30, 35, 15);
                                        graphics.drawImage(roleNameImages[roleIndex], left + 13 + 17, top + 30 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 121 - 12, top + 30, 98, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 121 + 38 - 12, top + 30 + 1, 58, 13);
                                        graphics.drawImage(stageInfoLabels[2], left + 121 + 1 - 12, top + 30 + 1, 20);
                                        NumberPainter.drawFraction(graphics, Ui.numberImages, Ui.numberImages[13],
                                                StageData.points[roleIndex],
                                                StageData.stagePoints[roleIndex][currentStage],
                                                left + 121 + 38 + 23 - 6, top + 30 + 3);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 46, 65, 15);
                                        graphics.drawImage(stageImages[roleIndex][stageIndex], left + 13 + 32,
                                                top + 46 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 140 - 12, top + 46, 79, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 140 + 27 - 12, top + 46 + 1, 50, 13);
                                        graphics.drawImage(statLabels[4], left + 140 + 1 - 12, top + 46 + 1, 20);
                                        NumberPainter.drawNumber(graphics, Ui.numberImages, null, hero.getPoints(),
                                                left + 140 + 27 + 19 - 6, top + 46 + 3);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 19, top + 67, 182, 140);
                                        for (int row = 0; row < 10; row++) {
                                            for (int column = 0; column < 13; column++) {
                                                switch (stageGrid[0][row][column]) {
                                                    case -1:
                                                        break;
                                                    default:
                                                        switch (StageData.cellStates[roleIndex][stageIndex][row][column]) {
                                                            case -1:
                                                                if (stageGrid[0][row][column] != 8
                                                                        && stageGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(lockedCellImage,
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(cellImages[stageGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 0:
                                                                graphics.drawImage(cellImages[stageGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 1:
                                                                if (stageGrid[0][row][column] != 8
                                                                        && stageGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(
                                                                            activeCellImages[stageGrid[0][row][column]],
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(cellImages[stageGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            default:
                                                                continue;
                                                        }
                                                }
                                            }
                                        }
                                        cursorAnimation.draw(graphics, left + 19 + cursorColumn * 14 + 7,
                                                top + 67 + cursorRow * 14 + 7);
                                        if (effectPlaying) {
                                            effectAnimation.draw(graphics, left + 19 + cursorColumn * 14 + 7,
                                                    top + 67 + cursorRow * 14 + 7);
                                        }
                                        if (StageData.cellStates[roleIndex][stageIndex][cursorRow][cursorColumn] != -1) {
                                            switch (stageGrid[0][cursorRow][cursorColumn]) {
                                                case 0:
                                                    graphics.drawImage(statLabels[0], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 1:
                                                    graphics.drawImage(statLabels[2], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 2:
                                                    {
                                                        int value;
                                                        if ((value = stageGrid[2][cursorRow][cursorColumn]) >= 50) {
                                                            int icon = value + (roleIndex * 5 + 1 - 50);
                                                            graphics.drawImage(iconImages[icon], left + 5, top + 210,
                                                                    20);
                                                            break;
                                                        }
                                                        graphics.drawImage(stageImages[roleIndex][value], left + 5,
                                                                top + 210, 20);
                                                        break;
                                                    }
                                                case 3:
                                                    graphics.drawImage(statLabels[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 4:
                                                    graphics.drawImage(statLabels[3], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 5:
                                                    graphics.drawImage(statLabels[5], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 6:
                                                    graphics.drawImage(bonusIcons[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 7:
                                                    graphics.drawImage(statLabels[6], left + 5, top + 210, 20);
                                                    graphics.drawImage(Ui.numberImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    NumberPainter.drawValue(graphics, Ui.numberImages,
                                                            stageGrid[2][cursorRow][cursorColumn], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            graphics.drawImage(statLabels[4], left + 180, top + 210, 24);
                                            NumberPainter.drawValue(graphics, Ui.numberImages,
                                                    stageGrid[1][cursorRow][cursorColumn], left + 180 + 2,
                                                    top + 210 + 3, true);
                                        }
                                        Ui.drawPrompt(graphics);
                                        Ui.drawLeftCommand(graphics, leftCommand);
                                        Ui.drawRightCommand(graphics, rightCommand);
                                        break;
                                    default:
                                        break;
                                }
                                // advance the cursor and the one-shot effect animations
                                switch (subState) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        // The cursor animation advances only on even frame counts,
                                        // so it runs at half the paint rate.
                                        if (MainCanvas.frameCount % 2 == 0) {
                                            cursorAnimation.nextFrame();
                                        }
                                        if (effectPlaying) {
                                            // The last frame is tested before advancing, so it is
                                            // still drawn once on this paint before effectPlaying
                                            // clears. nextFrame runs one more time after that.
                                            if (effectAnimation.getFrame() == effectAnimation.getFrameCount() - 1) {
                                                effectPlaying = false;
                                            }
                                            effectAnimation.nextFrame();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                        case 2:
                            // The page helpers are given the window origin, the same values as
                            // left and top here.
                            drawItemsPage(graphics, x + 10, y + 60);
                            break;
                        case 3:
                            drawSkillsPage(graphics, x + 10, y + 60);
                            break;
                        case 4:
                            drawEquipPage(graphics, x + 10, y + 60);
                            break;
                        case 5:
                            {
                                graphics.setColor(16304228);
                                graphics.fillRect(left + 13, top + 95, 194, 109);
                                switch (subState) {
                                    case 0:
                                        for (int row = 0; row < 4; row++) {
                                            graphics.setColor(16304228);
                                            graphics.fillRect(left + 13, top + 30 + (row << 4), 189, 15);
                                            graphics.setColor(15046990);
                                            graphics.fillRect(left + 13 + 54, top + 1 + 30 + (row << 4), 135, 13);
                                            graphics.drawImage(listBullet, left + 13 + 2, top + 30 + 1 + (row << 4), 20);
                                            // missionIndex is the mission in progress. Titles
                                            // appear for missions up to and including it, and the
                                            // completed mark only for missions before it. In
                                            // subState 0, rows 0-3 are drawn from mission 0,
                                            // whatever listTop holds.
                                            if (row <= Progress.missionIndex) {
                                                // mission titles are loaded on first use
                                                if (MenuRenderer.missionTitles[row] == null) {
                                                    MenuRenderer.missionTitles[row] = ImageLoader.loadImage(
                                                            new StringBuffer().append("/gameMenu/ms_").append(row)
                                                                    .append(".png").toString());
                                                }
                                                graphics.drawImage(MenuRenderer.missionTitles[row], left + 13 + 54,
                                                        top + 1 + 30 + (row << 4), 20);
                                            }
                                            if (row < Progress.missionIndex) {
                                                graphics.drawImage(completedMark, left + 13 + 1 + 152,
                                                        top + 1 + 30 + (row << 4), 20);
                                            }
                                        }
                                        Ui.drawLeftCommand(graphics, leftCommand);
                                        Ui.drawRightCommand(graphics, rightCommand);
                                        break;
                                    case 1:
                                        {
                                            int row = 0;
                                            // In subState 1 the four visible rows start at
                                            // listTop. selectedRow is the row within this window,
                                            // not a mission number.
                                            int mission = listTop;
                                            while (row < 4) {
                                                graphics.setColor(16304228);
                                                graphics.fillRect(left + 13, top + 30 + (row << 4), 189, 15);
                                                if (row == selectedRow) {
                                                    Ui.drawHighlight(graphics, left + 13,
                                                            top + 30 + 1 + (selectedRow << 4), 189, 13);
                                                } else {
                                                    graphics.setColor(15046990);
                                                    graphics.fillRect(left + 13 + 54, top + 1 + 30 + (row << 4), 135,
                                                            13);
                                                }
                                                graphics.drawImage(listBullet, left + 13 + 2,
                                                        top + 30 + 1 + (row << 4), 20);
                                                if (mission <= Progress.missionIndex) {
                                                    if (MenuRenderer.missionTitles[mission] == null) {
                                                        MenuRenderer.missionTitles[mission] = ImageLoader.loadImage(
                                                                new StringBuffer().append("/gameMenu/ms_")
                                                                        .append(mission).append(".png").toString());
                                                    }
                                                    graphics.drawImage(MenuRenderer.missionTitles[mission],
                                                            left + 13 + 54, top + 1 + 30 + (row << 4), 20);
                                                }
                                                if (mission < Progress.missionIndex) {
                                                    graphics.drawImage(completedMark, left + 13 + 1 + 152,
                                                            top + 1 + 30 + (row << 4), 20);
                                                }
                                                row++;
                                                mission++;
                                            }
                                            Ui.drawRightCommand(graphics, rightCommand);
                                            // The description scrolls only when a mission exists.
                                            // It resets to 98, the height of this clip.
                                            if (Progress.missionIndex >= 0) {
                                                graphics.setColor(8539920);
                                                graphics.setFont(MainCanvas.font);
                                                graphics.setClip(left + 18, top + 102, 184, 98);
                                                for (int line = 0; line < descriptionLines.length; line++) {
                                                    graphics.drawString(descriptionLines[line], left + 18 + 4,
                                                            top + line * (MainCanvas.fontHeight + 1) + 112
                                                                    + textScrollY,
                                                            20);
                                                }
                                                graphics.setClip(0, 0, 240, 320);
                                                if (textScrollY-- < -textHeight) {
                                                    textScrollY = 98;
                                                }
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                // The scroll bar covers missionIndex + 1 entries, and its position
                                // is the absolute mission number listTop + selectedRow. For
                                // example, missionIndex 5 gives 6 entries.
                                Ui.drawScrollBar(graphics, left + 13 + 191, top + 30, 64, Progress.missionIndex + 1,
                                        listTop + selectedRow);
                                break;
                            }
                        case 6:
                            drawTeamPage(graphics, x + 10, y + 60);
                            break;
                        default:
                            break;
                    }
                    // The popup is drawn after the page, so it overlays any tab.
                    Ui.drawPopup(graphics);
                    break;
                }
            case 1:
                // The detail screen uses the same window origin, and its caption is centred 120 px
                // in.
                drawDetailScreen(graphics, x + 10, y + 60);
                MenuRenderer.drawCaption(graphics, Caption.text, x + 10 + 120, y + 60 + 215);
                break;
            case 3:
                {
                    // save screen with two slots
                    graphics.setColor(8539920);
                    graphics.drawRect(23, 50, 193, 219);
                    graphics.setColor(16640189);
                    graphics.fillRect(24, 51, 192, 218);
                    graphics.setColor(16304228);
                    graphics.drawRect(26, 55, 188, 210);
                    graphics.drawRect(27, 56, 186, 208);
                    drawSaveSlot(graphics, StageData.getSaveRecord(0), 26, 95, 194);
                    drawSaveSlot(graphics, StageData.getSaveRecord(1), 26, 160, 194);
                    graphics.setColor(130, 79, 16);
                    // Slots are 65 px apart (y 95 and 160), so on this screen subState selects the
                    // slot and must be 0 or 1. The three rectangles form a 3 px highlight border.
                    graphics.drawRect(26, 95 + 65 * subState, 188, 60);
                    graphics.drawRect(27, 95 + 65 * subState + 1, 186, 58);
                    graphics.drawRect(25, 95 + 65 * subState - 1, 190, 62);
                    // cursorMode 1 draws a confirmation box over the two slots.
                    switch (cursorMode) {
                        case 1:
                            graphics.setColor(8539920);
                            graphics.drawRect(40, 140, 159, 39);
                            graphics.setColor(16640189);
                            graphics.fillRect(41, 141, 158, 38);
                            graphics.setColor(16304228);
                            graphics.drawRect(43, 145, 154, 30);
                            graphics.drawRect(44, 146, 152, 28);
                            graphics.setColor(8539920);
                            graphics.setFont(MainCanvas.font);
                            graphics.drawString("\u662f\u5426\u5b58\u6863", 120, 160 - MainCanvas.fontHeight / 2, 17);
                            break;
                        default:
                            break;
                    }
                    Ui.drawLeftCommand(graphics, leftCommand);
                    Ui.drawRightCommand(graphics, rightCommand);
                    // This is the same prompt countdown as on the stage grid: a timer of N closes
                    // the prompt on check N+2.
                    if (Ui.getPromptState() == 1 && promptTimer-- < 0) {
                        Ui.closePrompt();
                    }
                    Ui.drawPrompt(graphics);
                    Ui.drawPopup(graphics);
                    break;
                }
            case 4:
                drawOptionsScreen(graphics);
                break;
            default:
                break;
        }
        // The transition is drawn last, over every screen state, including states with no case.
        Ui.drawTransition(graphics);
    }
}
