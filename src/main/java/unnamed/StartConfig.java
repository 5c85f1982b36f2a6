/*
 * Start position and facing that ObjectManager.init gives the player.
 */
package unnamed;

public final class StartConfig {

    public static int startX = 0;
    public static int startY = 0;
    

    public static int startDirection = 0;
}
