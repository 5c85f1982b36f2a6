package unnamed;

/**
 * Skill data table loader.
 * Loads skill definitions from a tab-delimited text resource
 * and provides lookup by skill ID.
 */
public final class SkillTable {

    /** Loaded skill name strings. */
    private static String[] skillNames = null;

    /** Loaded skill attribute values (11 fields per skill). */
    private static int[][] skillData = null;

    /**
     * Load skill data from the embedded resource file.
     * Data format: tab-delimited fields, first line is headers.
     * Fields: [0]=unused, [1]=name, [2..12]=numeric attributes
     */
    public static void load() {
        // Loading happens only once. Later calls reuse the parsed table.
        if (skillData != null) {
            return;
        }
        // Trimming the whole text drops trailing blank lines, so they do not become empty rows
        // that would fail when parsed.
        String content = GameUtil.instance.readText("/skill/sk_data.txt").trim();
        String[] lines = GameUtil.splitString(content, "\r\n");
        // The first line is headers, so the table has one row fewer than the file has lines. A
        // file with only a header gives empty arrays.
        skillData = new int[lines.length - 1][11];
        skillNames = new String[lines.length - 1];

        for (int i = 0; i < skillData.length; i++) {
            String[] fields = GameUtil.splitString(lines[i + 1].trim(), "\t");
            skillNames[i] = fields[1].trim();
            for (int j = 0; j < skillData[i].length; j++) {
                // Fields 2 to 12 must all be integers. A short or non-numeric row throws here and
                // leaves skillData partly filled but not null, so a later call to load returns
                // early.
                skillData[i][j] = Integer.parseInt(fields[j + 2].trim());
            }
        }
    }

    /**
     * Get skill attribute values by ID.
     * @param skillId Skill ID (index into data table)
     * @return Attribute array (11 fields) or null if invalid
     */
    public static int[] getSkillData(int skillId) {
        if (skillData != null) {
            // An ID out of range or data not loaded logs a message and returns null. Callers must
            // check for null.
            if (skillId >= 0 && skillId <= skillData.length - 1) {
                return skillData[skillId];
            }
            System.out.println("skill数据ID错误");
        } else {
            System.out.println("skill数据为空");
        }
        return null;
    }

    /**
     * Get skill name by ID.
     * @param skillId Skill ID
     * @return Skill name string or null if invalid
     */
    public static String getSkillName(int skillId) {
        if (skillNames != null) {
            if (skillId >= 0 && skillId <= skillNames.length - 1) {
                return skillNames[skillId];
            }
            System.out.println("skill数据ID错误");
        } else {
            System.out.println("skill数据为空");
        }
        return null;
    }
}
