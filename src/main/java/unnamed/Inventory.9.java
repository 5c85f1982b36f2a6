package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

/**
 * Inventory screen. The state bytes are static, so every instance shares them. phase picks one of
 * two tabs. subState 0 shows the tab arrows, from 1 on the category is highlighted, 2 highlights a
 * list row, and 3 overlays the HUD panel.
 */
public final class Inventory implements KeyHandler {
    private static byte screenState = 0;
    private static byte phase = 0;
    private static byte subState = 0;
    private static byte cursorMode = 0;
    private Image[] idleFrames;
    private Image[] arrowImages;
    /**
     * One bob cycle lasts 18 frames, going from 0 to 3 pixels and back. It is indexed by
     * GameConfig.counter modulo the length.
     */
    private byte[] bobOffsets = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};
    private Image[] buyButtonImages;
    private Image[] buttonImages2;
    private Image[] deathFrames;
    private Image[] skillIcons;
    public static Image[] iconFrames;
    private int cursorIndex = 0;
    private int scrollOffset = 0;
    public static Image[] cursorIcons;
    private Image[] arrowImages2;
    private int hudX = 0;
    private int helpCursor = 0;
    private Image[] buttonImages3;
    private int messageTimer = 0;
    public static Image[] armImages;
    private Image chiyoushuImage;
    private int category = 0;
    private int cursorRow3 = 0;
    private int pageOffset = 0;
    private int quantity = 1;
    public static String currentText;
    private int scrollLimitX;
    private int height;
    public static String[] descLines;
    private int frameCounter = 0;
    private int blinkMin;
    private int animTimer;
    private boolean actionPending = false;
    private boolean dirty = false;
    private int frameCounter2 = 0;

    /**
     * Draws the whole screen at (x, y) once per frame: a 221x231 frame, the tabs, category boxes,
     * a five-row list, the text area and overlays. It also advances the scroll and message timers
     * as a side effect.
     */
    private void drawPanel(Graphics g, int x, int y) {
        int i = y;
        int i2 = x;
        g.setColor(8539920);
        g.fillRect(i2, i, 221, 231);
        g.setColor(5910288);
        g.drawRect(i2 - 1, i - 1, 222, 232);
        g.setColor(16640189);
        g.fillRect(i2 + 1, i + 16, 219, 213);
        g.setColor(16304228);
        g.drawRect(i2 + 3, i + 20, 214, 205);
        g.setColor(16304228);
        g.drawRect(i2 + 4, i + 21, 212, 203);
        g.setColor(16304228);
        g.drawRect(i2 + 9, i + 26, 202, 188);
        g.setColor(16304228);
        g.drawRect(i2 + 10, i + 27, 200, 186);
        for (int i3 = 0; i3 < 2; i3++) {
            // The two tabs sit 30 pixels apart. The selected tab uses buttonImages2 and is drawn
            // two pixels higher than the other.
            g.drawImage(idleFrames[i3], x + 5 + (i3 * 30), y - 2, 20);
            if (phase == i3) {
                g.drawImage(buttonImages2[i3], x + 5 + (i3 * 30) + 15, y, 17);
            } else {
                g.drawImage(buyButtonImages[i3], x + 5 + (i3 * 30) + 15, y + 2, 17);
            }
        }
        if (subState == 0) {
            // The arrows flank the tab under phase and bob outward: the left one by the negated
            // offset, the right one by the offset. Anchor 3 centers the image on the point.
            g.drawImage(this.arrowImages[0], (x + 5) + (phase * 30) + -3 + (-bobOffsets[GameConfig.counter % bobOffsets.length]), (y - 2) + 10, 3);
            g.drawImage(this.arrowImages[1], (x + 5) + (phase * 30) + 30 + 3 + bobOffsets[GameConfig.counter % bobOffsets.length], (y - 2) + 10, 3);
        }
        switch (phase) {
            case 0:
                g.setColor(15046990);
                g.fillRect(x + 11, y + 28, 29, 15);
                switch (this.category) {
                    case 0:
                        g.drawImage(this.arrowImages2[2], (x + 11) + 2, (y + 28) + 1, 20);
                        break;
                    case 1:
                        g.drawImage(this.arrowImages2[0], (x + 11) + 2, (y + 28) + 1, 20);
                        break;
                    case 2:
                        g.drawImage(this.arrowImages2[1], (x + 11) + 2, (y + 28) + 1, 20);
                        break;
                }
                break;
            case 1:
                // Phase 1 shows three category boxes 30 pixels apart, starting at x+64. The
                // current one is highlighted only when subState is not 0.
                for (int i4 = 0; i4 < 3; i4++) {
                    if (this.category == i4) {
                        if (subState != 0) {
                            g.setColor(15046990);
                        } else {
                            g.setColor(16304228);
                        }
                    } else {
                        g.setColor(16304228);
                    }
                    g.fillRect((x + 35) + 14 + (i4 * 30) + 15, y + 28, 29, 15);
                    switch (i4) {
                        case 0:
                            g.drawImage(this.arrowImages2[2], ((x + 35) + 14 + (i4 * 30) + 2) + 15, (y + 28) + 1, 20);
                            break;
                        case 1:
                            g.drawImage(this.arrowImages2[0], ((x + 35) + 14 + (i4 * 30) + 2) + 15, (y + 28) + 1, 20);
                            break;
                        case 2:
                            g.drawImage(this.arrowImages2[1], ((x + 35) + 14 + (i4 * 30) + 2) + 15, (y + 28) + 1, 20);
                            break;
                    }
                }
                break;
        }
        g.setColor(15046990);
        g.drawLine(x + 11, y + 43, (x + 11) + 199, y + 43);
        g.drawLine(x + 11, y + 44, (x + 11) + 199, y + 44);
        // Five rows, 16 pixels apart; i6 is the entry index, pageOffset plus the row. For example,
        // pageOffset 3 shows entries 3 to 7, with row 2 at y+79.
        int i5 = 0;
        int i6 = this.pageOffset;
        while (i5 < 5) {
            g.setColor(16304228);
            g.fillRect(x + 13, (y + 47) + (i5 << 4), 189, 15);
            // In subState 2 the row at cursorRow3 is drawn by HudOverlay.drawItemPreview instead
            // of the plain bar.
            if (subState == 2) {
                g.setColor(15046990);
                if (this.cursorRow3 == i5) {
                    HudOverlay.drawItemPreview(g, x + 13, (y + 47) + 1 + (i5 << 4), 189, 13);
                } else {
                    g.fillRect((x + 13) + 15, (y + 47) + 1 + (i5 << 4), 174, 13);
                }
            } else {
                g.setColor(15046990);
                g.fillRect((x + 13) + 15, (y + 47) + 1 + (i5 << 4), 174, 13);
            }
            switch (phase) {
                case 0:
                    switch (this.category) {
                        case 0:
                            if (Inventory2.getInstance().getTacticCount() != 0 && i5 < Inventory2.getInstance().getTacticCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getTactic(i6)[0])], (x + 13) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                g.drawImage(iconFrames[Inventory2.getInstance().getTactic(i6)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getItemData(Inventory2.getInstance().getTactic(i6)[0])[7], ((x + 13) + 15) + 83, (((y + 47) + 1) + (i5 << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (Inventory2.getInstance().getSkillCount() != 0 && i5 < Inventory2.getInstance().getSkillCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getSkill(i6)[0])], (x + 13) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                g.drawImage(deathFrames[Inventory2.getInstance().getSkill(i6)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getWeaponData(Inventory2.getInstance().getSkill(i6)[0])[24], ((x + 13) + 15) + 83, (((y + 47) + 1) + (i5 << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (Inventory2.getInstance().getMoveCount() != 0 && i5 < Inventory2.getInstance().getMoveCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getMove(i6)[0])], (x + 13) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                // The clip limits the icon to 60x13, so only its left part shows.
                                // The clip is reset to the full 240x320 screen right after,
                                // because later drawing assumes no clip.
                                g.setClip((x + 13) + 15 + 2, (y + 47) + 1 + (i5 << 4), 60, 13);
                                g.drawImage(skillIcons[Inventory2.getInstance().getMove(i6)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                g.setClip(0, 0, 240, 320);
                                MainMenu.drawNumber(g, ItemDatabase.getAccessoryData(Inventory2.getInstance().getMove(i6)[0])[17], ((x + 13) + 15) + 83, (((y + 47) + 1) + (i5 << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                    }
                    break;
                case 1:
                    switch (this.category) {
                        case 0:
                            if (Inventory2.getInstance().getItemCount() != 0 && i5 < Inventory2.getInstance().getItemCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(i6)[0])], (x + 13) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                g.drawImage(iconFrames[Inventory2.getInstance().getItem(i6)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getItemData(Inventory2.getInstance().getItem(i6)[0])[8], ((x + 13) + 15) + 83, (((y + 47) + 1) + (i5 << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (Inventory2.getInstance().getWeaponCount() != 0 && i5 < Inventory2.getInstance().getWeaponCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getWeapon(i6)[0])], (x + 13) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                g.drawImage(deathFrames[Inventory2.getInstance().getWeapon(i6)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getWeaponData(Inventory2.getInstance().getWeapon(i6)[0])[25], ((x + 13) + 15) + 83, (((y + 47) + 1) + (i5 << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (Inventory2.getInstance().getAccessoryCount() != 0 && i5 < Inventory2.getInstance().getAccessoryCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getAccessory(i6)[0])], (x + 13) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                g.setClip((x + 13) + 15 + 2, (y + 47) + 1 + (i5 << 4), 60, 13);
                                g.drawImage(skillIcons[Inventory2.getInstance().getAccessory(i6)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (i5 << 4), 20);
                                g.setClip(0, 0, 240, 320);
                                MainMenu.drawNumber(g, ItemDatabase.getAccessoryData(Inventory2.getInstance().getAccessory(i6)[0])[18], ((x + 13) + 15) + 83, (((y + 47) + 1) + (i5 << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                    }
                    break;
            }
            i5++;
            i6++;
        }
        g.setColor(16304228);
        // The title strip is fontHeight+2 tall at y+127. The description box starts one pixel
        // below it and fills the rest of the 83 pixels. For example, font height 12 gives a
        // 14-pixel strip and a 68-pixel box.
        g.fillRect(x + 13, y + 127, 194, GameConfig.fontHeight + 2);
        g.setColor(16304228);
        g.fillRect(x + 13, y + 127 + GameConfig.fontHeight + 2 + 1, 194, 83 - ((GameConfig.fontHeight + 2) + 1));
        switch (subState) {
            case 0:
            case 1:
                break;
            default:
                boolean z = false;
                switch (this.category) {
                    case 0:
                        z = Inventory2.getInstance().getTacticCount() == 0;
                        break;
                    case 1:
                        z = Inventory2.getInstance().getSkillCount() == 0;
                        break;
                    case 2:
                        z = Inventory2.getInstance().getMoveCount() == 0;
                        break;
                }
                if (!z) {
                    g.setColor(8539920);
                    g.setFont(GameConfig.font);
                    g.setClip(x + 13, y + 127, 194, GameConfig.fontHeight + 2);
                    g.drawString(currentText, (x + 18) + this.height, (y + 127) + 1, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(x + 13, y + 127 + GameConfig.fontHeight + 2 + 1, 194, 83 - ((GameConfig.fontHeight + 2) + 1));
                    for (int i7 = 0; i7 < descLines.length; i7++) {
                        // Each line sits fontHeight+1 below the previous one, shifted by animTimer
                        // and clipped to the description box.
                        g.drawString(descLines[i7], x + 13 + 4, (y + (i7 * (GameConfig.fontHeight + 1)) + 143) + this.animTimer, 20);
                    }
                    g.setClip(0, 0, 240, 320);
                }
                // After a short pause the title scrolls left; the description keeps scrolling up
                if (this.frameCounter < 80) {
                    this.frameCounter++;
                } else {
                    // This is a post-decrement, so the wrap tests the value from before this
                    // frame's step. Once the title has moved left past its own width
                    // (scrollLimitX) it restarts at 192, near the right edge of the 194-pixel
                    // strip. For example, a 100-pixel title runs from 0 down to -101, then jumps
                    // to 192.
                    int i8 = this.height;
                    this.height = i8 - 1;
                    if (i8 < (-this.scrollLimitX)) {
                        this.height = 192;
                    }
                }
                // The description rises one pixel per frame from the 90 set by showDescription.
                // Once the old value is below minus the total text height (blinkMin), it restarts
                // at 70. For example, 4 lines at font height 12 give blinkMin 52, so it runs down
                // to -53. Both counters advance even when the list is empty and nothing is drawn.
                int i9 = this.animTimer;
                this.animTimer = i9 - 1;
                if (i9 < (-this.blinkMin)) {
                    this.animTimer = 70;
                    break;
                }
                break;
        }
        if (subState > 1) {
            switch (phase) {
                case 0:
                    switch (this.category) {
                        case 0: {
                            int i10 = 0;
                            // The null check leaves the count at 0 when there is no entry at this
                            // position.
                            if (Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3) != null) {
                                i10 = Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3)[1];
                            }
                            g.drawImage(this.chiyoushuImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.damageNumImages, i10, ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                        }
                    }
                    break;
                case 1:
                    switch (this.category) {
                        case 0:
                            g.drawImage(this.chiyoushuImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.damageNumImages, Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3)[1], ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                        case 1:
                            g.drawImage(this.chiyoushuImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.damageNumImages, 1, ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                        case 2:
                            g.drawImage(this.chiyoushuImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.damageNumImages, 1, ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                    }
                    break;
            }
        }
        // subState 3 overlays HudOverlay's panel, plus the quantity preview when the panel mode is
        // 1. The key hints come after, so they stay on top in every state.
        switch (phase) {
            case 0:
                switch (subState) {
                    case 0:
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                    case 1:
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                    case 2:
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                    case 3:
                        HudOverlay.drawPanel(g);
                        if (HudOverlay.getPanelMode() == 1) {
                            drawItemPreview(g, 240 >> 1, 320 >> 1, 132, 78);
                        }
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                    case 1:
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                    case 2:
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                    case 3:
                        HudOverlay.drawPanel(g);
                        if (HudOverlay.getPanelMode() == 1) {
                            drawItemPreview(g, 240 >> 1, 320 >> 1, 132, 78);
                        }
                        HudOverlay.drawKeyLeft(g, this.hudX);
                        HudOverlay.drawKeyRight(g, this.helpCursor);
                        break;
                }
                break;
        }
        if (HudOverlay.getTextState() == 1) {
            // While the text state is 1 the timer counts down each frame. Once its old value is
            // negative, startTextClose is called, and again every frame until the state changes.
            int i11 = this.messageTimer;
            this.messageTimer = i11 - 1;
            if (i11 < 0) {
                HudOverlay.startTextClose();
            }
        }
        // Drawn last, so any message box covers the whole panel.
        HudOverlay.drawText(g);
    }

    /**
     * Draws at fixed screen coordinates. i takes a per-entry value from the item tables: column 7,
     * 24 or 17 in phase 0, and 8, 25 or 18 in phase 1. The total, i times quantity, is shown below
     * it.
     */
    private void drawItemPreview(Graphics g, int x, int y, int w, int h) {
        int i = 0;
        g.setColor(16304228);
        g.fillRect(65, 132, 110, 15);
        g.setColor(15046990);
        g.fillRect(80, 133, 94, 13);
        switch (this.category) {
            case 0:
                switch (phase) {
                    case 0:
                        i = ItemDatabase.getItemData(Inventory2.getInstance().getTactic(this.pageOffset + this.cursorRow3)[0])[7];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getTactic(this.pageOffset + this.cursorRow3)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(iconFrames[Inventory2.getInstance().getTactic(this.pageOffset + this.cursorRow3)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                    case 1:
                        i = ItemDatabase.getItemData(Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3)[0])[8];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(iconFrames[Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                }
                MainMenu.drawNumber(g, i, 76, 150);
                break;
            case 1:
                switch (phase) {
                    case 0:
                        i = ItemDatabase.getWeaponData(Inventory2.getInstance().getSkill(this.pageOffset + this.cursorRow3)[0])[24];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getSkill(this.pageOffset + this.cursorRow3)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(deathFrames[Inventory2.getInstance().getSkill(this.pageOffset + this.cursorRow3)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                    case 1:
                        i = ItemDatabase.getWeaponData(Inventory2.getInstance().getWeapon(this.pageOffset + this.cursorRow3)[0])[25];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getWeapon(this.pageOffset + this.cursorRow3)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(deathFrames[Inventory2.getInstance().getWeapon(this.pageOffset + this.cursorRow3)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                }
                MainMenu.drawNumber(g, i, 76, 150);
                break;
            case 2:
                switch (phase) {
                    case 0:
                        i = ItemDatabase.getAccessoryData(Inventory2.getInstance().getMove(this.pageOffset + this.cursorRow3)[0])[17];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getMove(this.pageOffset + this.cursorRow3)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(skillIcons[Inventory2.getInstance().getMove(this.pageOffset + this.cursorRow3)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                    case 1:
                        i = ItemDatabase.getAccessoryData(Inventory2.getInstance().getAccessory(this.pageOffset + this.cursorRow3)[0])[18];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getAccessory(this.pageOffset + this.cursorRow3)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(skillIcons[Inventory2.getInstance().getAccessory(this.pageOffset + this.cursorRow3)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                }
                MainMenu.drawNumber(g, i, 76, 150);
                break;
            case 3:
                // Category 3 shows 0 and leaves i at 0, so the total is 0 as well.
                MainMenu.drawNumber(g, 0, 76, 150);
                break;
        }
        g.setColor(16304228);
        g.fillRect(65, (132 + 15) + 17, 110, 15);
        g.setColor(15046990);
        g.fillRect(94, ((132 + 15) + 17) + 1, 110 - 30, 13);
        // The second bar holds the quantity, centered at (131, 167) between the bobbing arrows.
        g.drawImage(cursorIcons[4], 67, ((132 + 15) + 17) + 1, 20);
        // Holding a key changes the quantity once, then repeats after a short delay
        if (this.actionPending) {
            if (this.frameCounter2 < 10) {
                // The counter reads 1 on the first step, so one change happens at once. Readings 2
                // to 9 change nothing, and from 10 on the quantity changes every frame. The clamps
                // keep it within 1 to 99.
                if (this.frameCounter2 == 1) {
                    this.quantity--;
                    if (this.quantity < 1) {
                        this.quantity = 1;
                    }
                }
                this.frameCounter2++;
            } else {
                this.quantity--;
                if (this.quantity < 1) {
                    this.quantity = 1;
                }
            }
        } else if (this.dirty) {
            if (this.frameCounter2 < 10) {
                if (this.frameCounter2 == 1) {
                    this.quantity++;
                    if (this.quantity > 99) {
                        this.quantity = 99;
                    }
                }
                this.frameCounter2++;
            } else {
                this.quantity++;
                if (this.quantity > 99) {
                    this.quantity = 99;
                }
            }
            switch (phase) {
                case 0:
                    // The total of value times quantity must stay at or below 999999, so a step
                    // that crosses it is undone. For example, a value of 20000 stops at 49,
                    // because 50 would give 1000000. This is checked only when increasing.
                    if (i * this.quantity > 999999) {
                        this.quantity--;
                    }
                    break;
                case 1:
                    switch (this.category) {
                        case 0:
                            // In phase 1 the quantity can never exceed the count stored in the
                            // selected entry's second slot.
                            if (this.quantity > Inventory2.getInstance().getItem(this.pageOffset + this.cursorRow3)[1]) {
                                this.quantity--;
                                break;
                            }
                            break;
                        // Categories 1 and 2 hold the quantity at 1. Case 1 falls through into
                        // case 2, which applies the same test.
                        case 1:
                            if (this.quantity > 1) {
                                this.quantity--;
                                break;
                            }
                        case 2:
                            if (this.quantity > 1) {
                                this.quantity--;
                                break;
                            }
                            break;
                    }
            }
        }
        GameUtil.drawCenteredNumber(g, HudOverlay.damageNumImages, null, this.quantity, 131, 167);
        g.drawImage(this.arrowImages[0], 101 + (-bobOffsets[GameConfig.counter % bobOffsets.length]), ((132 + 15) + 17) + 2 + 3 + 3, 3);
        g.drawImage(this.arrowImages[1], 161 + bobOffsets[GameConfig.counter % bobOffsets.length], ((132 + 15) + 17) + 2 + 3 + 3, 3);
        // The total is value times quantity; for example, 150 times 12 shows 1800.
        MainMenu.drawNumber(g, i * this.quantity, 87, 182);
    }

    private void drawOptionList(Graphics g) {
        g.setColor(16640189);
        // The box is two rows of fontHeight+4, starting that far above the screen middle, so it is
        // sized for exactly two options. The row equal to subState is highlighted, and anchor 17
        // centers each label on x=120.
        g.fillRect(10, (320 >> 1) - (GameConfig.fontHeight + 4), 220, ((GameConfig.fontHeight + 4) * 2) << 0);
        for (int i = 0; i < choiceOptions[phase].length; i++) {
            if (subState == i) {
                g.setColor(15046990);
                g.fillRect(10, ((320 >> 1) - (GameConfig.fontHeight + 4)) + ((GameConfig.fontHeight + 4) * i), 220, GameConfig.fontHeight + 4);
            }
        }
        g.setColor(7691279);
        g.setFont(GameConfig.font);
        for (int i2 = 0; i2 < choiceOptions[phase].length; i2++) {
            g.drawString(choiceOptions[phase][i2], 240 >> 1, ((320 >> 1) - (GameConfig.fontHeight + 2)) + ((GameConfig.fontHeight + 4) * i2), 17);
        }
        g.setColor(4667256);
        g.drawRect(10, (320 >> 1) - (GameConfig.fontHeight + 4), 220, ((GameConfig.fontHeight + 4) * 2) << 0);
        HudOverlay.drawKeyLeft(g, this.hudX);
    }

    /**
     * Draws a 188x60 card. data[0] == -1 marks an empty slot: only a single character is drawn,
     * centered at x=120 whatever x is. Otherwise data[0] picks the save icon, data[1] to data[3]
     * go to drawNumber, data[4] picks an icon, data[5] is a number and data[6] is the count of
     * faces.
     */
    private static void drawCard(Graphics graphics, int[] data, int x, int y, int borderColor) {
        graphics.setColor(16304228);
        graphics.fillRect(x, y, 188, 60);
        if (data[0] == -1) {
            graphics.setColor(8539920);
            graphics.setFont(GameConfig.font);
            graphics.drawString("\u7a7a", 120, y + 16, 17);
            return;
        }
        graphics.drawImage(MainMenu.saveIcons[data[0]], x + 3, y + 2, 20);
        GameUtil.drawNumber(graphics, HudOverlay.damageNumImages, x + 3, ((y + 2) + 14) + 2, data[1], data[2], data[3], -1);
        // Icons are loaded on first use and cached in MainMenu's arrays, so each file is read once
        // per index. data[4] and data[6] must stay within those arrays.
        if (MainMenu.msIcons[data[4]] == null) {
            MainMenu.msIcons[data[4]] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/ms_").append(data[4]).append(".png").toString());
        }
        graphics.drawImage(MainMenu.msIcons[data[4]], x + 3, y + 32, 20);
        MainMenu.drawNumber(graphics, data[5], x + 3, y + 48);
        for (int i = 0; i < data[6]; i++) {
            if (MainMenu.faceIcons[i] == null) {
                MainMenu.faceIcons[i] = ImageLoader.loadImage(new StringBuffer().append("/attack/aface_").append(i).append(".png").toString());
            }
            // The faces sit 30 pixels apart from x+93. For example, three faces go at x+93, x+123
            // and x+153.
            graphics.drawImage(MainMenu.faceIcons[i], (x + 1 + 92) + (i * 30), y, 20);
        }
    }

    /**
     * Prepares the text for a new entry. The title waits 80 frames at offset 0. The description is
     * split at '&' and wrapped to 176 pixels. blinkMin is the text's total height, and the
     * description starts 90 pixels below its rest position.
     */
    private void showDescription(int index) {
        this.frameCounter = 0;
        currentText = skillDescriptions[index][0];
        this.scrollLimitX = GameConfig.font.stringWidth(currentText);
        this.height = 0;
        descLines = GameUtil.wrapText(GameConfig.font, skillDescriptions[index][1], '&', 176);
        this.blinkMin = descLines.length * (GameConfig.fontHeight + 1);
        this.animTimer = 90;
    }

    /**
     * An animTimer of 0 puts the description at its rest position at the top of its box. The
     * cursor goes back to 0 too.
     */
    private void resetScroll() {
        this.height = 0;
        this.animTimer = 0;
        this.cursorIndex = 0;
        this.frameCounter = 0;
    }
}
