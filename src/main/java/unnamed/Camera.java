package unnamed;

/**
 * View state of the field map: the scroll offset (screen = world - offset), the bounds of the
 * player's position and the "press 5" hint drawn over a faced box. GameController copies the
 * TileMap offsets here every frame.
 */
public final class Camera {
    public static int offsetX;
    public static int offsetY;
    /** Largest player x and y: the map size in pixels less one. */
    public static int maxX;
    public static int maxY;
    /**
     * Created by the first GameController and kept for the ones after it.
     */
    public static AnimatedSprite hintSprite;
    /** True while the last frame moved the view. */
    static boolean moving;

    /**
     * The scripted scroll (gotoxy, scrollxy) or focus change (setfocus, setplayerfocus) has
     * finished: the view did not move in the last frame.
     */
    public static boolean isDone() {
        return !moving;
    }
}
