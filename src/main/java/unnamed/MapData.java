package unnamed;

/**
 * The map table, indexed by map index (0 to 91, as LevelMap.levels). Each entry is the resource
 * path of the map without extension: .map holds the tile layers and the collision layer
 * (GameUtil.loadShortMap), .png the 24-pixel tile sheet and .txt the entry point, NPCs, monsters,
 * event script, dialogue and exits.
 */
public final class MapData {
    public static final String[] maps = new String[92];

    static {
        for (int i = 0; i < maps.length; i++) {
            // Map i is /map/i. For example, map 12 loads /map/12.map, /map/12.png and /map/12.txt.
            maps[i] = "/map/" + i;
        }
    }
}
