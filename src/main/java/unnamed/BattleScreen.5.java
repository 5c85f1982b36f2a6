package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class BattleScreen implements KeyHandler {
    public static boolean paused = false;
    public static int turnCount = 0;
    public static int screenState = -100;
    private int activeIndex = 0;
    private int attackPhase = 0;
    private int action = -1;
    private int cursor = 1;
    private static byte resonData = 0;
    public static boolean battleFlag = false;
    public static Image cursorImage;
    public static Image addHpImage;
    public static Image actionImage;
    private static Image backgroundImage;
    private static Image[] effectFrames;
    private static AnimatedSprite attackSprite;
    private static int bgX;
    private static int bgY;
    private int cursor2;
    private int scrollMeas;
    private int infoW;
    private int infoH;
    private int hitCount = 0;
    private int comboCount = 0;
    private int health = 0;
    private Unit hero4;
    private Unit hero1;
    public static final int[][] slotPositions = {
        {40, 160}, {60, 200}, {40, 240},
        {200, 160}, {180, 200}, {200, 240}
    };
    private static int[] anchorPos = {120, 200};
    private final int[][] hitBoxes = {
        {50, 71}, {30, 97}, {39, 130}, {74, 139}, {100, 117}
    };
    private Image[] aHeadImages;
    public static AnimatedSprite pipSprite;
    public static Image logoImage;
    private Vector actionQueue = new Vector();
    public static MagicEffects dialogPanel;
    private boolean aborted = false;
    private boolean highlightBottom = false;
    private int[] colorPalette = {
        16711680, 16711782, 16711902, 12189951, 4718847, 12543, 46335,
        65484, 65400, 65310, 11075328, 15793920, 16756224, 16736256
    };
    private String emptyText = "\u65e0";

    private void drawUnitCard(Graphics g, Unit unit, int cx, int cy) {
        if (unit == null) return;
        // The card is placed vertically by the unit's own offsetY, added to a fixed base of 240.
        // Only cx comes from the caller.
        int yOffset = 240 + unit.offsetY;
        g.setColor(16640189);
        g.fillRect(cx, yOffset, 80, 80);
        g.setColor(8539920);
        g.drawRect(cx, yOffset, 80, 80);
        g.drawLine(cx, yOffset + 4 + 16, cx + 80, yOffset + 4 + 16);
        g.drawLine(cx, yOffset + 4 + 32, cx + 80, yOffset + 4 + 32);
        g.drawLine(cx, yOffset + 4 + 48, cx + 80, yOffset + 4 + 48);
        g.setColor(8539920);
        g.fillRect(cx, yOffset, 80, 4);
        g.setColor(13988932);
        g.fillRect(cx + 1, yOffset + 1, 77, 2);
        g.setColor(16774656);
        // This scales a 0..1000 permille value to the 76 px bar. For example, 500 gives
        // 500*76/1000 = 38 px. Multiplying before dividing keeps the integer result from
        // collapsing to 0.
        g.fillRect(cx + 1, yOffset + 1, (unit.hpPermille() * 76 / 1000), 2);
        g.drawImage(Assets.statusIcons[4], cx + 2, yOffset + 4 + 2, 20);
        g.setColor(16304228);
        g.fillRect(cx + 16, yOffset + 4 + 2, 62, 13);
        for (int j = 0; j < unit.maxPips(); j++) {
            g.drawImage(Assets.gaugeCell, cx + 16 + 3 + 6 + j * 11, yOffset + 4 + 9, 3);
            // While pips are being gained (pendingDelta > 0), only the pips that were already held
            // are drawn as full. The newly gained ones are animated separately below. For example,
            // pipCount 4 with pendingDelta 2 fills cells 0 and 1 here.
            if (unit.pendingDelta > 0) {
                if (j < unit.pipCount() - unit.pendingDelta) {
                    Assets.fillSprite.draw(g, cx + 16 + 3 + 6 + j * 11, yOffset + 4 + 9);
                }
            } else {
                if (j < unit.pipCount()) {
                    Assets.fillSprite.draw(g, cx + 16 + 3 + 6 + j * 11, yOffset + 4 + 9);
                }
            }
        }
        // A gain plays pipSprite backwards from effectFrame down to 0 over the gained cells. A
        // loss plays it forwards over the cells just past pipCount. The frame moves one step per
        // paint, so the animation speed follows the repaint rate. When it finishes, pendingDelta
        // is cleared, which ends the animation.
        if (unit.pendingDelta > 0) {
            for (int j = 0; j < unit.pendingDelta; j++) {
                pipSprite.setFrame(unit.effectFrame);
                // The gained cells start at index pipCount - pendingDelta, so they sit right after
                // the pips that were already full.
                pipSprite.draw(g, cx + 16 + 3 + 6 + (unit.pipCount() - unit.pendingDelta) * 11 + j * 11, yOffset + 4 + 9);
            }
            unit.effectFrame--;
            if (unit.effectFrame < 0) {
                unit.effectFrame = 0;
                unit.pendingDelta = 0;
            }
        } else if (unit.pendingDelta < 0) {
            for (int j = 0; j < -unit.pendingDelta; j++) {
                pipSprite.setFrame(unit.effectFrame);
                // The lost cells start at pipCount, which is the first cell that is no longer
                // held.
                pipSprite.draw(g, cx + 16 + 3 + 6 + unit.pipCount() * 11 + j * 11, yOffset + 4 + 9);
            }
            unit.effectFrame++;
            // This resets once the last sprite frame has been shown. effectFrame therefore stays
            // within 0..frameCount-1 for the setFrame call.
            if (unit.effectFrame > pipSprite.frameCount() - 1) {
                unit.effectFrame = 0;
                unit.pendingDelta = 0;
            }
        }
        if (unit.actionState == -1) {
            if (aborted) {
                // The highlight colour cycles through colorPalette on the global counter. The
                // modulo keeps the index in range for any non-negative counter.
                g.setColor(colorPalette[GameConfig.counter % (colorPalette.length)]);
                g.drawRect(cx, yOffset, 80, 4);
                g.drawRect(cx - 1, yOffset - 1, 82, 6);
                g.drawRect(cx - 2, yOffset - 2, 84, 8);
            }
            if (highlightBottom) {
                g.setColor(colorPalette[GameConfig.counter % (colorPalette.length)]);
                g.drawRect(cx, yOffset + 4, 80, 16);
                g.drawRect(cx - 1, yOffset + 4 - 1, 82, 18);
                g.drawRect(cx + 1, yOffset + 4 + 1, 78, 14);
            }
        }
        g.drawImage(Assets.statusIcons[0], cx + 2, yOffset + 4 + 16 + 2, 20);
        g.setColor(16304228);
        g.fillRect(cx + 16, yOffset + 4 + 16 + 2, 62, 13);
        g.setColor(5404730);
        g.fillRect(cx + 16 + 3, yOffset + 4 + 16 + 9, 56, 5);
        g.setColor(13432932);
        // The fill width is 54*hp/maxHp() in integer math, so maxHp() must be non-zero. For
        // example, hp 30 of 60 gives 27 px. The maximum of 54 fits inside the 56 px trough with 1
        // px inset on each side.
        g.fillRect(cx + 16 + 3 + 1, yOffset + 4 + 16 + 9 + 1, 54 * unit.hp / unit.maxHp(), 3);
        GameUtil.drawNumbersAroundIcon(g, BorderImages.digitImages, BorderImages.digitImages[13], unit.hp, unit.maxHp(), cx + 16 + 3 + 25 + 3, yOffset + 4 + 16 + 1);
        g.drawImage(Assets.statusIcons[1], cx + 2, yOffset + 4 + 32 + 2, 20);
        g.setColor(16304228);
        g.fillRect(cx + 16, yOffset + 4 + 32 + 2, 62, 13);
        g.setColor(7820434);
        g.fillRect(cx + 16 + 3, yOffset + 4 + 32 + 9, 56, 5);
        g.setColor(14771448);
        // This uses the same scaling as the hp bar, so maxCooldown() must be non-zero. For
        // example, cooldown 1 of 3 gives 18 px.
        g.fillRect(cx + 16 + 3 + 1, yOffset + 4 + 32 + 9 + 1, 54 * unit.cooldown / unit.maxCooldown(), 3);
        GameUtil.drawNumbersAroundIcon(g, BorderImages.digitImages, BorderImages.digitImages[13], unit.cooldown, unit.maxCooldown(), cx + 16 + 3 + 25 + 3, yOffset + 4 + 32 + 1);
        // Only actionState values -1, -2 and -3 get a head icon. Any other value leaves the row
        // blank.
        switch (unit.actionState) {
            case -3:
                g.drawImage(aHeadImages[2], cx + 2, yOffset + 4 + 48 + 2, 20);
                break;
            case -2:
                g.drawImage(aHeadImages[1], cx + 2, yOffset + 4 + 48 + 2, 20);
                break;
            case -1:
                g.drawImage(aHeadImages[0], cx + 2, yOffset + 4 + 48 + 2, 20);
                break;
        }
    }

    private void drawNameTag(Graphics g, Unit unit, int cx, int cy) {
        if (unit == null) return;
        // the tag is placed by the unit's own offset only
        cx = unit.offsetX;
        g.setColor(16304228);
        g.fillRect(cx, cy, 80, GameConfig.wideCharWidth + 4 + 2);
        g.setColor(8539920);
        g.drawRect(cx, cy, 80, GameConfig.wideCharWidth + 4 + 2);
        g.setColor(8539920);
        g.fillRect(cx, cy + GameConfig.wideCharWidth, 80, 4);
        g.setColor(13988932);
        g.fillRect(cx + 1, cy + 1 + GameConfig.wideCharWidth, 77, 2);
        g.setColor(16774656);
        g.fillRect(cx + 1, cy + 1 + GameConfig.wideCharWidth, (unit.hpPermille() * 76 / 1000), 2);
        String name = unit.getName();
        // dark outline around the name, then the name itself in white
        g.setFont(GameConfig.font);
        // Drawing the name at four 1 px offsets before the centred white pass produces an outline.
        // The white pass must come last so it stays on top.
        g.setColor(8399122);
        g.drawString(name, cx + 1, cy, 20);
        g.drawString(name, cx - 1, cy, 20);
        g.drawString(name, cx, cy + 1, 20);
        g.drawString(name, cx, cy - 1, 20);
        // A colour of -1 is 0xFFFFFFFF, and setColor keeps only the low 24 bits, so this is white.
        g.setColor(-1);
        g.drawString(name, cx, cy, 20);
    }

    private void drawBattleState(Graphics g) {
        switch (screenState) {
            case 1:
                switch (attackPhase) {
                    case 0:
                        switch (action) {
                            case -1:
                                g.drawImage(backgroundImage, bgX, bgY, 20);
                                // Menu entry 0 is always drawn. Entries 1, 3 and 4 need at least
                                // one pip. Entry 2 also needs the unit not to be frozen. The
                                // cursor sprite is drawn on whichever entry is selected, whether
                                // or not that entry itself is visible.
                                for (int i = 0; i < 5; i++) {
                                    switch (i) {
                                        case 0:
                                            // hitBoxes holds the entry centres relative to the
                                            // background origin. Anchor 3 (HCENTER|VCENTER)
                                            // centres each icon on its point.
                                            g.drawImage(effectFrames[i], bgX + hitBoxes[i][0], bgY + hitBoxes[i][1], 3);
                                            break;
                                        case 1:
                                            if (getUnit(activeIndex).pipCount() > 0) {
                                                g.drawImage(effectFrames[i], bgX + hitBoxes[i][0], bgY + hitBoxes[i][1], 3);
                                            }
                                            break;
                                        case 2:
                                            if (getUnit(activeIndex).frozenTurns <= 0 && getUnit(activeIndex).pipCount() > 0) {
                                                g.drawImage(effectFrames[i], bgX + hitBoxes[i][0], bgY + hitBoxes[i][1], 3);
                                            }
                                            break;
                                        case 3:
                                            if (getUnit(activeIndex).pipCount() > 0) {
                                                g.drawImage(effectFrames[i], bgX + hitBoxes[i][0], bgY + hitBoxes[i][1], 3);
                                            }
                                            break;
                                        case 4:
                                            if (getUnit(activeIndex).pipCount() > 0) {
                                                g.drawImage(effectFrames[i], bgX + hitBoxes[i][0], bgY + hitBoxes[i][1], 3);
                                            }
                                            break;
                                    }
                                    if (cursor == i) {
                                        attackSprite.draw(g, bgX + hitBoxes[i][0], bgY + hitBoxes[i][1]);
                                    }
                                }
                                // The cursor sprite is advanced once per paint, after all entries,
                                // so it animates at one step per frame and not once per entry.
                                attackSprite.endFrame();
                                return;
                            case 1:
                                return;
                            case 2: {
                                int aX = 10;
                                int aY = 20;
                                drawWindowFrame(g, aX, aY);
                                switch (activeIndex) {
                                    case 3:
                                        g.drawImage(IconSet.attackIcons[1], aX + 10 + 10, aY + 20 + 20, 20);
                                        break;
                                    case 4:
                                        g.drawImage(IconSet.attackIcons[0], aX + 10 + 10, aY + 20 + 20, 20);
                                        break;
                                    case 5:
                                        g.drawImage(IconSet.attackIcons[2], aX + 10 + 10, aY + 20 + 20, 20);
                                        break;
                                }
                                for (int i = 0; i < 5; i++) {
                                    g.setColor(16304228);
                                    g.fillRect(aX + 60, aY + 31 + i * 16, 65, 15);
                                }
                                for (int i = 0; i < 3; i++) {
                                    g.setColor(16304228);
                                    g.fillRect(aX + 126, aY + 31 + i * 16, 82, 15);
                                    g.setColor(15046990);
                                    g.fillRect(aX + 126 + 29, aY + 31 + 1 + i * 16, 51, 13);
                                }
                                g.drawImage(Assets.headIcons[5], aX + 126 + 2, aY + 31 + 1, 20);
                                g.drawImage(Assets.rowIcons[6], aX + 126 + 2, aY + 31 + 1 + 16, 20);
                                g.drawImage(Assets.rowIcons[1], aX + 126 + 2, aY + 31 + 1 + 32, 20);
                                // A negative slot id marks an empty slot. Only filled slots look
                                // up their skill row, so slotKinds is never read for an empty slot
                                // here.
                                if (getUnit(activeIndex).slotIds[hitCount] >= 0) {
                                    // Column 0 of the skill row picks the weapon icon. Only the
                                    // values -2, -1, 1 and 2 draw anything.
                                    switch (AttackTable.getSkillRow(getUnit(activeIndex).slotKinds[hitCount])[0]) {
                                        case -2:
                                            g.drawImage(Assets.weaponIcons[1], aX + 126 + 29 + 1, aY + 31 + 1, 20);
                                            break;
                                        case -1:
                                            g.drawImage(Assets.weaponIcons[0], aX + 126 + 29 + 1, aY + 31 + 1, 20);
                                            break;
                                        case 1:
                                            g.drawImage(Assets.weaponIcons[2], aX + 126 + 29 + 1, aY + 31 + 1, 20);
                                            break;
                                        case 2:
                                            g.drawImage(Assets.weaponIcons[3], aX + 126 + 29 + 1, aY + 31 + 1, 20);
                                            break;
                                    }
                                    for (int i = 0; i < 5; i++) {
                                        // Cells are 8 px apart (i << 3). Column 10 of the skill
                                        // row gives how many of the 5 cells are filled, and values
                                        // above 5 fill all of them.
                                        g.drawImage(Assets.gaugeCell, aX + 126 + 29 + 1 + 7 + (i << 3), aY + 31 + 8 + 16, 3);
                                        if (i < AttackTable.getSkillRow(getUnit(activeIndex).slotKinds[hitCount])[10]) {
                                            Assets.fillSprite.draw(g, aX + 126 + 29 + 1 + 7 + (i << 3), aY + 31 + 8 + 16);
                                        }
                                    }
                                    Assets.fillSprite.endFrame();
                                    // Column 9 of the skill row is drawn as a centred number on
                                    // the third row.
                                    GameUtil.drawCenteredNumber(g, BorderImages.digitImages, BorderImages.digitImages[11], AttackTable.getSkillRow(getUnit(activeIndex).slotKinds[hitCount])[9], aX + 126 + 29 + 25, aY + 31 + 3 + 32);
                                }
                                g.setColor(16304228);
                                g.fillRect(aX + 18, aY + 112, 200 - 16, GameConfig.fontHeight + 2);
                                if (getUnit(activeIndex).slotIds[hitCount] >= 0) {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    // The clip confines the scrolling label to its strip.
                                    // Resetting it to 240x320 afterwards matters because later
                                    // drawing in this paint assumes the full screen.
                                    g.setClip(aX + 18, aY + 112, 200 - 16, 20);
                                    g.drawString(Assets.selectedLabel, aX + 18 + scrollMeas, aY + 112, 20);
                                    g.setClip(0, 0, 240, 320);
                                } else {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    g.setClip(aX + 18, aY + 112, 200 - 16, 20);
                                    g.drawString(emptyText, aX + 18 + 4, aY + 112, 20);
                                    g.setClip(0, 0, 240, 320);
                                }
                                g.setColor(16304228);
                                g.fillRect(aX + 18, aY + 140, 200 - 16, 70);
                                if (getUnit(activeIndex).slotIds[hitCount] >= 0) {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    g.setClip(aX + 18, aY + 140, 200 - 16, 70);
                                    for (int j = 0; j < Assets.detailLines.length; j++) {
                                        // Detail lines are spaced at fontHeight + 1, and the whole
                                        // block is shifted by cursor2 so it scrolls upward inside
                                        // the 70 px clip.
                                        g.drawString(Assets.detailLines[j], aX + 18 + 4, aY + j * (GameConfig.fontHeight + 1) + 140 + cursor2, 20);
                                    }
                                    g.setClip(0, 0, 240, 320);
                                } else {
                                    g.setColor(8539920);
                                    g.setFont(GameConfig.font);
                                    g.setClip(aX + 18, aY + 140, 200 - 16, 70);
                                    g.drawString(emptyText, aX + 18 + 4, aY + 140, 20);
                                    g.setClip(0, 0, 240, 320);
                                }
                                // hitCount selects both the highlighted row (16 px pitch) and the
                                // slot whose skill details are shown above.
                                BorderImages.drawBox(g, aX + 60, aY + 31 + 16 * hitCount, 65, 15);
                                // scroll the label left and the details up, wrapping once fully out of view
                                if (scrollMeas-- < -infoW) {
                                    scrollMeas = 200 - 16;
                                }
                                // The details scroll up 1 px per paint and restart at the bottom
                                // of the 70 px box once infoH has scrolled past the top.
                                if (cursor2-- < -infoH) {
                                    cursor2 = 70;
                                }
                                for (int slot = 0; slot < 5; slot++) {
                                    // Empty slots show the placeholder image. Filled slots index
                                    // skillIcons by their kind, so slotKinds must stay within that
                                    // array for every filled slot. Anchor 17 is TOP|HCENTER.
                                    if (getUnit(activeIndex).slotIds[slot] < 0) {
                                        g.drawImage(Assets.emptySlotImage, aX + 60 + 32, aY + 31 + slot * 16 + 1, 17);
                                    } else {
                                        g.drawImage(Assets.skillIcons[getUnit(activeIndex).slotKinds[slot]], aX + 60 + 32, aY + 31 + slot * 16 + 1, 17);
                                    }
                                }
                                return;
                            }
                            case 3: {
                                int aX = 10;
                                int aY = 20;
                                drawWindowFrame(g, aX, aY);
                                // Rows use a 16 px pitch (i << 4). k begins at health, the
                                // inventory index shown in the first row, and it advances only
                                // when a row is actually filled. Rows past the item count stay as
                                // empty frames.
                                for (int i = 0, k = health; i < 5; i++) {
                                    g.setColor(16304228);
                                    g.fillRect(aX + 3 + 10, aY + 31 + (i << 4), 189, 15);
                                    g.setColor(15046990);
                                    // The selected row (comboCount) is drawn as a box in place of
                                    // the plain inner fill.
                                    if (comboCount == i) {
                                        BorderImages.drawBox(g, aX + 3 + 10, aY + 31 + 1 + (i << 4), 181, 13);
                                    } else {
                                        g.fillRect(aX + 3 + 10 + 15, aY + 31 + 1 + (i << 4), 172 - 6, 13);
                                    }
                                    if (Inventory2.getInstance().getItemCount() == 0) {
                                        continue;
                                    }
                                    if (i >= Inventory2.getInstance().getItemCount()) {
                                        continue;
                                    }
                                    // The rank icon is indexed by stat type 2 of the item's id
                                    // (getItem(k)[0]), and the weapon image by the same id. Both
                                    // tables must therefore cover every id in the inventory.
                                    g.drawImage(Assets.rankImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(k)[0])], aX + 3 + 10 + 2, aY + 31 + 1 + (i << 4), 20);
                                    g.drawImage(Assets.weaponImages[Inventory2.getInstance().getItem(k)[0]], aX + 3 + 10 + 15 + 2, aY + 31 + 1 + (i << 4), 20);
                                    // Anchor 24 is TOP|RIGHT, so this icon and the count drawn
                                    // with it are right-aligned at the same x.
                                    g.drawImage(BorderImages.digitImages[12], aX + 3 + 10 + 153 + 11, aY + 31 + 1 + (i << 4) + 5, 24);
                                    // Element 1 of the item is the count shown.
                                    GameUtil.drawNumber(g, BorderImages.digitImages, Inventory2.getInstance().getItem(k)[1], aX + 3 + 10 + 153 + 11, aY + 31 + 1 + (i << 4) + 2, true);
                                    k++;
                                }
                                g.setColor(16304228);
                                g.fillRect(aX + 10 + 3, aY + 115, 200 - 6, 22);
                                g.setColor(8539920);
                                g.setFont(GameConfig.font);
                                g.setClip(aX + 10 + 3, aY + 115, 200 - 6, 22);
                                g.drawString(Assets.selectedLabel, aX + 18 + scrollMeas, aY + 115, 20);
                                g.setClip(0, 0, 240, 320);
                                g.setColor(16304228);
                                g.fillRect(aX + 10 + 3, aY + 143, 200 - 6, 67);
                                g.setColor(8539920);
                                g.setFont(GameConfig.font);
                                g.setClip(aX + 10 + 3, aY + 143, 200 - 6, 67);
                                for (int j = 0; j < Assets.detailLines.length; j++) {
                                    g.drawString(Assets.detailLines[j], aX + 10 + 3 + 4, aY + j * (GameConfig.fontHeight + 1) + 143 + cursor2, 20);
                                }
                                g.setClip(0, 0, 240, 320);
                                // This panel uses the same scrolling as the skill panel. It wraps
                                // to its own widths, 194 and 67, because its text boxes are sized
                                // differently.
                                if (scrollMeas-- < -infoW) {
                                    scrollMeas = 200 - 6;
                                }
                                if (cursor2-- < -infoH) {
                                    cursor2 = 67;
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * This draws the shared window at (x, y). It covers 221x231 px and layers inset borders; the
     * outermost border lies 1 px outside that area.
     */
    private static void drawWindowFrame(Graphics g, int x, int y) {
        g.setColor(8539920);
        g.fillRect(x, y, 221, 231);
        g.setColor(5910288);
        g.drawRect(x - 1, y - 1, 222, 232);
        g.setColor(16640189);
        g.fillRect(x + 1, y + 16, 219, 213);
        g.setColor(16304228);
        g.drawRect(x + 3, y + 20, 214, 205);
        g.setColor(16304228);
        g.drawRect(x + 4, y + 21, 212, 203);
        g.setColor(16304228);
        g.drawRect(x + 9, y + 26, 202, 188);
        g.setColor(16304228);
        g.drawRect(x + 10, y + 27, 200, 186);
    }
}
