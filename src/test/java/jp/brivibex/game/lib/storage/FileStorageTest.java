/*
 * Checks that FileStorage, given Robolectric's application context, replaces a file's bytes on a
 * second write and reads a name that was never written as null.
 */
package jp.brivibex.game.lib.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    @Test
    public void writesReplacesAndReadsFilesAndReadsMissingOneAsNull() throws Exception {
        StorageContext.setContext(RuntimeEnvironment.getApplication());
        FileStorage file = new FileStorage();

        file.open("data.dat", 2);
        file.write(new byte[] {1, 2, 3});
        file.reset();
        file.open("data.dat", 2);
        // Shorter than the first write, so reading back exactly {9, 8} shows replacement rather
        // than appending or a partial overwrite that leaves the 3.
        file.write(new byte[] {9, 8});
        file.reset();

        file.open("data.dat", 1);
        assertArrayEquals(new byte[] {9, 8}, file.read());
        file.reset();

        file.open("missing.dat", 1);
        assertNull(file.read());
        file.reset();
    }
}
