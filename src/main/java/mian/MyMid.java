/*
 * Builds the game canvas when constructed, shows it on each start, and offers exit, reached
 * through the static instance, to end the MIDlet.
 */
package mian;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * <b>MyMid</b>
 */
public class MyMid extends MIDlet {

    public static MyMid mymid;

    public GameCanvas canvas;

    private Display display;

    public MyMid() {
        // Stored before the canvas is built, so code such as the notice screen's exit key can
        // reach this MIDlet.
        mymid = this;
        canvas = new GameCanvas();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // The display is fetched once, and the canvas is made current again on every start.
        if (display == null) {
            display = Display.getDisplay(this);
        }
        display.setCurrent(canvas);
    }

    public void exit() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
