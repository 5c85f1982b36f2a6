package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * HUD and overlay graphics manager.
 * Draws UI frames, popups, floating numbers and screen fades.
 */
public final class HudOverlay {

    // ==================== Constants ====================
    /** Maximum number of damage numbers */
    private static final int MAX_DAMAGE_NUMS = 15;
    
    /** Maximum number of effect texts */
    private static final int MAX_EFFECTS = 10;
    
    /** Hand animation speeds */
    private static final int HAND_MOVE_SPEED_FAST = 10;
    /**
     * Used when the hand is more than 20 pixels from its target; within 20 pixels the fast step is
     * used.
     */
    private static final int HAND_MOVE_SPEED_SLOW = 3;
    
    /** Fade in/out speed */
    private static final int FADE_SPEED = 10;
    
    /** Panel open/close step */
    private static final int PANEL_EXPAND_SPEED = 30;

    // ==================== Resource Images ====================
    // Key prompt images
    private static Image keyImage = null;
    private static Image[] sysImages = null;
    private static Image anyKeyImage = null;

    // Horizontal wiggle offsets for the key prompt image
    private static int[] waveOffsets = {-3, -2, -1, 0, 1, 2, 3, 2, 1, 0, -1, -2};

    // Button frame images (kk)
    public static Image[] frameImages;

    // Text overlay
    private static String[] messageLines;

    /** Message overlay state: 0=hidden, 1=visible, 2=hiding, 3=showing */
    private static int messageState = 0;
    private static int messageTimer = 0;
    private static int messageX = -100;
    private static int messageY = -100;
    private static int boxX = -100;
    private static int boxY = -100;

    // Number images
    public static Image[] menuNumImages;
    private static Image[] smallNumImages;
    private static Image[] largeNumImages;
    private static Image missImage;
    private static Image noEffectImage;

    // Arrow images
    public static Image[] arrowImages;

    // Hand pointer
    private static Image handImage;
    private static int handX = 0;
    private static int handY = 0;
    private static int handTargetX = 0;
    private static int handTargetY = 0;
    private static boolean handVisible = false;

    // Popup panel
    private static int panelMode = 0;
    private static int panelX = 0;
    private static int panelY = 0;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int panelOffsetX = 0;
    private static int panelOffsetY = 0;

    // Text popup box
    private static int textState = 0;
    private static int textX = 0;
    private static int textY = 0;
    private static int textWidth = 0;
    private static int textHeight = 0;
    private static int textOffsetX = 0;
    private static int textOffsetY = 0;
    private static String popupText;

    // Damage/effect tables
    private static int[][] damageNumbers;
    private static int[][] effectList;

    // ==================== Emblem ====================
    public static Image emblemImage;

    // ==================== Public State Flags ====================
    /** Dialog overlay active flag */
    public static boolean overlayActive = false;

    // ==================== Private State ====================
    /** Current color index for the color bar */
    private static int colorIndex = 0;

    // ==================== Color Bar ====================
    // Color palette (26 entries, cycling via index)
    private static int[] colorPalette = {
        15046990, 14192714, 13404230, 12616002, 11827518, 10973242,
        10118965, 9330481, 8607790, 7885098, 7096614, 6308130,
        6308130, 6308130, 7096614, 7885098, 8607790, 9330481,
        10118965, 10973242, 11827518, 12616002, 13404230, 14192714,
        15046990, 15046990
    };

    // ==================== Screen Fade ====================
    private static int[] fadePixels = new int[240 * 10];
    /**
     * Only the top byte of each fadePixels entry changes, so the pixel colour bits stay as they
     * were and only the overlay alpha moves.
     */
    private static int fadeAlpha = 0xff;
    private static int fadeMaxAlpha = 0xff;
    /**
     * Fade mode: -2 idle, -1 alpha falling, 1 alpha rising, 2 finished (solid black). The initial
     * 0 matches no case in drawFade, so one full-screen strip pass is drawn at alpha 0xff until
     * startFade or resetFade sets a mode.
     */
    private static int fadeMode = 0;

    // ==================== Public Methods ====================
    
    /**
     * Load shared UI images.
     */
    public static void loadResources() {
        int i;
        
        // Load button frame images
        if (frameImages == null) {
            frameImages = new Image[8];
            for (i = 0; i < frameImages.length; i++) {
                frameImages[i] = ImageLoader.loadImage("/ui/kk_" + i + ".png");
            }
        }
        
        // Emblem image
        if (emblemImage == null) {
            emblemImage = ImageLoader.loadImage("/ui/yh.png");
        }
        
        // Any key prompt
        if (anyKeyImage == null) {
            anyKeyImage = ImageLoader.loadImage("/ui/anyKeyOK.png");
        }
        
        // Arrow images
        if (arrowImages == null) {
            arrowImages = new Image[4];
            for (i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = ImageLoader.loadImage("/ui/jt_" + i + ".png");
            }
        }
        
        // Hand pointer
        if (handImage == null) {
            handImage = ImageLoader.loadImage("/ui/shou_0.png");
        }
        
        loadKeyImages();
        loadMenuNumImages();
        initNumberDisplays();
    }

