package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame animation described by a {@code .sprite} resource (CRLF text). The first line is
 * {@code cellW|cellH|offX|offY}: the sheet is cut into cellW x cellH cells numbered row-major,
 * and a cell's top-left corner is drawn at (x + offX, y + offY). Each following line is one
 * sequence, the comma-separated cell numbers of its frames.
 */
public final class AnimatedSprite {
    private Image sheet;
    private int cellWidth;
    private int cellHeight;
    private int offsetX;
    private int offsetY;
    private int[][] sequences;//每个动作的帧(格子编号)
    private int sequence = 0;//当前动作
    private int frame = 0;//当前帧
    private boolean playing = true;

    public AnimatedSprite(String spritePath, String pngPath) {
        this(spritePath, ImageLoader.loadImage(pngPath));
    }

    /**
     * @param spritePath the {@code .sprite} resource
     * @param sheet      the sheet image, which may be shared by several sprites
     */
    public AnimatedSprite(String spritePath, Image sheet) {
        this.sheet = sheet;
        // Trimmed before the split, so a trailing line break adds no empty sequence line.
        String[] lines = GameUtil.splitString(GameUtil.instance.readText(spritePath).trim(), "\r\n");
        String[] head = GameUtil.splitString(lines[0], "|");
        cellWidth = Integer.parseInt(head[0]);
        cellHeight = Integer.parseInt(head[1]);
        offsetX = Integer.parseInt(head[2]);
        offsetY = Integer.parseInt(head[3]);
        // One sequence per line after the header. A file with only the header gives no sequences,
        // so there is nothing to select or draw.
        sequences = new int[lines.length - 1][];
        for (int i = 1; i < lines.length; i++) {
            String[] cells = GameUtil.splitString(lines[i], ",");
            sequences[i - 1] = new int[cells.length];
            for (int j = 0; j < cells.length; j++) {
                sequences[i - 1][j] = Integer.parseInt(cells[j]);
            }
        }
    }

    /** Selects a sequence and goes back to its first frame. */
    public final void setAnimation(int seq) {
        sequence = seq;
        frame = 0;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return frame;
    }

    /** Number of frames in the current sequence. */
    public final int getFrameCount() {
        return sequences[sequence].length;
    }

    /** Steps one frame, back to 0 after the last. Does nothing while not playing. */
    public final void nextFrame() {
        if (!playing) {
            return;
        }
        frame++;
        if (frame >= sequences[sequence].length) {
            frame = 0;
        }
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Draws the current frame's cell with its draw offset relative to x, y. Only the cell is
     * drawn, inside the current clip, which is restored afterwards.
     */
    public final void draw(Graphics g, int x, int y) {
        int cell = sequences[sequence][frame];
        // A partial column at the right edge is ignored. For example, a 100-pixel sheet with
        // 24-pixel cells has 4 columns.
        int columns = sheet.getWidth() / cellWidth;
        int left = x + offsetX;
        int top = y + offsetY;
        // Saved first because clipRect only narrows the clip, and the narrowed clip would
        // otherwise stay for later drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(left, top, cellWidth, cellHeight);
        // The whole sheet is shifted so the wanted cell lands at left, top. For example, cell 5
        // with 4 columns is column 1, row 1, so the sheet is drawn one cell width left and one
        // cell height up. The clip hides the rest.
        g.drawImage(sheet, left - (cell % columns) * cellWidth, top - (cell / columns) * cellHeight, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
