/*
 * Reads the skill data through the game's reader and compares it character for character with a
 * UTF-8 read of the same resource. It checks that a missing file reads as empty. It then loads the
 * item and skill tables and matches one weapon row, and the skill table's last index, against the
 * raw text.
 */
package mian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import unnamed.GameUtil;
import unnamed.ItemDatabase;
import unnamed.SkillTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The text reader (GameUtil.readText) and the tables parsed from what it reads, in the running MIDlet. */
public class TextResourceTest extends GameHarness {

    /**
     * Collects every chunk of up to 4096 bytes before decoding. The bytes are decoded as UTF-8
     * only at the end, so a multibyte character split across two chunks is still decoded whole.
     */
    static String resource(String path) throws IOException {
        InputStream in = GameUtil.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    @Test
    public void readerGivesTheWholeTextAndTheTablesParseFromIt() throws IOException {
        String skills = GameUtil.instance.readText("/skill/sk_data.txt");
        assertTrue("longer than one 1024-char read", skills.length() > 1024);
        assertEquals(resource("/skill/sk_data.txt"), skills);
        assertTrue(skills.contains("\r\n"));
        assertEquals("", GameUtil.instance.readText("/ware/none.txt"));

        ItemDatabase.getInstance();
        assertEquals(15, ItemDatabase.weaponNames.length);
        assertEquals(18, ItemDatabase.accessoryNames.length);
        assertEquals(19, ItemDatabase.itemNames.length);
        String[] row = resource("/ware/wq_data.txt").split("\r\n")[15].split("\t");
        assertEquals(row[1], ItemDatabase.weaponNames[14]);
        assertEquals(Integer.parseInt(row[27]), ItemDatabase.weaponData[14][25]);
        assertEquals(row[29], ItemDatabase.weaponNotes[14]);

        SkillTable.load();
        // The table holds one row per line after the first. With 31 lines, for example, skill 29
        // exists and skill 30 returns null.
        int rows = skills.trim().split("\r\n").length - 1;
        assertNotNull(SkillTable.getSkillData(rows - 1));
        assertNull(SkillTable.getSkillData(rows));
    }
}
