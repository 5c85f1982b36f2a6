package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Thin wrapper around {@link Image#createImage(String)} used as the single
 * loading entry point.
 */
public final class ImageLoader {
    /**
     * Loads an image from the resource {@code path}. Returns
     * {@code null} if loading fails.
     *
     * @param path resource path
     * @return the image or null on failure
     */
    public static Image loadImage(String path) {
        Image img = null;
        // Only IOException is caught. An unreadable resource logs and returns null, while any
        // other exception reaches the caller.
        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            System.out.println(path + "\u9519\u8bef,\u9644\u56fe\u5931\u8d25");
            e.printStackTrace();
        }
        return img;
    }
}
