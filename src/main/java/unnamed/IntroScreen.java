package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo screen (GameCanvas scene 0): shows /logo.png with the logo music (track 5) and goes on to
 * the main menu after 100 frames (about 3 seconds) or at the first key, whichever comes first.
 */
public final class IntroScreen implements mian.KeyHandler {
    private Image logo;
    private int timer = 0;
    private boolean leaving = false;

    public IntroScreen() {
        logo = ImageLoader.loadImage("/logo.png");
        // Both calls do nothing while MusicPlayer.volume is 0.
        MusicPlayer.instance.play(5);
        MusicPlayer.instance.start();
    }

    public final void keyPressed(int key) {
        leave();
    }

    public final void keyReleased(int key) {
    }

    public final void update() {
        // Counted only while update runs, so a key can leave earlier.
        if (++timer >= 100) {
            leave();
        }
    }

    public final void draw(Graphics g) {
        g.drawImage(logo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void leave() {
        // Guards against a key and the timeout both changing the scene.
        if (!leaving) {
            leaving = true;
            GameScene2.setScene(1, -1);
        }
    }
}
