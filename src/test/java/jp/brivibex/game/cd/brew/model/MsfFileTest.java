/*
 * Checks MsfFile through app storage: a written file reads back with the same leading bytes into a
 * larger buffer, and a name never written reads as 2.
 */
package jp.brivibex.game.cd.brew.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import jp.brivibex.game.lib.storage.StorageContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsfFileTest {

    @Test
    public void readsBackWhatItWroteAndAMissingFileAsNone() {
        StorageContext.setContext(RuntimeEnvironment.getApplication());
        byte[] data = {0, 0, 0, 2, 1, -1, 7};
        assertEquals(0, MsfFile.writeFile("config1.dat", data));
        byte[] read = new byte[16];
        // The 16 byte buffer holds 7 written bytes, so only the first seven are compared.
        assertEquals(0, MsfFile.readFile("config1.dat", read));
        byte[] head = new byte[data.length];
        System.arraycopy(read, 0, head, 0, data.length);
        assertArrayEquals(data, head);

        assertEquals(2, MsfFile.readFile("config3.dat", new byte[16]));
    }
}
