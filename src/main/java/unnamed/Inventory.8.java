package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen with a tabbed item list (drawTabPanel) and a settings panel (drawDetailPanel2).
 * phase, subState and cursorMode are static, so every instance shares one menu state.
 */
public final class Inventory implements mian.KeyHandler {
    private static byte phase = 0;
    private static byte subState = 0;
    private static byte cursorMode = 0;
    private byte mode = 0;

    private Image background;
    private Image bannerImage;
    private Image[] deathFrames;
    public static Image[] armImages;

    public static Image[] iconFrames;
    private Image[] skillIcons;
    public static Image[] cursorIcons;
    private Image[] animationFrames;
    private Image[] backImages;
    private Image[] menuFrames;

    private Image cursorImage;
    private Image[] arrowImages;
    private Image[] arrowImages2;
    private Image[] buttonImages3;
    private Image[] jsghImages;

    /**
     * Bob offsets for the blinking arrows, read as bobOffsets[GameConfig.counter % 18]. The values
     * rise 0..3 and fall back, so arrows drift up to 3 px and return smoothly every 18 frames.
     */
    private byte[] bobOffsets = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};
    private int frameCounter = 0;

    private int category = 0;
    private int pageOffset = 0;
    private int confirmChoice = 0;
    private int activeSlot = 0;
    private boolean isVisible = false;
    private int messageTimer = 0;
    private int closeStep = 0;
    private int cursorRow3 = 0;
    private int helpCursor = 0;
    private int confirmIndex = 0;
    private int hudX = 0;
    private int textHeight = 0;
    private int height;
    private int scrollLimitX;
    /**
     * Height of the clipped list window in drawDetailPanel2. It is also the point where the help
     * text scroll restarts and the limit of pointerX.
     */
    private int scrollHeight = 67;
    private int listStart = 0;
    private boolean hasTarget = false;
    private String[] helpLines;
    public static String currentText;
    public static String[] descLines;

    private int pointerY = 0, pointerX = 0, animTimer, blinkMin;

    /**
     * Draws the three category tabs, five visible rows from pageOffset, a scroll gauge, a one-line
     * marquee and the description box, then the overlay for the current subState. The marquee,
     * description and message counters advance here, so their speed follows the paint rate.
     */
    private void drawTabPanel(Graphics g, int x, int y) {
        int rowH = 16;

        for (int i = 0; i < 3; i++) {
            // The active tab is shaded only once subState leaves 0. In subState 0 all three tabs
            // look alike.
            if (category == i) {
                if (subState != 0) {
                    g.setColor(0xe5994e);
                } else {
                    g.setColor(0xf8c864);
                }
            } else {
                g.setColor(0xf8c864);
            }
            // Tabs are 30 px apart but 29 px wide, leaving a 1 px gap between them.
            g.fillRect(x + 35 + (30 * i) + 30, y + 28, 29, rowH - 1);

            switch (i) {
                case 0:
                    g.drawImage(arrowImages2[2], x + 35 + (30 * i) + 2 + 30, y + 28 + 1, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    g.drawImage(arrowImages2[0], x + 35 + (30 * i) + 2 + 30, y + 28 + 1, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.drawImage(arrowImages2[1], x + 35 + (30 * i) + 2 + 30, y + 28 + 1, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }

        g.setColor(0xe5994e);
        g.drawLine(x + 11, y + 43, x + 11 + 199, y + 43);
        g.drawLine(x + 11, y + 44, x + 11 + 199, y + 44);

        // k is the screen row (0..4) and idxStart is the list index (pageOffset + k).
        for (int k = 0, idxStart = pageOffset; k < 5; k++, idxStart++) {
            g.setColor(0xf8c864);
            g.fillRect(x + 13, y + 47 + (rowH * k), 189, rowH - 1);

            // The darker strip starts 15 px in, leaving the left 15 px for the stat icon. Only in
            // subState 2 does the cursor row get the colour bar instead.
            if (subState == 2) {
                if (cursorRow3 == k) {
                    HudOverlay.drawColorBar(g, x + 13, y + 47 + 1 + (rowH * k), 189, rowH - 3);
                } else {
                    g.setColor(0xe5994e);
                    g.fillRect(x + 13 + 15, y + 47 + 1 + (rowH * k), 189 - 15, rowH - 3);
                }
            } else {
                g.setColor(0xe5994e);
                g.fillRect(x + 13 + 15, y + 47 + 1 + (rowH * k), 189 - 15, rowH - 3);
            }

            switch (category) {
                case 0:
                    // Only the item tab draws a count: element [1] of the entry, right-aligned
                    // after damageNumImages[12].
                    if (Inventory2.getInstance().getItemCount() != 0 && k < Inventory2.getInstance().getItemCount()) {
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(idxStart)[0])], x + 13 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(iconFrames[Inventory2.getInstance().getItem(idxStart)[0]], x + 13 + 15 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(HudOverlay.damageNumImages[12], x + 13 + 153 + 11, y + 47 + 1 + (rowH * k) + 5, Graphics.TOP | Graphics.RIGHT);
                        GameUtil.drawNumber(g, HudOverlay.damageNumImages, Inventory2.getInstance().getItem(idxStart)[1], x + 13 + 153 + 11, y + 47 + 1 + (rowH * k) + 2, true);
                    }
                    break;
                case 1:
                    if (Inventory2.getInstance().getWeaponCount() != 0 && k < Inventory2.getInstance().getWeaponCount()) {
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getWeapon(idxStart)[0])], x + 13 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(deathFrames[Inventory2.getInstance().getWeapon(idxStart)[0]], x + 13 + 15 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 2:
                    if (Inventory2.getInstance().getAccessoryCount() != 0 && k < Inventory2.getInstance().getAccessoryCount()) {
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getAccessory(idxStart)[0])], x + 13 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(skillIcons[Inventory2.getInstance().getAccessory(idxStart)[0]], x + 13 + 15 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }

        switch (category) {
            case 0:
                // The gauge gets the absolute cursor index (pageOffset + cursorRow3), not the
                // on-screen row.
                HudOverlay.drawGauge(g, x + 13 + 190, y + 47, rowH * 5, Inventory2.getInstance().getItemCount(), pageOffset + cursorRow3);
                break;
            case 1:
                HudOverlay.drawGauge(g, x + 13 + 190, y + 47, rowH * 5, Inventory2.getInstance().getWeaponCount(), pageOffset + cursorRow3);
                break;
            case 2:
                HudOverlay.drawGauge(g, x + 13 + 190, y + 47, rowH * 5, Inventory2.getInstance().getAccessoryCount(), pageOffset + cursorRow3);
                break;
        }

        g.setColor(0xf8c864);
        g.fillRect(x + 13, y + 127, 194, GameConfig.fontHeight + 2);

        int descH = 83;

        if (!isLocked(category)) {
            boolean showDesc = (subState == 2);
            int drawX = x + 13, drawY = y + 127;

            if (showDesc) {
                g.setColor(0x824f10);
                g.setFont(GameConfig.font);
                g.setClip(drawX, drawY, 194, GameConfig.fontHeight + 2);
                // height is the marquee's horizontal offset. The clip keeps the text inside the
                // 194 px strip, and resetting it to 240x320 restores the full screen.
                g.drawString(currentText, drawX + 5 + height, drawY + 1, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
            }
        }

        // The description box fills the rest of the 83 px area under the marquee strip. With
        // fontHeight 12: topY = 142 and bottomY = 83 - 15 = 68, so the box ends at y + 210 = y +
        // 127 + 83.
        int topY = 127 + GameConfig.fontHeight + 2 + 1;
        int bottomY = descH - (GameConfig.fontHeight + 2 + 1);

        g.setColor(0xf8c864);
        g.fillRect(x + 13, y + topY, 194, bottomY);

        if (subState == 2 && !isLocked(category)) {
            g.setColor(0x824f10);
            g.setFont(GameConfig.font);
            g.setClip(x + 13, y + topY, 194, bottomY);

            for (int i = 0; i < descLines.length; i++) {
                g.drawString(descLines[i], x + 13 + 4, y + (GameConfig.fontHeight + 1) * i + topY + animTimer, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 0, 240, 320);
        }

        switch (subState) {
            case 0:
                HudOverlay.drawKeyLeft(g, hudX);
                HudOverlay.drawKeyRight(g, helpCursor);
                break;
            case 1:
                g.drawImage(arrowImages[0], x + 35 - 2 - bobOffsets[GameConfig.counter % bobOffsets.length] + 30, y + 28 + 8, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(arrowImages[1], x + 35 + 2 + 150 + bobOffsets[GameConfig.counter % bobOffsets.length] - 30, y + 28 + 8, Graphics.HCENTER | Graphics.VCENTER);
                HudOverlay.drawKeyLeft(g, hudX);
                HudOverlay.drawKeyRight(g, helpCursor);
                break;
            case 2:
                switch (category) {
                    case 0:
                        HudOverlay.drawKeyLeft(g, hudX);
                        break;
                }

                HudOverlay.drawKeyRight(g, helpCursor);

                // The marquee waits 80 frames before it scrolls. frameCounter is not reset in this
                // method, so the pause happens only once until it is reset elsewhere.
                if (frameCounter < 80) {
                    frameCounter++;
                } else {
                    // Post-decrement compares the old value. The text wraps back to 164 once it
                    // was already past -scrollLimitX.
                    if (height-- < -scrollLimitX) {
                        height = 164;
                    }
                }

                // The description scrolls up one px per frame and restarts at 67 (240 - 173) after
                // moving blinkMin px above the box top.
                if (animTimer-- < -blinkMin) {
                    animTimer = 240 - 173;
                }
                break;

            case 3:
                // A two-option popup at fixed x = 120, lined up with the cursor row. confirmChoice
                // (0 or 1) picks which 16 px half is shaded.
                int selectY = y + 47 + 1 + (cursorRow3 * rowH);

                g.setColor(0xf8c864);
                g.fillRect(120, selectY, 36, 2 * (16));

                g.setColor(0xe5994e);
                g.fillRect(120, selectY + 16 * confirmChoice, 36, 16);

                g.setColor(0x824f10);
                g.drawRect(119, selectY - 1, 36 + 1, (2 * 16) + 1);
                g.drawLine(120, selectY + 16, 120 + 36, selectY + 16);

                g.drawImage(cursorIcons[2], 138, selectY + 8, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(cursorIcons[3], 138, selectY + 16 + 8, Graphics.HCENTER | Graphics.VCENTER);

                HudOverlay.drawKeyLeft(g, hudX);
                HudOverlay.drawKeyRight(g, helpCursor);
                break;
            case 4:
                HudOverlay.drawPanel(g);

                if (HudOverlay.getPanelMode() == 1) {
                    // panelW = 240 - 116 = 124, centred. Member rows are 37 px apart: 108, 145,
                    // 182.
                    int panelX = 58, panelY = 108, panelW = 240 - 58 * 2, panelH = 29;

                    g.setColor(0xe5994e);
                    // When isVisible is set, every present member is highlighted at once;
                    // otherwise only activeSlot is.
                    if (isVisible) {
                        g.fillRect(panelX, panelY, panelW, panelH);
                        if (Flags.secondMember.present) g.fillRect(panelX, panelY + 37, panelW, panelH);
                        if (Flags.thirdMember.present) g.fillRect(panelX, panelY + 74, panelW, panelH);
                    } else {
                        g.fillRect(panelX, panelY + 37 * activeSlot, panelW, panelH);
                    }

                    //hp
                    Unit u1;
                    g.drawImage(jsghImages[0], 58, 108, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(background, 93, 108 + 4, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xccf864);
                    u1 = Flags.firstMember;
                    // Bar width is 84 * hp / maxHp, multiplied first so integer division keeps
                    // precision. For example, hp 50 and maxHp 200 give 21 px. A maxHp of 0 throws
                    // ArithmeticException.
                    g.fillRect(94, 113, 84 * u1.hp / u1.maxHp(), 5);
                    GameUtil.drawNumbersAroundIcon(g, HudOverlay.damageNumImages, HudOverlay.damageNumImages[13], u1.hp, u1.maxHp(), 135, 108);

                    //mp
                    g.drawImage(bannerImage, 93, 126, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xe164f8);
                    g.fillRect(94, 127, 84 * u1.mp / u1.maxMp(), 5);
                    GameUtil.drawNumbersAroundIcon(g, HudOverlay.damageNumImages, HudOverlay.damageNumImages[13], u1.mp, u1.maxMp(), 135, 108 + 14);

                    //hp
                    Unit u2;
                    if ((u2 = Flags.secondMember).present) {
                        g.drawImage(jsghImages[1], 58, 145, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(background, 93, 145 + 4, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xccf864);
                        g.fillRect(94, 150, 84 * u2.hp / u2.maxHp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.damageNumImages, HudOverlay.damageNumImages[13], u2.hp, u2.maxHp(), 135, 145);

                        //mp
                        g.drawImage(bannerImage, 93, 163, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xe164f8);
                        g.fillRect(94, 164, 84 * u2.mp / u2.maxMp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.damageNumImages, HudOverlay.damageNumImages[13], u2.mp, u2.maxMp(), 135, 145 + 14);
                    }

                    Unit u3;
                    if ((u3 = Flags.thirdMember).present) {
                        g.drawImage(jsghImages[2], 58, 182, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(background, 93, 182 + 4, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xccf864);
                        g.fillRect(94, 187, 84 * u3.hp / u3.maxHp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.damageNumImages, HudOverlay.damageNumImages[13], u3.hp, u3.maxHp(), 135, 182);

                        //mp
                        g.drawImage(bannerImage, 93, 200, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xe164f8);
                        g.fillRect(94, 201, 84 * u3.mp / u3.maxMp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.damageNumImages, HudOverlay.damageNumImages[13], u3.mp, u3.maxMp(), 135, 182 + 14);
                    }
                }

                HudOverlay.drawKeyLeft(g, hudX);
                HudOverlay.drawKeyRight(g, helpCursor);
                break;
        }

        if (HudOverlay.getTextState() == 1) {
            // While the message is shown, messageTimer counts down once per frame. The close
            // starts on the frame it drops below 0.
            if (messageTimer-- < 0) {
                HudOverlay.startTextClose();
            }
        }
        HudOverlay.drawText(g);
    }

    /**
     * Settings panel: a volume bar, a five-entry list whose lower rows slide out of view, and a
     * bottom row with two choices. Highlights are drawn over the base strips, and menuFrames
     * labels last, on top of both.
     */
    private void drawDetailPanel2(Graphics g, int x, int y) {

        g.setColor(0xf8c864);
        g.fillRect(x + 11, y + 33, 198, 15);
        g.fillRect(x + 39, y + 53, 142, 15);

        g.setColor(0xe5994e);
        g.fillRect(x + 39 + 42, y + 53 + 1, 91, 13);
        g.drawImage(cursorImage, x + 39 + 4, y + 53 + 1, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xccf864);
        // Volume is treated as a percentage of the 87 px bar. For example, volume 50 gives 43 px.
        g.fillRect(x + 39 + 42 + 2, y + 53 + 1 + 4, 87 * Settings.volume / 100, 5);
        GameUtil.drawSignedNumber(g, HudOverlay.damageNumImages, HudOverlay.damageNumImages[14], Settings.volume, x + 39 + 42 + 2 + 44, y + 53 + 1, 0, false);

        g.setColor(0xf8c864);
        g.fillRect(x + 11, y + 53 + 20, 198, 15);

        // Row 0 is drawn normally. Rows 1..4 are clipped to the window below it and pushed down by
        // pointerX. At pointerX = scrollHeight, row 1 starts at y+173, below the clip, so the rows
        // vanish.
        for (int i = 0, id = listStart; i < 5; i++) {
            if (i > 0) {
                g.setClip(x + 11, y + 73 + 15 + 16, 198, scrollHeight);

                g.setColor(0xf8c864);
                g.fillRect(x + 60, y + 73 + 17 + (16 * i) + pointerX, 99, 15);

                g.setColor(0xe5994e);
                g.fillRect(x + 60 + 9, y + 73 + 17 + 1 + (16 * i) + pointerX, 99 - 18, 13);
                // (i + id) % 9 cycles through the nine animation frames from listStart.
                g.drawImage(animationFrames[(i + id) % 9], x + 60 + 50, y + 73 + 17 + 1 + (16 * i) + pointerX, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, 240, 320);

            } else {

                // This shade only happens while editing the list (subState 2, closeStep 1). y + 90
                // is the same row-0 position as y + 73 + 17.
                if (subState == 2 && closeStep == 1) {
                    g.setColor(0xe5994e);
                    g.fillRect(x + 60, y + 90, 99, 15);
                } else {
                    g.setColor(0xf8c864);
                    g.fillRect(x + 60, y + 73 + 17 + (16 * i), 99, 15);
                }
                g.setColor(0xe5994e);
                g.fillRect(x + 60 + 9, y + 73 + 17 + 1 + (16 * i), 99 - 18, 13);
                g.drawImage(animationFrames[(i + id) % 9], x + 60 + 50, y + 73 + 17 + 1 + (16 * i), Graphics.HCENTER | Graphics.TOP);
            }
        }

        // The list moves 30 px per frame toward scrollHeight (hidden) or 0 (shown), clamped at
        // both ends.
        if (hasTarget) {
            pointerX += 9 + 21;
            if (pointerX > scrollHeight) {
                pointerX = scrollHeight;
            }
        } else {
            pointerX -= 9 + 21;
            if (pointerX < 0) {
                pointerX = 0;
            }
        }

        g.setColor(0xf8c864);
        g.fillRect(x + 11, y + 171, 198, 15);

        switch (subState) {
            case 0:
                HudOverlay.drawKeyLeft(g, hudX);
                HudOverlay.drawKeyRight(g, helpCursor);
                break;
            case 1:
                // closeStep picks which of the three rows is highlighted: volume (y+33), list
                // (y+73) or bottom row (y+171).
                switch (closeStep) {
                    case 0:
                        g.setColor(0xe5994e);
                        g.fillRect(x + 11, y + 33, 198, 15);
                        break;
                    case 1:
                        g.setColor(0xe5994e);
                        g.fillRect(x + 11, y + 73, 198, 15);
                        break;
                    case 2:
                        g.setColor(0xe5994e);
                        g.fillRect(x + 11, y + 171, 198, 15);
                        break;
                }
                HudOverlay.drawKeyLeft(g, hudX);
                HudOverlay.drawKeyRight(g, helpCursor);
                break;
            case 2:
                switch (closeStep) {
                    case 0:
                        int cursorY = y + 53 + 1 + 6;
                        // The arrows bracket the 91 px volume strip and bob outward with
                        // bobOffsets.
                        g.drawImage(arrowImages[0], x + 39 + 42 - 2 - bobOffsets[GameConfig.counter % bobOffsets.length], cursorY, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(arrowImages[1], x + 39 + 42 + 2 + 91 + bobOffsets[GameConfig.counter % bobOffsets.length], cursorY, Graphics.HCENTER | Graphics.VCENTER);
                        HudOverlay.drawKeyRight(g, helpCursor);
                        break;
                    case 1:
                        HudOverlay.drawKeyLeft(g, hudX);
                        HudOverlay.drawKeyRight(g, helpCursor);
                        break;
                    case 2:
                        g.setColor(0xe5994e);
                        // confirmIndex picks the left (x 70) or right (x 155) box. backImages sit
                        // 1 px inside each box.
                        if (confirmIndex == 0) {
                            g.fillRect(70, y + 171 + 20, 15, 15);
                        } else {
                            g.fillRect(155, y + 171 + 20, 15, 15);
                        }
                        HudOverlay.drawKeyLeft(g, hudX);
                        HudOverlay.drawKeyRight(g, helpCursor);
                        break;
                }
                break;
            case 3:
                g.setClip(x + 11, y + 73 + 15 + 16, 198, scrollHeight);
                g.setColor(0x824f10);
                g.setFont(GameConfig.font);
                // Help lines are spaced fontHeight + 2 apart and scroll up through the same
                // clipped window as the list.
                for (int i = 0; i < helpLines.length; i++) {
                    g.drawString(helpLines[i], x + 11 + 1, y + (GameConfig.fontHeight + 2) * i + 73 + 15 + 16 + pointerY, Graphics.TOP | Graphics.LEFT);
                }
                // After the last line passes textHeight px above the window, the text restarts
                // from scrollHeight at the bottom.
                if (pointerY-- < -textHeight) {
                    pointerY = scrollHeight;
                }
                g.setClip(0, 0, 240, 320);
                HudOverlay.drawKeyRight(g, helpCursor);
                break;
        }

        g.drawImage(menuFrames[0], x + 60 + 50, y + 33, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(menuFrames[1], x + 60 + 50, y + 73, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(menuFrames[2], x + 60 + 50, y + 171, Graphics.HCENTER | Graphics.TOP);

        switch (subState) {
            case 2:
                switch (closeStep) {
                    case 1:
                        // Up and down arrows mark the top (y+88) and bottom (y+104+scrollHeight)
                        // of the list window.
                        g.drawImage(arrowImages[2], x + 60 + 50, y + 73 + 15 - bobOffsets[GameConfig.counter % bobOffsets.length], Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(arrowImages[3], x + 60 + 50, y + 73 + 15 + 16 + scrollHeight + bobOffsets[GameConfig.counter % bobOffsets.length], Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(backImages[0], 71, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(backImages[1], 156, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        g.drawImage(backImages[0], 71, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(backImages[1], 156, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                break;
            default:
                g.drawImage(backImages[0], 71, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawImage(backImages[1], 156, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
