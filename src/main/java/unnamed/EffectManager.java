package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Battle effect layer. currentEffect is -1 while no effect is playing; the battle waits for that before
 * it moves on to the next turn.
 */
public final class EffectManager {
    public static int currentEffect = -1;

    public final void draw(Graphics g) {
    }

    public final void release() {
        // Back to -1, so the battle is not left waiting on an effect.
        currentEffect = -1;
    }
}
