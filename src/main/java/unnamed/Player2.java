/*
 * Drives a key-controlled character. keyPressed and keyReleased keep the two latest direction keys
 * in keyStack, and updateAnim turns the top key into a walking state, or the current direction
 * into a standing state when no key is held. receiveAction then sets the body animation and facing
 * direction for that state. moveByInput is called separately; it moves the character by speed
 * toward the top key and clamps it to the camera bounds. States 100 to 103 add a fixed move in one
 * direction on each call, and any state above 7 stops keys from changing the animation until a
 * state of 7 or less is set again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Player2 extends Actor {

    /**
     * Starts at -100, which no case uses, so the constructor's receiveAction(0) is not skipped by
     * the equal-state check and really selects animation 0.
     */
    private byte animState = -100;
    AnimatedSprite faceSprite;
    AnimatedSprite bodySprite = null;
    /**
     * True from a press of fire or 5 until its release; direction keys never touch it, and reset
     * clears it.
     */
    boolean actionHeld;
    /**
     * -1 means no face is chosen; setFace then leaves faceSprite as it is.
     */
    int faceIndex = -1;
    boolean effectOn;

    /**
     * bodySprite must exist before receiveAction(0) calls setAnimation on it. That call also
     * leaves animState 0 and direction 0, so the updateAnim inside reset picks standing state 0
     * again and returns early.
     */
    Player2() {
        speed = 4;
        bodySprite = new AnimatedSprite("/npc/p1.sprite", "/npc/p1.png");
        this.receiveAction((byte) 0);
        faceSprite = new AnimatedSprite("/face/bq.sprite", ObjectManager.faceImage);
        reset();
        width = 18;
        height = 14;
    }

    /**
     * With both key slots empty, updateAnim chooses the standing state for the current direction,
     * unless animState is above 7.
     */
    public final void reset() {
        keyStack[0] = -1;
        keyStack[1] = -1;
        updateAnim();
        actionHeld = false;
    }

    /**
     * Negative codes are the direction keys and fire, and the KEY_NUM codes are the number pad
     * equivalents; direction values are 0 up, 1 down, 2 left, 3 right.
     */
    public final void keyPressed(int keyCode) {
        // Each direction press pushes onto a two-slot stack: the old top moves to slot 1 and
        // whatever slot 1 held is dropped. Example: hold left, then up, and keyStack is {0, 2}, so
        // up wins; pressing right next gives {3, 0} and left is forgotten even if still held.
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                keyStack[1] = keyStack[0];
                keyStack[0] = 0;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                keyStack[1] = keyStack[0];
                keyStack[0] = 1;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                keyStack[1] = keyStack[0];
                keyStack[0] = 2;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                keyStack[1] = keyStack[0];
                keyStack[0] = 3;
                break;
            case -5:
            case Canvas.KEY_NUM5:
                actionHeld = true;
                break;
        }
        // Runs after fire as well; with animState 7 or less it reselects the state from the top
        // key.
        updateAnim();
    }

    /**
     * A released direction is removed from whichever slot holds it, and if it was the top, slot 1
     * is promoted. Example: with {0, 2}, releasing up gives {2, -1}, so the character walks left
     * again; releasing a key held in neither slot changes nothing.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                if (keyStack[0] == 0) {
                    keyStack[0] = -1;
                    if (keyStack[1] != -1) {
                        keyStack[0] = keyStack[1];
                        keyStack[1] = -1;
                    }
                    break;
                } else if (keyStack[1] == 0) {
                    keyStack[1] = -1;
                    break;
                } else {
                    break;
                }
            case -2:
            case Canvas.KEY_NUM8:
                if (keyStack[0] == 1) {
                    keyStack[0] = -1;
                    if (keyStack[1] != -1) {
                        keyStack[0] = keyStack[1];
                        keyStack[1] = -1;
                    }
                    break;
                } else if (keyStack[1] == 1) {
                    keyStack[1] = -1;
                    break;
                } else {
                    break;
                }
            case -3:
            case Canvas.KEY_NUM4:
                if (keyStack[0] == 2) {
                    keyStack[0] = -1;
                    if (keyStack[1] != -1) {
                        keyStack[0] = keyStack[1];
                        keyStack[1] = -1;
                    }
                    break;
                } else if (keyStack[1] == 2) {
                    keyStack[1] = -1;
                    break;
                } else {
                    break;
                }
            case -4:
            case Canvas.KEY_NUM6:
                if (keyStack[0] == 3) {
                    keyStack[0] = -1;
                    if (keyStack[1] != -1) {
                        keyStack[0] = keyStack[1];
                        keyStack[1] = -1;
                    }
                    break;
                } else if (keyStack[1] == 3) {
                    keyStack[1] = -1;
                    break;
                } else {
                    break;
                }
            case -5:
            case Canvas.KEY_NUM5:
                actionHeld = false;
                break;
        }
        updateAnim();
    }

    // the image is centred on the actor's position
    public final void paint(Graphics g, int xoff, int yoff) {
        // State 12 hides the character even when visible is true.
        if (animState == 12) {
            return;
        }
        if (visible) {
            // x and y are map coordinates; subtracting the camera offset gives the screen
            // position, and xoff and yoff add the caller's shift.
            g.drawImage(ObjectManager.npcImage, x + xoff - Camera.offsetX, y + yoff - Camera.offsetY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Turns a state number into a body animation and, for states 0 to 15, a facing direction.
     * Repeating the current state returns early, so setAnimation is called only on a change. An
     * unknown state is still stored in animState but changes neither animation nor direction.
     */
    public final void receiveAction(byte state) {
        if (animState == state) {
            return;
        }
        animState = state;
        switch (animState) {
            // States 0 to 3 and 4 to 7 use the same order: up, down, left, right. updateAnim picks
            // from the first group when no key is held and from the second while one is.
            case 0:
                bodySprite.setAnimation(0);
                direction = 0;
                break;
            case 1:
                bodySprite.setAnimation(1);
                direction = 1;
                break;
            case 2:
                bodySprite.setAnimation(2);
                direction = 2;
                break;
            case 3:
                bodySprite.setAnimation(3);
                direction = 3;
                break;
            case 4:
                bodySprite.setAnimation(4);
                direction = 0;
                break;
            case 5:
                bodySprite.setAnimation(5);
                direction = 1;
                break;
            case 6:
                bodySprite.setAnimation(6);
                direction = 2;
                break;
            case 7:
                bodySprite.setAnimation(7);
                direction = 3;
                break;
            // Above 7, keys no longer change the state (see updateAnim). Of states 8 to 15, only 9
            // faces down and 10 faces right; the rest face up.
            case 8:
                bodySprite.setAnimation(8);
                direction = 0;
                break;
            case 9:
                bodySprite.setAnimation(9);
                direction = 1;
                break;
            case 10:
                bodySprite.setAnimation(10);
                direction = 3;
                break;
            case 11:
                bodySprite.setAnimation(11);
                direction = 0;
                break;
            case 12:
                bodySprite.setAnimation(12);
                direction = 0;
                break;
            case 13:
                bodySprite.setAnimation(13);
                direction = 0;
                break;
            case 14:
                bodySprite.setAnimation(14);
                direction = 0;
                break;
            case 15:
                bodySprite.setAnimation(15);
                direction = 0;
                break;
            // States 100 to 103 reuse walking animations 4 to 7 but keep the current direction.
            // While one is set, each moveByInput call also moves the character by speed in that
            // direction.
            case 100:
                this.bodySprite.setAnimation(4);//XIANG
                break;
            case 101:
                this.bodySprite.setAnimation(5);//HOU
                break;
            case 102:
                this.bodySprite.setAnimation(6);//ZUO
                break;
            case 103:
                this.bodySprite.setAnimation(7);//YOU
                break;
        }
    }

    /**
     * Any index other than -1 restarts that face animation from frame 0.
     */
    public final void setFace(int index) {
        faceIndex = index;
        if (faceIndex != -1) {
            faceSprite.setAnimation(faceIndex);
            faceSprite.setFrame(0);
        }
    }

    /**
     * The index is cast to a byte, so only -128 to 127 reach receiveAction unchanged. States 0 to
     * 15 overwrite direction with their own value; for 100 to 103 direction keeps the raw index.
     */
    public final void setAnimIndex(int index) {
        direction = index;
        receiveAction((byte) direction);
    }

    /**
     * Only the top key moves the character, by speed pixels (4 from the constructor); slot 1 has
     * no effect until it is promoted.
     */
    public final void moveByInput() {
        switch (keyStack[0]) {
            case 0:
                moveBy(0, -speed);
                direction = 0;
                break;
            case 1:
                moveBy(0, speed);
                direction = 1;
                break;
            case 2:
                moveBy(-speed, 0);
                direction = 2;
                break;
            case 3:
                moveBy(speed, 0);
                direction = 3;
                break;
        }
        // These scripted moves do not depend on keyStack, so a held key and a scripted state each
        // move the character in the same call.
        switch (this.animState) {
            case 100:
                this.moveBy(0, -speed);
                break;
            case 101:
                this.moveBy(0, speed);
                break;
            case 102:
                this.moveBy(-speed, 0);
                break;
            case 103:
                this.moveBy(speed, 0);
                break;
        }
    }

    /**
     * Returns at once while animState is above 7, so special and scripted states are not
     * overridden by keys. With no key held, the standing state follows direction, which the last
     * walking state set: walking up is state 4 with direction 0, so releasing up gives state 0.
     */
    private void updateAnim() {
        if (animState > 7) {
            return;
        }
        switch (keyStack[0]) {
            case -1:
                switch (direction) {
                    case 0:
                        receiveAction((byte) 0);
                        break;
                    case 1:
                        receiveAction((byte) 1);
                        break;
                    case 2:
                        receiveAction((byte) 2);
                        break;
                    case 3:
                        receiveAction((byte) 3);
                        break;
                }
                break;
            case 0:
                receiveAction((byte) 4);
                break;
            case 1:
                receiveAction((byte) 5);
                break;
            case 2:
                receiveAction((byte) 6);
                break;
            case 3:
                receiveAction((byte) 7);
                break;
        }
    }

    /**
     * Position is clamped to 0 up to Camera.maxX and Camera.maxY on each axis after every step.
     */
    private void moveBy(int dx, int dy) {
        // Example: x 2 and dx -4 give -2, which is raised to 0.
        x += dx;
        y += dy;
        if (x < 0) {
            x = 0;
        } else if (x > Camera.maxX) {
            x = Camera.maxX;
        }
        if (y < 0) {
            y = 0;
        } else if (y > Camera.maxY) {
            y = Camera.maxY;
        }
    }
}
