package unnamed;

/**
 * The map GameController loads next: an entry of MapData.maps, set by GameScene2 before the game
 * panel opens or resumes.
 */
public final class CurrentStage {
    /**
     * A resource path without extension. loadMap appends .map, .txt and .png to it.
     */
    public static String currentMap;
}
