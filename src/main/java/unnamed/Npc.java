package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map NPC (ObjectManager mode 1): the sprite {@code /npc/n<typeId>.sprite} standing at x, y, which
 * only the scripted walk actions 100 to 103 move.
 */
public final class Npc extends Actor {
    /** Sheets by type id, shared by the NPCs of one map; ObjectManager.init empties it per map. */
    public static Hashtable cache = null;
    public int typeId;
    public int level;
    public int param;
    public Actor player;
    private AnimatedSprite sprite;
    private AnimatedSprite faceSprite;
    private int faceIndex = -1;
    private boolean effectOn;
    private byte action = -100;

    public final void init() {
        if (cache == null) {
            cache = new Hashtable();
        }
        // Keyed by type, so NPCs of one type share a sheet.
        Integer key = new Integer(typeId);
        Image sheet = (Image) cache.get(key);
        if (sheet == null) {
            sheet = ImageLoader.loadImage("/npc/n" + typeId + ".png");
            cache.put(key, sheet);
        }
        // Each NPC gets its own sprite, so the frames of NPCs sharing a sheet advance separately.
        sprite = new AnimatedSprite("/npc/n" + typeId + ".sprite", sheet);
        faceSprite = new AnimatedSprite("/face/bq.sprite", ObjectManager.faceImage);
        // same step as the player
        speed = 4;
        active = true;
        // action starts at -100, so this first call always applies the direction's sequence.
        receiveAction((byte) direction);
    }

    /**
     * Actions 0 to 15 show that sequence; 100 to 103 walk up, down, left and right with
     * sequences 4 to 7, as for the player. The same action again does not restart the sequence.
     */
    public final void receiveAction(byte action) {
        if (this.action == action) {
            return;
        }
        this.action = action;
        if (action >= 100) {
            // 100 to 103 map to sequences 4 to 7. For example, 102 (walk left) gives 6.
            sprite.setAnimation(action - 96);
        } else {
            sprite.setAnimation(action);
        }
    }

    public final void update() {
        // Every other action leaves the NPC in place.
        switch (action) {
            case 100:
                y -= speed;
                break;
            case 101:
                y += speed;
                break;
            case 102:
                x -= speed;
                break;
            case 103:
                x += speed;
                break;
        }
    }

    /**
     * Shadow layer: the shared shadow image centred on x, y, as Player2.paint draws it.
     */
    public final void drawShadow(Graphics g, int xoff, int yoff) {
        if (active) {
            g.drawImage(ObjectManager.npcImage, x + xoff, y + yoff, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Body, then the face icon 40 pixels above and the effect, each played once, as
     * ObjectManager.drawPlayerRow does for the player.
     */
    public final void drawAt(Graphics g, int xoff, int yoff) {
        if (active) {
            sprite.draw(g, x + xoff, y + yoff);
            // One frame per draw, so the speed of the animation follows the draw rate.
            sprite.nextFrame();
            if (faceIndex != -1) {
                faceSprite.draw(g, x + xoff, y - 40 + yoff);
                faceSprite.nextFrame();
                // Cleared on the last frame, before nextFrame wraps to 0, so the icon plays once.
                if (faceSprite.getFrame() >= faceSprite.getFrameCount() - 1) {
                    faceIndex = -1;
                }
            }
        }
        // Outside the active check, so an effect already started still plays out after the NPC is
        // hidden.
        if (effectOn) {
            ObjectManager.effect.draw(g, x + xoff, y + yoff);
            ObjectManager.effect.nextFrame();
            if (ObjectManager.effect.getFrame() >= ObjectManager.effect.getFrameCount() - 1) {
                effectOn = false;
            }
        }
    }

    /** Face icon, as Player2.setFace; -1 means none. */
    public final void setFace(byte index) {
        // -1 leaves the sprite untouched; drawing simply stops.
        faceIndex = index;
        if (faceIndex != -1) {
            faceSprite.setAnimation(faceIndex);
            faceSprite.setFrame(0);
        }
    }

    /** Plays the shared effect once over the NPC, as ObjectManager.triggerAction does for the player. */
    public final void trigger() {
        effectOn = true;
        // setAnimation also goes back to frame 0.
        ObjectManager.effect.setAnimation(0);
    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {
    }
}
