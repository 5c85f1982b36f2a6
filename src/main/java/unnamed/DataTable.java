package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Field monster (ObjectManager mode 2), the "鬼火" of the help text: it wanders within 48 pixels
 * of its home position and, when the player touches it, starts a random encounter (battle 0)
 * against its type.
 */
public final class DataTable extends Actor {
    /**
     * Row t lists the companion enemy types of enemy type t; a random encounter with t fills its
     * other enemy slots from row t.
     */
    public static int[][] companionTypes = new int[][]{
        {0, 1},
        {0, 1, 2},
        {1, 2, 3},
        {2, 3}
    };
    /**
     * One image for all monsters, loaded on the first init.
     */
    private static Image image = null;
    public int typeId;
    public int level;
    public int baseX;
    public int baseY;
    /** Direction of travel: 0 up, 1 down, 2 left, 3 right; any other value stands still. */
    public int walkDirection;
    /** Frames between two random changes of walkDirection. */
    public int delay;
    public Actor player;
    private int timer = 0;

    public final void init() {
        if (image == null) {
            image = ImageLoader.loadImage("/npc/gh.png");
        }
        // The 20 x 20 box used in the touch test.
        width = 20;
        height = 20;
        active = true;
    }

    public final void update() {
        if (!active) {
            return;
        }
        // Counts frames. A delay of 0 or less changes the direction every frame.
        if (++timer >= delay) {
            timer = 0;
            // A roll of 4 stands still, as do any other values outside 0 to 3.
            walkDirection = GameUtil.randomBelow(5);
        }
        int oldX = x;
        int oldY = y;
        switch (walkDirection) {
            case 0:
                y -= speed;
                break;
            case 1:
                y += speed;
                break;
            case 2:
                x -= speed;
                break;
            case 3:
                x += speed;
                break;
        }
        // A step out of the home square is taken back and the monster stands until the next change.
        if (Math.abs(x - baseX) > 48 || Math.abs(y - baseY) > 48) {
            x = oldX;
            y = oldY;
            walkDirection = 4;
        }
        // Boxes centred on x, y overlap. With the player 20 wide, both centres must be less than
        // 20 apart on each axis.
        if (player.active && Math.abs(player.x - x) < (player.width + width) / 2
                && Math.abs(player.y - y) < (player.height + height) / 2) {
            // Gone once touched, so the battle starts only once.
            active = false;
            // The player is reset before the encounter starts.
            ObjectManager.resetPlayer();
            GameScene2.startBattle(0, typeId);
        }
    }

    public final void drawAt(Graphics g, int xoff, int yoff) {
        if (active) {
            g.drawImage(image, x + xoff, y + yoff, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {
    }
}
