/*
 * Holds screen-wide effect state in static fields that are driven once per frame. Start methods
 * arm an effect; tick advances the shake offsets and the overlay countdown, and the paint methods
 * draw the flash, tiles and black bars while advancing their own counters. setTransition picks a
 * bar mode and its starting height. paintTransition then moves both 240-pixel-wide bars 10 pixels
 * per call toward that mode's limit, and some modes switch to a full black fill when done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen-wide scene effects: shake, full-screen flash, tiled image overlay,
 * the top/bottom black bar transition and a timed overlay flag.
 *
 * <p>All fields/methods are static.</p>
 */
public final class Party {
    // Shake / flash / tile state.
    private static boolean shakeActive;
    private static boolean shakeVertActive;
    private static boolean flashOn;
    private static boolean tileOn;
    /**
     * Holds three counts per requested frame; see paintFlash.
     */
    private static int flashTimer;
    private static int shakeH;
    private static int shakeV;
    /**
     * Rerolled by each tick through GameUtil.randomRange(-5, 5) while its shake runs, and 0
     * otherwise.
     */
    public static int shakeX;
    public static int shakeY;
    private static Image tileImage;
    /**
     * Frames of tiles left; at 0 or below, paintTiles skips the countdown and keeps drawing.
     */
    public static int tileTimer;

    // Transition bar height + running flag.
    private static int transSize;
    /**
     * True only while the bars are still moving toward their limit.
     */
    private static boolean transOn;

    // Current transition: negative values shrink the black bars, 1..4 grow them, 10 fills the screen.
    private static int transition;

    // Overlay flag and its remaining frames (-1 = no limit).
    public static boolean overlayActive;
    private static int overlayTimer;

    /** Resets shake and transition state. */
    public static void reset() {
        // Clears only counters, offsets and bar state; the active flags stay set, so a running
        // shake ends on the next tick because its counter is already 0.
        shakeH = 0;
        shakeV = 0;
        shakeX = 0;
        shakeY = 0;
        transSize = 0;
        transOn = false;
    }

    /** Sets the overlay flag and its frame count. */
    public static void setOverlay(boolean active, int duration) {
        overlayActive = active;
        // A duration of 0 becomes -1 on the first tick and is then treated as no limit.
        overlayTimer = duration;
    }

    /** Arms the tiled image overlay for {@code time} frames. */
    public static void startTiles(int time) {
        tileTimer = time;
        tileOn = true;
    }

    /** Starts the full-screen white flash, fluttered with a 1/3 cadence. */
    public static void startFlash(int time) {
        flashOn = true;
        // Example: time 2 sets 6; white is drawn at counts 6, 3 and 0 over seven paints, giving
        // time + 1 white frames.
        flashTimer = time * 3;
    }

    private static final int barStep = 10;

    /**
     * Bar heights in pixels, applied from both the top and the bottom: 160 meets in the middle of
     * the 320-pixel screen, and 180 overlaps.
     */
    private static final int HIDEKEYHEIGHT = 80;
    private static final int DEADHIDEKEYHEIGHT = 180;
    private static final int OPENKEYSKillMenuHEIGHT = 160;
    private static final int OPENKEYTIPHEIGHT = 40;
    private static final int BOSSSKILLHIDE = 160;

    /**
     * -4 and -3 shrink from 160 to 40 and 80; -2 and -1 shrink from 180 and 80 to 0, then mode 0.
     * 1 and 2 grow from 0 to 80 and 180; 3 and 4 grow from 80 and 40 to 160; 2, 3 and 4 then
     * switch to mode 10.
     */
    public static void setTransition(int wipe) {
        transition = wipe;
        switch (wipe) {
            case -4:
                transSize = BOSSSKILLHIDE;
                transOn = true;
                break;
            case -3:
                transSize = OPENKEYSKillMenuHEIGHT;
                transOn = true;
                break;
            case -2:
                transSize = DEADHIDEKEYHEIGHT;
                transOn = true;
                break;
            case -1:
                transSize = HIDEKEYHEIGHT;
                transOn = true;
                break;
            case 0:
                break;
            case 1:
                transSize = 0;
                transOn = true;
                break;
            case 2:
                transSize = 0;
                transOn = true;
                break;
            case 3:
                transSize = HIDEKEYHEIGHT;
                transOn = true;
                break;
            case 4:
                transSize = OPENKEYTIPHEIGHT;
                transOn = true;
                break;
            case 10:
                transSize = OPENKEYSKillMenuHEIGHT;
                transOn = true;
                break;
        }
    }

    public static boolean isTransitioning() {
        return transOn;
    }

