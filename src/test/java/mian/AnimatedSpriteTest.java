package mian;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.AnimatedSprite;

import static org.junit.Assert.assertEquals;

/** Shipped .sprite files with their PNGs: sequences step through their frames and wrap. */
public class AnimatedSpriteTest extends GameHarness {

    @Test
    public void walkingAndOpeningSequencesStepAndWrap() {
        AnimatedSprite body = new AnimatedSprite("/npc/p1.sprite", "/npc/p1.png");
        body.setAnimation(4); // Player2's walk up
        assertEquals(4, body.getFrameCount());
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setClip(10, 20, 200, 250);
        for (int frame = 1; frame <= 4; frame++) {
            body.draw(g, 120, 160);
            body.nextFrame();
            // After the fourth step the frame wraps back to 0, since 4 % 4 is 0.
            assertEquals(frame % 4, body.getFrame());
        }
        // Drawing has to leave the clip as setClip left it: x 10 and height 250.
        assertEquals(10, g.getClipX());
        assertEquals(250, g.getClipHeight());
        // This step puts the walk on frame 1, so the 0 below shows that setAnimation itself resets
        // the frame.
        body.nextFrame();
        body.setAnimation(5); // turning starts the new walk at its first frame
        assertEquals(0, body.getFrame());

        AnimatedSprite box = new AnimatedSprite("/box/0.sprite", "/box/0.png");
        box.setAnimation(1); // the opened box, stepped by BoxManager.update
        for (int frame = 1; frame <= 3; frame++) {
            box.nextFrame();
            assertEquals(frame % 3, box.getFrame());
        }
    }
}
