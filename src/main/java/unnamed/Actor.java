package unnamed;

import mian.KeyHandler;

/**
 * Base class for the game's actors: position, counters and shared state
 * flags.
 */
public abstract class Actor implements KeyHandler {
    public int x;
    public int y;
    public int width;
    public int height;
    public int direction;
    public int mode;
    public int[] keyStack = new int[]{-1, -1};
    public int id;
    public boolean active;
    public int stateTime;
    /** Pixel step per tick; default 1. */
    public int speed = 1;
    public int animTimer;
    public int hitCount;
    public int group;
    public int ownerId;
    /** Target entity id; -1 by default. */
    public int target = -1;
    /** Defaults true. */
    public boolean alive = true;
    public boolean dirty;
    /**
     * Two entries, both -1 until set.
     */
    public int[] f_skill = new int[]{-1, -1};
    public boolean visible;
    /** Defaults to 20. */
    public int radius = 20;
    /** Defaults to 12. */
    public int range = 12;
    public Actor parent;
    public boolean flipped;

    /**
     * Teleports to absolute coordinates (no collision check).
     */
    public void setPosition(int newX, int newY) {
        // Both values are stored exactly as given, with no clamping and no collision test against
        // other actors.
        this.x = newX;
        this.y = newY;
    }

    /**
     * Event hook; does nothing by default.
     */
    public void receiveAction(byte eventId) {
    }
}
