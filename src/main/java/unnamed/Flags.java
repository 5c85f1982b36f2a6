package unnamed;

/**
 * Flag holder: the three party units plus boolean and index switches.
 *
 * <p>All fields and methods are static.</p>
 */
public final class Flags {
    /** Party unit #1 (id -1). */
    public static Unit firstUnit;
    /** Party unit #2 (id -2). */
    public static Unit secondUnit;
    /** Party unit #3 (id -3). */
    public static Unit thirdUnit;

    // Boolean flags: the battles won, then N..R.
    public static boolean wonBattle5;
    public static boolean wonBattle10;
    public static boolean wonBattle11;
    public static boolean wonBattle12;
    public static boolean wonBattle13;
    public static boolean wonBattle14;
    public static boolean wonBattle15;
    public static boolean wonBattle23;
    public static boolean wonBattle24;
    public static boolean wonBattle25;
    public static boolean wonBattle26;
    public static boolean wonBattle27;
    public static boolean wonBattle28;
    public static boolean flagN;
    public static boolean flagO;
    public static boolean flagP;
    public static boolean flagQ;
    public static boolean flagR;

    // Four numeric index flags.
    public static byte skillDirection0 = 1;
    /**
     * Each index selects the direction icon drawn beside one skill slot in LevelMap.paint.
     * dirIcons holds four images, so values must stay within 0..3.
     */
    public static byte skillDirection1 = 3;
    public static byte skillDirection2 = 2;
    public static byte skillDirection3 = 0;
    // Mission switches, addressed by slot 0, 1, 2, 4 and 7.
    public static boolean missionSwitch0;
    public static boolean missionSwitch1;
    public static boolean missionSwitch2;
    public static boolean missionSwitch4;
    public static boolean missionSwitch7;

    /**
     * Creates the three party units if missing. Existing objects are
     * reused.
     */
    public static void initUnits() {
        // Only the first unit, and only when it is newly created, adds item 0 with count 1 and
        // gets a rank. Later calls never add the item again.
        if (firstUnit == null) {
            firstUnit = new Unit();
            firstUnit.setType((byte) -1);
            firstUnit.load();
            firstUnit.active = true;
            Inventory2.getInstance().addItem(0, 1);
            firstUnit.setRank(0);
            firstUnit.group = 1;
        }
        if (secondUnit == null) {
            secondUnit = new Unit();
            secondUnit.setType((byte) -2);
            secondUnit.load();
            // Units 2 and 3 start active only when save flags 1 and 2 are set.
            secondUnit.active = GameSaveManager.partyJoined[1];
            secondUnit.group = 2;
        }
        if (thirdUnit == null) {
            thirdUnit = new Unit();
            thirdUnit.setType((byte) -3);
            thirdUnit.load();
            thirdUnit.active = GameSaveManager.partyJoined[2];
            thirdUnit.group = 6;
        }
    }

    /** Creates missing party units and refreshes all three. */
    public static void refreshUnits() {
        // A unit created here gets no group or rank, unlike initUnits. load() runs on every
        // unit, whether old or new.
        if (firstUnit == null) {
            firstUnit = new Unit();
            firstUnit.setType((byte) -1);
            firstUnit.active = true;
        }
        firstUnit.load();
        if (secondUnit == null) {
            secondUnit = new Unit();
            secondUnit.setType((byte) -2);
            secondUnit.active = GameSaveManager.partyJoined[1];
        }
        secondUnit.load();
        if (thirdUnit == null) {
            thirdUnit = new Unit();
            thirdUnit.setType((byte) -3);
            thirdUnit.active = GameSaveManager.partyJoined[2];
        }
        thirdUnit.load();
    }

    /** Drops all party unit references. */
    public static void clearUnits() {
        firstUnit = null;
        secondUnit = null;
        thirdUnit = null;
    }

    /** Sets one of the mission switches. */
    public static void setFlagValue(byte slot, boolean value) {
        // Slots 5 and 6, and any value below 0 or above 7, are ignored without error.
        switch (slot) {
            case 0:
                missionSwitch0 = value;
                break;
            case 1:
                missionSwitch1 = value;
                break;
            case 2:
                missionSwitch2 = value;
                break;
            case 3:
                // Slot 3 is not stored; reading it returns missionSwitch0.
                break;
            case 4:
                missionSwitch4 = value;
                break;
            case 7:
                missionSwitch7 = value;
                break;
            default:
                break;
        }
    }

    /** Reads one of the mission switches. */
    public static boolean getFlagValue(byte slot) {
        // Unknown slots read false. Writing slot 3 and reading it back returns missionSwitch0, not the
        // written value.
        switch (slot) {
            case 0:
                return missionSwitch0;
            case 1:
                return missionSwitch1;
            case 2:
                return missionSwitch2;
            case 3:
                // Slot 3 reads the same flag as slot 0.
                return missionSwitch0;
            case 4:
                return missionSwitch4;
            case 7:
                return missionSwitch7;
            default:
                return false;
        }
    }
}
