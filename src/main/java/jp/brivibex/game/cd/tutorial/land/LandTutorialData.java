/*
 * Keeps land tutorial progress as a step number, a count and a finished flag, with methods to
 * advance, test and clear them. load and save move only step and count through a fixed file, as
 * two four-byte big-endian integers, so finished lives only in memory.
 */
package jp.brivibex.game.cd.tutorial.land;

import jp.brivibex.game.lib.storage.FileStorage;

public final class LandTutorialData
{
    private static String saveFileName;
    private int tutorialStep;
    private int tutorialCount;
    private boolean finished;
    
    static {
        LandTutorialData.saveFileName = new String("LandTutorial.dat");
    }
    
    public LandTutorialData() {
        this.tutorialStep = 0;
        this.tutorialCount = 0;
        this.finished = false;
    }
    
    public final boolean isFinished() {
        return this.finished;
    }
    
    public final boolean isStep(final int level) {
        return this.tutorialStep == level;
    }
    
    public final void finish() {
        this.finished = true;
    }
    
    public final boolean isCount(final int count) {
        return this.tutorialCount == count;
    }
    
    public final void clearFinished() {
        this.finished = false;
    }
    
    public final void nextStep() {
        ++this.tutorialStep;
    }
    
    public final void nextCount() {
        ++this.tutorialCount;
    }
    
    // The file holds big-endian ints: step first, then count.
    public final void load() {
        final FileStorage file = new FileStorage();
        try {
            file.open(LandTutorialData.saveFileName, 1);
            final byte[] b = file.read();
            // With no data, step and count keep their current values.
            if (b == null) {
                return;
            }
            final int bufsize = b.length;
            // Only whole four-byte groups are read: a 6-byte file yields one int. Only the first
            // two ints are used, and any further bytes are ignored.
            for (int i = bufsize / 4, idx = 0; idx < i; ++idx) {
                // The masks stop sign extension of the lower bytes; bytes 00 00 01 2C give 256 +
                // 44 = 300.
                final int cnt = (b[idx * 4 + 0] << 24 & 0xFFFFFFFF) | (b[idx * 4 + 1] << 16 & 0xFF0000) | (b[idx * 4 + 2] << 8 & 0xFF00) | (b[idx * 4 + 3] << 0 & 0xFF);
                if (idx == 0) {
                    this.tutorialStep = cnt;
                }
                else if (1 == idx) {
                    this.tutorialCount = cnt;
                }
            }
        }
        catch (Exception e) {
            // Any failure is swallowed, and a field already set keeps its new value.
            final String errorstr = "appli error LandTutorialData load e=" + e;
        }
        finally {
            // Runs after success and after failure alike.
            file.reset();
        }
    }
    
    public final void save() {
        // Writes 8 bytes: a step of 3 becomes 00 00 00 03, followed by the count's four bytes.
        final int[] buf = { this.tutorialStep, this.tutorialCount };
        final byte[] save = new byte[buf.length * 4];
        final int save_size = buf.length;
        for (int i = 0; i < save_size; ++i) {
            save[i * 4 + 0] = (byte)(buf[i] >> 24 & 0xFF);
            save[i * 4 + 1] = (byte)(buf[i] >> 16 & 0xFF);
            save[i * 4 + 2] = (byte)(buf[i] >> 8 & 0xFF);
            save[i * 4 + 3] = (byte)(buf[i] >> 0 & 0xFF);
        }
        final FileStorage file = new FileStorage();
        try {
            file.open(LandTutorialData.saveFileName, 2);
            file.write(save);
        }
        catch (Exception e) {
            final String errorstr = "appli error LandTutorialData save e=" + e;
        }
        finally {
            file.reset();
        }
    }
}