    /**
     * Load key prompt images.
     */
    private static void loadKeyImages() {
        if (keyImage == null) {
            keyImage = ImageLoader.loadImage("/ui/keyk.png");
        }
        if (sysImages == null) {
            sysImages = new Image[2];
            for (int i = 0; i < sysImages.length; i++) {
                sysImages[i] = ImageLoader.loadImage("/ui/sys_" + i + ".png");
            }
        }
    }

    /**
     * Initialize damage number and effect tables and their images.
     */
    public static void initNumberDisplays() {
        int i, j;
        
        if (damageNumbers == null) {
            damageNumbers = new int[MAX_DAMAGE_NUMS][6];
            for (i = 0; i < damageNumbers.length; i++) {
                for (j = 0; j < damageNumbers[i].length; j++) {
                    damageNumbers[i][j] = -1;
                }
            }
        }
        
        if (effectList == null) {
            effectList = new int[MAX_EFFECTS][5];
            for (i = 0; i < effectList.length; i++) {
                for (j = 0; j < effectList[i].length; j++) {
                    effectList[i][j] = -1;
                }
            }
        }
        
        if (smallNumImages == null) {
            smallNumImages = new Image[12];
            largeNumImages = new Image[12];
            for (i = 0; i < smallNumImages.length; i++) {
                smallNumImages[i] = ImageLoader.loadImage("/num/numS_" + i + ".png");
                largeNumImages[i] = ImageLoader.loadImage("/num/numL_" + i + ".png");
            }
            missImage = ImageLoader.loadImage("/num/miss.png");
            noEffectImage = ImageLoader.loadImage("/num/wuxiao.png");
        }
    }

    /**
     * Initialize menu number images.
     */
    private static void loadMenuNumImages() {
        if (menuNumImages == null) {
            menuNumImages = new Image[15];
            for (int i = 0; i < menuNumImages.length; i++) {
                menuNumImages[i] = ImageLoader.loadImage("/num/mNum_" + i + ".png");
            }
        }
    }

    /**
     * Show/hide hand pointer.
     * @param visible true to show, false to hide
     */
    public static void setHandVisible(boolean visible) {
        handVisible = visible;
    }

    /**
     * Set hand pointer target position.
     * @param targetX target X position
     * @param targetY target Y position
     * @param immediate true to move immediately
     */
    public static void setHandTarget(int targetX, int targetY, boolean immediate) {
        if (immediate) {
            // The pointer is drawn 10 pixels right of and 60 pixels below the requested spot. The
            // same offset is used in both branches, so immediate and animated moves end at the
            // same place.
            handX = targetX + 10;
            handTargetX = targetX + 10;
            handY = targetY + 60;
            handTargetY = targetY + 60;
        } else {
            handTargetX = targetX + 10;
            handTargetY = targetY + 60;
        }
    }

    /**
     * Draw hand pointer with animation.
     * @param g Graphics context
     */
    public static void drawHand(Graphics g) {
        if (!handVisible) return;
        
        // Anchor 17 is HCENTER|TOP. The sprite is drawn 3 pixels above handY.
        g.drawImage(handImage, handX, handY - 3, 17);
        
        // Animate X movement
        if (handX < handTargetX) {
            // Moving right, the hand takes the fast step while more than 20 pixels away, as it
            // does moving left.
            if (handTargetX - handX > 20) {
                handX += HAND_MOVE_SPEED_FAST;
            } else {
                handX += HAND_MOVE_SPEED_SLOW;
            }
            // Clamping stops the 10-pixel step from overshooting the target. Without it the hand
            // would bounce between the two branches.
            if (handX >= handTargetX) {
                handX = handTargetX;
            }
        } else if (handX > handTargetX) {
            // Moving left, the hand takes the fast step while more than 20 pixels away. From 35 to
            // 0 it goes 25, 15, then 12, 9, 6, 3, 0.
            if (handX - handTargetX > 20) {
                handX -= HAND_MOVE_SPEED_FAST;
            } else {
                handX -= HAND_MOVE_SPEED_SLOW;
            }
            if (handX <= handTargetX) {
                handX = handTargetX;
            }
        }
        
        // Animate Y movement
        if (handY < handTargetY) {
            // Same as the X axis: the fast step while more than 20 pixels away.
            if (handTargetY - handY > 20) {
                handY += HAND_MOVE_SPEED_FAST;
            } else {
                handY += HAND_MOVE_SPEED_SLOW;
            }
            if (handY >= handTargetY) {
                handY = handTargetY;
            }
        } else if (handY > handTargetY) {
            if (handY - handTargetY > 20) {
                handY -= HAND_MOVE_SPEED_FAST;
            } else {
                handY -= HAND_MOVE_SPEED_SLOW;
            }
            if (handY <= handTargetY) {
                handY = handTargetY;
            }
        }
    }

