/*
 * Loads three tab-separated tables for weapons, accessories and items into static arrays, then
 * answers lookups and stat sums from them. The private constructor runs the load, so getInstance
 * must be called before the static getters; until then they print a message and return null. Each
 * row keeps its name, description and note as strings and its other columns as ints. A zero in one
 * flag column also sets that row's unlock entry in GameSaveManager to 0. The bonus methods scan
 * (code, value) column pairs in a row and add the values whose code matches.
 */
package unnamed;

public final class ItemDatabase {

    /**
     * One row per weapon line after the header; file columns 2 to 27 are stored as ints at index
     * column-2.
     */
    public static int[][] weaponData;
    public static String[] weaponNames;
    public static String[] weaponDescs;
    public static String[] weaponNotes;
    public static int[][] accessoryData;
    public static String[] accessoryNames;
    public static String[] accessoryDescs;
    public static String[] accessoryNotes;
    public static int[][] itemData;
    public static String[] itemNames;
    public static String[] itemDescs;
    public static String[] itemNotes;
    private static ItemDatabase instance;
    /**
     * Last result of getStatByType; -1 when the type is unknown or its table is not loaded.
     */
    private int lookupResult = -1;

    /**
     * 私有构造器，防止直接实例化该单例类，加载相关数据
     */
    private ItemDatabase() {
        loadData();
    }

    /**
     * 获取 ItemDatabase 的单例实例（懒加载）
     *
     * @return ItemDatabase 实例
     */
    public static ItemDatabase getInstance() {
        if (instance == null) {
            instance = new ItemDatabase();
        }
        return instance;
    }

    /**
     * 从资源文件中读取武器、饰品和道具数据，填充数据表
     */
    private static void loadData() {
        // 读取武器数据
        String text = GameUtil.instance.readText("/ware/wq_data.txt");

        // The whole text is trimmed first so a trailing line break adds no empty row; lines split
        // only on CRLF.
        String[] lines = GameUtil.splitString(text.trim(), "\r\n");

        // The first line is treated as a header, so a file of 11 lines gives 10 rows, with row i
        // read from line i+1.
        weaponData = new int[lines.length - 1][26];
        weaponNames = new String[lines.length - 1];
        weaponDescs = new String[lines.length - 1];
        weaponNotes = new String[lines.length - 1];

        for (int i = 0; i < weaponData.length; ++i) {
            // Column 0 is skipped, column 1 is the name, and 28 and 29 are the description and
            // note. Any other column j goes to index j-2; for example, column 9 goes to
            // weaponData[i][7].
            String[] fields = GameUtil.splitString(lines[i + 1].trim(), "\t");

            for (int j = 0; j < fields.length; ++j) {
                switch (j) {
                    case 0:
                        break;
                    case 1:
                        weaponNames[i] = fields[j];
                        break;
                    case 28:
                        weaponDescs[i] = fields[j];
                        break;
                    case 29:
                        weaponNotes[i] = fields[j];
                        break;
                    default:
                        weaponData[i][j - 2] = Integer.parseInt(fields[j]);
                }
            }

            // Index 23 (file column 25) equal to 0 sets this weapon's unlock entry to 0; any other
            // value leaves the entry unchanged.
            switch (weaponData[i][23]) {
                case 0:
                    GameSaveManager.weaponUnlocks[i] = 0;
                default:
            }
        }

        // 读取饰品数据
        text = GameUtil.instance.readText("/ware/sp_data.txt");

        lines = GameUtil.splitString(text.trim(), "\r\n");
        // Accessory rows hold file columns 2 to 20 as 19 ints, with 21 and 22 as description and
        // note.
        accessoryData = new int[lines.length - 1][19];
        accessoryNames = new String[lines.length - 1];
        accessoryDescs = new String[lines.length - 1];
        accessoryNotes = new String[lines.length - 1];

        for (int i = 0; i < accessoryData.length; ++i) {
            String[] fields = GameUtil.splitString(lines[i + 1].trim(), "\t");

            for (int j = 0; j < fields.length; ++j) {
                switch (j) {
                    case 0:
                        break;
                    case 1:
                        accessoryNames[i] = fields[j];
                        break;
                    case 21:
                        accessoryDescs[i] = fields[j];
                        break;
                    case 22:
                        accessoryNotes[i] = fields[j];
                        break;
                    default:
                        accessoryData[i][j - 2] = Integer.parseInt(fields[j].trim());
                }
            }

            // Index 16 (file column 18) equal to 0 sets the accessory's unlock entry to 0; other
            // values leave it.
            switch (accessoryData[i][16]) {
                case 0:
                    GameSaveManager.accessoryUnlocks[i] = 0;
                default:
            }
        }

        // 读取道具数据
        text = GameUtil.instance.readText("/ware/dj_data.txt");

        lines = GameUtil.splitString(text.trim(), "\r\n");

        // Item rows hold file columns 2 to 10 as 9 ints, with 11 and 12 as description and note.
        itemData = new int[lines.length - 1][9];
        itemNames = new String[lines.length - 1];
        itemDescs = new String[lines.length - 1];
        itemNotes = new String[lines.length - 1];

        for (int i = 0; i < itemData.length; ++i) {
            String[] fields = GameUtil.splitString(lines[i + 1].trim(), "\t");

            for (int j = 0; j < fields.length; ++j) {
                switch (j) {
                    case 0:
                        break;
                    case 1:
                        itemNames[i] = fields[j];
                        break;
                    case 11:
                        itemDescs[i] = fields[j];
                        break;
                    case 12:
                        itemNotes[i] = fields[j];
                        break;
                    default:
                        itemData[i][j - 2] = Integer.parseInt(fields[j].trim());
                }
            }

            // Index 6 (file column 8) equal to 0 sets the item's unlock entry to 0; other values
            // leave it.
            switch (itemData[i][6]) {
                case 0:
                    GameSaveManager.itemUnlocks[i] = 0;
                default:
            }
        }

    }

