/*
 * Reads or writes the app's private files, one stream at a time, resolving them through the
 * context held in StorageContext. open always closes whatever was open first. Any mode other than
 * 2, not only 1, opens for reading.
 */
package jp.brivibex.game.lib.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One app-private file at a time. Mode 1 opens it for reading, mode 2 for writing (the file is
 * replaced); reset closes it.
 */
public final class FileStorage {

    private InputStream in;
    private FileOutputStream out;

    /**
     * A file that does not exist opens for reading without error; read then returns null.
     */
    public final void open(String name, int mode) throws IOException {
        // Closes any stream left from an earlier open, so reopening never leaks it.
        reset();
        if (2 == mode) {
            out = StorageContext.getContext().openFileOutput(name, Context.MODE_PRIVATE);
        } else {
            try {
                in = StorageContext.getContext().openFileInput(name);
            } catch (FileNotFoundException e) {
                in = null;
            }
        }
    }

    /**
     * Returns the whole file, or null when it is absent.
     */
    public final byte[] read() throws IOException {
        if (in == null) {
            return null;
        }
        // Copies in 1 KB chunks until read returns -1. The stream stays open at its end, so a
        // second call returns an empty array.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            data.write(buf, 0, n);
        }
        return data.toByteArray();
    }

    /**
     * Needs a prior open in mode 2.
     */
    public final void write(byte[] data) throws IOException {
        out.write(data);
    }

    /**
     * Both fields are nulled whether or not close threw, so the next open always starts with no
     * stream.
     */
    public final void reset() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            String msg = "@FileStorage#reset:" + e.toString();
        }
        in = null;
        out = null;
    }
}
