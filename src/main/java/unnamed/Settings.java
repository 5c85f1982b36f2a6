package unnamed;

/**
 * World values kept in the save: the current mission index and a second world value.
 */
public final class Settings {
    /**
     * Set by the mission script command.
     */
    public static int mission;
    /**
     * Set by the setm2 script command.
     */
    public static int level;
}
