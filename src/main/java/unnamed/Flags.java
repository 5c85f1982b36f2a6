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

    // Boolean flags A..R.
    public static boolean flagA;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean flagE;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    public static boolean flagI;
    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;
    public static boolean flagM;
    public static boolean flagN;
    public static boolean flagO;
    public static boolean flagP;
    public static boolean flagQ;
    public static boolean flagR;

    // Four numeric index flags.
    public static byte indexA = 1;
    /**
     * Each index selects the direction icon drawn beside one skill slot in LevelMap.paint.
     * dirIcons holds four images, so values must stay within 0..3.
     */
    public static byte indexB = 3;
    public static byte indexC = 2;
    public static byte indexD = 0;
    // Switches S..W, addressed by slot {0:S, 1:T, 2:U, 4:V, 7:W}.
    public static boolean flagS;
    public static boolean flagT;
    public static boolean flagU;
    public static boolean flagV;
    public static boolean flagW;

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

    /** Sets one of the S..W switches. */
    public static void setFlagValue(byte slot, boolean value) {
        // Slots 5 and 6, and any value below 0 or above 7, are ignored without error.
        switch (slot) {
            case 0:
                flagS = value;
                break;
            case 1:
                flagT = value;
                break;
            case 2:
                flagU = value;
                break;
            case 3:
                // Slot 3 is not stored; reading it returns flagS.
                break;
            case 4:
                flagV = value;
                break;
            case 7:
                flagW = value;
                break;
            default:
                break;
        }
    }

    /** Reads one of the S..W switches. */
    public static boolean getFlagValue(byte slot) {
        // Unknown slots read false. Writing slot 3 and reading it back returns flagS, not the
        // written value.
        switch (slot) {
            case 0:
                return flagS;
            case 1:
                return flagT;
            case 2:
                return flagU;
            case 3:
                // Slot 3 reads the same flag as slot 0.
                return flagS;
            case 4:
                return flagV;
            case 7:
                return flagW;
            default:
                return false;
        }
    }
}