    /** Draws the active transition overlay. */
    public static void paintTransition(Graphics graphics) {
        // Bars keep drawing at their final height after transOn clears, because each case draws
        // before the check.
        switch (transition) {
            case 0:
                transOn = false;
                break;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                // Example mode 1: heights 0 to 80 are drawn over nine calls; the next step to 90
                // exceeds 80, so it clamps and stops.
                if (transOn && (transSize += barStep) > HIDEKEYHEIGHT) {
                    transSize = HIDEKEYHEIGHT;
                    transOn = false;
                }
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                if (transOn && (transSize += barStep) > DEADHIDEKEYHEIGHT) {
                    transSize = DEADHIDEKEYHEIGHT;
                    transOn = false;
                    // Bars taller than half the screen hand over to mode 10's full black fill.
                    transition = 10;
                }
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                if (transOn && (transSize += barStep) > OPENKEYSKillMenuHEIGHT) {
                    transSize = OPENKEYSKillMenuHEIGHT;
                    transOn = false;
                    transition = 10;
                }
                break;
            case 4:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                if (transOn && (transSize += barStep) > OPENKEYSKillMenuHEIGHT) {
                    transSize = OPENKEYSKillMenuHEIGHT;
                    transOn = false;
                    transition = 10;
                }
                break;
            case 10:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                transOn = false;
                break;
            case -3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                // Shrinking stops at 80, the height mode 1 grows to.
                if (transOn && (transSize -= barStep) < HIDEKEYHEIGHT) {
                    transSize = HIDEKEYHEIGHT;
                    transOn = false;
                }
                break;
            case -2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                if (transOn && (transSize -= barStep) < 0) {
                    transSize = 0;
                    transOn = false;
                    transition = 0;
                }
                break;
            case -4:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                // Stops at 40, the height mode 4 starts from.
                if (transOn && (transSize -= barStep) < OPENKEYTIPHEIGHT) {
                    transSize = OPENKEYTIPHEIGHT;
                    transOn = false;
                }
                break;
            case -1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, transSize);
                graphics.fillRect(0, 320 - transSize, 240, transSize);
                if (transOn && (transSize -= barStep) < 0) {
                    transSize = 0;
                    transOn = false;
                    transition = 0;
                }
                break;
            default:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                transOn = false;
        }
    }

    /** Arms a horizontal shake for {@code time} frames. */
    public static void startShakeX(int time) {
        // A call during a running shake is ignored, so it neither extends nor restarts the shake.
        if (shakeActive) {
            return;
        }
        shakeActive = true;
        shakeH = time;
    }

    /** Arms a vertical shake for {@code time} frames. */
    public static void startShakeY(int time) {
        if (shakeVertActive) {
            return;
        }
        shakeVertActive = true;
        shakeV = time;
    }

    /** Draws the full-screen flash; flutters with a 1/3 cadence. */
    public static void paintFlash(Graphics graphics) {
        if (!flashOn) {
            return;
        }
        if (flashTimer % 3 == 0) {
            // Colour -1 has all RGB bits set, which gives white.
            graphics.setColor(-1);
            graphics.fillRect(0, 0, 240, 320);
        }
        flashTimer--;
        if (flashTimer < 0) {
            flashTimer = 0;
            flashOn = false;
        }
    }

    /** Tiles the overlay image over the screen in 50-px steps. */
    public static void paintTiles(Graphics graphics) {
        if (!tileOn) {
            return;
        }
        if (tileImage == null) {
            tileImage = ImageLoader.loadImage("/eff/eff_tm.png");
        }
        // 5 by 7 tiles of 50 pixels cover 250 by 350, past the 240-by-320 screen.
        for (int k = 0; k < 5; k++) {
            for (int l = 0; l < 7; l++) {
                graphics.drawImage(tileImage, k * 50, l * 50, 20);
            }
        }
        if (tileTimer > 0 && --tileTimer == 0) {
            tileOn = false;
        }
    }

    /** Per-frame counters and shake re-roll. */
    public static void tick() {
        if (shakeActive) {
            // The offset is rerolled even on the tick that ends the shake, so startShakeX(2) gives
            // three shaken ticks before shakeX returns to 0.
            if (shakeH > 0) {
                shakeH--;
            } else {
                shakeActive = false;
            }
            shakeX = GameUtil.randomRange(-5, 5);
        } else {
            shakeX = 0;
        }
        if (shakeVertActive) {
            if (shakeV > 0) {
                shakeV--;
            } else {
                shakeVertActive = false;
            }
            shakeY = GameUtil.randomRange(-5, 5);
        } else {
            shakeY = 0;
        }
        if (overlayActive && overlayTimer != -1 && --overlayTimer == 0) {
            overlayActive = false;
        }
    }
}