    /**
     * Show a popup message.
     * @param message Text to display
     * @param shortTime Whether to use the short fixed display time
     */
    public static void showMessage(String message, boolean shortTime) {
        messageState = 3;
        if (shortTime) {
            messageTimer = 30;
        } else {
            // Calculate display duration based on text length
            messageTimer = message.length() * 33 / 11 + 10;
        }
        
        // messageState was set to 3 just above, so only the opening case runs here. The other
        // cases have no effect.
        switch (messageState) {
            case 0: // none
                break;
                
            case 1: // showing
                break;
                
            case 2: // closing
                break;
                
            case 3: // opening
                // Lines are split at '&' and wrapped to 204 pixels, which fits inside the 240-wide
                // frame.
                messageLines = GameUtil.wrapText(GameConfig.font, message, '&', 204);
                messageX = 120;
                // Centres the text block vertically in the 320-pixel screen (240+80). Each line
                // takes fontHeight+2 pixels.
                messageY = (240 + 80 - (messageLines.length * (GameConfig.fontHeight + 2))) / 2;
                // The box starts as a zero-size rectangle at the screen centre (120,160). The
                // opening animation grows it outwards.
                boxX = 120;
                boxY = 160;
                break;
        }
    }

    /**
     * Handle key input for message.
     * @param keyCode Key code
     */
    public static void handleMessageKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5: // '5'
                // A confirm key only starts closing while the message is fully shown. Presses
                // during opening or closing are ignored.
                if (messageState == 1) {
                    messageState = 2;
                }
                break;
        }
    }

    /**
     * Draw message overlay.
     * @param g Graphics context
     */
    public static void drawMessage(Graphics g) {
        switch (messageState) {
            case 0: // none
                break;
                
            case 1: { // showing
                // Width and height are twice the distance from the centre, so the box stays
                // symmetric about (120,160) as boxX/boxY move.
                g.setClip(boxX, boxY, (120 - boxX) << 1, (160 - boxY) << 1);
                g.setColor(0xfde8bd);
                g.fillRect(boxX, boxY, (120 - boxX) << 1, (160 - boxY) << 1);
                
                // Draw vertical borders
                for (int i = 0; i < 41; i++) {
                    g.drawImage(frameImages[6], boxX, boxY + (i << 3), 20);
                    g.drawImage(frameImages[7], 240 - boxX, boxY + (i << 3), 24);
                }
                
                // Draw horizontal borders
                for (int i = 0; i < 41; i++) {
                    g.drawImage(frameImages[4], boxX + (i * 6), boxY, 20);
                    g.drawImage(frameImages[5], boxX + (i * 6), 320 - boxY, 36);
                }
                
                // Draw corners
                g.drawImage(frameImages[0], boxX, boxY, 20);
                g.drawImage(frameImages[1], 240 - boxX, boxY, 24);
                g.drawImage(frameImages[2], boxX, 320 - boxY, 36);
                g.drawImage(frameImages[3], 240 - boxX, 320 - boxY, 40);
                
                // Draw text
                g.setColor(0x824f10);
                g.setFont(GameConfig.font);
                for (int i = 0; i < messageLines.length; i++) {
                    g.drawString(messageLines[i], 
                        messageX,
                        messageY + (i * (GameConfig.fontHeight + 2)),
                        17);
                }
                
                // The clip is restored to the full screen so later drawing is not limited to the
                // box.
                g.setClip(0, 0, 240, 240 + 80);
                
                // Post-decrement means the box stays up for messageTimer+2 frames before closing.
                if (messageTimer-- < 0) {
                    messageState = 2;
                }
                break;
            }
                
            case 2: { // closing
                g.setColor(0xfde8bd);
                g.fillRect(boxX, boxY, (120 - boxX) << 1, (160 - boxY) << 1);
                // Closing shrinks the box 30 pixels per frame horizontally and 10 vertically. The
                // state reaches 0 only when both edges are back at the centre.
                boxX += 30;
                if (boxX >= 120) boxX = 120;
                boxY += 10;
                if (boxY >= 160) boxY = 160;
                if (boxX == 120 && boxY == 160) {
                    messageState = 0;
                }
                break;
            }
                
            case 3: { // opening
                g.setColor(0xfde8bd);
                g.fillRect(boxX, boxY, (120 - boxX) << 1, (160 - boxY) << 1);
                boxX -= 30;
                // Steps of 30 from 120 reach 0 in four frames. The clamp keeps boxX from going
                // negative.
                if (boxX <= 0) boxX = 0;
                // boxY jumps straight to 10 each frame and is then raised to messageY-18 if that
                // is larger. The top edge therefore sits 18 pixels above the first text line.
                boxY = 10;
                if (boxY <= messageY - 18) {
                    boxY = messageY - 18;
                }
                // The box becomes fully shown only when it spans the full width (boxX 0) and has
                // its final top edge.
                if (boxX == 0 && boxY == messageY - 18) {
                    messageState = 1;
                }
                break;
            }
        }
    }

    /**
     * Get message state.
     * @return Message state
     */
    public static int getMessageState() {
        return messageState;
    }

    /**
     * Set up the popup panel around the screen center.
     * @param centerX Unused
     * @param centerY Unused
     * @param width Panel width
     * @param height Panel height
     */
    public static void showPanel(int centerX, int centerY, int width, int height) {
        // The centreX/centreY arguments are ignored. The panel always grows from the screen centre
        // (120,160).
        panelX = 120;
        panelY = 160;
        panelWidth = width;
        panelHeight = height;
        panelOffsetX = 0;
        panelOffsetY = 0;
    }

    /**
     * Get panel mode.
     * @return Panel mode
     */
    public static int getPanelMode() {
        return panelMode;
    }

    /**
     * Get text popup state.
     * @return Text state
     */
    public static int getTextState() {
        return textState;
    }

    /**
     * Set panel mode.
     * @param mode Panel mode
     */
    public static void setPanelMode(int mode) {
        panelMode = mode;
        
        switch (panelMode) {
            case 0: // none
                panelOffsetX = 0;
                panelOffsetY = 0;
                break;
                
            case 1: // showing
                // While shown or closing, the offset is half the size, so the panel is centred on
                // (panelX,panelY). Example: width 220 gives offset -110, spanning x 10..230.
                panelOffsetX = -panelWidth / 2;
                panelOffsetY = -panelHeight / 2;
                break;
                
            case 2: // closing
                panelOffsetX = -panelWidth / 2;
                panelOffsetY = -panelHeight / 2;
                break;
                
            case 3: // opening
                // Opening starts from zero size and grows in drawPanel until the offsets reach
                // minus half the size.
                panelOffsetX = 0;
                panelOffsetY = 0;
                break;
        }
    }

    /**
     * Draw popup panel.
     * @param g Graphics context
     */
    public static void drawPanel(Graphics g) {
        switch (panelMode) {
            case 0: // none
                break;
                
            case 1: { // showing
                g.setClip(panelX + panelOffsetX, panelY + panelOffsetY,
                         panelWidth, panelHeight);
                g.setColor(0xfde8bd);
                g.fillRect(panelX + panelOffsetX, panelY + panelOffsetY,
                          panelWidth, panelHeight);
                
                // Vertical borders
                for (int i = 0; i < (panelHeight / 8) + 1; i++) {
                    g.drawImage(frameImages[6],
                        panelX + panelOffsetX, panelY + panelOffsetY + (i << 3), 20);
                    g.drawImage(frameImages[7],
                        panelX + panelOffsetX + panelWidth,
                        panelY + panelOffsetY + (i << 3), 24);
                }
                
                // Horizontal borders
                for (int i = 0; i < (panelWidth / 6) + 1; i++) {
                    g.drawImage(frameImages[4],
                        panelX + panelOffsetX + (i * 6), panelY + panelOffsetY, 20);
                    g.drawImage(frameImages[5],
                        panelX + panelOffsetX + (i * 6),
                        panelY + panelOffsetY + panelHeight, 36);
                }

                // Corners
                g.drawImage(frameImages[0], 
                    panelX + panelOffsetX, panelY + panelOffsetY, 20);
                g.drawImage(frameImages[1], 
                    panelX + panelOffsetX + panelWidth,
                    panelY + panelOffsetY, 24);
                g.drawImage(frameImages[2], 
                    panelX + panelOffsetX,
                    panelY + panelOffsetY + panelHeight, 36);
                g.drawImage(frameImages[3],
                    panelX + panelOffsetX + panelWidth,
                    panelY + panelOffsetY + panelHeight, 40);
                
                g.setClip(0, 0, 240, 240 + 80);
                break;
            }
                
            case 2: { // closing
                g.setColor(0xfde8bd);
                // The size is the negated offset doubled, so the fill stays centred. The offsets
                // are never positive in these states.
                g.fillRect(panelX + panelOffsetX,
                          panelY + panelOffsetY,
                          -panelOffsetX << 1, -panelOffsetY << 1);
                // The panel shrinks 30 pixels per side per frame. Once both offsets reach 0 the
                // mode goes back to 0.
                if ((panelOffsetX += PANEL_EXPAND_SPEED) >= 0) panelOffsetX = 0;
                if ((panelOffsetY += PANEL_EXPAND_SPEED) >= 0) panelOffsetY = 0;
                if (panelOffsetX == 0 && panelOffsetY == 0) {
                    panelMode = 0;
                }
                break;
            }
                
            case 3: { // opening
                g.setColor(0xfde8bd);
                g.fillRect(panelX + panelOffsetX,
                          panelY + panelOffsetY,
                          -panelOffsetX << 1, -panelOffsetY << 1);
                // The clamp is compared with the same integer half used in the test below, so an
                // odd width still ends the animation. Example: width 221 gives -110.
                if ((panelOffsetX -= PANEL_EXPAND_SPEED) <= -panelWidth / 2) {
                    panelOffsetX = -panelWidth / 2;
                }
                if ((panelOffsetY -= PANEL_EXPAND_SPEED) <= -panelHeight / 2) {
                    panelOffsetY = -panelHeight / 2;
                }
                if (panelOffsetX == -panelWidth / 2 && panelOffsetY == -panelHeight / 2) {
                    panelMode = 1;
                }
                break;
            }
        }
    }

    /**
     * Show text popup.
     * @param text Text to display
     */
    public static void showTextPopup(String text) {
        popupText = text;
        textX = 120;
        textY = 160;
        // 20 pixels of padding, 10 on each side of the text.
        textWidth = GameConfig.font.stringWidth(popupText) + 20;
        textHeight = GameConfig.fontHeight + 20;
        textOffsetX = 0;
        textOffsetY = 0;
        textState = 3;
    }

    /**
     * Hide text popup.
     */
    public static void hideTextPopup() {
        // Closing starts from the full-size offsets, so it works even if the opening animation
        // never finished.
        textOffsetX = -textWidth / 2;
        textOffsetY = -textHeight / 2;
        textState = 2;
    }

    /**
     * Draw text popup.
     * @param g Graphics context
     */
    public static void drawTextPopup(Graphics g) {
        switch (textState) {
            case 0: // none
                break;
                
            case 1: { // showing
                g.setClip(textX + textOffsetX, textY + textOffsetY,
                         textWidth, textHeight);
                g.setColor(0xfde8bd);
                g.fillRect(textX + textOffsetX, textY + textOffsetY,
                          textWidth, textHeight);
                
                // Vertical borders
                for (int i = 0; i < (textHeight / 8) + 1; i++) {
                    g.drawImage(frameImages[6],
                        textX + textOffsetX, textY + textOffsetY + (i << 3), 20);
                    g.drawImage(frameImages[7],
                        textX + textOffsetX + textWidth,
                        textY + textOffsetY + (i << 3), 24);
                }
                
                // Horizontal borders
                for (int i = 0; i < (textWidth / 6) + 1; i++) {
                    g.drawImage(frameImages[4],
                        textX + textOffsetX + (i * 6), textY + textOffsetY, 20);
                    g.drawImage(frameImages[5],
                        textX + textOffsetX + (i * 6),
                        textY + textOffsetY + textHeight, 36);
                }

                // Corners
                g.drawImage(frameImages[0], 
                    textX + textOffsetX, textY + textOffsetY, 20);
                g.drawImage(frameImages[1],
                    textX + textOffsetX + textWidth,
                    textY + textOffsetY, 24);
                g.drawImage(frameImages[2],
                    textX + textOffsetX,
                    textY + textOffsetY + textHeight, 36);
                g.drawImage(frameImages[3],
                    textX + textOffsetX + textWidth,
                    textY + textOffsetY + textHeight, 40);
                
                g.setClip(0, 0, 240, 240 + 80);
                
                g.setColor(0x824f10);
                g.setFont(GameConfig.font);
                g.drawString(popupText,
                    textX, textY + textOffsetY + 10, 17);
                break;
            }
                
            case 2: { // closing
                g.setColor(0xfde8bd);
                g.fillRect(textX + textOffsetX,
                          textY + textOffsetY,
                          -textOffsetX << 1, -textOffsetY << 1);
                // The text box closes 10 pixels per side per frame, slower than the panel's 30.
                if ((textOffsetX += 10) >= 0) textOffsetX = 0;
                if ((textOffsetY += 10) >= 0) textOffsetY = 0;
                if (textOffsetX == 0 && textOffsetY == 0) {
                    textState = 0;
                }
                break;
            }
                
            case 3: { // opening
                g.setColor(0xfde8bd);
                g.fillRect(textX + textOffsetX,
                          textY + textOffsetY,
                          -textOffsetX << 1, -textOffsetY << 1);
                if ((textOffsetX -= 10) <= -textWidth / 2) {
                    textOffsetX = -textWidth / 2;
                }
                if ((textOffsetY -= 10) <= -textHeight / 2) {
                    textOffsetY = -textHeight / 2;
                }
                if (textOffsetX == -textWidth / 2 && textOffsetY == -textHeight / 2) {
                    textState = 1;
                }
                break;
            }
        }
    }

    /**
     * Draw left soft key prompt.
     * @param g Graphics context
     * @param x X coordinate
     */
    public static void drawLeftSoftKey(Graphics g, int x) {
        // Anchor 36 is LEFT|BOTTOM, which puts the key frame on the bottom edge of the 320-pixel
        // screen. The label is centred (anchor 3) 18 pixels in from the edge.
        g.drawImage(keyImage, x, 0 + 320, 36);
        g.drawImage(sysImages[0], x + 18, 308, 3);
    }

    /**
     * Draw right soft key prompt.
     * @param g Graphics context
     * @param x X coordinate
     */
    public static void drawRightSoftKey(Graphics g, int x) {
        // x is measured from the right edge of the screen. Anchor 40 is RIGHT|BOTTOM.
        g.drawImage(keyImage, 240 + x, 0 + 320, 40);
        g.drawImage(sysImages[1], 240 + x - 18, 308, 3);
    }

    /**
     * Add a damage number display.
     * @param type Number type (0=small, 1=large)
     * @param value Numeric value (0 shows miss)
     * @param offsetX X offset
     * @param offsetY Y offset
     */
    public static void addDamageNumber(int type, int value, int offsetX, int offsetY) {
        // The first free slot (field 0 == -1) is taken. When all 15 slots are busy the new number
        // is silently dropped.
        for (int i = 0; i < damageNumbers.length; i++) {
            if (damageNumbers[i][0] == -1) {
                // Slot layout: [0] active flag, [1] size type, [2] value, [3] remaining frames,
                // [4] x offset, [5] y offset.
                damageNumbers[i][0] = 1;
                damageNumbers[i][1] = type;
                damageNumbers[i][2] = value;
                damageNumbers[i][3] = 50;
                damageNumbers[i][4] = offsetX;
                damageNumbers[i][5] = offsetY;
                return;
            }
        }
    }

    /**
     * Add a "no effect" text display.
     * @param type Unused
     * @param x X offset
     * @param y Y offset
     */
    public static void addEffect(int type, int x, int y) {
        // Slot layout: [0] active flag, [1] kind (always 0, "no effect"), [2] remaining frames,
        // [3] x offset, [4] y offset. The type argument is ignored. The entry is dropped when all
        // 10 slots are full.
        for (int i = 0; i < effectList.length; i++) {
            if (effectList[i][0] == -1) {
                effectList[i][0] = 1;
                effectList[i][1] = 0;
                effectList[i][2] = 50;
                effectList[i][3] = x;
                effectList[i][4] = y;
                return;
            }
        }
    }

    /**
     * Draw floating damage/heal numbers.
     * @param g Graphics context
     * @param x Base X
     * @param y Base Y
     */
    public static void drawDamageNumbers(Graphics g, int x, int y) {
        if (damageNumbers == null) return;
        
        for (int i = 0; i < damageNumbers.length; i++) {
            if (damageNumbers[i][0] != -1) {
                // Check if damage is 0 (miss)
                if (damageNumbers[i][2] == 0) {
                    g.drawImage(missImage, x + damageNumbers[i][4], 
                        y + damageNumbers[i][5], 17);
                } else {
                    switch (damageNumbers[i][1]) {
                        case 0:
                            if (damageNumbers[i][2] > 0) {
                                // Image 10 is the prefix for positive values and image 11 for
                                // negative ones. The digits are drawn from the absolute value.
                                GameUtil.drawCenterNumber(g, smallNumImages, smallNumImages[10],
                                    damageNumbers[i][2],
                                    x + damageNumbers[i][4], y + damageNumbers[i][5]
                                );
                            } else if (damageNumbers[i][2] < 0) {
                                GameUtil.drawCenterNumber(g, smallNumImages, smallNumImages[11],
                                    -damageNumbers[i][2],
                                    x + damageNumbers[i][4], y + damageNumbers[i][5]
                                );
                            }
                            break;
                            
                        case 1:
                            if (damageNumbers[i][2] > 0) {
                                GameUtil.drawCenterNumber(g, largeNumImages, largeNumImages[10],
                                    damageNumbers[i][2],
                                    x + damageNumbers[i][4], y + damageNumbers[i][5]
                                );
                            } else if (damageNumbers[i][2] < 0) {
                                GameUtil.drawCenterNumber(g, largeNumImages, largeNumImages[11],
                                    -damageNumbers[i][2],
                                    x + damageNumbers[i][4], y + damageNumbers[i][5]
                                );
                            }
                            break;
                    }
                }
                
                // The number drifts up 1 pixel per frame. Post-decrement of 50 keeps it on screen
                // for 52 frames.
                damageNumbers[i][5]--;
                if (damageNumbers[i][3]-- < 0) {
                    // Only field 0 is reset. The other fields keep their stale values until the
                    // slot is reused.
                    damageNumbers[i][0] = -1;
                }
            }
        }
    }

    /**
     * Draw floating effect texts.
     * @param g Graphics context
     * @param x Base X
     * @param y Base Y
     */
    public static void drawEffects(Graphics g, int x, int y) {
        if (effectList == null) return;
        
        for (int i = 0; i < effectList.length; i++) {
            if (effectList[i][0] != -1) {
                switch (effectList[i][1]) {
                    case 0: // no effect
                        g.drawImage(noEffectImage,
                            x + effectList[i][3],
                            y + effectList[i][4], 17);
                        break;
                        
                    case 1: // miss
                        g.drawImage(missImage,
                            x + effectList[i][3],
                            y + effectList[i][4], 17);
                        break;
                }
                
                effectList[i][4]--;
                // Post-decrement of 50 keeps the effect visible for 52 frames.
                if (effectList[i][2]-- < 0) {
                    effectList[i][0] = -1;
                }
            }
        }
    }

    /**
     * Show centered panel with wrapped text.
     * @param text Text to display
     */
    public static void showDialog(String text) {
        overlayActive = true;
        // Text is laid out 204 pixels wide by 124 tall at (18,98). This sits inside the 220x140
        // panel centred at (120,160), which spans x 10..230 and y 90..230.
        TextScroller.instance.setText(GameConfig.font, text, 18, 98, 204, 124);
        TextScroller.instance.setColor(0x834100);
        showPanel(120, 160, 220, 140);
        setPanelMode(3);
    }

    /** Input: key '0' turns the page, or closes the dialog on the last page. */
    public static void handleDialogKey(int keyCode) {
        if (!overlayActive) return;
        switch (keyCode) {
            case Canvas.KEY_NUM0: // '0'
                // A key press on the last page closes the dialog. Any earlier page advances
                // instead.
                if (TextScroller.instance.pageIndex == TextScroller.instance.lastPage) {
                    setPanelMode(0);
                    overlayActive = false;
                } else {
                    TextScroller.instance.nextPage();
                }
                break;
        }
    }

    /** Draw panel + text content + wiggling key prompt. */
    public static void drawDialog(Graphics g) {
        if (overlayActive) {
            drawPanel(g);
            // Text and prompt appear only once the panel has fully opened (mode 1).
            if (panelMode == 1) {
                TextScroller.instance.drawText(g);
                // The prompt moves left and right by up to 3 pixels, following the frame counter
                // through the 12-step offset cycle.
                g.drawImage(anyKeyImage, 120 + waveOffsets[GameConfig.frameCounter % waveOffsets.length], panelY + panelHeight / 2, 3);
            }
        }
    }
    /**
     * Draw vertical scroll bar.
     * @param g Graphics context
     * @param x X position
     * @param y Y position
     * @param height Bar height
     * @param total Total number of positions
     * @param position Current position
     */
    public static void drawScrollBar(Graphics g, int x, int y, int height, int total, int position) {
        g.setColor(0xf8c864);
        g.fillRect(x, y, 4, height); // fill
        g.setColor(0xe5994e);
        g.drawRect(x, y, 3, height - 1); // outline
        // A total of 0 draws only the track, which avoids dividing by zero.
        if (total != 0) {
            // The thumb is at least 4 pixels tall, so it stays visible when there are many
            // positions. Example: height 40 with total 20 gives 2, so 4 is used.
            if (height / total < 4) {
                g.setColor(0xfde8bd);
                // The thumb top is proportional to position. Example: height 100, total 10,
                // position 3 puts it at y+30.
                g.fillRect(x, y + height * position / total, 4, 4); // fill
                g.setColor(0xe5994e);
                g.drawRect(x, y + height * position / total, 3, 4); // outline
            } else {
                g.setColor(0xfde8bd);
                g.fillRect(x, y + height * position / total, 4, height / total); // fill
                g.setColor(0xe5994e);
                g.drawRect(x, y + height * position / total, 3, height / total);
            }
        }
    }

    /**
     * Draw color-cycling bar.
     * @param g Graphics context
     * @param x X position
     * @param y Y position
     * @param width Width
     * @param height Height
     */
    public static void drawColorBar(Graphics g, int x, int y, int width, int height) {
        g.setColor(colorPalette[colorIndex]);
        g.fillRect(x, y, width, height);
        // Wraps after the last of the 26 entries. The palette goes dark and back, so the bar
        // pulses.
        if (++colorIndex > colorPalette.length - 1) {
            colorIndex = 0;
        }
    }

    /**
     * Draw outlined text.
     * @param g Graphics context
     * @param text Text to draw
     * @param x X position
     * @param y Y position
     * @param outlineColor Outline color
     * @param fillColor Fill color
     * @param anchor Anchor point
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y,
                     int outlineColor, int fillColor, int anchor) {
        g.setFont(GameConfig.font);
        g.setColor(outlineColor);
        // One-pixel offsets in four directions make the outline, and the fill is drawn on top
        // last.
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Start a fade.
     * @param fadeIn true to raise the overlay alpha from 0, false to lower it from 255
     */
    public static void startFade(boolean fadeIn) {
        if (fadeIn) {
            fadeMode = 1;
            fadeAlpha = 0x00;
            for (int i = 0; i < fadePixels.length; i++) {
                // Only the alpha byte is replaced. fadePixels starts zeroed, so the overlay colour
                // is black.
                fadePixels[i] = fadeAlpha << 0x18 | (fadePixels[i] & 0xffffff);
            }
        } else {
            fadeMode = -1;
            fadeAlpha = 0xff;
            for (int i = 0; i < fadePixels.length; i++) {
                fadePixels[i] = fadeAlpha << 0x18 | (fadePixels[i] & 0xffffff);
            }
        }
    }

    /**
     * Set maximum fade alpha to a fixed value.
     * @param maxAlpha Unused
     */
    public static void setFadeMaxAlpha(int maxAlpha) {
        // The argument is ignored. The rising fade always stops at 0xbe, until resetFade puts it
        // back to 0xff.
        fadeMaxAlpha = 0xbe;
    }

    /**
     * Initialize fade system.
     */
    public static void resetFade() {
        if (fadePixels == null) {
            fadePixels = new int[240 * 10];
        }
        fadeAlpha = 0xff;
        fadeMaxAlpha = 0xff;
        // resetFade leaves the fade idle with alpha at 0xff. startFade must be called before
        // anything is drawn.
        fadeMode = -2;
    }

    /**
     * Draw fade effect.
     * @param g Graphics context
     */
    public static void drawFade(Graphics g) {
        switch (fadeMode) {
            case -2: // idle
                return;
                
            case -1: { // alpha falling
                if (fadeAlpha == 0x00) {
                    fadeMode = -2;
                    return;
                } else {
                    // From 0xff in steps of 10, alpha falls through 25 frames and is clamped at 0
                    // on the 26th. It goes idle on the next frame.
                    if ((fadeAlpha -= FADE_SPEED) < 0x00) fadeAlpha = 0x00;
                    for (int i = 0; i < fadePixels.length; i++) {
                        fadePixels[i] = fadeAlpha << 0x18 | (fadePixels[i] & 0xffffff);
                    }
                }
                break;
            }
                
            case 1: { // alpha rising
                // When fadeMaxAlpha is below 0xff, alpha stops at that cap and never equals 0xff.
                // Mode 2 is then never reached and the partial overlay stays drawn every frame.
                if (fadeAlpha == 0xff) {
                    fadeMode = 2;
                    break;
                } else {
                    // The cap stops 0xfa+10 from going over 0xff and also makes a partial dim
                    // possible.
                    if ((fadeAlpha += FADE_SPEED) > fadeMaxAlpha) {
                        fadeAlpha = fadeMaxAlpha;
                    }
                    for (int i = 0; i < fadePixels.length; i++) {
                        fadePixels[i] = fadeAlpha << 0x18 | (fadePixels[i] & 0xffffff);
                    }
                }
                break;
            }
                
            case 2: // complete
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 240 + 80);
                return;
        }
        // One 240x10 buffer is reused for 32 strips covering the 320-pixel screen.
        for (int i = 0; i < 32; i++) { // 10-pixel strips down the screen
            g.drawRGB(fadePixels, 0, 240, 0, 0 + i * 10, 240, 10, true);
        }
    }

    /**
     * Get fade mode.
     * @return Fade mode
     */
    public static int getFadeMode() {
        return fadeMode;
    }

}
