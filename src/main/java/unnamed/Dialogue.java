/*
 * Holds one dialogue set read from text: a table of nine-int records and a list of texts, each
 * text with three flag bytes. parse takes the content directly. loadSkippingHeader reads it by
 * name through GameUtil.instance.readText. Both fill the same three arrays and set loaded, and the
 * getters read those arrays only while loaded is true. findRecord finds a record by key and point,
 * and its index then goes to getRecord or getTextIndex.
 */
package unnamed;

public final class Dialogue {
    private String[] texts;
    private byte[][] flags;
    /**
     * Each row has nine ints: column 6 is the key that findRecord compares, columns 2 to 5 are the
     * rectangle it tests, and column 7 is what getTextIndex returns.
     */
    private int[][] records;
    /**
     * Set true at the start of a load and back to false on empty input, so the getters then return
     * null or -1.
     */
    public boolean loaded;

    Dialogue() {
        this.loaded = false;
    }

    // Records and texts are separated by '&', lines by "\r\n" and the fields of a line by '|'.
    public final void parse(String data) {
        this.loaded = true;
        if (data == null || data.equals("") || data.equals("null")) {
            this.texts = null;
            this.flags = null;
            this.records = null;
            this.loaded = false;
            System.out.println("当前没有对话");
            return;
        }
        String[] parts;
        // Section 0, before the first '&', holds the records and section 1 the texts; input with
        // no '&' has no parts[1] and throws.
        String[] recordLines = GameUtil.splitString((parts = GameUtil.splitString(data.trim(), "&"))[0].trim(), "\r\n");
        String[] textLines = GameUtil.splitString(parts[1].trim(), "\r\n");
        this.records = new int[recordLines.length][9];

        int row;
        int col;
        for(row = 0; row < this.records.length; ++row) {
            parts = GameUtil.splitString(recordLines[row].trim(), "|");

            for(col = 0; col < this.records[row].length; ++col) {
                // Each record line needs at least nine '|' fields; extra fields are ignored and a
                // non-numeric one throws NumberFormatException.
                this.records[row][col] = Integer.parseInt(parts[col]);
            }
        }

        this.texts = new String[textLines.length];
        this.flags = new byte[textLines.length][3];

        for(row = 0; row < this.texts.length; ++row) {
            parts = GameUtil.splitString(textLines[row].trim(), "|");

            for(col = 0; col < this.flags[row].length; ++col) {
                this.flags[row][col] = (byte)Integer.parseInt(parts[col].trim());
            }

            // The first three fields become the flags and the last field the text, so "1|0|2|Hi"
            // gives flags {1,0,2} and text "Hi".
            this.texts[row] = parts[parts.length - 1].trim();
        }

    }

    public final String getText(int index) {
        // The index is not range-checked; the same holds for the other getters.
        return this.loaded ? this.texts[index] : null;
    }

    public final int getTextIndex(int index) {
        return this.loaded ? this.records[index][7] : -1;
    }

    public final byte[] getFlags(int index) {
        return this.loaded ? this.flags[index] : null;
    }

    public final int[] getRecord(int index) {
        return this.loaded ? this.records[index] : null;
    }

    public final int findRecord(int key, int x, int y) {
        if (this.records != null) {
            for(int index = 0; index < this.records.length; ++index) {
                // Returns the first record whose column 6 equals key and whose rectangle contains
                // (x, y); this tests records for null rather than loaded.
                if (this.records[index][6] == key && GameUtil.pointInRect(x, y, this.records[index][2], this.records[index][3], this.records[index][4], this.records[index][5])) {
                    return index;
                }
            }
        }

        return -1;
    }

    // The first record line is skipped, as is the last text line.
    public final void loadSkippingHeader(String name) {
        this.loaded = true;
        if ((name = GameUtil.instance.readText(name)) == "") {
            this.texts = null;
            this.flags = null;
            this.records = null;
            this.loaded = false;
        } else {
            String[] parts;
            String[] recordLines = GameUtil.splitString((parts = GameUtil.splitString(name.trim(), "&"))[0].trim(), "\r\n");
            String[] textLines = GameUtil.splitString(parts[1].trim(), "\r\n");
            this.records = new int[recordLines.length - 1][9];

            int row;
            int col;
            for(row = 0; row < this.records.length; ++row) {
                parts = GameUtil.splitString(recordLines[row + 1].trim(), "|");

                for(col = 0; col < this.records[row].length; ++col) {
                    this.records[row][col] = Integer.parseInt(parts[col]);
                }
            }

            this.texts = new String[textLines.length - 1];
            this.flags = new byte[textLines.length - 1][3];

            for(row = 0; row < this.texts.length; ++row) {
                // Unlike parse, text lines and their fields are not trimmed here.
                parts = GameUtil.splitString(textLines[row], "|");

                for(col = 0; col < this.flags[row].length; ++col) {
                    this.flags[row][col] = (byte)Integer.parseInt(parts[col]);
                }

                this.texts[row] = parts[parts.length - 1];
            }

        }
    }
}
