package jp.brivibex.game.cd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.brivibex.game.lib.storage.FileStorage;
import jp.brivibex.game.lib.storage.StorageContext;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() {
        StorageContext.setContext(RuntimeEnvironment.getApplication());
        new Config();
    }

    @Test
    public void savesCommonConfigAndLoadsItBack() {
        Config.setValue(0, (byte) 40);
        Config.setValue(1, (byte) 0);
        assertTrue(Config.save());

        Config.setDefaults();
        assertTrue(Config.load());
        assertEquals(40, Config.getVolume());
        assertEquals(0, Config.getValue(1));
        assertEquals(1, Config.getValue(2));
    }

    @Test
    public void keepsDefaultsOnMissingOrShortFile() throws Exception {
        assertFalse(Config.load());
        assertEquals(100, Config.getVolume());

        FileStorage file = new FileStorage();
        file.open("CommonConfig.dat", 2);
        file.write(new byte[] {30, 0});
        file.reset();

        assertTrue(Config.load());
        assertEquals(30, Config.getVolume());
        assertEquals(0, Config.getValue(1));
        assertEquals(1, Config.getValue(2));
        assertTrue(Config.isHintEnabled());
        assertEquals(1, Config.getValue(4));
    }
}