    /**
     * 获取指定ID的武器数据
     *
     * @param id 武器ID
     * @return 对应武器的属性数组
     */

    public static int[] getWeaponData(int id) {
        if (weaponData != null) {
            // Valid ids run from 0 to length-1; anything else, including a negative id, gives null
            // after a console message.
            if (id >= 0 && id <= weaponData.length - 1) {
                return weaponData[id];
            } else {
                System.out.println("武器数据ID错误");
                return null;
            }
        } else {
            System.out.println("武器数据为空");
            return null;
        }
    }

    /**
     * 获取指定ID的饰品数据
     *
     * @param id 饰品ID
     * @return 对应饰品的属性数组
     */
    public static int[] getAccessoryData(int id) {
        if (accessoryData != null) {
            // Same range rule as the weapon lookup: 0 to length-1, otherwise null.
            if (id >= 0 && id <= accessoryData.length - 1) {
                return accessoryData[id];
            } else {
                System.out.println("饰品数据ID错误");
                return null;
            }
        } else {
            System.out.println("饰品数据为空");
            return null;
        }
    }

    /**
     * 获取指定ID的道具数据
     *
     * @param id 道具ID
     * @return 对应道具的属性数组
     */
    public static int[] getItemData(int id) {
        if (itemData != null) {
            // Same range rule again, over the item table.
            if (id >= 0 && id <= itemData.length - 1) {
                return itemData[id];
            } else {
                System.out.println("道具数据ID错误");
                return null;
            }
        } else {
            System.out.println("道具数据为空");
            return null;
        }
    }
    /**
     * Type 0 reads weapon index 1, type 1 reads accessory index 1, and type 2 reads item index 0;
     * any other type gives -1. index is not range-checked here, so it must be an existing row.
     */
    public final int getStatByType(byte type, int index) {
        this.lookupResult = -1;
        switch (type) {
            case 0:
                if (weaponData != null) {
                    this.lookupResult = weaponData[index][1];
                }
                break;
            case 1:
                if (accessoryData != null) {
                    this.lookupResult = accessoryData[index][1];
                }
                break;
            case 2:
                if (itemData != null) {
                    this.lookupResult = itemData[index][0];
                }
                break;
        }
        return this.lookupResult;
    }
    public static int sumWeaponAttackBonus(int id) {
        int total = 0;
        // A weapon has three (code, value) pairs at indices 7/8, 9/10 and 11/12, and each pair
        // with code 30 adds its value. Example: pairs (30,5), (32,3), (30,2) give 7 here and 3 in
        // the code-32 sum. The id must be valid, because for a bad id getWeaponData returns null
        // and the indexing throws.
        if (getWeaponData(id)[7] == 30) {
            total += getWeaponData(id)[8];
        }
        if (getWeaponData(id)[9] == 30) {
            total += getWeaponData(id)[10];
        }
        if (getWeaponData(id)[11] == 30) {
            total += getWeaponData(id)[12];
        }
        return total;
    }
    public static int sumWeaponDefenseBonus(int id) {
        int total = 0;
        // Same three-pair scan, adding values whose code is 32.
        if (getWeaponData(id)[7] == 32) {
            total += getWeaponData(id)[8];
        }
        if (getWeaponData(id)[9] == 32) {
            total += getWeaponData(id)[10];
        }
        if (getWeaponData(id)[11] == 32) {
            total += getWeaponData(id)[12];
        }
        return total;
    }
    public static int sumWeaponHpBonus(int id) {
        int total = 0;
        // Same three-pair scan, adding values whose code is 28.
        if (getWeaponData(id)[7] == 28) {
            total += getWeaponData(id)[8];
        }
        if (getWeaponData(id)[9] == 28) {
            total += getWeaponData(id)[10];
        }
        if (getWeaponData(id)[11] == 28) {
            total += getWeaponData(id)[12];
        }
        return total;
    }
    public static int sumWeaponMpBonus(int id) {
        int total = 0;
        // Same three-pair scan, adding values whose code is 29.
        if (getWeaponData(id)[7] == 29) {
            total += getWeaponData(id)[8];
        }
        if (getWeaponData(id)[9] == 29) {
            total += getWeaponData(id)[10];
        }
        if (getWeaponData(id)[11] == 29) {
            total += getWeaponData(id)[12];
        }
        return total;
    }
    public static int sumWeaponEvadeBonus(int id) {
        int total = 0;
        // Same three-pair scan, adding values whose code is 41.
        if (getWeaponData(id)[7] == 41) {
            total += getWeaponData(id)[8];
        }
        if (getWeaponData(id)[9] == 41) {
            total += getWeaponData(id)[10];
        }
        if (getWeaponData(id)[11] == 41) {
            total += getWeaponData(id)[12];
        }
        return total;
    }
    public static int sumAccessoryHpBonus(int id) {
        int total = 0;
        // An accessory has a single (code, value) pair at indices 6/7, so each of these sums is
        // either that value or 0. This one takes code 28.
        if (getAccessoryData(id)[6] == 28) {
            total += getAccessoryData(id)[7];
        }
        return total;
    }
    public static int sumAccessoryMpBonus(int id) {
        int total = 0;
        // Takes the pair's value only when its code is 29.
        if (getAccessoryData(id)[6] == 29) {
            total += getAccessoryData(id)[7];
        }
        return total;
    }
    public static int sumAccessoryAttackBonus(int id) {
        int total = 0;
        // Takes the pair's value only when its code is 30.
        if (getAccessoryData(id)[6] == 30) {
            total += getAccessoryData(id)[7];
        }
        return total;
    }
    public static int sumAccessoryDefenseBonus(int id) {
        int total = 0;
        // Takes the pair's value only when its code is 32.
        if (getAccessoryData(id)[6] == 32) {
            total += getAccessoryData(id)[7];
        }
        return total;
    }
    public static int sumAccessoryEvadeBonus(int id) {
        int total = 0;
        // Takes the pair's value only when its code is 41.
        if (getAccessoryData(id)[6] == 41) {
            total += getAccessoryData(id)[7];
        }
        return total;
    }
}
